package com.qualerex.cloudroomvideosdk.model;

/** The state of one service queue. */
public class QueueStatus {
}
