/*
 * Builds the directory paths used for log files and trims that directory to a given number of
 * files. An init overload sets PATH_LOG_DEBUG, which starts empty, and must run before writers use
 * it. The two- and three-argument forms also delete the oldest files beyond logFileCount. A file's
 * age is read from its name, which is expected to look like the im_yyyy-MM-dd.txt files that
 * IMWriterThread writes.
 */
package com.velnevik.icolleague2.imservice.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class IMLogContants {
	/**
	 * Resolved once at class load from external storage; init appends the package name plus log
	 * and debug folders to it.
	 */
	public static final String PATH_LOG_BASE = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data"
            + File.separator;
    public static final String ZIP_OUTPUT_PATH = Environment.getExternalStorageDirectory() + File.separator + "domino" + File.separator;
    public static String PATH_LOG_DEBUG = "";

    public static void init(Context mContext) {
        String currPackPath = mContext.getPackageName() + File.separator + "log" + File.separator;
        PATH_LOG_DEBUG =  PATH_LOG_BASE + currPackPath + "debug" + File.separator;
    }
    
    public static void init(Context mContext, int logFileCount) {
        String currPackPath = mContext.getPackageName() + File.separator + "log" + File.separator;
        PATH_LOG_DEBUG =  PATH_LOG_BASE + currPackPath + "debug" + File.separator;
        
        checkLogFileCount(logFileCount);
    }
    
    public static void init(Context mContext, String path, int logFileCount) {
        // A custom path replaces the package-based directory entirely; the separator is appended
        // so file names can be concatenated directly.
        PATH_LOG_DEBUG =  path + File.separator;
        
        checkLogFileCount(logFileCount);
    }
    
    public static void checkLogFileCount(int count) {
        try {
            File fileDic = new File(PATH_LOG_DEBUG);
            // listFiles returns null when the directory is missing or unreadable, and the helper
            // treats that as nothing to trim.
            File[] files  = fileDic.listFiles();
            checkLogFileCount(files, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void checkLogFileCount(File[] files, int count) {
        if (files == null) {
            return;
        }

        try {
            if (files.length > count) {
                // Sorts oldest first, using the date parsed from the part of the name before
                // ".txt", after any "im_" prefix, with the pattern yyyy-MM-dd.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File leftFile, File rightFile) {
                        // split takes a regular expression, so the dot matches any character; only
                        // the first piece, the name before the extension, is used.
                        String[] str1 = leftFile.getName().split(".txt");
                        String[] str2 = rightFile.getName().split(".txt");
                        // The im_ prefix is dropped so that the remainder starts with a yyyy-MM-dd
                        // date.
                        Date date1 = strToDateLong(str1[0].startsWith("im_") ? str1[0].substring(3) : str1[0]);
                        Date date2 = strToDateLong(str2[0].startsWith("im_") ? str2[0].substring(3) : str2[0]);
                        
                        // If a name does not parse, strToDateLong gives null and getTime throws;
                        // the sort then aborts into the outer catch, and no files are deleted. The
                        // long difference is reduced to -1, 0 or 1 rather than cast to int.
                        long result = date1.getTime() - date2.getTime();
                        if (result > 0) {
                            return 1;
                        } else if (result == 0) {
                            return 0;
                        } else {
                            return -1;
                        }

                    }


                    @Override
                    public boolean equals(Object object) {
                        return true;
                    }
                });

                int currCount = files.length;
                // With count 5 and 8 files, overCount is 3, and the three oldest are deleted.
                int overCount = currCount - count;
                // Because the files are sorted oldest first, deleting the first overCount keeps
                // the newest ones; a failed delete is ignored.
                for (int i = 0; i < overCount; i++) {
                    File oldestFile = files[i];
                    oldestFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Date strToDateLong(String strDate) {
        // This parse form returns null instead of throwing on bad input, and it stops after the
        // date, so trailing text is ignored.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        ParsePosition pos = new ParsePosition(0);
        return formatter.parse(strDate, pos);
    }
}
