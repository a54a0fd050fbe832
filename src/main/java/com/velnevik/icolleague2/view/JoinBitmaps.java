/*
 * Draws up to JoinLayout.max() bitmaps into one square area of a canvas, each cut to a circle with
 * a circular bite removed, to form a combined image. The join overloads fill in defaults and
 * funnel into the six-argument join: the count is capped by JoinLayout.max(), offsets come from
 * JoinLayout.size(count), and positionRatio defaults to 0.15. The six-argument join scales,
 * positions and masks each bitmap through createMaskBitmap. createBitmap allocates an ARGB_8888
 * target and joins into it, using the smaller side as the square size.
 */
package com.velnevik.icolleague2.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

public class JoinBitmaps {

    public static final void join(Canvas canvas, int size, List<Bitmap> bitmaps) {
        if (bitmaps == null) {
            return;
        }
        int realSize = Math.min(bitmaps.size(), JoinLayout.max());
        join(canvas, size, bitmaps, realSize, JoinLayout.size(realSize));
    }

    public static final void join(Canvas canvas, int size, List<Bitmap> bitmaps, int realSize, float[] offsets) {
        join(canvas, size, bitmaps, realSize, offsets, 0.15f);
    }

    public static final void join(Canvas canvas, int size, List<Bitmap> bitmaps, float positionRatio) {
        if (bitmaps == null) {
            return;
        }
        int realSize = Math.min(bitmaps.size(), JoinLayout.max());
        join(canvas, size, bitmaps, realSize, JoinLayout.size(realSize), positionRatio);
    }

    /**
     * Callers must pass at least realSize bitmaps, and JoinLayout.rotation(realSize) must hold
     * realSize angles; offsets[0] is the shrink factor shared by all tiles.
     */
    public static final void join(Canvas canvas, int size, List<Bitmap> bitmaps, int realSize, float[] offsets, float positionRatio) {
        if (bitmaps == null) {
            return;
        }
        float[] rotations = JoinLayout.rotation(realSize);
        //画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix mtx = new Matrix();
        mtx.postScale(offsets[0], offsets[0]);
        canvas.save();
        for (int i = 0; i < realSize; i++) {
            Bitmap bmp = bitmaps.get(i);
            Matrix mx = new Matrix();
            // Stretches each source to size×size first, then mtx shrinks it by offsets[0]; e.g. a
            // 200×100 source with size 100 and offsets[0] 0.5 is scaled by (0.5, 1), then 0.5,
            // giving 50×50.
            mx.postScale(size / (float) bmp.getWidth(), size / (float) bmp.getHeight());
            // The per-tile save/restore keeps each translate relative to the canvas's starting
            // state instead of adding up across tiles.
            canvas.save();
            mx.postConcat(mtx);
            float[] offset = JoinLayout.offset(realSize, i, (float) size, offsets);
            canvas.translate(offset[0], offset[1]);
            Bitmap scaledBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mx, true);
            Bitmap newBitmap = createMaskBitmap(scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight(), (int) rotations[i], positionRatio);
            canvas.drawBitmap(newBitmap, 0, 0, paint);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * The circle's radius comes from width alone and height is used only as the rotation pivot, so
     * the mask assumes a square bitmap.
     */
    public static final Bitmap createMaskBitmap(Bitmap bitmap, int width, int height, int deltaAngle, float positionRatio) {
        Bitmap targetBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        float radius = (float) Math.round(width / 2f);
        canvas.drawCircle(radius, radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the opaque circle was drawn, so everything
        // outside the circle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // An angle of 360 skips the bite and leaves a full circle.
        if (deltaAngle != 360) {
            Matrix matrix = new Matrix();
            matrix.setRotate(deltaAngle, width / 2, height / 2);
            canvas.setMatrix(matrix);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Erases a same-sized circle centred at width*(1.5−positionRatio) on the rotated axis;
            // with width 100 and ratio 0.15 it spans x 85..185, cutting a 15-pixel crescent
            // (width*positionRatio) from the edge before rotation.
            canvas.drawCircle(width * (1.5f - positionRatio), radius, radius, paint);
        }
        return targetBitmap;
    }

    public static final Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps) {
        int realSize = Math.min(bitmaps.size(), JoinLayout.max());
        return createBitmap(width, height, bitmaps, realSize, JoinLayout.size(realSize), 0.15f);
    }

    public static final Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps, int realSize, float[] offsets) {
        return createBitmap(width, height, bitmaps, realSize, offsets, 0.15f);
    }

    public static final Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps, int realSize, float[] offsets, float positionRatio) {
        Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        join(new Canvas(finalBitmap), Math.min(width, height), bitmaps, realSize, offsets, positionRatio);
        return finalBitmap;
    }
}
