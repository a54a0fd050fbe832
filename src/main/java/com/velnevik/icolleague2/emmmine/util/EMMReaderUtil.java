/*
 * Opens a file in the EMM reader, taking the path and name either directly or from an attachment,
 * then hands everything to EMMFileReadUtil with a package name that is never left empty.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.base.entity.EMMFileReaderSettings;
import com.lanretia.browser.entity.Attachment;

public class EMMReaderUtil {

    public static void openFileByEMMReader(Context context, Attachment attachment, String packageName, EMMFileReaderSettings settings) {
        openFileByEMMReader(context, attachment.getPath(), attachment.getFileName(), packageName, settings);
    }

    public static void openFileByEMMReader(Context context, final String path, String fileName, String packageName, EMMFileReaderSettings settings) {
        // A null or empty package name is replaced with the calling context's own package.
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        EMMFileReadUtil.openFileByEMMReader(context, path, fileName, packageName, settings);
    }
}
