/*
 * Builds and runs SQL over the document tables of a workflow system. It covers personal to-do,
 * done and tracking lists, an archive search over the current GWLIST table and per-year tables,
 * and per-user or per-department processing statistics with overdue detection. Each query method
 * turns request or argument values into join and where fragments, scopes them to a user set from
 * ManagerOfDept or getChildObjects, and passes them to a paged queryRowAndCol on the inherited
 * HrDB or on a passed BaseDataOP. getPersonDealFileTj fills a MyHash through countFilesByStatus,
 * then setLimitInfoInBatches feeds id batches to setGWLimitInfo, which adds overdue marks to the
 * same hash.
 */
package com.hr.oa.expand;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.Parm;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.WFType;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.PoolConfig;
import com.hr.util.tab;
import com.hr.wsgw.FormatUtil;

import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

/**
 * Query helper bound to one connection pool; it inherits queryRowAndCol, querySingleData,
 * ifExistsTab and the pool field from HrDB, which the methods without a BaseDataOP argument use
 * directly.
 */
public class FileSearchOP extends HrDB {

    /**
     * Organisation lookup on the same pool, used only by getChildObjects to tell a company id from
     * a department id and to list a company's departments.
     */
    private OrgnizationImpl orgnization = null;

    /**
     * The pool is handed both to HrDB and to OrgnizationImpl, so both query through the same pool.
     */
    public FileSearchOP(Object pool) {
        super(pool);// 初始化连接池
        orgnization = new OrgnizationImpl(pool);
    }

    /**
     * Prints the result of comparing two date-time strings as text: at the first differing
     * character '2' minus '1' gives 1, so a time written as "24:00" sorts after every real time of
     * that day. The statistics below append " 24:00" to end dates and limit dates and depend on
     * this text order.
     */
    public static void main(String[] args) {
        FileSearchOP op = new FileSearchOP(null);
        String str1 = "2010-10-30 24:00";
        String str2 = "2010-10-30 12:32";
        System.out.println(str1.compareTo(str2));

    }

    /**
     * 获得待办事宜（todotype=0）或已办事宜(todotype=1)或跟踪事宜(todotype=2)
     *
     * @param op DataOp的实例
     * @param todotype 0待办，1已办2跟踪
     * @param offset 数据偏移数，从0开始
     * @param count 当前页大小
     * @param genUserId 当前的用户Id
     * @param _wfid 指定模板Id，为-1则忽略
     * @param datetype 2:获得分组总数，其它:查询数据列表
     * @param WorkFlowTypeId 当前模板类型id，小于0则忽略
     * @param request 其中包含searchTitle参数
     * @return 待办事宜
     */
    public String[][] getTaskToDoList(BaseDataOP op, int todotype, int offset,
            int count, int genUserId, int _wfid, int datetype,
            int WorkFlowTypeId, HttpServletRequest request, MyHash parmHash) {
        // The manager helper resolves the user into the comma-separated id list that fills the
        // in() clause below, so a document whose current actor is any id in that list is included.
        ManagerOfDept manager = new ManagerOfDept(op.getCurPool());
        String userwheresql = "gw.actorid in("
                + manager.queryManagerDeptIdStr(genUserId) + ")";
        String wffilter = "";
        // A template type filter narrows the workflow subquery; because that subquery is
        // inner-joined, documents of other workflows drop out of both the count and the list.
        if (WorkFlowTypeId >= 0)
            wffilter = "where " + WFType.getWfIdSql(op, "sortnum", WorkFlowTypeId);
        String searchSql = "";
        String searchTitle = Parm.getValueStr(request, "searchTitle", "");
        // Each space-separated keyword becomes a title LIKE test joined by OR; for "budget 2012"
        // the fragment is gw.title like '%budget%' or gw.title like '%2012%'. Single quotes are
        // doubled first so a keyword cannot close the SQL literal.
        if (!searchTitle.equals("")) {
            //标题查询采用空格分隔符，多个关键字的or关系
            searchTitle = IncString.str_Replace(searchTitle, "'", "''");
            String[] reqValArry = Md5.split(searchTitle, " ");
            String _tt = null;
            int reqValArryLen = reqValArry.length;
            for (int k = 0; k < reqValArryLen; k++) {
                if (_tt == null) {
                    _tt = "gw.title like '%" + reqValArry[k] + "%'";
                } else {
                    _tt += " or gw.title like '%" + reqValArry[k] + "%'";
                }
            }
            // With several keywords the OR chain is wrapped in parentheses; without them the ORs
            // would bind looser than the preceding ANDs and the user and status limits would no
            // longer apply to every keyword.
            if (reqValArryLen > 1) {
                searchSql = " and (" + _tt + ")";
            } else {
                searchSql = " and " + _tt;
            }
        }
        // Count mode returns one row per levelflag with its count, e.g. {{"0","14"},{"1","230"}},
        // so a caller can show all bucket totals from one query; levelflag is not filtered here,
        // and status 6 is excluded in both modes.
        if (datetype == 2) {
            String sql = "select gw.levelflag,COUNT(GW.ID) "
                    + "FROM GWLIST gw join(select id,name from workflow " + wffilter + ") wf "
                    + "on wf.id=gw.workflowid"
                    + " where " + userwheresql + " and gw.status!=6"
                    + (_wfid != -1 ? " and gw.workflowid=" + _wfid : "")
                    + searchSql
                    + " group by gw.levelflag";
            return op.queryRowAndCol(sql);
        }
        String fields = "wf.id,wf.name,gw.id,gw.title,gw.actorid,gw.senderid,u.name,gw.sendtime,gw.sortnum,gw.year,gw.currenttaskid,gw.status,gw.step,gw.receivedate,gw.limitdate";
        // The sender's name comes from an inner join on senderid, so a document whose sender has
        // no user row is left out of the list.
        String tabs = " gwlist gw join(select id,name from workflow " + wffilter + ") wf "
                + "on wf.id=gw.workflowid"
                + " join(select id,name from " + tab.get("UserInfo", "RunAdmin") + ") u "
                + "on u.id=gw.senderid";

        String wheresql = " where " + userwheresql
                + " and gw.levelflag=" + todotype
                + " and gw.status!=6"
                + (_wfid != -1 ? " and gw.workflowid=" + _wfid : "")
                + searchSql;
        String orderby = " order by sendtime desc";
        // Paged query: count rows starting at the 0-based offset, newest send time first, with
        // gw.id as the field counted for the total.
        return op.queryRowAndCol(count, offset, fields, "gw.id", tabs, wheresql, orderby);
    }

    /**
     *
     * @param op DataOp的实例
     * @param todotype 1本人拟稿的，其它为非本人拟稿的
     * @param offset 数据偏移数，从0开始
     * @param count 当前页大小
     * @param genUserId 当前的用户Id
     * @param _wfid 指定模板Id，为-1则忽略
     * @param datetype 2:获得分组总数，其它:查询数据列表
     * @param WorkFlowTypeId 当前模板类型id，小于0则忽略
     * @param request 其中包含searchTitle参数
     * @return 跟踪事宜
     */

    public String[][] getTaskTrackList(BaseDataOP op, int todotype, int offset,
            int count, int genUserId, int _wfid, int datetype,
            int WorkFlowTypeId, HttpServletRequest request, MyHash parmHash) {
        ManagerOfDept manager = new ManagerOfDept(op.getCurPool());
        // The id list is turned into one handler LIKE test per id, with commas around each id so
        // ",12," does not match inside ",123,". For ids "5,7" the result is (gw.handler like
        // '%,5,%' or gw.handler like '%,7,%').
        String userIds = manager.queryManagerDeptIdStr(genUserId);
        String[] tempUserId = Md5.split(userIds, ",");
        userIds = null;
        for (int pp = 0; pp < tempUserId.length; pp++) {
            if (userIds == null) {
                userIds = "gw.handler like '%," + tempUserId[pp] + ",%'";
            } else {
                userIds += " or " + "gw.handler like '%," + tempUserId[pp] + ",%'";
            }
        }
        String userwheresql = "(" + userIds + ")";
        String wffilter = "";
        if (WorkFlowTypeId >= 0)
            wffilter = "where " + WFType.getWfIdSql(op, "sortnum", WorkFlowTypeId);
        String searchSql = "";
        String searchTitle = Parm.getValueStr(request, "searchTitle", "");
        if (!searchTitle.equals("")) {
            //标题查询采用空格分隔符，多个关键字的or关系
            searchTitle = IncString.str_Replace(searchTitle, "'", "''");
            String[] reqValArry = Md5.split(searchTitle, " ");
            String _tt = null;
            int reqValArryLen = reqValArry.length;
            for (int k = 0; k < reqValArryLen; k++) {
                if (_tt == null) {
                    _tt = "gw.title like '%" + reqValArry[k] + "%'";
                } else {
                    _tt += " or gw.title like '%" + reqValArry[k] + "%'";
                }
            }
            if (reqValArryLen > 1) {
                searchSql = " and (" + _tt + ")";
            } else {
                searchSql = " and " + _tt;
            }
        }
        // Count mode splits into two rows by isme: 1 for documents the user drafted (startorid), 0
        // for the rest. The where accepts either authorship or a handler match, so the user's own
        // drafts are counted even when the user is not in handler.
        if (datetype == 2) {//查询分组统计
            String sql = "select "
                    + "(CASE  WHEN gw.startorid=" + genUserId
                    + " THEN 1 ELSE 0 END) "
                    + "AS isme "
                    + ",count(gw.id) as gwcount " +
                    "from GWLIST gw" +
                    " join(select id,name from workflow " + wffilter + ") wf "
                    + "on wf.id=gw.workflowid" +
                    " where gw.sortnum=0 and gw.status!=6"
                    + (_wfid != -1 ? " and gw.workflowid=" + _wfid : "")
                    + " and (gw.startorid=" + genUserId + " or " + userwheresql + ")"
                    + searchSql
                    + " group by (CASE  WHEN gw.startorid=" + genUserId
                    + " THEN 1 ELSE 0 END)";
            return op.queryRowAndCol(sql);
        }
        String fields = "wf.id,wf.name,gw.id,gw.title,gw.actorid,gw.senderid,u.name,gw.sendtime,gw.sortnum,gw.year,gw.currenttaskid,gw.status,gw.step,gw.receivedate,gw.limitdate";

        // Here the user table is left-joined on the current actor, so rows keep a null name when
        // the actor has no user row.
        String tabs = " GWLIST gw join(select id,name from workflow "
                + wffilter + ") wf "
                + "on wf.id=gw.workflowid"
                + " left join(select id,name from " + tab.get("UserInfo", "RunAdmin") + ") u "
                + "on u.id=gw.actorid";

        String wheresql = " where gw.sortnum=0 and gw.status!=6"
                + "  and "
                + (todotype == 1 ? "gw.startorid=" + genUserId :
                    "gw.startorid<>" + genUserId
                )
                + (_wfid != -1 ? " and gw.workflowid=" + _wfid : "")
                + " and " + userwheresql
                + searchSql;
        String orderby = " order by sendtime desc";
        return op.queryRowAndCol(count, offset, fields, "gw.id", tabs, wheresql, orderby);
    }

