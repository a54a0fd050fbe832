/*
 * Keeps lists of IAppStoreDBObserver listeners grouped by a string key, so that
 * notifyObserver(key) calls onChange on each listener registered under that key, in registration
 * order. getInstance creates the single instance and its map on first use, and addObserver and
 * removeObserver edit the list for a key.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import com.velnevik.icolleague2.cmp.appstore.service.IAppStoreDBObserver;

import java.util.HashMap;
import java.util.Vector;

/**
 * 应用表数据库变更观察者
 * @see IAppStoreDBObserver  
 *
 */
public class AppStoreDBObserver {

	private static AppStoreDBObserver instance;
	
	/**
	 * A scratch reference reassigned at the start of add, remove and notify; its value carries no
	 * meaning between calls.
	 */
	private Vector<IAppStoreDBObserver> obsVector;
	
	/** 按 key 分组保存的观察者 **/
	private HashMap<String, Vector<IAppStoreDBObserver>> obsMap;
	
	private AppStoreDBObserver() {
		
	}
	
	public static synchronized AppStoreDBObserver getInstance() {
		if (instance == null) {
			instance = new AppStoreDBObserver();
			instance.init();
		}
		
		return instance;
	}
	
	private void init() {
		obsMap = new HashMap<String, Vector<IAppStoreDBObserver>>();
	}
	
	/**
	 * 增加观察者
	 * @param obs
	 */
	public void addObserver(IAppStoreDBObserver obs, String key) {
		// A listener appears at most once per key but may be registered under several keys. Adding
		// it to the same key twice has no effect.
		if (obsMap.containsKey(key)) {
			obsVector = obsMap.get(key);
		} else {
			obsVector = new Vector<IAppStoreDBObserver>();
		}
		
		if (!obsVector.contains(obs)) {
			obsVector.add(obs);
			obsMap.put(key, obsVector);
		}
	}
	
	/**
	 * 移除观察者
	 * @param obs
	 */
	public void removeObserver(IAppStoreDBObserver obs, String key) {
		if (obsMap.containsKey(key)) {
			obsVector = obsMap.get(key);
			if (obsVector != null) {
				if (obsVector.contains(obs)) {
					// An emptied list stays in the map, so a later notify for that key finds it
					// and skips the loop.
					obsVector.remove(obs);
					obsMap.put(key, obsVector);
				}
			}

		}
	}
	
	/**
	 * 通知观察者
	 */
	public void notifyObserver(String key) {
		// A key that was never registered makes this a no-op.
		if (obsMap.containsKey(key)) {
			obsVector = obsMap.get(key);
			if (!obsVector.isEmpty()) {
				for (IAppStoreDBObserver obs : obsVector) {
					obs.onChange();
				}
			}
		}
	}
	
}
