/*
 * Declares the contract for a third-party platform integration: session expiry and retrieval, with
 * the session result delivered through a JQRequestCallback, opening a file, and supplying the
 * shared file root, the log path and a Drawable.
 */
package com.velnevik.sdktools.listen;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 三方平台接入控制接口
 */
public interface IJQDominoThirtAction {

    public abstract boolean sessionOut();

    /**
     * 打开文件
     *
     * @param path 文件路径
     * @return 是否已处理
     */
    public abstract boolean openFile(Context context, String path);

    /**
     * 获取三方平台的 session 数据，并在 callback 结果中返回。
     */
    public abstract boolean getSession(Context context,
                                       JQRequestCallback callback);

    /**
     * 用于存放业务文件的根文件位置
     */
    public String getShareFileRootPath();

    public Drawable getWaterObject(Context context);

    public String getLogPath();

}
