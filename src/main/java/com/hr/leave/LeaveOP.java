/*
 * Manages employee leave: it creates its two tables on construction, stores extra per-user
 * attributes, works out annual-leave entitlement from the hire date through a tiered formula, and
 * totals the leave each person has taken in a keyed hash. getleaveArray ties these together. It
 * reads the list of leave types and then removes the types a user may not take, using getUserInfo,
 * getUserYearLeaveCount and the totals from getInfoTjInfo. getInfoTjInfo builds on getQjInfoList,
 * which joins UserLeaveList to GWLIST and to any per-year GWLIST tables. getLishenInfoList
 * separately reads the per-year GWBROWSESHOT_ snapshot tables. The static workflow ids are loaded
 * once and shared by every instance, while canBeforYearLeave is instance state that only
 * getleaveArray sets, so it should be read after that call.
 */
package com.hr.leave;

import com.hr.basic.ItemVar;
import com.hr.basic.UserVar;
import com.hr.data.SubReadDataOP;
import com.hr.gw.GWSearchCondition;
import com.hr.hrm.salary.Formula;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SqlSet;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.PoolConfig;
import com.hr.util.TableIndex;
import com.hr.util.TempConnectionPool;
import com.hr.util.tab;

import java.util.Date;

public class LeaveOP {

    /**
     * Leaves hrDB null, so an instance built this way can only use members that never touch the
     * database, such as append_removeArry and getCanBeforYearLeave.
     */
    public LeaveOP() {
    }

    /**
     * Used as the workflowid filter in every query in getLishenInfoList; the static block below
     * sets it, and xjWorkflowId, once per class load.
     */
    public static int workflowId = -1;
    /**
     * After getYearLeaveCount puts the service day count in place of [day], the nested ifs give 0
     * below 365 days, 5 for 365 to 3649, 10 for 3650 to 7299, and 15 from 7300 on. For example,
     * 4000 days fails the first test and passes the second, which gives 10.
     */
    private String yearLeaveFormula = "if{[day]>=365 && [day]<365*10,5,if{[day]>=365*10 && [day]<365*20,10,if{[day]>=365*20,15,0}}}";
    private HrDB hrDB = null; // 打开数据库
    /**
     * Starts false and is only ever set to true, in getleaveArray, so on a reused instance it
     * stays true once any user has had a prior-year balance.
     */
    private boolean canBeforYearLeave = false;
    public static int xjWorkflowId = -1;
    static {
        // A negative value from UserVar means no usable setting, so the fixed default below is
        // used instead.
        workflowId = UserVar.getiVal("qjworkflowid");
        if (workflowId < 0) {
            workflowId = 5;
        }
        xjWorkflowId = UserVar.getiVal("xjworkflowid");
        if (xjWorkflowId < 0) {
            xjWorkflowId = 18;
        }
    }

    /**
     * Field initializers run before this body, so both column arrays are already filled when the
     * create-table SQL is built; each table is created only if hrDB reports it missing, so
     * repeated construction is harmless.
     */
    public LeaveOP(Object pool) {
        // open table
        hrDB = new HrDB(pool);
        // 创建表
        if (!hrDB.ifExistsTab("UserLeaveList")) {
            hrDB.ExecSql(Constants.BuildCreateTabSql("UserLeaveList", userLeaveListColumns));
        }
        if (!hrDB.ifExistsTab("UserOtherAttribute")) {
            hrDB.ExecSql(Constants.BuildCreateTabSql("UserOtherAttribute", userOtherAttributeColumns));
        }
    }

    /**
     * Grants admin status through the permission lookup for the item "请假管理" and operation "審核" as
     * stored under ItemVar.permitName.
     */
    public boolean isAdmin(int UserId) {
        SubReadDataOP sub = new SubReadDataOP(hrDB.getCurPool());
        return sub.queryOneItemPermit("请假管理", "审核", ItemVar.permitName, UserId);
    }

    /**
     * Returns 1 for an admin, 2 for a department manager and 0 otherwise; the admin check runs
     * first, so a user who is both gets 1 and the manager lookup is skipped.
     */
    public int getRole(int UserId) {
        int role = 0;
        if (isAdmin(UserId)) {
            role = 1;
        } else {
            ManagerOfDept mofd = new ManagerOfDept(hrDB.getCurPool());
            if (mofd.ifDeptManager(UserId)) {
                role = 2;
            }
        }
        return role;
    }

