/*
 * Shows five web pages in a swipeable pager under a five-title tab strip. onWellebexInitPage calls
 * initViews, which builds one WebView per entry of urls into pageViews, loads each at once, and
 * then wires the adapter, the page-change listener and a tab-click listener. The adapter only
 * attaches and detaches those prebuilt views, so a page keeps its loaded state while off screen.
 * Tab clicks and swipes are kept in step, and both write the current position into bundle. Links
 * tapped inside a page are handed to another screen instead of loading in place, and onDestroy
 * clears newsId and destroys every WebView.
 */
package com.wellebex.main.hyqh.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.main.R;
import com.wellebex.main.hyqh.view.EnterHY;
import com.wellebex.main.hyqh.view.HelpEnterHY;
import com.wellebex.main.hyqh.view.QHZhengquanView;
import com.wellebex.main.hyqh.view.QuoteMinTitleHscollw;

import java.util.ArrayList;
import java.util.List;

public class EnterHYActivity extends AbstractBaseActivity {
    ViewPager viewPager;
    private List<View> pageViews;
    List<String> titleList;
    QuoteMinTitleHscollw titleBar;
    HelpEnterHY helpView;
    private WebView webView;
    /**
     * Entry i is the page for tab i, so the order here must match the titles added in initViews.
     * initWebViews reads exactly five entries by its literal loop bound, so adding a URL also
     * needs that bound changed.
     */
    private String[] urls = {
            "file:///android_asset/www/hyqh/information/introduce.html",
            "file:///android_asset/www/hyqh/information/trendsSize.html",
            "file:///android_asset/www/hyqh/information/branch.html",
            "http://www.futures-firm.example/main/zjhy/cpyc/index.shtml",
            "http://www.futures-firm.example/main/a/20160422/29868.shtml"
    };
    /**
     * Static, so it outlives any one instance. It is written by setNewsId and by the bridge's
     * saveNewsid, and it is reset to null in onDestroy.
     */
    private static String newsId;

    /**
     * Gets two views in initViews, each built around the shared bundle.
     */
    private List<QHZhengquanView> zhengquanViews = new ArrayList<QHZhengquanView>();

    @Override
    protected void onWellebexInitPage() {
        // initViews looks up views by id, so it relies on the layout from onSetContentView already
        // being in place.
        initViews();

    }

    @Override
    protected void onSetContentView(Context context, ViewGroup viewGroup) {
        // Inflates into the base class's main layout, so the pager and tab strip live inside that
        // container.
        View.inflate(this, R.layout.enter_hy_activity, getMainLayout());
    }

    /**
     * The tab-click handler and onPageScrolled write the current tab position under "index". The
     * same object is handed to each QHZhengquanView at construction.
     */
    protected Bundle bundle;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void onResume() {
        super.onResume();
        // Restarts helpView's refresh each time the screen returns, then asks the pager to lay
        // itself out again.
        helpView.startRefresh();
        viewPager.requestLayout();
    }


