package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretia.config.EMMConfig;
import com.lanretia.tools.EMMAPPUpdate;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.QRCodeEncode;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.utils.DisplayUtil;

public class EMMAboutActivity extends BaseActivity {

    private static final String TAG = "";
    private ImageView mQRCodeImage;
    private QRCodeEncode mEncoder;


    /**
     * The handler is created while the activity is constructed, on the main thread, so the bitmap
     * is set on the UI thread. A null bitmap leaves the image as it is.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            Bitmap bitmap = (Bitmap) msg.obj;
            if(bitmap!=null){
                mQRCodeImage.setImageBitmap(bitmap);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_about);
        setTitle(getString(R.string.mine_title_about));
        showBackButton();

        this.initView();
        this.initQRCode();
    }

    private void initView(){
        String version = EMMAPPUpdate.getLocalVersion(this);
        String version_prefix = getString(R.string.mine_label_current_version);
        TextView tv = (TextView)findViewById(R.id.about_version);
        tv.setText(version_prefix+version);

        TextView tvPrivacy =  (TextView)findViewById(R.id.about_privacy);
        TextView tvQrcode = (TextView) findViewById(R.id.about_qrcode_text);
        tvQrcode.setText(String.format(getResources().getString(R.string.emm_mine_label_about_qrcode), getString(R.string.app_name)));

        tvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy.getPaint().setAntiAlias(true);

        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EMMAboutActivity.this, EMMAboutPrivacyActivity.class);
                startActivity(intent);
            }
        });

        // Must be bound before initQRCode starts its thread, since that thread's result lands in
        // this view.
        mQRCodeImage = (ImageView)findViewById(R.id.about_qrcode_image);
    }

    private void initQRCode(){
        // Square output of 200 dp in pixels, for example 600 px at density 3.
        int size = DisplayUtil.dip2px(getApplicationContext(), 200);
        // 背景为透明白色
        mEncoder = new QRCodeEncode.Builder().setBackgroundColor(0x00FFFFFF).setCodeColor(Color.BLACK)
                .setOutputBitmapPadding(0).setOutputBitmapWidth(size).setOutputBitmapHeight(size).build();

        // Logo decoding and QR encoding run off the main thread, and the bitmap is posted back
        // through handler.
        new Thread(){
            @Override
            public void run(){
                // The encoded content is the configured host followed by "/emm/".
                String emmUrl = EMMConfig.getHost(getApplicationContext()) + "/emm/";
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                Bitmap bitmap = mEncoder.encode(emmUrl, logo);
                Message msg = Message.obtain();
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        }.start();
    }



    /**
     * FLAG_ACTIVITY_NEW_TASK allows this to be started from a context that is not an activity.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context, EMMAboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
