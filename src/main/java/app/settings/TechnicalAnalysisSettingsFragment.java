/*
 * Builds a technical-analysis settings screen with a currency filter, a date filter and a reset
 * entry. The currency selection lives in "TECH_ANAL_PAIR_LIKE" as a comma-separated string and is
 * shown through the instrument-name map. The date range is held in memory as a StatusInfo loaded
 * from three preference keys. Tapping an entry pushes ListSettingsFragment or DateFilterFragment
 * with this fragment as listener, and their callbacks save the new value, refresh the summary and
 * bump ChangeTracker. onCreate must load dateFilter and currencyOptions and build the categories
 * before adding the preferences that depend on them, and preference-change events are handled only
 * between onResume and onPause.
 */
package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.code.base.settings.BaseSettingsPreference;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceBottomDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceCategory;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceList;
import com.wellelia.roboforex.R;

import ui.BasePreferenceFragment;

import app.lists.InstrumentNames;

import app.callback.ValueCallback;
import app.callback.KeyValueCallback;

import app.util.PrefsHelper;
import app.util.DateRangeHelper;
import app.util.AppUtils;
import app.util.SeparatorDecoration;

import app.model.StatusInfo;

import app.core.ChangeTracker;

import app.settings.fragments.DateFilterFragment;
import app.settings.fragments.ListSettingsFragment;

import java.util.LinkedHashMap;

public class TechnicalAnalysisSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ValueCallback, KeyValueCallback
{
	/**
	 * Serves both as the lookup for turning stored keys into the summary and as the item source
	 * for the currency picker; LinkedHashMap keeps its insertion order.
	 */
	private LinkedHashMap<String, String> currencyOptions;	
	/**
	 * In-memory copy of the three date preferences. It is rebuilt from storage in onCreate, before
	 * opening the picker and after a reset; the date callbacks change it and write it back.
	 */
	private StatusInfo dateFilter;
	private BaseSettingsPreference dateFilterPreference;
	private BaseSettingsPreference currencyPreference;
	private BaseSettingsPreferenceCategory filtersCategory;
	private BaseSettingsPreferenceCategory othersCategory;
	
	public TechnicalAnalysisSettingsFragment()
	{
	}

    /**
     * Must run after addCategories, because it adds to filtersCategory and othersCategory, which
     * are null until then. currencyOptions must also be set first, since the currency summary is
     * built against it.
     */
    private void addFilterPreferences()
    {
        //currencies
        currencyPreference = new BaseSettingsPreference(getActivity());
        currencyPreference.setTitle(R.string.currency);
        // The stored pair list is split on commas and resolved through currencyOptions, so
        // currencyOptions must already be loaded.
        currencyPreference.setSummary(AppUtils.joinWithLimit(PrefsHelper.getSplitStrings("TECH_ANAL_PAIR_LIKE", ","), currencyOptions));
        currencyPreference.setOnPreferenceClickListener(preference -> openCurrencyFilter(preference));
        filtersCategory.addPreference(currencyPreference);

        //dates
        dateFilterPreference = new BaseSettingsPreference(getActivity());
        dateFilterPreference.setTitle(R.string.date_filter);
        // Starts as the all-time label; onResume replaces it with the label for the stored
        // interval.
        dateFilterPreference.setSummary(R.string.all_time);
        dateFilterPreference.setOnPreferenceClickListener(preference -> openDateFilter(preference));
        filtersCategory.addPreference(dateFilterPreference);

        BaseSettingsPreference resetPreference = new BaseSettingsPreference(getActivity());
        resetPreference.setTitle(R.string.reset_settings);
        resetPreference.setSummary(R.string.reset_settings_to_default);
        resetPreference.setOnPreferenceClickListener(preference -> resetSettings(preference));
        othersCategory.addPreference(resetPreference);
    }
	
    /**
     * The order of addPreference calls fixes the on-screen order: filters category, divider,
     * others category, bottom divider.
     */
    private void addCategories()
    {
        PreferenceGroup screen = getPreferenceScreen();

        filtersCategory = new BaseSettingsPreferenceCategory(getActivity());
        filtersCategory.setTitle(getResources().getString(R.string.filters_dialog_title));
        screen.addPreference(filtersCategory);
        screen.addPreference(new BaseSettingsPreferenceDivider(getActivity()));

        othersCategory = new BaseSettingsPreferenceCategory(getActivity());
        othersCategory.setTitle(getResources().getString(R.string.others));
        screen.addPreference(othersCategory);
        screen.addPreference(new BaseSettingsPreferenceBottomDivider(getActivity()));
    }
	
