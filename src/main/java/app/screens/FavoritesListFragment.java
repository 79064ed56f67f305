package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.activity.ViewAnalyticsRouterActivity;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.adapters.AnalysisAdapter;
import app.callback.ItemListCallback;
import app.model.Alert;
import app.util.TabSwitcher;

import presenter.PresenterWindowFragment;

import contract.AnalysisClickListener;
import contract.FavoritesListView;
import contract.VoteConditionsPresenterApi;

import java.util.ArrayList;

/**
 * <p>
 * Fragment for Favorites List.
 */

public class FavoritesListFragment extends PresenterWindowFragment<VoteConditionsPresenterApi>
        implements FavoritesListView, AnalysisClickListener, SwipeRefreshLayout.OnRefreshListener {

    private StrongRecyclerView recyclerView;
    private RecyclerView.Adapter favoritesAdapter;
    private TabSwitcher stateHelper;
    private TextView errorTitleView;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;

    // ============================================================
    // Private Set-up Methods
    // ============================================================
    private void setupRecyclerView(LayoutInflater inflater) {

        // Setup the layout
        recyclerView = rootView.findViewById(R.id.analRecyclerView);

        // The adapter's contents do not change the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        // Removing the item and layout animators makes list updates appear without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        // Lets items draw into the padding area while scrolling.
        recyclerView.setClipToPadding(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        // The layout manager is recreated with each view, but the adapter below is kept across
        // view recreation.
        recyclerView.setLayoutManager(layoutManager);

        // check there is something stored in the adapter
        if (favoritesAdapter == null) {
            // create a new Adapter
            favoritesAdapter = new AnalysisAdapter(inflater, recyclerView, this, getDisposables());

            ((ItemListCallback) favoritesAdapter).setEndReached(true);
        }

        // Runs before setAdapter. favoritesAdapter is non-null here because it was created just
        // above when missing.
        refreshDecorations();

        recyclerView.setAdapter(favoritesAdapter);

    }


    /**
     * Must run before setupRecyclerView and before the presenter starts, since the show* callbacks
     * use stateHelper and errorTitleView.
     */
    private void setupViews() {

        // Setup the swipeRefresh layout
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);

        // night mode background color
        if (MainApp.isNightMode())
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));

        swipeRefreshLayout.setColorSchemeResources(R.color.colorSwipeToRefresh1,
                R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3,
                R.color.colorSwipeToRefresh4);

        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setOnRefreshListener(this);

        // find the various Layouts that just display lists (no functionality)
        LinearLayout errorState = rootView.findViewById(R.id.network_error_layout);
        FrameLayout emptyState = rootView.findViewById(R.id.empty_box);

        // Set-up the Empty Display Layout
        LinearLayout emptyRefreshBtn = rootView.findViewById(R.id.emptyRefreshButton);
        // The empty state shows no refresh button of its own.
        emptyRefreshBtn.setVisibility(View.GONE);

        ImageView emptyImage = rootView.findViewById(R.id.emptyImageView);
        emptyImage.setImageResource(R.drawable.ic_star);

        TextView emptyTitle = rootView.findViewById(R.id.emptyTitleView);
        emptyTitle.setText(R.string.no_favorites);

        // Set-up Error Display Layout
        errorTitleView = rootView.findViewById(R.id.error_title);
        Button reloadNetworkButton = rootView.findViewById(R.id.reload_network_button);
        reloadNetworkButton.setOnClickListener(v -> onReloadClicked(v));

        //States helper: 0 = list, 2 = error, 3 = empty
        stateHelper = new TabSwitcher();
        // Keys 0, 2 and 3 must match the ones passed to selectTab in showResults, showError and
        // showEmpty.
        stateHelper.addView(0, swipeRefreshLayout);
        stateHelper.addView(2, errorState);
        stateHelper.addView(3, emptyState);
    }


    // ============================================================
    // Button functions
    // ============================================================

    private void onReloadClicked(View v) {
        // on error connecting, reload button clicked
        getPresenter().refresh();
    }

    // ============================================================
    // App Life-cycle Methods
    // ============================================================

    @Override
    public void onResumed() {
        super.onResumed();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();

        // If the list is scrolled down, smoothScrollToPosition(0) is called. Only at offset 0 with
        // isRefreshing() false does this show the indicator and ask for a refresh.
        if (isActivityAlive() && recyclerView != null) {
            if (recyclerView.computeVerticalScrollOffset() > 0) {
                recyclerView.smoothScrollToPosition(0);
            } else if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
                getPresenter().refresh();
            }
        }
    }

    // ============================================================
    // PUBLIC Methods
    // ============================================================

    @Override
    public void onRefresh() {
        // ON- SWIPE - REFRESH
        getPresenter().refresh();
    }


    @Override
    public void showError(int messageId) {

        // display Error View

        // close the refresh layout (if it's displaying)
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        // messageId must be a string resource id, as passed from onConditionsError.
        errorTitleView.setText(messageId);

        stateHelper.selectTab(2);
    }


    @Override
    public void showEmpty() {

        // Display Empty View
        stateHelper.selectTab(3);

    }


    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);

    }


    public void refreshDecorations() {

        // Adapter decorations are set up again only when the list currently has none.
        if (isActivityAlive() && recyclerView != null) {

            if (recyclerView.getItemDecorationCount() > 0) {
                // clear the decoration(s)
                recyclerView.invalidateItemDecorations();
            } else {
                // add them all again
                ((ItemListCallback) favoritesAdapter).setEndReached(true);
            }
        }
    }

    @Override
    public void showResults(ArrayList<Alert> results) {

        // close the refresh layout (if it's displaying)
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        // send the results to the adapter
        ((ItemListCallback) favoritesAdapter).loadFirst(results);

        // change state
        stateHelper.selectTab(0);
    }


    /**
     * Inflate and return the layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_favorites_list, container, false);

        // receive Options
        setHasOptionsMenu(true);

        // rootView must already be inflated, because both setup methods find their views through
        // it.
        setupViews();

        setupRecyclerView(inflater);

        // start the presenter handling Favorites
        getPresenter().start();

        // Return the completed view
        return rootView;
    }


    /**
     * After this, the show* methods must not run until onCreateView runs again, since they dereference
     * stateHelper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stateHelper = null;
    }


    @Override
    public void onItemClicked(String linkUrl) {
        // The click is ignored unless isActivityAlive() holds.
        if (isActivityAlive()) {

            Intent intent = new Intent(getActivity(), ViewAnalyticsRouterActivity.class);
            // The link is sent under the key "externalId".
            intent.putExtra("externalId", linkUrl);
            startActivity(intent);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Every call asks the presenter for fresh conditions, which only has an effect once
        // start() has run.
        getPresenter().refresh();
    }

}
