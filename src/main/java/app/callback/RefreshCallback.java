/*
 * One hook to reload; InterestListFragment reloads only when its adapter is empty.
 */
package app.callback;

public interface RefreshCallback {
    void refreshIfEmpty();
}
