package com.qualerex.cloudroomvideosdk.model;

/** A folder of the net disk's documents. */
public class NetDiskDocDir {
}
