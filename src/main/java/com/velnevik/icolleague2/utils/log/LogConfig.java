package com.velnevik.icolleague2.utils.log;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日志配置。目录结构（logPath 为根目录）：
 * <pre>
 * logPath/            根目录
 * logPath/default/    各级别日志文件（文件名带级别前缀）
 * logPath/crash/      崩溃日志
 * logPath/zip/        反馈时打包的压缩文件
 * </pre>
 */
public class LogConfig {

    private Context context;

    private LogSwitch logSwitch = LogSwitch.CLOSE;

    private String logPath;

    private final SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private final SimpleDateFormat timeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    public LogConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public LogConfig setLogSwitch(LogSwitch logSwitch) {
        this.logSwitch = logSwitch;
        return this;
    }

    public LogSwitch getLogSwitch() {
        return logSwitch;
    }

    /**
     * @param logPath 日志根目录，以 "/" 结尾
     */
    public LogConfig setLogPath(String logPath) {
        if (logPath != null && !logPath.endsWith("/")) {
            logPath = logPath + "/";
        }
        this.logPath = logPath;
        return this;
    }

    public String getRootLogPath() {
        return logPath;
    }

    public String getDefaultLogPath() {
        return logPath + "default/";
    }

    /**
     * 各级别日志所在目录，以 "/" 结尾
     */
    public String getLogPath(LogLevel level) {
        return getDefaultLogPath();
    }

    public String getCrashLogPath() {
        return logPath + "crash/";
    }

    public String getZipLogPath() {
        return logPath + "zip/";
    }

    public SimpleDateFormat getDateSdf() {
        return dateSdf;
    }

    public SimpleDateFormat getTimeSdf() {
        return timeSdf;
    }
}
