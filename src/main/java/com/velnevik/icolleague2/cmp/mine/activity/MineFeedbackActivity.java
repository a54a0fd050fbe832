/*
 * Collects user feedback, meaning free text, attached images, an optional chosen sub-application
 * and optionally zipped log folders, and sends it all through NetWork as a MineFeedbackRequest.
 * dataList drives the image grid and always ends with a placeholder "add" cell, while mPhotoBeans
 * holds the real images in the same order for LookPicActivity. Images arrive from the picker, the
 * camera (request code 6) or the viewer, and all of them return through onActivityResult. submit
 * builds the parameter map, and success or fail is called back on this activity, with both
 * switching to the UI thread before touching views.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.adapter.BaseImageListAdapter;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.cmp.mine.service.request.MineFeedbackRequest;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.GzipUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.bean.Image;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements NetWorkCallback so that the request sent in submit reports back to success or fail on
 * this instance.
 */
public class MineFeedbackActivity extends BaseActivity implements NetWorkCallback {

    private TextView mTitleTv;
    private TextView mAppTv;
    private EditText mOpinionEt;
    private CustomGridView mGridView;
    private CheckBox mCheckBox;

    private BaseImageListAdapter mImageAdapter;
    /**
     * The placeholder Image (null path, name "add") is kept as the last element, and real images
     * are inserted at size() - 1. Its null path is what lets submit skip it.
     */
    private List<Image> dataList = new ArrayList<>();
    /**
     * Parallel to the real entries of dataList. Because the placeholder is last, grid position n
     * maps to index n here, which the viewer intent relies on.
     */
    private ArrayList<BasePhotoBean> mPhotoBeans = new ArrayList<>();

    private AppInfoVo mModuleVo;

    /**
     * Set from the picker's "select_full_image" extra. When false, submit sends compressed copies;
     * camera results leave the last picker value in place.
     */
    private boolean unCompressImage = true;

