package app.callback;

/**
 * Delivers two strings together, named upper and lower here.
 */
public interface PairCallback {
    void onChanged(String upper, String lower);
}
