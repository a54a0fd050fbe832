/*
 * Wraps a string-keyed map as one Serializable object; serializing fails if any value is not
 * serializable.
 */
package com.velnevik.sdktools.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JQSerializableMap implements Serializable{
	 
	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		if (map == null) {
			map = new HashMap<>();
		}
		return map;
	}

	/**
	 * Passing null makes the next getMap create an empty map.
	 */
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}


}
