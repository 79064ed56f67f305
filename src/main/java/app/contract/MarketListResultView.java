/*
 * Rows arrive as MarketShare objects in an ArrayList; errors as an int string resource id.
 */
package app.contract;

import app.model.MarketShare;

import java.util.ArrayList;

/**
 * One outcome per market load: an error string resource, the rows, or empty.
 */
public interface MarketListResultView {
    void onError(int error);

    void onMarkets(ArrayList<MarketShare> markets);

    void onEmpty();
}
