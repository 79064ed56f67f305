/*
 * Minimal queue contract: offer, poll, clear and an emptiness check.
 */
package collections;

public interface SimpleQueue<T>
{
    void clear();
    boolean offer(T value);
    T poll();
    boolean isEmpty();
}
