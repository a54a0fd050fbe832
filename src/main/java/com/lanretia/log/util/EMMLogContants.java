package com.lanretia.log.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * SDK 日志常量：日志存储目录等。
 */
public class EMMLogContants {

    public static final String PATH_LOG_BASE = Environment.getExternalStorageDirectory()
            + File.separator + "Android" + File.separator + "data" + File.separator;

    /**
     * 日志目录，init 之后才有值。
     */
    public static String PATH_LOG_DEBUG = "";

    public static void init(Context context) {
        PATH_LOG_DEBUG = PATH_LOG_BASE + context.getPackageName() + File.separator + "EMMLog"
                + File.separator + "debug" + File.separator;
    }

    /**
     * 日志文件（按日期命名，如 2015-05-22.txt）超过 size 个时删除最早的。
     */
    public static void checkLogFileCount(int size) {
        try {
            File[] files = new File(PATH_LOG_DEBUG).listFiles();
            if (files == null || files.length <= size) {
                return;
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    Date d1 = strToDate(f1.getName());
                    Date d2 = strToDate(f2.getName());
                    long t1 = d1 == null ? f1.lastModified() : d1.getTime();
                    long t2 = d2 == null ? f2.lastModified() : d2.getTime();
                    return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
                }
            });
            for (int i = 0; i < files.length - size; i++) {
                files[i].delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Date strToDate(String name) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.parse(name, new ParsePosition(0));
    }
}
