package com.lanretia.mdm.net.client;

import com.lanretia.log.DebugLogger;
import com.seldarex.JBlowSnow.IntegerHolder;
import com.seldarex.JBlowSnow.SIMsg1;
import com.seldarex.JBlowSnow.SIMsgBasic;
import com.seldarex.JBlowSnow.SITcpClient;

/**
 * 与 MDM 服务器的长连接（JBlowSnow 的 SITcpClient），全进程共用一个客户端
 */
public class SmartICEClient {

    /** 呼叫服务器的超时(毫秒) */
    private static final int CALL_TIMEOUT = 30 * 1000;

    private static SITcpClient tcpClient;

    public static synchronized SITcpClient sharedTCPClient() {
        if (tcpClient == null) {
            tcpClient = new SITcpClient();
        }
        return tcpClient;
    }

    public static synchronized void destory() {
        tcpClient = null;
    }

    /**
     * 向服务器发送一条消息并等待回复，同 sendBasicInfos
     */
    public static Object sendBasicInfo(SIMsgBasic basic) {
        return sendBasicInfos(basic);
    }

    /**
     * 向服务器发送一条消息并等待回复；未连接或失败时返回 i5 为 -1、没有 ms 的消息（成功的指令 i5 为 1）
     */
    public static SIMsgBasic sendBasicInfos(SIMsgBasic basic) {
        SITcpClient client;
        synchronized (SmartICEClient.class) {
            client = tcpClient;
        }
        if (client == null || basic == null) {
            return failed();
        }
        try {
            SIMsg1 request = new SIMsg1();
            request.m.m1 = basic;
            IntegerHolder ret = new IntegerHolder(-1);
            SIMsg1 reply = client.call(request, CALL_TIMEOUT, ret);
            if (ret.value != 0 || reply == null || reply.m == null) {
                DebugLogger.log(3, "SmartICEClient", "call " + basic.str_name + " ret:" + ret.value);
                return failed();
            }
            return reply.m.m1;
        } catch (Exception e) {
            DebugLogger.log(3, "SmartICEClient", "call " + basic.str_name, e);
            return failed();
        }
    }

    private static SIMsgBasic failed() {
        SIMsgBasic reply = new SIMsgBasic();
        reply.i5 = -1;
        return reply;
    }
}