    /**
     * Request codes for startActivityForResult; the camera uses the literal 6 and the permission
     * request uses 1001 instead.
     */
    public final int LOOK_PIC = 1020;
    public final int SELECT_PIC = 1010;
    public final int SELECT_APP = 1030;
    /**
     * Counts real images only, excluding the placeholder.
     */
    public final int MAX_SELECT_PINCTURE_NUMBER = 9;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_feedback);

        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText(R.string.mine_title_feedback);

        mAppTv = (TextView) findViewById(R.id.app_tv);
        mOpinionEt = (EditText) findViewById(R.id.opinion_et);
        mGridView = (CustomGridView) findViewById(R.id.gridview);
        mCheckBox = (CheckBox) findViewById(R.id.upload_log_cb);

        findViewById(R.id.header_line_view).setVisibility(View.GONE);
        findViewById(R.id.choice_app_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到app列表页
                try {
                    Intent intent = new Intent();
                    // The implicit action is built from the running package name. If nothing
                    // handles it, the start throws and the catch only prints the trace, so the tap
                    // does nothing.
                    intent.setAction(getPackageName() + ".action.APP_CHOICE_ACTION");
                    startActivityForResult(intent, SELECT_APP);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        findViewById(R.id.submit_feedback_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Must run after mGridView is looked up, since it attaches the adapter and listeners to
        // it.
        getData();

        // 添加返回关闭按钮
        showBackButton();
    }

    private void getData() {
        Image image = new Image(null, "add", 1L);
        dataList.add(image);
        mImageAdapter = new BaseImageListAdapter(this, dataList);

        mImageAdapter.setICImageOperationListener(mAdapterOnItemOperte);
        mGridView.setAdapter(mImageAdapter);
        // Runs once after the grid is measured. It fits as many cells of mine_image_size as the
        // width allows, then spreads the 8dp gaps. Example: width 1000px and size 300px give 3
        // columns; if 8dp is 16px, the item width is (1000 - 16*2) / 3 = 322.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int columnsNumbers = 0;
                int width = mGridView.getWidth();
                int itemWidth = getResources().getDimensionPixelOffset(R.dimen.mine_image_size);
                columnsNumbers = width / itemWidth;
                int dip2px = DisplayUtil.dip2px(MineFeedbackActivity.this, 8);
                itemWidth = (width - dip2px * (columnsNumbers - 1)) / columnsNumbers;
                mImageAdapter.setItemSize(itemWidth);
                mImageAdapter.notifyDataSetChanged();
                // Removing itself keeps the resize from repeating on every layout pass; APIs below
                // 16 only have the older method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the placeholder, and size() - 1 is the number of real
                // images, so at 9 a limit toast replaces the chooser.
                if (position == dataList.size() - 1) {
                    if (dataList.size() - 1 >= MAX_SELECT_PINCTURE_NUMBER) {
                        DialogUtil.showCustomToast(MineFeedbackActivity.this, getString(R
                                .string
                                .base_toast_msg_amount_limit, MAX_SELECT_PINCTURE_NUMBER), Gravity.CENTER);
                    } else { //去选择
                        showChoice();
                    }
                } else {
                    // Any real image opens the viewer at the same index in mPhotoBeans with
                    // deletion disabled; a "refresh" result is handled under LOOK_PIC.
                    Intent intent = new Intent(MineFeedbackActivity.this, LookPicActivity.class);
                    intent.putExtra("images", mPhotoBeans);
                    intent.putExtra("index", position);
                    intent.putExtra("canDelete", false);
                    startActivityForResult(intent, LOOK_PIC);
                }
            }
        });
    }

    /**
     * 上传
     */
    private void submit() {

        // The network is checked before any zipping or compression, so an offline tap creates no
        // files.
        if (!NetWorkUtil.isNetworkConnected(MineFeedbackActivity.this)) {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        String appVerionName = "";
        String appCode = "";
        String appName = "";
        // With no sub-application chosen, the three sub-app parameters are sent as empty strings.
        if (mModuleVo != null) {
            appVerionName = mModuleVo.getVersionName();
            appCode = mModuleVo.getAppCode();
            appName = mModuleVo.getAppName();
        }

        String url = ConfigUtil.getInst().getFeedBackUrl();

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        //上传附件
        List<File> files = new ArrayList<>();
        if (dataList != null) {
            File file = null;
            String filePath = null;
            for (int i = 0; i < dataList.size(); i++) {
                filePath = dataList.get(i).path;
                // Skips the placeholder, whose path is null.
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                if (!unCompressImage) { //需要压缩图片的情况
                    // The compressed file's path replaces the original, so the original image is
                    // never sent in this case.
                    filePath = BitmapUtil.getCompressImageByScaleSize(dataList.get(i).path);
                }
                file = new File(filePath);
                files.add(file);
            }
        }

        // The app log folder is zipped to log.zip, and only if that succeeds is the IM log folder
        // zipped to other.zip. A failed zip silently drops that attachment.
        if (mCheckBox.isChecked()) {//压缩日志
            boolean flag;
            File logZipFile = new File(LogUtil.getInstance().getLogConfig().getZipLogPath() + "log.zip");
            flag = GzipUtil.zipFolder(LogUtil.getInstance().getLogConfig().getDefaultLogPath(), logZipFile.getAbsolutePath());
            if (flag) {
                files.add(logZipFile);
            }
            if (flag) {
                //压缩IM日志
                File otherFile = new File(LogUtil.getInstance().getLogConfig().getZipLogPath() + "other.zip");
                flag = GzipUtil.zipFolder(FileUtil.getRootPath(this) + "/nim/log/", otherFile.getAbsolutePath());
                if (flag) {
                    files.add(otherFile);
                }
            }
        }

        String opinion = mOpinionEt.getText().toString().trim();
        // Rejects only when there is neither text nor any file. The log zips count as files, so a
        // ticked log box with a successful zip allows empty text, and the zips already exist when
        // this check runs.
        if (files.size() == 0 && TextUtils.isEmpty(opinion)) {
            Toast.makeText(this, R.string.mine_toast_feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // 等待框
        DialogUtil.getInstance().showProgressDialog(this, getString(R.string.base_label_uploading));

        // "filename" carries the File list itself. The app* keys describe the host app, and the
        // subApp* keys describe the module picked in the app chooser.
        params.put("filename", files);
        //应用名字
        params.put("appName", getString(R.string.app_name));
        //应用包名
        params.put("appCode", getPackageName());
        // 应用版本号
        params.put("appVersion", PackageUtils.getVersionName(this));
        // 描述
        params.put("content", opinion);
        // 账号
        params.put("userCode", CacheUtil.getInstance().getUserName());
        // 姓名
        params.put("userName", CacheUtil.getInstance().getChineseName());
        // 机型
        params.put("deviceModel", android.os.Build.MODEL);
        // Android系统版本
        params.put("osVersion", android.os.Build.VERSION.RELEASE);
        // 系统名称
        params.put("osName", "android");
        // 子应用版本号
        params.put("subAppVersion", appVerionName);
        // 子应用包名
        params.put("subAppCode", appCode);
        // 子应用名称
        params.put("subAppName", appName);

        // 执行请求
        NetWork instance = NetWork.getInstance();
        // The response comes back to success or fail on this activity because it is passed as the
        // callback.
        MineFeedbackRequest request = new MineFeedbackRequest(params, url);
        instance.sendRequest(request, this);
    }


    private void showChoice() {
        // Offers camera or gallery; both paths end in reFreshImage via onActivityResult.
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.addMenuItem(R.string.base_label_take_a_picture, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCamera(MineFeedbackActivity.this, null);
            }
        });
        actionSheet.addMenuItem(R.string.base_label_media_libary, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPicImg(MineFeedbackActivity.this);
            }
        });
        actionSheet.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is checked only for the camera. For the other codes a non-null data intent is
        // enough.
        switch (requestCode) {
            case SELECT_PIC:
                if (data != null) {
                    unCompressImage = data.getBooleanExtra("select_full_image", true);
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    reFreshImage(list);
                }
                break;
            case SELECT_APP:
                if (data != null) {
                    mModuleVo = (AppInfoVo) data.getSerializableExtra("appinfo");
                    if (mModuleVo != null) {
                        mAppTv.setText(mModuleVo.getAppName());
                    }
                }
                break;
            // The camera returns no path in its data when an output file is given, so the path
            // saved by gotoCamera is read back from CacheUtil.
            case 6:
                if (resultCode == RESULT_OK) {
                    String cameraPhotoPath = CacheUtil.getInstance().getCameraPhotoPath();
                    if (!TextUtils.isEmpty(cameraPhotoPath)) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(cameraPhotoPath);
                        reFreshImage(list);
                    }
                }
                break;
            // Rebuilds dataList from the images the viewer returns. Each one is inserted before
            // the placeholder so the order is kept, for example [add] becomes [a, add] and then
            // [a, b, add]. mPhotoBeans is then replaced with the same list.
            case LOOK_PIC: //查看图片列表
                if (data != null) {
                    boolean refresh = data.getBooleanExtra("refresh", false);
                    if (refresh) {
                        if (dataList == null) {
                            dataList = new ArrayList<>();
                            mImageAdapter.setDataList(dataList);
                        }
                        dataList.clear();
                        Image image = new Image(null, "add", 1L);
                        dataList.add(image);
                        List<BasePhotoBean> images = (List<BasePhotoBean>) data
                                .getSerializableExtra("images");
                        if (images != null) {
                            for (int i = 0; i < images.size(); i++) {
                                Image mImage = new Image(images.get(i).url, images.get(i).name, System.currentTimeMillis());
                                dataList.add(dataList.size() - 1, mImage);
                            }
                            mPhotoBeans.clear();
                            mPhotoBeans.addAll(images);
                            mImageAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 图片刷新
     *
     * @param list
     */
    private void reFreshImage(List<String> list) {
        // Each new path goes in before the placeholder and gets a matching BasePhotoBean, keeping
        // both lists aligned. Paths for which dataList.contains reports an equal Image are skipped
        // in both lists.
        if (list != null) {
            if (dataList == null) {
                dataList = new ArrayList<>();
                mImageAdapter.setDataList(dataList);
            }
            for (int i = 0; i < list.size(); i++) {
                Image image = new Image(list.get(i), "", System.currentTimeMillis());
                if (!dataList.contains(image)) {
                    dataList.add(dataList.size() - 1, image);

                    BasePhotoBean pho = new BasePhotoBean();
                    pho.url = list.get(i);
                    mPhotoBeans.add(pho);
                }
            }
        }
        // Called even when list is null, so the grid is redrawn in every case.
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter callback. onItemOperate removes one image by position, while onItemClick does
     * nothing.
     */
    private AdapterOnItemOperate mAdapterOnItemOperte = new AdapterOnItemOperate() {
        @Override
        public void onItemClick(String actionTag, Object... param) {

        }

        @Override
        public void onItemOperate(int position) {
            // The path is read before anything is removed, because removal shifts positions. The
            // first match is then removed from each list, so duplicate paths lose only one entry.
            String url = dataList.get(position).path;
            for (int i = 0; i < mPhotoBeans.size(); i++) {
                if (TextUtils.equals(mPhotoBeans.get(i).url, url)) {
                    mPhotoBeans.remove(i);
                    break;
                }
            }

            for (int i = 0; i < dataList.size(); i++) {
                if (TextUtils.equals(dataList.get(i).path, url)) {
                    dataList.remove(i);
                    break;
                }
            }
            mImageAdapter.notifyDataSetChanged();
        }
    };

    /**
     * If the camera permission is missing, it requests it under code 1001 and returns;
     * onRequestPermissionsResult then repeats the launch.
     */
    private void gotoCamera(Activity activity, String name) {

        try {
            if (!PermissionUtil.hasPermission(MineFeedbackActivity.this, PermissionUtil.CAMERA)) {
                PermissionUtil.requestPermission(MineFeedbackActivity.this, PermissionUtil.CAMERA,
                        1001);
                return;
            }
            Intent getImageByCamera = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            if (TextUtils.isEmpty(name)) {
                // With no name given, a millisecond timestamp makes the file name, for example
                // 1700000000000.jpg.
                name = System.currentTimeMillis() + ".jpg";
            } else {
                name = name + ".jpg";
            }
            File file = new File(FileUtil.getImageTempPath() + name);
            // The absolute path is stored before launching, so case 6 of onActivityResult can find
            // the photo after the camera returns.
            CacheUtil.getInstance().setCameraPhotoPath(file.getAbsolutePath());
            // "output" is the key of MediaStore.EXTRA_OUTPUT, asking the camera to write the full
            // image to this file.
            getImageByCamera.putExtra("output", Uri.fromFile(file));
            getImageByCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(getImageByCamera, 6);
            ConfigUtil.getInst().isUncheckPin = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void gotoPicImg(Activity activity) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count",
                MAX_SELECT_PINCTURE_NUMBER - dataList.size() + 1);
        // 设置为多选模式
        intent.putExtra("select_count_mode", 1);
        activity.startActivityForResult(intent, SELECT_PIC);
    }

    @Override
    public void success(final String response, Response res, Object... params) {

        // The callback may come from off the UI thread, so the dialog and toasts are handled
        // inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                boolean success = false;
                String msg = getString(R.string.base_toast_send_success);
                try {
                    // getString throws when a key is missing. Because "message" is read first, a
                    // reply without it is treated as failure even if its code is "1000", and the
                    // message becomes the failure text.
                    JSONObject jsb = new JSONObject(response);
                    if (!TextUtils.isEmpty(jsb.getString("message"))) {
                        msg = jsb.getString("message");
                    }
                    // Either code "1000" or result "success" counts as accepted.
                    if (TextUtils.equals(jsb.getString("code"), "1000") || TextUtils.equals(jsb.getString("result"), "success")) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = getString(R.string.base_toast_send_fail);
                }
                if (success) {
                    Toast.makeText(MineFeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();

                    // After a successful send, the IM log folder, the app log folder and the zip
                    // folder are all cleared before the screen closes.
                    FileUtil.deleteFiles(FileUtil.getRootPath(MineFeedbackActivity.this) + "/nim/log/");
                    FileUtil.deleteFiles(LogUtil.getInstance().getLogConfig().getDefaultLogPath());
                    FileUtil.deleteFiles(LogUtil.getInstance().getLogConfig().getZipLogPath());
                    finish();
                } else {
                    Toast.makeText(MineFeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1001 matches the request in gotoCamera. On grant it repeats that launch with a timestamp
        // name; on denial it shows the missing-permission dialog.
        switch (requestCode) {
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent getImageByCamera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    String name = System.currentTimeMillis() + ".jpg";
                    File file = new File(FileUtil.getImageTempPath() + name);
                    CacheUtil.getInstance().setCameraPhotoPath(file.getAbsolutePath());
                    getImageByCamera.putExtra("output", Uri.fromFile(file));
                    getImageByCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    MineFeedbackActivity.this.startActivityForResult(getImageByCamera, 6);
                    ConfigUtil.getInst().isUncheckPin = true;
                } else {
                    PermissionUtil.showMissingPermissionDialog(MineFeedbackActivity.this, getString(R
                            .string.base_dialog_permission_camera_text), true, false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void fail(int code, String msg, Object... params) {
        // The server code and message are ignored; the user only sees the generic failure toast,
        // and the screen stays open for a retry.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                Toast.makeText(MineFeedbackActivity.this, R.string.base_toast_send_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts the screen with no extras; all of its state is built in onCreate.
     */
    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, MineFeedbackActivity.class);
        ctx.startActivity(intent);
    }
}
