/*
 * Connects a WebView's file-input requests to Android pickers and capture apps, and returns the
 * chosen Uri to the waiting WebView callback. The host stores the pending callback with
 * setUploadMessage or setUploadMessageAboveL, calls an openImageActivity overload, and then
 * forwards its onActivityResult here. Every launch first goes through the host UI action's
 * permission check. If that action is missing or a permission is refused, the pending callback is
 * answered with null. The fileUri field is shared state: capture intents set it as their output
 * target, and the result handlers fall back to it when the returned intent carries no data.
 */
package com.velnevik.icolleague2.emm.browser.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.lanretia.base.dexter.MultiplePermissionsReport;
import com.lanretia.base.dexter.PermissionToken;
import com.lanretia.base.dexter.listener.PermissionRequest;
import com.lanretia.base.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.lanretia.base.dexter.listener.multi.MultiplePermissionsListener;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.log.DebugLogger;

import java.io.File;
import java.util.List;

public class WebViewUploadFileHelper {
    /**
     * Used for permission checks, starting intents, sending the media-scan broadcast and looking
     * up the FileProvider.
     */
    private Activity activity;

    /**
     * Single-Uri callback. When both callbacks are set, onActivityResult answers this one and
     * leaves the array callback untouched.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Output target of the most recent capture intent, and the fallback result when a returned
     * intent has no data. It keeps its value across requests until setFileUri replaces it.
     */
    private Uri fileUri;

    /**
     * Request code for every startActivityForResult made here. onActivityResult ignores all other
     * codes.
     */
    public final static int FILE_CHOOSER_RESULT_CODE = 10011;

    // ====================================构造方法====================================
    private WebViewUploadFileHelper(){}

    public WebViewUploadFileHelper(Activity activity){
        this.activity = activity;
    }
    // ====================================构造方法====================================

    // ====================================onActivityResult====================================
    public void setUploadMessage(ValueCallback<Uri> valueCallback) {
        uploadMessage = valueCallback;
    }

    public void setUploadMessageAboveL(ValueCallback<Uri[]> valueCallback) {
        uploadMessageAboveL = valueCallback;
    }

