/*
 * Shows a confirmation screen for a scanned QR code and, when the user taps the login button,
 * sends that code to the server. launch puts the code in the Intent, and onCreate reads it back,
 * wires the buttons and themes them from the cached title text color. loginPc sends a
 * CustomAuthLoginRequest and shows a progress dialog until a callback arrives. On a success result
 * the screen shows a toast and closes; otherwise it shows the server's message or a default
 * failure text and stays open.
 */
package com.velnevik.icolleague2.custom.activity;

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

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.custom.R;
import com.velnevik.icolleague2.custom.request.CustomAuthLoginRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 认证登陆界面
 */

public class CustomAuthLoginActivity extends BaseActivity {
    /**
     * Scanned code sent with the login request; onCreate replaces it with the Intent extra, which
     * is null if the activity was started without one.
     */
    private String qrCode = "";
    private TextView mCloseTv;
    private Button mLoginBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_auth_login);
        qrCode = getIntent().getStringExtra("qrCode");

        mLoginBtn = (Button) findViewById(R.id.login_pc);
        mCloseTv = (TextView) findViewById(R.id.close_tv);

        // The only path that contacts the server; the two close targets below just finish the
        // screen.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPc();
            }
        });
        findViewById(R.id.scanner_close_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //获取标题栏文字颜色
        String topBg = CacheUtil.getInstance().getAppData("top-text-color");
        // Themed only when a color is cached and on API 16 or higher, where setBackground exists;
        // Color.parseColor throws on text it cannot parse, so the stored value must look like
        // #RRGGBB or #AARRGGBB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !TextUtils.isEmpty(topBg)) {
            int color=Color.parseColor(topBg);
            // The border is 1 dp and the corners 6 dp, both passed through DisplayUtil.dip2px
            // before use as pixel sizes.
            int borderWidth = DisplayUtil.dip2px(this,1.0f);
            int radius = DisplayUtil.dip2px(this,6.0f);
            // 创建Drawable
            GradientDrawable cornerDrawable = new GradientDrawable();
            //设置颜色
            cornerDrawable.setColor(Color.parseColor("#00000000"));
            // 设置圆角
            cornerDrawable.setCornerRadii(new float[] {radius, radius, radius, radius, radius, radius, radius, radius});
            // 设置边框宽度和颜色
            cornerDrawable.setStroke(borderWidth, Color.parseColor(topBg));

            // With a transparent fill and a border in the title color, the login button looks
            // outlined and matches the close text.
            mCloseTv.setTextColor(color);
            mLoginBtn.setTextColor(color);
            mLoginBtn.setBackground(cornerDrawable);
        }
    }

    /**
     * Sends the scanned code only when the network is up; both callbacks dismiss the progress
     * dialog shown here.
     */
    private void loginPc() {
        if (NetWorkUtil.isNetworkConnected(this)) {
            //获取认证登录信息
            DialogUtil.getInstance().showProgressDialog(this);
            NetWork.getInstance().sendRequest(new CustomAuthLoginRequest(qrCode), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... args) {
                    // Posted to the UI thread because it touches the dialog, shows a toast and may
                    // finish the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Default text kept when parsing throws, for example on a body that is
                            // not JSON or has no result or message key, since JSONObject.getString
                            // throws on a missing key.
                            String message = getString(R.string.base_toast_auth_fail);
                            try {
                                DialogUtil.getInstance().cancelProgressDialog();
                                JSONObject json = new JSONObject(responseString);
                                String result = json.getString("result");
                                // Only the exact string success closes the screen; any other
                                // result, such as fail, shows the server's message and leaves the
                                // screen open for another try.
                                if (TextUtils.equals(result, "success")) {//认证成功
                                    message = getString(R.string.base_toast_auth_success);
                                    finish();
                                } else {
                                    message = json.getString("message");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs in every branch, including the success branch where finish was
                            // already called.
                            Toast.makeText(CustomAuthLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void fail(int statusCode, String errorMessage, Object... args) {
                    // Request failures show the callback's own error text instead of the default
                    // failure message.
                    DialogUtil.getInstance().cancelProgressDialog();
                    Toast.makeText(CustomAuthLoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // When offline, the tap shows a hint and sends nothing.
            Toast.makeText(CustomAuthLoginActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used by ICCustomControlImpl.dealScanner for every scan; the extra key must match the one
     * onCreate reads.
     */
    public static void launch(Context context, String qrCode) {
        Intent intent = new Intent(context, CustomAuthLoginActivity.class);
        intent.putExtra("qrCode", qrCode);
        context.startActivity(intent);
    }
}
