/*
 * Holds process-wide logging switches read by IMLoggerWriter: whether to echo to logcat, and the
 * minimum level written to file. That level defaults to ERROR, so INFO and DEBUG entries reach no
 * file until it is lowered.
 */
package com.velnevik.icolleague2.imservice.log;

public class IMLogSetting {
	private static String mLogPath;
	
	private static String mProjectName;
	private static float mFileSize;
	private static int mTotal;
	private static float mDuration;
	private static boolean showLogcat;
	
	private static int logLevel = IMLogLevel.ERROR;
	
	/** 是否在AndroidLogcat中输出 **/
	public static void setShowLogcat(boolean showLogcat) {
		IMLogSetting.showLogcat = showLogcat;
	}

	/** 是否在AndroidLogcat中输出 **/
	public static boolean isShowLogcat() {
		return showLogcat;
	}
	
	/** 设置输出等级 **/
	public static void setLogLevel(int logLevel) {
		IMLogSetting.logLevel = logLevel;
	}

	/** 获得输出等级 **/
	public static int getLogLevel() {
		return logLevel;
	}
	public static String PATH_LOG_DEBUG = "";
}
