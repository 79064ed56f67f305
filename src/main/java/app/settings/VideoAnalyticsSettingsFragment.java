/*
 * Builds a video analytics filter screen entirely in code: onCreate loads the base preference
 * resource, adds a filters category and an others category, and fills them with a currency row, a
 * date row and a reset row. Tapping the currency or date row swaps a list or date fragment into
 * contentBox on the back stack, with this fragment as its listener. The callbacks write the chosen
 * values to stored preferences, redraw the matching summary and bump the shared ChangeTracker
 * counter. dateFilterState and selectedPairs are the shared state that the rows read and that are
 * handed to the sub-fragments.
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

import java.util.LinkedHashMap;

import app.model.StatusInfo;

import app.core.ChangeTracker;

import app.settings.fragments.DateFilterFragment;
import app.settings.fragments.ListSettingsFragment;

public class VideoAnalyticsSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ValueCallback, KeyValueCallback {

    /**
     * Shows the stored pair list as its summary; it stays null until addFilterPreferences runs,
     * which is why onSelectionChanged and resetSettings return early on null.
     */
    private BaseSettingsPreference pairPreference;
    private BaseSettingsPreference dateFilterPreference;
    /**
     * Current date range, built from the three VIDEO_ANAL_DATE keys; the date callbacks change it
     * and save it back under those same keys.
     */
    private StatusInfo dateFilterState;
    /**
     * Pair names from InstrumentNames, used both as the choices in the list fragment and to build
     * the pair summary with joinWithLimit.
     */
    private LinkedHashMap<String, String> selectedPairs;
    /**
     * Kept as fields because addCategories creates them and addFilterPreferences adds rows into
     * them afterwards.
     */
    private BaseSettingsPreferenceCategory filtersCategory;
    private BaseSettingsPreferenceCategory othersCategory;

    /**
     * Left empty; the rows are added in code from onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded first so getPreferenceScreen has a root for addCategories to add to.
        addPreferencesFromResource(R.xml.main_preferences);
        dateFilterState = DateRangeHelper.buildRange(
            "VIDEO_ANAL_DATE_INTERVAL",
            "VIDEO_ANAL_DATE_FROM",
            "VIDEO_ANAL_DATE_TO",
            false);
        selectedPairs = InstrumentNames.instrumentNames();
        // Order matters: addFilterPreferences adds into filtersCategory and othersCategory, which
        // stay null until addCategories has created them.
        addCategories();
        addFilterPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // A layout without recycler_view is returned untouched, and none of the styling below is
        // applied.
        if (recyclerView == null)
            return view;
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, 0, 0, 0);
        // Removing index 0 each time drains the list as the indices shift, so the separator added
        // below is the only decoration left.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        SeparatorDecoration decoration = new SeparatorDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));
        // These adapter positions get no separator; adding, removing or reordering rows in
        // addCategories or addFilterPreferences shifts which rows they land on.
        decoration.setExcludedPositions(new int[]{0, 3, 4, 6});
        recyclerView.addItemDecoration(decoration);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the removal in onPause, or list summaries keep updating after onPause has
        // run.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setScreenTitle(R.string.video_analytics_settings);
        // The summary starts as all_time at build time, so it is redrawn from the stored interval
        // each time onResume runs.
        refreshDateSummary();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Opens the multi-choice pair list, preselecting the comma-separated pairs stored under
     * VIDEO_ANAL_PAIR_LIKE; the result comes back through onSelectionChanged. Returns false
     * whether or not the fragment was shown, so the click is not reported as handled.
     */
    private boolean openPairFilter(Preference preference) {
        if (isActivityAlive()) {
            String[] strings = PrefsHelper.getSplitStrings("VIDEO_ANAL_PAIR_LIKE", ",");
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Custom slide animations are set only when the back stack already has entries, so a
            // sub-screen opened onto an empty back stack is pushed without them.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
            }
            ListSettingsFragment dialogFragment = new ListSettingsFragment();
            dialogFragment.setTitleRes(R.string.currency_filter);
            dialogFragment.setHeaderRes(R.string.currency_filter);
            dialogFragment.setListener(this);
            dialogFragment.setItemsFromMap(selectedPairs, strings);
            ft.replace(R.id.contentBox, dialogFragment, "MultiChoiceListFragment");
            // Added to the back stack so Back pops the sub-screen and returns to this list.
            ft.addToBackStack("setting");
            ft.commit();
        }
        return false;
    }

    /**
     * Opens the date sub-screen with this fragment as listener and the freshly loaded
     * dateFilterState as its starting filter; changes come back through onDateFromChanged,
     * onDateToChanged and onIntervalChanged.
     */
    private boolean openDateFilter(Preference preference) {
        if (isActivityAlive()) {
            // Reloaded from preferences, so the date fragment starts from the stored values.
            dateFilterState = DateRangeHelper.buildRange(
                "VIDEO_ANAL_DATE_INTERVAL",
                "VIDEO_ANAL_DATE_FROM",
                "VIDEO_ANAL_DATE_TO",
                false);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
            }
            DateFilterFragment dialogFragment = new DateFilterFragment();
            dialogFragment.setListener(this);
            dialogFragment.setFilter(dateFilterState);
            ft.replace(R.id.contentBox, dialogFragment, "DateFilterIntervalFragment");
            ft.addToBackStack("setting");
            ft.commit();
        }
        return false;
    }

    /**
     * Writes the default filter values, then reloads dateFilterState so later date callbacks
     * compare against the cleared values rather than the old ones. Returns without changes if the
     * activity is gone or either row is still null.
     */
    private boolean resetSettings(Preference preference) {
        if (isActivityAlive()) {
            if (dateFilterPreference == null || pairPreference == null)
                return false;
            clearFilterSettings();
            dateFilterState = DateRangeHelper.buildRange("VIDEO_ANAL_DATE_INTERVAL", "VIDEO_ANAL_DATE_FROM", "VIDEO_ANAL_DATE_TO", false);
            // Set straight to all_time here instead of going through updateDateSummary.
            dateFilterPreference.setSummary(R.string.all_time);
            // Recomputed from the stored pair value, which clearFilterSettings has just
            // overwritten.
            pairPreference.setSummary(AppUtils.joinWithLimit(
                PrefsHelper.getSplitStrings("VIDEO_ANAL_PAIR_LIKE", ","),
                selectedPairs));
            // Bumped with the same argument as every other filter edit in this fragment, so a
            // reset counts as a change too.
            ChangeTracker.getInstance().increment(3);
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.settings_has_been_reset),
                    Toast.LENGTH_SHORT)
                .show();
        }
        return false;
    }

    /**
     * Adds, in order, the filters category, a divider, the others category and a bottom divider
     * straight to the root screen; the rows inside come later from addFilterPreferences.
     */
    private void addCategories() {
        PreferenceGroup root = getPreferenceScreen();
        filtersCategory = new BaseSettingsPreferenceCategory(getActivity());
        filtersCategory.setTitle(getResources().getString(R.string.filters_dialog_title));
        root.addPreference(filtersCategory);
        root.addPreference(new BaseSettingsPreferenceDivider(getActivity()));

        othersCategory = new BaseSettingsPreferenceCategory(getActivity());
        othersCategory.setTitle(getResources().getString(R.string.others));
        root.addPreference(othersCategory);
        root.addPreference(new BaseSettingsPreferenceBottomDivider(getActivity()));
    }

    /**
     * Creates the currency and date rows in the filters category and the reset row in the others
     * category, wiring each click to openPairFilter, openDateFilter or resetSettings.
     */
    private void addFilterPreferences() {
        pairPreference = new BaseSettingsPreference(getActivity());
        pairPreference.setTitle(R.string.currency);
        pairPreference.setSummary(AppUtils.joinWithLimit(
            PrefsHelper.getSplitStrings("VIDEO_ANAL_PAIR_LIKE", ","),
            selectedPairs));
        pairPreference.setOnPreferenceClickListener(this::openPairFilter);
        filtersCategory.addPreference(pairPreference);

        dateFilterPreference = new BaseSettingsPreference(getActivity());
        dateFilterPreference.setTitle(R.string.date_filter);
        dateFilterPreference.setSummary(R.string.all_time);
        dateFilterPreference.setOnPreferenceClickListener(this::openDateFilter);
        filtersCategory.addPreference(dateFilterPreference);

        Preference resetPreference = new BaseSettingsPreference(getActivity());
        resetPreference.setTitle(R.string.reset_settings);
        resetPreference.setSummary(R.string.reset_settings_to_default);
        resetPreference.setOnPreferenceClickListener(this::resetSettings);
        othersCategory.addPreference(resetPreference);
    }

    /**
     * Static so the stored filter can be cleared without an instance of this fragment; it only
     * writes preferences and leaves dateFilterState and the summaries to the caller, as
     * resetSettings shows.
     */
    public static void clearFilterSettings() {
        PrefsHelper.putInt("VIDEO_ANAL_DATE_INTERVAL", 0);
        PrefsHelper.putString("VIDEO_ANAL_DATE_FROM", "--");
        PrefsHelper.putString("VIDEO_ANAL_DATE_TO", "--");
        PrefsHelper.putString("VIDEO_ANAL_PAIR_LIKE", "");
    }

    /**
     * Stores the selection string as given and rebuilds the summary by splitting it on commas, so
     * value is expected in the same comma-separated form that openPairFilter reads back; extra is
     * not used.
     */
    @Override
    public void onSelectionChanged(String value, String extra) {
        if (pairPreference == null)
            return;
        PrefsHelper.putString("VIDEO_ANAL_PAIR_LIKE", value);
        pairPreference.setSummary(AppUtils.joinWithLimit(
            PrefsHelper.getSplitStrings("VIDEO_ANAL_PAIR_LIKE", ","),
            selectedPairs));
        ChangeTracker.getInstance().increment(3);
    }

    /**
     * Skips saving and counting when the date is unchanged; saveRange is given the whole state and
     * all three keys. Relies on dateFilterState having been built in onCreate.
     */
    @Override
    public void onDateFromChanged(String value) {
        if (!dateFilterState.getDateFrom().equals(value)) {
            dateFilterState.setDateFrom(value);
            DateRangeHelper.saveRange(dateFilterState,
                "VIDEO_ANAL_DATE_INTERVAL",
                "VIDEO_ANAL_DATE_FROM",
                "VIDEO_ANAL_DATE_TO");
            ChangeTracker.getInstance().increment(3);
            refreshDateSummary();
        }
    }

    /**
     * Same flow as onDateFromChanged, for the end date.
     */
    @Override
    public void onDateToChanged(String value) {
        if (!dateFilterState.getDateTo().equals(value)) {
            dateFilterState.setDateTo(value);
            DateRangeHelper.saveRange(dateFilterState,
                "VIDEO_ANAL_DATE_INTERVAL",
                "VIDEO_ANAL_DATE_FROM",
                "VIDEO_ANAL_DATE_TO");
            ChangeTracker.getInstance().increment(3);
            refreshDateSummary();
        }
    }

    @Override
    public void onIntervalChanged(int interval) {
        // Compared as an int, and the summary is redrawn straight from the new interval instead of
        // being re-read from dateFilterState.
        if (dateFilterState.getInterval() != interval) {
            dateFilterState.setInterval(interval);
            DateRangeHelper.saveRange(dateFilterState,
                "VIDEO_ANAL_DATE_INTERVAL",
                "VIDEO_ANAL_DATE_FROM",
                "VIDEO_ANAL_DATE_TO");
            ChangeTracker.getInstance().increment(3);
            updateDateSummary(interval);
        }
    }

    /**
     * Null until onCreate has run, so calls made before then change nothing.
     */
    private void refreshDateSummary() {
        StatusInfo state = dateFilterState;
        if (state != null) {
            updateDateSummary(state.getInterval());
        }
    }

    /**
     * Does nothing before addFilterPreferences has created the row; the label text comes from
     * DateRangeHelper.periodLabel.
     */
    private void updateDateSummary(int interval) {
        BaseSettingsPreference pref = dateFilterPreference;
        if (pref != null) {
            pref.setSummary(DateRangeHelper.periodLabel(interval));
        }
    }

    /**
     * Only rows of type BaseSettingsPreferenceList get their summary set to the chosen entry; a
     * null lookup or any other row type is ignored.
     */
    private void refreshListSummary(Preference pref) {
        if (pref == null)
            return;
        if (pref instanceof BaseSettingsPreferenceList) {
            ListPreference lp = (BaseSettingsPreferenceList) pref;
            lp.setSummary(lp.getEntry());
        }
    }

    /**
     * Fires only while registered, between onResume and onPause; a key with no matching row gives
     * null from findPreference, which refreshListSummary ignores.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        refreshListSummary(findPreference(key));
    }
}
