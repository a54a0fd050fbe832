package com.lanretia.mdm.net.client.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.lanretia.log.DebugLogger;
import com.seldarex.JBlowSnow.SIMsgBasic;

/**
 * 处理 MDM 服务器下发的指令：以本地广播 MDM_COMMANDS 转给应用，
 * RESULT_TYPE 为指令名(str_name)，RESULT_PARAM 为指令参数(ms)的 json
 */
public class MDMSocketClient {

    public static final String ACTION_MDM_COMMANDS = "com.velnevik.seldarex.emm.mdm.MDM_COMMANDS";

    /**
     * @return 回复给服务器的消息
     */
    public SIMsgBasic onReceive(Context context, SIMsgBasic command) {
        SIMsgBasic reply = new SIMsgBasic();
        if (command == null || command.str_name == null) {
            reply.str_name = "unknown";
            reply.i1 = -1;
            return reply;
        }
        DebugLogger.log(3, "MDMSocketClient", "command:" + command.str_name);
        Intent intent = new Intent(ACTION_MDM_COMMANDS);
        intent.putExtra("RESULT_TYPE", command.str_name);
        intent.putExtra("RESULT_PARAM", command.ms == null ? "" : new Gson().toJson(command.ms));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        reply.str_name = command.str_name;
        reply.i1 = 0;
        return reply;
    }
}
