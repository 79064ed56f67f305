/*
 * Shows a list of date periods for a status filter, with a custom-range entry that holds the
 * filter's from and to dates as child nodes. The caller must set the filter and a value listener
 * before the view is created, or the fragment pops itself. The node matching the filter's interval
 * is flagged expanded. The listener goes straight to the adapter, so period choices are reported
 * from there rather than through this fragment.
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

import app.adapters.DateFilterAdapter;

import app.callback.ValueCallback;

import app.model.StatusInfo;
import app.model.TreeNode;

import app.util.DateRangeHelper;
import app.util.SeparatorDecoration;

import java.util.ArrayList;

import ui.BaseFragment;

public class DateFilterFragment extends BaseFragment {
    private DateFilterAdapter adapter;
    private View rootView;
    private ValueCallback listener;
    private StatusInfo filter;

    private void setupRecyclerView(LayoutInflater inflater) {
        StrongRecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);

        SeparatorDecoration separatorDecoration = new SeparatorDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));
        separatorDecoration.setExcludedPositions(new int[]{0, 6, 7});
        recyclerView.addItemDecoration(separatorDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });

        // Built only once, so a recreated view keeps the nodes and expanded flags from the first
        // build.
        if (adapter == null) {
            ArrayList<TreeNode> datesList = new ArrayList<>();
            // Nodes 0 to 3 are plain periods whose ids double as the period index passed to
            // DateRangeHelper.periodLabel.
            datesList.add(new TreeNode(0, DateRangeHelper.periodLabel(0)));
            datesList.add(new TreeNode(1, DateRangeHelper.periodLabel(1)));
            datesList.add(new TreeNode(2, DateRangeHelper.periodLabel(2)));
            datesList.add(new TreeNode(3, DateRangeHelper.periodLabel(3)));

            // Node 4 is the custom range; its children with ids 98 and 99 carry the filter's
            // current from and to dates.
            TreeNode custom = new TreeNode(4, DateRangeHelper.periodLabel(4), 1);
            custom.children = new ArrayList<>();
            custom.children.add(new TreeNode(98, getString(R.string.date_from), filter.getDateFrom(), 1, 1));
            custom.children.add(new TreeNode(99, getString(R.string.date_to), filter.getDateTo(), 1, 1));
            datesList.add(custom);

            // The node whose id equals the filter's interval is flagged expanded: an interval of 4
            // expands the custom node, and an interval matching no id leaves every node collapsed.
            for (TreeNode periodNode: datesList) {
                if (periodNode.id == filter.getInterval()) {
                    periodNode.expanded = true;
                }
            }

            adapter = new DateFilterAdapter(inflater, datesList, listener);
        }
        recyclerView.setAdapter(adapter);
    }

    public void setFilter(StatusInfo filter) {
        this.filter = filter;
    }

    public void setListener(ValueCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_list, container, false);
        setHasOptionsMenu(true);
        // The filter is read while building the nodes, so both setters must run first or the
        // fragment removes itself and returns the bare layout.
        if (listener == null || filter == null) {
            popBackStack();
            return rootView;
        }
        setupRecyclerView(inflater);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setScreenTitle(R.string.date_filter);
    }
}
