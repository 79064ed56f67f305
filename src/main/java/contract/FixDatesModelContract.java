/*
 * Two void paging commands with no arguments, so the page position is kept inside the
 * implementation.
 */
package contract;

/**
 * Loads dividend pages: refresh starts again at page 1, loadMore fetches the next page.
 */
public interface FixDatesModelContract {
    void refresh();

    void loadMore();
}
