/*
 * Lets the user rename a circle, with the name capped at 30 characters, and sends the new name to
 * the server. initData fills the field from the "wcName" extra, shows the counter and opens the
 * keyboard. The text watcher trims any overflow and keeps the counter current. The save button
 * hides the keyboard and calls onSave, which checks the name, tidies its whitespace and sends
 * EditWCRequest. success returns the sent name under "wcName" with RESULT_OK when the server code
 * is "1000"; fail only re-enables saving.
 */
package com.velnevik.icolleague2.wc.activity;

import android.app.Activity;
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

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.EditWCRequest;
import com.velnevik.icolleague2.wcservice.response.WCSelectResponse;

import okhttp3.Response;

/**
 * 修改圈子名称
 *
 */
public class WCModifyWCNameActivity extends BaseActivity implements NetWorkCallback {
    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mSaveTv;
    private EditText mModifyWcNameEdit;
    private TextView mNumTv;

    /**
     * Circle id from the intent; it is -1 when the caller passes none, and it is sent as is.
     */
    private int mWcId;
    /**
     * Starts as the name passed in. onSave overwrites it with the whitespace-tidied text actually
     * sent, and that is what goes back to the caller.
     */
    private String wcName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_modify_name);
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化View的控制类
     */
 	private void initView() {
        mBackTv= (TextView) this.findViewById(R.id.header_bar_tv_back);
        mTitleTv= (TextView) this.findViewById(R.id.header_bar_tv_title);
         mSaveTv= (TextView) this.findViewById(R.id.save_tv);
        this. mNumTv = (TextView) findViewById(R.id.numTv);
        mModifyWcNameEdit = (EditText) this.findViewById(R.id.wc_modify_wcname_edit);
	}
	
	/**
     * 初始化数据
     */
	private void initData() {
        mWcId = getIntent().getIntExtra("wcId",-1);
        wcName = getIntent().getStringExtra("wcName");
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                finish();
            }
        });
		mTitleTv.setText(R.string.wc_title_wc_editname);
        if(!TextUtils.isEmpty(wcName)){
            mModifyWcNameEdit.setText(wcName);
        }
        // The counter reads "length/30"; for example a five-letter name shows "5/30".
        mNumTv.setText(mModifyWcNameEdit.getText().toString().length()+"/30");

        showSoftInput();

	}

    /**
     * 初始化监听事件
     */
    private void initListener() {
        mSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                onSave();
            }
        });
        mModifyWcNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String  textStr= mModifyWcNameEdit.getText().toString();
                // Calling setText here fires this watcher again; that second pass sees exactly 30
                // characters and only updates the counter. For example, pasting 35 characters
                // keeps the first 30, puts the cursor at the end and shows the limit toast.
                if(textStr.length() > 30){
                    //检测到超过输入字数，将子字符串截取后再赋给文本框
                    mModifyWcNameEdit.setText(textStr.substring(0,30));
                    //将光标直接移到输入框尾部
                    mModifyWcNameEdit.setSelection(30);
                    Toast.makeText(WCModifyWCNameActivity.this, getString(R.string.base_toast_over_max_count_num,getString(R.string.wc_toast_content_wc_name),30), Toast.LENGTH_SHORT).show();
                }
                mNumTv.setText(mModifyWcNameEdit.getText().toString().length()+"/30");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 显示软件盘
     */
    private void showSoftInput() {
        // The field takes focus before the keyboard is opened, so typing goes into it.
        mModifyWcNameEdit.requestFocus();
        // 打开手机的软键盘
        SoftInputUtil.showSoftInputMode(this,mModifyWcNameEdit);
    }


    /**
     * 隐藏软件盘
     */
    private void hideSoftInput() {
        SoftInputUtil.hideSoftInputMode(this,mModifyWcNameEdit);

    }

    /**
     * 保存
     */
    private void onSave(){
        String textStr = mModifyWcNameEdit.getText().toString();
        wcName=textStr;
        // Only a truly empty field is refused here; text made only of spaces passes this check.
        if("".equals(textStr) || TextUtils.isEmpty(textStr)){
            DialogUtil.showCustomToast(this, this.getString(R.string.wc_hint_et_wc_name), Gravity.CENTER);
            return;
        }
        // Checks the length again at save time, so nothing over 30 characters is sent.
        if(textStr.length()>30){
            Toast.makeText(this, getString(R.string.base_toast_over_max_count_num,getString(R.string.wc_toast_content_wc_name),30), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetWorkUtil.isNetworkConnected(WCModifyWCNameActivity.this)) {
            DialogUtil.showCustomToast(this, getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
            return;
        }
        // Saving is disabled until success or fail re-enables it, so repeated taps cannot send the
        // same request twice.
        this.mSaveTv.setEnabled(false);
        //加载进度框
        DialogUtil.getInstance().showProgressDialog(this);
         //先合并连续换行符，再压缩过长的空白字符序列
         textStr = DataUtil.getFormatByKey(textStr,"\\n{2,}","\n");
         // Replaces any run of 11 or more whitespace characters with 10 spaces; for example, 15
         // spaces become 10 spaces. The text sent can therefore be shorter than the text that was
         // checked.
         textStr = DataUtil.getFormatByKey(textStr,"\\s{11,}","          ");
         wcName=textStr;
         // The request carries the circle id and the tidied name, and the activity receives the
         // reply as the callback.
         EditWCRequest request= new EditWCRequest(mWcId,textStr);
        ICWCNetWork.getInstance().sendRequest(request, this);
    }

    @Override
    public void success(final String responseString, final Response response, Object... tag) {

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                // The button is re-enabled before any early return, so it recovers even when the
                // body is empty or cannot be parsed.
                WCModifyWCNameActivity.this.mSaveTv.setEnabled(true);
                if(TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    if(response==null || response.request()==null){
                        return;
                    }
                    String tagName=response.request().tag().toString();
                    switch (tagName) {
                        case "EditWCRequest":
                            //更改圈子名称
                            WCSelectResponse infoResponse = new Gson().fromJson(responseString, WCSelectResponse.class);
                            if(infoResponse!=null){
                                // The server's message is shown whatever the code; only code
                                // "1000" sends the result back and closes the screen.
                                DialogUtil.showCustomToast(WCModifyWCNameActivity.this, infoResponse.message, Gravity.CENTER);
                                if(TextUtils.equals(infoResponse.code, "1000")){
                                    Intent intent= new Intent();
                                    intent.putExtra("wcName",wcName);
                                    setResult(Activity.RESULT_OK,intent);
                                    WCModifyWCNameActivity.this.finish();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void fail(int failType, final String reason, Object... tag) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                // After a failure the dialog closes and the user can tap save again; no message is
                // shown.
                WCModifyWCNameActivity.this.mSaveTv.setEnabled(true);
            }
        });

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the network observer under its own class key.
        NetWorkObserver.getInstance().removeObserver(this, WCModifyWCNameActivity.class);
        this.mBackTv = null;
        this.mTitleTv = null;
        this.mSaveTv = null;
        this.mModifyWcNameEdit = null;
        this.wcName = null;
    }
}
