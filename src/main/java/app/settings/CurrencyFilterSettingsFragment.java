/*
 * Builds a currency-filter settings screen in code, with one entry that picks which currency codes
 * the filter keeps and one entry that resets it. onCreate loads all codes, adds two categories
 * with dividers, then adds the two entries. The filter entry opens a multi-select list fragment,
 * which reports back through onSelectionChanged. The selection is stored in the shared preference
 * CONVERTER_CURRENCIES as a comma-separated string. Each write here re-reads that value to refresh
 * the entry's summary and calls ChangeTracker increment with 9.
 */
package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.KeyValueCallback;
import app.core.ChangeTracker;
import app.lists.CurrencyCodes;
import app.settings.fragments.ListSettingsFragment;
import app.util.AppUtils;
import app.util.PrefsHelper;

import com.wellelia.main.code.base.settings.BaseSettingsPreference;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceBottomDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceCategory;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceList;
import com.wellelia.roboforex.R;

import ui.BasePreferenceFragment;

public class CurrencyFilterSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, KeyValueCallback
{
	private BaseSettingsPreferenceCategory filtersCategory;
	private BaseSettingsPreferenceCategory othersCategory;
	/**
	 * Null until onCreate builds it; the selection callback and reset test this to decide whether
	 * they may refresh the summary.
	 */
	private BaseSettingsPreference currencyFilterPreference;
	/**
	 * All selectable codes from CurrencyCodes, set in onCreate; used both as the dialog's items
	 * and to build the summary.
	 */
	private String[] currencyCodes;

	/**
	 * Must run after addCategories, because both entries are added into the two category fields
	 * that it sets.
	 */
	private void addCurrencyAndResetPreferences()
	{
		currencyFilterPreference = new BaseSettingsPreference(getActivity());
		currencyFilterPreference.setTitle(R.string.currency_filter);
		// The summary is built from the stored comma-separated list, checked against
		// currencyCodes. That array must already be set, which onCreate ensures.
		currencyFilterPreference.setSummary(AppUtils.joinLimitedArray(PrefsHelper.getSplitStrings("CONVERTER_CURRENCIES", ","), currencyCodes));
		currencyFilterPreference.setOnPreferenceClickListener(preference -> showCurrencyFilterDialog(preference));
		filtersCategory.addPreference(currencyFilterPreference);

		Preference clearSettingsPreference = new BaseSettingsPreference(getActivity());
		clearSettingsPreference.setTitle(R.string.reset_settings);
		clearSettingsPreference.setSummary(R.string.reset_settings_to_default);
		clearSettingsPreference.setOnPreferenceClickListener(preference -> resetCurrencySettings(preference));
		othersCategory.addPreference(clearSettingsPreference);
	}

	/**
	 * Adds, in screen order, the filters category, a divider, the others category and a bottom
	 * divider, and keeps both categories in fields for the entry builder.
	 */
	private void addCategories()
	{
		PreferenceGroup preferenceGroup = getPreferenceScreen();

		filtersCategory = new BaseSettingsPreferenceCategory(getActivity());
		filtersCategory.setTitle(getResources().getString(R.string.filters_dialog_title));
		preferenceGroup.addPreference(filtersCategory);

		preferenceGroup.addPreference(new BaseSettingsPreferenceDivider(getActivity()));

		othersCategory = new BaseSettingsPreferenceCategory(getActivity());
		othersCategory.setTitle(getResources().getString(R.string.others));
		preferenceGroup.addPreference(othersCategory);

		preferenceGroup.addPreference(new BaseSettingsPreferenceBottomDivider(getActivity()));
	}