	// Starts listening for preference changes and refreshes the screen title and date summary
	@Override
	public void onResume()
	{
		super.onResume();

        // Paired with the unregister in onPause, so change callbacks arrive only while this screen
        // is resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        setScreenTitle(R.string.technical_analysis_settings);
        // Runs on every resume, including the return from the date picker, so the summary follows
        // the interval held in dateFilter.
        updateDateFilterSummary();
	}

	private boolean openCurrencyFilter(Preference preference)
	{
	    if (!isActivityAlive())
            return false;

        String[] pairFilters = PrefsHelper.getSplitStrings("TECH_ANAL_PAIR_LIKE", ",");

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Slide animations are set only when the back stack already has entries, so the first
        // pushed screen uses the default transition.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
            transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);

        ListSettingsFragment fragment = new ListSettingsFragment();
        fragment.setTitleRes(R.string.currency_filter);
        fragment.setHeaderRes(R.string.currency_filter);
        fragment.setListener(this);
        // The picker gets the full option map plus the currently stored keys, so it can mark which
        // of them are selected.
        fragment.setItemsFromMap(currencyOptions, pairFilters);
        transaction.replace(R.id.contentBox, fragment, "MultiChoiceListFragment");
        transaction.addToBackStack("setting");
        transaction.commit();

