package com.wellebex.qualerex.activity;

import static com.wellebex.servicegmu.UpdateTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualerex.cloudroomvideosdk.CRMeetingCallback;
import com.qualerex.cloudroomvideosdk.CRQueueCallback;
import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.StandInAgent;
import com.qualerex.cloudroomvideosdk.StandInMeetingServer;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.wellebex.obmbase.activity.ObmActivity;
import com.wellebex.qualerex.JSAPI.QualeRexJSAPI;
import com.wellebex.qualerex.R;
import com.wellebex.qualerex.common.VideoSDKHelper;
import com.wellebex.qualerex.util.QualeRexUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The JS API's login and results, the agent's call, the one-way recording screen, the
 * two-way call screen and the queue, with the stand-in engine playing the server and the agent;
 * the engine's requests to the meeting server go through HttpRequest.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWitnessTest {
    /**
     * Holds every broadcast outcome in arrival order; tests compare either its whole string form
     * or its last entry, so clearing it resets what later assertions see.
     */
    final List<String> results = new ArrayList<String>();
    /**
     * Static because open is static; tearDown destroys and empties it after each test, so screens
     * never carry over into the next test.
     */
    static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    /**
     * The activity whose shadow records the screens the JS API starts; init reads the next started
     * intent from it.
     */
    Activity host;

    @Before
    public void setUp() throws Exception {
        // Started before each test so that the logins below have a server to answer them.
        StandInMeetingServer.start();
        // Registered on the application context rather than on a screen, so outcomes are still
        // caught after a screen finishes; RECEIVER_NOT_EXPORTED limits it to broadcasts from
        // inside the app.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra is joined as the text null, because string concatenation turns a
                // null reference into "null".
                results.add(intent.getStringExtra("resultType") + "," + intent.getStringExtra("code") + ","
                        + intent.getStringExtra("info") + "," + intent.getStringExtra("status"));
            }
        }, new IntentFilter("videoBroadcastReceiver"), Context.RECEIVER_NOT_EXPORTED);
        // the H5 host registers the JS API with itself, as the running app does
        host = Robolectric.buildActivity(ObmActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Screens are destroyed before the logout, so none of them is left attached to the engine
        // when it signs out.
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        opened.clear();
        QualeRexUtils.logout();
        // Lets the work posted by the logout run before the next setUp.
        idle(100);
    }

    /**
     * Advances the main looper's fake clock by this many milliseconds and runs every message due
     * in that time; the tests use it instead of sleeping.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** initVideoSDK as a page calls it; returns the screen it started, if any. */
    Intent init(String videoMode, String serverIp, String pswd, String extra) throws Exception {
        // Parsed as lenient JSON with unquoted keys and single quotes; extra must begin with a
        // comma because it is spliced in after videoMode, for example ",port:'19005'".
        JSONObject object = new JSONObject("{serverIp:'" + serverIp + "',userName:'zhang',userPwd:'" + pswd
                + "',authAcnt:'demo',datEncType:'0',videoWinType:'0',videoProportionType:'1',videoMode:'"
                + videoMode + "'" + extra + "}");
        // Counted before the call, so the wait below ends only on a broadcast caused by this init.
        int before = results.size();
        QualeRexJSAPI.getInstance().initVideoSDK(object);
        // An empty serverIp produces no broadcast (refusedOrIncompleteLoginsAndLogout checks that
        // results stays empty), so waiting here would never end.
        if (!serverIp.isEmpty()) {
            waitFor(() -> results.size() > before);
        }
        idle(100);
        // Returns null when nothing was started, as in mode 2, where the user only joins the
        // queue.
        return shadowOf(host).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume; the controller is kept so that tearDown can
        // destroy the screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        idle(100);
        return controller.get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    /**
     * Presses a button of the newest dialog, for example AlertDialog.BUTTON_POSITIVE, then lets
     * its handlers run.
     */
    static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(100);
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void oneWayRecordingIsUploaded() throws Exception {
        // The port is given as its own key here, while the other tests append it to serverIp;
        // videoTimeLimit '0,60' sets no minimum and a 60-second maximum, which the prompt checked
        // below mentions.
        Intent intent = init("1", "127.0.0.1", "demo123", ",port:'19005',stateContent:'本人自愿开户',videoTimeLimit:'0,60'");
        assertEquals(OneVideoActivity.class.getName(), intent.getComponent().getClassName());
        // A positive meetID shows that one-way mode created a meeting before it started the
        // screen.
        assertTrue(intent.getIntExtra("meetID", 0) > 0);
        OneVideoActivity screen = open(OneVideoActivity.class, intent);
        String me = VideoSDKHelper.getInstance().getLoginUserID();
        assertEquals("zhang", me);
        assertEquals(ASTATUS.AOPEN, QualerexVideoMeeting.getInstance().getAudioStatus(me));
        assertEquals(VSTATUS.VOPEN, QualerexVideoMeeting.getInstance().getVideoStatus(me));
        assertEquals("本人自愿开户", ((TextView) screen.findViewById(R.id.state_content)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.state_content_prompt)).getText().toString().contains("60秒"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The steps depend on this order: ready shows the guide layout, luzhi starts writing a
        // file under RecordDemo, luzhi_finish stops and shows sure, and play loads that same path
        // into the VideoView.
        click(screen, R.id.ready_but);
        assertEquals(View.VISIBLE, visibility(screen, R.id.video_hushu_layout));
        click(screen, R.id.luzhi);
        assertTrue(screen.recording);
        assertTrue(new File(screen.videoPath).exists());
        assertTrue(screen.videoPath.contains("/wellebex_file/RecordDemo/"));
        click(screen, R.id.luzhi_finish);
        assertEquals(View.VISIBLE, visibility(screen, R.id.sure));
        click(screen, R.id.play);
        assertEquals(View.VISIBLE, visibility(screen, R.id.video_videoview_layout));
        assertEquals(screen.videoPath, shadowOf((android.widget.VideoView) screen.findViewById(R.id.video_view)).getVideoPath());

        click(screen, R.id.sure);
        waitFor(() -> results.get(results.size() - 1).startsWith("1,8,http://127.0.0.1:19005/records/"));
        assertTrue(results.get(results.size() - 1).endsWith(".mp4,4"));
        assertTrue(screen.isFinishing());
        assertArrayEquals(Files.readAllBytes(new File(screen.videoPath).toPath()),
                new URL(results.get(results.size() - 1).split(",")[2]).openStream().readAllBytes());
    }

    @Test
    public void recordTimeLimitsAndCancel() throws Exception {
        // videoTimeLimit '5,10' sets a 5-second minimum and a 10-second maximum; here the host and
        // port arrive together in serverIp.
        OneVideoActivity screen = open(OneVideoActivity.class,
                init("1", "127.0.0.1:19005", "demo123", ",stateContent:'x',videoTimeLimit:'5,10'"));
        click(screen, R.id.ready_but);
        click(screen, R.id.luzhi);
        // Stopping at once, below the minimum, only shows a toast and recording continues.
        click(screen, R.id.luzhi_finish);
        assertEquals("录制时间不能少于5秒", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.recording);
        // second is the elapsed count the screen checks; setting it to 5 meets the minimum
        // exactly, so this stop is accepted.
        screen.second = 5;
        click(screen, R.id.luzhi_finish);
        assertFalse(screen.recording);
        assertEquals("重新录制", screen.recordButton.getText().toString());

        // Pressing record again after a finished take discards it: the prompt returns, sure is
        // hidden and videoPath becomes empty.
        click(screen, R.id.luzhi);
        assertEquals(View.VISIBLE, visibility(screen, R.id.bottom_do_prompt));
        assertEquals(View.GONE, visibility(screen, R.id.sure));
        assertEquals("", screen.videoPath);

        click(screen, R.id.ready_but);
        click(screen, R.id.luzhi);
        // 11 is past the 10-second maximum; running the tick once by hand makes the screen stop
        // and ask whether to keep the take, without waiting real seconds.
        screen.second = 11;
        screen.recordTickRunnable.run();
        assertFalse(screen.recording);
        assertEquals("录制已经超时，是否保留当前录制的视频？",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The negative answer drops the take and brings back the prompt.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, visibility(screen, R.id.bottom_do_prompt));

        // Cancelling, once confirmed, reports code 0 with status 4 and finishes the screen.
        click(screen, R.id.cancel);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1,0,取消录制视频,4", results.get(results.size() - 1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void twoWayCallWithVerdicts() throws Exception {
        // Mode 2 starts no screen; it reports a login (code 0 with the user name) and then a queue
        // result with code 6.
        assertNull(init("2", "127.0.0.1:19005", "demo123", ""));
        assertEquals("[1,0,zhang,1, 1,6,排队成功,6]", results.toString());
        StandInAgent.callIn("");
        idle(100);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity screen = open(VideoActivity.class, intent);
        assertEquals("jj", VideoSDKHelper.getInstance().getPeerUserId());
        assertTrue(screen.mPromptTV.getText().toString().startsWith("正在与jj视频"));
        // Two seconds of looper time let the call timer refresh the prompt at least once.
        idle(2000);
        assertTrue(screen.mPromptTV.getText().toString().contains("已通话00:0"));

        // Cleared first, so the contains checks see only the outcomes of these three agent
        // commands, whatever their order.
        results.clear();
        StandInAgent.sendCmd("1");
        StandInAgent.sendCmd("2");
        StandInAgent.sendCmd("证件不清晰");
        idle(100);
        assertTrue(results.contains("1,1,见证通过,4"));
        assertTrue(results.contains("1,4,坐席主动断开连接,0"));
        assertTrue(results.contains("1,2,证件不清晰,6"));

        // A text buffer from the agent adds a row to the message list and hides the prompt; the
        // second buffer adds a second row instead of replacing the first.
        StandInAgent.sendBuffer("jj:请出示身份证");
        idle(100);
        ListView list = (ListView) screen.findViewById(R.id.bopmess_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, visibility(screen, R.id.bop_message));
        assertEquals(View.INVISIBLE, screen.mPromptTV.getVisibility());
        StandInAgent.sendBuffer("请靠近一点");
        idle(100);
        assertEquals(2, list.getAdapter().getCount());

        // A touch on the window shows the option bar; 3.1 more seconds of looper time must be
        // enough for it to hide itself again.
        screen.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, 5, 5, 0));
        idle(100);
        assertEquals(View.VISIBLE, screen.mOptionsView.getVisibility());
        idle(3100);
        assertEquals(View.GONE, screen.mOptionsView.getVisibility());

        // A one-element array lets the anonymous callback write the value; only zhang's level is
        // kept, and after a second of updates the screen's mic bar must show that same last level.
        final int[] level = { -1 };
        CRMeetingCallback energy = new CRMeetingCallback() {
            @Override
            public void micEnergyUpdate(String userID, int oldLevel, int newLevel) {
                level[0] = "zhang".equals(userID) ? newLevel : level[0];
            }
        };
        QualerexVideoMeeting.getInstance().registerCallback(energy);
        idle(1000);
        QualerexVideoMeeting.getInstance().unregisterCallback(energy);
        assertEquals(level[0], screen.mMicPB.getProgress());

        String me = "zhang";
        // The mic and camera buttons change the engine's own status for zhang; the camera is
        // pressed twice so that it is open again before the switch, which must change the default
        // video device.
        click(screen, R.id.btn_mic);
        assertEquals(ASTATUS.ACLOSE, QualerexVideoMeeting.getInstance().getAudioStatus(me));
        assertFalse(screen.mMicBtn.isSelected());
        click(screen, R.id.btn_camera);
        assertEquals(VSTATUS.VCLOSE, QualerexVideoMeeting.getInstance().getVideoStatus(me));
        click(screen, R.id.btn_camera);
        short before = QualerexVideoMeeting.getInstance().getDefaultVideo(me);
        click(screen, R.id.btn_switchcamera);
        assertFalse(before == QualerexVideoMeeting.getInstance().getDefaultVideo(me));

        // Hanging up, once confirmed, reports code 4 with empty info and status 0.
        click(screen, R.id.btn_hangup);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1,4,,0", results.get(results.size() - 1));
        assertTrue(screen.isFinishing());

        // A second call is dropped by the agent to check the lost-connection path: a toast, the
        // screen finishing, and code 3 with status 5.
        StandInAgent.callIn("");
        idle(100);
        screen = open(VideoActivity.class, shadowOf(host).getNextStartedActivity());
        StandInAgent.dropLine();
        idle(100);
        assertTrue(ShadowToast.showedToast("房间连接已断开"));
        assertTrue(screen.isFinishing());
        assertEquals("1,3,掉线了，请重新连接,5", results.get(results.size() - 1));
        // destroyed, the screen's one-second prompt refresh (MSG_UPDATE_TIME) stops
        opened.remove(opened.size() - 1).destroy();
        // 1.1 seconds covers one refresh interval, so a refresh that was still running would have
        // posted message 10000 again.
        idle(1100);
        assertFalse(screen.mMainHandler.hasMessages(10000));
    }

    @Test
    public void videoWindowSizesPerProportionType() throws Exception {
        init("2", "127.0.0.1:19005", "demo123", "");
        // Each proportion type is paired with the expected small-window height in dp for a 160 dp
        // width, for example type 1 gives 284, about 160 × 16 / 9, and type 3 gives 213, about 160
        // × 4 / 3; the last case also sets videoWinType to 1.
        String[] types = { "1", "2", "3", "0" };
        int[] heightPer160 = { 284, 160, 213, 160 };
        for (int i = 0; i < types.length; i++) {
            QualeRexUtils.getInstance().setVideoProportionType(types[i]);
            QualeRexUtils.getInstance().setVideoWinType(i == 3 ? "1" : "0");
            // An empty intent is enough, since the sizing reads the values just set on
            // QualeRexUtils.
            VideoActivity screen = open(VideoActivity.class, new Intent());
            View small = screen.findViewById(R.id.yuv_self);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) small.getLayoutParams();
            float density = screen.getResources().getDisplayMetrics().density;
            assertEquals(VideoActivity.dip2px(screen, 160), p.width);
            // The height in pixels is converted back to dp using the display density, with one dp
            // allowed for rounding.
            assertEquals(heightPer160[i], Math.round(p.height / density), 1);
        }
    }

    @Test
    public void refusedOrIncompleteLoginsAndLogout() throws Exception {
        // A wrong password reports code -1 and shows a toast carrying the engine's error ordinal;
        // an unknown host shows a different ordinal.
        init("2", "127.0.0.1:19005", "wrong", "");
        assertEquals("[1,-1,登录失败,0]", results.toString());
        assertEquals("登录失败(" + CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ANCTPSWD_ERR.ordinal() + ")",
                ShadowToast.getTextOfLatestToast());
        init("2", "no-such-host.invalid:19005", "demo123", "");
        assertEquals("登录失败(" + CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOSERVER_RSP.ordinal() + ")",
                ShadowToast.getTextOfLatestToast());
        results.clear();
        // An empty serverIp neither broadcasts anything nor signs anyone in.
        init("2", "", "demo123", "");
        assertEquals("[]", results.toString());
        assertEquals("", QualerexVideoMeeting.getInstance().getMyUserID());

        OneVideoActivity screen = open(OneVideoActivity.class,
                init("1", "127.0.0.1:19005", "demo123", ",stateContent:'x'"));
        // Logging out through the JS API while a one-way screen is open clears the user ID and
        // leaves zhang with no audio status.
        QualeRexJSAPI.getInstance().logout(new JSONObject());
        idle(100);
        assertEquals("", QualerexVideoMeeting.getInstance().getMyUserID());
        assertEquals(ASTATUS.ANULL, QualerexVideoMeeting.getInstance().getAudioStatus("zhang"));
    }

    @Test
    public void queueEvents() throws Exception {
        // Puts the engine's stop-queuing answer into results, so the whole sequence can be checked
        // as one list.
        CRQueueCallback left = new CRQueueCallback() {
            @Override
            public void stopQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
                results.add("left " + sdkErr);
            }
        };
        QualerexQueue.getInstance().registerCallback(left);
        // The repeated init, made while already queued, is refused. After logout the user leaves
        // the queue and a queue failure is reported. Only after initQueue does the third init
        // queue again, before the agent removes the user.
        init("2", "127.0.0.1:19005", "demo123", "");
        init("2", "127.0.0.1:19005", "demo123", "");
        QualeRexJSAPI.getInstance().logout(new JSONObject());
        QualeRexUtils.initQueue();
        init("2", "127.0.0.1:19005", "demo123", "");
        StandInAgent.cancelQueuing();
        idle(100);
        QualerexQueue.getInstance().unregisterCallback(left);
        assertEquals("[1,0,zhang,1, 1,6,排队成功,6, 1,0,zhang,1, 1,-1,队列存在,0, left CRVIDEOSDK_NOERR, 1,-1,排队失败,0,"
                + " 1,0,zhang,1, 1,6,排队成功,6, 1,3,您已被服务员从队列中移除,5]", results.toString());
    }
}
