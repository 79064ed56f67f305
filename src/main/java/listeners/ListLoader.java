/*
 * The contract for triggering the interest list load. It returns nothing, so the result arrives
 * only through a callback.
 */
package listeners;

/**
 * Loads the bank interest list; the result goes to the loader's ItemsCallback.
 */
public interface ListLoader {
    void loadInterestList();
}
