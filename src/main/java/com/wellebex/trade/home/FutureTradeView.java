/*
 * Builds the futures trade page and routes everything the middle views, the controllers and the
 * position list ask of it through one MiddleListener. init inflates the layout, creates the
 * listener before both controllers and hands it to them and to both middle views. It then wires
 * the tab group, starts on the positions tab, picks the middle view for the trade style and
 * refreshes. The running flag lives in the static TradeRunTimeValue, so every page in the process
 * shares it.
 */
package com.wellebex.trade.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.business.base.BaseView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.FutureFanShouMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.constant.TradeRunTimeValue;
import com.wellebex.trade.home.controller.FutureHoldListController;
import com.wellebex.trade.home.controller.FutureTradeController;
import com.wellebex.trade.home.inter.FutureTradeMiddleListener;
import com.wellebex.trade.home.inter.HoldItemClick;
import com.wellebex.trade.home.view.FutureTradeInfoView;
import com.wellebex.trade.home.view.FutureTradeMiddleView;
import com.wellebex.trade.home.view.TraditionFutureTradeMiddleView;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The futures trade page: an info line, the order tab with the two middle views (the trade style
 * shows one) and the positions tab. The middle views reach the page through its MiddleListener.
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
    /**
     * getFanShouMessages returns this same map, not a copy, so changes made through the listener
     * are seen here.
     */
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
        // The listener is made before the controllers because each takes it when built; its
        // methods read fields of this page, so calls through it work only once init has set them.
        middleListener = new MiddleListener(this);
        tradeController = new FutureTradeController(middleListener);
        listController = new FutureHoldListController(context, (ListView) findView(R.id.trade_hold_list),
                middleListener, this);
        futureMiddleView.setListener(middleListener);
        traditionMiddleView.setListener(middleListener);
        tabs = (RadioGroup) findView(R.id.trade_tabs);
        // Only the order tab id shows the order panel; any other checked id hides it and shows the
        // positions list.
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean order = checkedId == R.id.trade_tab_order;
                findView(R.id.trade_order_panel).setVisibility(order ? View.VISIBLE : View.GONE);
                findView(R.id.trade_hold_list).setVisibility(order ? View.GONE : View.VISIBLE);
            }
        });
        // Must come after the tab listener is set, so checking the positions tab also sets which
        // panel is visible.
        selectTab(TAB_HOLD);
        // Runs after every field is set, since switchTradeStyle and refreshData dereference the
        // middle views and tradeController.
        middleListener.switchTradeStyle();
        middleListener.refreshData();
    }

    /** The trade style may have changed in the settings meanwhile. */
    @Override
    public void onResume() {
        middleListener.switchTradeStyle();
    }

    void selectTab(int tabId) {
        // Any id other than TAB_ORDER selects the positions tab, so selectTab(5) behaves like
        // selectTab(TAB_HOLD).
        tabs.check(tabId == TAB_ORDER ? R.id.trade_tab_order : R.id.trade_tab_hold);
    }

    /** A position row swiped and held: opens (or closes) its action strip. */
    @Override
    public void setClick(int position) {
        listController.showActions(position);
    }

    /**
     * Static, with an explicit reference to the page, and every method forwards to that page's
     * fields.
     */
    static class MiddleListener implements FutureTradeMiddleListener {
        final FutureTradeView tradeView;

        MiddleListener(FutureTradeView tradeView) {
            this.tradeView = tradeView;
        }

        @Override
        public void refreshData() {
            this.tradeView.tradeController.refreshData();
        }

        @Override
        public void setTradeRunFlag(boolean isRun) {
            // Written to the static field, so every trade page sees the change, not just this one.
            TradeRunTimeValue.tradeRunFlag = isRun;
        }

        @Override
        public boolean isTradeRunning() {
            return TradeRunTimeValue.tradeRunFlag;
        }

        @Override
        public TradeQuery getTradeQuery() {
            return this.tradeView.tradeController.getTradeQuery();
        }

        @Override
        public void updateRealtime(Realtime realtime) {
            this.tradeView.tradeController.updateRealtime(realtime);
        }

        @Override
        public void setStock(Stock stock) {
            this.tradeView.stock = stock;
        }

        @Override
        public void requestQuote(String code, String market) {
            this.tradeView.tradeController.requestQuote(code, market);
        }

        @Override
        public void reloadList() {
            this.tradeView.listController.reloadList();
        }

        @Override
        public void switchTradeStyle() {
            // A true "trade_style" preference shows the traditional view, false the futures view;
            // refreshView is called only on the view being made visible.
            if (HsConfiguration.getInstance()
                    .getPreferenceConfig()
                    .getBoolean("trade_style")) {
                this.tradeView.futureMiddleView.setVisibility(View.GONE);
                this.tradeView.traditionMiddleView.setVisibility(View.VISIBLE);
                this.tradeView.traditionMiddleView.refreshView();
                return;
            }

            this.tradeView.futureMiddleView.setVisibility(View.VISIBLE);
            this.tradeView.futureMiddleView.refreshView();
            this.tradeView.traditionMiddleView.setVisibility(View.GONE);
        }

        @Override
        public TraditionFutureTradeMiddleView getTraditionMiddleView() {
            return this.tradeView.traditionMiddleView;
        }

        @Override
        public FutureTradeMiddleView getFutureMiddleView() {
            return this.tradeView.futureMiddleView;
        }

        @Override
        public Stock getSelectedStock() {
            // Taken from the futures view even when the traditional view is the one shown.
            return this.tradeView.futureMiddleView.getSelectedStock();
        }

        @Override
        public void refreshAll() {
            // Resets both middle views whether or not they are visible, so a style switch later
            // shows a reset view too.
            this.tradeView.tradeController.reset();
            this.tradeView.futureMiddleView.reset();
            this.tradeView.traditionMiddleView.reset();
        }

        @Override
        public void updateDisplay(String menuName, String date, String nodeData) {
            // When a code contains "TAS" in any case, it is copied to the other view. Futures
            // first, then traditional: with "cl tas" and "CL", the traditional view gets "cl tas",
            // which the second check copies back unchanged. Nothing is copied if either view has
            // no code TextView.
            TextView futureCodeView = this.tradeView.futureMiddleView.getCodeTextView();
            TextView traditionCodeView = this.tradeView.traditionMiddleView.getCodeTextView();
            if (futureCodeView != null && traditionCodeView != null) {
                String code = futureCodeView.getText()
                        .toString()
                        .trim();
                if (code.toUpperCase()
                        .contains("TAS")) {
                    traditionCodeView.setText(code);
                }

                code = traditionCodeView.getText()
                        .toString()
                        .trim();
                if (code.toUpperCase()
                        .contains("TAS")) {
                    futureCodeView.setText(code);
                }
            }

            // Both middle views get the same normalized code, date and nodeData; only the futures
            // view has its refresh flag set first.
            String stockCode = Tool.normalizeCode(menuName);
            this.tradeView.futureMiddleView.setRefreshFlag(true);
            this.tradeView.futureMiddleView.updateDisplay(stockCode, date, nodeData);
            this.tradeView.traditionMiddleView.updateDisplay(stockCode, date, nodeData);
        }

        @Override
        public HashMap<String, FutureFanShouMessage> getFanShouMessages() {
            return this.tradeView.fanShouMessages;
        }

        @Override
        public void updateLocation(double latitude, double longitude) {
            this.tradeView.infoView.updateLocation(latitude, longitude);
        }

        @Override
        public void showMessage(String message) {
            this.tradeView.infoView.showMessage(message);
        }

        @Override
        public void applyFilter(HashMap<String, HashSet<String>> filterParams) {
            // Only the futures middle view is filtered; it is told the filter changed after the
            // filter is applied.
            this.tradeView.futureMiddleView.applyFilter(filterParams);
            this.tradeView.futureMiddleView.notifyFilterChanged();
        }

        @Override
        public void selectTab(int tabId) {
            this.tradeView.selectTab(tabId);
        }
    }
}
