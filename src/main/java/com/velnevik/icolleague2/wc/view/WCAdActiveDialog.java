package com.velnevik.icolleague2.wc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnevik.icolleague2.utils.DisplayUtil;

/**
 * 工作圈活动弹窗：按图片原始宽高比显示活动图片，点击进入活动页面（热门/精选），点击关闭或图片外区域关闭
 */
public class WCAdActiveDialog extends Dialog {

    private final Context mContext;
    private final String mTitle;
    private final String mImgUrl;
    private final int mWidth;
    private final int mHeight;

    /**
     * @param title  活动主题，作为活动页面标题
     * @param imgUrl 活动图片地址
     * @param width  图片原始宽度
     * @param height 图片原始高度
     */
    public WCAdActiveDialog(Context context, String title, String imgUrl, int width, int height) {
        super(context);
        this.mContext = context;
        this.mTitle = title;
        this.mImgUrl = imgUrl;
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int dialogWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        int imageHeight = mWidth > 0 && mHeight > 0 ? (int) (dialogWidth * mHeight * 1.0 / mWidth) : dialogWidth;

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(mImgUrl, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 活动页面通过 action 打开
                Intent intent = new Intent(mContext.getPackageName() + ".action.WC_HOT_ACTION");
                intent.putExtra("title", mTitle);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });
        layout.addView(imageView, new LinearLayout.LayoutParams(dialogWidth, imageHeight));

        TextView closeTv = new TextView(mContext);
        closeTv.setText("×");
        closeTv.setTextSize(28);
        closeTv.setTextColor(Color.WHITE);
        closeTv.setGravity(Gravity.CENTER);
        closeTv.setPadding(0, DisplayUtil.dip2px(mContext, 8), 0, 0);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(closeTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }
}
