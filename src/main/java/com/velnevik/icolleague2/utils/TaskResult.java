package com.velnevik.icolleague2.utils;

/**
 * 上传任务结果回调
 */
public interface TaskResult {

    void taskResult(String data, int errorCode, String errorMsg);

    void taskResultFail(Exception e);
}