    /**
     * Pages top-level, non-status-6 documents of one organisation that carry a firstlimitdate,
     * joined to workflow and to the user in firstlimitsend. A workflowid or wfTypeid of -1 drops
     * that filter. startdate and enddate come from the request, have quotes doubled, are compared
     * as text with firstlimitdate and apply only when not blank. The query runs through the
     * inherited HrDB rather than a BaseDataOP.
     */
    public String[][] getCDBGWList(int offset, int count, int genUserId,
            int workflowid, int wfTypeid, int orgid, HttpServletRequest request, MyHash parmHash) {
        String startdate = Parm.getValueStr(request, "startdate", "");
        String enddate = Parm.getValueStr(request, "enddate", "");
        startdate = IncString.str_Replace(startdate, "'", "''");
        enddate = IncString.str_Replace(enddate, "'", "''");
        String fields = "gw.workflowid,gw.id,gw.title,gw.starttime,gw.startorid,gw.deptid,gw.firstlimitdate,gw.firstlimitrole,"
                + "gw.firstlimitsend,gw.firstlimitreceive,gw.actorid,u.name,wf.name";
        String countfields = "gw.id";
        String tabs = "GWLIST gw join(select id,name from workflow where orgid=" + orgid
                + (workflowid != -1 ? " and id=" + workflowid : "")
                + (wfTypeid != -1 ? " and sortnum=" + wfTypeid : "")
                + ") wf on wf.id=gw.workflowid"
                + " join(select id,name from " + tab.get("UserInfo", "RunAdmin") + ") u on u.id=gw.firstlimitsend";
        // Empty strings are excluded as well as nulls, since a null test alone would keep rows
        // with a blank limit date; both bounds are inclusive and the newest limit date comes
        // first.
        String wheresql = "where gw.sortnum=0 and gw.status!=6 and (gw.firstlimitdate is not null and gw.firstlimitdate!='')"
                + (isEmpty(startdate) ? "" : " and gw.firstlimitdate>='" + startdate + "'")
                + (isEmpty(enddate) ? "" : " and gw.firstlimitdate<='" + enddate + "'");
        String orderby = "order by gw.firstlimitdate desc";
        return queryRowAndCol(count, offset, fields, countfields, tabs,
                wheresql, orderby);
    }

