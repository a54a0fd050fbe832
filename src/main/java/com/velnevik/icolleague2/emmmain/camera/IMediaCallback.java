package com.velnevik.icolleague2.emmmain.camera;

/**
 * 拍照/录像结果回调，path 为文件在沙箱文件容器中的路径
 */
public interface IMediaCallback {

    /** 录像结束并已保存 */
    void recordStop(String path, String name);

    /** 拍照完成并已保存 */
    void takePicture(String path, String name);

    /** 出错 */
    void Error(MediaErrorCode errorCode);
}
