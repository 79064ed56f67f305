package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.x_2;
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

/**
 * Settings screen with a currency filter entry and a reset entry. Selections arrive through the
 * KeyValueCallback method onCurrenciesChanged.
 */
public class CurrencyFilterSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, KeyValueCallback
{
	private BaseSettingsPreferenceCategory filtersCategory;
	private BaseSettingsPreferenceCategory othersCategory;
	private BaseSettingsPreference currencyFilterPreference;
	private String[] currencyCodes;

	private void addCurrencyAndResetPreferences()
	{
		currencyFilterPreference = new BaseSettingsPreference(X0());
		currencyFilterPreference.A0(R.string.currency_filter);
		// The summary is built from the stored comma-separated list, checked against
		// currencyCodes. That array must already be set, which c2 ensures.
		currencyFilterPreference.setSummary(AppUtils.joinLimitedArray(PrefsHelper.getSplitStrings("CONVERTER_CURRENCIES", ","), currencyCodes));
		currencyFilterPreference.v0(preference -> showCurrencyFilterDialog(preference));
		// addCategories must run first, or filtersCategory is still null here.
		filtersCategory.I0(currencyFilterPreference);

		Preference clearSettingsPreference = new BaseSettingsPreference(X0());
		clearSettingsPreference.A0(R.string.reset_settings);
		clearSettingsPreference.x0(R.string.reset_settings_to_default);
		clearSettingsPreference.v0(preference -> resetCurrencySettings(preference));
		othersCategory.I0(clearSettingsPreference);
	}

	private void addCategories()
	{
		PreferenceGroup preferenceGroup = E3();

		filtersCategory = new BaseSettingsPreferenceCategory(X0());
		filtersCategory.B0(y1().getString(R.string.filters_dialog_title));
		preferenceGroup.I0(filtersCategory);

		preferenceGroup.I0(new BaseSettingsPreferenceDivider(X0()));

		othersCategory = new BaseSettingsPreferenceCategory(X0());
		othersCategory.B0(y1().getString(R.string.others));
		preferenceGroup.I0(othersCategory);

		preferenceGroup.I0(new BaseSettingsPreferenceBottomDivider(X0()));
	}

	/**
	 * Always returns false. The list opens with the currently stored currencies preselected.
	 */
	private boolean showCurrencyFilterDialog(Preference preference)
	{
		if (R3())
		{
			String[] currencies = PrefsHelper.getSplitStrings("CONVERTER_CURRENCIES", ",");

			x_2 fragmentTransaction = X0().w().l();
			if (X0().w().l0() > 0)
				fragmentTransaction.t(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);

			ListSettingsFragment dialog = new ListSettingsFragment();
			dialog.setTitleRes(R.string.currency_filter);
			dialog.setInitialPosition(R.string.currency_filter);
			dialog.setListener(this);
			dialog.setMultiSelect(true);
			dialog.setItemsFromArray(currencyCodes, currencies);
			fragmentTransaction.s(R.id.contentBox, dialog, "MultiChoiceListFragment");
			fragmentTransaction.f("setting");
			fragmentTransaction.h();
		}

		return false;
	}

	/**
	 * Runs only once currencyFilterPreference exists; before that the change is dropped and
	 * nothing is saved. The selected argument is not used.
	 */
	@Override
	public void onCurrenciesChanged(String currencies, String selected)
	{
		if (currencyFilterPreference != null)
		{
			PrefsHelper.putString("CONVERTER_CURRENCIES", currencies);
			// The summary is re-read from preferences, so it shows exactly what was stored.
			currencyFilterPreference.setSummary(AppUtils.joinLimitedArray(PrefsHelper.getSplitStrings("CONVERTER_CURRENCIES", ","), currencyCodes));
			// Counter 9 is also bumped on reset, so both paths report a change the same way.
			ChangeTracker.getInstance().increment(9);
		}
	}

	/**
	 * Always returns false. It does nothing unless R3() holds and the filter entry has been
	 * created.
	 */
	private boolean resetCurrencySettings(Preference preference)
	{
		if (R3())
			if (currencyFilterPreference != null)
			{
				clearCurrencySettings();
				currencyFilterPreference.setSummary(AppUtils.joinLimitedArray(PrefsHelper.getSplitStrings("CONVERTER_CURRENCIES", ","), currencyCodes));
				ChangeTracker.getInstance().increment(9);
				Toast.makeText(X0(), y1().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
			}

		return false;
	}

	/**
	 * Static, so the stored list can be cleared without an instance of this screen. Only
	 * CONVERTER_CURRENCIES is written.
	 */
	public static void clearCurrencySettings()
	{
		PrefsHelper.putString("CONVERTER_CURRENCIES", "");
	}

	/**
	 * Only list preferences get their summary refreshed. A null or non-list preference is ignored.
	 */
	private void updateListPreferenceSummary(Preference preference)
	{
		if (preference == null)
			return;

		if (preference instanceof BaseSettingsPreferenceList)
		{
			ListPreference listPreference = (BaseSettingsPreferenceList)preference;
			listPreference.setSummary(listPreference.P0());
		}
	}

	@Override
	public void c2(Bundle savedInstanceState)
	{
		super.c2(savedInstanceState);
		// Order matters: codes, then categories, then the entries placed inside those categories.
		A3(R.xml.main_preferences);
		currencyCodes = CurrencyCodes.getCodes();
		addCategories();
		addCurrencyAndResetPreferences();
	}

	@Override
	public void I3(Bundle savedInstanceState, String rootKey)
	{
		;
	}

	@Override
	public View g2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.g2(inflater, container, savedInstanceState);

		RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
		if (recyclerView != null)
		{
			recyclerView.setVerticalScrollBarEnabled(false);
			recyclerView.setItemAnimator(null);
			recyclerView.setLayoutAnimation(null);
			recyclerView.setClipToPadding(false);
			recyclerView.setPadding(0, 0, 0, 0);
			// Remove all item decorations
			while (recyclerView.getItemDecorationCount() > 0)
				recyclerView.c1(0);
		}

		return view;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		updateListPreferenceSummary(W(key));
	}

	@Override
	public void s2()
	{
		super.s2();
		// Pairs with the registration in x2. Both use the same E3().z() preferences, so each
		// registration is undone.
		E3().z().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void x2()
	{
		super.x2();
		E3().z().registerOnSharedPreferenceChangeListener(this);
		S3(R.string.currency_converter_settings);
	}
}
