package app.callback;

/**
 * Delivers two strings together, named upper and lower here.
 */
public interface PairCallback {
    void onPairSelected(String upper, String lower);
}
