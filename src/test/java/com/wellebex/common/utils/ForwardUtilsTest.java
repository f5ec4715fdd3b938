/*
 * Checks how a page id travels between ForwardUtils and the launcher HsMainActivity. When the
 * launcher gets an id that maps to an activity in its page_id extra, it starts that activity,
 * keeps the other extras and drops page_id. When ForwardUtils.forward gets an id with no page in
 * this app, it starts the launcher from the application context and passes the id along. A
 * launcher given such an id then starts nothing.
 */
package com.wellebex.common.utils;

import android.app.Application;
import android.content.Intent;

import com.wellebex.main.activity.HsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForwardUtilsTest {

    @Test
    public void aKnownIdStartsItsActivityAlsoThroughTheLauncher() {
        Intent named = new Intent().putExtra("page_id", "ObmActivity").putExtra("key_url", "file:///a.html");
        // setup() runs create, start and resume, so the launcher has already acted on its extras
        // when the next started intent is read.
        HsMainActivity launcher = Robolectric.buildActivity(HsMainActivity.class, named).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.wellebex.obmbase.activity.ObmActivity", started.getComponent().getClassName());
        assertEquals("file:///a.html", started.getStringExtra("key_url"));
        // The launcher passes on key_url but not page_id, so the started page never sees the
        // routing id.
        assertNull(started.getStringExtra("page_id"));
        // The start comes from an activity context, so the new-task bit must be clear in the
        // masked flags.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void anIdWithoutAPageOfThisAppGoesToTheLauncherNamingTheId() {
        Application app = RuntimeEnvironment.getApplication();
        // The application, not an activity, is the context here, which matters for the flag
        // checked below.
        ForwardUtils.forward(app, "1-20-15");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HsMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1-20-15", started.getStringExtra("page_id"));
        // A start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so forward must add
        // it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // the launcher given such an id opens nothing further
        HsMainActivity launcher = Robolectric.buildActivity(HsMainActivity.class, started).setup().get();
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
