package com.qualerex.cloudroomvideosdk.model;

/** Microphone status of a meeting member. */
public enum ASTATUS {
    AUNKNOWN,
    ANULL,
    ACLOSE,
    AOPEN,
    AOPENING
}
