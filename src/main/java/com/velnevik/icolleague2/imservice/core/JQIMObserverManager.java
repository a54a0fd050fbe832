/*
 * Keeps a registry of observers grouped by JQIMObserverType and dispatches events to them, casting
 * each observer to the callback interface that matches its type. Callers register with
 * addObserver, check for listeners with hasJQIMObserverByType, and then call notifyObservers. The
 * meaning of the variable arguments passed to notifyObservers depends on the type. Every method
 * reads or writes the shared map, and several reuse the obsVector field as scratch space for the
 * list they looked up last. Only addObserver and notifyObservers are synchronized.
 */
package com.velnevik.icolleague2.imservice.core;

import android.text.TextUtils;

import com.velnevik.icolleague2.imservice.JQEmmMessageObserver;
import com.velnevik.icolleague2.imservice.JQEmmPushMessageObserver;
import com.velnevik.icolleague2.imservice.JQICMessageObserver;
import com.velnevik.icolleague2.imservice.JQIMConnectObserver;
import com.velnevik.icolleague2.imservice.JQIMLogCallback;
import com.velnevik.icolleague2.imservice.JQIMLoginObserver;
import com.velnevik.icolleague2.imservice.JQIMStatusCodeObserver;
import com.velnevik.icolleague2.imservice.JQIMSynMessageObserver;
import com.velnevik.icolleague2.imservice.bean.JQIMObserverType;
import com.velnevik.icolleague2.imservice.bean.LogLevel;
import com.velnevik.icolleague2.imservice.bean.StatusCode;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.HashMap;
import java.util.Vector;

/**
 * @Description: 消息处理类，根据不同的任务类型进行不同的处理
 */

public class JQIMObserverManager {

	/**
	 * Created lazily by getInstance, which also runs init, so the map exists before any caller
	 * receives the instance.
	 */
	public static JQIMObserverManager instance;
    /**
     * Holds no list of its own; it points at whichever per-type list the last add, remove, has or
     * notify call looked up.
     */
    private Vector<Object> obsVector;
    /**
     * Keys are observer types and values are observer lists in registration order; addObserver
     * keeps each list free of equal entries.
     */
    private HashMap<JQIMObserverType, Vector<Object>> obsMap;

    private JQIMObserverManager() {

    }

