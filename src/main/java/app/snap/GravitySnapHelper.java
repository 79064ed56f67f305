package app.snap;

import android.os.Build;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * Snap helper to align the recyclerview like either START | END | TOP | BOTTOM
 */
public class GravitySnapHelper extends LinearSnapHelper {

    /**
     * Direction of alignment.
     * Can be {@link Gravity#START | Gravity#END | Gravity#TOP | Gravity#BOTTOM}
     */
    private int gravity;

    /**
     * Set only when gravity is START or END, and only on API 17 and above. Otherwise it stays
     * false.
     */
    private boolean isRtl;
    /**
     * Both helpers are created on first use and then reused for every later layout manager passed
     * in. They are never reset.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    /**
     * Initialize the @{@link SnapPositionListener} to get the snap position callbacks
     */
    private SnapPositionListener positionListener;

    /**
     * Written by findSnapView() and by the scroll listener; nothing shown here reads it.
     */
    private boolean isSnapped;

    /**
     * Initialize the gravity
     * @param gravity START | END | TOP | BOTTOM
     * @param positionListener custom snap position listener.
     */
    public GravitySnapHelper(int gravity, SnapPositionListener positionListener) {
        // Only these four constants are accepted. Any other value, including a combination of
        // them, throws before any field is set.
        if (gravity != Gravity.START && gravity != Gravity.END && gravity != Gravity.BOTTOM && gravity != Gravity.TOP) {
            throw new IllegalArgumentException("Invalid gravity value. Use START | END | BOTTOM | TOP constants");
        }
        this.gravity = gravity;
        this.positionListener = positionListener;
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // Lazily cached. A different layout manager passed later still gets the helper built for
        // the first one.
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    @NonNull
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Calculate distance to the start of the list or the top
     * @param targetView list item view
     * @return distance
     */
    private int distanceToStart(View targetView, OrientationHelper helper, boolean fromEnd) {
        // In RTL the call is handed to distanceToEnd with fromStart set to true, so that call
        // cannot hand it back. There is at most one hop, never a loop.
        if (isRtl && !fromEnd) {
            return distanceToEnd(targetView, helper, true);
        }
        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    /**
     * Calculate distance to the end of the list or the bottom
     * @param targetView item list view
     * @return distance
     */
    private int distanceToEnd(View targetView, OrientationHelper helper, boolean fromStart) {
        // This is the mirror of distanceToStart. The true flag stops the two methods from
        // recursing into each other more than once.
        if (isRtl && !fromStart) {
            return distanceToStart(targetView, helper, true);
        }
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    /**
     * Find the BOTTOM or the END of the list.
     * @param layoutManager current layoutManager of the recyclerview
     * @param helper instance of OrientationHelper
     * @return view that is aligned to END | BOTTOM
     */
    private View findEndView(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull OrientationHelper helper) {
        // Only LinearLayoutManager is handled. Any other layout manager yields null, so nothing is
        // snapped.
        if(layoutManager instanceof LinearLayoutManager) {

            int lastChild = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if(lastChild == RecyclerView.NO_POSITION)
                return null;

            View lastChildView = layoutManager.findViewByPosition(lastChild);
            // This is the ratio of two helper measurements of the last item. For example, 60 / 100
            // = 0.6 keeps the item, while 40 / 100 = 0.4 falls back to the previous position. A
            // zero denominator gives Infinity or NaN, and NaN fails the > 0.5 test.
            float visibleAreaPercent;
            if (isRtl) {
                visibleAreaPercent = helper.getDecoratedEnd(lastChildView) / (float) helper.getDecoratedMeasurement(lastChildView);
            } else {
                visibleAreaPercent = (helper.getTotalSpace() - helper.getDecoratedStart(lastChildView)) / (float) helper.getDecoratedMeasurement(lastChildView);
            }

            // When findFirstCompletelyVisibleItemPosition() returns 0, the method returns null
            // whatever the ratio is. The name describes the position check, not the item contents.
            boolean isLastItemEmpty = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;

            if (visibleAreaPercent > 0.5f && !isLastItemEmpty) {
                return lastChildView;
            } else if (isLastItemEmpty) {
                return null;
            } else {
                // Steps back one position from the last child when less than half of it measures
                // as visible.
                return layoutManager.findViewByPosition(lastChild - 1);
            }
        }
        return null;
    }

    /**
     * Find the TOP or the START of the list.
     * TOP for vertical lists or START for horizontal lists in LTR languages
     * END for horizontal lists in RTL languages
     * @param layoutManager current layoutManager of the recyclerview
     * @param helper instance of OrientationHelper
     * @return view that is aligned to START | TOP
     */
    private View findStartView(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull OrientationHelper helper) {
        if(layoutManager instanceof LinearLayoutManager) {
            int firstChild = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            if(firstChild == RecyclerView.NO_POSITION)
                return null;

            View firstChildView = layoutManager.findViewByPosition(firstChild);
            float visibleAreaPercent;
            if (isRtl) {
                visibleAreaPercent = (helper.getTotalSpace() - helper.getDecoratedStart(firstChildView)) / (float) helper.getDecoratedMeasurement(firstChildView);
            } else {
                visibleAreaPercent = helper.getDecoratedEnd(firstChildView) / (float) helper.getDecoratedMeasurement(firstChildView);
            }

            // When findLastCompletelyVisibleItemPosition() equals the last index, getItemCount() - 1,
            // the result is null before the ratio is considered.
            boolean isLastItemEmpty = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() ==
                    layoutManager.getItemCount() - 1;
            if (visibleAreaPercent > 0.5f && !isLastItemEmpty) {
                return firstChildView;
            } else if (isLastItemEmpty) {
                return null;
            } else {
                // Steps forward one position when the first child measures half or less.
                return layoutManager.findViewByPosition(firstChild + 1);
            }
        }
        return null;
    }

    /**
     * Get the target item position based on the {@link #gravity param}
     * @param view recyclerview that needs to be snapped
     * @return target item position
     */
    private int getTargetPosition(@NonNull RecyclerView view) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        // Stays NO_POSITION for non-linear layout managers, so they produce no listener
        // callback.
        int pos = RecyclerView.NO_POSITION;
        if (layoutManager instanceof LinearLayoutManager) {
            if (gravity == Gravity.START || gravity == Gravity.TOP) {
                pos = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            } else if (gravity == Gravity.END || gravity == Gravity.BOTTOM) {
                pos = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            }

        }
        return pos;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // A new fling or settle clears the snapped flag before the next findSnapView() call
            // sets it again.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                isSnapped = false;
            }
            // The listener fires only on IDLE, and only for a valid position taken from
            // findFirstCompletelyVisibleItemPosition() or findLastCompletelyVisibleItemPosition(),
            // according to gravity.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (positionListener != null) {
                    int pos = getTargetPosition(recyclerView);
                    if (pos != RecyclerView.NO_POSITION) {
                        positionListener.onSnapPositionChanged(pos);
                    }
                    isSnapped = false;
                }
            }
        }
    };

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        if (recyclerView != null) {
            if (gravity == Gravity.START || gravity == Gravity.END) {
                // getLayoutDirection needs API 17. Older devices always use the left-to-right
                // branches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isRtl = recyclerView.getContext().getResources().getConfiguration().getLayoutDirection()
                            == View.LAYOUT_DIRECTION_RTL;
                }
            }
            // The scroll listener is added only when a listener was given at construction. Without
            // one, no position callbacks are ever made.
            if (positionListener != null) {
                recyclerView.addOnScrollListener(scrollListener);
            }
        }
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    @NonNull
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Index 0 holds the first-axis offset and index 1 the second. An axis that
        // canScrollHorizontally() or canScrollVertically() rejects stays 0.
        int out[] = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            if (gravity == Gravity.START) {
                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager), false);
            } else {
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager), false);
            }
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            if (gravity == Gravity.TOP) {
                out[1] = distanceToEnd(targetView, getVerticalHelper(layoutManager), false);
            } else {
                out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager), false);
            }
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    @Nullable
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snapView = null;

        // Any layout manager other than LinearLayoutManager returns null.
        if (layoutManager instanceof LinearLayoutManager) {
            if (gravity == Gravity.TOP) {
                snapView = findStartView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.BOTTOM) {
                snapView = findEndView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.START) {
                snapView = findStartView(layoutManager, getHorizontalHelper(layoutManager));
            } else if (gravity == Gravity.END) {
                snapView = findEndView(layoutManager, getHorizontalHelper(layoutManager));
            }
        }

        // The flag mirrors whether a snap target was found on this call.
        isSnapped = snapView != null;
        return snapView;
    }

    public interface SnapPositionListener {
        void onSnapPositionChanged(int position);
    }
}
