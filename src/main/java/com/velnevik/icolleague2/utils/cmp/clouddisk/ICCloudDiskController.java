/*
 * Declares cloud-disk hooks: logout, clearing downloads for an Activity, session timeout and a
 * maximum size for choosing files.
 */
package com.velnevik.icolleague2.utils.cmp.clouddisk;

import android.app.Activity;

public interface ICCloudDiskController {
    void logoutCloudDisk();

    void clearDownload(Activity activity);

    void sessionTimeOut();
    /**
     * 选择文件最大值
     */
    void setChoiceFileMaxSize(long size);
}
