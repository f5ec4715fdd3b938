package com.qualerex.cloudroomvideosdk.model;

/** State of a mixer. */
public enum MIXER_STATE {
    MIXER_NULL,
    MIXER_STARTING,
    MIXER_RUNNING,
    MIXER_PAUSED,
    MIXER_STOPPING
}
