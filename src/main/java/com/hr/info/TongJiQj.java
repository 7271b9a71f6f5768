/*
 * Builds HTML leave statistics and an XML department tree from workflow form data kept in per-year
 * GWBROWSESHOT_ tables, where each form control is one row keyed by listid and controlname.
 * getTjView reports on one user or a whole department. It groups ended leave lists by cause into
 * Properties values shaped "listid@year,...-days", choosing one of two builders, and renders them
 * as cells whose onclick hands the id list back, so that showAllView can show each list in detail.
 * Every query is limited to the workflowId field, so setWorkFlowId has to be called before the
 * report methods when another workflow is meant. getDeptTree and getUserNode build the tree whose
 * nodes call showqjinfo with a department or user id.
 */
package com.hr.info;

import com.hr.basic.ItemVar;
import com.hr.basic.UserVar;
import com.hr.data.SubReadDataOP;
import com.hr.gw.GwSign;
import com.hr.oa.WorkDate;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.PoolConfig;
import com.hr.util.tab;

import java.sql.Date;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;

public class TongJiQj extends BaseDataOP {
    /**
     * Workflow filter added to every GWBROWSESHOT_ and GWLIST query in this class; it defaults to
     * 36 until setWorkFlowId replaces it.
     */
    private int workflowId = 36;
    /**
     * Built from the same constructor argument as the base class; supplies the day counts for
     * showAllView and buildCauseProperties.
     */
    private WorkDate workDate = null;

    public TongJiQj(Object p) {
        super(p);
        workDate = new WorkDate(p);
    }

    public void setWorkFlowId(int id) {
        workflowId = id;
    }

    /**
     * 显示指定请假单的详细请假信息
     */
    public String showAllView(String startDate, String endDate, String ids) {
        // The check looks only for an '@' anywhere in the whole string, so a hint text is returned
        // instead of HTML only when no entry carries a year.
        if (ids.indexOf("@") == -1) return "ids格式: id@存放的年度表,id@存放的年度表";
        StringBuffer html = new StringBuffer();
        String[] id_year = Md5.split(ids, ",");
        for (int i = 0; i < id_year.length; i++) {
            String[] temp = Md5.split(id_year[i], "@");
            // Rows come back ordered by controlname, so the seven requested controls sort as
            // beizhu, qjshj1_formatdate, qjshj2_formatdate, qjsm1, szbm_selfdept, tab_cause,
            // xinming_self, which gives the fixed indexes 0 to 6 read below.
            String[][] value = queryBrowseShot(temp[0], temp[1]);
            // A list missing any of the seven controls, or a rejected year (empty result), is
            // skipped, because the fixed indexes would otherwise point at the wrong controls.
            if (value.length < 7) continue;
            String qjshj1_formatdate = value[1][1];
            String qjshj2_formatdate = value[2][1];
            String qjsm1 = value[3][1];
            String szbm_selfdept = value[4][1];
            String cause = value[5][1];
            String xinming_self = value[6][1];
            // The unclipped dates are kept for the "请假时间" cell, while the clipped copies feed the
            // day count.
            String qjshj1 = qjshj1_formatdate;
            String qjshj2 = qjshj2_formatdate;
            boolean yes1 = false;
            // An empty end date is treated as a single-day leave ending on its start day.
            if (qjshj2_formatdate.length() == 0) qjshj2_formatdate = qjshj1_formatdate;
            // Plain string comparison orders dates correctly only when both sides share one
            // zero-padded year-month-day format. For example, a leave from the 3rd to the 12th,
            // viewed over a range ending on the 10th, is clipped to end on the 10th, and yes1 is
            // set.
            if (qjshj1_formatdate.compareTo(startDate) < 0) {
                qjshj1_formatdate = startDate;
                yes1 = true;
            }
            if (qjshj2_formatdate.compareTo(endDate) > 0) {
                qjshj2_formatdate = endDate;
                yes1 = true;
            }
            // Holds the clipped range in brackets, shown after the day count only when clipping
            // happened, so the reader knows the count covers part of the leave.
            String aa = "";
            if (yes1) aa = new StringBuffer().append("(").append(qjshj1_formatdate).append(" 至 ").append(
                    qjshj2_formatdate).append(")").toString();

            // Counts days over the clipped range only, so the total reflects the requested period,
            // not the whole leave.
            int days = workDate.getWorkDays(qjshj1_formatdate, qjshj2_formatdate);
            html.append(new StringBuffer().append(
                    "<table width='600' border='0' cellspacing='1' cellpadding='3' align='center' style='border: solid 1px #000000'  ><tr><td  bgcolor='buttonface'>姓&nbsp;&nbsp;&nbsp;&nbsp;名</td><td bgcolor='#EAF4F7'>&nbsp;")
                    .append(xinming_self).append("</td>")
                    .append(
                            "<td bgcolor='buttonface' >所在部门</td ><td bgcolor='#EAF4F7'>&nbsp;")
                    .append(szbm_selfdept).append("</td>")
                    .append("</tr>")
                    .append("<tr>")
                    .append(
                            "<td  nowrap='true' bgcolor='buttonface' width='50'>请假时间</td><td bgcolor='#EAF4F7'>&nbsp;")
                    .append(qjshj1).append(" 至 ").append(qjshj2).append("</td>").append(
                            "<td  nowrap='true' bgcolor='buttonface' width='50'>共计天数</td><td bgcolor='#EAF4F7'>&nbsp;")
                    .append(days).append("个工作日").append(aa).append(
                            "</td>").append("</tr>")
                    .append(
                            "<tr><td bgcolor='buttonface'>请假原因</td><td bgcolor='#EAF4F7' colspan='3'>&nbsp;")
                    .append(ZZinfo.escapeHtml(cause)).append("</td></tr>").append(
                            "<tr><td  height='35' bgcolor='buttonface'>请假说明</td><td bgcolor='#EAF4F7'colspan='3'>&nbsp;").append(
                            ZZinfo.escapeHtml(qjsm1)).append("</td></tr>").append("</table><br>")
                    .toString());
        }
        return html.toString();
    }

