package com.qualerex.cloudroomvideosdk.model;

/** Video resolution levels, smallest first. */
public enum VIDEO_SIZE_TYPE {
    VSIZE_SZ_128,
    VSIZE_SZ_256,
    VSIZE_SZ_360,
    VSIZE_SZ_480,
    VSIZE_SZ_720,
    VSIZE_SZ_1080
}