    /**
     * Handles only FILE_CHOOSER_RESULT_CODE. If neither callback is stored, the result is dropped.
     * The case falls through into default, which only breaks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode){
            case FILE_CHOOSER_RESULT_CODE:
                if (uploadMessage != null){
                    onActivityResultBelow(resultCode, data);
                } else if (uploadMessageAboveL != null){
                    chooseAbove(resultCode, data);
                }
            default:
                break;
        }
    }

    /**
     * 用于处理低于5.0时文件选择的回调
     */
    private void onActivityResultBelow(int resultCode, Intent intent) {
        // The result is chosen in this order: the returned intent's data Uri, then fileUri (as
        // after a capture written to EXTRA_OUTPUT), and null for any result other than RESULT_OK.
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (intent != null) {
                Uri result = intent.getData();
                if (result != null) {
                    uploadMessage.onReceiveValue(result);
                } else {
                    uploadMessage.onReceiveValue(fileUri);
                }
            } else {
                uploadMessage.onReceiveValue(fileUri);
            }
        } else {
            uploadMessage.onReceiveValue(null);
        }
        // Clearing the callback means a later result or cancelPendingCallback skips a request that
        // has already been answered.
        uploadMessage = null;
    }

    /**
     * 用于处理高于5.0及以上文件选择的回调
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (uploadMessageAboveL != null) {
            chooseAbove(resultCode, intent);
        }
    }

    // Deliver the chosen or captured file to the multi-uri callback
    private void chooseAbove(int resultCode, Intent intent) {
        // Follows the same order as the single-Uri path, wrapped in one-element arrays. If the
        // intent has data-less content and fileUri is null, the callback gets null rather than an
        // array.
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (intent != null) {
                Uri result = intent.getData();
                if (result != null) {
                    Uri[] datas = new Uri[]{result};
                    uploadMessageAboveL.onReceiveValue(datas);
                } else {
                    uploadMessageAboveL.onReceiveValue(fileUri != null ? new Uri[]{fileUri} : null);
                }
            } else {
                // With no intent at all, the array always holds fileUri, whatever its value.
                uploadMessageAboveL.onReceiveValue(new Uri[]{fileUri});
            }
        } else {
            uploadMessageAboveL.onReceiveValue(null);
        }
        // Cleared after answering, so one WebView request gets one reply.
        uploadMessageAboveL = null;
    }

    // Update image library
    private void updatePhotos() {
        // Asks the media scanner to index fileUri so that a capture appears in the gallery. This
        // runs on every RESULT_OK, including picks from the chooser, when fileUri may be from an
        // earlier capture.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(fileUri);
        activity.sendBroadcast(intent);// Notice that the image in the album refreshes
    }

    // ====================================onActivityResult====================================

    // ====================================打开入口====================================
    public void openImageActivity() {
        chooseImage("image/*");
    }

    public void openImageActivity(String acceptType) {
        chooseImage(acceptType);
    }

    public void openImageActivity(final String acceptType, final String capture) {
        DebugLogger.log(Log.DEBUG, getClass().getSimpleName(), "openImageActivity: mimeType=" + acceptType + "   capture=" + capture);
        // Only the exact string "camera" starts capture. Any other value, null included, opens the
        // typed chooser.
        if (TextUtils.equals(capture, "camera")) {
            Intent intent = createImgCaptureIntent();
            startIntent(intent, Manifest.permission.CAMERA);
        } else {
            chooseImage(acceptType);
        }
    }

    public void openImageActivity(String[] acceptTypes, boolean captureEnable) {
        String mimeType = "*/*";
        if (acceptTypes != null && acceptTypes.length > 0){
            mimeType = acceptTypes[0];
        }

        DebugLogger.log(Log.DEBUG, getClass().getSimpleName(), "openImageActivity: mimeType=" + mimeType + "   isCaptureEnable=" + captureEnable);
        if (captureEnable) {
            Intent intent;
            String[] permissions;

            // The capture app is chosen by exact MIME string. For example, "image/png" matches
            // none of the three and lands in the combined chooser.
            if (mimeType.equals("image/*")) {
                // Camera Intent
                intent = createImgCaptureIntent();
                permissions = new String[] {Manifest.permission.CAMERA};
            } else if (mimeType.equals("video/*")) {
                // Video Intent
                intent = createVideoIntent();
                permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            } else if (mimeType.equals("audio/*")) {
                // Sound recording Intent
                intent = createRecorderIntent();
                permissions = new String[] {Manifest.permission.RECORD_AUDIO};
            } else {
                Intent videoIntent = createVideoIntent();
                Intent recorderIntent = createRecorderIntent();
                Intent imgCaptureIntent = createImgCaptureIntent();

                // Select the desired item, default the first item by default
                intent = Intent.createChooser(imgCaptureIntent, "file chooser");
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {videoIntent, recorderIntent});

                permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            }

            startIntent(intent, permissions);
        } else {
            chooseImage(mimeType);
        }
    }
    // ====================================打开入口====================================

    // ====================================执行打开====================================
    private void startIntent(final Intent intent, String... permissions) {
        // Without the host's UI action, permissions cannot be requested, so the pending callback
        // is answered with null rather than left waiting. The intent starts only when every
        // permission is granted and some installed app resolves it.
        if(null!= EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction()){
            EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction().checkPermission(activity, permissions, new CompositeMultiplePermissionsListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted() && intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
                    } else {
                        cancelPendingCallback();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continues the request right away instead of showing a rationale first.
                    token.continuePermissionRequest();
                }
            }));
        } else {
            cancelPendingCallback();
        }
    }

    // Answer any pending file chooser callback with no result
    private void cancelPendingCallback() {
        // Both callbacks are checked because either one may be pending, and each is nulled after
        // its null answer.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    /**
     * 设置File Uri
     * Take pictures set up Uri
     */
    public void setFileUri(String path){
        // Missing parent folders are created first so the capture app can write the file.
        File file = new File(path);
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            fileUri = FileProvider.getUriForFile(activity, activity.getPackageName()+".fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
    }

    /**
     * prepare for video intent.
     */
    private Intent createVideoIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * prepare for audio intent.
     */
    private Intent createRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * prepare for image capture intent.
     */
    private Intent createImgCaptureIntent() {
        // The timestamp gives each capture its own file, e.g. emm/img/img_<millis>.jpg under
        // external storage. As a side effect, calling this replaces fileUri, which the result
        // handlers later fall back to.
        String fileName = "img_" + System.currentTimeMillis() + ".jpg";
        setFileUri(Environment.getExternalStorageDirectory()+ File.separator+"emm"+ File.separator +"img"+File.separator+fileName);

        Intent imageCapture = new Intent();
        imageCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        imageCapture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        return imageCapture;
    }

    /**
     * 选择文件（按类型过滤）
     */
    private void chooseImage(final String acceptType) {
        if(null!= EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction()){
            EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction().checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new CompositeMultiplePermissionsListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        if(TextUtils.isEmpty(acceptType)) {
                            i.setType("*/*");
                        }else {
                            i.setType(acceptType);
                        }
                        activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
                    } else {
                        cancelPendingCallback();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    token.continuePermissionRequest();
                }
            }));
        } else {
            cancelPendingCallback();
        }
    }
    // ====================================执行打开====================================
}
