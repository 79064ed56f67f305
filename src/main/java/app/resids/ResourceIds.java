/*
 * Groups three fixed int identifiers as public compile-time constants, which Java inlines into the
 * code that reads them.
 */
package app.resids;

public final class ResourceIds {
  public static final int firstResId = 2130968628;
  public static final int secondResId = 2130969162;
  public static final int thirdResId = 2130969365;
}
