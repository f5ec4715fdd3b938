/*
 * Drives PermissionsHelper, HybridCore's app-state listeners and HybridCore's record of the
 * current activity through Robolectric activity lifecycles. Every callback in both tests appends
 * to one events buffer. Each assertion therefore reads the whole ordered history of callbacks so
 * far, not just the latest one. Activities are paused, stopped and restarted by hand through
 * ActivityController, so the order of those calls decides which events fire.
 */
package com.wellebex.gmubase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.wellebex.gmubase.Interface.IAPPStateListener;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.message.net.H5Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The GMU framework's rules: permissions, app state, the activity in front. */
@RunWith(RobolectricTestRunner.class)
public class GmuFrameworkTest {
    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * buffer.
     */
    private final StringBuilder events = new StringBuilder();

    private final PermissionCallBack callBack = new PermissionCallBack() {
        @Override
        public void onSucceeded(Bundle extras) {
            events.append("ok ");
        }

        @Override
        public void onFailed(Bundle extras) {
            // The refused permissions are read from the "permissions" list in the extras, so the
            // expected text shows exactly which names came back refused.
            events.append("refused").append(extras.getStringArrayList("permissions")).append(' ');
        }
    };

    @Test
    public void permissionAnswerReachesTheRightCallback() {
        PageBaseActivity activity = null;
        String[] permissions = {Manifest.permission.CAMERA};
        int[][] answers = {{PackageManager.PERMISSION_GRANTED}, {PackageManager.PERMISSION_DENIED}};
        // A new activity is built for each answer: a grant first, then a denial. The buffer must
        // end with "ok " followed by the refused entry.
        for (int[] answer : answers) {
            activity = Robolectric.buildActivity(PageBaseActivity.class).setup().get();
            PermissionsHelper.checkPermission(activity, permissions, callBack);
            // The shadow records the request instead of showing a dialog. Its request code is sent
            // back below so the helper can tie the answer to this callback.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
            // The answer goes through the activity's own onRequestPermissionsResult, so the route
            // from PageBaseActivity to the helper is tested as well.
            activity.onRequestPermissionsResult(request.requestCode, permissions, answer);
        }
        assertEquals("ok refused[android.permission.CAMERA] ", events.toString());

        // Once CAMERA is granted at the application level, the helper must succeed without asking
        // again.
        shadowOf(H5Application.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        PermissionsHelper.checkPermission(activity, permissions, callBack);
        // The same request object as before proves that no new request was made. The buffer's
        // extra "ok " shows that onSucceeded still ran.
        assertSame(last, shadowOf(activity).getLastRequestedPermission());
        assertEquals("ok refused[android.permission.CAMERA] ok ", events.toString());
    }

    @Test
    public void appStateListenersAndTheActivityInFront() {
        // This listener writes to the shared buffer, so the order of background and foreground
        // events can be checked.
        HybridCore.getInstance().addAppStateListener(new IAPPStateListener() {
            @Override
            public void onAPPEnterBackground() {
                events.append("background ");
            }

            @Override
            public void onEnterForeground() {
                events.append("foreground ");
            }
        });
        ActivityController<PageBaseActivity> first = Robolectric.buildActivity(PageBaseActivity.class).setup();
        assertSame(first.get(), HybridCore.getInstance().getCurrentActivity());
        // The second activity is built but not created. This allows a real hand-off: the first
        // pauses, the second runs to resume, then the first stops.
        ActivityController<PageBaseActivity> second = Robolectric.buildActivity(PageBaseActivity.class);
        first.pause();
        second.setup();
        first.stop();
        // After the hand-off, the page manager reports the second activity as current, just as
        // HybridCore reported the first after its setup.
        assertSame(second.get(), HybridCore.getInstance().getPageManager().getCurrentActivity());
        // One activity stayed started during the whole hand-off, so no background event may fire.
        assertEquals("", events.toString());

        second.pause().stop();
        // Stopping the only started activity counts as the app going to the background.
        assertEquals("background ", events.toString());
        second.restart().start().resume();
        // Restarting, starting and resuming that activity adds exactly one foreground event.
        assertEquals("background foreground ", events.toString());
    }
}
