import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator without a window, on the test's own class loader, and
 * drives the game canvas frame by frame.
 */
final class Emulator {

	private static GameMIDlet midlet;
	private static Graphics graphics;

	static synchronized GameMIDlet midlet() throws InterruptedException {
		if (midlet == null) {
			// The system class loader makes the MIDlet's classes the same the test sees, so the
			// test reads the very statics of Game.
			Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
			// Waits up to 200 × 20 ms, 4 s, for the MIDlet and its first screen.
			for (int i = 0; i < 200 && (MIDletBridge.getCurrentMIDlet() == null || current() == null); i++) {
				Thread.sleep(20);
			}
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
			// An off-screen image with the size the game draws for.
			graphics = Image.createImage(176, 208).getGraphics();
		}
		return midlet;
	}

	static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Waits up to two seconds for the screen of the given class to be shown, and returns it. */
	static Displayable await(Class type, Displayable other) throws InterruptedException {
		// Passing the screen shown now makes this wait for a new one of the same class.
		for (int i = 0; i < 100 && (!type.isInstance(current()) || current() == other); i++) {
			Thread.sleep(20);
		}
		return current();
	}

	static void frames(GameScreen screen, int count) {
		for (int i = 0; i < count; i++) {
			// Frames are painted on the test's thread and no run loop is started, so each call is
			// exactly one frame.
			screen.paint(graphics);
		}
	}

	/** A key pressed and let go before the next frame, which is then run. */
	static void key(GameScreen screen, int keyCode) {
		// Both happen before the frame, which still sees the key through isPressed.
		screen.keyPressed(keyCode);
		screen.keyReleased(keyCode);
		frames(screen, 1);
	}

	/** A new game canvas brought to its main menu, as the game's own start does. */
	static GameScreen mainMenu() throws InterruptedException {
		GameScreen screen = new GameScreen(midlet());
		// The first frame is state 8, which reads the rank table and goes to the title. Any key
		// then leads to the menu.
		frames(screen, 1);
		key(screen, GameScreen.KEY_NUM5);
		return screen;
	}

	/** A new game from the main menu, run until the ship has flown in. */
	static GameScreen play(int stage) throws InterruptedException {
		GameData.startStage = (byte) stage;
		Game.hardMode = false;
		GameScreen screen = mainMenu();
		key(screen, GameScreen.KEY_NUM5);
		// At most 300 frames, until play (state 5) has the ship in state 4.
		for (int i = 0; i < 300 && (Game.currentState() != 5 || Game.player.state != 4); i++) {
			frames(screen, 1);
		}
		return screen;
	}
}
