/*
 * Audits the gwlist table against the copytrace2009 parallel-copy records and the per-workflow
 * GWPROCESS_<workflowid>_2009 process tables, printing one ok/error line per document and writing
 * details through Log.debug. main runs parseCopy, which loads, for each distinct copied gwid, its
 * gwlist rows and copy rows and hands both to checkCopyGw. parse walks GWBROWSESHOT_2009 instead,
 * recomputes the expected current task, actor and status of each document from its latest process
 * row, and falls through to checkCopyGw when that finds no error. Every query goes through the one
 * BaseDataOP built in the constructor.
 */
package com.hr.test;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;

public class RestoreGW {
    /**
     * Single query helper shared by parseCopy, parse and checkCopyGw; the constructor creates it
     * with a null argument.
     */
    private BaseDataOP dataOp = null;
    /**
     * Column name spliced into parse's process-table query as the column holding the current user;
     * the constructor sets it to "controlvalue".
     */
    private String controlValue = null;

    public RestoreGW() {
        controlValue = "controlvalue";

        dataOp = new BaseDataOP(null);
    }

    public void parseCopy() {
        // Only copy records whose gwid is at least 14277 are audited, each gwid once thanks to
        // distinct.
        String sql = "select distinct gwid from copytrace2009 "
                + "where gwid>=14277";

        String[][] copygwIds = dataOp.queryRowAndCol(sql);
        // A null query result is treated as zero rows, so the loop below simply does not run.
        int copygwIdslen = (copygwIds == null) ? 0 : copygwIds.length;
        System.out.println("共" + copygwIdslen + "个公文数据要处理！");
        String copygwid = null;
        for (int i = 0; i < copygwIdslen; i++) {
            copygwid = copygwIds[i][0];

            // The select column order (id, sortnum, currenttaskid, status, starttime, actorid,
            // step) is what checkCopyGw reads by index 0 to 6, so it must not be reordered.
            sql = "select id,sortnum,currenttaskid,status,starttime,actorid,step from gwlist where id="
                    + copygwid + " order by sortnum";
            String[][] gwArray = dataOp.queryRowAndCol(sql);
            int gwlen = (gwArray == null) ? 0 : gwArray.length;

            // by1 and by2 are aliased to status and sortnum; checkCopyGw reads these nine columns
            // by position 0 to 8.
            sql = "SELECT workflowid,gwid,deletedate,by1 as status,by2 as sortnum,step,senderID,arriveDate,UserID FROM copytrace2009 where gwid="
                    + copygwid + "";
            String[][] copygwInfo = dataOp.queryRowAndCol(sql);
            int copygwLen = (copygwInfo == null) ? 0 : copygwInfo.length;

            // Both the gwlist rows and the copy rows must exist; otherwise the document is
            // reported as skipped without any check.
            if (gwlen > 0 && copygwLen > 0) {
                System.out.print((i + 1) + "、公文" + gwlen + "个，共并行("
                        + copygwLen + ")个！");
                // checkCopyGw returns true when it finds an error, hence the negation for the ok
                // branch.
                if (!checkCopyGw(gwArray, copygwInfo)) {
                    System.out.print("公文数据ok，共" + copygwIdslen + "条!");
                } else {
                    System.out.print("公文数据Error，共" + copygwIdslen + "条!");
                }
            } else {
                System.out.print((i + 1) + "、该公文已办结或公文数据不存在，跳过！");
            }
            System.out.println();
        }
    }