    /**
     * 获取某请假单的表单控件值
     */
    private String[][] queryBrowseShot(String listid, String year) {
        // The year is pasted into the table name, so anything other than plain digits yields an
        // empty array, which showAllView then skips.
        if (!isDigits(year)) return new String[0][0];
        // Only listid passes through quoteLiteral. The ORDER BY on controlname is what fixes the
        // row positions showAllView depends on.
        String sql = new StringBuffer().append(
        "SELECT controlname,controlvalue FROM GWBROWSESHOT_").append(year).append(
                " WHERE (listid='").append(quoteLiteral(listid)).append("') ").append(
                " And (workflowid = '").append(workflowId).append("')").append(
                " And (controlname = 'tab_cause' OR").append(
                " controlname = 'qjshj1_formatdate' OR").append(
                " controlname = 'qjshj2_formatdate' OR").append(
                " controlname = 'qjsm1' OR").append(
                " controlname = 'xinming_self' OR").append(
                " controlname = 'szbm_selfdept' or controlname='beizhu')")
                .append(" order by controlname ").toString();
        return queryRowAndCol(sql);
    }

    /**
     * Doubles each single quote so the value stays inside a SQL string literal, for example a'b
     * becomes a''b. Null becomes an empty string.
     */
    private static String quoteLiteral(String s) {
        return (s == null) ? "" : s.replaceAll("'", "''");
    }

    /**
     * True only for a non-empty string of ASCII digits 0 to 9, so "", "-1" and "2a" all fail.
     */
    private static boolean isDigits(String s) {
        if (s == null || s.length() == 0) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        return true;
    }

    /**
     * 获取所有请假原因
     */
    public String[] getQjCause() {
        // The order by by1 sets the column order of the department table and the row order of the
        // personal view in getTjView.
        String sql_sel = "select textList from SelectValue where ctrlname='tab_cause' order by by1";
        String[] rArray = queryColumn(sql_sel);
        // A null result becomes an empty array, so the cause loops in getTjView run zero times
        // instead of failing.
        if (rArray == null) {
            rArray = new String[0];
        }
        return rArray;
    }

