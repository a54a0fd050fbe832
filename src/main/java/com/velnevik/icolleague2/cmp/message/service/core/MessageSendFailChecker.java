package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 发送失败检查：启动时把所有“发送中”的消息标为失败，之后每分钟把发送超过5分钟仍在发送中的消息标为失败
 */
public class MessageSendFailChecker {
    private static final long CHECK_PERIOD = 60000L;

    private static MessageSendFailChecker instance;

    private Timer timer;

    private MessageSendFailChecker() {
    }

    public static synchronized MessageSendFailChecker getInstance() {
        if (instance == null) {
            instance = new MessageSendFailChecker();
        }
        return instance;
    }

    public synchronized void startCheckMessages() {
        if (timer != null) {
            return;
        }
        timer = new Timer("MessageSendFailChecker", true);
        timer.schedule(new TimerTask() {
            private boolean first = true;

            @Override
            public void run() {
                try {
                    if (first) {
                        first = false;
                        MessageDBUtil.getInstance().updateSendingMessage();
                    } else {
                        MessageDBUtil.getInstance().updateSendingMessage(System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, CHECK_PERIOD);
    }
}
