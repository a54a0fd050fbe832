package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.cmp.message.service.entity.AttachEntity;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

/**
 * 界面显示用的附件：附件实体加上界面层的 MimeType
 */
public class AttachUiVo extends AttachEntity {
    private MimeType uiMimeType;

    public void setMimeType(MimeType mimeType) {
        this.uiMimeType = mimeType;
    }
}
