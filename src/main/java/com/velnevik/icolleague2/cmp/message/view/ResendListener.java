package com.velnevik.icolleague2.cmp.message.view;

import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;

/**
 * 发送失败消息的重发
 */
public interface ResendListener {
    void onResend(MessageUiVo messageUiVo);
}
