package com.lanretia.secure.event;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanretia.base.listener.EMMActionCallback;
import com.lanretia.base.util.EMMCallbackController;
import com.lanretia.secure.event.entity.MobileEventEntity;
import com.lanretia.secure.event.util.EMMSecureEventDataUtil;

import java.util.List;

/**
 * 安全事件对外接口：获取事件并检测、上传告警与恢复、按类型重新检测
 */
public class EMMSecureEventUtil {

    private static EMMSecureEventUtil instance;

    private final Context mContext;

    private EMMSecureEventUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized EMMSecureEventUtil getInstance(Context context) {
        if (instance == null) {
            instance = new EMMSecureEventUtil(context);
        }
        return instance;
    }

    /**
     * 获取全部事件，保存后执行检测
     */
    public void requestAllEvent() {
        MobileEventRequests.getAllEvent(mContext);
    }

    /**
     * 上传告警，并通知宿主提示用户
     */
    public void uploadAlarmInfo(String uideventid, String ialarmlevel, String ieventtype, String ieventactiontype,
                                String alarmInfo) {
        MobileEventRequests.uploadAlarmInfo(mContext, uideventid, ialarmlevel, ieventtype, ieventactiontype, alarmInfo);
        final EventType type = EventType.getEventType(ieventtype);
        final EMMActionCallback callback = EMMCallbackController.getInstance().getEMMActionCallback();
        if (type == null || callback == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.putExtra("emm_dialog_notice", "event");
        intent.putExtra("event_type", type);
        intent.putExtra("data", alarmInfo);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onEMMAction(mContext, "emm_dialog_notice", intent);
            }
        });
    }

    /**
     * 上传恢复
     */
    public void uploadRecoverInfo(String ieventtype, String recoverInfo, String ialarmeventid, String uideventid) {
        MobileEventRequests.uploadRecoverInfo(mContext, ieventtype, recoverInfo, ialarmeventid, uideventid);
    }

    /**
     * 按类型重新检测已保存的事件（如应用安装/卸载后检测黑白名单）
     */
    public void handleEvents(Context context, EventType... types) {
        List<MobileEventEntity> events = EMMSecureEventDataUtil.getAllEventList(context);
        if (events == null || types == null) {
            return;
        }
        for (MobileEventEntity event : events) {
            for (EventType type : types) {
                if (type != null && type.getValue().equals(event.getIeventtype())) {
                    SecureEventDispatcher.getInstance().dispatchEvent(context, event);
                }
            }
        }
    }
}
