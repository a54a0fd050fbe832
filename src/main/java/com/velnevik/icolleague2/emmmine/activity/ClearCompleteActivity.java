package com.velnevik.icolleague2.emmmine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;

/**
 * 清理完成界面
 */
public class ClearCompleteActivity extends BaseActivity {

    private Button completeBtn;
    private RelativeLayout headerBarLayout;

    /**
     * The complete button is looked up under the id start_scan_virus_btn.
     */
    public void initView() {
        completeBtn = (Button) findViewById(R.id.start_scan_virus_btn);
        headerBarLayout = (RelativeLayout) findViewById(R.id.title);
    }

    public void initData() {
        showBackButton();
        setTitle(getResources().getString(R.string.emm_setting_clean_up));
        headerBarLayout.setBackgroundResource(R.color.scan_finish_bg_color);
    }

    public void initListeners() {
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound before initData and initListeners run, because both use them
        // without null checks.
        setContentView(R.layout.emm_activity_clear_complete);
        initView();
        initData();
        initListeners();
    }
}