	/**
	 * Swaps this fragment for the multi-select list inside R.id.contentBox and puts it on the back
	 * stack, so back returns here. The list gets all codes plus the stored selection to pre-check,
	 * and this fragment as its listener. Returns false, so the click is reported as not handled.
	 */
	private boolean showCurrencyFilterDialog(Preference preference)
	{
		if (isActivityAlive())
		{
			String[] currencies = PrefsHelper.getSplitStrings("CONVERTER_CURRENCIES", ",");

			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			// Slide animations are set only when the back stack already has entries; the first
			// transition gets none.
			if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
				fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);

			ListSettingsFragment dialog = new ListSettingsFragment();
			dialog.setTitleRes(R.string.currency_filter);
			dialog.setHeaderRes(R.string.currency_filter);
			dialog.setListener(this);
			dialog.setMultiSelect(true);
			dialog.setItemsFromArray(currencyCodes, currencies);
			fragmentTransaction.replace(R.id.contentBox, dialog, "MultiChoiceListFragment");
			fragmentTransaction.addToBackStack("setting");
			fragmentTransaction.commit();
		}

		return false;
	}

	@Override
	public void onSelectionChanged(String currencies, String selected)
	{
		// If the filter entry was never built, the callback is ignored and nothing is stored.
		if (currencyFilterPreference != null)
		{
			// Stores the string exactly as received; the summary below is rebuilt from the saved
			// value, not from the argument.
			PrefsHelper.putString("CONVERTER_CURRENCIES", currencies);
			currencyFilterPreference.setSummary(AppUtils.joinLimitedArray(PrefsHelper.getSplitStrings("CONVERTER_CURRENCIES", ","), currencyCodes));
			ChangeTracker.getInstance().increment(9);
		}
	}

	/**
	 * Always returns false. It does nothing unless isActivityAlive() holds and the filter entry has been
	 * created.
	 */
	private boolean resetCurrencySettings(Preference preference)
	{
		if (isActivityAlive())
			if (currencyFilterPreference != null)
			{
				clearCurrencySettings();
				currencyFilterPreference.setSummary(AppUtils.joinLimitedArray(PrefsHelper.getSplitStrings("CONVERTER_CURRENCIES", ","), currencyCodes));
				ChangeTracker.getInstance().increment(9);
				Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
			}

		return false;
	}

	/**
	 * An empty string is the reset state. The method is static, so callers need no instance of
	 * this screen.
	 */
	public static void clearCurrencySettings()
	{
		PrefsHelper.putString("CONVERTER_CURRENCIES", "");
	}

	/**
	 * Sets a list preference's summary to its chosen entry text; null and non-list preferences are
	 * left alone.
	 */
	private void updateListPreferenceSummary(Preference preference)
	{
		if (preference == null)
			return;

		if (preference instanceof BaseSettingsPreferenceList)
		{
			ListPreference listPreference = (BaseSettingsPreferenceList)preference;
			listPreference.setSummary(listPreference.getEntry());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The XML screen is loaded after super.onCreate. currencyCodes must be set before
		// addCurrencyAndResetPreferences, since that method builds a summary from it.
		addPreferencesFromResource(R.xml.main_preferences);
		currencyCodes = CurrencyCodes.getCodes();
		addCategories();
		addCurrencyAndResetPreferences();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		// Empty: onCreate loads and builds the screen instead.
		;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
		if (recyclerView != null)
		{
			// Flattens the list: no scroll bar, no item or layout animation, no padding, and
			// content may draw into the padding area.
			recyclerView.setVerticalScrollBarEnabled(false);
			recyclerView.setItemAnimator(null);
			recyclerView.setLayoutAnimation(null);
			recyclerView.setClipToPadding(false);
			recyclerView.setPadding(0, 0, 0, 0);
			// Remove all item decorations
			while (recyclerView.getItemDecorationCount() > 0)
				recyclerView.removeItemDecorationAt(0);
		}

		return view;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// findPreference returns null for keys not on this screen, and the helper ignores null.
		updateListPreferenceSummary(findPreference(key));
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume. Both use getPreferenceScreen().getSharedPreferences(), so each
		// registration is undone.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The listener is active only between onResume and onPause.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		setScreenTitle(R.string.currency_converter_settings);
	}
}
