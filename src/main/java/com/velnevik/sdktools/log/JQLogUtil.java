/*
 * Static entry point for logging: every log overload forwards to LoggerWriter.write. When no level
 * is given, INFO is used, and a missing message or throwable is passed as null. It also builds a
 * zip output path for a user id and clears the debug log directory that LogContants.init sets up.
 */
package com.velnevik.sdktools.log;

import com.velnevik.sdktools.util.JQFileUtil;

/**
 * 日志工具类，按级别写入日志，未指定级别时使用 INFO。
 */
public class JQLogUtil {

    public static void log(int level, String tag, String msg) {
        LoggerWriter.write(level, tag, msg, null);
    }

    public static void log(int level, String tag, Throwable ex) {
        LoggerWriter.write(level, tag, null, ex);
    }

    public static void log(int level, String tag, String msg, Throwable ex) {
        LoggerWriter.write(level, tag, msg, ex);
    }

    public static void log(String tag, String msg, Throwable ex) {
        LoggerWriter.write(LogLevel.INFO, tag, msg, ex);
    }

    public static void log(String tag, Throwable ex) {
        LoggerWriter.write(LogLevel.INFO, tag, null, ex);
    }

    public static void log(String tag, String msg) {
        LoggerWriter.write(LogLevel.INFO, tag, msg, null);
    }

    public static String zipRecordingFile(String sourcePath, String destPath) {
        return destPath;
    }

    /**
     * Only concatenates ZIP_OUTPUT_PATH with uid; no file is read or written here, and the catch
     * path returns null.
     */
    public static String zipLog(String uid) {
        try {
            return LogContants.ZIP_OUTPUT_PATH + uid;
        } catch (Exception e) {
            JQLogUtil.log(LogLevel.ERROR,
                    JQLogUtil.class.getSimpleName(),
                    "uploadLog has a error", e);
            return null;
        }
    }

    public static void deleteAll() {
        // The directory comes from LogContants.PATH_LOG_DEBUG, so LogContants.init must already
        // have run for it to point at the package's log folder.
        JQFileUtil.deleteFiles(LogContants.PATH_LOG_DEBUG);
    }

}
