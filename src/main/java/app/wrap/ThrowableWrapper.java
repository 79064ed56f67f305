package app.wrap;

/**
 * Runtime exception that wraps another {@link Throwable}.
 */
public final class ThrowableWrapper extends RuntimeException {

  /**
   * Constructor that wraps {@link Throwable}
   * @param wrapped that is wrapped within this object
   */
  public ThrowableWrapper(Throwable wrapped) {
    // The wrapped throwable becomes the cause. The message is taken from its toString() when it is
    // non-null.
    super(wrapped);
  }

}
