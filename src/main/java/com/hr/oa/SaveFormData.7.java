package com.hr.oa;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.UserVar;
import com.hr.data.Session_Bean;
import com.hr.table.Constants;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.TableIndex;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SaveFormData extends HrDB
{
    // 当前任务ID
    private int _$3745 = -1;
    // 流程ID
    private int _$3747 = -1;
    // 角色ID
    private int _$3748 = -1;
    // 发送人ID
    private int _$3749 = -1;
    // 公文ID
    private int _$3750 = -1;
    // 表单ID
    private int _$3753 = -1;
    // 步骤
    private int _$3754 = -1;
    // 公文名称
    private String _$3755 = null;
    // 当前sortnum
    private int _$3757 = -1;

    // 当前处理人ID
    private int _$3758 = -1;
    /**
     * Starts as the current year; _$3939 replaces it with the document's year before uploading the
     * countersign text.
     */
    public int gwStartNd = IncString
                           .formatInt(Md5.date("yyyy"));
    List gwlistModifyInfo = new ArrayList();
    int actiontotaskid = -2;
    int actionid = -2;
    int clerkid = -2;
    String tempsqlbt = "";
    String localfilename = "";
    String nowtime = getNowDayStr();
    String []gwInfo = null;
    int levelflag = 1;
    String limitdate = "";
    String filenumber = "";
    int deptId_sess = -1;
    int orgId_sess = -1;

    /**
     * Sends the document from the current row to every id in rClerkids. With forceNew, each
     * receiver takes its task id from userid2ActionId; otherwise all of them share actiontotaskid.
     */
    private void _$3876(HttpServletRequest request, String rClerkids[],
                                 MyHash userid2ActionId,
                                 boolean forceNew, boolean isinSaveTemp) throws
            Exception
    {
        // A null array and an empty array both end here, before any table is created or any row is
        // written.
        int rClerkidsLen = rClerkids == null ? 0 : rClerkids.length;
        if (rClerkidsLen == 0)
        {
            // 收件人为空,不用往下进行;
            return;
        }

        String yearnd = getGwYear("GWLIST");
        String TableShotName = "GWBROWSESHOT_" + yearnd;
        String TableProcessName = "GWPROCESS_" + _$3747 + "_" +
                                  yearnd;
        CreateTab(TableProcessName, "PROCESS");
        CreateTab(TableShotName, "SNAPSHOT");

        if (_$3757 > 0)
        {
            if (rClerkidsLen > 1)
            {
                throw new Exception("并行往后再办理不支持多个接收人员！");
            }
            //当前处理人为公司时不保存表单数据
            int curDbActorid = IncString.formatInt(gwInfo[0]);
            // Only actor ids from 1 to 9999 are checked. If the actor is a company, the form is
            // not saved even when isinSaveTemp was requested.
            if (curDbActorid > 0 && curDbActorid < 10000)
            {
                OrgnizationImpl orgop = new OrgnizationImpl(pool);
                if (orgop.isCompany(curDbActorid))
                {
                    isinSaveTemp = false;
                }
            }
        }

        if (isinSaveTemp)
        {
            // sortnum 0 is the start row. actionid flips sign, tempsqlbt adds a step increment,
            // and clerkid holds the sender only while this save runs.
            if (_$3757 == 0)
            {
                actionid = -actionid; //当前动作
                clerkid = _$3749;
                tempsqlbt = tempsqlbt + ",step=step+1";
                if (_$3750 == 0)
                {
                    _$3905(request);
                }
                //处理表单数据
                _$3905(request);
                _$4088(request, TableProcessName,
                                     TableShotName);
                clerkid = -2;
            }
            else
            {
                _$3905(request);
            }
        }

        actionid = 17; //下接任务
        //取出当前环节的步骤数
        String v = "select max(sortnum) as msn from gwlist where workflowid=" +
                   _$3747 + " and id=" + _$3750;
        String sVar = querySingleData("msn", v);
        int msn = 0;
        if (sVar == null)
        {
            msn = 0;
        }
        else
        {
            msn = IncString
                  .formatInt(sVar);
        }

        int cstep = 0, cstartorid = 0;
        String cstarttime = "", ctitle ="", cyear = "";
        String dbchandler = null;
        v = "select step,startorid,starttime,title,year as year1,handler from gwlist where workflowid=" + _$3747 + " and id=" + _$3750 +
            " and sortnum=" + _$3757 + " and actorid=" + _$3758;
        String[] rArray = queryLine(v);
        // A missing current row means the document has ended. The exception is thrown before any
        // receiver row or trace record is written.
        if (rArray == null || rArray[0] == null)
        {
            throw new Exception("该公文已经结束,不允许再发送!!! ");
        }

        cstep = IncString
                .formatInt(rArray[0].toString());

        // A step below 1 is stored as 1, so new rows never carry step 0.
        if(cstep < 1) cstep = 1;
        cstartorid = IncString
                     .formatInt(rArray[1].toString());
        cstarttime = rArray[2].toString();
        ctitle = rArray[3].toString();
        cyear = rArray[4].toString();
        // The handler is read only for the start row. For parallel branches dbchandler stays null
        // when it reaches signHaveDown.
        if (_$3757 <= 0)
        {
            dbchandler = rArray[5].toString();
        }
        // The trace table is named from the row's own year, not from the year getGwYear returned
        // above.
        String processTab = "GWPROCESS_" + _$3747 + "_" + cyear;
        String traceTab = "copyTrace" + cyear;
        String steptask_sql = "", steptask = "";
        int sortnum = msn;
        int cid = 0;
        String huiqianIDs = "";
        int thisActiontotaskid = -1;
        if (!forceNew)
        {
            thisActiontotaskid = actiontotaskid;
        }
        GroupManager gm = null;
        TableIndex ind = new TableIndex(pool);
        // Task name and dealtype are cached per task id, so receivers on the same task query only
        // once.
        MyHash cacheHash = new MyHash();
        for (int j = 0; j < rClerkidsLen; j++)
        {
            cid = IncString
                  .formatInt(rClerkids[j]);
            if (forceNew)
            {
                //得到实际的任务环节ID
                thisActiontotaskid = IncString.formatInt(userid2ActionId.get(cid + ""));
                String taskname = cacheHash.get(thisActiontotaskid + ".name");
                int filedealtype = cacheHash.get(thisActiontotaskid + ".filedealtype", 0);
                if (taskname.equals(""))
                {
                    String sql_task = "select name from task where workflowid=" + _$3747 + " and id=" +
                                  _$3745;
                    // The left join keeps the task name when no WFRoleForm row exists. If the task
                    // row itself is missing, the name of the current task _$3745 is used.
                    String sql_task1 = "select t.name,w.dealtype from task t left join(select roleid,by11 as dealtype from WFRoleForm where workflowid=" +
                                      _$3747 + " and roleid=" + actiontotaskid + ") w on w.roleid=t.id" +
                                      " where t.workflowid=" + _$3747 + " and t.id=" + thisActiontotaskid;

                    String[][] _vals = queryRowAndCol(sql_task1);
                    int _valsLen = _vals == null ? 0 : _vals.length;
                    if (_valsLen > 0)
                    {
                        taskname = _vals[0][0];
                        filedealtype = IncString.formatNull(_vals[0][1], 0);
                    }
                    else
                    {
                        taskname = IncString.formatNull(querySingleData(sql_task));
                    }
                    cacheHash.set(thisActiontotaskid + ".name", taskname);
                    cacheHash.set(thisActiontotaskid + ".filedealtype", filedealtype + "");
                }
                // levelflag is a field and nothing here sets it back to 1. One read-type target
                // (dealtype 3, or 0 with 阅 in the task name) lowers it for every later receiver.
                if (filedealtype == 3 || (filedealtype == 0 && taskname.indexOf("阅") != -1))
                {
                    levelflag = 0;
                }
            }

            String receiveIds[] = new String[]{};
            // Ids from 1000000 upward are groups. Members with ids of 0 or below are dropped, and
            // a null or empty group yields no receivers.
            if (cid >= 1000000)
            {
                //根据用户组取用户集合;
                if (gm == null)
                {
                    gm = new GroupManager(pool);
                }
                String users[] = gm.getAllUsers(cid);
                if (users != null)
                {
                    String userstr = "";
                    for (int n = 0; n < users.length; n++)
                    {
                        if (IncString
                            .formatInt(users[n]) > 0)
                        {
                            userstr = userstr + "," + users[n];
                        }
                    }
                    if (!userstr.equals(""))
                    {
                        userstr = userstr.substring(1);
                        receiveIds = Md5.split(userstr,
                                ",");
                    }
                }
            }
            else
            {
                receiveIds = new String[]
                             {
                             cid + ""};
            }

            for (int k = 0; k < receiveIds.length; k++)
            {
                cid = IncString
                      .formatInt(receiveIds[k]);
                // sortnum grows once per expanded user, even when no row is inserted, so skipped
                // receivers leave gaps. For example, msn 5 and three users give 6, 7 and 8.
                sortnum = sortnum + 1;
                // This runs before the cid > 0 check, so non-positive ids reach it too.
                signHaveTask(cid);
                if (cid > 0)
                {
                    huiqianIDs = huiqianIDs + "," + cid;
                }
                //流程表中存在发送人与接收人都相同的部分,所以判断条件,避免重复;
                boolean addnew = false;
                //更改gwlist的步骤号
                int sendSortnum = _$3757;
                // A parallel branch rewrites its existing row at _$3757 in place. sendSortnum
                // becomes the lsh of the branch's trace record; if none is found, the branch
                // counts as ended.
                if (_$3757 > 0)
                {
                    sortnum = _$3757;
                    //查找当前并行在traceTab中的记录
                    String _vv = "select lsh from " + traceTab + " where workflowid=" +
                                 _$3747 + " and gwid=" + _$3750 +
                                 " and UserId=" + _$3758 + " and by2='" +
                                 _$3757 + "' and by1=18 and step=" + _$3754 +
                                 " and (deleteDate is null or deleteDate<'0')";
                    sendSortnum = IncString.formatInt(querySingleData(_vv));
                    if (sendSortnum < 1)
                    {
                        Log.error("并行往后再办理没有找到当前并行在traceTab中的信息:" + _vv);
                        throw new Exception("该公文已经结束,不允许再发送2!!! ");
                    }

                    _vv = "update GWLIST set senderid=" + _$3749 +
                          ",actorid=" + cid + ",receivedate='',limitdate='" + sqlText(limitdate) + "',sendtime='" + nowtime +
                          "'"
                             + " where workflowid=" + _$3747 + " and id=" + _$3750 +
                             " and sortnum=" +
                          _$3757 + " and actorid=" + _$3758;
                    ExecSql(_vv);
                    addnew = true;
                }
                else
                {
                    // A receiver who already has a pending status-18 row for this document is
                    // skipped. That receiver gets no second gwlist row and no trace record.
                    v = "select startorid from gwlist where workflowid=" +
                        _$3747 + " and id=" + _$3750 + " and actorid=" + cid +
                        " and status=18";
                    if (querySingleData("startorid", v) == null)
                    {
                        v =
                           "insert into gwlist (workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year,handler,deptid,orgid,levelflag,limitdate,filenumber)values(" +
                           _$3747 + "," + _$3750 + "," + sortnum + "," +
                           cstep + "," + cstartorid + ",'" + sqlText(cstarttime) +
                           "'," + _$3749 + ",'" + nowtime + "'," +
                           cid + ",'" + sqlText(ctitle) + "'," +
                           thisActiontotaskid + ",18,'" + sqlText(cyear) + "','" +
                           "," + cid + ",'" + "," + deptId_sess + "," +
                           orgId_sess + "," + levelflag + ",'" + sqlText(limitdate) + "','" + sqlText(filenumber) + "'" + ")";
                        ExecSql(v);
                        addnew = true;
                        //workflowid,id,sortnum,handler,action,currenttaskid,dealtaskid
                        int[] intSign = { _$3747, _$3750, sortnum, clerkid, 18, thisActiontotaskid, -1};
                        gwlistModifyInfo.add(intSign);
                    }
                }

                if (addnew)
                {
                    int maxID = ind.getOkMaxID(traceTab, "RunOffice",
                            "lsh");
                    String sql = "insert into " + traceTab +
                                 "(lsh,workflowID,gwID,gwTitle,senderID,arriveDate,UserID,step,by1,by2) values(" +
                                 maxID + "," +
                                 _$3747 + "," + _$3750 + ",'" + sqlText(ctitle) +
                                 "'," + _$3749 + ",'" + getNowDayStr() +
                                 "'," + cid + "," + cstep + ",18,'" + sortnum +
                                 "')";
                    ExecSql(sql);

                    upTraceTabInfo(this, maxID, traceTab, sendSortnum, _$3745,
                                   thisActiontotaskid, limitdate, levelflag);

                    // In a parallel branch only one receiver passes the check above, so this break
                    // stops after the first member of an expanded group. Later members get no row.
                    if (sendSortnum > 0)
                    {
                        break;
                    }

                }
            }
        }
        // huiqianIDs starts with a comma, e.g. ",12,15". dbchandler is given a trailing comma,
        // e.g. "3,", before both are passed on.
        if (!huiqianIDs.equals(""))
        {
            if (dbchandler != null && !dbchandler.endsWith(","))
            {
                dbchandler = dbchandler + ",";
            }
            signHaveDown(dbchandler, huiqianIDs);
        }

    }

    /**
     * Fills the routing columns of one trace record. Any failure of the first update is handled by
     * adding those columns, plus by10 to by13, and then running the same update again.
     */
    public static void upTraceTabInfo(HrDB op, int traceLsh, String _traceTab,
                                      int _CurrentSortnum, int _CurrentTaskID, int _receiveTaskId, String limitdate, int levelflag)
    {
        String sql = null;
        try
        {
            sql =
                //执行下一环节时的sortnum
                "update " + _traceTab + " set sendSortnum=" +
                _CurrentSortnum +
                //执行下一环节时的TaskID
                ",sendTaskId=" + _CurrentTaskID + ",receiveTaskId=" +
                _receiveTaskId + ",limitdate='" + sqlText(limitdate) + "'" +
                ",levelflag=" + levelflag
                + " where lsh=" + traceLsh;

            op.myExec(sql);
        }
        catch (Exception ex)
        {
            String altersql = null;
            altersql = "alter table " + _traceTab + " add sendSortnum int";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add sendTaskId int";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add receiveTaskId int";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add limitdate varchar(30)";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add levelflag int";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add by10 varchar(100)";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add by11 varchar(50)";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add by12 int";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add by13 int";
            op.ExecSql(altersql);

            op.ExecSql(sql);
        }
    }

    /**
     * Completes a countersign step. The branch's trace records are marked deleted. If a parent
     * record exists, the row goes back to that record's user; otherwise the pending status-18 row
     * is removed.
     */
    private void _$3939(HttpServletRequest request, Session_Bean bean_sess)
    {

        actionid = 18; // 当前行为变成【会签完成】
        String[] rVar = null;
        String v = "select year as year1,senderid as senderid1 from gwlist where workflowid=" + _$3747 +
                   " and id=" + _$3750 + " and sortnum=" + _$3757;
        rVar = queryLine(v);
        String yearnd = rVar[0];
        int senderid = IncString.formatInt(rVar[1]);
        String update_sql = "";
        //处理进行中的公文
        if (IncString.formatInt(yearnd) != -1 && yearnd.length() == 4)
        {
            boolean copyqhzw = !UserVar.getbVal("NotAddZwWhenHuiQian"); //会签时是否添加会签正文
            String traceTab = "copyTrace" + yearnd;

            // c2 is the trace record whose lsh equals c1's sendSortnum. Its user becomes the new
            // actor, and its limitdate is restored.
            String _vv = "select c2.lsh,c1.senderID,c2.userId,c2.limitdate,c1.sendTaskId from " + traceTab + " c1" +
                        " left join(select lsh,userId,limitdate from " + traceTab + ") c2 on c2.lsh=c1.sendsortnum" +
                        " where c1.workflowid=" +
                         _$3747 + " and c1.gwid=" + _$3750 + " and c1.UserId=" + _$3758 + " and c1.by2='" +
                         _$3757 + "' and c1.by1=18 and c1.step=" + _$3754 +
                         " and (deleteDate is null or deleteDate<'0')";

            String _copyinfo[][] = queryRowAndCol(_vv);
            //删除会签提交的信息
            int copyinfoLen = _copyinfo == null ? 0 : _copyinfo.length;
            int parentCopyTraceLsh = 0;
            int newActorid = senderid;
            if (copyinfoLen > 0)
            {
                parentCopyTraceLsh = IncString.formatInt(_copyinfo[0][0]);
                newActorid = IncString
                             .formatInt(_copyinfo[0][2]);
                limitdate = _copyinfo[0][3];
                actiontotaskid = IncString
                                 .formatInt(_copyinfo[0][4]);
            }
            // This uses the same deleteDate condition as the select above, so the select has to
            // run first. After this update it would find no row.
            update_sql = "update " + traceTab + " set deleteDate='" +
                         Md5.date("yyyy-MM-dd HH:mm") +
                         "'"
                            + " where workflowid=" + _$3747 +
                            " and gwid=" + _$3750 +
                            " and UserId=" + _$3758 + " and by2='" + _$3757 +
                            "' and by1=18 and step=" + _$3754 + " and (deleteDate is null or deleteDate<'0')";
            ExecSql(update_sql);

            if (parentCopyTraceLsh > 0)
            {
                //回到会签完成的状态
                if (newActorid == -1)
                {
                    newActorid = senderid; //会签收件人;
                }
                update_sql = "update GWLIST set senderid=" + _$3749 + ",actorid=" + newActorid +
                             ",receivedate='',limitdate='" + sqlText(limitdate) + "',sendtime='" + nowtime + "'"
                             + " where workflowid=" + _$3747 +
                             " and id=" + _$3750 + " and sortnum=" + _$3757 +
                             " and actorid=" + _$3758;
                // Returning the row to the parent adds no countersign text attachment.
                copyqhzw = false;
            }
            else
            {
                update_sql = "delete from  gwlist where workflowid=" +
                             _$3747 + " and id=" + _$3750 + " and sortnum=" +
                             _$3757 + " and status=18";
            }
            ExecSql(update_sql);
            if (copyqhzw)
            {
                //查出在表单上该角色可写的字段和字段名
                String[][] CanWriteFields = _$4304();
                MyHash fieldToID = new MyHash();
                if (CanWriteFields != null)
                {
                    for (int i = 0; i < CanWriteFields.length; i++)
                    {
                        fieldToID.set(CanWriteFields[i][0],
                                      "true");
                    }
                }
                //会签正文
                if (fieldToID.getB("doccontent") == true)
                {
                    String gwfjtname = "GWFJ_" + yearnd;
                    String gwfj_name = _$3755 + "会签正文.doc";
                    // Actor ids below 1000 name the file after SqlSet.MyDept; other ids use the
                    // document name _$3755.
                    if (_$3758 < 1000)
                    {
                        gwfj_name = SqlSet.MyDept(_$3758, this) +
                                    "会签正文.doc";
                    }
                    String localfn = "##会签附件##";
                    String uploadFile = localfilename;
                    gwStartNd = IncString
                                .formatInt(yearnd);
                    fjUploadDeal(gwfjtname,
                                 uploadFile, gwfj_name, localfn, bean_sess);
                }
            }

            String TableShotName = "GWBROWSESHOT_" + yearnd;
            CreateTab(TableShotName, "SNAPSHOT");
            _$4312(request, TableShotName);
        }
        signHaveDown(null, null); //多方回签处理;

    } //_$3939

    /**
     * For each writable personaladviceN field, stores the person's advice and appends non-blank
     * advice to the matching departmentadviceN value. For example, existing "A" plus advice "B"
     * gives "A\r\nB".
     */
    private void _$4312(HttpServletRequest request, String  TableShotName)
    {
        String[][] CanWriteFields = _$4304();
        MyHash fieldToID = new MyHash();
        if (CanWriteFields != null)
        {
            for (int i = 0; i < CanWriteFields.length; i++)
            {
                fieldToID.set(CanWriteFields[i][0], CanWriteFields[i][1]);
            }
        }
        MyList ml = _$4314(CanWriteFields);
        String yearnd = _$4315(TableShotName);
        String[][] signArr = ml.getArr();
        String nowtime = getNowDayStr();
        if (signArr != null)
        {
            for (int kk = 0; kk < signArr.length; kk++)
            {
                String personAdviceField = signArr[kk][0];
                String pAdvice = IncString.formatNull(request.
                        getParameter(personAdviceField));
                int ctrid = IncString
                            .formatInt(fieldToID.get(personAdviceField));
                writePersonAdvice(_$3750, yearnd, personAdviceField, ctrid, pAdvice,
                                  nowtime);
                String deptAdviceField = IncString.formatNull(signArr[kk][1]);
                // Blank advice is still passed to writePersonAdvice; only the department append is
                // skipped.
                if (pAdvice.trim().length() == 0)
                {
                    continue;
                }
                String sql_dd = "select controlvalue from " + TableShotName +
                                " where listid=" + _$3750 + " and workflowid=" +
                                _$3747 + " and controlname='" + sqlText(deptAdviceField) + "'";
                String curDeptAdvice = IncString.formatNull(querySingleData(sql_dd));
                if (curDeptAdvice.trim().length() > 0)
                {
                    curDeptAdvice = curDeptAdvice + "\r\n" + pAdvice;
                }
                else
                {
                    curDeptAdvice = pAdvice;
                }
                // Only an existing snapshot row is changed; with no matching row, the update
                // changes nothing.
                String sql = "update " + TableShotName +
                             " set controlvalue='" + curDeptAdvice.replace("'", "''") +
                             "' where workflowid=" +
                             _$3747 + " and listid=" + _$3750 + " and controlname='" +
                             sqlText(deptAdviceField) + "'";
                ExecSql(sql);
            }
        }
    } //_$4312

    /**
     * Doubles single quotes for a SQL string literal. Null is returned as null, which string
     * concatenation turns into the text "null".
     */
    private static String sqlText(String s)
    {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * Pairs each personaladvice control with its department field by suffix: 14 is the length of
     * "personaladvice", so "personaladvice2" maps to "departmentadvice2". Null or blank names are
     * skipped.
     */
    private MyList _$4314(String[][] CanWriteFields)
    {
        MyList mL = new MyList();
        for (int jj = 0; jj < CanWriteFields.length; jj++)
        {
            String tempControlName = CanWriteFields[jj][0];
            String tempControlID = CanWriteFields[jj][1];
            if (tempControlName == null || tempControlName.trim().length() == 0)
            {
                continue;
            }
            if (tempControlName.startsWith("personaladvice"))
            {
                String zonghe = "departmentadvice" +
                                tempControlName.substring(14);
                mL.set(tempControlName, zonghe);
            }
        }

        return mL;
    }

    /**
     * Controls of form _$3753 whose permission list has the ';'-separated entry "<roleid>,可写",
     * e.g. "7,可写" for role 7. Each row is [controlname, controlid].
     */
    private String[][] _$4304()
    {
        String strtofind = _$3748 + ",可写";
        String strtofind2 = "";
        String sql =
                "select controlname,       controlid from gwformpermit  where formid=" +
                _$3753 + "       and " +
                Constants.getLikeSql("permission", strtofind, ";");
        return queryRowAndCol(sql);
    }

    /**
     * Document id 0 is saved through _$4165. Otherwise tempsqlbt is applied to the start row;
     * "id=id" keeps the update valid when tempsqlbt is empty, and a non-empty tempsqlbt must begin
     * with a comma.
     */
    private void _$3905(HttpServletRequest request) throws Exception
    {
        String hisGWND = Md5.date("yyyy");
        if (_$3750 == 0)
        {
            try
            {
                _$4165(request, true);
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }
        else
        {
            String yearnd = getGwYear("GWLIST");
            String TableShotName = "GWBROWSESHOT_" + yearnd;
            String TableProcessName = "GWPROCESS_" + _$3747 + "_" +
                                      yearnd;
            CreateTab(TableProcessName, "PROCESS");
            CreateTab(TableShotName, "SNAPSHOT");
            hisGWND = yearnd;
            String sql = "update gwlist set id=id " + tempsqlbt +
                         " where workflowid=" + _$3747 + " and id=" + _$3750 +
                         " and sortnum=0";
            ExecSql(sql);
            _$4104(request, TableShotName);
        }
        // The CA signature is saved under the document's year, or under the current year for a new
        // document.
        if (UserVar.getbVal("isUseCASignInForm"))
        {
            saveCAsign(request, hisGWND);
        }
    }

} //SaveFormData
