/*
 * Restarts the fragment's H5 content, syncing its offline package first when needed. It hides and
 * drops the error page, clears history, then records from H5OfflinePackManager whether a sync is
 * still required. When the fragment needs a sync load, it shows the loading animation, registers
 * the update receiver and starts the sync, returning without loading a page; otherwise it loads
 * the start page at once.
 */
package com.wellebex.webgmu;

import android.view.View;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.update.H5OfflinePackManager;

class WebGMUFragmentSyncRunnable implements Runnable {
    final WebGMUFragment fragment;

    WebGMUFragmentSyncRunnable(WebGMUFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (this.fragment.mErrorPage != null) {
            this.fragment.mErrorPage.setVisibility(View.GONE);
        }
        this.fragment.mErrorPage = null;
        this.fragment.myWebViewClient.clearHistory();
        String packKey = this.fragment.getPackKey();
        this.fragment.isSyncFinish = !H5OfflinePackManager.isNeedSync(packKey);
        if (this.fragment.needSyncLoad()) {
            // Without an activity, neither the sync nor a page load is started.
            if (this.fragment.getActivity() != null) {
                this.fragment.processPageStartedAnimation();
                // The broadcast manager is created once and reused, while registerReceiver runs on
                // every sync.
                if (this.fragment.offlineUpadteBroadcastManager == null) {
                    this.fragment.offlineUpadteBroadcastManager = new OfflineUpadteBroadcastManager(this.fragment.getContext(), this.fragment.mSyncOfflinePackReceiver);
                }
                this.fragment.offlineUpadteBroadcastManager.registerReceiver();
                GmuManager.getInstance().getOfflineUpdateManager().syncPackUpdate(this.fragment.getActivity(), packKey);
                return;
            }
            return;
        }
        this.fragment.mUrl = this.fragment.getStartPageUrl();
        this.fragment.loadUrl(this.fragment.mUrl);
        // The extra reload runs after loadUrl so the page is fetched again instead of keeping its
        // current content.
        this.fragment.mWebView.loadUrl("javascript:window.location.reload( true )");
    }
}
