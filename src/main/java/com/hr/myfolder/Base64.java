/*
 * Converts strings between text and two encoded forms: Base64 of the platform-default bytes, used
 * as path ids elsewhere, and colon-separated hex of DESede ciphertext. encode and decode are plain
 * Base64 round trips, except that encode first makes the text start with File.separator. The
 * DESede pair shares keyHex and the two hex helpers: encodeDESede encrypts and then formats with
 * bytesToHex, and decodeDESede parses with hexToBytes and then decrypts.
 */
package com.hr.myfolder;

import com.hr.util.Md5;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Base64
{
	private static String algorithm = "DESede";
	// DESede key as 24 colon-separated hex bytes
	private static String keyHex = "00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00";
	public Base64()
	{	
	}
	/**
	 * Prepends File.separator when it is missing, so with "/" as separator both "a/b" and "/a/b"
	 * encode to the id of "/a/b"; decode does not strip it again.
	 */
	public static String encode(String source)
	{
		if (!source.startsWith(File.separator))
		{ 
			source = File.separator + source;		
		}
		byte[] b =  BASE64EncoderStream.encode(source.getBytes());
		return new String(b);
	}
	public static String decode(String source)
	{
		byte[] b =  BASE64DecoderStream.decode(source.getBytes());
		return new String(b);
	}
	public static void main(String[] args)
		throws Exception
	{ 
	}
	
    public static String encodeDESede(String myinfo)
    {
       // Any exception in key setup, cipher lookup or encryption leaves str as "", so callers get
       // an empty string rather than an error.
       String str="";
       try
       {
           SecretKey deskey = new SecretKeySpec(hexToBytes(keyHex),algorithm);
           Cipher c1 = Cipher.getInstance(algorithm);
           c1.init(Cipher.ENCRYPT_MODE,deskey);

           byte[] cipherByte = c1.doFinal(myinfo.getBytes());
           str = bytesToHex(cipherByte);
       }
       catch(Exception e3)
       {
       }
	   return str;
	}

   public static String decodeDESede(String myinfo)
    {
        String str="";
       try
       {
           SecretKey deskey = new SecretKeySpec(hexToBytes(keyHex),algorithm);
           Cipher c1 = Cipher.getInstance(algorithm);
           c1.init(Cipher.DECRYPT_MODE,deskey);
           // The hex text must be in the bytesToHex format; on any failure the stack trace is
           // printed and "" is returned.
           byte[] clearByte = c1.doFinal(hexToBytes(myinfo));
           str = (new String(clearByte));
       }
       catch(Exception e3)
       {
           e3.printStackTrace();
       }
        return str;
    }

    /**
     * Splits on ":" and parses each piece as base 16, so "0A:FF" gives {10, -1}; a piece that
     * fails to parse leaves its byte at 0.
     */
    private static byte[] hexToBytes(String hexstr)
    {
        byte[] buf = null;
        String[] temp = Md5.split(hexstr, ":");
        int len = temp.length;
        buf = new byte[len];
        for(int i=0;i<len;i++)
        {
            try
            {
                buf[i] = (byte)Integer.parseInt(temp[i],16);
            }
            catch(Exception e)
            {}

         }
        return buf;
    }

    /**
     * Masks each byte with 0xFF so negatives do not sign-extend, pads to two digits, joins with
     * ":" (none after the last) and uppercases, so {10, -1} gives "0A:FF".
     */
    private static String bytesToHex(byte[] b)
    {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++)
        {
            stmp = (Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1)
            {
              hs = hs + "0" + stmp;
            }
            else
            {
              hs = hs + stmp;
            }
            if(n < b.length -1)
            {
                hs = hs + ":";
            }
        }
        return hs.toUpperCase();
    }
}
