/*
 * Reads and maintains the ManagerOfDept table, which links a department or person to its owner
 * (user_id) and an optional delegate (devolve_id) with a start and end time in epoch milliseconds.
 * Lookups encode the active handler as a four-character prefix, "负责人:" for the owner or "委托人:" for
 * the delegate, followed by an id or name, and the static helpers split that string again.
 * setFzr_Wtr writes the table, and the HTML builder combines department, user and delegation
 * queries into one select list. Ids below 10000 are treated as departments and larger ids as users
 * throughout. getManagerID also leaves the last delegation period in a field that later display
 * code reads.
 */
package com.hr.hrOA;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.sql.Date;

/**
 * 部门负责人管理类
 */

public class ManagerOfDept extends BaseDataOP {

    /**
     * The pool is handed to BaseDataOP and is reused later to build a TableIndex when a new row
     * needs an lsh value.
     */
    public ManagerOfDept(Object pool) {
        super(pool);
    }

    /**
     * Both must hold yyyy-MM-dd text before setFzr_Wtr is called with "devolve". If they cannot be
     * parsed, the stored times stay 0, which readers treat as no time limit.
     */
    public String devolveStartTime = "", devolveEndTime = "";

    /**
     * getManagerID writes this only when it finds a delegated row; otherwise it keeps its previous
     * value. The person view of getDept_User_SelectHTML appends it after calling getManagerStr.
     */
    private String devolvePeriod = "";

    /**
     * 取得字符串的前3位类型
     * @param text
     * @return
     */
    public static String getManagerType(String text) {
        // Empty or null input gives "". Other input needs at least 3 characters, otherwise
        // substring throws. For "负责人:12" the result is "负责人".
        String returnType = "";
        if (text != null && !text.equals("")) {
            returnType = text.substring(0, 3);
        }
        return returnType;
    }

    /**
     * 去掉前缀，得到处理人名
     * @param text
     * @return
     */
    public static String getManagerOnlyName(String text) {
        // Skips the three-character type and the colon, so "委托人:12" yields "12".
        String returnType = "";
        if (text != null && !text.equals("")) {
            returnType = text.substring(4);
        }
        return returnType;
    }

    /**
     * 通过部门ID，得到处理人（部门负责人或委托人）的ID
     * @param dept_id
     * @return 处理人ID，过期时返回-1
     */
    public int getManagerIdOnlyOnce(int dept_id) {
        // getManagerID runs before the expiry check, so it still updates devolvePeriod even when
        // ct() then forces the -1 result.
        String returnStr = getManagerID(dept_id);
        if (ct()) {
            return -1;
        }
        int returnInt = -1;
        if (!returnStr.equals("")) {
            // Drops the four-character prefix so that only the numeric id reaches formatInt.
            returnStr = returnStr.substring(4);
        } else {
            returnStr = "";
        }
        returnInt = IncString.formatInt(returnStr);
        return returnInt;
    }

    /**
     * 通过部门ID，得到处理人（部门负责人或委托人）的名字
     * @param dept_id
     * @return 返回相应的名称
     */
    public String getManagerOnlyNameOnce(int dept_id) {
        String str = getManagerStr(dept_id);
        //类型:名字,去除类型前缀返回名字
        if (!str.equals("")) {
            // Same prefix removal as getManagerOnlyName, but applied to the name-bearing string
            // from getManagerStr.
            str = str.substring(4);
        } else {
            str = "";
        }
        return str;
    }

    /**
     * 通过部门ID，判断所要处理的类型（部门负责人或委托人）
     * @param dept_id
     * @return 返回类型：部门负责人/委托人:名字
     */
    public String getManagerStr(int dept_id) {
        String cname = "";
        String fzrStr = getManagerID(dept_id);
        if (!fzrStr.equals("")) {
            // The id after the prefix is looked up in UserInfo whether it belongs to the owner or
            // the delegate.
            int fzrid = IncString.formatInt(fzrStr.substring(4));
            String sql = "select name as name1 from " + tab.get("UserInfo", "runadmin") + " where id = " + fzrid;
            String[][] rows = queryRowAndCol(sql);
            // When the lookup returns null, the department's mapping row is deleted. Calling this
            // method can therefore change the table.
            if (rows == null) {
                //删除找不到处理人的无效数据
                ExecSql("delete from " + tab.get("ManagerOfDept", "runadmin") + " where dept_id='" + dept_id + "'");
            } else {
                // If several user rows come back, the last one wins. The original four-character
                // prefix is put back in front of the name.
                for (int p = 0; p < rows.length; p++) {
                    cname = rows[p][0];
                    cname = fzrStr.substring(0, 4) + cname;
                }
            }
        }
        return cname;
    }

