package com.velnevik.icolleague2.emmmain.camera;

/**
 * 拍照/录像错误码
 */
public enum MediaErrorCode {
    /** 没有摄像头 */
    NO_CAMERA,
    /** 没有前置摄像头 */
    NO_FRONT_CAMERA,
    /** 打开摄像头失败 */
    OPEN_CAMERA_FAIL,
    /** 打开预览失败 */
    OPEN_PREVIEW_FAIL,
    /** 拍照失败 */
    TAKEPICTURE_FAIL,
    /** 启动录像失败 */
    START_RECORD_FAIL
}
