/*
 * Collects free-text feedback and sends it with EMMRequest.requestFeedBack. If the log checkbox is
 * ticked, it also zips the app's log folder and uploads it. The title comes from the "title"
 * extra, with the feedback string as a fallback. A TextWatcher shows how many of 400 characters
 * remain. The feedback request and the log upload are started one after the other without
 * chaining, so the upload goes ahead whatever the feedback result.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanretia.base.entity.EMMEntity;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.log.util.EMMLogContants;
import com.lanretia.tools.EMMRequest;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.impl.EMMCallbackImpl;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.GzipUtil;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类介绍：反馈
 */
public class EMMFeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText mInput;
    private TextView mLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_feed_back);
        if(TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            setTitle(getString(R.string.mine_feedback));
        }else{
            setTitle(getIntent().getStringExtra("title"));
        }
        showBackButton();
        iniView();
        setLimit();
    }

    private void iniView() {
        mInput = (EditText) findViewById(R.id.feed_back_input);
        mLimit = (TextView) findViewById(R.id.feed_back_input_limit);
    }

    private void setLimit() {
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    // An empty field shows the hint text instead of a number; otherwise the
                    // counter shows 400 minus the length, so 25 characters show "375".
                    mLimit.setText(getString(R.string.feed_back_limit));
                } else {
                    mLimit.setText(400 - s.length() + "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the submit view triggers sending; clicks from any other id are ignored.
        if (v.getId() == R.id.feed_back_submit) {
            submit();
        }
    }


    private boolean isUploadLog(){
        // The checkbox is read when submit runs, not when it is ticked.
        return ((CheckBox)findViewById(R.id.feed_back_log)).isChecked();
    }

    private void submit() {
        // Empty input only shows a toast; nothing is sent and the log checkbox is not consulted.
        if (!TextUtils.isEmpty(mInput.getText().toString())) {
            EMMRequest.requestFeedBack(this, mInput.getText().toString(), new EMMCallbackImpl(this) {
                @Override
                public void onSuccess(EMMEntity emmEntity) {
                    super.onSuccess(emmEntity);
                    // The input is cleared only on success, so after a failure the text stays in
                    // the field.
                    mInput.setText("");
                    DialogUtil.showToast(EMMFeedBackActivity.this, getString(R.string.feed_back_success));
                }

            });
            if(isUploadLog()){
                final File file = new File(EMMLogContants.PATH_LOG_DEBUG + "iclog.zip");
                // Zipping runs on the calling thread and finishes before uploadLog is started; the
                // call to uploadLog passes no file path here.
                GzipUtil.zipFolder(LogUtil.getInstance().getLogConfig().getDefaultLogPath(), file.getAbsolutePath());
                EMMRequest.uploadLog(this, new EMMCallbackImpl(this) {
                    @Override
                    public void onSuccess(EMMEntity emmEntity) {
                        try {
                            DialogUtil.showToast(EMMFeedBackActivity.this, getString(R.string.upload_log_success));
                            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                            Date date = new Date(System.currentTimeMillis());
                            String time = sDateFormat.format(date);
                            // Stores the upload time as a formatted string in the login data.
                            EMMLoginDataUtil.getInstance(EMMFeedBackActivity.this).setEMMLogUploadTime(time);
                            DebugLogger.log(3, "uploadLog", "日志成功上传！");
                            // After a successful upload, the zip and the files in the log folder
                            // are deleted, so the next upload contains only logs written after
                            // this one.
                            file.delete();
                            FileUtil.deleteFiles(LogUtil.getInstance().getLogConfig().getDefaultLogPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorcode, String errormsg) {
                        DialogUtil.showToast(EMMFeedBackActivity.this, getString(R.string.upload_log_failure));
                    }

                    // These empty overrides replace whatever the base callback does for errors and
                    // start, so no message or progress is shown for them.
                    @Override
                    public void onError(String errormsg) {
                    }

                    @Override
                    public void onStart() {
                    }

                });
            }
        } else {
            DialogUtil.showToast(this, getString(R.string.feed_back_toast_empty));
        }
    }

    public static void launch(Context context,String title){
        Intent intent = new Intent(context,EMMFeedBackActivity.class);
        // NEW_TASK allows starting from a non-activity context; onCreate reads the title extra and
        // falls back to the default when it is empty.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }
}
