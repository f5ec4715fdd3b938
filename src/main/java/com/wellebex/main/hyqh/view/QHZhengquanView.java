/*
 * Shows one of several configured market web pages and sends taps on its links into a full-screen
 * popup page. The constructor turns configuration values into a list of market URLs. onResume or
 * switchMarket then loads the chosen entry, and a loading dialog shows until progress reaches 100.
 * Link clicks in the main WebView are not followed: the URL is saved and a message to jsHandler
 * opens the popup, which loads it in a second WebView. Dismissing the popup reloads the current
 * market, and page script can close the popup through the bridge object it is given.
 */
package com.wellebex.main.hyqh.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.business.base.BaseView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class QHZhengquanView extends BaseView {

    WebView webView;
    /**
     * Each show request in dialogHandler creates a new dialog here, so a dismiss acts on the most
     * recently created one.
     */
    Dialog loadingDialog;

    /**
     * A new request first answers the old pending callback with null, so the page does not keep
     * waiting on it.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> fileChooserCallback;

    /**
     * Created together with popupWindow in createPopupWindow, so the two are either both null or
     * both set.
     */
    private WebView popupWebView;

    PopupWindow popupWindow;

    private String stockTitle;
    private String stockCode;
    private String openId;

    /**
     * The last link URL intercepted from the main page; togglePopup loads it into the popup.
     */
    String currentUrl;

    public static final int MSG_DISMISS = 1;

    private String[] marketUrls;

    /**
     * Holds only the non-empty config values, with query parameters appended, so positions can
     * shift: if the second config value is empty, list index 1 holds the third URL.
     */
    List<String> marketUrlList;

    /**
     * A position in marketUrlList, not in marketUrls; it defaults to 0.
     */
    int currentIndex;

    public QHZhengquanView(Context context, String classname, Bundle bdl) {
        super(context, classname, bdl);
        openId = HsConfiguration.getInstance().getUserInfo().getOpenId();
        marketUrls = new String[]{HsConfiguration.getInstance().getParamConfig().getConfig("shanghai_shenzhen_market_url"),
                HsConfiguration.getInstance().getParamConfig().getConfig("hongkong_market_url"), HsConfiguration.getInstance().getParamConfig().getConfig("american_market_url"), HsConfiguration.getInstance().getParamConfig().getConfig("shanghai_hongkong_market_url")};
        marketUrlList = new ArrayList<String>();
        // Without an "index" extra the list stays empty, so onResume never loads a page.
        if (bdl.getString("index") != null){
            // Integer.parseInt throws NumberFormatException for a non-numeric value, and the
            // number must be a valid list position because switchMarket(-1) indexes the list with
            // it.
            currentIndex = Integer.parseInt(bdl.getString("index"));
            for (int i = 0; i < marketUrls.length; i++){
                if(!"".equals(marketUrls[i])){
                    // The value is appended with "&", so a configured URL "u?x=1" becomes
                    // "u?x=1&user_impType=android&openid=" followed by the user's openId.
                    marketUrlList.add(marketUrls[i] + "&user_impType=android" + "&openid=" + openId);
                }
            }

        }

        initWebView();
    }

    @SuppressLint("NewApi")
    @Override
    protected void initWebView() {
        // layout is the inherited root that togglePopup also uses as the popup's anchor.
        layout = (LinearLayout) inflater.inflate(R.layout.ya_webview_layout, null);
        webView = (WebView) layout.findViewById(R.id.yawebview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            webSettings.setLoadWithOverviewMode(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            webSettings.setBuiltInZoomControls(true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }

        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the main page where it is; the URL is saved first because
                // jsHandler's case 2 makes the popup read currentUrl.
                currentUrl = url;
                HsLog.debug(url);
                jsHandler.sendEmptyMessage(2);
                return true;
            }

        });
        // Page script reaches each object under the given name; jsFunction is also given to the
        // popup page, while "external" is given only to the main one.
        webView.addJavascriptInterface(this.new jsFunction(), "WebViewJavascriptBridge");
        webView.addJavascriptInterface(new NativeForJs_Return(), "external");
    }

    /**
     * An index of -1 reloads currentIndex without changing it; any other value must be a valid
     * position in marketUrlList and becomes the new current one. Message 0 then shows the loading
     * dialog, which onProgressChanged closes at 100.
     */
    public void switchMarket(int index){
        if (index == -1){
            webView.loadUrl(marketUrlList.get(currentIndex));
        } else {
            webView.loadUrl(marketUrlList.get(index));
            currentIndex = index;
        }
        dialogHandler.sendEmptyMessage(0);
    }

    /** Shown by the launcher: the page loads its current market once. */
    @Override
    public void onResume() {
        // getUrl() is null until something has loaded, so later resumes do not reload the page.
        if (webView.getUrl() == null && !marketUrlList.isEmpty()) {
            switchMarket(-1);
        }
    }

    @Override
    protected void onClear() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dismiss listener is cleared first so that dismiss() does not reload the main WebView
        // and open a loading dialog during teardown.
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(null);
            popupWindow.dismiss();
            popupWebView.destroy();
        }
        webView.destroy();
    }


    /**
     * Shared by the main and popup WebViews, so the popup page reaching 100 also dismisses the
     * loading dialog.
     */
    final class MyWebChromeClient extends WebChromeClient {
        public boolean chooseFile(WebView webView,
                                  ValueCallback<Uri[]> filePathCallback) {


            if (fileChooserCallback != null){
                fileChooserCallback.onReceiveValue(null);
            }
            fileChooserCallback = filePathCallback;

            return true;
        }

        /**
         * All three overloads store the callback the same way, through replaceUploadCallback.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            replaceUploadCallback(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            replaceUploadCallback(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            replaceUploadCallback(valueCallback);
        }

        private void replaceUploadCallback(ValueCallback<Uri> callback) {
            if (uploadCallback != null)
                uploadCallback.onReceiveValue(null);
            uploadCallback = callback;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                dialogHandler.sendEmptyMessage(MSG_DISMISS);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs this view, so messages run
     * there: what 0 creates and shows a loading dialog, and MSG_DISMISS closes the latest one.
     */
    Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingDialog = CustomDialog.createLoadingDialog(context, "");
                    loadingDialog.show();
                    break;
                case MSG_DISMISS:
                    loadingDialog.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * WebView calls these methods from page script off the UI thread, so they only post to
     * jsHandler instead of touching views.
     */
    public class jsFunction {

        @JavascriptInterface
        public void viewgone() {
            // jsHandler has no case for what 0, so this message reaches only the base
            // handleMessage.
            jsHandler.sendEmptyMessage(0);
        }

        @JavascriptInterface
        public void viewvisible() {
            jsHandler.sendEmptyMessage(1);

        }

    }

    class NativeForJs_Return {

        @JavascriptInterface
        public void jstonative(String jStr) {  //处理JS调用该方法传递过来的参数

            try {
                // Invalid JSON raises a JSONException, which is caught here, so the fields keep
                // their previous values; a missing key stores null.
                JSONObject json = JSONObject.parseObject(jStr);
                stockTitle = json.getString("title");
                stockCode = json.getString("stock_code");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * togglePopup creates popupWindow when needed, so it is non-null for setFocusable even when
     * this call closed the window.
     */
    public void showPopup(){
        togglePopup();
        popupWindow.setFocusable(true);
    }

    public void togglePopup(){
        // Hides an open window and shows a closed or missing one; every show reloads currentUrl,
        // so the popup reflects the latest intercepted link.
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        } else {
            if (popupWindow == null) {
                createPopupWindow();
            }
            popupWebView.loadUrl(currentUrl);
            popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }

    }
    /**
     * Runs UI work posted from the WebView client and the bridge: what 2 comes from
     * shouldOverrideUrlLoading and what 1 from viewvisible.
     */
    Handler jsHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(popupWindow != null && popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                    dialogHandler.sendEmptyMessage(MSG_DISMISS);
                    break;
                case 2:
                    showPopup();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @SuppressLint("NewApi")
    protected void createPopupWindow(){
        View view = LayoutInflater.from(context).inflate(R.layout.ya_webview_layout, null);
        // The width is element 0 and the height element 1 of two Tool.getScreenSize results,
        // parsed as ints; the last argument makes the window focusable.
        popupWindow = new PopupWindow(view, Integer.parseInt(Tool.getScreenSize(context, 1.0, 0.0).get(0).toString()), Integer.parseInt(Tool.getScreenSize(context, 1.0, 1.0).get(1).toString()), true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWebView = (WebView)view.findViewById(R.id.yawebview);
        WebSettings webSettings = popupWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            webSettings.setLoadWithOverviewMode(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            webSettings.setBuiltInZoomControls(true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        popupWebView.setWebChromeClient(new MyWebChromeClient());
        // Unlike the main page, the popup follows its own links in place, so they never open
        // another popup.
        popupWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        // The popup page can call viewvisible to close the window, because jsHandler case 1
        // dismisses it.
        popupWebView.addJavascriptInterface(this.new jsFunction(), "WebViewJavascriptBridge");
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal reloads the current market in the main WebView and shows the
                // loading dialog again.
                webView.loadUrl(marketUrlList.get(currentIndex));
                dialogHandler.sendEmptyMessage(0);
            }
        });
    }
}