    public static synchronized JQIMObserverManager getInstance(){
        if(instance == null){
            synchronized (JQIMObserverManager.class){
                if(instance == null){
                    instance = new JQIMObserverManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    private void init(){
        obsMap = new HashMap<JQIMObserverType, Vector<Object>>();
    }

    /**
     * After this call, hasJQIMObserverByType returns false for every type. Clearing obsVector also
     * empties the last list it pointed to, which was already dropped from the map.
     */
    public void clearAllObserver(){
        if (obsMap != null) {
            obsMap.clear();
        }
        if (obsVector != null) {
            obsVector.clear();
        }

        JQIMLogUtil.getInstance().debugLog("清除所有消息观察者");
    }

    
    /**
     * @MethodName: addObserver 
     * @Description: 添加观察者
     * @param obs 观察者实例对象
     * @param type 观察者的类型
     */
    public synchronized void addObserver(Object obs, JQIMObserverType type){
    	// A null type is ignored without logging, and a missing map is recreated before use.
    	if (type == null) {
			return;
		}else if(obsMap == null){
			init();
		}
    	
    	if (obsMap.containsKey(type)) {
    		obsVector = obsMap.get(type);
		}else{
			obsVector = new Vector<Object>();
		}
    	
    	// Duplicates are detected with equals, so adding the same observer twice under one type
    	// keeps one entry. The same object may still be registered under several types. The put
    	// call stores a newly created list; for an existing list it stores the same reference
    	// again.
    	if(!obsVector.contains(obs)){
    		obsVector.add(obs);
    		obsMap.put(type, obsVector);
    	}

        // Logged even when the observer was already present and nothing changed.
        JQIMLogUtil.getInstance().debugLog("添加指定类型消息观察者 type = " + type.name());
    }
    
    /**
     * @MethodName: removeObserver 
     * @Description: 删除观察者中指定类型的观察者
     * @param obs
     * @param type
     */
    @SuppressWarnings("unchecked")
	public void removeObserver(Object obs, JQIMObserverType type){
    	// Does nothing and logs nothing unless the map, type and observer are all non-null.
    	if(obsMap != null && type != null && obs != null){
			if (obsMap.containsKey(type)) {
				obsVector = obsMap.get(type);

				if (obsVector != null && obsVector.contains(obs)) {
					// The emptied list stays in the map, so hasJQIMObserverByType still returns
					// true for this type, while notifyObservers returns false because the list is
					// empty.
					obsVector.remove(obs);
					obsMap.put(type, obsVector);
				}
			}

            JQIMLogUtil.getInstance().debugLog("移除指定类型消息观察者 type = " + type.name());
		}
    }

    /**
     * @MethodName: removeObserver
     * @Description: 删除观察中指定类型
     * @param type
     */
    public void removeObserver(JQIMObserverType type){
        if(type != null){
            if(obsMap != null){
                obsMap.remove(type);
            }
            JQIMLogUtil.getInstance().debugLog("移除指定类型消息观察者 type = " + type.name());
        }
    }
    
    /**
     * Reports whether a list exists for the type, not whether the list holds observers, so it
     * stays true after every observer of the type is removed one by one.
     */
    public boolean hasJQIMObserverByType(JQIMObserverType type){
    	if (obsMap != null) {
    		return obsMap.containsKey(type);
		}
    	return false;
    }

    /**
     * @return 根据类型判断是否为指定类型的观察者
     */
    public boolean hasObserver(Object obs, JQIMObserverType type){
        if(obsMap == null){
            return false;
        }
        // An unknown type, including null, which HashMap accepts as a key, is checked against a
        // fresh empty list and yields false.
        if (obsMap.containsKey(type)) {
            obsVector = obsMap.get(type);
        }else{
            obsVector = new Vector<Object>();
        }

        return obsVector.contains(obs);
    }

    /**
     * Layout of obj for each type: push is (Boolean alert, MessageRecord, String content);
     * EMM_MESSAGE is (MessageRecord, String content); IC_MESSAGE is (Message, Boolean notify,
     * Boolean alert); LOG is (LogLevel, String, String); SOCKET_CONNETCT is (String key, Boolean);
     * SYN is (String event, optional String error); USER_STATUS is (StatusCode). Returns true when
     * at least one observer handled the event, except for push, where only the last observer's
     * return value counts.
     */
    public synchronized boolean notifyObservers(JQIMObserverType type, Object... obj) {
        boolean result = false;

        try {
            if(type != null && obsMap != null && obsMap.containsKey(type)){
                obsVector = obsMap.get(type);
                if (!obsVector.isEmpty()) {
                    if (JQIMObserverType.EMM_PUSH_MESSAGE.equals(type)) {//第三方系统推送消息
                        for (Object observer : obsVector) {
                            JQEmmPushMessageObserver jQEmmPushMessageObservable = (JQEmmPushMessageObserver) observer;
                            // Overwritten on each pass, so if the first of two observers returns
                            // true and the second returns false, the method returns false.
                            result = jQEmmPushMessageObservable.processEmmPushMessage((Boolean) obj[0], (IcolleagueProtocol.MessageRecord) obj[1], (String)obj[2]);
                        }

                    }else if(JQIMObserverType.EMM_MESSAGE.equals(type)){//第三方系统消息
                        for (Object observer : obsVector) {
                            JQEmmMessageObserver jQEmmMessageObservable = (JQEmmMessageObserver) observer;
                            jQEmmMessageObservable.processThirdPartyMessage((IcolleagueProtocol.MessageRecord) obj[0], (String)obj[1]);
                            result = true;
                        }

                    }else if(JQIMObserverType.IC_MESSAGE.equals(type)){//IC 消息
                        for (Object observer : obsVector) {
                            JQICMessageObserver jQImLoginObservable = (JQICMessageObserver) observer;
                            //判断是否需要通知
                            if((Boolean)obj[1]){
                                jQImLoginObservable.processMessage((IcolleagueProtocol.Message) obj[0]);
                                result = true;
                            }

                            //通知提醒
                            IcolleagueProtocol.Message message = (IcolleagueProtocol.Message)obj[0];
                            // getIndication is called without a hasIndication check here, unlike
                            // in the dispatcher.
                            if((message.getIndication().getRing().getNumber() == (IcolleagueProtocol.Ring.alert.getNumber()) )&& ((Boolean)obj[2])){ //如果需要提醒
                                jQImLoginObservable.processRingIndication(message);
                            }
                            // Set for each IC observer even when neither callback ran, so the
                            // result is true whenever the list is non-empty.
                            result = true;
                        }

                    }else if(JQIMObserverType.LOG.equals(type)){
                        for (Object observer : obsVector) {
                            JQIMLogCallback jQIMLogable = (JQIMLogCallback) observer;
                            LogLevel logLevel = (LogLevel) obj[0];
                            if (logLevel.equals(LogLevel.DEBUG)) {
                                jQIMLogable.d((String) obj[1], (String) obj[2]);
                            } else if (logLevel.equals(LogLevel.INFO)) {
                                jQIMLogable.i((String) obj[1], (String) obj[2]);
                            } else if (logLevel.equals(LogLevel.ERROR)) {
                                jQIMLogable.e((String) obj[1], (String) obj[2]);
                            } else if (logLevel.equals(LogLevel.WARN)) {
                                jQIMLogable.w((String) obj[1], (String) obj[2]);
                            } else {
                                // An unrecognised level calls no method and leaves result
                                // untouched for this observer.
                                continue;
                            }
                            result = true;
                        }

                    }else if(JQIMObserverType.LOGIN.equals(type)){
                        for (Object observer : obsVector) {
                            JQIMLoginObserver jQImLoginObservable = (JQIMLoginObserver) observer;
                            jQImLoginObservable.onEvent((IcolleagueProtocol.Message) obj[0]);
                            result = true;
                        }

                    }else if(JQIMObserverType.SOCKET_CONNETCT.equals(type)){
                        for (Object observer : obsVector) {
                            JQIMConnectObserver connectObservable = (JQIMConnectObserver) observer;
                            // Only the exact key "connectResult" reports a result, using obj[1];
                            // any other key, including null, is treated as still connecting.
                            if(TextUtils.equals("connectResult",(String)obj[0])){
                                connectObservable.isSocketConnectSuccess((Boolean) obj[1]);
                            }else{
                                connectObservable.connectting();
                            }
                            result = true;
                        }
                    }else if(JQIMObserverType.SYN.equals(type)){
                        for (Object observer : obsVector) {
                            JQIMSynMessageObserver synMessageObservable = (JQIMSynMessageObserver) observer;
                            String obj0 = (String)obj[0];
                            // Switching on a null string throws NullPointerException, which the
                            // catch below logs, and false is returned if no earlier observer
                            // succeeded.
                            switch (obj0){
                                case "synSuccess":
                                    synMessageObservable.onSynSysSuccess();
                                    break;
                                case "synFail":
                                    synMessageObservable.onSynSysFail((String)obj[1]);
                                    break;
                                case "onlineSuccess":
                                    synMessageObservable.onlineSuccess();
                                    break;
                                default:
                                    // An unknown event name skips this observer without setting
                                    // result.
                                    continue;
                            }
                            result = true;
                        }

                    }else if(JQIMObserverType.USER_STATUS.equals(type)){
                        for (Object observer : obsVector) {
                            JQIMStatusCodeObserver statusCodeObserver = (JQIMStatusCodeObserver)observer;
                            statusCodeObserver.onEvent((StatusCode)obj[0]);
                            result = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any cast or index error from a mismatched type or argument layout lands here. result
            // keeps whatever the observers called before the failure produced.
            e.printStackTrace();
            JQIMLogUtil.getInstance().errorLog("设置的监听类型错误 ： " + e.getMessage());
        }

        return result;
    }
}
