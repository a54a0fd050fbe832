/*
 * Routes each log record. It optionally echoes the record to logcat, drops it if it is below the
 * LogSetting threshold, and otherwise queues a WriterThread on one background thread that appends
 * it to the daily file.
 */
package com.velnevik.sdktools.log;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志输出类：按设置输出到 logcat，并在单线程中写入日志文件。
 */

public class LoggerWriter {

    /**
     * The single worker runs queued writes one at a time in submission order, so records appended
     * to the same file do not interleave.
     */
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public static boolean write(int level, String title, String msg,
                                Throwable e) {
        if (LogSetting.isShowLogcat()) {
            printLogCat(level, title, msg, e);
        }
        // Logcat output above happens before this check, so it ignores the threshold. E.g. with
        // the threshold at DEBUG (2), an INFO (1) record returns false and is not written, while
        // ERROR (3) is queued.
        if (LogSetting.getLogLevel() > level) {
            return false;
        }

        singleThreadExecutor.execute(new WriterThread(level, title, msg, e));
        // true only means the record was queued; file errors surface later, inside
        // WriterThread.run.
        return true;
    }

    private static void printLogCat(int level, String title, String msg,
                                    Throwable e) {
        // A level outside INFO, ERROR and DEBUG prints nothing.
        switch (level) {
            case LogLevel.INFO:
                if (e == null) {
                    Log.i(title, msg);
                } else {
                    Log.i(title, msg, e);
                }
                break;
            case LogLevel.ERROR:
                if (e == null) {
                    Log.e(title, msg);
                } else {
                    Log.e(title, msg, e);
                }
                break;
            case LogLevel.DEBUG:
                if (e == null) {
                    Log.d(title, msg);
                } else {
                    Log.d(title, msg, e);
                }
                break;
        }
    }

}