    /**
     * addUserOtherAttribute方法 添加用户其他属性：attname为属性名称，attdesc为属性描述（针对某属性名称取值定义的描述，
     * 比如未婚：0，已婚：1，二胎：2）
     * 
     * @param UserId
     *            int
     * @param atts
     *            String[][]
     */
    public void addUserOtherAttribute(int UserId, String[][] atts) {
        // Each row must hold at least three entries in the order name, value, description, or
        // indexing throws. Deleting before inserting makes each pair (UserId, attname) hold one
        // row, so when atts repeats a name the last row wins.
        for (int i = 0; i < atts.length; i++) {
            String attname = atts[i][0];
            String attvalue = atts[i][1];
            String attdesc = atts[i][2];

            String[] delVals = { String.valueOf(UserId), attname };
            hrDB.ExecSql("delete from UserOtherAttribute where UserId=? and attname=?", delVals);
            String sql = "insert into UserOtherAttribute(UserId,attname,attvalue,attdesc)values(?,?,?,?)";
            String[] vas = { String.valueOf(UserId), attname, attvalue, attdesc };
            hrDB.ExecSql(sql, vas);
        }
    }

    public MyHash getUserOtherAttribute(int UserId) {
        // Builds a map from attribute name to value with no descriptions; a user with no rows gets
        // an empty hash.
        String sql = "select attname,attvalue from UserOtherAttribute where UserId='" + UserId + "'";
        MyHash hash = new MyHash();
        String[][] vals = hrDB.queryRowAndCol(sql);
        int len = vals != null ? vals.length : 0;
        for (int i = 0; i < len; i++) {
            hash.set(vals[i][0], vals[i][1]);
        }
        return hash;
    }

    public MyHash getUserInfo(int UserId) {
        String fields = "id,name,email,bp,Birthday,sex,mobile";
        // Starts from the stored attributes, so callers such as getleaveArray can read keys like
        // marriage and zxqsstatus from the same hash as the basic fields.
        MyHash hash = getUserOtherAttribute(UserId);

        String sql = "select " + fields + " from " + tab.get("UserInfo", "RunAdmin") + " where id=" + UserId;
        // Any failure in the lookup is swallowed, and the hash then holds only the attributes.
        try {
            String[] array = hrDB.myRow(sql);
            if (array != null) {
                // Splitting the same fields string used in the select keeps name i paired with
                // column i; changing one without the other mislabels values.
                String[] fieldArray = Md5.split(fields, ",");
                for (int i = 0; i < fieldArray.length; i++) {
                    hash.setIgnoreCase(fieldArray[i], IncString.formatNull(array[i]));
                }
            }
        } catch (Exception ex) {
        }
        return hash;
    }

    public boolean getCanBeforYearLeave() {
        return canBeforYearLeave;
    }

    /**
     * With type 1, returns a copy one longer with value appended, e.g. ["a","b"] plus "c" gives
     * ["a","b","c"]. Any other type removes value, e.g. ["a","b"] minus "a" gives ["b"]. Removal
     * returns the same array when value is absent and null when the input is empty.
     */
    public String[] append_removeArry(int type, String[] arry, String value) {
        int len = arry.length;
        String[] newArry = null;
        if (type == 1) {
            newArry = new String[len + 1];
            for (int i = 0; i < len; i++) {
                newArry[i] = arry[i];
            }
            newArry[len] = value;
        } else {
            if (len > 0) {
                // 数组中没有该值时原样返回
                boolean found = false;
                for (int i = 0; i < len; i++) {
                    // A null value never matches, so removing null always returns the input array
                    // unchanged.
                    if (value != null && value.equals(arry[i])) {
                        found = true;
                    }
                }
                if (!found) {
                    return arry;
                }
                // The result is sized for one removal, but the loop below drops every matching
                // entry; the offset guard stops it from writing past the end, so ["x","x","y"]
                // minus "x" gives ["y", null].
                newArry = new String[len - 1];
                int offset = 0;
                for (int i = 0; i < len; i++) {
                    if (!arry[i].equals(value)) {
                        if (offset < len - 1) {
                            newArry[offset++] = arry[i];
                        }
                    }
                }
            }
        }
        return newArry;
    }

