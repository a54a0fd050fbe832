/*
 * Lets the user store a path through EMMLoginDataUtil and then sync it with
 * EMMFileUtil.sycPhotoFile. Whether the EditText is enabled also sets the screen's mode. Enabled
 * means editing, with the button showing its save text in black. Disabled means the stored path is
 * locked, with the button showing its modify text in red. initData picks the starting mode from
 * the stored path, the save/modify listener switches between the two modes, and the sync button
 * acts only in locked mode.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanretia.base.util.EMMFileUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.R;

public class EMMGetPhotoByPathActivity extends BaseActivity {
    private EditText mPathEdit;
    /**
     * mSaveOrModify either saves and locks the path or unlocks it for editing; mSynch starts the
     * sync.
     */
    private Button mSaveOrModify,mSynch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_get_photo);
        showBackButton();
        initView();
        initData();
        initListener();
    }

    private void initView(){
        mPathEdit = (EditText) findViewById(R.id.emm_get_photo_et);
        mSaveOrModify = (Button) findViewById(R.id.emm_get_photo_confirm);
        mSynch = (Button) findViewById(R.id.emm_get_photo_now);
    }

    private void initData(){
        setTitle("背夹图片设置");
        EMMLoginDataUtil instance = EMMLoginDataUtil.getInstance(this);
        final String bjPhotoPath = instance.getBJPhotoPath();
        // A stored path starts the screen locked and an empty one starts it editable; isEmpty() is
        // called directly, so getBJPhotoPath must return a non-null string.
        if(!bjPhotoPath.isEmpty()){
            mPathEdit.setText(bjPhotoPath);
            mPathEdit.setEnabled(false);
            mSaveOrModify.setTextColor(getResources().getColor(R.color.color_red));
            mSaveOrModify.setText("修改");
        }else{
            mPathEdit.setEnabled(true);
            mPathEdit.setCursorVisible(true);
            mSaveOrModify.setText("保存");
            mSaveOrModify.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void initListener(){
        mSaveOrModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles between the two modes. Locking needs a non-empty path and
                // saves it; unlocking has no check.
                if(mPathEdit.isEnabled()){
                    // An empty field is refused with a toast, so an empty path is never stored or
                    // locked.
                    if(mPathEdit.getText().toString().isEmpty()){
                        Toast.makeText(EMMGetPhotoByPathActivity.this,"请填写相关路径后再点击保存！",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The path is written to storage before the field is locked, so the stored
                    // value always matches the locked text.
                    EMMLoginDataUtil.getInstance(EMMGetPhotoByPathActivity.this).setBJPhotoPath(mPathEdit.getText().toString());
                    mPathEdit.setEnabled(false);
                    mPathEdit.setCursorVisible(false);
                    mSaveOrModify.setText("修改");
                    mSaveOrModify.setTextColor(getResources().getColor(R.color.color_red));
                }else{
                    mPathEdit.setEnabled(true);
                    mPathEdit.setCursorVisible(true);
                    mSaveOrModify.setText("保存");
                    mSaveOrModify.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });
        mSynch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In editing mode the text may differ from the stored path, so sync is refused
                // until the path has been saved and locked.
                if(mPathEdit.isEnabled()){
                    Toast.makeText(EMMGetPhotoByPathActivity.this,"请保存路径后再执行同步操作！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both ways into locked mode need a non-empty path, so this check is a second
                // guard on the same rule.
                if(TextUtils.isEmpty(mPathEdit.getText().toString())){
                    Toast.makeText(EMMGetPhotoByPathActivity.this,"未填写任何路径，无法同步！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is cancelled as soon as sycPhotoFile returns, so it stays up only
                // while that call runs on this thread.
                DialogUtil.getInstance().showProgressDialog(EMMGetPhotoByPathActivity.this);
                EMMFileUtil.sycPhotoFile(EMMGetPhotoByPathActivity.this,mPathEdit.getText().toString(),true);
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });
    }

}
