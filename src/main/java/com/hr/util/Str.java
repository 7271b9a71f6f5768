package com.hr.util;

/**
 * 字符串处理类
 */
public class Str {
    /**
     * 去掉单引号、双引号、回车和换行
     *
     * @param str String
     * @return String
     */
    public static String formatStr(String str) {
        str = IncString.str_Replace(str, "'", "");
        str = IncString.str_Replace(str, "\"", "");
        str = IncString.str_Replace(str, "\r", "");
        str = IncString.str_Replace(str, "\n", "");
        return str;
    }

    /**
     * 函数的用途：字符串的限长截取
     * 参数说明：
     * 1、 str 要截取的字符串
     * 2、 Len 要截取的长度
     * @return 返回限长的字符串
     * @param str String
     * @param Len int
     */
    public static String getLimitedStr(String str, int Len) {
        return getLimitedStr(str, Len, "");
    }

    /**
     * 加签名的限长截取
     * @param str String
     * @param Len int
     * @param sign String
     * @return String
     */
    public static String getLimitedStr(String str, int Len, String sign) {
        /* 截取的结果 */
        String returnStr = "";

        /* 截取剩余的部分*/
        String remainStr = "";

        // Starting with Len/2 characters assumes each one is at most two bytes. The start is capped
        // at the length of str, and any excess bytes are trimmed after the loop.
        int halfLen = Math.min(Len / 2, str.length()); //一半长度

        returnStr = str.substring(0, halfLen);

        int begin = 0;
        // getByteLen uses the platform default charset, so the same text is cut at different
        // points under GBK and UTF-8.
        int returnStrLen = getByteLen(returnStr);
        // Each pass adds characters equal to half the remaining byte budget. Inside the loop
        // lastNum is at least 2, so at least one character is added while str has any left. Example with Len 8
        // and one-byte characters: 4, then 6, then 7 bytes, and the loop stops at Len - 1.
        while (returnStrLen < Len - 1) {

            int lastNum = Len - returnStrLen;
            int currentLen = returnStr.length();
            int endLen = Math.min(currentLen + (lastNum / 2), str.length());
            returnStr += str.substring(currentLen, endLen);
            returnStrLen = getByteLen(returnStr);
            if (endLen == currentLen || returnStrLen > Len) {
                break;
            }
        }
        while (returnStrLen > Len) {
            returnStr = returnStr.substring(0, returnStr.length() - 1);
            returnStrLen = getByteLen(returnStr);
        }
        if (sign == null || sign.equals("")) {
            return returnStr;
        }

        //加签名
        int initLen = getByteLen(str);
        // The sign is added only when text was actually cut, and its length is not counted against
        // Len.
        if (returnStrLen < initLen) {
            returnStr += sign;
        }
        return returnStr;
    }

    /**
     * 得到符合的子串
     * @param str String
     * @param strlen int
     * @return String
     */
    public static String substring(String str, int strlen) {
        return substring(str, strlen, "");
    }

    public static String substring(String str, int strlen, String sign) {
        // A strlen of 0 means no limit.
        if (strlen == 0) {
            return str;
        }
        // Text within the limit is returned without the sign.
        if (getByteLen(str) > strlen) {
            str = getLimitedStr(str, strlen, sign);
        }
        return str;
    }

    /**
     * 始终返回空字符串
     * @param str String
     * @param strlen int
     * @return String
     */
    public static String getLimitedInt(String str, int strlen) {
        return "";
    }

    /**
     * 获得字符串的字节长度
     * @param str String
     * @return int
     */
    public static int getByteLen(String str) {
        return str.getBytes().length;
    }

    /**
     * 获得最大页数
     * @param allrows int
     * @param rows int
     * @return int
     */
    public static int getMaxPage(int allrows, int rows) {
        // This rounds up: 25 rows at 10 per page gives 3 pages. rows must not be 0, or the
        // division throws ArithmeticException.
        int pages = allrows / rows;

        if (allrows % rows > 0) {
            pages++;
        }

        return pages;
    }

    public static void main(String[] args) {
        String ztc = "条例  市政  资产  会议纪要 送张三、李四、王五、赵六、钱七、孙八、周九、吴   十、郑一、冯二、陈三   褚四、卫五、蒋  六、沈七   市委、市政府有关委、办、局，有关区、县政府，有关市属机   构及其他有关单";
        String ss = substring(ztc, 8);
        System.out.println(getByteLen(ss));
        System.out.println(ss);
    }
}
