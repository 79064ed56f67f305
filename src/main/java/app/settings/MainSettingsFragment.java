/*
 * Builds the root settings menu from the branding config's tab nodes. The analytics and
 * instruments categories are created only when at least one matching node exists, while the others
 * category is always added. addMenuItems walks the nodes, places a row for each known type in its
 * category and recurses into type-16 group nodes. It then appends the font size, optional servers,
 * notifications and reset rows once, at the top level. Most rows pass a fixed number to
 * navigationListener when clicked, while font size and reset open dialogs. onCreate builds
 * categories before rows, and onCreateView computes separator positions from the categories' child
 * counts, so it depends on both.
 */
package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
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

import app.callback.ActionPairCallback;
import app.callback.IntCallback;

import app.core.BrandingLoader;
import app.core.ChangeTracker;

import app.model.ChartNode;

import app.util.DialogFactory;
import app.util.PrefsHelper;
import app.util.SeparatorDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Main settings screen that displays the root settings menu.
 */
public class MainSettingsFragment extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Receives the fixed number each row passes when clicked; clicks do nothing here while it is
     * null.
     */
    private IntCallback navigationListener;
    /**
     * Null when the branding config has no node of that group, which buildDividerPositions skips.
     */
    private BaseSettingsPreferenceCategory analyticsCategory;
    private BaseSettingsPreferenceCategory instrumentsCategory;
    private BaseSettingsPreferenceCategory otherCategory;
    /**
     * Decides whether addMenuItems adds the servers row.
     */
    private boolean serversEnabled;

    /**
     * Left empty; the preferences are built in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) { }

    /** Sets the listener that receives navigation events from preference items. */
    public void setNavigationListener(IntCallback listener) {
        this.navigationListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main_preferences);

        // Set before addMenuItems, which reads it.
        serversEnabled = false;
        // Must precede addMenuItems, which adds rows into these categories.
        createCategories();
        addMenuItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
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
            // Computed here rather than fixed because the analytics and instruments categories may
            // be absent.
            decor.setExcludedPositions(buildDividerPositions());
            recycler.addItemDecoration(decor);
        }
        return view;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);
        refreshPreference(pref);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; a registration without this removal would keep the
        // listener attached.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so changes are heard only between onResume and onPause.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        setScreenTitle(R.string.settings);
    }

    /** Returns whether the analytics index type belongs to the analytics settings group. */
    private boolean isAnalyticsType(int type) {
        // Exactly the four types that addMenuItems puts into analyticsCategory.
        return type == 0 || type == 1 || type == 2 || type == 3;
    }

    /** Returns whether the analytics index type belongs to the instruments settings group. */
    private boolean isInstrumentType(int type) {
        // Exactly the four types that addMenuItems puts into instrumentsCategory.
        switch (type) {
            case 6:  return true;
            case 8:  return true;
            case 9:  return true;
            case 10: return true;
            default: return false;
        }
    }

    /** Counts how many items should be shown under the analytics category. */
    private int countAnalyticsItems() {
        // Counts matching top-level nodes plus matching direct children of type-16 nodes; e.g.
        // tabs {0, 6, 16 with children {1, 8}} give 2 analytics items, 0 and 1.
        int count = 0;
        ChartNode[] nodes = BrandingLoader.getBrandingConfig().getTabs();
        for (ChartNode node : nodes) {
            // A type-16 node's own id is in neither set, so only its children can add to the
            // count.
            if (node.getId() == 16) {
                ChartNode[] children = node.getChildren();
                for (int j = 0; j < children.length; j++) {
                    if (isAnalyticsType(children[j].getId())) {
                        count++;
                    }
                }
            }
            if (isAnalyticsType(node.getId())) {
                count++;
            }
        }
        return count;
    }

    /** Counts how many items should be shown under the instruments category. */
    private int countInstrumentItems() {
        // Same walk as countAnalyticsItems, using the instrument type set.
        int count = 0;
        ChartNode[] nodes = BrandingLoader.getBrandingConfig().getTabs();
        for (ChartNode node : nodes) {
            if (node.getId() == 16) {
                ChartNode[] children = node.getChildren();
                for (int j = 0; j < children.length; j++) {
                    if (isInstrumentType(children[j].getId())) {
                        count++;
                    }
                }
            }
            if (isInstrumentType(node.getId())) {
                count++;
            }
        }
        return count;
    }

    /** Creates the category preferences that host the settings groups. */
    private void createCategories() {
        PreferenceGroup screen = getPreferenceScreen();

        // The category is created only when a matching row will be added, so addMenuItems never
        // adds into a null category for nodes found at top level or directly under a type-16 node.
        if (countAnalyticsItems() != 0) {
            analyticsCategory = new BaseSettingsPreferenceCategory(getActivity());
            analyticsCategory.setTitle(getResources().getString(R.string.analytics));
            screen.addPreference(analyticsCategory);
            screen.addPreference(new BaseSettingsPreferenceDivider(getActivity()));
        }

        if (countInstrumentItems() != 0) {
            instrumentsCategory = new BaseSettingsPreferenceCategory(getActivity());
            instrumentsCategory.setTitle(getResources().getString(R.string.instruments));
            screen.addPreference(instrumentsCategory);
            screen.addPreference(new BaseSettingsPreferenceDivider(getActivity()));
        }

        // Always added because the font size, notifications and reset rows always go here.
        otherCategory = new BaseSettingsPreferenceCategory(getActivity());
        otherCategory.setTitle(getResources().getString(R.string.others));
        screen.addPreference(otherCategory);
        screen.addPreference(new BaseSettingsPreferenceBottomDivider(getActivity()));
    }

    /** Adds the main settings menu items based on the current branding config. */
    private void addMenuItems() {
        addMenuItems(BrandingLoader.getBrandingConfig().getTabs(), false);
    }

    /** Group nodes (type 16) are expanded recursively; the other items are only added at the top level. */
    private void addMenuItems(ChartNode[] nodes, boolean addOnlyFundFilterSettings) {
        // Node ids not listed in the switch add no row.
        for (int i = 0; i < nodes.length; i++) {
            switch (nodes[i].getId()) {
                case 0: {
                    BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.all_analytics));
                    pref.setSummary(getResources().getString(R.string.all_analytics_settings));
                    pref.setOnPreferenceClickListener(preference -> MainSettingsFragment.this.onAllAnalyticsClicked(preference));
                    analyticsCategory.addPreference(pref);
                    break;
                }
                case 2: {
                    BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.fund_analysis));
                    pref.setSummary(getResources().getString(R.string.fundamental_analysis_settings));
                    pref.setOnPreferenceClickListener(preference -> MainSettingsFragment.this.onFundAnalysisClicked(preference));
                    analyticsCategory.addPreference(pref);
                    break;
                }
                case 6: {
                    BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.calendar));
                    pref.setSummary(getResources().getString(R.string.calendar_settings));
                    pref.setOnPreferenceClickListener(preference -> MainSettingsFragment.this.onCalendarClicked(preference));
                    instrumentsCategory.addPreference(pref);
                    break;
                }
                case 1: {
                    BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.tech_analysis));
                    pref.setSummary(getResources().getString(R.string.technical_analysis_settings));
                    pref.setOnPreferenceClickListener(preference -> MainSettingsFragment.this.onTechAnalyticsClicked(preference));
                    analyticsCategory.addPreference(pref);
                    break;
                }
                case 3: {
                    BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.video_analytics));
                    pref.setSummary(getResources().getString(R.string.video_analytics_settings));
                    pref.setOnPreferenceClickListener(preference -> MainSettingsFragment.this.onVideoAnalyticsClicked(preference));
                    analyticsCategory.addPreference(pref);
                    break;
                }
                case 16: {
                    // Passing true keeps the recursive call from appending the others rows a
                    // second time.
                    addMenuItems(nodes[i].getChildren(), true);
                    break;
                }
                case 8: {
                    BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.holidays));
                    pref.setSummary(getResources().getString(R.string.holidays_settings));
                    pref.setOnPreferenceClickListener(preference -> MainSettingsFragment.this.onHolidaysClicked(preference));
                    instrumentsCategory.addPreference(pref);
                    break;
                }
                case 9: {
                    BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.currency_converter));
                    pref.setSummary(getResources().getString(R.string.currency_converter_settings));
                    pref.setOnPreferenceClickListener(preference -> MainSettingsFragment.this.onCurrencyConverterClicked(preference));
                    instrumentsCategory.addPreference(pref);
                    break;
                }
                case 10: {
                    BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.dividend));
                    pref.setSummary(getResources().getString(R.string.dividendSettings));
                    pref.setOnPreferenceClickListener(preference -> MainSettingsFragment.this.onDividendClicked(preference));
                    instrumentsCategory.addPreference(pref);
                    break;
                }
            }
        }

        // Only the top-level call reaches here with false, so each of these rows is added once.
        if (!addOnlyFundFilterSettings) {
            Preference fontSize = new BaseSettingsPreference(getActivity());
            fontSize.setTitle(getResources().getString(R.string.font_size));
            fontSize.setOnPreferenceClickListener(preference -> MainSettingsFragment.this.onFontSizeClicked(preference));
            otherCategory.addPreference(fontSize);

            // serversEnabled is set to false in onCreate before this runs, so this row is added
            // only if that value is changed.
            if (serversEnabled) {
                BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                pref.setTitle(getResources().getString(R.string.metarrader_servers));
                pref.setSummary(getResources().getString(R.string.select_ts));
                pref.setOnPreferenceClickListener(preference -> MainSettingsFragment.this.onServersClicked(preference));
                otherCategory.addPreference(pref);
            }

            BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
            pref.setTitle(getResources().getString(R.string.notifications));
            pref.setSummary(getResources().getString(R.string.notifications_settings));
            pref.setOnPreferenceClickListener(preference -> MainSettingsFragment.this.onNotificationsClicked(preference));
            otherCategory.addPreference(pref);

            Preference reset = new BaseSettingsPreference(getActivity());
            reset.setTitle(getResources().getString(R.string.reset_settings));
            reset.setSummary(getResources().getString(R.string.resets_all_settings));
            reset.setOnPreferenceClickListener(preference -> MainSettingsFragment.this.onResetClicked(preference));
            otherCategory.addPreference(reset);
        }
    }

    /** Builds divider positions that match the filtered category layout. */
    private Integer[] buildDividerPositions() {
        List<Integer> positions = new ArrayList<>();
        // Worked example with 4 analytics, 2 instrument and 3 other rows: 0, then 5 and 6, then 9
        // and 10, then 14 and 15.
        int currentPosition = 0;
        positions.add(currentPosition);

        BaseSettingsPreferenceCategory[] categories = new BaseSettingsPreferenceCategory[] {
                analyticsCategory, instrumentsCategory, otherCategory
        };
        for (BaseSettingsPreferenceCategory category : categories) {
            if (category == null) {
                continue;
            }
            // A header at currentPosition followed by n children puts the row after the category
            // at currentPosition + n + 1.
            currentPosition += category.getPreferenceCount() + 1;
            positions.add(currentPosition);
            // The next position is the row that follows, which is the next category's header when
            // one exists.
            currentPosition++;
            positions.add(currentPosition);
        }
        // Relies on createCategories and addMenuItems having run, since getPreferenceCount reads
        // the rows they added.
        return positions.toArray(new Integer[0]);
    }

    /**
     * Each click handler returns false, reporting the click as not consumed.
     */
    private boolean onFontSizeClicked(Preference preference) {
        showFontSizeDialog();
        return false;
    }

    private boolean onServersClicked(Preference preference) {
        if (navigationListener != null) {
            // Each navigation handler passes a different fixed number, and the listener decides
            // what to open for it.
            navigationListener.accept(10);
        }
        return false;
    }

    private boolean onNotificationsClicked(Preference preference) {
        if (navigationListener != null) {
            navigationListener.accept(9);
        }
        return false;
    }

    private boolean onResetClicked(Preference preference) {
        showResetDialog();
        return false;
    }

    private boolean onFundAnalysisClicked(Preference preference) {
        if (navigationListener != null) {
            navigationListener.accept(3);
        }
        return false;
    }

    private boolean onVideoAnalyticsClicked(Preference preference) {
        if (navigationListener != null) {
            navigationListener.accept(4);
        }
        return false;
    }

    private boolean onCalendarClicked(Preference preference) {
        if (navigationListener != null) {
            navigationListener.accept(5);
        }
        return false;
    }

    private boolean onHolidaysClicked(Preference preference) {
        if (navigationListener != null) {
            navigationListener.accept(6);
        }
        return false;
    }

    private boolean onCurrencyConverterClicked(Preference preference) {
        if (navigationListener != null) {
            navigationListener.accept(7);
        }
        return false;
    }

    private boolean onDividendClicked(Preference preference) {
        if (navigationListener != null) {
            navigationListener.accept(8);
        }
        return false;
    }

    private boolean onAllAnalyticsClicked(Preference preference) {
        if (navigationListener != null) {
            navigationListener.accept(1);
        }
        return false;
    }

    private boolean onTechAnalyticsClicked(Preference preference) {
        if (navigationListener != null) {
            navigationListener.accept(2);
        }
        return false;
    }

    private void refreshPreference(Preference pref) {
        if (pref == null) {
            return;
        }
        // Only list-type rows get their summary replaced with the current entry.
        if (pref instanceof BaseSettingsPreferenceList) {
            BaseSettingsPreferenceList list = (BaseSettingsPreferenceList) pref;
            list.setSummary(list.getEntry());
        }
    }

    private void showFontSizeDialog() {
        // Checked before getContext is used to build the dialog.
        if (!isActivityAlive()) {
            return;
        }
        showDialog(DialogFactory.createTextSizeDialog(getContext()));
    }

    private void showResetDialog() {
        if (!isActivityAlive()) {
            return;
        }
        showDialog(DialogFactory.createMessageDialog(
                getContext(),
                null,
                getString(R.string.reset_settings_dialog),
                new ActionPairCallback() {
                    @Override
                    public void onPositive() {
                        // Checked again because the dialog can be confirmed after the activity has
                        // gone.
                        if (!isActivityAlive()) {
                            return;
                        }
                        // Each settings screen restores its own preferences through a static
                        // method, so no fragment instances are needed.
                        AnalyticsSettingsFragment.resetDefaults();
                        TechnicalAnalysisSettingsFragment.resetTechnicalAnalysisPrefs();
                        FundamentalSettingsFragment.resetFilterPrefs();
                        VideoAnalyticsSettingsFragment.clearFilterSettings();
                        CalendarSettingsFragment.resetCalendarSettings();
                        HolidaysSettingsFragment.resetCountriesSetting();
                        CurrencyFilterSettingsFragment.clearCurrencySettings();
                        DividendDateSettingsFragment.clearDateSettings();
                        NotificationSettingsFragment.resetNotificationPrefs();
                        // Runs after all the resets have been written.
                        ChangeTracker.getInstance().incrementAll();
                        // Preferences owned by this screen itself are reset here: the server is
                        // cleared and the article font size goes back to 14.
                        PrefsHelper.putString("METATRADER_SERVER", "");
                        PrefsHelper.putInt("ARTICLES_FONT_SIZE", 14);
                        Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNegative() { }
                }
        ));
    }
}
