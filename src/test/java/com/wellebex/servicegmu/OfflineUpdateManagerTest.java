package com.wellebex.servicegmu;

import static com.wellebex.servicegmu.UpdateTestSupport.gateway;
import static com.wellebex.servicegmu.UpdateTestSupport.results;
import static com.wellebex.servicegmu.UpdateTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.message.net.H5Application;
import com.wellebex.stubs.StandInLightGateway;
import com.wellebex.update.H5OfflinePackManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Offline H5 packs against the stand-in gateway (news 1.0.0 on Wi-Fi, trade 1.0.0 synced, config gmu 1.0.0). */
@RunWith(RobolectricTestRunner.class)
public class OfflineUpdateManagerTest {
    /**
     * JUnit builds a new instance per test method, so this manager and its processed-pack marks
     * never carry over from one test to the next.
     */
    private final OfflineUpdateManager manager = new OfflineUpdateManager();
    /**
     * The receiver is registered when the instance is built, before any update runs, so no
     * OFFLINE_PACK_UPDATE broadcast is missed. Each extra key is a virtual domain mapped to its
     * int result: the sync test reads 1 when the pack is there and -1 when it is not.
     */
    private final Map<String, Integer> results = results(OfflineUpdateManager.OFFLINE_PACK_UPDATE);
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Deleting both directories and resetting the widget map means no pack counts as installed
        // at the start of a test.
        StandInLightGateway.start();
        GmuUtils.deleteFile(new File(OfflineUpdateManager.StreamDirectory));
        GmuUtils.deleteFile(new File(OfflineUpdateManager.ConfigDirectory));
        H5OfflinePackManager.getInstance().setWidgetMap(new HashMap<String, String>());
        // A plain FragmentActivity taken through its full lifecycle serves as the host passed to
        // syncPackUpdate.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * An installed pack unzips to <StreamDirectory>/<h5AppId>/1.0.0/index.html; the existence of
     * that file is the tests' sign that the zip was fetched and unpacked.
     */
    private static File installed(String h5AppId) {
        return new File(OfflineUpdateManager.StreamDirectory + "/" + h5AppId + "/1.0.0/index.html");
    }

    @Test
    public void fullRefreshFollowsTheGatewaysList() throws Exception {
        // A widget entry for a domain the gateway does not list; the key-set check after the
        // refresh requires it to be gone.
        Map<String, String> widgets = new HashMap<>();
        widgets.put("gone.vhost.light.com", "{\"version\":\"0.1\"}");
        H5OfflinePackManager.getInstance().setWidgetMap(widgets);
        manager.fullPackUpdate();
        // The first refresh runs on the default mobile network. Once the config pack's gmu.json
        // exists the refresh has run, and news must still be absent because it is Wi-Fi-only.
        waitFor(() -> new File(OfflineUpdateManager.ConfigDirectory + "/gmu/gmu.json").exists());
        assertFalse("Wi-Fi-only news waits while mobile", installed("news").exists() || manager.isProcessedPackUpdate("news.vhost.light.com"));
        UpdateTestSupport.onWifi();
        manager.fullPackUpdate(); // again: the config pack it stored is skipped, the rest of the list still counts
        waitFor(() -> installed("news").exists());

        Map<String, String> now = H5OfflinePackManager.getInstance().getWidgetMap();
        // Exact key-set equality shows two things: the stale entry was dropped, and trade is
        // listed although it was not downloaded.
        assertEquals(new HashSet<>(Arrays.asList("news.vhost.light.com", "trade.vhost.light.com")), now.keySet());
        // JS API lists are keyed by domain and version joined with an underscore.
        assertEquals(Arrays.asList("getUserInfo", "openPage"), JSAPIManager.offlineVersionJsApiMap.get("news.vhost.light.com_1.0.0"));
        // trade is marked need-sync, so the full refresh records it but leaves its download to
        // syncPackUpdate.
        assertFalse("a synced pack waits for its page", installed("trade").exists());
        assertTrue(H5OfflinePackManager.isNeedSync("trade.vhost.light.com"));
        assertFalse(H5OfflinePackManager.isNeedSync("news.vhost.light.com"));
    }

