import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the first start creates the start menu, which shows itself.
 */
public final class GameMIDlet extends MIDlet {

    private AppMain app;

    protected void startApp() {
        // startApp is called again after each pause; the menu is built only on the first call.
        if (app == null) {
            app = new AppMain(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
