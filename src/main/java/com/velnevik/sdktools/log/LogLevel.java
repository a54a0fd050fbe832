package com.velnevik.sdktools.log;

/**
 * Higher values are more severe; LogSetting drops entries below the configured level.
 */
public class LogLevel {

	/**
	 * 信息级别为 INFO 的日志
	 */
	public static final int INFO = 1;

	/**
	 * 信息级别为 DEBUG 的日志
	 */
	public static final int DEBUG = 2;

	/**
	 * 信息级别为 ERROR 的日志
	 */
	public static final int ERROR = 3;

}
