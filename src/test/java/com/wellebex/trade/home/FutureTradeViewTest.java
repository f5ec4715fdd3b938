package com.wellebex.trade.home;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.stubs.StandInServers;
import com.wellebex.trade.R;
import com.wellebex.trade.home.inter.FutureTradeMiddleListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FutureTradeViewTest {
    private Activity activity;
    private FutureTradeView view;
    /**
     * Passes calls into the view through its inner MiddleListener, as the page's own callers
     * would.
     */
    private FutureTradeMiddleListener listener;
    private ListView list;

    @Before
    public void open() throws Exception {
        StandInServers.startAll();
        // The session is set before the view is built so that its queries run for this account;
        // the last test swaps it to show the error path.
        HsConfiguration.getInstance().getSessionManager().setCurrentSession(new Session("10086001", ""));
        activity = Robolectric.setupActivity(Activity.class);
        view = new FutureTradeView(activity, "FutureTradeView", null);
        view.init();
        activity.setContentView(view.getContentView());
        listener = new FutureTradeView.MiddleListener(view);
        list = (ListView) view.getContentView().findViewById(R.id.trade_hold_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 4;
            }
        });
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 250 rounds of 20 ms (about 5 s), followed by an assertion so that a timeout fails
        // the test.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(activity.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private String code(View middleView) {
        return ((TextView) middleView.findViewById(R.id.trade_code)).getText().toString();
    }

    private Spinner contracts() {
        // The contract Spinner is the first child of futureMiddleView.
        return (Spinner) view.futureMiddleView.getChildAt(0);
    }

    private String info() {
        return view.infoView.getText().toString();
    }

    @Test
    public void launcherHostsThePageWithTheAccountsPositionsListed() throws Exception {
        // Opening HsMainActivity with PAGE_ID FutureTradeView shows that the launcher hosts this
        // page by its id.
        Intent intent = new Intent(activity, HsMainActivity.class).putExtra(ForwardUtils.PAGE_ID, "FutureTradeView");
        activity = Robolectric.buildActivity(HsMainActivity.class, intent).setup().get();
        final ListView hosted = (ListView) activity.findViewById(R.id.trade_hold_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hosted.getChildCount() == 4;
            }
        });
        // Inside the first row's first child, the cells hold the contract code and then the
        // direction.
        ViewGroup cells = (ViewGroup) ((ViewGroup) hosted.getChildAt(0)).getChildAt(0);
        assertEquals("IF2412", ((TextView) cells.getChildAt(0)).getText().toString());
        assertEquals("买入", ((TextView) cells.getChildAt(1)).getText().toString());
        Spinner contracts = (Spinner) ((ViewGroup) activity.findViewById(R.id.future_middle_view)).getChildAt(0);
        // The Spinner lists one entry per position, four in all.
        assertEquals(4, contracts.getCount());
    }

    @Test
    public void tradeStyleShowsAndRefreshesOnlyOneMiddleView() {
        // The style is read from the default shared preferences at switch time. false shows the
        // future view and leaves the traditional view's code empty.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("trade_style", false).commit();
        listener.switchTradeStyle();
        assertEquals(View.VISIBLE, view.futureMiddleView.getVisibility());
        assertEquals(View.GONE, view.traditionMiddleView.getVisibility());
        assertEquals("", code(view.traditionMiddleView));

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("trade_style", true).commit();
        // true shows the traditional view and fills only its code, from the first position,
        // IF2412.
        listener.switchTradeStyle();
        assertEquals(View.GONE, view.futureMiddleView.getVisibility());
        assertEquals(View.VISIBLE, view.traditionMiddleView.getVisibility());
        assertEquals("IF2412", code(view.traditionMiddleView));
    }

    @Test
    public void quoteOfTypedCodeReachesBothMiddleViewsAndAnUnknownOneIsTold() throws Exception {
        ((TextView) view.futureMiddleView.findViewById(R.id.trade_code)).setText("au2506");
        // The lower-case code typed in is uppercased to AU2506 in the stock, in both views and in
        // the traditional view's quote line.
        view.futureMiddleView.findViewById(R.id.trade_quote_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code(view.traditionMiddleView).equals("AU2506");
            }
        });
        assertEquals("AU2506", view.stock.getCodeInfo().getCode());
        assertEquals("AU2506", code(view.futureMiddleView));
        assertTrue(((TextView) view.traditionMiddleView.findViewById(R.id.trade_quote)).getText().toString()
                .endsWith("612.34"));
        // the refresh flag puts the price into the future view's order price alone
        assertEquals("612.34", ((TextView) view.futureMiddleView.getChildAt(3)).getText()
                .toString());

        ((TextView) view.futureMiddleView.findViewById(R.id.trade_code)).setText("zz9999");
        view.futureMiddleView.findViewById(R.id.trade_quote_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info().contains("no such contract: ZZ9999");
            }
        });
    }

    @Test
    public void updateDisplayNormalisesTheCodeAndCarriesATasCodeAcross() {
        ((TextView) view.futureMiddleView.findViewById(R.id.trade_code)).setText("if2412tas");
        listener.updateDisplay("if2412 沪深300", "2024-12-02", "3925.6");
        assertEquals("if2412tas", code(view.futureMiddleView));
        assertEquals("if2412tas", code(view.traditionMiddleView));

        listener.updateDisplay("au2506", "2024-12-02", "612.34");
        assertEquals("AU2506", code(view.futureMiddleView));
        assertEquals("AU2506", code(view.traditionMiddleView));
    }

    @Test
    public void filterAndResetActOnTheMiddleViews() {
        Spinner contracts = contracts();
        HashMap<String, HashSet<String>> filter = new HashMap<String, HashSet<String>>();
        // Keeps only positions whose futu_product_type is "2", which leaves two contracts labelled
        // by code and direction.
        filter.put("futu_product_type", new HashSet<String>(Arrays.asList("2")));
        listener.applyFilter(filter);
        assertEquals(2, contracts.getCount());
        assertEquals("IO2412-C-3900 买入", contracts.getItemAtPosition(0));

        // After a display update, refreshAll clears the trade query, the Spinner and the code in
        // both views.
        listener.updateDisplay("au2506", "2024-12-02", "612.34");
        listener.refreshAll();
        assertNull(listener.getTradeQuery());
        assertEquals(0, contracts.getCount());
        assertEquals("", code(view.futureMiddleView));
        assertEquals("", code(view.traditionMiddleView));
    }

    @Test
    public void pageEntriesReachInfoLineAndTabs() throws Exception {
        // a row swiped and held opens its strip, whose back-hand names the row's contract
        view.setClick(1);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ((ViewGroup) list.getChildAt(1)).getChildAt(1).getVisibility());
        list.getChildAt(1).findViewById(R.id.fanshoubutton).performClick();
        assertEquals("反手 au2506", info());

        // The info line is the location with five decimals (31.2304 becomes 31.23040), two spaces,
        // then the last message.
        listener.showMessage("委托已提交");
        listener.updateLocation(31.2304, 121.4737);
        assertEquals("31.23040, 121.47370  委托已提交", info());

        // TAB_ORDER shows the order panel and hides the holdings list.
        listener.selectTab(FutureTradeView.TAB_ORDER);
        assertEquals(View.VISIBLE, view.getContentView().findViewById(R.id.trade_order_panel).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        HsConfiguration.getInstance().getSessionManager().setCurrentSession(new Session("99999999", ""));
        listener.refreshData();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info().contains("no such account: 99999999");
            }
        });
    }
}
