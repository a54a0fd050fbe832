package com.lanretia.sandbox.crypto;

import android.os.Environment;

import java.io.File;

/**
 * 内容加密模式下私密空间应用加密文件的存放目录。
 */
public class EMMFileCryptUtils {

    public static String getCryptFolder() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "emm"
                + File.separator + "crypt";
    }
}
