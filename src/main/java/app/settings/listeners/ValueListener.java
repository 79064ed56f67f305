/*
 * Callback that receives a single selected string value.
 */
package app.settings.listeners;

public interface ValueListener {
    void onValueSelected(String value);
}
