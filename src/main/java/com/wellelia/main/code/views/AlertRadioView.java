/*
 * A frame holding a single compound button that is not clickable or focusable and only shows a
 * label and a checked state. Both constructors call initViews, which builds and styles the button
 * in code. Its box is tinted with a passive color when unchecked and an accent color when checked.
 * setText and setValue forward straight to the button, so touches and focus are left to the frame
 * and its parents.
 */
package com.wellelia.main.code.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.wellelia.roboforex.R;

import app.util.AppUtils;

public class AlertRadioView extends FrameLayout {

	/**
	 * Created in initViews, so it is set after either constructor returns.
	 */
	private NonToggleCompoundButton checkBox;

	public AlertRadioView(Context context) {
		super(context);
		initViews(context);
	}

	public AlertRadioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	@SuppressLint("RestrictedApi")
	public void initViews(Context context) {

		checkBox = new NonToggleCompoundButton(context);
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		checkBox.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
		// With clicking and focus off, a tap cannot toggle the box; only setValue changes the
		// checked state.
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		checkBox.setFocusableInTouchMode(false);
		checkBox.setBackground(null);
		checkBox.setPadding(AppUtils.dpToPx(6f), 0, 0, 0);
		// ColorStateList takes the first row that matches, so the negated state_checked row
		// (unchecked) gets the passive color and the plain row (checked) gets the accent.
		int[][] states = new int[][]{
				new int[]{-android.R.attr.state_checked},
				new int[]{android.R.attr.state_checked}
		};
		int[] colors = new int[]{
				ContextCompat.getColor(context, R.color.colorPassiveControl),
				ContextCompat.getColor(context, R.color.colorAccentAlt)
		};
		ColorStateList colorStateList = new ColorStateList(states, colors);
		checkBox.setSupportButtonTintList(colorStateList);
		// The button spans the frame's width and wraps its own height.
		addView(checkBox, new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text) {
		checkBox.setText(text);
	}

	public void setValue(boolean value) {
		checkBox.setChecked(value);
	}
}
