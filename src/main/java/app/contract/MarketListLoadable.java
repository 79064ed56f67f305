/*
 * No parameters: what to load is fixed by the implementation.
 */
package app.contract;

/**
 * Loads the market shares; the outcome goes to the held MarketListResultView.
 */
public interface MarketListLoadable {
    void load();
}
