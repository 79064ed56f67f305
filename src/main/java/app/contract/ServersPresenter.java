/*
 * Two argument-free entry points, start and reload, for the server list.
 */
package app.contract;

/**
 * What the MetaTrader server list asks of its presenter.
 */
public interface ServersPresenter {
    void start();

    void reload();
}
