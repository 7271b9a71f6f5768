package com.hr.oa;
import com.hr.admin.PermitOP;
import com.hr.basic.ItemVar;
import com.hr.basic.UserVar;
import com.hr.gw.GWSetZBR;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SaveFormData extends HrDB {
    private int taskId = -1;
    private int workflowId = -1;
    private int userId = -1;
    private int listId = -1;
    private int formId = -1;
    private int step = -1;

    private int sortNum = -1;
    private int deptId = -1;
    /**
     * 用于存放页面表单修改操作之后的信息，在数据提交之后，统一处理相关的辅助信息。
     * 该对象中保存的 int[]格式为：{ workflowId, listId, sortNum, newCurrActorId,
     * action_type, toTaskId, -1 };
     */
    List gwlistModifyInfo = new ArrayList();
    int actiontotaskid = -2;//下一环节办理事务ID
    int actionid = -2;
    int clerkid = -2;
    String sClerkid = "";//发给指定人员时接收人员ID多个用_号隔开

    String tempsqlbt = "";//修改Gwlist的sql语句附加部分
    String nowtime = SaveFormData.getNowDayStr();
    String limitdate = "";// 发文和传阅提交时的限办时间

    /**
     * 执行拟稿状态下表单控件内容的修改操作
     *
     * @param request
     */
    private void saveShotControls(HttpServletRequest request) {
        actionid = 14; // 修改表单
        // 取出该流程所对应的所有表单控件，主要用于判断表单控件内容是否已改变
        String query = "";

        // 由公文列表所在年度，拼接出对应的SNAPSHOT表名，
        String yearnd = this.getGwYear("GWLIST"); // 公文列表年度

        int[] intSign = { workflowId, listId, 0, -1, -1, -1, -1 };
        gwlistModifyInfo.add(intSign);
        String TableShotName = "GWBROWSESHOT_" + yearnd;
        this.CreateTab(TableShotName, "SNAPSHOT");

        query = "select gwfp.controlname,gwfp.controlid,tsn.controlvalue "
                + " from gwformpermit gwfp," + TableShotName + " tsn"
                + " where gwfp.formid=" + formId + " and tsn.workflowid="
                + workflowId + " and tsn.listid=" + listId
                + " and tsn.controlid=gwfp.controlid and tsn.snlist='0'";
        if (UserVar.getbVal(ItemVar.modiFormPermit)) {
            query += " and gwfp.workflowid=tsn.workflowid";
        }
        String[][] rows = null;
        rows = queryRowAndCol(query);
        int len = rows.length;
        String ctrvalue = ""; // request中的控件值
        String oldctrvalue = ""; // 数据库中的原控件值
        String ctrname = "";
        int ctrid = -3;
        for (int j = 0; j < len; j++) {
            ctrname = rows[j][0];
            ctrid = IncString.formatInt(rows[j][1]);
            oldctrvalue = rows[j][2];
            ctrvalue = IncString.formatNull(request.getParameter(ctrname));
            ctrvalue = IncString.ConvSqtoDq(ctrvalue);
            if (ctrname.startsWith("departmentadvice")
                    || ctrname.startsWith("personaladvice")) {
                //公文起草状态下不能修改意见。
                continue;
            }
            // 当提交内容为个人意见时要转换为部门意见的名称、控件id、值，并写入个人意见库
            String tempctrname = ctrname;
            if (ctrname.startsWith("personaladvice")) {
                String deptstr = "departmentadvice"
                        + ctrname.substring(14);
                String deptAdvice = this.findControlValue(rows, deptstr);
                if (ctrvalue.trim().length() > 0) {
                    this.writePersonAdvice(listId, yearnd, ctrname, ctrid,
                            ctrvalue, nowtime);
                    if (deptAdvice.trim().length() > 0) {
                        deptAdvice = deptAdvice + "\r\n" + ctrvalue;
                    } else {
                        deptAdvice = ctrvalue;
                    }
                }
                ctrid = this.findControlId(rows, deptstr);
                ctrname = deptstr;
                ctrvalue = deptAdvice;
            }

            // -------END 个人意见结束--------------------------
            // 控件内容未改变时不更新
            if (ctrvalue.equals(oldctrvalue)) {
                continue;
            }
            String sql = "update " + TableShotName + " set controlvalue='"
                    + ctrvalue + "',writerid=" + userId + ",writetime='"
                    + nowtime + "' where workflowid=" + workflowId
                    + " and listid=" + listId + " and controlname='" + ctrname
                    + "' and snlist='0'";
            this.ExecSql(sql);
        }
    }

    /**
     * 部门意见对应的个人意见暂存表模板
     *
     * @see #writePersonAdvice(int, String, String, int, String, String)
     */
    public static String PersonAdviceTemple[][] = {
            { "lsh", ConfigInfo.fieldTypeNumber, "9", "0", "1" },
            { "workflowid", ConfigInfo.fieldTypeNumber, "9", "0", "0" },
            { "listid", ConfigInfo.fieldTypeNumber, "9", "0", "0" },
            { "snlist", "varchar", "1000", "0", "1" },
            { "controlid", ConfigInfo.fieldTypeNumber, "9", "0", "0" },
            { "controlname", "varchar", "100", "0", "0" },
            { "controlvalue", Constants.fieldTypetext, "16", "1", "0" },
            { "writerid", ConfigInfo.fieldTypeNumber, "9", "1", "0" },
            { "writetime", "varchar", "30", "1", "0" } };

    /**
     * 获取业务处理单中对应deptAdviceControlName的个人意见值
     *
     * @param op
     *            用于查询个人意见的BaseDataOP
     */
    public static String[][] getMutiAdvice(String gwnd, int WorkflowID,
                                           int GWID,
                                           String deptAdviceControlName, BaseDataOP op) {
        if (deptAdviceControlName == null || deptAdviceControlName.length() < 16) {
            return null;
        }
        String personAdviceCtrname = "personaladvice"
                + deptAdviceControlName.substring(16);
        // 个人意见暂存表名称
        String perAdviceTab = "GWPersonAdvice_" + gwnd;
        if (GWID <= 0 || WorkflowID <= 0) {
            return null;
        }
        if (gwnd == null || gwnd.length() != 4) {
            return null;
        }
        String sql = "select controlvalue,writerid,writetime from "
                + perAdviceTab + " where workflowid=" + WorkflowID
                + " and listid=" + GWID + " and controlname='"
                + personAdviceCtrname + "'" + " order by lsh";
        return op.queryRowAndCol(sql);
    }

    /**
     * 写入一条个人意见
     */
    public void writePersonAdvice(int GWID, String yearnd, String ctrname,
                                  int ctrid, String ctrvalue, String nowtime) {
        if (ctrvalue == null || ctrvalue.trim().equals("")) {
            return;
        }
        // 个人意见暂存表名称
        String perAdviceTab = "GWPersonAdvice_" + yearnd;
        String sql = "";

        TableIndex index = new TableIndex(this.pool);
        int maxid = index.getOkMaxID(perAdviceTab, "RunOffice", "lsh");
        sql = "insert into " + perAdviceTab + " values(" + maxid + ","
                + workflowId + "," + GWID + "," + step + "," + ctrid + ",'"
                + ctrname + "',' '," + userId + ",'" + nowtime + "')";

        try {
            this.myExec(sql);
        } catch (Exception ex) {
            // 表不存在时先建表再写入
            this.ExecSql(Constants.BuildCreateTabSql(perAdviceTab, PersonAdviceTemple));
            this.ExecSql(sql);
        }

        this.ExecClob("where lsh=" + maxid + "", perAdviceTab, "controlvalue",
                ctrvalue);
    }

    // 存储操作的更新操作:
    private void saveGwProcess(HttpServletRequest request, boolean isSave)
            throws Exception {
        actionid = 16; // 发送操作
        // 首先：获取公文列表的处理人员ClerkId
        String[] line = null;
        String query = "select year as year1,senderid as senderid1  from gwlist where workflowid="
                + workflowId + " and id=" + listId + " and sortnum=0";
        line = queryLine(query);
        String yearnd = line[0];
        clerkid = IncString.formatInt(line[1]);

        // 根据工作流的年度创建GWBROWSESHOT表和GWPROCESS表
        String TableShotName = "GWBROWSESHOT_" + yearnd;
        String TableProcessName = "GWPROCESS_" + workflowId + "_" + yearnd;
        CreateTab(TableProcessName, "PROCESS");
        CreateTab(TableShotName, "SNAPSHOT");
        // 查询GWPROCESS拟稿（发文）或者上次转发（传阅核稿等情况）填写的收文人员ID
        // -1代表拟稿或者是上次办理人员的填写信息
        String sactiontotaskid = null;
        if (step >= 1)// 说明流程已经开始执行
        {
            String sclerkid = null;// 表示信息表GWPROCESS中存储的接收人员
            query = "select actionid,sendactor,sendtask,receive,sendTime,step,limitdate,receiveTask from GWPROCESS"
                    + yearnd
                    + "_step where listid="
                    + listId
                    + " and(actionid<0 or actionid in("
                    + 102 + ")) and senduser!=receive" + // 限定发送人与接收人不同
                    " order by step desc";

            String[][] vv = this.queryRowAndCol(query);
            int vvlen = (vv == null) ? 0 : vv.length;

            if (vvlen > 0) {// 拟稿或者上次办理完毕
                int _currstepsendactionid = IncString.formatInt(vv[0][0]);
                int _currstepsendactor = IncString.formatInt(vv[0][1]);
                int _currstepsendtask = IncString.formatInt(vv[0][2]);
                int _stepreceive = IncString.formatInt(vv[0][3]);
                String _stepsendTime = IncString.formatNull(vv[0][4]);
                int _stepstep = IncString.formatInt(vv[0][5]);
                // 取回限办时间
                if (vvlen > 1) {
                    limitdate = IncString.formatNull(vv[1][6]);
                } else {
                    limitdate = "";
                }

                if (tempsqlbt.indexOf(",limitdate=") == -1) {
                    tempsqlbt += ",limitdate='" + limitdate + "' ";
                }

                // 更新该步骤的处理状态
                if (_currstepsendactionid == 102) {
                    query = "update GWPROCESS"
                            + yearnd
                            + "_step"
                            + " set actionid="
                            + 106
                            + " where listid="
                            + listId
                            + " and actionid="
                            + _currstepsendactionid
                            + " and step="
                            + _stepstep
                            + " and sendactor="
                            + _currstepsendactor
                            + " and sendtask="
                            + _currstepsendtask
                            + " and receive="
                            + _stepreceive
                            + " and sendTime='" + _stepsendTime + "'";
                    this.ExecSql(query);

                }

                sclerkid = String.valueOf(_currstepsendactor);
                sactiontotaskid = String.valueOf(_currstepsendtask);
            } else {// 拟稿之后
                int actionstatus = 0;
                query = "select controlname,writerid,actionstatus from "
                        + TableProcessName
                        + " where workflowid="
                        + workflowId
                        + " and listid="
                        + listId
                        + " and controlid=-1 and step="
                        + step;
                try {
                    String[] temp = this.queryLine(query);
                    sactiontotaskid = temp[0];// 获得发文人去向
                    actionstatus = IncString.formatInt(temp[2]);
                } catch (Exception ex) {
                }

                if (step == 1) {
                    query = "select startorid from gwlist where workflowid="
                            + workflowId + " and id=" + listId;
                    sclerkid = querySingleData("startorid", query);
                } else {
                    if (actionstatus != 7)
                    {
                        int BeforeStep = step - 1;
                        query = "select controlvalue from "
                                + TableProcessName
                                + " where workflowid="
                                + workflowId
                                + " and listid="
                                + listId
                                + " and controlid=-1 and step="
                                + BeforeStep;

                        sclerkid = this.querySingleData(query);
                    }
                }
            }

            if (sclerkid != null) {
                clerkid = IncString.formatInt(sclerkid);
            }

        } else {
            clerkid = userId;
        }

        if (sactiontotaskid != null) {
            actiontotaskid = IncString.formatInt(sactiontotaskid);
            query = "update gwlist set senderid=" + userId + ",actorid="
                    + clerkid + ",currenttaskid=" + actiontotaskid + ",step=step+1,"
                    + " sendtime='" + nowtime + "',receivedate='',status=10 "
                    + (isSave ? tempsqlbt : "")
                    + " where workflowid="
                    + workflowId
                    + " and id=" + listId + " and sortnum=0";
            int[] intSign = { workflowId, listId, 0, clerkid, 10,
                    actiontotaskid, -1 };
            gwlistModifyInfo.add(intSign);
        } else {
            query = "update gwlist set senderid=" + userId + ",actorid="
                    + clerkid + ",step=step+1," + " sendtime='" + nowtime
                    + "',receivedate='',status=10"
                    + (isSave ? tempsqlbt : "")
                    + " where workflowid="
                    + workflowId
                    + " and id=" + listId + " and sortnum=0";
            int[] intSign = { workflowId, listId, 0, clerkid, 10,
                    actiontotaskid, -1 };
            gwlistModifyInfo.add(intSign);
        }
        this.ExecSql(query);
        signHaveDown(null, null);

        signHaveTask(clerkid);

        if (isSave) {// 上次公文处理上下文环境的标识在此处处理
            // 公文转发或传阅之后用户的委托
            int gwlistactorid = -1;
            if (deptId < 10000) {
                String[] _value = new PermitOP(this.pool)
                        .getGWReceivePermitUserName(this.deptId);
                if (_value != null) {
                    gwlistactorid = IncString.formatInt(_value[0]);
                } else {
                    String sql = "select user_id from ManagerOfDept where dept_id="
                            + deptId
                            + " and (devolve_id is null or devolve_id='')";
                    gwlistactorid = IncString.formatInt(this
                            .querySingleData(sql));
                }
            } else {
                gwlistactorid = deptId;
            }
            // 如果为有效的权限用户，且userId与收文人不同时，表单显示委托信息
            // 委托信息条形为：“原始收文人”委托“登录用户”
            if (gwlistactorid > 10000
                    && userId != gwlistactorid) {
                String weituo = SqlSet.UserCname(gwlistactorid, this) + "委托"
                        + SqlSet.UserCname(userId, this);
                request.setAttribute("weituo", weituo);
            }
            this.refreshShot(request, TableShotName);
            this.afterSave(request, TableProcessName, TableShotName);
        } else {
            step = step + 1;
            query = "insert into " + TableProcessName + " values(" + workflowId
                    + ",";
            query = query + listId + "," + step + "," + actionid + ",";
            query = query + -1 + "," + taskId + ",'" + clerkid + "',"
                    + userId + "," + "'" + nowtime + "')";
            this.ExecSql(query);
            this.afterProcessInsert(TableProcessName);
        }
    }

    // 普通选人接收
    private void sendToSelectedClerks(HttpServletRequest request)
            throws Exception {
        String[] rClerkid;
        rClerkid = Md5.split(sClerkid, "_");
        this.sendToClerks(request, rClerkid, null, false);
    }

    /**
     * 发送到下一个环节之后拟稿人或者其他相关人员的权限更新
     *
     * @param type
     *            更新操作的类型，处理 1 和 2 两种
     */
    private void updateActorAfterSend(int type) {
        String sql = null;
        if (type == 1) {
            // 取出该任务关联的toTaskId，存在时将公文的actorid加上1000000，以免与其他的userid混淆
            sql = "select toTaskid from action where workflowid=" + workflowId
                    + " and taskid=" + actiontotaskid + " and actiontype="
                    + 10;
            int toTaskid = IncString.formatInt(this.querySingleData(sql));
            if (toTaskid > 0) {
                sql = "update GWLIST set actorid=actorid+"
                        + 1000000 + " where id="
                        + listId + " and sortnum=" + sortNum
                        + " and actorid<" + 1000000;
                this.ExecSql(sql);
            }
        } else if (type == 2 && sortNum > 0) {
            // 传阅/核稿送所承办权限调整（普通节点去往承办/核稿节点）
            sql = "select id,totaskid,selectscope from action where workflowid="
                    + workflowId
                    + " and taskid="
                    + taskId
                    + " and actiontype="
                    + 10;
            int _actionid = -1;
            int _toTaskid = -1;
            int _actionscope = -1;
            String[][] actionArry = this.queryRowAndCol(sql);
            int actionLen = (actionArry == null) ? 0 : actionArry.length;
            if (actionLen > 0) {
                _actionid = IncString.formatInt(actionArry[0][0]);
                _toTaskid = IncString.formatInt(actionArry[0][1]);
                _actionscope = IncString.formatInt(actionArry[0][2]);
            }

            if (_toTaskid > 0) {
                sql = "select year from GWLIST where id=" + listId;
                String gwYear = this.querySingleData(sql);
                if (gwYear != null) {
                    String traceTab = "copyTrace" + gwYear;

                    // 按删除时间取出最后一条接收权限的信息
                    sql = "select sendSortnum,sendTaskId from "
                            + traceTab
                            + " where workflowid="
                            + workflowId
                            + " and gwid="
                            + listId
                            + " and by2='"
                            + sortNum
                            + "'"
                            + " and receivetaskid="
                            + taskId
                            + " and deleteDate is not null order by deleteDate desc";
                    int sendSortnum = -1;
                    int sendTaskId = -1;
                    String[][] sendcopyarry = this.queryRowAndCol(sql);
                    int sendcopyLen = (sendcopyarry == null) ? 0
                            : sendcopyarry.length;
                    if (sendcopyLen > 0) {
                        sendSortnum = IncString.formatInt(sendcopyarry[0][0]);
                        sendTaskId = IncString.formatInt(sendcopyarry[0][1]);
                    }

                    if (sendSortnum == 0) {
                        sql = "select count(lsh) from "
                                + traceTab
                                + " where workflowid="
                                + workflowId
                                + " and gwid="
                                + listId
                                + " and sendSortnum="
                                + sendSortnum
                                + " and receivetaskid="
                                + taskId
                                + " and (deleteDate is null or deleteDate<'0')";
                        int hqcount = IncString.formatInt(this
                                .querySingleData(sql));
                        if (hqcount == 0) {

                            sql = "select actorid from  GWLIST  where id="
                                    + listId
                                    + " and sortnum="
                                    + sendSortnum
                                    + " and actorid>"
                                    + 1000000;
                            int _currgwActorid = IncString
                                    .formatInt(this.querySingleData(sql));
                            if (_currgwActorid > 0) {
                                _currgwActorid = SqlSet
                                        .getFormatUserId(_currgwActorid);
                                sql = "update GWLIST set actorid="
                                        + _currgwActorid
                                        + ",receivedate='',sendtime='" + nowtime
                                        + "' where id=" + listId
                                        + " and sortnum=" + sendSortnum
                                        + " and actorid>"
                                        + 1000000;
                                this.ExecSql(sql);

                                if (sendSortnum == 0) {
                                    if (_toTaskid == sendTaskId) {
                                        sql = "update GWPersonAdvice_"
                                                + gwYear
                                                + " set snlist=snlist*-1"
                                                + " where listid=" + listId
                                                + " and writerid="
                                                + _currgwActorid
                                                + " and snlist>0";
                                        this.ExecSql(sql);
                                    } else {
                                        // 给相应的接收人员发送一份公文
                                        String TableProcessName = "GWPROCESS_"
                                                + workflowId + "_" + gwYear;
                                        sql = "select distinct writerid from "
                                                + TableProcessName
                                                + " where listid=" + listId
                                                + " and controlname='"
                                                + _toTaskid + "' "
                                                + "and controlid=-1";
                                        int _receiveUserId = IncString
                                                .formatInt(this
                                                        .querySingleData(sql));
                                        if (_receiveUserId < 0) {// 未找到原接收人时取角色成员
                                            BathSend bathsendop = new BathSend(
                                                    this.pool);
                                            String[][] members = bathsendop
                                                    .getRolsMembers(workflowId,
                                                            _toTaskid,
                                                            _actionscope,
                                                            userId, listId);
                                            int memberLen = (members == null) ? 0
                                                    : members.length;
                                            if (memberLen > 0) {
                                                _receiveUserId = IncString
                                                        .formatInt(members[0][0]);
                                            }
                                        }
                                        if (_receiveUserId > 0) {
                                            GWSetZBR gwsendop = new GWSetZBR(
                                                    this.pool, listId,
                                                    workflowId);
                                            // 执行发送公文，actionId取负数传入
                                            gwsendop.sendGWToUser(
                                                    _receiveUserId, _toTaskid,
                                                    2, _actionid * -1,
                                                    _currgwActorid);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                String sql1 = new String();

                sql = "select actorid from  GWLIST  where id=" + listId
                        + " and sortnum=0" + " and actorid>"
                        + 1000000;
                int _currgwActorid = IncString.formatInt(this
                        .querySingleData(sql));
                if (_currgwActorid > 0) {
                    sql1 = "select count(id) from  GWLIST  where id=" + listId
                            + " and sortnum>0" + " and status="
                            + 18;
                    int bxcount = IncString.formatInt(this.querySingleData(sql1));
                    if (bxcount == 0) {
                        _currgwActorid = SqlSet.getFormatUserId(_currgwActorid);
                        sql = "update GWLIST set actorid=" + _currgwActorid
                                + ",receivedate='' where id=" + listId
                                + " and sortnum=0" + " and actorid>"
                                + 1000000;
                        this.ExecSql(sql);
                    }
                }
            }
        }
    }

    /**
     * 传阅/核稿送选定的处理人
     *
     * @param rClerkid
     *            送选定的收文人员ID
     * @param useridToActiontotaskid
     *            设定的收文人员ID对应的事务ID
     * @param isBatchSend
     *            是否为批量发送
     */
    private void sendToClerks(HttpServletRequest request, String[] rClerkid,
                              MyHash useridToActiontotaskid, boolean isBatchSend)
            throws Exception {
        sendToClerks(request, rClerkid, useridToActiontotaskid, isBatchSend,
                true);
    }

}
