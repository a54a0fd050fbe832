package com.velnevik.ui.pattern;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 手势密码图片的缩放
 */
public class BitmapUtil {

    /**
     * 按比例缩放图片
     *
     * @param bitmap 原图
     * @param scale  缩放比例，例如 0.5 为缩小一半
     */
    public static Bitmap zoom(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
