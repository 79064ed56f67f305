package app.errors;

import kotlin.jvm.internal.Intrinsics;

import kotlin.internal.PlatformImplementations;

/**
 * Exception suppression strategy implementation using Throwable#addSuppressed() method.
 */
public class SuppressedExceptionAdder extends PlatformImplementations {

  /**
   * Adds suppressed exception <code>exception</code> to exception <code>cause</code> by calling
   * {@link Throwable#addSuppressed(Throwable)} method.
   *
   * @param cause     exception which suppresses the exception
   * @param exception exception which should be suppressed by exception <code>cause</code>
   */
  @Override
  public void addSuppressed(Throwable cause, Throwable exception) {
    // Both arguments are checked before the call, so a null fails here rather than inside
    // Throwable.
    Intrinsics.checkNotNullParameter(cause, "cause");
    Intrinsics.checkNotNullParameter(exception, "exception");

    // Passing the same throwable as both arguments makes addSuppressed throw
    // IllegalArgumentException.
    cause.addSuppressed(exception);
  }

}
