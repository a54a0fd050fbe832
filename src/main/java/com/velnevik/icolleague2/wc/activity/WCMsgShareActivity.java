/*
 * Receives content shared into the app and turns it into a circle post on top of the inherited
 * create screen. In onCreate it reads the JSON extra "filePathJson". If the extra has both text
 * and a URL, it fills a link card with a title, a summary and a thumbnail taken from the first
 * file. Otherwise it adds up to nine local files as attachments. On submit, a link card with a
 * file first uploads that file and turns the returned id into shareImgUrl, then posts through
 * onSureSend on the UI thread; any other case posts at once. showShareResult offers a popup to
 * leave the app or stay and open the home screen. A local receiver, registered in onCreate and
 * unregistered in onDestroy, passes password-change and session-timeout logouts to the message
 * controller.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.core.AttachmmentType;
import com.velnevik.icolleague2.utils.core.UploadResponseBean;
import com.velnevik.icolleague2.utils.core.UploadV1ResponseBean;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UploadFileProgressRequest;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微小圈分享
 */
public class WCMsgShareActivity extends WCCreateTextActivity {
    /**
     * Filled from the "filePath" JSON array. Index 0 is the link thumbnail and the only file
     * onUpload sends.
     */
    private List<String> filePaths = new ArrayList<String>();           //分享照片

    /**
     * Raw shared text, cut down to the summary in link mode. It stays empty in file mode, which
     * makes onSubmitMessage skip the upload.
     */
    private String shareContent = "";

    private CustomDialogReceiver customDialogReceiver;
    private PopupWindow mPopupWindow;                               //结果展示window

