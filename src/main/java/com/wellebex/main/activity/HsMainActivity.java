package com.wellebex.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.wellebex.common.utils.ForwardUtils;

/**
 * The launcher: opens the page its intent names (extra page_id, an id of the page table).
 */
public class HsMainActivity extends FragmentActivity {
    protected FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        String pageId = getIntent().getStringExtra(ForwardUtils.PAGE_ID);
        Class<?> page = pageId == null ? null : ForwardUtils.getPageClass(this, pageId);
        if (page != null && Activity.class.isAssignableFrom(page)) {
            Intent intent = new Intent(getIntent());
            intent.removeExtra(ForwardUtils.PAGE_ID);
            ForwardUtils.forward(this, pageId, intent);
        }
    }
}
