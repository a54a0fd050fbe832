package com.velnevik.base.ui.listen;

import android.content.Context;

import java.util.Map;

/**
 * 类名：企业网盘模块接口
 * 描述：企业网盘模块接口
 */
public interface IEMMCloudDiskControl {

    /**
     * 启动网盘模块，传入 命名空间，用来分割不同的用户使用
     * @param context
     * @param nameSpace
     */
    void launch(Context context, Map<String,String> nameSpace);

    /**
     * 根据messageID打开分享消息详情
     * @param context
     * @param shareMessageId
     */
    void openShareExpandMessageDetail(Context context, String shareMessageId);

    /**
     * 删除沙箱的所有文件
     * @param context
     */
    boolean deleteAllSandBoxFile(Context context);

    /**
     * 判断网盘沙盒中是否有文件
     * @param context
     * @return
     */
    public boolean hasSandboxFile(Context context);
    /**
     * 获取沙盒文件的根路径
     * @param context
     * @return
     */
    public String getSandboxFileRootPath(Context context);
}
