/*
 * Makes sure an OA user and the user's unit have rows in one archive table, then returns the
 * archive login for that user: the OA email as user name, and the password stored in that row.
 * getVertifyInfo calls CreateUser, which finds the user's unit with getUserGDDept, gets or makes
 * the unit row with CreateDept, then moves, updates or creates the user's own row
 * (CreatePersonDwh). Unit rows carry the code Y2 plus a 4-digit sequence plus 0000; person rows
 * carry Y4 plus the unit's 4 digits plus a 4-digit sequence. Table and column names are static,
 * and the constructor can switch them for the whole class.
 */
package com.hr.wsda;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.UserVar;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.EnString;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

/**
 * 处理用户登陆信息，为用户在档案中建档并获取档案用户名和密码。
 */
public class Logon extends BaseDataOP {
    /**
     * These names are static, so a switch made by any constructor applies to every instance and is
     * never switched back.
     */
    private static String userTable = "yhdm";
    private static boolean wsdaMode = false;
    private static String deptTable = "dagl";
    private static String pwdColumn = "userpwd";
    private static String deptColumn = "notes_user";
    private static String sortColumn = "num_sort";
    /**
     * Derived from userTable and deptTable, so it has to be recomputed whenever either one
     * changes, as the constructor does.
     */
    private static String tableName = tab.get(userTable, deptTable);
    /**
     * Static and overwritten by each CreateDept call that has a valid name and id, so every caller
     * shares the last unit handled.
     */
    public static String CurDept = "";
    public static int CurDeptID = 0;
    public static String sessionID = "";
    private boolean flag = false;

    public Logon(Object pool) {
        super(pool);
        // When the flag is set, every name moves to the other table layout, and tableName is
        // rebuilt last so it picks up the new userTable and deptTable.
        if (ConfigInfo.isJavaWsda) {
            userTable = "Wsda_UserInfo";
            wsdaMode = true;
            deptTable = "zhda";
            //各表中保存密码的字段名可能不同，默认字段名为 userpwd
            pwdColumn = "password";
            //各表中保存用户所在单位的id的字段名可能不同
            deptColumn = "deptid";
            sortColumn = "tabindex";
            tableName = tab.get(userTable, deptTable);
        }
    }

    /**
     * 获取用户存放档案的用户名和密码
     */
    public MyHash getVertifyInfo(int UserId_sess, int gddwlength) {
        MyHash hash = new MyHash();
        //若用户在档案中没有存档，先为其存档。
        CreateUser(UserId_sess, gddwlength);
        //用OA中的用户邮件地址作为档案用户名
        String username = querySingleData("Email", "select Email from  " + tab.get("userInfo", "runadmin") + "  where id=" + UserId_sess);
        String pwd = "";
        // With no email there is no archive user name, so the password stays empty.
        if (username != null) {//用邮件地址为档案中的用户名查找密码
            String sql = "select " + pwdColumn + " from  " + tableName + "  where userid='" + sqlText(username) + "'";
            pwd = querySingleData(sql);
            if (pwd == null) {
                pwd = "";
            }
        }
        hash.set("username", IncString.formatNull(username));
        hash.set("pwd", IncString.formatNull(pwd));
        return hash;
    }

    /**
     * 得到用户所在部门的ID和名称
     */
    public String[] getUserGDDept(int UserId_sess) {
        // Stays null when there is no company info or when field 6 equals 2. Otherwise it becomes
        // {id, name}, either straight from the company info or from the user's own department row.
        String[] deptInfo = null;
        OrgnizationImpl orgop = new OrgnizationImpl(pool);
        String[] companyinfo = orgop.getUserCompany(UserId_sess);
        if (companyinfo != null) {
            String deptId = companyinfo[1];
            String deptName = companyinfo[3];
            int isinnersysorg = IncString.formatInt(companyinfo[6]);
            if (isinnersysorg != 2) {
                if (UserVar.getbVal("OAIsBigFrameWork")) {
                    deptInfo = new String[]{deptId, deptName};
                } else {
                    String sql = "select d.id,d.name from " + tab.get("UserInfo", "RunAdmin") + " u,"
                            + tab.get("DeptInfo", "RunAdmin") + " d" +
                            " where u.dept_id=d.id and u.id=" + UserId_sess;
                    deptInfo = this.queryLine(sql);
                }
            }
        }
        return deptInfo;
    }

    /**
     * 当在人员管理添加用户时，需为其单位建档
     */
    public String CreateDeptByMan(int UserId_sess, int Gddwlength) {
        String tempDwh = "";
        String v = "";
        // Returns an empty string when the archive table check fails or no unit is found.
        // Gddwlength is not read.
        if (ifExistsTab(userTable, deptTable)) {
            String[] deptInfo = getUserGDDept(UserId_sess);
            if (deptInfo != null) {
                String deptid = deptInfo[0];
                String dwmc = deptInfo[1];
                tempDwh = this.CreateDept(IncString.formatNull(dwmc), IncString.formatInt(deptid));
            }
        }
        return tempDwh;
    }

