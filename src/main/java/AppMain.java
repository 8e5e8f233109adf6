/*
 * Starts the application's front end: the constructor builds a login form and a MenuCanvas of four
 * ExtendedCommands, then shows the menu at once. launch takes a chosen command and branches on its
 * summary string to start the game canvas on its own thread, show the form, show help or end the
 * MIDlet. The form's commands come to commandAction, where OK runs the save on a separate thread
 * and every other command returns to the menu. The static helpers read hex and boolean values and
 * close record stores.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The start menu: builds its commands, shows MenuCanvas and runs the command chosen there; also
 * holds the login form, whose OK saves the user in the background.
 */
final class AppMain implements CommandListener {

    private final GameMIDlet midlet;
    private final Display display;
    private final MenuCanvas menu;
    private final Form form = new Form("Login");
    private final TextField userName = new TextField("User name", "", 32, TextField.ANY);
    private final TextField email = new TextField("E-mail", "", 64, TextField.EMAILADDR);
    private final Command ok = new Command("OK", Command.OK, 1);

    AppMain(GameMIDlet midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        form.append(userName);
        form.append(email);
        form.addCommand(ok);
        form.addCommand(new Command("Back", Command.BACK, 2));
        form.setCommandListener(this);
        // The summary strings are what launch matches on. Only Help carries a detail text, label
        // 27, which Game also wraps for its instructions screen.
        menu = new MenuCanvas(this, new ExtendedCommand[] {
            new ExtendedCommand(null, Command.SCREEN, 1, null, "cmd:start", "Start"),
            new ExtendedCommand(null, Command.SCREEN, 2, null, "cmd:login", "Login"),
            new ExtendedCommand(null, Command.HELP, 3, GameData.getLabel(27), "cmd:help", "Help"),
            new ExtendedCommand(null, Command.EXIT, 4, null, "cmd:exit", "Exit")
        });
        display.setCurrent(menu);
    }

    MIDlet getMidlet() {
        return midlet;
    }

    void launch(ExtendedCommand command) {
        String summary = command.getSummary();
        if ("cmd:start".equals(summary)) {
            GameScreen game = new GameScreen(midlet);
            display.setCurrent(game);
            // The canvas is also the Runnable whose loop paints frames until its state reaches 0.
            new Thread(game).start();
        } else if ("cmd:login".equals(summary)) {
            showForm();
        } else if ("cmd:help".equals(summary)) {
            Alert help = new Alert(command.getLabel(), command.getDetail(), null, AlertType.INFO);
            // FOREVER keeps the help shown until it is dismissed; giving the menu as the second
            // argument returns there afterwards.
            help.setTimeout(Alert.FOREVER);
            display.setCurrent(help, menu);
        } else if ("cmd:exit".equals(summary)) {
            // notifyDestroyed ends the MIDlet without the platform calling destroyApp.
            midlet.notifyDestroyed();
        }
    }

    /** OK saves the form's fields on a thread of its own, with OK taken off until it stops. */
    public void commandAction(Command command, Displayable displayable) {
        // Back, and any command added through addCommand, only returns to the menu.
        if (command != ok) {
            hideForm();
            return;
        }
        // Removing OK first keeps a second press from starting another save while one is running.
        form.removeCommand(ok);
        BackgroundTask task = new BackgroundTask(this) {
            protected void doWork() {
                RecordSaver saver = new RecordSaver(Storage.STORE, midlet.getAppProperty("MIDlet-Info-URL"),
                        userName.getString(), email.getString(), "1", null, midlet.getAppProperty("MIDlet-Version"), null);
                saver.run();
                // RecordSaver reports failure through getError rather than by throwing, so the
                // error is rethrown here to make doWork fail.
                if (saver.getError() != null) {
                    throw new RuntimeException(saver.getError().toString());
                }
            }
        };
        task.setListener(new ChainedListener(this, new CommandBinding(this, ok)));
        new Thread(task).start();
    }

    void addCommand(Command command) {
        form.addCommand(command);
    }

    void showForm() {
        display.setCurrent(form);
    }

    void hideForm() {
        display.setCurrent(menu);
    }

    void showError(Exception ex) {
        Alert alert = new Alert("Error", ex.toString(), null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, menu);
    }

    void logError(Exception ex) {
        System.out.println("Error: " + ex);
    }

    /** A colour or number written in hexadecimal; the default when there is none or it is unreadable. */
    static int parseInt(String value, int defaultValue) {
        try {
            // Radix 16: "FF" gives 255, and " 1a " gives 26 after trim. A null value throws inside
            // the try and gets the default, as "0xFF" does.
            return Integer.parseInt(value.trim(), 16);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    static boolean parseBoolean(String value, boolean defaultValue) {
        // Only the exact lowercase words count; "TRUE", null or any other value gives the default.
        if ("true".equals(value)) {
            return true;
        }
        return "false".equals(value) ? false : defaultValue;
    }

    static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
                // nothing more can be done with a store that does not close
            }
        }
    }
}
