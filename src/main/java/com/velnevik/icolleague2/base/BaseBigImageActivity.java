/*
 * Shows one photo full screen and, for the signed-in user's own picture, lets them replace it. The
 * photo comes in as the "photoBean" intent extra, and its thumbnail and original URLs are rebuilt
 * from its type and attachId. The thumbnail is shown while the original loads into a zoomable
 * view, and zoom limits are then set from the image and view sizes. Tapping the photo or the
 * header more button opens an action sheet with save-to-gallery and, for the owner, camera or
 * gallery items. A new image goes through the clip screen (request 7), is uploaded, and the view
 * reloads from the local file.
 */
package com.velnevik.icolleague2.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.JQImageLoaderUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UpdateImage;
import com.velnevik.icolleague2.view.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Response;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图显示
 *
 * 描述：查看大图的基类 ,如果有需求类似，则继承
 */
public class BaseBigImageActivity extends BaseActivity{
    private TextView mBackTv, centerTitleBarTv,moreBarTv;
    private RelativeLayout loadingLayout;//加载进度页面
    /**
     * Read from the "photoBean" extra and null when that extra is absent, so most uses check it
     * first; initData overwrites its url and thumUrl, and initUserInfoData later repoints url at
     * the uploaded local file.
     */
    private BasePhotoBean photoBean;
    private PhotoView photoView;
    private ImageView smallImageView;
    private int topHeight;
    /**
     * Used as both placeholder and error image for the original load; initData swaps it for the
     * header placeholder when the bean type is 1 or 2.
     */
    private int defaultResId = R.drawable.base_default_img;
    /**
     * Path of the last image handed to uploadImg, set before the request goes out;
     * initUserInfoData displays it and onBackPressed treats any non-empty value as a reason to
     * report a refresh, even if that upload failed.
     */
    private String mFilePath;

    /**
     * Starts the viewer without expecting a result; the extra key must stay "photoBean" to match
     * what initData reads.
     */
    public static void luanch(Context context, BasePhotoBean bean) {
        Intent intent = new Intent(context, BaseBigImageActivity.class);
        intent.putExtra("photoBean", bean);
        context.startActivity(intent);
    }

    /**
     * Variant for callers that want a result: onBackPressed returns RESULT_OK with "refresh" set
     * to true once an upload path has been recorded, otherwise the default cancelled result.
     */
    public static void luanch(Activity context, BasePhotoBean bean, int requestCode) {
        Intent intent = new Intent(context, BaseBigImageActivity.class);
        intent.putExtra("photoBean", bean);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initView finds photoView, which initData attaches its tap listener to,
        // and setImageData needs the URLs that initData fills in.
        setContentView(R.layout.activity_big_image);
        initView();
        initData();
        setImageData();
    }

