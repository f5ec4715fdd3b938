/*
 * Shows five tabs, each a WebView page, with a QuoteMinTitleHscollw title bar kept in step with a
 * ViewPager: tapping a title moves the pager, and swiping moves the indicator and scrolls the bar.
 * The constructor runs init, which fills views through initWebViews before the adapter reads its
 * size. A HelpEnterHY quote push runs while page 0 is selected and stops on other pages and in
 * onDestroy. Bundled asset pages get a script bridge that reads the user's phone number and writes
 * the static newsId.
 */
package com.wellebex.main.hyqh.view;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.LinearLayout;

import com.wellebex.business.base.BaseView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司介绍页面，每个标签对应一个网页
 */

@SuppressLint("NewApi")
public class EnterHY extends BaseView {

	ViewPager viewPager;

	List<String> titles;

	QuoteMinTitleHscollw titleBar;
	/**
	 * The page listener checks its autoRefresh flag so that it starts or stops the push only when
	 * moving between page 0 and another page.
	 */
	HelpEnterHY helpView;
	private  WebView webView;
	private List<View> views;
	/**
	 * Page i loads urls[i]. The first three are app assets and get the PhoneNum bridge; the last
	 * two are remote pages.
	 */
	private  String[] urls = {"file:///android_asset/www/hyqh/information/introduce.html",
			"file:///android_asset/www/hyqh/information/trendsSize.html",
			"file:///android_asset/www/hyqh/information/branch.html",
			"http://www.broker.example/main/jobs/index.shtml",
			"http://www.broker.example/main/a/20160422/29868.shtml"
	};
	
	
	private List<QHZhengquanView> pages = new ArrayList<QHZhengquanView>();

