package com.velnevik.icolleague2.browser.util;

/**
 * 浏览器中拍照 / 选择文件的结果回调，参数为文件路径
 */
public interface ICameraCallBack {

    void onCameraCallBack(String result);

    void onFileCallBack(String result);
}
