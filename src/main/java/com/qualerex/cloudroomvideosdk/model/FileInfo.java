package com.qualerex.cloudroomvideosdk.model;

/** A file on the net disk. */
public class FileInfo {
}
