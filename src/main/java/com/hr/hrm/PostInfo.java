/*
 * Holds only an empty entry point that does nothing when run.
 */
package com.hr.hrm;

public class PostInfo {
	public static void main(String args[]) {
	}
}
