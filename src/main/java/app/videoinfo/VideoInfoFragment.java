/*
 * Shows one video's details: a YouTube player at the top, a description, a date range and a
 * clickable timeline of entries. onCreateView binds the views, shows the loading state and asks
 * the presenter to load. The presenter answers through showVideoInfo or showError, which fill the
 * views and switch among the three states held by stateSwitcher. Tapping a timeline row scrolls to
 * the top and seeks the player. The reload button restarts loading through the presenter's
 * openVideo. In landscape the content and player widths are narrowed.
 */
package app.videoinfo;

import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.wellelia.roboforex.R;

import app.contract.VideoInfoView;
import app.contract.VideoPresenter;

import app.model.Profile;

import app.util.AppUtils;
import app.util.TabSwitcher;

import app.youtube.YouTubeVideoPlayerFragment;

import presenter.PresenterWindowFragment;

import java.util.HashMap;
import java.util.Map;

public class VideoInfoFragment extends PresenterWindowFragment<VideoPresenter> implements VideoInfoView {
	private FrameLayout youTubeContainer;
	private NestedScrollView scrollView;
	private TextView pairsView;
	private TextView dateView;
	private TextView errorTitleView;
	private FrameLayout timelineContainer;
	private LinearLayout contentLayout;
	private TabSwitcher stateSwitcher;
	private YouTubeVideoPlayerFragment videoPlayerFragment;
	private View rootView;
	private LayoutInflater layoutInflater;
	// Player height relative to its width
	private final double aspectRatio = 0.562037037;
	/**
	 * Smaller screen dimension passed through dpToPx, computed once when the fragment is
	 * constructed, so it stays fixed across rotations.
	 */
	private final double screenWidth = AppUtils.dpToPx(AppUtils.getScreenSize().getMin());
	/**
	 * Leaves room above the content for the player; for example a screenWidth of 1080 px gives
	 * about 607 px.
	 */
	private final double topPadding = screenWidth * aspectRatio;

	/**
	 * Adds one row per timeline entry to timelineContainer, ordered by the numeric value of its
	 * key; a null or empty map adds nothing. A non-numeric key makes Integer.parseInt throw
	 * NumberFormatException, which neither this method nor showVideoInfo catches.
	 */
	private void buildTimeline(HashMap<String, String> timeline) {
		if (timeline == null) {
			return;
		}

		if (timeline.size() == 0) {
			return;
		}

		// SparseArray keeps the entries ordered by their time key
		SparseArray<String> array = new SparseArray<>();
		for (Map.Entry<String, String> set :
				timeline.entrySet()) {
			array.put(Integer.parseInt(set.getKey()), set.getValue());
		}

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		// For example, keys "90" and "30" produce a row for 30 and then one for 90.
		for (int i = 0; i < array.size(); i++) {
			int key = array.keyAt(i);
			String title = array.get(key);

			// layoutInflater is set in onCreateView, so this only works after that has run.
			LinearLayout itemLayout = (LinearLayout) layoutInflater.inflate(R.layout.video_timeframe_element, null);

			// View.generateViewId exists only from API 17, so older devices use
			// AppUtils.generateViewId.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				itemLayout.setId(AppUtils.generateViewId());
			} else {
				itemLayout.setId(View.generateViewId());
			}

			// The first row hides its upper connector and the row at index size minus one hides
			// its lower one, so the line does not run past either end.
			if (i == 0) {
				itemLayout.findViewById(R.id.timelineTop).setVisibility(View.INVISIBLE);
			}

			if (i == timeline.size() - 1) {
				itemLayout.findViewById(R.id.timelineBottom).setVisibility(View.INVISIBLE);
			}

			TextView time = itemLayout.findViewById(R.id.time);
			time.setText(AppUtils.formatMinutes(key));

			TextView titleText = itemLayout.findViewById(R.id.title);
			titleText.setText(AppUtils.htmlToText(title));
			// Each row captures its own key, so a tap seeks to that entry's time.
			itemLayout.setOnClickListener(view -> onTimeframeClick(key, view));
			layout.addView(itemLayout);
		}

