package com.lanretia.log;

import com.lanretia.log.util.EMMLogContants;

import java.io.File;

/**
 * SDK 日志设置：写入文件的最低级别、是否输出到 logcat。
 */
public class EMMLogSetting {

    /**
     * 小于该级别的日志不写入文件（级别同 android.util.Log，默认 DEBUG）。
     */
    private static int logLevel = 3;

    private static boolean showLogcat;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setShowLogcat(boolean isShowLogcat) {
        showLogcat = isShowLogcat;
    }

    public static boolean isShowLogcat() {
        return showLogcat;
    }

    /**
     * 本地（隧道）库的日志目录，位于 SDK 日志目录下的 native 子目录。
     */
    public static String getNativeLogPath() {
        String path = EMMLogContants.PATH_LOG_DEBUG + "native" + File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
