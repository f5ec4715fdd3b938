package com.qualerex.cloudroomvideosdk.model;

/** A chat message. */
public class ChatMsg {
}
