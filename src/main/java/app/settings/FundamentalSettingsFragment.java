/*
 * Builds a settings screen that filters a fundamental analysis feed by currency pairs and a date
 * range, storing every choice through PrefsHelper under the FUND_ANAL_* keys. onCreate loads the
 * stored date range into dateFilter and the instrument name map, then adds two categories and
 * their rows. Tapping a row swaps in ListSettingsFragment or DateFilterFragment, which report back
 * through the callback methods here. Each real change is saved at once, the row summary is redrawn
 * and ChangeTracker is incremented so other parts of the app can notice. onResume registers the
 * shared-preference listener and refreshes the date summary, and onPause removes the listener.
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

import app.callback.ValueCallback;
import app.callback.KeyValueCallback;

import app.core.ChangeTracker;
import app.lists.InstrumentNames;
import app.model.StatusInfo;
import app.settings.fragments.DateFilterFragment;
import app.settings.fragments.ListSettingsFragment;
import app.util.AppUtils;
import app.util.DateRangeHelper;
import app.util.PrefsHelper;
import app.util.SeparatorDecoration;

import java.util.LinkedHashMap;

public class FundamentalSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ValueCallback, KeyValueCallback {

    /**
     * In-memory copy of the stored interval and from/to dates. The date callbacks compare against
     * it to skip writes when nothing changed, so it must be rebuilt whenever the stored values
     * change behind it.
     */
    private StatusInfo dateFilter;
    /**
     * Map from instrument code to display name. It fills the currency picker and turns stored
     * codes into the summary text.
     */
    private LinkedHashMap<String, String> currencyOptions;

    private BaseSettingsPreferenceCategory filtersCategory;
    private BaseSettingsPreferenceCategory othersCategory;

    private BaseSettingsPreference currencyPref;
    private BaseSettingsPreference dateFilterPref;

    /**
     * Must run after createCategories, because the rows are added to the two category fields that
     * method sets. The date row starts with the all-time label, and onResume then replaces it with
     * the label for the stored interval.
     */
    private void addFilterPreferences() {
        currencyPref = new BaseSettingsPreference(getActivity());
        currencyPref.setTitle(R.string.currency);

        // The stored selection is a comma-separated list of codes, which joinWithLimit maps
        // through currencyOptions to build the summary.
        String[] filter = PrefsHelper.getSplitStrings("FUND_ANAL_PAIR_LIKE", ",");
        currencyPref.setSummary(AppUtils.joinWithLimit(filter, currencyOptions));
        currencyPref.setOnPreferenceClickListener(this::showCurrencyDialog);
        filtersCategory.addPreference(currencyPref);

        dateFilterPref = new BaseSettingsPreference(getActivity());
        dateFilterPref.setTitle(R.string.date_filter);
        dateFilterPref.setSummary(R.string.all_time);
        dateFilterPref.setOnPreferenceClickListener(this::showDateIntervalDialog);
        filtersCategory.addPreference(dateFilterPref);

        BaseSettingsPreference resetPref = new BaseSettingsPreference(getActivity());
        resetPref.setTitle(R.string.reset_settings);
        resetPref.setSummary(R.string.reset_settings_to_default);
        resetPref.setOnPreferenceClickListener(this::resetFilterSettings);
        othersCategory.addPreference(resetPref);
    }

    /**
     * Adds rows in a fixed order: filter header, divider, other header, bottom divider. The
     * separator exclusions in onCreateView rely on the positions this order produces.
     */
    private void createCategories() {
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

    private boolean showCurrencyDialog(Preference key) {
        if (!isActivityAlive()) return false;

        String[] aGroup = PrefsHelper.getSplitStrings("FUND_ANAL_PAIR_LIKE", ",");

        // Slide animations are set only when the back stack already holds entries, so the first
        // screen pushed appears without them.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
        }

        ListSettingsFragment fragment = new ListSettingsFragment();
        fragment.setTitleRes(R.string.currency_filter);
        fragment.setHeaderRes(R.string.currency_filter);
        fragment.setListener(this);
        // The picker is pre-checked with the stored codes, and its result comes back through
        // onSelectionChanged.
        fragment.setItemsFromMap(currencyOptions, aGroup);
        ft.replace(R.id.contentBox, fragment, "MultiChoiceListFragment");

        // Pushed on the back stack so Back returns to this screen, which then runs onResume again.
        ft.addToBackStack("setting");
        ft.commit();

        // Returning false leaves the click unconsumed by this listener, although navigation has
        // already been started above.
        return false;
    }

    private boolean showDateIntervalDialog(Preference key) {
        if (!isActivityAlive()) return false;

        // Reloaded from storage just before the editor opens, so the editor starts from saved
        // values and later callbacks compare against them.
        dateFilter = DateRangeHelper.buildRange("FUND_ANAL_DATE_INTERVAL", "FUND_ANAL_DATE_FROM", "FUND_ANAL_DATE_TO", false);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
        }
        DateFilterFragment dateFilterFragment = new DateFilterFragment();
        dateFilterFragment.setListener(this);
        dateFilterFragment.setFilter(dateFilter);
        ft.replace(R.id.contentBox, dateFilterFragment, "DateFilterIntervalFragment");
        ft.addToBackStack("setting");
        ft.commit();

        return false;
    }

    /**
     * Static so the stored filter can be cleared without an instance of this screen. Interval 0
     * and "--" for both dates are the stored defaults, which the reset path then shows as all
     * time.
     */
    public static void resetFilterPrefs() {
        PrefsHelper.putInt("FUND_ANAL_DATE_INTERVAL", 0);
        PrefsHelper.putString("FUND_ANAL_DATE_FROM", "--");
        PrefsHelper.putString("FUND_ANAL_DATE_TO", "--");
        PrefsHelper.putString("FUND_ANAL_PAIR_LIKE", "");
    }

    private boolean resetFilterSettings(Preference key) {
        if (!isActivityAlive()) return false;

        // Both rows are created in onCreate, and this check covers calls that arrive before that.
        if ((dateFilterPref == null) || (currencyPref == null)) return false;

        resetFilterPrefs();
        // Rebuilt after the reset so the change callbacks compare against the cleared values
        // rather than the stale ones.
        dateFilter = DateRangeHelper.buildRange("FUND_ANAL_DATE_INTERVAL", "FUND_ANAL_DATE_FROM", "FUND_ANAL_DATE_TO", false);
        dateFilterPref.setSummary(R.string.all_time);
        String[] aGroup = PrefsHelper.getSplitStrings("FUND_ANAL_PAIR_LIKE", ",");
        currencyPref.setSummary(AppUtils.joinWithLimit(aGroup, currencyOptions));
        ChangeTracker.getInstance().increment(2);
        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT);
        toast.show();
        return false;
    }

    /**
     * The label depends only on the interval, so a changed from or to date redraws the same
     * interval label.
     */
    private void refreshDateIntervalSummary() {
        if (dateFilter != null) setDateIntervalSummary(dateFilter.getInterval());
    }

    private void setDateIntervalSummary(int value) {
        if (dateFilterPref != null) dateFilterPref.setSummary(DateRangeHelper.periodLabel(value));
    }

    @Override
    public void onIntervalChanged(int value) {
        // Saves and bumps the counter only on a real change. dateFilter must be non-null here,
        // which onCreate ensures.
        if (dateFilter.getInterval() != value) {
            dateFilter.setInterval(value);
            DateRangeHelper.saveRange(dateFilter, "FUND_ANAL_DATE_INTERVAL", "FUND_ANAL_DATE_FROM", "FUND_ANAL_DATE_TO");
            ChangeTracker.getInstance().increment(2);
            setDateIntervalSummary(value);
        }
    }

    @Override
    public void onDateFromChanged(String value) {
        // Follows the same pattern as onIntervalChanged: write the whole range, bump the tracker,
        // redraw the summary. An equal value causes no write.
        if (!dateFilter.getDateFrom().equals(value)) {
            dateFilter.setDateFrom(value);
            DateRangeHelper.saveRange(dateFilter, "FUND_ANAL_DATE_INTERVAL", "FUND_ANAL_DATE_FROM", "FUND_ANAL_DATE_TO");
            ChangeTracker.getInstance().increment(2);
            refreshDateIntervalSummary();
        }
    }

    @Override
    public void onDateToChanged(String value) {
        if (!dateFilter.getDateTo().equals(value)) {
            dateFilter.setDateTo(value);
            DateRangeHelper.saveRange(dateFilter, "FUND_ANAL_DATE_INTERVAL", "FUND_ANAL_DATE_FROM", "FUND_ANAL_DATE_TO");
            ChangeTracker.getInstance().increment(2);
            refreshDateIntervalSummary();
        }
    }

    @Override
    public void onSelectionChanged(String pairs, String pairNames) {
        if (currencyPref != null) {
            // The picker's string is stored as is, then read back and split, so the summary shows
            // exactly what storage now holds. Unlike the date callbacks, this path writes and
            // counts even when the selection is unchanged.
            PrefsHelper.putString("FUND_ANAL_PAIR_LIKE", pairs);
            String[] aGroup = PrefsHelper.getSplitStrings("FUND_ANAL_PAIR_LIKE", ",");
            currencyPref.setSummary(AppUtils.joinWithLimit(aGroup, currencyOptions));
            ChangeTracker.getInstance().increment(2);
        }
    }

    /**
     * Sets the summary to the chosen entry's label only for list-type rows. Any other row or an
     * unknown key is ignored.
     */
    private void updateListSummary(Preference pref) {
        if (pref == null) return;

        if (pref instanceof BaseSettingsPreferenceList) {
            ListPreference listPref = (ListPreference)pref;
            listPref.setSummary(listPref.getEntry());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource is loaded first, so the rows built here are added after whatever that
        // resource supplies.
        addPreferencesFromResource(R.xml.main_preferences);

        dateFilter = DateRangeHelper.buildRange("FUND_ANAL_DATE_INTERVAL", "FUND_ANAL_DATE_FROM", "FUND_ANAL_DATE_TO", false);
        currencyOptions = InstrumentNames.instrumentNames();

        createCategories();
        addFilterPreferences();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restyles the list the base class builds: no scrollbar or item animations, no padding,
        // and all existing item decorations removed before a single separator decoration is added.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        if (recyclerView != null) {
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutAnimation(null);

            recyclerView.setClipToPadding(false);
            recyclerView.setPadding(0,0, 0,0);
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }

            // Positions listed here get no separator line
            SeparatorDecoration sep = new SeparatorDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));
            // If the rows added here are the only ones, adapter positions are 0 filter header, 1
            // currency, 2 date, 3 divider, 4 other header, 5 reset and 6 bottom divider. The
            // excluded positions are therefore the headers and dividers.
            sep.setExcludedPositions(new int[]{0,3, 4,6});
            recyclerView.addItemDecoration(sep);
        }

        return v;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Passes the changed key's row to updateListSummary. A key with no row gives null, which
        // updateListSummary ignores.
        updateListSummary(findPreference(key));
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every pass through onResume and removed in onPause.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setScreenTitle(R.string.fundamental_analysis_settings);
        // Runs on the first showing and on the return from DateFilterFragment, replacing the
        // initial all-time text with the stored interval's label.
        refreshDateIntervalSummary();
    }

}
