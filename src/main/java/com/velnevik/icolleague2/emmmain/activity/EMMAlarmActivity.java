/*
 * Information-only screen for the one-touch alarm feature: it inflates its layout, makes the
 * system bars translucent, and fills a title and a description. Nothing here sets off an alarm.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnevik.icolleague2.emmmain.R;

/**
 * 一键报警界面
 */
public class EMMAlarmActivity extends LauncherBaseActivity {
    private TextView mTitleTv;
    private TextView mAlarm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_alarm);
        // Window flags are added after the content is set.
        setFullScreen();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        // Both ids must exist in emm_activity_alarm, or findViewById returns null and setText
        // throws.
        mTitleTv = (TextView) findViewById(R.id.emm_left_tv_title);
        mAlarm = (TextView) findViewById(R.id.emm_one_touch_tv);
        mTitleTv.setText("一键报警");
        mAlarm.setText("一键报警：通过MDM管控，当狱警在监区内时，短按音量键，系统会自动打开警用手机的摄像头并录像，指挥中心会收到报警现场额视频消息。");
    }

    private void setFullScreen() {
        // Translucent bars are applied only on API 19 and above; older devices keep their default
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
