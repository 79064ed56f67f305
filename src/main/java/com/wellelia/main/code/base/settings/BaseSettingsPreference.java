package com.wellelia.main.code.base.settings;

import android.content.Context;

import androidx.preference.Preference;

import com.wellelia.roboforex.R;

/**
 * Preference that passes R.layout.base_settings_preference_element to s0 and can swap its summary
 * text between an on and an off value.
 */
public class BaseSettingsPreference extends Preference
{
    private String onSummary;
    private String offSummary;

    public BaseSettingsPreference(Context context)
    {
        super(context);

        s0(R.layout.base_settings_preference_element);
    }

    public void setOffSummary(String offSummary)
    {
        this.offSummary = offSummary;
    }

    public void updateSummary(boolean enabled)
    {
        m0(enabled);

        // Both summaries must be known first; until then only m0 runs and the summary stays
        // unchanged.
        if (onSummary != null && offSummary != null)
            y0(!enabled ? offSummary : onSummary);
    }

    /**
     * Remembers a non-null value as the on summary whenever G() is true, then passes it on
     * unchanged.
     */
    @Override
    public void y0(CharSequence summary)
    {
        if (G() && summary != null)
            onSummary = summary.toString();

        super.y0(summary);
    }
}
