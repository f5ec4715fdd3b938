package com.qualerex.cloudroomvideosdk.model;

/** A page of the meeting's main area. */
public class SubPage {
}
