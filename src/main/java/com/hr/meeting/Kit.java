/*
 * Static helpers that parse a decimal string to an int and re-read ISO-8859-1 bytes as GB2312
 * text.
 */
package com.hr.meeting;

public class Kit {

    //string转int型处理
    public static int strToInt(String str) {
        Integer iResult = new Integer(str);
        return iResult.intValue();
    }

    //汉字格式转换
    public static String getGBStr(String str) throws Exception {
        // Recovers characters that were decoded as single bytes.
        return new String(str.getBytes("ISO8859_1"), "GB2312");
    }



    public static void main(String[] args) throws Exception{
        System.out.println(Kit.getGBStr("中国人民"));
    }
}