    /**
     * Builds the titles and pages, then connects the pager and the tab strip. pageViews must be
     * created before initWebViews runs, because that method appends to it.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.hs_view_page);
        titleBar = (QuoteMinTitleHscollw) findViewById(R.id.quote_main_title);
        pageViews = new ArrayList<View>();

        titleList = new ArrayList<String>();

        // Titles are added in the same order as urls, and the final title count decides the column
        // count below.
        titleList.add("鼎盛介绍");
        initWebViews();
        helpView = new HelpEnterHY(this);
        helpView.setAutoRefresh(true);
        // The bundle exists before the views receive it, so later putInt calls update the same
        // object those views hold.
        bundle = new Bundle();
        zhengquanViews.add(new QHZhengquanView(this, "", bundle));
        bundle.putString("index", "0");

        titleList.add("公司动态");
        helpView = new HelpEnterHY(this);
        helpView.setAutoRefresh(true);
        zhengquanViews.add(new QHZhengquanView(this, "", bundle));
        bundle.putString("index", "0");

        titleList.add("营业网点");
        bundle.putString("index", "0");

        titleList.add("诚聘英才");
        bundle.putString("index", "0");

        titleList.add("从业人员");
        bundle.putString("index", "0");
        // With five titles, size 5 > 3 gives 5 columns. A list of three or fewer would use its own
        // size, e.g. 2 titles gives 2 columns.
        if (titleList.size() > 3) {
            titleBar.setColumnCount(5);
        } else {
            titleBar.setColumnCount(titleList.size());
        }
        titleBar.setTitles(titleList);
        titleBar.buildTitles();
        // Set only after pageViews is filled, so getCount reports 5 from the first layout.
        viewPager.setAdapter(new ViewPagerAdapter());

        viewPager.setOnPageChangeListener(pageChangeListener);

        // Clicking title index n shows page n and records n in bundle, the same key that swipes
        // update.
        titleBar.setOnTitleClickListener(new QuoteMinTitleHscollw.onTitleClickListener() {
            @Override
            public void onTitleClick(int index) {
                viewPager.setCurrentItem(index);
                if (EnterHYActivity.this.bundle != null) {
                    EnterHYActivity.this.bundle.putInt("index", index);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void initWebViews() {
        // Builds one WebView per URL, i = 0..4. The webView field ends up referring only to the
        // last one.
        for (int i = 0; i < 5; i++) {
            webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setUseWideViewPort(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                webView.getSettings().setLoadWithOverviewMode(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                webView.getSettings().setBuiltInZoomControls(true);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                webView.getSettings().setDisplayZoomControls(false);
            }
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setWebChromeClient(
                    new WebChromeClient()
            );
            // 设置可以自动打开窗口
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                    true);
            // 设置可访问文件
            webView.getSettings().setAllowFileAccess(true);

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            //启用支持 viewport 的一个 HTML 的 meta 标签或使用宽视图模式
            webView.getSettings().setUseWideViewPort(true);
            //隐藏缩放按钮
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setUseWideViewPort(true); //联动viewport 视图屏幕尺寸 键webview宽度 100% 界面不会超出手机屏幕实际界面
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // Only pages loaded from the app's assets get the PhoneNum bridge, so scripts in the
            // two remote pages cannot call it.
            if (urls[i].startsWith("file:///android_asset/")) {
                webView.addJavascriptInterface(new EnterHY.PhoneNumBridge(), "PhoneNum");
            }
            // Returning true stops the WebView from following any link itself. A URL containing
            // "newContent" is forwarded with one title and forward code, and any other non-null
            // URL with the other pair. A null URL forwards nothing.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (url != null) {
                        //动态链接
                        if (url.indexOf("newContent") != -1) {
                            Intent intent = new Intent();
                            intent.putExtra("key_url", url);
                            intent.putExtra("activity_title_key", "公司动态");
                            ForwardUtils.forward(EnterHYActivity.this, "2-35-1", intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("key_url", url);
                            intent.putExtra("activity_title_key", "诚聘英才");
                            ForwardUtils.forward(EnterHYActivity.this, "1-90", intent);
                        }


                    }
                    return true;

                }
            });

            // Every page starts loading here, while the screen is being built, not when its tab is
            // first shown.
            webView.loadUrl(urls[i]);
            pageViews.add(webView);
        }
    }

    /**
     * Serves the prebuilt views from pageViews. destroyItem only detaches a view and
     * instantiateItem reattaches the same object, so no page is recreated or reloaded.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            HsLog.log("我执行了", position + "我消失了");
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HsLog.log("我执行了", position + "我看见了");
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so an identity check is enough to match
            // view and key.
            return view == object;
        }

    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset is the fraction of the swipe toward the next page, so the indicator
            // slides smoothly between tabs.
            titleBar.moveIndicator(position, positionOffset);
            if (bundle != null) {
                bundle.putInt("index", position);
            }
        }

        @Override
        public void onPageSelected(int index) {
            // helpView refreshes only while page 0 is selected. The flag check makes start or stop
            // run once per move onto or off that page, not on every selection.
            if (index == 0) {
                if (!helpView.isAutoRefresh()) {
                    helpView.startRefresh();
                    helpView.setAutoRefresh(true);
                }
            } else {
                if (helpView.isAutoRefresh()) {
                    helpView.stopRefresh();
                    helpView.setAutoRefresh(false);
                }
            }
            // Scrolls the strip by a fifth of the screen width per tab, skipping the last index
            // (4). For example, at 1080 px wide, index 2 gives 216 × 2 = 432.
            if (index != titleList.size() - 1) {
                int scrollLength = (getWindowManager().getDefaultDisplay().getWidth()) / 5;
                titleBar.scrollTo(index * scrollLength, titleBar.getScrollY());

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because newsId is static, it is reset here so a later instance does not start with a
        // stale value.
        setNewsId(null);
        helpView.stopRefresh();
        // The cast holds because initWebViews adds only WebViews to pageViews.
        for (View view : pageViews) {
            ((WebView) view).destroy();
        }
    }

    public static void setNewsId(String newsId) {
        EnterHYActivity.newsId = newsId;
    }

    public static String getNewsId() {

        return newsId;
    }

    static class PhoneNumBridge extends WebChromeClient {

        @JavascriptInterface
        public String getPhone() {
            return HsConfiguration.getInstance().getConfigStore().getString("user_telephone");
        }

        @JavascriptInterface
        public void saveNewsid(String newsId) {
            EnterHYActivity.newsId = newsId;
        }
    }


}
