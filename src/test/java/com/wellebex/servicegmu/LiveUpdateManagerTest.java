package com.wellebex.servicegmu;

import static com.wellebex.servicegmu.UpdateTestSupport.gateway;
import static com.wellebex.servicegmu.UpdateTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.message.net.H5Application;
import com.wellebex.stubs.StandInLightGateway;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.UpdateInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app update check against the stand-in gateway (it holds 6.2.0, upgradeMode 2, forced below 6.0.0). */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdateManagerTest {
    /**
     * Receives both the UpdateInfo offered to customLiveUpdateDialog and the result codes passed
     * to onLiveUpdateResult; it is read by waitFor, hence a copy-on-write list.
     */
    private final List<Object> seen = new CopyOnWriteArrayList<>();
    /**
     * What customLiveUpdateDialog returns; when true the manager shows no dialog of its own, as
     * checked after 6.1.8.3.
     */
    private boolean customDialog;

    @Before
    public void setUp() throws Exception {
        StandInLightGateway.start();
    }

    private void appVersion(String version) {
        Context app = H5Application.getInstance();
        // Edits the package info Robolectric keeps for the app, so later reads of versionName
        // return this value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    /** The title of the last dialog shown (a launcher of an earlier test may still get its answer). */
    private static String title() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the empty string before any dialog has been shown, so the waits compare without
        // a null check.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void launcherOffersTheNewerVersionAndDownloadsItsApk() throws Exception {
        shadowOf(H5Application.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Building the launcher is enough to start the check; the manager is never called directly
        // here.
        Robolectric.buildActivity(HsMainActivity.class).setup();
        waitFor(() -> "发现新版本".equals(title()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暂不更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Confirming enqueues exactly one DownloadManager request for the gateway's 6.2.0 apk,
        // saved to a file ending in .apk.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) H5Application.getInstance()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(gateway() + "/files/app/6.2.0.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
        assertTrue(shadowOf(downloads.getRequest(0)).getDestination().getPath().endsWith(".apk"));
    }

    @Test
    public void upgradeModeCustomDialogAndResults() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveUpdateManager manager = LiveUpdateManager.getInstance();
        manager.setLiveUpdateCallback(new ILiveUpdateCallback() {
            @Override
            public boolean customLiveUpdateDialog(UpdateInfo info) {
                seen.add(info);
                return customDialog;
            }

            @Override
            public void onLiveUpdateResult(int result) {
                seen.add(result);
            }
        });

        // 5.9.1 is below the forced bound of 6.0.0, so the forced-update dialog appears instead of
        // the optional one.
        appVersion("5.9.1");
        manager.checkLiveUpdateVersion(activity);
        waitFor(() -> "当前版本过低".equals(title()));

        // Reset so the null check below can only see dialogs from this check.
        ShadowAlertDialog.reset();
        customDialog = true;
        seen.clear();
        appVersion("6.1.8.3");
        manager.checkLiveUpdateVersion(activity);
        waitFor(() -> !seen.isEmpty());
        assertTrue(seen.get(0) instanceof UpdateInfo);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        seen.clear();
        // Already at 6.2.0, there is nothing to offer, and this is reported as UPDATE_FAILED.
        appVersion("6.2.0");
        manager.checkLiveUpdateVersion(activity);
        waitFor(() -> !seen.isEmpty());
        assertEquals(LiveUpdateManager.UPDATE_FAILED, seen.get(0));

        // a mistake the gateway refuses: no app version
        seen.clear();
        appVersion("");
        manager.checkLiveUpdateVersion(activity);
        waitFor(() -> !seen.isEmpty());
        assertEquals(LiveUpdateManager.UPDATE_FAILED, seen.get(0));

        // an answer whose data lacks the upgrade mode
        seen.clear();
        Message answer = new Message();
        answer.obj = new JSONObject("{data:{curVersion:'6.3.0'}}");
        // Called directly on the test thread, so the answer is parsed without the gateway; the
        // list must hold exactly one UPDATE_FAILED and nothing else.
        manager.mHandler.handleMessage(answer);
        assertEquals(Arrays.asList((Object) LiveUpdateManager.UPDATE_FAILED), seen);
    }
}
