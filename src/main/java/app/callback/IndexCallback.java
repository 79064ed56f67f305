/*
 * Two index notifications: one for a selection and one for a reselection.
 */
package app.callback;

public interface IndexCallback {
    void onSelected(int index);
    void onReselected(int index);
}