    /**
     * 对于几种特殊的假期，根据人员的属性值对结果进行过滤，比如：性别、婚否等
     * 
     * @param UserId
     *            int
     * @param nd
     *            int
     * @return String[]
     */
    public String[] getleaveArray(int UserId, int nd) {
        String[] tab_causearry = null;
        try {
            tab_causearry = hrDB.myCol("select textlist from SelectValue where ctrlname='tab_cause' order by by1");
        } catch (Exception ex) {
        }

        if (UserId > 10000) {
            // A year of -1 means getQjInfoList adds no year filter, so qjhash holds totals over
            // all years, keyed both with and without the year.
            MyHash qjhash = getInfoTjInfo(UserId, -1);
            MyHash user = getUserInfo(UserId);
            String sex = user.getIgnoreCase("sex");
            if ("男".equals(sex)) {
                tab_causearry = append_removeArry(2, tab_causearry, "产假");
            }
            String marriage = user.get("marriage");
            if ("已婚".equals(marriage)) // 已婚
            {
                // Uses the key without a year, so 婚假 is removed for a married user who has ever
                // taken any days of it.
                int hjday = qjhash.get(UserId + ".婚假.qjday", 0);
                if (hjday > 0) {
                    tab_causearry = append_removeArry(2, tab_causearry, "婚假");
                }
            }
            String zxqsstatus = user.get("zxqsstatus");
            // 是否批准探亲假：未婚员工每年一次，已婚员工每四年一次
            if ("否".equals(zxqsstatus)) {
                boolean isremove = false;
                // Every marriage value other than "未婚", including an empty one, takes the
                // four-year branch.
                if ("未婚".equals(marriage)) // 未婚
                {
                    isremove = qjhash.get(UserId + "." + nd + ".探亲假.qjday", 0) > 0;
                } else // 已婚
                {
                    isremove = qjhash.get(UserId + "." + nd + ".探亲假.qjday", 0) > 0
                            || qjhash.get(UserId + "." + (nd - 1) + ".探亲假.qjday", 0) > 0
                            || qjhash.get(UserId + "." + (nd - 2) + ".探亲假.qjday", 0) > 0
                            || qjhash.get(UserId + "." + (nd - 3) + ".探亲假.qjday", 0) > 0;
                }
                if (isremove) {
                    tab_causearry = append_removeArry(2, tab_causearry, "探亲假");
                }
            } else {
                tab_causearry = append_removeArry(2, tab_causearry, "探亲假");
            }
            //检测员工假期是否用完
            int curryearleaveday = getUserYearLeaveCount(UserId, nd);
            int curruseyearleaveday = qjhash.get(UserId + "." + nd + ".年休假.qjday", 0);
            if (curryearleaveday - curruseyearleaveday <= 0) {
                tab_causearry = append_removeArry(2, tab_causearry, "年休假");
            }
            //每年4月1号之前可以查看上年度的年假
            int currYear = IncString.formatInt(Md5.date("yyyy"));
            // Both sides are yyyy-MM-dd strings, so string order matches date order; for example,
            // a date of the form nd-03-15 compares below nd-03-31 and enables the prior-year
            // check, while nd-04-01 does not.
            if (currYear == nd && Md5.date("yyyy-MM-dd").compareTo(currYear + "-03-31") <= 0) {
                int beforyear = currYear - 1;
                int beforyearleaveday = getUserYearLeaveCount(UserId, beforyear);
                // A single-year call still writes the key without a year, and here it covers only
                // beforyear, so it gives exactly the days used that year.
                int useyearleaveday = getInfoTjInfo(UserId, beforyear, "年休假").get(UserId + ".年休假.qjday", 0);
                if (beforyearleaveday - useyearleaveday > 0) {
                    canBeforYearLeave = true;// 补休年假
                }
            }

        }
        return tab_causearry;
    }

    /**
     * Column specs read by Constants.BuildCreateTabSql in the constructor: name, type, length and
     * two flags, in that order.
     */
    private String[][] userLeaveListColumns = {
            { "id", Constants.fieldTypeNumber, "18", "0", "1" },
            { "workflowid", Constants.fieldTypeNumber, "18", "1", "0" },
            { "gwlistid", Constants.fieldTypeNumber, "18", "1", "0" },
            { "gwyear", Constants.fieldTypeNumber, "9", "1", "0" },
            { "reqUser", Constants.fieldTypeNumber, "9", "1", "0" },
            { "leavecause", "varchar", "50", "1", "0" },
            { "leavend", Constants.fieldTypeNumber, "9", "1", "0" },//请假年份
            { "leavestartdate", "varchar", "50", "1", "0" },
            { "leaveenddate", "varchar", "50", "1", "0" },
            { "leaveday", Constants.fieldTypeNumber, "9", "1", "0" },
            { "status", Constants.fieldTypeNumber, "9", "1", "0" },//销假状态
            { "by1", Constants.fieldTypeNumber, "9", "1", "0" },
            { "by2", "varchar", "50", "1", "0" },
            { "by3", "varchar", "100", "1", "0" },
    };

    /**
     * UserId and attname share the flag pattern of UserLeaveList's id column, and
     * addUserOtherAttribute relies on this pair to replace one attribute at a time.
     */
    private String[][] userOtherAttributeColumns = {
            { "UserId", Constants.fieldTypeNumber, "18", "0", "1" },
            { "attname", "varchar", "50", "0", "1" },
            { "attvalue", "varchar", "150", "1", "0" },
            { "attdesc", "varchar", "200", "1", "0" }, };

    public String[][] getGwLeaveList(int gwid) {
        // Columns are in the same order as getUserLeaveList; getGwLeaveCauseStr reads index 5,
        // which is leavecause.
        String sql = "select id,workflowid,gwlistid,gwyear,requser,leavecause,leavend,leavestartdate,leaveenddate,leaveday,status from UserLeaveList where gwlistid="
                + gwid;
        return hrDB.queryRowAndCol(sql);
    }

    public static String getGwLeaveCauseStr(int gwid, String causestr) {
        return getGwLeaveCauseStr(gwid, null, causestr);
    }

