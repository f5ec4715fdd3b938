/*
 * Formats times as text: the current clock time, and a number of seconds as a duration.
 */
package com.wellebex.qualerex.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class Tools {

    /** 当前系统时间，如 "14:05:09" */
    public static String getSysTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /** 时长（秒）转为 "mm:ss"，满一小时为 "HH:mm:ss" */
    public static String getTimeStr(int seconds) {
        // For 3725 seconds, h=1, m=2 and s=5, giving "01:02:05"; for 125 seconds, h is 0, giving
        // "02:05".
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format("%02d:%02d:%02d", h, m, s);
        }
        return String.format("%02d:%02d", m, s);
    }
}
