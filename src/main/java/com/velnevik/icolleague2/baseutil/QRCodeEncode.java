package com.velnevik.icolleague2.baseutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成：按 Builder 设置的颜色、尺寸和边距把文本编码成二维码图片，可在中间加 logo
 */
public class QRCodeEncode {

    private static final String TAG = "QRCodeEncode";

    private final int backgroundColor;
    private final int codeColor;
    private final int outputBitmapWidth;
    private final int outputBitmapHeight;
    private final int outputBitmapPadding;

    private QRCodeEncode(Builder builder) {
        this.backgroundColor = builder.backgroundColor;
        this.codeColor = builder.codeColor;
        this.outputBitmapWidth = builder.outputBitmapWidth;
        this.outputBitmapHeight = builder.outputBitmapHeight;
        this.outputBitmapPadding = builder.outputBitmapPadding;
    }

    /**
     * @param content 二维码内容
     * @param logo    中间的 logo，可为 null
     * @return 二维码图片，编码失败时返回 null
     */
    public Bitmap encode(String content, Bitmap logo) {
        if (content == null || content.length() == 0 || outputBitmapWidth <= 0 || outputBitmapHeight <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // 加 logo 时用高纠错等级，遮住的部分仍可识别
            hints.put(EncodeHintType.ERROR_CORRECTION, logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
            hints.put(EncodeHintType.MARGIN, outputBitmapPadding);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    outputBitmapWidth, outputBitmapHeight, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? codeColor : backgroundColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                addLogo(bitmap, logo);
            }
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "encode fail", e);
            return null;
        }
    }

    /** logo 画在中间，边长为二维码的 1/5 */
    private void addLogo(Bitmap bitmap, Bitmap logo) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 5;
        if (size <= 0 || logo.getWidth() <= 0 || logo.getHeight() <= 0) {
            return;
        }
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
    }

    public static class Builder {
        private int backgroundColor = Color.WHITE;
        private int codeColor = Color.BLACK;
        private int outputBitmapWidth;
        private int outputBitmapHeight;
        private int outputBitmapPadding;

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setCodeColor(int codeColor) {
            this.codeColor = codeColor;
            return this;
        }

        public Builder setOutputBitmapWidth(int outputBitmapWidth) {
            this.outputBitmapWidth = outputBitmapWidth;
            return this;
        }

        public Builder setOutputBitmapHeight(int outputBitmapHeight) {
            this.outputBitmapHeight = outputBitmapHeight;
            return this;
        }

        /** 二维码四周留白（模块数） */
        public Builder setOutputBitmapPadding(int outputBitmapPadding) {
            this.outputBitmapPadding = outputBitmapPadding;
            return this;
        }

        public QRCodeEncode build() {
            return new QRCodeEncode(this);
        }
    }
}
