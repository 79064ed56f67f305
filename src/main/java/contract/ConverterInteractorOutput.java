/*
 * A two-callback contract; CurrencyListLoader calls at most one of them for each request it sends.
 */
package contract;

import java.util.List;

import app.model.Quote;

/**
 * What the rates loader reports: the rates, or a string resource id of the error.
 */
public interface ConverterInteractorOutput {
    void onCurrenciesLoaded(List<Quote> currencies);

    void onLoadFailed(int resId);
}
