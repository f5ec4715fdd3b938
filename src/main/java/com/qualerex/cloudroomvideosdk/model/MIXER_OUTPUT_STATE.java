package com.qualerex.cloudroomvideosdk.model;

/** State of one mixer output. */
public enum MIXER_OUTPUT_STATE {
    OUTPUT_CREATE,
    OUTPUT_WRITING,
    OUTPUT_CLOSED,
    OUTPUT_ERR
}
