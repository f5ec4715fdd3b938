package com.wellebex.business.hswidget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference row with its title and a second text (a value) under it.
 */
public class DoubleTextViewPreference extends Preference {
    public DoubleTextViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the second text. */
    public void setSecondText(String text) {
        setSummary(text);
    }
}
