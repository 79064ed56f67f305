/*
 * Two argument-free calls: reload the markets, and report the view ready.
 */
package app.contract;

/**
 * What the market list screen asks of its presenter.
 */
public interface MarketListPresenterContract {
    void refresh();

    void onViewReady();
}
