package com.nostra13.mutiimageloadder.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache that drops the least recently used entries once the summed sizeof of its entries
 * exceeds maxSize.
 */
public class MutiLruCache<K, V> {
	private final LinkedHashMap<K, V> map;
	private final int maxSize;
	private int size;

	public MutiLruCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
	}

	public final synchronized V get(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		return map.get(key);
	}

	public final synchronized V put(K key, V value) {
		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}
		size += sizeof(key, value);
		V previous = map.put(key, value);
		if (previous != null) {
			size -= sizeof(key, previous);
		}
		trimToSize(maxSize);
		return previous;
	}

	public final synchronized V remove(K key) {
		V previous = map.remove(key);
		if (previous != null) {
			size -= sizeof(key, previous);
		}
		return previous;
	}

	public final synchronized void clear() {
		map.clear();
		size = 0;
	}

	private void trimToSize(int max) {
		Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
		while (size > max && it.hasNext()) {
			Map.Entry<K, V> eldest = it.next();
			size -= sizeof(eldest.getKey(), eldest.getValue());
			it.remove();
		}
	}

	/**
	 * Size of one entry in the unit of maxSize; 1 per entry unless overridden.
	 */
	protected int sizeof(K key, V value) {
		return 1;
	}
}
