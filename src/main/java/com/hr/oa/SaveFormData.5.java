package com.hr.oa;
import com.hr.basic.Parm;
import com.hr.gw.WFAdvancedConfig;
import com.hr.util.ConfigInfo;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.tab;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SaveFormData extends HrDB {

    private int _CurrentStepID = -1;

    private int _CurrentWorkflowID = -1;

    private int _UserId_sess = -1;

    private int _CurrentListID = -1;

    private int _gwlistStep = -1;

    private int _CurrentSortnum = -1;

    private int _CurrentLevel = -1;

    List gwlistModifyInfo = new ArrayList();

    // save和send共用变量
    int actiontotaskid = -2;

    int actiontype = -2;

    int actionid = -2;

    int clerkid = -2;

    String sClerkid = "";

    String sendall = null;

    String nowtime = getNowDayStr();

    int levelflag = 1;

    String limitdate = "";

    String filenumber = "";

    int deptId_sess = -1;

    int orgId_sess = -1;

    private void handleBackStep(HttpServletRequest request) {
        actionid = 7; // 回退动作

        int backStepId = Parm.getValueInt(request, "backStepId", 0);

        if (backStepId > 0) {
            String yearnd = getGwYear("GWLIST");

            String TableProcessName = "GWProcess_" + _CurrentWorkflowID + "_"
                                      + yearnd;
            String TableShotName = "GWBROWSESHOT_" + yearnd;

            int _gwlisttaskid = 0;
            int _receiveid = 0;
            int _senderid = 0;
            int _processtaskid = 0;

            String sql = null;
            try {
                // 获取到需要review的那一个节点信息
                sql = "select  controlname as taskid,controlvalue actorid,writerid as senderid from "
                      + TableProcessName
                      + " where listid="
                      + _CurrentListID
                      + " and controlid='-1' and step=" + backStepId;
                String[] value = queryLine(sql);
                if (value != null) {
                    _gwlisttaskid = IncString.formatInt(value[0]);
                    _receiveid = IncString.formatInt(value[1]);
                    _senderid = IncString.formatInt(value[2]);
                    // 交给节点的发送人
                    _receiveid = _senderid;
                }

                // 获取目标节点前一步的信息
                if (backStepId > 1) {
                    sql = "select  controlname as taskid,controlvalue actorid,writerid as senderid from "
                          + TableProcessName
                          + " where listid="
                          + _CurrentListID
                          + " and controlid='-1' and step=" + (backStepId - 1);
                    value = queryLine(sql);
                    if (value != null) {
                        _processtaskid = IncString.formatInt(value[0]);
                        _receiveid = IncString.formatInt(value[1]);
                        _senderid = IncString.formatInt(value[2]);
                    }
                } else { // 原起草
                    _processtaskid = _gwlisttaskid;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (_senderid > 0 && _receiveid > 0 && _gwlisttaskid > 0) {
                // C 、复制当前待办 -当前发起人-当前节点（处理后）
                sql = "update gwlist set senderid="
                      + _senderid
                      + ",actorid="
                      + _receiveid
                      + ",currenttaskid="
                      + _gwlisttaskid
                      + ",step=step+1,"
                      + " sendtime='"
                      + nowtime
                      + "',receivedate='',status=2 "
                      + " where workflowid="
                      + _CurrentWorkflowID
                      + " and id="
                      + _CurrentListID
                      + " and sortnum=0";
                ExecSql(sql);

                // D、更新步骤序号
                _gwlistStep++;

                // E、记录回退，同时标记为回退的目标节点
                sql = "insert into "
                      + TableProcessName
                      + " values("
                      + _CurrentWorkflowID
                      + ","
                      + _CurrentListID
                      + ","
                      + _gwlistStep
                      + ",7,-1," + _processtaskid + ",'"
                      + _receiveid
                      + "',"
                      + _UserId_sess
                      + ",'"
                      + nowtime
                      + "')";

                ExecSql(sql);

                recordProcessStep(TableProcessName);

                // F、记录后步骤内容没有变化步继续使用上一步模板快照
                sql = "SELECT controlid FROM " + TableProcessName
                      + " where workflowid=" + _CurrentWorkflowID
                      + " and listid=" + _CurrentListID + " and step="
                      + _gwlistStep + " and controlid <> -1";

                if (querySingleData(sql) == null) {
                    sql = "insert into " + TableProcessName + " select "
                          + _CurrentWorkflowID + "," + _CurrentListID + ","
                          + _gwlistStep + "," + actionid + ",controlid,"
                          + "controlname,controlvalue,writerid,writetime" + " from "
                          + TableShotName + " where workflowid="
                          + _CurrentWorkflowID + " and listid=" + _CurrentListID
                          + " and snlist='0'";
                    ExecSql(sql);
                }

            } else {
                Log.error("无法获取步骤信息，强制返回出错：" + sql);
            }
        }
    }

    private void handleSend(HttpServletRequest request)
        throws Exception {
        actionid = 9; // 发送动作

        String flag = "";
        sendall = sendall == null ? "" : sendall;
        if (!sendall.equals("yes") && !sendall.equals("group")
            && actionid == 9 && _CurrentSortnum == 0) {
            prepareSendAll(request);
        }

        String yearnd = getGwYear("GWLIST");
        String TableShotName = "GWBROWSESHOT_" + yearnd;
        String TableProcessName = "GWPROCESS_" + _CurrentWorkflowID + "_"
                                  + yearnd; // 获取公文处理步骤的表格 命名为 GWPROCES_流程编号_年度
        CreateTab(TableProcessName, "PROCESS");
        CreateTab(TableShotName, "SNAPSHOT");

        String sqlText = "";
        sqlText = "select max(sortnum) as msn from gwlist where workflowid="
                  + _CurrentWorkflowID + " and id=" + _CurrentListID;
        String msnText = querySingleData("msn", sqlText);

        int msn = 0;
        if (msnText == null) {
            msn = 0;
        } else {
            msn = IncString.formatInt(msnText);
        }
        msn++;

        int cstep = 0; // 获取当前数据节点current step
        int cstartorid = 0;
        String cstarttime = "";
        String ctitle = "";
        String cyear = "";
        String chandler = "";
        sqlText = "select step,startorid,starttime,title,year as year1,handler from gwlist where workflowid="
                  + _CurrentWorkflowID
                  + " and sortnum=0 and id="
                  + _CurrentListID;
        String[] rArray = queryLine(sqlText);
        if (rArray == null || rArray[0] == null) // 数据异常了 从子步骤中恢复
        {
            sqlText = "select step,startorid,starttime,title,year as year1,handler from gwlist where workflowid="
                      + _CurrentWorkflowID
                      + " and sortnum='"
                      + _CurrentSortnum
                      + "' and id="
                      + _CurrentListID;
            rArray = queryLine(sqlText);
        }

        cstep = IncString.formatInt(rArray[0]);
        cstartorid = IncString.formatInt(rArray[1]); // 发起人
        cstarttime = rArray[2];
        ctitle = rArray[3];
        cyear = rArray[4];
        chandler = rArray[5];
        String IDs = "";
        if (chandler == null) {
            chandler = ",";
        } else if (!chandler.endsWith(",")) {
            chandler += ",";
        }

        // 获取当前节点下流程
        String TabProcess = "GWPROCESS_" + _CurrentWorkflowID + "_" + cyear;
        String traceTab = "copyTrace" + cyear;

        String[] rClerkid = null;
        String steptask_sql = "";
        String steptask = "";
        int cid = 0;
        rClerkid = Md5.split(sClerkid, "_");
        // 全部发送时确定当前处理节点
        if (sendall.equals("yes")) {
            steptask_sql = "select controlname as steptask from "
                           + TabProcess
                           + " where workflowid="
                           + _CurrentWorkflowID
                           + " and listid=" + _CurrentListID
                           + "  and controlid=-1 and actionstatus=6";

            steptask = querySingleData("steptask", steptask_sql);
            if (IncString.formatInt(steptask) == -1) {
                String s_task;
                if (_CurrentStepID == 9999 || _CurrentStepID == -1
                    || _CurrentStepID == 0) {
                    s_task = querySingleData("select firsttaskid from workflow where id="
                                             + _CurrentWorkflowID);
                    _CurrentStepID = IncString.formatInt(s_task);
                }
            } else {
                _CurrentStepID = IncString.formatInt(steptask); // 将下一步节点作为当前handle节点
            }
        }

        TableIndex ind = new TableIndex(pool);
        // 逐个接收人发送
        for (int j = 0; j < rClerkid.length; j++) {

            cid = IncString.formatInt(rClerkid[j]);
            int sortnum = msn + j;

            if (ConfigInfo.Copy_TYPE == 1) {

                signHaveTask(cid);

                // 记录需要更新的gwlist信息
                int[] intSign = {_CurrentWorkflowID, _CurrentListID, sortnum,
                                 IncString.formatInt(rClerkid[j]), 9,
                                 _CurrentStepID, cstep};
                gwlistModifyInfo.add(intSign);

                // 添加状态为9的gwlist记录
                sqlText = "insert into gwlist(workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year,handler,deptid,orgid,levelflag,limitdate,filenumber)"
                          + "values("
                          + _CurrentWorkflowID
                          + ","
                          + _CurrentListID
                          + ","
                          + sortnum
                          + ","
                          + cstep
                          + ","
                          + cstartorid
                          + ",'"
                          + escapeSql(cstarttime)
                          + "',"
                          + _UserId_sess
                          + ",'"
                          + nowtime
                          + "','"
                          + cid
                          + "','"
                          + escapeSql(ctitle)
                          + "',"
                          + _CurrentStepID
                          + ",9,'"
                          + cyear
                          + "','"
                          + escapeSql(chandler)
                          + "'"
                          + ","
                          + deptId_sess
                          + ","
                          + orgId_sess
                          + ","
                          + levelflag
                          + ",'"
                          + escapeSql(limitdate)
                          + "','"
                          + escapeSql(filenumber) + "'" + ")";
                ExecSql(sqlText);
            } else { // 同一步骤尚未发送给该用户时才插入

                steptask_sql = "select id from gwlist where workflowid="
                               + _CurrentWorkflowID + " and id=" + _CurrentListID
                               + " and actorid=" + cid
                               + " and status=9 and step=" + cstep;

                if (querySingleData("id", steptask_sql) == null) {
                    signHaveTask(cid);

                    // 添加状态为9的gwlist记录
                    sqlText = "insert into gwlist(workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year,handler,deptid,orgid,levelflag,limitdate,filenumber)"
                              + "values("
                              + _CurrentWorkflowID
                              + ","
                              + _CurrentListID
                              + ","
                              + sortnum
                              + ","
                              + cstep
                              + ","
                              + cstartorid
                              + ",'"
                              + escapeSql(cstarttime)
                              + "',"
                              + _UserId_sess
                              + ",'"
                              + nowtime
                              + "','"
                              + cid
                              + "','"
                              + escapeSql(ctitle)
                              + "',"
                              + _CurrentStepID
                              + ",9,'"
                              + cyear
                              + "','"
                              + escapeSql(chandler)
                              + "'"
                              + ","
                              + deptId_sess
                              + ","
                              + orgId_sess
                              + ","
                              + levelflag
                              + ",'"
                              + escapeSql(limitdate)
                              + "','"
                              + escapeSql(filenumber) + "')";

                    ExecSql(sqlText);

                    // 记录需要更新的gwlist信息
                    int[] intSign = {_CurrentWorkflowID, _CurrentListID, sortnum,
                                     IncString.formatInt(rClerkid[j]), 9,
                                     _CurrentStepID, cstep};
                    gwlistModifyInfo.add(intSign);
                }
            }

            if (cid > 0) {
                IDs += cid + ",";
            }

            // 判断是否插入成功
            String successSendSql = "select id from gwlist where workflowid="
                                    + _CurrentWorkflowID + " and id="
                                    + _CurrentListID + " and sortnum="
                                    + sortnum + " and status=9 and step="
                                    + cstep;

            if (querySingleData(successSendSql) != null) {
                // 发送后写入轨迹表
                int maxID = ind.getOkMaxID(traceTab, "runoffice", "lsh");
                String temptitle;
                if (this.actiontype == 234)
                {
                    temptitle = ctitle + ":234:" + this._CurrentLevel + ":"
                                + this.actiontotaskid;
                } else {
                    temptitle = ctitle;
                }
                String sql = "insert into "
                             + tab.get(traceTab, "runoffice")
                             + "(lsh,workflowID,gwID,gwTitle,senderID,arriveDate,UserID,step,by1,by2) values("
                             + maxID + "," + _CurrentWorkflowID + ","
                             + _CurrentListID + ",'" + escapeSql(temptitle) + "',"
                             + _UserId_sess + ",'" + getNowDayStr()
                             + "'," + cid + "," + cstep + ",9,'" + sortnum
                             + "')";
                ExecSql(sql);
                // 紧急程度和办结日期插入轨迹表
                upTraceTabInfo(this,maxID, traceTab, _CurrentSortnum, _CurrentStepID,_CurrentStepID,limitdate,levelflag);
            }

        }

        if (ConfigInfo.Copy_TYPE == 1) {
            // 更新当前的快照信息
            // 将snlist为step的数据删除
            if (cstep == 0) {
                cstep = -1;
            }
            String copystep_sql = "select count(workflowid) as copynum from "
                                  + TableShotName
                                  + " where workflowid="
                                  + _CurrentWorkflowID + " and snlist='" + cstep
                                  + "' and listid=" + _CurrentListID;

            String copynum = querySingleData("copynum", copystep_sql);
            if (copynum == null) {
                copynum = "0";
            }
            if (!copynum.equals("0")) {
                String deleteSql = "delete from " + TableShotName
                                   + " where workflowid=" + _CurrentWorkflowID
                                   + " and snlist='" + cstep + "' and listid="
                                   + _CurrentListID;
                ExecSql(deleteSql);
            }

            String copySql = "insert into " + TableShotName
                             + " select workflowid,listid," + cstep
                             + ",controlid,controlname,controlvalue,writerid,writetime "
                             + "  from " + TableShotName + "  where workflowid="
                             + _CurrentWorkflowID + " and snlist='0' and listid="
                             + _CurrentListID;
            ExecSql(copySql);
        }

        if (!IDs.equals(""))
        {
            if (!chandler.endsWith(",")) {
                chandler += ",";
            }
            // 插入待办转已办人员名单
            signHaveDown(chandler, IDs);
        }
    }

    /**
     * 处理异常任务，str为查询gwlist的条件，
     * 例如 "currentread=1" ,"id=1" ,"1=1"等。
     */
    public void toDealErrorTask(int workflowId, String str) {
        String sq = "";
        // 找出当前任务的状态、公文id及序号
        sq = "select status,id,sortnum from gwlist l where " + str
             + " and workflowid=" + workflowId;
        String[] gwxx = queryLine(sq);
        if (gwxx != null && gwxx[1] != null) {

            int sta = IncString.formatInt(gwxx[0]);
            int lid = IncString.formatInt(gwxx[1]);
            int sor = IncString.formatInt(gwxx[2]);
            if (sta == 9) { // 修正当前节点
                sq = "select currenttaskid from gwlist where workflowid="
                     + workflowId
                     + " and sortnum=0 and id="
                     + lid
                     + " and currenttaskid in(select id from task where workflowid="
                     + workflowId + ")";
                String trueTaskid = querySingleData(sq);
                if (trueTaskid == null) { // 节点无效时取流程的第一步
                    sq = "select firsttaskid from workflow where id="
                         + workflowId;
                    trueTaskid = querySingleData(sq);
                }
                sq = "update gwlist set currenttaskid=" + trueTaskid
                     + " where workflowid=" + workflowId
                     + " and  id=" + lid + " and sortnum=" + sor;
                ExecSql(sq);
            }
            if (sor == 0 && sta != 6) { // 主记录且状态不为6时直接退回
                returnNoModi(lid);
            }
        }
    }

    /**
     * 事务区拒绝业务功能，非编辑中业务 简单拒绝
     */
    public void sfRefuseForm(int CurrentListID) {
        this.actionid = 10; // 拒绝业务

        // 拒绝函数
        returnNoModi(CurrentListID);
    }

    /**
     * 直接返回给当前节点的上一步实际处理者，不增加用户处理界面
     */
    public void returnNoModi(int CurrentListID) {
        String[] rVar = null;
        String sqlText = "select year as year1,senderid as senderid1,WorkflowID as CurrentWorkflowID,step as CurrentStep,actorid as UserId_sess,currentTaskid  from gwlist where id="
                         + CurrentListID + " and sortnum=0";
        rVar = queryLine(sqlText);

        String yearnd = rVar[0];
        clerkid = IncString.formatInt(rVar[1]);
        _CurrentWorkflowID = IncString.formatInt(rVar[2]);
        _gwlistStep = IncString.formatInt(rVar[3]);
        _UserId_sess = IncString.formatInt(rVar[4]);
        _CurrentStepID = IncString.formatInt(rVar[5]);
        if (_UserId_sess < 10000) { // 取该用户对应的部门经理
            ManagerOfDept manager = new ManagerOfDept(pool);
            _UserId_sess = manager.getManagerIdOnlyOnce(_UserId_sess);
        }

        String TableShotName = "GWBROWSESHOT_" + yearnd;
        String TableProcessName = "GWPROCESS_" + _CurrentWorkflowID + "_"
                                  + yearnd;
        CreateTab(TableProcessName, "PROCESS");
        CreateTab(TableShotName, "SNAPSHOT");

        if (_gwlistStep >= 1) {
            String sclerkid = "-1";
            if (_gwlistStep == 1) {
                sqlText = "select startorid from gwlist where workflowid="
                          + _CurrentWorkflowID + " and id=" + CurrentListID;
                sclerkid = querySingleData("startorid", sqlText);
            } else {
                int BeforeStep = _gwlistStep - 1;

                sqlText = "select controlvalue from "
                          + TableProcessName
                          + "  where workflowid="
                          + _CurrentWorkflowID
                          + " and listid="
                          + CurrentListID
                          + " and controlid=-1"
                          + "  and step=" + BeforeStep;
                sclerkid = querySingleData("controlvalue", sqlText);
            }

            if (sclerkid != null) {
                clerkid = IncString.formatInt(sclerkid);
            } else {
                clerkid = _UserId_sess;
            }
        }

        sqlText = "select controlname from "
                  + TableProcessName
                  + "    where workflowid="
                  + _CurrentWorkflowID
                  + " and listid="
                  + CurrentListID
                  + " and controlid=-1"
                  + "     and step=" + _gwlistStep;

        String sactiontotaskid = querySingleData("controlname", sqlText);

        if (sactiontotaskid != null) {
            this.actiontotaskid = IncString.formatInt(sactiontotaskid);

            // C 、复制当前待办 至回退目标发起人
            sqlText = "update gwlist set senderid=" + _UserId_sess
                      + ",actorid=" + clerkid + ",currenttaskid="
                      + actiontotaskid + ",step=step+1,"
                      + " sendtime='" + nowtime
                      + "',receivedate='',status=10 "
                      + " where workflowid=" + _CurrentWorkflowID
                      + " and id=" + CurrentListID + " and sortnum=0";

            int[] intSign = {_CurrentWorkflowID, CurrentListID, 0, clerkid, 10,
                             actiontotaskid, -1};
            gwlistModifyInfo.add(intSign);

        } else { // 上一节点为空，不改当前节点
            sqlText = "update gwlist set senderid=" + _UserId_sess
                      + ",actorid=" + clerkid + ",step=step+1,"
                      + " sendtime='" + nowtime
                      + "',receivedate='',status=10"
                      + " where workflowid=" + _CurrentWorkflowID
                      + " and id=" + CurrentListID + " and sortnum=0";

            int[] intSign = {_CurrentWorkflowID, CurrentListID, 0, clerkid, 10,
                             actiontotaskid, -1};
            gwlistModifyInfo.add(intSign);
        }
        ExecSql(sqlText);

        // 待办转已办
        signHaveDown(null, null);

        signHaveTask(clerkid); // 记录发送给谁的待办信息

        // D、更新步骤序号
        _gwlistStep++;

        // E、记录回退
        sqlText = "insert into " + TableProcessName + " values("
                  + _CurrentWorkflowID + "," + CurrentListID + ","
                  + _gwlistStep + "," + this.actionid + ",-1," + _CurrentStepID
                  + ",'" + clerkid + "'," + _UserId_sess + ",'" + nowtime + "')";
        ExecSql(sqlText);
        recordProcessStep(TableProcessName);

        // F、记录后步骤内容没有变化步继续使用上一步模板快照
        String sql_ex = "SELECT controlid FROM " + TableProcessName
                        + " where workflowid=" + _CurrentWorkflowID
                        + " and listid=" + CurrentListID + " and step="
                        + _gwlistStep + " and controlid <> -1";

        if (querySingleData("controlid", sql_ex) == null) {
            sql_ex = "insert into " + TableProcessName + "  select "
                     + _CurrentWorkflowID + "," + CurrentListID + ","
                     + _gwlistStep + "," + this.actionid + ","
                     + "          controlid,controlname,controlvalue,writerid,writetime"
                     + "  from " + TableShotName + " where workflowid="
                     + _CurrentWorkflowID + " and listid=" + CurrentListID
                     + " and snlist='0'";
            ExecSql(sql_ex);
        }
    }

    private void handleAbandon(HttpServletRequest request) {
        this.actionid = 11;           // 废弃动作
        sfForceAbandon(_CurrentWorkflowID, _CurrentListID, _UserId_sess, pool);
    }

    /**
     * 从待办界面，在同状态下直接废弃
     */
    public static void sfForceAbandon(int CurrentWorkflowID,
                                      int CurrentListID,
                                      int UserId_sess,
                                      Object pool) {
    	WFAdvancedConfig wfconfop = new WFAdvancedConfig(pool, CurrentWorkflowID, CurrentListID, 0, UserId_sess);
    	wfconfop.execWFEvent("删除公文", 1, -1);

        SaveFormData sf = new SaveFormData(pool);
        String yearnd = sf.getGwYear("GWLIST");
        String TableShotName = "GWBROWSESHOT_" + yearnd;
        String TableProcessName = "GWPROCESS_" + CurrentWorkflowID + "_"
                                  + yearnd;
        sf.CreateTab(TableProcessName, "PROCESS");
        sf.CreateTab(TableShotName, "SNAPSHOT");

        String sqlText = "delete from gwlist where  id=" + CurrentListID;
        sf.ExecSql(sqlText);

        sqlText = "delete from gwlist" + yearnd + " where  id=" + CurrentListID;
        sf.ExecSql(sqlText);

        sqlText = "delete from " + TableProcessName + " where  listid="
                  + CurrentListID;
        sf.ExecSql(sqlText);

        sqlText = "delete from GWPROCESS" + yearnd + "_step where  listid="
                  + CurrentListID;
        sf.ExecSql(sqlText);

        sqlText = "delete from " + TableShotName + " where  listid="
                  + CurrentListID;
        sf.ExecSql(sqlText);

        sqlText = "delete from copyTrace" + yearnd + " where  gwid="
                  + CurrentListID;
        sf.ExecSql(sqlText);

        sqlText = "delete from GWMYDOCUMENT where LISTID=" + CurrentListID;
        sf.ExecSql(sqlText);

    }

    /**
     * 将字符串中的单引号转义，用于拼入SQL字符串常量
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
