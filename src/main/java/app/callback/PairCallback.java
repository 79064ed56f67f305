package app.callback;

/**
 * A changed language: the one set before and the one picked.
 */
public interface PairCallback {
    void onChanged(String oldLanguage, String newLanguage);
}
