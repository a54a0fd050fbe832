/*
 * Host-side hook that receives a batch's JSON and uploads it.
 */
package com.velnevik.icolleague2.actionlog;

/**
 * Description：行为日志回调接口
 */

public interface ICActionObserver {
        boolean uploadActionLog(String json, ICActionUploadCallback callback);
}