    /**
     * 检查并行公文是否正常
     *
     * @return 发现错误时返回true
     */
    private boolean checkCopyGw(String[][] gwArray, String[][] copyGwArray) {
        // Runs two passes over the rows: the first flags gwlist rows whose matching copy is
        // already returned, the second flags open copies that have no gwlist row and tries to work
        // out which task such a copy should sit on.
        int gwlen = (gwArray == null) ? 0 : gwArray.length;
        int copylen = (copyGwArray == null) ? 0 : copyGwArray.length;
        int gwid = 0;
        String sql;
        int _sortnum, _step, _actorid;
        boolean iserror = false;

        //查找已并行返回但仍在GWLIST中存在的记录
        for (int i = 0; i < gwlen; i++) {
            gwid = IncString.formatInt(gwArray[i][0]);

            _sortnum = IncString.formatInt(gwArray[i][1]);
            int currenttaskid = IncString.formatInt(gwArray[i][2]);
            int status = IncString.formatInt(gwArray[i][3]);
            String starttime = IncString.formatNull(gwArray[i][4]);
            _actorid = IncString.formatInt(gwArray[i][5]);
            _step = IncString.formatInt(gwArray[i][6]);
            // Only gwlist rows with a positive sortnum are compared with copies; the sortnum 0 row
            // is skipped here.
            if (_sortnum > 0) {
                int copy_workflowid;
                int copy_gwid;
                String copy_deletedate;
                int copy_status;
                int copy_sortnum;
                int copy_step;
                int copy_senderID;
                String copy_senddate;
                int copy_UserID;

                for (int j = 0; j < copylen; j++) {
                    copy_workflowid = IncString.formatInt(copyGwArray[j][0]);
                    copy_gwid = IncString.formatInt(copyGwArray[j][1]);
                    copy_deletedate = IncString
                            .formatNull(copyGwArray[j][2]);
                    copy_status = IncString.formatInt(copyGwArray[j][3]);
                    copy_sortnum = IncString.formatInt(copyGwArray[j][4]);
                    copy_step = IncString.formatInt(copyGwArray[j][5]);
                    copy_senderID = IncString.formatInt(copyGwArray[j][6]);
                    copy_senddate = IncString.formatNull(copyGwArray[j][7]);
                    copy_UserID = IncString.formatInt(copyGwArray[j][8]);

                    // A copy matches when sortnum, step and user equal the gwlist row's sortnum,
                    // step and actorid and its deletedate is non-blank after trimming, e.g. gwlist
                    // (sortnum 2, step 3, actor 57) against a copy (2, 3, 57, deletedate set).
                    if (_sortnum == copy_sortnum && copy_step == _step
                            && _actorid == copy_UserID
                            && !copy_deletedate.trim().equals("")) {
                        sql = "update  gwlist set id=id*-1,actorid=actorid*-1 where id="
                                + copy_gwid + " and sortnum=" + copy_sortnum;
                        iserror = true;
                        Log.debug(">>>>并行文件错误！此文件已并行返回但在GWLIST中还存在！" +
                                "copy_status=" + copy_status +
                                ";copy_step=" + copy_step +
                                ";copy_gwid=" + copy_gwid +
                                ";copy_workflowid=" + copy_workflowid +
                                ";copy_sortnum=" + copy_sortnum
                        );
                        // One matching copy is enough to flag this gwlist row, so the inner scan
                        // stops and the next gwlist row is checked.
                        break;
                    }
                }
            }
        }

        //查找未办结但在GWLIST中不存在的并行记录
        for (int j = 0; j < copylen; j++) {
            int copy_workflowid = IncString.formatInt(copyGwArray[j][0]);
            int copy_gwid = IncString.formatInt(copyGwArray[j][1]);
            String copy_deletedate = IncString
                    .formatNull(copyGwArray[j][2]);
            int copy_status = IncString.formatInt(copyGwArray[j][3]);
            int copy_sortnum = IncString.formatInt(copyGwArray[j][4]);
            int copy_step = IncString.formatInt(copyGwArray[j][5]);
            int copy_senderID = IncString.formatInt(copyGwArray[j][6]);
            String copy_senddate = IncString.formatNull(copyGwArray[j][7]);
            int copy_UserID = IncString.formatInt(copyGwArray[j][8]);

            // Stays -1 while no task can be resolved; the insert statement below is only built for
            // a positive value.
            int copy_taskId = -1;
            // Only copies with a blank deletedate, i.e. not yet returned, are expected to still
            // have a gwlist row.
            if (copy_deletedate.trim().equals("")) {
                boolean exec = true;
                for (int i = 0; i < gwlen; i++) {
                    gwid = IncString.formatInt(gwArray[i][0]);
                    _sortnum = IncString.formatInt(gwArray[i][1]);
                    _step = IncString.formatInt(gwArray[i][6]);
                    _actorid = IncString.formatInt(gwArray[i][5]);
                    // Same matching key as the first pass (sortnum, step, actorid against UserID),
                    // but without the deletedate condition.
                    if (_sortnum == copy_sortnum && _step == copy_step
                            && _actorid == copy_UserID) {
                        exec = false;
                        break;
                    }
                }
                // No gwlist row matched, so the copy is flagged and a task id is searched for in
                // up to three sources in turn.
                if (exec) {
                    // First source: the currenttaskid of the document's sortnum 0 row at the
                    // copy's step.
                    sql = "select currenttaskid from gwlist where id="
                            + copy_gwid + " and sortnum=0 and step=" + copy_step;
                    int sendcopy_taskId = IncString.formatInt(dataOp
                            .querySingleData(sql));
                    // Second source, tried only when the first gave a negative value: the process
                    // row with controlid -1 for this listid and step.
                    if (sendcopy_taskId < 0) {
                        sql = "select actionstatus as taskid from GWPROCESS_"
                                + copy_workflowid
                                + "_2009 where controlid=-1 and listid="
                                + copy_gwid + " and step=" + copy_step;
                        int actionstatus = IncString.formatNull(dataOp.querySingleData(sql),0);
                        // A negative actionstatus is turned into an Action id by Math.abs, e.g.
                        // -12 looks up Action id 12 of this workflow and takes its totaskid.
                        if (actionstatus < 0) {
                            sql = "select totaskid from Action where workflowid="
                                    + copy_workflowid + " and id=" + Math.abs(actionstatus);
                            sendcopy_taskId = IncString.formatInt(dataOp.querySingleData(sql));
                        }
                    }
                    if (sendcopy_taskId>0) {
                        // For copy status 9 the sender's task is used directly; any other status
                        // looks up the tasks reachable from it.
                        if (copy_status == 9) {
                            copy_taskId = sendcopy_taskId;
                        } else {
                            // Candidate target tasks are the totaskid values of actiontype 1
                            // actions leaving the sender's task.
                            sql = "select totaskid from Action where workflowid="
                                    + copy_workflowid + " and actiontype=1 and taskid=" + sendcopy_taskId;
                            String[][] toTaskInfo = dataOp.queryRowAndCol(sql);
                            int taskLen = (toTaskInfo == null) ? 0 : toTaskInfo.length;
                            // Exactly one candidate needs no role check.
                            if (taskLen == 1) {
                                copy_taskId = IncString.formatInt(toTaskInfo[0][0]);
                            } else if (taskLen > 1) {
                                // With several candidates, each is kept only if the copy's user
                                // belongs to the role with that id, and the result counts only
                                // when exactly one role matches.
                                int tempcopy_taskId = -1;
                                //检查当前人员是否为某一个角色的
                                int _count = 0;
                                for (int k = 0; k < taskLen; k++) {
                                    int temptaskid = IncString.formatInt(toTaskInfo[k][0]);
                                    sql = "select roleid from rolemember where workflowid="
                                            + copy_workflowid + " and roleid=" + temptaskid + " and id=" + copy_UserID;
                                    // Direct membership is tried first; only when that query
                                    // returns null is membership through a user group checked.
                                    if (dataOp.querySingleData(sql) == null) {
                                        // The LIKE pattern wraps the user id in commas, so for
                                        // user 57 a USER_LIST of ",12,57,80," matches while
                                        // ",157," does not; only rolemember ids above 1000000 are
                                        // taken as groups.
                                        sql="select r.roleid from rolemember r join(select GROUP_ID from GROUPUSERLIST where USER_LIST like '%,"
                                                +copy_UserID+",%') g on g.GROUP_ID=r.id"
                                                + " where r.workflowid="
                                                + copy_workflowid + " and r.roleid=" + temptaskid + " and r.id>1000000";
                                        if (dataOp.querySingleData(sql) != null) {
                                            _count++;
                                            tempcopy_taskId = temptaskid;
                                        }
                                    } else {
                                        _count++;
                                        tempcopy_taskId = temptaskid;
                                    }
                                }
                                // Two or more matching roles, or none, leave copy_taskId at -1 and
                                // only log the count.
                                if (_count == 1) {
                                    copy_taskId = tempcopy_taskId;
                                } else {
                                    Log.debug(">>>>并行文件错误！有" + taskLen + "个并行动作，并且" +
                                            copy_UserID + "属于个" + _count + "角色，无法获取角色信息，" +
                                            "此文件未办结但在GWLIST中不存在！" +
                                            "copy_status=" + copy_status +
                                            ";copy_step=" + copy_step +
                                            ";copy_gwid=" + copy_gwid +
                                            ";copy_workflowid=" + copy_workflowid +
                                            ";copy_sortnum=" + copy_sortnum
                                    );
                                }
                            } else {
                                Log.debug(">>>>并行文件错误！没有并行动作，无法获取角色信息，" +
                                        "此文件未办结但在GWLIST中不存在！" +
                                        "copy_status=" + copy_status +
                                        ";copy_step=" + copy_step +
                                        ";copy_gwid=" + copy_gwid +
                                        ";copy_workflowid=" + copy_workflowid +
                                        ";copy_sortnum=" + copy_sortnum
                                );
                            }
                        }
                    }

                    // The statement copies workflowid, id, startorid, starttime, title, year and
                    // handler from the document's sortnum 0 row and fills sortnum, step, sender,
                    // date, user, task and status from the copy row.
                    if (copy_taskId > 0) {
                        sql = "insert into GWLIST "
                                + "SELECT workflowid,id,"
                                + copy_sortnum + "," + copy_step
                                + ",startorid" + ",starttime,"
                                + copy_senderID + ",'" + copy_senddate
                                + "'," + copy_UserID + ",title" + ","
                                + copy_taskId + "," + copy_status
                                + ",year,handler"
                                + " FROM GWLIST" + " WHERE ID ="
                                + copy_gwid + " and sortnum=0";
                    }
                    // The copy is flagged whether or not a task id was resolved; the log shows
                    // copy_taskId as -1 when none was.
                    iserror=true;
                    Log.debug(">>>>并行文件错误！此文件未办结但在GWLIST中不存在！" +
                            "copy_taskId=" + copy_taskId +
                            "copy_status=" + copy_status +
                            ";copy_step=" + copy_step +
                            ";copy_gwid=" + copy_gwid +
                            ";copy_workflowid=" + copy_workflowid +
                            ";copy_sortnum=" + copy_sortnum
                    );
                }
            }
        }
        // True when either pass flagged at least one row.
        return iserror;
    }

