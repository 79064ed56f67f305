/*
 * The request side of the single-strategy flow; results arrive through StrategiesInfoCallbacks.
 */
package app.strategies.contract;

/**
 * Loads one strategy by its id; the result goes to the loader's StrategiesInfoCallbacks.
 */
public interface StrategiesInfoComponent {
    void loadStrategy(String strategyId);
}
