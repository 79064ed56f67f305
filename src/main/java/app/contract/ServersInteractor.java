/*
 * Takes no arguments and returns nothing; the call only starts the load.
 */
package app.contract;

/**
 * Loads the MetaTrader servers; the outcome goes to the held ServersInteractorOutput.
 */
public interface ServersInteractor {
    void loadServers();
}
