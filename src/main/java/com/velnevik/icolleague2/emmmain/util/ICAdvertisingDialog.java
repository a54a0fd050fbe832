/*
 * Shows a pop-up advertisement described by a JSON object, sized and positioned on screen. It is
 * either an image that opens a web page, or an image whose button plays a downloaded video. The
 * constructor only stores the JSON; onCreate calls init, which inflates the layout, reads the
 * JSON, sizes the image, the optional button and the video area, and offsets the window from the
 * screen centre. goToWeb opens the redirect address through the app store controller when one
 * exists, otherwise through WebViewActivity. Every dismissal, whether from the close icon or after
 * opening the page, runs pause to stop a visible video.
 */
package com.velnevik.icolleague2.emmmain.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.WebViewActivity;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.VideoImageView2;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ICAdvertisingDialog extends Dialog {

    private Context context;
    private RoundedImageView imageView;
    private TextView textView;
    /**
     * Advertisement JSON passed to the constructor; init reads browserSetting, redirectUri, img,
     * video and sbtn from it.
     */
    private JSONObject object = null;

    private String redirectUri;
    /**
     * Image pixel width and height from img; they are used only as an aspect ratio for the window
     * height and stay 0 when absent.
     */
    private int width;
    private int height;
    /**
     * Window width as a fraction of the screen width, from img.widthRatio given in percent, so
     * "80" becomes 0.8; when the key is absent it stays 0 and the computed width is 0.
     */
    private double widthRatio;
    private String url;

    private String appCode;
    private String type;
    private String title;
    private String remark;

    /**
     * "1" enables video download and playback from the button, while "2" makes the image and
     * button open redirectUri; TextUtils.equals is used, so null matches neither.
     */
    private String dialogType;
    private ImageView mCloseIv;
    private ProgressBar mProgressBar;
    private VideoImageView2 mVideoView;
    private String coverImgUrl;
    private String vedioUrl;
    private RelativeLayout vedioLayout;

    /**
     * Stores the inputs only; nothing is parsed or inflated until the dialog is first created.
     */
    public ICAdvertisingDialog(Context context, String type, JSONObject jsonObject) {
        super(context, R.style.customDialog);
        this.context = context;
        this.dialogType = type;
        this.object = jsonObject;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        // All steps share one try, so an unparsable number, a non-object value, or a missing
        // redirectUri or img stops init at that point. Listeners already set stay in place, but
        // the later sizing and the window offset are never applied.
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.main_advertising_dialog, null);
            setContentView(view);
            mCloseIv = (ImageView) view.findViewById(com.velnevik.icolleague2.emmmain.R.id.close_iv);
            mProgressBar = (ProgressBar) view.findViewById(com.velnevik.icolleague2.emmmain.R.id.progress_bar);
            textView = (TextView) view.findViewById(R.id.ad_to_tv);
            imageView = (RoundedImageView) view.findViewById(com.velnevik.icolleague2.emmmain.R.id.image_iv);
            vedioLayout = (RelativeLayout) view.findViewById(R.id.vedioLayout);
            mVideoView = (VideoImageView2) view.findViewById(com.velnevik.icolleague2.emmmain.R.id.video_v);
            mVideoView.setZOrderOnTop(true);
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Only the container is hidden when playback ends; the video view keeps its
                    // visibility, which is what pause checks.
                    vedioLayout.setVisibility(View.GONE);
                }
            });
            mCloseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Every dismissal path, the close icon and goToWeb included, runs pause so a playing
            // video is stopped.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    pause();
                }
            });
            // browserSetting holds JSON as a string, so it is parsed again here; its keys feed
            // goToWeb's plugin call, and each one stays null when absent.
            if (object.has("browserSetting") && !TextUtils.isEmpty(object.getString("browserSetting"))) {
                JSONObject jsonObject = new JSONObject(object.getString("browserSetting"));
                if (jsonObject.has("appCode")) {
                    appCode = jsonObject.getString("appCode");
                }
                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                }
                if (jsonObject.has("title")) {
                    title = jsonObject.getString("title");
                }
                if (jsonObject.has("remark")) {
                    remark = jsonObject.getString("remark");
                }
            }
            // getString throws when redirectUri is missing, which ends init before any sizing.
            redirectUri = object.getString("redirectUri");
            JSONObject imgJsonObject = object.getJSONObject("img");
            if (imgJsonObject.has("url")) {
                url = imgJsonObject.getString("url");
            }
            if (imgJsonObject.has("width")) {
                width = Integer.parseInt(imgJsonObject.getString("width"));
            }
            if (imgJsonObject.has("height")) {
                height = Integer.parseInt(imgJsonObject.getString("height"));
            }
            if (imgJsonObject.has("widthRatio")) {
                widthRatio = Double.parseDouble(imgJsonObject.getString("widthRatio")) / (double) 100;
            }
            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            int screenWidth = DisplayUtil.getWidthPixel(context);

            int screenHeight = DisplayUtil.getHeightPixel(context);
            // Example: a screen width of 1080 and widthRatio "80" give 864 px; with image width
            // 600 and height 800 the height becomes 864 * 800 / 600 = 1152. Without a positive
            // width and height, the window keeps its existing height value.
            lp.width = (int) (screenWidth * widthRatio);
            if (width > 0 && height > 0) {
                lp.height = (int) (lp.width * height * 1.0 / width);
            }
            // The image view and the inflated root take the window's size, so the picture fills
            // the dialog.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = lp.width;
            layoutParams.height = lp.height;
            ViewGroup.LayoutParams dialogParams = view.getLayoutParams();
            dialogParams.width = layoutParams.width;
            dialogParams.height = layoutParams.height;
            view.setLayoutParams(dialogParams);
            int y = 0;
            int x = 0;
            String tb = "";
            String lr = "";
            if (imgJsonObject.has("tb")) {
                tb = imgJsonObject.getString("tb");
            }
            if (imgJsonObject.has("lr")) {
                lr = imgJsonObject.getString("lr");
            }
            // y is the gap between the requested edge distance (tbRatio percent of the screen
            // height) and the distance a centred dialog would have. For "1", with screen height
            // 1920, dialog height 1152 and tbRatio 10, it is 192 - (960 - 576) = -192. "2" gives
            // the opposite sign for the same inputs, and "3" or any other value leaves 0.
            if (imgJsonObject.has("tbRatio") && imgJsonObject.has("tb")) {
                switch (tb) {
                    case "1":
                        y = (int) (screenHeight * Double.parseDouble(imgJsonObject.getString("tbRatio")) / 100) - (screenHeight / 2 - layoutParams.height / 2);
                        break;
                    case "2":
                        y = (screenHeight / 2 - layoutParams.height / 2) - (int) (screenHeight * Double.parseDouble(imgJsonObject.getString("tbRatio")) / 100);
                        break;
                    case "3":
                        break;
                }
            }

            // Same rule horizontally, using lrRatio and the screen width.
            if (imgJsonObject.has("lrRatio") && imgJsonObject.has("lr")) {
                switch (lr) {
                    case "1":
                        x = (int) (screenWidth * Double.parseDouble(imgJsonObject.getString("lrRatio")) / 100) - (screenWidth / 2 - layoutParams.width / 2);
                        break;
                    case "2":
                        x = (screenWidth / 2 - layoutParams.width / 2) - (int) (screenWidth * Double.parseDouble(imgJsonObject.getString("lrRatio")) / 100);
                        break;
                    case "3":
                        break;
                }
            }

            JSONObject videoJsonObject = null;
            // The video is fetched up front only for type "1" with a video entry; downloadVideo
            // gets vedioUrl, which is null when that entry has no url.
            if (TextUtils.equals(dialogType, "1") && object.has("video")) {
                videoJsonObject = object.getJSONObject("video");
                if (videoJsonObject.has("coverImgUrl")) {
                    coverImgUrl = videoJsonObject.getString("coverImgUrl");
                }

                //视频下载
                mVideoView.initDownloadManager(context);
                if (videoJsonObject.has("url")) {
                    vedioUrl = videoJsonObject.getString("url");
                }
                mVideoView.setIsPlayDelay(true);
                mVideoView.downloadVideo(vedioUrl);
            }

            ImageLoader.getInstance().displayImage(url, imageView);
            // In type "2" tapping the image opens the page and closes the dialog.
            if (TextUtils.equals(dialogType, "2")) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToWeb();
                        dismiss();
                    }
                });
            }

            if (object.has("sbtn")) {
                // Disabling the image makes the button the only tap target, so the image's click
                // listener no longer fires.
                imageView.setEnabled(false);
                String sbtntb = "";
                String sbtnlr = "";
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // For type "2" the page opens and goToWeb dismisses the dialog; otherwise
                        // the video area is shown and vedioUrl is played, with mProgressBar passed
                        // in as its progress indicator.
                        if (TextUtils.equals(dialogType, "2")) {
                            goToWeb();
                        } else {
                            vedioLayout.setVisibility(View.VISIBLE);
                            mVideoView.setProgressBar(mProgressBar);
                            mVideoView.playVideo(vedioUrl, false, false);
                        }
                    }
                });

                JSONObject jsObject = object.getJSONObject("sbtn");
                if (jsObject.has("tb")) {
                    sbtntb = jsObject.getString("tb");
                }
                if (jsObject.has("lr")) {
                    sbtnlr = jsObject.getString("lr");
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView
                        .getLayoutParams();
                if (jsObject.has("widthRatio")) {

                    // Button width is widthRatio percent of the image width, and its height keeps
                    // the JSON's width:height ratio. Example: image width 864 with widthRatio 50
                    // gives 432, then width 200 and height 60 give 432 * 60 / 200 = 129.
                    params.width = (int) ((double) layoutParams.width * Double.parseDouble(jsObject.getString("widthRatio")) / (double) 100);
                }
                if (jsObject.has("width") && jsObject.has("height")) {
                    params.height = (int) (params.width * Double.parseDouble(jsObject.getString("height")) / Double.parseDouble(jsObject.getString("width")));
                }
                int top = 0, right = 0, bottom = 0, left = 0;
                // Margins are percentages of the image, not of the screen. "1" sets a top margin
                // from the default top position, "2" sets a bottom margin and pins the view to the
                // bottom, and "3" centres it. Example: image height 1152 with tbRatio 5 and "1"
                // gives a top margin of 57 px.
                if (jsObject.has("tbRatio") && jsObject.has("tb")) {
                    switch (sbtntb) {
                        case "1":
                            top = (int) ((double) layoutParams.height * Double.parseDouble(jsObject.getString("tbRatio")) / (double) 100);
                            break;
                        case "2":
                            bottom = (int) ((double) layoutParams.height * Double.parseDouble(jsObject.getString("tbRatio")) / (double) 100);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            break;
                        case "3":
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            break;
                    }
                }
                // Horizontal placement follows the same codes: a left margin, a right margin with
                // right alignment, or centring.
                if (jsObject.has("lrRatio") && jsObject.has("lr")) {
                    switch (sbtnlr) {
                        case "1":
                            left = (int) ((double) layoutParams.width * Double.parseDouble(jsObject.getString("lrRatio")) / (double) 100);
                            break;
                        case "2":
                            right = (int) ((double) layoutParams.width * Double.parseDouble(jsObject.getString("lrRatio")) / (double) 100);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            break;
                        case "3":
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            break;
                    }
                }

                params.setMargins(left, top, right, bottom);
                textView.setLayoutParams(params);

                // The video area is placed by the same rules as the button, using the video
                // entry's own keys; this only happens when sbtn exists, since the button is the
                // only path that starts playback.
                if (videoJsonObject != null) {
                    if (videoJsonObject.has("tb")) {
                        // sbtntb and sbtnlr are reused here, but the switches below run only when
                        // the video entry has its own tb or lr, so the button's values never
                        // position the video.
                        sbtntb = videoJsonObject.getString("tb");
                    }
                    if (videoJsonObject.has("lr")) {
                        sbtnlr = videoJsonObject.getString("lr");
                    }
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) vedioLayout
                            .getLayoutParams();
                    if (videoJsonObject.has("widthRatio")) {

                        params1.width = (int) ((double) layoutParams.width * Double.parseDouble(videoJsonObject.getString("widthRatio")) / (double) 100);
                    }
                    if (videoJsonObject.has("height") && videoJsonObject.has("width")) {
                        params1.height = (int) (params1.width * Double.parseDouble(videoJsonObject.getString("height")) / Double.parseDouble(videoJsonObject.getString("width")));
                    }
                    int top1 = 0, right1 = 0, bottom1 = 0, left1 = 0;
                    if (videoJsonObject.has("tbRatio") && videoJsonObject.has("tb")) {
                        switch (sbtntb) {
                            case "1":
                                top1 = (int) ((double) layoutParams.height * Double.parseDouble(videoJsonObject.getString("tbRatio")) / (double) 100);
                                break;
                            case "2":
                                bottom1 = (int) ((double) layoutParams.height * Double.parseDouble(videoJsonObject.getString("tbRatio")) / (double) 100);
                                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                break;
                            case "3":
                                params1.addRule(RelativeLayout.CENTER_VERTICAL);
                                break;
                        }
                    }
                    if (videoJsonObject.has("lrRatio") && videoJsonObject.has("lr")) {
                        switch (sbtnlr) {
                            case "1":
                                left1 = (int) ((double) layoutParams.width * Double.parseDouble(videoJsonObject.getString("lrRatio")) / (double) 100);
                                break;
                            case "2":
                                right1 = (int) ((double) layoutParams.width * Double.parseDouble(videoJsonObject.getString("lrRatio")) / (double) 100);
                                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                break;
                            case "3":
                                params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                break;
                        }
                    }

                    params1.setMargins(left1, top1, right1, bottom1);
                    vedioLayout.setLayoutParams(params1);
                }

            }

            // The offsets are written only now, together with the width and height set above, in a
            // single setAttributes call.
            lp.x = x;
            lp.y = y;
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When the app store controller exists, remark may hold JSON whose listStyle value replaces
     * the field before the plugin page opens. Otherwise the redirect address is passed to
     * WebViewActivity as the icolleague_url extra. The dialog is dismissed either way, even after
     * an exception.
     */
    private void goToWeb() {
        try {
            if (ICContext.getInstance().getAppStoreController() != null) {
                if (!TextUtils.isEmpty(remark) && !TextUtils.isEmpty(type)) {
                    try {
                        JSONObject remarkJsonObject = new JSONObject(remark);
                        // Because the field is overwritten, a later call parses the listStyle
                        // value itself; if that value is not JSON, the exception is caught and
                        // remark is passed on unchanged.
                        if (remarkJsonObject.has("listStyle")) {
                            remark = remarkJsonObject.getString("listStyle");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                ICContext.getInstance().getAppStoreController().openWebViewPluginActivity(context, redirectUri, appCode, title, type, remark);
            } else {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("icolleague_url", redirectUri);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    /**
     * Acts only when the video view is visible, so dismissing an image-only advertisement changes
     * nothing here.
     */
    public void pause() {
        if (mVideoView.getVisibility() == View.VISIBLE) {
            mVideoView.pause();
            vedioLayout.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
