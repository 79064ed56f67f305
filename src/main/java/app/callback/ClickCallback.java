/*
 * A single no-argument notification that a click happened.
 */
package app.callback;

public interface ClickCallback {
    void onClick();
}
