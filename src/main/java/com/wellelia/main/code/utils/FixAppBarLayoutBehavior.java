/*
 * An AppBarLayout behavior that ends a fling-driven nested scroll once the app bar reaches either
 * end of its range. Both nested-scroll callbacks let the superclass move the bar first and then
 * pass a vertical delta to updateOverscrollState, which checks the offset that results. Pre-scroll
 * passes the requested dy, while onNestedScroll passes only what the scrolling child left
 * unconsumed.
 */
package com.wellelia.main.code.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

	public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixAppBarLayoutBehavior() {
		super();
	}

	// Stops a non-touch (fling) nested scroll once the app bar is fully expanded or collapsed
	private void updateOverscrollState(int dy, AppBarLayout appBarLayout, View target, int type) {
		if (type == ViewCompat.TYPE_NON_TOUCH) {
			final int offset = getTopAndBottomOffset();
			// An offset of 0 is fully expanded and -totalScrollRange is fully collapsed; e.g. with
			// a range of 200, a positive dy stops the fling at offset -200 and a negative dy stops
			// it at 0.
			if ((dy < 0 && offset == 0) || (dy > 0 && offset == -appBarLayout.getTotalScrollRange())) {
				ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
			}
		}
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
		// The superclass must move the bar before the check, so the offset read next already
		// includes this step.
		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
		updateOverscrollState(dy, child, target, type);
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
		updateOverscrollState(dyUnconsumed, child, target, type);
	}
}
