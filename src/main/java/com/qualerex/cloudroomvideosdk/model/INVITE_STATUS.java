package com.qualerex.cloudroomvideosdk.model;

/** State of an invitation to another party. */
public enum INVITE_STATUS {
    INVITE_RINGING,
    INVITE_ACCEPTED,
    INVITE_REJECTED,
    INVITE_CANCELED,
    INVITE_FAIL
}
