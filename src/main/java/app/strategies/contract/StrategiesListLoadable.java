/*
 * StrategiesListLoader implements it: refresh asks for page 1, loadMore for the next page.
 */
package app.strategies.contract;

/**
 * Loads the strategies page by page; results go to the loader's StrategiesListOutput.
 */
public interface StrategiesListLoadable {
    void refresh();

    void loadMore();
}
