/*
 * Sets a new working circle background picked from the gallery or taken with the camera, then
 * cropped, uploaded and registered on the server. The gallery path (request 50) and the camera
 * path (request 51, reached after permission request 1001 if needed) both open ClipImageActivity
 * with request 7. The cropped path goes to uploadFile, and a successful upload passes the
 * attachment id to submitWCbgImage. Each outcome is posted to MyHandler as 200, 400 or 301; the
 * handler closes the progress dialog, shows a toast and finishes only on 200. The camera file name
 * is kept in CacheUtil between launching the camera and its result, because case 51 rebuilds the
 * file from that name instead of reading the result intent.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.ClipImageActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.core.AttachmmentType;
import com.velnevik.icolleague2.utils.core.UploadResponseBean;
import com.velnevik.icolleague2.utils.core.UploadV1ResponseBean;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UploadFileProgressRequest;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.SetWCBgRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * @Description: 设置工作圈背景图片
 */
public class WCSettingBgActivity extends BaseActivity {
    private TextView mCamaraTv,mLocalTv;
    /**
     * Set in onCreate before any request can start. It is built without a Looper argument, so it
     * binds to the main thread's looper, and network callbacks post their results to it.
     */
    private MyHandler myHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_setting_bg);
        myHandler = new MyHandler(this);
        initView();
        initData();
        showBackButton();
        setTitle(getString(R.string.wc_title_setting_bg));
    }

    private void initView(){
        mCamaraTv = (TextView)findViewById(R.id.camara_tv);
        mLocalTv = (TextView)findViewById(R.id.local_tv);
    }
    private void initData(){
        //从图库选择
        mLocalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WCSettingBgActivity.this, MultiImageSelectorActivity.class);
                // These extras ask the picker for at most one image and show its own camera entry;
                // the result comes back in case 50.
                intent.putExtra("show_camera", true);
                intent.putExtra("select_count_mode", 0);
                intent.putExtra("max_select_count", 1);
                startActivityForResult(intent, 50);
            }
        });
        //拍摄
        mCamaraTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //相机权限检测
                boolean isAllgood = checkAppOps(WCSettingBgActivity.this, "android:camera",getString(R.string.base_dialog_no_camara_permission),false);
                if (!isAllgood) {
                    return;
                }

                // Without the CAMERA permission a request goes out under code 1001, and the camera
                // launch continues in onRequestPermissionsResult.
                if (!PermissionUtil.hasPermission(WCSettingBgActivity.this,PermissionUtil.CAMERA)){
                    PermissionUtil.requestPermission(WCSettingBgActivity.this, PermissionUtil.CAMERA,1001);
                }else{
                    // The name comes from the current time in milliseconds, for example
                    // 1234567890123.jpg, and is cached so case 51 can find the photo afterwards.
                    String picName = System.currentTimeMillis() + ".jpg";
                    CacheUtil.getInstance().savePicName(picName);

                    /* 调用系统相机 */
                    Intent intent1 = new Intent();
                    intent1.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

                    // A null result means no app can handle image capture, so a toast is shown
                    // instead of launching anything.
                    if (intent1.resolveActivity(getPackageManager()) != null) {
                        // EXTRA_OUTPUT tells the camera app to write the full image into the app's
                        // image directory under the cached name.
                        Uri imageUri = Uri.fromFile(new File(FilePathUtil.getInstance().getImagePath(), picName));
                        intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent1, 51);
                        ConfigUtil.getInst().isUncheckPin = true;
                    }else{
                        DialogUtil.showCustomToast(WCSettingBgActivity.this,getString(R.string.base_toast_camara_forbidden),android.view.Gravity.CENTER);
                        return;
                    }
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try{
            Intent intent1 = new Intent();
            switch (requestCode){
                case 1001:
                    // A denied permission does nothing. If the request was cancelled and
                    // grantResults is empty, this index throws and the catch below swallows it.
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        // This repeats the launch in the click handler, so both must keep using
                        // the same directory and name scheme that case 51 reads back.
                        String picName = System.currentTimeMillis() + ".jpg";
                        CacheUtil.getInstance().savePicName(picName);

                        intent1.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

                        if (intent1.resolveActivity(getPackageManager()) != null) {
                            Uri imageUri = Uri.fromFile(new File(FilePathUtil.getInstance().getImagePath(), picName));
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                           startActivityForResult(intent1, 51);
                            ConfigUtil.getInst().isUncheckPin = true;
                        }else{
                            DialogUtil.showCustomToast(this,getString(R.string.base_toast_camara_forbidden),android.view.Gravity.CENTER);
                        }
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only case 50 checks resultCode; in case 51 the existence of the photo file decides, and
        // in case 7 the presence of a path decides.
        switch (requestCode) {
            //从图库返回
            case 50:
                if (resultCode == RESULT_OK
                        && data != null) {// 有选择图片
                    List<String> list = data
                            .getStringArrayListExtra("select_result");
                    if (list != null && !list.isEmpty()) {
                        String path = list.get(0);
                        if (!TextUtils.isEmpty(path)) {
                            // The crop screen returns under request 7 and is given a quarter of
                            // the screen width, for example 270 on a 1080-pixel-wide screen.
                            ClipImageActivity.launch(this,path,7,DisplayUtil.getWidthPixel(this)/4);
                        }
                    }
                }
                break;
            //照相返回
            case 51:
                String picName = CacheUtil.getInstance().getPicName();
                if (!TextUtils.isEmpty(picName)) {
                    File imageFile = new File(
                            FilePathUtil.getInstance().getImagePath()
                                    + picName);
                    // If the camera was cancelled, no file exists and nothing happens, but the
                    // name stays cached.
                    if (imageFile.exists()) {
                        ClipImageActivity.launch(this,FilePathUtil.getInstance().getImagePath() + picName,7,DisplayUtil.getWidthPixel(this)/4);
                    }
                }
                break;
            //剪切返回
            case 7:
                if(data!=null){
                    // The crop screen returns the cropped file's location in the "path" extra, and
                    // only a non-empty value is uploaded.
                    String path = data.getStringExtra("path");
                    if(!TextUtils.isEmpty(path)){
                        uploadFile(path);
                    }
                }
                break;

        }

    }


    protected void uploadFile(String path) {
        if(NetWorkUtil.isNetworkConnected(this)){
            // The ending of this URL later decides which response format is parsed.
            final String url = ConfigUtil.getInst().getFileUploadUrl();
            LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();
            // The image attachment type goes in as text, and the file goes in under the "filename"
            // key as a one-element list.
            fields.put("type", "" + AttachmmentType.IMAGE.getValue());
            List<File> files = new ArrayList<File>();
            File f = new File(path);
            files.add(f);
            // Size and name are captured now because the background request sent after the upload
            // needs them.
            final long fileSize = f.length();
            final String fileName = f.getName();
            fields.put("filename", files);
            UploadFileProgressRequest request = new UploadFileProgressRequest(
                    fields, url);

            DialogUtil.getInstance().showProgressDialog(this);
            ICWCNetWork.getInstance().sendRequest(request, new NetWorkCallback() {
                @Override
                public void success(String responseString, Response response, Object... iParams) {
                    boolean success = false;
                    String attachId = "";
                    String desc = null;
                    // Width and height stay 0 on the "upload" path, since only the "upload-v1"
                    // response supplies them.
                    int width = 0,height = 0;
                    try {
                        // The "upload" format counts as success with either its success flag or
                        // code "1000"; "upload-v1" needs code "1000". With any other URL ending,
                        // success stays false and the failure message is posted.
                        if (url.endsWith("upload")) {
                            //附件接口1
                            UploadResponseBean uploadBean = new Gson().fromJson(responseString,UploadResponseBean.class);
                            success = (uploadBean.success || TextUtils.equals(uploadBean.code, "1000"));
                            attachId = uploadBean.data;
                            desc = uploadBean.message;
                        } else if (url.endsWith("upload-v1")) {
                            //附件接口2
                            UploadV1ResponseBean uploadV1Bean = new Gson().fromJson(responseString,UploadV1ResponseBean.class);
                            success = TextUtils.equals(uploadV1Bean.code,"1000");
                            attachId = uploadV1Bean.data.attachId;
                            desc = uploadV1Bean.message;
                            width = uploadV1Bean.data.width;
                            height = uploadV1Bean.data.height;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (success) {
                        //上传附件成功,设置背景
                        submitWCbgImage(attachId,fileName,fileSize,width,height);
                    }else{
                        // Failures are posted to myHandler, so the dialog and toast are handled on
                        // the main looper whichever thread runs this callback.
                        if(myHandler!=null){
                            Message message = new Message();
                            message.what = 400;
                            myHandler.sendMessage(message);
                        }
                    }
                }
                @Override
                public void fail(int i, String s, Object... iParams) {
                    if(myHandler!=null){
                        Message message = new Message();
                        message.what = 400;
                        myHandler.sendMessage(message);
                    }
                }
            }, path);
        }else{
            Toast.makeText(WCSettingBgActivity.this,R.string.base_toast_check_network,Toast.LENGTH_SHORT).show();
        }
    }

    private void submitWCbgImage(String attachId,String fileName,long fileSize,int width,int height) {
        if(NetWorkUtil.isNetworkConnected(this)){
            SetWCBgRequest request = new SetWCBgRequest(attachId,fileName,fileSize,width,height);
            NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
                @Override
                public void success(String responseString, Response response, Object... iParams) {
                    try{
                        boolean success = false;
                        JSONObject json = new JSONObject(responseString);
                        // getString throws when "code" is missing or the body is not JSON; the
                        // catch below reports that as 400.
                        String code = json.getString("code");
                        success = TextUtils.equals(code,"1000");
                        if(success){
                            // On success the download URL for the new attachment is saved in app
                            // data under "ic_wc_bg_image_url".
                            String imageUrl = ConfigUtil.getInst().getDownloadUrl(attachId);
                            CacheUtil.getInstance().saveAppData("ic_wc_bg_image_url", imageUrl);
                            if(myHandler!=null){
                                Message message = new Message();
                                message.what = 200;
                                myHandler.sendMessage(message);
                            }
                        }else{
                            if(myHandler!=null){
                                Message message = new Message();
                                message.what = 400;
                                myHandler.sendMessage(message);
                            }
                        }
                    }catch(Exception e){
                        if(myHandler!=null){
                            Message message = new Message();
                            message.what = 400;
                            myHandler.sendMessage(message);
                        }
                    }
                }

                @Override
                public void fail(int i, String s, Object... iParams) {
                    if(myHandler!=null){
                        Message message = new Message();
                        message.what = 400;
                        myHandler.sendMessage(message);
                    }
                }
            });
        }else{
            if(myHandler!=null){
                Message message = new Message();
                // 301 means the upload succeeded but the network was gone by the time of this
                // call; the handler still closes the dialog.
                message.what = 301;
                myHandler.sendMessage(message);
            }
        }
    }

    /**
     * Static, and holding the activity only weakly, so queued messages do not keep a finished
     * activity alive; messages that arrive after it has been collected are dropped by the null
     * check.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<WCSettingBgActivity> mActivity;

        public MyHandler(WCSettingBgActivity activity) {
            mActivity = new WeakReference<WCSettingBgActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }
            try{
                // All three codes close the progress dialog. 200 reports success and finishes, 400
                // reports a failed request, and 301 reports no network. Any other code is ignored.
                switch (msg.what){
                    // 网络未连接
                    case 301:
                        DialogUtil.getInstance().cancelProgressDialog();
                        Toast.makeText(mActivity.get(),R.string.base_toast_check_network,Toast.LENGTH_SHORT).show();
                        break;
                    // 设置成功
                    case 200:
                        DialogUtil.getInstance().cancelProgressDialog();
                        Toast.makeText(mActivity.get(),R.string.base_toast_setting_success,Toast.LENGTH_SHORT).show();
                        // Only success closes the screen, so after a failure the user can pick
                        // another image and try again.
                        mActivity.get().finish();
                        break;
                    // 请求失败
                    case 400:
                        DialogUtil.getInstance().cancelProgressDialog();
                        Toast.makeText(mActivity.get(),R.string.base_toast_request_fail,Toast.LENGTH_SHORT).show();
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
