/*
 * Shows interest information for one item: a title, a rate, a flag, a country name, a date and a
 * list of rates. onCreateView binds the views and sets up the recycler, then asks the presenter to
 * load. The presenter answers through showInfo or showError. A TabSwitcher toggles between the
 * scrolling content (tab 0) and the network error layout (tab 2), and the reload button asks the
 * presenter to show its info again.
 */
package ui.interest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapters.InterestInfoAdapter;
import app.model.Item;
import app.util.AppUtils;
import app.util.SeparatorDecoration;
import app.util.TabSwitcher;
import presenter.PresenterWindowFragment;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import java.util.Locale;

public class InterestInfoFragment extends PresenterWindowFragment<InterestInfoPresenterApi> implements InterestInfoView
{
    /**
     * Tab 0 is the scroll view and tab 2 the error layout; both are registered in bindViews.
     */
    private TabSwitcher stateSwitcher;

    /**
     * Created only once and reused if onCreateView runs again.
     */
    private InterestInfoAdapter adapter;

    private View rootView;

    private TextView dateText;

    private TextView countryText;
    private TextView titleText;
    private TextView rateText;

    private ImageView flagImage;

    private TextView errorText;
    private TextView emptyText;

    private void setupRecyclerView(LayoutInflater inflater)
    {
        StrongRecyclerView recyclerView = rootView.findViewById(R.id.interestRecyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        // With no item animator, layout animation or predictive animations, rate updates redraw in
        // place.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        recyclerView.setNestedScrollingEnabled(true);
        // Adds an 8dp separator at the top and bottom edges.
        recyclerView.addItemDecoration(new SeparatorDecoration(null, new int[]{AppUtils.dpToPx(8.0F), AppUtils.dpToPx(8.0F)}, new SeparatorDecoration.Edge[]{SeparatorDecoration.Edge.TOP, SeparatorDecoration.Edge.BOTTOM}));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity())
        {
            @Override
            public boolean supportsPredictiveItemAnimations()
            {
                return false;
            }
        });

        if (adapter == null)
            adapter = new InterestInfoAdapter(inflater, recyclerView, getDisposables());

        recyclerView.setAdapter(adapter);
    }

    private void bindViews()
    {
        NestedScrollView scrollView = rootView.findViewById(R.id.scrollView);

        dateText = rootView.findViewById(R.id.date);

        flagImage = rootView.findViewById(R.id.flag);

        countryText = rootView.findViewById(R.id.country);
        titleText = rootView.findViewById(R.id.title);
        rateText = rootView.findViewById(R.id.rate);

        emptyText = rootView.findViewById(R.id.emptyListTitle);

        LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        errorText = rootView.findViewById(R.id.error_title);

        // Reload asks for showInfo, not load. If the presenter has no item, showInfo(null) throws
        // inside the try and the error tab is shown again.
        rootView.findViewById(R.id.reload_network_button).setOnClickListener(this::onReloadClicked);

        stateSwitcher = new TabSwitcher();

        stateSwitcher.addView(0, scrollView);
        stateSwitcher.addView(2, networkErrorLayout);
    }

    private void onReloadClicked(View v)
    {
        getPresenter().showInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_interest_info, container, false);

        setHasOptionsMenu(true);

        // Both must finish before load(), which can call back into showInfo or showError
        // and touch the switcher, texts and adapter.
        bindViews();
        setupRecyclerView(inflater);

        getPresenter().load();

        return rootView;
    }

    @Override
    public void showInfo(Item data)
    {
        try
        {
            titleText.setText(data.getTitle());
            rateText.setText(data.getRate());

            AppUtils.loadFlag(data.getCountryCode(), flagImage);

            try {
                // The country name comes from a Locale with an empty language and the item's
                // country code; any exception is swallowed and leaves the old text.
                if (countryText != null)
                    countryText.setText(new Locale("", data.getCountryCode()).getDisplayCountry().trim());
                }
            catch (Exception ignored){}


            // The date is parsed as yyyy-MM-dd and shown as d MMM yyyy.
            dateText.setText((AppUtils.formatDate("yyyy-MM-dd", "d MMM yyyy", data.getDate())));

            // A null or empty rate list shows the empty title and clears the adapter instead of
            // updating it.
            if (data.rates == null || data.rates.size() == 0)
            {
                // Visibility is changed only when it differs.
                if (emptyText.getVisibility() != View.VISIBLE)
                    emptyText.setVisibility(View.VISIBLE);

                adapter.clearItems();
            }
            else
            {
                if (emptyText.getVisibility() != View.GONE)
                    emptyText.setVisibility(View.GONE);

                adapter.updateItems(data.rates);
            }

            stateSwitcher.selectTab(0);
        }
        catch (Exception ex)
        {
            errorText.setText(R.string.vote_condition_unknown);
            stateSwitcher.selectTab(2);
        }
    }

    @Override
    public void showError(int error)
    {
        // error is a string resource id, which setText resolves.
        errorText.setText(error);
        stateSwitcher.selectTab(2);
    }
}
