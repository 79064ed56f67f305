package com.wellelia.main.code.base.settings;

import android.content.Context;

import androidx.preference.Preference;

import com.wellelia.roboforex.R;

/**
 * Preference whose only setup is passing R.layout.view_divider to setLayoutResource.
 */
public class BaseSettingsPreferenceDivider extends Preference
{
    public BaseSettingsPreferenceDivider(Context context)
    {
        super(context);

        setLayoutResource(R.layout.view_divider);
    }
}
