package com.lanretia.https.entity;

/**
 * EMM 服务端返回的公共部分：{"status":2000,"msg":"..."}，2000 表示成功。
 * rawData 保存原始返回文本。
 */
public class EMMBaseResponse {
    public int status;
    public String msg = "";
    public String rawData;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRawData() {
        return rawData;
    }
}
