/*
 * Robolectric tests of FutureDataSetTableAdapter over five position rows. setUp builds the adapter
 * with a HoldItemClick and button listeners that record into the clicks and pressed lists, and the
 * tests check those lists. Rows are read by child index: child 0 holds the text cells and child 1
 * the button strip. The tests cover cell text, which strip buttons show for each product type,
 * setting and code length, the pending-amount mark and highlight colour, and the sideways
 * press-and-hold gesture that calls setClick.
 */
package com.wellebex.trade.home.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.home.inter.HoldItemClick;
import com.wellebex.trade.home.view.ChicangItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FutureDataSetTableAdapterTest {
    /**
     * The order here is the order of the characters strip() builds: back-hand, stop-profit/loss,
     * exercise, give-up.
     */
    private static final int[] STRIP = {R.id.futureccviewfanshoubutton, R.id.futureccviewzhiyingsunbutton,
            R.id.futureccviewdooption, R.id.futureccviewgiveupoption};

    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so these lists start empty every time.
     */
    private final List<Integer> clicks = new ArrayList<Integer>();
    private final List<String> pressed = new ArrayList<String>();
    private FutureDataSetTableAdapter<ChicangItemView> adapter;
    private ListView parent;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        parent = new ListView(activity);
        adapter = newAdapter();
    }

    /**
     * The last test calls this again after changing HsConfiguration, so each call gives an adapter
     * built under the settings in force at that moment.
     */
    private FutureDataSetTableAdapter<ChicangItemView> newAdapter() {
        FutureDataSetTableAdapter<ChicangItemView> a = new FutureDataSetTableAdapter<ChicangItemView>(activity,
                ChicangItemView.class, new HoldItemClick() {
                    @Override
                    public void setClick(int position) {
                        clicks.add(position);
                    }
                });
        List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
        // The null leaves the second slot with no listener. Each listener records its name and the
        // clicked view's tag, which the first test expects to be the row position, as in
        // "backhand@0".
        for (final String name : Arrays.asList("backhand", null, "stop", "exercise", "giveup")) {
            listeners.add(name == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pressed.add(name + "@" + v.getTag());
                }
            });
        }
        a.setPacketWithListeners(positions(), null, "持仓", listeners);
        return a;
    }

    /** Rows of contract_code, futu_product_type, entrust_bs, amount. */
    private static TablePacket positions() {
        // The product type is "1" for a stated future, "2" for a stated option, and empty where
        // the adapter must work it out from the code. "IF2412" and "au2506" have six characters
        // and the others are longer, so "m2505-C" (seven characters, empty type) is expected to be
        // treated as an option.
        String[][] rows = {{"IF2412", "1", "买入", "2"}, {"au2506", "", "卖出", "1"}, {"IO2412-C-3900", "2", "买入", "3"},
                {"IO2412-P-3800", "2", "卖出", "1"}, {"m2505-C", "", "买入", "1"}};
        TablePacket packet = new TablePacket(103, 1504);
        for (String[] row : rows) {
            packet.appendRow();
            packet.setInfoByParam("contract_code", row[0]);
            packet.setInfoByParam("futu_product_type", row[1]);
            packet.setInfoByParam("entrust_bs", row[2]);
            packet.setInfoByParam("amount", row[3]);
        }
        // Rebuilds the packet from its own bytes, so the adapter reads the decoded form rather
        // than the packet just filled.
        return new TablePacket(packet.toByteArray());
    }

    /** Which of back-hand, stop-profit/loss, exercise, give-up the row's strip shows ("1010"). */
    private static String strip(View row) {
        // A result of "1100" means only back-hand and stop-profit/loss are visible.
        View strip = ((ViewGroup) row).getChildAt(1);
        StringBuilder shown = new StringBuilder();
        for (int id : STRIP) {
            shown.append(strip.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return shown.toString();
    }

    private static String cell(View row, int i) {
        // Column 0 holds the contract code, 2 the amount, and 3 the pending-order mark that the
        // amount-map test checks.
        return ((TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(i)).getText().toString();
    }

    @Test
    public void rowsShowPositionsAndTheirButtonsCallTheirListenerWithTheRow() {
        assertEquals(5, adapter.getCount());
        View row = adapter.getView(0, null, parent);
        assertTrue(row instanceof ChicangItemView);
        assertEquals("IF2412", cell(row, 0));
        assertEquals("2", cell(row, 2));
        // The strip stays hidden until the row is highlighted.
        assertEquals(View.GONE, ((ViewGroup) row).getChildAt(1).getVisibility());

        adapter.setHighlight(0, true);
        row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, ((ViewGroup) row).getChildAt(1).getVisibility());
        // The tag passed to each listener is the row position, 0 here. The slot with no listener
        // is never pressed.
        row.findViewById(R.id.fanshoubutton).performClick();
        row.findViewById(R.id.zhiyingsunbutton).performClick();
        assertEquals(Arrays.asList("backhand@0", "stop@0"), pressed);

        // filled without button listeners: the rows still come
        FutureDataSetTableAdapter<ChicangItemView> plain = new FutureDataSetTableAdapter<ChicangItemView>(activity,
                ChicangItemView.class);
        // setPacket alone, with no listener list, must still produce rows.
        plain.setPacket(positions());
        assertEquals("IF2412", cell(plain.getView(0, null, parent), 0));
    }

    @Test
    public void stripFollowsProductTypeSettingsAndCodeLength() {
        // futures (given, or a code of six characters at most), with back-hand and stop-profit/loss set
        assertEquals("1100", strip(adapter.getView(0, null, parent)));
        // "au2506" has an empty type but only six characters, so it counts as a future.
        assertEquals("1100", strip(adapter.getView(1, null, parent)));
        // bought options, given or worked out from a longer code: exercise and give up on a new row
        assertEquals("0011", strip(adapter.getView(2, null, parent)));
        // Row 4 has an empty type and a seven-character code, and its direction is 买入 (bought), so
        // it shows exercise and give-up.
        assertEquals("0011", strip(adapter.getView(4, null, parent)));

        // a highlighted recycled row: bought options exercise or give up, sold ones hide the strip
        View row = adapter.getView(0, null, parent);
        adapter.setHighlight(2, true);
        // The row from position 0 is passed back as convertView, so the strip has to be reset for
        // the recycled view.
        assertEquals("0011", strip(adapter.getView(2, row, parent)));
        adapter.setHighlight(3, true);
        View sold = adapter.getView(3, row, parent);
        // Row 3 is a sold option (卖出), and for it the whole future_row is expected to be GONE.
        assertEquals(View.GONE, sold.findViewById(R.id.future_row).getVisibility());

        // Back-hand switched off and an empty stop-profit/loss URL leave a future row with no
        // buttons, "0000".
        HsConfiguration.getInstance().getParamConfig().setConfig("need_backhand_function", "false");
        HsConfiguration.getInstance().getParamConfig().setConfig("stop_profit_loss_url", "");
        assertEquals("0000", strip(newAdapter().getView(0, null, parent)));
    }

    @Test
    public void amountMapMarksRowsAndHighlightColoursTheRow() {
        Map<String, Double> amounts = new HashMap<String, Double>();
        // The keys are the upper-cased code followed by the direction, so "AU2506卖出" matches row
        // 1's "au2506". An amount of 2.0 shows as "挂单2", and 0.0 leaves the cell empty.
        amounts.put("IF2412买入", 2.0);
        amounts.put("AU2506卖出", 0.0);
        adapter.setAmountMap(amounts);
        adapter.setHighlight(0, true);
        View marked = adapter.getView(0, null, parent);
        assertEquals("挂单2", cell(marked, 3));
        // Highlighting colours the cell row's background with the selected-row colour.
        assertEquals(ColorUtils.getSelectedRowColor(),
                ((ColorDrawable) ((ViewGroup) marked).getChildAt(0).getBackground()).getColor());
        assertEquals("", cell(adapter.getView(1, null, parent), 3));
        // A null map clears every mark.
        adapter.setAmountMap(null);
        assertEquals("", cell(adapter.getView(0, null, parent), 3));
    }

    /**
     * Down time and event time are the same instant, and the meta state is 0.
     */
    private static void touch(View row, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void sidewaysSwipeHeldHalfASecondCallsSetClick() {
        // The move goes slop + 5 pixels sideways but only 2 pixels vertically, so it passes the
        // touch slop horizontally only.
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        View row = adapter.getView(1, null, parent);
        // Puts the row in the activity's window so the touch events reach an attached view.
        activity.setContentView(row);

        touch(row, MotionEvent.ACTION_DOWN, 10, 10);
        touch(row, MotionEvent.ACTION_MOVE, 10 + slop + 5, 12);
        // Advancing the main looper clock by 500 ms lets tasks that were posted with a delay run
        // between the move and the release.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        touch(row, MotionEvent.ACTION_UP, 10 + slop + 5, 12);
        // setClick receives the row position, 1.
        assertEquals(Arrays.asList(1), clicks);

        // released before the half second, or moved more up and down than sideways: no click
        touch(row, MotionEvent.ACTION_DOWN, 10, 10);
        touch(row, MotionEvent.ACTION_MOVE, 10 + slop + 5, 12);
        // A release after only 400 ms must not click.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        touch(row, MotionEvent.ACTION_UP, 10 + slop + 5, 12);
        touch(row, MotionEvent.ACTION_DOWN, 10, 10);
        // The vertical move here (slop + 12) is larger than the sideways one (slop + 5), so even
        // after 600 ms no click is added.
        touch(row, MotionEvent.ACTION_MOVE, 10 + slop + 5, 12 + slop + 10);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        touch(row, MotionEvent.ACTION_UP, 10 + slop + 5, 12 + slop + 10);
        assertEquals(Arrays.asList(1), clicks);
    }
}
