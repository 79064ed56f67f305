package app.callback;

/**
 * Asks for the settings screen with the given target number.
 */
public interface IntCallback {
    void accept(int target);
}
