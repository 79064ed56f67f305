/*
 * Mirrors MarketListResultView's three outcomes with show-prefixed names and the same argument
 * types.
 */
package app.contract;

import app.model.MarketShare;

import java.util.ArrayList;

/**
 * The market list screen as its presenter drives it.
 */
public interface MarketListView {
    void showError(int error);

    void showEmpty();

    void showMarkets(ArrayList<MarketShare> markets);
}
