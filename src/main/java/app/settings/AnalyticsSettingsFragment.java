package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.x_2;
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
	private BaseSettingsPreference dateFilterPref;
	private BaseSettingsPreference currencyPref;

	private StatusInfo dateFilter;
	private LinkedHashMap<String, String> currencyOptions;

	private BaseSettingsPreferenceCategory filtersCategory;
	private BaseSettingsPreferenceCategory othersCategory;

	public static void resetDefaults(){
		PrefsHelper.putInt("ALL_ANAL_DATE_INTERVAL", 0);
		PrefsHelper.putString("ALL_ANAL_DATE_FROM", "--");
		PrefsHelper.putString("ALL_ANAL_DATE_TO", "--");
		PrefsHelper.putString("ALL_ANAL_PAIR_LIKE", "");
	}

	@Override
	public void onCreatePreferences(final Bundle savedInstanceStance, String rootKey){

	}

	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		A3(R.xml.main_preferences);
		dateFilter = DateRangeHelper.readFilter("ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO", false);
		currencyOptions = InstrumentNames.instrumentNames();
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
			while(listView.getItemDecorationCount() > 0){
				listView.c1(0);
			}
			final SeparatorDecoration decorator = new SeparatorDecoration(androidx.core.content.a_2.f(X0(), R.drawable.material_list_wp_decorator));
			decorator.setExcludedPositions(new int[]{0, 3, 4, 6});
			listView.j(decorator);
		}
		return v;
	}

	private void addFilterPreferences(){
		currencyPref = new BaseSettingsPreference(X0());
		currencyPref.A0(R.string.currency);
		currencyPref.setSummary(AppUtils.getSelectedNames(PrefsHelper.getStringArray("ALL_ANAL_PAIR_LIKE", ","), currencyOptions));
		currencyPref.v0(this::openCurrencyFilter);
		filtersCategory.I0(currencyPref);
		dateFilterPref = new BaseSettingsPreference(X0());
		dateFilterPref.A0(R.string.date_filter);
		dateFilterPref.x0(R.string.all_time);
		dateFilterPref.v0(this::openDateFilter);
		filtersCategory.I0(dateFilterPref);
		final Preference resetPreference = new BaseSettingsPreference(X0());
		resetPreference.A0(R.string.reset_settings);
		resetPreference.x0(R.string.reset_settings_to_default);
		resetPreference.v0(this::resetSettings);
		othersCategory.I0(resetPreference);
	}

	private void addCategories(){
		final PreferenceGroup screen = E3();
		filtersCategory = new BaseSettingsPreferenceCategory(X0());
		filtersCategory.B0(y1().getString(R.string.filters_dialog_title));
		screen.I0(filtersCategory);
		screen.I0(new BaseSettingsPreferenceDivider(X0()));
		othersCategory = new BaseSettingsPreferenceCategory(X0());
		othersCategory.B0(y1().getString(R.string.others));
		screen.I0(othersCategory);
		screen.I0(new BaseSettingsPreferenceBottomDivider(X0()));
	}

	private boolean openCurrencyFilter(final Preference preference){
		if(R3()){
			final String[] currencyArray = PrefsHelper.getStringArray("ALL_ANAL_PAIR_LIKE", ",");
			final x_2 ft = X0().w().l();
			if(X0().w().l0() > 0){
				ft.t(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
			}
			final ListSettingsFragment dialog = new ListSettingsFragment();
			dialog.setTitleRes(R.string.currency_filter);
			dialog.setHeaderRes(R.string.currency_filter);
			dialog.setCallback(this);
			dialog.setItems(currencyOptions, currencyArray);
			ft.s(R.id.contentBox, dialog, "MultiChoiceListFragment");
			ft.f("setting");
			ft.h();
		}
		return false;
	}

	private boolean openDateFilter(final Preference preference){
		if(R3()){
			dateFilter = DateRangeHelper.readFilter("ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO", false);
			final x_2 ft = X0().w().l();
			if(X0().w().l0() > 0){
				ft.t(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
			}
			final DateFilterFragment dialog = new DateFilterFragment();
			dialog.setCallback(this);
			dialog.setFilter(dateFilter);
			ft.s(R.id.contentBox, dialog, "DateFilterIntervalFragment");
			ft.f("setting");
			ft.h();
		}
		return false;
	}

	private boolean resetSettings(Preference preference){
		if(R3() && dateFilterPref != null && dateFilterPref != null){
			resetDefaults();
			dateFilterPref.x0(R.string.all_time);
			currencyPref.setSummary(AppUtils.getSelectedNames(PrefsHelper.getStringArray("ALL_ANAL_PAIR_LIKE", ","), currencyOptions));
			ChangeTracker.getInstance().increment(0);
			Toast.makeText(X0(), y1().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key){
		final Preference pref = W(key);
		updateListSummary(pref);
	}

	@Override
	public void onPause(){
		super.onPause();
		E3().z().unregisterOnSharedPreferenceChangeListener(this);
	}

	private void refreshDateSummary(){
		if(dateFilter != null){
			updateDateIntervalSummary(dateFilter.getCode());
		}
	}

	private void updateDateIntervalSummary(final int interval){
		if(dateFilterPref != null){
			dateFilterPref.setSummary(DateRangeHelper.getIntervalName(interval));
		}
	}

	private void updateListSummary(final Preference preference){
		if(preference == null){
			return;
		}
		if(preference instanceof BaseSettingsPreferenceList){
			final BaseSettingsPreferenceList listPref = (BaseSettingsPreferenceList) preference;
			listPref.setSummary(listPref.P0());
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		E3().z().registerOnSharedPreferenceChangeListener(this);
		showErrorMessage(R.string.all_analytics_settings);
		refreshDateSummary();
	}

	@Override
	public void onDateIntervalChanged(int code){
		if(dateFilter.getCode() != code){
			dateFilter.setCode(code);
			DateRangeHelper.saveFilter(dateFilter, "ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO");
			ChangeTracker.getInstance().increment(0);
			updateDateIntervalSummary(code);
		}
	}

	@Override
	public void onDateFromChanged(String date){
		if(!dateFilter.getName().equals(date)){
			dateFilter.setName(date);
			DateRangeHelper.saveFilter(dateFilter, "ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO");
			ChangeTracker.getInstance().increment(0);
			refreshDateSummary();
		}
	}

	@Override
	public void onDateToChanged(String date){
		if(!dateFilter.getDescription().equals(date)){
			dateFilter.setDescription(date);
			DateRangeHelper.saveFilter(dateFilter, "ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO");
			ChangeTracker.getInstance().increment(0);
			refreshDateSummary();
		}
	}

	@Override
	public void onPairChanged(String code, String name){
		if(currencyPref != null){
			PrefsHelper.putString("ALL_ANAL_PAIR_LIKE", code);
			currencyPref.setSummary(AppUtils.getSelectedNames(PrefsHelper.getStringArray("ALL_ANAL_PAIR_LIKE", ","), currencyOptions));
			ChangeTracker.getInstance().increment(0);
		}
	}
}
