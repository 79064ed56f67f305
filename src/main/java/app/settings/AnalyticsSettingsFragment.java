/*
 * Builds a settings screen with a filters category holding currency and date-filter entries, and
 * an others category holding a reset entry. All of them are backed by the ALL_ANAL_* keys, read
 * and written through PrefsHelper and DateRangeHelper. Clicking a filter entry puts a
 * ListSettingsFragment or DateFilterFragment into R.id.contentBox on the back stack, with this
 * fragment as its listener. Their callbacks save the new value, refresh the matching summary and
 * call ChangeTracker increment(0). The dateFilter field is the in-memory range those callbacks
 * compare against and persist, so onCreate must build it before any callback arrives.
 */
package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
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

import app.callback.KeyValueCallback;
import app.callback.ValueCallback;

import app.core.ChangeTracker;

import app.lists.InstrumentNames;

import app.model.StatusInfo;

import app.settings.fragments.DateFilterFragment;
import app.settings.fragments.ListSettingsFragment;

import app.util.DateRangeHelper;
import app.util.AppUtils;
import app.util.PrefsHelper;
import app.util.SeparatorDecoration;

import java.util.LinkedHashMap;

import ui.BasePreferenceFragment;

public class AnalyticsSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
		ValueCallback, KeyValueCallback{
	/**
	 * Kept as fields so the reset and callback paths can rewrite their summaries later; those
	 * paths do nothing while these are still null.
	 */
	private BaseSettingsPreference dateFilterPref;
	private BaseSettingsPreference currencyPref;

	/**
	 * Mutable copy of the stored range; the change callbacks compare incoming values against it,
	 * so a repeated value causes no save and no ChangeTracker bump.
	 */
	private StatusInfo dateFilter;
	/**
	 * Used both to turn stored codes into the currency summary and to fill the multi-choice list,
	 * so both show the same entries in the map's insertion order.
	 */
	private LinkedHashMap<String, String> currencyOptions;

	/**
	 * Created in addCategories and filled in addFilterPreferences, which is why onCreate calls
	 * them in that order.
	 */
	private BaseSettingsPreferenceCategory filtersCategory;
	private BaseSettingsPreferenceCategory othersCategory;

	/**
	 * Static so it can be called without a fragment instance. It writes interval 0, "--" for both
	 * dates and an empty currency list, and resetSettings rebuilds dateFilter from exactly these
	 * values.
	 */
	public static void resetDefaults(){
		PrefsHelper.putInt("ALL_ANAL_DATE_INTERVAL", 0);
		PrefsHelper.putString("ALL_ANAL_DATE_FROM", "--");
		PrefsHelper.putString("ALL_ANAL_DATE_TO", "--");
		PrefsHelper.putString("ALL_ANAL_PAIR_LIKE", "");
	}

	/**
	 * Left empty because the hierarchy is built in onCreate instead.
	 */
	@Override
	public void onCreatePreferences(final Bundle savedInstanceState, String rootKey){

	}

	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The XML has to be loaded first so that getPreferenceScreen() has a screen for
		// addCategories to add into.
		addPreferencesFromResource(R.xml.main_preferences);
		dateFilter = DateRangeHelper.buildRange("ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO", false);
		currencyOptions = InstrumentNames.instrumentNames();
		// Categories come before the filter entries because addFilterPreferences adds into
		// filtersCategory and othersCategory.
		addCategories();
		addFilterPreferences();
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState){
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		final RecyclerView listView = v.findViewById(R.id.recycler_view);
		if(listView != null){
			listView.setVerticalScrollBarEnabled(false);
			listView.setItemAnimator(null);
			listView.setLayoutAnimation(null);
			listView.setClipToPadding(false);
			listView.setPadding(0, 0, 0, 0);
			// Strips every decoration already attached to the list, so only the separator added
			// below is drawn.
			while(listView.getItemDecorationCount() > 0){
				listView.removeItemDecorationAt(0);
			}
			final SeparatorDecoration decorator = new SeparatorDecoration(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));
			// Adapter positions listed here get no separator, so adding, removing or reordering
			// rows in onCreate changes which rows these indices hit.
			decorator.setExcludedPositions(new int[]{0, 3, 4, 6});
			listView.addItemDecoration(decorator);
		}
		return v;
	}

	private void addFilterPreferences(){
		currencyPref = new BaseSettingsPreference(getActivity());
		currencyPref.setTitle(R.string.currency);
		// The stored value is split on commas into codes, which joinWithLimit renders using names
		// from currencyOptions; the same expression is repeated wherever the selection changes.
		currencyPref.setSummary(AppUtils.joinWithLimit(PrefsHelper.getSplitStrings("ALL_ANAL_PAIR_LIKE", ","), currencyOptions));
		currencyPref.setOnPreferenceClickListener(this::openCurrencyFilter);
		filtersCategory.addPreference(currencyPref);
		dateFilterPref = new BaseSettingsPreference(getActivity());
		dateFilterPref.setTitle(R.string.date_filter);
		// A placeholder only: onResume's refreshDateSummary replaces it with the label of the
		// stored interval.
		dateFilterPref.setSummary(R.string.all_time);
		dateFilterPref.setOnPreferenceClickListener(this::openDateFilter);
		filtersCategory.addPreference(dateFilterPref);
		final Preference resetPreference = new BaseSettingsPreference(getActivity());
		resetPreference.setTitle(R.string.reset_settings);
		resetPreference.setSummary(R.string.reset_settings_to_default);
		resetPreference.setOnPreferenceClickListener(this::resetSettings);
		othersCategory.addPreference(resetPreference);
	}

	/**
	 * Adds filters, a divider, others and a bottom divider in this order, which fixes the row
	 * layout that the excluded separator positions depend on.
	 */
	private void addCategories(){
		final PreferenceGroup screen = getPreferenceScreen();
		filtersCategory = new BaseSettingsPreferenceCategory(getActivity());
		filtersCategory.setTitle(getResources().getString(R.string.filters_dialog_title));
		screen.addPreference(filtersCategory);
		screen.addPreference(new BaseSettingsPreferenceDivider(getActivity()));
		othersCategory = new BaseSettingsPreferenceCategory(getActivity());
		othersCategory.setTitle(getResources().getString(R.string.others));
		screen.addPreference(othersCategory);
		screen.addPreference(new BaseSettingsPreferenceBottomDivider(getActivity()));
	}

	/**
	 * Passes the currently stored codes so the list opens with them already selected; returns
	 * false in every case.
	 */
	private boolean openCurrencyFilter(final Preference preference){
		if(isActivityAlive()){
			final String[] currencyArray = PrefsHelper.getSplitStrings("ALL_ANAL_PAIR_LIKE", ",");
			final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			// Slide animations are set only when the back stack already has entries, so a first
			// replace happens without them.
			if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0){
				ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
			}
			final ListSettingsFragment dialog = new ListSettingsFragment();
			dialog.setTitleRes(R.string.currency_filter);
			dialog.setHeaderRes(R.string.currency_filter);
			dialog.setListener(this);
			dialog.setItemsFromMap(currencyOptions, currencyArray);
			ft.replace(R.id.contentBox, dialog, "MultiChoiceListFragment");
			// The back-stack entry lets Back return to this screen, where onResume then
			// re-registers the listener and refreshes the date summary.
			ft.addToBackStack("setting");
			ft.commit();
		}
		return false;
	}

	private boolean openDateFilter(final Preference preference){
		if(isActivityAlive()){
			// Rebuilt from storage before opening so the dialog starts from the latest saved range
			// rather than a possibly stale copy.
			dateFilter = DateRangeHelper.buildRange("ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO", false);
			final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0){
				ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
			}
			final DateFilterFragment dialog = new DateFilterFragment();
			dialog.setListener(this);
			dialog.setFilter(dateFilter);
			ft.replace(R.id.contentBox, dialog, "DateFilterIntervalFragment");
			ft.addToBackStack("setting");
			ft.commit();
		}
		return false;
	}

	private boolean resetSettings(Preference preference){
		// Skips the reset when the activity is gone or the filter entries have not been created
		// yet.
		if(isActivityAlive() && dateFilterPref != null && currencyPref != null){
			resetDefaults();
			dateFilter = DateRangeHelper.buildRange("ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO", false);
			dateFilterPref.setSummary(R.string.all_time);
			currencyPref.setSummary(AppUtils.joinWithLimit(PrefsHelper.getSplitStrings("ALL_ANAL_PAIR_LIKE", ","), currencyOptions));
			// Every saved change in this class ends with the same increment(0) call.
			ChangeTracker.getInstance().increment(0);
			Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key){
		// findPreference gives null for a key not on this screen, and updateListSummary ignores
		// null.
		final Preference pref = findPreference(key);
		updateListSummary(pref);
	}

	@Override
	public void onPause(){
		super.onPause();
		// Paired with the registration in onResume, so no change callbacks reach this fragment
		// while it is paused.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	private void refreshDateSummary(){
		if(dateFilter != null){
			updateDateIntervalSummary(dateFilter.getInterval());
		}
	}

	private void updateDateIntervalSummary(final int interval){
		if(dateFilterPref != null){
			dateFilterPref.setSummary(DateRangeHelper.periodLabel(interval));
		}
	}

	/**
	 * Only BaseSettingsPreferenceList entries get their summary set to the selected entry; any
	 * other preference is left unchanged.
	 */
	private void updateListSummary(final Preference preference){
		if(preference == null){
			return;
		}
		if(preference instanceof BaseSettingsPreferenceList){
			final BaseSettingsPreferenceList listPref = (BaseSettingsPreferenceList) preference;
			listPref.setSummary(listPref.getEntry());
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		setScreenTitle(R.string.all_analytics_settings);
		// Brings the date summary in line with dateFilter after coming back from
		// DateFilterFragment.
		refreshDateSummary();
	}

	@Override
	public void onIntervalChanged(int code){
		// Saves only on a real change; saveRange writes the whole range under all three keys each
		// time, not just the interval.
		if(dateFilter.getInterval() != code){
			dateFilter.setInterval(code);
			DateRangeHelper.saveRange(dateFilter, "ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO");
			ChangeTracker.getInstance().increment(0);
			updateDateIntervalSummary(code);
		}
	}

	@Override
	public void onDateFromChanged(String date){
		// Same pattern as the interval; the summary is recomputed from dateFilter's interval, not
		// from the date itself.
		if(!dateFilter.getDateFrom().equals(date)){
			dateFilter.setDateFrom(date);
			DateRangeHelper.saveRange(dateFilter, "ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO");
			ChangeTracker.getInstance().increment(0);
			refreshDateSummary();
		}
	}

	@Override
	public void onDateToChanged(String date){
		if(!dateFilter.getDateTo().equals(date)){
			dateFilter.setDateTo(date);
			DateRangeHelper.saveRange(dateFilter, "ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO");
			ChangeTracker.getInstance().increment(0);
			refreshDateSummary();
		}
	}

	@Override
	public void onSelectionChanged(String code, String name){
		if(currencyPref != null){
			// The code string is stored as is, and getSplitStrings later splits it on commas, so
			// for example "A,B" gives two selected codes.
			PrefsHelper.putString("ALL_ANAL_PAIR_LIKE", code);
			currencyPref.setSummary(AppUtils.joinWithLimit(PrefsHelper.getSplitStrings("ALL_ANAL_PAIR_LIKE", ","), currencyOptions));
			ChangeTracker.getInstance().increment(0);
		}
	}
}
