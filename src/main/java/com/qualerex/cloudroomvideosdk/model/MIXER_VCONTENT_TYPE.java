package com.qualerex.cloudroomvideosdk.model;

/** Kind of item placed in a mixed video frame; value() is the engine's code. */
public enum MIXER_VCONTENT_TYPE {
    MIXVTP_VIDEO,
    MIXVTP_PIC,
    MIXVTP_SCREEN,
    MIXVTP_MEDIA,
    MIXVTP_TIMESTAMP,
    MIXVTP_REMOTE_SCREEN;

    public int value() {
        return ordinal();
    }
}
