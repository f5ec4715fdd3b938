/*
 * Walks a screen share through its permission prompt and capture loop. answer starts a share on
 * the meeting, finds the PermissionActivity it launched and feeds it a result. grant builds the
 * result intent Android returns on consent, holding a binder for a proxy IMediaProjection. The
 * test first refuses, then grants, draws into the capture ImageReader's surface and waits for the
 * frame to reach the meeting callback. It then stops the share and reads private ScreenCapture
 * fields by reflection to see that capture state was released.
 */
package com.qualerex.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;

import com.qualerex.cloudroomvideosdk.CRMeetingCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.VideoSdkTest;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The engine's screen share asks through PermissionActivity, captures frames, and stops. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCaptureTest {
    /**
     * Callback events in arrival order; the final assertion compares the whole sequence.
     */
    final List<String> seen = new ArrayList<String>();

    /**
     * Reads a private field of the ScreenCapture singleton, such as mCaptureCount or mImageReader.
     */
    static Object field(String name) throws Exception {
        Field f = ScreenCapture.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(ScreenCapture.getInstance());
    }

    /** The engine starts a share; the user answers on the permission screen, which then closes. */
    void answer(int resultCode, Intent data) {
        QualerexVideoMeeting.getInstance().startScreenShare();
        // Runs the posted start so the permission activity has been launched before it is looked
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        // Built from the captured intent, so the activity gets whatever extras the share passed.
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // Delivers the answer under the request code the activity used, as the system would after
        // its consent dialog.
        shadowOf(permission).receiveResult(PermissionActivity.mScreenCaptureIntent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        // The activity must finish whether the answer was a refusal or a grant.
        assertTrue(permission.isFinishing());
    }

    /** The system's answer to a granted request: it carries a media projection token. */
    static Intent grant() {
        final IInterface[] projection = new IInterface[1];
        // queryLocalInterface returns the proxy, so code that turns this binder into an
        // IMediaProjection gets the proxy rather than a remote stub.
        final Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection[0];
            }
        };
        projection[0] = (IInterface) Proxy.newProxyInstance(ScreenCaptureTest.class.getClassLoader(),
                new Class<?>[] { IMediaProjection.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Class<?> type = method.getReturnType();
                        return method.getName().equals("asBinder") ? token
                                : type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                    }
                });
        Bundle extras = new Bundle();
        // The binder is stored under the extra key the platform reads when turning the result into
        // a MediaProjection.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    @Test
    public void grantedCaptureHandsFramesToTheEngineAndStopReleasesIt() throws Exception {
        VideoSdkTest.loginAndCreate("u4");
        QualerexVideoMeeting.getInstance().registerCallback(new CRMeetingCallback() {
            @Override
            public void startScreenShareRslt(CRVIDEOSDK_ERR_DEF sdkErr) {
                seen.add("start " + sdkErr);
            }

            @Override
            public void notifyScreenShareData(String userID, Rect changedRect, Size frameSize) {
                seen.add("frame " + userID);
            }

            @Override
            public void stopScreenShareRslt(CRVIDEOSDK_ERR_DEF sdkErr) {
                seen.add("stop " + sdkErr);
            }
        });
        // Refusing leaves no capture running and reports UNKNOWERR.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(0, field("mCaptureCount"));
        // Granting starts exactly one capture.
        answer(Activity.RESULT_OK, grant());
        assertEquals(1, field("mCaptureCount"));

        ImageReader reader = (ImageReader) field("mImageReader");
        // Drawing red and posting the canvas pushes one frame into the reader, like a screen
        // update.
        Canvas canvas = reader.getSurface().lockCanvas(null);
        canvas.drawColor(Color.RED);
        reader.getSurface().unlockCanvasAndPost(canvas);
        // Frames arrive off the main thread, so this polls up to 100 times, 20 ms apart, idling
        // the main looper so the posted frame callback can run.
        for (int i = 0; i < 100 && !seen.contains("frame u4"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("u4", QualerexVideoMeeting.getInstance().getScreenSharer());
        // The decoded share bitmap has the reader's width.
        assertEquals(reader.getWidth(), QualerexVideoMeeting.getInstance().getShareScreenDecodeBitmap().getWidth());

        QualerexVideoMeeting.getInstance().stopScreenShare();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping releases the reader and the projection and resets the count to zero.
        assertNull(field("mImageReader"));
        assertNull(field("mMediaProjection"));
        assertEquals(0, field("mCaptureCount"));
        assertEquals("[start CRVIDEOSDK_UNKNOWERR, start CRVIDEOSDK_NOERR, frame u4, stop CRVIDEOSDK_NOERR]",
                seen.toString());
        // The class has no @After, so the test logs out itself.
        QualerexVideoMgr.getInstance().logout();
    }
}
