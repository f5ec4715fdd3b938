/*
 * Root view of a page: a FrameLayout holding one full-size inner FrameLayout where page content
 * goes, so content can be swapped without touching the root.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 页面的根布局，页面内容放在 getContent() 中
 */
public class BaseLayout extends FrameLayout {
    private final FrameLayout mContent;

    public BaseLayout(Context context) {
        super(context);
        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getContent() {
        return mContent;
    }
}
