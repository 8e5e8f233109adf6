/**
 * Runs doWork between the listener's onStart and onStop; an exception skips onStop and goes to
 * onError instead.
 */
class BackgroundTask implements Runnable {

    private Listener listener;

    protected final AppMain app;

    public BackgroundTask(AppMain app) {
        this.app = app;
    }

    public final void run() {
        try {
            if (listener != null) {
                listener.onStart();
            }
            doWork();
            if (listener != null) {
                listener.onStop();
            }
        } catch (Exception ex) {
            if (listener != null) {
                listener.onError(ex);
            }
        }
    }

    /**
     * Subclasses override this; the default does nothing, so the task just reports start and
     * stop.
     */
    protected void doWork() {
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

}
