/*
 * Reads document-workflow records and turns them into data, file paths, HTML and JavaScript for
 * the office pages. It parses colon-separated sign strings kept on the file table and finds a
 * document's current step across yearly gwlist tables. It builds the step history as HTML table
 * rows and the task list for the graphical flow view. It finds body and attachment files under
 * each configured base path and emits JavaScript that shows stored form values read-only. Nearly
 * every method builds SQL from table names made of a workflow id and a year, such as
 * GWPROCESS_<workflowid>_<year>, and runs it through a BaseDataOP that is either passed in or
 * built from a pool; no state is kept between calls.
 */
package com.hr.hrOA;

import com.hr.basic.UserVar;
import com.hr.oa.FormSpecail;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.wsda.ToArchive;

import java.io.File;
import java.io.IOException;

public class SqlSet2 {
    public static void main(String []args) {
      
    }
    
    /**
     * 得到公文签收信息，签收串格式如下： workflowid :listid :gwnd:step
     * 
     * @param nd
     * @param daLsh
     * @param op
     * @return
     */
    public static MyHash getGWSign2(int nd, int daLsh, BaseDataOP op) {
        // Stays null when getHighrunOAGwListTab1 returns null, which happens when the file row,
        // its sign or the matching gwlist row is missing.
        MyHash sign = null;

        String signStr = getHighrunOAGwListTab1(nd, daLsh, op);
        if (signStr != null) {
            // On success the string has at least four parts, workflowid:listid:year:step; for
            // example "12:345:2015:3" yields workflowid 12, listid 345 and gwlist "gwlist2015",
            // and the step part is not copied into the hash.
            String[] arr = Md5.splitOnly(signStr, ":");

            sign = new MyHash();
            sign.set("workflowid", arr[0]);
            sign.set("listid", arr[1]);
            sign.set("gwlist", "gwlist" + arr[2]); // 查找表
        }
        return sign;
    }

    /**
     * Parses a sign string without touching the database and returns null for null input or fewer
     * than three parts; "12:345:2015" yields workflowid 12, listid 345, gwlist "gwlist2015" and
     * gwnd 2015, and "12:345:2015:3" also sets gwlistTab to "3".
     */
    public static MyHash getGWSign(String signStr) {
        MyHash sign = null;

        if (signStr != null) {
            String[] arr = Md5.split(signStr, ":");

            if (arr != null && arr.length > 2) {
                sign = new MyHash();
                sign.set("workflowid", arr[0]);
                sign.set("listid", arr[1]);
                sign.set("gwlist", "gwlist" + arr[2]); // 查找表
                sign.set("gwnd", arr[2]);

                // Only exactly four parts set gwlistTab; five or more parts leave it unset while
                // the first three are still used.
                if (arr.length == 4) {
                    sign.set("gwlistTab", arr[3]); // 流程步骤表
                }

            }

        }

        return sign;
    }

    /**
     * Looks up the sign stored in jybz for the wjtm_<nd> row whose ldpsbz equals daLsh, finds the
     * year whose gwlist table holds that workflow entry, and returns the sign with the current
     * step appended, or null.
     */
    public static String getHighrunOAGwListTab1(int nd, int daLsh, BaseDataOP op) {
        String wjTab = tab.get("wjtm_" + nd, "runoffice");
        String sql = "select jybz from " + wjTab + " where ldpsbz='" + daLsh
                + "'";
        // The stored sign is expected as "workflowid:listid" or "workflowid:listid:year"; a
        // missing row gives null and the method returns null unchanged.
        String gwSign = op.querySingleData(sql);
        String GwListTab = "";
        String stepS = "";

        if(gwSign != null) {
            String[] arr = Md5.splitOnly(gwSign, ":");

            // A sign with fewer than two parts cannot name a list entry, so the result is null.
            if(arr != null && arr.length >= 2) {
                int i = arr.length;
                boolean isFinish = false;

                // Two parts means the year has not been recorded yet, so the yearly list tables
                // are searched.
                if(i==2) {

                    // 向前查找最近四个年度的流程表
                    for(int j=nd; j > nd - 4; j--) {
                        GwListTab = tab.get("gwlist" + j, "runOffice");
                        sql = "select step from " + GwListTab + " where id="
                               + arr[1] + " and workflowid=" + arr[0];
                        stepS = op.querySingleData(sql);

                        if(stepS != null) {
                            isFinish = true;
                            // The year is appended and written back to jybz before the step is
                            // added, so the stored sign becomes "workflowid:listid:year" and later
                            // calls take the else branch without searching; the step is never
                            // stored and is read again on each call.
                            gwSign += ":" + j; // 工作流程表年份
                            sql = "update " + wjTab + " set jybz='" + gwSign
                                    + "' where ldpsbz='" + daLsh + "'";
                            op.ExecSql(sql);
                            gwSign += ":" + stepS; // 当前流程
                            break;
                        }
                    }
                } else {
                    // With three or more parts the third is the year, so only that one gwlist
                    // table is queried.
                    GwListTab = tab.get("gwlist" + arr[2], "runOffice");
                    sql = "select step from " + GwListTab + " where id="
                           + arr[1] + " and workflowid=" + arr[0];
                    stepS = op.querySingleData(sql);

                    if(stepS != null) {
                        isFinish = true;
                    }

                    // A null step is appended here as well, but isFinish stays false, so the sign
                    // is dropped below.
                    gwSign += ":" + stepS;
                }

                // Reached with isFinish false when none of the four years matched or the named
                // year's table has no row; the caller then gets null.
                if(!isFinish) {
                    gwSign = null;
                }
            } else {
                gwSign = null;
            }
        }

        return gwSign;
    }

   
    
