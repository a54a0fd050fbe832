package com.elrozo.virtual.helper.utils;

import java.io.File;

public class FileUtils {

    /**
     * 删除目录（或文件）及其全部内容
     *
     * @return 删除的文件和目录个数
     */
    public static int deleteDir(String path) {
        if (path == null) {
            return 0;
        }
        return deleteDir(new File(path));
    }

    private static int deleteDir(File file) {
        int count = 0;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    count += deleteDir(child);
                }
            }
        }
        if (file.delete()) {
            count++;
        }
        return count;
    }
}
