package com.qualerex.cloudroomvideosdk.model;

/** Page shown in the meeting's main area. */
public enum MAIN_PAGE {
    MAINPAGE_VIDEOWALL,
    MAINPAGE_SHARE,
    MAINPAGE_MOVIE,
    MAINPAGE_WHITEBOARD
}
