/*
 * Takes no arguments and returns nothing; the listener learns only that dismissal happened.
 */
package app.callback;

/**
 * Notice that a dialog was dismissed.
 */
public interface DismissCallback {
    void onDismissed();
}
