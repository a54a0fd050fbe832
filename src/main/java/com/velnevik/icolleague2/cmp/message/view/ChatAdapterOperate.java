package com.velnevik.icolleague2.cmp.message.view;

import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;

/**
 * 聊天气泡交给适配器处理的操作
 */
public interface ChatAdapterOperate {
    void browserImage(MessageUiVo messageUiVo);

    void adapterDownloadFile(MessageUiVo messageUiVo);

    void setTextMsg(MessageUiVo messageUiVo, TextView textView, boolean isCtexSpanClickEnabled);
}
