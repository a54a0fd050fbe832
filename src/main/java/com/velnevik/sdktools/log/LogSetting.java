package com.velnevik.sdktools.log;

public class LogSetting {
	private static int mTotal;

	private static String mProjectName;

	private static float mDuration;

	private static float mFileSize;

	private static String mLogPath;

	public static String PATH_LOG_DEBUG = "";

	/**
	 * Defaults to INFO, the lowest level, so all three levels reach the file until changed.
	 */
	private static int logLevel = LogLevel.INFO;

	private static boolean showLogcat;

	public static void setShowLogcat(boolean showLogcat) {
		LogSetting.showLogcat = showLogcat;
	}

	public static boolean isShowLogcat() {
		return showLogcat;
	}

	/**
	 * <pre>
	 * 设置 log 显示级别. 小于当前 level 信息的 log 不会写入文件.
	 * 
	 * 参考 LogLevel.
	 * 
	 * @param level 信息级别
	 */
	public static void setLogLevel(int level) {
		// Entries below this level are not written to the file, but still reach logcat when
		// showLogcat is on.
		logLevel = level;
	}

	/**
	 * <pre>
	 * 取得当前信息 log 显示信息级别.
	 * 
	 * 参考 LogLevel.
	 */
	public static int getLogLevel() {
		return logLevel;
	}
}