    /**
     * Wires the shared header bar: a visible title, a more button that opens the same action sheet
     * as tapping the photo, and a back button routed through onBackPressed so the refresh result
     * is set.
     */
    public void initView(){
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        centerTitleBarTv = (TextView)findViewById(R.id.header_bar_tv_title);
        centerTitleBarTv.setVisibility(View.VISIBLE);
        centerTitleBarTv.setText(R.string.base_title_photo);
        moreBarTv = (TextView)findViewById(R.id.header_bar_tv_more);
        moreBarTv.setVisibility(View.VISIBLE);
        moreBarTv.setBackgroundResource(R.drawable.base_more_selector);
        moreBarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showOperateDialog();
            }
        });


        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        photoView = (PhotoView) findViewById(R.id.photo_view);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        smallImageView = (ImageView) findViewById(R.id.base_small_iv);

    }

    /**
     * Rebuilds both URLs from attachId by bean type, ignoring any url already in the bean. Type 1
     * uses the contact head URL and type 2 the chat head URL, where the original is the thumbnail
     * URL plus "&type=org". Any other type uses the generic download URL, with "org" passed as a
     * second argument for the original.
     */
    private void initData() {
        topHeight = DisplayUtil.dip2px(this, 48);
        photoBean = (BasePhotoBean) getIntent().getSerializableExtra("photoBean");
        if (photoBean != null) {
            switch (photoBean.type) {
            case 1:
                photoBean.thumUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(photoBean.attachId);
                photoBean.url = ConfigUtil.getInst().getDownloadContactHeadUrl(photoBean.attachId) + "&type=org";
                defaultResId = R.drawable.base_default_header_img;
                break;
            case 2:
                photoBean.thumUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(photoBean.attachId);
                photoBean.url = ConfigUtil.getInst().getDownloadChatHeadUrl(photoBean.attachId) + "&type=org";
                defaultResId = R.drawable.base_default_header_img;
                break;
            default:
                photoBean.thumUrl = ConfigUtil.getInst().getDownloadUrl(photoBean.attachId);
                photoBean.url = ConfigUtil.getInst().getDownloadUrl(photoBean.attachId, "org");
                break;
            }
        }
        // Tapping the picture opens the same action sheet as the more button.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
            showOperateDialog();
            }
        });
    }

    /**
     * 点击大图展示操作框，可以扩展添加图片操作选
     */
    protected void showOperateDialog() {
        // A fresh sheet is built on each call, so menu items reflect the current bean and cached
        // flags every time; subclasses may override to add items.
        ActionSheet dialog = new ActionSheet(BaseBigImageActivity.this);
        // Camera and gallery items appear only when the bean's userId equals the cached user id
        // and app data "contact_header_un_edit" is not "1"; TextUtils.equals also counts two nulls
        // as equal.
        if (photoBean!=null && TextUtils.equals(photoBean.userId, CacheUtil.getInstance().getUserId())) {
            if (!TextUtils.equals(CacheUtil.getInstance().getAppData("contact_header_un_edit"), "1")) {
                dialog.addMenuItem(R.string.base_label_take_a_picture, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without camera permission the capture is not started; request code 1001
                        // makes onRequestPermissionsResult run the same capture steps once access
                        // is granted.
                        if (!PermissionUtil.hasPermission(BaseBigImageActivity.this, PermissionUtil.CAMERA)) {
                            PermissionUtil.requestPermission(BaseBigImageActivity.this, PermissionUtil.CAMERA, 1001);
                        } else {
                            // The millisecond-based file name is saved in CacheUtil because the
                            // camera result is matched by reading this name back in
                            // onActivityResult case 51, not from the returned intent.
                            String mPicName = System.currentTimeMillis() + ".jpg";
                            CacheUtil.getInstance().savePicName(mPicName);
                            Intent takePicIntent = new Intent();
                            takePicIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            // resolveActivity returns null when no app handles image capture, in
                            // which case a toast is shown instead of starting the camera.
                            if (takePicIntent.resolveActivity(getPackageManager()) != null) {
                                takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePathUtil.getInstance().getImageTempPath(), mPicName)));
                                startActivityForResult(takePicIntent, 51);
                                ConfigUtil.getInst().isUncheckPin = true;
                            } else {
                                DialogUtil.showCustomToast(BaseBigImageActivity.this, getString(R.string.base_dialog_no_camara_permission), Gravity.CENTER);
                            }
                        }
                    }
                });
                dialog.addMenuItem(R.string.base_label_camera_image2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceImage();
                    }
                });
            }
        }
        // Saving is offered to every viewer; without storage permission it asks with code 1000,
        // and the grant handler retries the save.
        dialog.addMenuItem(R.string.base_menu_save_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtil.hasPermission(BaseBigImageActivity.this, PermissionUtil.STORAGE)) {
                    PermissionUtil.requestPermission(BaseBigImageActivity.this, PermissionUtil.STORAGE, 1000);
                } else {
                    if (null != photoBean) {
                        saveImageToFile(photoBean.url, photoBean.attachId);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Safe to call from the save thread because the toast is posted through runOnUiThread; a null
     * message shows nothing.
     */
    private void showToast(final String msg) {
        if(msg != null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseBigImageActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //保存图片
    private void saveImageToFile(final String url, final String attachId) {
        // Runs on a plain background thread because Glide's submit().get() blocks until the
        // original-size file is downloaded or read from Glide's cache.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    File downFile = Glide.with(BaseBigImageActivity.this).downloadOnly().load(url).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    // The target is the camera folder path with attachId and ".png" appended, so
                    // saving the same attachment again hits the same name.
                    File file = new File(FilePathUtil.getInstance().getCameraPath() + attachId + ".png");
                    // If an identical copy already exists (same MD5 as the downloaded file), the
                    // copy is skipped and only the media scan and success toast are repeated.
                    if (file.exists() && TextUtils.equals(MD5Util.getFileMD5(downFile), MD5Util.getFileMD5(file))) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + file.getAbsolutePath())));
                        showToast(getString(R.string.base_toast_image_save_path, "DCIM", "Camera"));
                        return;
                    }
                    if (downFile.exists()) {
                        FileUtil.copyFile(downFile.getAbsolutePath(), FilePathUtil.getInstance().getCameraPath() + attachId + ".png");
                        // The media scanner broadcast makes the new file show up in gallery apps;
                        // the toast names DCIM/Camera as the location.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + file.getAbsolutePath())));
                        showToast(getString(R.string.base_toast_image_save_path, "DCIM", "Camera"));
                    } else {
                        showToast(getString(R.string.base_toast_save_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.base_toast_save_fail));
                }
            }
        }.start();
    }

    /**
     * Opens the picker for exactly one image with its camera tile shown; the chosen path comes
     * back under request code 50.
     */
    private void choiceImage() {
        Intent intent = new Intent(BaseBigImageActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("EXTRA_UNCOMPRESS_IMAGE", false);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, 50);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 50:
                if (data != null) {
                    List<String> resultList = data.getStringArrayListExtra("select_result");
                    if (null != resultList && !resultList.isEmpty()) {
                        String path = resultList.get(0);
                        if (!TextUtils.isEmpty(path)) {
                            ClipImageActivity.launch(BaseBigImageActivity.this, path, 7);
                        }
                    }
                }
                break;
            case 51:
                String mPicName = CacheUtil.getInstance().getPicName();
                // The camera result intent is not read; the file name saved before capture is
                // joined to the temp directory and used only if that file exists.
                if (!TextUtils.isEmpty(mPicName) && new File(FilePathUtil.getInstance().getImageTempPath() + mPicName).exists()) {
                    ClipImageActivity.launch(BaseBigImageActivity.this, FilePathUtil.getInstance().getImageTempPath() + mPicName, 7);
                }
                break;
            case 7:
                if (data != null) {
                    // The clip screen returns the cropped image path in the "path" extra.
                    String newPath = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(newPath)) {
                        uploadImg(newPath, false);
                    }
                }
                break;
        }
    }
    /**
     * Returns silently for an empty or missing path. Otherwise it uses one of two routes: the
     * message controller's updateUserInfo when a controller exists, or a multipart UpdateImage
     * request sent straight to the contact head upload URL.
     */
    private void uploadImg(String filePath, boolean isRetry) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return;
        }
        // Stored before the request so initUserInfoData can display this local file once the
        // upload succeeds.
        mFilePath = filePath;
        if (ICContext.getInstance().getMessageController() != null) {
            DialogUtil.getInstance().showProgressDialog(this, getString(R.string.base_label_uploading));
            ICContext.getInstance().getMessageController().updateUserInfo(filePath, new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... args) {
                    // Callback work is posted with runOnUiThread because it touches views, dialogs
                    // and toasts.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initUserInfoData();
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(BaseBigImageActivity.this, R.string.base_toast_modify_success, Toast.LENGTH_SHORT).show();
                            // This route finishes at once on success, while the direct-upload
                            // route waits 500 ms through dismissDialog.
                            finish();
                        }
                    });
                }

                @Override
                public void fail(int errorCode, String errorMessage, Object... args) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(BaseBigImageActivity.this, R.string.base_toast_modify_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            DialogUtil.getInstance().showProgressDialog(this, getString(R.string.base_label_uploading));
            String url = ConfigUtil.getInst().getUploadContactHeadUrl(CacheUtil.getInstance().getUserId());
            // The form carries the user id, the USER request type and a one-element file list
            // under "filename"; LinkedHashMap keeps the fields in insertion order.
            LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
            linkedHashMap.put("id", CacheUtil.getInstance().getUserId());
            linkedHashMap.put("req", UpdateImage.ReqType.USER.getVlaue());
            List<File> fileList = new ArrayList<>();
            fileList.add(new File(mFilePath));
            linkedHashMap.put("filename", fileList);
            UpdateImage request = new UpdateImage(linkedHashMap, url);
            NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
                @Override
                public void success(final String json, Response response, Object... args) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the JSON cannot be parsed the message stays empty, so
                            // dismissDialog shows an empty toast and does not finish.
                            String message = "";
                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    String resultStatusCode;
                                    JSONObject jObject = new JSONObject(json);
                                    resultStatusCode = jObject.getString("code");
                                    // Only the code "1000" counts as success. "7001" fires a
                                    // GetSsoRequst with no callback and still reports failure, and
                                    // any other code reports failure.
                                    if (TextUtils.equals(resultStatusCode, "1000")) {
                                        initUserInfoData();
                                        message = getString(R.string.base_toast_modify_success);
                                    } else if (TextUtils.equals(resultStatusCode, "7001")) {
                                        GetSsoRequst ssoRequest = new GetSsoRequst();
                                        //这里不必等待返回结果
                                        NetWork.getInstance().sendRequest(ssoRequest,null);
                                        message = getString(R.string.base_toast_modify_fail);
                                    } else {
                                        message = getString(R.string.base_toast_modify_fail);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An empty body falls back to the HTTP status, so any successful
                                // response with no body is treated as a completed upload.
                                if (response.isSuccessful()) {
                                    initUserInfoData();
                                    message = getString(R.string.base_toast_modify_success);
                                } else {
                                    message = getString(R.string.base_toast_modify_fail);
                                }
                            }
                            dismissDialog(message);
                        }
                    });

                }

                @Override
                public void fail(int errorCode, String errorMessage, Object... args) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The toast appears only if the progress dialog is still up, so a
                            // failure arriving after the dialog was dismissed stays silent.
                            if (DialogUtil.getInstance().isDialogShowing()) {
                                DialogUtil.getInstance().cancelProgressDialog();
                                Toast.makeText(BaseBigImageActivity.this, R.string.base_toast_modify_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }
    /**
     * Waits 500 ms on a Handler bound to the calling thread (the UI thread here), then closes the
     * dialog and toasts. Success is decided by comparing the message with the success string, so
     * only that exact text finishes the activity.
     */
    private void dismissDialog(final String message) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                Toast.makeText(BaseBigImageActivity.this, message, Toast.LENGTH_SHORT).show();
                if (TextUtils.equals(message, getString(R.string.base_toast_modify_success))) {
                    finish();
                }
            }
        }, 500);
    }
    /**
     * Sets the "ic_user_header_image_change" app flag, evicts both contact head URLs (thumbnail
     * and "&type=org") from the disk cache, and clears Glide's memory cache. It then points the
     * bean at the local upload and marks it non-network, so setImageData skips the thumbnail and
     * loads the file. photoBean is not null-checked; the edit items that lead here appear only for
     * a non-null bean.
     */
    private void initUserInfoData() {
        CacheUtil.getInstance().saveAppData("ic_user_header_image_change", "true");
        String url = ConfigUtil.getInst().getDownloadContactHeadUrl(photoBean.attachId);
        List<String> urls = new ArrayList<>();
        urls.add(url);
        urls.add(url + "&type=org");
        JQImageLoaderUtil.clearDiskFile(BaseBigImageActivity.this, urls, false);
        Glide.get(ICContext.getInstance().getAndroidContext()).clearMemory();
        photoBean.isNetResource = false;
        photoBean.url = mFilePath;
        setImageData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            Intent intent = new Intent();
            switch (requestCode) {
                case 1000:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if(null != photoBean){
                            saveImageToFile(photoBean.url, photoBean.attachId);
                        }
                    }
                    break;
                case 1001:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Repeats the capture steps from the action sheet, saving a new
                        // timestamped name so case 51 can find the photo afterward.
                        String mPicName = System.currentTimeMillis() + ".jpg";
                        CacheUtil.getInstance().savePicName(mPicName);
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePathUtil.getInstance().getImageTempPath(), mPicName)));
                            startActivityForResult(intent, 51);
                            ConfigUtil.getInst().isUncheckPin = true;
                        } else {
                            DialogUtil.showCustomToast(BaseBigImageActivity.this, getString(R.string.base_dialog_no_camara_permission), Gravity.CENTER);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the zoom view behind the loading layout until the original arrives. A thumbnail is
     * loaded into the small image view through Universal Image Loader only for network resources
     * with a thumbnail URL.
     */
    private void setImageData() {
        try {
            if (photoBean != null) {
                photoView.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                if (photoBean.isNetResource) {
                    if (!TextUtils.isEmpty(photoBean.thumUrl)) {
                        ImageLoader.getInstance().displayImage(photoBean.thumUrl, smallImageView);
                    }
                }
                // Both listener methods return false, so Glide still puts the loaded image, or the
                // defaultResId error image, into photoView itself.
                JQImageLoaderUtil.loadOriginalImage(this, photoView, photoBean.url, null, defaultResId, defaultResId, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        photoView.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        photoView.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        // Drawable minimum size equals its intrinsic size when one is known, and 0
                        // otherwise.
                        int imageHeight = resource.getMinimumHeight();
                        int imageWidth = resource.getMinimumWidth();
                        int screenWidth = getResources().getDisplayMetrics().widthPixels;
                        // Height comes from the laid-out photoView, while width comes from the
                        // full display, so "screen" ratios here mix the two.
                        int screenHeight = photoView.getHeight();
                        float maxScale;
                        // The branch depends on whether the view is relatively taller than the
                        // image. Example: a 1080 px wide display, a 1920 px view and an 800x600
                        // image give 1.78 > 0.75; since 1920 > 600, maxScale = 2*1920/600 = 6.4. A
                        // 1000x3000 image gives 3 >= 1.78; the width fits and 3000 > 1920, so
                        // maxScale = 2*3000/1920 = 3.125.
                        if (((screenHeight)*1.0 / screenWidth) > (imageHeight *1.0 / imageWidth)) {
                            //若原始图片的（高/宽）<屏幕的（高/宽）
                            if (screenHeight > imageHeight) {//图片高 < 屏幕高
                                maxScale = (2 * (float) screenHeight) / imageHeight;//设置最大放大比例为图片高比例的2倍
                            } else {
                                maxScale = (2 * (float) imageWidth) / screenWidth;
                            }
                        } else {//若原始图片的（高/宽）>=屏幕的（高/宽）
                            if (screenWidth >= imageWidth) {//图片宽 <= 屏幕宽
                                if (imageHeight > screenHeight) {//图片高 > 屏幕高
                                    maxScale = (2 * (float) imageHeight) / (screenHeight);//设置最大放大比例为图片高比例的2倍

                                } else {
                                    maxScale = (2 * (float) screenWidth) / (imageWidth);
                                }
                            } else { //图片宽 > 屏幕宽
                                maxScale = (2 * (float) imageWidth) / (screenWidth);
                            }
                        }

                        photoView.setMaximumScale(maxScale);
                        // The minimum is fixed at 0.5, so the user can shrink the picture to half
                        // its fitted size regardless of the computed maximum.
                        photoView.setMinimumScale(0.5f);
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // A non-empty mFilePath means an upload was attempted, so the caller from the requestCode
        // variant of luanch gets RESULT_OK with "refresh" set to true.
        if (!TextUtils.isEmpty(mFilePath)) {
            Intent intent = new Intent();
            intent.putExtra("refresh", true);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }
}