    /**
     * 根据用户所在单位名称和单位ID为其分配档号
     */
    public String CreateDept(String dwmc, int deptid) {
        String deptDwh = "";
        String v = "";
        // Input that fails this check returns "" without touching CurDept or CurDeptID.
        if (dwmc != null && deptid >= 1) {
            CurDeptID = deptid;
            CurDept = dwmc;
            String dwmcText = sqlText(dwmc);
            // Limits every lookup below to unit rows, whose codes begin with Y2.
            String ljWhere = Constants.substr + "(dwh,1,2)='Y2'";
            String tempWhere = "";
            tempWhere = " where " + deptColumn + "='" + deptid + "' and " + ljWhere;
            v = "select dwh from " + tableName + tempWhere;
            // First lookup: a unit row already bound to this dept id only gets its name refreshed.
            deptDwh = querySingleData(v);//获取档号
            if (deptDwh != null) {
                v = "update " + tableName + " set dwmc='" + dwmcText + "'" + tempWhere;
                ExecSql(v);
            } else {
                // Second lookup: a unit row with the same name and no usable id (null, or sorting
                // before '0', such as an empty string) is bound to this dept id.
                tempWhere = " where dwmc='" + dwmcText + "' and (" + deptColumn + " is null or " + deptColumn + "<'0') and " + ljWhere;
                v = "select dwh from " + tableName + tempWhere;
                deptDwh = querySingleData(v);//获取档号
                if (deptDwh != null) {
                    v = "update " + tableName + " set " + deptColumn + "='" + deptid + "'" + tempWhere;
                    ExecSql(v);
                } else {
                    // Third case: a new unit. Characters 3–6 are compared over every Y row, person
                    // rows included, since those hold their unit's digits there too. For example,
                    // a maximum of "0007" gives 8, then "0008", then Y200080000.
                    String maxDwh = querySingleData("select max(" + Constants.substr + "(dwh,3,4)) as dwh1" +
                            " from " + tableName + " where (" + Constants.substr + "(dwh,1,1)='Y')");
                    int tempDwh = 0;
                    if (maxDwh != null) {
                        tempDwh = IncString.formatInt(maxDwh) + 1;
                    } else {
                        tempDwh = 1;
                    }
                    String dwh1 = String.valueOf(tempDwh);
                    while (dwh1.length() < 4) {
                        dwh1 = "0" + dwh1;
                    }
                    String ename = dwh1;
                    //单位档号 = Y2 + 4位序号 + 0000
                    dwh1 = dwh1 + "0000";
                    String TrueDwh = "Y2" + dwh1;
                    // Positional insert that relies on the column order name, userid, password,
                    // code, sort, dept id, grade. The user id column gets the 4-digit sequence and
                    // the password is empty. In wsdaMode the columns are named instead.
                    v = "insert into " + tableName + " values('" + dwmcText + "','"
                            + ename + "','','" + TrueDwh + "','0','" + deptid + "','5')";
                    if (wsdaMode) {
                        v = "insert into " + tableName + "(dwmc,userid,password,dwh,tabindex,deptid,grade) "
                                + " values('" + dwmcText + "','" + ename + "','','"
                                + TrueDwh + "','0','" + deptid + "','5')";
                    }
                    ExecSql(v);
                    deptDwh = TrueDwh;
                }
            }
            return deptDwh;
        }
        return "";
    }