    /**
     * 公文档案查询
     *
     * @param todotype 1已办结，其它为未办结
     * @param offset 偏移数
     * @param count 当前页大小
     * @param userId 当前用户id
     * @param _workflowId 当前指定的模板，大于0时按模板过滤，-2时排除当前机构
     * @param datetype 2:获得已办结与未办结的数量，其它:查询数据列表
     * @param WorkFlowTypeId 当前模板类型id，小于0则忽略
     * @param orgId 当前机构Id
     * @param request
     * @param cxFieldsInfo
     *            format:如{{"cx_biaoti","XXX"},{"cx_gwlistfilenumber","XXX"}}
     *            cx_biaoti文件标题，空格分隔多个关键字
     *            cx_gwlistfilenumber 文件字号
     *            cx_gwlistfilenumber_jingdu 2:精确匹配 其它:模糊匹配
     *            cx_gwliststarttime_date_start|cx_gwliststarttime_date_end 拟稿起始结束日期
     *            其它字段在GWBROWSESHOT_中查询
     * @return 查询结果
     */
    public String[][] getSearchFileList(BaseDataOP op, int todotype,
            int offset, int count, int userId, int _workflowId, int datetype,
            int WorkFlowTypeId, int orgId, HttpServletRequest request,
            String[][] cxFieldsInfo, MyHash parmHash) {
        // gwnd names a single year; maxNd and minNd give an inclusive year range. When maxNd is -1
        // the years are discovered from GWLIST further down instead.
        int gwnd = Parm.getValueInt(request, "gwnd", -1);
        int maxNd = Parm.getValueInt(request, "maxNd", -1);
        int minNd = Parm.getValueInt(request, "minNd", -1);

        // searchfiletype 1 keeps the user's own drafts, 2 keeps others' drafts, 0 searches by
        // managed departments or organisations; any other value adds no author filter. Only mode 0
        // turns off the handler scope applied later.
        int searchfiletype = Parm.getValueInt(request, "searchfiletype", -1);
        String startDeptOrgId = Parm.getValueStr(request, "startdeptorgid", "");
        String _conditionSql = "";
        // debug=1 in parmHash turns on logging of the built SQL.
        boolean isDebugSql = (parmHash != null && parmHash.get("debug", 0) == 1);
        boolean addhandlerlike = true;
        if (searchfiletype == 1) {
            _conditionSql += " and gw.startorid=" + userId;
        } else if (searchfiletype == 2) {
            _conditionSql += " and gw.startorid!=" + userId;
        } else if (searchfiletype == 0) {
            //按主管的部门或机构查询所有文件
            addhandlerlike = false;
            String[] mgrDeptOrg = null;
            // A single startdeptorgid value overrides the multi-valued mgrDeptOrg parameter.
            if (startDeptOrgId.equals("")) {
                mgrDeptOrg = Parm.getValues(request, "mgrDeptOrg");
            } else {
                mgrDeptOrg = new String[]{startDeptOrgId};
            }
            int mgrDeptOrgLen = mgrDeptOrg.length;
            String _mgrorgid = "";
            String _mgrdeptid = "";
            // Only values with the DeptGWManager_ or OrgGWManager_ prefix count; the text after
            // the underscore is parsed with formatInt and added to a comma-led list. For
            // {"DeptGWManager_3","OrgGWManager_8"} this gives ",3" for departments and ",8" for
            // organisations; other values are ignored.
            for (int i = 0; i < mgrDeptOrgLen; i++) {
                String _deptorgIdstr = mgrDeptOrg[i];
                if (_deptorgIdstr.startsWith("DeptGWManager_")) {
                    _mgrdeptid += ","
                            + IncString.formatInt(_deptorgIdstr.substring("DeptGWManager".length()
                            + 1));
                } else if (_deptorgIdstr.startsWith("OrgGWManager_")) {
                    _mgrorgid += ","
                            + IncString.formatInt(_deptorgIdstr.substring("OrgGWManager".length()
                            + 1));
                }
            }
            // error stays true unless some department or organisation id was found; the appended
            // 1>2 then makes the query match nothing, so a mode-0 search without a usable scope
            // returns no documents instead of all of them.
            boolean error = true;
            // With one value, the organisation id is used if present, else the department id, each
            // as an equality test.
            if (mgrDeptOrgLen == 1) {
                if (!_mgrorgid.equals("")) {
                    _conditionSql += " and gw.orgid="
                            + _mgrorgid.substring(1);
                    error = false;
                } else if (!_mgrdeptid.equals("")) {
                    _conditionSql += " and gw.deptid="
                            + _mgrdeptid.substring(1);
                    error = false;
                }
            } else if (mgrDeptOrgLen > 1) {
                String _mgrdeptorgsql = null;
                if (!_mgrorgid.equals("")) {
                    _mgrdeptorgsql = "gw.orgid in(" + _mgrorgid.substring(1)
                            + ")";
                    error = false;
                }
                if (!_mgrdeptid.equals("")) {
                    _mgrdeptorgsql = ((_mgrdeptorgsql == null) ? "" : _mgrdeptorgsql + " or ")
                            + "gw.deptid in(" + _mgrdeptid.substring(1) + ")";
                    error = false;
                }
                _conditionSql += " and (" + _mgrdeptorgsql + ")";
            }

            if (error) {
                _conditionSql += " and 1>2";
            }
        }

        // gwNdTab lists the document tables to read, GWLIST first; browseTabs lists the matching
        // GWBROWSESHOT_ tables that hold form control values. Yearly GWLIST tables are added only
        // when maxNd is given.
        String[] gwNdTab = new String[]{"GWLIST"};
        String[] browseTabs = null;
        if (maxNd != -1) {
            if (gwnd != -1) {
                gwNdTab = new String[]{"GWLIST", "GWLIST" + gwnd};
                browseTabs = new String[]{"GWBROWSESHOT_" + gwnd};
            } else {
                // For maxNd 2012 and minNd 2010 the tables are GWLIST, GWLIST2012, GWLIST2011,
                // GWLIST2010 and GWBROWSESHOT_2012, _2011, _2010, newest year first; gwNdTab has
                // one more slot than browseTabs for GWLIST.
                gwNdTab = new String[maxNd - minNd + 2];
                browseTabs = new String[maxNd - minNd + 1];
                gwNdTab[0] = "GWLIST";
                int arryoffset = 1;
                for (int i = maxNd; i >= minNd; i--) {
                    browseTabs[arryoffset - 1] = "GWBROWSESHOT_" + i;
                    gwNdTab[arryoffset++] = "GWLIST" + i;
                }
            }
            // A list of unfinished documents reads GWLIST alone, since rows from the year tables
            // are reported as finished (status shown as 6); the browse tables stay selected so
            // their joins still filter GWLIST.
            if (datetype != 2 && todotype != 1) {
                //列表查询未办结文件时只查询GWLIST
                gwNdTab = new String[]{"GWLIST"};
            }
        } else {
            //查询符合条件的文件所在年份
            String yearsql = "select distinct gw.year from GWLIST gw where gw.sortnum=0 "
                    + (_workflowId > 0 ? " and gw.workflowid=" + _workflowId : "")
                    + (_workflowId == -2 ? " and gw.orgid!=" + orgId : "")
                    + _conditionSql;
            // Without maxNd only GWLIST is read, and the browse tables are those of the years in
            // which matching GWLIST rows exist, found by a distinct-year query with the workflow,
            // organisation and author conditions built so far.
            String[][] gwndyear = queryRowAndCol(yearsql);
            int gwndyearLen = gwndyear == null ? 0 : gwndyear.length;
            browseTabs = new String[gwndyearLen];
            for (int i = 0; i < gwndyearLen; i++) {
                browseTabs[i] = "GWBROWSESHOT_" + gwndyear[i][0];
            }
            // The year query is logged only when it found nothing, since an empty result ends the
            // search with null below.
            if (isDebugSql && gwndyearLen == 0) {
                Log.debug(yearsql);
            }
        }
        int gwNdTabLen = gwNdTab.length;
        MyHash browseSqlHash = new MyHash();
        int browseTabsLen = browseTabs == null ? 0 : browseTabs.length;
        // No browse table means no year to search, and the method returns null rather than an
        // empty array, so callers must handle null.
        if (browseTabsLen == 0) {
            return null;
        }
        int cxFieldsInfoLen = cxFieldsInfo == null ? 0 : cxFieldsInfo.length;
        //支持sqlserver oracle
        String controlvalue = "'未知列'";
        if (PoolConfig.currentDBType == 2) {
            controlvalue = "convert(varchar(1000),controlvalue)";
        } else if (PoolConfig.currentDBType == 1) {
            controlvalue = "to_char(controlvalue)";
        }
        // Each cxFieldsInfo entry is {request field, value}; the first three characters are
        // dropped to get the field name, so cx_biaoti becomes biaoti. Values have single quotes
        // doubled before use.
        for (int i = 0; i < cxFieldsInfoLen; i++) {
            String reqfield = cxFieldsInfo[i][0];
            String reqVal = cxFieldsInfo[i][1];
            reqVal = IncString.str_Replace(reqVal, "'", "''");
            String dbfield = reqfield.substring(3);

            // Date fields end in _date_start or _date_end. The draft start time is compared on
            // GWLIST itself; every other date is looked up by control name in the browse tables.
            if (dbfield.endsWith("_date_start") || dbfield.endsWith("_date_end")) {
                // 除了起草时间，其它日期在GWBROWSESHOT_中比较
                if (dbfield.startsWith("gwliststarttime_date")) {
                    // The yyyy-MM-dd input is re-rendered in the yyyy年MM月dd日 pattern, suffixed
                    // with 00时00分 or 24时00分, and compared as text with gw.starttime, so the end
                    // bound covers the whole day.
                    reqVal = Md5.formatDate(
                            Md5.formatDate(reqVal, "yyyy-MM-dd"),
                            "yyyy年MM月dd日");
                    if (dbfield.endsWith("_date_start")) {
                        _conditionSql += " and gw.starttime>='" + reqVal
                                + "00时00分'";
                    } else {
                        _conditionSql += " and gw.starttime<='" + reqVal
                                + "24时00分'";
                    }
                } else {
                    // For every browse table the control is joined once and its alias is
                    // remembered under <table>.<control>.datealias, so a start and an end bound on
                    // the same control filter the same joined column. For example cx_x_date_start
                    // at index 2 and cx_x_date_end at index 3 both compare
                    // GWBROWSESHOT_2011br2.cxvalue.
                    for (int k = 0; k < browseTabsLen; k++) {
                        String _browseTabName = browseTabs[k];
                        String leftSqlKey = _browseTabName + ".leftSqlKey";
                        String whereSqlKey = _browseTabName + ".whereSqlKey";
                        String _browseLeftsql = browseSqlHash.get(leftSqlKey);
                        String _browseWheresql = browseSqlHash
                                .get(whereSqlKey);
                        String _optstr = "";
                        String _ctlname = null;
                        if (dbfield.endsWith("_date_start")) {
                            _ctlname = dbfield.substring(0, dbfield.length()
                                    - "_date_start".length());
                            _optstr = ">=";
                        } else {
                            _ctlname = dbfield.substring(0, dbfield.length()
                                    - "_date_end".length());
                            _optstr = "<=";
                        }

                        String _dateKey = _browseTabName + "." + _ctlname;
                        String _browseTabAlias = browseSqlHash.get(_dateKey + ".datealias");
                        // An absent key reads as an empty string here, which is how the first use
                        // of this control is detected; the alias carries the index of the field
                        // that created it.
                        if (_browseTabAlias.equals("")) {
                            _browseTabAlias = _browseTabName + "br" + i;
                        }
                        String _bfield = _browseTabAlias + ".cxvalue";
                        // The join is added only the first time the control appears for this
                        // table; the flag that prevents a second join is set after the where part
                        // below.
                        if (browseSqlHash.get(_dateKey + ".dateleftsql", 0) == 0) {
                            _browseLeftsql += " left join(select listid,"
                                    + controlvalue
                                    + " as cxvalue"
                                    + " from "
                                    + _browseTabName
                                    + " where controlname='"
                                    + IncString.str_Replace(_ctlname, "'", "''")
                                    + "'"
                                    + ") "
                                    + _browseTabAlias
                                    + " on  "
                                    + _browseTabAlias
                                    + ".listid=gw.id";
                            browseSqlHash.set(leftSqlKey, _browseLeftsql);
                        }
                        // Each bound requires a non-null value greater than '0' as text, then
                        // compares with >= or <=; conditions for the same table are ANDed.
                        _browseWheresql += (_browseWheresql.equals("") ? ""
                                : " and ") + _bfield + " is not null"
                                + " and " + _bfield + " > '0'"// 这里很重要，应该将无效的纯数字去掉
                                + " and " + _bfield + " "
                                + _optstr + " '" + reqVal + "'";
                        browseSqlHash.set(whereSqlKey, _browseWheresql);
                        browseSqlHash.set(_dateKey + ".dateleftsql", "1");
                        browseSqlHash.set(_dateKey + ".datealias", _browseTabAlias);
                    }
                }
            } else if (dbfield.equals("biaoti")) {// 标题多关键字
                String[] reqValArry = Md5.split(reqVal, " ");
                String _tt = null;
                int reqValArryLen = reqValArry.length;
                for (int k = 0; k < reqValArryLen; k++) {
                    if (_tt == null) {
                        _tt = "gw.title like '%" + reqValArry[k] + "%'";
                    } else {
                        _tt += " or gw.title like '%" + reqValArry[k] + "%'";
                    }
                }

                if (reqValArryLen > 1) {
                    _conditionSql += " and (" + _tt + ")";
                } else {
                    _conditionSql += " and " + _tt;
                }
            } else if (dbfield.equals("gwlistfilenumber_jingdu")) {
                // 精度参数在文件字号条件中读取
                continue;
            } else if (dbfield.equals("gwlistfilenumber")) {
                // cx_gwlistfilenumber 文件字号，[]转义
                reqVal = IncString.str_Replace(reqVal, "[", "[[]");
                int cx_gwlistfilenumber_jingdu = Parm.getValueInt(request,
                        "cx_gwlistfilenumber_jingdu", 1);
                String[] reqValArry = Md5.split(reqVal, " ");
                String _tt = null;
                int reqValArryLen = reqValArry.length;
                for (int k = 0; k < reqValArryLen; k++) {
                    if (cx_gwlistfilenumber_jingdu == 2) {
                        if (_tt == null) {
                            _tt = "gw.filenumber='" + reqValArry[k] + "'";
                        } else {
                            _tt += " or gw.filenumber='" + reqValArry[k] + "'";
                        }
                    } else {
                        if (_tt == null) {
                            _tt = "gw.filenumber like '%" + reqValArry[k]
                                    + "%'";
                        } else {
                            _tt += " or gw.filenumber like '%" + reqValArry[k]
                                    + "%'";
                        }
                    }
                }

                if (reqValArryLen > 1) {
                    _conditionSql += " and (" + _tt + ")";
                } else {
                    _conditionSql += " and " + _tt;
                }
            } else {// 其它字段在GWBROWSESHOT_中查询
                for (int k = 0; k < browseTabsLen; k++) {
                    String _browseTabName = browseTabs[k];
                    String leftSqlKey = _browseTabName + ".leftSqlKey";
                    String whereSqlKey = _browseTabName + ".whereSqlKey";
                    String _browseLeftsql = browseSqlHash.get(leftSqlKey);
                    String _browseWheresql = browseSqlHash.get(whereSqlKey);

                    String _browseTabAlias = _browseTabName + "br" + i;
                    String _bfield = _browseTabAlias + ".cxvalue";
                    String[] reqValArry = Md5.split(reqVal, " ");
                    String _tt = null;
                    int reqValArryLen = reqValArry.length;
                    for (int n = 0; n < reqValArryLen; n++) {
                        if (_tt == null) {
                            _tt = _bfield + " like '%" + reqValArry[n]
                                    + "%'";
                        } else {
                            _tt += " or " + _bfield + " like '%"
                                    + reqValArry[n] + "%'";
                        }
                    }
                    if (reqValArryLen > 1) {
                        _tt = " and (" + _tt + ")";
                    } else {
                        _tt = " and " + _tt;
                    }
                    _browseLeftsql += " left join(select listid,"
                            + controlvalue
                            + " as cxvalue"
                            + " from "
                            + _browseTabName
                            + " where controlname='"
                            + IncString.str_Replace(dbfield, "'", "''")
                            + "'"
                            + ") "
                            + _browseTabAlias
                            + " on  "
                            + _browseTabAlias
                            + ".listid=gw.id";
                    // As with the date fields, the value must be non-null and greater than '0' as
                    // text before the keyword test is ANDed; all conditions for one table
                    // accumulate in one string.
                    _browseWheresql += (_browseWheresql.equals("") ? ""
                            : " and ") + _bfield + " is not null"
                            + " and " + _bfield + " > '0'"// 这里很重要，应该将无效的纯数字去掉
                            + _tt;
                    browseSqlHash.set(leftSqlKey, _browseLeftsql);
                    browseSqlHash.set(whereSqlKey, _browseWheresql);
                }
            }
        }

        // 2>1 is always true, so when handler scope is off (mode 0) only the department or
        // organisation filter limits the rows.
        String userwheresql = "2>1";// 什么都要查询
        if (addhandlerlike) {
            //如果不是按照部门查询，则为按照个人查询，包含下属
            ManagerOfDept manager = new ManagerOfDept(op.getCurPool());
            String userIds = manager.queryManagerDeptIdStr(userId);
            String[] tempUserId = Md5.split(userIds, ",");
            userIds = null;
            for (int pp = 0; pp < tempUserId.length; pp++) {
                if (userIds == null) {
                    userIds = "gw.handler like '%," + tempUserId[pp] + ",%'";
                } else {
                    userIds += " or " + "gw.handler like '%," + tempUserId[pp]
                            + ",%'";
                }
            }
            userwheresql = "(" + userIds + ")";
        }

        String UserInfo = tab.get("UserInfo", "RunAdmin");
        String wffilter = "";
        if (WorkFlowTypeId >= 0)
            wffilter = "where "
                    + WFType.getWfIdSql(op, "sortnum", WorkFlowTypeId);

        // All browse joins go onto the GWLIST query, and each table's condition group is ORed with
        // the others, so a document passes when its values in any one year's browse table meet
        // every condition. With two tables the result is and((cond2012)or(cond2011)).
        String leftjoin = "";
        String leftjoinwheresql = "";
        for (int k = 0; k < browseTabsLen; k++) {
            String _browseTab = browseTabs[k];
            String leftSqlKey = _browseTab + ".leftSqlKey";
            String whereSqlKey = _browseTab + ".whereSqlKey";
            String _browseLeftsql = browseSqlHash.get(leftSqlKey);
            if (!_browseLeftsql.equals("")) {
                String _browseWheresql = browseSqlHash.get(whereSqlKey);
                leftjoin += _browseLeftsql;
                if (leftjoinwheresql.equals("")) {
                    leftjoinwheresql = "(" + _browseWheresql + ")";
                } else {
                    leftjoinwheresql += "or(" + _browseWheresql + ")";
                }
            }
        }
        if (!leftjoinwheresql.equals("")) {
            leftjoinwheresql = " and(" + leftjoinwheresql + ")";
        }

        // Count mode groups GWLIST rows by isend, 1 for status 6 and 0 otherwise, with all search
        // filters applied.
        if (datetype == 2) {//统计已办结与未办结的文件数，年度表中的文件计为已办结
            String sql = "select "
                    + "(CASE  WHEN gw.status=6 THEN 1 ELSE 0 END) "
                    + "AS isend "
                    + ",count(gw.id) as gwcount from "
                    + gwNdTab[0]
                    + " gw"
                    + " join(select id,name from workflow " + wffilter + ") wf "
                    + "on wf.id=gw.workflowid"
                    + leftjoin
                    + " where gw.sortnum=0"
                    + (gwnd != -1 ? " and year=" + gwnd : "")
                    + (_workflowId > 0 ? " and gw.workflowid=" + _workflowId : "")
                    + (_workflowId == -2 ? " and gw.orgid!=" + orgId : "")
                    + _conditionSql
                    + " and (gw.startorid=" + userId + " or " + userwheresql + ")"
                    + leftjoinwheresql
                    + " group by (CASE  WHEN gw.status=6 THEN 1 ELSE 0 END)";
            if (isDebugSql) {
                Log.debug(sql);
            }
            String[][] _vals = op.queryRowAndCol(sql);
            // Year tables are counted by separate subqueries summed with +; each uses only its own
            // year's browse join, found by replacing the GWLIST prefix of GWLIST2011 with
            // GWBROWSESHOT_ to get GWBROWSESHOT_2011, and has no status filter.
            if (gwNdTabLen > 1) {
                sql = null;
                for (int i = 1; i < gwNdTabLen; i++) {
                    String _browseTab = "GWBROWSESHOT_"
                            + gwNdTab[i].substring("GWLIST".length());
                    String leftSqlKey = _browseTab + ".leftSqlKey";
                    String whereSqlKey = _browseTab + ".whereSqlKey";
                    String _browseLeftsql = browseSqlHash.get(leftSqlKey);
                    String _browseWheresql = browseSqlHash.get(whereSqlKey);
                    if (!_browseWheresql.equals("")) {
                        _browseWheresql = " and " + _browseWheresql;
                    }
                    if (i == 1) {
                        sql = "(select count(gw.id) from " + gwNdTab[i] + " gw "
                                + " join(select id,name from workflow "
                                + wffilter + ") wf "
                                + "on wf.id=gw.workflowid"
                                + _browseLeftsql
                                + " where (gw.startorid=" + userId + " or " + userwheresql + ")"
                                + (_workflowId > 0 ? " and gw.workflowid="
                                        + _workflowId : "")
                                + (_workflowId == -2 ? " and gw.orgid!="
                                        + orgId : "") + _conditionSql
                                + _browseWheresql + ")";
                    } else {
                        sql += "+(select count(gw.id) from " + gwNdTab[i]
                                + " gw "
                                + " join(select id,name from workflow "
                                + wffilter + ") wf "
                                + "on wf.id=gw.workflowid"
                                + _browseLeftsql
                                + " where (gw.startorid=" + userId + " or " + userwheresql + ")"
                                + (_workflowId > 0 ? " and gw.workflowid="
                                        + _workflowId : "")
                                + (_workflowId == -2 ? " and gw.orgid!="
                                        + orgId : "") + _conditionSql
                                + _browseWheresql + ")";
                    }
                }
                // A scalar select needs from dual on Oracle (type 1), hence the suffix.
                sql = "select(" + sql + ")" + (ConfigInfo.currentDBType == 1 ? " from dual" : "");
                int _endfilecount = IncString.formatInt(querySingleData(sql));
                // A positive year-table total is appended as a row {"1", total}, so the result can
                // hold two isend=1 rows, e.g. {{"0","4"},{"1","10"},{"1","25"}}; a caller
                // totalling finished documents adds every row whose first column is 1.
                if (_endfilecount > 0) {
                    _vals = IncString.copyArray(_vals, new String[][]{
                                {"1", String.valueOf(_endfilecount)
                            }});
                }
                if (isDebugSql) {
                    Log.debug(sql);
                }
            }
            return _vals;
        }

        // List mode builds one set of fields, tables, where and order per document table; the
        // multi-table paged query then walks them in order.
        String[] countfields = new String[gwNdTabLen];
        String[] fields = new String[gwNdTabLen];
        String[] tabs = new String[gwNdTabLen];
        String[] wheresql = new String[gwNdTabLen];
        String[] orderby = new String[gwNdTabLen];
        countfields[0] = "gw.id";
        fields[0] = "wf.id,wf.name,gw.id,gw.title,gw.actorid,gw.senderid,u.name,gw.sendtime,gw.sortnum,"
                + "gw.year,gw.currenttaskid,gw.status,gw.step,gw.receivedate,gw.limitdate,gw.deptId,gw.orgId";
        tabs[0] = " " + gwNdTab[0] + " gw"
                + " join(select id,name from workflow " + wffilter + ") wf "
                + "on wf.id=gw.workflowid"
                + " left join(select id,name from " + UserInfo + ") u "
                + "on u.id=gw.actorid"
                + leftjoin;
        wheresql[0] = " where gw.sortnum=0"
                + (gwnd != -1 ? " and year=" + gwnd : "")
                + " and " + (todotype == 1 ? "gw.status=6" : "gw.status<>6")
                + (_workflowId > 0 ? " and gw.workflowid=" + _workflowId : "")
                + (_workflowId == -2 ? " and gw.orgid!=" + orgId : "")
                + _conditionSql
                + " and (gw.startorid=" + userId + " or " + userwheresql + ")"
                + leftjoinwheresql;

        orderby[0] = " order by gw.sendtime desc";
        for (int i = 1; i < gwNdTabLen; i++) {
            String _browseTab = "GWBROWSESHOT_" + gwNdTab[i].substring("GWLIST".length());
            String leftSqlKey = _browseTab + ".leftSqlKey";
            String whereSqlKey = _browseTab + ".whereSqlKey";
            String _browseLeftsql = browseSqlHash.get(leftSqlKey);
            String _browseWheresql = browseSqlHash.get(whereSqlKey);
            if (!_browseWheresql.equals("")) {
                _browseWheresql = " and " + _browseWheresql;
            }
            // Year tables report a constant '6' in the status column so their rows read as
            // finished, use an inner join to the user on the actor, and take only their own year's
            // browse join and conditions.
            countfields[i] = "gw.id";
            fields[i] = "wf.id,wf.name,gw.id,gw.title,gw.actorid,gw.senderid,u.name,gw.sendtime,gw.sortnum,"
                    + "gw.year,gw.currenttaskid,'6',gw.step,gw.receivedate,gw.limitdate,gw.deptId,gw.orgId";
            tabs[i] = " " + gwNdTab[i] + " gw"
                    + " join(select id,name from workflow " + wffilter + ") wf "
                    + "on wf.id=gw.workflowid"
                    + " join(select id,name from " + UserInfo + ") u "
                    + "on u.id=gw.actorid"
                    + _browseLeftsql;

            wheresql[i] = " where gw.sortnum=0"
                    + (_workflowId > 0 ? " and gw.workflowid=" + _workflowId : "")
                    + (_workflowId == -2 ? " and gw.orgid!=" + orgId : "")
                    + _conditionSql
                    + " and (gw.startorid=" + userId + " or " + userwheresql + ")"
                    + _browseWheresql;
            orderby[i] = " order by gw.sendtime desc";
        }
        // Debug mode logs one full select per table as built, without paging.
        if (isDebugSql) {
            for (int i = 0; i < gwNdTabLen; i++) {
                Log.debug("select " + fields[i] + " from "
                        + tabs[i] + " " + wheresql[i]
                        + " " + orderby[i]);
            }
        }
        // gwNdTab is passed along as the per-table names for the paged query.
        return op.queryRowAndCol(count, offset, fields, countfields, tabs,
                wheresql, orderby, gwNdTab);
    }

