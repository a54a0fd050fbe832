package com.lanretia.filereader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanretia.base.util.EMMFileUtil;

/**
 * 沙箱文件的外部打开方式：WPS 专业版打开文档、系统图库浏览图片。
 */
public class EMMFileReaderUtil {

    public static final String WPS_PACKAGE = "com.kingsoft.moffice_pro";

    private static EMMFileReaderUtil mInstance;

    public static synchronized EMMFileReaderUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EMMFileReaderUtil();
        }
        return mInstance;
    }

    public Intent getWpsIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(WPS_PACKAGE);
        intent.setDataAndType(uri, EMMFileUtil.getMIMEType(uri == null ? null : uri.getPath()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public Intent getPicBrowserIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
