package com.qualerex.cloudroomvideosdk.model;

/** A user the queue assigns to an agent. */
public class UserInfo {
}