    /**
     * Only an empty causestr is rebuilt: the causes of every leave row on that document are joined
     * with "、", e.g. two rows "病假" and "事假" give "病假、事假". Any other value is returned unchanged.
     */
    public static String getGwLeaveCauseStr(int listId, LeaveOP leaveop, String causestr) {
        if (causestr.equals("")) {
            if (leaveop == null) {
                // The null pool goes to HrDB, and the constructor still runs its table-existence
                // checks.
                leaveop = new LeaveOP(null);
            }
            String[][] temp = leaveop.getGwLeaveList(listId);
            for (int n = 0; n < temp.length; n++) {
                if (n == 0) {
                    causestr = temp[n][5];
                } else {
                    causestr += "、" + temp[n][5];
                }
            }
        }
        return causestr;
    }

    /**
     * type:0：全部，1：仅本地的，2：仅文档的
     * 
     * @param userId
     *            int
     * @return String[][]
     */
    public String[][] getUserLeaveList(int userId, int type) {
        // Dates are ordered as text, which matches date order only when every row uses the same
        // zero-padded format.
        String sql = "select id,workflowid,gwlistid,gwyear,requser,leavecause,leavend,leavestartdate,leaveenddate,leaveday,status from UserLeaveList"
                + " where requser="
                + userId
                + (type == 1 ? " and gwlistid=-1" : (type == 2 ? " and gwlistid>0" : ""))
                + " order by leavestartdate";
        return hrDB.queryRowAndCol(sql);
    }

    /**
     * 替换用户的本地请假记录（gwlistid=-1），各数组按下标一一对应
     * 
     * @param requser
     *            int
     * @return boolean
     */
    public boolean addUserLeaveList(int requser, String[] leavecauses, String[] leavends, String[] leavestartdates,
            String[] leaveenddates, String[] leavedays) {
        TableIndex in = new TableIndex(hrDB.getCurPool());
        hrDB.ExecSql("delete from UserLeaveList where gwlistid=-1 and requser=" + requser);
        for (int i = 0; i < leavecauses.length; i++) {
            // A new id is taken per row, because each insert raises the current maximum.
            int id = in.getOkMaxID("UserLeaveList", "RunOffice", "Id");
            String sql = "insert into UserLeaveList(id,workflowid,gwlistid,gwyear,requser,leavecause,leavend,leavestartdate,leaveenddate,leaveday,status)values(?,?,?,?,?,?,?,?,?,?,?)";
            try {
                // The three -1 values mark the row as local and not tied to a document, which is
                // how getUserLeaveList type 1 and the le.gwlistid=-1 test in getQjInfoList find
                // it; status starts at 0, the counted state in getInfoTjInfo.
                String[] vals = { String.valueOf(id), "-1", "-1", "-1", String.valueOf(requser), leavecauses[i],
                        leavends[i], leavestartdates[i], leaveenddates[i], leavedays[i], String.valueOf(0) };
                hrDB.ExecSql(sql, vals);
            } catch (Exception ex) {
                // Returns at the first failed insert; rows deleted or inserted before it are not
                // undone here.
                return false;
            }
        }
        return true;
    }

    /**
     * 精确到天
     * 
     * @param inWorkDate
     *            String
     * @param compDate
     *            String
     * @return int
     */
    public int getYearLeaveCount(String inWorkDate, String compDate) {
        // Days are counted from the hire date to compDate, then put into yearLeaveFormula and
        // evaluated by Formula; any failure in the evaluation yields 0 days.
        int dayCount = getDayCount(inWorkDate, compDate);
        String _yearLeaveformula = IncString.str_Replace(yearLeaveFormula, "[day]", String.valueOf(dayCount));
        Formula fa = new Formula(hrDB.getCurPool());
        try {
            return IncString.formatNull(fa.replaceAllIF(_yearLeaveformula), 0);
        } catch (Exception ex) {
            return 0;
        }
    }

    public String getUserInWorkDate(int UserId_sess) {
        // The bp column is read as the hire date, and it is returned trimmed only if it parses as
        // yyyy-MM-dd; otherwise null, which makes getUserYearLeaveCount return 0.
        String sql = "select bp from " + tab.get("UserInfo", "RunAdmin") + " where id=" + UserId_sess;
        String work_dateval = hrDB.querySingleData(sql);// 入职日期
        if (work_dateval != null && !work_dateval.equals("")) {
            if (Md5.formatDate(work_dateval, "yyyy-MM-dd") != null) {
                return work_dateval.trim();
            }
        }
        return null;
    }

    public int getUserYearLeaveCount(int UserId_sess) {
        // Uses the current year, so entitlement is measured at that year's December 31.
        return getUserYearLeaveCount(UserId_sess, IncString.formatInt(Md5.date("yyyy")));// (默认为本年或者年底)；
    }

    public int getUserYearLeaveCount(int UserId_sess, int nd) {
        String work_dateval = getUserInWorkDate(UserId_sess);
        if (work_dateval != null && !work_dateval.equals("")) {
            // Measuring to December 31 of nd means a tier reached at any point during nd counts
            // for the whole of nd; for example, a ten-year anniversary in June of nd gives 10 days
            // for nd.
            return getYearLeaveCount(work_dateval, nd + "-12-31");// (默认为本年或者年底)；
        }
        return 0;
    }