    public void parse() {
        // The left join keeps every browse-shot row; gw.id is empty when the listid has no
        // gwlist2009 row, and this selects which branch below is used.
        String sql = "select distinct br.workflowid,br.listid,gw.id from " +
                "GWBROWSESHOT_2009 br left join" +
                "(select id from gwlist2009) gw on gw.id=br.listid";

        String[][] vals = dataOp.queryRowAndCol(sql);
        int len = (vals == null) ? 0 : vals.length;
        System.out.println("开始分析，共" + len + "条！");
        int workflowid;
        int listid, gwid;

        for (int i = 0; i < len; i++) {
            // Reset per document so one bad document does not mark the next one.
            boolean iserror = false;
            workflowid = IncString.formatInt(vals[i][0]);
            listid = IncString.formatInt(vals[i][1]);
            gwid = IncString.formatInt(vals[i][2]);
            sql = "select id,sortnum,currenttaskid,status,starttime,actorid,step from gwlist where id="
                    + listid + " order by sortnum";
            String[][] gwArray = dataOp.queryRowAndCol(sql);
            int gwlen = (gwArray == null) ? 0 : gwArray.length;

            // Unlike parseCopy, the copy rows are filtered by workflowid as well as gwid.
            sql = "SELECT workflowid,gwid,deletedate,by1 as status,by2 as sortnum,step,senderID,arriveDate,UserID FROM copytrace2009 where workflowid="
                    + workflowid
                    + " and gwid="
                    + listid
                    + "";
            String[][] copygwInfo = dataOp.queryRowAndCol(sql);
            int copygwLen = (copygwInfo == null) ? 0 : copygwInfo.length;

            // A positive gwid means the listid was found in gwlist2009; any sortnum 0 row still in
            // gwlist is then reported as an error.
            if (gwid > 0) {
                //文件是否已办结？检查文件是否已办结
                if (gwlen > 0) {
                    for (int k = 0; k < gwlen; k++) {
                        int _id = IncString.formatInt(gwArray[k][0]);
                        int _sortnum = IncString.formatInt(gwArray[k][1]);
                        int _currenttaskid = IncString.formatInt(gwArray[k][2]);
                        int _status = IncString.formatInt(gwArray[k][3]);
                        String starttime = IncString.formatNull(gwArray[k][4]);
                        int actorid = IncString.formatInt(gwArray[k][5]);
                        if (_sortnum == 0) {
                            iserror = true;
                            Log.debug(">>>数据错误_starttime=" + starttime +
                                    "，文件已办结但在GWLIST还存在！" +
                                    "workflowid=" + workflowid + ";listid=" + listid +
                                    "");
                            break;
                        }
                    }

                    // The copy check runs only when no error was found yet and copy rows exist;
                    // its result replaces iserror.
                    if (!iserror && copygwLen > 0) {
                        iserror = checkCopyGw(gwArray, copygwInfo);
                    }
                }
            } else {
                if (gwlen > 0) {
                    for (int k = 0; k < gwlen; k++) {
                        int _id = IncString.formatInt(gwArray[k][0]);
                        int _sortnum = IncString.formatInt(gwArray[k][1]);
                        int _currenttaskid = IncString.formatInt(gwArray[k][2]);
                        int _status = IncString.formatInt(gwArray[k][3]);
                        String _starttime = IncString.formatNull(gwArray[k][4]);
                        int actorid = IncString.formatInt(gwArray[k][5]);
                        if (_sortnum == 0) {
                            // Columns are read back by position: 0 actionstatus, 1 the
                            // controlValue column as current user, 2 controlname as current task.
                            sql = "select actionstatus," + controlValue + ",controlname from GWPROCESS_" +
                                    workflowid + "_2009 where controlid=-1 and listid="
                                    + listid + " order by step desc";
                            String[][] stepArray = dataOp.queryRowAndCol(sql);
                            int stepLen = (stepArray == null) ? 0 : stepArray.length;
                            if (stepLen > 0) {
                                // Because of "order by step desc", row 0 is the process row with
                                // the highest step.
                                int currActionid = IncString.formatInt(stepArray[0][0]);
                                int currUser = IncString.formatInt(stepArray[0][1]);
                                int currTaskid = IncString.formatInt(stepArray[0][2]);

                                // Expected status defaults to 2 and is changed only by the
                                // actionstatus cases below.
                                int currentStatus = 2;
                                //获取过程信息，计算文件当前节点及状态
                                if (currActionid == 6) {
                                    currTaskid = 9999;
                                    currentStatus = 6;
                                } else if (currActionid == 16) {
                                    currentStatus = 10;
                                } else {
                                    // A negative actionstatus names an Action by its absolute
                                    // value, e.g. -12 reads Action 12; if that action has
                                    // actiontype 5 and toTaskid 40, the expected task becomes 40
                                    // with status 2.
                                    if (currActionid < 0) {
                                        sql = "select toTaskid,actiontype from action where workflowid="
                                                + workflowid + " and id=" + Math.abs(currActionid);
                                        String[][] actionArry = dataOp.queryRowAndCol(sql);
                                        int actionLen = (actionArry == null) ? 0 : actionArry.length;
                                        if (actionLen > 0) {
                                            int actiontype = IncString.formatInt(actionArry[0][1]);
                                            // actiontype 4 keeps controlname as the task, 3 sets
                                            // task 9999 and status 6, any other takes the action's
                                            // toTaskid; if no action row is found controlname
                                            // stays the expected task.
                                            if (actiontype == 4) {
                                                //保持当前节点不变
                                            } else if (actiontype == 3) {
                                                currTaskid = 9999;
                                                currentStatus = 6;
                                            } else {
                                                currTaskid = IncString.formatInt(actionArry[0][0]);
                                            }
                                        }
                                    } else {
                                        // A non-negative actionstatus other than 6 or 16 gives no
                                        // way to compute the expected values, so the row is
                                        // flagged and the loop moves on to the next gwlist row.
                                        iserror = true;
                                        Log.debug("##################################数据错误_starttime=" + _starttime +
                                                "，无法计算GWLIst角色idworkflowid=" + workflowid + ";listid=" + listid + "");
                                        continue;
                                    }
                                }

                                // Any difference in task, actor or status from the stored sortnum
                                // 0 row is reported with both values side by side.
                                if (_currenttaskid != currTaskid || actorid != currUser ||
                                        currentStatus != _status) {
                                    iserror = true;
                                    Log.debug(">>>>数据错误_starttime=" + _starttime +
                                            "，文件数据不正确(" + _currenttaskid + "!=" + currTaskid + "||"
                                            + actorid + "!=" + currUser + " || " + currentStatus + "!=" + _status + ")！" +
                                            "workflowid=" + workflowid + ";listid=" + listid + ""
                                    );
                                }
                                // Only the first sortnum 0 row reached is compared; the loop ends
                                // after it.
                                break;
                            } else {
                                iserror = true;
                                Log.debug("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@数据错误_starttime=" + _starttime +
                                        "，文件没有过程信息！workflowid=" + workflowid + ";listid=" + listid + "");
                                break;
                            }
                        }
                    }

                    if (!iserror && copygwLen > 0) {
                        iserror = checkCopyGw(gwArray, copygwInfo);
                    }
                } else {
                    // A document absent from gwlist2009 that also has no gwlist rows counts as an
                    // error.
                    iserror = true;
                }
            }

            if (iserror) {
                System.out.println((i + 1) + "、公文数据有错，共" + len + "条!");
            } else {
                System.out.println((i + 1) + "、公文数据ok，共" + len + "条!");
            }
        }
    }

    /**
     * Only parseCopy runs from here; parse is never called by main.
     */
    public static void main(String[] args) {
        RestoreGW restoregw = new RestoreGW();
        restoregw.parseCopy();
    }

}
