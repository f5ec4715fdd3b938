package com.qualerex.cloudroomvideosdk.model;

/** Layout of the meeting's video wall. */
public enum VIDEO_WALL_MODE {
    VLO_WALL2,
    VLO_WALL4,
    VLO_WALL9,
    VLO_WALL16
}
