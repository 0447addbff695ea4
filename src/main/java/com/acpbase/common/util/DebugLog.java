/*
 * Writes debug messages to logcat. logToTxt also appends them, with a time stamp, to one file in
 * the app's files directory. The file path uses the context captured by UiTool, so nothing is
 * written to the file before a screen has called UiTool.init.
 */
package com.acpbase.common.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具: logcat, plus a text file under the app's files dir for logToTxt.
 */
public class DebugLog {

	private static final String TAG = "DebugLog";
	private static final String LOG_FILE = "debug_log.txt";

	public static void logInfo(String msg) {
		// String.valueOf turns a null msg into the text "null", so Log.i always receives a
		// message.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag == null ? TAG : tag, String.valueOf(msg));
	}

	/** 应用文件根目录 */
	public static String getRootPath(Context context) {
		Context ctx = context != null ? context : UiTool.getAppContext();
		if (ctx == null) {
			// Without any context, falls back to the JVM temp directory.
			return System.getProperty("java.io.tmpdir");
		}
		return ctx.getFilesDir().getAbsolutePath();
	}

	/** 写入日志文件 (appends one time-stamped line) */
	public static synchronized void logToTxt(String msg) {
		// Goes to logcat first, even when the file step below is skipped.
		logInfo(msg);
		Context ctx = UiTool.getAppContext();
		if (ctx == null) {
			return;
		}
		Writer writer = null;
		try {
			File file = new File(getRootPath(ctx), LOG_FILE);
			// The true flag opens the file for appending, so earlier lines are kept.
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
			writer.write(time + " " + msg + "\n");
		} catch (Exception e) {
			Log.w(TAG, "logToTxt failed: " + e);
		} finally {
			// Closed in finally, so a failed write does not leave the file open.
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
