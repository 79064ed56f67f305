package app.listeners;

/**
 * Listener with only refresh and cancel events, neither carrying any data.
 */
public interface SimpleCallback {
    void onRefresh();

    void onCancel();
}
