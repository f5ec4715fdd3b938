package com.qualerex.cloudroomvideosdk.model;

/** A user's online status. */
public class UserStatus {
    public String userID = "";
    public int userStatus = 0;
}
