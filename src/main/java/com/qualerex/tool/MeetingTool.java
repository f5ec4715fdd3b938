package com.qualerex.tool;

import android.util.Log;

/** Java-side log of the meeting tools, at a level. */
public class MeetingTool {
	private static final String TAG = "MeetingTool";

	public enum LOG_LEVEL {
		DEBUG, INFO, WARN, ERR
	}

	public static void javaLog(LOG_LEVEL level, String text) {
		int priority = level == LOG_LEVEL.ERR ? Log.ERROR
				: level == LOG_LEVEL.WARN ? Log.WARN
				: level == LOG_LEVEL.INFO ? Log.INFO : Log.DEBUG;
		Log.println(priority, TAG, text);
	}
}
