/*
 * Literal, non-regex replacement scanning left to right without rescanning inserted text:
 * replacing "aa" with "a" in "aaaa" gives "aa".
 */
package com.hr.io;

public class StringManipulator {
	public static String replaceAll(String source, String old_pattern, String new_pattern) {
		int from_index = 0;
		int to_index = -1;
		int length = old_pattern.length();
		StringBuffer sb = new StringBuffer();
		while ((to_index = source.indexOf(old_pattern, from_index)) != -1) {
			sb.append(source.substring(from_index, to_index));
			sb.append(new_pattern);
			from_index = to_index + length;
		}
		sb.append(source.substring(from_index));
		return sb.toString();
	}
}
