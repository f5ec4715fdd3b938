package com.qualerex.cloudroomvideosdk.model;

/** A user's online status. */
public class UserStatus {
}