        return false;
	}

	private boolean openDateFilter(Preference preference)
	{
	    if (!isActivityAlive())
	        return false;

		// Reloading from storage before opening means the picker and the later change callbacks
		// compare against the saved values, not stale ones in memory.
		dateFilter = DateRangeHelper.buildRange("TECH_ANAL_DATE_INTERVAL", "TECH_ANAL_DATE_FROM", "TECH_ANAL_DATE_TO", false);

		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
			transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);

		DateFilterFragment dateFilterFragment = new DateFilterFragment();
		dateFilterFragment.setListener(this);
        dateFilterFragment.setFilter(dateFilter);
		transaction.replace(R.id.contentBox, dateFilterFragment, "DateFilterIntervalFragment");
		transaction.addToBackStack("setting");
		transaction.commit();

		return false;
	}

    private boolean resetSettings(Preference preference)
    {
        if (isActivityAlive() && dateFilterPreference != null)
        {
            // Storage is reset first and dateFilter is then rebuilt from it; otherwise the next
            // date callback would compare against the old range, and saveRange would write it
            // back.
            resetTechnicalAnalysisPrefs();
            dateFilter = DateRangeHelper.buildRange("TECH_ANAL_DATE_INTERVAL", "TECH_ANAL_DATE_FROM", "TECH_ANAL_DATE_TO", false);

            dateFilterPreference.setSummary(R.string.all_time);
            // The pair list is re-read after the reset, so the summary reflects the now-empty
            // list.
            currencyPreference.setSummary(AppUtils.joinWithLimit(PrefsHelper.getSplitStrings("TECH_ANAL_PAIR_LIKE", ","), currencyOptions));

            ChangeTracker.getInstance().increment(1);
            Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
        }
        return false;
    }


    /**
     * Static so it can be called without an instance. It writes interval 0, "--" for both dates
     * and an empty pair list.
     */
    public static void resetTechnicalAnalysisPrefs()
    {
        PrefsHelper.putInt("TECH_ANAL_DATE_INTERVAL", 0);
        PrefsHelper.putString("TECH_ANAL_DATE_FROM", "--");
        PrefsHelper.putString("TECH_ANAL_DATE_TO", "--");
        PrefsHelper.putString("TECH_ANAL_PAIR_LIKE", "");
    }

	private void updateDateFilterSummary()
	{
        // Without a loaded range there is no interval to show, so the summary is left as it is.
        if (dateFilter != null)
        {
            int id = dateFilter.getInterval();
            updateDateIntervalSummary(id);
        }
	}

    private void updateDateIntervalSummary(int id)
    {
        if (dateFilterPreference != null)
        {
            // DateRangeHelper.periodLabel turns the interval id into the summary text; the from
            // and to dates do not affect it.
            dateFilterPreference.setSummary(DateRangeHelper.periodLabel(id));
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
    }

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

        addPreferencesFromResource(R.xml.main_preferences);

        // Both loads must come before addFilterPreferences, because the currency summary uses
        // currencyOptions and the date callbacks rely on dateFilter.
        dateFilter = DateRangeHelper.buildRange("TECH_ANAL_DATE_INTERVAL", "TECH_ANAL_DATE_FROM", "TECH_ANAL_DATE_TO", false);
        currencyOptions = InstrumentNames.instrumentNames();

        addCategories();
        addFilterPreferences();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView list = view.findViewById(R.id.recycler_view);
        if (list != null)
        {
            list.setVerticalScrollBarEnabled(false);
            list.setItemAnimator(null);
            list.setLayoutAnimation(null);
            list.setClipToPadding(false);
            list.setPadding(0, 0, 0, 0);

            while (list.getItemDecorationCount() > 0)
            {
                list.removeItemDecorationAt(0);
            }

            // The separator is added only after the loop above has cleared the base class
            // decorations, so it is the only decoration left on the list.
            SeparatorDecoration divider = new SeparatorDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));
            // List positions in this array are drawn without a separator.
            divider.setExcludedPositions(new int[] { 0, 3, 4, 6 });
            list.addItemDecoration(divider);
        }
        return view;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // findPreference returns null for keys that are not on this screen, and refreshListSummary
        // ignores null.
        Preference pref = findPreference(key);
        refreshListSummary(pref);
    }

	// Stops listening for preference changes
	@Override
	public void onPause()
	{
		super.onPause();
		
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

    /**
     * Only list preferences are touched: their summary becomes the label of the selected entry.
     */
    private void refreshListSummary(Preference pref)
    {
        if (pref == null)
            return;

        if (pref instanceof BaseSettingsPreferenceList)
        {
            ListPreference listPref = (BaseSettingsPreferenceList) pref;
            CharSequence entry = listPref.getEntry();

            listPref.setSummary(entry);
        }
    }

	@Override
	public void onDateFromChanged(String value)
	{
		// Saving and counting happen only when the value actually differs, so re-picking the same
		// date causes no extra ChangeTracker increment. dateFilter is set in onCreate before this screen
		// can open the date picker.
		if(!dateFilter.getDateFrom().equals(value))
		{
			// The new date is set on the shared range before saveRange writes the whole range back
			// under all three keys.
			dateFilter.setDateFrom(value);
			DateRangeHelper.saveRange(dateFilter, "TECH_ANAL_DATE_INTERVAL", "TECH_ANAL_DATE_FROM", "TECH_ANAL_DATE_TO");

            ChangeTracker.getInstance().increment(1);
			// The summary is derived from the interval, so a changed date alone leaves the label
			// text the same.
			updateDateFilterSummary();
		}
	}

	@Override
	public void onDateToChanged(String value)
	{
		// Same equality guard as onDateFromChanged: picking the same end date again saves nothing
		// and adds no count.
		if(!dateFilter.getDateTo().equals(value))
		{
			dateFilter.setDateTo(value);
			DateRangeHelper.saveRange(dateFilter, "TECH_ANAL_DATE_INTERVAL", "TECH_ANAL_DATE_FROM", "TECH_ANAL_DATE_TO");

            ChangeTracker.getInstance().increment(1);
			updateDateFilterSummary();
		}
	}

	@Override
	public void onIntervalChanged(int intervalId)
	{
		// Interval ids are compared as ints; an unchanged interval is not saved again.
		if(dateFilter.getInterval() != intervalId)
		{
			dateFilter.setInterval(intervalId);
			DateRangeHelper.saveRange(dateFilter, "TECH_ANAL_DATE_INTERVAL", "TECH_ANAL_DATE_FROM", "TECH_ANAL_DATE_TO");
            ChangeTracker.getInstance().increment(1);

            // The new id is passed straight to the summary, which avoids another read of
            // dateFilter.
            updateDateIntervalSummary(intervalId);
		}
	}

	// KeyValueCallback
	@Override
	public void onSelectionChanged(String filters, String filterNames)
	{
	    // The guard skips the callback until the preferences exist. The incoming comma-separated
	    // string is stored unchanged; the summary is then rebuilt from storage, so it is split the
	    // same way as at startup.
	    if (currencyPreference != null)
        {
            PrefsHelper.putString("TECH_ANAL_PAIR_LIKE", filters);
            currencyPreference.setSummary(AppUtils.joinWithLimit(PrefsHelper.getSplitStrings("TECH_ANAL_PAIR_LIKE", ","), currencyOptions));
            // The counter is bumped on every accepted selection, even when it matches the stored
            // one.
            ChangeTracker.getInstance().increment(1);
        }
	}
}
