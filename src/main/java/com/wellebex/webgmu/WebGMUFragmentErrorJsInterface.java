/*
 * Object exposed to an error page's JavaScript, holding the error codes given when it was built.
 * Script can ask the fragment to reload its H5 content, or request the error details, which are
 * returned by calling LightJSBridge.callbackFromNative with the caller's callback id.
 */
package com.wellebex.webgmu;

import android.os.Build;
import android.webkit.JavascriptInterface;

import com.wellebex.gmubase.utils.GmuUtils;

import org.json.JSONObject;

class WebGMUFragmentErrorJsInterface {
    final WebGMUFragment fragment;
    final String gmuErrorCode;
    final String sysErrorCode;
    final String sysErrorMsg;

    WebGMUFragmentErrorJsInterface(WebGMUFragment fragment, String gmuErrorCode, String sysErrorCode, String sysErrorMsg) {
        this.fragment = fragment;
        this.gmuErrorCode = gmuErrorCode;
        this.sysErrorCode = sysErrorCode;
        this.sysErrorMsg = sysErrorMsg;
    }

    @JavascriptInterface
    public void reloadCurrentPage() {
        this.fragment.reloadH5();
    }

    @JavascriptInterface
    public void getErrorInfo(final String callbackId) {
        // JavascriptInterface methods are called off the UI thread, so the reply is posted to the
        // WebView's queue before the error page is touched.
        this.fragment.mWebView.post(new Runnable() {
            public void run() {
                JSONObject errorJSON = GmuUtils.getErrorInfoJSON(gmuErrorCode, sysErrorCode, sysErrorMsg);
                // evaluateJavascript is available from KitKat; older releases run the same call as
                // a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (fragment.mErrorPage != null) {
                        fragment.mErrorPage.evaluateJavascript("LightJSBridge.callbackFromNative('" + callbackId + "'," + errorJSON.toString() + ")", null);
                    }
                } else if (fragment.mErrorPage != null) {
                    fragment.mErrorPage.loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId + "'," + errorJSON.toString() + ")");
                }
            }
        });
    }
}
