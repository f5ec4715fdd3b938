/*
 * Declares how the player's reports reach the view's listeners: info and both error forms return a
 * boolean, and every other event returns nothing.
 */
package com.easefun.polyv.businesssdk.api.common.player.listener;

import com.easefun.polyv.businesssdk.api.common.player.PolyvPlayError;

/**
 * What the video view's player reports, passed on to the view's listeners.
 */
public interface IPolyvVideoViewNotifyer {
    boolean notifyOnInfo(int what, int extra);

    boolean notifyOnError(int what, int extra);

    boolean notifyOnError(PolyvPlayError error);

    void notifyOnSeekComplete();

    void notifyOnVideoSizeChanged(int videoWidth, int videoHeight, int bitrate, int fps);

    void notifyOnBufferingUpdate(int percent);

    void notifyOnCompletion();

    void notifyOnPrepared();

    void notifyOnPreparing();
}
