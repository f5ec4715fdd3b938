package com.qualerex.cloudroomvideosdk;

import android.util.Log;

/** The video SDK's own log lines, under one tag. */
public class CRLog {
	private static final String TAG = "CRLog";

	public static void i(String text) {
		Log.i(TAG, text);
	}

	public static void d(String text) {
		Log.d(TAG, text);
	}
}