	public EnterHY(Context context, String intentId, Bundle bundle) {
		super(context, intentId, bundle);
		init();
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onPause() {

	}

	@Override
	public void init() {
		contentLayout = (LinearLayout) inflater.inflate(R.layout.enter_hy_view, null);

		viewPager = (ViewPager) findView(R.id.hs_view_page);
		titleBar = (QuoteMinTitleHscollw) findView(R.id.quote_main_title);

		
		views = new ArrayList<View>();
		titles = new ArrayList<String>();
		titles.add("远帆介绍");
		// Must run before setAdapter below, because the adapter's getCount returns views.size().
		initWebViews();

		// Starts flagged as refreshing because page 0 is the first page shown.
		helpView = new HelpEnterHY(context);
		helpView.setAutoRefresh(true);
		
		Bundle bundle = new Bundle();
		pages.add(new QHZhengquanView(context, "", bundle));
		bundle.putString("index", "0");
		titles.add("公司动态");
		
		helpView = new HelpEnterHY(context);
		helpView.setAutoRefresh(true);
		pages.add(new QHZhengquanView(context, "", bundle));
		bundle.putString("index", "0");
		
		titles.add("营业网点");
		bundle.putString("index", "0");
		titles.add("诚聘英才");
		bundle.putString("index", "0");
		titles.add("从业人员");
		bundle.putString("index", "0");
		// Five titles are added above, so the first branch is taken; five columns match the width
		// / 5 used when scrolling the bar.
		if (titles.size() > 3) {
			titleBar.setColumnCount(5);
		} else {
			titleBar.setColumnCount(titles.size());
		}
		titleBar.setTitles(titles);
		titleBar.buildTitles();

		viewPager.setAdapter(new ViewPagerAdapter());

		viewPager.setOnPageChangeListener(pageChangeListener);
		// Tapping a title moves the pager, which fires onPageSelected when the page changes;
		// extras keeps the chosen index when present.
		titleBar.setOnTitleClickListener(new QuoteMinTitleHscollw.onTitleClickListener() {

			@Override
			public void onTitleClick(int index) {
				viewPager.setCurrentItem(index);
				if (extras != null) {
					extras.putInt("index", index);
				}
			}
		});
	}

	/**
	 * Starts the push whichever page is showing; requestLayout makes the pager measure and lay out
	 * its pages again.
	 */
	@Override
	public void onResume() {
		helpView.startRefresh();
		viewPager.requestLayout();
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// 滑动后处理
		@Override
		public void onPageSelected(int position) {
			// Only page 0 keeps the quote push running; the flag keeps repeated selections from
			// registering or unregistering again.
			if (position == 0) {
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
			// Puts the selected tab at the bar's left edge, with one column per fifth of the
			// screen: on a 1080 px screen, position 2 gives 216 * 2 = 432. The last page is
			// skipped.
			if (position != titles.size() - 1) {
				// Needs context to be an Activity; any other Context type makes this cast throw
				// ClassCastException.
				int width = ((Activity) context).getWindowManager()
						.getDefaultDisplay().getWidth();
				width = width / 5;
				titleBar.scrollTo(width * (position), titleBar.getScrollY());
			}
		}

		// 滑动的时候
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// For example, position 1 with offset 0.5 puts the indicator halfway between tabs 1
			// and 2; extras tracks the left-hand page during a drag.
			titleBar.moveIndicator(position, positionOffset);
			if (extras != null) {
				extras.putInt("index", position);
			}
		}

		// 状态改变的时候
		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	// 主要是 下面的页面
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		// 销毁view
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			HsLog.debug("我执行了", position + "我消失了");
			// Only detaches the WebView; it stays in views with its loaded page and is added back
			// when the page returns.
			container.removeView(views.get(position));
		}

		// 初始化相应的view
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			HsLog.debug("我执行了", position + "我看见了");
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@SuppressLint("NewApi")
	private void initWebViews() {



		// The bound of 5 must equal urls.length; a larger bound throws
		// ArrayIndexOutOfBoundsException at urls[i].
		for (int i = 0 ; i < 5 ; i++){
			webView = new WebView(context);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			String appCachePath =  context.getApplicationContext().getCacheDir().getAbsolutePath();
			webView.getSettings().setAppCachePath(appCachePath);
			webView.getSettings().setAllowFileAccess(true);// 可以读取文件缓存(manifest生效)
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

			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口

			webView.setWebChromeClient(new WebChromeClient());

			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setJavaScriptEnabled(true); // 设置支持js,js交互必须设置该属性。
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小
			webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
			webView.getSettings().setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
			// Only bundled asset pages get the bridge; page scripts reach it as the global
			// PhoneNum object.
			if (urls[i].startsWith("file:///android_asset/")) {
				webView.addJavascriptInterface(new EnterHY.PhoneNumBridge(), "PhoneNum");
			}
			// Returning true stops the WebView from navigating. A URL containing "newContent"
			// opens route 2-35-1 titled 公司动态, any other opens 1-90 titled 诚聘英才, and a null URL is
			// dropped.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url != null) {
						if (url.indexOf("newContent") != -1  ) {
							Intent intent = new Intent();
							intent.putExtra("key_url", url);
							intent.putExtra("activity_title_key", "公司动态");
							ForwardUtils.forward(context, "2-35-1", intent);
						} else {
							Intent intent = new Intent();
							intent.putExtra("key_url", url);
							intent.putExtra("activity_title_key", "诚聘英才");
							ForwardUtils.forward(context, "1-90", intent);
						}
					}

					return true;
				}
			});

			webView.loadUrl(urls[i]);

			views.add(webView);
			HsLog.debug("我给你的电话号码是", HsConfiguration.getInstance().getRuntimeConfig().getString("user_telephone"));
		}

	}
	/**
	 * newsId is static, so it is cleared here, or it would outlive this page.
	 */
	@Override
	public void onDestroy() {
		setNewsId(null);
		helpView.stopRefresh();
		for (View view : views) {
			((WebView) view).destroy();
		}
	}

	public static class PhoneNumBridge extends WebChromeClient {
		@JavascriptInterface
		public String getPhone() {

			return HsConfiguration.getInstance().getRuntimeConfig().getString("user_telephone");
		}
		@JavascriptInterface
		public void saveNewsid(String result) {
			setNewsId(result);
		}
	}
	private static String newsId;

	public static void setNewsId(String newsId) {
		EnterHY.newsId = newsId;
	}

	public static String getNewsId() {
		return newsId;
	}
}
