/*
 * Keeps one shared registry that maps each protocol message type to the observers registered for
 * it, and passes incoming messages to them. getInstance creates the registry on first use and
 * builds the map, so callers must go through it rather than a constructor. Observers are added or
 * removed for one type, or removed from every type. notifyObservers calls receive on each observer
 * of the message's type. A separate custom observer is only stored, for outside callers to fetch.
 * Scratch fields such as obsVector and msgType are shared between methods rather than kept local.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.CustomMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 消息观察者容器
 */
public class MessageSubject {
    /**
     * Each vector holds a given observer at most once, because addObserver checks contains before
     * adding.
     */
    private HashMap<IcolleagueProtocol.MSG, Vector<IMessageObserver>> obsMap;
    /**
     * Scratch reference reused by the remove and notify methods; it keeps pointing at the last
     * vector they touched.
     */
    private Vector<IMessageObserver> obsVector;

    private IcolleagueProtocol.MSG msgType;
    private Iterator<Map.Entry<IcolleagueProtocol.MSG, Vector<IMessageObserver>>> iterator;
    private Map.Entry<IcolleagueProtocol.MSG, Vector<IMessageObserver>> entry;

    public static MessageSubject instance;

    public void setCustomMessageObserver(CustomMessageObserver customMessageObserver) {
        this.customMessageObserver = customMessageObserver;
    }

    public CustomMessageObserver getCustomMessageObserver() {
        return customMessageObserver;
    }

    private CustomMessageObserver customMessageObserver;

    private MessageSubject() {
    }

    /**
     * Synchronized so two threads cannot both see null and build two registries; init must run
     * here because obsMap starts out null.
     */
    public synchronized static MessageSubject getInstance() {
        if (instance == null) {
            instance = new MessageSubject();
            instance.init();
        }
        return instance;
    }

    private void init() {
        obsMap = new HashMap<IcolleagueProtocol.MSG, Vector<IMessageObserver>>();
    }

    /**
     * 清楚所有的观察者
     */
    public void clearAllObserver() {
        if (this.obsMap != null) {
            this.obsMap.clear();
        }

        if (this.obsVector != null) {
            this.obsVector.clear();
        }
    }

    /**
     * 增加观察者
     */
    public synchronized void addObserver(IMessageObserver mObserver, IcolleagueProtocol.MSG msg) {
        Vector<IMessageObserver> vector;
        // A new vector enters the map only when an observer is actually added; adding the same
        // observer to a type twice changes nothing.
        if (this.obsMap.containsKey(msg)) {
            vector = this.obsMap.get(msg);
        } else {
            vector = new Vector<IMessageObserver>();
        }
        if (!vector.contains(mObserver)) {
            vector.add(mObserver);
            this.obsMap.put(msg, vector);
        }

    }

    /**
     * 移除观察者
     */
    public synchronized void removeObserver(IMessageObserver mObserver, IcolleagueProtocol.MSG msg) {
        // Unknown types and observers that are not registered are ignored; a vector emptied here
        // stays in the map under its type.
        if (this.obsMap.containsKey(msg)) {
            this.obsVector = this.obsMap.get(msg);
            if (this.obsVector != null && this.obsVector.contains(mObserver)) {
                this.obsVector.remove(mObserver);
                this.obsMap.put(msg, obsVector);
            }
        }
    }

    /**
     * 移除观察者
     */
    public synchronized void removeObserver(IMessageObserver mObserver) {
        // Walks every type and drops the observer wherever it appears. Putting a vector back under
        // an existing key does not change the map's structure, so the entry-set iterator stays
        // valid.
        iterator = this.obsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = iterator.next();
            this.obsVector = entry.getValue();
            this.msgType = entry.getKey();
            if (this.obsVector != null && this.obsVector.contains(mObserver)) {
                this.obsVector.remove(mObserver);
                this.obsMap.put(this.msgType, obsVector);
            }
        }
    }

    /**
     * 通知观察者
     */
    public void notifyObservers(IcolleagueProtocol.Message msg) {
        // A type with no registered vector is skipped. An exception thrown by any observer is
        // printed and stops delivery to the observers after it.
        try {
            this.msgType = msg.getType();
            if (this.obsMap.containsKey(this.msgType)) {
                this.obsVector = this.obsMap.get(this.msgType);
                if (!obsVector.isEmpty()) {
                    // Observers are called on the caller's thread, in the order they were added.
                    for (IMessageObserver probe : this.obsVector) {
                        probe.receive(msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
