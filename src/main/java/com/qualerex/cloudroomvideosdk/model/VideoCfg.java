/*
 * The defaults ask for the 360 size level at 15 fps, with quality bounds 22 to 36.
 */
package com.qualerex.cloudroomvideosdk.model;

/** The camera's encoding settings. */
public class VideoCfg {
    public VIDEO_SIZE_TYPE sizeType = VIDEO_SIZE_TYPE.VSIZE_SZ_360;
    public int fps = 15;
    public int maxbps = -1;
    public int minQuality = 22;
    public int maxQuality = 36;
    public int whRate = 0;
}