    /**
     * 获取办结统计
     *
     * @param offset
     * @param count
     * @param gwYear
     * @param targetwfid 目标模板Id
     * @param targetobjid 目标用户id，小于10000时为部门id
     * @param startdate yyyy-MM-dd格式的字符串
     * @param enddate
     * @param viewtype 统计类型：1拟稿的文件，2未办结的文件，3办结的文件，4和7按gwids查询，5到10按处理及抄送记录统计
     * @param parmHash
     * 其中parmHash包含 gwids参数，以逗号开头分隔的gwid,如",2935,2934,2936,2937,2938,2939,2940,2942,2943,2944,2945,2948"
     * @return
     */
    public String[][] getDealFileTjGWList(int offset, int count, int gwYear,
            int targetwfid, int targetobjid, String startdate,
            String enddate, int viewtype, MyHash parmHash) {
        // gwids arrives with a leading comma, e.g. ",2849,2923"; viewtypes 4 and 7 strip that
        // comma before using it in in().
        String gwids = parmHash.get("gwids");// ",2849,2923"
        String copydatesql1 = "";
        String copydatesql2 = "";
        String stepdatesql = "";
        // The step and copy trace tables are picked by year, e.g. GWPROCESS2012_step and
        // copyTrace2012.
        String processStepTab = "GWPROCESS" + gwYear + "_step";
        String copyTab = "copyTrace" + gwYear + "";
        String startdate2 = "";
        String enddate2 = "";
        // Each date exists in two forms: a dash form with 00:00 or 24:00 for sendTime, backdate
        // and deleteDate, and the yyyy年MM月dd日 pattern with 00时00分 or 24时00分 for arriveDate. The
        // 24-hour suffix makes the range end cover the whole day under text comparison.
        if (!isEmpty(startdate)) {
            startdate2 = Md5.formatDate(
                    Md5.formatDate(startdate, "yyyy-MM-dd"), "yyyy年MM月dd日");
            startdate += " 00:00";
            startdate2 += "00时00分";
        }
        // The date range fragments are built only when an end date is given; a start date alone
        // leaves every date filter empty.
        if (!isEmpty(enddate)) {
            enddate2 = Md5.formatDate(
                    Md5.formatDate(enddate, "yyyy-MM-dd"), "yyyy年MM月dd日");
            enddate += " 24:00";
            enddate2 += "24时00分";

            copydatesql1 = buildDateRangeSql("arriveDate", startdate2,
                    enddate2);
            // copydatesql2 must be built from copydatesql1 before that gets its and prefix,
            // otherwise the OR group would contain a dangling and. It matches a copy record that
            // arrived or was deleted within the range; stepdatesql matches a step sent or returned
            // within it.
            copydatesql2 = " and ("
                    + copydatesql1
                    + " or "
                    + buildDateRangeSql("deleteDate", startdate,
                            enddate) + ")";
            copydatesql1 = " and " + copydatesql1;

            stepdatesql = " and ("
                    + buildDateRangeSql("sendTime", startdate, enddate)
                    + " or "
                    + buildDateRangeSql("backdate", startdate, enddate)
                    + ")";
        }
        String useridstr = String.valueOf(targetobjid);
        // For ids below 10000 (departments) and viewtypes 5 to 9, the ids from getChildObjects are
        // appended so the trace tables also match the department's members: department 35 with
        // users 10021 and 10022 gives 35,10021,10022. Viewtype 10 does not expand.
        if (targetobjid < 10000 && viewtype >= 5 && viewtype <= 9) {
            //重新获得返回部门下的人员
            String[][] useridArry = getChildObjects(targetobjid);
            int useridArryLen = useridArry == null ? 0 : useridArry.length;
            for (int i = 0; i < useridArryLen; i++) {
                useridstr = useridstr == null ? useridArry[i][0] : (useridstr
                        + "," + useridArry[i][0]);
            }
        }

        String _wheresql = "where gw.workflowid=" + targetwfid
                + " and gw.sortnum=0";

        // step1 lists documents with a step sent or received by anyone in useridstr for this
        // workflow, within the date range if any; a non-null step1.listid means the subject took
        // part in the document.
        String leftjoinsql = " left join(select distinct listid  from "
                + processStepTab
                + " where (sendUser in(" + useridstr
                + ") or receive in(" + useridstr + ")) and workflowid=" + targetwfid + " " + stepdatesql
                + ") step1 on step1.listid=gw.id";
        // Only viewtype 2 (unfinished) turns off the year table, since rows there are all treated
        // as finished.
        boolean haveaddndgwlist = true;
        String ndwheresql = null;
        switch (viewtype) {
            // Viewtype 1: documents drafted by the user (id above 10000, startorid) or by the
            // department (deptid), either not yet sent (step 0) or with a step trace.
            case 1:
                {
                    //拟稿的文件
                    _wheresql += " and gw."
                            + (targetobjid > 10000 ? "startorid" : "deptid")
                            + "=" + targetobjid;
                    _wheresql += " and (gw.step=0 or step1.listid is not null)";
                }
                break;
            case 2:
                _wheresql += " and gw."
                        + (targetobjid > 10000 ? "startorid" : "deptid") + "="
                        + targetobjid;
                //未办结文件
                _wheresql += " and gw.status!=6 and (gw.step=0 or step1.listid is not null)";
                haveaddndgwlist = false;
                break;
            // ndwheresql is copied before the status filter is appended, so the year table needs
            // only a step trace while GWLIST also needs status 6; swapping the two lines would put
            // the status test on the year table too.
            case 3:
                _wheresql += " and gw."
                        + (targetobjid > 10000 ? "startorid" : "deptid") + "="
                        + targetobjid;
                ndwheresql = _wheresql + " and (step1.listid is not null)";// 年度表中的文件只要有相关的处理痕迹即可
                _wheresql += " and gw.status=6 and (step1.listid is not null)";
                break;
            // Viewtypes 4 and 7 list the given ids; an empty gwids yields 1>2 and so no rows.
            case 4:
                if (isEmpty(gwids)) {
                    _wheresql += " and 1>2";
                } else {
                    gwids = gwids.substring(1);
                    _wheresql += " and gw.id in(" + gwids + ")";
                }
                break;
            // Viewtype 5: documents drafted elsewhere where the subject has a step and is among
            // the current actors, or holds an undeleted level-1 copy record.
            case 5:
                _wheresql += " and gw."
                        + (targetobjid > 10000 ? "startorid" :
                            "deptid")
                        + "!=" + targetobjid;
                _wheresql += " and ((step1.listid is not null and gw.actorid in("
                        + useridstr + ") ) or copy0.gwid is not null)";
                leftjoinsql += " left join(select distinct gwid  from "
                        + copyTab + " where UserID in("
                        + useridstr + ") and workflowid=" + targetwfid + " and levelflag=1 and deletedate is null " + copydatesql1
                        + ") copy0 on copy0.gwid=gw.id";
                break;
            // Viewtype 6: documents drafted elsewhere with a step trace and a current actor
            // outside the set, or with a deleted level-1 copy record.
            case 6:
                _wheresql += " and gw."
                        + (targetobjid > 10000 ? "startorid" :
                            "deptid")
                        + "!=" + targetobjid;
                _wheresql += " and ((step1.listid is not null and gw.actorid not in("
                        + useridstr + ")) or copy1.gwid is not null)";
                leftjoinsql += " left join(select distinct gwid  from "
                        + copyTab + " where UserID in("
                        + useridstr + ") and workflowid=" + targetwfid + " and levelflag=1 and deletedate is not null " + copydatesql2
                        + ") copy1 on copy1.gwid=gw.id";
                break;
            case 7:
                if (isEmpty(gwids)) {
                    _wheresql += " and 1>2";
                } else {
                    gwids = gwids.substring(1);
                    _wheresql += " and gw.id in(" + gwids + ")";
                }
                break;
            // Viewtype 8: documents drafted elsewhere with any step trace or a level-0 copy
            // record.
            case 8:
                _wheresql += " and gw."
                        + (targetobjid > 10000 ? "startorid" :
                            "deptid")
                        + "!=" + targetobjid;
                _wheresql += " and (step1.listid is not null or copy2.gwid is not null)";
                leftjoinsql += " left join(select distinct gwid  from "
                        + copyTab + " where UserID in("
                        + useridstr + ") and workflowid=" + targetwfid + " and levelflag=0 " + copydatesql2
                        + ") copy2 on copy2.gwid=gw.id";
                break;
            // Viewtype 9 accepts any of the four traces for documents drafted elsewhere; viewtype
            // 10 below accepts the same traces without the drafter test.
            case 9:
                _wheresql += " and gw."
                        + (targetobjid > 10000 ? "startorid" :
                            "deptid")
                        + "!=" + targetobjid;
                _wheresql += " and (step1.listid is not null or copy0.gwid is not null or copy1.gwid is not null or copy2.gwid is not null)";
                leftjoinsql += " left join(select distinct gwid  from "
                        + copyTab + " where UserID in("
                        + useridstr + ") and workflowid=" + targetwfid + " and levelflag=1 and deletedate is null " + copydatesql1
                        + ") copy0 on copy0.gwid=gw.id"
                        + " left join(select distinct gwid  from "
                        + copyTab + " where UserID in("
                        + useridstr + ") and workflowid=" + targetwfid + " and levelflag=1 and deletedate is not null " + copydatesql2
                        + ") copy1 on copy1.gwid=gw.id"
                        + " left join(select distinct gwid  from "
                        + copyTab + " where UserID in("
                        + useridstr + ") and workflowid=" + targetwfid + " and levelflag=0 " + copydatesql2
                        + ") copy2 on copy2.gwid=gw.id";
                break;
            case 10:
                _wheresql += " and (step1.listid is not null or copy0.gwid is not null or copy1.gwid is not null or copy2.gwid is not null)";
                leftjoinsql += " left join(select distinct gwid  from "
                        + copyTab + " where UserID in("
                        + useridstr + ") and workflowid=" + targetwfid + " and levelflag=1 and deletedate is null " + copydatesql1
                        + ") copy0 on copy0.gwid=gw.id"
                        + " left join(select distinct gwid  from "
                        + copyTab + " where UserID in("
                        + useridstr + ") and workflowid=" + targetwfid + " and levelflag=1 and deletedate is not null " + copydatesql2
                        + ") copy1 on copy1.gwid=gw.id"
                        + " left join(select distinct gwid  from "
                        + copyTab + " where UserID in("
                        + useridstr + ") and workflowid=" + targetwfid + " and levelflag=0 " + copydatesql2
                        + ") copy2 on copy2.gwid=gw.id";
                break;
            // Any other viewtype keeps only the workflow and top-level filters.
            default:
                break;
        }

        String[] tabs = null;
        String[] fields = null;
        String[] countfields = null;
        String[] wheresql = null;
        String[] orderby = null;
        String[] finalval = null;
        // 存在年度表时同时查询年度表
        if (haveaddndgwlist && ifExistsTab("GWLIST" + gwYear)) {
            // With a year table present, both tables get the same joins and fields, and the second
            // uses ndwheresql when it was set; finalval names each table for the paged query, and
            // neither has an order clause.
            tabs = new String[]{
                "GWLIST gw" + leftjoinsql,
                "GWLIST" + gwYear + " gw" + leftjoinsql
            };
            fields = new String[]{
                "gw.id,gw.title", "gw.id,gw.title"
            };
            countfields = new String[]{
                "gw.id", "gw.id"
            };
            wheresql = new String[]{
                _wheresql, (ndwheresql == null ? _wheresql : ndwheresql)
            };
            finalval = new String[]{
                "GWLIST", "GWLIST" + gwYear
            };
            orderby = new String[]{
                "", ""
            };
        } else {
            tabs = new String[]{
                "GWLIST gw" + leftjoinsql
            };
            fields = new String[]{
                "gw.id,gw.title"
            };
            countfields = new String[]{
                "gw.id"
            };
            wheresql = new String[]{
                _wheresql
            };
            orderby = new String[]{
                ""
            };
            finalval = new String[]{
                "GWLIST"
            };
        }
        return queryRowAndCol(count, offset, fields, countfields, tabs, wheresql, orderby, finalval);
    }

