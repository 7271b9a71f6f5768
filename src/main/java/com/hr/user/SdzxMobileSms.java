/*
 * Sends SMS messages by inserting rows into an smsSend table, reached through a temporary pool
 * built from a db.xml file under the configured root path. The entry that takes actor ids turns a
 * comma list of ids into a numeric IN list and looks up those users' mobile numbers. It joins the
 * numbers with commas and passes them to the insert routine, which writes one row per usable
 * number. The getDbQueryStr overloads build the comma lists and quote elements unless the type is
 * int.
 */
package com.hr.user;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TempConnectionPool;
import com.hr.util.tab;

public class SdzxMobileSms extends BaseDataOP{
    public SdzxMobileSms(Object pool){
        super(pool);
    }
    
    /**
     * Returns without sending when no actor id is numeric or no user matches, because the joined
     * mobile string is then empty.
     */
    public static void SendSms(String actors, String content, Object higrunPool,String add) {
        String mobileStr = getMobileStr(actors, higrunPool);
        if (mobileStr.equals(""))
            return;

        SendSms(mobileStr, content, higrunPool);

    }

    public static String getMobileStr(String actors, Object higrunPool) {
        String getMobileStr = "";

        // Non-numeric ids are dropped first; an empty result stops here, so no query with an empty
        // IN list is built.
        String actorStr = getDbQueryStr(actors, ",");
        if (actorStr.equals("")) {
            return "";
        }

        BaseDataOP op = new BaseDataOP(higrunPool);
        String sql = "select mobile from " + tab.get("UserInfo", "Runadmin") +
                     " where id in(" + actorStr + ")";

        String[] cols = op.queryColumn(sql);
        // Mobiles are joined without quotes and empty columns are skipped, so {"a1","","b2"} gives
        // "a1,b2".
        return getDbQueryStr(cols, "int");
    }

    public static String getDbQueryStr(String actors, String separ) {
        String[] arr = Md5.split(actors, separ);
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                String tempS = arr[i] == null ? "" : arr[i].trim();
                // Elements that are not an optional minus sign followed by digits become empty and
                // are skipped by the array overload, so "3, x ,12" gives "3,12".
                arr[i] = isInteger(tempS) ? tempS : "";
            }
        }
        return getDbQueryStr(arr,"int");
    }

    private static boolean isInteger(String s) {
        return s != null && s.matches("-?\\d+");
    }

    /**
     *
     * @param arr String[]
     * @param type String：为“int”表示是数字，否则为字符
     * @return String
     */
    public static String getDbQueryStr(String[] arr, String type) {
        // Empty elements are skipped, and commas go only between kept elements. Type "int" leaves
        // values bare; any other type wraps each value in single quotes, so {"a","","b"} gives
        // 'a','b'. A null array gives "".
        String returnStr = "";
        type = IncString.formatNull(type);
        if (arr == null) {
            return "";
        } else {
            for (int i = 0; i < arr.length; i++) {
                String tempS = arr[i];
                if (tempS.equals(""))
                    continue;
                if (returnStr.equals("")) {

                    if (type.equalsIgnoreCase("int")) {
                        returnStr = tempS;
                    } else {
                        returnStr = "'" + tempS + "'";
                    }
                } else {
                    if (type.equalsIgnoreCase("int")) {
                        returnStr = returnStr + "," + tempS;
                    } else {
                        returnStr = returnStr + ",'" + tempS + "'";
                    }
                }
            }
        }
        return returnStr;
    }


    public static void SendSms(String mobileNum, String content, Object higrunPool) {
        String userid = "YOUR_USER_ID";
        String Appid = "YOUR_APP_ID";
        BaseDataOP OP = new BaseDataOP(higrunPool);
        String rootRealPath = Parm.getConfigInfo("RootRealPath", OP);
        String xmlFileName = Parm.addPath(rootRealPath,"common"+Parm.fgh()+"db.xml");
        String userName = "YOUR_USER_NAME";
        String userPwd = "YOUR_PASSWORD";

        Object sdzxPool = null;
        try {
            // A separate pool named poolsms is opened from the db.xml file; if that fails, nothing
            // is sent and no error is reported.
            sdzxPool = new TempConnectionPool("poolsms", xmlFileName);
        } catch (Exception ex) {
            return;
        }

        BaseDataOP sdzxOP = new BaseDataOP(sdzxPool);

        // 单引号转义，防止SQL注入
        String safeContent = content == null ? null : content.replace("'", "''");

        String[] mobileArr = Md5.split(mobileNum, ",");
        for (int k = 0; k < mobileArr.length; k++) {
            String tempMobile = mobileArr[k].trim();
            // An entry shorter than four characters, or whose first four characters
            // IncString.formatInt turns into -1, gets no insert; every other entry gets its own
            // row.
            if (tempMobile.length() < 4 || IncString.formatInt(tempMobile.substring(0, 4)) == -1) {
            } else {
                String sql =
                        "insert into smsSend(Userid,Appid,content,mobileNumber,urgent_flag,dataType,srcNumber) " +
                        " values('" + userid + "','" + Appid + "','" + safeContent +
                        "','" + tempMobile.replace("'", "''") + "','1','15','13900000000')";
                sdzxOP.ExecSql(sql);
            }
        }
    }

    public static void main(String[] args) {

        Object pool = ConnectionPool.getPool();
        new SdzxMobileSms(pool);

        SdzxMobileSms.SendSms("13800000000",
                              "zzzzzz", pool);
    }
}
