/*
 * Wraps a string-to-string map in a Serializable object so it can be put into a Bundle; the
 * wrapped map must itself be serializable, as HashMap is.
 */
package com.velnonor.group.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 可序列化的Map封装，用于通过Bundle传递Map
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
