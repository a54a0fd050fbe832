/*
 * Shows the activity_wc_restore2 layout as a full-width window with wrapped height, and tapping
 * bag_view_iv closes it. setTextChangeListen is offered to subclasses and caps an EditText at
 * 10000 characters, cutting off any excess.
 */
package com.velnevik.icolleague2.wc.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emotion.FaceViewPagerManager;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.WCMsgCommentBean;

/**
 * 微小圈添加评论界面
 */
public class WCRestore2Activity extends BaseActivity {

    private WCMsgCommentBean bean;

    private int commentUserId;//被评论人员id
    private String mCommentUserName;//被评论人员名称
    private int mCommentId;

    private int type;

    private long mMsgId;


    private FaceViewPagerManager facePagerManager;
    private int userid;// 当前用户id

    private int fromRequestCode;

    private boolean WC_INTENT_ACTION;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_restore2);
        // Called after setContentView to make the window full width with wrapped height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.bag_view_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });

    }


    /**
     * 限制输入内容长度
     *
     **/
    protected void setTextChangeListen(final EditText mSendContentEdit) {
        // If the editor is null, no watcher is attached.
        if (mSendContentEdit != null) {//如果编辑框不为空则监听编辑框的内容变化
            mSendContentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {

                    // Reads the editor's current text instead of the callback argument.
                    String contentTemp = mSendContentEdit.getText().toString();

                    // If a paste brings the text to 10005 characters, it keeps the first 10000,
                    // moves the cursor to the end and shows a toast with the label and the limit.
                    // The setText call triggers this callback again, but the length is now 10000,
                    // so it does not repeat.
                    if (contentTemp.length() > 10000) {
                        // 微小圈内容字数不超过10000个字
                        mSendContentEdit.setText(contentTemp.substring(0, 10000 ));
                        mSendContentEdit.setSelection(10000 );
                        Toast.makeText(WCRestore2Activity.this, getString(R.string.base_toast_over_max_count_num, getString(R.string.wc_toast_content), 10000), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }






}
