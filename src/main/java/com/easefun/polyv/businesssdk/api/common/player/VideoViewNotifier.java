/*
 * Logs each player event under the PolyvBaseVideoView tag, then forwards it to the video view's
 * listenerNotifier. Before forwarding, it updates the view's shared state: preparing and prepared
 * set the playing state to true, errors and completion set it to false, and buffering updates
 * store bufferPercent. Listeners therefore see state that already reflects the event.
 */
package com.easefun.polyv.businesssdk.api.common.player;

import com.easefun.polyv.businesssdk.api.common.player.listener.IPolyvVideoViewNotifyer;
import com.easefun.polyv.foundationsdk.log.PolyvCommonLog;

/**
 * 视频控件的事件通知器
 */
final class VideoViewNotifier implements IPolyvVideoViewNotifyer {
    private static final String TAG = "PolyvBaseVideoView";

    /**
     * 视频控件引用
     */
    final PolyvBaseVideoView videoView;

    /**
     * 构造器
     */
    VideoViewNotifier(PolyvBaseVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final boolean notifyOnInfo(int what, int extra) {
        PolyvCommonLog.d(TAG, "notifyOnInfo");
        videoView.listenerNotifier.notifyOnInfo(what, extra);
        // The info and int-error variants return false whatever the listeners do, while the
        // PolyvPlayError variant returns the listenerNotifier's result.
        return false;
    }

    @Override
    public final boolean notifyOnError(int what, int extra) {
        PolyvCommonLog.d(TAG, "notifyOnError");
        // The string given to setPlayingState names the event that changed it.
        videoView.setPlayingState(false, "notifyOnError");
        videoView.listenerNotifier.notifyOnError(what, extra);
        return false;
    }

    @Override
    public final boolean notifyOnError(PolyvPlayError error) {
        PolyvCommonLog.d(TAG, "notifyOnError");
        videoView.setPlayingState(false, "notifyOnError");
        return videoView.listenerNotifier.notifyOnError(error);
    }

    @Override
    public final void notifyOnSeekComplete() {
        PolyvCommonLog.d(TAG, "notifyOnSeekComplete");
        videoView.listenerNotifier.notifyOnSeekComplete();
    }

    @Override
    public final void notifyOnVideoSizeChanged(int videoWidth, int videoHeight, int bitrate, int fps) {
        PolyvCommonLog.d(TAG, "notifyOnVideoSizeChanged");
        videoView.listenerNotifier.notifyOnVideoSizeChanged(videoWidth, videoHeight, bitrate, fps);
    }

    @Override
    public final void notifyOnBufferingUpdate(int percent) {
        PolyvCommonLog.d(TAG, "notifyOnBufferingUpdate");
        videoView.bufferPercent = percent;
        videoView.listenerNotifier.notifyOnBufferingUpdate(percent);
    }

    @Override
    public final void notifyOnCompletion() {
        PolyvCommonLog.d(TAG, "notifyOnCompletion");
        videoView.setPlayingState(false, "notifyOnCompletion");
        videoView.listenerNotifier.notifyOnCompletion();
    }

    @Override
    public final void notifyOnPrepared() {
        PolyvCommonLog.d(TAG, "notifyOnPrepared");
        videoView.setPlayingState(true, "notifyOnPrepared");
        videoView.listenerNotifier.notifyOnPrepared();
    }

    @Override
    public final void notifyOnPreparing() {
        PolyvCommonLog.d(TAG, "notifyOnPreparing");
        videoView.setPlayingState(true, "notifyOnPreparing");
        // Because preparing already sets true, the playing state is true from the start of
        // preparation, not only once the player is ready.
        videoView.listenerNotifier.notifyOnPreparing();
    }
}