    /**
     * 如果workflowId为-1表示按wfInfo中的流程统计
     *
     * @param op
     * @param workflowId 指定的模板id，-1时使用wfInfo
     * @param gwYear 文件的年份
     * @param userId 如果userId小于10000表示的deptId
     * @param startdate "yyyy-MM-dd"
     * @param enddate
     * @param wfInfo 流程信息，第二列为模板id
     * @return 按流程及类别统计的文件数
     *                根据拟稿 isme 可以确定是否为本人或本部门的
     *                根据 filetype 可以确定抄送记录类型
     *                根据 filestatus 可以确定是否已办结或待办
     */
    public MyHash getPersonDealFileTj(BaseDataOP op, int workflowId, int gwYear,
            int userId, String startdate,
            String enddate, String[][] wfInfo) {
        String copydatesql1 = "";
        String copydatesql2 = "";
        String stepdatesql = "";
        String processStepTab = "GWPROCESS" + gwYear + "_step";
        String copyTab = "copyTrace" + gwYear + "";
        String startdate2 = "";
        String enddate2 = "";
        String workflowIdfiltersql = "";
        // A specific workflow gives an equality filter; -1 with wfInfo gives an in() list from its
        // second column, e.g. ids 3 and 9 give and workflowid in(3,9). With neither, no workflow
        // filter applies.
        if (workflowId != -1) {
            workflowIdfiltersql = " and workflowid=" + workflowId;
        } else if (wfInfo != null) {
            int wfInfoLen = wfInfo == null ? 0 : wfInfo.length;
            for (int i = 0; i < wfInfoLen; i++) {
                workflowIdfiltersql += "," + wfInfo[i][1];
            }
            if (!workflowIdfiltersql.equals("")) {
                workflowIdfiltersql = " and workflowid in("
                        + workflowIdfiltersql.substring(1) + ")";
            }
        }

        // Dates are prepared in the same two forms and produce filters only when an end date is
        // given, as in getDealFileTjGWList.
        if (!isEmpty(startdate)) {
            startdate2 = Md5.formatDate(
                    Md5.formatDate(startdate, "yyyy-MM-dd"), "yyyy年MM月dd日");
            startdate += " 00:00";
            startdate2 += "00时00分";
        }
        if (!isEmpty(enddate)) {
            enddate2 = Md5.formatDate(
                    Md5.formatDate(enddate, "yyyy-MM-dd"), "yyyy年MM月dd日");
            enddate += " 24:00";
            enddate2 += "24时00分";

            copydatesql1 = buildDateRangeSql("arriveDate", startdate2,
                    enddate2);
            copydatesql2 = " and ("
                    + copydatesql1
                    + " or "
                    + buildDateRangeSql("deleteDate", startdate,
                            enddate) + ")";
            copydatesql1 = " and " + copydatesql1;

            stepdatesql = " and ("
                    + buildDateRangeSql("sendTime", startdate, enddate)
                    + " or "
                    + buildDateRangeSql("backdate", startdate, enddate)
                    + ")";
        }

        String gwstartoridsql = null;
        String useridstr = null;
        // An id above 10000 is a user: its manager id list becomes the set and isme tests
        // startorid. Otherwise it is a department: the set is the department id plus the
        // getChildObjects ids, and isme tests deptid.
        if (userId > 10000) {
            //用户管理范围内的人员id
            ManagerOfDept manager = new ManagerOfDept(op.getCurPool());
            useridstr = manager.queryManagerDeptIdStr(userId);
            gwstartoridsql = "gw.startorid =" + userId + "";
        } else {
            //deptid，包含下面的子部门的
            useridstr = "" + userId;
            //重新获得返回部门下的人员
            String[][] useridArry = getChildObjects(userId);
            int useridArryLen = useridArry == null ? 0 : useridArry.length;
            for (int i = 0; i < useridArryLen; i++) {
                useridstr = useridstr == null ? useridArry[i][0] : (useridstr
                        + "," + useridArry[i][0]);
            }
            gwstartoridsql = "gw.deptid =" + userId + "";
        }
        // Four left joins mark the subject's traces: step1 a process step, copy0 an undeleted
        // level-1 copy, copy1 a deleted level-1 copy, copy2 a level-0 copy, each with the workflow
        // and date filters.
        String leftjoinsql = " left join(select distinct listid  from "
                + processStepTab
                + " where (sendUser in(" + useridstr
                + ") or receive in(" + useridstr + ")) " + workflowIdfiltersql + " " + stepdatesql
                + ") step1 on step1.listid=gw.id"
                + " left join(select distinct gwid  from "
                + copyTab + " where UserID in("
                + useridstr + ") " + workflowIdfiltersql + " and levelflag=1 and deletedate is null " + copydatesql1
                + ") copy0 on copy0.gwid=gw.id"
                + " left join(select distinct gwid  from " + copyTab + " where UserID in("
                + useridstr + ") " + workflowIdfiltersql + " and levelflag=1 and deletedate is not null " + copydatesql2
                + ") copy1 on copy1.gwid=gw.id"
                + " left join(select distinct gwid  from " + copyTab + " where UserID in("
                + useridstr + ") " + workflowIdfiltersql + " and levelflag=0 " + copydatesql2
                + ") copy2 on copy2.gwid=gw.id";

        //1已办结，2待办 否则是未办
        String filestatussql = "(CASE WHEN gw.status=6 THEN 1 WHEN gw.actorid in("
                + useridstr
                + ") THEN 2 ELSE 0 END) AS filestatus";

        //是否本人或本部门拟稿的
        String ismesql = "(CASE WHEN " + gwstartoridsql
                + " THEN 1 ELSE 0 END) AS isme";

        // filetype takes the first trace present in the order copy0, copy1, copy2, so a document
        // with both a level-1 and a level-0 copy counts as 0 or 1; 3 means only a step trace or
        // authorship.
        String filetypesql = "(CASE WHEN copy0.gwid is not null THEN 0 WHEN copy1.gwid is not null THEN 1 WHEN "
                + " copy2.gwid is not null THEN 2 ELSE 3 END) AS filetype";

        // A document is included when the subject drafted it or has any trace; without this test
        // every top-level GWLIST row of the year would be counted.
        String havesql = "(" + gwstartoridsql
                + " or step1.listid is not null or copy0.gwid is not null or copy1.gwid is not null or "
                + "copy2.gwid is not null)";

        // Groups by workflow, status, authorship and copy type; each row is {workflowid,
        // filestatus, isme, filetype, filecount}, the layout countFilesByStatus reads.
        String sql = "select workflowid,filestatus,isme,filetype,count(gwid)"
                + " as filecount from( select gw.workflowid,gw.id as gwid ,"
                + filestatussql + " ," + ismesql + " ," + filetypesql
                + " from GWLIST gw" + leftjoinsql + " where gw.sortnum=0 " + workflowIdfiltersql + " and gw.year="
                + gwYear
                + " and " + havesql + " )dd" + " group by workflowid,filestatus,isme,"
                + "filetype";
        MyHash returnHash = new MyHash();
        // An empty result skips the id query and overdue checks for GWLIST, but the year table is
        // still examined below.
        String[][] values = op.queryRowAndCol(sql);
        int valLen = values == null ? 0 : values.length;
        if (valLen > 0) {

            countFilesByStatus(returnHash, values);

            // 拟稿的文件排在前面
            sql = "select id,isme from(select gw.id," + ismesql + " from GWLIST gw"
                    + leftjoinsql + " where gw.sortnum=0 " + workflowIdfiltersql + " and gw.year="
                    + gwYear + " and " + havesql + ")dd"
                    + " order by isme desc";

            // The id list has drafted documents first, so the first all.isStart.filecount rows are
            // the drafted ones; setLimitInfoInBatches relies on this to check those as type 1 and
            // the rest as type 2. Each document yields one row because every joined subquery is
            // distinct.
            values = op.queryRowAndCol(sql);
            String key = "all.isStart.filecount";
            int isStartFilecount = returnHash.get(key, 0);
            setLimitInfoInBatches(
                    "GWLIST",
                    returnHash,
                    values,
                    gwYear,
                    useridstr,
                    isStartFilecount);
        }
        // Rows of the year table are all counted as finished (filestatus 1), with the same
        // authorship, copy type and trace tests.
        if (op.ifExistsTab("GWLIST" + gwYear)) {
            //年度表中的文件都按已办结统计
            sql =
                    "select workflowid,'1' as filestatus,isme,filetype,count(gwid)"
                    + " as filecount from( select gw.workflowid,gw.id as gwid ,"
                    + ismesql + " ," + filetypesql + " from GWLIST"
                    + gwYear
                    + " gw" + leftjoinsql + " where sortnum=0" + " and " + havesql + " )dd"
                    + " group by workflowid,isme,"
                    + "filetype";
            values = op.queryRowAndCol(sql);
            valLen = values == null ? 0 : values.length;
            if (valLen > 0) {
                String key = "all.isStart.filecount";
                // The drafted count is read before and after adding the year table's rows, and the
                // difference is taken as the number of drafted rows at the head of the year
                // table's id list. For 12 before and 17 after, the first 5 ids are checked as type
                // 1.
                int beforisStartFilecount = returnHash.get(key, 0);
                countFilesByStatus(returnHash, values);

                // 拟稿的文件排在前面
                sql = "select id,isme from(select gw.id," + ismesql + " from GWLIST"
                        + gwYear + " gw" + leftjoinsql + " where gw.sortnum=0 and gw.year="
                        + gwYear + " and " + havesql + ")dd"
                        + " order by isme desc";

                values = op.queryRowAndCol(sql);
                int isStartFilecount = returnHash.get(key, 0);
                isStartFilecount -= beforisStartFilecount;
                setLimitInfoInBatches(
                        "GWLIST" + gwYear,
                        returnHash,
                        values,
                        gwYear,
                        useridstr,
                        isStartFilecount);
            }
        }
        return returnHash;
    }

