/*
 * StrategiesListPresenter implements it and passes both calls unchanged to its loader.
 */
package app.strategies.contract;

/**
 * What the strategies tab asks of its presenter: the first page again, or the next page.
 */
public interface StrategiesListPresenterApi {
    void refresh();

    void loadMore();
}
