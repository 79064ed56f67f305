/*
 * Collects four fixed int identifiers as public static final ints; since each has a constant
 * initializer, callers inline their values at compile time.
 */
package app.snap;

public final class ResourceIdGroup {
    public static final int firstId = 2131558573;
    public static final int secondId = 2131558574;
    public static final int thirdId = 2131558581;
    public static final int fourthId = 2131558588;
}
