package com.lanretia.sandbox.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * 沙箱目录管理。每个用户的沙箱在应用私有目录 files/emm_sandbox/&lt;MD5(用户名)&gt; 下，
 * 其中 file 为文件型容器，data 为数据型容器。
 */
public class FileControl {

    private static final String SANDBOX_ROOT = "emm_sandbox";

    private static File getSandboxRoot(Context context) {
        return new File(context.getFilesDir(), SANDBOX_ROOT);
    }

    /**
     * 用户沙箱根目录
     */
    public static String getUserRootPath(Context context, String username) {
        return new File(getSandboxRoot(context), StringUtil.getMD5Str(username)).getPath();
    }

    /**
     * 创建用户沙箱目录（file、data）。
     */
    public static void createFilePackage(Context context, String username) throws IOException {
        String root = getUserRootPath(context, username);
        String[] dirs = {root, root + File.separator + "file", root + File.separator + "data"};
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists() && !file.mkdirs()) {
                throw new IOException("mkdirs failed: " + dir);
            }
        }
    }

    /**
     * 用户沙箱内的文件路径（subPath 以 / 开头，如 /data/xxx），并确保其父目录存在。
     * 用户名为空时返回 null。
     */
    public static String getRealUserFilePath(Context context, String username, String subPath) {
        if (context == null || StringUtil.isBlank(username)) {
            return null;
        }
        File file = new File(getUserRootPath(context, username) + (subPath == null ? "" : subPath));
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.getPath();
    }

    /**
     * 目录（或文件）对所有用户可读写、目录可进入。
     */
    public static void gantFilePermission(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        file.setReadable(true, false);
        file.setWritable(true, false);
        file.setExecutable(true, false);
    }

    /**
     * 递归删除文件或目录。
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 清除应用数据：全部用户沙箱与给定的外部目录；isContainSafeSDK 为 1 时一并删除各应用的沙箱密钥（cert.ini）。
     */
    public static void cleanApplicationData(Context context, int isContainSafeSDK, String... externalDirs) {
        deleteFile(getSandboxRoot(context));
        if (externalDirs != null) {
            for (String dir : externalDirs) {
                if (!TextUtils.isEmpty(dir)) {
                    deleteFile(new File(dir));
                }
            }
        }
        if (isContainSafeSDK == 1) {
            SecureKeyManagerUtil.deleteFile(context);
        }
    }

    /**
     * 擦除指定应用（payload 为逗号分隔的包名）的沙箱文件；payload 为空时清除全部沙箱。
     * isContainSafeSDK 为 1 时一并删除这些应用的沙箱密钥。
     */
    public static boolean deleteAllFileByPackage(String payload, Context context, int isContainSafeSDK) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(payload)) {
            return deleteFile(getSandboxRoot(context));
        }
        boolean result = true;
        File[] users = getSandboxRoot(context).listFiles();
        for (String pkg : payload.split(",")) {
            pkg = pkg.trim();
            if (pkg.length() == 0) {
                continue;
            }
            if (users != null) {
                for (File user : users) {
                    File dir = new File(user, "file" + File.separator + pkg);
                    if (dir.exists()) {
                        result &= deleteFile(dir);
                    }
                }
            }
            if (isContainSafeSDK == 1) {
                SecureKeyManagerUtil.deleteSecureKey(context, pkg);
            }
        }
        return result;
    }
}
