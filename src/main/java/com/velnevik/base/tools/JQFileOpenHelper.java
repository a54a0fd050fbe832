package com.velnevik.base.tools;

import android.content.Context;

import com.velnevik.base.ui.util.JQBaseOpenFileUtil;

import java.io.File;

/**
 * 类描述：用内置阅读器打开文件
 */
public class JQFileOpenHelper {

    public static void open(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        JQBaseOpenFileUtil.openFileByJQReader(context, file.getAbsolutePath(), file.getName());
    }
}
