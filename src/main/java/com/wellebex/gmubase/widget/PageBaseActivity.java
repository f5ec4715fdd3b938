/*
 * Base activity for pages: it installs a BaseLayout as the real content view, and its
 * setContentView overrides replace only the inner content area, so subclasses call setContentView
 * as usual. It also records where the last touch went down, hides the keyboard through
 * GlobalLayoutForSoftInputDisplayedAdapter when paused, and forwards activity results to a
 * registered IActivityEvent.
 */
package com.wellebex.gmubase.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellebex.gmubase.Interface.IKeyBoardHeightChanged;
import com.wellebex.gmubase.adapter.GlobalLayoutForSoftInputDisplayedAdapter;

/**
 * GMU 页面的基类：内容放在 BaseLayout 中，由键盘布局处理类随键盘调整
 */
public class PageBaseActivity extends FragmentActivity {
    private BaseLayout mLayout;
    private GlobalLayoutForSoftInputDisplayedAdapter mSoftInputAdapter;
    private IActivityEvent mIActivityEvent;
    private int mLastTouchDownY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new BaseLayout(this);
        // super.setContentView bypasses the overrides below, which need mLayout, so subclasses
        // must call setContentView only after this onCreate.
        super.setContentView(mLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSoftInputAdapter = new GlobalLayoutForSoftInputDisplayedAdapter(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Previous content is removed first, so each call replaces the page rather than stacking
        // on it.
        mLayout.getContent().removeAllViews();
        getLayoutInflater().inflate(layoutResID, mLayout.getContent());
    }

    @Override
    public void setContentView(View view) {
        mLayout.getContent().removeAllViews();
        mLayout.getContent().addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mLayout.getContent().removeAllViews();
        mLayout.getContent().addView(view, params);
    }

    public BaseLayout getBaseLayout() {
        return mLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw Y is the screen coordinate, recorded before the event is dispatched so handlers
            // of this touch already see it.
            mLastTouchDownY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The screen Y of the last touch-down, 0 after resetTouchDown. */
    public int getLastTouchDownY() {
        return mLastTouchDownY;
    }

    public void resetTouchDown() {
        mLastTouchDownY = 0;
    }

    public void setKeyBoardStateListener(IKeyBoardHeightChanged listener) {
        mSoftInputAdapter.setKeyBoardStateListener(listener);
    }

    public void hideSoftInputWindow() {
        mSoftInputAdapter.hideSoftInputWindow();
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before the page leaves the foreground.
        hideSoftInputWindow();
        super.onPause();
    }

    public void setIActivityEvent(IActivityEvent event) {
        mIActivityEvent = event;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when a handler is set and asks for them; the base handling
        // runs first either way.
        if (mIActivityEvent != null && mIActivityEvent.isNeedHandleOnActivityResult()) {
            mIActivityEvent.handleOnActivityResult(requestCode, resultCode, data);
        }
    }
}
