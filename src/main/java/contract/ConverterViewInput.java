/*
 * A view contract through which the presenter pushes a rate list, an int error message, or a
 * refresh of the chosen pair.
 */
package contract;

import java.util.List;

import app.model.Quote;

/**
 * The converter screen as its presenter sees it.
 */
public interface ConverterViewInput {
    void updateSelectedCurrencies();

    void showCurrencies(List<Quote> currencies);

    void showError(int message);
}
