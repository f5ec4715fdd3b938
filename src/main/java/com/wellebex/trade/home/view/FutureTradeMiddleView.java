package com.wellebex.trade.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.common.model.Stock;
import com.wellebex.trade.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The future-style middle view: the traditional one plus a picker of the held contracts (filtered
 * by the page's filter) and an order price that a refreshed quote fills in.
 */
public class FutureTradeMiddleView extends TraditionFutureTradeMiddleView {
    private Spinner contractSpinner;
    private ArrayAdapter<String> contractAdapter;
    private List<Stock> contracts = new ArrayList<Stock>();
    private HashMap<String, HashSet<String>> filterParams = new HashMap<String, HashSet<String>>();
    private EditText priceView;
    private boolean refreshFlag = false;

    public FutureTradeMiddleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contractAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        contractSpinner = new Spinner(context);
        contractSpinner.setAdapter(contractAdapter);
        addView(contractSpinner, 0);
        priceView = new EditText(context);
        priceView.setHint(R.string.trade_price_hint);
        addView(priceView, 3);
    }

    /**
     * The contract picked in the list, or null when the list is empty.
     */
    public Stock getSelectedStock() {
        int position = contractSpinner.getSelectedItemPosition();
        return position >= 0 && position < contracts.size() ? contracts.get(position) : null;
    }

    /**
     * Set: the next updateDisplay also puts its price into the order price.
     */
    public void setRefreshFlag(boolean refreshFlag) {
        this.refreshFlag = refreshFlag;
    }

    /**
     * Keeps the filter: column name -> the values a position's column may have.
     */
    public void applyFilter(HashMap<String, HashSet<String>> filterParams) {
        this.filterParams = filterParams;
    }

    /**
     * Lists again the positions of the last query that pass the filter.
     */
    public void notifyFilterChanged() {
        contracts.clear();
        contractAdapter.clear();
        TradeQuery query = listener.getTradeQuery();
        for (int i = 0; query != null && i < query.getRowCount(); i++) {
            query.setIndex(i);
            if (passes(query)) {
                Stock stock = new Stock();
                stock.setCodeInfo(new CodeInfo(query.getString("contract_code"), 0));
                contracts.add(stock);
                contractAdapter.add(query.getString("contract_code") + " " + query.getString("entrust_bs"));
            }
        }
        contractSpinner.setSelection(0);
    }

    private boolean passes(TradeQuery query) {
        for (Map.Entry<String, HashSet<String>> entry : filterParams.entrySet()) {
            if (!entry.getValue().isEmpty() && !entry.getValue().contains(query.getString(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void refreshView() {
        notifyFilterChanged();
    }

    @Override
    public void reset() {
        super.reset();
        priceView.setText("");
        contracts.clear();
        contractAdapter.clear();
    }

    @Override
    public void updateDisplay(String code, String date, String nodeData) {
        super.updateDisplay(code, date, nodeData);
        if (refreshFlag) {
            refreshFlag = false;
            priceView.setText(nodeData);
        }
    }
}
