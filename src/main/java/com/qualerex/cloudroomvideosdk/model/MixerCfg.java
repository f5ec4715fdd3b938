/*
 * Default mixer output: 640x360 frames at 15 fps and 1,000,000 bits per second.
 */
package com.qualerex.cloudroomvideosdk.model;

/** A mixer's picture settings. */
public class MixerCfg {
    public Size dstResolution = new Size(640, 360);
    public int frameRate = 15;
    public int bitRate = 1000000;
    public int defaultQP = 18;
}
