package app.callback;

/**
 * A pick in a list dialog: the key chosen before (null when not known), the key picked, its label.
 */
public interface FormSubmitCallback {
    void onValueSelected(String oldKey, String key, String label);
}
