/*
 * A text view that uses a medium-weight sans-serif face in both constructors, falling back to bold
 * before Lollipop. setTextInBg sets new text through a PrecomputedTextCompat future, so the text
 * layout is computed off the UI thread. Text equal to the current text is skipped.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.text.PrecomputedTextCompat;

public class MediumTextView extends AppCompatTextView {

	public MediumTextView(Context context) {
		super(context);
		applyMediumTypeface();
	}

	public MediumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyMediumTypeface();
	}

	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	private void applyMediumTypeface() {
		try {
			// Before Lollipop this falls back to bold; any failure to set the face keeps the
			// default one.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				setTypeface(null, Typeface.BOLD);
			} else {
				setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			}
		} catch (Exception ignored) {
		}
	}

	public void setTextInBg(CharSequence text) {

		// An equal text, e.g. the same String set again, causes no new background work.
		if (getText().equals(text)) {
			return;
		}

		// Metrics are taken from this view at call time, so later font or size changes are not in
		// the result; a null executor makes PrecomputedTextCompat use its default background
		// executor.
		setTextFuture(PrecomputedTextCompat.getTextFuture(text, androidx.core.widget.TextViewCompat.getTextMetricsParams(this), null));
	}
}
