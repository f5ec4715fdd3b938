package com.wellebex.message.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Log helpers of the message layer. */
public class LogUtils {
    private static final LogUtils instance = new LogUtils();

    public static LogUtils getInstance() {
        return instance;
    }

    /** The time that starts a log line, e.g. "03/14 09:05:07.042 ". */
    public String getTimeText() {
        return new SimpleDateFormat("MM/dd HH:mm:ss.SSS ", Locale.US).format(new Date());
    }
}
