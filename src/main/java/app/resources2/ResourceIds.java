/*
 * Holds one fixed integer constant for other code to reference.
 */
package app.resources2;

public final class ResourceIds {

    public static final int contentLayoutId = 2131362619;
}
