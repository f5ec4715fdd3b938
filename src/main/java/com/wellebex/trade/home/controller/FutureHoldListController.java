package com.wellebex.trade.home.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.trade.R;
import com.wellebex.trade.home.adapter.FutureDataSetTableAdapter;
import com.wellebex.trade.home.inter.FutureTradeMiddleListener;
import com.wellebex.trade.home.inter.HoldItemClick;
import com.wellebex.trade.home.view.ChicangItemView;
import com.wellebex.trade.query.view.DataSetTableView;

import java.util.Arrays;
import java.util.List;

/**
 * The trade page's position list: the last positions query, one ChicangItemView a position, and
 * the action strip that a swipe-and-hold on a row opens.
 */
public class FutureHoldListController {
    private final Context context;
    private final FutureTradeMiddleListener listener;
    private final FutureDataSetTableAdapter<ChicangItemView> adapter;
    /** Back-hand, (unused), stop-profit/loss, exercise, give-up: the strip's buttons by index. */
    private final List<View.OnClickListener> buttonListeners;
    private int highlightPosition = -1;

    public FutureHoldListController(Context context, ListView listView, FutureTradeMiddleListener listener,
                                    HoldItemClick holdItemClick) {
        this.context = context;
        this.listener = listener;
        this.adapter = new FutureDataSetTableAdapter<ChicangItemView>(context, ChicangItemView.class, holdItemClick);
        listView.setAdapter(adapter);
        buttonListeners = Arrays.asList(action(R.string.trade_fanshou), null, action(R.string.trade_zhiyingsun),
                action(R.string.trade_dooption), action(R.string.trade_giveupoption));
    }

    /** Shows the positions of the page's last trade query. */
    public void reloadList() {
        highlightPosition = -1;
        adapter.setHighlight(highlightPosition, false);
        adapter.setPacketWithListeners(listener.getTradeQuery(), null, context.getString(R.string.trade_tab_hold),
                buttonListeners);
    }

    /** Opens the action strip of a row, or closes it when it is that row's already. */
    public void showActions(int position) {
        highlightPosition = position == highlightPosition ? -1 : position;
        adapter.setHighlight(position, highlightPosition >= 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * A strip button: stop-profit/loss opens its configured page; the others (orders placed
     * outside this view) are told on the info line with the row's contract.
     */
    private View.OnClickListener action(final int nameId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                while (!(v instanceof DataSetTableView)) {
                    v = (View) v.getParent();
                }
                String code = ((TablePacket) adapter.getItem((Integer) v.getTag())).getString("contract_code");
                if (nameId == R.string.trade_zhiyingsun) {
                    String url = HsConfiguration.getInstance().getParamConfig().getString("stop_profit_loss_url");
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + "?contract_code=" + code)));
                }
                listener.showMessage(context.getString(nameId) + " " + code);
            }
        };
    }
}
