/*
 * A Properties-backed set of string values whose keys are lower-cased by default. Lookups ignore
 * case as long as setToLower is not changed between writes and reads.
 */
package com.hr.util;

import java.io.Serializable;
import java.util.Properties;

@SuppressWarnings("serial")
class MyDataBeanHash implements Serializable {

	private Properties props;
	private boolean lowerCaseKeys = true;

	private String idKey = "objid";

	public MyDataBeanHash() {
		props = new Properties();
	}

	public Properties getProperties() {
		return props;
	}

	public void clear() {
		props.clear();
	}

	/**
	 * Copies every entry of map; keys and values must be Strings, and a null value cannot be
	 * stored.
	 */
	public static MyDataBeanHash getDataBeanforProperties(Properties map) {
		MyDataBeanHash bean = new MyDataBeanHash();
		Object[] keys = map.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i];
			String val = (String) map.get(key);
			bean.setVal(key, val);
		}
		return bean;
	}

	public int getVal(String key, int defaultV) {
		return parseInt(props.getProperty((lowerCaseKeys) ? key.toLowerCase()
				: key), defaultV);
	}

	/**
	 * The text is not trimmed, so " 5" falls back to defaultV, just as null or "abc" do.
	 */
	public int parseInt(String instr, int defaultV) {
		int val = defaultV;
		try {
			val = Integer.parseInt(instr);
		} catch (Exception e) {

		}
		return val;
	}

	/**
	 * Affects only later calls; keys already stored keep the casing they were written with.
	 */
	public void setToLower(boolean isto) {
		lowerCaseKeys = isto;
	}

	public void setVal(String key, String val) {
		props.setProperty((lowerCaseKeys) ? key.toLowerCase() : key, val);
	}

	public String getVal(String key) {
		return props.getProperty((lowerCaseKeys) ? key.toLowerCase() : key);
	}

	public String getVal(String key, String defaultV) {
		return props.getProperty((lowerCaseKeys) ? key.toLowerCase() : key,
				defaultV);
	}

	public String[] getKeys() {
		Object[] keys = props.keySet().toArray();
		int len = keys.length;
		String[] arry = new String[len];
		for (int i = 0; i < len; i++) {
			String key = (String) keys[i];
			arry[i] = key;
		}
		return arry;
	}
}
