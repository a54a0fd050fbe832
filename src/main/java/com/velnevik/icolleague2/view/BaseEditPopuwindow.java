/*
 * Shows a full-width, centred pop-up with one text field and two buttons, and passes the typed
 * text to an EditCallback when the right button is tapped. Each constructor stores its options and
 * only then calls initPopuwindow, which reads them once while building the views, so changing
 * those fields afterwards has no effect. The left button and the background view close the pop-up
 * without any callback. show places the pop-up over the Activity's decor view.
 */
package com.velnevik.icolleague2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.SoftInputUtil;

public class BaseEditPopuwindow {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private EditText mEditTextEt;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private String mHint;
    private String mRightBtnStr;
    private int mTextColor;

    /**
     * Optional. When it is null, the right button still closes the pop-up but the typed text is
     * discarded.
     */
    private EditCallback mEditCallback;

    public void setEditCallback(EditCallback editCallback) {
        mEditCallback = editCallback;
    }

    public BaseEditPopuwindow(Context context) {
        mContext = context;
        initPopuwindow();
    }

    public BaseEditPopuwindow(Context context, String hint, String rightBtnStr) {
        // These must be set before initPopuwindow runs, because that method reads them only once.
        mHint = hint;
        mRightBtnStr = rightBtnStr;
        mContext = context;
        initPopuwindow();
    }

    public BaseEditPopuwindow(Context context, String hint, String rightBtnStr, int textColor) {
        mHint = hint;
        mRightBtnStr = rightBtnStr;
        mContext = context;
        mTextColor = textColor;
        initPopuwindow();
    }

    public void initPopuwindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.base_edit_dialog, null);
        mEditTextEt = (EditText) view.findViewById(R.id.base_audio_remark_et);

        mLeftBtn = (TextView) view.findViewById(R.id.dialogLeftBtn);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        view.findViewById(R.id.bgTagView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mRightBtn = (TextView) view.findViewById(R.id.dialogRightBtn);
        // A null or empty hint or button label keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(mHint)) {
            mEditTextEt.setHint(mHint);
        }
        if (!TextUtils.isEmpty(mRightBtnStr)) {
            mRightBtn.setText(mRightBtnStr);
        }
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditCallback != null) {
                    mEditCallback.setEditText(mEditTextEt.getText().toString());
                }
                mPopupWindow.dismiss();
            }
        });

        // Zero means no colour was given, so the buttons keep their layout colours. As a result, a
        // colour value of exactly 0 cannot be applied this way.
        if (mTextColor != 0) {
            mLeftBtn.setTextColor(mTextColor);
            mRightBtn.setTextColor(mTextColor);
        }

        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_fade_style);
        mPopupWindow.setOutsideTouchable(true);
        // Focusable is needed so the EditText inside the pop-up can receive keyboard input.
        mPopupWindow.setFocusable(true);
        // Every way of closing the pop-up ends here, including buttons, the background view and
        // outside touches, so the soft keyboard is hidden in each case.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SoftInputUtil.hideSoftInputMode(mContext, mEditTextEt);
            }
        });
    }

    /**
     * The cast requires mContext to be an Activity. A plain Context throws ClassCastException
     * here.
     */
    public void show() {
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public interface EditCallback {
        public void setEditText(String editContent);
    }

}
