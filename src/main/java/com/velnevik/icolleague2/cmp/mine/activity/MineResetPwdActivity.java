/*
 * Lets the user change their password by typing the old one and the new one twice, checking the
 * input locally, then sending a MineResetPwdRequest through NetWork with this activity as the
 * callback. The reply comes back through success or fail, and both switch to the UI thread before
 * touching views. On a "1000" reply code the new password is cached and the screen closes. Each of
 * the three fields has an eye icon that appears once the field has text. A tap on the icon shows
 * the field in plain text, and mHandler masks it again after 3000 ms unless the icon is tapped
 * first.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.cmp.mine.service.request.MineResetPwdRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 修改密码
 *
 */

public class MineResetPwdActivity extends BaseActivity implements NetWorkCallback {

    private TextView mTitleTv;
    private EditText mPwdEt;
    private EditText mPwdEt2;
    private EditText mPwdOld;
    private ImageView mOldPwdIv;
    /**
     * True while the matching field is shown in plain text. Each eye click flips its flag, and
     * mHandler sets it back to false when the timed re-mask fires, so the next tap shows the text
     * again.
     */
    private boolean showOldPwdText;
    private boolean showNewPwdText;
    private boolean showNew2PwdText;
    private ImageView mNewPwdIv;
    private ImageView mNew2PwdIv;

    /**
     * A null context is ignored, so nothing is started.
     */
    public static void launch(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, MineResetPwdActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_reset_pwd);

        // Must run before the title is set, because mTitleTv is only assigned inside findViews.
        findViews();
        showBackButton();

