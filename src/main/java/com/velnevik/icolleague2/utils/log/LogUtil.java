/*
 * Writes log messages both to logcat under one tag and to per-level files, but only while the
 * LogConfig switch is OPEN. infoLog, errorLog and debugLog all go through saveLog. saveLog prints
 * to logcat first, then appends a time-stamped line to a file named after the level and the
 * current date text. init must run before any of them, since saveLog reads logConfig outside its
 * try block.
 */
package com.velnevik.icolleague2.utils.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class LogUtil {
    /**
     * Public and set lazily by getInstance; reading it directly before that call gives null.
     */
    public static LogUtil instance;

    private LogConfig logConfig;

    private LogUtil() {

    }

    public static synchronized LogUtil getInstance() {
        if (instance == null) {
            instance = new LogUtil();
        }
        return instance;
    }

    public void init(LogConfig logConfig) {
        this.logConfig = logConfig;
    }

    public LogConfig getLogConfig() {
        return this.logConfig;
    }

    private void saveLog(LogLevel type, String logContent) {
        // When the switch is anything but OPEN, the message is dropped entirely, including the
        // logcat copy.
        LogSwitch logSwitch =  logConfig.getLogSwitch();
        if (LogSwitch.OPEN == logSwitch) {
            // The logcat copy is printed before any file work, so it appears even when writing the
            // file fails.
            printICLog(type, logContent);
            String dir = logConfig.getLogPath(type);
            try {
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                Date now = new Date();
                String date = logConfig.getDateSdf().format(now);
                String time = logConfig.getTimeSdf().format(now);

                // For LogLevel.INFO the name is info_ followed by the getDateSdf text and .log, so
                // each level gets one file per distinct date string.
                String fileName = type.name().toLowerCase() +"_" +date + ".log";

                // dir and fileName are joined without a separator, so getLogPath must return a
                // path that ends in one.
                File logFile = new File(dir+fileName);
                // true opens the file in append mode, so repeated calls add lines to the same
                // file.
                FileWriter writer = new FileWriter(logFile, true);

                logContent = "[" +time+"]"+logContent+"\n";
                writer.write(logContent);
                writer.close();
            }catch(Exception e) {
                // File errors are reported to logcat at ERROR level and not rethrown, so callers
                // never see a failure.
                printICLog(LogLevel.ERROR, e.getMessage());
            }
        }
    }

    public void infoLog(String msg) {
        saveLog(LogLevel.INFO, msg);
    }

    public void errorLog(String msg) {
        saveLog(LogLevel.ERROR, msg);
    }

    public void debugLog(String msg) {
        saveLog(LogLevel.DEBUG, msg);
    }

    /**
     * Any level other than DEBUG, INFO or WARN, including ERROR, goes to Log.e.
     */
    public void printICLog(LogLevel type, String msg) {
        if (LogLevel.DEBUG == type) {
            printDebugLog(msg);
        } else if (LogLevel.INFO == type) {
            printInfoLog(msg);
        } else if (LogLevel.WARN == type) {
            printWarnLog(msg);
        } else {
            printErrorLog(msg);
        }
    }

    private void printInfoLog(String msg) {
        Log.i("icolleague2.TAG", msg);
    }

    private void printDebugLog(String msg) {
        Log.d("icolleague2.TAG", msg);
    }

    private void printWarnLog(String msg) {
        Log.w("icolleague2.TAG", msg);
    }

    private void printErrorLog(String msg) {
        Log.e("icolleague2.TAG", msg);
    }
}
