/*
 * Static helpers shared by the HR code: reading the member ids of a post, shortening text to a
 * byte budget with an ellipsis, and the column definition table for temporary monthly salary data.
 */
package com.hr.hrm;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.Md5;
import com.hr.util.tab;

import java.io.UnsupportedEncodingException;

/**
 * <p>Description: 常用类 </p>
 */

public class Commons {

    public Commons(){
    }

    /**
     * 取一个岗位中的全部成员
     * @param postid int
     * @param op BaseDataOP
     * @return String[]
     */
    public static String[] queryPostPersons(int postid, BaseDataOP op) {
        // personids holds a comma-separated list in one column, so the value for postid is read
        // whole and split on commas.
        String sql = "select personids from " + tab.get("postinfo", "runinfo") +
                     " where id=" + postid;
        String str = op.querySingleData(sql);
        return Md5.split(str, ",");
    }

    /**
     * 汉字安全的截取方法，汉子两个字节
     * @param source String
     * @param len int
     * @return String
     */

  public static String substring(String source, int len) {
        // The budget is two bytes per requested character, measured with getBytes in the platform
        // default charset, so a Chinese character counts two bytes under GBK but three under
        // UTF-8.
        int bytelen = len * 2;
        String restr = source;
        // Grows the prefix from len characters until its bytes exceed the budget, then cuts back
        // one character and adds "...". For len 2 on "abcdef" the budget is 4, i=5 is the first
        // prefix over it, and the result is "abcd...". A source shorter than len, or one that
        // never exceeds the budget, comes back unchanged.
        for (int i = len; i <= source.length(); i++) {
            if (restr.substring(0, i).getBytes().length > bytelen) {
                restr = source.substring(0, i - 1) + "...";
                break;
            }
        }
        return restr;
    }

   /**
    * 临时工资数据表
    */
    public static String[][] MonthSalaryTempleArr = {
        {"MonthFlag", "numeric", "9", "0","1"},
        {"userID", Constants.fieldTypeNumber, "9", "0", "1"},
        {"templeID",Constants.fieldTypeNumber , "9", "1", "0"},
        {"itemID",Constants.fieldTypeNumber , "10", "0","1"},
        {"itemCname","varchar" , "100", "1", "0"},
        {"flag",Constants.fieldTypeNumber , "9", "1", "0"},
        {"valueType","varchar" , "100", "0", "0"},
        {"stringValue","varchar" , "100", "1", "0"},
        {"MoneyValue",Constants.fieldTypeNumber , "9,2", "1", "0"},
        {"by1", Constants.fieldTypeNumber, "9", "1","0"},
        {"by2", Constants.fieldTypeNumber, "9", "1","0"},
        {"by3","varchar" , "50", "1", "0"},
        {"by4","varchar" , "50", "1", "0"}

    };

    public static void main(String[] args) throws UnsupportedEncodingException{

    }

}
