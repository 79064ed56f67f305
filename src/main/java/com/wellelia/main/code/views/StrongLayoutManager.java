/*
 * A LinearLayoutManager whose smooth scroll uses a plain LinearSmoothScroller with a fixed speed
 * of 5 ms per inch. It uses the default snapping and does not jump first, unlike
 * CenterLayoutManager. Predictive item animations are turned off.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class StrongLayoutManager extends LinearLayoutManager {

	public StrongLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				// Delegates unchanged, so the scroll direction comes from the layout manager as
				// usual.
				return super.computeScrollVectorForPosition(targetPosition);
			}

			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				// Five divided by the density is 5 ms per inch; e.g. 2000 px on a 400 dpi screen
				// takes 25 ms.
				return 5f / displayMetrics.densityDpi;
			}
		};

		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}

	@Override
	public boolean supportsPredictiveItemAnimations() {
		return false;
	}
}