    /**
     * Builds the whole report. The start and end dates must be strings in the same format as the
     * stored dates, because they are compared as text and split on '-' to get the years.
     */
    public String getTjView(String startDate, String endDate, int id) {
        StringBuffer str = new StringBuffer();

        String namestr = "";//返回不同的名称,用户部门
        // Starts as one row so the per-user loop below runs exactly once for a single user. Its
        // content is never read, because isdept stays false then.
        String[][] userids = new String[1][1];//保持相关的所有ids
        boolean isdept = false;
        String t_Str = "";
        // Ids below 10000 are read as department ids (name type 2, all users of that department);
        // other ids are read as one user (name type 1).
        if (id < 10000) {
            isdept = true;
            namestr = getNameById(new StringBuffer().append(id).append("").toString(), 2);
            userids = queryUsersByDept(new StringBuffer().append(id).append(
            "").toString());
            t_Str = new StringBuffer().append("<center>").append(startDate).append("至").append(
                    endDate).append(" ").append(namestr).append("所有人员请假情况统计信息</center>")
                    .toString();
        }
        else {
            namestr = getNameById(new StringBuffer().append(id).append("").toString(), 1);
            t_Str = new StringBuffer().append("<center>").append(startDate).append("至").append(
                    endDate).append(" ").append(namestr).append("同志请假情况统计信息</center>")
                    .toString();
        }
        str.append(t_Str);
        String[] titleStr = getQjCause();
        str.append(
                "<TABLE border=\"0\" align=\"center\" cellPadding=\"3\" class=\"blueborder\" cellSpacing=\"1\" width=\"80%\" >\n");
        // Only the department view has a header row with one column per cause; the personal view
        // puts the cause in each row instead.
        if (isdept) {
            str.append(
            "<tr height='30'>\n<td bgcolor=\"buttonface\" align=\"center\"><b>姓&nbsp;&nbsp;名</b></td>\n");
            for (int yj = 0; yj < titleStr.length; yj++) {
                str.append(new StringBuffer().append(
                                "<td bgcolor=\"buttonface\" align=\"center\"><b>").append(titleStr[yj])
                        .append("</b></td>\n").toString());
            }
            str.append("</tr>\n");
        }
        for (int i = 0; i < userids.length; i++) {
            if (isdept) {
                // In the department view, id is overwritten with each user's id; the yearly leave
                // summary at the end runs only for a single user, so it never sees these values.
                id = IncString.formatInt(userids[i][0]);
                namestr = userids[i][1];
            }

            Properties pro = null;
            // The user-variable setting "mj" selects the builder that computes day counts from the
            // qjshj date controls; any other value uses the stored daynum control per year table.
            if (UserVar.yhEname.equalsIgnoreCase("mj")) {
                pro = buildCauseProperties(startDate, endDate, id);
            } else {
                pro = buildCausePropertiesByYear(startDate, endDate, id);
            }
            Enumeration en = pro.keys();
            String[] titlevalue = new String[titleStr.length];
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                String count_day = (String) pro.get(key);
                // Each value looks like "12@y,15@y-4": the part before '-' is the list id list,
                // whose comma count gives 2 leaves, and the part after it gives 4 days. listid
                // keeps the whole id list for the showAll call.
                String[] temp = Md5.split(count_day, "-");
                String[] t_ids = Md5.split(temp[0], ",");
                int count = t_ids.length;
                String day = temp[1];
                String listid = temp[0];
                for (int yj = 0; yj < titleStr.length; yj++) {
                    // Causes not found in getQjCause are dropped. titlevalue slots with no
                    // matching key stay null and are rendered as blank cells below.
                    if (key.equals(titleStr[yj])) {
                        titlevalue[yj] =
                            new StringBuffer().append(
                                    "<td title=\"点击这里您可以查看详细信息\" style=\"cursor:hand\" onclick=\"showAll('").
                                    append(listid).append("','")
                                    .append(namestr).append("','").append(key).
                                    append("')\" bgcolor=\"#EAF4F7\">")
                                    .append("请假").append(
                                            count).append("次,共").append(day).append(
                                            "个工作日...").append("</td>\n").toString();
                        break;
                    }
                }
            }
            // Department view: one row per user with one cell per cause. Personal view: one row
            // per cause with a label cell and a value cell.
            if (isdept) {

                str.append("<tr height='25'>\n");
                str.append(new StringBuffer().append(
                                "<td bgcolor=\"#EAF4F7\" >").append(namestr).append("</td>\n")
                        .
                        toString());
                for (int yj = 0; yj < titlevalue.length; yj++) {
                    String lsstr = IncString.formatNull(titlevalue[yj]);
                    if (lsstr.length() == 0)
                        str.append(new StringBuffer().append(
                                        "<td   bgcolor=\"#EAF4F7\">&nbsp;").append(lsstr).append("</td>\n")
                                .toString());
                    else
                       str.append(lsstr);
                }
                str.append("</tr>\n");
            } else {
                for (int yj = 0; yj < titleStr.length; yj++) {
                    str.append("<tr height='25'>\n");
                    str.append(new StringBuffer().append(
                                    "<td bgcolor='#dedede' align='center' width='30%'><b>")
                            .append(titleStr[yj]).append("</b></td>\n").toString());
                    String lsstr = IncString.formatNull(titlevalue[yj]);
                    if (lsstr.length() == 0)
                        str.append(new StringBuffer().append(
                                        "<td bgcolor='#EAF4F7' width='70%'>&nbsp;").append(lsstr).append(
                                        "</td>\n").toString());
                     else
                       str.append(lsstr);
                    str.append("</tr>\n");
                }
            }
        }

