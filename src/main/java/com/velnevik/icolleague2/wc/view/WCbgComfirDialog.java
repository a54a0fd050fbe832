package com.velnevik.icolleague2.wc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.activity.WCSettingBgActivity;

/**
 * 点击工作圈封面弹出的底部菜单：更换封面（进入 WCSettingBgActivity）或取消
 */
public class WCbgComfirDialog extends Dialog {

    private final Context mContext;
    private final String mTitle;

    /**
     * @param title 菜单上方的提示，空则不显示
     */
    public WCbgComfirDialog(Context context, String title) {
        super(context, R.style.ActionSheetDialog);
        this.mContext = context;
        this.mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);

        if (!TextUtils.isEmpty(mTitle)) {
            TextView titleTv = new TextView(mContext);
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setText(mTitle);
            layout.addView(titleTv);
        }
        Button settingBtn = new Button(mContext);
        settingBtn.setText(R.string.wc_title_setting_bg);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, WCSettingBgActivity.class));
                dismiss();
            }
        });
        layout.addView(settingBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button cancelBtn = new Button(mContext);
        cancelBtn.setText(R.string.base_label_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(cancelBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = mContext.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(params);
    }
}
