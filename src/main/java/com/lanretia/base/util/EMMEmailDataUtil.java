package com.lanretia.base.util;

import android.content.Context;

import com.lanretia.base.entity.EMMEmailFilePathType;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.SharedPreFile;

/**
 * 邮件模块的设置：附件存放位置（EMMEmailFilePathType 的值，默认沙箱）。
 */
public class EMMEmailDataUtil {

    private final static String CONTAINER = "emm_email_data";
    private final static String EMAIL_FILE_PATH_TYPE = "email_file_path_type";

    private static volatile EMMEmailDataUtil mInstance;
    private Context mContext;

    private EMMEmailDataUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static EMMEmailDataUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (EMMEmailDataUtil.class) {
                if (mInstance == null) {
                    mInstance = new EMMEmailDataUtil(context);
                }
            }
        }
        return mInstance;
    }

    public int getEmailFilePathType() {
        SharedPreFile file = EMMInternalUtil.getShareFileContainer(mContext, CONTAINER);
        int def = EMMEmailFilePathType.SANDBOX.getValue();
        return file == null ? def : file.getInt(EMAIL_FILE_PATH_TYPE, def);
    }

    public void setEmailFilePathType(int type) {
        SharedPreFile file = EMMInternalUtil.getShareFileContainer(mContext, CONTAINER);
        if (file != null) {
            file.edit().putInt(EMAIL_FILE_PATH_TYPE, type);
        }
    }
}
