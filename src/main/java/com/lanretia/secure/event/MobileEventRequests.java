/*
 * Sends the mobile security-event requests to the EMM server: fetching the event list, refreshing
 * single events, and reporting alarms, recoveries and which events are switched on. Each request
 * method reads the token, username and device ID through EMMInternalUtil, returns null without
 * sending if any is empty, and otherwise posts a form body and returns the AsyncTask from
 * EMMHttpsUtil.post. Replies are handled in anonymous ResponseCallback objects, where a parsed
 * status of 2000 counts as success. The two fetch paths save the event list through
 * EMMSecureEventDataUtil, pass events to SecureEventDispatcher, then call uploadEventEffectInfo
 * with the switched-on events; uploadAlarmInfo records each alarm in a stored state map keyed by
 * event type.
 */
package com.lanretia.secure.event;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.config.constant.Constants;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.secure.event.entity.MobileEventEntity;
import com.lanretia.secure.event.entity.MobileSecureEvent;
import com.lanretia.secure.event.response.SecureEventAlarmResponse;
import com.lanretia.secure.event.response.SecureEventResponse;
import com.lanretia.secure.event.util.EMMSecureEventDataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件请求管理类
 */
public class MobileEventRequests {

    /**
     * Shared tag for every Log and DebugLogger call in this class, including the callbacks, which
     * append " onFailure" to it on server-side failures.
     */
    private static final String logTag = MobileEventRequests.class.getSimpleName();

    /**
     * 日志中不输出 token 明文，仅保留其是否为空
     */
    private static String maskToken(String token) {
        // A null or empty token is returned unchanged, so the log still shows that it was missing;
        // any other token becomes "***". For example, null gives null, "" gives "", and any real
        // token gives "***".
        return TextUtils.isEmpty(token) ? token : "***";
    }

