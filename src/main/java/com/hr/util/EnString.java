/*
 * Turns a string into the upper-case hex of its UTF-8 bytes, two digits per byte, and decodePwd
 * turns such hex back into the string.
 */
package com.hr.util;

import java.io.UnsupportedEncodingException;

/**
 * 口令与URL参数的编码：UTF-8字节的十六进制串，可用于URL和文件名；decodePwd为其逆过程.
 */
public class EnString {

    public static String encodePwd(String str) {
        if (str == null) return null;
        try {
            byte[] bytes = str.getBytes("UTF-8");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // OR-ing with 0x100 forces three hex digits and substring(1) keeps the last two,
                // so byte 0x0A gives 0A, not A.
                sb.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1).toUpperCase());
            }
            return sb.toString();
        } catch (UnsupportedEncodingException ex) {
            return str;
        }
    }

    /**
     * 不是encodePwd结果的串原样返回.
     */
    public static String decodePwd(String str) {
        // Only even-length hex strings, in either case, are decoded; anything else comes back
        // unchanged, while a plain word made only of hex digits, such as CAFE, is decoded too.
        if (str == null || str.length() % 2 != 0 || !str.matches("[0-9A-Fa-f]*")) return str;
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return str;
        }
    }
}
