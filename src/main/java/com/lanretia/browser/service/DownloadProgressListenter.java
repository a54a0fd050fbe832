package com.lanretia.browser.service;

import com.lanretia.browser.entity.Attachment;

/**
 * 附件下载进度与状态
 */
public interface DownloadProgressListenter {
    void onProgress(Attachment attachment);
}
