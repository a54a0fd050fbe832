/*
 * Shows an advertising image in a dialog sized to the screen. Tapping the image opens the ad's URL
 * and then dismisses the dialog. It goes through the app store controller's web view plugin when
 * one exists, or WebViewActivity otherwise. The close icon or a tap on the surrounding layout only
 * dismisses. The views are built in onCreate, so inflating and sizing happen when the dialog is
 * first shown.
 */
package com.velnevik.icolleague2.emmmain.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.WebViewActivity;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ICAdActiveDialog extends Dialog {

    private Context context;

    private String imgUrl, title, url, type, appCode, remark;

    private int width;

    private int height;


    public ICAdActiveDialog(Context context, String imgUrl, String url, String appCode, String title, String type, String remark, int width, int height) {
        super(context, R.style.customDialog);
        this.context = context;
        this.title = title;
        this.url = url;
        this.imgUrl = imgUrl;
        this.appCode = appCode;
        // 图片的宽高，用于动态设置图片的显示高度
        this.width = width;
        this.height = height;
        this.type = type;
        this.remark = remark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating and sizing happen here, once per dialog creation, not in the constructor.
        init();
    }


    public void init() {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.main_ad_active_dialog, null);

            setContentView(view);

            RoundedImageView roundedImageView = (RoundedImageView) view.findViewById(com.velnevik.icolleague2.emmmain.R.id.image_iv);
            ImageLoader.getInstance().displayImage(imgUrl, roundedImageView);
            roundedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ICContext.getInstance().getAppStoreController() != null) {
                            // remark 为 JSON 且含 listStyle 时，改用 listStyle 的值
                            if ((!TextUtils.isEmpty(remark)) && (!TextUtils.isEmpty(type))) {
                                try {
                                    JSONObject jsonObject = new JSONObject(remark);
                                    if (jsonObject.has("listStyle")) {
                                        // This overwrites the field, so the listStyle value is
                                        // what gets passed on. A remark that is not JSON is passed
                                        // unchanged, because the parse error is caught.
                                        remark = jsonObject.getString("listStyle");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ICContext.getInstance().getAppStoreController().openWebViewPluginActivity(context, url, appCode, title, type, remark);
                        } else {
                            // Fallback when no app store controller is set. Only the URL is
                            // passed, so appCode, title, type and remark go unused.
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("icolleague_url", url);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dismisses even when opening the page threw.
                    ICAdActiveDialog.this.dismiss();
                }
            });

            findViewById(com.velnevik.icolleague2.emmmain.R.id.close_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ICAdActiveDialog.this.dismiss();
                }
            });

            // Taps on the root layout outside the image and the close icon dismiss the dialog,
            // while the image's own listener handles taps on the image.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ICAdActiveDialog.this.dismiss();
                }
            });

            //设置dialog的宽高
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            int windowWidth = context.getResources().getDisplayMetrics().widthPixels;
            // The dialog and the image are 80% of the screen width; a 1080 px screen gives 864.
            int dialogWidth = (int) (windowWidth * 0.8);

            params.width = dialogWidth;
            ViewGroup.LayoutParams layoutParams = roundedImageView.getLayoutParams();
            layoutParams.width = params.width;

            // 根据图片真实宽高来设置图片的显示高度
            if (width > 0 && height > 0) {
                //同比例设置 imageview的高度
                int img_h = (int) ((layoutParams.width * height * 1.0) / width);
                // Example: a 600 x 300 image at width 864 gives 864 * 300 / 600 = 432. When either
                // size is 0 or less, the layout's own height is kept.
                layoutParams.height = img_h;
            }

            window.setAttributes(params);
        } catch (Exception e) {
            // Any error while building the view is printed, and the dialog keeps whatever setup
            // was done before it.
            e.printStackTrace();
        }

    }

}
