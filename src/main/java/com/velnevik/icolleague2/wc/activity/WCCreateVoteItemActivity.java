/*
 * Edits the text of one vote option and returns it with its index. initData fills the box from the
 * "voteItem" extra, caps typing at 60 characters and opens the keyboard. onSure checks the text,
 * normalises its whitespace and returns it with the "position" extra, so the caller can put it
 * back in the same slot, then closes the screen.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.wc.R;

/**
 * 我的笔记创建投票界面
 *
 */
public class WCCreateVoteItemActivity extends BaseActivity {
    private EditText mCreateVoteItemEdit;
    private TextView mTitleTv, mSureTv;
    private int position;//投票项位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_create_vote_item);
        initView();
        initData();
        showBackButton();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mSureTv = (TextView) findViewById(R.id.header_bar_tv_more);
        mSureTv.setText(R.string.base_label_sure);
        mSureTv.setVisibility(View.VISIBLE);
        mCreateVoteItemEdit = (EditText) findViewById(R.id.wc_create_vote_item_edit);
    }

    private void initData() {
        String vote = getIntent().getStringExtra("voteItem");
        // Defaults to 0 when the caller gives no position.
        position = getIntent().getIntExtra("position", 0);
        mTitleTv.setText(R.string.wc_title_vote_item);
        if (!TextUtils.isEmpty(vote)) {
            mCreateVoteItemEdit.setText(vote);
            // Places the cursor after the existing text.
            mCreateVoteItemEdit.setSelection(vote.length());
        }

        mCreateVoteItemEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newContent = mCreateVoteItemEdit.getText().toString();
                int MAX_TEXT_LENGTH = 60;
                // Over 60 characters, the text is cut to the first 60, the cursor is set at the
                // end and a toast is shown. The setText call re-enters this listener with 60
                // characters and stops there.
                if (newContent.length() > MAX_TEXT_LENGTH) {
                    mCreateVoteItemEdit.setText(newContent.substring(0, MAX_TEXT_LENGTH));
                    mCreateVoteItemEdit.setSelection(MAX_TEXT_LENGTH);
                    Toast.makeText(WCCreateVoteItemActivity.this,
                            getString(R.string.base_toast_over_max_count_num, getString(R.string.wc_toast_content), MAX_TEXT_LENGTH),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                onSure();
            }
        });
        // Focus and the keyboard are requested at once, so the user can type without tapping the
        // box.
        showSoftInput();
    }

    private void showSoftInput() {
        mCreateVoteItemEdit.requestFocus();
        SoftInputUtil.showSoftInputMode(this, mCreateVoteItemEdit);
    }

    private void hideSoftInput() {
        SoftInputUtil.hideSoftInputMode(this, mCreateVoteItemEdit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard whenever the screen leaves the foreground.
        hideSoftInput();
    }

    /**
     * 完成按钮事件处理
     */
    private void onSure() {
        String voteItem = mCreateVoteItemEdit.getText().toString();
        // Empty text is refused with a toast and the screen stays open. No trim is done here, so
        // text made only of spaces passes this check.
        if (TextUtils.isEmpty(voteItem)) {
            DialogUtil.showCustomToast(this, getString(R.string.wc_toast_hint_vote_item), Gravity.CENTER);
            return;
        }
        if (mCreateVoteItemEdit.getText().toString().length() > 60) {
            Toast.makeText(WCCreateVoteItemActivity.this,
                    getString(R.string.base_toast_over_max_count_num, getString(R.string.wc_toast_content), 60),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String resultContentStr = voteItem;
        // Same normalisation as topic names: repeated newlines become one, and runs of 11 or more
        // whitespace characters become ten spaces.
        resultContentStr = DataUtil.getFormatByKey(resultContentStr, "\\n{2,}", "\n");
        resultContentStr = DataUtil.getFormatByKey(resultContentStr, "\\s{11,}", "          ");
        // The result carries the normalised text and the position exactly as it was received.
        Intent data = new Intent();
        data.putExtra("voteItem", resultContentStr);
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view fields are dropped once the screen is destroyed.
        this.mTitleTv = null;
        this.mSureTv = null;
        this.mCreateVoteItemEdit = null;
    }
}
