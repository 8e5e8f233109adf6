/*
 * Checks the start menu of AppMain by calling keyPressed on its MenuCanvas and waiting through
 * Emulator for the screen that each item shows next. Reflection reads the private menu field and
 * the non-public Displayable.getCommands, so the tests can use the same canvas and OK command that
 * the app uses. Before each test, setUp polls for up to 100 × 20 ms until the menu is current. Two
 * tests run RecordSaver and a BackgroundTask with a ChainedListener directly, without the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class StartMenuTest {

    private AppMain app;
    private MenuCanvas menu;

    @Before
    public void showMenu() throws Exception {
        app = new AppMain(Emulator.midlet());
        // The test needs the instance AppMain shows, because Emulator.current is compared to it by
        // identity.
        Field field = AppMain.class.getDeclaredField("menu");
        field.setAccessible(true);
        menu = (MenuCanvas) field.get(app);
        // Screens are changed in order, so once this menu shows, earlier tests' changes are done.
        for (int i = 0; i < 100 && Emulator.current() != menu; i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Calls the handler directly on the test thread instead of going through the event queue.
     */
    private void press(int keyCode) {
        menu.keyPressed(keyCode);
    }

    @Test
    public void menuMovesWithArrowsAndNumberKeysAndLaunchesTheSelectedItem() throws Exception {
        // Arrow keys are sent as game-action key codes, while 2 and 8 move through the menu as
        // number keys; together the moves land on an item that opens a Form when 5 is pressed.
        press(menu.getKeyCode(Canvas.UP));
        press(Canvas.KEY_NUM8);
        press(menu.getKeyCode(Canvas.DOWN));
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM5);
        assertTrue(Emulator.await(Form.class, menu) instanceof Form);
    }

    @Test
    public void startShowsTheGameWithItsTitle() throws Exception {
        press(menu.getKeyCode(Canvas.FIRE));
        assertTrue(Emulator.await(GameScreen.class, menu) instanceof GameScreen);
        // The game reaches state 3 asynchronously, so this polls for up to about 2 s.
        for (int i = 0; i < 100 && Game.currentState() != 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, Game.currentState());
        // Sends the game to state 0 and sleeps so that it can react before the next test shows the
        // menu.
        Game.goTo((byte) 0);
        Thread.sleep(200);
    }

    @Test
    public void helpShowsTheInstructions() throws Exception {
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        Alert help = (Alert) Emulator.await(Alert.class, menu);
        assertEquals(GameData.getLabel(27), help.getString());
    }

    @Test
    public void loginSavesTheUserForTheMenusWelcome() throws Exception {
        // Relies on the store holding no user yet.
        assertNull(Storage.getUserInfo());
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        Form form = (Form) Emulator.await(Form.class, menu);
        ((TextField) form.get(0)).setString("alice");
        ((TextField) form.get(1)).setString("alice@mail.test");
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        // The first command attached to the login form is expected to be OK.
        Command ok = (Command) ((Vector) getCommands.invoke(form)).elementAt(0);
        assertEquals("OK", ok.getLabel());

        app.commandAction(ok, form);
        // Polls until the form lists OK again, then expects the menu to come back with the saved
        // name and email.
        for (int i = 0; i < 100 && !((Vector) getCommands.invoke(form)).contains(ok); i++) {
            Thread.sleep(20);
        }
        assertTrue(((Vector) getCommands.invoke(form)).contains(ok));
        assertSame(menu, Emulator.await(MenuCanvas.class, form));
        String[] user = Storage.getUserInfo();
        assertEquals("alice", user[0]);
        assertEquals("alice@mail.test", user[1]);
    }

    @Test
    public void aSaverFlaggedZeroStoresNothing() {
        // With the flag argument "0" the saver must report no error and create no store named
        // "nothing".
        RecordSaver saver = new RecordSaver("nothing", null, "bob", "bob@mail.test", "0", null, null, new byte[] {1});
        saver.run();
        assertNull(saver.getError());
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when no stores exist, so the null check comes before
        // indexing.
        for (int i = 0; stores != null && i < stores.length; i++) {
            assertTrue(!"nothing".equals(stores[i]));
        }
    }

    @Test
    public void aTaskWhoseWorkFailsReportsTheErrorAndNotTheStop() {
        final StringBuffer calls = new StringBuffer();
        // doWork throws, so the listener must receive onStart and then onError with the message,
        // and onStop must not be called.
        BackgroundTask task = new BackgroundTask(app) {
            protected void doWork() {
                throw new IllegalStateException("disk full");
            }
        };
        task.setListener(new ChainedListener(app, new Listener() {
            public void onStart() {
                calls.append("start ");
            }

            public void onStop() {
                calls.append("stop ");
            }

            public void onError(Exception ex) {
                calls.append("error " + ex.getMessage());
            }
        }));
        task.run();
        assertEquals("start error disk full", calls.toString());
    }
}
