package com.qualerex.cloudroomvideosdk.model;

/** A meeting: its id and password. */
public class MeetInfo {
    public int ID = 0;
    public String pswd = "";
}
