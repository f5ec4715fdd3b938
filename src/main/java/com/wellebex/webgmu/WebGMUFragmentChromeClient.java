/*
 * Chrome client that copies page titles into the fragment and hands file-chooser requests to it.
 */
package com.wellebex.webgmu;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebGMUFragmentChromeClient extends WebChromeClient {
    final WebGMUFragment fragment;

    WebGMUFragmentChromeClient(WebGMUFragment fragment) {
        this.fragment = fragment;
    }

    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Titles are used only when the fragment has no custom title and is a page; a preloaded
        // fragment stores the title in its GMU config without showing it.
        if (!this.fragment.isUseCustomTitle && this.fragment.isPage()) {
            if (!this.fragment.isPreLoad()) {
                this.fragment.setTitle(title);
            }
            this.fragment.save2GmuConfig("title", title);
        }
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The return value tells WebView whether the fragment will answer through
        // filePathCallback.
        return this.fragment.openFileChooser(filePathCallback, fileChooserParams);
    }
}
