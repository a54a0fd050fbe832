/*
 * Hands pushed EMM message records to the app-store controller that ICContext holds. A single
 * lazily created instance, reached through getInstance, forwards the background flag, the
 * connection string, and the record's message id and send time. It returns whatever the controller
 * reports, or false when no controller is set.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.imservice.JQEmmPushMessageObserver;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.context.ICContext;

public class JQEmmPushMessageObserverImpl implements JQEmmPushMessageObserver {

    private static JQEmmPushMessageObserverImpl jqEmmPushMessageObserver;

    private JQEmmPushMessageObserverImpl() {
    }

    /**
     * The whole body holds the class lock, so concurrent first calls still share one instance.
     */
    public static JQEmmPushMessageObserverImpl getInstance() {
        synchronized (JQEmmPushMessageObserverImpl.class) {
            if (jqEmmPushMessageObserver == null) {
                synchronized (JQEmmPushMessageObserverImpl.class) {
                    if (jqEmmPushMessageObserver == null) {
                        jqEmmPushMessageObserver = new JQEmmPushMessageObserverImpl();
                    }
                }
            }
            return jqEmmPushMessageObserver;
        }
    }

    @Override
    public boolean processEmmPushMessage(boolean isBackgroud, IcolleagueProtocol.MessageRecord messageRecord, String isConn) {
        // Only the record's id and send time reach the controller; no other field of the record is
        // read here.
        if(ICContext.getInstance().getEMMICAppStoreController()!=null){
            return  ICContext.getInstance().getEMMICAppStoreController().processMessage(isBackgroud,messageRecord.getMsgId(),isConn,messageRecord.getSendtime());
        }
        return false;
    }
}
