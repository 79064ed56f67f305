/*
 * Lists servers supplied by ServersPresenter and lets the user pick one. onCreateView inflates the
 * layout, wires the four-state switcher and the list, starts the presenter and asks it to reload
 * when the adapter is empty. The presenter then calls showServers, showContent, showEmpty or
 * showError, which fill the list or flip the visible state. Swipe-to-refresh and both retry
 * buttons call reload(), and a pick, made in the adapter or automatically for a single server,
 * returns the name to the calling activity. Most view callbacks first check isActivityAlive()
 * because results can arrive while the screen is going away.
 */
package app.servers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.adapters.MetaTraderServersAdapter;
import ui.LocaleWatchActivity;
import app.callback.SelectionCallback;
import app.contract.ServersPresenter;
import app.contract.ServersView;
import app.model.NewsItem;
import app.util.PrefsHelper;
import app.util.SeparatorDecoration;
import app.util.TabSwitcher;

import presenter.PresenterWindowFragment;

import java.util.List;

public class MetaTraderServersFragment extends PresenterWindowFragment<ServersPresenter> implements ServersView, SwipeRefreshLayout.OnRefreshListener, SelectionCallback {

    /**
     * Set through setLaunchOptions and read only in showServers for the auto-pick flag, so it must
     * be set before the first list arrives.
     */
    private Bundle arguments;

    private TextView errorTitleView;

    private StrongRecyclerView serversRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Kept in a field across view recreation; setupRecyclerView creates it only when null, so
     * items loaded earlier survive and skip the reload in onCreateView.
     */
    private MetaTraderServersAdapter adapter;
    private TabSwitcher stateSwitcher;

    private View rootView;

