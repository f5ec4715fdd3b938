/*
 * Drives the video SDK end to end under Robolectric: each test logs a user in through
 * StandInMeetingServer, creates or enters a meeting, and checks what reaches callbacks and views.
 * Time moves only when idle advances the paused main looper, so SDK calls are followed by idle to
 * let their posted results run before asserting. setUp gives each test a new activity whose
 * LinearLayout root hosts the video, media and screen share views. tearDown destroys that activity
 * and logs out, so the shared singletons start the next test signed out. loginAndCreate is public
 * and static so other test classes can reuse it.
 */
package com.qualerex.cloudroomvideosdk;

import static com.wellebex.servicegmu.UpdateTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.tool.MeetingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Event dispatch, watched videos, media view, shared screen and pen marks, scale
 * types and snapshots, MeetingHelper start-up, with the stand-in engine.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSdkTest {
    /**
     * Shared by every test in the class, so the test that registers callbacks on it unregisters
     * them all before asserting.
     */
    static final QualerexVideoMeeting MEETING = QualerexVideoMeeting.getInstance();
    /**
     * Lines recorded by callbacks in the order they ran; the assertions compare the whole list, so
     * order matters as much as content.
     */
    final List<String> seen = new ArrayList<String>();
    ActivityController<Activity> controller;
    Activity activity;
    LinearLayout root;

    /**
     * Runs the main looper tasks that fall due within the next ms milliseconds of simulated time;
     * idle(0) runs only what is already due, such as results posted by the call just made.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Starts the SDK (as QualeRexUtils does: MeetingHelper loads a native library, which only one
     * test sandbox may do), logs userID in and creates a meeting.
     */
    public static MeetInfo loginAndCreate(String userID) throws Exception {
        StandInMeetingServer.start();
        QualerexVideoSDK.getInstance().init(RuntimeEnvironment.getApplication(), new SdkInitDat());
        QualerexVideoSDK.getInstance().setServerAddr("127.0.0.1:19005");
        // One-element array so the anonymous callback can store the result; it stays null until
        // createMeetingSuccess runs.
        final MeetInfo[] created = new MeetInfo[1];
        CRMgrCallback callback = new CRMgrCallback() {
            @Override
            public void loginSuccess(String usrID, String cookie) {
                // Creation is chained on the login result, so the two steps run in order without
                // the caller polling between them.
                QualerexVideoMgr.getInstance().createMeeting("test", false, "create");
            }

            @Override
            public void createMeetingSuccess(MeetInfo meetInfo, String cookie) {
                created[0] = meetInfo;
            }
        };
        QualerexVideoMgr.getInstance().registerCallback(callback);
        LoginDat loginDat = new LoginDat();
        loginDat.privAcnt = userID;
        loginDat.authAcnt = "demo";
        loginDat.authPswd = "demo123";
        QualerexVideoMgr.getInstance().login(loginDat, "login");
        // Blocks until the create callback has stored the meeting.
        waitFor(() -> created[0] != null);
        // Unregistered so a later login in the same run does not create another meeting through
        // this callback.
        QualerexVideoMgr.getInstance().unregisterCallback(callback);
        // Flushes results still queued on the main looper before the caller continues.
        idle(0);
        return created[0];
    }

    /**
     * A bound view that is shown is what the watch list is built from, as the watch test shows;
     * 200 by 150 is enough to be laid out as visible.
     */
    VideoUIView addView(UsrVideoId video) {
        VideoUIView view = new VideoUIView(activity);
        root.addView(view, new LinearLayout.LayoutParams(200, 150));
        view.setUsrVideoId(video);
        return view;
    }

    /**
     * Counts the meeting's log lines that start with watchVideos since setUp cleared the log, to
     * tell how often the watch list was sent.
     */
    int watchCalls() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QualerexVideoMeeting")) {
            n += item.msg.startsWith("watchVideos") ? 1 : 0;
        }
        return n;
    }

    /** Enters a new meeting as userID; the agent comes in too. */
    static void enterWithAgent(String userID) throws Exception {
        MeetInfo meetInfo = loginAndCreate(userID);
        MEETING.enterMeeting(meetInfo.ID, meetInfo.pswd, userID, userID);
        // The agent enters after the user, so it is in the meeting for the media and screen share
        // the tests make it start.
        StandInAgent.enterMeeting();
        idle(0);
    }

    <T extends View> T add(T view) {
        // 400 by 300 is the size the scale and mark tests compute with, for example 400 / 640 =
        // 0.625 for a 640 wide share; idle(50) lets layout and posted work finish first.
        root.addView(view, new LinearLayout.LayoutParams(400, 300));
        idle(50);
        return view;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with no meta keys pressed.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Before
    public void setUp() {
        // A new activity for each test, so views from an earlier test are never laid out or
        // watched again.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        root = new LinearLayout(activity);
        activity.setContentView(root);
        // Cleared so watchCalls counts only this test's log lines.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Logging out returns the shared SDK to signed out for the next test.
        QualerexVideoMgr.getInstance().logout();
        idle(0);
    }

    @Test
    public void meetingHelperInitStartsTheSdkForItsServer() {
        // Uninit first so the check covers MeetingHelper starting a stopped SDK, whatever earlier
        // tests left running.
        QualerexVideoSDK.getInstance().uninit();
        assertTrue(MeetingHelper.getInstance().init(RuntimeEnvironment.getApplication(), "127.0.0.1:19005"));
        assertTrue(QualerexVideoSDK.getInstance().isInitSuccess());
        assertEquals("127.0.0.1:19005", QualerexVideoSDK.getInstance().getServerAddr());
    }

    @Test
    public void eventsReachListenersInOrderOnTheMainThread() throws Exception {
        // Throws on enter to show one failing listener does not stop the others: listener still
        // records the enter result, and the fault appears nowhere in seen.
        CRMeetingCallback throwing = new CRMeetingCallback() {
            @Override
            public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF err) {
                throw new IllegalStateException("listener fault");
            }
        };
        final VideoUIView[] view = new VideoUIView[1];
        CRMeetingCallback listener = new CRMeetingCallback() {
            @Override
            public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF err) {
                // Records the watch list at enter time; it already holds u1.1 because the view was
                // bound before entering.
                seen.add("enter " + err + " watched " + MEETING.getWatchedVideos());
            }

            @Override
            public void videoStatusChanged(String userID, VSTATUS oldStatus, VSTATUS newStatus) {
                // Checks that status callbacks run on the main thread; picture false shows the
                // view still has no frame when the status change arrives.
                boolean main = Looper.myLooper() == Looper.getMainLooper();
                seen.add(userID + " " + newStatus + " main " + main + " picture " + !view[0].isPicEmpty());
            }
        };
        // Unregistered between open and close, so it must record VOPEN only.
        CRMeetingCallback dropped = new CRMeetingCallback() {
            @Override
            public void videoStatusChanged(String userID, VSTATUS oldStatus, VSTATUS newStatus) {
                seen.add("dropped " + newStatus);
            }
        };
        CRQueueCallback queue = new CRQueueCallback() {
            @Override
            public void initQueueDatRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
                seen.add("queue " + sdkErr + " " + cookie);
            }
        };
        MEETING.registerCallback(throwing);
        MEETING.registerCallback(listener);
        MEETING.registerCallback(dropped);
        QualerexQueue.getInstance().registerCallback(queue);
        MeetInfo meetInfo = loginAndCreate("u1");
        // Initialised before entering, which is why the queue result comes first in the expected
        // list.
        QualerexQueue.getInstance().initQueue("q");
        view[0] = addView(new UsrVideoId("u1", (short) 1));
        MEETING.enterMeeting(meetInfo.ID, meetInfo.pswd, "u1", "U1");
        idle(0);
        MEETING.openVideo("u1");
        // 200 ms lets the open status be delivered to all three listeners before dropped is
        // removed.
        idle(200);
        // Removal takes effect for the next event: dropped sees no VCLOSE.
        MEETING.unregisterCallback(dropped);
        MEETING.closeVideo("u1");
        idle(0);
        MEETING.unregisterCallback(throwing);
        MEETING.unregisterCallback(listener);
        QualerexQueue.getInstance().unregisterCallback(queue);
        assertEquals(Arrays.asList("queue CRVIDEOSDK_NOERR q", "enter CRVIDEOSDK_NOERR watched [u1.1]",
                "u1 VOPEN main true picture false", "dropped VOPEN",
                "u1 VCLOSE main true picture false"), seen);
    }

    @Test
    public void visibleViewsAreWatchedOnceForABurstAndAgainAfterEntering() throws Exception {
        MeetInfo meetInfo = loginAndCreate("u2");
        MEETING.enterMeeting(meetInfo.ID, meetInfo.pswd, "u2", "U2");
        idle(0);
        // Baseline, since entering may already have logged watch calls.
        int before = watchCalls();
        VideoUIView self = addView(new UsrVideoId("u2", (short) 1));
        addView(new UsrVideoId("u2", (short) 2));
        // Two views added in one burst must produce a single watchVideos call listing both cameras
        // in order.
        idle(20);
        assertEquals(before + 1, watchCalls());
        assertEquals(Arrays.asList(new UsrVideoId("u2", (short) 1), new UsrVideoId("u2", (short) 2)),
                MEETING.getWatchedVideos());
        // Asking again with nothing changed sends no new call, so the count stays at before + 1.
        SDKUIHelper.getInstance().updateWatchVideos();
        idle(20);
        assertEquals(before + 1, watchCalls());
        // A GONE view no longer counts as visible, so its camera leaves the watch list, which
        // sends a second call.
        self.setVisibility(View.GONE);
        SDKUIHelper.getInstance().updateWatchVideos();
        idle(20);
        assertEquals(Arrays.asList(new UsrVideoId("u2", (short) 2)), MEETING.getWatchedVideos());
        MEETING.exitMeeting();
        // Re-entering sends the visible views again: hide, then enter, brings the count to before
        // + 3 and the list is filled again.
        MEETING.enterMeeting(meetInfo.ID, meetInfo.pswd, "u2", "U2");
        idle(20);
        assertEquals(before + 3, watchCalls());
        assertFalse(MEETING.getWatchedVideos().isEmpty());
    }

    @Test
    public void mediaViewDrawsTheStartedMediaAndClearsOnStop() throws Exception {
        enterWithAgent("u3");
        MediaUIView view = add(new MediaUIView(activity));
        // The agent starts a 320 by 240 media; after 200 ms the view holds a picture of that size.
        StandInAgent.startMedia(320, 240);
        idle(200);
        assertEquals(320, view.getPicWidth());
        assertEquals(240, view.getPicHeight());
        File file = new File(activity.getCacheDir(), "media.png");
        // While a picture is shown, saving returns 0 and writes a non-empty PNG, and the Base64
        // form is available.
        assertEquals(0, view.savePicToFile(file.getPath(), Bitmap.CompressFormat.PNG));
        assertTrue(file.length() > 0);
        assertNotNull(view.savePicToBase64(Bitmap.CompressFormat.PNG));
        StandInAgent.stopMedia();
        idle(0);
        // Stopping media empties the view, after which saving returns -1.
        assertTrue(view.isPicEmpty());
        assertEquals(-1, view.savePicToFile(file.getPath(), Bitmap.CompressFormat.PNG));
    }

    @Test
    public void sharedScreenIsDrawnAndPenStrokesAreEncodedAndSent() throws Exception {
        enterWithAgent("u3");
        ScreenShareUIView view = add(new ScreenShareUIView(activity));
        StandInAgent.startScreenShare(640, 360);
        // Marks from others are enabled before marking is switched on, ahead of the agent's stroke
        // later on.
        StandInAgent.enableOtherMark(true);
        idle(200);
        assertEquals(640, view.getPicWidth());
        // Switching marking on makes the mark overlay visible.
        StandInAgent.setMarking(true);
        idle(0);
        View markView = view.mScreenShareMarkView;
        assertEquals(View.VISIBLE, markView.getVisibility());
        // The shown scale is view width over picture width: 400 / 640 = 0.625.
        assertEquals(0.625f, view.mShowScale, 0.0001f);
        view.setMarkColor(Color.GREEN);
        // Down, move and up in view pixels make one stroke, sent as a single ScreenMarkData with
        // the chosen colour.
        touch(markView, MotionEvent.ACTION_DOWN, 10, 20);
        touch(markView, MotionEvent.ACTION_MOVE, 30, 40);
        touch(markView, MotionEvent.ACTION_UP, 50, 60);
        idle(0);
        // Each view coordinate is divided by 0.625 into screen pixels: (10, 20) becomes 16, 32 and
        // (50, 60) becomes 80, 96, each written as two bytes.
        ArrayList<ScreenMarkData> sent = MEETING.getMarks();
        assertEquals(1, sent.size());
        assertEquals("u3", sent.get(0).userID);
        assertEquals(Color.GREEN, sent.get(0).color);
        // pen type, 3 points, then x and y of each in screen pixels, big-endian
        assertArrayEquals(new byte[] { 1, 0, 3, 0, 16, 0, 32, 0, 48, 0, 64, 0, 80, 0, 96 },
                sent.get(0).mousePosSeq);

        ScreenMarkData incoming = new ScreenMarkData();
        incoming.useridSN = 7;
        incoming.color = Color.BLUE;
        incoming.mousePosSeq = new byte[] { 1, 0, 2, 0, 1, 0, 1, 2, 0, 1, 0 };
        // The agent delivers it, and the view keeps it in the same list as the own stroke.
        StandInAgent.sendMark(incoming);
        idle(0);
        assertEquals(2, view.mAllMarkDatas.size());
        assertTrue(view.mAllMarkDatas.contains(incoming));
        // saved strokes are drawn whole, first point to last: the own three (in a line), the agent's two
        final List<Float> drawn = new ArrayList<Float>();
        // Overrides drawPath on a throwaway canvas to record each drawn path's length instead of
        // its pixels.
        markView.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                drawn.add(new PathMeasure(path, false).getLength());
            }
        });
        assertEquals(2, drawn.size());
        // The own points lie on one line, so the whole stroke measures the same as first to last:
        // hypot(40, 40).
        assertEquals(Math.hypot(40, 40), drawn.get(0), 0.01);
        // The agent's stroke spans 511 by 255 screen pixels, which at 0.625 is 319.375 by 159.375
        // view pixels.
        assertEquals(Math.hypot(319.375, 159.375), drawn.get(1), 0.01);

        // Switching marking off hides the overlay and drops every saved stroke.
        StandInAgent.setMarking(false);
        idle(0);
        assertEquals(View.GONE, markView.getVisibility());
        assertTrue(view.mAllMarkDatas.isEmpty());
    }

    @Test
    public void scaleTypesFitThePictureAndSnapWithinFivePercent() {
        final Rect[] shown = new Rect[1];
        // The subclass captures the texture rectangle each time the layout is recomputed.
        MediaUIView view = add(new MediaUIView(activity) {
            @Override
            protected void onTextureLayoutChanged(int left, int top, int right, int bottom) {
                shown[0] = new Rect(left, top, right, bottom);
            }
        });
        // Aspect ratio is kept by default.
        assertTrue(view.isKeepAspectRatio());
        // A one-byte buffer serves here, since the assertions only read the layout derived from
        // the 640 by 360 size.
        view.update(new byte[1], 640, 360, VIDEO_FORMAT.VFMT_YUV420P, 0);
        view.setScaleType(CRGLTextureView.SCALE_TYPE_CENTERCROP);
        // Center crop scales by the larger ratio, 300 / 360 ≈ 0.833, so the width becomes about
        // 533 and overhangs the 400 wide view by about 66 on each side.
        assertEquals(new Rect(-66, 0, 466, 300), shown[0]);
        // Turning aspect ratio off switches to FITXY, which fills the 400 by 300 view.
        view.setKeepAspectRatio(false);
        assertEquals(CRGLTextureView.SCALE_TYPE_FITXY, view.getScaleType());
        assertFalse(view.isKeepAspectRatio());
        assertEquals(new Rect(0, 0, 400, 300), shown[0]);
        // Turning it back on letterboxes rather than crops: scale 400 / 640 = 0.625 gives a height
        // of 225, centred 37 pixels from the top.
        view.setKeepAspectRatio(true);
        assertEquals(new Rect(0, 37, 400, 263), shown[0]);
        view.update(new byte[1], 640, 440, VIDEO_FORMAT.VFMT_YUV420P, 0);
        view.setScaleType(CRGLTextureView.SCALE_TYPE_FITXY);
        // At 640 by 440 the fitted height is 275, 25 short of 300, over five percent, so it stays
        // letterboxed at top 12; the type is set away and back so the assertion reads a layout for
        // the new size.
        view.setScaleType(CRGLTextureView.SCALE_TYPE_CENTERINSIDE);
        assertEquals(new Rect(0, 12, 400, 288), shown[0]);
        view.update(new byte[1], 640, 460, VIDEO_FORMAT.VFMT_YUV420P, 0);
        view.setScaleType(CRGLTextureView.SCALE_TYPE_FITXY);
        // At 640 by 460 the fitted height is 287.5, about four percent short, so it snaps to fill
        // the whole view.
        view.setScaleType(CRGLTextureView.SCALE_TYPE_CENTERINSIDE);
        assertEquals(new Rect(0, 0, 400, 300), shown[0]);
    }
}
