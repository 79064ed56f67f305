/*
 * Assigns one int identifier in a static block, so it is not a compile-time constant and callers
 * read it at run time.
 */
package app.snap;

public final class ViewResourceIds {
  public static final int viewId;

  static {
    viewId = 2130969310;
  }
}