    /**
     * Both dates must parse as yyyy-MM-dd, since a null Date throws on getTime. The millisecond
     * gap is divided by 86,400,000 and truncated, so the result is negative when endDate is before
     * startDate.
     */
    public int getDayCount(String startDate, String endDate) {
        Date start = Md5.formatDate(startDate, "yyyy-MM-dd");
        Date end = Md5.formatDate(endDate, "yyyy-MM-dd");
        long r = end.getTime() - start.getTime();
        return (int) (r / (24 * 3600 * 1000));
    }

    public MyHash getInfoTjInfo(int objid, int nd) {
        // Passing -1 as the year leads to a query with no year filter.
        return getInfoTjInfo(objid, nd, null);
    }

    public MyHash getInfoTjInfo(int objid, int nd, String leavecause) {
        // Uses nd as both bounds, which limits the query to that one year.
        return getInfoTjInfo(objid, nd, nd, leavecause);
    }

    /**
     * Builds a MyHash keyed by strings: "<objid>.name" for the object, "<user>.qjcount",
     * "<user>.<cause>.qjcount" and "<user>.<year>.<cause>.qjcount" for counts,
     * "<user>.<cause>.qjday" and "<user>.<year>.<cause>.qjday" for days, and "sqrids" for the ids
     * seen. Missing keys are read with a default of 0 by callers.
     */
    public MyHash getInfoTjInfo(int objid, int startnd, int endnd, String leavecause) {
        MyHash tjinfo = new MyHash();
        if (objid > 0) {
            String objcname = null;
            // As elsewhere in the class, an id above 10000 is a person and any other positive id a
            // department, which decides whose name is stored.
            if (objid > 10000) {
                objcname = IncString.formatNull(SqlSet.UserCname(objid, hrDB));
            } else {
                objcname = IncString.formatNull(SqlSet.MyDept(objid, hrDB));
            }
            tjinfo.set(objid + ".name", objcname);
        }
        String[][] vals = getQjInfoList(objid, startnd, endnd, leavecause);
        int valsLen = vals != null ? vals.length : 0;
        String sqrids = null;
        for (int i = 0; i < valsLen; i++) {
            // Indexes follow getQjInfoList's select list: 0 requser, 1 leavecause, 2 leaveday, 3
            // leavend, 7 status.
            int startorid = IncString.formatInt(vals[i][0]);
            String tab_cause = vals[i][1]; // 请假类别
            String daynum = vals[i][2];
            String leavend = vals[i][3]; // 请假年份
            int qjflag = IncString.formatInt(vals[i][7]); // 是否已经销假
            if (sqrids == null) {
                sqrids = String.valueOf(startorid);
            } else if (("," + sqrids + ",").indexOf("," + startorid + ",") == -1) {
                sqrids += "," + startorid;
            }
            // Status 0 adds to the counts and its days; status 1 adds nothing to the counts and
            // subtracts its days. For example, 3 days at status 0 and a matching 3-day row at
            // status 1 net to 0 days on every qjday key.
            if (qjflag == 1 || qjflag == 0) {
                String key = startorid + "." + tab_cause + ".qjcount";
                if (qjflag != 1) {
                    tjinfo.set(key, String.valueOf(tjinfo.get(key, 0) + 1));
                }
                key = startorid + "." + leavend + "." + tab_cause + ".qjcount";
                if (qjflag != 1) {
                    tjinfo.set(key, String.valueOf(tjinfo.get(key, 0) + 1));
                }

                key = startorid + ".qjcount";
                if (qjflag != 1) {
                    tjinfo.set(key, String.valueOf(tjinfo.get(key, 0) + 1));
                }
                if (!daynum.equals("")) {
                    int _daynum = IncString.formatInt(daynum);
                    // A negative result is re-read from the digit characters alone, so "-3" is
                    // counted as 3 days.
                    if (_daynum < 0) {
                        char[] charArry = daynum.toCharArray();
                        daynum = "";
                        for (int j = 0; j < charArry.length; j++) {
                            if (charArry[j] >= '0' && charArry[j] <= '9') {
                                daynum += charArry[j];
                            }
                        }
                        _daynum = IncString.formatInt(daynum);
                    }
                    // Zero-day rows change no day total, though the count keys above have already
                    // been raised.
                    if (_daynum > 0) {
                        if (qjflag == 1) {
                            _daynum *= -1; // 乘以-1
                        }
                        key = startorid + "." + tab_cause + ".qjday";
                        tjinfo.set(key, String.valueOf(tjinfo.get(key, 0) + _daynum));
                        key = startorid + "." + leavend + "." + tab_cause + ".qjday";
                        tjinfo.set(key, String.valueOf(tjinfo.get(key, 0) + _daynum));
                    }
                }
                key = startorid + ".name";
                String usercname = tjinfo.get(key);
                // Each requester's name is looked up once and kept in the hash; an id with no name
                // is stored as "不存在用户", so later rows skip the lookup.
                if (usercname.equals("")) {
                    usercname = IncString.formatNull(SqlSet.UserCname(startorid, hrDB));
                    if (usercname.equals("")) {
                        usercname = "不存在用户";
                    }
                    tjinfo.set(key, usercname);
                }
            }
        }
        if (sqrids != null) {
            tjinfo.set("sqrids", sqrids);
        }

        return tjinfo;
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as empty, so a leavecause of "  " adds no cause filter in
        // getQjInfoList.
        return str == null || str.trim().equals("");
    }

