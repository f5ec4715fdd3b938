package com.easefun.polyv.businesssdk.api.common.player;

import android.content.Context;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.easefun.polyv.businesssdk.api.common.player.listener.IPolyvVideoViewListener;
import com.easefun.polyv.foundationsdk.log.PolyvCommonLog;

import java.io.IOException;

/**
 * A video view playing through Android's MediaPlayer: its events reach the registered listeners,
 * its touches become gesture actions, it pauses while the network is lost, and a load that takes
 * longer than {@link #LOAD_TIMEOUT_MS} is reported as play error -1020.
 */
public class PolyvBaseVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "PolyvBaseVideoView";
    static final long LOAD_TIMEOUT_MS = 20000;

    final Context context;
    /** Set while the sticky broadcast of registering the network receiver is still to come. */
    boolean ignoreNetworkChange;
    /** The gesture of the touch in progress (see IPolyvVideoViewListener), -1 for none. */
    int gestureType = -1;
    float lastTouchX;
    float lastTouchY;
    int bufferPercent;
    /** A video shown over this one, that takes the taps while it shows. */
    PolyvBaseVideoView subVideoView;
    final ListenerNotifier listenerNotifier = new ListenerNotifier();

    private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver(this);
    private final GestureDetector gestureDetector;
    private final VideoViewHandler handler = new VideoViewHandler(this, Looper.getMainLooper());
    private final VideoViewNotifier videoViewNotifier = new VideoViewNotifier(this);
    private boolean gestureEnabled = true;
    private boolean playingState;
    private boolean pausedByNetwork;
    private String playPath;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;

    public PolyvBaseVideoView(Context context) {
        this(context, null);
    }

    public PolyvBaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gestureDetector = new GestureDetector(context, new VideoViewGestureListener(this));
        getHolder().addCallback(this);
    }

    public void addListener(IPolyvVideoViewListener listener) {
        listenerNotifier.listeners.add(listener);
    }

    public void setSubVideoView(PolyvBaseVideoView subVideoView) {
        this.subVideoView = subVideoView;
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    /** Whether a video is preparing or playing (set at preparing/prepared, cleared at completion or error). */
    public boolean isPlaying() {
        return playingState;
    }

    public int getBufferPercentage() {
        return bufferPercent;
    }

    /** Plays the video at path (a file or a URL), reporting preparing, then prepared or an error. */
    public void setVideoPath(String path) {
        playPath = path;
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnInfoListener((mp, what, extra) -> videoViewNotifier.notifyOnInfo(what, extra));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            handler.removeMessages(0xc);
            return videoViewNotifier.notifyOnError(what, extra);
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> videoViewNotifier.notifyOnSeekComplete());
        // MediaPlayer reports neither bitrate nor fps: 0 for both.
        mediaPlayer.setOnVideoSizeChangedListener((mp, w, h) -> videoViewNotifier.notifyOnVideoSizeChanged(w, h, 0, 0));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> videoViewNotifier.notifyOnBufferingUpdate(percent));
        mediaPlayer.setOnCompletionListener(mp -> videoViewNotifier.notifyOnCompletion());
        mediaPlayer.setOnPreparedListener(mp -> {
            handler.removeMessages(0xc);
            videoViewNotifier.notifyOnPrepared();
            mp.start();
        });
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException | IllegalArgumentException e) {
            PolyvCommonLog.d(TAG, "setDataSource " + e);
            videoViewNotifier.notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.prepareAsync();
        videoViewNotifier.notifyOnPreparing();
        handler.sendEmptyMessageDelayed(0xc, LOAD_TIMEOUT_MS);
    }

    /** Stops and frees the player. */
    private void release() {
        handler.removeMessages(0xc);
        pausedByNetwork = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    void setPlayingState(boolean playing, String from) {
        PolyvCommonLog.d(TAG, "setPlayingState " + playing + " from " + from);
        playingState = playing;
    }

    /** Reports a play error of the current video to the listeners and stops its player. */
    void onPlayError(int errorCode) {
        release();
        videoViewNotifier.notifyOnError(new PolyvPlayError(playPath, errorCode));
    }

    /** The view's own click handling: its click listener. */
    void handleClick() {
        performClick();
    }

    /** A tap taken while this view shows as another's sub video: told to this view's listeners. */
    void handleGestureAction(int type, boolean start, boolean end) {
        listenerNotifier.notifyOnGestureAction(type, start, end);
    }

    boolean isShow() {
        return getVisibility() == VISIBLE && isAttachedToWindow();
    }

    void handleIgnoredNetworkChange() {
        ignoreNetworkChange = false;
    }

    void onNetworkConnected() {
        if (pausedByNetwork && mediaPlayer != null) {
            pausedByNetwork = false;
            mediaPlayer.start();
        }
    }

    void onNetworkDisconnected() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedByNetwork = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (gestureType != -1) {
                listenerNotifier.notifyOnGestureAction(gestureType, false, true);
            }
            gestureType = -1;
            lastTouchX = 0;
            lastTouchY = 0;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering delivers the last connectivity broadcast again (sticky): that one is ignored.
        ignoreNetworkChange = context.registerReceiver(networkChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)) != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        context.unregisterReceiver(networkChangeReceiver);
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
