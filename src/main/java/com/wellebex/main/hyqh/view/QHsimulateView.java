/*
 * Builds one collapsible block of product names from a sort packet: a header inflated from a
 * layout and, below it, rows of three equal-width cells. The packet's sort key picks the list to
 * show: the literal checked in buildView selects the CodeInfo list, and any other key the
 * WPCodeInfo list. Each cell's tag holds its index, and the click listeners read it back to fetch
 * the entry from that same list. Tapping the block toggles the rows and swaps the arrow image and
 * divider text. refresh discards all children and builds again from a new packet.
 */
package com.wellebex.main.hyqh.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.hyqh.WPCodeInfo;
import com.wellebex.main.hyqh.packet.QHQuoteMacsSortPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QHsimulateView extends LinearLayout {

    LinearLayout contentLayout;
    ImageView arrowImage;

    private ImageView loadMoreImage;
    TextView dividerText;

    Context context;
    /**
     * Both context and sortPacket must be set for buildView to draw anything, so the constructors
     * without a packet leave this view empty until refresh.
     */
    QHQuoteMacsSortPacket sortPacket;

    public QHsimulateView(Context context, QHQuoteMacsSortPacket sortPacket){
        super(context);
        this.context = context;
        this.sortPacket = sortPacket;
        // Field initializers, including the click listeners, have already run when the constructor
        // body calls buildView, so the listeners attached there are non-null.
        buildView();
    }

    public QHsimulateView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        buildView();
    }

    public QHsimulateView(Context context){
        super(context);
        this.context = context;
        buildView();
    }

    public void refresh(Context context, QHQuoteMacsSortPacket sortPacket){
        this.context = context;
        this.sortPacket = sortPacket;
        // Removing the children first keeps refresh from stacking a second block under the first.
        removeAllViews();
        buildView();
    }

    private void buildView(){
        if(context == null || sortPacket == null){
            return;
        }
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.quote_hs_group_item, null);
        arrowImage = (ImageView) view.findViewById(R.id.drop_img);
        dividerText = (TextView) view.findViewById(R.id.divde);
        loadMoreImage = (ImageView)view.findViewById(R.id.load_more_img);
        loadMoreImage.setVisibility(View.GONE);
        mainLayout.addView(view);
        mainLayout.setOnClickListener(groupToggleListener);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);

        mainLayout.addView(contentLayout);
        LinearLayout layout = null;
        int size;
        // The row count comes from the same list the cells read, so the count and the lookups
        // agree.
        if ("热门品种".equals(sortPacket.getSortKey())){
            size = sortPacket.getCodeInfos().size();
        } else {
            size = sortPacket.getWpCodeInfos().size();
        }

        // pad the cell count up to a multiple of three so every row is full
        if (size % 3 == 1){
            size = size + 2;
        } else if (size % 3 == 2){
            size = size + 1;
        }

        // Example: 7 entries give 7 % 3 == 1, so size becomes 9, which is three rows with cells 7
        // and 8 blank; 8 entries also give 9, 6 stay 6, and 0 builds no rows.
        for (int i = 0; size > i; i++) {
            // A new row starts at every multiple of three, including 0, so layout is set before
            // the first cell is added; a weight sum of 3 with weight 1 per cell gives each cell a
            // third of the width.
            if (i % 3 == 0 || i == 0) {
                layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setWeightSum(3);
                contentLayout.addView(layout);

            }
            TextView nameTextView = new TextView(context);

            if ("热门品种".equals(sortPacket.getSortKey())){
                // An index equal to or past the real list size marks a padding cell: empty text
                // and no listener.
                if (sortPacket.getCodeInfos().size() == i || sortPacket.getCodeInfos().size() < i ){
                    nameTextView.setText("");
                    nameTextView.setClickable(false);
                } else {
                    CodeInfo info = sortPacket.getCodeInfos().get(i);
                    nameTextView.setText(info.getCode());
                    nameTextView.setOnClickListener(stockClickListener);
                }


            } else {
                if (sortPacket.getWpCodeInfos().size() == i || sortPacket.getWpCodeInfos().size() < i ){
                    nameTextView.setText("");
                    nameTextView.setClickable(false);
                } else {
                    WPCodeInfo info = sortPacket.getWpCodeInfos().get(i);
                    nameTextView.setText(info.getWPCodeName());
                    nameTextView.setOnClickListener(wpClickListener);
                }

            }

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            // The tag stores the index as a string, which the listeners parse back, so it must
            // stay the position in the list the cell was built from.
            Map<String, String> map = new HashMap<String, String>(5);
            map.put("i", String.valueOf(i));
            nameTextView.setTag(map);
            nameTextView.setLayoutParams(params);
            nameTextView.setPadding(0, Tool.dpToPx(10f), 0, Tool.dpToPx(10f));
            nameTextView.setGravity(Gravity.CENTER);
            // The dimension is already in pixels, so COMPLEX_UNIT_PX applies it without further
            // scaling.
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.trade_view_margin_l_r));
            nameTextView.setMinimumHeight((int) getResources().getDimension(R.dimen.product_list_name_h));
            nameTextView.setTextColor(context.getResources().getColor(R.color.stock_name_color));
            layout.addView(nameTextView);
        }

        mainLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.block_item_border));
        addView(mainLayout);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }

    /**
     * Looks up the CodeInfo at the tapped cell's index and copies its code and code type into a
     * Bundle.
     */
    View.OnClickListener stockClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Map<String, String> map = (Map<String, String>) v.getTag();
            int i = Integer.parseInt(map.get("i"));
            CodeInfo codeInfo = sortPacket.getCodeInfos().get(i);
            Bundle bundle = new Bundle();
            bundle.putString("market_name", codeInfo.getCode());
            bundle.putInt("market_type", codeInfo.getCodeType());
        }
    };

    /**
     * Copies the tapped entry's name and type, then every entry's name and type into two parallel
     * lists in packet order, so position j refers to the same entry in both.
     */
    View.OnClickListener wpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Map<String, String> map = (Map<String, String>) v.getTag();
            int i = Integer.parseInt(map.get("i"));
            WPCodeInfo codeInfo = sortPacket.getWpCodeInfos().get(i);
            Bundle bundle = new Bundle();
            bundle.putString("market_name", codeInfo.getWPCodeName());
            bundle.putString("market_wptype", codeInfo.getWPCodeType());

            List<String> names = new ArrayList<String>();
            List<String> types = new ArrayList<String>();
            for (int j = 0; sortPacket.getWpCodeInfos().size() > j; j++){
                WPCodeInfo wpCodeInfo = sortPacket.getWpCodeInfos().get(j);
                names.add(wpCodeInfo.getWPCodeName());
                types.add(wpCodeInfo.getWPCodeType());
            }
            // The casts hold because both lists were created as ArrayList.
            bundle.putStringArrayList("market_namelist", (ArrayList<String>) names);
            bundle.putStringArrayList("market_wptypelist", (ArrayList<String>) types);
        }
    };

    /**
     * Collapsing hides the rows, shows the closed arrow and makes the divider text visible.
     * Expanding reverses this but uses INVISIBLE, so the divider keeps its space.
     */
    View.OnClickListener groupToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (contentLayout.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.GONE);
                arrowImage.setImageResource(R.drawable.quote_close_group);
                dividerText.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                arrowImage.setImageResource(R.drawable.quote_open_group_main);
                dividerText.setVisibility(View.INVISIBLE);
                ((HsMainActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    };

}
