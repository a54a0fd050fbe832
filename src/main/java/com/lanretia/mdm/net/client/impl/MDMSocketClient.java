package com.lanretia.mdm.net.client.impl;

import android.content.Context;

import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.listener.EMMActionCallback;
import com.lanretia.base.util.EMMErrorCodeActionUtil;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.seldarex.JBlowSnow.SIMsgBasic;

/**
 * 处理 MDM 服务器下发的指令（controlDevice，指令类型在 ms 的 controltype 中，与 EMMTimeControlActivity 发出的相同）：
 * lockscreen/lockdevice 锁屏，erasedata 擦除数据并注销；回复 i1 为 0 表示已执行，-1 表示不认识的指令
 */
public class MDMSocketClient {

    /**
     * @return 回复给服务器的消息
     */
    public SIMsgBasic onReceive(Context context, SIMsgBasic command) {
        SIMsgBasic reply = new SIMsgBasic();
        reply.i1 = -1;
        if (command == null || command.str_name == null) {
            reply.str_name = "unknown";
            return reply;
        }
        reply.str_name = command.str_name;
        String type = command.ms != null && command.ms.get("controltype") != null
                ? command.ms.get("controltype") : command.str_name;
        DebugLogger.log(3, "MDMSocketClient", "command:" + command.str_name + " " + type);
        switch (type) {
            case "lockscreen":
            case "lockdevice":
                EMMErrorCodeActionUtil.getInstance().getErrorCodeAction()
                        .handlerPolicyError(context, null, PolicyActionType.LOCK_SCREEN, false);
                break;
            case "erasedata":
                EMMInternalUtil.clearAll(context, 0);
                EMMActionCallback callback = EMMInitSettingUtil.getInstance().getInitSettings().getEMMActionCallback();
                if (callback != null) {
                    callback.onEMMAction("emm_logout");
                }
                break;
            default:
                return reply;
        }
        reply.i1 = 0;
        return reply;
    }
}
