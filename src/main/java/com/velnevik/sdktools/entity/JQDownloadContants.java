/*
 * Integer codes 1 to 6 for download states, plus a dot-led action name for plugin progress
 * broadcasts.
 */
package com.velnevik.sdktools.entity;

/**
 * 应用下载状态
 */
public class JQDownloadContants {
	public final static int DOWNLOAD_FINISH = 1;
	public final static int DOWNLOAD_START = 2;
	public final static int DOWNLOAD_ING = 3;
	public final static int DOWNLOAD_STOP = 4;
	public static final int DOWNLOAD_ERROR = 5;
	public static final int DOWNLOAD_NOT_FOUND = 6;

	public final static String  ACTION_APP_PLUGIN_UPDATE_PROGRESS=".action.APP_PLUGIN_PROGRESS_RECEIVER_ACTION";

}
