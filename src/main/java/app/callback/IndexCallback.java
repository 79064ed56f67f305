package app.callback;

/**
 * Reports an index separately when selected and when changed.
 */
public interface IndexCallback {
    void onIndexSelected(int index);
    void onIndexChanged(int index);
}