    /**
     * Sends the first isStartFilecount ids to setGWLimitInfo as type 1 and the rest as type 2,
     * joined by commas in batches. A batch is flushed when k is a positive multiple of 300 or the
     * last index of its part. With 650 drafted ids out of 1000, type 1 batches end at 300, 600 and
     * 649, and type 2 batches at 900 and 999.
     */
    private void setLimitInfoInBatches(String gwTabName, MyHash returnHash,
            String[][] values, int gwYear, String useridstr, int isStartFilecount) {
        int valLen = values == null ? 0 : values.length;
        String _listids = null;

        for (int k = 0; k < isStartFilecount; k++) {
            _listids = _listids == null ? values[k][0] : (_listids
                    + "," + values[k][0]);
            // Because k starts at 0 and the test uses k itself, the first flush at k=300 carries
            // ids 0 to 300, 301 in all, and a batch crossing the part boundary is shorter.
            if (k > 0 && k % 300 == 0 || k == isStartFilecount - 1) {
                setGWLimitInfo(returnHash, gwTabName, _listids, gwYear,
                        useridstr, 1);
                _listids = null;
            }
        }
        _listids = null;
        for (int k = isStartFilecount; k < valLen; k++) {
            _listids = _listids == null ? values[k][0] : (_listids
                    + "," + values[k][0]);
            if (k > 0 && k % 300 == 0 || k == valLen - 1) {
                setGWLimitInfo(returnHash, gwTabName, _listids, gwYear,
                        useridstr, 2);
                _listids = null;
            }
        }
    }

    /**
     * Inclusive text range: for sendTime with "2012-03-05 00:00" and "2012-03-05 24:00" it gives
     * sendTime between '2012-03-05 00:00' and '2012-03-05 24:00'. The bounds are inserted as
     * given.
     */
    private String buildDateRangeSql(String fieldname, String startDate,
            String endDate) {
        return "" + fieldname + " between '" + startDate + "' and '"
                + endDate + "'";
    }

    /**
     * Adds each grouped count to running totals in returnHash under both an all. key and a
     * <workflowid>. key; totals are stored as strings and read back with a default of 0, so a
     * second call adds to the first.
     */
    private void countFilesByStatus(MyHash returnHash, String[][] values) {
        int valLen = values == null ? 0 : values.length;
        for (int i = 0; i < valLen; i++) {
            int _workflowid = IncString.formatNull(values[i][0], 0);
            int _filestatus = IncString.formatNull(values[i][1], 0);
            int _isme = IncString.formatNull(values[i][2], 0);
            int _filetype = IncString.formatNull(values[i][3], 0);
            int _filecount = IncString.formatNull(values[i][4], 0);
            String key = null;
            String val = null;
            // Authorship wins: a drafted document counts under isStart and, by status 1 or not,
            // under isStartFinish or isStartNotFinish, whatever its copy type.
            if (_isme == 1) {//拟稿的文件按是否办结统计
                key = "all.isStart.filecount";//拟稿
                val = String.valueOf(returnHash.get(key, 0)
                        + _filecount);
                returnHash.set(key, val);

                key = "all."
                        + (_filestatus == 1 ? "isStartFinish"
                            : "isStartNotFinish") + ".filecount";
                val = String.valueOf(returnHash.get(key, 0)
                        + _filecount);
                returnHash.set(key, val);

                key = _workflowid + ".isStart.filecount";
                val = String.valueOf(returnHash.get(key, 0)
                        + _filecount);
                returnHash.set(key, val);

                key = _workflowid
                        + "."
                        + (_filestatus == 1 ? "isStartFinish"
                            : "isStartNotFinish") + ".filecount";
                val = String.valueOf(returnHash.get(key, 0)
                        + _filecount);
                returnHash.set(key, val);
            } else if (_filetype == 2) {
                //收文文件未处理
                key = "all.isNotDeal.filecount";
                // A document not drafted by the subject whose first copy trace is level 0
                // (filetype 2) is counted under isNotDeal.
                val = String.valueOf(returnHash.get(key, 0)
                        + _filecount);
                returnHash.set(key, val);

                key = _workflowid + ".isNotDeal.filecount";
                val = String.valueOf(returnHash.get(key, 0)
                        + _filecount);
                returnHash.set(key, val);

            } else {
                // Remaining rows count as isDealing when the subject is the current actor
                // (filestatus 2) or holds an undeleted level-1 copy (filetype 0), otherwise as
                // isDealed. Example: {5,2,0,1,3} adds 3 to all.isDealing.filecount and to
                // 5.isDealing.filecount.
                key = "all."
                        + (_filestatus == 2 || _filetype == 0 ? "isDealing"
                            : "isDealed") + ".filecount";
                val = String.valueOf(returnHash.get(key, 0)
                        + _filecount);
                returnHash.set(key, val);

                key = _workflowid
                        + "."
                        + (_filestatus == 2 || _filetype == 0 ? "isDealing"
                            : "isDealed") + ".filecount";
                val = String.valueOf(returnHash.get(key, 0)
                        + _filecount);
                returnHash.set(key, val);
            }
        }
    }

