/*
 * A one-method contract; loadCurrencies returns nothing, so callers wait for the output callbacks.
 */
package contract;

/**
 * Loads the exchange rates; the result goes to the loader's ConverterInteractorOutput.
 */
public interface ConverterInteractorInput {
    void loadCurrencies();
}
