/*
 * Shows one line made of the last reported location and the last message. Each update stores its
 * part and then rewrites the whole line from both stored parts.
 */
package com.wellebex.trade.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * The trade page's info line: the last location reported and the last message.
 */
public class FutureTradeInfoView extends TextView {
    private String location = "";
    private String message = "";

    public FutureTradeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateLocation(double latitude, double longitude) {
        // Locale.US keeps a dot as the decimal separator. For example, 31.2304 and 121.4737 give
        // "31.23040, 121.47370".
        this.location = String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
        show();
    }

    public void showMessage(String message) {
        this.message = message == null ? "" : message;
        show();
    }

    private void show() {
        // Until a location arrives, the line holds only the message, with no leading separator.
        setText(location.length() == 0 ? message : location + "  " + message);
    }
}
