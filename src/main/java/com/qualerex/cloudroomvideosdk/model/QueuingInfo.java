package com.qualerex.cloudroomvideosdk.model;

/** The current user's place in a queue. */
public class QueuingInfo {
    public int queID = 0;
    public int position = 0;
}
