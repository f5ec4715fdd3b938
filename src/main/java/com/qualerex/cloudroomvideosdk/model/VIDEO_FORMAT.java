package com.qualerex.cloudroomvideosdk.model;

/** Pixel format of a video frame. */
public enum VIDEO_FORMAT {
    VFMT_UNKNOW,
    VFMT_YUV420P,
    VFMT_ARGB32,
    VFMT_H264
}
