/*
 * Shared base for fragments that check an entered lock password. onCreate takes the lock user id
 * from LockCache. initView binds the version label, the prompt and the forget-password button, and
 * initData styles that button and wires it to a confirmation dialog. mUnlockCount holds the
 * attempts left, and whenever it is below 3 a red prompt shows that number. Subclasses collect the
 * password, pass it to the callback and override verifySuccess, verifyFail and cancel.
 */
package com.velnevik.icolleague2.loginBase.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.loginBase.LockCallback;
import com.velnevik.icolleague2.loginBase.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.PinConfigBean;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

/**
 * 用于手势密码、数字密码、解锁密码验证Fragment的Base类
 */
public class LockBaseVerifyFragment extends BaseFragment {

    /**
     * 版本号控件
     */
    protected TextView versionTv;
    /**
     * 用于显示锁屏状态的提示信息
     */
    protected TextView mPromptView;
    /**
     * With the default of 3 no remaining-chances prompt appears until a lower count is set.
     */
    protected int mUnlockCount = 3;
    protected String mUserId;
    /**
     * 约定密码点的位数，默认是4位
     */
    protected int POINT_NUM = 4;
    protected boolean mNeedVerifyPreviousPassword = false;
    protected Activity activity;
    protected Button resetBtn;
    protected LockCallback callBack;

    public void setCallBack(LockCallback callBack) {
        this.callBack = callBack;
    }

    public int getPOINT_NUM() {
        return POINT_NUM;
    }

    public void setPOINT_NUM(int pOINT_NUM) {
        POINT_NUM = pOINT_NUM;
    }


    /**
     * Setting, for example, 2 shows the red remaining-chances prompt at once, but only after
     * onCreate has set activity. Otherwise initData shows it later from the stored value.
     */
    public void setmUnlockCount(int mUnlockCount) {
        this.mUnlockCount = mUnlockCount;
        if (this.mUnlockCount < 3) {
            if (activity != null) {
                showPrompt(String.format(activity.getString(R.string.loginBase_label_ic_chance_count), this.mUnlockCount), true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The user id comes from the lock cache, not from the fragment arguments.
        mUserId = LockCache.getLockUserId(getActivity());
    }

    protected void initView(View rootView) {
        versionTv = rootView.findViewById(R.id.curr_version);
        versionTv.setText("V" + PackageUtils.getVersionName(activity));
        mPromptView = (TextView) rootView.findViewById(R.id.prompt_tv);
        resetBtn = (Button) rootView.findViewById(R.id.forget_pwd);
    }

    protected void initData(){
        // The listener is attached only when the layout has a forget_pwd button.
        if (resetBtn != null) {
            resetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgetPwd();
                }
            });
        }
        // Any exception while styling is printed and the layout defaults are kept.
        try {
            String pinTextColor = CacheUtil.getInstance().getAppData("pin-text-color");
            if (!TextUtils.isEmpty(pinTextColor)) {
                int textColor = Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
                resetBtn.setTextColor(textColor);
            }
            PinConfigBean bean = new ParseXmlFile().parsePinConfigBeanXml(getActivity());
            if (!TextUtils.isEmpty(bean.unlockText)) {
                resetBtn.setText(bean.unlockText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows the low-count prompt now that the prompt view exists, which covers a count set
        // before the view was built.
        if (mUnlockCount < 3) {
            showPrompt(String.format(activity.getString(R.string.loginBase_label_ic_chance_count), mUnlockCount), true);
        }
    }

    public void cancel() {

    }

    /**
     * 弹出重新登录确认框
     */
    public void forgetPwd() {
        // Confirming dismisses the dialog and reports forgetPwd to the callback if one is set;
        // cancelling only dismisses it.
        final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(R.string.base_dialog_warnning);
        builder.setMessage(R.string.loginBase_hint_login_again);
        builder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.forgetPwd();
                }
            }
        }).setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    /**
     * Always uses the non-error color. Unlike the other overload it has no null check, so it must
     * only be called after initView.
     */
    public void showPrompt(int inputString) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(inputString);
        mPromptView.setTextColor(Color.parseColor("#333333"));
    }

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
     * Empty hooks; subclasses override them to react to the callback's verdict on a submitted
     * password.
     */
    public void verifySuccess() {

    }

    public void verifyFail(boolean needCount) {

    }
}