    /**
     * 获取所有事件
     */
    public static AsyncTask<String, Integer, Boolean> getAllEvent(
            final Context context) {
        Map<String, String> body = new HashMap<String, String>();
        String token = EMMInternalUtil.getToken(context);
        String loginname = EMMInternalUtil.getUsername(context);
        String deviceId = EMMInternalUtil.getDeviceID(context);
        // All three identity values are required; if any is empty, the request is not sent and
        // null is returned, so callers must allow for a null task instead of an AsyncTask.
        if (TextUtils.isEmpty(token)||TextUtils.isEmpty(loginname)||TextUtils.isEmpty(deviceId)) {
            DebugLogger.log(Log.DEBUG,logTag,"getAllEvent params tokenid:"+maskToken(token)+",loginname:"
                    +loginname+",uidmobiledevid:"+deviceId);
            return null;
        }
        body.put("tokenid", token);
        body.put("loginname", loginname);
        body.put("uidmobiledevid", deviceId);
        body.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        // The endpoint path is appended to the server base URL that URLBuilder derives from the
        // context; every method in this class builds its URL this way.
        String url = URLBuilder.buildURL(context) + "/emm-api/mobileEvent/getAllEvent.json";
        return EMMHttpsUtil.post(
                context,
                url,
                body, new ResponseCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String content) {
                        Log.i(logTag, content);
                        // A reply that fails to parse, or has any status other than 2000, goes to
                        // the else branch and is only logged. A 2000 reply with an empty or null
                        // event list does nothing and logs nothing.
                        SecureEventResponse response = RequestUtil.parseData(SecureEventResponse.class, content);
                        if (response != null && response.status == 2000) {
                            if (response.getMobileEventList() != null && !response.getMobileEventList().isEmpty()) {
                                // The full list is stored before dispatching, and this stored list
                                // is what getEventByType later reads back and merges into.
                                EMMSecureEventDataUtil.saveAllEventList(context, response.getMobileEventList());
                                SecureEventDispatcher.getInstance().dispatchEventList(context, response.getMobileEventList());
                                //根据事件的开关状态上传事件的触发情况
                                StringBuilder eventtypes = new StringBuilder();
                                StringBuilder eventids = new StringBuilder();
                                for (MobileEventEntity eventEntity : response.getMobileEventList()) {
                                    //事件开关状态，"1"代表开启
                                        if ("1".equals(eventEntity.getIstatus())) {
                                            eventtypes.append(eventEntity.getIeventtype()).append(",");
                                            eventids.append(eventEntity.getUideventid()).append(",");
                                        }

                                }
                                // Each appended item ends with a comma, so the last character is
                                // trimmed. For example, enabled events with types 3 and 5 and ids
                                // a and b give "3,5" and "a,b". Both builders gain a comma for
                                // each enabled event, so they are empty together, and the upload
                                // is skipped when no event is enabled.
                                if(eventtypes.length() > 0&&eventids.length()>0) {
                                    String eventtypeStr = eventtypes.substring(0,
                                            eventtypes.length() - 1);
                                    String eventidsStr = eventids.substring(0,
                                            eventids.length() - 1);
                                    uploadEventEffectInfo(context, eventtypeStr, eventidsStr);
                                }

                            }
                        }else {
                            DebugLogger.log(Log.DEBUG,logTag+" onFailure","getAllEvent content:"+content);
                        }

                    }

                    @Override
                    public void onError(int error) {
                        // Transport errors are only logged, and nothing is retried or stored.
                        DebugLogger.log(Log.DEBUG,logTag,"getAllEvent has error, code:"+error);
                    }
                });

    }


    /**
     * 根据事件类型及uid获取单个事件内容
     */
    protected static AsyncTask<String, Integer, Boolean> getEventByType(
            final Context context, final String eventtype, String uideventid,
            final String opertype) {
        Map<String, String> body = new HashMap<String, String>();
        String token = EMMInternalUtil.getToken(context);
        String loginname = EMMInternalUtil.getUsername(context);
        String deviceId = EMMInternalUtil.getDeviceID(context);
        if (TextUtils.isEmpty(token)||TextUtils.isEmpty(loginname)||TextUtils.isEmpty(deviceId)) {
            DebugLogger.log(Log.DEBUG,logTag,"getEventByType params tokenid:"+maskToken(token)+",loginname:"
                    +loginname+",uidmobiledevid:"+deviceId+",getEventByType:"+eventtype);
            return null;
        }
        body.put("tokenid", token);
        body.put("loginname", loginname);
        body.put("uidmobiledevid", deviceId);
        body.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        // The event type is always sent, but uideventid only when it is non-empty, so the server
        // may return more than one event of this type.
        body.put("ieventtype", eventtype);
        if (!TextUtils.isEmpty(uideventid)) {
            body.put("uideventid", uideventid);
        }
        String url = URLBuilder.buildURL(context) + "/emm-api/mobileEvent/getEventByType.json";

        return EMMHttpsUtil.post(
                context,
                url,
                body, new ResponseCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String content) {
                        Log.i(logTag, content);
                        SecureEventResponse response = RequestUtil.parseData(SecureEventResponse.class, content);
                        if (response != null && response.status == 2000) {
                            // The reply is merged into the stored list; if no list has been stored
                            // yet, for example before getAllEvent has succeeded, the reply is
                            // ignored.
                            List<MobileEventEntity> allMobileEventList = EMMSecureEventDataUtil.getAllEventList(context);
                            if(allMobileEventList != null && response.getMobileEventList() != null
                                    && !response.getMobileEventList().isEmpty()){
                                // Each stored entry is replaced by the first reply entry with the
                                // same uideventid, and that entry is dispatched. Reply entries
                                // that match no stored entry are neither added nor dispatched, so
                                // the list never grows here.
                                for(int i = 0;i<allMobileEventList.size();i++){
                                    MobileEventEntity entity = allMobileEventList.get(i);
                                    for(MobileEventEntity newEntity: response.getMobileEventList()){
                                        if(newEntity.getUideventid().equals(entity.getUideventid())){
                                            // With opertype "2", the matched event is saved and
                                            // dispatched with status "0", which switches it off
                                            // locally whatever status the server sent.
                                            if (opertype.equals("2")) { //opertype 为 "2" 时将事件状态置为 "0"
                                                newEntity.setIstatus("0");
                                            }
                                            allMobileEventList.set(i,newEntity);
                                            SecureEventDispatcher.getInstance().dispatchEvent(context, newEntity);
                                            break;
                                        }
                                    }
                                }
                                // The merged list is saved back even when no entry matched.
                                EMMSecureEventDataUtil.saveAllEventList(context, allMobileEventList);
                                // Only opertype "1" reports enabled events. Unlike getAllEvent,
                                // the report is built from the whole merged list, so it also
                                // covers events that were not in this reply.
                                if(opertype.equals("1")) {
                                    //根据事件的开关状态上传事件的触发情况
                                    StringBuilder eventtypes = new StringBuilder();
                                    StringBuilder eventids = new StringBuilder();
                                    for (MobileEventEntity eventEntity : allMobileEventList) {
                                        if ("1".equals(eventEntity.getIstatus())) {
                                            eventtypes.append(eventEntity.getIeventtype()).append(",");
                                            eventids.append(eventEntity.getUideventid()).append(",");
                                        }
                                    }
                                    if (eventtypes.length() > 0 && eventids.length() > 0) {
                                        String eventtypeStr = eventtypes.substring(0,
                                                eventtypes.length() - 1);
                                        String eventidsStr = eventids.substring(0,
                                                eventids.length() - 1);
                                        uploadEventEffectInfo(context, eventtypeStr, eventidsStr);
                                    }
                                }
                            }
                        }else{
                            // A failure to parse or a status other than 2000 is only logged, and
                            // the stored list is left untouched.
                            DebugLogger.log(Log.DEBUG,logTag+" onFailure","getEventByType content:"+content);
                        }
                    }

                    @Override
                    public void onError(int error) {
                        DebugLogger.log(Log.DEBUG,logTag,"getEventByType has error, code:"+error);
                    }

                });

    }


    /**
     * 上传告警信息
     */
    protected static AsyncTask<String, Integer, Boolean> uploadAlarmInfo(
            final Context context, final String uideventid, final String ialarmlevel, final String ieventtype,final String ievenoperationid,
            final String stralarminfo) {
        Map<String, String> body = new HashMap<String, String>();
        String token = EMMInternalUtil.getToken(context);
        String loginname = EMMInternalUtil.getUsername(context);
        String deviceId = EMMInternalUtil.getDeviceID(context);
        if (TextUtils.isEmpty(token) ||TextUtils.isEmpty(loginname) || TextUtils.isEmpty(deviceId)) {
            DebugLogger.log(Log.DEBUG,logTag,"uploadAlarmInfo params tokenid:"+maskToken(token)+",loginname:"
                    +loginname+",uidmobiledevid:"+deviceId);
            return null;
        }
        // The timestamp is taken when the request is built, not when the reply arrives. The
        // pattern gives a four-digit year, then month and day separated by slashes, then a 24-hour
        // time; the result is final so the callback can store it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        final String time = simpleDateFormat.format(new Date());
        body.put("tokenid", token);
        body.put("loginname", loginname);
        body.put("uidmobiledevid", deviceId);
        // The body carries uideventid, type and alarm text; ialarmlevel and ievenoperationid are
        // not sent and are only kept in the local record built on success.
        body.put("uideventid", uideventid);
        body.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        body.put("stralarminfo", stralarminfo);
        body.put("ieventtype", ieventtype);
        String url = URLBuilder.buildURL(context) + "/emm-api/mobileEvent/uploadAlarmInfo.json";
        return EMMHttpsUtil.post(
                context,
                url,
                body, new ResponseCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String content) {
                        SecureEventAlarmResponse response = RequestUtil.parseData(SecureEventAlarmResponse.class, content);
                        if (response != null && response.status == 2000) {
                            // The stored map may be absent before the first successful alarm, so a
                            // new empty map is started instead.
                            Map<String, MobileSecureEvent> eventStateMap = EMMSecureEventDataUtil.getEventStateMap(context);
                            if(eventStateMap == null){
                                eventStateMap = new HashMap<String, MobileSecureEvent>();
                            }
                            MobileSecureEvent mobileSecureEvent = new MobileSecureEvent();
                            // The server-assigned alarm id comes from the reply; it is the value
                            // that uploadRecoverInfo sends as ialarmeventid.
                            mobileSecureEvent.setIalarmeventid(response.getIalarmeventid());
                            mobileSecureEvent.setIalarmlevel(ialarmlevel);
                            mobileSecureEvent.setEventtype(ieventtype);
                            mobileSecureEvent.setIeventactiontype(ievenoperationid);
                            mobileSecureEvent.setStralarmtime(time);
                            mobileSecureEvent.setStralarminfo(stralarminfo);
                            // The record is keyed by event type, so a new alarm for the same type
                            // replaces the earlier record instead of adding to it.
                            eventStateMap.put(ieventtype,mobileSecureEvent);
                            EMMSecureEventDataUtil.saveEventStateMap(context,eventStateMap);
                        }
                        // The reply is logged whether or not it succeeded; a failed alarm upload
                        // leaves the stored map unchanged.
                        DebugLogger.log(Log.DEBUG,logTag,"uploadAlarmInfo content:"+content);
                    }

                    @Override
                    public void onError(int error) {
                        DebugLogger.log(Log.DEBUG,logTag,"uploadAlarmInfo has error, code:"+error);
                    }
                });

    }

    /**
     * 上传告警恢复信息
     */
    protected static AsyncTask<String, Integer, Boolean> uploadRecoverInfo(
            final Context context, final String ieventtype, final String strrecoverinfo,
            final String ialarmeventid,final String uideventid) {
        Map<String, String> body = new HashMap<String, String>();
        String token = EMMInternalUtil.getToken(context);
        String loginname = EMMInternalUtil.getUsername(context);
        String deviceId = EMMInternalUtil.getDeviceID(context);
        if (TextUtils.isEmpty(token) ||TextUtils.isEmpty(loginname) || TextUtils.isEmpty(deviceId)) {
            DebugLogger.log(Log.DEBUG,logTag,"uploadRecoverInfo params tokenid:"+maskToken(token)+",loginname:"
                    +loginname+",uidmobiledevid:"+deviceId);
            return null;
        }
        body.put("tokenid", token);
        body.put("loginname", loginname);
        body.put("uidmobiledevid", deviceId);
        body.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        // The recovery body identifies the alarm by both ialarmeventid and uideventid, alongside
        // the event type and recovery text.
        body.put("strrecoverinfo", strrecoverinfo);
        body.put("ieventtype",ieventtype);
        body.put("ialarmeventid",ialarmeventid);
        body.put("uideventid",uideventid);
        String url = URLBuilder.buildURL(context) + "/emm-api/mobileEvent/uploadRecoverInfo.json";
        return EMMHttpsUtil.post(
                context,
                url,
                body, new ResponseCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String content) {
                        EMMBaseResponse response = RequestUtil.parseData(EMMBaseResponse.class, content);
                        if (response != null) {
                            int status = response.status;
                        }
                        // The reply is only logged here. Nothing stored locally, including the
                        // alarm record saved by uploadAlarmInfo, is changed by a recovery upload.
                        DebugLogger.log(Log.DEBUG,logTag," uploadRecoverInfo content:"+content);
                    }

                    @Override
                    public void onError(int error) {
                        // Transport errors are only logged.
                        DebugLogger.log(Log.DEBUG,logTag,"uploadRecoverInfo has error, code:"+error);
                    }

                });

    }

    /**
     * 上传事件生效信息
     */
    protected static AsyncTask<String, Integer, Boolean> uploadEventEffectInfo(
            final Context context, final String ieventtypes, final String ieventids) {
        Map<String, String> body = new HashMap<String, String>();
        String token = EMMInternalUtil.getToken(context);
        String loginname = EMMInternalUtil.getUsername(context);
        String deviceId = EMMInternalUtil.getDeviceID(context);
        if (TextUtils.isEmpty(token) ||TextUtils.isEmpty(loginname) || TextUtils.isEmpty(deviceId)) {
            DebugLogger.log(Log.DEBUG,logTag,"getAllEvent params tokenid:"+maskToken(token)+",loginname:"
                    +loginname+",uidmobiledevid:"+deviceId);
            return null;
        }
        body.put("tokenid", token);
        body.put("loginname", loginname);
        body.put("uidmobiledevid", deviceId);
        // Both values are comma-joined lists built in the same order, so the n-th type belongs to
        // the n-th id. They are sent under the keys "ieventtypes" and "ieventid".
        body.put("ieventtypes", ieventtypes);
        body.put("ieventid",ieventids);
        String url = URLBuilder.buildURL(context) + "/emm-api/mobileEvent/uploadEventEffectInfo.json";
        return EMMHttpsUtil.post(
                context,
                url,
                body, new ResponseCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String content) {
                        Log.i(logTag, content);
                        EMMBaseResponse response = RequestUtil.parseData(EMMBaseResponse.class, content);
                        // A failed report is only logged, and nothing is retried or stored; the
                        // callers do not check this result.
                        if (response == null || response.status != 2000) {
                            DebugLogger.log(Log.DEBUG,logTag+" onFailure","uploadEventEffectInfo content:"+content);
                        }
                    }

                    @Override
                    public void onError(int error) {
                        // Transport errors are only logged, like in every other request in this
                        // class.
                        DebugLogger.log(Log.DEBUG,logTag,"uploadEventEffectInfo has error, code:"+error);
                    }

                });

    }

}
