/*
 * Shows a user's business card: avatar, name, department, and a QR code holding a vCard with the
 * name and cell phone, with the app icon as a centre logo. If the launching intent carries a
 * "USER_INFO" JSON string, it is parsed and rendered at once. Otherwise a MineContactInfo request
 * for the cached user id is sent, and a usable response is passed as a message with what 1000 to
 * MyHandler. MyHandler parses it, stores the "data" object in mJsonData and calls
 * initUserInfoData. The handler must exist before initData runs, because the network callback only
 * posts when mHander is non-null.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.cmp.mine.service.request.MineContactInfo;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  功   能：显示我的名片
 */
public class MineCardActivity extends BaseActivity {

    private TextView mBackTv;
    private TextView mTitleTv;
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_deptName;
    private ImageView iv_QRCode;
    /**
     * Half the side length, in pixels, of the centre logo. It is static, so every instance shares
     * it, and initUserInfoData overwrites the 25 with 20 dp converted to pixels before the QR code
     * is built.
     */
    private static int IMAGE_HALFWIDTH = 25;
    private JSONObject mJsonData;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.base_default_header_img)
            .cacheInMemory(true)
            .cacheOnDisk(true).build();

    protected MyHandler mHander;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_namecard);
        // The handler is created here, on the main thread, so handleMessage later runs on that
        // thread and may touch views; it must come before initData.
        mHander = new MyHandler(this);
        initView();
        initData();
    }

    private void initView() {
        mBackTv =(TextView) findViewById(R.id.header_bar_tv_back);
        mBackTv.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText(R.string.mine_title_mycard);

        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_QRCode = (ImageView) findViewById(R.id.iv_QRCode);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_deptName = (TextView) findViewById(R.id.tv_deptName);

        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MineCardActivity.this.finish();
            }
        });
    }

    private void initData() {
        //判断意图
        String userInfo = getIntent().getStringExtra("USER_INFO");
        // A missing or empty extra falls through to the network path, so launch(context, null)
        // loads the cached user's own card.
        if(!TextUtils.isEmpty(userInfo)) {
            try {
                mJsonData = new JSONObject(userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If parsing failed, mJsonData is still null and initUserInfoData draws nothing.
            initUserInfoData(mJsonData);
        }else {
            NetWork.getInstance().sendRequest(new MineContactInfo(CacheUtil.getInstance().getUserId()), new NetWorkCallback() {
                @Override
                public void success(String responseString, Response response, Object... obj) {
                    try {
                        Request request = response.request();
                        if(request != null) {
                            // Only a non-empty response whose request tag is "MineContactInfo" is
                            // forwarded; what 1000 is the value MyHandler checks for.
                            if(!TextUtils.isEmpty(responseString) && TextUtils.equals(request.tag().toString(), "MineContactInfo") && mHander != null){
                                Message msg = new Message();
                                msg.obj = responseString;
                                msg.what = 1000;
                                mHander.sendMessage(msg);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int statusCode, String responseString, Object... obj) {
                    // On failure only the progress dialog is dismissed, so the card stays blank.
                    MineCardActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                        }
                    });
                }
            });
        }
    }

    private void initUserInfoData(JSONObject userInfo) {
        if (userInfo != null) {
            String deptName = "";
            String name = "";
            String phone = "";

            try {
                // getString throws if "userId" is absent; the catch then leaves name, department
                // and phone empty, but the QR code below is still built from those empty strings.
                String userId = userInfo.getString("userId");
                // 头像的图片地址
                String icon = ConfigUtil.getInst().getDownloadContactHeadUrl(userId);
                ImageLoader.getInstance().displayImage(icon, iv_icon, options);
                // 姓名
                if (userInfo.has("userName") && !TextUtils.isEmpty(userInfo.getString("userName"))) {
                    name = userInfo.getString("userName");
                }
                // 部门
                if (userInfo.has("deptName") && !TextUtils.isEmpty(userInfo.getString("deptName"))) {
                    deptName = userInfo.getString("deptName");
                }
                // 电话
                if (userInfo.has("cellphone") && !TextUtils.isEmpty(userInfo.getString("cellphone"))) {
                    phone = userInfo.getString("cellphone");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_name.setText(name);
            tv_deptName.setText(deptName);
            // 需要进行编码的内容
            String contents = "BEGIN:VCARD\n"
                    + "N:" + name + "\n"
                    + "TEL;CELL:" + phone + "\n"
                    + "END:VCARD";

            Bitmap qrBitmap = null;
            try {
                // Example: if 20 dp converts to 40 px, the logo becomes an 80×80 px square, and a
                // 144 px-wide icon gets sx = 80 / 144 ≈ 0.556.
                IMAGE_HALFWIDTH = DisplayUtil.dip2px(MineCardActivity.this, 20.0F);
                // 这里写死了，使用应用图标作为二维码中间的logo
                Bitmap logoBmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
                Matrix m = new Matrix();
                float sx = (float) 2 * IMAGE_HALFWIDTH / logoBmp.getWidth();
                float sy = (float) 2 * IMAGE_HALFWIDTH / logoBmp.getHeight();
                m.setScale(sx, sy);// 设置缩放信息
                // 将logo图片按矩阵中的信息进行缩放
                logoBmp = Bitmap.createBitmap(logoBmp, 0, 0, logoBmp.getWidth(), logoBmp.getHeight(), m, false);
                // getBytes() uses the platform default charset (UTF-8 on Android). Re-reading
                // those bytes as ISO-8859-1 turns each byte into one char, so non-Latin names
                // reach the encoder as their raw UTF-8 bytes.
                qrBitmap = BitmapUtil.cretaeQRCodeBitmap(MineCardActivity.this, new String(contents.getBytes(), "ISO-8859-1"), logoBmp, IMAGE_HALFWIDTH);
                iv_QRCode.setImageBitmap(qrBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 启动
     * @param context
     * @param userInfo
     */
    public static void launch(Context context, String userInfo){
        Intent intent = new Intent(context, MineCardActivity.class);
        // NEW_TASK lets callers start this card from a non-Activity context such as an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//开启新的任务栈
        intent.putExtra("USER_INFO",userInfo);
        context.startActivity(intent);
    }

    /**
     * Static and holding only a weak reference, so messages still queued do not keep a finished
     * activity in memory.
     */
    public static class MyHandler extends Handler{
        WeakReference<MineCardActivity> activityWeakReference;
        public MyHandler(MineCardActivity activity){
            activityWeakReference = new WeakReference<MineCardActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1000){
                try{
                    JSONObject jsonObject = new JSONObject((String)msg.obj);
                    String code = jsonObject.getString("code");
                    // Only a server code of "1000" renders the card; any other code is dropped
                    // without feedback.
                    if(TextUtils.equals(code, "1000")) {
                        //请求成功
                        activityWeakReference.get().mJsonData = jsonObject.getJSONObject("data");
                        activityWeakReference.get().initUserInfoData(activityWeakReference.get().mJsonData);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

}
