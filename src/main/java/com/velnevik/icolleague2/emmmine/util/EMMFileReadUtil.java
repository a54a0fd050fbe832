/*
 * Opens a mail attachment or a given path in the JQ reader by passing the URL and file name to
 * JQBaseOpenFileUtil; the Attachment overload takes its path and name and delegates to the second
 * overload.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;

import com.lanretia.base.entity.EMMFileReaderSettings;
import com.lanretia.browser.entity.Attachment;
import com.velnevik.base.ui.util.JQBaseOpenFileUtil;

public class EMMFileReadUtil {

    /**
     * 用JQ阅读器打开附件
     */
    public static void openFileByEMMReader(Context context, Attachment attachment, String mailAddress, EMMFileReaderSettings settings) {
        // The attachment's stored path serves as the reader URL.
        String url = attachment.getPath();
        openFileByEMMReader(context, url, attachment.getFileName(), mailAddress, settings);
    }

    public static void openFileByEMMReader(Context context, String url, String fileName, String mailAddress, EMMFileReaderSettings settings) {
        JQBaseOpenFileUtil.openFileByJQReader(context, url, fileName, true);
    }
}
