package com.velnevik.icolleague2.utils.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 key（例如 "wc"）登记资源任务的观察者；移除后该 key 的任务不再回调
 */
public class ResourceMessageSubject {

    private static ResourceMessageSubject instance;

    private final Map<String, NetResourceObserver> mObservers = new HashMap<>();

    public static synchronized ResourceMessageSubject getInstance() {
        if (instance == null) {
            instance = new ResourceMessageSubject();
        }
        return instance;
    }

    public synchronized void addObserver(String key, NetResourceObserver observer) {
        mObservers.put(key, observer);
    }

    public synchronized NetResourceObserver getObserver(String key) {
        return mObservers.get(key);
    }

    public synchronized void removeObserver(String key) {
        mObservers.remove(key);
    }
}
