/*
 * Watches for one of two hardware changes, chosen by the event's monitor-behavior bitmask. A SIM
 * swap is found by comparing the current subscriber ID with the first one saved. A storage change
 * is found when a marker directory created on first run has disappeared from external storage.
 * check() parses the mask and routes to handleSimChange or handleSdCardChange. Both use the
 * persisted event-state map: a detected change uploads an alarm only when no entry exists for the
 * event type, and a cleared change with an entry uploads a recovery and deletes it. A false return
 * means an alarm was uploaded.
 */
package com.lanretia.secure.event.check;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanretia.log.DebugLogger;
import com.lanretia.secure.event.EMMSecureEventUtil;
import com.lanretia.secure.event.entity.MobileEventEntity;
import com.lanretia.secure.event.entity.MobileSecureEvent;
import com.lanretia.secure.event.util.EMMSecureEventDataUtil;

import java.io.File;
import java.util.Map;

public class HardwareChangeCheck extends BaseEventCheck {

    /**
     * Marker path under the external storage root; isSdCardRecordMissing creates it with mkdirs,
     * so it exists as a directory despite the .txt suffix.
     */
    private String hardwareChangeFilePath = Environment.getExternalStorageDirectory() + File.separator + "emm/hardwarechange.txt";

    public HardwareChangeCheck(Context context, MobileEventEntity eventEntity) {
        super(context, eventEntity);

    }


    @Override
    public boolean check() {
        boolean r = true;
        // With no monitor behavior configured, nothing is checked and the method returns true.
        if (!TextUtils.isEmpty(entity.getiMonitorBehavior())){
            Map<String, MobileSecureEvent> eventStateMap = EMMSecureEventDataUtil.getEventStateMap(context);
            try {
                // Bit 1 selects the SIM check and bit 2 the storage check. Because of the else-if,
                // a value of 3 runs only the SIM check. Non-numeric text throws
                // NumberFormatException, which is caught below and leaves r true.
                int action = Integer.parseInt(entity.getiMonitorBehavior());
                if ((action&1) == 1){
                    r = handleSimChange(eventStateMap);
                }else if ((action & 2) == 2){
                    r = handleSdCardChange(eventStateMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    public boolean handleSimChange(Map<String, MobileSecureEvent> eventStateMap){
        boolean r = true;
        DebugLogger.log(3, "HardwareChangeEvent", "uploadSimChange");
        // Besides answering, isSimCardChanged saves the first subscriber ID it sees as the
        // baseline.
        if (isSimCardChanged()) {
            DebugLogger.log(3, "HardwareChangeEvent", "isSimCardChange:true");
            // An existing entry for this event type means the change was already reported, so no
            // repeat alarm is sent.
            if (eventStateMap != null && eventStateMap.get(entity.getIeventtype()) != null) {
                //不处理
            } else {
                //告警
                if (!TextUtils.isEmpty(entity.getStralarminfo())) {
                    String msg = buildMessage(context, entity.getStralarminfo(), entity);
                    DebugLogger.log(3, "HardwareChangeEvent", "isSimCardChange:msg" + msg);
                    EMMSecureEventUtil.getInstance(context).uploadAlarmInfo(entity.getUideventid(), entity.getIalarmlevel(),
                            entity.getIeventtype(), entity.getIeventactiontype(), msg);
                    // False tells the caller an alarm was uploaded on this call.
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
                    // Removing the entry and saving the map means a later SIM change can raise a
                    // new alarm.
                    eventStateMap.remove(entity.getIeventtype());
                    EMMSecureEventDataUtil.saveEventStateMap(context, eventStateMap);
                }
            }
        }
        return r;
    }

    public boolean handleSdCardChange(Map<String, MobileSecureEvent> eventStateMap){
        boolean r = true;
        // On the very first call isSdCardRecordMissing only records the marker and returns false,
        // so this branch needs at least one earlier run.
        if (isSdCardRecordMissing()) {
            if (eventStateMap != null && eventStateMap.get(entity.getIeventtype()) != null) {
                //不处理
            } else {
                //告警
                if (!TextUtils.isEmpty(entity.getStralarminfo())) {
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
                    // Deleting the entry re-arms the storage alarm for the next disappearance of
                    // the marker.
                    eventStateMap.remove(entity.getIeventtype());
                    EMMSecureEventDataUtil.saveEventStateMap(context, eventStateMap);
                }
            }
        }
        return r;
    }

    private boolean isSimCardChanged() {
        // Stays empty if the telephony call throws, for example a SecurityException without
        // phone-state permission, which is then treated as no change.
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no readable subscriber ID, the method reports no change and leaves the saved value
        // untouched.
        if (TextUtils.isEmpty(imsi))
            return false;
        String savedSim = EMMSecureEventDataUtil.getSim(context);

        // The literal text "null" counts as unset. The first ID seen is stored as the baseline and
        // reported as unchanged.
        if (TextUtils.isEmpty(savedSim) || "null".equals(savedSim)) {
            EMMSecureEventDataUtil.setSim(context, imsi);
            return false;
        }

        if (imsi.equals(savedSim)) {
            return false;
        }
        // The saved ID is not updated here, so any different SIM keeps reporting a change until
        // the original SIM returns.
        return true;
    }

    private boolean isSdCardRecordMissing() {
        File hardwareChange = new File(hardwareChangeFilePath);
        boolean r = false;
        // The persisted flag marks whether the marker has ever been created. Once set, a missing
        // path counts as missing storage data instead of a first run.
        if (!EMMSecureEventDataUtil.isSdCardRecord(context)) {
            EMMSecureEventDataUtil.setSdCardRecord(context, true);
            if (!hardwareChange.exists()) {
                // The mkdirs result is ignored; if creation fails, the next call sees the path
                // absent and reports it missing.
                hardwareChange.mkdirs();
            }

        } else {
            if (!hardwareChange.exists()) {
                r = true;
            }
        }
        return r;
    }


}