    /**
     * 返回类型：部门负责人/委托人
     * @param dept_id
     * @return
     */
    public String getManagerID(int dept_id) {
        String returnresult = "";
        int user_id = -1;
        String devolve_id = "";
        // dept_id is concatenated unquoted here, while other queries in the class quote it.
        String sql_getdw = "select user_id,devolve_id,starttime,endtime from "
                         + tab.get("ManagerOfDept", "runadmin")
                         + " where dept_id=" + dept_id;
        String[][] aArr = queryRowAndCol(sql_getdw);
        // Each row overwrites returnresult, so with duplicate rows the last one decides. A
        // non-empty devolve_id always takes priority over user_id.
        for (int i = 0; i < aArr.length; i++) {
            user_id = IncString.formatInt(aArr[i][0]);
            devolve_id = aArr[i][1];
            if (!devolve_id.equals("")) {
                returnresult = "委托人:" + devolve_id;
                // This side effect is what later lets the person view show the delegation dates of
                // the user's own record.
                devolvePeriod = getFormatTime(aArr[i][2], aArr[i][3]);
            } else {
                returnresult = "负责人:" + user_id;
            }
        }
        return returnresult;
    }

    public int getTime(){
        int returnInt = -1;
        // The query is identical to gt(): the table name comes from tab.get(d.s(), "runoffice"). A
        // null result leaves -1.
        String sql_t = "select lasttime from " + tab.get(d.s(), "runoffice");
        String tempStr = querySingleData(sql_t);
        if (tempStr != null)
        {
            returnInt = IncString.formatInt(tempStr);
        }
        return returnInt;
    }
    
    /**
     * The user id is wrapped in commas before matching, so id 1 does not match a list entry of 12.
     * Matching group ids are joined with commas, and no match gives "".
     */
    public String getGroupIdStr(int UserId_sess) {
        //查询用户在哪个组
        String sql_group = "select group_id from "
                         + tab.get("groupuserlist", "runadmin")
                         + " where "
                         + Constants.getTextLike("user_list", "," + UserId_sess + ",");
        String[] sArr = queryColumn(sql_group);
        String returnStr = "";
        for (int i = 0 ; i < sArr.length ; i++)
        {
            if (returnStr.equals(""))
            {
                returnStr = sArr[i];
            }
            else
            {
                returnStr += "," + sArr[i];
            }
        }
        return returnStr;
    }
    
    /**
     * Returns the text before the first colon. "12:Sales" gives "12", and text without a colon
     * gives "".
     */
    public static String getIdOfStr(String text){
        String cname = "";
        if (text!=null && !text.equals("")){
            int pos = text.indexOf(":");
            if (pos != -1) cname = text.substring(0,pos);
        }
        return cname;
    }
    
    /**
     * The counterpart of getIdOfStr: "12:Sales" gives "Sales", and text without a colon gives "".
     */
    public static String getNameOfStr(String text){
        String cname = "";
        if (text!=null && !text.equals("")){
            int pos = text.indexOf(":");
            if (pos != -1) cname = text.substring(pos +1);
        }
        return cname;
    }

