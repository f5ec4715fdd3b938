/*
 * Shows two tabs, each a bundled asset WebView page, with a QuoteMinTitleHscollw title bar kept in
 * step with a ViewPager. The constructor runs init, which builds views through initWebViews before
 * the adapter reads its size. A HelpEnterHY quote push runs while page 0 is selected and stops on
 * page 1 and in onDestroy. Every page gets a bridge that exposes the user's phone number, and no
 * link inside a page navigates.
 */
package com.wellebex.main.hyqh.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.wellebex.common.utils.HsLog;
import com.wellebex.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权介绍
 */
public class OptionWorldView extends BaseView {


	ViewPager viewPager;

	List<String> titles;

	QuoteMinTitleHscollw titleBar;
	HelpEnterHY helpView;
	private  WebView webView;
	private List<View> views;
	private String[] tabNames = { "期权入门", "投资策略"};
	/**
	 * Page i loads urls[i]; both are app assets.
	 */
	private  String[] urls = {"file:///android_asset/www/hyqh/information/shareOptionsrumen.html",
			"file:///android_asset/www/hyqh/information/shareOptionscelue.html"
	};


	private List<QHZhengquanView> pages = new ArrayList<QHZhengquanView>();



	public OptionWorldView(Context context, String intentId, Bundle bundle) {
		super(context, intentId,bundle);
		init();
	}

	@Override
	protected void initData() {

	}

	@Override
	public void init() {
		contentLayout = (LinearLayout) inflater.inflate(R.layout.option_world_view, null);

		viewPager = (ViewPager) findView(R.id.hs_view_page);
		titleBar = (QuoteMinTitleHscollw) findView(R.id.quote_main_title);

		views = new ArrayList<View>();

		titles = new ArrayList<String>();
		titles.add("期权入门");
		// Must run before setAdapter, since getCount returns views.size().
		initWebViews();
		helpView = new HelpEnterHY(context);
		// Starts flagged as refreshing because page 0 shows first; onResume reads this flag.
		helpView.setAutoRefresh(true);

		Bundle bundle = new Bundle();
		pages.add(new QHZhengquanView(context, "", bundle));
		bundle.putString("index", "0");
		titles.add("投资策略");

		helpView = new HelpEnterHY(context);
		helpView.setAutoRefresh(true);
		pages.add(new QHZhengquanView(context, "", bundle));
		// Two titles are added above, so the first branch is taken; two columns match the width /
		// 2 used when scrolling the bar.
		if (titles.size() > 1) {
			titleBar.setColumnCount(2);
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
	 * Restarts the push only when the flag shows that page 0 was selected; requestLayout then
	 * makes the pager measure again.
	 */
	@Override
	public void onResume() {
		if (helpView.isAutoRefresh())
			helpView.startRefresh();
		viewPager.requestLayout();
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// 滑动后处理
		@Override
		public void onPageSelected(int position) {
			// Only page 0 keeps the push running; the flag stops repeated selections from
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
			// Puts the selected tab at the bar's left edge, with each column half the screen: on a
			// 1080 px screen, position 0 scrolls to 0, and position 1 is the last page, so it is
			// skipped.
			if (position != titles.size() - 1) {
				// Needs context to be an Activity, otherwise the cast throws ClassCastException.
				int width = ((Activity) context).getWindowManager()
						.getDefaultDisplay().getWidth();
				width = width / 2;
				titleBar.scrollTo(width * (position), titleBar.getScrollY());
			}
		}

		// 滑动的时候
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Position 0 with offset 0.5 puts the indicator halfway between the two tabs; extras
			// tracks the left-hand page during a drag.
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
			// Only detaches the WebView; it stays in views, keeping its page, and is added back
			// when shown again.
			container.removeView(views.get(position));
		}

		// 初始化相应的view
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			HsLog.debug("我执行了", position + "我看见了");
			// Returns the view itself as the page key, which isViewFromObject matches by identity.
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



		// The bound of 2 must equal urls.length, or urls[i] throws ArrayIndexOutOfBoundsException.
		for (int i = 0 ; i < 2 ; i++){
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
			// Every page gets the bridge, which page scripts reach as the global PhoneNum object.
			webView.addJavascriptInterface(new OptionWorldView.PhoneNumBridge(), "PhoneNum");
			// Returning true with no other action means links clicked inside these pages do not
			// load anywhere.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return true;
				}
			});

			webView.loadUrl(urls[i]);

			views.add(webView);
			HsLog.debug("我给你的电话号码是", HsConfiguration.getInstance().getRuntimeConfig().getString("user_telephone"));
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		helpView.stopRefresh();
		// Only WebViews are ever added to views, so this cast cannot fail.
		for (View view : views) {
			((WebView) view).destroy();
		}
	}

	/**
	 * getPhone, callable from page script, returns the user_telephone runtime setting.
	 */
	public static class PhoneNumBridge extends WebChromeClient {
		@JavascriptInterface
		public String getPhone() {

			return HsConfiguration.getInstance().getRuntimeConfig().getString("user_telephone");
		}
	}
}
