/*
 * Extends SimpleQueue with a drainTo operation that takes and returns an int.
 */
package collections;

public interface IndexedQueue<T> extends SimpleQueue<T>
{
    int drainTo(int value);
}