		timelineContainer.addView(layout);
	}

	private void bindViews() {
		contentLayout = rootView.findViewById(R.id.contentView);
		// Padding by topPadding keeps the content below the player area.
		contentLayout.setPadding(0, (int) topPadding, 0, 0);
		youTubeContainer = rootView.findViewById(R.id.youTubeContainer);
		scrollView = rootView.findViewById(R.id.scrollView);
		LinearLayout progressBar = rootView.findViewById(R.id.loadingBar);
		LinearLayout errorLayout = rootView.findViewById(R.id.network_error_layout);
		errorTitleView = rootView.findViewById(R.id.error_title);
		Button reloadButton = rootView.findViewById(R.id.reload_network_button);
		reloadButton.setOnClickListener(view -> onReloadClick(view));
		// Tab 0 is the content, 1 the loading bar and 2 the error layout; every selectTab call in
		// this class uses these indices.
		stateSwitcher = new TabSwitcher();
		stateSwitcher.addView(0, scrollView);
		stateSwitcher.addView(1, progressBar);
		stateSwitcher.addView(2, errorLayout);
		pairsView = rootView.findViewById(R.id.pairsView);
		dateView = rootView.findViewById(R.id.dateValueView);
		timelineContainer = rootView.findViewById(R.id.timelineTableView);
	}

	private void onTimeframeClick(int timeFrame, View view) {
		seekVideo(timeFrame);
	}

	/**
	 * Shows the loading bar and requests the data again; the presenter answers through
	 * showVideoInfo or showError.
	 */
	private void onReloadClick(View view) {
		stateSwitcher.selectTab(1);
		getPresenter().openVideo();
	}

	/**
	 * Does nothing until showVideoInfo has attached a player; the content is scrolled back to the
	 * top before seeking.
	 */
	private void seekVideo(int time) {
		if (videoPlayerFragment != null
				&& scrollView != null) {
			scrollView.scrollTo(0, 0);
			videoPlayerFragment.seekTo(time);
		}
	}

	@Override
	public void onOrientationChanged(boolean isLandscape) {
		super.onOrientationChanged(isLandscape);
		if (!isActivityAlive()) {
			return;
		}

		// Both views are null until onCreateView runs. In landscape both widths become the smaller
		// screen dimension in pixels, the same value as screenWidth; in portrait they fill the
		// parent.
		if (contentLayout != null
				&& youTubeContainer != null) {
			if (isLandscape) {
				contentLayout.getLayoutParams().width = AppUtils.dpToPx(AppUtils.getScreenSize().getMin());
				youTubeContainer.getLayoutParams().width = (int) screenWidth;
			} else {
				contentLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
				youTubeContainer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
			}
		}
	}

	@Override
	public void showError(int errorResId) {
		errorTitleView.setText(errorResId);
		stateSwitcher.selectTab(2);
	}

	@Override
	public void showVideoInfo(Profile info) {
		if (!isActivityAlive()) {
			return;
		}

		// Any exception while formatting the description or either date shows the error state and
		// returns before the player and timeline are set up.
		try {
			pairsView.setText(AppUtils.htmlToText(info.getDescription()));
			// Both dates are parsed with the yyyy-MM-dd HH:mm:ss pattern, shown as d MMM yyyy and
			// joined by a spaced dash.
			String date = AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "d MMM yyyy", info.getStartDate()) + "   —   " + AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "d MMM yyyy", info.getEndDate());
			dateView.setText(date);
		} catch (Exception e) {
			errorTitleView.setText(R.string.vote_condition_unknown);
			stateSwitcher.selectTab(2);
			return;
		}

		if (getActivity() != null
				&& getActivity().getSupportFragmentManager() != null) {
			// Reuses a player already registered under this tag in the activity's fragment
			// manager, so repeated calls put the same player back into youTubeContainer.
			videoPlayerFragment = (YouTubeVideoPlayerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("YouTubeVideoPlayerFragment");
			if (videoPlayerFragment == null) {
				videoPlayerFragment = new YouTubeVideoPlayerFragment();
			}
			videoPlayerFragment.setVideoId(info.getVideoId());
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.youTubeContainer, videoPlayerFragment, "YouTubeVideoPlayerFragment").commit();
		}

		buildTimeline(info.getTimeline());

        // The content tab is selected last, after the player and timeline are in place.
        stateSwitcher.selectTab(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.layoutInflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_anal_video_info, container, false);
		// Keeps this fragment instance, and so its fields, across configuration changes.
		setRetainInstance(true);
		bindViews();
		// stateSwitcher is created in bindViews, so that call must come first; loading stays
		// visible until the presenter responds.
		stateSwitcher.selectTab(1);
		getPresenter().load();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// bindViews creates a new switcher when the view is built again.
		stateSwitcher = null;
	}
}