    /**
     *
     * @param limitHash 统计结果，例如 all.1.yuqicount
     * @param gwlistTab 逾期文件记录为 listid.gwlist=gwlistTab
     * @param listids　以逗号分隔的gwid
     * @param gwNd 文件的年份
     * @param useridstr　以逗号分隔的用户id字符串
     * @param type 其中1表示为拟稿的文件，2其它相关的文件
     *
     */
    public void setGWLimitInfo(MyHash limitHash, String gwlistTab, String listids,
            int gwNd, String useridstr, int type) {
        // Today's date in yyyy-MM-dd is the reference for open items: type 1 compares it with
        // limit dates directly, type 2 uses it with 00:00 when a step or copy has no completion
        // time.
        String currdate = Md5.date("yyyy-MM-dd");
        String TableProcessStepName = "GWPROCESS" + gwNd + "_step";

        // Steps are ordered by workflow, document and step number, so all steps of one document
        // are consecutive, which the type 1 scan depends on. Type 2 keeps only steps sent or
        // received by the user set.
        String sql = "select step1.sendtask,step1.receivetask,step1.limitdate,"
                + "step1.listid,step1.sendUser,step1.receive,step1.sendTime,step1.workflowid,step1.backdate"
                + " from " + TableProcessStepName + " step1"
                + " where step1.listid in(" + listids + ")"
                + (type == 2 ? " and (step1.receive in(" + useridstr + ") or step1.sendUser in(" + useridstr + "))" : "")
                + " order by step1.workflowid,step1.listid,step1.step";
        String[][] values = queryRowAndCol(sql);
        int len = values == null ? 0 : values.length;
        if (len > 0) {
            String firstSetLimitdate = null;//发文任务的第一个限办时间（如果发送任务为同一个）
            int firstSetLimitdateTask = -1;//为发送任务的第一个限办时间所在的发送任务ID
            String firstSetLimitSendDate = null;//第一个设定限办时间的操作时间
            int firstSetLimitdateUser = -1;//第一个设定限办时间的用户
            int firstSetLimitdateReceiveTask = -1;//第一个设定限办时间所在的发送任务中发给谁的
            int firstSetLimitdateReceiveUser = -1;
            int beforlistid = -1;
            int beforworkflowid = -1;
            for (int i = 0; i < len; i++) {
                int workflowId = IncString.formatInt(values[i][7]);
                int listid = IncString.formatInt(values[i][3]);
                int sendtask = IncString.formatInt(values[i][0]);
                int receivetask = IncString.formatInt(values[i][1]);
                String limitdate = IncString.formatNull(values[i][2]).trim();
                int sendUser = IncString.formatInt(values[i][4]);
                int receiveUser = IncString.formatInt(values[i][5]);
                String sendTime = IncString.formatNull(values[i][6]);
                String backdate = IncString.formatNull(values[i][8]);//接收时间
                if (type == 2) {
                    if (!limitdate.equals("")) {
                        // A limit on a step sent by the subject marks the document with 2; its
                        // mark is then no longer 0, so the overdue tests skip it for the remaining
                        // rows.
                        if (("," + useridstr + ",").indexOf("," + sendUser + ",") != -1) {
                            limitHash.set(listid + ".isyuqi", "2");//为我发送给其他人的数据
                        } else {
                            if (isEmpty(backdate)) {
                                backdate = currdate + " 00:00";
                            }
                            // Overdue means the return time, or today at 00:00 if not returned, is
                            // later as text than the limit day at 24:00. A return at "2012-03-06
                            // 09:15" against limit "2012-03-05" is compared with "2012-03-05
                            // 24:00" and is late; "2012-03-05 18:00" is not. Each document is
                            // counted once.
                            if (limitHash.get(listid + ".isyuqi", 0) == 0
                                    && backdate.compareTo(limitdate + " 24:00") > 0) {
                                //超过限办时间
                                limitHash.set(listid + ".isyuqi", "1");
                                limitHash.set(listid + ".gwlist", gwlistTab);
                                limitHash.set("all." + type + ".yuqicount",
                                        String.valueOf(limitHash.get("all." + type + ".yuqicount", 0) + 1));
                                limitHash.set(workflowId + "." + type + ".yuqicount",
                                        String.valueOf(limitHash.get(workflowId + "."
                                                + type + ".yuqicount", 0) + 1));
                                // The id lists start empty and grow with a leading comma, e.g.
                                // ",2849,2923", the same shape gwids takes in getDealFileTjGWList.
                                limitHash.set("all." + type + ".yuqigwids", limitHash.get("all." + type + ".yuqigwids") + "," + listid);
                                limitHash.set(workflowId + "." + type + ".yuqigwids", limitHash.get(workflowId + "." + type + ".yuqigwids") + "," + listid);
                            }
                        }
                    }
                } else if (type == 1) {
                    // For type 1 each document's steps are scanned to find the first send task
                    // that set a limit date; when the next document starts, the previous one is
                    // judged. It is overdue when today is after the limit day and the receive task
                    // of its last step differs from that send task.
                    if (beforlistid != listid) {//新的gwid
                        if (beforlistid > 0) {//有前一个gw数据
                            if (!isEmpty(firstSetLimitdate)) {
                                //前一个发送设定过限办时间
                                int _beforReceiveTask = IncString.formatInt(values[i - 1][1]);
                                // Today and the limit date are compared as text: "2012-03-06" is
                                // after "2012-03-05", while the limit day itself does not count as
                                // late.
                                if (_beforReceiveTask != firstSetLimitdateTask && currdate.compareTo(firstSetLimitdate) > 0) {//前一次发送设定过限办时间,且超时
                                    limitHash.set(beforlistid + ".isyuqi", "1");
                                    limitHash.set(beforlistid + ".gwlist", gwlistTab);
                                    limitHash.set("all." + type + ".yuqicount",
                                            String.valueOf(limitHash.get("all." + type + ".yuqicount", 0) + 1));
                                    limitHash.set(beforworkflowid + "." + type + ".yuqicount",
                                            String.valueOf(limitHash.get(beforworkflowid + "."
                                                    + type + ".yuqicount", 0) + 1));
                                    limitHash.set("all." + type + ".yuqigwids",
                                            limitHash.get("all." + type + ".yuqigwids") + "," + beforlistid);
                                    limitHash.set(beforworkflowid + "." + type + ".yuqigwids", limitHash.get(beforworkflowid + "." + type + ".yuqigwids") + "," + beforlistid);
                                }
                            }
                        }
                        beforworkflowid = workflowId;
                        beforlistid = listid;
                        firstSetLimitdate = null;//发文任务的第一个限办时间（如果发送任务为同一个）
                        firstSetLimitdateTask = -1;
                        firstSetLimitSendDate = null;
                        firstSetLimitdateUser = -1;
                        firstSetLimitdateReceiveTask = -1;
                        firstSetLimitdateReceiveUser = -1;
                    }
                    if (!limitdate.equals("")) {
                        // 记录第一个设定限办时间的发送任务
                        if (firstSetLimitdate == null || firstSetLimitdateTask == sendtask) {
                            // A later limited row from the same send task replaces the tracked
                            // values, so the last such row of that task wins; rows from other send
                            // tasks cannot replace it once set.
                            firstSetLimitdate = limitdate;//发文任务的第一个限办时间
                            firstSetLimitdateTask = sendtask;//发送任务的第一个限办时间所在的发送任务ID
                            firstSetLimitSendDate = sendTime;
                            firstSetLimitdateUser = sendUser;
                            firstSetLimitdateReceiveTask = receivetask;
                            firstSetLimitdateReceiveUser = receiveUser;
                        }
                    } else if (firstSetLimitdateTask != -1) {
                        // A row of the tracked send task without a limit clears the tracking, so
                        // that document is not judged overdue unless a later step sets a new
                        // limit.
                        if (firstSetLimitdateTask == sendtask) {
                            //如果当前设置无限办时间，则清空以前的统计
                            firstSetLimitdate = null;//发文任务的第一个限办时间（如果发送任务为同一个）
                            firstSetLimitdateTask = -1;
                            beforlistid = listid;
                            firstSetLimitdate = null;//发文任务的第一个限办时间（如果发送任务为同一个）
                            firstSetLimitdateTask = -1;
                            firstSetLimitSendDate = null;
                            firstSetLimitdateUser = -1;
                            firstSetLimitdateReceiveTask = -1;
                            firstSetLimitdateReceiveUser = -1;
                        }
                    }
                    // The last row never sees a change of document, so the current document is
                    // judged here, using the current row's receive task.
                    if (i == len - 1) {//最后一条记录单独判断
                        if (!isEmpty(firstSetLimitdate)) {
                            int _beforReceiveTask = receivetask;//当前执行者在的接受任务
                            if (_beforReceiveTask != firstSetLimitdateTask && currdate.compareTo(firstSetLimitdate) > 0) {//设定过限办时间,且超时
                                limitHash.set(beforlistid + ".isyuqi", "1");
                                limitHash.set(beforlistid + ".gwlist", gwlistTab);
                                limitHash.set("all." + type + ".yuqicount",
                                        String.valueOf(limitHash.get("all." + type + ".yuqicount", 0) + 1));
                                limitHash.set(beforworkflowid + "." + type + ".yuqicount",
                                        String.valueOf(limitHash.get(beforworkflowid + "."
                                                + type + ".yuqicount", 0) + 1));
                                limitHash.set("all." + type + ".yuqigwids",
                                        limitHash.get("all." + type + ".yuqigwids") + "," + beforlistid);
                                limitHash.set(beforworkflowid + "." + type + ".yuqigwids", limitHash.get(beforworkflowid + "." + type + ".yuqigwids") + "," + beforlistid);
                            }
                        }
                    }
                }
            }
        }
        // Type 2 also checks level-1 copy records of the user set that carry a limit: the deletion
        // time, or today at 00:00 when not deleted, is compared with the limit day at 24:00, and
        // only documents not yet marked are counted.
        if (type == 2) {
            //抄送记录中的限办时间
            sql = "select workflowid,gwid,deletedate,limitdate from copytrace"
                    + gwNd + " where gwid in(" + listids
                    + ") and userid in(" + useridstr + ") and levelflag=1 and (limitdate is not null and limitdate>'0')";
            values = queryRowAndCol(sql);
            len = values == null ? 0 : values.length;
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    int workflowId = IncString.formatInt(values[i][0]);
                    int listid = IncString.formatInt(values[i][1]);
                    String deletedate = IncString.formatNull(values[i][2]).trim();
                    String limitdate = IncString.formatNull(values[i][3]).trim();
                    if (!limitdate.equals("")) {
                        if (isEmpty(deletedate)) {
                            deletedate = currdate + " 00:00";
                        }
                        if (limitHash.get(listid + ".isyuqi", 0) == 0
                                && deletedate.compareTo(limitdate + " 24:00") > 0) {
                            limitHash.set(listid + ".isyuqi", "1");
                            limitHash.set(listid + ".gwlist", gwlistTab);
                            limitHash.set("all." + type + ".yuqicount",
                                    String.valueOf(limitHash.get("all." + type + ".yuqicount", 0) + 1));
                            limitHash.set(workflowId + "." + type + ".yuqicount",
                                    String.valueOf(limitHash.get(workflowId + "."
                                            + type + ".yuqicount", 0) + 1));
                            limitHash.set("all." + type + ".yuqigwids",
                                    limitHash.get("all." + type + ".yuqigwids") + "," + listid);
                            limitHash.set(workflowId + "." + type + ".yuqigwids",
                                    limitHash.get(workflowId + "." + type + ".yuqigwids") + "," + listid);
                        }
                    }
                }
            }
        }
    }

    /**
     * 机构返回其下的部门，部门返回其及子部门下的人员
     *
     * @param deptId 部门或机构的ID
     * @return {id,name}
     */
    public String[][] getChildObjects(int deptId) {

        String[][] useridArry = null;
        // For a company, the departments from getCompanyDepts are returned with their columns 1
        // and 3 copied into columns 0 and 1; callers use column 0 as ids in in() lists.
        if (this.orgnization.isCompany(deptId)) {
            String[][] values = this.orgnization.getCompanyDepts(deptId);
            int valuesLen = values == null ? 0 : values.length;
            useridArry = new String[valuesLen][2];
            for (int i = 0; i < valuesLen; i++) {
                useridArry[i][0] = values[i][1];
                useridArry[i][1] = values[i][3];
            }
        } else {
            //deptid，包含下面的子部门的
            String depthierarchy = querySingleData("select hierarchy from " + tab.get("DeptInfo", "RunAdmin")
                    + " where id=" + deptId);
            // For a department, users are selected whose department's hierarchy starts with this
            // department's hierarchy, which takes in all sub-departments; rows are ordered by
            // department and tabindex.
            useridArry = queryRowAndCol("select id,name from " + tab.get("UserInfo", "RunAdmin")
                    + " where dept_id in(select id from " + tab.get("DeptInfo", "RunAdmin") + " where hierarchy like '"
                    + depthierarchy
                    + "%')" + " order by dept_id,tabindex");
        }
        return useridArry;
    }

    /**
     * Lists the departments and organisations a user may take statistics for: those where the user
     * is a manager with a positive dept_id, or is the source of a DeptGWManager or OrgGWManager
     * permission mapping, excluding rows with superior_id -9. Each row is {id, name, isorg}, isorg
     * being 1 when state is sysOrganization. The same two permission names are the prefixes
     * getSearchFileList parses in mode 0.
     */
    public String[][] getGWTJDeptArry(int userId) {
        String sql = "select d.id,d.name,(case when d.state='" + "sysOrganization" + "' then 1 else 0 end) as isorg from "
                + tab.get("DeptInfo", "RunAdmin") + " d"
                + " left join(select dept_id from " + tab.get("ManagerOfDept", "RunAdmin")
                + " where user_id="
                + userId + " and dept_id>0)m on m.dept_id=d.id"
                + " left join(select targetId from PermitMapping where (permitname='" + "DeptGWManager" + "' "
                + " or permitname='" + "OrgGWManager" + "') "
                + "and sourceId=" + userId
                + ")p on p.targetId=d.id"
                + " where superior_id!=-9 and (m.dept_id is not null or p.targetId is not null)";
        return queryRowAndCol(sql);
    }

    /**
     * Whitespace-only strings count as empty, so a date of "  " adds no filter.
     */
    public boolean isEmpty(String str) {
        return (str == null || str.trim().equals(""));
    }

    /**
     * 根据任务列表数组的表中控件映射列进行分组，如果没有配置映射列则不分组
     *
     * @param todoList 二维数组，列下标(begin from 0)：0 wf_id 1 wf_name 2 gw_id 3 title
     *                 4 actorid 5 senderid 6 用户名 7 sendtime 8 sortnum 9 year
     * @param rootRealPath 当前根目录的绝对路径
     * @return 返回分组信息
     *         wf_id.wfoffset 模板在数组中的起始下标
     *         wf_id.groupmapping 分组映射列
     *         i.offset 下标i处的分组标题html
     *         此方法处理完毕后，传递进来的二维数组已按分组信息排序
     */
    public MyHash groupGWData(String[][] todoList, String rootRealPath) {
        String[][] cacheArray = null;
        int todoLen = todoList == null ? 0 : todoList.length;
        // An empty or null list returns null, not an empty hash.
        if (todoLen == 0)
            return null;

        // 模板类别排序 升序
        Arrays.sort(todoList, new Comparator() {

            // Rows are ordered by workflow id ascending so each workflow occupies one contiguous
            // range; the offsets recorded below depend on this.
            public int compare(Object o1, Object o2) {
                int wf_id1 = IncString.formatInt(((String[]) o1)[0]);
                int wf_id2 = IncString.formatInt(((String[]) o2)[0]);
                return (wf_id1 - wf_id2);
            }
        });

        MyHash hash = new MyHash();
        int beforewfid = -1;
        String wfids = null;
        String gwids = "";
        String years = "";
        // One pass records, for each workflow, the index of its first row and a heading div at
        // that index, and gathers every document id and each distinct year. Rows with workflow ids
        // 3,3,7 give 3.wfoffset=0, 7.wfoffset=2 and wfids "3,7".
        for (int i = 0; i < todoLen; i++) {
            int wf_id = IncString.formatInt(todoList[i][0]);
            String wf_name = todoList[i][1];
            int gw_id = IncString.formatInt(todoList[i][2]);
            String gw_title = todoList[i][3];
            String gw_actorid = todoList[i][4];
            String gw_senderid = todoList[i][5];
            String u_name = todoList[i][6];
            String gw_sendtime = todoList[i][7];
            int gw_sortnum = IncString.formatInt(todoList[i][8]);
            int gw_year = IncString.formatInt(todoList[i][9]);
            gwids += "," + gw_id;
            if (("," + years + ",").indexOf("," + gw_year + ",") == -1) {
                years += "," + gw_year;
            }
            if (beforewfid == -1) {
                beforewfid = wf_id;
                hash.set(wf_id + ".wfoffset", String.valueOf(i));
                hash.set(i + ".offset",
                        "<div class='grouplabel1' >&gt;&gt;"
                                + wf_name + "</div>");
                wfids = String.valueOf(wf_id);
            } else if (beforewfid != wf_id) {
                beforewfid = wf_id;
                hash.set(wf_id + ".wfoffset", String.valueOf(i));
                hash.set(i + ".offset",
                        "<div class='grouplabel1' >&gt;&gt;"
                                + wf_name + "</div>");
                wfids += "," + wf_id;
            }
        }

        // Same database-specific text conversion of the control value as in getSearchFileList.
        String controlvalue = "'未知列'";
        if (PoolConfig.currentDBType == 2) {
            controlvalue = "convert(varchar(1000),controlvalue)";
        } else if (PoolConfig.currentDBType == 1) {
            controlvalue = "to_char(controlvalue)";
        }
        MyHash controlhash = new MyHash();
        String[] ndArry = Md5.split(years, ",");
        int ndArryLen = ndArry.length;
        // Control values of every listed document are read from each year's browse table, only
        // where snlist is 0, and stored under <gwid>.<controlname> ignoring case.
        for (int k = 0; k < ndArryLen; k++) {
            String sql = "select listid,controlname," + controlvalue
                    + ",writetime from GWBROWSESHOT_" + ndArry[k] + " where listid in("
                    + gwids.substring(1) + ") and snlist=0";
            String[][] value = queryRowAndCol(sql);
            int len = value == null ? 0 : value.length;
            for (int i = 0; i < len; i++) {
                controlhash.setIgnoreCase(value[i][0] + "." + value[i][1], value[i][2]);
            }
        }

        String[] wfidArry = Md5.split(wfids, ",");
        int wfcount = wfidArry.length;
        for (int i = 0; i < wfcount; i++) {
            int wf_id = IncString.formatInt(wfidArry[i]);

            int wfoffset = hash.get(wf_id + ".wfoffset", -1);
            int begin = wfoffset;
            int end = -1;
            // With a single workflow its heading is cleared, so only group headings show;
            // otherwise the slice ends where the next workflow's rows begin, or at the end of the
            // list for the last workflow.
            if (wfcount == 1) {
                hash.set(wfoffset + ".offset", "");
                end = todoLen;
            } else if (i < wfcount - 1) {

                end = hash.get(wfidArry[i + 1] + ".wfoffset",
                        -1);
            } else {
                end = todoLen;
            }
            int copylen = end - begin;
            String[][] temp = new String[copylen][0];
            System.arraycopy(todoList, begin, temp, 0, copylen);
            FormatUtil fu = new FormatUtil(pool,
                    String.valueOf(wf_id), rootRealPath);
            // FormatUtil gives this workflow's field mapping; the mapping entry names the control
            // used for grouping, and an empty value leaves the slice in its order from the first
            // sort.
            MyHash mappingResultHash = fu.getGwMappingHash(controlhash);
            final MyHash controlvalues = controlhash;
            final String mapping = mappingResultHash
                    .get("公文类别.mapping");// 以需要进行索引的mapping值为标准
            if (!mapping.equals("")) {
                hash.set(wf_id + ".groupmapping",
                        mapping);
                // Within a workflow, rows are sorted by the mapped control value in descending
                // text order; a blank value is compared as "aaaa" instead of as an empty string.
                Arrays.sort(temp, new Comparator() {

                    public int compare(Object o1, Object o2) {
                        int gw_id1 = IncString.formatInt(((String[]) o1)[2]);
                        int gw_id2 = IncString.formatInt(((String[]) o2)[2]);
                        String groupval1 = controlvalues.get(gw_id1
                                + "." + mapping);
                        String groupval2 = controlvalues.get(gw_id2
                                + "." + mapping);
                        if (groupval1.trim().equals("")) {
                            groupval1 = "aaaa";
                        }
                        if (groupval2.trim().equals("")) {
                            groupval2 = "aaaa";
                        }
                        return groupval2.compareTo(groupval1);
                    }
                });
            }
            cacheArray = IncString.copyArray(cacheArray, temp);
        }

        String beforgroupval = null;// 分组后，设定索引值时记录上次设定的值
        // 对已经排好序的二维数组todoList，根据mapping值设置分组的界面索引
        for (int i = 0; i < todoLen; i++) {
            todoList[i] = cacheArray[i];// 记录每行数据修改后的值
            int wf_id = IncString.formatInt(todoList[i][0]);
            int gw_id = IncString.formatInt(todoList[i][2]);
            // For a workflow with a mapping, a group heading is appended to the row's offset HTML
            // whenever the group value differs from the previous row's; a blank value shows as a
            // fixed placeholder. The heading uses class grouplabel2 when several workflows are
            // shown, under the workflow heading, and grouplabel1 otherwise, and the value is
            // HTML-encoded.
            String mapping = hash.get(wf_id + ".groupmapping");
            if (!mapping.equals("")) {
                String groupval = controlhash.get(gw_id + "." + mapping);
                if (groupval.trim().equals("")) {
                    groupval = "未知";
                }
                if (beforgroupval == null || !beforgroupval.equals(groupval)) {
                    beforgroupval = groupval;
                    hash.set(i + ".offset",
                            hash.get(i + ".offset")
                                    + "<div class='grouplabel"
                                    + (wfcount > 1 ? "2" : "1") + "' >"
                                    + Parm.htmlEncode(groupval) + "</div>");
                }
            }
        }
        // The hash holds <wf_id>.wfoffset, <wf_id>.groupmapping and <index>.offset heading HTML
        // for display.
        return hash;
    }

}
