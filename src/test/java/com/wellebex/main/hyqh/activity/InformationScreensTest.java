/*
 * Runs the news and condition-order WebView screens, the tabbed information screen and the
 * launcher that hosts it, with the servers that StandInServers.startAll brings up. The tests read
 * what each activity loads through ShadowWebView. They call the JavaScript interfaces and
 * WebViewClient callbacks that the activities register, and they check the intents the activities
 * start. The phone number in the runtime config and the current session in HsConfiguration are set
 * before a screen is built, because the screens read them when their page loads or a bridge is
 * called.
 */
package com.wellebex.main.hyqh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.utils.Des3Filter;
import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.hyqh.view.EnterHY;
import com.wellebex.main.hyqh.view.QuoteMinTitleHscollw;
import com.wellebex.stubs.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InformationScreensTest {
    /**
     * A local asset page. The last test compares it with pages on another host, which get neither
     * the session nor the phone.
     */
    private static final String PAGE = "file:///android_asset/www/hyqh/information/branch.html";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each test finds the servers running.
     */
    @Before
    public void startServers() throws Exception {
        StandInServers.startAll();
    }

    @Test
    public void companyNewsPageLoadsItsUrlAndAnswersItsBridges() {
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_telephone", "13800000000");
        Intent intent = new Intent(app, CompanyDynamicActivity.class).putExtra("key_url", PAGE)
                .putExtra("activity_title_key", "公司动态");
        // setup() runs through resume, so the page load has been issued before the shadow is read.
        CompanyDynamicActivity activity = Robolectric.buildActivity(CompanyDynamicActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.help_contents));
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertEquals("公司动态", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

        // Bridges are fetched by the JavaScript names under which the activity registered them.
        CompanyDynamicActivity.PhoneNumBridge phone = (CompanyDynamicActivity.PhoneNumBridge) web.getJavascriptInterface("PhoneNum");
        // A news id saved through EnterHY's bridge is returned by CompanyDynamicActivity's bridge,
        // so the two bridges share that value.
        new EnterHY.PhoneNumBridge().saveNewsid("42");
        assertEquals("13800000000", phone.getPhone());
        assertEquals("42", phone.getNewsid());

        ((CompanyDynamicActivity.jsFunction) web.getJavascriptInterface("WebViewJavascriptBridge")).viewvisible(PAGE);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ConditionOrderQueryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("资讯", next.getStringExtra("title"));
        assertEquals(PAGE, next.getStringExtra("URL"));

        // A back click is passed to the page by loading a javascript: call, which becomes the last
        // loaded URL.
        activity.onHeaderClick("back");
        assertEquals("javascript:closeoff()", web.getLastLoadedUrl());
    }

    /**
     * Sets the session, opens the condition-order screen and fires onPageFinished for the page. It
     * then waits until the last loaded URL stops being the page, since any script the screen
     * injects replaces it. After 100 rounds of 50 ms, about 5 s, it returns anyway, leaving the
     * page URL as the last one.
     */
    private ShadowWebView openConditionOrders(Session session) {
        HsConfiguration.getInstance().getSessionManager().setCurrentSession(session);
        Intent intent = new Intent(app, ConditionOrderQueryActivity.class).putExtra("URL", PAGE).putExtra("title", "条件单");
        ConditionOrderQueryActivity activity = Robolectric.buildActivity(ConditionOrderQueryActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        assertEquals(PAGE, web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished((WebView) activity.findViewById(R.id.webview), PAGE);
        for (int i = 0; i < 100 && PAGE.equals(web.getLastLoadedUrl()); i++) {
            // idleFor advances the main looper's clock so delayed work runs. The sleep gives work
            // on other threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            sleep(50);
        }
        return web;
    }

    @Test
    public void conditionOrderPageGetsTheSessionAndTheServersTime() {
        long before = System.currentTimeMillis();
        // Branch 8888 is sent the terminal fields. Branch 9999 below is not.
        JSONObject params = appCallBack("8888");
        // account_content is the account encrypted by Des3Filter with its line breaks removed. The
        // test rebuilds that value the same way.
        assertEquals(Des3Filter.INSTANCE.encrypt("10086001").replace("\n", ""), params.getString("account_content"));
        long timeStamp = params.getLongValue("timeStamp");
        // The timestamp must fall between the test's clock readings taken before and after the
        // call.
        assertTrue(timeStamp >= before && timeStamp <= System.currentTimeMillis());
        // branch 8888 is listed for see-through supervision: account type 1 sends the terminal info
        assertEquals("wellebex_futures", params.getString("app_id"));
        assertEquals("A1B2C3D4E5F60718", params.getString("auth_code"));
        assertTrue(params.getString("app_sys_info").startsWith("AND@"));

        // A branch that is not listed leaves all three terminal fields out of the JSON.
        params = appCallBack("9999");
        assertNull(params.get("app_id"));
        assertNull(params.get("auth_code"));
        assertNull(params.get("app_sys_info"));
    }

    private JSONObject appCallBack(String branchNo) {
        Session session = new Session("10086001", "888888");
        session.setBranchNo(branchNo);
        session.setTradeServer("127.0.0.1:19001");
        // Account type "1" is the case that, for a listed branch, adds the terminal info.
        session.setAccountType("1");
        String call = openConditionOrders(session).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:appCallBack("));
        // 23 is the length of "javascript:appCallBack(". Dropping the last character removes the
        // closing parenthesis, which leaves the JSON argument.
        return JSONObject.parseObject(call.substring(23, call.length() - 1));
    }

    @Test
    public void conditionOrderPageWithoutSessionInjectsNothingAndShowsLoadErrors() {
        // With no session, the wait runs to its end and the page stays the last loaded URL, so
        // nothing was injected.
        ShadowWebView web = openConditionOrders(null);
        assertEquals(PAGE, web.getLastLoadedUrl());

        // A host-lookup error shows the network-disconnected dialog. A null WebView is passed, so
        // the client does not use the view for this path.
        web.getWebViewClient().onReceivedError(null, WebViewClient.ERROR_HOST_LOOKUP, "no network", PAGE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络已断开，请重新连接",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_message)).getText().toString());
    }

    @Test
    public void pagesOfOtherSitesGetNeitherTheSessionNorThePhone() {
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_telephone", "13800000000");
        HsConfiguration.getInstance().getSessionManager().setCurrentSession(new Session("10086001", "888888"));
        Intent intent = new Intent(app, ConditionOrderQueryActivity.class).putExtra("URL", PAGE).putExtra("title", "条件单");
        ConditionOrderQueryActivity orders = Robolectric.buildActivity(ConditionOrderQueryActivity.class, intent).setup().get();
        // Finishing a page on another host leaves params empty, so nothing is built for that page.
        shadowOf(orders.webView).getWebViewClient().onPageFinished(orders.webView, "http://other.example/orders.html");
        assertTrue(orders.params.isEmpty());

        intent = new Intent(app, CompanyDynamicActivity.class).putExtra("key_url", PAGE);
        CompanyDynamicActivity news = Robolectric.buildActivity(CompanyDynamicActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(news.webView);
        // The news screen checks the host when the page starts. After another host's page starts,
        // the phone bridge returns null even though a phone is set.
        web.getWebViewClient().onPageStarted(news.webView, "http://other.example/news.html", null);
        assertNull(((CompanyDynamicActivity.PhoneNumBridge) web.getJavascriptInterface("PhoneNum")).getPhone());
    }

    @Test
    public void tabsSwitchOnTitleClickAndLinksOpenTheNewsPages() {
        EnterHYActivity activity = Robolectric.buildActivity(EnterHYActivity.class).setup().get();
        QuoteMinTitleHscollw titleBar = (QuoteMinTitleHscollw) activity.findViewById(R.id.quote_main_title);
        LinearLayout titles = (LinearLayout) titleBar.getChildAt(0);
        assertEquals(5, titles.getChildCount());
        // five titles: a fifth of the screen each
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth() / 5, titles.getChildAt(0).getLayoutParams().width);
        // Clicking the title at index 2 moves the ViewPager to item 2.
        titles.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.hs_view_page)).getCurrentItem());
        // Runs posted work so the pager has built its pages before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();

        // every tab's links open the news pages
        WebView news = (WebView) ((ViewPager) activity.findViewById(R.id.hs_view_page)).getChildAt(0);
        // A newContent link opens CompanyDynamicActivity with the news title. A jobs link below
        // gets a different title, so the link's path decides the title.
        shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, "http://www.broker.example/newContent.shtml?id=1");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompanyDynamicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("公司动态", next.getStringExtra("activity_title_key"));
        shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, "http://www.broker.example/jobs.shtml");
        assertEquals("诚聘英才", shadowOf(activity).getNextStartedActivity().getStringExtra("activity_title_key"));
    }

    @Test
    public void launcherHostsEnterHYOrTheNamedPageAndDrivesItsLifecycle() {
        // Without page_id, the launcher hosts EnterHY, whose first title is checked below.
        ActivityController<HsMainActivity> controller = Robolectric.buildActivity(HsMainActivity.class).setup();
        EnterHY.setNewsId("7");
        TextView firstTitle = (TextView) ((LinearLayout) ((QuoteMinTitleHscollw) controller.get()
                .findViewById(R.id.quote_main_title)).getChildAt(0)).getChildAt(0);
        assertEquals("远帆介绍", firstTitle.getText().toString());
        WebView intro = (WebView) ((ViewPager) controller.get().findViewById(R.id.hs_view_page)).getChildAt(0);
        // Destroying the launcher clears the static news id and destroys the intro WebView, so the
        // hosted view follows the activity's lifecycle.
        controller.pause().stop().destroy();
        assertEquals(null, EnterHY.getNewsId());
        assertTrue(shadowOf(intro).wasDestroyCalled());

        // With page_id OptionWorldView, the launcher hosts that page instead, and its second title
        // differs.
        Intent intent = new Intent(app, HsMainActivity.class).putExtra("page_id", "OptionWorldView");
        HsMainActivity options = Robolectric.buildActivity(HsMainActivity.class, intent).setup().get();
        LinearLayout titles = (LinearLayout) ((QuoteMinTitleHscollw) options.findViewById(R.id.quote_main_title)).getChildAt(0);
        assertEquals("投资策略", ((TextView) titles.getChildAt(1)).getText().toString());
    }

    /**
     * Lets the polling loop sleep without a checked exception. An interruption is rethrown as
     * IllegalStateException.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
