package app.callback;

/**
 * Four load outcomes. Only onError carries a message, as text.
 */
public interface StatusCallback {
    void onLoading();
    void onSuccess();
    void onEmpty();
    void onError(String msg);
}
