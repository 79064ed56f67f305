/*
 * A RecyclerView that only forwards its three constructors and turns off overlapping rendering.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView of the app's lists.
 */
public class StrongRecyclerView extends RecyclerView {

    public StrongRecyclerView(Context context) {
        super(context);
    }

    public StrongRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrongRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning false tells the framework it need not draw this view into an offscreen layer when
     * its alpha is below 1, so children are blended one by one and may look different where they
     * overlap.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
