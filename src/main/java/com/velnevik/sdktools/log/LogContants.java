/*
 * Holds the log file locations and trims old daily log files. init must run first: it fills
 * PATH_LOG_DEBUG, which WriterThread writes into and checkLogFileCount scans. Daily files are
 * named by date, so trimming sorts them by the parsed date and deletes the oldest ones beyond the
 * allowed count.
 */
package com.velnevik.sdktools.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Log 常量定义类，主要定义 log 存储根目录等常量
 */
public class LogContants {

    /**
     * Resolved once at class load from external storage, giving <external>/Android/data/.
     */
    public static final String PATH_LOG_BASE = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "Android"
            + File.separator + "data" + File.separator;

    public static final String ZIP_OUTPUT_PATH = Environment
            .getExternalStorageDirectory() + File.separator + "domino" + File.separator;

    // 配置参数
    public static String PATH_LOG_DEBUG = "";

    /**
     * 初始化文件路径
     */
    public static void init(Context context) {
        String base = context.getPackageName() + File.separator + "DominoLog"
                + File.separator;

        // For package p the result is <external>/Android/data/p/DominoLog/debug/. It ends in a
        // separator so WriterThread can append the file name directly.
        PATH_LOG_DEBUG = PATH_LOG_BASE + base + "debug" + File.separator; // 错误日志文件路径
    }

    /**
     * 检查文件个数，日志文件超过size 个数，按日期删除早期的文件
     */
    public static void checkLogFileCount(int size) {
        // Any failure in listing or trimming is swallowed here; a null listing, as for a missing
        // directory, is handled by the overload.
        try {
            File[] files = new File(PATH_LOG_DEBUG).listFiles();
            checkLogFileCount(files, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void checkLogFileCount(File[] files, int size) {
        if (files == null) {
            return;
        }
        try {
            // Nothing changes when the count is at or under the limit, e.g. size 7 with 7 files.
            if (files.length <= size) {
                return;
            }

            // Sorts oldest first by the date in each name, so the delete loop below removes from
            // the front of the array.
            Arrays.sort(files, new Comparator<File>() {

                @Override
                public boolean equals(Object object) {
                    return true;
                }

                @Override
                public int compare(File f1, File f2) {
                    // 文件名称为 2015-05-22, 近期的文件会比早期的顺序大。
                    String[] filename1 = f1.getName().split(".txt");
                    // split takes a regex, so the dot matches any character; the first piece is
                    // the name before .txt.
                    String[] filename2 = f2.getName().split(".txt");
                    // If a name does not parse, strToDateLong returns null and getTime throws. The
                    // outer catch then ends the call before any file is deleted.
                    Date date1 = strToDateLong(filename1[0]);
                    Date date2 = strToDateLong(filename2[0]);

                    // Returning the sign of the difference, rather than casting the long, avoids
                    // int overflow on large millisecond gaps.
                    long diff = date1.getTime() - date2.getTime();
                    if (diff > 0) {
                        return 1;
                    } else if (diff == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }

            });

            // E.g. 10 files with size 7 gives 3, so the three oldest files are deleted.
            int deleteSize = files.length - size;
            for (int i = 0; i < deleteSize; i++) {
                files[i].delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 将短时间格式字符串转换为时间 yyyy-MM-dd
    public static Date strToDateLong(String strDate) {
        // A fresh formatter per call shares no SimpleDateFormat state between callers; parsing
        // with a ParsePosition returns null instead of throwing on bad input.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        ParsePosition pos = new ParsePosition(0);
        return formatter.parse(strDate, pos);
    }
}
