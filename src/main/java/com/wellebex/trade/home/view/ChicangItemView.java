package com.wellebex.trade.home.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.trade.query.view.DataSetTableView;

import java.text.DecimalFormat;

/**
 * A position (持仓) row: contract, direction and amount held, a mark with the amount under orders
 * when there is one, and the selected-row colour when it is the highlighted row.
 */
public class ChicangItemView extends DataSetTableView {
    private final TextView amountView;
    private boolean hasAmount;
    private double amount;
    private boolean highlighted;
    private int highlightPosition;

    public ChicangItemView(Context context) {
        super(context, "contract_code", "entrust_bs", "amount");
        amountView = new TextView(context);
        amountView.setTextColor(Color.RED);
        cells.addView(amountView);
    }

    /** Kept for the next bindData. */
    public void setAmountState(boolean hasAmount, double amount, boolean highlighted, int highlightPosition) {
        this.hasAmount = hasAmount;
        this.amount = amount;
        this.highlighted = highlighted;
        this.highlightPosition = highlightPosition;
    }

    @Override
    public void bindData(TablePacket packet, int position) {
        super.bindData(packet, position);
        amountView.setText(hasAmount ? "挂单" + new DecimalFormat("#.##").format(amount) : "");
        cells.setBackgroundColor(highlighted && highlightPosition == position
                ? ColorUtils.getSelectedRowColor() : Color.TRANSPARENT);
    }
}
