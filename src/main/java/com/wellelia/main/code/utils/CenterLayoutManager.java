/*
 * A LinearLayoutManager whose smooth scrolls end with the target item centered in the
 * RecyclerView. smoothScrollToPosition first jumps straight to two positions before the target. It
 * then hands the rest to a centering smooth scroller, which gets its distance from
 * calculateDtToFit and its pace from calculateSpeedPerPixel. Predictive item animations are turned
 * off.
 */
package com.wellelia.main.code.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {

	public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		// The instant jump leaves only a short distance for the animation; e.g. a target of 10
		// jumps to 8 first, and targets 0 and 1 pass -2 and -1.
		recyclerView.scrollToPosition(position - 2);
		RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}

	@Override
	public void scrollToPosition(int position) {
		super.scrollToPosition(position);
	}

	@Override
	public boolean supportsPredictiveItemAnimations() {
		return false;
	}

	// Scrolls so that the target item ends up centered in the list
	private static class CenterSmoothScroller extends LinearSmoothScroller {

		CenterSmoothScroller(Context context) {
			super(context);
		}

		@Override
		public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
			// Gives the gap between the centers of the parent box and the child view and ignores
			// snapPreference; e.g. box 0..1000 and view 700..900 gives 500 - 800 = -300, moving
			// the view 300 px toward the start.
			return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
		}

		@Override
		protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
			// Milliseconds per pixel, 5 divided by the screen density; e.g. 5/480 ≈ 0.0104 ms per
			// pixel, so 1000 px takes about 10 ms.
			return 5f / displayMetrics.densityDpi;
		}
	}
}
