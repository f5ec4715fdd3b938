/*
 * Builds a page's navigation bar row in code: a padded "返回" back button on the left and a centred
 * title filling the rest.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页面的导航栏：左侧返回按钮，中间标题
 */
public class NavBarLayout extends LinearLayout {
    private final TextView mBackBtn;
    private final TextView mTitle;

    public NavBarLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        mBackBtn = new TextView(context);
        mBackBtn.setText("返回");
        // Padding is in pixels, not dp.
        mBackBtn.setPadding(24, 24, 24, 24);
        addView(mBackBtn);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        // Zero width with weight 1 makes the title take all space left after the back button.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public TextView getBackBtn() {
        return mBackBtn;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }
}