        mTitleTv.setText(R.string.mine_title_reset_pwd);
    }

    private void findViews() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mPwdOld = (EditText) findViewById(R.id.pwd_old_et);
        mPwdEt = (EditText) findViewById(R.id.pwd_new_et);
        mPwdEt2 = (EditText) findViewById(R.id.pwd_new2_et);
        mOldPwdIv = (ImageView) findViewById(R.id.pwd_old_show_iv);
        mNewPwdIv = (ImageView) findViewById(R.id.pwd_new_show_iv);
        mNew2PwdIv = (ImageView) findViewById(R.id.pwd_new2_show_iv);

        findViewById(R.id.reset_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        // Toggles the old-password field between masked and plain text; the old, new and confirm
        // listeners follow the same pattern with their own flag and message code.
        mOldPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops any pending auto-mask for this field, so that at most one timer is queued
                // and an earlier timer cannot re-mask right after a fresh tap.
                mHandler.removeMessages(SHOW_PWD_TEXT_OLD);
                if (showOldPwdText) {
                    // 隐藏
                    mPwdOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Moves the cursor back to the end of the text after the transformation method
                    // is swapped.
                    mPwdOld.setSelection(mPwdOld.getText().toString().length());
                    mOldPwdIv.setBackgroundResource(R.drawable.base_password_eyeclose);

                } else {
                    //显示
                    mOldPwdIv.setBackgroundResource(R.drawable.base_password_eyeopen);
                    mPwdOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPwdOld.setSelection(mPwdOld.getText().toString().length());
                    // Queues SHOW_PWD_TEXT_OLD so that mHandler masks the field again 3000 ms
                    // after it was shown.
                    Message msg2 = new Message();
                    msg2.what = SHOW_PWD_TEXT_OLD;
                    mHandler.sendMessageDelayed(msg2, 3000);
                }
                // Flipped after either branch, so the flag matches what the field now shows.
                showOldPwdText = !showOldPwdText;
            }
        });
        // Same show/hide toggle for the new-password field, using showNewPwdText and
        // SHOW_PWD_TEXT_1.
        mNewPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeMessages(SHOW_PWD_TEXT_1);
                if (showNewPwdText) {
                    // 隐藏
                    mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPwdEt.setSelection(mPwdEt.getText().toString().length());
                    mNewPwdIv.setBackgroundResource(R.drawable.base_password_eyeclose);

                } else {
                    //显示
                    mNewPwdIv.setBackgroundResource(R.drawable.base_password_eyeopen);
                    mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPwdEt.setSelection(mPwdEt.getText().toString().length());
                    Message msg2 = new Message();
                    msg2.what = SHOW_PWD_TEXT_1;
                    mHandler.sendMessageDelayed(msg2, 3000);
                }
                showNewPwdText = !showNewPwdText;
            }
        });
        // Same show/hide toggle for the confirmation field, using showNew2PwdText and
        // SHOW_PWD_TEXT_2.
        mNew2PwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeMessages(SHOW_PWD_TEXT_2);
                if (showNew2PwdText) {
                    // 隐藏
                    mPwdEt2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPwdEt2.setSelection(mPwdEt2.getText().toString().length());
                    mNew2PwdIv.setBackgroundResource(R.drawable.base_password_eyeclose);

                } else {
                    //显示
                    mNew2PwdIv.setBackgroundResource(R.drawable.base_password_eyeopen);
                    mPwdEt2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPwdEt2.setSelection(mPwdEt2.getText().toString().length());
                    Message msg2 = new Message();
                    msg2.what = SHOW_PWD_TEXT_2;
                    mHandler.sendMessageDelayed(msg2, 3000);
                }
                showNew2PwdText = !showNew2PwdText;
            }
        });

        // Shows the eye icon only while the field holds at least one character, and hides it with
        // GONE when the field is cleared to empty.
        mPwdOld.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s, which gives the same current text.
                if (mPwdOld.getText().toString().length() > 0) {
                    mOldPwdIv.setVisibility(View.VISIBLE);
                } else {
                    mOldPwdIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same visibility rule for the new-password field and its icon.
        mPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mPwdEt.getText().toString().length() > 0) {
                    mNewPwdIv.setVisibility(View.VISIBLE);
                } else {
                    mNewPwdIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same visibility rule for the confirmation field and its icon.
        mPwdEt2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mPwdEt2.getText().toString().length() > 0) {
                    mNew2PwdIv.setVisibility(View.VISIBLE);
                } else {
                    mNew2PwdIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Runs the checks in a fixed order and stops at the first failure, showing one toast: old
     * password empty, new and confirmation differ, new password empty, new equals old. The order
     * decides which message appears. For example, new "b" with confirmation "c" gets the mismatch
     * toast, while both fields empty pass the mismatch check and get the empty-new toast.
     */
    protected void onSubmit() {
        String oldPwd = mPwdOld.getText().toString();
        String pwd = mPwdEt.getText().toString();
        String pwd2 = mPwdEt2.getText().toString();

        if (TextUtils.isEmpty(oldPwd)) {
            Toast.makeText(this, R.string.mine_label_pwd_old, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.equals(pwd, pwd2)) {
            Toast.makeText(this, R.string.mine_toast_password_different, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.mine_label_pwd_new, Toast.LENGTH_SHORT).show();
            return;
        }

        // Rejects a new password that is the same as the old one, such as old "abc" with new
        // "abc".
        if (TextUtils.equals(pwd, oldPwd)) {
            Toast.makeText(this, R.string.mine_toast_password_, Toast.LENGTH_SHORT).show();
            return;
        }

        // Closes the soft keyboard of the focused view before the request goes out.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        requestChangePwd(oldPwd, pwd);
    }

    /**
     * Sends the request only when a network connection is reported; otherwise it shows a
     * check-network toast and sends nothing. The progress dialog opened here is closed by the
     * success or fail callback.
     */
    protected void requestChangePwd(String oldPwd, String newPwd) {
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            MineResetPwdRequest request = new MineResetPwdRequest(oldPwd, newPwd);
            // Passing this as the callback routes the reply to success or fail below.
            NetWork.getInstance().sendRequest(request, this);
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void success(String resultJson, final Response response, Object... extras) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Request request = response.request();
                    String tip = getString(R.string.base_toast_request_fail);
                    // tip starts as the generic request-failed text. It stays that way only if the
                    // JSON parses to null inside the matching case.
                    if (!TextUtils.isEmpty(resultJson) && request != null && request.tag() != null) {
                        String tag = request.tag().toString();
                        // Only a tag whose string is exactly "MineResetPwdRequest" is handled; any
                        // other tag leaves the reply unused.
                        switch (tag) {
                            case "MineResetPwdRequest":
                                // 修改密码
                                DialogUtil.getInstance().cancelProgressDialog();
                                BaseResponse baseResponse = new Gson().fromJson(resultJson, BaseResponse.class);
                                if (baseResponse != null) {
                                    // Code "1000" counts as success. The cached password is then
                                    // updated to the text in the new-password field, read at the
                                    // moment the reply arrives.
                                    if (TextUtils.equals(baseResponse.code, "1000")) {
                                        CacheUtil.getInstance().setPwd(mPwdEt.getText().toString());
                                    }
                                    // Shows the server message when there is one; an empty message
                                    // falls back to the send-success text.
                                    tip = TextUtils.isEmpty(baseResponse.message) ? getString(R.string.base_toast_send_success) : baseResponse.message;
                                }
                                Toast.makeText(MineResetPwdActivity.this, tip, Toast.LENGTH_SHORT).show();
                                // The screen closes only on code "1000"; on any other code it
                                // stays open so the user can retry.
                                if (baseResponse != null && TextUtils.equals(baseResponse.code, "1000")) {
                                    finish();
                                }
                                break;
                            default:
                        }
                    }
                }
            });
        }

    }

    @Override
    public void fail(int statusCode, final String msg, Object... extras) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    Toast.makeText(MineResetPwdActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    /**
     * Message what codes, one for each password field, used by the eye toggles to schedule and
     * cancel that field's re-mask.
     */
    private static final int SHOW_PWD_TEXT_OLD = 1;
    private static final int SHOW_PWD_TEXT_1 = 2;
    private static final int SHOW_PWD_TEXT_2 = 3;
    /**
     * Handles the delayed re-mask for each field. It sets the password transformation again, moves
     * the cursor to the end, resets the icon to the closed eye and clears the matching show flag.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.getInstance().cancelProgressDialog();
            switch (msg.what) {
                case SHOW_PWD_TEXT_OLD:
                    mPwdOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPwdOld.setSelection(mPwdOld.getText().toString().length());
                    mOldPwdIv.setBackgroundResource(R.drawable.base_password_eyeclose);
                    showOldPwdText = false;

                    break;
                case SHOW_PWD_TEXT_1:
                    mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPwdEt.setSelection(mPwdEt.getText().toString().length());
                    mNewPwdIv.setBackgroundResource(R.drawable.base_password_eyeclose);
                    showNewPwdText = false;

                    break;
                case SHOW_PWD_TEXT_2:
                    mPwdEt2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPwdEt2.setSelection(mPwdEt2.getText().toString().length());
                    mNew2PwdIv.setBackgroundResource(R.drawable.base_password_eyeclose);
                    showNew2PwdText = false;

                    break;
            }
        }
    };
}
