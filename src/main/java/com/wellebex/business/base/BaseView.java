package com.wellebex.business.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A page that the launcher hosts in its own screen. A page builds its view (contentLayout, or
 * layout) in init or initWebView; the host shows getContentView() and drives onResume, onPause
 * and onDestroy.
 */
public class BaseView {
    protected Context context;
    protected LayoutInflater inflater;
    protected Bundle extras;
    protected String intentId;
    protected LinearLayout contentLayout;
    protected LinearLayout layout;

    public BaseView(Context context, String intentId, Bundle extras) {
        this.context = context;
        this.intentId = intentId;
        this.extras = extras;
        this.inflater = LayoutInflater.from(context);
    }

    public void init() {
    }

    protected void initData() {
    }

    protected void initWebView() {
    }

    protected void onClear() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The page's view. */
    public View getContentView() {
        return contentLayout != null ? contentLayout : layout;
    }

    protected View findView(int id) {
        return getContentView().findViewById(id);
    }
}
