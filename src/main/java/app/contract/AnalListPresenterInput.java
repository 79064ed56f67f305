/*
 * Screen events to the presenter: refresh, load the next page, and onIdle.
 */
package app.contract;

public interface AnalListPresenterInput {
    void refresh();

    void loadMore();

    void onIdle();
}