    private static String toSqlLiteral(String value) {
        // Doubling each single quote keeps the value inside one SQL string literal, e.g. O'Neil
        // becomes 'O''Neil'. A null value throws, and callers pass only text that isEmpty has
        // rejected.
        return "'" + value.replace("'", "''") + "'";
    }

    public String[][] getQjInfoList(int objid, int startnd, int endnd, String leavecause) {
        // isall false keeps only local rows and rows whose current GWLIST document has status 6.
        return getQjInfoList(objid, startnd, endnd, leavecause, false);
    }

    /**
     * Returns one row per UserLeaveList record with status 0 or 1. Local rows (gwlistid -1) are
     * always included, and document-linked rows are kept when the linked document qualifies.
     * Requester filters are 1 for everyone, 2 to 9999 for a department, and other values of 10000
     * or more for a single user; zero or a negative objid also applies no filter. The year filter
     * on leavend is added only when both bounds are positive.
     */
    public String[][] getQjInfoList(int objid, int startnd, int endnd, String leavecause, boolean isall) {
        String func = "";
        if (ConfigInfo.currentDBType == 2) {
            func = "convert(varchar(20),controlvalue)";
        } else {
            func = "to_char(controlvalue)";
        }
        String _sql = "";
        String _leavesql = "";
        if (objid > 0) {
            if (objid == 1) {
                // 1：全部人员，不加过滤条件
            } else if (objid > 1 && objid < 10000) {
                _sql = "and gw.startorid in(select id from " + tab.get("UserInfo", "RunAdmin") + " where dept_id="
                        + objid + ")";
                _leavesql = "and le.requser in(select id from " + tab.get("UserInfo", "RunAdmin") + " where dept_id="
                        + objid + ")";
            } else {
                _sql = "and gw.startorid=" + objid + "";
                _leavesql = "and le.requser=" + objid + "";
            }
            _sql += " and br1.cause is not null"
                    + (ConfigInfo.currentDBType == 2 ? " and br1.cause<>''" : "") + "";
        }
        if (!isEmpty(leavecause)) {
            _sql += " and br1.cause=" + toSqlLiteral(leavecause);
            _leavesql += " and le.leavecause=" + toSqlLiteral(leavecause);
        }
        // 判断年份
        if (startnd > 0 && endnd > 0) {
            _leavesql += " and leavend between " + startnd + " and " + endnd + "";
        } else {
            String[] array = GWSearchCondition.getTables("GWBROWSESHOT_%", hrDB);
            int len = array != null ? array.length : 0;
            if (len > 0) {
                try {
                    startnd = IncString.formatInt(array[0].substring("GWBROWSESHOT_".length()));
                    endnd = IncString.formatInt(array[len - 1].substring("GWBROWSESHOT_".length()));
                } catch (Exception ex) {
                }
            }
            if (startnd == -1 || endnd == -1) {
                startnd = endnd = IncString.formatInt(Md5.date("yyyy"));
            }
        }

        String[][] values = (String[][]) null;
        String sql = null;

        String UserLeaveListfiles = " when gw.id is not null then gw.title";
        String UserLeaveListleft = " left join(select id,status,title from GWLIST)gw on gw.id=le.gwlistid";
        String UserLeaveListwhere = " or gw.status is null or gw.status=6";

        String leftjoin = " left join(select id,status,title from gwlist)gw on gw.id=le.gwlistid";
        String leftjoinwhere = "le.gwlistid=-1 or gw.status " + (isall ? "is not null" : "=6") + "";

        String titlesql = " when gw.id is not null then gw.title";
        String isauditpass = " when gw.status=6 then '1'";

        // Finds the distinct gwyear values among the matching records. For each year Y whose table
        // GWLISTY exists, it adds a left join aliased gwY, a title branch, an audit branch and an
        // extra OR test, so a record linked into any yearly table is found too.
        String[][] gwndarr = hrDB
                .queryRowAndCol("select distinct le.gwyear from UserLeaveList le where le.gwyear>0 " + _leavesql + "");
        int gwndarrLen = gwndarr == null ? 0 : gwndarr.length;
        for (int i = 0; i < gwndarrLen; i++) {
            int ndval = IncString.formatInt(gwndarr[i][0]);
            if (ndval >= 0) {
                String gwlistnd = "GWLIST" + ndval;
                if (hrDB.ifExistsTab(gwlistnd)) {
                    titlesql += " when gw" + ndval + ".id is not null then gw" + ndval + ".title";
                    isauditpass += " when gw" + ndval + ".status is not null then '1'";

                    leftjoin += " left join(select id,status,title from " + gwlistnd + ")gw" + ndval + " on gw"
                            + ndval + ".id=le.gwlistid";

                    leftjoinwhere += " or gw" + ndval + ".status is not null";
                }
            }
        }
        // The parentheses keep the OR group together, so the AND filters appended from _leavesql
        // apply to every branch and not just the last one.
        leftjoinwhere = "(" + leftjoinwhere + ")";
        // Column order is fixed by this select: 0 requser, 1 leavecause, 2 leaveday, 3 leavend, 4
        // gwlistid, 5 gwyear, 6 titlestr, 7 status, 8 and 9 the dates, 10 by2, 11 by3, 12
        // isauditpass. getInfoTjInfo depends on indexes 0 to 3 and 7.
        sql = "select le.requser,le.leavecause,le.leaveday,le.leavend,le.gwlistid,le.gwyear,(case " + titlesql
                + " else '' end)as titlestr" + ",le.status,le.leavestartdate,le.leaveenddate,le.by2,le.by3"
                + ",(case " + isauditpass + " else '0' end)as isauditpass" + " from UserLeaveList le" + leftjoin
                + " where le.status in(0,1)" + " and " + leftjoinwhere + _leavesql + "";

        values = IncString.copyArray(values, hrDB.queryRowAndCol(sql));
        return values;
    }

