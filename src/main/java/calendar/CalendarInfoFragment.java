/*
 * Shows the details of one calendar entry plus a list of its related events, switching between
 * content, loading and error panels with a TabSwitcher. A presenter drives it: onCreateView binds
 * views, sets up the list and then calls load(). Results arrive in onFilterApplied, errors arrive
 * in onPositionSelected, and onDismissRequested shows the loading panel. Pull-to-refresh and the
 * retry button both call fetchCalendarInfo on the presenter.
 */
package calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.adapters.CalendarInfoAdapter;

import app.model.CalendarInfo;

import app.settings.listeners.CalendarInfoContract;
import app.settings.listeners.ListActionListener;

import app.util.AppUtils;
import app.util.SeparatorDecoration;
import app.util.TabSwitcher;

import presenter.PresenterWindowFragment;

public class CalendarInfoFragment extends PresenterWindowFragment<CalendarInfoContract> implements ListActionListener, SwipeRefreshLayout.OnRefreshListener{
	private CalendarInfoAdapter eventAdapter;
	private View rootView;

	private TextView titleView;
	private TextView descriptionView;
	private ImageView flagView;
	private TextView countryView;
	private TextView timeView;
	private ImageView priorityIconView;
	private TextView priorityView;

	private TextView previousView;

	private TextView actualView;
	private TextView forecastView;
	private TextView emptyListView;

	private TabSwitcher viewStates;

	private SwipeRefreshLayout swipeRefreshView;

	private TextView errorTitleView;

	/**
	 * The adapter is created only once, so a recreated view reattaches the same adapter with its
	 * current items.
	 */
	private void setupRecyclerView(LayoutInflater inflater){
		StrongRecyclerView listView = rootView.findViewById(R.id.calendarRecyclerView);
		listView.setHasFixedSize(true);
		listView.setVerticalScrollBarEnabled(false);
		listView.setItemAnimator(null);
		listView.setLayoutAnimation(null);
		listView.setClipToPadding(false);
		listView.setNestedScrollingEnabled(true);
		listView.addItemDecoration(new SeparatorDecoration(null, new int[]{AppUtils.dpToPx(8.0F), AppUtils.dpToPx(8.0F)}, new SeparatorDecoration.Edge[]{
				SeparatorDecoration.Edge.TOP,
				SeparatorDecoration.Edge.BOTTOM}));
		// Predictive animations are off and the item animator is null, so list updates appear
		// without animation.
		listView.setLayoutManager(new LinearLayoutManager(getActivity()){
			@Override
			public boolean supportsPredictiveItemAnimations(){
				return false;
			}
		});
		if(eventAdapter == null){
			eventAdapter = new CalendarInfoAdapter(inflater, listView, getDisposables());
		}
		listView.setAdapter(eventAdapter);
	}

	private void bindViews(){
		swipeRefreshView = rootView.findViewById(R.id.swipeRefreshView);
		// Only night mode gets a custom spinner background; day mode keeps the default.
		if(MainApp.isNightMode()){
			swipeRefreshView.setProgressBackgroundColorSchemeColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
		}
		swipeRefreshView.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
		swipeRefreshView.setOnRefreshListener(this);

		final LinearLayout progressLayout = rootView.findViewById(R.id.loadingBar);

		final LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
		errorTitleView = rootView.findViewById(R.id.error_title);

		Button retryBtn = rootView.findViewById(R.id.reload_network_button);
		retryBtn.setOnClickListener(this::onReloadClicked);

		titleView = rootView.findViewById(R.id.title);
		descriptionView = rootView.findViewById(R.id.description);
		flagView = rootView.findViewById(R.id.flag);
		countryView = rootView.findViewById(R.id.country);
		timeView = rootView.findViewById(R.id.time);
		priorityIconView = rootView.findViewById(R.id.priorityIcon);
		priorityView = rootView.findViewById(R.id.priorityTitle);
		previousView = rootView.findViewById(R.id.previous);
		actualView = rootView.findViewById(R.id.actual);
		forecastView = rootView.findViewById(R.id.forecast);
		emptyListView = rootView.findViewById(R.id.emptyListTitle);

		// States: 0 - content, 1 - loading, 2 - error
		viewStates = new TabSwitcher();
		viewStates.addView(0, swipeRefreshView);
		viewStates.addView(1, progressLayout);
		viewStates.addView(2, networkErrorLayout);
	}

