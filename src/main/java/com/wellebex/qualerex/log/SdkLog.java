/*
 * Logging facade that prints to Android Log and appends each line to a per-day file under the
 * application's private files directory. Every public w/e/d/i/v overload funnels into log, which
 * picks the Log method from the level and MYLOG_TYPE and then calls writeLogtoFile when file
 * output is on. delFile removes the file dated LOG_FILE_SAVE_DAYS days back.
 */
package com.wellebex.qualerex.log;

import android.content.Context;
import android.util.Log;

import com.wellebex.message.net.H5Application;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SdkLog {

	private static Boolean MYLOG_SWITCH = true;
	private static Boolean MYLOG_WRITE_TO_FILE = true;
	/**
	 * With 'v', every branch in log that checks the type passes, so each level reaches its
	 * matching Log method.
	 */
	private static char MYLOG_TYPE = 'v';
	private static String MYLOG_PATH_DIR = "hundsunsdk/cloudroomlog";// 日志文件在应用私有目录中的路径
	/**
	 * With 0, getDateBefore returns today, so delFile deletes the file currently being written.
	 */
	private static int LOG_FILE_SAVE_DAYS = 0;// 日志文件的最多保存天数
	private static String MYLOGFILEName = "Baidu.txt";// 本类输出的日志文件名称
	/**
	 * SimpleDateFormat is not thread-safe. Both formatters are only used inside the class-level
	 * synchronized methods writeLogtoFile and delFile, which serialize those uses.
	 */
	private static SimpleDateFormat myLogSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat logFileSdf = new SimpleDateFormat("yyyy-MM-dd");
	public Context context;

	/**
	 * The Object overloads call toString, so a null msg throws NullPointerException before
	 * anything is logged.
	 */
	public static void w(String tag, Object msg) {
		log(tag, msg.toString(), 'w');
	}

	public static void e(String tag, Object msg) {
		log(tag, msg.toString(), 'e');
	}

	public static void d(String tag, Object msg) {
		log(tag, msg.toString(), 'd');
	}

	public static void i(String tag, Object msg) {
		log(tag, msg.toString(), 'i');
	}

	public static void v(String tag, Object msg) {
		log(tag, msg.toString(), 'v');
	}

	public static void w(String tag, String text) {
		log(tag, text, 'w');
	}

	public static void e(String tag, String text) {
		log(tag, text, 'e');
	}

	public static void d(String tag, String text) {
		log(tag, text, 'd');
	}

	public static void i(String tag, String text) {
		log(tag, text, 'i');
	}

	public static void v(String tag, String text) {
		log(tag, text, 'v');
	}

	/**
	 * 根据tag, msg和等级，输出日志
	 *
	 * @param tag
	 * @param msg
	 * @param level
	 */
	private static void log(String tag, String msg, char level) {
		if (MYLOG_SWITCH) {
			// Any level and type pair not matched falls through to Log.v. For example, level 'e'
			// with type 'w' fails all four tests and prints verbose. Level 'i' passes only when
			// the type is 'd' or 'v'.
			if ('e' == level && ('e' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
				Log.e(tag, msg);
			} else if ('w' == level && ('w' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
				Log.w(tag, msg);
			} else if ('d' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
				Log.d(tag, msg);
			} else if ('i' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
				Log.i(tag, msg);
			} else {
				Log.v(tag, msg);
			}
			// File output happens after whichever Log branch ran, so every message is written to
			// the file no matter which level printed it.
			if (MYLOG_WRITE_TO_FILE)
				writeLogtoFile(String.valueOf(level), tag, msg);
		}
	}

	/**
	 * 打开日志文件并写入日志
	 */
	private static synchronized void writeLogtoFile(String mylogtype, String tag, String text) {// 新建或打开日志文件
		Date nowtime = new Date();
		String fileDate = logFileSdf.format(nowtime);
		String logLine = myLogSdf.format(nowtime) + "    " + mylogtype
				+ "    " + tag + "    " + text;
		// Depends on the H5Application instance being available to supply the files directory.
		File logDir = new File(H5Application.getInstance().getFilesDir(), MYLOG_PATH_DIR);
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		// One file per day: the "yyyy-MM-dd" date followed by the fixed file name.
		File file = new File(logDir.toString(), fileDate + MYLOGFILEName);

		if (!file.exists()) {
			try {
				// A failure here is ignored; FileWriter in append mode below creates the file
				// anyway when it is missing.
				file.createNewFile();
			} catch (Exception e) {
			}
		}
		// Append mode, with the writer closed after each line, so every call opens and closes the
		// file.
		try (BufferedWriter bufWriter = new BufferedWriter(new FileWriter(file, true))) {
			bufWriter.write(logLine);
			bufWriter.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除制定的日志文件
	 */
	public static synchronized void delFile() {// 删除日志文件
		// Builds the same date-plus-name path as writeLogtoFile, so it matches the file written on
		// that day.
		String fileDate = logFileSdf.format(getDateBefore());
		File logDir = new File(H5Application.getInstance().getFilesDir(), MYLOG_PATH_DIR);
		File file = new File(logDir, fileDate + MYLOGFILEName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 得到现在时间前的几天日期，用来得到需要删除的日志文件名
	 */
	private static Date getDateBefore() {
		Date nowtime = new Date();
		Calendar now = Calendar.getInstance();
		now.setTime(nowtime);
		// Calendar is lenient by default, so subtracting past the start of a month rolls back. For
		// example, day 3 minus 5 lands on the second-to-last day of the previous month.
		now.set(Calendar.DATE, now.get(Calendar.DATE)
				- LOG_FILE_SAVE_DAYS);
		return now.getTime();
	}
}
