/*
 * Builds the notification settings screen: switches for four notification kinds, a calendar
 * interval picker, a system-settings link or a sound switch depending on the Android version, and
 * a reset row. The preference framework persists each switch's state under its key, while its
 * change listener also subscribes or unsubscribes the matching NotificationTopics index. The
 * calendar row does the same using an interval suffix. onCreate builds the categories first and
 * the rows second. onResume registers the shared-preference listener and calls syncChannelSwitches
 * to mark rows whose system channel is blocked, and onPause removes the listener.
 */
package app.settings;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.base.settings.BaseSettingsPreference;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceBottomDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceCategory;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceList;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceSwitch;
import com.wellelia.roboforex.R;

import ui.BasePreferenceFragment;

import app.core.NotificationChannels;
import app.lists.NotifyOptions;
import app.util.NotificationTopics;
import app.util.PrefsHelper;
import app.util.SeparatorDecoration;
import app.util.DialogFactory;

import java.util.LinkedHashMap;

public class NotificationSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Three categories that createPreferences fills. They must exist before it runs.
     */
    private BaseSettingsPreferenceCategory notificationsCategory;
    private BaseSettingsPreferenceCategory generalCategory;
    private BaseSettingsPreferenceCategory othersCategory;

    /**
     * Kept as fields so the reset and the channel sync can update these rows in place.
     */
    private BaseSettingsPreferenceSwitch techSwitch;
    private BaseSettingsPreferenceSwitch fundSwitch;
    private BaseSettingsPreferenceSwitch videoSwitch;
    private BaseSettingsPreferenceSwitch eventSwitch;
    private BaseSettingsPreference calendarPref;
    /**
     * Created only below API 26, so it stays null on newer versions, which the reset code checks
     * for.
     */
    private BaseSettingsPreferenceSwitch soundSwitch;

    /**
     * Each row gets an off summary, which syncChannelSwitches shows through updateSummary when the
     * system blocks that row's channel.
     */
    private void createPreferences() {
        techSwitch = new BaseSettingsPreferenceSwitch(getActivity());
        techSwitch.setTitle(R.string.tech_analysis);
        techSwitch.setSummary(R.string.new_tech_analysis);
        techSwitch.setOffSummary(getString(R.string.system_notification_disabled_by_system));
        // The key makes the preference framework persist the checked state under this name, the
        // same name resetNotificationPrefs writes.
        techSwitch.setKey("TECH_NOTIFICATIONS");
        // The listeners are static because they touch only NotificationTopics. Each returns true
        // so the new state is saved.
        techSwitch.setOnPreferenceChangeListener(NotificationSettingsFragment::onTechChanged);
        notificationsCategory.addPreference(techSwitch);

        fundSwitch = new BaseSettingsPreferenceSwitch(getActivity());
        fundSwitch.setTitle(R.string.fund_analysis);
        fundSwitch.setSummary(R.string.new_fund_analysis);
        fundSwitch.setOffSummary(getString(R.string.system_notification_disabled_by_system));
        fundSwitch.setKey("FUND_NOTIFICATIONS");
        fundSwitch.setOnPreferenceChangeListener(NotificationSettingsFragment::onFundChanged);
        notificationsCategory.addPreference(fundSwitch);

        videoSwitch = new BaseSettingsPreferenceSwitch(getActivity());
        videoSwitch.setTitle(R.string.video_analytics);
        videoSwitch.setSummary(R.string.new_video_analysis);
        videoSwitch.setOffSummary(getString(R.string.system_notification_disabled_by_system));
        videoSwitch.setKey("VIDEO_NOTIFICATIONS");
        videoSwitch.setOnPreferenceChangeListener(NotificationSettingsFragment::onVideoChanged);
        notificationsCategory.addPreference(videoSwitch);

        eventSwitch = new BaseSettingsPreferenceSwitch(getActivity());
        eventSwitch.setTitle(R.string.additional_events);
        eventSwitch.setSummary(R.string.new_additional_events);
        eventSwitch.setOffSummary(getString(R.string.system_notification_disabled_by_system));
        eventSwitch.setKey("EVENT_NOTIFICATIONS");
        eventSwitch.setOnPreferenceChangeListener(NotificationSettingsFragment::onEventChanged);
        notificationsCategory.addPreference(eventSwitch);

        calendarPref = new BaseSettingsPreference(getActivity());
        calendarPref.setTitle(R.string.calendar);

        LinkedHashMap<String, String> items = NotifyOptions.notifyOptions();
        // The stored value is a key into the NotifyOptions map. "0m" is the default and, below,
        // the value that means no calendar subscription. A stored value missing from the map gives
        // a null summary, since LinkedHashMap.get returns null.
        calendarPref.setSummary(items.get(PrefsHelper.getString("CALENDAR_NOTIFICATIONS_INTERVAL", "0m")));

        calendarPref.setOffSummary(getString(R.string.system_notification_disabled_by_system));
        calendarPref.setOnPreferenceClickListener(this::showCalendarIntervalDialog);
        notificationsCategory.addPreference(calendarPref);

        // From API 26 notification sound is set per channel by the system, so newer versions get a
        // link to the app's notification settings and older ones get a sound switch stored under
        // SOUND_NOTIFICATIONS. Either way the section holds one row, so the positions in
        // onCreateView stay the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BaseSettingsPreference systemNotificationSettingsPref = new BaseSettingsPreference(getActivity());
            systemNotificationSettingsPref.setTitle(R.string.system_notification_settings_title);
            systemNotificationSettingsPref.setSummary(R.string.system_notification_settings_subtitle);
            systemNotificationSettingsPref.setOnPreferenceClickListener(this::openSystemNotificationSettings);
            generalCategory.addPreference(systemNotificationSettingsPref);
        } else {
            soundSwitch = new BaseSettingsPreferenceSwitch(getActivity());
            soundSwitch.setTitle(R.string.sound);
            soundSwitch.setSummary(R.string.sound_settings);
            soundSwitch.setKey("SOUND_NOTIFICATIONS");
            generalCategory.addPreference(soundSwitch);
        }

        BaseSettingsPreference restNotificationSettings = new BaseSettingsPreference(getActivity());
        restNotificationSettings.setTitle(R.string.reset_settings);
        restNotificationSettings.setSummary(R.string.reset_settings_to_default);
        restNotificationSettings.setOnPreferenceClickListener(this::resetNotificationSettings);
        othersCategory.addPreference(restNotificationSettings);
    }

    /**
     * Adds rows in this order: notifications header, divider, general header, divider, others
     * header, bottom divider. The separator exclusions in onCreateView depend on these positions.
     */
    private void createCategories() {
        PreferenceGroup screen = getPreferenceScreen();

        notificationsCategory = new BaseSettingsPreferenceCategory(getActivity());
        notificationsCategory.setTitle(getResources().getString(R.string.notifications));
        screen.addPreference(notificationsCategory);

        screen.addPreference(new BaseSettingsPreferenceDivider(getActivity()));

        generalCategory = new BaseSettingsPreferenceCategory(getActivity());
        generalCategory.setTitle(getResources().getString(R.string.settings_title_general_settings));
        screen.addPreference(generalCategory);

        screen.addPreference(new BaseSettingsPreferenceDivider(getActivity()));

        othersCategory = new BaseSettingsPreferenceCategory(getActivity());
        othersCategory.setTitle(getResources().getString(R.string.others));
        screen.addPreference(othersCategory);

        screen.addPreference(new BaseSettingsPreferenceBottomDivider(getActivity()));
    }

    /**
     * Checking the switch subscribes to topic index 0 and unchecking removes it. The other switch
     * listeners do the same with indices 1, 2 and 4.
     */
    private static boolean onTechChanged(Preference key, Object value) {
        if ((Boolean)value) NotificationTopics.subscribe(0);
        else NotificationTopics.unsubscribeDefault(0);
        return true;
    }

    private static boolean onFundChanged(Preference key, Object value) {
        if ((Boolean)value) NotificationTopics.subscribe(1);
        else NotificationTopics.unsubscribeDefault(1);
        return true;
    }

    private static boolean onVideoChanged(Preference key, Object value) {
        if ((Boolean)value) NotificationTopics.subscribe(2);
        else NotificationTopics.unsubscribeDefault(2);
        return true;
    }

    private static boolean onEventChanged(Preference key, Object value) {
        if ((Boolean)value) NotificationTopics.subscribe(4);
        else NotificationTopics.unsubscribeDefault(4);
        return true;
    }

    /**
     * Called by the single-choice dialog with the old and new stored values, and equal values do
     * nothing. Otherwise the summary is redrawn and the topic index 3 subscription is moved. With
     * old "0m" and new X, only X is subscribed. With old X and new "0m", only X is dropped.
     * Between two other values, the old one is dropped and the new one added.
     */
    private void onCalendarIntervalChanged(String oldValue, String newValue, String key) {
        if (oldValue.equals(newValue)) return;

        LinkedHashMap<String, String> items = NotifyOptions.notifyOptions();
        calendarPref.setSummary(items.get(newValue));

        if (!oldValue.equals("0m")) {
            // The previous interval is passed as the suffix, so only that interval's calendar
            // topic is removed.
            NotificationTopics.unsubscribeWithSuffix(3, oldValue);
        }

        if (!newValue.equals("0m")) {
            NotificationTopics.subscribeWithSuffix(3, newValue);
        }
    }

    private boolean showCalendarIntervalDialog(Preference key) {
        if (!isActivityAlive()) return false;

        // The dialog receives the preference key and the options map, and its result reaches
        // onCalendarIntervalChanged.
        showDialog(DialogFactory.createSingleChoiceDialog(
                getActivity(),
                getResources().getString(R.string.calendar),
                "CALENDAR_NOTIFICATIONS_INTERVAL",
                NotifyOptions.notifyOptions(),
                this::onCalendarIntervalChanged
        ));

        return false;
    }

    /**
     * Reachable only from API 26, the only version where this row is added. It opens the system
     * page for this package's notifications.
     */
    private boolean openSystemNotificationSettings(Preference key) {
        if (!isActivityAlive()) return false;

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());

        startActivity(intent);

        return false;
    }

    private boolean resetNotificationSettings(Preference key) {
        if (!isActivityAlive()) return false;

        // Clears topics and stored values first, then the setChecked calls below bring the visible
        // switches in line. setChecked does not run the change listeners, so the topic removal has
        // to happen inside resetNotificationPrefs.
        resetNotificationPrefs();

        if (techSwitch != null) techSwitch.setChecked(false);
        if (fundSwitch != null) fundSwitch.setChecked(false);
        if (videoSwitch != null) videoSwitch.setChecked(false);
        if (eventSwitch != null) eventSwitch.setChecked(false);
        if (soundSwitch != null) soundSwitch.setChecked(false);
        // The calendar row is not a switch, so only its summary is reset, to the "0m" label.
        if (calendarPref != null) {
            LinkedHashMap<String, String> items = NotifyOptions.notifyOptions();
            calendarPref.setSummary(items.get("0m"));
        }

        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT);
        toast.show();

        return false;
    }

    /**
     * Static so it can run without this screen. It unsubscribes every topic before writing false
     * for each switch key and "0m" for the calendar interval, so stored values and subscriptions
     * agree afterwards.
     */
    public static void resetNotificationPrefs() {
        NotificationTopics.forceUnsubscribeAll();

        PrefsHelper.putBoolean("TECH_NOTIFICATIONS", false);
        PrefsHelper.putBoolean("FUND_NOTIFICATIONS", false);
        PrefsHelper.putBoolean("VIDEO_NOTIFICATIONS", false);
        PrefsHelper.putBoolean("EVENT_NOTIFICATIONS", false);
        PrefsHelper.putString("CALENDAR_NOTIFICATIONS_INTERVAL", "0m");
        PrefsHelper.putBoolean("SOUND_NOTIFICATIONS", false);
    }

    // Reflects whether each channel is still allowed by the system settings
    private void syncChannelSwitches() {
        // Runs each time onResume runs, so summaries follow changes made in system settings while the
        // user was away.
        if (!isActivityAlive()) return;

        // Channels exist only from API 26, so below that nothing is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManagerCompat nmc = NotificationManagerCompat.from(MainApp.appContext);
                // App-wide notification permission. When it is off, every row shows as disabled
                // whatever its channel's setting.
                boolean sysEnabled = nmc.areNotificationsEnabled();

                // Channel indices match the topic indices the change listeners use, with 3 going
                // to the calendar row and 4 to the events switch.
                NotificationChannel tc = NotificationChannels.getChannel(0);
                if ((tc != null) && (techSwitch != null)) {
                    // A channel counts as enabled when its importance is not IMPORTANCE_NONE and
                    // app notifications are allowed.
                    boolean enabled = (tc.getImportance() != NotificationManager.IMPORTANCE_NONE) && sysEnabled;
                    techSwitch.updateSummary(enabled);
                }

                NotificationChannel fc = NotificationChannels.getChannel(1);
                if ((fc != null) && (fundSwitch != null)) {
                    boolean enabled = (fc.getImportance() != NotificationManager.IMPORTANCE_NONE) && sysEnabled;
                    fundSwitch.updateSummary(enabled);
                }

                NotificationChannel vc = NotificationChannels.getChannel(2);
                if ((vc != null) && (videoSwitch != null)) {
                    boolean enabled = (vc.getImportance() != NotificationManager.IMPORTANCE_NONE) && sysEnabled;
                    videoSwitch.updateSummary(enabled);
                }

                NotificationChannel cc = NotificationChannels.getChannel(3);
                if ((cc != null) && (calendarPref != null)) {
                    boolean enabled = (cc.getImportance() != NotificationManager.IMPORTANCE_NONE) && sysEnabled;
                    calendarPref.updateSummary(enabled);
                }

                NotificationChannel ec = NotificationChannels.getChannel(4);
                if ((ec != null) && (eventSwitch != null)) {
                    boolean enabled = (ec.getImportance() != NotificationManager.IMPORTANCE_NONE) && sysEnabled;
                    eventSwitch.updateSummary(enabled);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Applies only to list-type rows. Other keys, including the switch keys, are ignored here.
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
        // The resource is loaded first, so the categories and rows built next are added after its
        // contents.
        addPreferencesFromResource(R.xml.main_preferences);

        createCategories();
        createPreferences();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restyles the list the base class builds: no scrollbar, animations or padding, and every
        // existing decoration removed before one separator is added.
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
            // If the rows built here are the only ones, positions run 0 notifications header, 1 to
            // 5 the four switches and calendar, 6 divider, 7 general header, 8 system link or
            // sound switch, 9 divider, 10 others header, 11 reset and 12 bottom divider. Headers
            // and dividers therefore get no line.
            sep.setExcludedPositions(new int[]{0,6, 7,9,10,12});
            recyclerView.addItemDecoration(sep);
        }

        return v;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A changed list value gets its entry label as summary. Any other key is ignored by
        // updateListSummary.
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
        // Registered on every pass through onResume and removed in onPause, so callbacks arrive only between
        // the two.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setScreenTitle(R.string.notifications_settings);
        syncChannelSwitches();
    }

}
