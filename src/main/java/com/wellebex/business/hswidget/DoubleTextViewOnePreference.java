package com.wellebex.business.hswidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A DoubleTextViewPreference for rows that open one page or choice.
 */
public class DoubleTextViewOnePreference extends DoubleTextViewPreference {
    public DoubleTextViewOnePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
