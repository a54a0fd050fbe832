package com.lanretia.base.listener;

import com.lanretia.base.entity.EMMInstallResult;

/**
 * 私密空间安装完成回调。
 */
public interface EMMInstallCallback {

    void onFinish(EMMInstallResult result);
}
