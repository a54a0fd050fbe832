package com.velnevik.icolleague2.cmp.message.service.resource;

/**
 * 上传/下载任务结果：成功标志、返回信息（附件ID等）及异常信息
 */
public class ResourceTaskResult {
    private boolean result;
    private String info;
    private String exceptionInfo;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }
}
