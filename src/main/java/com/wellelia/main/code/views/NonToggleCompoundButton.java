package com.wellelia.main.code.views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Special compound button, which does not toggle itself.
 */
public class NonToggleCompoundButton extends AppCompatRadioButton {

    /**
     * Creates a new instance of the button.
     *
     * @param context Application context object.
     */
    public NonToggleCompoundButton(Context context) {
        super(context);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Overrides rendering to improve performance.
        return false;
    }

    /**
     * No active toggle on normal view.
     */
    @Override
    public void toggle() {
        // Left empty so that calls to toggle leave the checked state unchanged.
        return;
    }
}
