package com.qualerex.cloudroomvideosdk.model;

/** The pages of a net-disk document. */
public class NetDiskDocFilePageInfo {
}
