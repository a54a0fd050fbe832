/*
 * Confirmation screen for a login authorised by a code received through the launching intent.
 * launch puts the code in the extras, and onCreate reads it and wires the buttons. loginPc sends
 * an AuthLoginRequest with that code and reports the result with a toast. A response whose JSON
 * "code" equals "1000" counts as success and closes the screen, while the close and cancel buttons
 * simply finish it.
 */
package com.velnevik.icolleague2.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.AuthLoginRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import okhttp3.Response;

import org.json.JSONObject;

public class BaseAuthLoginActivity extends BaseActivity{

    private Button mLoginBtn;
    private TextView mCloseTv;
    /**
     * Replaced in onCreate by the "code" extra; getStringExtra returns null when that extra is
     * absent.
     */
    private String code = "";

    @Override
    protected void setNavBarStyle(Activity context) {
        // Always passes false for the white status bar flag instead of reading the
        // STATUS_BAR_WHITE meta-data as the base class does.
        ICViewUtil.setStatusBarTranslucentFullScreen(context, findViewById(R.id.status_layout), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_auth_login);
        code = getIntent().getStringExtra("code");
        mLoginBtn = (Button) findViewById(R.id.login_pc);
        mCloseTv = (TextView) findViewById(R.id.close_tv);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPc();
            }
        });

        findViewById(R.id.scanner_close_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The styling is limited to Jelly Bean and later because View.setBackground needs API 16.
        // The button gets a transparent fill, a 1dp grey stroke and 6dp corners; the eight radii
        // are x/y pairs for the four corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int themeColor = Color.parseColor("#666666");
            int width = DisplayUtil.dip2px(this, 1);
            int radius = DisplayUtil.dip2px(this, 6);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#00000000"));
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            drawable.setStroke(width, themeColor);
            mCloseTv.setTextColor(themeColor);
            mLoginBtn.setTextColor(themeColor);
            mLoginBtn.setBackground(drawable);
        }
    }

    private void loginPc() {
        // When there is no network, only a toast is shown and no request is sent.
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            NetWork.getInstance().sendRequest(new AuthLoginRequest(code), new NetWorkCallback() {
                @Override
                public void success(String responseString, Response response, Object... args) {
                    // All dialog, JSON and toast work in the success path is posted to the UI
                    // thread.
                    BaseAuthLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The generic failure text is kept if parsing throws, for example on
                            // invalid JSON or a missing "code" field. A response like
                            // {"code":"1001","message":"expired"} shows "expired" instead.
                            String errorStr = getString(R.string.base_toast_auth_fail);
                            try {
                                DialogUtil.getInstance().cancelProgressDialog();
                                JSONObject object = new JSONObject(responseString);
                                if (TextUtils.equals(object.getString("code"), "1000")) {
                                    Toast.makeText(BaseAuthLoginActivity.this, R.string.base_toast_auth_success, Toast.LENGTH_SHORT).show();
                                    finish();
                                    // The early return skips the error toast below, so success
                                    // shows only the success toast.
                                    return;
                                }else {
                                    errorStr = object.getString("message");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(BaseAuthLoginActivity.this, errorStr, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void fail(int errorCode, String errorMessage, Object... args) {
                    DialogUtil.getInstance().cancelProgressDialog();
                    Toast.makeText(BaseAuthLoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 启动授权登录页面
     */
    public static void launch(Context context, String code) {
        // The code is passed as the "code" extra, which onCreate reads back into the code field.
        Intent intent = new Intent(context, BaseAuthLoginActivity.class);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

}
