/*
 * Reports a changed selection as a pair of strings: a key and a value.
 */
package app.callback;

public interface KeyValueCallback {
    void onSelectionChanged(String key, String value);
}
