/*
 * Shared buffer sizes for byte, char and Base64 work, held as mutable static fields.
 */
package com.hr.io;

public class IOConstants {
	public static int BYTE_BUFFER_SIZE = 1024 * 4;
	public static int CHAR_BUFFER_SIZE = 1024 * 2;
	public static int BASE64_BYTE_BUFFER_SIZE = 3 * 1365;
	public static int BASE64_CHAR_BUFFER_SIZE = 4096;
}