    /**
     * 取得表单内容
     * 
     * @param CurrentWorkflowID
     * @param read
     * @return
     */
    public static String getWFormBody(int CurrentWorkflowID, BaseDataOP read) {
        // Joins the form table to workflow on formid and returns the single formbody value of the
        // form used by the given workflow.
        return read.querySingleData("select f.formbody from " +
                tab.get("GWFORM", "runoffice") + " f,"
                + tab.get("workflow", "runoffice") + " w where f.id=w.formid and w.id=" +
                 CurrentWorkflowID);
    }
    
    /**
     * 显示处理流程---图形流程
     * 
     * @param p_actionstatus
     * @param CurrentTaskID
     * @param CurrentWorkflowID
     * @param CurrentListID
     * @param gwnd
     * @param pool - 动态链接池名
     */
    public static MyHash displayWorkflowGraphProcess(String p_actionstatus,
            int CurrentTaskID, int CurrentWorkflowID,
            int CurrentListID, int gwnd, 
            Object pool) {
        
       // The returned hash holds rowWorkflowXML and gwShowStep when a graph is defined for the
       // workflow, and only an "error" HTML message otherwise.
       BaseDataOP op2 = new BaseDataOP(pool);
       MyHash hash = new MyHash();
       
       //图形化流程:rowWorkflowXML
       String WORKFLOWXML_SQL = 
           "select * from "+tab.get("workflowgraph","runoffice") +
           " where workflowid="+CurrentWorkflowID;
              
       // Takes the workflowxml column out of the select * result; null means the workflow has no
       // graph row.
       String rowWorkflowXML = op2.querySingleData("workflowxml",WORKFLOWXML_SQL);
       if(rowWorkflowXML != null){
           rowWorkflowXML = rowWorkflowXML.trim();
           hash.set("rowWorkflowXML",rowWorkflowXML);
           String year = gwnd+"";
           // gwShowStep collects task ids, comma-separated, that the graph view must mark.
           String gwShowStep = ""; //必须显示的流程
           
           //实现步骤
           String TableProcessName = "GWPROCESS_"+CurrentWorkflowID+"_"+year;

           // When the process table for this workflow and year does not exist, the history is
           // skipped and the fallback below supplies the first task.
           if(op2.ifExistsTab(TableProcessName,"runoffice")){
              // Column indexes into rowProcess that follow the order of the select list below.
              int ACTORNAME   = 0;//处理人
              int WRITETIME   = 1;//写入时间
              int STEP        = 2;//执步
              int ACTIONSTATUS= 3;//对应操作编号(是ID)
              int T_ID        = 4;//任务ID

              // Sorting by step makes the collected task ids follow the order in which the steps
              // ran.
              String PROCESS_SQL =
                   " select tpn.controlvalue as actorname, tpn.writetime, tpn.step," +
                   " tpn.actionstatus, t.id as t_id " +
                   " from "+ tab.get(TableProcessName,"runoffice") +" tpn, " +
                   tab.get("task","runoffice")+" t "+
                   " where tpn.workflowid="+CurrentWorkflowID+
                   " and tpn.listid="+CurrentListID +
                   " and t.workflowid=tpn.workflowid "+
                   " and tpn.controlid=-1" + //指定是发送Actor
                   " and t.id=tpn.controlname "+
                   " order by tpn.step";

              String[][] rowProcess = op2.queryRowAndCol(PROCESS_SQL);
              // A null result counts as zero rows and leaves gwShowStep empty.
              int rowProcessLen = rowProcess == null ? 0 : rowProcess.length;
              
              if (rowProcess != null){
                  for (int i=0; i<rowProcessLen; i++) {

                      // The first id is added without a leading comma; sender rows for tasks 5, 7
                      // and 7 give "5,7,7", with repeats kept.
                      if(gwShowStep.trim().equals("")){
                          gwShowStep = IncString.formatNull(rowProcess[i][T_ID]);
                      }
                      else{
                          gwShowStep += ","+IncString.formatNull(rowProcess[i][T_ID]);
                      }
                  }
              }
           }
           
           //没有步骤的取"当前步、第一步"
           String rowTaskId = "";
           // With no history the workflow's firsttaskid is used, and "1" is used when that row is
           // missing.
           if(gwShowStep.trim().equals("")){
              String TASKID_SQL =
                   "select firsttaskid as t_id from "+ tab.get("workflow","runoffice") +
                   " where id="+CurrentWorkflowID;
        
              rowTaskId = op2.querySingleData("t_id",TASKID_SQL);
              if(rowTaskId==null){
                  gwShowStep = "1"; // step
              }
              else{
                  gwShowStep = rowTaskId; //taskid
              }
           }
           //显示当前步
           String gwlist = "gwlist" + gwnd;
           
           // Needs a non-null p_actionstatus; for "6", which displayProcess names as the end
           // action, the current task is not added.
           if( ! p_actionstatus.equals("6") ){
               
              String TASKID_SQL2 =
                   " select t.id as t_id "+ // 当前任务ID
                   " from "+ tab.get(gwlist,"runoffice") +" l, " +
                   tab.get("task","runoffice")+" t "+
                   " where l.workflowid= "+CurrentWorkflowID +
                   " and l.id= "+CurrentListID +
                   " and t.workflowid=l.workflowid"+
                   " and t.id= "+CurrentTaskID;
        
              // Yields CurrentTaskID only when the list row exists in gwlist<gwnd> and the task
              // belongs to the same workflow; it is appended even if the history already contains
              // it.
              String rowTaskId2 = op2.querySingleData(TASKID_SQL2);

              if(rowTaskId2 != null){
                  gwShowStep += ","+rowTaskId2;
              }
           }

           hash.set("gwShowStep",gwShowStep);
       }
       else{
           //如果为空，则没有定义
           hash.set("error","<center><br><br><br><font color='red'>" +
           		"没有定义图形流程 !</font></center>");
       }
       
       return hash;
    }


