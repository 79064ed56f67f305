/*
 * A single void trigger with no arguments; nothing comes back to the caller directly.
 */
package contract;

/**
 * Loads the signal groups; the outcome goes to the held SignalsInteractorOutput.
 */
public interface SignalsInteractor {
    void loadSignals();
}