    @Test
    public void syncPackUpdateDownloadsAMissingPackOrAnswersAtOnce() throws Exception {
        // Nothing is installed yet, so this first sync downloads trade and then broadcasts 1 for
        // it.
        manager.syncPackUpdate(activity, "trade.vhost.light.com");
        waitFor(() -> results.containsKey("trade.vhost.light.com"));
        assertEquals(1, (int) results.get("trade.vhost.light.com"));
        assertTrue(installed("trade").exists());
        // currentOfflineWidgetMap holds a JSON string per domain, whose recentVer field names the
        // installed version.
        assertEquals("1.0.0", new JSONObject(manager.currentOfflineWidgetMap.get("trade.vhost.light.com")).getString("recentVer"));

        // Clearing the results lets the next wait see only the broadcast from the second call.
        results.clear();
        long installedAt = installed("trade").lastModified();
        manager.syncPackUpdate(activity, "trade.vhost.light.com");
        waitFor(() -> results.containsKey("trade.vhost.light.com"));
        assertEquals(1, (int) results.get("trade.vhost.light.com"));
        // An unchanged lastModified on index.html shows that the second sync answered from the
        // installed pack without downloading it again.
        assertEquals(installedAt, installed("trade").lastModified());

        // a domain the gateway has no pack for
        manager.syncPackUpdate(activity, "nosuch.vhost.light.com");
        waitFor(() -> results.containsKey("nosuch.vhost.light.com"));
        // A domain with no pack on the gateway gets -1.
        assertEquals(-1, (int) results.get("nosuch.vhost.light.com"));

        // a download that brings no answer
        OfflinePackBean news = new OfflinePackBean();
        news.setVirtualDomain("news.vhost.light.com");
        // The domain is marked processed first, so the check below can show that the failed
        // callback clears the mark.
        manager.addProcessedPackUpdate("news.vhost.light.com");
        // Calling the callback directly with a null result stands for a download that returned
        // nothing; it must broadcast -1 for the pack's domain.
        manager.new SyncPackDownloadCallback(news).onResult(null);
        waitFor(() -> results.containsKey("news.vhost.light.com"));
        assertEquals(-1, (int) results.get("news.vhost.light.com"));
        assertFalse(manager.isProcessedPackUpdate("news.vhost.light.com"));
    }

    @Test
    public void configPackIsAppliedWithProgressAndInstallDialog() throws Exception {
        // Both strategy fields are set to 3. Per the assertions below, this gives a progress
        // dialog and an install prompt with no negative button.
        JSONObject pack = new JSONObject().put("pkgType", "gmu").put("version", "1.0.0")
                .put("url", gateway() + "/files/config/gmu-1.0.0.zip").put("update_strategy", 3).put("strategy", 3);
        manager.applyConfigPack(new ConfigPackBean(pack));
        // The install alert appears only after the unpack, so gmu.json can be checked as soon as
        // the alert shows.
        waitFor(() -> manager.alertDialog != null && manager.alertDialog.isShowing());
        assertTrue(new File(OfflineUpdateManager.ConfigDirectory + "/gmu/gmu.json").exists());
        // The progress dialog was created but has been dismissed by the time the install prompt is
        // up.
        assertNotNull("progress shown for update_strategy 3", manager.progressDialog);
        assertFalse(manager.progressDialog.isShowing());
        assertEquals("strategy 3 cannot be put off", View.GONE, manager.alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        // Confirming the install restarts the app: the next activity started on the application is
        // HsMainActivity.
        manager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !manager.alertDialog.isShowing());
        Intent restart = shadowOf(H5Application.getInstance()).getNextStartedActivity();
        assertEquals(HsMainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void onDemandDownloadReportsThroughTheHandler() throws Exception {
        final List<Message> handled = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // after handleMessage returns and the stored fields would otherwise be reset.
                handled.add(Message.obtain(msg));
            }
        };
        JSONObject params = new JSONObject().put("h5AppId", "news");
        // The 7 comes back as arg1 and params comes back as the message's data bundle, so the
        // caller can match the reply to its request.
        manager.downloadOfflinePack("news", "1.0.0", gateway() + "/files/h5/news-1.0.0.zip", 7, params, handler);
        waitFor(() -> !handled.isEmpty());
        assertEquals(OfflineUpdateManager.DOWNLOAD_PACK_SUCCESS, handled.get(0).what);
        assertEquals(7, handled.get(0).arg1);
        assertEquals("news", handled.get(0).getData().getString("h5AppId"));
        assertTrue(installed("news").exists());

        // The gateway serves only news 1.0.0, so asking for 2.0 must give DOWNLOAD_PACK_ERROR on
        // the same handler.
        manager.downloadOfflinePack("news", "2.0", gateway() + "/files/h5/news-2.0.zip", 7, params, handler);
        waitFor(() -> handled.size() == 2);
        assertEquals(OfflineUpdateManager.DOWNLOAD_PACK_ERROR, handled.get(1).what);
    }
}
