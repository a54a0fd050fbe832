/*
 * Handles each log call: it echoes to logcat if enabled, then queues a file write on one
 * background thread so the caller does not wait on disk I/O.
 */
package com.velnevik.icolleague2.imservice.log;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMLoggerWriter {

	/**
	 * One worker runs the writes one at a time in submission order, so entries in the daily file
	 * do not interleave.
	 */
	private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

	public static boolean write(int level, String title, String msg, Throwable ex) {
		if (IMLogSetting.isShowLogcat()) {
			printLogCat(level, title, msg, ex);
		}
		
		// The logcat echo happens before this check and ignores the level; with the default ERROR,
		// INFO (1) and DEBUG (2) return false and are not written.
		if (IMLogSetting.getLogLevel() > level) {
			return false;
		}
		singleThreadExecutor.execute(new IMWriterThread(level, title, msg, ex));
		return true;
	}

	private static void printLogCat(int level, String title, String msg, Throwable ex) {
		// Levels other than the three IMLogLevel constants print nothing to logcat.
		switch (level) {
		case IMLogLevel.INFO:
			if (ex == null) {
				Log.i(title, msg);
			} else {
				Log.i(title, msg, ex);
			}
			break;
		case IMLogLevel.DEBUG:
			if (ex == null) {
				Log.d(title, msg);
			} else {
				Log.d(title, msg, ex);
			}
			break;
		case IMLogLevel.ERROR:
			if (ex == null) {
				Log.e(title, msg);
			} else {
				Log.e(title, msg, ex);
			}
			break;
		}
	}
}
