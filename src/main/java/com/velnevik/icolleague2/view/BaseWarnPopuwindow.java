/*
 * Confirms that an item was collected. show only displays a short toast and drops the pop-up.
 * showToTop displays a pop-up near the top of the Activity window, and tapping it opens the
 * collection screen. With the one-argument constructor, a Handler dismisses that pop-up 2.5
 * seconds later, once per instance. The constructor that takes a hint creates no Handler, so its
 * pop-up stays until an outside touch or another dismissal.
 */
package com.velnevik.icolleague2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.DisplayUtil;

public class BaseWarnPopuwindow {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private TextView mTextView;
    private String mHint;

    private Handler mHandler;

    public BaseWarnPopuwindow(Context context) {
        mContext = context;
        initPopuwindow();
        // Handler() binds to the looper of the thread that constructs it, so this constructor must
        // run on a thread with a looper, such as the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                // Clearing the field makes later showToTop calls skip the delayed dismiss.
                mHandler = null;
            }
        };
    }

    public BaseWarnPopuwindow(Context context, String hint) {
        mHint = hint;
        mContext = context;
        initPopuwindow();
    }

    public void initPopuwindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.base_warn_dialog, null);
        mTextView = (TextView) view.findViewById(R.id.warn_tv);
        // The hint is visible only while warn_tv has no text.
        if (!TextUtils.isEmpty(mHint)) {
            mTextView.setHint(mHint);
        }

        // The action is prefixed with the package name. If starting the activity fails, the error
        // is only printed and the pop-up stays open.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入我的收藏
                try {
                    Intent intent = new Intent();
                    intent.setAction(mContext.getPackageName() + ".action.MY_COLLECTION_ACTION");
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_fade_style);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    public void show() {
        Toast.makeText(mContext, R.string.base_toast_collected_success, Toast.LENGTH_SHORT).show();
        // Dropping the pop-up makes the next showToTop build a new one.
        mPopupWindow = null;
    }

    /**
     * 显示在靠近顶部的位置，2.5秒后自动消失
     */
    public void showToTop() {
        if (mPopupWindow == null) {
            initPopuwindow();
        }
        // x centres a box 300dp wide. Example: with width 1080px and density 3, (1080 - 900) / 2 =
        // 90px. y is 80dp, which is 240px at that density.
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY
                , (DisplayUtil.getWidthPixel(mContext) - DisplayUtil.dip2px(mContext, 300)) / 2, DisplayUtil.dip2px(mContext, 80));
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(1, 2500);
        }
    }
}
