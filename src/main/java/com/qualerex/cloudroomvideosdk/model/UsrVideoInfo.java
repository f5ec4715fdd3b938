package com.qualerex.cloudroomvideosdk.model;

/** One camera of a user. */
public class UsrVideoInfo {
    public String userId = "";
    public short videoID = 0;
    public String videoName = "";
}
