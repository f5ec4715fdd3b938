/*
 * Passes app background and foreground events to the page in the fragment's WebView by running
 * LightJSBridge calls, each wrapped in a JavaScript try/catch so a page without the bridge raises
 * no error.
 */
package com.wellebex.webgmu;

import com.wellebex.gmubase.Interface.IAPPStateListener;

class WebGMUFragmentAppStateListener implements IAPPStateListener {
    final WebGMUFragment fragment;

    WebGMUFragmentAppStateListener(WebGMUFragment fragment) {
        this.fragment = fragment;
    }

    public void onAPPEnterBackground() {
        // Both handlers do nothing until the fragment has a WebView.
        if (this.fragment.mWebView != null) {
            this.fragment.mWebView.loadUrl("javascript:try{LightJSBridge.AppDidEnterBackground();}catch(e){}");
        }
    }

    public void onEnterForeground() {
        if (this.fragment.mWebView != null) {
            // The argument is the number of milliseconds since the fragment last paused (or was created).
            this.fragment.mWebView.loadUrl("javascript:try{ LightJSBridge.AppWillEnterForeground(" + (System.currentTimeMillis() - this.fragment.mPauseTime) + ");}catch(e){}");
        }
    }
}
