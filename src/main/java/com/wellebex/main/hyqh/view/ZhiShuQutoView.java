/*
 * Shows a horizontal row of index quotes, one equally weighted item per stock in codeInfos, and
 * keeps their prices current. requestData sends a fields request for codeInfos. The handler stores
 * the reply in fieldsPacket, then on the view's UI thread rebuilds the items through refreshFields
 * and registers for auto-push. Each push reaches receiveAuto and then refreshRealtime, which
 * rewrites the price, change and percent texts of the existing items against the previous closes
 * saved at build time. setCodeInfos must run before requestData for the request and the row
 * matching to use the caller's list, and unregisterPush stops the updates.
 */
package com.wellebex.main.hyqh.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.quote.QuoteRtdAutoPacket;
import com.wellebex.armo.sdk.common.busi.quote.fields.QuoteFieldsPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.autopush.AutoPushListener;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.main.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZhiShuQutoView extends LinearLayout implements AutoPushListener {
    private Context context;
    /**
     * These text views are reassigned for every item built, so after refreshFields they point at
     * the last item's views; refreshRealtime finds its views by child position instead.
     */
    TextView priceView;
    TextView valueView;
    TextView percentView;
    private TextView nameView;
    /**
     * Three field codes sent with every fields request, set once in init.
     */
    private byte[] requestFields;
    /**
     * Stocks to request; entry i is compared with reply row i in refreshFields and with push row i
     * in refreshRealtime.
     */
    private CopyOnWriteArrayList<StockInfoNew> codeInfos;
    private Handler handler = new HsHandler() {
        @Override
        public void onMessage(Message msg) {
            // Messages that carry no network event are ignored.
            if (msg.obj == null) {
                return;
            }
            INetworkEvent event = (INetworkEvent) msg.obj;
            // Only fields replies are handled; any other function id is dropped.
            if (event.getFunctionId() == QuoteFieldsPacket.FUNCTION_ID) {
                fieldsPacket = new QuoteFieldsPacket(event.getMessageBody());
                // Posting runs the rebuild and the push registration on the view's UI thread, and
                // registering after the rebuild means pushes find the items and previous closes
                // already in place.
                post(new Runnable() {
                    public void run() {
                        refreshFields(fieldsPacket);
                        //注册推送
                        AutoPushUtil.register(ZhiShuQutoView.this);
                    }
                });
            }
        }

        @Override
        public void onError(final INetworkEvent event) {
            // An error only shows a toast, and the current items stay as they are.
            Tool.showToast(event.getErrorInfo());
        }

        @Override
        public void onFinish() {

        }
    };
    /**
     * Last fields reply; the click listener moves its row cursor with setIndex.
     */
    QuoteFieldsPacket fieldsPacket;
    /**
     * Previous close for each built item, in child order, read by refreshRealtime to compute the
     * change.
     */
    private List<Float> preClosePrices = new ArrayList<>();

    public ZhiShuQutoView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ZhiShuQutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Both constructors call this to set the request field codes, an empty stock list, and
     * full-width, wrap-height layout params.
     */
    public void init() {
        requestFields = new byte[3];
        requestFields[0] = 1;
        requestFields[1] = 49;
        requestFields[2] = 2;
        codeInfos = new CopyOnWriteArrayList<>();
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void requestData() {
        HsLog.debug("requestData..........");
        RequestAPI.sendRequest(new QuoteFieldsPacket(codeInfos, requestFields), handler);
    }

    public void setCodeInfos(CopyOnWriteArrayList<StockInfoNew> codeInfos) {
        this.codeInfos = codeInfos;
    }

    /**
     * Rebuilds every item from a fields reply; row i is shown only when codeInfos has an entry i
     * with the same code, so an unmatched row adds no item.
     */
    public void refreshFields(QuoteFieldsPacket fieldsPacket) {
        // Clearing the views and the previous closes together keeps child i and preClosePrices
        // entry i describing the same item.
        removeAllViews();
        preClosePrices.clear();
        for (int i = 0; i < fieldsPacket.getRowCount(); i++) {
            // Selects row i so the getters below read that row's values.
            fieldsPacket.setIndex(i);
            if (i < codeInfos.size() && fieldsPacket.matchesCode(codeInfos.get(i))) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.zhi_shu_quote_item, null);
                // Zero width with weight 1 splits the row's width equally among the items, since
                // this LinearLayout keeps the default horizontal orientation.
                LayoutParams itemParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParams.weight = 1;
                linearLayout.setLayoutParams(itemParams);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setOnClickListener(itemClickListener);
                // The tag holds the reply row index as text, and the click listener parses it back
                // to reposition fieldsPacket.
                linearLayout.setTag(i + "");
                nameView = (TextView) linearLayout.findViewById(R.id.zhi_shu_name);
                priceView = (TextView) linearLayout.findViewById(R.id.zhi_shu_price);
                valueView = (TextView) linearLayout.findViewById(R.id.zhi_shu_value);
                percentView = (TextView) linearLayout.findViewById(R.id.zhi_shu_percent);
                nameView.setText(fieldsPacket.getStockName());
                priceView.setText(fieldsPacket.getNewPriceStr());
                priceView.setTextColor(ColorUtils.getRiseFallColor(fieldsPacket.getNewPrice(), fieldsPacket.getPreClosePrice()));
                preClosePrices.add(fieldsPacket.getPreClosePrice());
                // Change is the new price minus the previous close, to two decimals; for example,
                // 10.50 against 10.00 gives 0.50, shown as +0.50.
                String price = new DecimalFormat("#0.00").format(fieldsPacket.getNewPrice() - fieldsPacket.getPreClosePrice());
                // Dividing by the absolute previous close keeps the percent's sign equal to the
                // change's, so one sign check below serves both texts; for example, 0.50 * 100 /
                // 10.00 gives 5.00%, shown as +5.00%.
                String percent = new DecimalFormat("#0.00").format((fieldsPacket.getNewPrice() - fieldsPacket.getPreClosePrice()) * 100 / Math.abs(fieldsPacket.getPreClosePrice())) + "%";
                // Negative values already carry a minus sign, so only non-negative ones get a
                // plus.
                if (!price.startsWith("-")) {
                    price = "+" + price;
                    percent = "+" + percent;
                }
                valueView.setText(price);
                percentView.setText(percent);
                addView(linearLayout);
            }
        }
    }

    OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = Integer.parseInt(v.getTag().toString());
            fieldsPacket.setIndex(pos);
            Stock stock = new Stock();
            stock.setCodeInfo(fieldsPacket.getCodeInfo());
            stock.setStockName(fieldsPacket.getStockName());
        }
    };

    /**
     * Returns the same list this view requests and matches against.
     */
    @Override
    public CopyOnWriteArrayList<StockInfoNew> getCodeInfos() {
        return codeInfos;
    }

    @Override
    public void receiveAuto(final Realtime realtime) {
        refreshRealtime(realtime.getAutoPacket());
    }


    public void unregisterPush() {
        AutoPushUtil.unregister(this);
    }

    /**
     * Asks for the items' fields and registers for the pushes.
     */
    public void registerPush() {
        requestData();
        AutoPushUtil.register(this);
    }


    /**
     * Child i, codeInfos entry i and preClosePrices entry i are read as the same stock. In each item,
     * child 1 is the price text and child 2 is a row holding the change and percent texts.
     */
    public void refreshRealtime(final QuoteRtdAutoPacket packet) {
        // Works on the children built by refreshFields; before the first build there are none and
        // the loop does nothing.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Push row i is checked against codeInfos entry i, and an item whose code doesn't
            // match keeps its old texts.
            packet.setIndex(i);
            if (packet.matchesCode(codeInfos.get(i))) {
                LinearLayout linearLayout = (LinearLayout) getChildAt(i);
                final TextView priceView = (TextView) linearLayout.getChildAt(1);
                LinearLayout bottom = (LinearLayout) linearLayout.getChildAt(2);
                final TextView valueView = (TextView) bottom.getChildAt(0);
                final TextView percentView = (TextView) bottom.getChildAt(1);
                // The change and percent strings are computed here against the stored previous
                // close, while the text updates are posted to the UI thread; the final locals
                // carry the values into the runnable.
                final String value = packet.getChangeStr(preClosePrices.get(i));
                final String percent = packet.getChangePercentStr(preClosePrices.get(i));
                final String newPrice = packet.getNewPriceStr();
                post(new Runnable() {
                    public void run() {
                        priceView.setText(newPrice);
                        String shownValue = value;
                        String shownPercent = percent;
                        if (!value.startsWith("-")) {
                            shownValue = "+" + value;
                            // A non-negative change selects one price color, and a negative change
                            // selects the other.
                            priceView.setTextColor(0xFFEB3349);
                        } else {
                            priceView.setTextColor(0xFF02AE65);
                        }
                        // The percent string is sign-checked on its own before it gets a plus.
                        if (!percent.startsWith("-")) {
                            shownPercent = "+" + percent;
                        }
                        valueView.setText(shownValue);
                        percentView.setText(shownPercent);
                    }
                });
            }
        }
    }
}
