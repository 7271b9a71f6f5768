/*
 * Computes the MD5 of a string's UTF-8 bytes: getDigest computes and stores the 16 raw bytes, and
 * getStringDigest formats them as 32 lower-case hex digits, computing them first if needed.
 */
package com.hr.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串的MD5摘要：new Encry(str)，getDigest()计算，getStringDigest()取32位十六进制串.
 */
public class Encry {

    private String source;

    private byte[] digest;

    public Encry(String source) {
        // A null source is hashed as the empty string.
        this.source = source == null ? "" : source;
    }

    public byte[] getDigest() {
        try {
            digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex.getMessage());
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex.getMessage());
        }
        return digest;
    }

    public String getStringDigest() {
        // getDigest recomputes on every call, while the string form reuses the stored bytes once
        // they exist.
        if (digest == null) getDigest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // The same padding as EnString: 0x100 keeps two digits per byte after substring(1),
            // lower case here.
            sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }
}
