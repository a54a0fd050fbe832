/*
 * Routes log messages either to the IMLogUtil writer or to registered LOG observers, and
 * separately prints straight to Android logcat through a single lazily created instance. The init
 * overloads first set the level in IMLogSetting, then set up IMLogContants storage. For each
 * outPutLog call, the presence of a LOG observer in JQIMObserverManager decides the path. The
 * static mLogLevel, shared by all callers, filters only the observer path.
 */
package com.velnevik.icolleague2.imservice.util;

import android.content.Context;
import android.util.Log;

import com.velnevik.icolleague2.imservice.bean.JQIMObserverType;
import com.velnevik.icolleague2.imservice.bean.LogLevel;
import com.velnevik.icolleague2.imservice.core.JQIMObserverManager;
import com.velnevik.icolleague2.imservice.log.IMLogContants;
import com.velnevik.icolleague2.imservice.log.IMLogSetting;
import com.velnevik.icolleague2.imservice.log.IMLogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JQIMLogUtil {
	public final String TAG = "JQIMLOG";
	/**
	 * Any value other than INFO, including this ERROR default, makes observers miss INFO messages
	 * while still receiving every other level.
	 */
	public static LogLevel mLogLevel = LogLevel.ERROR;
	
	public static JQIMLogUtil instance;
	SimpleDateFormat timeSdf;

	private JQIMLogUtil() {

	}
	
	public static LogLevel getmLogLevel() {
		return mLogLevel;
	}
	public static void setmLogLevel(LogLevel logLevel) {
		JQIMLogUtil.mLogLevel = logLevel;
	}
	public static synchronized JQIMLogUtil getInstance() {
		if (instance == null) {
			synchronized (JQIMLogUtil.class) {
				if (instance == null) {
					instance = new JQIMLogUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * The overloads without showLogcat leave IMLogSetting's logcat flag at whatever it already
	 * holds.
	 */
	public void init(Context context,int Level) {
		IMLogSetting.setLogLevel(Level);
		IMLogContants.init(context);
	}
	
	public void init(Context context,int Level,int maxCache) {
		IMLogSetting.setLogLevel(Level);
		IMLogContants.init(context, maxCache);
	}
	
	public void init(Context context,int Level,int maxCache,boolean showLogcat) {
		IMLogSetting.setLogLevel(Level);
		IMLogSetting.setShowLogcat(showLogcat);
		IMLogContants.init(context, maxCache);
	}
	
	public void init(Context context,int Level,String path,int maxCache) {
		IMLogSetting.setLogLevel(Level);
		IMLogContants.init(context,path, maxCache);
	}
	
	public void init(Context context,int Level,String path,int maxCache,boolean showLogcat) {
		IMLogSetting.setLogLevel(Level);
		IMLogSetting.setShowLogcat(showLogcat);
		IMLogContants.init(context,path, maxCache);
	}

	/**
	 * A null buffer is replaced by a new one; for tag "A" the result reads "A [time] " with the
	 * time in yyyy-MM-dd HH:mm:ss.
	 */
	private StringBuffer getLogStringBuffer(StringBuffer stringBuffer) {
		
		if (stringBuffer == null)
			stringBuffer = new StringBuffer();
		Date date = new Date();
		stringBuffer.append(" [" + getTimeSdf().format(date) + "] ");
		return stringBuffer;
	}
	
	private void outPutLog(LogLevel level,String tag,String msg){
		StringBuffer sb = getLogStringBuffer(new StringBuffer().append(tag)).append(msg);
		if (!JQIMObserverManager.getInstance().hasJQIMObserverByType(JQIMObserverType.LOG)){
			// log type codes for IMLogUtil: 2 debug, 3 error, 1 others
			int LogType = 3;
			// For example, WARN and INFO both map to 1.
			if (level.equals(LogLevel.DEBUG))LogType = 2;
			else if (level.equals(LogLevel.ERROR)) LogType = 3;
			else LogType = 1;
			IMLogUtil.log(LogType, tag, msg);
		}else{
			// With mLogLevel ERROR, infoLog reaches no observer but warnLog does.
			if (LogLevel.INFO.equals(mLogLevel)){
				JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.LOG,level,tag,msg);
			}else{
				if (!LogLevel.INFO.equals(level)){
					JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.LOG,level,tag,msg);
				}
				
			}
			
		}
		
	};
	
	public void infoLog(String msg){
		outPutLog(LogLevel.INFO,TAG, msg);
	}
	
	public void errorLog(String msg){
		outPutLog(LogLevel.ERROR,TAG, msg);
	}
	
	public void debugLog(String msg){
		outPutLog(LogLevel.DEBUG,TAG, msg);
	}
	
	public void warnLog(String msg){
		outPutLog(LogLevel.WARN,TAG, msg);
	}
	
	public void infoLog(String tag,String msg){
		outPutLog(LogLevel.INFO,tag, msg);
	}
	
	public void errorLog(String tag,String msg){
		outPutLog(LogLevel.ERROR,tag, msg);
	}
	
	public void debugLog(String tag,String msg){
		outPutLog(LogLevel.DEBUG,tag, msg);
	}
	
	public void warnLog(String tag,String msg){
		outPutLog(LogLevel.WARN,tag, msg);
	}
	
	/**
	 * Skips observers and IMLogSetting and always uses the class TAG; a level outside these four
	 * prints nothing.
	 */
	public void printICLog(LogLevel level,String msg){
        if (level.equals(LogLevel.DEBUG)){
        	Log.d(TAG, msg);
        }else if (level.equals(LogLevel.ERROR)){
        	Log.e(TAG, msg);
        }else if (level.equals(LogLevel.INFO)){
        	Log.i(TAG, msg);
        }else if (level.equals(LogLevel.WARN)){
        	Log.e(TAG, msg);  
        }
	}
	
	public void printInfoLog(String msg){
		printICLog(LogLevel.INFO,msg);
	}
	
	public void printDebugLog(String msg){
		printICLog(LogLevel.DEBUG,msg);
	}
	
	public void printWarnLog(String msg){
		printICLog(LogLevel.WARN,msg);
	}
	
	public void printErrorLog(String msg){
		printICLog(LogLevel.ERROR,msg);
	}
	
	
	/**
	 * Created on first use and then reused by every later call on this instance.
	 */
	public SimpleDateFormat getTimeSdf() {

		if (null == timeSdf) {
			timeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		return timeSdf;
	}

}