	/**
	 * Shows the loading panel before refetching; pull-to-refresh skips this because its own
	 * spinner already shows progress.
	 */
	private void onReloadClicked(View view){
		viewStates.selectTab(1);
		getPresenter().fetchCalendarInfo();
	}

	@Override
	public void onRefresh(){
		getPresenter().fetchCalendarInfo();
	}

	/**
	 * Receives a string resource for the error text; stops the refresh spinner so it does not keep
	 * spinning behind the error panel.
	 */
	@Override
	public void onPositionSelected(final int messageResourceId){
		if(swipeRefreshView != null){
			if(swipeRefreshView.isRefreshing()){
				swipeRefreshView.setRefreshing(false);
			}
		}
		errorTitleView.setText(messageResourceId);
		viewStates.selectTab(2);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.fragment_calendar_info, container, false);
		setHasOptionsMenu(true);
		bindViews();
		setupRecyclerView(inflater);
		// Called only after bindViews, because load() may call onDismissRequested right away and
		// that needs viewStates.
		getPresenter().load();
		return rootView;
	}

	@Override
	public void onFilterApplied(CalendarInfo info){
		if(swipeRefreshView != null){
			if(swipeRefreshView.isRefreshing()){
				swipeRefreshView.setRefreshing(false);
			}
		}
		// Any exception while filling the views, for example a null description reaching trim(),
		// lands in the catch and shows the generic error panel instead of content.
		try{
			titleView.setText(AppUtils.fromHtml(info.getEvent()));
			// A description that is blank after trimming, such as "   ", hides the view instead of
			// showing empty space.
			if(!info.getEventDescription().trim().equals("")){
				descriptionView.setText(AppUtils.fromHtml(info.getEventDescription()));
				if(descriptionView.getVisibility() != View.VISIBLE){
					descriptionView.setVisibility(View.VISIBLE);
				}
			}else{
				if(descriptionView.getVisibility() != View.GONE){
					descriptionView.setVisibility(View.GONE);
				}
			}
			AppUtils.loadFlag(info.getCountryCode(), flagView);
			if(countryView != null){
				countryView.setText(info.getCountryName());
			}
			// Reformats the time from "yyyy-MM-dd HH:mm:ss" to "HH:mm", so a value ending in
			// 14:30:00 shows as 14:30.
			timeView.setText(AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", info.getTime()));
			// Priorities "1", "2" and "3" map to low, medium and high; any other value leaves the
			// previous text and icon in place.
			switch(info.getPriority()){
				case "1":
					priorityView.setText(R.string.low);
					if(priorityIconView != null){
						priorityIconView.setImageResource(R.drawable.ic_calendar_priority_low);
					}
					break;
				case "2":
					priorityView.setText(R.string.medium);
					if(priorityIconView != null){
						priorityIconView.setImageResource(R.drawable.ic_calendar_priority_medium);
					}
					break;
				case "3":
					priorityView.setText(R.string.high);
					if(priorityIconView != null){
						priorityIconView.setImageResource(R.drawable.ic_calendar_priority_hight);
					}
					break;
			}
			// Empty strings are shown as "-" so the field never looks blank.
			previousView.setText(info.getPrevious().equals("") ? "-" : info.getPrevious());
			actualView.setText(info.getActual().equals("") ? "-" : info.getActual());
			forecastView.setText(!info.getForecast().equals("") ? info.getForecast() : "-");
			// A null or empty list shows the empty-list title and clears the adapter, so rows from
			// an earlier result do not remain.
			if(info.events == null || info.events.size() == 0){
				if(emptyListView.getVisibility() != View.VISIBLE){
					emptyListView.setVisibility(View.VISIBLE);
				}
				eventAdapter.clearItems();
			}else{
				if(emptyListView.getVisibility() != View.GONE){
					emptyListView.setVisibility(View.GONE);
				}
				eventAdapter.updateItems(info.events);
			}
			// The content panel is selected only after every view has been filled.
			viewStates.selectTab(0);
		}catch(Exception e){
			errorTitleView.setText(R.string.vote_condition_unknown);
			viewStates.selectTab(2);
		}
	}

	@Override
	public void onDismissRequested(){
		// viewStates is null until bindViews runs, so a call arriving earlier is ignored.
		if(isActivityAlive() && viewStates != null){
			viewStates.selectTab(1);
		}
	}
}
