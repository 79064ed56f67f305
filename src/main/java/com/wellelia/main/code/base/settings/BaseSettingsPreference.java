package com.wellelia.main.code.base.settings;

import android.content.Context;

import androidx.preference.Preference;

import com.wellelia.roboforex.R;

/**
 * Preference that passes R.layout.base_settings_preference_element to setLayoutResource and can swap its summary
 * text between an on and an off value.
 */
public class BaseSettingsPreference extends Preference
{
    private String onSummary;
    private String offSummary;

    public BaseSettingsPreference(Context context)
    {
        super(context);

        setLayoutResource(R.layout.base_settings_preference_element);
    }

    public void setOffSummary(String offSummary)
    {
        this.offSummary = offSummary;
    }

    public void updateSummary(boolean enabled)
    {
        setEnabled(enabled);

        // Both summaries must be known first; until then only setEnabled runs and the summary stays
        // unchanged.
        if (onSummary != null && offSummary != null)
            setSummary(!enabled ? offSummary : onSummary);
    }

    /**
     * Remembers a non-null value as the on summary whenever isEnabled() is true, then passes it on
     * unchanged.
     */
    @Override
    public void setSummary(CharSequence summary)
    {
        if (isEnabled() && summary != null)
            onSummary = summary.toString();

        super.setSummary(summary);
    }
}
