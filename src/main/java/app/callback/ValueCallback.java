package app.callback;

/**
 * Separate notices for a value, its label and its position.
 */
public interface ValueCallback {
    void onValueChanged(String value);
    void onLabelChanged(String label);
    void onPositionChanged(int position);
}