    private ImageView mShareLogoIv;
    private TextView mShareTitleTv;
    private DisplayImageOptions options;
    /**
     * isFirstIn and bottomX work together: the first layout callback stores the visible frame
     * bottom as the keyboard-closed baseline.
     */
    private boolean isFirstIn = true;
    private int bottomX = 0;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setSwipeBackEnable(false);// 对该Activity禁用滑动退出
        customDialogReceiver = new CustomDialogReceiver(this);
        // Paired with the unregister in onDestroy. The action string comes from Constants so that
        // it matches the sender's.
        LocalBroadcastManager.getInstance(this).registerReceiver(customDialogReceiver, new IntentFilter(Constants.getSessionTimeOutReceiverAction(this)));
        // Runs after super.onCreate because it looks up views and uses inherited views such as
        // mShareLayout and mAdapter.
        initData();
    }


    private void initData() {
        // 获取传递过来的参数
        String filePathJson = getIntent().getStringExtra("filePathJson");
        // Any parse error is caught and only printed. Whatever was read before the failure is kept
        // and the method goes on.
        try {
            JSONObject json = new JSONObject(filePathJson);
            if (json.has("shareContent")) {
                shareContent = json.getString("shareContent");
                if (shareContent.indexOf("http") > -1) {
                    shareUrl = shareContent.substring(shareContent.indexOf("http"));
                }
            }

            if (json.has("filePath")) {
                String strfilePathsJson = json.getString("filePath");
                JSONArray jsonArr;
                if (!TextUtils.isEmpty(strfilePathsJson)) {
                    jsonArr = new JSONArray(strfilePathsJson);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        filePaths.add(jsonArr.getString(i));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set in both modes; the parent class reads this flag.
        isThirdShare = true;

        // Link-card mode needs both text and a URL. Anything else falls through to attaching the
        // files.
        if (!TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(shareUrl)) { //三方应用分享数据
            mShareLayout.setVisibility(View.VISIBLE);
            shareType = "shareWeb";
            mShareLogoIv = (ImageView) findViewById(R.id.wc_create_share_type_iv);
            mShareTitleTv = (TextView) findViewById(R.id.wc_create_share_title_tv);
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_share_from_linked)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            if (filePaths != null && filePaths.size() > 0) {
                ImageLoader.getInstance().displayImage("file://" + filePaths.get(0), mShareLogoIv, options);
            }
            if (shareContent.indexOf("http") > -1) {
                shareUrl = shareContent.substring(shareContent.indexOf("http"));
                // Drops the URL from shareContent and keeps only the text before it.
                shareContent = shareContent.substring(0, shareContent.indexOf("http"));
            }

            shareTitle = shareContent;
            if (shareTitle.lastIndexOf("@") > 1) {
                shareTitle = shareContent.substring(0, shareContent.lastIndexOf("@"));
                try {
                    shareContent = shareContent.substring(shareContent.lastIndexOf("@") + 1, shareContent.lastIndexOf("http"));
                } catch (Exception e) {
                }
            }
            if (!TextUtils.isEmpty(shareTitle)) {
                // The title is capped at 25 characters and the summary at 35 (below). Null or
                // empty values become "".
                if (shareTitle.length() > 25) {
                    shareTitle = shareTitle.substring(0, 25);
                }
            } else {
                shareTitle = "";
            }

            if (!TextUtils.isEmpty(shareContent)) {
                if (shareContent.length() > 35) {
                    shareContent = shareContent.substring(0, 35);
                }
            } else {
                shareContent = "";
            }

            mShareTitleTv.setText(shareTitle);

        } else if (filePaths != null) { //原生分享数据

            //原生分享
            for (int i = 0; i < filePaths.size(); i++) {
                // Sorts by extension, ignoring case: "1" for an image, "2" for a video, "3" for
                // anything else. For example, "a.PNG" gives "1" and "b.pdf" gives "3".
                String extName = FileUtil.getExtentionName(filePaths.get(i));
                String type = "3";
                if (extName.equalsIgnoreCase(".jpg") || extName.equalsIgnoreCase(".bmp") || extName.equalsIgnoreCase(".png") || extName.equalsIgnoreCase(".jpeg")) {
                    type = "1";
                } else if (extName.equalsIgnoreCase(".3gp") || extName.equalsIgnoreCase(".avi") || extName.equalsIgnoreCase(".mp4") || extName.equalsIgnoreCase(".flv") || extName.equalsIgnoreCase(".mrvb")) {
                    type = "2";
                }
                onAddPicture(filePaths.get(i), null, type, true);
                // Breaks after index 8, so at most nine files are attached, whatever the array
                // length.
                if (i == 8) {
                    break;
                }
            }
            // Hands the inherited dataList to the adapter once, after all files are added.
            mAdapter.setDataList(WCMsgShareActivity.this.dataList);
        }
    }

    @Override
    protected void onSubmitMessage() {
        // An empty shareContent means file mode, so nothing is uploaded here. Link mode uploads
        // the first file only when one exists.
        if (TextUtils.isEmpty(shareContent)) {
            onSureSend();
        } else {
            if (filePaths != null && filePaths.size() > 0) { //需要上传
                onUpload(filePaths.get(0));
            } else {
                onSureSend();
            }
        }
    }

    /**
     * Posts onSureSend to the UI thread because the caller is a network callback. runOnUiThread
     * runs the code at once if it is already on that thread.
     */
    private void sendWcData() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSureSend();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Checks the connection first. Sends a multipart request: "type" holds the IMAGE attachment
     * value and "filename" holds a one-element file list. The progress dialog stays up until
     * success or fail closes it.
     */
    protected void onUpload(final String filePath) {
        if (NetWorkUtil.isNetworkConnected(this)) {
            final String url = ConfigUtil.getInst().getFileUploadUrl();
            LinkedHashMap<String, Object> params = new LinkedHashMap<>();
            params.put("type", "" + AttachmmentType.IMAGE.getValue());
            List<File> fileList = new ArrayList<>();
            fileList.add(new File(filePath));
            params.put("filename", fileList);

            UploadFileProgressRequest uploadFileProgressRequest = new UploadFileProgressRequest(params, url);
            DialogUtil.getInstance().showProgressDialog(this);
            ICWCNetWork.getInstance().sendRequest(uploadFileProgressRequest, new NetWorkCallback() {
                @Override
                public void success(String response, Response rawResponse, Object... args) {
                    DialogUtil.getInstance().cancelProgressDialog();
                    String fileIds = "";
                    // The response shape depends on the upload URL's suffix, either "upload" or
                    // "upload-v1". If neither matches, fileIds stays "".
                    if (url.endsWith("upload")) {
                        try {
                            UploadResponseBean responseBean = new Gson().fromJson(response, UploadResponseBean.class);
                            if (responseBean.success) {
                            } else if (TextUtils.equals(responseBean.code, "1000")) {

                            }
                            // The upload counts as failed unless success is true or the code is
                            // "1000". On failure a toast is shown and nothing is posted.
                            if (!responseBean.success && !TextUtils.equals(responseBean.code, "1000")) {
                                WCMsgShareActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(WCMsgShareActivity.this, R.string.base_toast_share_fail, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            fileIds = responseBean.data;
                            String message = responseBean.message;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url.endsWith("upload-v1")) {
                        try {
                            UploadV1ResponseBean responseBean = new Gson().fromJson(response, UploadV1ResponseBean.class);
                            if (TextUtils.equals(responseBean.code, "1000")) {

                            }
                            fileIds = responseBean.data.attachId;
                            String message = responseBean.message;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Builds the "org" download URL from the returned id and stores it in
                    // shareImgUrl before posting.
                    shareImgUrl = ConfigUtil.getInst().getDownloadUrl(fileIds, "org");
                    sendWcData();
                }

                @Override
                public void fail(int httpCode, String error, Object... args) {
                    try {
                        // On failure the dialog is closed and a toast is shown on the UI thread.
                        // No post is sent.
                        WCMsgShareActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                Toast.makeText(WCMsgShareActivity.this, R.string.base_toast_share_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // When offline, only a toast is shown. No dialog is opened and no request is sent.
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void showShareResult() {
        // Builds the popup on the UI thread because it may be called from a background callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View customView = LayoutInflater.from(WCMsgShareActivity.this).inflate(R.layout.base_share_result_dialog, null);
                TextView titleTv = (TextView) customView.findViewById(R.id.title_tv);
                TextView rebackTv = (TextView) customView.findViewById(R.id.reback_tv);
                TextView remainTv = (TextView) customView.findViewById(R.id.remain_tv);
                titleTv.setText(WCMsgShareActivity.this.getString(R.string.base_toast_send_success));
                // The stay label is the "stay" string followed by the app name.
                remainTv.setText(WCMsgShareActivity.this.getString(R.string.base_label_stay) + WCMsgShareActivity.this.getResources().getString(R.string.app_name));
                rebackTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // "Go back" closes the popup, exits through ConfigUtil and finishes this
                        // screen.
                        mPopupWindow.dismiss();
                        ConfigUtil.getInst().exit();
                        WCMsgShareActivity.this.finish();
                    }
                });
                remainTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            mPopupWindow.dismiss();
                            goMain();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // An empty click handler makes bgTagView consume taps.
                customView.findViewById(R.id.bgTagView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });

                mPopupWindow = new PopupWindow(customView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A transparent background plus focusable set to true shows the popup centred.
                // Outside touches do not dismiss it.
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                mPopupWindow.setAnimationStyle(R.style.popwin_anim_fade_style);
                mPopupWindow.setOutsideTouchable(false);
                mPopupWindow.setFocusable(true);
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * Closes every other activity through ConfigUtil, opens the home screen and then finishes this
     * one.
     */
    protected void goMain() {
        ConfigUtil.getInst().exitAllUnless(WCMsgShareActivity.this);
        startActivity(getHomeActivityIntent());
        finish();
    }


    /**
     * Loads the home class by name through reflection. If the class is missing, it logs the error
     * and returns null.
     */
    public Intent getHomeActivityIntent() {
        try {
            String className = "com.velnevik.icolleague2.common.ScannerDemoActivity";
            Class clazz = Class.forName(className);
            Intent intent = new Intent(this, clazz);
            intent.putExtra("from", "workingcircle_icolleague2");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // setFlags replaces the flags set above, so the intent ends up with only NEW_TASK and
            // RESET_TASK_IF_NEEDED.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            return intent;
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            Log.e("====BaseActivity====", ex.getMessage());
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls the ConfigUtil exit after the default back handling.
        ConfigUtil.getInst().exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (customDialogReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(customDialogReceiver);
            // Setting the field to null makes sure the receiver is unregistered only once.
            customDialogReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The keyboard watcher is added only when the cached "ic_keyboardFaceShow" value is "1". A
        // new listener is added on each resume.
        if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_keyboardFaceShow"),"1")){
            getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Rect rect = new Rect();
                    WCMsgShareActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    // If the baseline bottom is 1920 and the keyboard shrinks the frame to 1100,
                    // the rows are hidden. When the bottom returns to 1920, they are shown again.
                    if (WCMsgShareActivity.this.isFirstIn) {
                        WCMsgShareActivity.this.isFirstIn = false;
                        WCMsgShareActivity.this.bottomX = rect.bottom;
                        WCMsgShareActivity.this.mPhotoLayout.setVisibility(View.VISIBLE);
                        WCMsgShareActivity.this.mVideoLayout.setVisibility(View.VISIBLE);
                        WCMsgShareActivity.this.mAddTopicLayout.setVisibility(View.VISIBLE);
                    } else if (rect.bottom == WCMsgShareActivity.this.bottomX) {
                        //软键盘已经收起
                        WCMsgShareActivity.this.mPhotoLayout.setVisibility(View.VISIBLE);
                        WCMsgShareActivity.this.mVideoLayout.setVisibility(View.VISIBLE);
                        WCMsgShareActivity.this.mAddTopicLayout.setVisibility(View.VISIBLE);
                    } else {
                        //软键盘已经弹出
                        WCMsgShareActivity.this.mPhotoLayout.setVisibility(View.GONE);
                        WCMsgShareActivity.this.mVideoLayout.setVisibility(View.GONE);
                        WCMsgShareActivity.this.mAddTopicLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * A static class holding a weak reference, so the registration does not keep the activity
     * reachable.
     */
    public static class CustomDialogReceiver extends BroadcastReceiver {
        private final WeakReference<WCMsgShareActivity> mActivity;

        public CustomDialogReceiver(WCMsgShareActivity activity) {
            mActivity = new WeakReference<WCMsgShareActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Constants.getSessionTimeOutReceiverAction(context))) {
                LogoutType type = (LogoutType) intent.getSerializableExtra("type");
                // An intent without a type is ignored. Only PWD_CHANGE and SESSION_TIMEOUNT are
                // forwarded, and only when a message controller exists. mActivity.get() returns
                // null once the activity has been collected.
                if (type == null) {
                    return;
                }
                if (LogoutType.PWD_CHANGE.equals(type) || LogoutType.SESSION_TIMEOUNT.equals(type)) {
                    if (ICContext.getInstance().getMessageController() != null) {
                        ICContext.getInstance().getMessageController().sessionTimeOut(mActivity.get(), type);
                    }
                }
            }
        }
    }

}
