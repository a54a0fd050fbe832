package com.velnevik.icolleague2.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.FilePathUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片裁剪：拖动、双指缩放图片，取方形裁剪框内的部分保存为 jpg，
 * 文件路径放在结果的 "path" 中返回（RESULT_OK）
 */
public class ClipImageActivity extends BaseActivity {

    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_PADDING = "horizontalPadding";

    private ClipView mClipView;

    /**
     * 裁剪框左右各留 20dp
     */
    public static void launch(Activity activity, String path, int requestCode) {
        launch(activity, path, requestCode, -1);
    }

    /**
     * @param horizontalPadding 裁剪框左右各留的宽度（px）
     */
    public static void launch(Activity activity, String path, int requestCode, int horizontalPadding) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_PADDING, horizontalPadding);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        int padding = getIntent().getIntExtra(EXTRA_PADDING, -1);
        float density = getResources().getDisplayMetrics().density;
        if (padding < 0) {
            padding = (int) (20 * density);
        }
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : decodeBitmap(path);
        if (bitmap == null) {
            // 图片不存在或无法解码
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        mClipView = new ClipView(this, bitmap, padding);
        root.addView(mClipView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bottomBar = new LinearLayout(this);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setBackgroundColor(Color.parseColor("#222222"));
        TextView cancelTv = createButton(R.string.base_label_cancel, density);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView sureTv = createButton(R.string.base_label_sure, density);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClipImage();
            }
        });
        bottomBar.addView(cancelTv);
        bottomBar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        bottomBar.addView(sureTv);
        root.addView(bottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private TextView createButton(int textResId, float density) {
        TextView tv = new TextView(this);
        tv.setText(textResId);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) (16 * density);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    /** 按屏幕大小采样读取图片，并按 EXIF 方向旋正 */
    private Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    private void saveClipImage() {
        Bitmap clip = mClipView.clip();
        if (clip == null) {
            return;
        }
        File file = new File(FilePathUtil.getInstance().getImageTempPath(), "clip_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }
            clip.recycle();
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_PATH, file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 显示图片和方形裁剪框；图片可拖动、缩放，但始终盖满裁剪框
     */
    private static class ClipView extends View {

        private final Bitmap mBitmap;
        private final int mHorizontalPadding;
        private final Matrix mMatrix = new Matrix();
        private final RectF mClipRect = new RectF();
        private final RectF mTempRect = new RectF();
        private final Paint mShadowPaint = new Paint();
        private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ScaleGestureDetector mScaleDetector;
        private float mLastX;
        private float mLastY;
        private int mLastPointerCount;

        ClipView(Context context, Bitmap bitmap, int horizontalPadding) {
            super(context);
            mBitmap = bitmap;
            mHorizontalPadding = horizontalPadding;
            mShadowPaint.setColor(0x99000000);
            mBorderPaint.setColor(Color.WHITE);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                            detector.getFocusX(), detector.getFocusY());
                    checkBounds();
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float size = Math.min(w - 2 * mHorizontalPadding, h);
            if (size <= 0) {
                size = Math.min(w, h);
            }
            float left = (w - size) / 2f;
            float top = (h - size) / 2f;
            mClipRect.set(left, top, left + size, top + size);
            // 初始：图片缩放到刚好盖满裁剪框并居中
            float scale = Math.max(size / mBitmap.getWidth(), size / mBitmap.getHeight());
            mMatrix.reset();
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate(mClipRect.centerX() - mBitmap.getWidth() * scale / 2f,
                    mClipRect.centerY() - mBitmap.getHeight() * scale / 2f);
        }

        /** 缩放不小于盖满裁剪框，且图片边缘不进入裁剪框 */
        private void checkBounds() {
            mTempRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(mTempRect);
            float minScale = Math.max(mClipRect.width() / mTempRect.width(), mClipRect.height() / mTempRect.height());
            if (minScale > 1f) {
                mMatrix.postScale(minScale, minScale, mClipRect.centerX(), mClipRect.centerY());
                mTempRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                mMatrix.mapRect(mTempRect);
            }
            float dx = 0;
            float dy = 0;
            if (mTempRect.left > mClipRect.left) {
                dx = mClipRect.left - mTempRect.left;
            } else if (mTempRect.right < mClipRect.right) {
                dx = mClipRect.right - mTempRect.right;
            }
            if (mTempRect.top > mClipRect.top) {
                dy = mClipRect.top - mTempRect.top;
            } else if (mTempRect.bottom < mClipRect.bottom) {
                dy = mClipRect.bottom - mTempRect.bottom;
            }
            mMatrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mScaleDetector.onTouchEvent(event);
            int pointerCount = event.getPointerCount();
            float x = 0;
            float y = 0;
            for (int i = 0; i < pointerCount; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= pointerCount;
            y /= pointerCount;
            if (pointerCount != mLastPointerCount) {
                mLastX = x;
                mLastY = y;
                mLastPointerCount = pointerCount;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    checkBounds();
                    invalidate();
                    mLastX = x;
                    mLastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mLastPointerCount = 0;
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(mBitmap, mMatrix, null);
            int w = getWidth();
            int h = getHeight();
            canvas.drawRect(0, 0, w, mClipRect.top, mShadowPaint);
            canvas.drawRect(0, mClipRect.bottom, w, h, mShadowPaint);
            canvas.drawRect(0, mClipRect.top, mClipRect.left, mClipRect.bottom, mShadowPaint);
            canvas.drawRect(mClipRect.right, mClipRect.top, w, mClipRect.bottom, mShadowPaint);
            canvas.drawRect(mClipRect, mBorderPaint);
        }

        /** 裁剪框内的图片 */
        Bitmap clip() {
            int size = (int) mClipRect.width();
            if (size <= 0) {
                return null;
            }
            Bitmap result = Bitmap.createBitmap(size, (int) mClipRect.height(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            canvas.translate(-mClipRect.left, -mClipRect.top);
            canvas.drawBitmap(mBitmap, mMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            return result;
        }
    }
}
