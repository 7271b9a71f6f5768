/*
 * A string map kept in Properties. While toLower is true (the default), keys are lower-cased both
 * when stored and when read, so ObjId and objid reach the same entry. Turning toLower off after
 * storing makes mixed-case reads miss the lower-cased entries.
 */
package com.hr.util;

import java.io.Serializable;
import java.util.Properties;

/**
 * 1.不分大小写, 配Properties的语法使用
 */
public class DataBeanHash implements Serializable {
	private Properties props;
	private boolean toLower = true;

	private String defaultKey = "objid";

	public DataBeanHash() {
		this.props = new Properties();
	}

	public Properties getProperties() {
		return this.props;
	}

	public void clear() {
		this.props.clear();
	}

	/**
	 * Copies through setVal, so keys are lower-cased. Keys that differ only in case collapse into
	 * one entry, and which value wins depends on key order.
	 */
	public static DataBeanHash getDataBeanforProperties(Properties map) {
		DataBeanHash bean = new DataBeanHash();
		Object[] keys = map.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i];
			String val = (String) map.get(key);
			bean.setVal(key, val);
		}
		return bean;
	}

	public int getVal(String key, int defaultV) {
		return parseInt(this.props.getProperty(this.toLower ? key.toLowerCase()
				: key), defaultV);
	}

	/**
	 * Returns defaultV for null or non-numeric input, because the parse exception is swallowed.
	 * Example: 12a gives defaultV.
	 */
	public int parseInt(String instr, int defaultV) {
		int val = defaultV;
		try {
			val = Integer.parseInt(instr);
		} catch (Exception ex) {
		}
		return val;
	}

	public void setToLower(boolean isto) {
		this.toLower = isto;
	}

	public void setVal(String key, String val) {
		this.props.setProperty(this.toLower ? key.toLowerCase() : key, val);
	}

	public String getVal(String key) {
		return this.props.getProperty(this.toLower ? key.toLowerCase() : key);
	}

	public String getVal(String key, String defaultV) {
		return this.props.getProperty(this.toLower ? key.toLowerCase() : key,
				defaultV);
	}

	/**
	 * Keys are returned as stored, so they are lower-case if they were stored while toLower was
	 * on.
	 */
	public String[] getKeys() {
		Object[] keys = this.props.keySet().toArray();
		int len = keys.length;
		String[] arry = new String[len];
		for (int i = 0; i < len; i++) {
			String key = (String) keys[i];
			arry[i] = key;
		}
		return arry;
	}
}
