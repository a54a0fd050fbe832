package com.velnevik.icolleague2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.velnevik.icolleague2.view.JoinBitmaps;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 图片处理：压缩、缩放、模糊、组合头像、水印图
 */
public class BitmapUtil {

    /** 压缩后图片的最大边长 */
    private static final int MAX_SIDE = 1280;

    /** 压缩后 JPEG 的目标大小 */
    private static final int MAX_BYTES = 200 * 1024;

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 按最大边长采样读取图片，读取失败返回 null
     */
    private static Bitmap decodeSampled(String path, int maxSide) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (side / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 逐步降低质量直到不超过 MAX_BYTES 的 JPEG 数据
     */
    private static byte[] compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 20) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    private static String saveTemp(byte[] data, String srcPath) {
        String name = MD5Util.MD5(srcPath + "_" + new File(srcPath).lastModified()) + ".jpg";
        File file = new File(FilePathUtil.getInstance().getImageTempPath(), name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 压缩图片后的 Base64（JPEG），失败返回 ""
     */
    public static String compressImage(String path) {
        byte[] data = getSmallBitmap(path);
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 压缩后的 JPEG 数据，失败返回 null
     */
    public static byte[] getSmallBitmap(String path) {
        Bitmap bitmap = decodeSampled(path, MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        byte[] data = compressToJpeg(bitmap);
        bitmap.recycle();
        return data;
    }

    /**
     * 压缩后存到临时目录，返回新文件路径；失败时返回原路径
     */
    public static String getSmallBitmapPath2(String path) {
        byte[] data = getSmallBitmap(path);
        if (data == null) {
            return path;
        }
        String newPath = saveTemp(data, path);
        return newPath == null ? path : newPath;
    }

    /**
     * 按尺寸缩小（最大边 MAX_SIDE）后存到临时目录，返回新文件路径；失败时返回原路径
     */
    public static String getCompressImageByScaleSize(String path) {
        Bitmap bitmap = decodeSampled(path, MAX_SIDE);
        if (bitmap == null) {
            return path;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        String newPath = saveTemp(out.toByteArray(), path);
        return newPath == null ? path : newPath;
    }

    /**
     * 视频缩略图的 Base64（JPEG），maxSide 为缩略图最大边长，失败返回 ""
     */
    public static String parseVideoPictureBase64(String videoPath, int maxSide) {
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb == null) {
            return "";
        }
        float scale = Math.min(1f, maxSide / (float) Math.max(thumb.getWidth(), thumb.getHeight()));
        Bitmap small = scale < 1f ? zoom(thumb, scale) : thumb;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 等比缩放
     */
    public static Bitmap zoom(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 模糊处理（先缩小再做盒式模糊），radius 为模糊半径
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        if (sentBitmap == null) {
            return null;
        }
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxBlur(pix, tmp, w, h, radius, true);
        boxBlur(tmp, pix, w, h, radius, false);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int outer = horizontal ? h : w;
        int inner = horizontal ? w : h;
        for (int o = 0; o < outer; o++) {
            for (int i = 0; i < inner; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(inner - 1, i + radius); k++) {
                    int c = horizontal ? src[o * w + k] : src[k * w + o];
                    a += (c >>> 24);
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                int index = horizontal ? o * w + i : i * w + o;
                dst[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }

    /**
     * 把多张头像拼成一张（群头像）
     */
    public static Bitmap getImageBitmaps(List<Bitmap> bitmaps) {
        int size = 0;
        for (Bitmap bitmap : bitmaps) {
            size = Math.max(size, Math.max(bitmap.getWidth(), bitmap.getHeight()));
        }
        if (size <= 0) {
            size = 150;
        }
        return JoinBitmaps.createBitmap(size, size, bitmaps);
    }

    /**
     * 普通 / 选中两种状态的图标，名称为 drawable 资源名，找不到的状态不设置
     */
    public static StateListDrawable getStateListDrawable(Context context, String norName, String selName) {
        StateListDrawable drawable = new StateListDrawable();
        Drawable sel = getDrawableByName(context, selName);
        Drawable nor = getDrawableByName(context, norName);
        if (sel != null) {
            drawable.addState(new int[]{android.R.attr.state_checked}, sel);
            drawable.addState(new int[]{android.R.attr.state_selected}, sel);
            drawable.addState(new int[]{android.R.attr.state_pressed}, sel);
        }
        if (nor != null) {
            drawable.addState(new int[]{}, nor);
        }
        return drawable;
    }

    private static Drawable getDrawableByName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    /**
     * 生成水印图 files/watermark_pic2.png：当前用户的中文名和账号，斜向平铺显示
     */
    public static void saveWaterMarkImage(Context context) {
        if (context == null) {
            return;
        }
        CacheUtil cache = CacheUtil.getInstance();
        String text = cache.getChineseName();
        String userName = cache.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            text = TextUtils.isEmpty(text) ? userName : text + " " + userName;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (160 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(40, 0, 0, 0));
        paint.setTextSize(14 * density);
        canvas.rotate(-30, size / 2f, size / 2f);
        float textWidth = paint.measureText(text);
        canvas.drawText(text, (size - textWidth) / 2f, size / 2f, paint);
        File file = new File(context.getFilesDir(), "watermark_pic2.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            bitmap.recycle();
        }
    }

    /** 二维码图片的边长（px） */
    private static final int QR_CODE_SIZE = 300;

    /**
     * 生成黑白二维码图片（内容按 ISO-8859-1 逐字节编码）
     */
    public static Bitmap create2DCode(String str) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 生成中间带 logo 的二维码图片（高纠错等级），logo 占中间边长 2 * halfWidth 的方块
     *
     * @param logo      已缩放到 2 * halfWidth 见方的 logo
     * @param halfWidth logo 边长的一半（px）
     */
    public static Bitmap cretaeQRCodeBitmap(Context context, String contents, Bitmap logo, int halfWidth) throws WriterException {
        int size = Math.max(QR_CODE_SIZE, (int) (200 * context.getResources().getDisplayMetrics().density));
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int halfW = width / 2;
        int halfH = height / 2;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int logoX = x - halfW + halfWidth;
                int logoY = y - halfH + halfWidth;
                if (logo != null && logoX >= 0 && logoY >= 0 && logoX < logo.getWidth() && logoY < logo.getHeight()
                        && logoX < 2 * halfWidth && logoY < 2 * halfWidth) {
                    pixels[y * width + x] = logo.getPixel(logoX, logoY);
                } else {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
