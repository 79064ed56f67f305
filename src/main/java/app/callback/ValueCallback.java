package app.callback;

/**
 * Separate notices for a value, its label and its position.
 */
public interface ValueCallback {
    void onIntervalChanged(int value);
    void onDateFromChanged(String label);
    void onDateToChanged(String position);
}
