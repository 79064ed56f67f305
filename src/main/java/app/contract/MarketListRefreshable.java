/*
 * One argument-free call; the new row count itself is not passed.
 */
package app.contract;

/**
 * Told by MarketAdapter when its row count changed.
 */
public interface MarketListRefreshable {
    void updateItemDecoration();
}
