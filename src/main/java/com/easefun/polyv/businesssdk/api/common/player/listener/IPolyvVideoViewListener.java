package com.easefun.polyv.businesssdk.api.common.player.listener;

import com.easefun.polyv.businesssdk.api.common.player.PolyvPlayError;

/**
 * A listener of the video view's events; each method does nothing unless overridden.
 */
public interface IPolyvVideoViewListener {
    default void onInfo(int what, int extra) {
    }

    default void onError(int what, int extra) {
    }

    /** Returns true when the error was handled. */
    default boolean onError(PolyvPlayError error) {
        return false;
    }

    default void onSeekComplete() {
    }

    default void onVideoSizeChanged(int videoWidth, int videoHeight, int bitrate, int fps) {
    }

    default void onBufferingUpdate(int percent) {
    }

    default void onCompletion() {
    }

    default void onPrepared() {
    }

    default void onPreparing() {
    }

    /**
     * A gesture on the view: 0/1 left side up/down, 2/3 right side up/down, 4/5 left/right with
     * the count of notches slid (times), 6 tap, 7 double tap; end is set when the touch ends.
     */
    default void onGestureAction(int type, boolean start, boolean end, int times) {
    }
}
