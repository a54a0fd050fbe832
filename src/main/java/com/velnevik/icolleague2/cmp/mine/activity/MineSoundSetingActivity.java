/*
 * Shows the sound and vibration switches for messages, backed by the message controller that
 * ICContext returns. On start it reads both settings under the keys "sound" and "vibration" and
 * ticks the checkboxes to match. Each click writes that checkbox's new state back under the same
 * key. When no controller is available it shows a data-exception toast, and clicks do nothing.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.utils.context.ICContext;

/**
 * @ClassName MineSoundSetingActivity
 * @Description 声音设置页面
 */

public class MineSoundSetingActivity extends BaseActivity {

    private TextView mTitleTv;
    private CheckBox soundToggleBtn,vibrationToggleBtn;
    /**
     * Values read once in initData and used only to set the checkboxes; clicks do not update them.
     */
    private boolean mIsOpenSound;//是否打开声音
    private boolean mIsOpenvibration;//是否打开震动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting_sound);
        // initView must come first, because initListeners and initData both use the checkboxes it
        // looks up.
        initView();
        initListeners();
        initData();
        showBackButton();
    }

    private void initListeners() {
        // When onClick runs, isChecked already holds the toggled state, so the value saved is the
        // one now displayed.
        soundToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(ICContext.getInstance().getMessageController()!= null){
                  ICContext.getInstance().getMessageController().setSoundAndVibration(MineSoundSetingActivity.this,"sound",soundToggleBtn.isChecked());
              }
            }
        });
        vibrationToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ICContext.getInstance().getMessageController()!= null){
                    ICContext.getInstance().getMessageController().setSoundAndVibration(MineSoundSetingActivity.this,"vibration", vibrationToggleBtn.isChecked());
                }
            }
        });
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText(R.string.mine_title_sound_setting);
        soundToggleBtn = (CheckBox) findViewById(R.id.sound_toggle);
        vibrationToggleBtn = (CheckBox)findViewById(R.id.vibration_toggle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Without a controller, both checkboxes keep their layout defaults and only the toast is
     * shown.
     */
    private void initData(){
        if (ICContext.getInstance().getMessageController()!=null){
            mIsOpenSound = ICContext.getInstance().getMessageController().getSoundAndVibration(this, "sound");
            mIsOpenvibration = ICContext.getInstance().getMessageController().getSoundAndVibration(this, "vibration");
            soundToggleBtn.setChecked(mIsOpenSound);
            vibrationToggleBtn.setChecked(mIsOpenvibration);
        }else{
            Toast.makeText(this,R.string.mine_toast_data_exception,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MineSoundSetingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
