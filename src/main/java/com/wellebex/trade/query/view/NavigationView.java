package com.wellebex.trade.query.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The navigation row of a table list (page up/down); a list adapter never reuses it as a data row.
 */
public class NavigationView extends LinearLayout {
    public NavigationView(Context context) {
        super(context);
    }
}
