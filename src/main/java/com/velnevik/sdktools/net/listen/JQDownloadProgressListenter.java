package com.velnevik.sdktools.net.listen;

import com.velnevik.sdktools.entity.JQAttachment;

/**
 * 功 能：下载进度回调接口
 */

public interface JQDownloadProgressListenter {
    /**
     * 下载进度回调
     *
     * @param attachment 附件信息对象
     */
    public void onProgress(JQAttachment attachment);
}
