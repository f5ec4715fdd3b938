/*
 * Drives the base video view under Robolectric. It attaches the view to an activity, feeds it
 * synthetic touches and shadow media-player events, and records every listener callback as a
 * string in events, so each test compares the whole sequence at once. drag turns coordinate pairs
 * into one touch stream. play registers media with a known duration and preparation delay and
 * returns the view's player. idle advances the main looper, so delayed work such as taps and
 * timeouts runs.
 */
package com.easefun.polyv.businesssdk.api.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.easefun.polyv.businesssdk.api.common.player.listener.IPolyvVideoViewListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PolyvBaseVideoViewTest {
    /**
     * The path only needs to match the media info that play registers for it.
     */
    private static final String PATH = "http://127.0.0.1/video.mp4";
    /**
     * Gesture events are logged as the type, as type x times, or as end plus the type; player
     * events carry isPlaying at the time of the call.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private PolyvBaseVideoView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        view = new PolyvBaseVideoView(activity);
        root.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.setContentView(root);
        // Lets layout and attach work queued on the main looper run before the listener is added.
        idle(0);
        view.addListener(new IPolyvVideoViewListener() {
            @Override
            public void onGestureAction(int type, boolean start, boolean end, int times) {
                events.add(end ? "end" + type : times == 0 ? "" + type : type + "x" + times);
            }

            @Override
            public void onPreparing() {
                events.add("preparing " + view.isPlaying());
            }

            @Override
            public void onPrepared() {
                events.add("prepared " + view.isPlaying());
            }

            @Override
            public void onBufferingUpdate(int percent) {
                // Logs both the reported percent and the view's stored value, so a test can see
                // that they agree.
                events.add("buffering " + percent + " " + view.getBufferPercentage());
            }

            @Override
            public void onCompletion() {
                events.add("completion " + view.isPlaying());
            }

            @Override
            public void onError(int what, int extra) {
                events.add("error " + what + " " + view.isPlaying());
            }

            @Override
            public boolean onError(PolyvPlayError error) {
                events.add("play error " + error.errorCode + " " + error.playPath);
                return true;
            }
        });
    }

    private void idle(long ms) {
        // The main looper runs only the tasks that fall due within this time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A touch from the first point through the others, lifted at the last. */
    private void drag(float... xy) {
        // Each move comes 10 ms per array index after the down, and the up comes 10 ms per
        // element, so events stay in time order. For example, four values give one move at 20 ms
        // and the up at 40 ms.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * xy.length, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    private MediaPlayer play(int preparationDelay) {
        // The media lasts 60000 ms, and preparing it takes the given delay, which elapses only as
        // idle advances the clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(60000, preparationDelay));
        view.setVideoPath(PATH);
        // Read by reflection from the view's private mediaPlayer field.
        return ReflectionHelpers.getField(view, "mediaPlayer");
    }

    @Test
    public void gesturesBecomeActions() {
        final boolean[] clicked = {false};
        view.setOnClickListener(v -> clicked[0] = true);
        drag(80, 300, 80, 200);     // left half, up
        drag(240, 200, 240, 300);   // right half, down
        drag(100, 300, 160, 300);   // to the right, 60 px: notches of 1% of 320 px
        drag(100, 10, 100, 200);    // starts in the status bar: ignored
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
        // 400 ms lets the single tap's pending work run, so the click reaches the listener.
        idle(400);
        assertTrue(clicked[0]);
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
        // This second down, 150 ms after the previous one and checked without idling, produces the
        // final 7; the tap just before it adds nothing to the list.
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // The 60 px drag gives 60 / 3.2 = 18.75 notches, logged as 5x18.
        assertEquals("[0, end0, 3, end3, 5x18, end5, 6, 7]", events.toString());
    }

    @Test
    public void aDragSplitsAtTheQuarterAngleAndKeepsItsType() {
        drag(100, 300, 140, 340);   // 45 degrees: horizontal
        drag(100, 300, 130, 360);   // steeper: vertical, left half
        // A left-half drag crossing the middle stays left, and a vertical drag never turns horizontal.
        drag(150, 300, 150, 250, 170, 180, 180, 100, 260, 100);
        // 40 px across gives 40 / 3.2 = 12.5 notches, logged as 12. The last drag logs three 0
        // events and end0, and none of them is horizontal.
        assertEquals("[5x12, end5, 1, end1, 0, 0, 0, end0]", events.toString());
    }

    @Test
    public void aTapGoesToTheShownSubVideo() {
        // The sub view is added to the same parent, so it is attached beside the main view.
        PolyvBaseVideoView sub = new PolyvBaseVideoView(activity);
        ((ViewGroup) view.getParent()).addView(sub);
        List<String> subEvents = new ArrayList<>();
        sub.addListener(new IPolyvVideoViewListener() {
            @Override
            public void onGestureAction(int type, boolean start, boolean end, int times) {
                subEvents.add("" + type);
            }
        });
        final boolean[] clicked = {false};
        view.setOnClickListener(v -> clicked[0] = true);
        view.setSubVideoView(sub);
        // Same start and end point: a tap, with one move in place.
        drag(100, 300, 100, 300);
        idle(400);
        assertEquals("[6]", subEvents.toString());
        assertEquals("[6]", events.toString());
        // The main view's listener still logs 6, but its click listener does not run.
        assertFalse(clicked[0]);
    }

    @Test
    public void networkChangesPauseAndResume() {
        MediaPlayer mp = play(0);
        idle(10);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network pauses playback; a connected Wi-Fi network then resumes it.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertFalse(mp.isPlaying());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertTrue(mp.isPlaying());
        // The change that registering replays is ignored, once.
        view.ignoreNetworkChange = true;
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertTrue(mp.isPlaying());
        // The flag is one-shot: ignoring the change cleared it.
        assertFalse(view.ignoreNetworkChange);
    }

    @Test
    public void playerEventsReachTheListeners() {
        // A 100 ms preparation finishes within the 200 ms idle, giving preparing and then
        // prepared.
        MediaPlayer mp = play(100);
        idle(200);
        // The buffering listener that the view set on its player, called directly with 40.
        ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(mp, "mOnBufferingUpdateListener")
                .onBufferingUpdate(mp, 40);
        shadowOf(mp).invokeCompletionListener();
        // The new play has not prepared yet when the error arrives, so only preparing comes before
        // it.
        shadowOf(play(0)).invokeErrorListener(1, -1004);
        // The player itself follows an error that no one handled with completion.
        assertEquals("[preparing true, prepared true, buffering 40 40, completion false,"
                + " preparing true, error 1 false, completion false]", events.toString());
        assertFalse(view.isPlaying());
    }

    @Test
    public void aSlowLoadIsPlayError1020() {
        // Preparation takes twice the load timeout while the looper runs to three times it, so the
        // timeout fires first. The view reports play error -1020 with the path, and prepared never
        // comes.
        play((int) PolyvBaseVideoView.LOAD_TIMEOUT_MS * 2);
        idle(PolyvBaseVideoView.LOAD_TIMEOUT_MS * 3);
        assertEquals("[preparing true, play error -1020 " + PATH + "]", events.toString());
        assertFalse(view.isPlaying());
    }
}