    /**
     * 按年份查询 tab_lishen='是' 的请假公文记录
     * 
     * @param objid
     *            int 大于10000为人员，否则为部门
     * @return String[][]
     */
    public String[][] getLishenInfoList(int objid, int startnd, int endnd) {
        String func = "";
        if (ConfigInfo.currentDBType == 2) {
            func = "convert(varchar(20),controlvalue)";
        } else {
            func = "to_char(controlvalue)";
        }
        String _sql = "";
        String userwhereSql = "";
        // An objid of 1 or less applies no person filter; above 10000 it selects one user and
        // otherwise one department.
        if (objid > 1) {
            if (objid > 10000) {
                userwhereSql = "where id=" + objid;
            } else {
                userwhereSql = "where dept_id=" + objid;
            }
        }
        if (startnd == -1 || endnd == -1) {
            String[] array = GWSearchCondition.getTables("GWBROWSESHOT_%", hrDB);
            int len = array != null ? array.length : 0;
            if (len > 0) {
                try {
                    startnd = IncString.formatInt(array[0].substring("GWBROWSESHOT_".length()));
                    endnd = IncString.formatInt(array[len - 1].substring("GWBROWSESHOT_".length()));
                } catch (Exception ex) {
                }
            }
        }

        String[][] values = (String[][]) null;
        String sql = null;
        // Each snapshot column is a separate subquery on one controlname, which turns the
        // per-control rows into columns. br1 is an inner join, so a document with no tab_lishen
        // row is dropped, while the other controls are optional left joins.
        for (int nd = startnd; nd <= endnd; nd++) {
            String browshot = "GWBROWSESHOT_" + nd;
            if (hrDB.ifExistsTab(browshot)) {
                // 查询Start
                sql = "select gw.startorid,u.name,gw.title,'" + nd + "' as leavend"
                        + ",br2.begindate,br3.enddate,br4.daynum"
                        + ",br5.targetplace,br6.targetplacetype"
                        + " from GWLIST gw"
                        + " join(select id,name from "
                        + tab.get("UserInfo", "RunAdmin")
                        + " "
                        + userwhereSql
                        + ") u on u.id=gw.startorid"

                        + " join(select listid,"
                        + func
                        + " as tab_lishen from "
                        + browshot
                        + " where workflowid="
                        + workflowId
                        + " and controlname='tab_lishen') br1 on br1.listid=gw.id"
                        + " left join(select listid,"
                        + func
                        + " as begindate from "
                        + browshot
                        + " where workflowid="
                        + workflowId
                        + " and controlname='lishengbegin_dateval') br2 on br2.listid=gw.id"

                        + " left join(select listid,"
                        + func
                        + " as enddate from "
                        + browshot
                        + " where workflowid="
                        + workflowId
                        + " and controlname='lishengend_dateval') br3 on br3.listid=gw.id"

                        + " left join(select listid,"
                        + func
                        + " as daynum from "
                        + browshot
                        + " where workflowid="
                        + workflowId
                        + " and controlname='lishengendday') br4 on br4.listid=gw.id"

                        + " left join(select listid,"
                        + func
                        + " as targetplace from "
                        + browshot
                        + " where workflowid="
                        + workflowId
                        + " and controlname='targetplace') br5 on br5.listid=gw.id"

                        + " left join(select listid,"
                        + func
                        + " as targetplacetype from "
                        + browshot
                        + " where workflowid="
                        + workflowId
                        + " and controlname='targettype') br6 on br6.listid=gw.id"

                        + " where gw.workflowid=" + workflowId + " and gw.status=6" + " and gw.year=" + nd + ""
                        + " and br1.tab_lishen='是' " + _sql
                        + " order by br2.begindate";

                // Rows from each year and each query are appended to values in order, so the
                // result is sorted by begin date only within each block.
                values = IncString.copyArray(values, hrDB.queryRowAndCol(sql));
                // 查询end
                if (hrDB.ifExistsTab("GWLIST" + nd)) {
                    // The yearly GWLISTnd query repeats the joins but filters only on workflowId
                    // and tab_lishen, with no status or year test.
                    sql = "select gw.startorid,u.name,gw.title,'" + nd + "' as leavend"
                            + ",br2.begindate,br3.enddate,br4.daynum"
                            + ",br5.targetplace,br6.targetplacetype"
                            + " from GWLIST" + nd
                            + " gw"
                            + " join(select id,name from "
                            + tab.get("UserInfo", "RunAdmin")
                            + " "
                            + userwhereSql
                            + ") u on u.id=gw.startorid"

                            + " join(select listid,"
                            + func
                            + " as tab_lishen from "
                            + browshot
                            + " where workflowid="
                            + workflowId
                            + " and controlname='tab_lishen') br1 on br1.listid=gw.id"
                            + " left join(select listid,"
                            + func
                            + " as begindate from "
                            + browshot
                            + " where workflowid="
                            + workflowId
                            + " and controlname='lishengbegin_dateval') br2 on br2.listid=gw.id"

                            + " left join(select listid,"
                            + func
                            + " as enddate from "
                            + browshot
                            + " where workflowid="
                            + workflowId
                            + " and controlname='lishengend_dateval') br3 on br3.listid=gw.id"

                            + " left join(select listid,"
                            + func
                            + " as daynum from "
                            + browshot
                            + " where workflowid="
                            + workflowId
                            + " and controlname='lishengendday') br4 on br4.listid=gw.id"

                            + " left join(select listid,"
                            + func
                            + " as targetplace from "
                            + browshot
                            + " where workflowid="
                            + workflowId
                            + " and controlname='targetplace') br5 on br5.listid=gw.id"

                            + " left join(select listid,"
                            + func
                            + " as targetplacetype from "
                            + browshot
                            + " where workflowid="
                            + workflowId
                            + " and controlname='targettype') br6 on br6.listid=gw.id"

                            + " where gw.workflowid=" + workflowId + " and br1.tab_lishen='是' "
                            + " order by br2.begindate";

                    values = IncString.copyArray(values, hrDB.queryRowAndCol(sql));
                }
            }
        }
        return values;
    }

