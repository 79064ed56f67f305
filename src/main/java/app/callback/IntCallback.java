package app.callback;

/**
 * Passes a single int, named displayId in this interface.
 */
public interface IntCallback {
    void accept(int displayId);
}
