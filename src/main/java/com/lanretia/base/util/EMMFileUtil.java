package com.lanretia.base.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lanretia.base.service.FileListenService;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.FileContainer;

import java.io.File;
import java.util.Locale;

/**
 * 文件工具：MIME 类型；背夹照片目录（外部存储下的相对路径）中的照片移入沙箱。
 */
public class EMMFileUtil {

    /**
     * 沙箱中存放背夹照片的目录
     */
    public static final String BJ_PHOTO_FOLDER = "bjphoto";

    public static String getMIMEType(File file) {
        return file == null ? "*/*" : getMIMEType(file.getName());
    }

    public static String getMIMEType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "*/*";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return "*/*";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(dot + 1).toLowerCase(Locale.getDefault()));
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }

    /**
     * 同步背夹照片：把外部存储下 path 目录中已有的照片移入沙箱，并监听该目录中新产生的照片。
     *
     * @param isSave 是否同时保存该目录设置
     */
    public static void sycPhotoFile(Context context, String path, boolean isSave) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (isSave) {
            EMMLoginDataUtil.getInstance(context).setBJPhotoPath(path);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    putFileToSandbox(context, file);
                }
            }
        }
        try {
            context.startService(new Intent(context, FileListenService.class));
        } catch (Exception e) {
            DebugLogger.log(3, EMMFileUtil.class.getSimpleName(), "start FileListenService failed", e);
        }
    }

    /**
     * 把文件加密存入沙箱的背夹照片目录并删除原文件，返回是否成功。
     */
    public static boolean putFileToSandbox(Context context, File file) {
        FileContainer container = EMMSandboxUtil.getFileContainer(context);
        if (container == null || file == null || !file.isFile()) {
            return false;
        }
        boolean result = container.putFile(file.getPath(), BJ_PHOTO_FOLDER + File.separator + file.getName());
        if (result) {
            file.delete();
        }
        return result;
    }
}
