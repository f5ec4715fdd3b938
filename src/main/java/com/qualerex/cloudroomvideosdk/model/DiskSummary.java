package com.qualerex.cloudroomvideosdk.model;

/** The net disk's usage. */
public class DiskSummary {
}
