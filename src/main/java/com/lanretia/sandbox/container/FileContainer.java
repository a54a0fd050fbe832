package com.lanretia.sandbox.container;

import com.lanretia.sandbox.listener.ProgressListenner;

import java.io.File;
import java.io.InputStream;

/**
 * 文件型容器：以相对路径（key）存取沙箱中的加密文件。
 */
public abstract class FileContainer {

    /**
     * 容器根目录
     */
    public abstract String getFileBasePath();

    public abstract File getFile(String key);

    public abstract boolean isExistFile(String key);

    public abstract boolean deleteFile(String key);

    /**
     * 把明文文件 srcPath 加密存入 key。
     */
    public abstract boolean putFile(String srcPath, String key);

    /**
     * 把明文流加密存入 key（覆盖）。
     */
    public abstract boolean putFile(InputStream input, String key, ProgressListenner listener);

    /**
     * 读取 key 的明文内容。
     */
    public abstract byte[] getBytes(String key);

    /**
     * 用指定密钥（如第三方应用的沙箱密钥）解密流。
     */
    public abstract byte[] getBytesByKey(InputStream input, String secretKey);

    /**
     * 把 key 解密到容器外的 destPath。
     */
    public abstract boolean copyFileOut(String key, String destPath);
}
