package com.qualerex.cloudroomvideosdk.model;

/** Levels of the SDK log. */
public enum SDK_LOG_LEVEL_DEF {
    SDKLEVEL_DEBUG,
    SDKLEVEL_INFO,
    SDKLEVEL_WARN,
    SDKLEVEL_ERR
}
