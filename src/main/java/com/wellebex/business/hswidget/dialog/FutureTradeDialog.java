package com.wellebex.business.hswidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wellebex.main.R;

/**
 * The trade message dialog: a typed message with OK and cancel. A question (TYPE_CONFIRM) shows
 * both, any other type OK alone; each closes the dialog until a caller sets its own listener.
 */
public class FutureTradeDialog {
    public static final int TYPE_CONFIRM = 18;

    private static final FutureTradeDialog INSTANCE = new FutureTradeDialog();

    private Dialog dialog;
    private View okView;
    private View cancelView;

    public static FutureTradeDialog getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int type, String message) {
        View content = LayoutInflater.from(context).inflate(R.layout.common_future_trade_dialog, null);
        ((TextView) content.findViewById(R.id.common_dialog_message)).setText(message);
        okView = content.findViewById(R.id.common_dialog_ok);
        cancelView = content.findViewById(R.id.common_dialog_cancel);
        cancelView.setVisibility(type == TYPE_CONFIRM ? View.VISIBLE : View.GONE);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        okView.setOnClickListener(close);
        cancelView.setOnClickListener(close);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
    }

    public void show() {
        dialog.show();
    }

    /** The OK view. */
    public View getOkView() {
        return okView;
    }

    /** The cancel view. */
    public View getCancelView() {
        return cancelView;
    }

    /** Closes the dialog. */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