    /**
     * 查找公文正文文件所在路径
     * @param CurrentWorkflowID
     * @param CurrentListID
     * @param gwYear
     * @param step
     * @param pool
     * @return
     */
    public static String getDoc(int CurrentWorkflowID, int CurrentListID,
            int gwYear, int step, Object pool) {

        // The file name is the controlvalue stored for the doccontent control at the given step;
        // each base path is tried in turn, and the first one whose gwglfile/<year>/<name> exists
        // is returned, otherwise null.
        String fileName = null;
        BaseDataOP op = new BaseDataOP(pool);
        String[][] path = d.getAllGpk(op);
        
        // With no base path rows the method returns null before running any query.
        if(path==null || path.length<1) {
            return null;
        }
        
        String tpn = "GWPROCESS_"+CurrentWorkflowID+"_"+gwYear;

        String sql = "SELECT controlvalue FROM " +
                tab.get(tpn, "runoffice")
                + " WHERE (listid = " + CurrentListID + ") AND (step = " + step
                +
                ") AND (controlname = 'doccontent')";
        // Null when no doccontent value was saved for this list entry and step.
        String fn = op.querySingleData(sql);

        if(fn==null) {
            return null;
        }

        for(int j = 0; j < path.length; j++) {
            String tempPath = path[j][0];
            // baseDir is the yearly directory, and the file must resolve inside it.
            String baseDir = d.addPath(tempPath, "gwglfile" + d.fgh() + gwYear);
            tempPath = d.addPath(tempPath, "gwglfile" + d.fgh() +
                    gwYear + d.fgh() + fn);
            // A stored name that leaves the yearly directory, such as one starting with "../",
            // skips this base path instead of failing.
            if(!isWithinDir(baseDir, tempPath)) {
                continue;
            }
            File f = new File(tempPath);

            // Stops at the first existing file, so the row order of the base paths decides which
            // copy wins.
            if(f.exists()) {
                fileName = tempPath;
                break;
            }
        }
        return fileName;
    }

    /**
     * 查找公文附件所在路径
     * 
     * @param fn
     * @return
     */
    public static String downGwfj(String fn, int gwYear, Object pool) {
        // Works like getDoc, but the caller supplies the file name and the yearly directory is
        // gwfj/<year>; returns the first existing path or null.
        String fileName = null;
        BaseDataOP op = new BaseDataOP(pool);;
        String[][] path = d.getAllGpk(op);

        if(path==null || path.length<1) {
            return null;
        }

        for(int j = 0; j < path.length; j++) {
            String tempPath = path[j][0];
            String baseDir = d.addPath(tempPath, "gwfj" + d.fgh() + gwYear);
            // fn is joined as given, so any directory parts in it are resolved relative to the
            // yearly directory.
            tempPath = d.addPath(tempPath, "gwfj" + d.fgh() +
                    gwYear + d.fgh() + fn);
            // Names that resolve outside gwfj/<year> are skipped for this base path.
            if(!isWithinDir(baseDir, tempPath)) {
                continue;
            }
            File f = new File(tempPath);

            if(f.exists()) {
                fileName = tempPath;
                break;
            }
        }
        return fileName;
    }

    /**
     * Resolves both paths to canonical form, which removes "." and ".." parts, and checks that the
     * target lies strictly below the base; the added separator stops a base of /x/2015 from
     * matching /x/2015old/a, the base itself does not count as inside, and any IOException gives
     * false.
     */
    private static boolean isWithinDir(String baseDir, String target) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String file = new File(target).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * 查询公文附件列表
     * 
     * @return
     */
    public static String[][] getDaFj(int CurrentWorkflowID, int CurrentListID,
            int gwYear, BaseDataOP read) {
        // Uses delflag "n", so only attachment rows marked 'n' are listed.
        return getDaFj(CurrentWorkflowID, CurrentListID,
                gwYear, read, "n");
    }

