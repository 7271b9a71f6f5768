/*
 * Reads provident-fund rows for an employee from the grylb table, optionally limited to accounts
 * tied to an ID number in the nhdqc table. It also reports whether a name has more than one
 * account. The name and ID values are put into SQL literals after escapeSql doubles their single
 * quotes.
 */
package com.hr.gjj;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.Md5;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class GetGjjList extends BaseDataOP {
    Object pool = null;

    public GetGjjList(Object pool) {
        super(pool);
    }

    /**
     * 根据职工姓名取公积金信息
     *
     * @param request
     * @param zgName
     * @return
     */
    public String[][] getGjj(HttpServletRequest request, String zgName) {
        String name = escapeSql(zgName.trim());
        String sql = "";
        String[][] gjjList = null;
        // The nd parameter is reduced to a two-digit year by Md5.formatDate. When nd is absent,
        // Md5.date("yy") supplies the value.
        String ny = Parm.sVar(request, "nd");
        String personId = Parm.sVar(request, "personId");
        if (ny == "") {
            ny = Md5.date("yy");
        } else {
            ny = Md5.formatDate(Md5.formatDate(ny, "yy"), "yy");
        }
        // ny is matched with LIKE '%<yy>.%'; for example, year 23 matches stored ny values
        // containing "23.". Results are ordered by ny.
        sql = "select zgxm,gjjzh,yyje,dqye,ny from " + tab.get("grylb", "runinfo") + " where zgxm='" +
              name +
              "' and ny like '%" + ny + ".%' order by ny";
        // A non-empty personId replaces the query. It then keeps only rows whose gjjzh is a grzh
        // that nhdqc records for that sfzh, while still matching the name and year.
        if (!personId.equals("")) {
            sql = "select zgxm,gjjzh,yyje,dqye,ny from " + tab.get("grylb", "runinfo")
                            +
                            " where gjjzh in(select grzh from " + tab.get("nhdqc", "runinfo") + " where sfzh='" +
                            escapeSql(personId) + "') and  ny like '%" + ny + ".%' and zgxm='" + name + "' order by ny";
        }
        gjjList = queryRowAndCol(sql);
        return gjjList;
    }

    /**
     * 根据职工姓名判断是否有2个以上账号
     */
    public boolean isMore(String userName) {
        boolean bol = false;
        // Grouping by zgxm and gjjzh gives one row per distinct account, so more than one row
        // means the name has at least two accounts.
        String sql = "select zgxm from " + tab.get("grylb", "runinfo") + " where zgxm='" + escapeSql(userName) +
                     "' group by zgxm,gjjzh";
        String[][] arr = queryRowAndCol(sql);
        if (arr != null && arr.length > 1) {
            bol = true;
        }
        return bol;
    }

    // 转义SQL字符串常量中的单引号
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
