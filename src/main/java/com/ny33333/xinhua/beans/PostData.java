/*
 * Ordered request parameters: LinkedHashMap keeps first-insertion order, so a re-added key such as
 * the page "p" keeps its place.
 */
package com.ny33333.xinhua.beans;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数收集器: add() 可连写, 同名参数后者覆盖前者
 */
public class PostData {
	private Map<String, String> map = new LinkedHashMap<String, String>();

	public PostData add(String key, String value) {
		map.put(key, value);
		return this;
	}

	public Map<String, String> getMap() {
		return map;
	}
}
