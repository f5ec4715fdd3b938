package com.qualerex.cloudroomvideosdk.model;

/** One raw picture: its bytes, size, format and time. */
public class RawFrame {
    public byte[] dat = null;
    public int frameWidth = 0;
    public int frameHeight = 0;
    public long frameTime = 0;
    public VIDEO_FORMAT fmt = VIDEO_FORMAT.VFMT_YUV420P;
}
