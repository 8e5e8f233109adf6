/*
 * A Listener that ignores start, adds its command to the screen on stop, and logs errors through
 * the screen.
 */
import javax.microedition.lcdui.Command;

final class CommandBinding implements Listener {

	private final AppMain screen;
	private final Command command;

	public CommandBinding(AppMain screen, Command command) {
		this.screen = screen;
		this.command = command;
	}

	public void onStart() {
	}

	public void onStop() {
		screen.addCommand(command);
	}

	public void onError(Exception ex) {
		screen.logError(ex);
	}
}
