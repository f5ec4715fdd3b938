package com.qualerex.cloudroomvideosdk.model;

/** The state of one service queue. */
public class QueueStatus {
    public int queID = 0;
    public int wait_num = 0;
}
