package com.lanretia.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.FileContainer;

import java.io.File;
import java.io.IOException;

/**
 * 允许上传的文件：只允许上传应用受控目录（沙箱、应用私有目录）中的文件。
 */
public class EMMFileWhiteUtil {

    private static volatile EMMFileWhiteUtil mInstance;
    private Context mContext;

    private EMMFileWhiteUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static EMMFileWhiteUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (EMMFileWhiteUtil.class) {
                if (mInstance == null) {
                    mInstance = new EMMFileWhiteUtil(context);
                }
            }
        }
        return mInstance;
    }

    public boolean isAllowUpload(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        String filePath;
        try {
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            return false;
        }
        if (isUnder(filePath, mContext.getFilesDir()) || isUnder(filePath, mContext.getCacheDir())
                || isUnder(filePath, mContext.getExternalFilesDir(null))
                || isUnder(filePath, mContext.getExternalCacheDir())) {
            return true;
        }
        FileContainer container = EMMSandboxUtil.getFileContainer(mContext);
        return container != null && isUnder(filePath, new File(container.getFileBasePath()));
    }

    private static boolean isUnder(String filePath, File dir) {
        if (dir == null) {
            return false;
        }
        try {
            return filePath.startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
