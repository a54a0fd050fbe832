package com.velnevik.icolleague2.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

/**
 * 文件工具：类型、路径、复制、读写、删除
 */
public class FileUtil {

    /** 应用升级包等文件的下载目录 */
    public static final String DIRPATH_FILE = FilePathUtil.DIRPATH_FILE;

    // ---------------------------------------------------------------- 名称与类型

    /**
     * 文件的 MIME 类型，未知时返回 "*&#47;*"
     */
    public static String getMIMEType(File file) {
        return getMIMEType(file.getName());
    }

    /**
     * 按文件名（扩展名）得到 MIME 类型，未知时返回 "*&#47;*"
     */
    public static String getMIMEType(String fileName) {
        String type = null;
        String ext = getExtentionName(fileName);
        if (!TextUtils.isEmpty(ext)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase());
        }
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }

    /**
     * 扩展名（带 "."，例如 ".png"），没有扩展名时返回 ""
     */
    public static String getExtentionName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String name = getFileName(fileName);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot);
    }

    /**
     * 路径中的文件名
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(index + 1);
    }

    /**
     * url 中的文件名（去掉参数和锚点）
     */
    public static String getFileNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int index = path.indexOf('?');
        if (index >= 0) {
            path = path.substring(0, index);
        }
        index = path.indexOf('#');
        if (index >= 0) {
            path = path.substring(0, index);
        }
        return getFileName(path);
    }

    /**
     * 随机的语音文件名
     */
    public static String getRandomFileName() {
        return UUID.randomUUID().toString().replace("-", "") + ".spx";
    }

    // ---------------------------------------------------------------- 路径

    private static String mkdirs(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * 应用在外部存储的根目录：&lt;sdcard&gt;/&lt;包名&gt;/
     */
    public static String getRootPath(Context context) {
        return mkdirs(Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/");
    }

    /**
     * 附件目录
     */
    public static String getFilePath(Context context) {
        return mkdirs(getRootPath(context) + "file/");
    }

    public static String getImageTempPath() {
        return FilePathUtil.getInstance().getImageTempPath();
    }

    public static String getApkDownloadPath() {
        return FilePathUtil.getInstance().getApkPath();
    }

    /**
     * 递归收集目录下的所有文件路径，加入 list 并返回
     */
    public static List<String> getFilesPaths(List<String> list, String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                getFilesPaths(list, file.getPath());
            } else {
                list.add(file.getPath());
            }
        }
        return list;
    }

    /**
     * content:// 或 file:// 的 Uri 对应的本地路径；取不到路径的内容会复制到临时目录
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String displayName = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    String data = cursor.getString(dataIndex);
                    if (!TextUtils.isEmpty(data) && new File(data).exists()) {
                        return data;
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    displayName = getFileName(cursor.getString(nameIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(displayName) || ".".equals(displayName) || "..".equals(displayName)) {
            displayName = getFileName(uri.getPath());
        }
        String target = FilePathUtil.getInstance().getTempFilePath() + displayName;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            saveInputStream(in, target);
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- 删除与大小

    /**
     * 删除目录下的全部内容（目录本身保留）
     */
    public static void deleteFiles(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteFile(file);
        }
    }

    /**
     * 删除文件或目录（连同其内容）
     */
    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteFile(new File(path));
        }
    }

    private static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 文件或目录的大小（字节）
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 字节数格式化，例如 "1.5MB"
     */
    public static String getFolderSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    // ---------------------------------------------------------------- 复制与保存

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    private static void makeParent(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            makeParent(dstPath);
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dstPath);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 把 assets 中的文件原样复制到 files 目录（同名覆盖）
     */
    public static boolean copyAssetsFile(Context context, String fileName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(new File(context.getFilesDir(), fileName));
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 把外部文件复制到应用的文件目录
     */
    public static boolean saveFileToApp(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        return copyFile(path, FilePathUtil.getInstance().getFilePath() + getFileName(path));
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            makeParent(path);
            out = new FileOutputStream(path);
            Bitmap.CompressFormat format = TextUtils.equals(getExtentionName(path).toLowerCase(), ".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 把输入流写入文件，写完后关闭输入流
     */
    public static boolean saveInputStream(InputStream in, String path) {
        OutputStream out = null;
        try {
            makeParent(path);
            out = new FileOutputStream(path);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean saveStrToFile(String content, String path) {
        OutputStream out = null;
        try {
            makeParent(path);
            out = new FileOutputStream(path);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean renameFile(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }

    // ---------------------------------------------------------------- 读取与编码

    /**
     * 文件内容的 Base64，读取失败返回 ""
     */
    public static String getFileBase64(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 把 Base64 内容解码后写入文件
     */
    public static boolean decoderBase64File(String base64, String path) {
        OutputStream out = null;
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            makeParent(path);
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 以 UTF-8 读取文本文件的全部内容（原样，不增减换行），读取失败时返回已读到的部分
     */
    public static StringBuffer readFileContentStringBuffer(String path) {
        StringBuffer sb = new StringBuffer();
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return sb;
    }

    /**
     * 以 UTF-8 读取输入流的全部内容，读完后关闭
     */
    public static String getStringFromInputStream(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(inputStream, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(inputStream);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
