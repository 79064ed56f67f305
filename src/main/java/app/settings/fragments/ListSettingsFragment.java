/*
 * Shows a choice list built from a map or array of options, with the entries marked as chosen
 * taken from a given selection. The caller configures the fragment through its setters: items,
 * listener, header, title and single or multiple choice. This must happen before the view is
 * created, because the adapter reads them once when it is built. Selection results go from the
 * adapter to the listener directly.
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

import app.adapters.ChoiceAdapter;

import app.callback.KeyValueCallback;

import app.util.SeparatorDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import app.model.LoginCredentials;

import ui.BaseFragment;

public class ListSettingsFragment extends BaseFragment {
    private boolean multiSelect;
    private int headerRes;
    private ChoiceAdapter adapter;
    private View rootView;
    private int titleRes;
    private KeyValueCallback listener;
    private ArrayList<LoginCredentials> items;

    /**
     * Multiple choice is the default until setMultiSelect(false) is called.
     */
    public ListSettingsFragment() {
        multiSelect = true;
    }

    private void setupRecyclerView(LayoutInflater inflater) {
        StrongRecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);

        SeparatorDecoration separatorDecoration = new SeparatorDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));
        // Separators are skipped at position 0 and at items.size()+1; with three items that is
        // positions 0 and 4.
        separatorDecoration.setExcludedPositions(new int[]{0, items.size()+1});
        recyclerView.addItemDecoration(separatorDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });

        // The adapter is created once, so later calls to the setters do not reach an existing
        // adapter.
        if (adapter == null) {
            adapter = new ChoiceAdapter(inflater, items, listener);
            adapter.setHeaderRes(headerRes);
            adapter.setMultiSelect(multiSelect);
        }
        recyclerView.setAdapter(adapter);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Keys and values are passed to each item in the map's insertion order. The flag is true for
     * every entry when selectedOptions is empty, otherwise only for contained keys: options a, b,
     * c with selection {} flag all three, with {b} only b.
     */
    public void setItemsFromMap(LinkedHashMap<String, String> options, String[] selectedOptions) {
        this.items = new ArrayList<>();
        for (Map.Entry<String, String> option: options.entrySet())
            items.add(new LoginCredentials(option.getKey(), option.getValue(),
                selectedOptions.length == 0 || java.util.Arrays.asList(selectedOptions).contains(option.getKey())));
    }

    /**
     * Each string serves as both key and label, with the same selection rule as setItemsFromMap.
     */
    public void setItemsFromArray(String[] options, String[] selectedOptions) {
        items = new ArrayList<>();
        for (String option: options)
            items.add(new LoginCredentials(option , option,
                    selectedOptions.length == 0 || Arrays.asList(selectedOptions).contains(option)));
    }

    public void setListener(KeyValueCallback listener) {
        this.listener = listener;
    }

    public void setHeaderRes(int headerRes) {
        this.headerRes = headerRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_list, container, false);
        setHasOptionsMenu(true);
        // One of the setItems methods and setListener must be called first; otherwise the fragment
        // removes itself and returns the bare layout.
        if (listener == null || items == null) {
            popBackStack();
            return rootView;
        }
        setupRecyclerView(inflater);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A title of 0, the unset default, leaves the screen title unchanged.
        if (titleRes != 0)
            setScreenTitle(titleRes);
    }
}
