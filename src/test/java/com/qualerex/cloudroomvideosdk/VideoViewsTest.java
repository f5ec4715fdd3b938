package com.qualerex.cloudroomvideosdk;

import static com.qualerex.cloudroomvideosdk.VideoEventsTest.MEETING;
import static com.qualerex.cloudroomvideosdk.VideoEventsTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

/** V3 media view, V4 shared screen and pen marks, V5 scale types and snapshots. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewsTest {
    ActivityController<Activity> controller;
    LinearLayout root;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        root = new LinearLayout(controller.get());
        controller.get().setContentView(root);
        MeetInfo meetInfo = VideoEventsTest.loginAndCreate("u3");
        MEETING.enterMeeting(meetInfo.ID, meetInfo.pswd, "u3", "U3");
        StandInAgent.enterMeeting();
        idle(0);
    }

    @After
    public void tearDown() {
        controller.destroy();
        QualerexVideoMgr.getInstance().logout();
        idle(0);
    }

    <T extends View> T add(T view) {
        root.addView(view, new LinearLayout.LayoutParams(400, 300));
        idle(50);
        return view;
    }

    void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void mediaViewDrawsTheStartedMediaAndClearsOnStop() throws Exception {
        MediaUIView view = add(new MediaUIView(controller.get()));
        StandInAgent.startMedia(320, 240);
        idle(200);
        assertEquals(320, view.getPicWidth());
        assertEquals(240, view.getPicHeight());
        File file = new File(controller.get().getCacheDir(), "media.png");
        assertEquals(0, view.savePicToFile(file.getPath(), Bitmap.CompressFormat.PNG));
        assertTrue(file.length() > 0);
        assertNotNull(view.savePicToBase64(Bitmap.CompressFormat.PNG));
        StandInAgent.stopMedia();
        idle(0);
        assertTrue(view.isPicEmpty());
        assertEquals(-1, view.savePicToFile(file.getPath(), Bitmap.CompressFormat.PNG));
    }

    @Test
    public void sharedScreenIsDrawnAndPenStrokesAreEncodedAndSent() {
        ScreenShareUIView view = add(new ScreenShareUIView(controller.get()));
        StandInAgent.startScreenShare(640, 360);
        StandInAgent.enableOtherMark(true);
        idle(200);
        assertEquals(640, view.getPicWidth());
        StandInAgent.setMarking(true);
        idle(0);
        View markView = view.mScreenShareMarkView;
        assertEquals(View.VISIBLE, markView.getVisibility());
        assertEquals(0.625f, view.mShowScale, 0.0001f);
        touch(markView, MotionEvent.ACTION_DOWN, 10, 20);
        touch(markView, MotionEvent.ACTION_MOVE, 30, 40);
        touch(markView, MotionEvent.ACTION_UP, 50, 60);
        idle(0);
        ArrayList<ScreenMarkData> sent = MEETING.getMarks();
        assertEquals(1, sent.size());
        assertEquals("u3", sent.get(0).userID);
        // pen type, 3 points, then x and y of each in screen pixels, big-endian
        assertArrayEquals(new byte[] { 1, 0, 3, 0, 16, 0, 32, 0, 48, 0, 64, 0, 80, 0, 96 },
                sent.get(0).mousePosSeq);

        ScreenMarkData incoming = new ScreenMarkData();
        incoming.useridSN = 7;
        incoming.color = Color.BLUE;
        incoming.mousePosSeq = new byte[] { 1, 0, 2, 0, 1, 0, 1, 2, 0, 1, 0 };
        StandInAgent.sendMark(incoming);
        idle(0);
        assertEquals(2, view.mAllMarkDatas.size());
        assertTrue(view.mAllMarkDatas.contains(incoming));

        StandInAgent.setMarking(false);
        idle(0);
        assertEquals(View.GONE, markView.getVisibility());
        assertTrue(view.mAllMarkDatas.isEmpty());
    }

    @Test
    public void scaleTypesFitThePictureAndSnapWithinFivePercent() {
        final Rect[] shown = new Rect[1];
        MediaUIView view = add(new MediaUIView(controller.get()) {
            @Override
            protected void onTextureLayoutChanged(int left, int top, int right, int bottom) {
                shown[0] = new Rect(left, top, right, bottom);
            }
        });
        assertTrue(view.isKeepAspectRatio());
        view.update(new byte[1], 640, 360, VIDEO_FORMAT.VFMT_YUV420P, 0);
        view.setScaleType(CRGLTextureView.SCALE_TYPE_CENTERCROP);
        assertEquals(new Rect(-66, 0, 466, 300), shown[0]);
        view.setKeepAspectRatio(false);
        assertEquals(CRGLTextureView.SCALE_TYPE_FITXY, view.getScaleType());
        assertFalse(view.isKeepAspectRatio());
        assertEquals(new Rect(0, 0, 400, 300), shown[0]);
        view.setKeepAspectRatio(true);
        assertEquals(new Rect(0, 37, 400, 263), shown[0]);
        view.update(new byte[1], 640, 440, VIDEO_FORMAT.VFMT_YUV420P, 0);
        view.setScaleType(CRGLTextureView.SCALE_TYPE_FITXY);
        view.setScaleType(CRGLTextureView.SCALE_TYPE_CENTERINSIDE);
        assertEquals(new Rect(0, 12, 400, 288), shown[0]);
        view.update(new byte[1], 640, 460, VIDEO_FORMAT.VFMT_YUV420P, 0);
        view.setScaleType(CRGLTextureView.SCALE_TYPE_FITXY);
        view.setScaleType(CRGLTextureView.SCALE_TYPE_CENTERINSIDE);
        assertEquals(new Rect(0, 0, 400, 300), shown[0]);
    }
}
