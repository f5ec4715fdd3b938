/*
 * The calls the trade page takes from its middle views and its two controllers, implemented by
 * FutureTradeView.MiddleListener. Those controllers report replies through reloadList,
 * updateDisplay and showMessage.
 */
package com.wellebex.trade.home.inter;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.common.model.FutureFanShouMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.trade.home.view.FutureTradeMiddleView;
import com.wellebex.trade.home.view.TraditionFutureTradeMiddleView;

import java.util.HashMap;
import java.util.HashSet;

/**
 * What the trade page's middle views (and its controllers) call on the page.
 */
public interface FutureTradeMiddleListener {
    void refreshData();

    void setTradeRunFlag(boolean isRun);

    boolean isTradeRunning();

    /**
     * Null until the first positions reply arrives, and again after refreshAll.
     */
    TradeQuery getTradeQuery();

    void updateRealtime(Realtime realtime);

    void setStock(Stock stock);

    void requestQuote(String code, String market);

    void reloadList();

    void switchTradeStyle();

    TraditionFutureTradeMiddleView getTraditionMiddleView();

    FutureTradeMiddleView getFutureMiddleView();

    Stock getSelectedStock();

    void refreshAll();

    /**
     * FutureTradeController passes the contract code, the arrival time as yyyy-MM-dd HH:mm:ss and
     * the last price as text.
     */
    void updateDisplay(String menuName, String date, String nodeData);

    HashMap<String, FutureFanShouMessage> getFanShouMessages();

    void updateLocation(double latitude, double longitude);

    void showMessage(String message);

    void applyFilter(HashMap<String, HashSet<String>> filterParams);

    /**
     * 0 opens the order tab; in FutureTradeView any other value opens the positions tab.
     */
    void selectTab(int tabId);
}
