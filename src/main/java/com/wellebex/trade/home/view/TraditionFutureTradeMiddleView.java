package com.wellebex.trade.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.home.inter.FutureTradeMiddleListener;

/**
 * The traditional middle view of the trade page: a contract code, its quote, a quote button and a
 * refresh button. What it does goes through the page's middle-view listener.
 */
public class TraditionFutureTradeMiddleView extends LinearLayout {
    protected FutureTradeMiddleListener listener;
    protected EditText codeView;
    protected TextView quoteView;

    public TraditionFutureTradeMiddleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.future_trade_middle, this);
        codeView = (EditText) findViewById(R.id.trade_code);
        quoteView = (TextView) findViewById(R.id.trade_quote);
        findViewById(R.id.trade_quote_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestQuote();
            }
        });
        findViewById(R.id.trade_refresh_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.refreshData();
            }
        });
    }

    public void setListener(FutureTradeMiddleListener listener) {
        this.listener = listener;
    }

    public TextView getCodeTextView() {
        return codeView;
    }

    /**
     * Takes the typed code as the page's stock and asks its quote.
     */
    void requestQuote() {
        String code = Tool.normalizeCode(codeView.getText().toString().trim());
        if (Tool.isEmpty(code)) {
            listener.showMessage(getContext().getString(R.string.trade_code_hint));
            return;
        }
        Stock stock = new Stock();
        stock.setCodeInfo(new CodeInfo(code, 0));
        listener.setStock(stock);
        listener.requestQuote(code, "");
    }

    /**
     * Shown again after a style switch: takes the contract picked in the future view when no code
     * is typed here.
     */
    public void refreshView() {
        Stock stock = listener.getSelectedStock();
        if (stock != null && codeView.getText().length() == 0) {
            codeView.setText(stock.getCodeInfo().getCode());
        }
    }

    public void reset() {
        codeView.setText("");
        quoteView.setText("");
    }

    /**
     * Shows a contract's quote and code; a code view showing that contract's TAS code keeps it.
     */
    public void updateDisplay(String code, String date, String nodeData) {
        if (!Tool.normalizeCode(codeView.getText().toString()).equals(code + "TAS")) {
            codeView.setText(code);
        }
        quoteView.setText(code + "  " + date + "  " + nodeData);
    }
}
