/*
 * Resolves the app's folders under external storage and creates each one on demand. The full
 * folder paths are built once, when the class loads, from
 * Environment.getExternalStorageDirectory(), so they do not follow a later change of storage root.
 * Each instance getter checks its folder, calls mkdirs if it is missing, and returns the same
 * constant string ending in '/', so callers can append a file name directly. getRootPath is static
 * and works without the singleton, and getFileName does not touch the file system.
 */
package com.velnevik.icolleague2.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FilePathUtil {
    /**
     * Created lazily by getInstance; the class holds no other state, so one shared object is
     * enough.
     */
    private static FilePathUtil instance;

    private FilePathUtil() {
    }

    /**
     * Synchronized so two threads cannot both see null and each build an object. On the first call
     * it also makes a folder named icolleague2, resolved against the process working directory
     * rather than the external-storage root that getRootPath returns; mkdir creates only that one
     * level.
     */
    public synchronized static FilePathUtil getInstance() {
        if (instance == null) {
            instance = new FilePathUtil();
            File file = new File("icolleague2");
            if (!file.exists()) {
                file.mkdir();
            }
        }
        return instance;
    }

    // 根路径
    public static final String FOLDER_ICOLLEAGUE = "icolleague2";

    /**
     * Bare folder name; the matching full path is DIRPATH_WC below.
     */
    public static final String FOLDER_WC = "wcfile";

    // 音频文件夹
    public static final String FOLDER_AUDIO = "autio";

    // apk 文件夹
    public static final String FOLDER_APK = "apk";

    // video 文件夹
    public static final String FOLDER_VIDEO = "video";

    // 文件文件夹
    public static final String FOLDER_FILE = "file";

    // 临时文件夹
    public static final String FOLDER_TEMP_FILE = "temps";

    // 图片文件夹
    public static final String FOLDER_IMAGE = "image";

    // 上传临时文件夹
    public static final String FOLDER_TEMP_FILE_UPLOAD = "tempuploads";

    // 应用文件夹
    public static final String FOLDER_APPLICATION = "application";


    //wcfile 文件夹路径
    public static final String DIRPATH_WC = Environment.getExternalStorageDirectory().getPath() + "/icolleague2/wcfile/";

    //音频文件路径
    public static final String DIRPATH_AUDIO = Environment.getExternalStorageDirectory().getPath() + "/icolleague2/autio/";

    //apk文件路径
    public static final String DIRPATH_APK = Environment.getExternalStorageDirectory().getPath() + "/icolleague2/apk/";

    //视频文件夹路径
    public static final String DIRPATH_VIDEO = Environment.getExternalStorageDirectory().getPath() + "/icolleague2/video/";

    //文件夹路径
    public static final String DIRPATH_FILE = Environment.getExternalStorageDirectory().getPath() + "/icolleague2/file/";

    //临时文件夹路径
    public static final String DIRPATH_TEMP_FILE = Environment.getExternalStorageDirectory().getPath() + "/icolleague2/temps/";

    //图片文件夹路径
    public static final String DIRPATH_IMAGE = Environment.getExternalStorageDirectory().getPath() + "/icolleague2/image/";

    //临时图片文件夹路径
    public static final String DIRPATH_TEMP_IMAGE = Environment.getExternalStorageDirectory().getPath() + "/icolleague2/temps/";

    //上传临时文件夹路径
    public static final String DIRPATH_TEMP_FILE_UPLOAD = Environment.getExternalStorageDirectory().getPath() + "/icolleague2/tempuploads/";

    //应用文件夹路径
    public static final String DIRPATH_APPLICATION = Environment.getExternalStorageDirectory().getPath() + "/icolleague2/application/";

    //相机拍照存放
    public static final String DIRPATH_CAMERA = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";


    /**
     * 根路径，不存在时创建
     */
    public static String getRootPath() {
        // Built on every call rather than cached, so it reflects the storage root at call time,
        // unlike the DIRPATH_ constants.
        String dir = Environment.getExternalStorageDirectory().getPath() + "/icolleague2/";
        File baseRootDir = new File(dir);
        if (!baseRootDir.exists()) {
            // mkdirs also creates any missing parent folders; nothing happens if the folder
            // already exists.
            baseRootDir.mkdirs();
        }
        return dir;
    }

    /**
     * 返回文件路径
     */
    public String getWCFilePath() {
        // Every getter below follows the same pattern: check the folder, create it with its
        // parents if absent, and return the constant.
        File baseRootDir = new File(DIRPATH_WC);
        if (!baseRootDir.exists()) {
            baseRootDir.mkdirs();
        }
        return DIRPATH_WC;
    }

    public String getAudioPath() {
        File baseRootDir = new File(DIRPATH_AUDIO);
        if (!baseRootDir.exists()) {
            baseRootDir.mkdirs();
        }
        return DIRPATH_AUDIO;
    }

    public String getApkPath() {
        File baseRootDir = new File(DIRPATH_APK);
        if (!baseRootDir.exists()) {
            baseRootDir.mkdirs();
        }
        return DIRPATH_APK;
    }

    public String getVideoPath() {
        File baseRootDir = new File(DIRPATH_VIDEO);
        if (!baseRootDir.exists()) {
            baseRootDir.mkdirs();
        }
        return DIRPATH_VIDEO;
    }

    public String getFilePath() {
        File baseRootDir = new File(DIRPATH_FILE);
        if (!baseRootDir.exists()) {
            baseRootDir.mkdirs();
        }
        return DIRPATH_FILE;
    }

    public String getTempFilePath() {
        File baseRootDir = new File(DIRPATH_TEMP_FILE);
        if (!baseRootDir.exists()) {
            baseRootDir.mkdirs();
        }
        return DIRPATH_TEMP_FILE;
    }

    public String getImagePath() {
        File baseRootDir = new File(DIRPATH_IMAGE);
        if (!baseRootDir.exists()) {
            baseRootDir.mkdirs();
        }
        return DIRPATH_IMAGE;
    }

    /**
     * DIRPATH_TEMP_IMAGE and DIRPATH_TEMP_FILE are both .../icolleague2/temps/, so this method and
     * getTempFilePath return the same folder.
     */
    public String getImageTempPath() {
        File baseRootDir = new File(DIRPATH_TEMP_IMAGE);
        if (!baseRootDir.exists()) {
            baseRootDir.mkdirs();
        }
        return DIRPATH_TEMP_IMAGE;
    }

    public String getUploadTempPath() {
        File baseRootDir = new File(DIRPATH_TEMP_FILE_UPLOAD);
        if (!baseRootDir.exists()) {
            baseRootDir.mkdirs();
        }
        return DIRPATH_TEMP_FILE_UPLOAD;
    }

    public String getApplicationPath() {
        File baseRootDir = new File(DIRPATH_APPLICATION);
        if (!baseRootDir.exists()) {
            baseRootDir.mkdirs();
        }
        return DIRPATH_APPLICATION;
    }


    /**
     * Unlike the other getters, this one points outside icolleague2 at the shared DCIM/Camera
     * folder, and it creates that folder if it is absent.
     */
    public String getCameraPath() {
        File baseRootDir = new File(DIRPATH_CAMERA);
        if (!baseRootDir.exists()) {
            baseRootDir.mkdirs();
        }
        return DIRPATH_CAMERA;
    }

    //获取文件名
    public String getFileName(String filePath) {
        // Keeps the text after the last '/': "/sdcard/a/b.jpg" gives "b.jpg". With no '/',
        // lastIndexOf returns -1, so the start index is 0 and the whole string comes back. A
        // trailing '/' gives "". Null or empty input returns null.
        if (!TextUtils.isEmpty(filePath)) {
            return filePath.substring(filePath.lastIndexOf("/") + 1);
        } else {
            return null;
        }

    }

}