    /**
     * Maps each controlname to its value for document gwid in year nd's snapshot table, using
     * snlist=0 only. When currentDBType is 2 the raw column is used and when it is 1 to_char is
     * used. Any other type selects the fixed text literal instead, so every value is that text. A
     * failed read leaves the hash empty or partly filled.
     */
    public static MyHash getGWBrowseShot(BaseDataOP op, int gwid, int nd) {
        String controlvalue = "'未知列'";
        if (PoolConfig.currentDBType == 2) {
            controlvalue = "controlvalue";
        } else if (PoolConfig.currentDBType == 1) {
            controlvalue = "to_char(controlvalue)";
        }
        String sql = "select controlname," + controlvalue + ",writetime from GWBROWSESHOT_" + nd + " where listid="
                + gwid + " and snlist=0";
        String[][] value = op.queryRowAndCol(sql);
        MyHash hash = new MyHash();
        try {
            int len = value.length;
            for (int i = 0; i < len; i++) {
                hash.setIgnoreCase(value[i][0], value[i][1]);
            }
        } catch (Exception ex) {
        }
        return hash;
    }

    public static void formatlishengdata(BaseDataOP dbop) {
        String[] tabs = { "GWBROWSESHOT_2008", "GWBROWSESHOT_2009" };
        int n = 0;
        for (int i = 0; i < tabs.length; i++) {
            String sql = "select workflowid,listid,snlist,controlid,controlname,(controlvalue),writerid,writetime from "
                    + tabs[i] + " where workflowid=5" + " and controlname='lishengendday'";
            String[][] vals = dbop.queryRowAndCol(sql);
            for (int j = 0; j < vals.length; j++) {
            }
        }
    }

    /**
     * Opens a TempConnectionPool from an XML config file, prints the database product version from
     * JDBC metadata, and then runs formatlishengdata through a BaseDataOP.
     */
    public static void main(String[] args) throws Exception
    {
        TempConnectionPool pool36 = new TempConnectionPool("oracle36", "d:/webserver/xml/db.xml");
        System.out.println(pool36.getConnection().getConnection().getMetaData().getDatabaseProductVersion());
        BaseDataOP op = new BaseDataOP(pool36);
        formatlishengdata(op);

    }
}
