/*
 * Re-encodes a bitmap as JPEG, lowering quality until the data is 500 KB or less, then writes it
 * to a target path. The path overload decodes the file first. The input bitmap is recycled after
 * the write attempt, so callers must not use it afterwards.
 */
package com.velnevik.base.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class JQBitmapUtil {

    /**
     * @方法描述：压缩图片至小于500KB
     */
    public static File compressImage(String picFile, String compressFile) {
        // decodeFile can return null for an unreadable file; the compress call then throws, the
        // outer catch prints it, and null is returned.
        return JQBitmapUtil.compressImage(BitmapFactory.decodeFile(picFile), compressFile);
    }

    public static File compressImage(Bitmap image, String compressFile) {
        File file = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 90;
            int maxSize = 500;
            // Size is counted in whole KB, so up to 512,999 bytes still passes. Quality steps run
            // 100, then 90, 75, 60, and so on, until the data fits.
            while (baos.toByteArray().length / 1024 > maxSize) {
                baos.reset();//清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                options -= 15;

            }
            try {
                // The File is assigned before writing, so a failed write still returns a non-null
                // File that may not exist on disk.
                file = new File(compressFile);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recycleBitmap(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void recycleBitmap(Bitmap... bms) {
        if (bms == null) {
            return;
        }
        for (Bitmap bm : bms) {
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }
}
