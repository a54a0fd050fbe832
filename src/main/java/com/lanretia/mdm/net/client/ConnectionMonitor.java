package com.lanretia.mdm.net.client;

import android.content.Context;

import com.lanretia.mdm.callback.IMDMConnectionCallback;
import com.lanretia.mdm.net.client.impl.MDMSocketClient;
import com.seldarex.JBlowSnow.IntegerHolder;
import com.seldarex.JBlowSnow.SIMsg1;
import com.seldarex.JBlowSnow.SITcpClient;

/**
 * 长连接的回调：连接状态通知转给 IMDMConnectionCallback，服务器下发的消息交给 MDMSocketClient 处理
 */
public class ConnectionMonitor extends com.seldarex.JBlowSnow.SITCCallback {

    /** 为 false 后不再处理任何通知 */
    public volatile boolean running = true;

    private final Context context;
    private final MDMSocketClient client;
    private final IMDMConnectionCallback callback;

    private ConnectionMonitor(Context context, MDMSocketClient client, IMDMConnectionCallback callback) {
        this.context = context.getApplicationContext();
        this.client = client;
        this.callback = callback;
    }

    public static ConnectionMonitor create(Context context, MDMSocketClient client, IMDMConnectionCallback callback) {
        return new ConnectionMonitor(context, client, callback);
    }

    @Override
    public SIMsg1 call(SIMsg1 m1, IntegerHolder merr) {
        if (!running) {
            merr.value = -100;
            return null;
        }
        SIMsg1 reply = new SIMsg1();
        if (m1 != null && m1.m != null) {
            reply.m.m1 = client.onReceive(context, m1.m.m1);
        }
        merr.value = 0;
        return reply;
    }

    @Override
    public SIMsg1 state_notify(int state) {
        if (!running || callback == null) {
            return null;
        }
        if (state == SITcpClient.LOG_IN) {
            callback.onMDMConnectionSuccess();
        } else if (state == SITcpClient.LOG_OUT) {
            callback.onMDMConnectionFailed(state);
        }
        return null;
    }
}