        str.append("</table>\n");
        // Only a single-user report gets the yearly leave note, which needs the work start date
        // stored in the bp column.
        if (!isdept) {
            str.append("<br><table width='80%' align='center'><tr><td>");
            String workdate = IncString.formatNull(querySingleData(new StringBuffer().append(
                            "select bp from ").append(tab.get("UserInfo", "RunAdmin")).
                            append(" where id=").append(id).toString()))
                    .trim();
            if (workdate.equals(""))
                str.append("说明：当前用户还没有维护参加工作时间，无法计算公休假情况！ ");
            else {
                // Sums the "年休假" days recorded in this year's table. The remaining figure is
                // simply the entitlement from WeekDayOnYear minus this sum.
                int useyearjia = getDays(Md5.date("yyyy"), id, "年休假");
                int day = new WeekDayOnYear().getWeekDayOnYear(workdate);
                str.append(new StringBuffer().append("说明：").append(namestr).append("同志").append(
                                workdate).append("参加工作，公休假共").append(day).append("天").toString());
                if (useyearjia > 0)
                    str.append(new StringBuffer().append("，已休").append(useyearjia).append(
                                    "天，还剩").append(day - useyearjia).append("天。")
                            .toString());
                else
                    str.append("。");
            }
            str.append("</td></tr></table>");
        }
        return str.toString();
    }

    /**
     * 根据id获取名称
     * @param type 1为用户，2为部门
     */
    private String getNameById(String id, int type) {
        String sql = "";
        //查询user或dept名称
        if (type==1)
            sql = new StringBuffer().append(
                    "select Name from ").append(tab.get("UserInfo", "runadmin"))
                    .
                    append(" where id ='").append(id).append("'").toString();
        else if (type==2)
            sql = new StringBuffer().append(
                    "select Name from ").append(tab.get("DeptInfo", "runadmin"))
                    .
                    append(" where id ='").append(id).append("'").toString();
        // Returns "" when no row is found or the Name column is null, so callers can always append
        // the result.
        String[] value = queryLine(sql);
        if (value == null)
            return "";
        if (value[0] == null)
            return "";
        return value[0];
    }

    private boolean isFlowEnded(String listid) {
        String sql = new StringBuffer().append(
        "select status from GWLIST where id='").append(listid).append(
        "' and workflowid='")
                .append(workflowId).append("'").toString();
        String status = querySingleData(sql);
        // A list counts as ended when its GWLIST status is "6", or when the status query returns
        // null. Both builders count only lists passing this check.
        return (status == null) ? true : status.equals("6");
    }

    /**
     * 构建具体天数和请假信息
     */
    private Properties buildCauseProperties(String startDate,
                                            String endDate,
                                            int UserId_sess) {
        Properties pro = new Properties();
        // The rows come in groups of four per list, ordered by controlname: qjshj1_formatdate,
        // qjshj2_formatdate, qjsm1, tab_cause. Column 0 is listid, column 2 is the value and
        // column 4 is the year, so stepping i by 4 reads one list per pass.
        String[][] Info = queryRecordsInRange(startDate, endDate, UserId_sess);
        //查询请假时间段内的单据信息，返回的数据中的 qjshj1_formatdate 和 qjshj2_formatdate
        //符合条件的
        for (int i = 0; i < Info.length; i += 4) {
            // The year is attached so showAllView knows which yearly table holds this list.
            String listid = new StringBuffer().append(Info[i][0]).append("@").append(Info[i][4]).toString();
            String qjshj1_formatdate = Info[i][2];
            String qjshj2_formatdate = Info[i + 1][2];
            String qjsm1 = Info[i + 2][2];
            String cause = Info[i + 3][2]; //请假原因
            if (isFlowEnded(Info[i][0])) {
                if (qjshj2_formatdate.length() == 0) {
                    qjshj2_formatdate =
                            qjshj1_formatdate;
                }
                // Clipping to the requested range works as in showAllView, so a leave crossing the
                // range edge is counted only for the days inside it.
                if (qjshj1_formatdate.compareTo(startDate) < 0) {
                    qjshj1_formatdate = startDate;
                }
                if (qjshj2_formatdate.compareTo(endDate)
                            >
                            0) {
                    qjshj2_formatdate = endDate;
                }
                int days = workDate.getWorkDays(qjshj1_formatdate, qjshj2_formatdate);
                // Values for the same cause are merged: two ended lists of 2 and 3 days become
                // "a@y,b@y-5", the ids joined by commas and the days added.
                if (pro.containsKey(cause)) {
                    String t_str = (String) pro.get(cause);
                    String[] temp = Md5.split(t_str, "-");
                    String ids = new StringBuffer().append(temp[0]).append(",").append(listid).append("").
                            toString();
                    int t_day = IncString.formatInt(temp[1]) + days;
                    pro.put(cause, (new StringBuffer()).append(ids).append("-").append(
                            t_day).toString());

                } else {
                    pro.put(cause, (new StringBuffer()).append(listid).append("-").append(days).toString());

                }
            }
        }
        return pro;
    }

    /**
     * Expects "year-month-day". Passing day + 1 to Calendar.set rolls past the month end because
     * the default calendar is lenient, so day 31 of month 1 becomes day 1 of month 2.
     * java.sql.Date.toString formats the result as yyyy-mm-dd.
     */
    private String addOneDay(String dateStr) {
        Calendar cal = Calendar.getInstance();
        String[] datearry = Md5.split(dateStr, "-");
        int year = IncString.formatInt(datearry[0]);
        int month = IncString.formatInt(datearry[1]);
        int day = IncString.formatInt(datearry[2]);
        cal.set(year, month - 1, day + 1);
        return new Date(cal.getTimeInMillis()).toString();
    }

    /**
     * 获取某年某人某请假原因的天数
     */
    public int getDays(String year, int UserId_sess, String cause) {
        String sql = "";
        String controlvalue = null;
        // The control value column is converted to text with to_char when currentDBType is 1 and
        // with CONVERT when it is 2, so it can be compared with the cause string.
        if (PoolConfig.currentDBType == 1) {
            controlvalue = "to_char(controlvalue)";
        } else if (PoolConfig.currentDBType == 2) {

            controlvalue =
                    "CONVERT(varchar(50),controlvalue)";
        }
        // A non-numeric year or a missing yearly table gives 0 without querying.
        if(isDigits(year) && ifExistsTab(new StringBuffer().append("GWBROWSESHOT_").append(year).toString()))
        {
            // Joins each list's tab_cause row to the daynum row of the same list and sums daynum
            // over the user's lists with the given cause. Type 2 casts daynum to int before
            // summing.
            sql = new StringBuffer().append(
                    "SELECT sum(").append(PoolConfig.currentDBType == 2 ? "cast(qjday.daynum as int)" : "qjday.daynum")
                    .append(") from GWBROWSESHOT_").append(year)
                    .append(
                            " s").append(" join (").append(
                            " SELECT listid,").append(controlvalue).append(
                            " as daynum").append(" from GWBROWSESHOT_").append(year).append(
                            " where workflowid=").append(workflowId).
                            append(
                                    " and snlist='0' and writerid=").
                            append(UserId_sess).
                            append(
                                    " and ( controlname = 'daynum')").append(
                                    " ) qjday ")
                    .append(
                            " on s.listid=qjday.listid").append(
                            " where s.workflowid=").append(workflowId).append(
                            " and (s.snlist='0') and s.writerid=").
                            append(UserId_sess).
                            append(
                                    " and (s.controlname = 'tab_cause')").
                            append(
                                    " and (").append(controlvalue).append(
                                    " = '")
                            .append(quoteLiteral(cause)).append("') ").toString();
            // The sum string is turned into an int through IncString.formatNull with 0 as the
            // fallback argument.
            return IncString.formatNull(querySingleData(sql), 0);
        }
        else
            return 0;
    }

    /**
     * 按年度表查询时间段内的请假记录
     */
    private String[][] queryRecordsAcrossYears(String startDate,
                                               String endDate,
                                               int UserId_sess) {
        // Stays null when no yearly table exists for any year in the range;
        // buildCausePropertiesByYear treats null as zero rows.
        String[][] value = null;
        String[] aa = Md5.split(startDate, "-");
        int syear = IncString.formatInt(aa[0]);
        aa = Md5.split(endDate, "-");
        int eyear = IncString.formatInt(aa[0]);
        String sql = "";
        String controlvalue = null;
        if (PoolConfig.currentDBType == 1) {
            controlvalue = "to_char(controlvalue)";
        } else if (PoolConfig.currentDBType == 2) {

            controlvalue =
                    "CONVERT(varchar(50),controlvalue)";
        }
        // Queries every year from the start year to the end year inclusive, so a range that
        // crosses a year boundary reads both yearly tables.
        for (int i = syear; i <= eyear; i++) {
            if(ifExistsTab(new StringBuffer().append("GWBROWSESHOT_").append(i).toString()))
            {
            // Produces one row per list: listid, daynum, cause, begin date, end date and the year
            // literal. Each value comes from its own control row, joined on listid, for the user's
            // lists where snlist is '0'.
            sql = new StringBuffer().append(
                    "SELECT s.listid,qjday.daynum,cause.causeval,").
                    append(controlvalue).append(
                            " as startdate,e.enddate,'")
                    .append(i).append("' as year").append(
                            " from GWBROWSESHOT_").append(i).append(" s").append(
                            " join (").append(" SELECT listid,").append(
                            controlvalue).
                    append(" as enddate").append(" from GWBROWSESHOT_").
                    append(i).append(" ").append(" where workflowid=").
                    append(workflowId).append(
                            " and snlist='0' and writerid=").append(
                    UserId_sess).append(
                            " and ( controlname = 'qingjiaend_dateval')")
                    .append(" ) e ").append(
                            " on s.listid=e.listid").append(" join (").
                    append(" SELECT listid,").append(controlvalue).append(
                            " as causeval").append(" from GWBROWSESHOT_").
                    append(i).append(" ").append(" where workflowid=").append(
                            workflowId).append(
                            " and snlist='0' and writerid=").append(
                            UserId_sess).append(
                            " and ( controlname = 'tab_cause')").append(
                            " ) cause ").
                    append(
                            " on s.listid=cause.listid").append(" join (").
                    append(" SELECT listid,").append(controlvalue).append(
                            " as daynum").append(" from GWBROWSESHOT_").
                    append(i).append(" ").append(" where workflowid=").append(
                            workflowId).append(
                            " and snlist='0' and writerid=").append(
                            UserId_sess).append(
                            " and ( controlname = 'daynum')").append(
                            " ) qjday ").
                    append(
                            " on s.listid=qjday.listid").append(
                            " where s.workflowid=").append(workflowId).append(
                            " and (s.snlist='0') and s.writerid=").append(
                    UserId_sess).append(
                            " and (s.controlname = 'qingjiabegin_dateval')").
                    append(
                            " and not (").
                    append(" ").
                    append(controlvalue).append(
                            ">'").
                    append(quoteLiteral(startDate)).append(
                            "' and ").
                    append(controlvalue).
                    append(
                            ">'").append(quoteLiteral(endDate)).
                    append("'").append(
                            " or ").
                    append(" e.enddate<'").
                    append(quoteLiteral(startDate)).append(
                            "' and ").
                    append("e.enddate<'").
                    append(
                            quoteLiteral(endDate)).append("'").
                    append(" )").toString();
            String[][] listids = queryRowAndCol(sql);
            value = concatRows(value, listids);
            }

        }

        return value;
    }

    /**
     * 构建请假具体天数和请假信息
     */
    private Properties buildCausePropertiesByYear(String startDate,
                                                  String endDate,
                                                  int UserId_sess) {
        // Produces the same "ids-days" values as buildCauseProperties, but adds the daynum stored
        // on each form whole, without clipping it to the range.
        Properties pro = new Properties();
        String[][] value = queryRecordsAcrossYears(startDate, endDate, UserId_sess);
        //返回值的格式为:
        //listid,请假天数,请假原因,请假开始时间,请假结束时间,年度
        int len = (value == null) ? 0 : value.length;
        for (int i = 0; i < len; i++) {
            String listid = value[i][0];
            if (isFlowEnded(listid)) {
                int daynum = IncString.formatNull(value[i][1], 0);
                String causeval = value[i][2];
                String startdate = value[i][3];
                String enddate = value[i][4];
                String year = value[i][5];
                // The year is attached so the showAll link can point showAllView at the right
                // yearly table.
                listid += "@" + year;
                String val = pro.getProperty(causeval);
                if (val != null) {
                    String[] temp = Md5.split(val, "-");
                    String ids = new StringBuffer().append(temp[0]).append(",").append(listid).append(
                    "").toString();
                    int t_day = IncString.formatInt(temp[1]) + daynum;
                    pro.setProperty(causeval,
                                    (new StringBuffer()).append(ids).append("-").append(t_day).
                                    toString());
                } else {
                    pro.setProperty(causeval, (new StringBuffer()).append(listid).append("-").append(daynum).
                                    toString());

                }
            }
        }
        return pro;
    }

    /**
     * 获取请假时间段内的所有请假单信息
     */
    private String[][] queryRecordsInRange(String startDate,
                                           String endDate,
                                           int UserId_sess) {
        String[][] value = null;
        String[] aa = Md5.split(startDate, "-");
        int syear = IncString.formatInt(aa[0]);
        aa = Md5.split(endDate, "-");
        int eyear = IncString.formatInt(aa[0]);
        String sql = "";
        // Works in two passes per yearly table: first the begin/end date rows find the lists that
        // overlap the range, then the four controls of those lists are fetched.
        for (int i = syear; i <= eyear; i++) {
            if(ifExistsTab(new StringBuffer().append("GWBROWSESHOT_").append(i).toString()))
            {
            sql = (new StringBuffer()).append(
            "SELECT listid,controlvalue from GWBROWSESHOT_").append(i).append(
            " WHERE (controlname = 'qjshj1_formatdate' or controlname = 'qjshj2_formatdate')").
            append(" AND (writerid = '").append(UserId_sess).
            append("')").append(" AND (workflowid =").append(workflowId).append(
                    ")").
                    append(
                            " And (snlist='0') order by listid, controlname").
                    toString();
            // Ordered by listid and then controlname, so each list yields a pair: qjshj1 first,
            // then qjshj2. filterByDateRange and the loop below both step by 2 on this pairing.
            String[][] listids = queryRowAndCol(sql);
            listids = filterByDateRange(startDate, endDate, listids);
            String t_ids = "";
            for (int yj = 0; yj < listids.length; yj += 2) {
                String t_id = listids[yj][0];
                // Lists outside the range had their listid blanked by filterByDateRange and are
                // left out of the id list.
                if (t_id.length() > 0) {
                    t_ids +=
                            "," +
                            listids[yj][0];
                }
            }
            if (t_ids.length() == 0) continue;
            t_ids = t_ids.substring(1);
            // The collected ids are inserted into IN(...) unquoted. The year literal becomes the
            // fifth column, read as Info[i][4].
            sql = (new StringBuffer()).append(
                    "SELECT listid, controlname, controlvalue, writetime,'").
                    append(i).
                    append("'").
                    append(
                            " FROM GWBROWSESHOT_").append(i).append(
                            " " +
                            "WHERE (controlname = 'qjshj1_formatdate' OR controlname = 'qjshj2_formatdate' OR controlname = 'tab_cause' OR controlname = 'qjsm1')").
                    append(
                            " AND listid in(").append(t_ids).append(")").
                    append(
                            " ORDER BY listid, controlname").toString();
            String[][] temp = queryRowAndCol(sql);
            value = concatRows(value, temp);
            }
            }

        // A total that is not a multiple of four means some list lacks one of the four controls,
        // so an empty array is returned; this keeps buildCauseProperties from reading past a
        // group.
        if (value != null
            &&
            value.length % 4 == 0) return value;
        else return new String[0][0];
    }

    /**
     * 删选日期内的数据
     * @param date1 开始时间
     * @param date2 结束时间
     */
    private String[][] filterByDateRange(String date1, String date2,
                                         String[][] inArray) {
        // Each pair of rows holds one list's begin date (qjshj1) and end date (qjshj2) in column
        // 1, as queryRecordsInRange orders them.
        if (inArray == null || inArray.length == 0) return new String[0][0];
        String sdate, edate;
        //数据格式
        //listid->qjshj1_formatdate->date
        //listid->qjshj2_formatdate->date
        for (int i = 0; i < inArray.length; i += 2) {
            sdate = inArray[i][1];
            edate = inArray[i + 1][1];
            if (edate.length() == 0) edate = sdate;
            // A list is dropped when it starts after both range dates or ends before both, which
            // is the same overlap rule as queryRecordsAcrossYears. For example, a leave ending on
            // the 2nd is dropped for a range from the 5th to the 9th.
            if (((sdate.compareTo(date1) > 0) && (sdate.compareTo(date2) > 0))
                || ((edate.compareTo(date1) < 0) && (edate.compareTo(date2) < 0))) {
                // Lists are dropped by blanking their listid in place rather than removing rows,
                // so the caller's pair stepping stays aligned. The same array is returned.
                inArray[i][0] = "";
                inArray[i + 1][0] = "";
            }
        }
        return inArray;
    }

    /**
     * 连接两个文本数组
     */
    private String[][] concatRows(String[][] first, String[][] second) {
        // A null side returns the other side as is. A result with lengths 8 and 4 has 12 rows, the
        // second array's rows following the first's. The row arrays are shared, not copied.
        if (first == null) return second;
        if (second == null) return first;
        if (second.length == 0) return first;
        int len1 =
                first.length;
        int len2 = second.length;
        String[][] msg = new String[len1 + len2][];
        System.arraycopy(first, 0, msg,
                         0, len1);
        System.arraycopy(second, 0,
                         msg, len1, len2);
        return msg;
    }

    /**
     * 对日期进行格式化
     */
    private String formatDate(String instr) {
        String[] parts = Md5.split(instr, "-");
        // "a-b-c" becomes "a年b月c日"; input with fewer than three parts is returned unchanged.
        if (parts.length < 3) return instr;
        return new StringBuffer().append(parts[0]).append("年").append(parts[1]).append("月").
                append(parts[2]).append("日").toString();
    }

    /**
     * 根据部门ID，生成xml
     */
    private String buildDeptXml(String strParentDeptId) {
        String sql = "";
        String sDeptXml = "";
        // The columns are read by position from select *, with column 1 as the department id and
        // column 3 as the name, so the column order of the department table matters here.
        sql = "select * from " + tab.get("DeptInfo", "runadmin") +
                " where superior_id='" + strParentDeptId +
                "' order by tabindex";
        String[][] sResult = queryRowAndCol(sql);
        for (int i = 0; i < sResult.length; i++) {
            String deptId = sResult[i][1];
            String deptName = sResult[i][3];

            //递归查询子节点
            String t_xml = buildDeptXml(deptId);
            // A leaf always gets a clickable node plus its users. A parent with users gets a
            // clickable node holding its children then its users. A parent with no users gets a
            // node with a void link that only holds its children.
            if (t_xml.length() == 0) { //found leaf
                sDeptXml += ("<List id='" + deptId + "' Name='" + deptName +
                             "' URL='javascript:showqjinfo(" + deptId + ")' >");
                //查找下属人员的ID
                sDeptXml += getUserNode(deptId);
                sDeptXml += ("</List>");
            } else {
                String tempstr = getUserNode(deptId);
                if (tempstr.length() > 0) {
                    sDeptXml += ("<List id='" + deptId + "' Name='" + deptName +
                                 "' URL='javascript:showqjinfo(" + deptId + ")' >");
                    sDeptXml += (t_xml);
                    //查找下属人员的ID
                    sDeptXml += (tempstr);
                    sDeptXml += ("</List>");
                } else {
                    sDeptXml += ("<List id='" + deptId + "' Name='" +
                                 deptName +
                                 "' URL='javascript:void(0)' >");
                    sDeptXml += (t_xml);
                    sDeptXml +=
                            ("</List>");
                }
            }
        }
        return sDeptXml;
    }

    /**
     * 查询某部门人员的ID号
     */
    private String[][] queryUsersByDept(String strDeptId) {
        //查找下属人员的ID
        String sql = "select id,name from " +
                     tab.get("UserInfo", "runadmin") +
                     " where dept_id='" + quoteLiteral(strDeptId) + "' and email<>'" +
                     GwSign.
                     getdeleteManFlag() + "' order by tabindex";
        return queryRowAndCol(sql);
    }

    /**
     * 查找部门人员
     */
    public String getUserNode(String strDeptId) {
        //查找下属人员的ID
        String[][] sResult = queryUsersByDept(strDeptId);
        String sUserXml = "";
        String UserId, UserName;
        // Each user becomes one func element whose link calls showqjinfo with the user id,
        // matching the department nodes built by buildDeptXml.
        for (int i = 0; i < sResult.length; i++) {
            UserId = sResult[i][0];
            UserName = sResult[i][1];
            sUserXml += ("<func id='" + UserId + "' Name='" +
                         UserName + "' URL='javascript:showqjinfo(" +
                         UserId + ")' />");
        }
        return sUserXml;
    }

    /**
     * 生成组织机构树的XML
     */
    public String getDeptTree() {
        StringBuffer UserTree = new StringBuffer("<?xml version='1.0'?>");
        // The root department is the one whose superior_id is '-1'. queryLine gives its first row,
        // with the id in column 0 and the name in column 1.
        String sql = "select id,name from " + tab.get("DeptInfo", "runadmin") +
                     " where superior_id='-1' order by tabindex";
        String[] sResult = queryLine(sql);
        UserTree.append("<root Name='" + sResult[1] + "' URL='javascript:void(0)'>");
        // The whole department hierarchy under the root is added by buildDeptXml's recursion.
        UserTree.append(buildDeptXml(sResult[0]));
        return UserTree.append("</root>").toString();
    }

    /**
     * 判断是否对统计信息具有审批权限
     */
    public boolean isTongjiAudit(int userId){
        // The permission check is delegated to SubReadDataOP over the same pool, using the
        // leave-service item constants from ItemVar.
        SubReadDataOP sbuop = new SubReadDataOP(pool);
        return sbuop.queryOneItemPermit(ItemVar.holidaysSeviceCn,ItemVar.holidaysQuery,ItemVar.permitName,userId);
    }

    public static void main(String args[]) {

    }
}
