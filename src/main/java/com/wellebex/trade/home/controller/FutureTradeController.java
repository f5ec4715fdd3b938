package com.wellebex.trade.home.controller;

import android.os.Message;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.trade.home.inter.FutureTradeMiddleListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The trade page's requests to the trade server: the account's positions and a contract's quote.
 * Replies and failures go back to the page through its middle-view listener.
 */
public class FutureTradeController {
    /** The futures trade sub-system of the server. */
    static final int SUB_SYSTEM = 103;
    /** Positions of the session's account (持仓查询). */
    static final int FUNCTION_HOLD = 1504;
    /** Last price of one contract. */
    static final int FUNCTION_QUOTE = 1506;

    private final FutureTradeMiddleListener listener;
    private TradeQuery tradeQuery;

    public FutureTradeController(FutureTradeMiddleListener listener) {
        this.listener = listener;
    }

    /** Asks the positions of the current session's account; the reply becomes the trade query. */
    public void refreshData() {
        Session session = HsConfiguration.getInstance().getSessionManager().getCurrentSession();
        TradeQuery query = new TradeQuery(SUB_SYSTEM, FUNCTION_HOLD);
        query.setInfoByParam("account", session == null ? "" : session.getAccount());
        RequestAPI.sendRequest(query, new ReplyHandler() {
            @Override
            public void handleEvent(Message msg) {
                tradeQuery = new TradeQuery(((INetworkEvent) msg.obj).getMessageBody());
                listener.reloadList();
                listener.getFutureMiddleView().refreshView();
            }
        });
    }

    public TradeQuery getTradeQuery() {
        return tradeQuery;
    }

    /** Passes the quote's price on to the middle views, stamped with the time it came. */
    public void updateRealtime(Realtime realtime) {
        listener.updateDisplay(realtime.getCodeInfo().getCode(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                String.valueOf(realtime.getNewPrice()));
    }

    /** Asks the last price of a contract (market may be empty: the server knows the code). */
    public void requestQuote(String code, String market) {
        TablePacket request = new TablePacket(SUB_SYSTEM, FUNCTION_QUOTE);
        request.setInfoByParam("contract_code", code);
        request.setInfoByParam("exchange_type", market);
        RequestAPI.sendRequest(request, new ReplyHandler() {
            @Override
            public void handleEvent(Message msg) {
                TablePacket reply = new TablePacket(((INetworkEvent) msg.obj).getMessageBody());
                updateRealtime(new Realtime(new CodeInfo(reply.getString("contract_code"), 0),
                        Float.parseFloat(reply.getString("last_price"))));
            }
        });
    }

    /** Forgets the last positions. */
    public void reset() {
        tradeQuery = null;
    }

    /** A failed request (server down, error reply) is told on the page's info line. */
    private class ReplyHandler extends HsHandler {
        @Override
        public void onError(INetworkEvent event) {
            listener.showMessage(event.getErrorInfo());
        }
    }
}