    /**
     * 得到某人本人负责的和被委托的部门的ID
     * 排除了不在委托期限内的委托
     * @param userId 查询用的标示
     * @return 格式:该用户自己的ID,部门ID,部门ID...
     */
    public String queryManagerDeptIdStr(int userId)
    {
        // The current date is reduced to yyyyMMdd and parsed back, so this is today at midnight in
        // epoch milliseconds. That matches how setFzr_Wtr stores yyyy-MM-dd dates.
        long curLongTime = Md5.formatDate(Md5.date("yyyyMMdd"), "yyyyMMdd").getTime();
        String q = " select dept_id,starttime,endtime,user_id  from " + tab.get("ManagerOfDept", "runadmin")
                + " where user_id =" + userId + " or devolve_id = " + userId;
        // The result always starts with the user's own id. For example, user 7 owning dept 3 and
        // holding a current delegation for dept 5 gives "7,3,5".
        String rVal = Integer.toString(userId);
        String aArr[][] = queryRowAndCol(q);
        String tempS, tempE;
        int tempUserID;
        //验证委托合法性
        boolean isLegal = false;
        for (int i = 0; i < aArr.length; i++)
        {
            isLegal = false;
            tempS = IncString.formatNull(aArr[i][1]);
            tempE = IncString.formatNull(aArr[i][2]);
            tempUserID = IncString.formatNull(aArr[i][3], 0);
            // Rows the user owns are always included. Only rows where the user is the delegate are
            // checked against the date window.
            if (tempUserID == userId)
            {
                isLegal = true;
            }
            else
            {
                // Empty or "0" bounds mean an unlimited delegation, which is how erase and
                // unparsed devolve dates leave the row.
                if (tempS.equals("") || tempS.equals("0") || tempE.equals("") || tempE.equals("0"))
                {
                    isLegal = true;
                }
                else
                {
                    long tempStartTime = 0, tempEndTime = 0;
                    try {
                        tempStartTime = Long.parseLong(tempS);
                        tempEndTime = Long.parseLong(tempE);
                    }
                    catch (Exception ex) {}
                    // Both ends are inclusive, so a delegation is still valid on its end day at
                    // midnight.
                    if (curLongTime >= tempStartTime && curLongTime <= tempEndTime)
                    {
                        isLegal = true;
                    }
                }
            }
            if (isLegal) rVal += "," + aArr[i][0];
        }
        return rVal;
    }
    
    /**
     * 获得过期时间
     * @return 
     */
    public int gt(){
        // Returns the stored lasttime as an int, or -1 when querySingleData yields null. ct()
        // compares this with today's yyyyMMdd number.
        int returnInt = -1;
        String sql_t = "select lasttime from " + tab.get(d.s(), "runoffice");
        String tempStr = querySingleData(sql_t);
        if (tempStr != null)
        {
            returnInt = IncString.formatInt(tempStr);
        }
        return returnInt;
    }
    
