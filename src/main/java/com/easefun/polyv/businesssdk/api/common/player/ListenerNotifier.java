/*
 * Passes each video view event to every registered listener in list order, with one loop over the
 * shared listeners list that the view fills through addListener. Each notify method hands on its
 * arguments unchanged. The list is read with no lock and no copy, so it must not change while a
 * loop over it runs, or the ArrayList iterator throws ConcurrentModificationException.
 */
package com.easefun.polyv.businesssdk.api.common.player;

import com.easefun.polyv.businesssdk.api.common.player.listener.IPolyvVideoViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the video view's registered listeners of its events.
 */
final class ListenerNotifier {
    /**
     * Visible to the package so the view adds to it directly; order of insertion is order of
     * notification, and a listener added twice is called twice.
     */
    final List<IPolyvVideoViewListener> listeners = new ArrayList<>();

    void notifyOnInfo(int what, int extra) {
        for (IPolyvVideoViewListener l : listeners) {
            l.onInfo(what, extra);
        }
    }

    void notifyOnError(int what, int extra) {
        for (IPolyvVideoViewListener l : listeners) {
            l.onError(what, extra);
        }
    }

    /** Returns true when a listener handled the error. */
    boolean notifyOnError(PolyvPlayError error) {
        // Stays false for an empty list: with no listener, the error counts as not handled.
        boolean handled = false;
        for (IPolyvVideoViewListener l : listeners) {
            // |= rather than || so every listener still gets the error after one has handled it;
            // e.g. results false, true, false give true, with all three called.
            handled |= l.onError(error);
        }
        return handled;
    }

    void notifyOnSeekComplete() {
        for (IPolyvVideoViewListener l : listeners) {
            l.onSeekComplete();
        }
    }

    void notifyOnVideoSizeChanged(int videoWidth, int videoHeight, int bitrate, int fps) {
        for (IPolyvVideoViewListener l : listeners) {
            l.onVideoSizeChanged(videoWidth, videoHeight, bitrate, fps);
        }
    }

    void notifyOnBufferingUpdate(int percent) {
        for (IPolyvVideoViewListener l : listeners) {
            l.onBufferingUpdate(percent);
        }
    }

    void notifyOnCompletion() {
        for (IPolyvVideoViewListener l : listeners) {
            l.onCompletion();
        }
    }

    void notifyOnPrepared() {
        for (IPolyvVideoViewListener l : listeners) {
            l.onPrepared();
        }
    }

    void notifyOnPreparing() {
        for (IPolyvVideoViewListener l : listeners) {
            l.onPreparing();
        }
    }

    void notifyOnGestureAction(int type, boolean start, boolean end) {
        // For gestures with no count: times is passed as 0.
        notifyOnGestureAction(type, start, end, 0);
    }

    void notifyOnGestureAction(int type, boolean start, boolean end, int times) {
        for (IPolyvVideoViewListener l : listeners) {
            l.onGestureAction(type, start, end, times);
        }
    }
}