    /**
     * 创建用户
     *
     * @return 用户的个人档号，失败时为空串.
     */
    public String CreateUser(int UserId_sess, int Gddwlength) {
        String returnStr = "";
        // Returns "" when the table check fails, no unit is found, the OA user row is missing, or
        // the unit code is shorter than 10 characters.
        if (ifExistsTab(userTable, deptTable)) {
            String[] deptInfo = getUserGDDept(UserId_sess);
            if (deptInfo != null) {
                String deptid = deptInfo[0];
                String dwmc = deptInfo[1];
                String v = "select email,name,privatekey from " + tab.get("UserInfo", "RunAdmin") + " where id=" + UserId_sess;
                String[] userLine = queryLine(v);
                if (userLine == null) {
                    return "";
                }
                String grename = userLine[0];
                String cusername = userLine[1];
                String passwd = userLine[2];

                /********档案项用的秘钥***************/
                if (UserVar.getbVal("encodePwd")) {
                    passwd = EnString.decodePwd(passwd);
                }
                int tempDwh = 0;

                //判断该用户所在的单位是否已经建立档案（单位目录），并获取单位档号。
                String dwh = this.CreateDept(dwmc, IncString.formatInt(deptid));
                if (dwh == null || dwh.length() < 10) {
                    return "";
                }
                // Takes the unit's 4-digit sequence, e.g. Y200080000 gives 0008.
                String partdwh = dwh.substring(2, 6);
                //查找此用户在档案中保存的个人档号
                String sql1 = "select dwh from " + tableName + " where userid='" + sqlText(grename) + "'";
                String existingDwh = querySingleData(sql1);
                // The user already has a row. If that row is not under the current unit, it is
                // given a new code under the unit; otherwise only its password and name are
                // refreshed.
                if (existingDwh != null) {
                    sql1 = "select dwh from " + tableName + " where userid='" + sqlText(grename) + "' and " + Constants.substr + "(dwh,3,4)='" + sqlText(partdwh) + "'";
                    String TrueDwh = querySingleData(sql1);
                    if (TrueDwh == null) {
                        // Next free person sequence under the unit. For example, a maximum of
                        // "0003" gives Y400080004, and the existing row is rewritten to that code.
                        v = "select max (" + Constants.substr + "(dwh,7,4)) as dwh1 from " + tableName + " where (" + Constants.substr + "(dwh,3,4)='" + sqlText(partdwh) + "')and(" + Constants.substr + "(dwh,1,1)='Y')";
                        String tempStr = querySingleData("dwh1", v);
                        tempDwh = IncString.formatInt(tempStr) + 1;
                        String dwh1 = String.valueOf(tempDwh);
                        while (dwh1.length() < 4) {
                            dwh1 = "0" + dwh1;
                        }
                        String lastDwh = "Y4" + partdwh + dwh1;
                        v = "update " + tableName + " set dwh='" + sqlText(lastDwh) + "',"
                                + pwdColumn + "='" + sqlText(passwd) +
                                "',dwmc='" + sqlText(cusername) + "' where dwh='" + sqlText(existingDwh) + "'";
                        ExecSql(v);
                        existingDwh = lastDwh;
                    } else {
                        v = "update " + tableName + " set " + pwdColumn + "='" + sqlText(passwd) + "',dwmc='"
                                + sqlText(cusername) + "' where dwh='" + sqlText(existingDwh) + "'";
                        ExecSql(v);
                    }

                    //删除此用户在其他档号下的数据：
                    v = "delete from " + tableName + " where userid='" + sqlText(grename) + "' and dwh<>'" + sqlText(existingDwh) + "'";
                    ExecSql(v);
                    returnStr = existingDwh;
                } else {//档案中没为此用户建档
                    // First-time user: a new person row is created under the unit code.
                    String grdwh = CreatePersonDwh(dwh, grename, cusername, passwd, deptid);
                    returnStr = grdwh;
                }
            }
        }
        return returnStr;
    }

    /**
     * 在用户所在单位档号下为其创建个人档号
     */
    public String CreatePersonDwh(String deptDwh, String email, String cname, String password, String deptid) {
        // Any null among the name, email and unit code gives "" and nothing is written. deptDwh
        // must have at least 6 characters for the substring.
        if (cname != null && email != null && deptDwh != null) {
            String dw_PartDwh = deptDwh.substring(2, 6);
            //单位档号 Y2XXXX0000 中的 XXXX
            int num_sort = 0;

            String v = "";
            //获取个人档号中的排序号
            v = "select max(" + Constants.substr + "(dwh, 7, 4)) as num_sort from "
                    + tableName + " where (" + Constants.substr + "(dwh,3,4)='"
                    + sqlText(dw_PartDwh) + "')and(" + Constants.substr + "(dwh,1,1)='Y')";
            // With no person rows under the unit yet, the count starts at 0, so the first person
            // gets 0001. The same number is also stored in the sort column.
            String tempStr = querySingleData(v);
            if (tempStr != null) {
                num_sort = IncString.formatInt(tempStr);
            } else {
                num_sort = 0;
            }
            num_sort++;
            String xh = String.valueOf(num_sort);
            while (xh.length() < 4) {
                xh = "0" + xh;
            }
            String personDwh = "Y4" + dw_PartDwh + xh;
            // Same positional column order as the unit insert in CreateDept, with column names
            // used in wsdaMode.
            v = "insert into " + tableName + " values('" + sqlText(cname) + "','"
                    + sqlText(email) + "','" + sqlText(password) + "','" + sqlText(personDwh) + "','"
                    + num_sort + "','" + sqlText(deptid) + "','5')";

            if (wsdaMode) {
                v = "insert into " + tableName + "(dwmc,userid,password,dwh,tabindex,deptid,grade) "
                        + " values('" + sqlText(cname) + "','"
                        + sqlText(email) + "','" + sqlText(password) + "','" + sqlText(personDwh) + "','"
                        + num_sort + "','" + sqlText(deptid) + "','5')";
            }

            ExecSql(v);

            //删除此用户在其他档号下的数据：
            v = "delete from " + tableName + " where userid='" + sqlText(email)
                    + "' and dwh<>'" + sqlText(personDwh) + "'";
            ExecSql(v);
            return personDwh;
        }
        return "";
    }

    /**
     * 将值写入 SQL 字符串常量时，把单引号写为两个单引号
     */
    private static String sqlText(String value) {
        // Doubles each single quote so the value stays inside a SQL string literal, e.g. O'Neil
        // becomes O''Neil. A null value passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    public static void main(String[] args) {
        // Only builds an instance, which applies the configuration switch in the constructor.
        new Logon(ConnectionPool.getPool());
    }
}
