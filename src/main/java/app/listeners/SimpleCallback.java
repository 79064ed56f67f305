package app.listeners;

/**
 * What the interest rate list screen asks of its presenter: its view is ready, or load again.
 */
public interface SimpleCallback {
    void onViewReady();

    void refresh();
}
