package com.velnevik.icolleague2.utils.core;

/**
 * 资源任务的结果：是否成功，失败时的说明
 */
public class ResourceTaskResult {

    private boolean result;

    private String info;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
