/*
 * Reports the selected string items as one array.
 */
package app.callback;

public interface StringArrayCallback {
    void onSelected(String[] items);
}
