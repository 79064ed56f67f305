/*
 * Holds the loaded quote list and three chosen quotes (first, second and table) and drives the
 * converter view. Loads are started through getComponent().loadCurrencies(), and results come back
 * in onCurrenciesLoaded or onLoadFailed, which post to the UI thread through runOnUi.
 * restoreSelections maps symbols stored in PrefsHelper back onto the list, and every user choice
 * writes its symbol back, so selections carry over to later loads.
 */
package converter;

import com.wellelia.roboforex.R;

import presenter.BasePresenter;

import app.util.DialogFactory;
import app.util.PrefsHelper;

import java.util.Arrays;
import java.util.List;

import app.model.Quote;

import contract.ConverterInteractorInput;
import contract.ConverterInteractorOutput;
import contract.ConverterViewInput;
import contract.ConverterViewOutput;

public class ConverterPresenter extends BasePresenter<ConverterViewInput, Object, ConverterInteractorInput> 
		implements ConverterViewOutput, ConverterInteractorOutput {

	/**
	 * Preference keys that store each selection as a quote symbol.
	 */
	private final String firstCurrencyKey = "FIRST_CONVERTER_CURRENCY";
	private final String secondCurrencyKey = "SECOND_CONVERTER_CURRENCY";
	private final String tableCurrencyKey = "TABLE_CONVERTER_CURRENCY";

	private Quote firstCurrency;
	private Quote secondCurrency;
	private Quote tableCurrency;

	private List<Quote> currencies;

	/**
	 * Resolves the three selections from stored symbols, with defaults EUR, USD and USD. A stored
	 * symbol absent from the list is replaced and saved: first falls back to index 0, second and
	 * table to index 1. Example: symbols [GBP, JPY] with nothing stored give first GBP, second and
	 * table JPY. A one-item list uses that quote for all three; a null or empty list leaves the
	 * fields untouched.
	 */
	private void restoreSelections() {
		if (currencies == null || currencies.size() == 0) {
			return;
		}

		if (currencies.size() == 1) {
			firstCurrency = currencies.get(0);
			secondCurrency = currencies.get(0);
			tableCurrency = currencies.get(0);
			return;
		}

		String[] allCurrencies = new String[currencies.size()];
		for (int i = 0; i < currencies.size(); ++i) {
			allCurrencies[i] = currencies.get(i).getSymbol();
		}

		String firstCode = PrefsHelper.getString(firstCurrencyKey, "EUR");
		String secondCode = PrefsHelper.getString(secondCurrencyKey, "USD");
		String tableCode = PrefsHelper.getString(tableCurrencyKey, "USD");

		if (!Arrays.asList(allCurrencies).contains(firstCode)) {
			firstCode = allCurrencies[0];
			PrefsHelper.putString(firstCurrencyKey, firstCode);
		}

		if (!Arrays.asList(allCurrencies).contains(secondCode)) {
			secondCode = allCurrencies.length > 1 ? allCurrencies[1] : allCurrencies[0];
			PrefsHelper.putString(secondCurrencyKey, secondCode);
		}

		if (!Arrays.asList(allCurrencies).contains(tableCode)) {
			tableCode = allCurrencies.length > 1 ? allCurrencies[1] : allCurrencies[0];
			PrefsHelper.putString(tableCurrencyKey, tableCode);
		}

		// If symbols repeat, the last matching quote wins.
		for (Quote currency : currencies) {
			if (currency.getSymbol().equals(firstCode)) {
				firstCurrency = currency;
			}
			if (currency.getSymbol().equals(secondCode)) {
				secondCurrency = currency;
			}
			if (currency.getSymbol().equals(tableCode)) {
				tableCurrency = currency;
			}
		}

		if (firstCurrency == null) {
			firstCurrency = currencies.get(0);
		}

		if (secondCurrency == null) {
			secondCurrency = currencies.get(1);
		}

		if (tableCurrency == null) {
			tableCurrency = currencies.get(1);
		}
	}

	/**
	 * second false means the first slot; the symbol is saved before the view redraws the headers
	 * and reconverts.
	 */
	private void setSelectedCurrency(boolean second, Quote currency) {
		if (!second) {
			firstCurrency = currency;
			PrefsHelper.putString(firstCurrencyKey, currency.getSymbol());
		} else {
			secondCurrency = currency;
			PrefsHelper.putString(secondCurrencyKey, currency.getSymbol());
		}
		getView().updateSelectedCurrencies();
	}

	private void setTableCurrency(Quote currency) {
		tableCurrency = currency;
		PrefsHelper.putString(tableCurrencyKey, currency.getSymbol());
		getView().showCurrencies(currencies);
	}

	private void showMessage(int resId) {
		getView().showError(resId);
	}

	private void showUnknownError() {
		getView().showError(R.string.vote_condition_unknown);
	}

	private void showCurrencyList(List currencies) {
		getView().showCurrencies(currencies);
	}

	/**
	 * Opens a choice dialog over the whole list, passing the current slot's symbol; the picked
	 * quote goes to setSelectedCurrency for the same slot.
	 */
	@Override
	public void selectCurrency(boolean second) {
		if (!isViewAttached() || currencies == null || currencies.size() == 0) {
			return;
		}

		Quote selectedCurrency = !second ? getFirstCurrency() : getSecondCurrency();

		showDialog(DialogFactory.createChoiceDialog(getActivity(), getActivity().getString(R.string.currency),
				selectedCurrency.getSymbol(), currencies, selectedItem -> setSelectedCurrency(second, selectedItem), getDisposables()));
	}

	@Override
	public boolean areCurrenciesSelected() {
		return firstCurrency != null && secondCurrency != null;
	}

	/**
	 * Replaces the list and re-resolves the selections, then posts either the list or a generic
	 * error to the view on the UI thread.
	 */
	@Override
	public void onCurrenciesLoaded(List<Quote> currencies) {
		this.currencies = currencies;
		restoreSelections();

		if (!areCurrenciesSelected()) {
			runOnUi(this::showUnknownError);
			return;
		}

		runOnUi(() -> showCurrencyList(currencies));
	}

	@Override
	public Quote getSecondCurrency() {
		return secondCurrency;
	}

	@Override
	public Quote getFirstCurrency() {
		return firstCurrency;
	}

	@Override
	public void swapCurrencies() {
		if (!isViewAttached()) {
			return;
		}

		Quote temp = firstCurrency;
		firstCurrency = secondCurrency;
		secondCurrency = temp;
		// Both symbols are saved in one PrefsHelper call after being exchanged.
		PrefsHelper.saveConverterCurrencies(firstCurrency.getSymbol(), secondCurrency.getSymbol());

		getView().updateSelectedCurrencies();
	}

	@Override
	public void selectTableCurrency() {
		if (!isViewAttached() || currencies == null || currencies.size() == 0) {
			return;
		}

		showDialog(DialogFactory.createChoiceDialog(getActivity(), getActivity().getString(R.string.currency),
				getTableCurrency().getSymbol(), currencies, selectedItem -> setTableCurrency(selectedItem), getDisposables()));
	}

	@Override
	public boolean hasCurrencies() {
		return currencies != null && currencies.size() != 0;
	}

	/**
	 * Redisplays the held list without loading. Unlike onCurrenciesLoaded it calls the view
	 * directly; the fragment invokes it from onCreateView.
	 */
	@Override
	public void showLoadedCurrencies() {
		if (!hasCurrencies()) {
			return;
		}

		restoreSelections();

		if (!areCurrenciesSelected()) {
			onLoadFailed(R.string.vote_condition_unknown);
			return;
		}

		getView().showCurrencies(currencies);
	}

	@Override
	public Quote getTableCurrency() {
		return tableCurrency;
	}

	@Override
	public void onLoadFailed(int resId) {
		runOnUi(() -> showMessage(resId));
	}

	@Override
	public void reloadCurrencies() {
		getComponent().loadCurrencies();
	}
}
