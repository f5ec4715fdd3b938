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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteMacsBlockPacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteMacsSortPacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteRtdAutoPacket;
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
        run(0, () -> strip.getChildCount() == 3);
        LinearLayout first = (LinearLayout) strip.getChildAt(0);
        assertEquals("上证指数", text(first, 0).getText().toString());
        float price = Float.parseFloat(text(first, 1).getText().toString());
        assertTrue(Math.abs(price - 3000) <= 60);
        assertEquals(String.format("%+.2f", price - 3000), text(first, 2).getText().toString());

        final TextView priceView = text(first, 1);
        priceView.setText("");
        run(3000, () -> priceView.getText().length() > 0);
        assertEquals(String.format("%+.2f", Float.parseFloat(priceView.getText().toString()) - 3000),
                text(first, 2).getText().toString());

        help.stopRefresh();
        priceView.setText("");
        run(3000, () -> false);
        assertEquals("", priceView.getText().toString());

        // an index the server doesn't have: its error reply is shown
        strip.setCodeInfos(new CopyOnWriteArrayList<StockInfoNew>(Arrays.asList(new StockInfoNew("999999", 4352, "无"))));
        strip.requestData();
        run(0, () -> ShadowToast.getLatestToast() != null);
        assertEquals("no such code: 999999", ShadowToast.getTextOfLatestToast());
    }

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
        assertEquals(3, sort.a());

        QHMainQuoteExpandList list = new QHMainQuoteExpandList(activity);
        Map<String, QuoteMacsSortPacket> packets = new HashMap<String, QuoteMacsSortPacket>();
        packets.put("上期所", sort);
        packets.put("板块", blocks);
        list.setGroupKeys(Arrays.asList("上期所", "板块"));
        list.setPacketMap(packets);
        list.setSortBytes(new byte[] {1, 1, 49, 2});
        final int[] loadMore = {-1};
        list.setOnLoadMoreClickListener(index -> loadMore[0] = index);
        list.refresh();
        activity.setContentView(list);
        run(0, () -> true);

        sort.d(0);
        TextView name = (TextView) list.findViewById(R.id.block_name1);
        assertEquals(sort.b((byte) 1), name.getText().toString());
        assertEquals(sort.b((byte) 49), ((TextView) list.findViewById(R.id.block_percent1)).getText().toString());
        assertEquals("上期所", ((TextView) list.findViewById(R.id.group_name)).getText().toString());
        list.findViewById(R.id.ll_load_more).performClick();
        assertEquals(0, loadMore[0]);

        QuoteRtdAutoPacket push = new QuoteRtdAutoPacket(("code\tcode_type\t49\n" + sort.c().getCode() + "\t"
                + sort.c().getCodeType() + "\t1234567").getBytes("UTF-8"));
        list.updateSort(push, sort, new byte[] {49});
        run(0, () -> true);
        assertEquals("1234567", ((TextView) list.findViewById(R.id.block_percent1)).getText().toString());
        // measured at full height whatever height it is given: one row a group and its child row
        View expand = list.findViewById(R.id.expand_list);
        expand.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        assertTrue(expand.getMeasuredHeight() >= 4 * ((ViewGroup) expand).getChildAt(0).getHeight());
    }

    @Test
    public void hotVarietiesThreeToARowCollapseOnTheHeader() {
        QHQuoteMacsSortPacket packet = new QHQuoteMacsSortPacket();
        packet.setSortKey("热门品种");
        packet.setCodeInfos(Arrays.asList(new CodeInfo("cu", 20736), new CodeInfo("au", 20736),
                new CodeInfo("rb", 20736), new CodeInfo("m", 20992)));
        QHsimulateView view = new QHsimulateView(activity, packet);
        LinearLayout main = (LinearLayout) view.getChildAt(0);
        LinearLayout rows = (LinearLayout) main.getChildAt(1);
        assertEquals(2, rows.getChildCount());
        assertEquals("m", ((TextView) ((LinearLayout) rows.getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals("", ((TextView) ((LinearLayout) rows.getChildAt(1)).getChildAt(2)).getText().toString());

        main.performClick();
        assertEquals(View.GONE, rows.getVisibility());
        main.performClick();
        assertEquals(View.VISIBLE, rows.getVisibility());
    }

    @Test
    public void marketPageLoadsTheChosenMarketForTheUser() {
        Bundle bundle = new Bundle();
        bundle.putString("index", "0");
        QHZhengquanView page = new QHZhengquanView(activity, "", bundle);
        WebView web = page.webView;
        page.switchMarket(1);
        String openId = HsConfiguration.getInstance().getUserInfo().getOpenId();
        assertEquals(HsConfiguration.getInstance().getParamConfig().getConfig("hongkong_market_url")
                + "&user_impType=android&openid=" + openId, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void scrollViewTouchLastsTwoHundredMillisAfterRelease() throws Exception {
        MyScrollView scroll = new MyScrollView(activity);
        scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(scroll.isTouching());
        scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(scroll.isTouching());
        Thread.sleep(250);
        assertEquals(false, scroll.isTouching());

    }
}
