/*
 * A NumberPicker that, only on versions before Lollipop, restyles itself after construction by
 * reaching NumberPicker's private fields through reflection. setDividerColor replaces the
 * selection divider drawable with a solid color. tintSelectorWheel gives the first EditText child
 * and the wheel's private paint the same color, size and typeface, so the drawn neighbors match
 * the value being edited. On newer versions nothing changes. A failure in either step is caught
 * and printed, leaving the stock look for that step.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import com.wellelia.roboforex.R;

import java.lang.reflect.Field;

public class StrongNumberPicker extends NumberPicker {

	public StrongNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyLegacyStyle();
	}

	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	private void applyLegacyStyle() {

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			setDividerColor();
			tintSelectorWheel();
		}
	}

	private void setDividerColor() {
		try {
			// getDeclaredField throws NoSuchFieldException rather than returning null, so a
			// missing field ends up in the catch block.
			Field dividerField = NumberPicker.class.getDeclaredField("mSelectionDivider");
			if (dividerField != null) {
				dividerField.setAccessible(true);
				ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorNumberPickerDivider));
				dividerField.set(this, colorDrawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void tintSelectorWheel() {

		//tint selector wheel
		int selectorWheelColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryText);
		Paint paint;
		// The picker's text field is one of its children; the count is read once before the
		// search.
		int count = this.getChildCount();

		try {
			Field selectorWheelPaintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
			if (selectorWheelPaintField != null) {
				selectorWheelPaintField.setAccessible(true);
			} else {
				return;
			}
			// Only the first EditText child is styled, and the method then returns.
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child instanceof EditText) {
					((EditText) child).setTextColor(selectorWheelColor);
					((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					paint = (Paint) selectorWheelPaintField.get(this);
					paint.setColor(selectorWheelColor);
					// getTextSize returns pixels, which is the unit Paint expects; e.g. 16 sp at
					// density 2 gives 32 px.
					paint.setTextSize(((EditText) child).getTextSize());
					paint.setTypeface(((EditText) child).getTypeface());
					// Redraws so the wheel immediately uses the new paint.
					invalidate();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
