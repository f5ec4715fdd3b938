package com.wellebex.gmubase.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 页面的导航栏
 */
public class NavBarLayout extends LinearLayout {
    public NavBarLayout(Context context) {
        super(context);
    }
}
