package app.callback;

/**
 * Delivers one string key together with its string value.
 */
public interface KeyValueCallback {
    void onKeyValue(String key, String value);
}
