package com.qualerex.cloudroomvideosdk.model;

/** Camera status of a meeting member. */
public enum VSTATUS {
    VUNKNOWN,
    VNULL,
    VCLOSE,
    VOPEN,
    VOPENING
}
