package com.easefun.polyv.businesssdk.api.common.player;

/**
 * A play error of the video view: the path being played and the error code.
 */
public class PolyvPlayError {
    public final String playPath;
    public final int errorCode;

    public PolyvPlayError(String playPath, int errorCode) {
        this.playPath = playPath;
        this.errorCode = errorCode;
    }
}
