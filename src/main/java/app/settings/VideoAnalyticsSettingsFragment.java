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
import helpers.AppUtils;
import app.util.SeparatorDecoration;

import java.util.LinkedHashMap;

import app.model.StatusInfo;

import app.core.ChangeTracker;

import app.settings.fragments.DateFilterFragment;
import app.settings.fragments.ListSettingsFragment;

/**
 * Settings screen for video analytics filters: the currency pair list and a date range, both kept
 * in shared preferences under the VIDEO_ANAL_ keys, plus a reset row.
 */
public class VideoAnalyticsSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ValueCallback, KeyValueCallback {

    private BaseSettingsPreference pairPreference;
    private BaseSettingsPreference dateFilterPreference;
    private StatusInfo dateFilterState;
    private LinkedHashMap<String, String> selectedPairs;
    private BaseSettingsPreferenceCategory filtersCategory;
    private BaseSettingsPreferenceCategory othersCategory;

    /**
     * Left empty; the rows are added in code from c2 instead.
     */
    @Override
    public void I3(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void c2(Bundle savedInstanceState) {
        super.c2(savedInstanceState);
        A3(R.xml.main_preferences);
        // Loaded here so that refreshDateSummary has a range to read before any dialog has been
        // opened.
        dateFilterState = DateRangeHelper.buildRange(
            "VIDEO_ANAL_DATE_INTERVAL",
            "VIDEO_ANAL_DATE_FROM",
            "VIDEO_ANAL_DATE_TO",
            false);
        selectedPairs = InstrumentNames.instrumentNames();
        addCategories();
        addFilterPreferences();
    }

    @Override
    public View g2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.g2(inflater, container, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        if (recyclerView == null)
            return view;
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, 0, 0, 0);
        // The loop ends only when the decoration count reaches zero, so each call has to lower
        // that count.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.c1(0);
        }
        SeparatorDecoration decoration = new SeparatorDecoration(ContextCompat.f(X0(), R.drawable.material_list_wp_decorator));
        // These positions follow the order in which rows are added in addCategories and
        // addFilterPreferences, so adding or moving a row means updating them.
        decoration.setExcludedPositions(new int[]{0, 3, 4, 6});
        recyclerView.j(decoration);
        return view;
    }

    @Override
    public void x2() {
        super.x2();
        // Must stay paired with the removal in s2, or list summaries keep updating after s2 has
        // run.
        E3().z().registerOnSharedPreferenceChangeListener(this);
        setScreenTitle(R.string.video_analytics_settings);
        // The summary starts as all_time at build time, so it is redrawn from the stored interval
        // each time x2 runs.
        refreshDateSummary();
    }

    @Override
    public void s2() {
        super.s2();
        E3().z().unregisterOnSharedPreferenceChangeListener(this);
    }

    private boolean openPairFilter(Preference preference) {
        if (isClickAllowed()) {
            // The dialog is seeded from the stored comma-separated list, not from any in-memory
            // copy.
            String[] strings = PrefsHelper.getSplitStrings("VIDEO_ANAL_PAIR_LIKE", ",");
            FragmentTransaction ft = X0().w().l();
            if (X0().w().l0() > 0) {
                ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
            }
            ListSettingsFragment dialogFragment = new ListSettingsFragment();
            dialogFragment.setTitleRes(R.string.currency_filter);
            dialogFragment.setInitialPosition(R.string.currency_filter);
            dialogFragment.setListener(this);
            dialogFragment.setItemsFromMap(selectedPairs, strings);
            ft.s(R.id.contentBox, dialogFragment, "MultiChoiceListFragment");
            ft.f("setting");
            ft.h();
        }
        return false;
    }

    private boolean openDateFilter(Preference preference) {
        if (isClickAllowed()) {
            // Reloaded from preferences because a reset only rewrites the stored keys and leaves
            // dateFilterState as it was.
            dateFilterState = DateRangeHelper.buildRange(
                "VIDEO_ANAL_DATE_INTERVAL",
                "VIDEO_ANAL_DATE_FROM",
                "VIDEO_ANAL_DATE_TO",
                false);
            FragmentTransaction ft = X0().w().l();

            if (X0().w().l0() > 0) {
                ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
            }
            DateFilterFragment dialogFragment = new DateFilterFragment();
            dialogFragment.setListener(this);
            dialogFragment.setFilter(dateFilterState);
            ft.s(R.id.contentBox, dialogFragment, "DateFilterIntervalFragment");
            ft.f("setting");
            ft.h();
        }
        return false;
    }

    private boolean resetSettings(Preference preference) {
        if (isClickAllowed()) {
            if (dateFilterPreference == null || dateFilterPreference == null)
                return false;
            // Preferences are cleared first so that the pair summary below is rebuilt from the
            // empty stored list.
            clearFilterSettings();
            dateFilterPreference.x0(R.string.all_time);
            pairPreference.y0(AppUtils.joinWithLimit(
                PrefsHelper.getSplitStrings("VIDEO_ANAL_PAIR_LIKE", ","),
                selectedPairs));
            // Every path that changes a stored filter bumps the same tracker counter, and that
            // includes this reset.
            ChangeTracker.getInstance().increment(3);
            Toast.makeText(X0(),
                    y1().getString(R.string.settings_has_been_reset),
                    Toast.LENGTH_SHORT)
                .show();
        }
        return false;
    }

    private void addCategories() {
        PreferenceGroup root = E3();
        filtersCategory = new BaseSettingsPreferenceCategory(X0());
        filtersCategory.B0(y1().getString(R.string.filters_dialog_title));
        root.I0(filtersCategory);
        root.I0(new BaseSettingsPreferenceDivider(X0()));

        othersCategory = new BaseSettingsPreferenceCategory(X0());
        othersCategory.B0(y1().getString(R.string.others));
        root.I0(othersCategory);
        root.I0(new BaseSettingsPreferenceBottomDivider(X0()));
    }

    private void addFilterPreferences() {
        pairPreference = new BaseSettingsPreference(X0());
        pairPreference.A0(R.string.currency);
        pairPreference.y0(AppUtils.joinWithLimit(
            PrefsHelper.getSplitStrings("VIDEO_ANAL_PAIR_LIKE", ","),
            selectedPairs));
        pairPreference.v0(this::openPairFilter);
        filtersCategory.I0(pairPreference);

        dateFilterPreference = new BaseSettingsPreference(X0());
        dateFilterPreference.A0(R.string.date_filter);
        dateFilterPreference.x0(R.string.all_time);
        dateFilterPreference.v0(this::openDateFilter);
        filtersCategory.I0(dateFilterPreference);

        Preference resetPreference = new BaseSettingsPreference(X0());
        resetPreference.A0(R.string.reset_settings);
        resetPreference.x0(R.string.reset_settings_to_default);
        resetPreference.v0(this::resetSettings);
        othersCategory.I0(resetPreference);
    }

    /**
     * Static so the stored filters can be reset without a fragment instance. These are the same
     * four keys that buildRange and the pair list read.
     */
    public static void clearFilterSettings() {
        PrefsHelper.putInt("VIDEO_ANAL_DATE_INTERVAL", 0);
        PrefsHelper.putString("VIDEO_ANAL_DATE_FROM", "--");
        PrefsHelper.putString("VIDEO_ANAL_DATE_TO", "--");
        PrefsHelper.putString("VIDEO_ANAL_PAIR_LIKE", "");
    }

    /**
     * The value is stored exactly as given, as the comma-separated pair list. extra is not used.
     */
    @Override
    public void onItemsSelected(String value, String extra) {
        if (pairPreference == null)
            return;
        PrefsHelper.putString("VIDEO_ANAL_PAIR_LIKE", value);
        pairPreference.y0(AppUtils.joinWithLimit(
            PrefsHelper.getSplitStrings("VIDEO_ANAL_PAIR_LIKE", ","),
            selectedPairs));
        ChangeTracker.getInstance().increment(3);
    }

    @Override
    public void onDateFromChanged(String value) {
        // Unchanged values are skipped, so a no-op selection neither saves nor bumps the tracker.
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
        // Same guard as the date handlers. The summary is built from the new interval directly,
        // which gives the same result as refreshDateSummary.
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
     * Null until c2 has run, so calls made before then change nothing.
     */
    private void refreshDateSummary() {
        StatusInfo state = dateFilterState;
        if (state != null) {
            updateDateSummary(state.getInterval());
        }
    }

    private void updateDateSummary(int interval) {
        BaseSettingsPreference pref = dateFilterPreference;
        if (pref != null) {
            pref.y0(DateRangeHelper.periodLabel(interval));
        }
    }

    /**
     * Only list rows show their current entry as the summary. Other rows and null keep what they
     * have.
     */
    private void refreshListSummary(Preference pref) {
        if (pref == null)
            return;
        if (pref instanceof BaseSettingsPreferenceList) {
            ListPreference lp = (BaseSettingsPreferenceList) pref;
            lp.y0(lp.P0());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        refreshListSummary(W(key));
    }
}
