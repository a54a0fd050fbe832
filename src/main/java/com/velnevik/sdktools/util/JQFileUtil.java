package com.velnevik.sdktools.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.text.DecimalFormat;

/**
 * 文件工具类
 */
public class JQFileUtil {

    /**
     * 路径中的文件名（含扩展名），例如 "/a/b.txt" 得到 "b.txt"
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return index < 0 ? path : path.substring(index + 1);
    }

    /**
     * 扩展名（不带 "."），例如 "a/b.JPG" 得到 "JPG"；没有扩展名时返回 ""
     */
    public static String getExtentionName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1);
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
     * 字节数格式化，例如 1536 得到 "1.5KB"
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

    /**
     * 删除目录下的全部内容（目录本身保留）；path 是文件时删除该文件
     */
    public static void deleteFiles(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File child : files) {
            deleteFile(child);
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
     * 复制单个文件，目标目录不存在时创建
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dst = new File(dstPath);
            if (dst.getParentFile() != null && !dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 复制文件或整个目录（含子目录）到目标路径
     */
    public static boolean copy(String fromPath, String toPath) {
        File from = new File(fromPath);
        if (!from.exists()) {
            return false;
        }
        if (from.isFile()) {
            return copyFile(from.getAbsolutePath(), toPath);
        }
        File to = new File(toPath);
        if (!to.exists() && !to.mkdirs()) {
            return false;
        }
        boolean ok = true;
        File[] files = from.listFiles();
        if (files != null) {
            for (File child : files) {
                ok &= copy(child.getAbsolutePath(), new File(to, child.getName()).getAbsolutePath());
            }
        }
        return ok;
    }

    /**
     * 目录中不重名的文件名：已存在时在扩展名前加 "(1)"、"(2)"…，例如 "a.txt" 得到 "a(1).txt"
     */
    public static String chooseUniqueFilename(String folderPath, String fileName) {
        if (TextUtils.isEmpty(fileName) || !new File(folderPath, fileName).exists()) {
            return fileName;
        }
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        int i = 1;
        String candidate;
        do {
            candidate = base + "(" + i + ")" + ext;
            i++;
        } while (new File(folderPath, candidate).exists());
        return candidate;
    }

    /**
     * 判断文本文件的编码：有 BOM 时按 BOM（UTF-8、UTF-16LE、UTF-16BE），否则内容是合法 UTF-8 时为 UTF-8，其余按 GBK
     */
    public static String getEncode(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            byte[] data = readAll(in);
            if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
                return "UTF-8";
            }
            if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
                return "UTF-16LE";
            }
            if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
                return "UTF-16BE";
            }
            try {
                Charset.forName("UTF-8").newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(data));
                return "UTF-8";
            } catch (CharacterCodingException e) {
                return "GBK";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "UTF-8";
        } finally {
            close(in);
        }
    }

    /**
     * 按给定编码读取输入流的全部内容（去掉开头的 BOM），读完后关闭；失败时返回 null
     */
    public static String getStringFromInputStream(InputStream inputStream, String encode) {
        try {
            String text = new String(readAll(inputStream), TextUtils.isEmpty(encode) ? "UTF-8" : encode);
            if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
                text = text.substring(1);
            }
            return text;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(inputStream);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
