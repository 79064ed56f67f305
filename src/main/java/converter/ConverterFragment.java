/*
 * Shows a two-field currency converter above a rate table, rendering what the presenter returns
 * through getPresenter() and forwarding taps, swipes and reloads to it. The presenter pushes
 * results back through showCurrencies, updateSelectedCurrencies, showError and hideTableProgress,
 * and each of these checks isActivityAlive first (showError excepted), and also
 * areCurrenciesSelected wherever quote data is read. Typing in one field converts the amount into
 * the other using the prices of both selected quotes. A TabSwitcher chooses between content,
 * loading bar and error layout. A ConditionalTrigger is marked visible in onCreateView, loaded in
 * onResumed and hidden in onDestroyView.
 */
package converter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.adapters.CurrencyTableAdapter;

import app.util.AppUtils;
import app.util.ConditionalTrigger;
import app.util.SeparatorDecoration;
import app.util.TabSwitcher;

import app.callback.RefreshCallback;

import app.core.ChangeTracker;
import app.core.LanguagePrefs;

import currency.UpdateListener;
import contract.ConverterViewInput;
import contract.ConverterViewOutput;

import presenter.PresenterWindowFragment;

import resources.LocaleConstants;

import java.util.List;

import app.model.Quote;

public class ConverterFragment extends PresenterWindowFragment<ConverterViewOutput> implements ConverterViewInput, RefreshCallback, UpdateListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Layout inflated in onCreateView; initViews looks up every child through it, so it must be
	 * assigned before initViews runs.
	 */
	private View rootView;
	private TextView errorTitle;
	private TextView firstSymbols;
	private TextView secondSymbols;
	private TextView firstDescription;
	private TextView secondDescription;
	private EditText firstEdit;
	private EditText secondEdit;
	private TextView tableTitle;
	private CurrencyTableAdapter adapter;
	private NestedScrollView scrollView;
	private SwipeRefreshLayout swipeRefresh;
	private TabSwitcher viewSwitcher;
	private TabSwitcher tableViewSwitcher;
	/**
	 * Last vertical offset of scrollView, written by onScrollChanged and read in onPauseHook to
	 * choose between scrolling to the top and refreshing.
	 */
	private int scrollY;
	private final ConditionalTrigger viewDelegate = new ConditionalTrigger(this);

	/**
	 * Binds the views and listeners of the freshly inflated rootView; called from onCreateView
	 * each time the layout is recreated, so the view fields point at the current layout.
	 */
	private void initViews(LayoutInflater inflater) {
		swipeRefresh = rootView.findViewById(R.id.swipeRefreshView);
		// Night mode only changes the spinner background; the colour scheme below applies in both
		// modes.
		if (MainApp.isNightMode()) {
			swipeRefresh.setProgressBackgroundColorSchemeColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
		}
		swipeRefresh.setColorSchemeResources(R.color.colorSwipeToRefresh1,
				R.color.colorSwipeToRefresh2,
				R.color.colorSwipeToRefresh3,
				R.color.colorSwipeToRefresh4);
		swipeRefresh.setOnRefreshListener(this);
		LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
		LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
		errorTitle = rootView.findViewById(R.id.error_title);
		Button reloadButton = rootView.findViewById(R.id.reload_network_button);
		reloadButton.setOnClickListener(this::onReloadClicked);
		LinearLayout first = rootView.findViewById(R.id.firstCurrencyWrapper);
		first.setOnClickListener(this::onFirstCurrencyClicked);
		LinearLayout second = rootView.findViewById(R.id.secondCurrencyWrapper);
		second.setOnClickListener(this::onSecondCurrencyClicked);
		firstSymbols = rootView.findViewById(R.id.firstCurrencySymbols);
		secondSymbols = rootView.findViewById(R.id.secondCurrencySymbols);
		firstDescription = rootView.findViewById(R.id.firstCurrencyDescription);
		secondDescription = rootView.findViewById(R.id.secondCurrencyDescription);
		ImageView swap = rootView.findViewById(R.id.currencyChangeButton);
		swap.setOnClickListener(this::onSwapClicked);
		// Mirrors the swap arrow horizontally when the saved language is in the right-to-left
		// list.
		if (AppUtils.containsAny(LanguagePrefs.getLanguage(), LocaleConstants.RTL_LANGUAGES)) {
			swap.setRotationY(180f);
		}
		firstEdit = rootView.findViewById(R.id.firstCurrencyEdit);
		firstEdit.setOnEditorActionListener(this::onFirstEditorAction);
		firstEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the focused field converts: setText on the other field fires that field's
				// watcher too, and its isFocused check stops the result from being written back
				// into this field.
				if (firstEdit.isFocused()) {
					convertAmount(s, false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		secondEdit = rootView.findViewById(R.id.secondCurrencyEdit);
		secondEdit.setOnEditorActionListener(this::onSecondEditorAction);
		secondEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (secondEdit.isFocused()) {
					convertAmount(s, true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		tableTitle = rootView.findViewById(R.id.tableCurrencyTitle);
		LinearLayout tableCurrency = rootView.findViewById(R.id.tableCurrencyButton);
		tableCurrency.setOnClickListener(this::onTableCurrencyClicked);
		StrongRecyclerView recyclerView = rootView.findViewById(R.id.converterRecyclerView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setVerticalScrollBarEnabled(false);
		// Item animator, layout animation and predictive animations (below) are all turned off, so
		// setItems redraws rows in place.
		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutAnimation(null);
		recyclerView.setClipToPadding(false);
		// The 6dp and 24dp values are given in the same order as the TOP and BOTTOM edges.
		recyclerView.addItemDecoration(new SeparatorDecoration(null,
				new int[] { AppUtils.dpToPx(6.0F), AppUtils.dpToPx(24.0F) },
				new SeparatorDecoration.Edge[]{SeparatorDecoration.Edge.TOP, SeparatorDecoration.Edge.BOTTOM}));
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return false;
			}
		});
		// The adapter outlives the view: it is built once per fragment instance with
		// getDisposables() and attached to each newly inflated RecyclerView.
		if (adapter == null) {
			adapter = new CurrencyTableAdapter(inflater, recyclerView, this, getDisposables());
		}
		recyclerView.setAdapter(adapter);
		scrollView = rootView.findViewById(R.id.scrollView);
		scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollChanged);

		// Tab indices used throughout: 0 is the refreshable content, 1 the full-screen loading
		// bar, 2 the network error layout.
		viewSwitcher = new TabSwitcher();
		viewSwitcher.addView(0, swipeRefresh);
		viewSwitcher.addView(1, loadingBar);
		viewSwitcher.addView(2, networkErrorLayout);

		// Tab 0 registers no view; tab 1 is the table progress indicator, which hideTableProgress
		// leaves by selecting tab 0.
		tableViewSwitcher = new TabSwitcher();
		tableViewSwitcher.addView(0, null);
		tableViewSwitcher.addView(1, rootView.findViewById(R.id.converterTableProgressView));
	}

	/**
	 * Shows the loading bar before requesting the reload; showCurrencies or showError later
	 * switches away from it.
	 */
	private void onReloadClicked(View v) {
		viewSwitcher.selectTab(1);
		getPresenter().reloadCurrencies();
	}

	/**
	 * false targets the first slot and true the second, matching the presenter's
	 * selectCurrency(boolean second).
	 */
	private void onFirstCurrencyClicked(View v) {
		getPresenter().selectCurrency(false);
	}

	private void onSecondCurrencyClicked(View v) {
		getPresenter().selectCurrency(true);
	}

	private void onSwapClicked(View v) {
		getPresenter().swapCurrencies();
	}

	/**
	 * Hides the keyboard on Done or an unspecified action, while the second field reacts to Done
	 * only; returning false leaves the event to the EditText's default handling.
	 */
	private boolean onFirstEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
			AppUtils.toggleKeyboard(false, true, getActivity());
		}
		return false;
	}

	private boolean onSecondEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			AppUtils.toggleKeyboard(false, true, getActivity());
		}
		return false;
	}

	private void onTableCurrencyClicked(View v) {
		getPresenter().selectTableCurrency();
	}

	private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		this.scrollY = scrollY;
	}

	/**
	 * Writes the conversion of amount into the opposite field: with toFirst false it reads from
	 * the first quote's price into secondEdit, with true from the second quote's price into
	 * firstEdit. Null or blank input clears the target field instead. Nothing happens until the
	 * activity is alive and both quotes are chosen.
	 */
	private void convertAmount(CharSequence amount, boolean toFirst) {
		if (!isActivityAlive() || !getPresenter().areCurrenciesSelected()) {
			return;
		}

		if (amount == null || amount.toString().trim().equals("")) {
			if (!toFirst) {
				secondEdit.setText("");
			} else {
				firstEdit.setText("");
			}
			return;
		}

		float currencyFrom;
		float currencyTo;
		EditText ed;

		if (!toFirst) {
			currencyFrom = getPresenter().getFirstCurrency().getPrice();
			currencyTo = getPresenter().getSecondCurrency().getPrice();
			ed = secondEdit;
		} else {
			currencyFrom = getPresenter().getSecondCurrency().getPrice();
			currencyTo = getPresenter().getFirstCurrency().getPrice();
			ed = firstEdit;
		}

		// The from/to order follows the field the amount came from, so typing in firstEdit passes
		// (first price, second price).
		ed.setText(AppUtils.convertAmount(amount, currencyFrom, currencyTo));
	}

	@Override
	public void hideTableProgress() {
		if (!isActivityAlive()) {
			return;
		}

		tableViewSwitcher.selectTab(0);
	}

	@Override
	public void onResumed() {
		super.onResumed();
		// The trigger is asked to run both from here and from onCreateView, each after setting its own
		// state.
		viewDelegate.setLoaded().runIfReady();
	}

	/**
	 * When the page is scrolled, a call only scrolls back to the top; a call while already at the
	 * top shows the swipe spinner and reloads, unless a refresh is already running.
	 */
	@Override
	public void onPauseHook() {
		super.onPauseHook();

		if (!isActivityAlive() || scrollView == null) {
			return;
		}

		if (scrollY != 0) {
			scrollView.scrollTo(0, 0);
			return;
		}

		if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(true);
			getPresenter().reloadCurrencies();
		}

	}

	@Override
	public void onRefresh() {
		getPresenter().reloadCurrencies();
	}

	/**
	 * Stops the swipe spinner and switches to the error layout, tab 2, showing message as a string
	 * resource id.
	 */
	@Override
	public void showError(int message) {
		if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(false);
		}
		errorTitle.setText(message);
		viewSwitcher.selectTab(2);
	}

	/**
	 * Renders a loaded list: currency headers through updateSelectedCurrencies, then the table
	 * title and highlighted row from the presenter's table quote, then the rows, and finally
	 * content tab 0. The presenter's setTableCurrency also calls this to move the highlight.
	 */
	@Override
	public void showCurrencies(List<Quote> data) {
		if (!isActivityAlive() || !getPresenter().areCurrenciesSelected()) {
			return;
		}

		if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(false);
		}
		updateSelectedCurrencies();

		tableTitle.setText(getPresenter().getTableCurrency().getSymbol());
		adapter.setSelectedItem(getPresenter().getTableCurrency());
		adapter.setItems(data);
		viewSwitcher.selectTab(0);
	}

	/**
	 * Reloads only when the presenter holds no list, so calling it while data is present does
	 * nothing.
	 */
	@Override
	public void refreshIfEmpty() {
		if (!getPresenter().hasCurrencies()) {
			getPresenter().reloadCurrencies();
		}
	}

	/**
	 * Refreshes both currency headers; an empty name hides its description line rather than
	 * showing blank text. It ends by reconverting the first field's amount so that the second
	 * field matches the new pair, for example after a swap.
	 */
	@Override
	public void updateSelectedCurrencies() {
		if (!isActivityAlive() || !getPresenter().areCurrenciesSelected()) {
			return;
		}

		firstSymbols.setText(getPresenter().getFirstCurrency().getSymbol());
		secondSymbols.setText(getPresenter().getSecondCurrency().getSymbol());

		if (getPresenter().getFirstCurrency().getName().equals("")) {
			setVisibilityIfChanged(firstDescription, View.GONE);
		} else {
			firstDescription.setText(getPresenter().getFirstCurrency().getName());
			setVisibilityIfChanged(firstDescription, View.VISIBLE);
		}

		if (getPresenter().getSecondCurrency().getName().equals("")) {
			setVisibilityIfChanged(secondDescription, View.GONE);
		} else {
			secondDescription.setText(getPresenter().getSecondCurrency().getName());
			setVisibilityIfChanged(secondDescription, View.VISIBLE);
		}

		convertAmount(firstEdit.getText(), false);
	}

	/**
	 * initViews must come before showLoadedCurrencies because the presenter may call
	 * showCurrencies at once with a list it already holds; the loading bar is shown only when it
	 * holds none.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_currency_converter, container, false);
		setHasOptionsMenu(true);
		initViews(inflater);
		getPresenter().showLoadedCurrencies();
		if (!getPresenter().hasCurrencies()) {
			viewSwitcher.selectTab(1);
		}
		viewDelegate.setVisible().runIfReady();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The switchers hold views of the destroyed layout, which is why onResume checks for null.
		viewSwitcher = null;
		tableViewSwitcher = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		viewDelegate.setHidden();
	}

	/**
	 * Reloads only when ChangeTracker.consumeChange(9) returns true, and skips this when tab 1 is
	 * already showing, since the other reload paths select that tab as well.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!isActivityAlive() || viewSwitcher == null) {
			return;
		}

		if (!ChangeTracker.getInstance().consumeChange(9)) {
			return;
		}

		if (viewSwitcher.getSelected() != 1) {
			viewSwitcher.selectTab(1);
			getPresenter().reloadCurrencies();
		}
	}
}