    /**
     * Returns the rows of gwfj_<year> for this workflow and list entry whose delflag equals flag,
     * each holding indextab, serverfilename, localcname and timeflag in that order, or whatever
     * queryRowAndCol gives when nothing matches.
     */
    public static String[][] getDaFj(int CurrentWorkflowID, int CurrentListID,
            int gwYear, BaseDataOP read, String flag) {
        String sql = "";
        String rArray[] = null;
        Md5 md5 = new Md5();

        int wfid = -1;
        int gwid = -1;
        String nd = "";
        wfid = CurrentWorkflowID;
        gwid = CurrentListID;
        nd = gwYear + "";

        // The attachment table is per year, for example gwfj_2015 for gwYear 2015.
        String gwfjtname = "gwfj" + "_" + nd;
        sql = "select indextab,serverfilename,localcname,timeflag from " +
                tab.get(gwfjtname, "runoffice")
                + " where WorkflowID=" + wfid + " and listid=" +
                gwid + " and delflag='" + flag + "'";
        return read.queryRowAndCol(sql);
    }

    /**
     * 显示处理流程
     * 
     * @param Current
     * @param HistoryYear
     * @param CurrentTaskID
     * @param CurrentWorkflowID
     * @param CurrentListID
     * @param UserId_sess
     * @param pool
     */
    public static String displayProcess(String Current, int HistoryYear,
            int CurrentTaskID, int CurrentWorkflowID, int CurrentListID,
            int UserId_sess, Object pool) {
        // Builds HTML table rows for a document's history, one row per sender entry in the process
        // table, then adds one row for the pending current task unless the last action ended the
        // flow.
        BaseDataOP read = new BaseDataOP(pool);
        HrDB hr = new HrDB(read.getCurPool());
        String yearnd = HistoryYear+"";
        // Output starts by closing a row that the calling page has opened.
        StringBuffer s_buff = new StringBuffer("");
        s_buff.append("<td width='4%'>&nbsp;" + "</td>");
        s_buff.append("</tr>");
        // A list id of 0 produces only the "no history" row.
        if(CurrentListID == 0) {
            s_buff.append("<tr>");
            s_buff.append("<td align=center colspan=6 class='bgcolor6'>没有历程信息</td>");
            s_buff.append("</tr>");
        } else {
            
            String gwlist = "GWLIST";
            // History queries read GWLIST<year>; otherwise the plain GWLIST table is used, and a
            // task id of 0 is replaced by the currentTaskID stored there.
            if(Current.equals("toQueryHistory")) {
                gwlist += HistoryYear;
            } else if(CurrentTaskID == 0) {
                String sq = "select currentTaskID FROM gwlist where " +
                        "id=" + CurrentListID + " and workflowid=" +
                        CurrentWorkflowID;
                CurrentTaskID = IncString.formatInt(read.querySingleData(sq));
            }

            //实现步骤
            if(yearnd.equals("")){
                yearnd = Md5.date("yyyy");
            }
            String TableProcessName = "GWPROCESS_" + CurrentWorkflowID +
                    "_" + yearnd;

            // Each result row holds actorid, sender name, writetime, step, actionstatus, taskid
            // and taskname in that order, matching the indexes read in the loop; sender names come
            // from joining userinfo on writerid.
            String SQL_76 =
                    " select tpn.controlvalue as actorid, " +
                    "c2.name as sender, " +
                    "tpn.writetime, " + 
                    " tpn.step, " +
                    "tpn.actionstatus, " +
                    "t.id as taskid," + // 多步拟稿
                    "t.name as taskname " +
                    " from " +
                    " " + tab.get("userinfo","runadmin") + "  c2, " +
                    " " + tab.get(TableProcessName,"runoffice") + " tpn, " +
                    tab.get("task","runoffice") + " t " +
                    " where tpn.workflowid=" + CurrentWorkflowID +
                    " and tpn.listid=" + CurrentListID +
                    " and t.workflowid=tpn.workflowid" +
                    " and tpn.controlid=-1" +//指定是发送Actor
                    " and c2.id=tpn.writerid " +
                    " and t.id=tpn.controlname "+
                    " order by tpn.step";
             // The per-year copy trace table is passed to SqlSet.isHaveCopyOrBf to decide whether
             // a step shows the copy/parallel icon.
             String tabCopyTrace="copytrace" + yearnd;
            String[][] return76 = read.queryRowAndCol(SQL_76);
            int return76Len = return76 == null ? 0 : return76.length;

            String p76_actorid = "";
            String p76_sender ="";
            String p_writetime ="";
            String p_step = "";
            int pi_step = 0;
            String p76_actionstatus = "";
            int pi76_actionstatus = 0;
            int p76_taskid = -2;
            String p76_taskname = "";
            String p_actor = "";
            ManagerOfDept manager = new ManagerOfDept(pool);
            int i;

            // pi_step, pi76_actionstatus and i keep their values after the loop and decide the
            // trailing current-task row.
            for(i = 0; i < return76Len; i++) {
                p76_actorid = return76[i][0];
                p76_sender = IncString.formatNull(return76[i][1]);
                p_writetime = IncString.formatNull(return76[i][2]);
                p_step = return76[i][3]; // pi_step
                p76_actionstatus = IncString.formatNull(return76[i][4]);
                p76_taskid = IncString.formatInt(return76[i][5]);
                p76_taskname = IncString.formatNull(return76[i][6]);
                pi_step = IncString.formatInt(p_step); // step
                pi76_actionstatus = IncString.formatNull(p76_actionstatus, 0);
                // taskStep is one less than the recorded step and is what isHaveCopyOrBf and the
                // showCopy link receive.
                int taskStep = pi_step - 1;//taskStep 表示任务执步
                //p76_actorid 可能为空
                String SQL_104 = "";
                // Ids below 10000 are read from deptInfo and the rest from userinfo; actor 25
                // shows a department name and 10025 a user name.
                if(IncString.formatInt(p76_actorid) < 10000) {
                    SQL_104 =
                            "select name as name1 from   " + tab.get("deptInfo","runadmin") +
                            "  where id='" + p76_actorid + "'";
                } else {
                    SQL_104 =
                            "select name as name1 from   " + tab.get("userinfo","runadmin") +
                            "  where id='" + p76_actorid + "'";
                }
                p_actor = IncString.formatNull(read.querySingleData("name1",
                        SQL_104));
                // Even rows get bgcolor3 and odd rows bgcolor4, giving alternating stripes.
                String bg = ((i % 2) == 0) ? "bgcolor3" : "bgcolor4";
                s_buff.append("<tr class='" + bg + "'>");
                boolean haveCopyOrBf = SqlSet.isHaveCopyOrBf(tabCopyTrace, taskStep, hr,
                        CurrentWorkflowID, CurrentListID);
                s_buff.append("<td align=center >" + p_step + "</td>\r\n");
                s_buff.append("<td >" + p76_taskname + "\r\n");               
                if(haveCopyOrBf){
                    s_buff.append("<img src='../RunOffice/img/process.gif' alt='点击查看抄送或并行' style='cursor:hand' onclick='showCopy(" +
                        CurrentWorkflowID+","+CurrentListID+","+ taskStep+","+yearnd+")'>");
                }
                s_buff.append("</td>\r\n");

                s_buff.append("<td >" + p76_sender + "</td>\r\n");
                //p_actionname
                String p_actionname = "";
                // Non-negative codes are built-in actions named by the switch; a code not listed,
                // such as 2, leaves the action name empty.
                if(pi76_actionstatus >= 0) {
                    switch(pi76_actionstatus) {
                    case 0:
                        p_actionname = "协商发送";//Consult
                        break;
                    case 1:
                        p_actionname = "协商返回";
                        break;
                    case 3:
                        p_actionname = "授权"; //Authorize
                        break;
                    case 4:
                        p_actionname = "委托"; //Entrust
                        break;
                    case 5:
                        p_actionname = "暂存"; //Suspend
                        break;
                    case 6:
                        p_actionname = "结束"; //Closeworkflow
                        break;
                    case 7:
                        p_actionname = "强制返回"; //Return
                        break;
                    case 8:
                        p_actionname = "发散"; //DispersionSend
                        break;
                    case 9:
                        p_actionname = "抄送";//Copy
                        break;
                    case 10:
                        p_actionname = "拒绝";//Forbidden
                        break;
                    case 11:
                        p_actionname = "放弃"; //AbandonWorkflow
                        break;
                    case 16:
                        p_actionname = "退发送人"; //reject
                        break;
                    case 23:
                        p_actionname = "串行流发送";
                        break;
                    case 232:
                        p_actionname = "强制收回";
                        break;
                    }
                } else {
                    // A negative code is the negated id of a custom action of this task; -12 looks
                    // up action id 12 in the action table.
                    pi76_actionstatus = -pi76_actionstatus;
                    String SQL_143 = " select a.name " +
                            "from " + tab.get("action","runoffice") + " a," +
                            tab.get("task","runoffice") + " t " +
                            " where a.workflowid= " + CurrentWorkflowID +
                            " and t.workflowid= " + CurrentWorkflowID +
                            " and  a.taskid=" + p76_taskid +
                            " and a.id=" + pi76_actionstatus;

                    p_actionname = IncString.formatNull(read.querySingleData(
                            "name", SQL_143));
                }
                s_buff.append("<td >" + p_actionname +
                        "</td>\r\n");
                s_buff.append("<td >" + p_actor +
                        "</td>\r\n");
               
                s_buff.append("<td >" + p_writetime +
                        "</td>\r\n");
                // Status 7 makes the radio button open the step before the recorded one; a stored
                // -7 also reaches this after negation.
                if(pi76_actionstatus == 7) {
                    pi_step--;
                }
                // The radio button passes the step number to the page's showprocessbody function.
                s_buff.append("<td ><input type=radio onclick='showprocessbody(" +
                        pi_step + ")'></td>");
                s_buff.append("</tr>");
            }
            // Uses the status of the last history row, or 0 when there were none, so the
            // pending-task row is omitted only when the last action was status 6.
            if(pi76_actionstatus != 6) {
                String SQL_165 =
                        " select t.name as taskname, l.actorid as senderid "+ // 当前任务
                        " from " +
                        tab.get(gwlist,"runoffice") + " l, " +
                        tab.get("task","runoffice") + " t " +
                        " where l.workflowid=" + CurrentWorkflowID +
                        " and l.id=" + CurrentListID + " and " +
                        " t.workflowid=" + CurrentWorkflowID +
                        " and t.id=" + CurrentTaskID;

                // queryLine gives null when the list row or task is missing, and then no pending
                // row is written.
                String[] return165 = read.queryLine(SQL_165);

                String p165_senderid = "";// 当前任务
                int pi165_senderid = 0;
                String p165_sender = "";
                String p165_taskname = "";// 当前任务
                String p165_pushmail = "";
                p_actor = "&nbsp";
                p_writetime = "当前任务，等待发送";
                // The pending row's number is one past the last shown step, or 1 when there was no
                // history.
                pi_step++;
                if(return165 != null) {
                    p165_senderid = return165[1];// 发送actorName
                    pi165_senderid = IncString.formatInt(p165_senderid);
                    // ManagerOfDept turns the list's actorid into a department or manager name; a
                    // null name suppresses the whole pending row.
                    p165_sender = manager.getDeptOrManName(pi165_senderid);
                    p165_taskname = IncString.formatNull(return165[0]);// taskname
                    if(p165_sender != null) {
                        // i now equals the number of history rows, so the pending row continues
                        // the stripe pattern.
                        String bgr = ((i % 2) == 0) ? "bgcolor3" : "bgcolor4";
                        s_buff.append("<tr class='" + bgr + "'>");
                        s_buff.append("<td align=center>" + pi_step +
                                "</td>");
                        s_buff.append("<td >" + p165_taskname +
                                "</td>");
                        s_buff.append("<td >" + p165_sender + "</td>");
                        s_buff.append("<td colspan=3 >" + p_writetime +
                                "&nbsp;&nbsp;&nbsp;&nbsp;");

                        // The reminder button and form link appear only when tracking and the
                        // plain GWLIST table is in use, not for history years.
                        if(Current.equals("toTrack") &&
                                gwlist.equalsIgnoreCase("GWLIST")) {
                            s_buff.append("<input type='button' class='smallbtn' value='催督办' " +
                                          "onclick='duban(\""+gwlist+"\")'>");
                            String sql = "select status,handler from " +
                                    "gwlist " +
                                    " where workflowid=" + CurrentWorkflowID +
                                    " and id=" + CurrentListID +
                                    " and  sortnum=0";
                            String[] gwInfo = read.queryLine(sql);
                            int s_status = IncString.formatInt(gwInfo[0]);
                            String s_handler = gwInfo[1];

                            s_buff.append("</td>");
                            s_buff.append("<td><input type=radio onclick='showformbody()'></td>");
                        } else {
                            s_buff.append("<td>&nbsp;</td>");
                        }
                        s_buff.append("</tr>");
                    }
                }// generate End
            }// if Colseworkflow
        }

        return s_buff.toString();
    }
    /**
     * Loads the stored control values for the list entry and step, then turns them into read-only
     * JavaScript through setReadValue.
     */
    public static String getJavaScriptSetValue(int CurrentWorkflowID, int CurrentListID, int ProcessStep, int gwnd,
            BaseDataOP op) {
        String[][] arr = buildGwValueRows(CurrentWorkflowID, CurrentListID, ProcessStep, gwnd, op);
        return setReadValue(arr, op);
    }

