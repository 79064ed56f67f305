/*
 * A ListPreference whose two constructors each set the base_settings_preference_element row layout
 * right after the superclass constructor, so the row is used whichever constructor inflation
 * picks.
 */
package com.wellelia.main.code.base.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.wellelia.roboforex.R;

/**
 * List preference with the row layout of BaseSettingsPreference.
 */
public class BaseSettingsPreferenceList extends ListPreference
{
    public BaseSettingsPreferenceList(Context context)
    {
        super(context);

        setLayoutResource(R.layout.base_settings_preference_element);
    }

    public BaseSettingsPreferenceList(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setLayoutResource(R.layout.base_settings_preference_element);
    }
}
