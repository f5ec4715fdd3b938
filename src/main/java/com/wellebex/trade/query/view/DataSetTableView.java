package com.wellebex.trade.query.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.TablePacket;

/**
 * A row of a table list: its first child holds one cell a column, filled from a packet's row.
 * List adapters create rows of a subclass through its public (Context) constructor.
 */
public class DataSetTableView extends LinearLayout {
    private final String[] columns;
    protected final LinearLayout cells;

    public DataSetTableView(Context context, String... columns) {
        super(context);
        this.columns = columns;
        cells = new LinearLayout(context);
        cells.setPadding(8, 12, 8, 12);
        for (int i = 0; i < columns.length; i++) {
            cells.addView(new TextView(context), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(cells);
    }

    /** Shows row index of the packet (the packet's cursor is left there). */
    public void bindData(TablePacket packet, int index) {
        packet.setIndex(index);
        for (int i = 0; i < columns.length; i++) {
            ((TextView) cells.getChildAt(i)).setText(packet.getString(columns[i]));
        }
    }
}
