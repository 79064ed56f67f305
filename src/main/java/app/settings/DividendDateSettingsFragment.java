/*
 * Builds a dividend date-filter settings screen in code, with a date entry and a reset entry. The
 * filter is held in a StatusInfo with an interval index plus from and to dates, loaded from three
 * shared preference keys. The date entry opens a DateFilterFragment, which reports edits through
 * onIntervalChanged, onDateFromChanged and onDateToChanged. Each real change saves all three keys,
 * calls ChangeTracker increment with 10, and refreshes the summary from the interval index.
 * onCreate must run before any callback, because the callbacks read dateInterval without a null
 * check.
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

import app.callback.ValueCallback;
import app.core.ChangeTracker;
import app.model.StatusInfo;
import app.settings.fragments.DateFilterFragment;
import app.util.DateRangeHelper;
import app.util.PrefsHelper;

import com.wellelia.main.code.base.settings.BaseSettingsPreference;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceBottomDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceCategory;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceList;
import com.wellelia.roboforex.R;

import ui.BasePreferenceFragment;

public class DividendDateSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ValueCallback
{
	private BaseSettingsPreferenceCategory filtersCategory;
	private BaseSettingsPreferenceCategory othersCategory;
	private BaseSettingsPreference dateFilterPreference;
	/**
	 * Working copy of the stored filter. It is reloaded from preferences in onCreate, when the
	 * dialog opens and on reset, and the callbacks edit it in place.
	 */
	private StatusInfo dateInterval;

	/**
	 * Needs addCategories to have run first, because both entries go into the categories it sets.
	 */
	private void addDateAndResetPreferences()
	{
		dateFilterPreference = new BaseSettingsPreference(getActivity());
		dateFilterPreference.setTitle(R.string.date_filter);
		// Placeholder only: onResume replaces it with the label for the stored interval.
		dateFilterPreference.setSummary(R.string.all_time);
		dateFilterPreference.setOnPreferenceClickListener(preference -> showDateFilterDialog(preference));
		filtersCategory.addPreference(dateFilterPreference);

		Preference clearSettingsPreference = new BaseSettingsPreference(getActivity());
		clearSettingsPreference.setTitle(R.string.reset_settings);
		clearSettingsPreference.setSummary(R.string.reset_settings_to_default);
		clearSettingsPreference.setOnPreferenceClickListener(preference -> resetDateSettings(preference));
		othersCategory.addPreference(clearSettingsPreference);
	}

	/**
	 * Adds, in screen order, the filters category, a divider, the others category and a bottom
	 * divider, and keeps both categories in fields.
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
	 * Reloads dateInterval from the stored keys, so the dialog starts from saved values, then
	 * passes that same object to it. The callbacks compare against and edit that object. Returns
	 * false, so the click is reported as not handled.
	 */
	private boolean showDateFilterDialog(Preference preference)
	{
		if (isActivityAlive())
		{
			dateInterval = DateRangeHelper.buildRange("DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO", false);
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			// Slide animations are set only when the back stack already has entries; the first
			// transition gets none.
			if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
				fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);

			DateFilterFragment dialog = new DateFilterFragment();
			dialog.setListener(this);
			dialog.setFilter(dateInterval);
			fragmentTransaction.replace(R.id.contentBox, dialog, "DateFilterIntervalFragment");
			fragmentTransaction.addToBackStack("setting");
			fragmentTransaction.commit();
		}

		return false;
	}

	@Override
	public void onIntervalChanged(int index)
	{
		// Saves only on a real change. With stored interval 2, a callback with 2 does nothing. A
		// callback with 3 sets 3, saves all three keys, increments the counter and sets the
		// summary to periodLabel(3).
		if (dateInterval.getInterval() != index)
		{
			dateInterval.setInterval(index);
			DateRangeHelper.saveRange(dateInterval, "DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO");
			ChangeTracker.getInstance().increment(10);
			updateIntervalSummary(index);
		}
	}

	@Override
	public void onDateFromChanged(String date)
	{
		// Same guard for the start date. The summary is rebuilt from the interval index, so a date
		// edit alone leaves the label as the current interval's label.
		if (!dateInterval.getDateFrom().equals(date))
		{
			dateInterval.setDateFrom(date);
			DateRangeHelper.saveRange(dateInterval, "DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO");
			ChangeTracker.getInstance().increment(10);
			updateDateSummary();
		}
	}

	@Override
	public void onDateToChanged(String date)
	{
		// Same as onDateFromChanged, but for the end date.
		if (!dateInterval.getDateTo().equals(date))
		{
			dateInterval.setDateTo(date);
			DateRangeHelper.saveRange(dateInterval, "DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO");
			ChangeTracker.getInstance().increment(10);
			updateDateSummary();
		}
	}

	/**
	 * Always returns false. The preferences are reset, and dateInterval and the summary with them.
	 */
	private boolean resetDateSettings(Preference preference)
	{
		if (isActivityAlive())
			if (dateFilterPreference != null)
				if (dateFilterPreference != null)
				{
					// Writes the defaults, then rebuilds dateInterval from them, so the next
					// callback compares against the reset values.
					clearDateSettings();
					dateInterval = DateRangeHelper.buildRange("DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO", false);
					// Set directly to all_time rather than through periodLabel.
					dateFilterPreference.setSummary(R.string.all_time);
					ChangeTracker.getInstance().increment(10);
					Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
				}

		return false;
	}

	/**
	 * Sets the interval index to 0 and both dates to the same marker string. Static, so callers
	 * need no instance of this screen.
	 */
	public static void clearDateSettings()
	{
		PrefsHelper.putInt("DIVIDENDS_DATE_INTERVAL", 0);
		PrefsHelper.putString("DIVIDENDS_DATE_FROM", "--");
		PrefsHelper.putString("DIVIDENDS_DATE_TO", "--");
	}

	/**
	 * The summary follows only the interval index; the from and to dates never appear in it.
	 */
	private void updateDateSummary()
	{
		if (dateInterval != null)
			updateIntervalSummary(dateInterval.getInterval());
	}

	/**
	 * Does nothing until dateFilterPreference has been created in onCreate.
	 */
	private void updateIntervalSummary(int index)
	{
		if (dateFilterPreference != null)
			dateFilterPreference.setSummary(DateRangeHelper.periodLabel(index));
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
		// The XML screen is loaded after super.onCreate, before the categories and entries are
		// appended to it.
		addPreferencesFromResource(R.xml.main_preferences);
		// Built before the entries so callbacks and onResume never see a null dateInterval.
		dateInterval = DateRangeHelper.buildRange("DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO", false);
		addCategories();
		addDateAndResetPreferences();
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
		// Undoes the registration made in onResume on the same SharedPreferences object, so the
		// listener is active only while resumed.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		setScreenTitle(R.string.dividendSettings);
		// Replaces the all_time placeholder with the label for the stored interval, including
		// after returning from the dialog.
		updateDateSummary();
	}
}
