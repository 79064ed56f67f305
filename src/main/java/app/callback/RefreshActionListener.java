/*
 * Two no-argument notifications: one for being shown and one for being hidden.
 */
package app.callback;

public interface RefreshActionListener {
    void onShown();
    void onHidden();
}
