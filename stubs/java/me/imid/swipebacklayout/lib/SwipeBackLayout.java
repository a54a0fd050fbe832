// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib.SwipeBackLayout): wraps an activity's
// content; dragging from the tracked screen edge moves the content along, and letting go past a
// third of the width finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;

    private static final int EDGE_SIZE_DP = 20;

    private final int mTouchSlop;
    private final int mEdgeSize;
    private Activity mActivity;
    private View mContentView;
    private int mTrackingEdges = EDGE_LEFT;
    private boolean mEnable = true;
    private boolean mTracking;
    private boolean mDragging;
    private float mDownX;
    private View mBypassedView;

    public SwipeBackLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mTrackingEdges = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /** A swipe that starts on this view (e.g. a press-and-hold button) is left to the view. */
    public void setBypassedView(View view) {
        mBypassedView = view;
    }

    private boolean onBypassedView(MotionEvent ev) {
        if (mBypassedView == null || !mBypassedView.isShown()) {
            return false;
        }
        int[] at = new int[2];
        mBypassedView.getLocationOnScreen(at);
        return ev.getRawX() >= at[0] && ev.getRawX() < at[0] + mBypassedView.getWidth()
                && ev.getRawY() >= at[1] && ev.getRawY() < at[1] + mBypassedView.getHeight();
    }

    /** Moves the activity's decor content into this layout. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0) {
            return;
        }
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable || (mTrackingEdges & EDGE_LEFT) == 0 || mContentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mTracking = mDownX <= mEdgeSize && !onBypassedView(ev);
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && ev.getX() - mDownX > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                mTracking = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return mTracking && ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        float dx = Math.max(0, ev.getX() - mDownX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mContentView.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mTracking = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f && mActivity != null) {
                    mActivity.finish();
                    mActivity.overridePendingTransition(0, 0);
                } else {
                    mContentView.setTranslationX(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
