package com.lanretia.filereader.util;

import android.text.TextUtils;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.lanretia.filereader.listener.EMMFileUncompresCallback;

import net.lingala.zip4j.core.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 解压 zip（可带密码、指定文件名编码）与 rar 文件到目标目录，成功时回调目标目录。
 */
public class EMMFileUncompresUtil {

    public static void onCompresZipFile(String srcPath, String targetPath, String password, String encode,
                                        EMMFileUncompresCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        try {
            ZipFile zipFile = new ZipFile(srcPath);
            if (!TextUtils.isEmpty(encode)) {
                zipFile.setFileNameCharset(encode);
            }
            if (!zipFile.isValidZipFile()) {
                if (callback != null) {
                    callback.onFail("压缩文件已损坏");
                }
                return;
            }
            if (zipFile.isEncrypted() && !TextUtils.isEmpty(password)) {
                zipFile.setPassword(password);
            }
            mkdirs(targetPath);
            zipFile.extractAll(targetPath);
            if (callback != null) {
                callback.onSuccess(targetPath);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(e.getMessage() == null ? "解压失败" : e.getMessage());
            }
        }
    }

    /**
     * 解压 rar 文件（不支持加密的 rar）。
     */
    public static void compress7zFile(String srcPath, String targetPath, String password,
                                      EMMFileUncompresCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        Archive archive = null;
        try {
            archive = new Archive(new File(srcPath));
            if (archive.isEncrypted()) {
                if (callback != null) {
                    callback.onFail("不支持加密的压缩文件");
                }
                return;
            }
            File target = mkdirs(targetPath);
            String targetCanonical = target.getCanonicalPath() + File.separator;
            FileHeader header;
            while ((header = archive.nextFileHeader()) != null) {
                if (header.isEncrypted()) {
                    if (callback != null) {
                        callback.onFail("不支持加密的压缩文件");
                    }
                    return;
                }
                String name = header.isUnicode() ? header.getFileNameW() : header.getFileNameString();
                File out = new File(target, name.replace('\\', File.separatorChar));
                if (!out.getCanonicalPath().startsWith(targetCanonical)) {
                    continue;
                }
                if (header.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    archive.extractFile(header, os);
                } finally {
                    os.close();
                }
            }
            if (callback != null) {
                callback.onSuccess(targetPath);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(e.getMessage() == null ? "解压失败" : e.getMessage());
            }
        } finally {
            if (archive != null) {
                try {
                    archive.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static File mkdirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
