package app.callback;

/**
 * Three distinct outcomes: a chosen value, a clear, or a cancel.
 */
public interface SelectionCallback {
    void onSelected(String value);
    void onCleared();
    void onCancelled();
}
