/*
 * Builds a holiday settings screen with a filters category holding a countries entry and a second
 * category holding a reset entry. The stored comma-separated "HOLIDAYS_COUNTRIES" value is the
 * single source of truth: it is split into codes, turned into a summary through CountryCodes
 * names, and handed to CountrySettingsFragment when the countries entry is tapped. The picker
 * reports back through onCountriesSelected, which rejoins the codes, saves them, refreshes the
 * summary and bumps ChangeTracker; reset clears the value the same way. onCreate must build the
 * categories before the preferences that go into them, and the change listener is live only
 * between onResume and onPause.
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

import com.wellelia.main.code.base.settings.BaseSettingsPreference;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceBottomDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceCategory;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceList;
import com.wellelia.roboforex.R;

import ui.BasePreferenceFragment;

import app.lists.CountryCodes;

import app.callback.ArrayCallback;

import app.util.PrefsHelper;
import app.util.AppUtils;

import app.core.ChangeTracker;

import app.settings.fragments.CountrySettingsFragment;

public class HolidaysSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ArrayCallback
{
	/**
	 * Kept as a field so reset and the picker callback can rewrite its summary; it stays null
	 * until addCountryPreferences runs, which is why both of them check it.
	 */
	private BaseSettingsPreference countriesPreference;
	private BaseSettingsPreferenceCategory filtersCategory;
    private BaseSettingsPreferenceCategory othersCategory;

    /**
     * Must run after addCategories, because it adds into filtersCategory and othersCategory, which
     * are null until then.
     */
    private void addCountryPreferences()
    {
        countriesPreference = new BaseSettingsPreference(getActivity());
        countriesPreference.setTitle(R.string.countries_settings);
        // The stored string is split on commas and the codes are turned into a summary through the
        // country-name map; an empty stored value yields no codes.
        countriesPreference.setSummary(AppUtils.joinWithLimit(PrefsHelper.getSplitStrings("HOLIDAYS_COUNTRIES", ","), CountryCodes.countryNames()));
        countriesPreference.setOnPreferenceClickListener(preference -> openCountriesFilter(preference));
        filtersCategory.addPreference(countriesPreference);

        BaseSettingsPreference resetPreference = new BaseSettingsPreference(getActivity());
        resetPreference.setTitle(R.string.reset_settings);
        resetPreference.setSummary(R.string.reset_settings_to_default);
        resetPreference.setOnPreferenceClickListener(preference -> resetCountries(preference));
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
	
	// Starts listening for preference changes and sets the screen title
	@Override
	public void onResume()
	{
		super.onResume();

        // Paired with the unregister in onPause, so change callbacks arrive only while this screen
        // is resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        setScreenTitle(R.string.holidays_settings);
    }
	
	/**
	 * Reads the selection from storage on every tap, so the picker opens with what was last saved;
	 * a stored value of two codes joined by one comma gives a two-element array.
	 */
	private boolean openCountriesFilter(Preference preference)
	{
	    if (!isActivityAlive())
	        return false;

        String[] countries = PrefsHelper.getSplitStrings("HOLIDAYS_COUNTRIES", ",");

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Slide animations are set only when the back stack already has entries, so the first
        // pushed screen uses the default transition.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
            transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);

        CountrySettingsFragment fragment = new CountrySettingsFragment();
        fragment.setListener(this);
        fragment.setSelectedCountries(countries);
        // Replacing the content container and adding to the "setting" back stack lets Back return
        // to this screen.
        transaction.replace(R.id.contentBox, fragment, "CountriesFilterFragment");
        transaction.addToBackStack("setting");
        transaction.commit();


        return false;
	}

    /**
     * The activity check guards the Toast and the resources lookup; the preference check guards
     * the summary update.
     */
    private boolean resetCountries(Preference preference)
    {
        if (isActivityAlive() && countriesPreference != null)
        {
            resetCountriesSetting();
            // The value is re-read after the reset, so the summary shows the now-empty selection
            // instead of the old one.
            countriesPreference.setSummary(AppUtils.joinWithLimit(PrefsHelper.getSplitStrings("HOLIDAYS_COUNTRIES", ","), CountryCodes.countryNames()));
            ChangeTracker.getInstance().increment(8);
            Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Static so it can be called without an instance; it stores an empty string rather than
     * removing the key.
     */
    public static void resetCountriesSetting()
    {
        PrefsHelper.putString("HOLIDAYS_COUNTRIES", "");
    }

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

        // The XML screen is loaded first, because addCategories appends to the preference screen
        // it creates.
        addPreferencesFromResource(R.xml.main_preferences);

        addCategories();
		addCountryPreferences();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The null check skips the tuning when the inflated view has no view with this id.
        RecyclerView list = view.findViewById(R.id.recycler_view);
        if (list != null)
        {
            list.setVerticalScrollBarEnabled(false);
            list.setItemAnimator(null);
            list.setLayoutAnimation(null);
            list.setClipToPadding(false);
            list.setPadding(0, 0, 0, 0);

            // Removing index 0 until the count reaches zero clears every decoration the base class
            // added, whatever their number.
            while (list.getItemDecorationCount() > 0)
            {
                list.removeItemDecorationAt(0);
            }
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
        if(pref == null)
            return;

        if(pref instanceof BaseSettingsPreferenceList)
        {
            ListPreference listPref = (BaseSettingsPreferenceList) pref;
            CharSequence entry = listPref.getEntry();

            listPref.setSummary(entry);
        }
    }

	// ArrayCallback
	@Override
	public void onCountriesSelected(String[] filters)
	{
        // The callback is ignored until the preferences exist, so nothing is saved before onCreate
        // has built them.
        if(countriesPreference != null)
        {
            StringBuilder sbFilter = new StringBuilder();
            // The codes are joined without a trailing separator, e.g. {"X","Y"} becomes "X,Y";
            // null or an empty array stores an empty string.
            if (filters != null && filters.length != 0)
            {
                for (String filter : filters)
                {
                    if (sbFilter.length() != 0)
                        sbFilter.append(",");

                    sbFilter.append(filter);
                }
                PrefsHelper.putString("HOLIDAYS_COUNTRIES", sbFilter.toString());
                countriesPreference.setSummary(AppUtils.joinWithLimit(filters, CountryCodes.countryNames()));
            }
            else
            {
                PrefsHelper.putString("HOLIDAYS_COUNTRIES", "");
                countriesPreference.setSummary(AppUtils.joinWithLimit(filters, CountryCodes.countryNames()));
            }
            // The counter is bumped on every accepted callback, even when the selection is the
            // same as before.
            ChangeTracker.getInstance().increment(8);
        }
	}
}
