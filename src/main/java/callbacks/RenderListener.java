/*
 * A listener with one method and no arguments, so no value is passed with the notification.
 */
package callbacks;

public interface RenderListener {
    void onRendered();
}
