/*
 * Builds the calendar filter screen. It has one group with priority and country rows and a second
 * group with a reset row. Each row's summary comes from the comma-separated strings that
 * PrefsHelper keeps under CALENDAR_PRIORITY and CALENDAR_COUNTRIES. Clicking priority or countries
 * pushes a picker fragment onto the back stack with this object as its listener. The picker's
 * result returns through onSelectionChanged or onCountriesSelected, which store the new string,
 * rebuild the summary and bump ChangeTracker. The static resetCalendarSettings restores both
 * strings without needing an instance.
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

import app.callback.ArrayCallback;
import app.callback.KeyValueCallback;

import app.lists.CountryCodes;
import app.lists.RiskLevels;

import app.settings.fragments.CountrySettingsFragment;
import app.settings.fragments.ListSettingsFragment;

import app.util.AppUtils;
import app.util.PrefsHelper;
import app.util.SeparatorDecoration;

import app.core.ChangeTracker;

import java.util.LinkedHashMap;

/**
 * Calendar settings screen that allows users to filter events by priority and by country.
 */
public class CalendarSettingsFragment extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        KeyValueCallback, ArrayCallback {

    /**
     * Kept as fields so the callbacks and the reset handler can rewrite their summaries after
     * creation; they stay null until onCreate runs, which is why those handlers check for null
     * first.
     */
    private BaseSettingsPreference priorityPreference;
    private BaseSettingsPreference countriesPreference;
    /**
     * Containers filled by addCalendarPreferences; both must exist before it runs.
     */
    private BaseSettingsPreferenceCategory calendarCategory;
    private BaseSettingsPreferenceCategory othersCategory;
    /**
     * Priority keys mapped to display labels, taken from RiskLevels; as a LinkedHashMap it
     * iterates in the order it was filled, and it is used both for summaries and for the priority
     * picker's items.
     */
    private LinkedHashMap<String, String> priorityValues;

    /**
     * Left empty; the preferences are built in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the base screen; the categories and rows below are appended to it.
        addPreferencesFromResource(R.xml.main_preferences);

        // Must be set before addCalendarPreferences, which passes it to joinWithLimit for the
        // priority summary.
        priorityValues = RiskLevels.riskLevels();
        // Categories come first because addCalendarPreferences adds its rows into calendarCategory
        // and othersCategory, which are null until this call.
        addCategories();
        addCalendarPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView recycler = view.findViewById(R.id.recycler_view);
        if (recycler != null) {
            recycler.setVerticalScrollBarEnabled(false);
            recycler.setItemAnimator(null);
            recycler.setLayoutAnimation(null);
            recycler.setClipToPadding(false);
            recycler.setPadding(0, 0, 0, 0);

            // Removes every decoration already attached, so only the separator added below draws
            // between rows.
            while (recycler.getItemDecorationCount() > 0) {
                recycler.removeItemDecorationAt(0);
            }

            SeparatorDecoration decor = new SeparatorDecoration(
                    ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));
            // These match the rule MainSettingsFragment.buildDividerPositions applies: start at 0,
            // then for a category with n children add n + 1 and the position after it; two filter
            // rows give 3 and 4, and one reset row then gives 4 + 1 + 1 = 6.
            decor.setExcludedPositions(new int[]{0, 3, 4, 6});
            recycler.addItemDecoration(decor);
        }
        return view;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null when the key has no row on this screen, and
        // refreshPreference ignores null.
        refreshPreference(findPreference(key));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        setScreenTitle(R.string.calendar_settings);
    }

    /** Creates the category preferences for the calendar filter settings. */
    private void addCategories() {
        // Row order follows the order of these calls: filter header, divider, others header,
        // bottom divider, with each category's children shown under its header.
        PreferenceGroup screen = getPreferenceScreen();
        calendarCategory = new BaseSettingsPreferenceCategory(getActivity());
        calendarCategory.setTitle(getResources().getString(R.string.filters_dialog_title));
        screen.addPreference(calendarCategory);
        screen.addPreference(new BaseSettingsPreferenceDivider(getActivity()));

        othersCategory = new BaseSettingsPreferenceCategory(getActivity());
        othersCategory.setTitle(getResources().getString(R.string.others));
        screen.addPreference(othersCategory);
        screen.addPreference(new BaseSettingsPreferenceBottomDivider(getActivity()));
    }

    /** Creates the priority, country and reset preferences for the calendar screen. */
    private void addCalendarPreferences() {
        priorityPreference = new BaseSettingsPreference(getActivity());
        priorityPreference.setTitle(R.string.priority_no_dots);
        // Builds the summary from the stored priority keys and the key-to-label map.
        priorityPreference.setSummary(
                AppUtils.joinWithLimit(
                        PrefsHelper.getSplitStrings("CALENDAR_PRIORITY", ","),
                        priorityValues));
        // Returning false reports the click as not consumed.
        priorityPreference.setOnPreferenceClickListener(preference -> CalendarSettingsFragment.this.onPriorityClicked(preference));
        calendarCategory.addPreference(priorityPreference);

        countriesPreference = new BaseSettingsPreference(getActivity());
        countriesPreference.setTitle(R.string.countries_settings);
        countriesPreference.setSummary(
                AppUtils.joinWithLimit(
                        PrefsHelper.getSplitStrings("CALENDAR_COUNTRIES", ","),
                        CountryCodes.countryNames()));
        countriesPreference.setOnPreferenceClickListener(preference -> CalendarSettingsFragment.this.onCountriesClicked(preference));
        calendarCategory.addPreference(countriesPreference);

        Preference reset = new BaseSettingsPreference(getActivity());
        reset.setTitle(R.string.reset_settings);
        reset.setSummary(R.string.reset_settings_to_default);
        reset.setOnPreferenceClickListener(preference -> CalendarSettingsFragment.this.onResetClicked(preference));
        othersCategory.addPreference(reset);
    }

