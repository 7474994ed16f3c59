/*
 * Wraps a String-to-String HashMap with typed getters that parse the stored text each time they
 * are called. A missing key, or one stored with a null value, makes every getter return null. Text
 * that does not parse makes the numeric getters throw NumberFormatException, while getBoolean
 * gives false for anything but "true" in any letter case.
 */
package com.xxx.sdk.base;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {

	private Map<String, String> params;

	public SDKParams() {
		params = new HashMap<String, String>();
	}

	public boolean contains(String key) {
		return this.params.containsKey(key);
	}

	public Boolean getBoolean(String key) {
		String value = getString(key);

		if (null == value) {
			return null;
		}

		return Boolean.parseBoolean(value);
	}

	public Byte getByte(String key) {
		String value = getString(key);

		if (null == value) {
			return null;
		}

		return Byte.parseByte(value);
	}

	public Double getDouble(String key) {
		String value = getString(key);

		if (null == value) {
			return null;
		}
		return Double.parseDouble(value);
	}

	public Float getFloat(String key) {
		String value = getString(key);

		if (null == value) {
			return null;
		}

		return Float.parseFloat(value);
	}

	public Integer getInt(String key) {
		String value = getString(key);
		return null == value ? null : Integer.parseInt(value);
	}

	public Long getLong(String key) {
		String value = getString(key);

		if (null == value) {
			return null;
		}

		return Long.parseLong(value);
	}

	public Short getShort(String key) {
		String value = getString(key);
		if (null == value) {
			return null;
		}

		return Short.parseShort(value);
	}

	public String getString(String key) {
		if (this.params.containsKey(key)) {
			return this.params.get(key);
		}

		return null;
	}

	public void put(String key, String value) {
		this.params.put(key, value);
	}

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		// HashMap iteration order is not defined, so the line order can change between runs.
		for (String key : this.params.keySet()) {
			builder.append(key).append("=").append(this.params.get(key))
					.append("\n");
		}

		return builder.toString();
	}

	/**
	 * Copies each entry of the given map, so later changes to that map do not show here. A null
	 * map leaves this object empty.
	 */
	public SDKParams(Map<String, String> params) {
		this();

		if (null != params) {
			for (String key : params.keySet()) {
				this.put(key, params.get(key));
			}
		}
	}
}
