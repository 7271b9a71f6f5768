/*
 * Provides two lookups on a pool-backed BaseDataOP: whether a receipt with a given bianhao already
 * exists, and a user's department id and name.
 */
package com.hr.mj;

import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.tab;

public class MyDWR {

    Object pool = ConnectionPool.getPool();
    BaseDataOP op = new BaseDataOP(pool);

    public MyDWR() {
    }


    /**
     * 判断当前编号是否已经存在
     * @param bianhao String
     * @return int
     */
    public int getIfExistsBianhao(String bianhao)  {
        // The id of the matching row is converted with formatInt. quoteLiteral doubles each single
        // quote, so O'K becomes O''K inside the literal.
        String sql = "select id from " +
                     tab.get("zfjd_receipt","runinfo") +
                     " where bianhao='" + quoteLiteral(bianhao) + "'";
        return IncString.formatInt(op.querySingleData(sql));
    }

    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     *获取用户部门名称
     *@param  userid   int    用户id
     *@return String        部门id，部门名称
     */

    public String getUserDeptNameAndID(int userid){
        String deptid=SqlSet.DeptOfMan(userid,op)+"";
        String deptname=SqlSet.getDeptOfMan(userid,op);


        // The department id and name are joined by one comma into a single string.
        return deptid+","+deptname;

    }


    public static void main(String[] args) {
    }

}
