package com.loopj.android.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for android-async-http's RequestParams (the served class has no get(String), which the
 * app's Ir_BaseNet calls): the fields and files put, read back by name in the order put.
 */
public class RequestParams {
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, File file) {
		params.put(key, file);
	}

	public Object get(String key) {
		return params.get(key);
	}

	public Set<String> keySet() {
		return params.keySet();
	}
}
