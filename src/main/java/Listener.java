/**
 * Callbacks signalled on start, on stop, and on failure with the exception.
 */
interface Listener {

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onError(Exception ex);
}
