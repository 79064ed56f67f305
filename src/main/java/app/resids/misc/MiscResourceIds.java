/*
 * Exposes a single fixed int identifier as a public compile-time constant.
 */
package app.resids.misc;

public final class MiscResourceIds {
  public static final int resId = 2131820595;
}
