package com.velnevik.icolleague2.imservice.log;

/**
 * Thin front end over IMLoggerWriter. Overloads without a level write at 1 (INFO).
 */
public class IMLogUtil {

	/**
	 * 指定级别的打印
	 * 
	 * @param level
	 *            日志级别
	 * @param title
	 *            日志的显示标题
	 * @param message
	 *            需要打印的日志内容
	 */
	public static void log(int level, String title, String message) {
		IMLoggerWriter.write(level, title, message, null);
	}

	/**
	 * 指定级别的打印
	 * 
	 * @param level
	 *            日志级别
	 * @param title
	 *            日志的显示标题
	 * @param tr
	 *            需要打印的异常
	 */
	public static void log(int level, String title, Throwable tr) {
		IMLoggerWriter.write(level, title, null, tr);

	}
	
	/**
	 * 指定级别的打印
	 * 
	 * @param level
	 *            日志级别
	 * @param title
	 *            日志的显示标题
	 * @param message
	 *            需要打印的日志内容
	 * @param tr
	 *            需要打印的异常
	 */
	public static void log(int level, String title, String message, Throwable tr) {
		IMLoggerWriter.write(level, title, message, tr);
	}

	/**
	 * info级别的打印
	 * 
	 * @param title
	 *            日志的显示标题
	 * @param message
	 *            需要打印的日志内容
	 * @param tr
	 *            需要打印的异常
	 */
	public static void log(String title, String message, Throwable tr) {

		// Under the default ERROR setting these INFO entries never reach the file. They show in
		// logcat only when it is enabled.
		IMLoggerWriter.write(1, title, message, tr);
	}

	/**
	 * info级别的打印
	 * 
	 * @param title
	 *            日志的显示标题
	 * @param tr
	 *            需要打印的异常
	 */
	public static void log(String title, Throwable tr) {
		IMLoggerWriter.write(1, title, null, tr);
	}
	
	/**
	 * info级别的打印
	 * 
	 * @param title
	 *            日志的显示标题
	 * @param message
	 *            需要打印的日志内容
	 */
	public static void log(String title, String message) {
		IMLoggerWriter.write(1, title, message, null);
	}
}
