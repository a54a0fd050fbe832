package com.velnevik.icolleague2.imservice.log;

/**
 * 日志输出等级
 * 
 */
public class IMLogLevel {

	/**
	 * info级别
	 */
	public static final int INFO = 1;
	/**
	 * debug级别
	 */
	public static final int DEBUG = 2;
	
	/**
	 * error级别
	 */
	public static final int ERROR = 3;
	

}
