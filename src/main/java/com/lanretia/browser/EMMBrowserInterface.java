package com.lanretia.browser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.lanretia.base.entity.App;
import com.lanretia.browser.entity.Attachment;
import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.plugin.EMMJSPlugin;

/**
 * 安全浏览器容器提供给 js 插件的接口
 */
public interface EMMBrowserInterface {

    /** 宿主页面 */
    Activity getActivity();

    /** 启动页面，结果回调给发起的插件 */
    void startActivityForResult(EMMJSPlugin plugin, Intent intent, int requestCode);

    /** 结果回调给该插件 */
    void setActivityResultCallback(EMMJSPlugin plugin);

    /** 用安全阅读器打开附件 */
    void openFile(Attachment attachment);

    /** 选择图片的页面 */
    Intent getPictureIntent();

    /** 扫码页面 */
    Intent getQRCodeIntent();

    /** 安全相册页面 */
    Intent getSecureAlbumIntent();

    /** 安全相机页面 */
    Intent getSecureCameraIntent();

    /** 安全键盘 */
    void secureKeyboard(EMMJSMethod method, String jsMethod, boolean isCustom);

    /** 打开应用 */
    void openApp(App app);

    /** 录音 */
    void recordAudio(String path, int duration);

    /** 查看图片 */
    void viewPicture(String[] pictureUrls, int index, boolean isNeedDownLoadImg);

    /** 网站要求 http 认证 */
    void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);

    /** 网页加载出错 */
    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

    /** 确认对话框 */
    void showActionDialog(String title, String confirmButton, String cancelButton,
                          DialogInterface.OnClickListener onConfirmClickListener,
                          DialogInterface.OnClickListener onCancelClickListener);
}