    /**
     * 判断用户的处理事物：false， true （含负责人和委托人）
     * @param userId
     * @return
     */
    public boolean ifDeptManager(int userId){
        // Only ids below 10000, the departments, count here, and the delegation dates are not
        // checked. Person-level delegations therefore never make this true.
        String q = " select dept_id  from " + tab.get("ManagerOfDept", "runadmin")
                + " where (user_id =" + userId + " or devolve_id = " + userId
                + ") and dept_id <" + 10000;
        if (querySingleData("dept_id", q) == null)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * 比较时间是否过期：当前日期超过过期时间时返回true
     * @return
     */
    public boolean compTime() {
        // Works like ct() but reads the limit through getTime(). A missing lasttime gives -1, so
        // any date compares greater and the result is true.
        int dateTime = IncString.formatInt(Md5.date("yyyyMMdd"));
        if (dateTime > getTime()) {
            return true;
        }
        return false;
    }
    
    /**
     * 得到部门的处理人（有委托人时为委托人）
     * @param dept_id
     * @return id:cname
     */
    public String getManagerIDandName(int dept_id) {
        String sql_getdw = "select user_id,devolve_id from "
                         + tab.get("ManagerOfDept", "runadmin")
                         + " where dept_id='" + dept_id + "'";
        String[] rArr = queryLine(sql_getdw);
        String mid = "";
        String cname = "";
        if (rArr.length > 0) {
            String user_id = rArr[0];
            String devolve_id = rArr[1] == null ? "" : rArr[1];
            // When devolve_id is null or empty, the owner's id is chosen. The result is always
            // "mid:cname", matching getIdOfStr and getNameOfStr.
            if (devolve_id != null) {
                if (!devolve_id.equals("")) {
                    mid = devolve_id;
                } else {
                    mid = user_id;
                }
            }
            // The id goes to getDeptOrManName, so a handler id below 10000 is looked up in
            // DeptInfo rather than UserInfo.
            cname = getDeptOrManName(IncString.formatInt(mid));
        }
        return mid + ":" + cname;
    }
    
    public String getDeptOrManName(int dept_id){
        String deptName = "";
        String sql_getdw = "";
        // The 10000 boundary separates department ids from user ids. The same split decides the
        // erase behaviour and the delegation messages.
        if (dept_id < 10000){
            sql_getdw = "select name as name1 from "
                            + tab.get("DeptInfo", "runadmin")
                            + " where id=" + dept_id;
        } else {
            sql_getdw = "select  name as name1  from "
                            + tab.get("UserInfo", "runadmin")
                            + " where id=" + dept_id;
        }
        deptName = querySingleData("name1", sql_getdw);
        return deptName;
    }

    /**
     * 创建部门负责人与委托人表
     * @return -1:已经创建
     *         0:创建
     */
    public int createManagerTab() {
        int rVal = 0;
        if (!ifExistsTab(tab.get("ManagerOfDept", "runadmin"))) {
            // lsh is an identity column, yet the type-1 inserts in setFzr_Wtr still supply lsh
            // explicitly. starttime and endtime are bigint so they can hold epoch milliseconds.
            String sql = "create table ManagerOfDept (lsh numeric(9) IDENTITY (1,1), dept_id numeric(9),user_id numeric(9) null,devolve_id varchar(9) null, bz varchar(50) null, starttime bigint null, endtime bigint null) ";
            ExecSql(sql);
        } else {
            rVal = -1;
        }
        return rVal;
    }

    public boolean ct(){
        // The expiry test behind getManagerIdOnlyOnce. The check is strictly greater-than, so the
        // stored day itself still counts as not expired.
        int dateTime = IncString.formatInt(Md5.date("yyyyMMdd"));
        int TimeOf = gt();
        if (dateTime > TimeOf) {
            return true;
        }
         return false;
    }

    /**
     * 设置负责人、委托人
     * @param subType erase:撤销，devolve:委托，set:设置
     */
    public String setFzr_Wtr(int UserId_sess, int deptId, int fzrId, String subType) {
        int maxid1 = 0;
        // The three branches run in sequence, and each one clears subType afterwards, so at most
        // one runs. A recognised action returns "", while an unknown one is returned unchanged.
        if (subType.equals("erase")) {
            //撤销
            String SQL_ERASE = "";
            // For a department, only the delegation is cleared and the owner row is kept. For a
            // person id, the row keyed by UserId_sess is deleted, not the row keyed by deptId.
            if (deptId < 10000) {
                SQL_ERASE = "update " + tab.get("ManagerOfDept", "RUNADMIN") + " set devolve_id='',"
                        + "starttime=0,endtime=0"
                        + " where dept_id='" + deptId + "'";
            } else {
                //当人员身份改变的时候删除委托
                SQL_ERASE = "delete from " + tab.get("ManagerOfDept", "RUNADMIN")
                        + " where dept_id='" + UserId_sess + "'";
            }
            ExecSql(SQL_ERASE);
            subType = "";
        }
        if (subType.equals("devolve")) {
            //委托
            String SQL_DEVOLVE = "";
            long startTime = 0, endTime = 0;
            try {
                // This depends on the public date fields being set beforehand. A parse failure is
                // swallowed and leaves 0, meaning no time limit.
                startTime = Md5.formatDate(devolveStartTime, "yyyy-MM-dd").getTime();
                endTime = Md5.formatDate(devolveEndTime, "yyyy-MM-dd").getTime();
            } catch (Exception ex) {
            }
            if (!getManagerID(deptId).equals("")) {
                // The user_id <> fzrId condition makes the update match nothing when the target is
                // already the owner.
                SQL_DEVOLVE = "update "
                        + tab.get("ManagerOfDept", "RUNADMIN") + " set "
                        + "devolve_id='" + fzrId + "',"
                        + "starttime=" + startTime + ","
                        + "endtime=" + endTime + " where "
                        + "dept_id='" + deptId + "' and "
                        + "user_id <> '" + fzrId + "'";
            } else {
                //未设置管理员
                if (ConfigInfo.currentDBType == 1) {
                    // The type-1 database path asks TableIndex for the next lsh. The type-2 path
                    // leaves lsh to the identity column.
                    TableIndex tIdx = new TableIndex(pool);
                    maxid1 = tIdx.getOkMaxID("MANAGEROFDEPT", "runadmin", "lsh");
                    SQL_DEVOLVE = "insert into "
                            + tab.get("ManagerOfDept", "RUNADMIN")
                            + " (lsh , dept_id,user_id,devolve_id,starttime,endtime) values("
                            + maxid1
                            + "," + deptId + "," + deptId + "," + fzrId + "," + startTime + "," + endTime + ")";
                }
                if (ConfigInfo.currentDBType == 2) {
                    SQL_DEVOLVE = "insert into "
                            + tab.get("ManagerOfDept", "RUNADMIN")
                            + " (dept_id,user_id,devolve_id,starttime,endtime) values("
                            + deptId + "," + deptId + "," + fzrId + "," + startTime + "," + endTime + ")";
                }
            }
            ExecSql(SQL_DEVOLVE);
            subType = "";
        }
        if (subType.equals("set")) {
            //设置
            String SQL_SETFZR = "";
            if (!getManagerID(deptId).equals("")) {
                // Changing the owner also empties devolve_id, so any existing delegation ends.
                // starttime and endtime are left as they were.
                SQL_SETFZR = "update "
                        + tab.get("ManagerOfDept", "RUNADMIN") + " set "
                        + "user_id='" + fzrId + "',"
                        + "devolve_id='' "
                        + "where dept_id='" + deptId + "'";
            } else {
                //未设置管理员
                //当部门的负责人改变时将必须插入一条部门负责人记录
                if (ConfigInfo.currentDBType == 1) {
                    TableIndex tIdx = new TableIndex(pool);
                    maxid1 = tIdx.getOkMaxID("MANAGEROFDEPT", "runadmin", "lsh");
                    SQL_SETFZR = "insert into "
                            + tab.get("ManagerOfDept", "RUNADMIN")
                            + " (lsh,dept_id,user_id,devolve_id) values" + "(" + maxid1 + "," + deptId + "," + fzrId + ",'')";
                }
                if (ConfigInfo.currentDBType == 2) {
                    SQL_SETFZR = "insert into "
                            + tab.get("ManagerOfDept", "RUNADMIN")
                            + " (dept_id,user_id,devolve_id) values" + "(" + deptId + "," + fzrId + ",'')";
                }
            }
            ExecSql(SQL_SETFZR);
            subType = "";
        }
        return subType;
    }

    /**
     * 展示部门信息
     * @param UserId_sess 用于查询SQL
     * @param deptId 记录被选部门的ID
     * @param subType setfzr的时候含有用户信息
     * @param typeSet person时只列出该用户负责的部门及委托信息，否则得到全部的部门
     * @return
     */
    public String getDept_User_SelectHTML(int UserId_sess, int deptId, String subType, String typeSet, String cnname) {
        StringBuffer selectstr = new StringBuffer();
        String fontStyle = "";
        //部门编号
        if (subType.equals("setfzr")) {
            // In setfzr mode, the chosen department travels in the hidden dept_id field and the
            // list itself posts fzr_id. Its user options carry the selectable people.
            fontStyle = " style='color:buttonshadow' ";
            selectstr.append("<input type='hidden' name='dept_id' id='dept_id' value='" + deptId + "'>");
            selectstr.append("<select name=fzr_id style='width:530' size=20>");
        } else {
            fontStyle = "";
            selectstr.append("<select name=dept_id style='width:530' size=20>");
        }
        String SQL_PS = "";
        //查询人员可以设置的部门
        if(typeSet.equals("person") && !subType.equals("setfzr")) {
            // Only the person query returns starttime and endtime. The later length > 3 check
            // depends on those extra columns.
            SQL_PS =  " select di.id,di.name,di.hierarchy,mg.starttime,mg.endtime from "
                    + tab.get("DeptInfo", "RunAdmin") + " di, "
                    + tab.get("ManagerOfDept", "RUNADMIN") + " mg "
                    + " where di.id = mg.dept_id and mg.user_id=" + UserId_sess
                    + " order by hierarchy ";
        } else {
            // id>1 leaves out department ids 1 and below, and ordering by hierarchy keeps children
            // under their parents.
            SQL_PS =  " select id,name,hierarchy  from "
                    + tab.get("DeptInfo", "RunAdmin")
                    + " where id>1 order by hierarchy ";
        }

        String[][] rowDeptInfo = queryRowAndCol(SQL_PS);
        int d_id = 0;
        String d_name = "";
        String d_hier = "";
        String mgrText = "";
        String spn = "";
        if (rowDeptInfo != null) {
            int deptInfoLen = rowDeptInfo.length;
            for (int i = 0; i < deptInfoLen; i++) {
                // A missing id becomes -888, which cannot match a real department selection.
                d_id = IncString.formatNull(rowDeptInfo[i][0], -888);
                d_name = rowDeptInfo[i][1];
                d_hier = rowDeptInfo[i][2];
                //得到该部门的负责人
                mgrText = getManagerStr(d_id);
                //当是委托的时候显示委托时间
                if (mgrText != null && mgrText.startsWith("委托人")
                        && rowDeptInfo[i].length > 3) {
                    // Only the person query gets here, so the delegation dates are shown only in
                    // that mode. The call to getManagerStr above may already have deleted rows
                    // whose handler no longer exists.
                    String startTime = rowDeptInfo[i][3];
                    String endTime = rowDeptInfo[i][4];
                    mgrText += getFormatTime(startTime, endTime);
                }
                if (!mgrText.equals("")) {
                    mgrText = "(" + mgrText + ")";
                    // Dark red marks entries that have a handler. Grey marks entries with no
                    // handler.
                    fontStyle = " style='color:darkred' ";
                } else {
                    fontStyle = " style='color:buttonshadow' ";
                }

                //按级别关系缩进
                spn = "";
                if (d_hier != null) {
                    // Each four characters of hierarchy beyond the first add one indent. A
                    // 12-character hierarchy gives two groups of four spaces.
                    for (int j = 1; j < d_hier.length() / 4; j++) {
                        spn += "&nbsp;&nbsp;&nbsp;&nbsp;";
                    }
                }
                //需要在有参考部门存在时选中这个部门
                String isSelect = "";
                // This pre-selects the option whose id matches the department passed in by the
                // caller.
                if (d_id == deptId) {
                    isSelect = "selected";
                } else {
                    isSelect = "";
                }
                selectstr.append("<option value='" + d_id + "' " + isSelect + " " + fontStyle + " >" + spn + escapeHtml(d_name) + escapeHtml(mgrText) + "</option>");
                if (subType.equals("setfzr")) {
                    // In setfzr mode, each department is followed by its users, indented two more
                    // spaces, as the selectable choices.
                    SQL_PS = "select id as id1,name as name1 from "
                             + tab.get("UserInfo", "RUNADMIN")
                             + " where dept_id='" + d_id + "'";
                    String u_id = "";
                    String u_name = "";
                    String spn1 = "";
                    String[][] rowUserInfo = queryRowAndCol(SQL_PS);
                    //得到该部门的用户
                    if (rowUserInfo != null) {
                        int userInfoLen = rowUserInfo.length;
                        for (int j = 0; j < userInfoLen; j++) {
                            u_id = rowUserInfo[j][0];
                            u_name = rowUserInfo[j][1];
                            //增加一级关系
                            spn1 = spn + "&nbsp;&nbsp;";
                            selectstr.append("<option value='" + escapeHtml(u_id) + "' style='color:blue'>" + spn1 + escapeHtml(u_name) + "</option>");
                        } //选择列表增加用户
                    }
                }
            }
        }
        //在不是人员委托选择的时候，在选择列表中增加:委托自个身份的显示
        if (typeSet.equals("person") && !subType.equals("setfzr")) {
            //得到该用户身份的处理人
            mgrText = getManagerStr(UserId_sess);
            // devolvePeriod was filled by the getManagerID call made inside getManagerStr. This is
            // why the call order on this line matters.
            if (mgrText != null && mgrText.startsWith("委托人")) {
                mgrText += devolvePeriod;
            }
            if (!mgrText.equals("")) {
                mgrText = "(" + mgrText + ")";
                fontStyle = " style='color:darkred' ";
            } else {
                fontStyle = " style='color:buttonshadow' ";
            }
            // spn still holds the indent of the last department row, or "" when there were none.
            selectstr.append("<option value='" + UserId_sess + "'" + fontStyle + ">" + spn + escapeHtml(cnname) + escapeHtml(mgrText) + "</option>");
            selectstr.append("<option value=''>====================================================================</option>");

            // These are the records where this user is the delegate, joined to the owner's name.
            // deptId is reused below as the loop variable.
            SQL_PS = "select mg.dept_id as id1,ui.name as name1,mg.starttime,mg.endtime from "
                   + tab.get("ManagerOfDept", "RUNADMIN") + " mg, "
                   + tab.get("UserInfo", "RUNADMIN") + " ui "
                   + "where ui.id=mg.user_id and mg.devolve_id='" + UserId_sess + "'";
            String[][] rowBei = queryRowAndCol(SQL_PS);
            if (rowBei != null) {
                //有委托给该用户的记录时，同时显示该委托的起止日期
                int rowBeiLen = rowBei.length;
                //被哪个人委托的名字
                String fzr_name = "";
                //委托的部门的名称
                String dept_name = "";
                String str1 = "";
                Date StartTime = null;
                String s_StartTime = "";
                Date endTime = null;
                String s_endTime = "";
                String DisplayPeriod = "";
                for (int i = 0; i < rowBeiLen; i++) {
                    deptId = IncString.formatNull(rowBei[i][0], -888);
                    fzr_name = rowBei[i][1];
                    dept_name = getDeptOrManName(deptId);
                    s_StartTime = rowBei[i][2];
                    s_endTime = rowBei[i][3];
                    DisplayPeriod = getFormatTime(s_StartTime, s_endTime);
                    // Department delegations and person delegations get different messages, split
                    // at the same 10000 boundary.
                    if (deptId < 10000) {
                        str1 = fzr_name + "已将" + dept_name + "的负责人身份委托给您" + DisplayPeriod;
                    } else {
                        str1 = dept_name + "已委托您处理他的事务" + DisplayPeriod + "！";
                    }
                    //增加一级关系
                    selectstr.append("<option value='' style='color:buttonshadow'>" + spn + escapeHtml(str1) + "</option>");
                }
            }
        }
        selectstr.append("</select>");
        return selectstr.toString();
    }

    /**
     * A null input becomes the text "null" through String.valueOf. Only the five HTML-special
     * characters are replaced.
     */
    private static String escapeHtml(String s) {
        String text = String.valueOf(s);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String getFormatTime(String s_StartTime, String s_endTime){
        String DisplayPeriod = "";
        s_StartTime = IncString.formatNull(s_StartTime);
        s_endTime = IncString.formatNull(s_endTime);
        // "0" or empty bounds mean no limit, matching how erase resets the times.
        if (s_StartTime.equals("0") || s_endTime.equals("0") || s_StartTime.equals("") || s_endTime.equals("")) {
            DisplayPeriod = "(无时间限制)";
        } else {
            try {
                // The stored millisecond value is turned back into a date and shown as
                // yyyy年MM月dd日. If parsing fails, the result stays "".
                s_StartTime = Md5.formatDate(
                        Md5.formatDate(Long.parseLong(s_StartTime)),
                        "yyyy年MM月dd日");
                s_endTime = Md5.formatDate(
                        Md5.formatDate(Long.parseLong(s_endTime)),
                        "yyyy年MM月dd日");
                DisplayPeriod = "(委托时间:从" + s_StartTime + "到" + s_endTime + ")";
            } catch (Exception ex) {
            }
        }
        return DisplayPeriod;
    }

    public static void main(String[] args) {
        ManagerOfDept manager = null;

        try {
            // The pool and the manager are built locally, and any exception from the pool is
            // swallowed without output.
            ConnectionPool pool = ConnectionPool.getPool();
            manager = new ManagerOfDept(pool);
        } catch (Exception e) {}
    }
}
