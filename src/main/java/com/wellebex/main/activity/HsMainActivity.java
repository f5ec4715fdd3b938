package com.wellebex.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.wellebex.business.base.BaseView;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.servicegmu.LiveUpdateManager;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.UpdateInfo;

/**
 * The launcher: opens the page its intent names (extra page_id, an id of the page table), the
 * company page EnterHY when it names none. An Activity is started; a page (BaseView) is hosted
 * here: its view is shown and it follows this screen's onResume, onPause and onDestroy.
 */
public class HsMainActivity extends FragmentActivity {
    /** The page shown when the intent names none. */
    public static final String DEFAULT_PAGE_ID = "EnterHY";

    protected FrameLayout container;
    protected BaseView page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        checkUpdates();
        String pageId = getIntent().getStringExtra(ForwardUtils.PAGE_ID);
        if (pageId == null) {
            pageId = DEFAULT_PAGE_ID;
        }
        Class<?> pageClass = ForwardUtils.getPageClass(this, pageId);
        if (pageClass != null && Activity.class.isAssignableFrom(pageClass)) {
            Intent intent = new Intent(getIntent());
            intent.removeExtra(ForwardUtils.PAGE_ID);
            ForwardUtils.forward(this, pageId, intent);
        } else if (pageClass != null && BaseView.class.isAssignableFrom(pageClass)) {
            hostPage(pageClass, pageId);
        }
    }

    private void hostPage(Class<?> pageClass, String pageId) {
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        try {
            page = (BaseView) pageClass.getConstructor(Context.class, String.class, Bundle.class)
                    .newInstance(this, pageId, extras);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("page " + pageId + " cannot be built", e);
        }
        // A page builds its view in its constructor or in init.
        if (page.getContentView() == null) {
            page.init();
        }
        container.addView(page.getContentView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (page != null) {
            page.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (page != null) {
            page.onDestroy();
        }
    }

    /** updates: at start, checks for a newer app version and refreshes the offline packs. */
    private void checkUpdates() {
        LiveUpdateManager.getInstance().setLiveUpdateCallback(new ILiveUpdateCallback() {
            @Override
            public boolean customLiveUpdateDialog(UpdateInfo info) {
                return false;
            }

            @Override
            public void onLiveUpdateResult(int result) {
                LogUtils.d("HsMainActivity", "live update result " + result);
            }
        });
        LiveUpdateManager.getInstance().checkLiveUpdateVersion(this);
        GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate();
    }
}
