/*
 * A presenter contract for the converter screen: reloading and reshowing rates, picking or
 * swapping the two currencies and the table currency, and reading those choices back.
 */
package contract;

import app.model.Quote;

/**
 * What the converter screen asks of its presenter; second=false means the first currency.
 */
public interface ConverterViewOutput {
    void reloadCurrencies();

    void selectCurrency(boolean second);

    void swapCurrencies();

    void selectTableCurrency();

    boolean areCurrenciesSelected();

    boolean hasCurrencies();

    void showLoadedCurrencies();

    Quote getFirstCurrency();

    Quote getSecondCurrency();

    Quote getTableCurrency();
}
