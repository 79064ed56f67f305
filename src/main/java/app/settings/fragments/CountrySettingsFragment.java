/*
 * Shows a settings list for choosing which countries apply: a manual-choice row, a group header,
 * an all-countries row and regional group rows, with the row matching the current selection
 * marked. The caller must supply the selection and a listener through the setters before the view
 * is created, or the fragment pops itself off the back stack. The adapter's click callback opens a
 * country dialog seeded with the current selection. The dialog's result returns through
 * onSelected, which stores it and forwards it to the listener. The adapter is built once and
 * reused when the view is recreated.
 */
package app.settings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.adapters.SettingsListAdapter;

import app.callback.ArrayCallback;
import app.callback.ClickCallback;
import app.callback.StringArrayCallback;

import app.lists.CountryCodes;

import app.model.Option;

import app.util.SeparatorDecoration;
import app.util.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;

import ui.BaseFragment;

public class CountrySettingsFragment extends BaseFragment implements ClickCallback, StringArrayCallback {
    private SettingsListAdapter adapter;
    private View rootView;
    /**
     * Current selection as country codes; an empty array stands for all countries, as the group
     * check below treats it, and setupRecyclerView reads its length without a null check.
     */
    private String[] selectedCountries;
    private ArrayCallback listener;

    private void setupRecyclerView(LayoutInflater inflater) {
        StrongRecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);

        SeparatorDecoration separatorDecoration = new SeparatorDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));
        separatorDecoration.setExcludedPositions(new int[]{0, 2, 11});
        recyclerView.addItemDecoration(separatorDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });

        // Built only once, so a recreated view reuses the existing adapter and its selection marks
        // still reflect the selection at first build.
        if (adapter == null) {
            ArrayList<Option> countriesList = new ArrayList<>();
            // Row 0 is manual choice (page 9), row 1 a header with page -1, row 2 all countries
            // (page 1), and rows 3 to 9 the regional groups with pages 2 to 8; the matching loop
            // keys on these page numbers.
            countriesList.add(new Option(getString(R.string.choose_countries), getString(R.string.select_countries_manually), 9, 0));
            countriesList.add(new Option(getString(R.string.groups), -1));
            countriesList.add(new Option(getString(R.string.all_countries), getString(R.string.select_all_countries), 1, 0));
            countriesList.add(new Option(getString(R.string.all_asia), getString(R.string.select_all_asia), 2, 0));
            countriesList.add(new Option(getString(R.string.all_europe), getString(R.string.select_all_europe), 3, 0));
            countriesList.add(new Option(getString(R.string.all_africa), getString(R.string.select_all_africa), 4, 0));
            countriesList.add(new Option(getString(R.string.all_oceania), getString(R.string.select_all_oceania), 5, 0));
            countriesList.add(new Option(getString(R.string.all_north_america), getString(R.string.select_all_na), 6, 0));
            countriesList.add(new Option(getString(R.string.all_south_america), getString(R.string.select_all_sa), 7, 0));
            countriesList.add(new Option(getString(R.string.all_middle_east), getString(R.string.select_all_me), 8, 0));
            // Mark the group that matches the current selection; otherwise fall back to manual choice
            boolean pageSelected = false;
            for (Option option : countriesList) {
                // Arrays.equals needs the same length and order, so a selection holding the Europe
                // codes in a different order matches no group and falls through to the manual row.
                if (option.page == 1 && selectedCountries.length == 0) {
                    option.selected = true;
                    pageSelected = true;
                } else if (option.page == 2 && Arrays.equals(CountryCodes.asiaCodes(), selectedCountries)) {
                    option.selected = true;
                    pageSelected = true;
                } else if (option.page == 3 && Arrays.equals(CountryCodes.europeCodes(), selectedCountries)) {
                    option.selected = true;
                    pageSelected = true;
                } else if (option.page == 4 && Arrays.equals(CountryCodes.africaCodes(), selectedCountries)) {
                    option.selected = true;
                    pageSelected = true;
                } else if (option.page == 5 && Arrays.equals(CountryCodes.oceaniaCodes(), selectedCountries)) {
                    option.selected = true;
                    pageSelected = true;
                } else if (option.page == 6 && Arrays.equals(CountryCodes.caribbeanCodes(), selectedCountries)) {
                    option.selected = true;
                    pageSelected = true;
                } else if (option.page == 7 && Arrays.equals(CountryCodes.southAmericaCodes(), selectedCountries)) {
                    option.selected = true;
                    pageSelected = true;
                } else if (option.page == 8 && Arrays.equals(CountryCodes.middleEastCodes(), selectedCountries)) {
                    option.selected = true;
                    pageSelected = true;
                }
            }
            // When no group matched, for example a hand-picked selection of two countries, the
            // manual-choice row at index 0 is marked instead.
            if (!pageSelected)
                countriesList.get(0).selected = true;
            // This fragment is passed both as the click callback and as the string-array callback
            // that receives dialog results.
            adapter = new SettingsListAdapter(inflater, countriesList, this, this);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSelected(String[] selection) {
        // A result arriving after the activity is gone or with no listener is dropped, and the
        // stored selection stays unchanged.
        if (isActivityAlive() && listener != null) {
            selectedCountries = selection;
            listener.onCountriesSelected(selection);
        }
    }

    public void setSelectedCountries(String[] selectedCountries) {
        this.selectedCountries = selectedCountries;
    }

    public void setListener(ArrayCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick() {
        // The dialog gets this fragment as its result callback, so the chosen codes come back
        // through onSelected.
        if (isActivityAlive())
            showDialog(DialogFactory.createCountriesDialog(getContext(), getString(R.string.countries_settings), selectedCountries, this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_list, container, false);
        setHasOptionsMenu(true);
        // Both setters must run before the view is created; otherwise the fragment removes itself
        // and returns the bare layout, which also keeps setupRecyclerView from reading a null
        // selection.
        if (listener == null || selectedCountries == null) {
            popBackStack();
            return rootView;
        }

        setupRecyclerView(inflater);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setScreenTitle(R.string.countries_settings);
    }
}
