package com.wellelia.main.code.views;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.widget.TextViewCompat;

/**
 * A text view which can precompute its text.
 * <p>
 * For this purpose it precalculates the layout measures in
 * a background thread to set them in the main thread.
 */
public class AsyncTextView extends AppCompatTextView {

    /**
     * Creates a new text view with the given context.
     *
     * @param context Context of the application.
     */
    public AsyncTextView(@NonNull Context context) {
        super(context);
        initView();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Overrides rendering to improve performance.
        return false;
    }

    /**
     * Precomputes the text in the background and sets it.
     *
     * @param text Text to render on the screen.
     */
    public void setTextInBg(CharSequence text) {
        // Skips the background layout work when the text is unchanged.
        if (getText().equals(text)) {
            return;
        }

        // Metrics params are captured now, so style changes must come before this call. A null
        // executor uses the library's default background executor.
        setTextFuture(PrecomputedTextCompat.getTextFuture(text, TextViewCompat.getTextMetricsParams(this), null));
    }

    private void initView() {
    }
}
