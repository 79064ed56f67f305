/*
 * Gives settings screens a category drawn with the app's own layout, which the constructor sets
 * right after the superclass constructor, so every instance built here uses it.
 */
package com.wellelia.main.code.base.settings;

import android.content.Context;

import androidx.preference.PreferenceCategory;

import com.wellelia.roboforex.R;

/**
 * Category whose only setup is passing R.layout.base_settings_preference_category_element to setLayoutResource.
 */
public class BaseSettingsPreferenceCategory extends PreferenceCategory
{
    public BaseSettingsPreferenceCategory(Context context)
    {
        super(context);

        setLayoutResource(R.layout.base_settings_preference_category_element);
    }
}
