/*
 * Passes a single text value to the implementer.
 */
package app.callback;

public interface TextCallback {
    void onText(String text);
}
