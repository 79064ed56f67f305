/*
 * A TextInputLayout that adds a one-shot error display and custom styling of the error label. The
 * constructor reads three app attributes: centered, all caps and text size. applyErrorStyle
 * applies them to the superclass's error TextView when errors are enabled, or when a style setter
 * runs while an error is shown. showError and clearError pair up around errorShown: only the first
 * showError after a clear has any effect. It swaps the edit text's background and hint color to
 * error resources, and clearError restores the normal ones. setError and drawableStateChanged are
 * wrapped so the edit text background keeps the color filter it had before the superclass call.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.drawable.DrawableCompat;

import com.wellelia.roboforex.R;
import com.google.android.material.textfield.TextInputLayout;


import app.util.AppUtils;
import app.util.LogUtil;

import app.core.LayoutParamsFactory;

public class CHTextInputLayout extends TextInputLayout {

	private boolean inputErrorCenter;
	private boolean inputErrorAllCaps;
	/**
	 * A value of 0 or less leaves the superclass text size in place.
	 */
	private int inputErrorTextSize;
	/**
	 * True between showError and clearError; while set, further showError calls are ignored.
	 */
	private boolean errorShown;
	/**
	 * Pixels for a size read from XML; setInputErrorTextSize switches it to sp.
	 */
	private int errorTextSizeUnit;

	public CHTextInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inputErrorCenter = false;
		inputErrorAllCaps = false;
		inputErrorTextSize = -1;
		errorTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
		errorShown = false;
		readAttributes(context, attrs);
		// Errors enabled in XML were styled by the superclass constructor before these fields were set.
		if (isErrorEnabled()) applyErrorStyle();
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null && attrs.getAttributeCount() > 0) {
			inputErrorCenter = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "input_error_center", inputErrorCenter);
			inputErrorAllCaps = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "input_error_all_caps", inputErrorAllCaps);
			// The size is read as a pixel dimension, which is why the unit defaults to pixels;
			// e.g. 12sp at density 3 is stored as 36.
			TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CHTextInputLayout, 0, 0);
			try {
				// Read as a pixel size, and the array is recycled even if reading
				// fails.
				inputErrorTextSize = typedArray.getDimensionPixelSize(R.styleable.CHTextInputLayout_input_error_text_size, inputErrorTextSize);
			} finally {
				typedArray.recycle();
			}
		}
	}

	private void applyErrorStyle() {
		try {
			// The superclass's own error label id; if the label is missing or its parent is not a
			// FrameLayout, the exception is logged and no styling is applied.
			TextView textView = findViewById(R.id.textinput_error);
			FrameLayout frameLayout = (FrameLayout) (textView.getParent());
			// Makes the label's container fill the width, so centered gravity spans the whole
			// field.
			frameLayout.setLayoutParams(LayoutParamsFactory.linearLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			if (inputErrorCenter) {
				textView.setGravity(Gravity.CENTER);
			}
			if (inputErrorAllCaps) {
				textView.setAllCaps(true);
			}
			if (inputErrorTextSize > 0) {
				textView.setTextSize(errorTextSizeUnit, inputErrorTextSize);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	private void setBackgroundColorFilter(ColorFilter filter) {
		if (getEditText() != null && getEditText().getBackground() != null) {
			getEditText().getBackground().setColorFilter(filter);
		}
	}

	private ColorFilter getBackgroundDefaultColorFilter() {
		if (getEditText() != null && getEditText().getBackground() != null) {
			return DrawableCompat.getColorFilter(getEditText().getBackground());
		} else {
			return null;
		}
	}

	public void showError(String errorMessage) {
		// A message is ignored when it is null, when the layout already shows error text, or when
		// an earlier showError has not yet been cleared; clearError must run before a new message
		// can appear.
		if (errorMessage == null || getError() != null || errorShown) {
			return;
		}
		EditText editText = getEditText();
		if (editText == null || editText.getContext() == null) {
			return;
		}
		errorShown = true;
		// A blank message shows no text but still switches the background, hint color and hint
		// style to their error versions.
		if (errorMessage.trim().equals("")) {
			setError(null);
			editText.setBackground(ContextCompat.getDrawable(editText.getContext(), R.drawable.authorize_error_edittext_bg));
			editText.setHintTextColor(ContextCompat.getColor(editText.getContext(), R.color.colorError));
			setHintTextAppearance(R.style.error_appearance);
		} else {
			setError(AppUtils.fromHtml(errorMessage));
			editText.setBackground(ContextCompat.getDrawable(editText.getContext(), R.drawable.authorize_error_edittext_bg));
			editText.setHintTextColor(ContextCompat.getColor(editText.getContext(), R.color.colorError));
			setHintTextAppearance(R.style.error_appearance);
		}
	}

	public void clearError() {
		// Does nothing unless showError took effect, so calling it repeatedly is harmless.
		if (!errorShown) {
			return;
		}
		EditText editText = getEditText();
		if (editText == null || editText.getContext() == null) {
			return;
		}
		if (errorShown) {
			errorShown = false;
			setError(null);
			editText.setBackground(ContextCompat.getDrawable(editText.getContext(), R.drawable.authorize_edittext_bg));
			editText.setHintTextColor(ContextCompat.getColor(editText.getContext(), R.color.colorAuthorizeHintText));
			setHintTextAppearance(0);
		}
	}

	@Override
	protected void drawableStateChanged() {
		// The filter is captured before the superclass updates drawable states and put back
		// afterwards; a missing edit text or background gives null, which the setter then skips.
		ColorFilter defaultColorFilter = getBackgroundDefaultColorFilter();
		super.drawableStateChanged();
		setBackgroundColorFilter(defaultColorFilter);
	}

	@Override
	public void setError(CharSequence errorText) {
		ColorFilter defaultColorFilter = getBackgroundDefaultColorFilter();
		// Same capture-and-restore around the error change as in drawableStateChanged.
		super.setError(errorText);
		setBackgroundColorFilter(defaultColorFilter);
	}

	@Override
	public void setErrorEnabled(boolean enabled) {
		super.setErrorEnabled(enabled);
		// Only enabling errors restyles the label; disabling stops after the superclass call.
		if (!enabled) {
			return;
		}
		applyErrorStyle();
	}

	public void setInputErrorAllCaps(boolean inputErrorAllCaps) {
		this.inputErrorAllCaps = inputErrorAllCaps;
		// The new value is applied at once only while an error is shown; otherwise it waits for
		// the next applyErrorStyle call.
		if (errorShown) {
			applyErrorStyle();
		}
	}

	public void setInputErrorCenter(boolean inputErrorCenter) {
		this.inputErrorCenter = inputErrorCenter;
		if (errorShown) {
			applyErrorStyle();
		}
	}

	public void setInputErrorTextSize(int inputErrorTextSize) {
		this.inputErrorTextSize = inputErrorTextSize;
		// Sizes from code are in sp and sizes from XML in px; e.g. setInputErrorTextSize(12) means
		// 12sp.
		this.errorTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;
		if (errorShown) {
			applyErrorStyle();
		}
	}
}
