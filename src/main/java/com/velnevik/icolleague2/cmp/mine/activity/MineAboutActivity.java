/*
 * About screen that shows the app version, a company label and a QR code. The label uses the
 * cached "ic-aboutlabelname" value when it is set, otherwise InitConfig's company name if
 * non-empty, otherwise the layout's own text. The QR bitmap is encoded on a background thread from
 * the configured contact domain plus a fixed path, with the launcher icon passed to the encoder.
 * The thread hands the bitmap through a Message to a Handler, which sets it on the ImageView on
 * the main thread.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.QRCodeEncode;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

public class MineAboutActivity extends BaseActivity {
    private TextView mTitleTv;
    private TextView mCompanyTv;
    private TextView mBackTv;
    private ImageView mImageView;
    private QRCodeEncode mEncoder;
    private TextView mVersionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_about);
        findViewById(com.velnevik.icolleague2.cmp.mine.R.id.header_line_view).setVisibility(View.GONE);
        mImageView = (ImageView) findViewById(com.velnevik.icolleague2.cmp.mine.R.id.qrCode_iv);
        mBackTv = (TextView) findViewById(com.velnevik.icolleague2.cmp.mine.R.id.header_bar_tv_back);
        mCompanyTv = (TextView) findViewById(com.velnevik.icolleague2.cmp.mine.R.id.companyName_tv);
        mBackTv.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(com.velnevik.icolleague2.cmp.mine.R.id.header_bar_tv_title);
        mTitleTv.setText(com.velnevik.icolleague2.cmp.mine.R.string.mine_title_about);
        mVersionTv = (TextView) findViewById(com.velnevik.icolleague2.cmp.mine.R.id.about_version);
        mVersionTv.setText(getString(com.velnevik.icolleague2.cmp.mine.R.string.mine_label_current_version) + PackageUtils.getVersionName(this));

        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (TextUtils.isEmpty(CacheUtil.getInstance().getAppData("ic-aboutlabelname"))) {
            if (!TextUtils.isEmpty(InitConfig.getInstance().companyName)) {
                mCompanyTv.setText(InitConfig.getInstance().companyName);
            }
        } else {
            mCompanyTv.setText(CacheUtil.getInstance().getAppData("ic-aboutlabelname"));
        }

        initQRCode();
    }

    private void initQRCode() {
        // 200dp converted to pixels is used for both width and height, so the QR bitmap is square.
        int width = DisplayUtil.dip2px(getApplicationContext(), 200);
        mEncoder = new QRCodeEncode.Builder()
                .setBackgroundColor(0xffffff)
                .setCodeColor(Color.BLACK)
                .setOutputBitmapPadding(0)
                .setOutputBitmapWidth(width)
                .setOutputBitmapHeight(width).build();

        // Encoding runs off the main thread; the bitmap goes back through handler because views
        // may only be changed on the main thread.
        new Thread() {
            @Override
            public void run() {
                String text = ConfigUtil.getInst().getContactDomain() + "api/xapp/jsp/index.do";
                Bitmap bmp = mEncoder.encode(text, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                Message msg = Message.obtain();
                msg.obj = bmp;
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread's looper. A null bitmap leaves the ImageView unchanged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bitmap obj = ((Bitmap) msg.obj);
                if (obj != null) {
                    mImageView.setImageBitmap(obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static void launch(Context context) {
        Intent intent = new Intent(context, MineAboutActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers that are not Activities, such as an application
        // context, start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
