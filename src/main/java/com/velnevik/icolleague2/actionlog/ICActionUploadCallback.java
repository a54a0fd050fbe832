/*
 * Reports an upload's outcome; success clears the stored pending batch.
 */
package com.velnevik.icolleague2.actionlog;

/**
 * Description：行为日志上传回调接口
 */

public interface ICActionUploadCallback {
        void success();
        void fail();
}