    /**
     * Returns ProcessStep unchanged when it is 0 or more; a negative value means the step is
     * unknown, and it is read from the list table's sortnum=0 row.
     */
    public static int getStep(int CurrentWorkflowID, int CurrentListID, int ProcessStep, int gwnd, BaseDataOP op) {
        if (ProcessStep < 0) {  // 步骤未知, 此时需要查询公文流程表
            String gwlistTab = "gwlist" + gwnd;
            // Year 0 means the plain gwlist table instead of gwlist0.
            if (gwnd == 0) gwlistTab = "gwlist";
            String sql = "select step from " + tab.get(gwlistTab, "runoffice") +
                      " where sortnum=0 and workflowid="+
                      CurrentWorkflowID+" and id="+CurrentListID;
            ProcessStep = IncString.formatInt(op.querySingleData(sql));
            // A step below 1 from the yearly table is retried against the plain gwlist table; the
            // result of that retry is returned even if it is still below 1.
            if(ProcessStep<1){    // 表示不合法步资
                   gwlistTab = "gwlist";
                   sql = "select step from " + tab.get(gwlistTab, "runoffice") +
                         " where sortnum=0 and workflowid="+
                         CurrentWorkflowID+" and id="+CurrentListID;
                   ProcessStep = IncString.formatInt(op.querySingleData(sql));
            }
        } // else 说明步资合法

        return ProcessStep;
    }

