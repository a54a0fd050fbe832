package com.velnevik.base.ui.listen;

import android.content.Context;

import com.velnevik.sdktools.entity.JQSerializableMap;

/**
 * Fetched through JQModuleControlManager, which may return null. The caller then skips sharing.
 */
public interface IChatControl {
    /**
     * 业务侧 直接调用这个将消息分享给聊台
     * @param context
     * @param jqSerializableMap
     * @return
     */
    public boolean shareExpandMessage(Context context, JQSerializableMap jqSerializableMap);

}
