package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.lanretia.watermark.entity.Watermark;
import com.velnevik.icolleague2.cmp.message.activity.ChatShareFileActivity;
import com.velnevik.icolleague2.utils.provider.ICFileProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 沙箱文件外发：从沙箱导出到本地、写文件、图片加水印、分享
 */
public class EMMShareControlUtil {

    /**
     * 把沙箱文件容器中的文件解密导出到本地路径
     *
     * @param deleteSource 导出后是否从沙箱中删除
     */
    public static void copyFileFromSandbox(Context context, String sandboxPath, String targetPath, boolean deleteSource) {
        File target = new File(targetPath);
        if (target.getParentFile() != null && !target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        EMMInternalUtil.getFileContainer(context).copyFileOut(sandboxPath, targetPath);
        if (deleteSource) {
            EMMInternalUtil.getFileContainer(context).deleteFile(sandboxPath);
        }
    }

    /**
     * 把字节写入文件（覆盖）
     */
    public static void createFileWithByte(byte[] bytes, String filePath) {
        if (bytes == null) {
            return;
        }
        OutputStream output = null;
        try {
            File file = new File(filePath);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            output = new FileOutputStream(file);
            output.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(output);
        }
    }

    /**
     * 把输入流写入文件（覆盖），写完关闭输入流
     */
    public static void writeIuputStreamToLocal(String filePath, InputStream input) {
        if (input == null) {
            return;
        }
        OutputStream output = null;
        try {
            File file = new File(filePath);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }
    }

    /**
     * 图片文件加上水印策略的水印（斜向平铺文字）；不是图片或没有水印策略时不处理
     */
    public static void addWaterMarkToPhoto(Context context, String filePath, Watermark watermark) {
        if (watermark == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        Bitmap source = BitmapFactory.decodeFile(filePath);
        if (source == null) {
            return;
        }
        try {
            String text = EMMWatermarkUtil.getInstance().formatWatermarkText(context, watermark.getStrContentPattern());
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // 透明度为百分比，换算为 alpha：0 不透明，100 全透明；颜色为 "r,g,b"
            int alpha = (int) (255 - watermark.getiWatermarkTransparent() / 100.0 * 255);
            int color = Color.GRAY;
            if (!TextUtils.isEmpty(watermark.getStrColor())) {
                String[] rgb = watermark.getStrColor().split(",");
                color = Color.rgb(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
            }
            Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setAlpha(alpha);
            paint.setTextSize(Math.max(result.getWidth(), result.getHeight()) / 30f);
            float textWidth = paint.measureText(text);
            float stepX = textWidth * 1.5f;
            float stepY = paint.getTextSize() * 5;
            canvas.save();
            canvas.rotate(-30, result.getWidth() / 2f, result.getHeight() / 2f);
            int diagonal = (int) Math.hypot(result.getWidth(), result.getHeight());
            for (float y = -diagonal; y < diagonal * 2; y += stepY) {
                for (float x = -diagonal; x < diagonal * 2; x += stepX) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
            OutputStream output = new FileOutputStream(filePath);
            try {
                Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png")
                        ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                result.compress(format, 100, output);
            } finally {
                output.close();
            }
            result.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            source.recycle();
        }
    }

    /**
     * 分享导出的文件
     *
     * @param inApp true 分享给应用内的同事/群聊，false 通过系统分享给其他应用
     */
    public static void shareSandboxFile(Context context, File file, boolean inApp) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            if (inApp) {
                JSONObject json = new JSONObject();
                json.put("filePath", new JSONArray().put(file.getAbsolutePath()).toString());
                Intent intent = new Intent(context, ChatShareFileActivity.class);
                intent.putExtra("filePathJson", json.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Uri uri = ICFileProvider.getUriForFile(context, context.getPackageName() + ".icfileprovider", file);
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, file.getName());
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
