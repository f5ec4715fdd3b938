package com.wellebex.trade.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.wellebex.business.base.BaseView;
import com.wellebex.common.model.FutureFanShouMessage;
import com.wellebex.common.model.Stock;
import com.wellebex.trade.R;
import com.wellebex.trade.home.controller.FutureHoldListController;
import com.wellebex.trade.home.controller.FutureTradeController;
import com.wellebex.trade.home.inter.FutureTradeMiddleListener;
import com.wellebex.trade.home.inter.HoldItemClick;
import com.wellebex.trade.home.view.FutureTradeInfoView;
import com.wellebex.trade.home.view.FutureTradeMiddleView;
import com.wellebex.trade.home.view.TraditionFutureTradeMiddleView;

import java.util.HashMap;

/**
 * The futures trade page: an info line, the order tab with the two middle views (the trade style
 * shows one) and the positions tab. The middle views reach the page through FutureTradeView$4.
 */
public class FutureTradeView extends BaseView implements HoldItemClick {
    /** Tab ids of selectTab. */
    public static final int TAB_ORDER = 0;
    public static final int TAB_HOLD = 1;

    FutureTradeController tradeController;
    FutureHoldListController listController;
    Stock stock;
    FutureTradeMiddleView futureMiddleView;
    TraditionFutureTradeMiddleView traditionMiddleView;
    HashMap<String, FutureFanShouMessage> fanShouMessages = new HashMap<String, FutureFanShouMessage>();
    FutureTradeInfoView infoView;
    private FutureTradeMiddleListener middleListener;
    private RadioGroup tabs;

    public FutureTradeView(Context context, String intentId, Bundle extras) {
        super(context, intentId, extras);
    }

    @Override
    public void init() {
        layout = (LinearLayout) inflater.inflate(R.layout.future_trade_view, null);
        infoView = (FutureTradeInfoView) findView(R.id.trade_info_view);
        futureMiddleView = (FutureTradeMiddleView) findView(R.id.future_middle_view);
        traditionMiddleView = (TraditionFutureTradeMiddleView) findView(R.id.tradition_middle_view);
        middleListener = new FutureTradeView$4(this);
        tradeController = new FutureTradeController(middleListener);
        listController = new FutureHoldListController(context, (ListView) findView(R.id.trade_hold_list),
                middleListener, this);
        futureMiddleView.setListener(middleListener);
        traditionMiddleView.setListener(middleListener);
        tabs = (RadioGroup) findView(R.id.trade_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean order = checkedId == R.id.trade_tab_order;
                findView(R.id.trade_order_panel).setVisibility(order ? View.VISIBLE : View.GONE);
                findView(R.id.trade_hold_list).setVisibility(order ? View.GONE : View.VISIBLE);
            }
        });
        selectTab(TAB_HOLD);
        middleListener.switchTradeStyle();
        middleListener.refreshData();
    }

    /** The trade style may have changed in the settings meanwhile. */
    @Override
    public void onResume() {
        middleListener.switchTradeStyle();
    }

    void selectTab(int tabId) {
        tabs.check(tabId == TAB_ORDER ? R.id.trade_tab_order : R.id.trade_tab_hold);
    }

    /** A position row swiped and held: opens (or closes) its action strip. */
    @Override
    public void setClick(int position) {
        listController.showActions(position);
    }
}
