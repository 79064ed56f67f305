/*
 * Data-side pair: reload from the start, or fetch the next page.
 */
package app.contract;

public interface AnalListInteractor {
    void refresh();

    void loadMore();
}