    /**
     * Returns true only when the session id has a row in the session table; tabName must be
     * non-null, and names starting with "oa" in any case use OAtempSession while others use the
     * archive tempSession table from ToArchive.
     */
    public static boolean isLegalFrom(String Sessionid, BaseDataOP op, String tabName) {
        String sesionTableName = tab.get("OAtempSession", "RunOffice");
        if (!tabName.toLowerCase().startsWith("oa")) {
            sesionTableName = ToArchive.getWsdaTab("tempSession", "dagl");
        }
        // 转义单引号, 防止SQL注入
        String sql = "select sessionID from " + sesionTableName + " where sessionID='"
                + String.valueOf(Sessionid).replace("'", "''") + "'";

        if(op.querySingleData(sql) == null){
            return false;
        }

        return true;
    }

    /**
     * 查询表单各控件的填写值
     *
     * @param CurrentWorkflowID
     * @param CurrentListID
     * @param ProcessStep
     * @param gwnd
     * @param op
     * @return
     */
    private static String[][] buildGwValueRows(int CurrentWorkflowID, int CurrentListID, int ProcessStep, int gwnd,
            BaseDataOP op) {
        String tablename = null;
        // A positive step reads that one step from the workflow's per-year process table; 0 or
        // below reads every row of the list entry from GWBROWSESHOT_<year>.
        if(ProcessStep > 0) {
            tablename = "GWPROCESS_" + CurrentWorkflowID + "_" + gwnd;
        } else {
            tablename = "GWBROWSESHOT_" + gwnd;
        }

        // Column order is fixed: 0 control type, 1 permission, 2 name, 3 value, 4 writer name, 5
        // write time, 6 writer id, 7 year, 8 list id, 9 workflow id, and setReadValue reads them
        // by these indexes; the join with gwformpermit keeps only controls that appear on the
        // workflow's form.
        String sql_v =
                "select fp.controltype," +
                "   fp.permission, " +
                " tpn.controlname, " +
                " tpn.controlvalue, " +
                " c.name, " +
                " tpn.writetime, " +
                " c.id, "+gwnd + " as yearnd, "+
                " tpn.listid,"+
                " tpn.workflowid "+
                " from "+
                tab.get(tablename,"runoffice") + " tpn," +
                tab.get("gwformpermit","runoffice") + " fp," +
                tab.get("workflow","runoffice") + "  wf," +
                tab.get("UserInfo","runAdmin") + " c" +
                " where tpn.workflowid=" + CurrentWorkflowID +
                " and tpn.listid=" + CurrentListID +
                " and tpn.workflowid=wf.id" +
                " and wf.formid=fp.formid" +
                " and tpn.controlname=fp.controlname" +
                "  and c.id=tpn.writerid" +
                (ProcessStep > 0 ? (" and tpn.step=" + ProcessStep) : "");

        return op.queryRowAndCol(sql_v);
    }