    private boolean onPriorityClicked(Preference preference) {
        if (!isActivityAlive()) {
            return false;
        }
        // The current selection is passed to the picker along with all items.
        String[] selected = PrefsHelper.getSplitStrings("CALENDAR_PRIORITY", ",");

        FragmentTransaction transaction =
                getActivity().getSupportFragmentManager().beginTransaction();
        // Custom animations are set only when the back stack already has entries, so the first
        // pushed screen opens without them.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            transaction.setCustomAnimations(
                    R.anim.slide_in,
                    R.anim.slide_out,
                    R.anim.back_slide_in,
                    R.anim.back_slide_out);
        }

        ListSettingsFragment fragment = new ListSettingsFragment();
        fragment.setTitleRes(R.string.priority_no_dots);
        fragment.setHeaderRes(R.string.priority_no_dots);
        fragment.setListener(this);
        // Single selection, so the stored priority string becomes whatever single key the picker
        // reports.
        fragment.setMultiSelect(false);
        fragment.setItemsFromMap(priorityValues, selected);
        transaction.replace(R.id.contentBox, fragment, "MultiChoiceListFragment");
        // Added to the back stack so Back returns to this screen.
        transaction.addToBackStack("setting");
        transaction.commit();
        return false;
    }

    private boolean onCountriesClicked(Preference preference) {
        if (!isActivityAlive()) {
            return false;
        }
        // Read before the picker is created so it opens with the stored countries.
        String[] selected = PrefsHelper.getSplitStrings("CALENDAR_COUNTRIES", ",");

        FragmentTransaction transaction =
                getActivity().getSupportFragmentManager().beginTransaction();
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            transaction.setCustomAnimations(
                    R.anim.slide_in,
                    R.anim.slide_out,
                    R.anim.back_slide_in,
                    R.anim.back_slide_out);
        }

        CountrySettingsFragment fragment = new CountrySettingsFragment();
        fragment.setListener(this);
        fragment.setSelectedCountries(selected);
        transaction.replace(R.id.contentBox, fragment, "CountriesFilterFragment");
        transaction.addToBackStack("setting");
        transaction.commit();
        return false;
    }

    private boolean onResetClicked(Preference preference) {
        // Guards getActivity use and the summaries that are set after the reset.
        if (!isActivityAlive() || priorityPreference == null || countriesPreference == null) {
            return false;
        }
        // Writes the defaults first; the summaries below are then read back from preferences so
        // they show what was stored.
        resetCalendarSettings();
        priorityPreference.setSummary(
                AppUtils.joinWithLimit(
                        PrefsHelper.getSplitStrings("CALENDAR_PRIORITY", ","),
                        priorityValues));
        countriesPreference.setSummary(
                AppUtils.joinWithLimit(
                        PrefsHelper.getSplitStrings("CALENDAR_COUNTRIES", ","),
                        CountryCodes.countryNames()));
        // Same ChangeTracker call as the two selection callbacks.
        ChangeTracker.getInstance().increment(6);
        Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Static so MainSettingsFragment's global reset can call it without an instance; priority
     * returns to "1,2,3" and countries to the same empty string stored when no country is chosen.
     */
    public static void resetCalendarSettings() {
        PrefsHelper.putString("CALENDAR_PRIORITY", "1,2,3");
        PrefsHelper.putString("CALENDAR_COUNTRIES", "");
    }

    private void refreshPreference(Preference pref) {
        if (pref == null) {
            return;
        }
        // Only list-type rows get their summary replaced with the current entry; other types are
        // left unchanged.
        if (pref instanceof BaseSettingsPreferenceList) {
            BaseSettingsPreferenceList list = (BaseSettingsPreferenceList) pref;
            list.setSummary(list.getEntry());
        }
    }

    @Override
    public void onCountriesSelected(String[] countriesArray) {
        if (countriesPreference == null) {
            return;
        }
        // Null and empty arrays both store an empty string.
        if (countriesArray == null || countriesArray.length == 0) {
            PrefsHelper.putString("CALENDAR_COUNTRIES", "");
            countriesPreference.setSummary(
                    AppUtils.joinWithLimit(countriesArray, CountryCodes.countryNames()));
        } else {
            // Joins with commas and no trailing separator, e.g. {"US", "DE"} becomes "US,DE",
            // matching the "," split used when reading.
            StringBuilder joined = new StringBuilder();
            for (String country : countriesArray) {
                if (joined.length() != 0) {
                    joined.append(",");
                }
                joined.append(country);
            }
            PrefsHelper.putString("CALENDAR_COUNTRIES", joined.toString());
            countriesPreference.setSummary(
                    AppUtils.joinWithLimit(countriesArray, CountryCodes.countryNames()));
        }
        ChangeTracker.getInstance().increment(6);
    }

    @Override
    public void onSelectionChanged(String key, String title) {
        if (priorityPreference == null) {
            return;
        }
        // The key replaces the whole stored string; the summary is then rebuilt from the stored
        // value rather than from the argument.
        PrefsHelper.putString("CALENDAR_PRIORITY", key);
        priorityPreference.setSummary(
                AppUtils.joinWithLimit(
                        PrefsHelper.getSplitStrings("CALENDAR_PRIORITY", ","),
                        priorityValues));
        ChangeTracker.getInstance().increment(6);
    }
}
