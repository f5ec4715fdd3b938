package com.qualerex.cloudroomvideosdk.model;

/** Kind of mixer output. */
public enum MIXER_OUTPUT_TYPE {
    MIXOT_FILE,
    MIXOT_LIVE
}
