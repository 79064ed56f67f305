/*
 * An image view that, with adjustViewBounds on, sizes itself from the drawable's aspect ratio when
 * exactly one dimension is fixed. setAdjustViewBounds records the flag in a field that onMeasure
 * reads. With no drawable, the flag off, or both or neither dimension exact, measuring falls back
 * to the ImageView rules. If any ancestor delays its children's pressed state, the computed size
 * is used uncapped. Otherwise each side is capped at its spec size.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class AdjustableImageView extends AppCompatImageView {

	/**
	 * Has no initializer, so a value stored through setAdjustViewBounds while the superclass
	 * constructor runs is not reset afterwards.
	 */
	boolean adjustViewBounds;

	public AdjustableImageView(Context context) {
		super(context);
	}

	public AdjustableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	/**
	 * Climbs the parents while they are ViewGroups and returns true at the first one whose
	 * shouldDelayChildPressedState is true; it returns false at the root or at a parent that is
	 * not a ViewGroup.
	 */
	private boolean hasPressDelayedAncestor() {
		ViewParent parent = getParent();
		while (parent != null && parent instanceof ViewGroup) {
			if (((ViewGroup) parent).shouldDelayChildPressedState()) {
				return true;
			}
			parent = parent.getParent();
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		if (this.adjustViewBounds) {
			int dWidth = drawable.getIntrinsicWidth();
			int dHeight = drawable.getIntrinsicHeight();
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
				int imageHeight = heightSize;
				// Width follows the drawable ratio; e.g. a 200x100 drawable with an exact height
				// of 300 gives a width of 600.
				int imageWidth = dWidth * imageHeight / dHeight;
				if (hasPressDelayedAncestor()) {
					setMeasuredDimension(imageWidth, imageHeight);
				} else {
					// The computed width is cut to the spec width; e.g. a width limit of 400 turns
					// 600x300 into 400x300.
					setMeasuredDimension(Math.min(imageWidth, widthSize), Math.min(heightSize, imageHeight));
				}
			} else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
				int imageWidth = widthSize;
				// Height follows the drawable ratio; e.g. a 200x100 drawable with an exact width
				// of 400 gives a height of 200.
				int imageHeight = dHeight * imageWidth / dWidth;
				if (hasPressDelayedAncestor()) {
					setMeasuredDimension(imageWidth, imageHeight);
				} else {
					setMeasuredDimension(Math.min(widthSize, imageWidth), Math.min(imageHeight, heightSize));
				}
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
			// Returning here skips the superclass measure, which would otherwise replace the size
			// just set.
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		this.adjustViewBounds = adjustViewBounds;
		super.setAdjustViewBounds(adjustViewBounds);
	}
}
