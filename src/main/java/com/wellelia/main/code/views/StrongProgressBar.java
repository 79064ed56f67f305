package com.wellelia.main.code.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.wellelia.roboforex.R;

/**
 * Progress bar wrapper. It can be set to white one, or accented.
 */
public class StrongProgressBar extends ProgressBar {

    private boolean forceWhite;

    /**
     * Creates a new bar from the given attributes/context pair and applies them.
     */
    public StrongProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reset before the attributes are read, so a missing force_white attribute leaves the
        // accent style in place.
        forceWhite = false;
        applyAttributes(attrs);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Overrides rendering to improve performance.
        return false;
    }

    /**
     * Reads the variables from attributes and applies them to the views drawable.
     */
    void applyAttributes(AttributeSet attr) {
        if (attr != null && attr.getAttributeCount() > 0) {
            forceWhite = attr.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "force_white", false);
        }

        // On M and newer the existing indeterminate drawable is tinted white in place. Older
        // releases swap in a prebuilt resource below instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceWhite) {
            Drawable wrapDrawable = DrawableCompat.wrap(getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getContext(), android.R.color.white));
            setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        }

        // Accent is the default. This value is only read on releases before M.
        int colorRes = R.drawable.progress_bar_accent;

        // Before M the whole indeterminate drawable is replaced with the white or accent resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (forceWhite) {
                colorRes = R.drawable.progress_bar_white;
            }

            // Updates the progress bar (legacy only).
            this.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), colorRes));
        }
    }
}
