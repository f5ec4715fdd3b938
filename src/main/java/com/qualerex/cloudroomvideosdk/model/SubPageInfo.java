package com.qualerex.cloudroomvideosdk.model;

/** A white board of the meeting. */
public class SubPageInfo {
}
