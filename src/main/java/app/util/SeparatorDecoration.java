/*
 * RecyclerView decoration that adds extra space around the first and last adapter items and draws
 * a divider drawable under the visible rows. getItemOffsets uses either a single edge and size,
 * with left and right mirrored for right-to-left languages, or parallel arrays of edges and sizes,
 * plus an optional bottom spacing for every item. onDrawOver paints on top of the rows after they
 * are drawn. The setters choose which rows get a divider and whether the last row uses its own
 * drawable. Configuration is read on every layout and draw pass, so a setter takes effect on the
 * next one.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LanguagePrefs;

import resources.LocaleConstants;

public class SeparatorDecoration extends RecyclerView.ItemDecoration
{
    private final Drawable divider;
    private Drawable lastDivider;
    private int dividerSize;
    private boolean showSecondLast = true;
    private boolean showLast = true;
    private boolean showFirst = true;
    private boolean onlyFirst = false;
    /**
     * Null when the array constructor is used, which turns off the single-edge branch; NONE
     * matches neither branch.
     */
    private Edge edge;
    private int[] sizes;
    private Edge[] edges;
    private int bottomSpacing;
    private int excludedPosition = 0;
    private int[] excludedPositions;

    public SeparatorDecoration(Drawable divider, int dividerSize, Edge edge)
    {
        this.divider = divider;
        this.dividerSize = dividerSize;
        this.edge = edge;
    }

    public SeparatorDecoration(Drawable divider, int[] sizes, Edge[] edges)
    {
        this.divider = divider;
        this.sizes = sizes;
        this.edges = edges;
    }

    public SeparatorDecoration(Drawable divider)
    {
        this.divider = divider;
        this.dividerSize = 0;
        this.edge = Edge.NONE;
    }

    public enum Edge
    {
        TOP,
        BOTTOM,
        RIGHT,
        LEFT,
        NONE;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Applies to every item, but the first or last item loses it when an edge branch below
        // matches.
        if(bottomSpacing != 0) {
            outRect.bottom = bottomSpacing;
        }
        // Example: edge BOTTOM, dividerSize 16 and five items. Only position 4 gets bottom 16,
        // with top, left and right set to 0, and that replaces any bottomSpacing it had.
        if (edge != null)
        {
            // This handles the item where parent.getChildAdapterPosition(view) equals state.getItemCount() - 1. For right-to-left
            // languages the RIGHT size goes to the left side.
            if ((edge == Edge.RIGHT || edge == Edge.BOTTOM) && parent.getChildAdapterPosition(view) == state.getItemCount() -1)
            {
                outRect.bottom = edge == Edge.BOTTOM ? dividerSize: 0;
                outRect.top = 0;
                if (AppUtils.containsAny(LanguagePrefs.getLanguage(), LocaleConstants.RTL_LANGUAGES)) {
                    outRect.right = 0;
                    outRect.left = edge == Edge.RIGHT ? dividerSize: 0;
                } else {
                    outRect.right = edge == Edge.RIGHT ? dividerSize : 0;
                    outRect.left = 0;
                }
            }
            // This handles the item where parent.getChildAdapterPosition(view) is 0, again mirroring LEFT and right for
            // right-to-left languages.
            if ((edge == Edge.TOP || edge == Edge.LEFT) && parent.getChildAdapterPosition(view) == 0)
            {
                // The first item's bottom is forced to 0 here, so bottomSpacing is dropped for it
                // too.
                outRect.bottom = 0;
                outRect.top = edge == Edge.TOP ? dividerSize: 0;
                if (AppUtils.containsAny(LanguagePrefs.getLanguage(), LocaleConstants.RTL_LANGUAGES)) {
                    outRect.right = edge == Edge.LEFT ? dividerSize: 0;
                    outRect.left = 0;
                } else {
                    outRect.right = 0;
                    outRect.left = edge == Edge.LEFT ? dividerSize: 0;
                }
            }
        }
        // Array mode is skipped when either array is null or their lengths differ, and it never
        // mirrors for right-to-left languages.
        if (edges != null && sizes != null && edges.length == sizes.length)
        {
            for (int i = 0; i < edges.length; i++)
            {
                // These locals shadow the fields of the same names for the rest of the loop body.
                int dividerSize = sizes[i];
                Edge edge = edges[i];
                // Pairs are applied in array order, and each match writes both sides of its group.
                // With edges {TOP, LEFT} and sizes {8, 4}, the first item ends with top 0 and left
                // 4.
                if ((edge == Edge.RIGHT || edge == Edge.BOTTOM) && parent.getChildAdapterPosition(view) == state.getItemCount() -1)
                {
                    outRect.bottom = edge == Edge.BOTTOM ? dividerSize: 0;
                    outRect.right = edge == Edge.RIGHT ? dividerSize: 0;
                }
                if ((edge == Edge.TOP || edge == Edge.LEFT) && parent.getChildAdapterPosition(view) == 0)
                {
                    outRect.top = edge == Edge.TOP ? dividerSize: 0;
                    outRect.left = edge == Edge.LEFT ? dividerSize: 0;
                }
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        // Nothing is drawn when both drawables are null. With only lastDivider set, the check
        // below lets just the last attached child through.
        if (divider == null && lastDivider == null)
        {
            return;
        }
        Drawable divider;
        int left, top, right, bottom;
        // Dividers span the parent's width inside its horizontal padding.
        left = parent.getPaddingLeft();
        right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // i indexes the currently attached children, not adapter positions, so first, last and
        // second-last here mean rows on screen.
        for (int i = 0; i < childCount; i++)
        {
            if ((this.divider == null && lastDivider != null && i != childCount - 1) || (onlyFirst && i != 0))
            {
                continue;
            }
            if (!showFirst && i == 0)
            {
                continue;
            }
            if (!showLast && i == childCount - 1)
            {
                continue;
            }
            if (!showSecondLast && i == childCount - 2)
            {
                continue;
            }
            View child = parent.getChildAt(i);
            if (excludedPositions != null && excludedPositions.length > 0)
            {
                int position = parent.getChildAdapterPosition(child);
                // A divider is skipped both under the item before an excluded position and under
                // the excluded item itself, so excluding 3 removes the dividers under adapter
                // positions 2 and 3.
                if (AppUtils.intArrayContains(excludedPositions, position + 1) || AppUtils.intArrayContains(excludedPositions, position))
                {
                    continue;
                }
            }
            // Zero means no single exclusion, so position 0 can only be excluded through
            // setExcludedPositions.
            if (excludedPosition != 0)
            {
                int position = parent.getChildAdapterPosition(child);
                if (excludedPosition == position + 1 || excludedPosition == position)
                {
                    continue;
                }
            }
            // The last attached child uses lastDivider when one is set. Otherwise this.divider is
            // used, and the early return and the skip above keep it non-null here.
            divider = (i == childCount - 1 && lastDivider != null) ? lastDivider : this.divider;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height. It is painted over whatever lies there unless the
            // offsets leave room.
            top = child.getBottom() + params.bottomMargin;
            bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void setBottomSpacing(int bottomSpacing)
    {
        this.bottomSpacing = bottomSpacing;
    }

    public void setShowFirst(boolean show)
    {
        this.showFirst = show;
    }

    public void setLastDivider(Drawable lastDivider)
    {
        // Setting a last divider also turns showLast back on, so setShowLast(false) has to come
        // afterwards if the last row should stay bare.
        this.showLast = true;
        this.lastDivider = lastDivider;
    }

    public void setShowLast(boolean show)
    {
        this.showLast = show;
    }

    public void setShowSecondLast(boolean show)
    {
        this.showSecondLast = show;
    }

    public void setExcludedPosition(int position)
    {
        this.excludedPosition = position;
    }

    public void setExcludedPositions(int[] positions)
    {
        this.excludedPositions = positions;
    }

    public void setExcludedPositions(Integer[] positions)
    {
        // Each element is unboxed, so a null element throws NullPointerException.
        int[] localPositions = new int[positions.length];
        for (int i = 0; i < positions.length; i++)
        {
            localPositions[i] = positions[i];
        }
        this.excludedPositions = localPositions;
    }
}
