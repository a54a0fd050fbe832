/*
 * Draws a 3x3 grid of dot bitmaps and lets the user trace a pattern across them, turning the
 * traced dots into a comma-separated string of their grid numbers. The first onDraw sizes the
 * bitmaps and places the dots in initCache; drawToCanvas then paints each dot by its state and
 * joins the selected dots with stretched, rotated line bitmaps. onTouchEvent feeds hits from
 * checkSelectPoint into mSelectedPoints. On finger up it resets, rejects a too-short pattern, or
 * passes the string to the OnDrawActionListener and blocks touches until a reset. clearPassword
 * and markError run that reset later, on a Timer whose task posts back to the UI thread, and
 * LockCache supplies the stored password and the show-path setting for each user id.
 */
package com.velnevik.ui.pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手势密码
 */
public class PatternLockView extends View {

    /**
     * Side of the square layout area; initCache sets both w and h to the smaller of the view's
     * width and height.
     */
    private float w = 0f, h = 0f;
    /**
     * Stays false until the first draw, because the view has no width or height before layout, so
     * the dots can't be placed in a constructor.
     */
    private boolean isCache = false;//是否已经初始化缓存
    private Bitmap mPointOriginal, mPointClicked, mPointClickedError;
    private Bitmap mLine,
            mLineErrorBitmap;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The entries stay null until initCache runs, so drawing must always pass through initCache
     * first.
     */
    private Point[][] mPoints = new Point[3][3];//保存点位置
    /**
     * Half the height of the dot bitmap after scaling; used both as the drawing offset from a
     * dot's centre and as the hit radius in checkSelectPoint.
     */
    private float r = 0;
    /**
     * Dots in the order they were touched; crossPoint keeps a dot from being added twice.
     */
    private List<Point> mSelectedPoints = new ArrayList<Point>();//已经生成的点
    /**
     * Set only when ACTION_DOWN lands on a dot; MOVE events select dots only while it is true, and
     * ACTION_UP clears it.
     */
    private boolean checking = false;//检测中 true 可继续操作
    private OnDrawActionListener mCompleteListener;
    private int minPasswordLength = 4;
    /**
     * While false, onTouchEvent returns false for every event; a finished pattern turns it off and
     * reset turns it back on.
     */
    private boolean isTouch = true;
    private Matrix mMatrix = new Matrix();
    /**
     * Alpha value, from 0 to 255, used while the lines are drawn; clearPassword raises it to 130.
     */
    private int mAlphaOfLine = 100;//线的透明度
    private static final long CLEAR_TIME = 800L;//清除密码时，延迟
    private int mPointDefaultImageResId = R.drawable.pin_pincode_nor, mPointClickedImageResId = R.drawable.pin_pincode_pre,
            mPointErrorImageResId = R.drawable.pin_pincode_error_pre;

    private int mNumColumns = 3;
    private int mNumRows = 3;
    private Context mCtx;
    private boolean mIsSet;

    /**
     * When true, patterns shorter than minPasswordLength are passed to the listener instead of
     * being rejected, though a single dot is still reset silently.
     */
    private boolean unCheckPointNum;//是否不限制点的个数
    /**
     * Last finger position while it is not over a newly selectable dot; drawToCanvas runs a
     * trailing line from the last selected dot to it.
     */
    float moveingX, moveingY;//当前移动点的坐标，随手指移动
    boolean movingNoPoint = false;//如果touch的点不在点上
    /**
     * One Timer thread serves every delayed clear; task holds the pending clear so a new touch or
     * a new clear can cancel it.
     */
    private Timer timer = new Timer();
    private TimerTask task = null;

    public void setIsSet(boolean isSet) {
        mIsSet = isSet;
    }

    public void setUnCheckPointNum(boolean unCheckPointNum) {
        this.unCheckPointNum = unCheckPointNum;
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mCtx = context;
    }

