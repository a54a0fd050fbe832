package com.velnevik.base.ui.util;

import android.widget.ImageView;

import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;

/**
 * 按文件扩展名取图标、判断类型
 */
public class JQResUtil {

    /**
     * 扩展名为 jpg/jpeg/png/bmp/gif（不区分大小写）时是图片
     */
    public static boolean isImage(String fileName) {
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return false;
        }
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
                || ext.equals("bmp") || ext.equals("gif");
    }

    /**
     * 按扩展名设置文件类型图标
     */
    public static void setFileIcon(String fileName, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(ICBaseDataUtil.getFileImageRes(fileName));
    }
}
