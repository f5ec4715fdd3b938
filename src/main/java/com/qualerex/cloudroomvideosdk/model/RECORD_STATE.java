package com.qualerex.cloudroomvideosdk.model;

/** State of the meeting's server recording. */
public enum RECORD_STATE {
    NO_RECORD,
    STARTING,
    RUNNING,
    PAUSED,
    STOPPING
}
