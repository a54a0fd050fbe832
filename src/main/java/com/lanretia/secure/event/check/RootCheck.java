/*
 * Reports the device's root status. RootDetectorTool.isRooted() gives the state, and the persisted
 * event-state map, keyed by event type, tells whether that state is new. A rooted device with no
 * entry uploads an alarm and returns false. An unrooted device with an entry uploads the resume
 * message with the stored alarm event id, deletes the entry and saves the map. Every other case,
 * including an empty alarm text, changes nothing and returns true.
 */
package com.lanretia.secure.event.check;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.base.util.RootDetectorTool;
import com.lanretia.secure.event.EMMSecureEventUtil;
import com.lanretia.secure.event.entity.MobileEventEntity;
import com.lanretia.secure.event.entity.MobileSecureEvent;
import com.lanretia.secure.event.util.EMMSecureEventDataUtil;

import java.util.Map;

public class RootCheck extends BaseEventCheck {

    public RootCheck(Context context, MobileEventEntity eventEntity) {
        super(context, eventEntity);
    }

    @Override
    public boolean check() {
        boolean r = true;
        Map<String, MobileSecureEvent> eventStateMap = EMMSecureEventDataUtil.getEventStateMap(context);
        if (RootDetectorTool.isRooted()) {
            // An existing entry means the rooted state was already reported, so the call returns
            // true without uploading.
            if (eventStateMap != null && eventStateMap.get(entity.getIeventtype()) != null) {
                //不处理
            } else {
                //告警
                if (!TextUtils.isEmpty(entity.getStralarminfo())) {
                    //告警只提醒一次，不重复提醒
                    String msg = buildMessage(context, entity.getStralarminfo(), entity);
                    EMMSecureEventUtil.getInstance(context).uploadAlarmInfo(entity.getUideventid(), entity.getIalarmlevel(),
                            entity.getIeventtype(), entity.getIeventactiontype(), msg);
                    r = false;
                }
            }
        } else {
            if (eventStateMap != null && eventStateMap.get(entity.getIeventtype()) != null) {
                //恢复信息
                if (!TextUtils.isEmpty(entity.getStralarminfo())) {
                    String msg = buildMessage(context, entity.getStrresumeinfo(), entity);
                    EMMSecureEventUtil.getInstance(context).uploadRecoverInfo(entity.getIeventtype(), msg,
                            eventStateMap.get(entity.getIeventtype()).getIalarmeventid(), entity.getUideventid());
                    // Deleting the entry lets a later root detection raise a fresh alarm.
                    eventStateMap.remove(entity.getIeventtype());
                    EMMSecureEventDataUtil.saveEventStateMap(context, eventStateMap);
                }
            }
        }


        return r;
    }
}