    /**
     * 生成以只读方式显示表单填写值的JavaScript
     * @param rows
     * @param op
     * @return
     */
    public static String setReadValue(String[][] rows, BaseDataOP op) {
        // Builds one script that replaces or locks each filled form1 control in the browser so
        // that its saved value shows as text; it returns an empty string for null rows.
        String returnVar = "";
        int permit = 1;
        String ctrltype = "";
        String allpermit = "";
        String ctrlname = "";
        String ctrlvalue = "";
        String ctrlwriter = "";
        String ctrlwritetime = "";
        String ctrlwriterId = "";
        int gwID = -1;
        String gwND = "";
        int CurrentWorkflowID = -1;
        // When hand signing is on, _self, _pishi and _yijian controls show the writer's signature
        // HTML from FormSpecail.getSignHtml instead of plain text.
        boolean isHandSign = UserVar.getbVal("signNameByHand");

        String fontStyle = "STYLE='{color:black;font-size:20px;font-family: 宋体;}' ";

        d.getAllGpk(op);

        MyHash controlvalues = new MyHash();
        int kkkk;
        if(rows == null) {
            return returnVar;
        }
        for(kkkk = 0; kkkk < rows.length; kkkk++) {
            ctrlname = rows[kkkk][2];
            ctrlvalue = rows[kkkk][3];
            if(ctrlname.startsWith("departmentadvice")){
                controlvalues.set(ctrlname, ctrlvalue);
            }
        }


        // Each control's script is wrapped in a null check on form1.<name>, so rows for controls
        // missing from the page do nothing.
        for(kkkk = 0; kkkk < rows.length; kkkk++) {
            ctrltype = rows[kkkk][0];
            ctrlname = rows[kkkk][2];
            ctrlvalue = rows[kkkk][3];
            ctrlwriter = rows[kkkk][4];
            ctrlwritetime = rows[kkkk][5];
            ctrlwriterId = rows[kkkk][6];
            gwND = rows[kkkk][7];
            gwID = IncString.formatInt(rows[kkkk][8]);
            CurrentWorkflowID = IncString.formatInt(rows[kkkk][9]);
            if(ctrltype.equalsIgnoreCase("input")) {
                returnVar += "if(form1." + ctrlname + "!=null){";
                // An empty value replaces the control with two non-breaking spaces.
                if(ctrlvalue.equals("")) {
                    returnVar += "form1." + ctrlname +
                            ".outerHTML=\"&nbsp;&nbsp\";";
                } else {
                    if(isHandSign && ctrlname.endsWith("_self")){
                        returnVar += "form1." + ctrlname +
                        ".outerHTML=\"" + FormSpecail.getSignHtml(ctrlwriterId,"../RunOffice") +
                        "\"";
                    }
                    else{
                        // The title tooltip shows writer and time; the "\\" plus "n" pair writes
                        // \n into the JavaScript string, which the browser turns into a line
                        // break.
                        returnVar += "form1." + ctrlname +
                        ".outerHTML=\"<font  " + fontStyle + " title='填写: " +
                        ctrlwriter +
                        "\\" + "n时间: " + ctrlwritetime + "' >" + FormSpecail.readOnlyJavaScriptSetValue(ctrlvalue) +
                        "</font>\";";
                    }
                }
                returnVar += "}\r\n";
            }


            if (ctrltype.equalsIgnoreCase("textarea")) {
                boolean exec = true;
                if(exec) {
                    returnVar += "if(form1." + ctrlname + "!=null){";
                    if(ctrlvalue.equals("")) {
                        returnVar += "form1." + ctrlname +
                                ".outerHTML=\"&nbsp;&nbsp\";";
                    } else {
                        // With hand signing, departmentadvice controls are built by
                        // FormSpecail.getReadOnlyMutiAdvice from the year, workflow id and list id
                        // instead of the single stored value.
                        if(ctrlname.startsWith("departmentadvice")){
                            if(isHandSign){
                                returnVar += "form1."+ ctrlname +
                                        ".outerHTML = \"<font  " +fontStyle+">" +
                                        FormSpecail.getReadOnlyMutiAdvice(gwND, CurrentWorkflowID, gwID, ctrlname,null,op)+
                                        "</font>\";";

                            }
                            else{
                                returnVar += "form1."+ ctrlname +
                                        ".outerHTML = \"<font  " +fontStyle+">" +
                                        FormSpecail.readOnlyJavaScriptSetValue(ctrlvalue) +
                                        "</font>\";";
                            }

                        } else if (isHandSign && (ctrlname.trim().endsWith("_pishi") || ctrlname.trim().endsWith("_yijian"))) {

                            String yijian = FormSpecail.readOnlyJavaScriptSetValue(ctrlvalue);
                            yijian = FormSpecail.deleteEndBR(yijian);
                            // Unless handSignNotBr is set, a line break and indent put the
                            // signature on its own line below the text.
                            if (! UserVar.getbVal("handSignNotBr")) {
                                yijian += "<br>";
                                yijian += "&nbsp;&nbsp;&nbsp;&nbsp;";
                            }
                            if (UserVar.getbVal("handSignNotAddTime")) {
                                returnVar += "form1." + ctrlname +
                                ".outerHTML=\"" + yijian + FormSpecail.getSignHtml(ctrlwriterId,"../RunOffice") +
                                "\"";
                            } else {

                                // The write time goes through Md5.formatDate twice, ending with
                                // the date-only pattern, and that text follows the signature.
                                ctrlwritetime = Md5.formatDate(Md5.formatDate(ctrlwritetime,"yyyy年MM月dd日HH时mm分"),"yyyy年MM月dd日");

                                returnVar += "form1." + ctrlname +
                                ".outerHTML=\"" + yijian + FormSpecail.getSignHtml(ctrlwriterId,"../RunOffice") +  
                                 ctrlwritetime +
                                "\"";
                            }
                        } else {

                            returnVar += "form1."+ ctrlname +
                                    ".outerHTML = \"<font  " +fontStyle+" title='填写: " +
                                    ctrlwriter +
                                    "\\" + "n时间: " + ctrlwritetime + "' >" +
                                    FormSpecail.readOnlyJavaScriptSetValue(ctrlvalue) +
                                    "</font>\";";
                        }
                    }
                    returnVar += "}\r\n";
                }
            }

            if(ctrltype.equalsIgnoreCase("select")) {
                returnVar += "if(form1." + ctrlname + "!=null){";
                if(ctrlvalue.equals("")) {
                    returnVar += "form1." + ctrlname +
                            ".outerHTML=\"&nbsp;&nbsp\";";
                } else {
                    // cssName is read in the browser; a control with a class keeps that class on
                    // the text, and otherwise the inline font style is used.
                    returnVar += " var cssName =form1." + ctrlname +
                            ".className;\r\n";
                    returnVar += "if(cssName==null){\r\n";
                    returnVar += "   form1." + ctrlname +
                            ".outerHTML = \"<font " +fontStyle+" title='填写: " +
                            ctrlwriter +
                            "\\" + "n时间: " + ctrlwritetime + "' >" + FormSpecail.readOnlyJavaScriptSetValue(ctrlvalue) +
                            "</font>\";\r\n";
                    returnVar += "}else{\r\n";
                    returnVar += "   form1." + ctrlname +
                            ".outerHTML = \"<font class='\"+cssName+\"' title='填写: " +
                            ctrlwriter +
                            "\\" + "n时间: " + ctrlwritetime + "' >" + FormSpecail.readOnlyJavaScriptSetValue(ctrlvalue) +
                            "</font>\";";
                    returnVar += "}\r\n";
                }
                returnVar += "}\r\n";
            }

            if(ctrltype.equalsIgnoreCase("checkbox")) {
                returnVar += "if(form1." + ctrlname + "!=null){";
                // Only "0" leaves the box unchecked; any other value, including empty, checks it,
                // and the box is always disabled.
                if(ctrlvalue.equals("0")) {
                    returnVar += "form1." + ctrlname +".checked=false;";
                } else {
                    returnVar += "form1." + ctrlname +".checked=true;";
                }
                returnVar += "form1." + ctrlname +".disabled=true;";
                returnVar += "}\r\n";
            }

            //有旧的正文？
            if(ctrltype.equalsIgnoreCase("gwdoc")) {
                returnVar +=
                        "if(form1.gongwenzhengwen!=null){";
                returnVar +=
                        "    form1.gongwenzhengwen.onclick=openWord;\r\n";

                returnVar +=
                        "    form1.gongwenzhengwen.style.backgroundColor='#ffffff';\r\n";
                returnVar += "}\r\n";

            }

            //有旧的附件？
            if(ctrltype.equalsIgnoreCase("gwfj")) {
                returnVar +=
                        "if(form1.gongwenfujian!=null){";
                returnVar +=
                        "form1.gongwenfujian.onclick=ShowFJ;";
                returnVar +=
                        "form1.gongwenfujian.style.backgroundColor='#ffffff';";
                returnVar += "}\r\n";

            }
            
        }
        return returnVar;
    }

}
