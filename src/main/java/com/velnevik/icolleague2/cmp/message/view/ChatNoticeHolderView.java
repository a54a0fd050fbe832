/*
 * Shows a system notice in the gray bar of the chat list. Unlike the chat bubbles, it extends no
 * base holder and gets its message through refresh(). Content that Gson parses into
 * MessageIndicationBean shows that bean's display text, and anything else shows the raw content.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;

/**
 * @desc: 通知消息
 */
public class ChatNoticeHolderView {
    TextView notifyTv;
    MessageUiVo mMessageUiVo;

    public ChatNoticeHolderView(View convertView) {
        notifyTv = (TextView) convertView.findViewById(R.id.graybar);
    }

    public void refresh(MessageUiVo messageUiVo) {
        this.mMessageUiVo = messageUiVo;

        // A null message clears the bar, so a reused view shows no old notice.
        if (mMessageUiVo != null) {
            String content = messageUiVo.getContent();
            try {
                // A null bean means empty or unparseable content, and then the raw string is shown
                // as it is.
                MessageIndicationBean bean = getMessageIndicationBean(content);
                if (bean != null) {
                    notifyTv.setText(bean.getDisp());
                } else {
                    notifyTv.setText(content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyTv.setText(content);
            }
        } else {
            notifyTv.setText("");
        }

    }

    /**
     * Returns null for empty input or any Gson failure, so callers only need a null check.
     */
    private MessageIndicationBean getMessageIndicationBean(String messageStr) {
        try {
            if (TextUtils.isEmpty(messageStr)) {
                return null;
            }
            Gson tGson = new Gson();
            return tGson.fromJson(messageStr, MessageIndicationBean.class);
        } catch (Exception e) {
            return null;
        }
    }

}
