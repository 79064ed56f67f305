/*
 * Reports an outcome in one of four ways: success, an error with a message, a timeout, or a
 * failure.
 */
package app.callback;

public interface StatusCallback {
    void onSuccess();
    void onError(String msg);
    void onTimeout();
    void onFailure();
}
