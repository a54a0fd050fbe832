package com.lanretia.base.modulecontrol;

import android.content.Context;

/**
 * 邮件模块控制接口：附件存放目录、删除附件并上报、需要加水印的页面。
 * filePathType 为 EMMEmailFilePathType 的值。
 */
public interface IEMMEmailControl {

    Class[] getNeedCreateWatermarkClass();

    String getFilePath(Context context, int filePathType);

    void deleteAllFile(Context context, int filePathType, String isUploadAudit, StringBuffer fileJson);
}
