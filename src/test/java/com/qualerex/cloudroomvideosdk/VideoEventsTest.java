package com.qualerex.cloudroomvideosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** V1 event dispatch, V2 watched videos, V8 MeetingHelper start-up, with the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
public class VideoEventsTest {
    static final QualerexVideoMeeting MEETING = QualerexVideoMeeting.getInstance();
    final List<String> seen = new ArrayList<String>();
    final MeetInfo[] meet = new MeetInfo[1];
    ActivityController<Activity> controller;
    Activity activity;

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the SDK as the app does, logs userID in and creates a meeting. */
    static MeetInfo loginAndCreate(String userID) throws Exception {
        StandInMeetingServer.start();
        assertTrue(MeetingHelper.getInstance().init(RuntimeEnvironment.getApplication(), "127.0.0.1:19005"));
        final MeetInfo[] created = new MeetInfo[1];
        CRMgrCallback callback = new CRMgrCallback() {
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
        QualerexVideoMgr.getInstance().createMeeting("test", false, "create");
        QualerexVideoMgr.getInstance().unregisterCallback(callback);
        idle(0);
        return created[0];
    }

    VideoUIView addView(UsrVideoId video) {
        VideoUIView view = new VideoUIView(activity);
        ((LinearLayout) activity.findViewById(android.R.id.content).getRootView()
                .findViewWithTag("root")).addView(view, new LinearLayout.LayoutParams(200, 150));
        view.setUsrVideoId(video);
        return view;
    }

    int watchCalls() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QualerexVideoMeeting")) {
            n += item.msg.startsWith("watchVideos") ? 1 : 0;
        }
        return n;
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        LinearLayout root = new LinearLayout(activity);
        root.setTag("root");
        activity.setContentView(root);
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        controller.destroy();
        QualerexVideoMgr.getInstance().logout();
        idle(0);
    }

    @Test
    public void meetingHelperInitStartsTheSdkForItsServer() {
        assertTrue(MeetingHelper.getInstance().init(RuntimeEnvironment.getApplication(), "127.0.0.1:19005"));
        assertTrue(QualerexVideoSDK.getInstance().isInitSuccess());
        assertEquals("127.0.0.1:19005", QualerexVideoSDK.getInstance().getServerAddr());
    }

    @Test
    public void eventsReachListenersInOrderOnTheMainThread() throws Exception {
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
                seen.add("enter " + err + " watched " + MEETING.getWatchedVideos());
            }

            @Override
            public void videoStatusChanged(String userID, VSTATUS oldStatus, VSTATUS newStatus) {
                boolean main = Looper.myLooper() == Looper.getMainLooper();
                seen.add(userID + " " + newStatus + " main " + main + " picture " + !view[0].isPicEmpty());
            }
        };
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
        QualerexQueue.getInstance().initQueue("q");
        view[0] = addView(new UsrVideoId("u1", (short) 1));
        MEETING.enterMeeting(meetInfo.ID, meetInfo.pswd, "u1", "U1");
        MEETING.openVideo("u1");
        idle(200);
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
        int before = watchCalls();
        VideoUIView self = addView(new UsrVideoId("u2", (short) 1));
        addView(new UsrVideoId("u2", (short) 2));
        idle(20);
        assertEquals(before + 1, watchCalls());
        assertEquals(Arrays.asList(new UsrVideoId("u2", (short) 1), new UsrVideoId("u2", (short) 2)),
                MEETING.getWatchedVideos());
        SDKUIHelper.getInstance().updateWatchVideos();
        idle(20);
        assertEquals(before + 1, watchCalls());
        self.setVisibility(View.GONE);
        SDKUIHelper.getInstance().updateWatchVideos();
        idle(20);
        assertEquals(Arrays.asList(new UsrVideoId("u2", (short) 2)), MEETING.getWatchedVideos());
        MEETING.exitMeeting();
        MEETING.enterMeeting(meetInfo.ID, meetInfo.pswd, "u2", "U2");
        idle(20);
        assertEquals(before + 3, watchCalls());
        assertFalse(MEETING.getWatchedVideos().isEmpty());
    }
}
