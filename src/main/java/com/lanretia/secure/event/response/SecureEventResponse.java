package com.lanretia.secure.event.response;

import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.secure.event.entity.MobileEventEntity;

import java.util.List;

/**
 * 安全事件列表：{status:2000, mobileEventList:[MobileEventEntity]}
 */
public class SecureEventResponse extends EMMBaseResponse {
    private List<MobileEventEntity> mobileEventList;

    public List<MobileEventEntity> getMobileEventList() {
        return mobileEventList;
    }
}
