/**
 * Wraps another Listener so that each callback first shows or hides the screen's form and then
 * forwards to the delegate, which may be null.
 */
final class ChainedListener implements Listener {

  private final AppMain screen;
  private final Listener delegate;

  public ChainedListener(AppMain screen, Listener delegate) {
    this.screen = screen;
    this.delegate = delegate;
  }

  public void onStart() {
    screen.showForm();
    if (delegate != null) {
      delegate.onStart();
    }
  }

  public void onStop() {
    screen.hideForm();
    if (delegate != null) {
      delegate.onStop();
    }
  }

  public void onError(Exception ex) {
    screen.hideForm();
    if (delegate != null) {
      delegate.onError(ex);
    } else {
      // With no delegate, the screen shows the error itself.
      screen.showError(ex);
    }
  }
}
