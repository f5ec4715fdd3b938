/*
 * Shows the page named by the intent extra key_url in a WebView, with the header title optionally
 * taken from activity_title_key. Two script objects are registered. PhoneNum lets the page close
 * the activity, read a news id from EnterHY, and read the stored user telephone, but the telephone
 * only while the current page shares origin with key_url. WebViewJavascriptBridge opens
 * ConditionOrderQueryActivity on a URL the page supplies. pageUrl is set before the first load and
 * refreshed in onPageStarted, so the origin check follows navigation. A header click first runs
 * the page's closeoff() script and then the base handler.
 */
package com.wellebex.main.hyqh.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.hyqh.view.EnterHY;

/**
 * 公司动态
 */
public class CompanyDynamicActivity extends AbstractBaseActivity
{
    WebView webView;
    /**
     * Stays null when the intent lacks activity_title_key, and getCustomeTitle then falls back to
     * the base title.
     */
    private String activityTitle = null;
    // 当前显示的页面，网页桥据此只给与 key_url 同源的页面手机号
    private volatile String pageUrl;

    @Override
    protected void onWellebexInitPage()
    {
        webView = (WebView) findViewById(R.id.help_contents);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSettings = webView.getSettings();
        // 开启DomStorage缓存
        webSettings.setDomStorageEnabled(true);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
        {
            webSettings.setLoadWithOverviewMode(true);
        }
        // 设置支持缩放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
        {
            webSettings.setBuiltInZoomControls(true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
        {
            webSettings.setDisplayZoomControls(false);
        }
        String url = getIntent().getStringExtra("key_url");
        activityTitle = getIntent().getStringExtra("activity_title_key");
        // 缓存设置
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(true);// 将图片调整到适合webview的大小
        webView.getSettings().setDisplayZoomControls(false);

        webView.setWebChromeClient(new WebChromeClient());
        // The page reaches these objects as window.PhoneNum and window.WebViewJavascriptBridge.
        webView.addJavascriptInterface(new PhoneNumBridge(), "PhoneNum");
        webView.addJavascriptInterface(new jsFunction(), "WebViewJavascriptBridge");
        // 此处直接设置一个WebViewClient保在本View中显示网页，而不是自动调用默认浏览器
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link loads in this same WebView, and a null url is ignored. Returning true
                // stops the default handling.
                if (url != null)
                    webView.loadUrl(url);

                return true; // 自己处理链接点击
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Updated on each navigation so that getPhone compares against the page actually
                // shown. It is volatile because bridge methods run on a WebView thread, not the UI
                // thread.
                pageUrl = url;
            }
        });
        // Set before the first load, so a bridge call that arrives before onPageStarted still has
        // a page to compare.
        pageUrl = url;
        webView.loadUrl(url);
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup mainContainerLayout)
    {
        View.inflate(this, R.layout.html_activity, getMainLayout());
    }

    @Override
    public CharSequence getCustomeTitle()
    {
        if (activityTitle == null)
            return super.getCustomeTitle();

        return activityTitle;
    }

    @Override
    public void onHeaderClick(String headerId)
    {
        // 通知网页关闭
        webView.loadUrl("javascript:closeoff()");
        super.onHeaderClick(headerId);

    }

    public class PhoneNumBridge extends WebChromeClient
    {
        @android.webkit.JavascriptInterface
        public void Reback()
        {
            // 关闭当前activity
            finish();
        }

        @android.webkit.JavascriptInterface
        public String getPhone()
        {
            // Returns null unless the current page has the same origin as key_url.
            if (!Tool.isSameOrigin(getIntent().getStringExtra("key_url"), pageUrl))
                return null;
            return HsConfiguration.getInstance().getRuntimeConfig().getString("user_telephone");
        }

        @android.webkit.JavascriptInterface
        public String getNewsid()
        {
            return EnterHY.getNewsId();
        }

    }

    // 供网页调用的接口
    static class jsFunction
    {
        @android.webkit.JavascriptInterface
        public void viewvisible(final String url)
        {
            // The title 资讯 contains neither 条件 nor 止盈, so ConditionOrderQueryActivity only shows
            // this url and never fills or sends it session data.
            Intent jumpIntent = new Intent(HsConfiguration.getInstance().getContext(), ConditionOrderQueryActivity.class);
            jumpIntent.putExtra("title", "资讯");
            jumpIntent.putExtra("URL", url);
            ForwardUtils.forward(HsConfiguration.getInstance().getContext(), "2-8-17", jumpIntent);
        }
    }
}
