/*
 * Builds an advertising dialog with an optional image, an HTML body in a WebView and a single
 * button. Builder collects the text, the URLs and the app store fields through setData. create
 * then inflates the layout, fills it, wires the button and sizes the window. setData must be
 * called first, because create reads the fields at that moment. The button opens the URL through
 * the app store controller's web view plugin when one exists, and it always dismisses the dialog.
 */
package com.velnevik.icolleague2.emmmain.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ICAdActiveDialog2 extends Dialog {

    public ICAdActiveDialog2(Context context, int theme) {
        super(context, theme);
    }

    public ICAdActiveDialog2(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String content;
        private String btnText;
        private String url;
        private String imgUrl;
        /**
         * These defaults are kept when setData gets an empty type, appCode or title, and the
         * four-argument setData does not touch them.
         */
        private String title = "";
        private String type = "4";
        private String appCode = "";
        /**
         * Neither flag has a setter in Builder, so create always makes the dialog cancelable,
         * including by a touch outside it.
         */
        private boolean canceledOnTounchOutside = true;
        private boolean canceled = true;
        private int layoutId = R.layout.main_advertising_layout;

        public Builder(Context context) {
            this.context = context;
        }

        public void setData(String content, String btnText, String url, String imgUrl,
                            String type, String appCode, String title) {
            this.content = content;
            this.btnText = btnText;
            this.url = url;
            this.imgUrl = imgUrl;
            if (!TextUtils.isEmpty(type)) {
                this.type = type;
            }

            if (!TextUtils.isEmpty(appCode)) {
                this.appCode = appCode;
            }

            if (!TextUtils.isEmpty(title)) {
                this.title = title;
            }
        }

        /**
         * Sets only the displayed fields; type, appCode and title keep their defaults or earlier
         * values.
         */
        public void setData(String content, String btnText, String url, String imgUrl) {
            this.content = content;
            this.btnText = btnText;
            this.url = url;
            this.imgUrl = imgUrl;
        }

        public ICAdActiveDialog2 create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ICAdActiveDialog2 dialog = new ICAdActiveDialog2(context, R.style.customDialog);
            View layout = inflater.inflate(layoutId, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The image and button ids come from the emmmain R class, while the WebView id comes
            // from the app's R.
            ImageView imageView = (ImageView) layout.findViewById(com.velnevik.icolleague2.emmmain.R.id.imageView);
            TextView textView = (TextView) layout.findViewById(com.velnevik.icolleague2.emmmain.R.id.textView);
            WebView webView = (WebView) layout.findViewById(R.id.advertising_content_web);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            try {
                // A null base URL loads content as raw HTML in UTF-8. A failure is printed and the
                // dialog is still built.
                webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A null or empty imgUrl hides the image entirely instead of leaving a blank
                // space.
                if (TextUtils.isEmpty(imgUrl)) {
                    imageView.setVisibility(View.GONE);
                } else {
                    ImageLoader.getInstance().displayImage(imgUrl, imageView);
                    imageView.setVisibility(View.VISIBLE);
                }

                webView.setHorizontalScrollBarEnabled(false);//水平不显示
                webView.setVerticalScrollBarEnabled(false); //垂直不显示
                textView.setText(btnText);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ICContext.getInstance().getAppStoreController() != null) {
                            try {
                                // remark is always passed here as an empty string.
                                Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(context, url, appCode, title, type, "");
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs even when no controller is set, so the button then only closes the
                        // dialog.
                        dialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setContentView(layout);
            dialog.setCancelable(canceled);
            dialog.setCanceledOnTouchOutside(canceledOnTounchOutside);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The window width is the screen width minus DisplayUtil.dip2px(context, 24).
            params.width = DisplayUtil.getWidthPixel(context) - DisplayUtil.dip2px(context, 24);
            dialog.getWindow().setAttributes(params);
            return dialog;
        }
    }
}
