/*
 * Two no-argument notifications: one for a positive answer and one for a negative answer.
 */
package app.callback;

public interface ActionPairCallback {
    void onPositive();
    void onNegative();
}
