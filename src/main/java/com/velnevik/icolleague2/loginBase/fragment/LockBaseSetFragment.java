/*
 * Shared base for the fragments where a user sets a lock password. onCreate reads the user id and
 * the reset flags from the arguments. initView binds the prompt, the version label and the two
 * bottom buttons, and initData then styles and wires those buttons, so subclasses must call
 * initView first. Subclasses run a two-step entry in which mCurrentPwd holds the first entry until
 * it is confirmed. They also override the empty hooks reset, cancel, verifySuccess, setPinSuccess
 * and verifyFail, which callers invoke once the callback has answered.
 */
package com.velnevik.icolleague2.loginBase.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.loginBase.LockCallback;
import com.velnevik.icolleague2.loginBase.R;
import com.velnevik.icolleague2.loginBase.util.ICLockManager;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.PinConfigBean;

/**
 * 手势密码、解锁密码、数字密码设置Fragmemt的Base类
 */
public class LockBaseSetFragment extends BaseFragment {
    protected Activity activity;
    /**
     * 底部布局
     */
    protected LinearLayout bottomLayout;
    /**
     * Attempts left for checking the previous password; subclasses decrement it in verifyFail,
     * starting from 3.
     */
    protected int mUnlockCount = 3;
    /**
     * 用于显示提示消息
     */
    protected TextView mPromptView;
    protected String mUserId;
    protected LockCallback callBack;
    /**
     * Comes from the arguments; subclasses combine it with isResetPassword to decide whether the
     * old password must be checked before a new one is accepted.
     */
    protected boolean isUnVerifyOld;
    protected boolean isResetPassword;
    /**
     * 显示版本号布局
     */
    protected TextView versionTv;
    protected Button resetBtn;
    /**
     * 约定密码点的位数，默认是4位
     */
    protected int POINT_NUM = 4;
    /**
     * 用于存放设置锁屏密码时，输入的第一次密码
     */
    protected String mCurrentPwd = "";
    /**
     * 指示当前是否需要验证原来密码
     */
    protected boolean mNeedVerifyPreviousPassword = false;
    /**
     * Divider shown together with resetBtn after a first entry and hidden again when reset is
     * pressed.
     */
    protected TextView mLineView;
    protected Button changePwdbtn;

    public int getPOINT_NUM() {
        return POINT_NUM;
    }

    public void setPOINT_NUM(int pOINT_NUM) {
        POINT_NUM = pOINT_NUM;
    }

    public int getmUnlockCount() {
        return mUnlockCount;
    }

    public void setmUnlockCount(int mUnlockCount) {
        this.mUnlockCount = mUnlockCount;
    }

    public void setCallBack(LockCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept because the version lookup, toasts and string lookups go through it; it is cleared
        // in onDestroy.
        activity = getActivity();
        // Without arguments the user id stays null and both flags stay false.
        if (getArguments() != null) {
            mUserId = getArguments().getString("userId");
            isUnVerifyOld = getArguments().getBoolean("isUnVerifyOld");
            isResetPassword = getArguments().getBoolean("isResetPassword");
        }
    }

    /**
     * 初始化控件
     *
     * @param rootView
     */
    protected void initView(View rootView) {
        // These views must be bound before initData, which sets text colors, labels and listeners
        // on resetBtn and changePwdbtn.
        bottomLayout = rootView.findViewById(R.id.set_password_bottom_layout);
        mPromptView = (TextView) rootView.findViewById(R.id.prompt_tv);
        versionTv = rootView.findViewById(R.id.curr_version);

        versionTv.setText("V" + PackageUtils.getVersionName(activity));

        resetBtn = rootView.findViewById(R.id.setting_reset);
        mLineView = rootView.findViewById(R.id.line);
        changePwdbtn = rootView.findViewById(R.id.setting_change_pwd_type);
    }

    protected void initData() {
        // Styling from cached app data and the pin config XML is optional. Any exception here,
        // such as Color.parseColor rejecting a bad color string, is printed and the layout
        // defaults are kept, and the listeners below are still attached.
        try {
            String pinTextColor = CacheUtil.getInstance().getAppData("pin-text-color");
            if (!TextUtils.isEmpty(pinTextColor)) {
                int textColor = Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
                changePwdbtn.setTextColor(textColor);
                resetBtn.setTextColor(textColor);
            }
            PinConfigBean bean = new ParseXmlFile().parsePinConfigBeanXml(getActivity());
            // A configured label replaces the layout text only when it is non-empty.
            if (!TextUtils.isEmpty(bean.settingLockRightText)) {
                changePwdbtn.setText(bean.settingLockRightText);
            }
            if (!TextUtils.isEmpty(bean.settingLockLeftText)) {
                resetBtn.setText(bean.settingLockLeftText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        changePwdbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is passed along so the lock-type dialog can report the user's
                // choice back through it.
                ICLockManager.getInstance().showChangeLockTypeDialog(getActivity(), callBack);
            }
        });
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset is the subclass hook. Clearing mCurrentPwd afterwards sends the flow back
                // to the first-entry step, and hiding the button and divider undoes what a first
                // entry showed.
                reset();
                mCurrentPwd = "";
                resetBtn.setVisibility(View.GONE);
                mLineView.setVisibility(View.GONE);
            }
        });
    }

    protected void reset() {

    }

    public void cancel() {

    }

    /**
     * Error prompts are red and others dark gray (#333333). Nothing happens once onDestroy has
     * cleared mPromptView.
     */
    public void showPrompt(String inputString, boolean isError) {
        if (mPromptView != null) {
            mPromptView.setVisibility(View.VISIBLE);
            mPromptView.setText(inputString);
            if (isError) {
                mPromptView.setTextColor(Color.RED);
            } else {
                mPromptView.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * Same as the String overload, but takes a string resource id.
     */
    public void showPrompt(int inputString, boolean isError) {
        if (mPromptView != null) {
            mPromptView.setVisibility(View.VISIBLE);
            mPromptView.setText(inputString);
            if (isError) {
                mPromptView.setTextColor(Color.RED);
            } else {
                mPromptView.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * Empty hooks that subclasses override; callers use them to report what the callback did with
     * a verified or stored password.
     */
    public void verifySuccess() {

    }

    public void setPinSuccess() {

    }

    public void verifyFail(boolean needCount) {

    }

    @Override
    public void onDestroy() {
        // References to the prompt, layout, activity, user id and callback are dropped so the
        // fragment stops holding them after destruction.
        mPromptView = null;
        bottomLayout = null;
        activity = null;
        mUserId = null;
        callBack = null;
        super.onDestroy();
    }
}
