/*
 * Keeps a singleton registry that maps each JQPushObserverType to a Vector of listeners and
 * dispatches events to them by type. Listeners are stored as Object and cast at dispatch: PUSH_MSG
 * entries to JQPushThirtMsgObserver and PUSH_STATUS entries to JQPushStatusObserver, so each
 * type's list must hold only the matching interface. The obsVector field is scratch state reused
 * by add, remove and notify.
 */
package com.velnevik.icolleague2.push.util;

import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.push.JQPushStatusObserver;
import com.velnevik.icolleague2.push.JQPushThirtMsgObserver;
import com.velnevik.icolleague2.push.bean.JQPushObserverType;
import com.velnevik.icolleague2.push.bean.JQPushStatusCode;

import java.util.HashMap;
import java.util.Vector;

public class JQPushObserverManager {
    /**
     * Points at whichever list was last fetched or created, not the whole registry.
     * clearAllObserver also empties this list, which may be one still referenced elsewhere.
     */
    private Vector<Object> obsVector;
    private HashMap<JQPushObserverType, Vector<Object>> obsMap;
    public static JQPushObserverManager instance;

    private JQPushObserverManager() {
    }

    /**
     * Creation and init happen under the class lock, so only one instance and one map are built;
     * every call takes the lock, even after creation.
     */
    public static JQPushObserverManager getInstance() {
        synchronized (JQPushObserverManager.class) {
            if (instance == null) {
                synchronized (JQPushObserverManager.class) {
                    if (instance == null) {
                        instance = new JQPushObserverManager();
                        instance.init();
                    }
                }
            }
            return instance;
        }
    }

    private void init() {
        obsMap = new HashMap<>();
    }

    /**
     * 清空所有监听者
     */
    public void clearAllObserver() {
        if (obsMap != null) {
            obsMap.clear();
        }
        if (obsVector != null) {
            obsVector.clear();
        }
        JQIMLogUtil.getInstance().debugLog("\u6e05\u9664\u6240\u6709JQPUSH \u6d88\u606f\u89c2\u5bdf\u8005");
    }

    /**
     * 添加指定类型的消息观察者
     */
    public void addObserver(Object obs, JQPushObserverType jqPushObserver) {
        if (obsMap == null) {
            init();
        }
        // Reuses the type's existing list or starts a new one. The map entry is written only when
        // obs is new, so duplicates (by equals) are ignored.
        if (obsMap.containsKey(jqPushObserver)) {
            obsVector = obsMap.get(jqPushObserver);
        } else {
            obsVector = new Vector<>();
        }
        if (!obsVector.contains(obs)) {
            obsVector.add(obs);
            obsMap.put(jqPushObserver, obsVector);
        }
        JQIMLogUtil.getInstance().debugLog("\u6dfb\u52a0\u6307\u5b9a\u7c7b\u578bJQPUSH \u6d88\u606f\u89c2\u5bdf\u8005 type = " + jqPushObserver.name());
    }

    /**
     * 删除指定类型的消息观察者
     */
    public void removeObserver(Object obs, JQPushObserverType jqPushObserver) {
        // Removing the last listener leaves an empty list under the type, so
        // hasJQPushObserverByType still returns true for it; removeObserver(type) deletes the key
        // instead.
        if (obsMap != null && obs != null && jqPushObserver != null) {
            if (obsMap.containsKey(jqPushObserver)) {
                obsVector = obsMap.get(jqPushObserver);
                if (obsVector != null && obsVector.contains(obs)) {
                    obsVector.remove(obs);
                    obsMap.put(jqPushObserver, obsVector);
                }
            }
            JQIMLogUtil.getInstance().debugLog("\u79fb\u9664\u6307\u5b9a\u7c7b\u578bJQPUSH \u6d88\u606f\u89c2\u5bdf\u8005 type = " + jqPushObserver.name());
        }
    }

    /**
     * 删除指定类型的消息观察者
     */
    public void removeObserver(JQPushObserverType jqPushObserver) {
        if (jqPushObserver != null) {
            if (obsMap != null)
                obsMap.remove(jqPushObserver);
            JQIMLogUtil.getInstance().debugLog("\u79fb\u9664\u6307\u5b9a\u7c7b\u578bJQPUSH \u6d88\u606f\u89c2\u5bdf\u8005 type = " + jqPushObserver.name());
        }
    }


    /**
     * 判断是否存在指定类型监听者
     */
    public boolean hasJQPushObserverByType(JQPushObserverType jqPushObserverType) {
        if (obsMap != null)
            return obsMap.containsKey(jqPushObserverType);
        return false;
    }

    /**
     * Returns the result of the last listener called, or false if none ran or an exception
     * occurred. params must match the type's layout: PUSH_STATUS needs a status code then a
     * String, and a shorter array throws, is logged, and ends the loop.
     */
    public synchronized boolean notifyObservers(JQPushObserverType notifyType, Object... params) {
        boolean flag = false;
        try {
            if (notifyType != null && obsMap != null && obsMap.containsKey(notifyType)) {
                obsVector = obsMap.get(notifyType);
                if (!obsVector.isEmpty()) {
                    if (JQPushObserverType.PUSH_MSG.equals(notifyType)) {
                        for (Object object : obsVector) {
                            flag = ((JQPushThirtMsgObserver) object).receive((Boolean) params[0], (String) params[1], (String) params[2]);
                        }
                    } else if (JQPushObserverType.PUSH_STATUS.equals(notifyType)) {
                        for (Object object : obsVector) {
                            flag = ((JQPushStatusObserver) object).onEvent((JQPushStatusCode) params[0], (String) params[1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JQIMLogUtil.getInstance().errorLog("\u8bbe\u7f6e\u7684JQPUSH \u76d1\u542c\u7c7b\u578b\u9519\u8bef \uff1a " + e.getMessage());
        }
        return flag;
    }
}
