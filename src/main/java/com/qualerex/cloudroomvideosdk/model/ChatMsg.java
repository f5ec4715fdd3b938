package com.qualerex.cloudroomvideosdk.model;

/** A chat message. */
public class ChatMsg {
    public String fromUserID = "";
    public String text = "";
}
