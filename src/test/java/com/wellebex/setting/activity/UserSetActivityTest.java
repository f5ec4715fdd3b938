package com.wellebex.setting.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.setting.R;
import com.wellebex.stubs.QuoteTradeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserSetActivityTest {
    /**
     * Holds the screen opened last; every helper acts on it, so each open() changes what the
     * helpers see.
     */
    private UserSetActivity activity;

    private UserSetActivity open() {
        activity = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        return activity;
    }

    private ParamConfig params() {
        return HsConfiguration.getInstance().getParamConfig();
    }

    private RuntimeConfig runtime() {
        return HsConfiguration.getInstance().getRuntimeConfig();
    }

    /** The row's position in the screen's list, or -1 when the screen does not show it. */
    private int row(String key) {
        // The search runs over the items of the adapter the ListView shows, so a row the screen
        // leaves out gives -1.
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the row as the user does; returns the intent it started, or null. */
    private Intent click(String key) {
        ListView list = activity.getListView();
        int i = row(key);
        assertTrue(key + " is shown", i >= 0);
        // performItemClick with a null view still reaches the list's item-click handling. Idling
        // the looper afterwards runs posted work before the started intent is read.
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String page(String key) {
        // click returns null when nothing is started, so this is used only for rows that forward
        // to a page; the page is named by the activity_id extra.
        return click(key).getStringExtra("activity_id");
    }

    private String summary(String key) {
        return String.valueOf(activity.findPreference(key).getSummary());
    }

    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message view id comes from the main module's R, not this module's.
        return ((TextView) dialog.findViewById(com.wellebex.main.R.id.common_dialog_message)).getText().toString();
    }

    @Test
    public void opensWithTheDesktopItemTitleAndBackFinishes() {
        open();
        // With the default config the title is 设置 and the reset row is listed below the first row.
        assertEquals("设置", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertTrue(row("pref_reset_data_key") > 0);
        activity.findViewById(R.id.left_back_button).performClick();
        assertTrue(activity.isFinishing());

        // With product_code stock, the title is the text after the colon of the desktop_items
        // entry, here 我的设置; with fund it is the fixed 系统设置.
        params().setConfig("product_code", "stock");
        params().setConfig("desktop_items", "1-20:我的设置");
        open();
        assertEquals("我的设置", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        params().setConfig("product_code", "fund");
        open();
        assertEquals("系统设置", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void eachToggleFlipsItsFlagAgainstTheBox() {
        // Each box shows the inverse of its runtime flag. For example, drawline_chicang set to
        // true shows an unchecked box; a click turns the flag false and checks the box.
        runtime().setConfig("drawline_chicang", "true");
        open();
        for (String toggle : new String[] {"trade_success_popupwindow", "drawline_chicang", "trade_confirm"}) {
            CheckBoxPreference box = (CheckBoxPreference) activity.findPreference(toggle);
            boolean flag = runtime().getBoolean(toggle);
            assertEquals(!flag, box.isChecked());
            click(toggle);
            assertEquals(!flag, runtime().getBoolean(toggle));
            assertEquals(flag, box.isChecked());
        }
    }

    @Test
    public void relativeTradeChoiceIsWhatTradeStyleReadsAndItsToastNamesIt() {
        open();
        // trade_style lives in the preference config, not in the runtime config that the toggles
        // above use; the toast text differs for on and off.
        click("trade_style");
        assertTrue(HsConfiguration.getInstance().getPreferenceConfig().getBoolean("trade_style"));
        assertEquals("相对交易已开启,请退出程序,重新进入,以刷新客户端,确保操作正常。", ShadowToast.getTextOfLatestToast());

        // Reopening shows the stored true value as a checked box.
        open();
        assertTrue(((CheckBoxPreference) activity.findPreference("trade_style")).isChecked());
        click("trade_style");
        assertFalse(HsConfiguration.getInstance().getPreferenceConfig().getBoolean("trade_style"));
        assertEquals("相对交易已关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyAndAgreementViewTheirUrlsAndAnEmptyUrlDropsTheRow() {
        open();
        // Both rows start ACTION_VIEW with the configured URL as data.
        Intent view = click("privacy_policy");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(params().getConfig("individual_privacy_url"), view.getDataString());
        assertEquals(params().getConfig("user_agreement_url"), click("user_agreement").getDataString());

        // An empty agreement URL drops its row on the next open, while the privacy row stays.
        params().setConfig("user_agreement_url", "");
        open();
        assertEquals(-1, row("user_agreement"));
        assertTrue(row("privacy_policy") > 0);
    }

    @Test
    public void resetAsksFirstThenClearsDataAndConfiguration() throws Exception {
        // A runtime value, a param value and a code_table file are seeded so that each effect of
        // the reset can be seen.
        runtime().setConfig("user_telephone", "13800000000");
        params().setConfig("c_update_sug_ver", "9.0");
        File data = new File(HsConfiguration.getInstance().getContext().getFilesDir(), "code_table");
        Files.write(data.toPath(), new byte[]{1});
        open();
        click("pref_reset_data_key");
        assertEquals("重置系统数据会清除已经保存的数据(如自选股等用户数据),确定执行?", dialogMessage());
        // Before confirming, only the question is shown and nothing has been cleared yet.
        assertEquals("13800000000", runtime().getString("user_telephone"));

        FutureTradeDialog.getInstance().getOkView().performClick();
        assertEquals("重置成功，需要重启系统！", dialogMessage());
        assertEquals("", runtime().getString("user_telephone"));
        assertEquals("6.1.8.3", params().getConfig("c_update_sug_ver"));
        assertFalse(data.exists());
    }

    @Test
    public void siteRowShowsTheFirstServersPortAndForwardsToTheSiteChoice() {
        params().setConfig("server_list", "127.0.0.1:19001,127.0.0.1:19101");
        open();
        assertEquals("19001", summary("pref_site_select"));
        // The row forwards to the site choice through the activity_id extra.
        assertEquals("miniapp-3-20-1-10", page("pref_site_select"));
    }

    private void downloadCodeTable() throws InterruptedException {
        // Resetting first makes a null latest toast mean "no outcome yet". The loop polls for up
        // to about 5 s and idles the looper so that the toast posted by the download can appear.
        // It asserts nothing; the caller checks the text.
        ShadowToast.reset();
        click("pref_code_file_download_key");
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void codeTableComesAgainFromTheServerAndFailsWhenItIsDown() throws Exception {
        QuoteTradeServer.start();
        // The network manager is closed before each download so that the next download connects
        // using the server_list then set.
        MacsNetManager.close();
        open();
        downloadCodeTable();
        assertEquals("已重新更新码表", ShadowToast.getTextOfLatestToast());
        File table = new File(activity.getFilesDir(), "code_table");
        assertTrue(new String(Files.readAllBytes(table.toPath()), "UTF-8").contains("rb2505\t螺纹钢2505"));

        // Nothing is expected to listen on port 1, so the download fails and the failure toast is
        // shown.
        params().setConfig("server_list", "127.0.0.1:1");
        MacsNetManager.close();
        downloadCodeTable();
        MacsNetManager.close();
        assertEquals("更新码表失败，请重新尝试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateRowComparesVersionsPartByPart() {
        // 6.1.10 is above 6.1.8.3 as numbers, below it as text.
        params().setConfig("c_update_force_ver", "6.1.10");
        open();
        click("pref_update_key");
        assertEquals("有版本更新", dialogMessage());
        FutureTradeDialog.getInstance().getOkView().performClick();
        assertTrue(activity.isFinishing());

        params().setConfig("c_update_force_ver", "6.1.8");
        params().setConfig("c_update_sug_ver", "6.1.8.3.1");
        open();
        click("pref_update_key");
        assertEquals("有版本更新", dialogMessage());
        FutureTradeDialog.getInstance().getOkView().performClick();
        assertFalse(activity.isFinishing());

        // The screen is not reopened, so the versions are read at click time. Equal versions give
        // no dialog, only the up-to-date toast.
        params().setConfig("c_update_sug_ver", "6.1.8.3");
        ShadowDialog.reset();
        click("pref_update_key");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("已是最新版本.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpProblemsAboutAndFeedbackForwardToTheirPages() {
        open();
        // Each of these rows forwards to its page id through activity_id.
        assertEquals("1-19", page(activity.getString(R.string.pref_help_key)));
        assertEquals("1-20-15", page("problem_collection"));
        assertEquals("1-20-4", page("about"));
        // An unregistered user goes first to 1-50-4, with the feedback page 1-21-31-41 carried as
        // next_activity_id.
        Intent feedback = click("feedback");
        assertEquals("1-50-4", feedback.getStringExtra("activity_id"));
        assertEquals("1-21-31-41", feedback.getStringExtra("next_activity_id"));

        // Registration is read at click time; once registered, feedback goes straight to its page.
        runtime().setConfig("is_registed", "true");
        assertEquals("1-21-31-41", page("feedback"));
    }

    @Test
    public void activationLockTimeAndTextSizeRows() {
        // trade_timeinterval is in seconds and shown in whole minutes rounded down: 90 gives 1分钟,
        // 600 gives 10分钟.
        runtime().setConfig("trade_timeinterval", "90");
        open();
        assertEquals("未激活", summary("pref_is_reg"));
        assertEquals("1分钟", summary("pref_trade_lock_time_key"));
        assertTrue(row("pref_content_text_size_key") > 0);

        runtime().setConfig("is_registed", "true");
        runtime().setConfig("trade_timeinterval", "600");
        open();
        assertEquals("已激活", summary("pref_is_reg"));
        assertEquals("10分钟", summary("pref_trade_lock_time_key"));

        // is_forbidden_reg true removes the activation row; source_of_information false removes
        // the text-size row.
        params().setConfig("is_forbidden_reg", "true");
        params().setConfig("source_of_information", "false");
        open();
        assertEquals(-1, row("pref_is_reg"));
        assertEquals(-1, row("pref_content_text_size_key"));
    }
}
