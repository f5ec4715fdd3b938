/*
 * Inflates a layout holding a ZhiShuQutoView, builds a list of index codes from the
 * quote_index_codes setting, and hands that list to the view. startRefresh and stopRefresh
 * register and unregister the view's push. The autoRefresh flag is only stored here, for owners to
 * read and set.
 */
package com.wellebex.main.hyqh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.utils.autopush.AutoPushListener;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.main.R;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 行情数据模块
 */

public class HelpEnterHY extends LinearLayout implements AutoPushListener {

	private ZhiShuQutoView zhiShuView;

	private Context context; // 上下文

	private CopyOnWriteArrayList<StockInfoNew> stockInfos = new CopyOnWriteArrayList<StockInfoNew>();

	private int refreshTime; // 刷新时间

	/**
	 * Only a flag; setting it does not start or stop anything.
	 */
	private boolean autoRefresh = false;

	public HelpEnterHY(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public HelpEnterHY(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public void initView() {
		LayoutInflater.from(context).inflate(
				R.layout.hu_shen_quto_main_layout, this);
		// A zero or negative refresh_time falls back to 5.
		refreshTime = HsConfiguration.getInstance().getParamConfig().getInt("refresh_time");
		if (refreshTime <= 0) {
			refreshTime = 5;
		}

		zhiShuView = (ZhiShuQutoView) findViewById(R.id.zhi_shu_layout);
		zhiShuView.setFocusable(true);
		zhiShuView.setFocusableInTouchMode(true);
		zhiShuView.requestFocus();

		initData();
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	/**
	 * The index codes come from the settings file (quote_index_codes: code:code type:name,...).
	 */
	public void initData() {
		for (String index : HsConfiguration.getInstance().getParamConfig().getConfig("quote_index_codes").split(",")) {
			String[] parts = index.split(":");
			// Each entry needs three colon-separated parts with a numeric second part. "A:1:B"
			// gives code A, type 1 and name B; fewer parts throw ArrayIndexOutOfBoundsException,
			// and a non-number throws NumberFormatException.
			stockInfos.add(new StockInfoNew(parts[0], Integer.parseInt(parts[1]), parts[2]));
		}
		zhiShuView.setCodeInfos(stockInfos);
	}

	public void startRefresh() {
		zhiShuView.registerPush();
	}

	public void stopRefresh() {
		zhiShuView.unregisterPush();
		AutoPushUtil.unregister(this);
	}

	@Override
	public void receiveAuto(Realtime realtime) {
	}

	/**
	 * Returns the same list that was passed to the index view, not a copy.
	 */
	@Override
	public CopyOnWriteArrayList<StockInfoNew> getCodeInfos() {
		return stockInfos;
	}
}
