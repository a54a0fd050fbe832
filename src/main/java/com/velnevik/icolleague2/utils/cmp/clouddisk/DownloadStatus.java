package com.velnevik.icolleague2.utils.cmp.clouddisk;

/**
 * 附件下载状态
 */
public enum DownloadStatus {
    DEFAULT, DOWNLOADING, DOWNLOAD_SUCCESS, DOWNLOAD_FAIL
}
