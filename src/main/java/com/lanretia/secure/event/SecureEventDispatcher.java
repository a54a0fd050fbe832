package com.lanretia.secure.event;

import android.content.Context;

import com.lanretia.log.DebugLogger;
import com.lanretia.secure.event.check.AppBlackListCheck;
import com.lanretia.secure.event.check.BaseEventCheck;
import com.lanretia.secure.event.check.HardwareChangeCheck;
import com.lanretia.secure.event.check.NotInstalledAppCheck;
import com.lanretia.secure.event.check.RootCheck;
import com.lanretia.secure.event.check.TrafficFlowCheck;
import com.lanretia.secure.event.entity.MobileEventEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按事件类型执行对应的检测（只检测开启的事件），在后台线程中依次执行
 */
public class SecureEventDispatcher {

    private static SecureEventDispatcher instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private SecureEventDispatcher() {
    }

    public static synchronized SecureEventDispatcher getInstance() {
        if (instance == null) {
            instance = new SecureEventDispatcher();
        }
        return instance;
    }

    public void dispatchEventList(Context context, List<MobileEventEntity> events) {
        if (events == null) {
            return;
        }
        for (MobileEventEntity event : new ArrayList<MobileEventEntity>(events)) {
            dispatchEvent(context, event);
        }
    }

    public void dispatchEvent(Context context, MobileEventEntity event) {
        if (event == null || !"1".equals(event.getIstatus())) {
            return;
        }
        final BaseEventCheck check = createCheck(context.getApplicationContext(), event);
        if (check == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    check.check();
                } catch (Exception e) {
                    DebugLogger.log(3, "SecureEventDispatcher", e);
                }
            }
        });
    }

    private static BaseEventCheck createCheck(Context context, MobileEventEntity event) {
        EventType type = EventType.getEventType(event.getIeventtype());
        if (type == null) {
            return null;
        }
        switch (type) {
            case ROOT:
                return new RootCheck(context, event);
            case BLACK_LIST:
                return new AppBlackListCheck(context, event);
            case WHITE_LIST:
                return new NotInstalledAppCheck(context, event);
            case NETWORK_FLOW:
                return new TrafficFlowCheck(context, event);
            case HARDWARE_CHANAGE:
                return new HardwareChangeCheck(context, event);
            default:
                return null;
        }
    }
}