    /**
     * Loads the three dot bitmaps; the casts need each of these drawables to be a BitmapDrawable,
     * or a ClassCastException is thrown.
     */
    public PatternLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCtx = context;
        mPoints = new Point[mNumColumns][mNumRows];
        mPointOriginal = ((BitmapDrawable) getContext().getResources().getDrawable(mPointDefaultImageResId)).getBitmap();
        mPointClicked = ((BitmapDrawable) getContext().getResources().getDrawable(mPointClickedImageResId)).getBitmap();
        mPointClickedError = ((BitmapDrawable) getContext().getResources().getDrawable(mPointErrorImageResId)).getBitmap();
    }

    public PatternLockView(Context context) {
        this(context, null);
        mCtx = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Runs once, on the first draw after layout, when the view size is known.
        if (!isCache) {
            initCache();
        }
        drawToCanvas(canvas);
    }

    private void drawToCanvas(Canvas canvas) {
        String userId = LockCache.getLockUserId(mCtx);
        /*是否有错误状态的点*/
        boolean isDrawOver = false;
        for (int i = 0; i < mPoints.length; i++) {
            for (int j = 0; j < mPoints[i].length; j++) {
                Point point = mPoints[i][j];
                // With path display off, checked dots look unselected unless mIsSet is true, so
                // the traced pattern stays hidden.
                if (point.state == Point.STATE_CHECK) {
                    if (!LockCache.getIsShowPath(mCtx, userId)) {
                        if (mIsSet) {
                            canvas.drawBitmap(mPointClicked, point.x
                                    - r, point.y - r, mPaint);
                        } else {
                            canvas.drawBitmap(mPointOriginal, point.x
                                    - r, point.y - r, mPaint);
                        }
                    } else {
                        canvas.drawBitmap(mPointClicked, point.x
                                - r, point.y - r, mPaint);
                    }
                } else if (point.state == Point.STATE_CHECK_ERROR) {
                    // Error dots are drawn red whatever the show-path setting is, and isDrawOver
                    // then lets the lines below be drawn as well.
                    isDrawOver = true;
                    canvas.drawBitmap(mPointClickedError, point.x
                            - r, point.y - r, mPaint);
                } else {
                    canvas.drawBitmap(mPointOriginal, point.x
                            - r, point.y - r, mPaint);
                }
            }
        }
        /*画线*/
        if ((LockCache.getIsShowPath(mCtx, userId)
                || (!LockCache.getIsShowPath(mCtx, userId) && (mIsSet || isDrawOver)))
                && mSelectedPoints.size() > 0) {
            // Lines are drawn when the path is shown, when mIsSet is true or when any dot is in
            // error, and only if at least one dot is selected; the paint's alpha is saved here and
            // restored afterwards.
            int alpha = mPaint.getAlpha();
            mPaint.setAlpha(mAlphaOfLine);
            Point tmpPoint = mSelectedPoints.get(0);
            for (int i = 1; i < mSelectedPoints.size(); i++) {
                Point p = mSelectedPoints.get(i);
                drawLine(canvas, tmpPoint, p);
                tmpPoint = p;
            }
            // Draws the trailing segment from the last chosen dot to a temporary point under the
            // finger.
            if (movingNoPoint) {
                drawLine(canvas, tmpPoint, new Point((int) moveingX, (int) moveingY));
            }
            mPaint.setAlpha(alpha);
            // Copies the restored paint alpha back, so a value set by clearPassword applies to one
            // drawn path only and later draws use the paint's own alpha.
            mAlphaOfLine = mPaint.getAlpha();
        }
    }

    private void initCache() {
        w = this.getWidth();
        h = this.getHeight();
        if (w > h) {
            w = h;// 宽度为高度
        } else {
            h = w;// 高度为宽度
        }

        mLine = BitmapFactory.decodeResource(getResources(),
                R.drawable.pin_pincode_line_nor);
        mLineErrorBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.pin_pincode_line_erro);

        // The dot diameter is a quarter of the side: for a side of 800 it is 200, with radius 100.
        // A 300-wide bitmap gives s1 = 0.667, and all five bitmaps shrink by that same factor so
        // the lines keep matching the dots.
        float size = (w > h ? h : w) / 8 * 2;// 点的直径
        float radius = size / 2;// 半径
        if (mPointOriginal.getWidth() > size) {
            float s1 = size * 1f / mPointOriginal.getWidth();
            mPointOriginal = BitmapUtil.zoom(mPointOriginal, s1);
            mPointClicked = BitmapUtil.zoom(mPointClicked, s1);
            mPointClickedError = BitmapUtil.zoom(mPointClickedError, s1);
            mLine = BitmapUtil.zoom(mLine, s1);
            mLineErrorBitmap = BitmapUtil.zoom(mLineErrorBitmap, s1);
            radius = mPointOriginal.getWidth() / 2;
        }

        // 第一排
        mPoints[0][0] = new Point(0 + radius, 0 + radius);
        // Columns sit at radius, the centre and side minus radius, and rows likewise; with side
        // 800 and radius 100, x is 100, 400 or 700.
        mPoints[0][1] = new Point(w / 2, 0 + radius);
        mPoints[0][2] = new Point(w - radius, 0 + radius);
        // 第二排
        mPoints[1][0] = new Point(0 + radius, h / 2);
        mPoints[1][1] = new Point(w / 2, h / 2);
        mPoints[1][2] = new Point(w - radius, h / 2);
        // 第三排
        mPoints[2][0] = new Point(0 + radius, h - radius);
        mPoints[2][1] = new Point(w / 2, h - radius);
        mPoints[2][2] = new Point(w - radius, h - radius);

        // 计算当前的位置
        int i = 1;
        // Numbers the dots 1 to 9 row by row: top row 1, 2, 3, middle 4, 5, 6, bottom 7, 8, 9.
        // These numbers make up the password string.
        for (Point[] ps : mPoints) {
            for (Point p : ps) {
                p.index = i;
                i = i + 1;
            }
        }
        // 定义点的大小
        r = mPointOriginal.getHeight() / 2;
        isCache = true;
    }

    /**
     * 画线
     *
     * @param canvas
     * @param a
     * @param b
     */
    private void drawLine(Canvas canvas, Point a, Point b) {
        // Rotates the canvas about a so the line bitmap can be drawn flat from a, vertically
        // centred on a.y, then rotates back. For a distance of 300 and a bitmap 20 wide, the scale
        // is (300 - 20) / 20 = 14, so the line is drawn 280 wide. A segment that leaves an error
        // dot uses the red bitmap.
        float aw = (float) MathUtil.distance(a.x, a.y, b.x, b.y); // 两个点的距离；
        float degrees = getDegrees(a, b);
        canvas.rotate(degrees, a.x, a.y);
        if (a.state == Point.STATE_CHECK_ERROR) {
            mMatrix.setScale((aw - mLineErrorBitmap.getWidth())
                    / mLineErrorBitmap.getWidth(), 1f);
            mMatrix.postTranslate(a.x, a.y - mLineErrorBitmap.getHeight() / 2f);
            canvas.drawBitmap(mLineErrorBitmap, mMatrix, mPaint);

        } else {// 正常状态的线
            mMatrix.setScale((aw - mLine.getWidth()) / mLine.getWidth(), 1f);
            mMatrix.postTranslate(a.x, a.y - mLine.getHeight() / 2f);
            canvas.drawBitmap(mLine, mMatrix, mPaint);
        }
        // Undoes the rotation so the next dot or line is not drawn at an angle.
        canvas.rotate(-degrees, a.x, a.y);
    }

    /**
     * 获取两点的角度
     *
     * @param a
     * @param b
     * @return
     */
    public float getDegrees(Point a, Point b) {
        // Angle in degrees, measured clockwise from the positive x axis because screen y grows
        // downward. For example, b straight below a gives 90 and b to its left gives 180. When a
        // and b are the same point, no branch matches and the result is 0.
        float ax = a.x;
        float ay = a.y;
        float bx = b.x;
        float by = b.y;
        float tran_x = bx - ax;
        float tran_y = by - ay;
        float degrees = 0.0f;
        if (tran_x == 0 && tran_y > 0) { // 正下
            return degrees = 90;
        } else if (tran_x == 0 && tran_y < 0) { // 正上
            return degrees = 270;
        } else if (tran_y == 0 && tran_x > 0) { // 正右
            return degrees = 0;
        } else if (tran_y == 0 && tran_x < 0) { // 正左
            return degrees = 180;
        } else {
            if (tran_x > 0 && tran_y > 0) { // 右下
                // The two lengths are passed in a different order for each quadrant, and the
                // result is offset by 0, 90, 270 or 360 to fit that quadrant.
                degrees = switchDegrees(Math.abs(tran_y), Math.abs(tran_x));
            } else if (tran_x > 0 && tran_y < 0) { // 右上
                degrees = 360 - switchDegrees(Math.abs(tran_y),
                        Math.abs(tran_x));
            } else if (tran_x < 0 && tran_y > 0) { // 左下
                degrees = 90 + switchDegrees(Math.abs(tran_x),
                        Math.abs(tran_y));
            } else if (tran_x < 0 && tran_y < 0) { // 左上
                degrees = 270 - switchDegrees(Math.abs(tran_x),
                        Math.abs(tran_y));
            }
        }
        return degrees;
    }

    /**
     * 根据tan 获取到角度
     *
     * @param tran_x
     * @param tran_y
     * @return
     */
    private float switchDegrees(float tran_x, float tran_y) {
        float degrees = 0;
        // Delegates the angle calculation to MathUtil.pointTotoDegrees.
        degrees = (float) MathUtil.pointTotoDegrees(tran_x, tran_y);
        return degrees;
    }

    /**
     * 根据坐标，获取到点的下标
     *
     * @param index
     * @return
     */
    public int[] getArrayIndex(int index) {
        // Turns a position counted from 0 into row and column in a grid three wide; for example, 5
        // gives row 1, column 2.
        int[] indexs = new int[2];
        indexs[0] = index / 3;
        indexs[1] = index % 3;
        return indexs;
    }

    /**
     * Returns the first dot whose circle of radius r contains the touch, with the touch
     * coordinates truncated to int; it returns null on a miss, and null entries are skipped.
     */
    private Point checkSelectPoint(float x, float y) {
        Point point = null;
        for (int i = 0; i < mPoints.length; i++) {
            for (int j = 0; j < mPoints[i].length; j++) {
                point = mPoints[i][j];
                if (point != null && RoundUtil.checkInRound(point.x, point.y, r,
                        (int) x, (int) y)) {
                    return point;
                }
            }
        }
        return null;
    }

    /**
     * 重置
     */
    private void reset() {
        // Returns every chosen dot to normal, empties the selection and turns touch back on; a
        // touch down and each clear both go through here.
        for (Point tp : mSelectedPoints) {
            tp.state = Point.STATE_NORMAL;
        }
        mSelectedPoints.clear();
        enableTouch();
    }

    /**
     * 检查是否已经 点中了
     *
     * @param point
     * @return 0没选过；1选过； 2 选过并且为中间点
     */
    private int crossPoint(Point point) {
        // Returns 2 for a dot that is already chosen, not the latest one, with more than two dots
        // selected; 1 for another chosen dot; 0 for a new dot. With [1,5,9] selected, dot 5 gives
        // 2 and dot 9 gives 1.
        if (mSelectedPoints.contains(point)) {
            if (mSelectedPoints.size() > 2
                    && mSelectedPoints.get(mSelectedPoints.size() - 1).index != point.index) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    private void addPoint(Point point) {
        mSelectedPoints.add(point);
    }

    /**
     * 将点集合转换为密码字符串
     *
     * @return
     */
    private String toPointString() {
        // Returns an empty string for a short pattern unless the length check is turned off;
        // otherwise it joins the dot numbers, so [1,5,9] becomes "1,5,9" once the leading comma is
        // removed.
        if (mSelectedPoints.size() < minPasswordLength && !unCheckPointNum) { //判断限制密码得情况
            return "";
        }
        StringBuffer sf = new StringBuffer();
        for (Point p : mSelectedPoints) {
            sf.append(",");
            sf.append(p.index);
        }
        return sf.deleteCharAt(0).toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isTouch) {
            return false;
        }
        // Cleared on every event, so the trailing line shows only while the latest MOVE is off a
        // new dot.
        movingNoPoint = false;
        float ex = e.getX();
        float ey = e.getY();
        boolean isFinish = false;
        boolean isPointFinish = false;
        Point p = null;
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                // A dot found on lift is never added, because isPointFinish skips the adding step
                // below.
                p = checkSelectPoint(ex, ey);
                isPointFinish = true;
                isFinish = true;
                checking = false;
                break;
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending delayed clear so it can't wipe out the pattern the user is
                // starting.
                if (task != null) {//如果提示错误
                    task.cancel();
                    task = null;
                    Log.d("task", "touch cancel()");
                }
                reset();
                p = checkSelectPoint(ex, ey);
                if (p != null) {
                    checking = true;
                }
                if (mCompleteListener != null) {
                    mCompleteListener.onStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (checking) {
                    p = checkSelectPoint(ex, ey);
                    if (p == null) {
                        movingNoPoint = true;
                        moveingX = ex;
                        moveingY = ey;
                    }
                }
                break;
        }

        // Adds new dots during DOWN and MOVE only. A revisited middle dot (rk 2) is treated like
        // empty space, and the latest dot (rk 1) is ignored.
        if (!isPointFinish && checking && p != null) {
            int rk = crossPoint(p);
            if (rk == 2) {
                //=2中间点
                movingNoPoint = true;
                moveingX = ex;
                moveingY = ey;
            } else if (rk == 0) {
                p.state = Point.STATE_CHECK;
                addPoint(p);
            }
        }

        if (isFinish) {
            // Outcomes on lift: no dots does nothing; one dot resets silently; two up to
            // minPasswordLength - 1 are rejected or passed on according to unCheckPointNum;
            // minPasswordLength or more go to the listener.
            if (mSelectedPoints.size() == 1) {
                this.reset();
            } else if ((mSelectedPoints.size() < minPasswordLength &&
                    mSelectedPoints.size() > 0)) {
                if (unCheckPointNum) {//不检测点的个数
                    disableTouch();
                    mCompleteListener.onComplete(this.toPointString());
                } else {
                    // Shows the short pattern in red, clears it after CLEAR_TIME and shows a
                    // toast; touch stays on, so the user can try again at once.
                    error();
                    clearPassword();
                    Toast.makeText(getContext(),
                            getContext().getString(R.string.lock_toast_ic_password_too_short, this.minPasswordLength),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (mCompleteListener != null && mSelectedPoints.size() >= minPasswordLength) {
                // Touch stays off until the listener replies, for example by calling markError or
                // clearPassword, whose reset turns it back on.
                disableTouch();
                mCompleteListener.onComplete(this.toPointString());
            }
        }
        // Requests a redraw after every handled event so the dots and lines follow the finger.
        postInvalidate();
        return true;
    }

    private void error() {
        for (Point tp : mSelectedPoints) {
            tp.state = Point.STATE_CHECK_ERROR;
        }
    }

    public void markError() {
        markError(CLEAR_TIME);
    }

    /**
     * Turns every chosen dot red, then clears the pattern after time milliseconds.
     */
    public void markError(long time) {
        for (Point tp : mSelectedPoints) {
            tp.state = Point.STATE_CHECK_ERROR;
        }
        clearPassword(time);
    }


    public void enableTouch() {
        this.isTouch = true;
    }

    public void disableTouch() {
        this.isTouch = false;
    }

    public void clearPassword() {
        clearPassword(CLEAR_TIME);
    }

    /**
     * Any time above 1 clears later: the Timer thread posts the clear to the UI thread, which
     * draws and takes touches from the same points; 1 or less clears at once. Only one clear task
     * is kept pending.
     */
    public void clearPassword(long time) {
        // Any time above 1 clears later; the redraw before scheduling shows the pattern at line
        // alpha 130 while the clear is pending.
        if (time > 1) {
            if (task != null) {//如果提示错误
                task.cancel();
                Log.d("task", "clearPassword cancel()");
            }
            mAlphaOfLine = 130;
            postInvalidate();//刷新一下
            task = new TimerTask() {

                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            postInvalidate();
                        }
                    });
                }
            };
            Log.d("task", "clearPassword schedule(" + time + ")");
            timer.schedule(task, time);
        } else {
            reset();
            postInvalidate();
        }
    }

    public void setOnCompleteListener(OnDrawActionListener mCompleteListener) {
        this.mCompleteListener = mCompleteListener;
    }

    /**
     * onStart fires on each touch down; onComplete receives the dot string built by toPointString.
     */
    public interface OnDrawActionListener {
        void onStart();

        void onComplete(String password);
    }

    /**
     * 是否存在手势密码
     *
     * @param ctx
     * @return boolean : true 存在;false 不存在
     */
    public static boolean hasLockRecord(Context ctx, String lockUserId) {
        // True only when LockCache holds a non-empty password for the given user id.
        String hasPassword = LockCache.getPassword(ctx, lockUserId);
        return TextUtils.isEmpty(hasPassword) ? false
                : true;
    }

    /**
     * 根据手势密码是否为空
     *
     * @return
     */
    public boolean isPasswordEmpty(String userId) {
        // The reverse of hasLockRecord, read through this view's context.
        String password = LockCache.getPassword(getContext(), userId);
        return TextUtils.isEmpty(password) ? true : false;
    }

    /**
     * 验证手势密码是否正确
     *
     * @return
     */
    public boolean verifyPassword(String userId, String paramPassword) {
        // Returns false when either the given or the stored password is empty; otherwise it needs
        // an exact match, so "1,5,9" does not match "9,5,1".
        if (!TextUtils.isEmpty(paramPassword)) {
            String lokcPassword = LockCache.getPassword(getContext(), userId);
            if (!TextUtils.isEmpty(lokcPassword) && paramPassword.equals(lokcPassword)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public int geMinPasswordLength() {
        return minPasswordLength;
    }

    /**
     * @param minPasswordLength : 默认值4
     */
    public void setMinPasswordLength(int minPasswordLength) {
        // Read on each finger up and by toPointString, so a change applies to the next completed
        // pattern.
        this.minPasswordLength = minPasswordLength;
    }

    public int getPointDefaultImageResId() {
        return mPointDefaultImageResId;
    }

    public void setPointDefaultImageResId(int mPointDefaultImageResId) {
        this.mPointDefaultImageResId = mPointDefaultImageResId;
    }

    public int getPointClickedImageResId() {
        return mPointClickedImageResId;
    }

    public void setPointClickedImageResId(int mPointClickedImageResId) {
        this.mPointClickedImageResId = mPointClickedImageResId;
    }

    public int getPointErrorImageResId() {
        return mPointErrorImageResId;
    }

    public void setPointErrorImageResId(int mPointErrorImageResId) {
        this.mPointErrorImageResId = mPointErrorImageResId;
    }

}