    /**
     * Needs rootView to be inflated. updateListDivider runs after serversRecyclerView is assigned,
     * so the first call attaches the separator and later calls only invalidate it.
     */
    private void setupRecyclerView(LayoutInflater inflater) {
        serversRecyclerView = rootView.findViewById(R.id.metatraderServersRecyclerView);
        serversRecyclerView.setHasFixedSize(true);
        serversRecyclerView.setVerticalScrollBarEnabled(false);
        serversRecyclerView.setItemAnimator(null);
        serversRecyclerView.setLayoutAnimation(null);
        serversRecyclerView.setClipToPadding(false);
        updateListDivider();
        // Predictive animations are turned off here and the item animator is null, so list updates
        // apply without item animation.
        LinearLayoutManager layoutManager =
            new LinearLayoutManager(getActivity()) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            };
        serversRecyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            // The fragment is passed as the SelectionCallback, so a tap in the adapter ends up in
            // onServerPicked.
            adapter = new MetaTraderServersAdapter(inflater, serversRecyclerView, this, getDisposables());
        }
        serversRecyclerView.setAdapter(adapter);
    }

    private void setupViews() {
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshView);
        // Only night mode changes the spinner background; otherwise the widget's own background
        // stays.
        if (MainApp.isNightMode()) {
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorSwipeToRefresh1,
            R.color.colorSwipeToRefresh2,
            R.color.colorSwipeToRefresh3,
            R.color.colorSwipeToRefresh4);
        swipeRefreshLayout.setOnRefreshListener(this);


        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        LinearLayout errorLayout = rootView.findViewById(R.id.network_error_layout);
        FrameLayout emptyView = rootView.findViewById(R.id.empty_box);


        rootView.findViewById(R.id.emptyRefreshButton).setOnClickListener(this::onEmptyRetryClick);

        errorTitleView = rootView.findViewById(R.id.error_title);
        rootView.findViewById(R.id.reload_network_button).setOnClickListener(this::onNetworkRetryClick);

        // 0: list, 1: loading, 2: network error, 3: empty
        stateSwitcher = new TabSwitcher();
        stateSwitcher.addView(0, swipeRefreshLayout);
        stateSwitcher.addView(1, loadingBar);
        stateSwitcher.addView(2, errorLayout);
        stateSwitcher.addView(3, emptyView);
    }


    /**
     * Both retry paths switch to the loading state before reloading, unlike onRefresh, where the
     * swipe layout's own spinner shows progress.
     */
    private void onEmptyRetryClick(View v) {
        stateSwitcher.selectTab(1);
        getPresenter().reload();
    }

    private void onNetworkRetryClick(View v) {
        stateSwitcher.selectTab(1);
        getPresenter().reload();
    }

    @Override
    public void onServerPicked(String server) {
        if (!isActivityAlive()) return;
        // The result is set and the activity finished only when the back stack holds one entry. Otherwise
        // the pick is ignored.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 1) {
            Intent i = new Intent();
            i.putExtra("picked_server", server);
            // The caller reads the name from "picked_server".
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }
    }

    @Override
    public void onRefresh() {
        getPresenter().reload();
    }

    @Override
    public void showError(int msgRes) {
        // Stops a running refresh spinner first so it does not keep spinning over the error view,
        // then puts the resource message into the error title and shows state 2.
        if (!isActivityAlive() || stateSwitcher == null) return;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        errorTitleView.setText(msgRes);
        stateSwitcher.selectTab(2);
    }

    @Override
    public void showEmpty() {
        if (!isActivityAlive() || stateSwitcher == null) return;
        stateSwitcher.selectTab(3);
    }

    @Override
    public void showContent() {
        if (!isActivityAlive()) return;
        // stateSwitcher becomes null after onDestroy(), so this check is needed when a result arrives
        // late.
        if (swipeRefreshLayout != null && stateSwitcher != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            stateSwitcher.selectTab(0);
        }
    }

    @Override
    public void updateListDivider() {
        if (!isActivityAlive()) return;
        if (serversRecyclerView != null) {
            // A decoration is already attached
            if (serversRecyclerView.getItemDecorationCount() > 0) {
                serversRecyclerView.invalidateItemDecorations();
                return;
            }
            // Reached only on the first call: adds a separator between rows, with the first, last
            // and second-last separators hidden.
            SeparatorDecoration separatorDecoration =
                new SeparatorDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_dialog_decorator));
            separatorDecoration.setShowLast(false);
            separatorDecoration.setShowSecondLast(false);
            separatorDecoration.setShowFirst(false);

            serversRecyclerView.addItemDecoration(separatorDecoration);
        }
    }

    @Override
    public void showServers(List<NewsItem> list) {
        if (list.size() == 1 && arguments != null && arguments.containsKey("auto_pick_single_server") && arguments.getBoolean(
            "auto_pick_single_server")) {
            PrefsHelper.putString("METATRADER_SERVER", list.get(0).getName());
            onServerPicked(list.get(0).getName());
        } else {
            adapter.setItems(list);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_metatrader_server, container, false);
        setHasOptionsMenu(true);
        // Without a presenter no views are set up. popBackStack() is called only when the back stack
        // holds more than one entry.
        if (getPresenter() == null) {
            if (isActivityAlive() && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            // setupViews must run before setupRecyclerView and before the selectTab below, because
            // it creates swipeRefreshLayout and stateSwitcher.
            setupViews();
            setupRecyclerView(inflater);
            getPresenter().start();
            // An empty adapter means nothing is loaded yet, so show the loading state and request
            // data; a non-empty one from an earlier view keeps its items.
            if (adapter != null && adapter.getItemCount() == 0) {
                stateSwitcher.selectTab(1);
                getPresenter().reload();
            }

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // showContent relies on this null to skip updates after onDestroy().
        stateSwitcher = null;
    }

    public void setLaunchOptions(Bundle bundle) {
        this.arguments = bundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only when the host is a LocaleWatchActivity whose getSupportActionBar() is not null.
        if (isActivityAlive() && getActivity() instanceof LocaleWatchActivity && ((LocaleWatchActivity) getActivity()).getSupportActionBar() != null) {
            ((LocaleWatchActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.metarrader_servers));
        }
    }
}
