/*
 * Exercises the quote views hosted in HsMainActivity against the quote server that StandInServers
 * starts. These are the index strip ZhiShuQutoView with its fields reply and realtime pushes, the
 * option page's teardown, the expandable sort and block list, the hot-varieties grid, the market
 * page's WebView and popup, and MyScrollView's touch flag. Replies come back through RequestAPI
 * and HsHandler on the main looper. The tests therefore use run() to advance looper time and poll
 * until a view shows the expected state. Packets are built from tab-separated text: a header row
 * of field ids, then one line per code.
 */
package com.wellebex.main.hyqh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteMacsBlockPacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteMacsSortPacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteRtdAutoPacket;
import com.wellebex.armo.sdk.common.busi.quote.fields.QuoteFieldsPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.hyqh.packet.QHQuoteMacsSortPacket;
import com.wellebex.stubs.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class QuoteViewsTest {
    /**
     * A new launcher is built for each test. Views are created with it as context and set as its
     * content view.
     */
    private HsMainActivity activity;

    @Before
    public void open() throws Exception {
        StandInServers.startAll();
        activity = Robolectric.buildActivity(HsMainActivity.class).setup().get();
    }

    /** Lets the main looper run for the time given, then until the condition holds (5 s at most). */
    private static void run(long ms, java.util.function.BooleanSupplier condition) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The first two children of a strip item are TextViews, the name and the price. Later children
     * are layouts whose first child holds the text, such as the change.
     */
    private static TextView text(LinearLayout item, int child) {
        View view = item.getChildAt(child);
        return (TextView) (child < 2 ? view : ((LinearLayout) view).getChildAt(0));
    }

    @Test
    public void indexStripShowsTheServersFieldsThenItsPushesUntilStopped() throws Exception {
        HelpEnterHY help = new HelpEnterHY(activity);
        activity.setContentView(help);
        final ZhiShuQutoView strip = (ZhiShuQutoView) help.findViewById(R.id.zhi_shu_layout);
        help.startRefresh();
        // Three children means the strip has built its items from the server's fields reply.
        run(0, () -> strip.getChildCount() == 3);
        LinearLayout first = (LinearLayout) strip.getChildAt(0);
        assertEquals("上证指数", text(first, 0).getText().toString());
        float price = Float.parseFloat(text(first, 1).getText().toString());
        // The change is shown as price − 3000 with a sign and two decimals, so 3000 is the close
        // the strip compares against.
        assertTrue(Math.abs(price - 3000) <= 60);
        assertEquals(String.format("%+.2f", price - 3000), text(first, 2).getText().toString());

        final TextView priceView = text(first, 1);
        // Blanking the price shows whether a push writes it again within 3 s of looper time. The
        // change is then recomputed from the new price.
        priceView.setText("");
        run(3000, () -> priceView.getText().length() > 0);
        assertEquals(String.format("%+.2f", Float.parseFloat(priceView.getText().toString()) - 3000),
                text(first, 2).getText().toString());

        help.stopRefresh();
        priceView.setText("");
        // After stopRefresh, nothing refills the blank price, through 3 s of looper time and the
        // full wait.
        run(3000, () -> false);
        assertEquals("", priceView.getText().toString());

        // an index the server doesn't have: its error reply is shown
        strip.setCodeInfos(new CopyOnWriteArrayList<StockInfoNew>(Arrays.asList(new StockInfoNew("999999", 4352, "无"))));
        strip.requestData();
        run(0, () -> ShadowToast.getLatestToast() != null);
        assertEquals("no such code: 999999", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void indexStripMeasuresPushesAgainstTheLatestFieldsReply() throws Exception {
        ZhiShuQutoView strip = new ZhiShuQutoView(activity);
        activity.setContentView(strip);
        strip.setCodeInfos(new CopyOnWriteArrayList<StockInfoNew>(Arrays.asList(new StockInfoNew("000001", 4352, "上证指数"))));
        // Two fields replies arrive, the second with close 3100000. The push of 3200000 then shows
        // (3200000 − 3100000) / 1000 = +100.00, measured against the latest close.
        for (String close : new String[] {"3000000", "3100000"}) {
            strip.refreshFields(new QuoteFieldsPacket(("code\tcode_type\t1\t2\t49\n000001\t4352\t上证指数\t" + close + "\t"
                    + close).getBytes("UTF-8")));
        }
        strip.refreshRealtime(new QuoteRtdAutoPacket("code\tcode_type\t49\n000001\t4352\t3200000".getBytes("UTF-8")));
        // A true condition means the loop body never runs, so this only runs what is already due
        // on the looper.
        run(0, () -> true);
        assertEquals("+100.00", text((LinearLayout) strip.getChildAt(0), 2).getText().toString());
    }

    @Test
    public void optionPageStopsItsRefreshAndWebViewsWhenDestroyed() throws Exception {
        OptionWorldView page = new OptionWorldView(activity, "OptionWorldView", new Bundle());
        activity.setContentView(page.helpView);
        // The page starts its strip refresh on resume.
        page.onResume();
        final ZhiShuQutoView strip = (ZhiShuQutoView) page.helpView.findViewById(R.id.zhi_shu_layout);
        run(0, () -> strip.getChildCount() == 3);
        // Building pager item 1 creates a WebView, so its destruction can be checked.
        WebView web = (WebView) page.viewPager.getAdapter().instantiateItem(page.viewPager, 1);
        page.onDestroy();
        TextView priceView = text((LinearLayout) strip.getChildAt(0), 1);
        priceView.setText("");
        // 3.5 s of looper time with no refill shows that onDestroy stopped the refresh.
        run(3500, () -> false);
        assertEquals("", priceView.getText().toString());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    /**
     * Sends the request through RequestAPI, waits for the handler's reply, then rebuilds it as the
     * requested packet type by reflection. The type needs a public byte[] constructor, or
     * getConstructor throws. If no reply arrives within the wait, reply[0] stays null and reading
     * its body fails.
     */
    private static <T extends TablePacket> T ask(T request, Class<T> type) throws Exception {
        final INetworkEvent[] reply = new INetworkEvent[1];
        RequestAPI.sendRequest(request, new HsHandler() {
            @Override
            public void onMessage(Message msg) {
                reply[0] = (INetworkEvent) msg.obj;
            }
        });
        run(0, () -> reply[0] != null);
        return type.getConstructor(byte[].class).newInstance(reply[0].getMessageBody());
    }

    @Test
    public void quoteGroupsShowSortAndBlockRowsTakeLoadMoreAndMergePushes() throws Exception {
        QuoteMacsSortPacket request = new QuoteMacsSortPacket();
        request.setInfoByParam("block", "上期所");
        QuoteMacsSortPacket sort = ask(request, QuoteMacsSortPacket.class);
        QuoteMacsBlockPacket blockRequest = new QuoteMacsBlockPacket();
        blockRequest.setInfoByParam("block", "板块");
        QuoteMacsBlockPacket blocks = ask(blockRequest, QuoteMacsBlockPacket.class);
        // The server's sort reply holds three rows for this block.
        assertEquals(3, sort.getRowCount());

        QHMainQuoteExpandList list = new QHMainQuoteExpandList(activity);
        Map<String, QuoteMacsSortPacket> packets = new HashMap<String, QuoteMacsSortPacket>();
        packets.put("上期所", sort);
        packets.put("板块", blocks);
        list.setGroupKeys(Arrays.asList("上期所", "板块"));
        list.setPacketMap(packets);
        list.setSortFields(new byte[] {1, 1, 49, 2});
        // A one-element array so the lambda can record the index of the clicked group.
        final int[] loadMore = {-1};
        list.setOnLoadMoreClickListener(index -> loadMore[0] = index);
        list.refresh();
        activity.setContentView(list);
        run(0, () -> true);

        // Moves the packet's cursor to the first row, so getField reads the values that row shows.
        sort.setIndex(0);
        TextView name = (TextView) list.findViewById(R.id.block_name1);
        // Field 1 fills block_name1 and field 49 fills block_percent1, following the ids given in
        // setSortFields.
        assertEquals(sort.getField((byte) 1), name.getText().toString());
        assertEquals(sort.getField((byte) 49), ((TextView) list.findViewById(R.id.block_percent1)).getText().toString());
        assertEquals("上期所", ((TextView) list.findViewById(R.id.group_name)).getText().toString());
        list.findViewById(R.id.ll_load_more).performClick();
        // Load more on the first group reports group index 0.
        assertEquals(0, loadMore[0]);

        QuoteRtdAutoPacket push = new QuoteRtdAutoPacket(("code\tcode_type\t49\n" + sort.getCodeInfo().getCode() + "\t"
                + sort.getCodeInfo().getCodeType() + "\t1234567").getBytes("UTF-8"));
        // A push for the same code carrying field 49 is merged into the sort packet's row, and the
        // percent view shows the pushed value.
        list.updateSort(push, sort, new byte[] {49});
        run(0, () -> true);
        assertEquals("1234567", ((TextView) list.findViewById(R.id.block_percent1)).getText().toString());
        // measured at full height whatever height it is given: one row a group and its child row
        View expand = list.findViewById(R.id.expand_list);
        expand.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        // Even with a height spec of 10, the list measures at least four row heights.
        assertTrue(expand.getMeasuredHeight() >= 4 * ((ViewGroup) expand).getChildAt(0).getHeight());
    }

    @Test
    public void everyBlockRowShowsItsOwnThreeBlocks() throws Exception {
        StringBuilder body = new StringBuilder("code\tcode_type\t1\t2\t49");
        for (int i = 0; i < 6; i++) {
            // Six blocks. Field 2 of the fourth one, B3, is "--" instead of a number.
            body.append("\nBK" + i + "\t28672\tB" + i + "\t" + (i == 3 ? "--" : "1000000") + "\t1100000");
        }
        QHMainQuoteExpandList list = new QHMainQuoteExpandList(activity);
        list.setGroupKeys(Arrays.asList("板块"));
        list.setPacketMap(java.util.Collections.singletonMap("板块", (QuoteMacsSortPacket) new QuoteMacsBlockPacket(body.toString().getBytes("UTF-8"))));
        list.setSortFields(new byte[] {1, 1, 49, 2});
        list.refresh();
        ExpandableListView expand = (ExpandableListView) list.findViewById(R.id.expand_list);
        // A null convertView makes the adapter inflate a new row, which shows B0 to B2.
        View row = expand.getExpandableListAdapter().getChildView(0, 0, false, null, expand);
        // (1100000 − 1000000) / 1000 = +100.00 for the first block.
        assertEquals("+100.00", ((TextView) row.findViewById(R.id.lead_stock_value1)).getText().toString());
        // the second row, drawn on the first one's recycled view: a close that doesn't parse shows "--"
        row = expand.getExpandableListAdapter().getChildView(0, 1, true, row, expand);
        assertEquals("B3", ((TextView) row.findViewById(R.id.block_name1)).getText().toString());
        assertEquals("--", ((TextView) row.findViewById(R.id.lead_stock_value1)).getText().toString());
        // Row 1 covers blocks 3 to 5, so each row takes the next three codes.
        assertEquals("B5", ((TextView) row.findViewById(R.id.block_name3)).getText().toString());
    }

    @Test
    public void hotVarietiesThreeToARowCollapseOnTheHeader() {
        QHQuoteMacsSortPacket packet = new QHQuoteMacsSortPacket();
        packet.setSortKey("热门品种");
        // Four codes fill the grid three to a row, so two rows are needed.
        packet.setCodeInfos(Arrays.asList(new CodeInfo("cu", 20736), new CodeInfo("au", 20736),
                new CodeInfo("rb", 20736), new CodeInfo("m", 20992)));
        QHsimulateView view = new QHsimulateView(activity, packet);
        view.refresh(activity, packet);
        assertEquals(1, view.getChildCount());
        LinearLayout main = (LinearLayout) view.getChildAt(0);
        LinearLayout rows = (LinearLayout) main.getChildAt(1);
        assertEquals(2, rows.getChildCount());
        assertEquals("m", ((TextView) ((LinearLayout) rows.getChildAt(1)).getChildAt(0)).getText().toString());
        // The second row holds only "m", so the unfilled slot at index 2 shows empty text.
        assertEquals("", ((TextView) ((LinearLayout) rows.getChildAt(1)).getChildAt(2)).getText().toString());

        // Each click on the header toggles the rows between GONE and VISIBLE.
        main.performClick();
        assertEquals(View.GONE, rows.getVisibility());
        main.performClick();
        assertEquals(View.VISIBLE, rows.getVisibility());
    }

    @Test
    public void marketPageLoadsTheChosenMarketForTheUser() {
        Bundle bundle = new Bundle();
        // Index "0" selects the first market's URL from the param config. Each URL gets
        // user_impType and the open id appended.
        bundle.putString("index", "0");
        QHZhengquanView page = new QHZhengquanView(activity, "", bundle);
        WebView web = page.webView;
        String openId = HsConfiguration.getInstance().getUserInfo().getOpenId();
        page.onResume();
        assertEquals(HsConfiguration.getInstance().getParamConfig().getConfig("shanghai_shenzhen_market_url")
                + "&user_impType=android&openid=" + openId, shadowOf(web).getLastLoadedUrl());
        // switchMarket(1) reloads the same WebView with the second market's URL.
        page.switchMarket(1);
        assertEquals(HsConfiguration.getInstance().getParamConfig().getConfig("hongkong_market_url")
                + "&user_impType=android&openid=" + openId, shadowOf(web).getLastLoadedUrl());

        // a tapped link opens in the popup, each time it is tapped after the popup was closed
        activity.setContentView(page.getContentView());
        String link = "http://127.0.0.1:19002/market/stock.html?code=600000";
        // Two rounds check that closing the popup with togglePopup lets the next tapped link open
        // it again.
        for (int i = 0; i < 2; i++) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.popupWindow.isShowing());
            assertEquals(link, shadowOf((WebView) page.popupWindow.getContentView().findViewById(R.id.yawebview)).getLastLoadedUrl());
            page.togglePopup();
        }
    }

    @Test
    public void scrollViewTouchLastsTwoHundredMillisAfterRelease() throws Exception {
        MyScrollView scroll = new MyScrollView(activity);
        // Events with down time, event time, coordinates and meta state all zero. Only the action
        // matters to the touch flag.
        scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(scroll.isTouching());
        scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(scroll.isTouching());
        // Only wall-clock time passes here, since the looper is not idled. After 250 ms, past the
        // 200 ms window, the flag must be false.
        Thread.sleep(250);
        assertEquals(false, scroll.isTouching());

    }
}
