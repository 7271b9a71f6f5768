/*
 * Manages co-signing rows for a document in the SpecialHuiQian table. exec creates the table on
 * demand and inserts one pending row (flag 1) for each recipient in an underscore-separated list,
 * each one 100 steps above the previous highest. Static helpers read that table back: one finds a
 * recipient's pending row, one finds the next pending row by step, and one groups rows into
 * HQSendBean opinion lists. The other helpers forward the document through GWSetZBR, shift actorid
 * in gwlist, copy a document file, and route a finished co-sign through a review step and a
 * secretary step.
 */
package com.hr.message;

import com.hr.basic.Parm;
import com.hr.gw.GWSetZBR;
import com.hr.io.BinaryIO;
import com.hr.oa.BathSend;
import com.hr.oa.HQSendBean;
import com.hr.oa.SqlSet;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.d;

import java.util.ArrayList;
import java.util.List;

/**
 * 发文会签类型， 部门办理中会签相关操作的消息处理
 */
public class M913 {


    /**
     * Column specifications for Constants.BuildCreateTabSql. exec leaves receiveAdvice, backDate,
     * writeUser, sourcehqid and the by columns unset. getHQYiJianList reads receiveAdvice,
     * backDate and writeUser to build opinion entries.
     */
    private String[][] specialHuiQianColumns = {
            {"id", Constants.fieldTypeNumber, "18", "0", "1"},
            {"workflowid", Constants.fieldTypeNumber, "18", "1", "0"},//发文针对的工作流id
            {"gwlistid", Constants.fieldTypeNumber, "18", "1", "0"},//发文id
            {"gwnd", Constants.fieldTypeNumber, "9", "1", "0"},    //年度
            {"sendTime", "varchar", "50", "1", "0"},
            {"sendUser", Constants.fieldTypeNumber, "9", "1", "0"},
            {"sendTask", Constants.fieldTypeNumber, "9", "1", "0"},
            {"sendStep", Constants.fieldTypeNumber, "9", "1", "0"},
            {"currStep", Constants.fieldTypeNumber, "9", "1", "0"},  //针对下一会签人的步骤编号， 步骤编号依次递增100 ,如 100， 200 ，300。。
            {"actionId", Constants.fieldTypeNumber, "9", "1", "0"}, //上一会签人的操作id， 用于下一会签人使用
            {"sendAdvice", "varchar", "2000", "1", "0"},
            {"limitDate", "varchar", "50", "1", "0"},
            {"receiveDept", Constants.fieldTypeNumber, "9", "1", "0"},
            {"receiveUser", Constants.fieldTypeNumber, "9", "1", "0"},
            {"receiveTask", Constants.fieldTypeNumber, "9", "1", "0"},
            {"receiveAdvice", "varchar", "2000", "1", "0"},
            {"backDate", "varchar", "50", "1", "0"},
            {"writeUser", Constants.fieldTypeNumber, "9", "1", "0"},
            {"flag", Constants.fieldTypeNumber, "9", "1", "0"}, //1:待阅     2：已阅
            {"tabindex", Constants.fieldTypeNumber, "9", "1", "0"},
            {"sourcehqid", Constants.fieldTypeNumber, "9", "1", "0"},
            {"by1", Constants.fieldTypeNumber, "9", "1", "0"},
            {"by2", "varchar", "50", "1", "0"},
            {"by3", "varchar", "50", "1", "0"},
            {"by4", "varchar", "50", "1", "0"},
            {"by5", "varchar", "100", "1", "0"},
    };


    public void exec(MsgParmBean args) {
        HrDB sf_hr118 = new HrDB(args.pool);
        int workFlowid = args.get("workflowID", 0);
        int gwlistid = args.get("gwID", 0);


        // gwnd is the year on the GWLIST row with sortnum 0 for this document.
        int togwnd = IncString.formatInt(sf_hr118.querySingleData(new StringBuffer().append("select year from GWLIST where id=").append(gwlistid).append(" and sortnum=0").toString()));

        int sendUser = args.get("userID", 0);

        String hq_huiqianDeptYiJian = args.get("request.hq_huiqianDeptYiJian"); //部门意见
        String hq_huiqianLimitDate = args.get("request.hq_huiqianLimitDate");    //办理期限
        String hq_huiqianMember = args.get("request.hq_huiqianMember");//发送对象
        String hq_sendTaskId = args.get("request.hq_sendTaskId"); //送稿环节id
        String hq_receiveTaskId = args.get("request.hq_receiveTaskId"); //收稿环节id
        String hq_sendStep = args.get("request.hq_sendStep"); //送稿步骤
        String hq_actionId = args.get("request.hq_actionId"); //送稿时对应的操作时id

        if (!sf_hr118.ifExistsTab("SpecialHuiQian")) {
            sf_hr118.ExecSql(Constants.BuildCreateTabSql("SpecialHuiQian", specialHuiQianColumns));
        }

        TableIndex inop = new TableIndex(args.pool);

        String sql = "";
        // hq_huiqianMember holds ids joined by underscores. For example, 10023_15 gives two
        // recipients, handled in that order.
        String[] receiveArry = Md5.split(hq_huiqianMember, "_");
        for (int k = 0; k < receiveArry.length; k++) {
            int receiveUser = IncString.formatInt(receiveArry[k]);
            int receiveDept = 0;
            // Numbers above 10000 are taken as user ids and mapped to their department. Smaller
            // numbers are stored as both department and receiveUser, so 15 gives receiveDept 15
            // and receiveUser 15.
            if (receiveUser > 10000) {
                receiveDept = SqlSet.DeptOfMan(receiveUser, sf_hr118);
            } else {
                receiveDept = receiveUser;
            }
            // Each recipient gets a fresh id: a result of 1 or less calls sysInfo with "2" and
            // uses id 1.
            int id = inop.getMaxID("SpecialHuiQian");
            if (id <= 1) {
                inop.sysInfo("SpecialHuiQian", "2");
                id = 1;
            }
            sql = new StringBuffer().append("select max(currStep) from SpecialHuiQian where gwlistid=").append(gwlistid).toString();

            // The highest step is rounded down to a multiple of 100, then 100 is added: a maximum
            // of 250 gives 300, and no rows gives 100. The query runs again after each insert, so
            // one call assigns consecutive steps such as 100, 200, 300.
            int currStep = IncString.formatNull(sf_hr118.querySingleData(sql), 0) / 100 * 100 + 100;

            // flag 1 is the pending state that both lookup helpers filter on. tabindex 1 makes
            // getHQYiJianList start a new bean at this row.
            sql = "insert into SpecialHuiQian(id,workflowid,gwlistid,gwnd,sendTime,sendUser,sendTask,sendStep,currStep,actionId,sendAdvice,limitDate,receiveDept,receiveUser,receiveTask,flag,tabindex)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            String[] vals = new String[]{
                    String.valueOf(id),
                    String.valueOf(workFlowid),
                    String.valueOf(gwlistid),
                    String.valueOf(togwnd),
                    Md5.date("yyyy-MM-dd HH:mm:ss"),
                    String.valueOf(sendUser),
                    hq_sendTaskId,
                    hq_sendStep,
                    String.valueOf(currStep),
                    hq_actionId,
                    hq_huiqianDeptYiJian,
                    hq_huiqianLimitDate,
                    String.valueOf(receiveDept),
                    String.valueOf(receiveUser),
                    hq_receiveTaskId,
                    "1",
                    "1"
            };

            sf_hr118.ExecSql(sql, vals);
        }
    }

    /**
     * 获取未阅的会签信息 如果有则返回相应的信息 否则返回null
     */
    public static String[] getCurrHqInfos(int gwlistid, int receiveUser, BaseDataOP op) {
        // Returns one pending row for this recipient on this document, or null if there is none or
        // its id is not positive. With no ORDER BY, the database picks which row comes back when
        // several are pending. Indexes are shared with haveNextReceiveHqInfo: 10 receiveUser, 15
        // currStep, 19 actionId.
        String sql = new StringBuffer().append("select")
                .append(" hq.id,hq.workflowid,hq.gwlistid,hq.gwnd,hq.sendstep,hq.sendtime,hq.sendUser,hq.sendAdvice,hq.limitdate,hq.receiveDept,hq.receiveUser,hq.receiveAdvice,")
                .append("hq.backdate,hq.flag,hq.tabindex,hq.currStep,hq.sourcehqid,hq.sendTask,hq.receiveTask,hq.actionId,hq.by1 from SpecialHuiQian hq")
                .append(" where hq.gwlistid=").append(gwlistid).append(" and hq.receiveUser=").append(receiveUser).append(" and hq.flag=1").toString();

        String[] val = op.queryLine(sql);
        if (val != null && IncString.formatInt(val[0]) > 0) {
            return val;
        } else {
            return null;
        }
    }

    /**
     * 是否存在下一会签人的会签信息<br>
     * 如果有则返回   否则返回null
     */
    public static String[] haveNextReceiveHqInfo(int gwlistid, int currentStep, BaseDataOP op) {
        // Ordering by currStep makes queryLine yield the lowest later step. For example, with
        // pending steps 300 and 400 and currentStep 200, the 300 row is returned.
        String sql = new StringBuffer().append("select")
                .append(" hq.id,hq.workflowid,hq.gwlistid,hq.gwnd,hq.sendstep,hq.sendtime,hq.sendUser,hq.sendAdvice,hq.limitdate,hq.receiveDept,hq.receiveUser,hq.receiveAdvice,")
                .append("hq.backdate,hq.flag,hq.tabindex,hq.currStep,hq.sourcehqid,hq.sendTask,hq.receiveTask,hq.actionId,hq.by1 from SpecialHuiQian hq")
                .append(" where hq.gwlistid=").append(gwlistid).append(" and hq.currStep>").append(currentStep).append(" and hq.flag=1 order by currStep").toString();

        String[] val = op.queryLine(sql);
        if (val != null && IncString.formatInt(val[0]) > 0) {
            return val;
        } else {
            return null;
        }
    }

    /**
     * 传递公文给下一会签人
     *
     * @param workflowid    公文工作流id
     * @param gwlistid      公文id
     * @param sendUser      公文传递人
     * @param receiveUser   公文接收人
     * @param receiveTaskId 接收人相应的任务id
     * @param status        是否直接发送
     * @param actionId      操作id(负数)
     */
    public static void sendToNext(int workflowid, int gwlistid, int sendUser, int receiveUser, int receiveTaskId, int status, int actionId) {
        // The argument order for sendGWToUser puts sendUser last. sendToHBJBGS passes action ids
        // already negated.
        GWSetZBR op = new GWSetZBR(null, gwlistid, workflowid);
        op.sendGWToUser(receiveUser, receiveTaskId, status, actionId, sendUser);
    }

    /**
     * 发送HqInfos[][] 里的收件人
     *
     * @param gwlistid      公文id
     * @param receiveUser   收件人id
     */
    public static void sendToNextBX(int workflowid, int gwlistid, int sendUser, int receiveUser, int receiveTaskId, int status, int sortnum) {
        GWSetZBR op = new GWSetZBR(null, gwlistid, workflowid);
        // Wraps the single receiver in a one-element array for sendGWToUsers and passes sortnum
        // where sendToNext passes an action id.
        op.sendGWToUsers(new String[]{String.valueOf(receiveUser)}, receiveTaskId, status, sendUser, sortnum);
    }

    /**
     * 设置gwlist表中的流转信息  用于区分是不是会签信息<br>
     * 在actorid +1000000 或 -1000000
     *
     * @param type    1:+ 2:-
     */
    public static void setGwListHQInfoActorId(int gwId, int sortnum, int type) {
        // Builds actorid=actorid++1000000 for type 1 and actorid=actorid-+1000000 for any other
        // type. For example, actorid 25 becomes 1000025 with type 1, and type 2 returns it to 25.
        String sql = new StringBuffer().append("update gwlist set actorid=actorid").append(type == 1 ? "+" : "-").append("+1000000").append(" where id=").append(gwId).append(" and sortnum=").append(sortnum).toString();

        BaseDataOP op = new BaseDataOP(null);
        op.ExecSql(sql);

    }

    /**
     * 获取会签意见列表 包含了每一位会签人的  但是 ！！！
     * 会签意见中的部门是 相应的 送稿部门
     *
     * @return List<HQSendBean>
     */
    public static List getHQYiJianList(int gwlistid, BaseDataOP op) {
        // Rows are ordered by currstep, then tabindex. A tabindex 1 row opens a new HQSendBean,
        // and each later row appends opinions to the latest bean. Rows before any tabindex 1 row
        // are skipped because bean is still null. vals caches names for this call only.
        List hqList = new ArrayList();

        String sql = new StringBuffer()
                .append("select id,workflowid,sendtask,currstep,senduser,sendTime,sendAdvice,limitdate,receivedept,receiveAdvice,backdate,writeuser,tabindex,receiveuser,gwnd from SpecialHuiQian where gwlistid=")
                .append(gwlistid).append(" and currStep>0")
                .append(" order by currstep,tabindex")
                .toString();
        String[][] values = op.queryRowAndCol(sql);
        // A null result counts as no rows, giving an empty list.
        int len = (values == null ? 0 : values.length);
        MyHash vals = new MyHash();
        HQSendBean bean = null;
        for (int i = 0; i < len; i++) {
            int hqid = IncString.formatInt(values[i][0]);
            int workflowid = IncString.formatInt(values[i][1]);
            int sendtask = IncString.formatInt(values[i][2]);
            int currstep = IncString.formatInt(values[i][3]);
            int senduser = IncString.formatInt(values[i][4]);
            String sendTime = values[i][5];
            String sendAdvice = values[i][6];
            String limitdate = values[i][7];
            int receivedept = IncString.formatInt(values[i][8]);
            String receiveAdvice = values[i][9];

            String backdate = values[i][10];
            int writeuser = IncString.formatInt(values[i][11]);
            int tabindex = IncString.formatInt(values[i][12]);
            int receiveuser = IncString.formatInt(values[i][13]);
            int gwnd = IncString.formatInt(values[i][14]);

            if (tabindex == 1) {
                // Opens a new group. The sender name, the task name and the receiving department
                // name are looked up once each and then reused from vals.
                bean = null;
                String sendName = vals.get(new StringBuffer().append("user.").append(senduser).toString());
                if (isEmpty(sendName)) {
                    sendName = SqlSet.UserCname(senduser, op);
                    vals.set(new StringBuffer().append("user.").append(senduser).toString(), sendName);
                }
                String sendTaskName = vals.get(new StringBuffer().append("task.").append(sendtask).toString());
                if (isEmpty(sendTaskName)) {
                    sendTaskName = IncString.formatNull(op.querySingleData(new StringBuffer().append("select name from role where workflowid=").append(workflowid).append(" and id=").append(sendtask).toString()));
                    vals.set(new StringBuffer().append("task.").append(sendtask).toString(), sendTaskName);
                }
                String receiveDeptName = vals.get(new StringBuffer().append("user.").append(receivedept).toString());
                if (isEmpty(receiveDeptName)) {
                    receiveDeptName = SqlSet.MyDept(receivedept, op);
                    vals.set(new StringBuffer().append("user.").append(receivedept).toString(), receiveDeptName);
                }
                String receiveName = "";
                bean = new HQSendBean(hqid, senduser, sendName, sendtask, sendTaskName, sendTime, limitdate, sendAdvice,
                        receiveuser, receiveName, receivedept, receiveDeptName, currstep, workflowid, gwlistid, gwnd);
                hqList.add(bean);
                // The receiver's reply is added as writer name, text and backdate, but only if the
                // text is not blank and writeuser is positive.
                if (!isEmpty(receiveAdvice) && writeuser > 0) {
                    String userCname = vals.get(new StringBuffer().append("user.").append(writeuser).toString());
                    if (isEmpty(userCname)) {
                        userCname = SqlSet.UserCname(writeuser, op);
                        vals.set(new StringBuffer().append("user.").append(writeuser).toString(), userCname);
                    }
                    bean.addHQYjInfo(new String[]{userCname, receiveAdvice, backdate});
                }
            } else if (bean != null) {
                // In a following row, the sender's advice is added first, dated by sendTime, and
                // then the reply is added under the same rule as above.
                if (!isEmpty(sendAdvice)) {
                    String userCname = vals.get(new StringBuffer().append("user.").append(senduser).toString());
                    if (isEmpty(userCname)) {
                        userCname = SqlSet.UserCname(senduser, op);
                        vals.set(new StringBuffer().append("user.").append(senduser).toString(), userCname);
                    }
                    bean.addHQYjInfo(new String[]{userCname, sendAdvice, sendTime});
                }

                if (!isEmpty(receiveAdvice) && writeuser > 0) {
                    String userCname = vals.get(new StringBuffer().append("user.").append(writeuser).toString());
                    if (isEmpty(userCname)) {
                        userCname = SqlSet.UserCname(writeuser, op);
                        vals.set(new StringBuffer().append("user.").append(writeuser).toString(), userCname);
                    }
                    bean.addHQYjInfo(new String[]{userCname, receiveAdvice, backdate});
                }
            }
        }
        return hqList;
    }

    public static void copyHQZW(String ftpfilename, String CurrHqZw) {
        BaseDataOP op = new BaseDataOP(null);
        String gpkPath = d.getGpkSavePath(op);
        String CurrentFtpUrl = Parm.getConfigInfo("RootRealPath", op);
        // The destination folder is gwglfile/ plus the first four characters of CurrHqZw, so
        // abcd1234.doc is copied to gwglfile/abcd/abcd1234.doc. A CurrHqZw shorter than four
        // characters makes substring throw.
        String savedir = new StringBuffer().append("gwglfile/").append(CurrHqZw.substring(0, 4)).toString();

        boolean flag =
                BinaryIO.copy(d.addPath(CurrentFtpUrl, new StringBuffer().append("RunOffice/docfile/").append(ftpfilename).toString()),
                        d.addPath(gpkPath, new StringBuffer().append(savedir).append("/").append(CurrHqZw).toString()));
        // A failed copy is only printed with both paths, and the caller gets no signal.
        if (!flag) {
            System.out.println(new StringBuffer().append("copy error:").append(d.addPath(CurrentFtpUrl, new StringBuffer().append("RunOffice/docfile/").append(ftpfilename).toString()))
                    .append("<----->").append(d.addPath(gpkPath, new StringBuffer().append(savedir).append("/").append(CurrHqZw).toString())).toString());
        }
    }


    public static boolean isEmpty(String value) {
        // Whitespace-only text counts as empty, as does null.
        return (value == null || value.trim().equals(""));
    }

    /**
     * 用于会签 的办结工作流 处理方法
     *
     * @param userid       办结人
     */
    public static void sendToHBJBGS(int gwlistid, int workflowid, int userid, int firsttaskid) {
        // First hop: the document goes back to userid itself with status 2, along the action from
        // firsttaskid whose name ends in 审核. If none matches, the default is action 3 into task 4,
        // which is sent negated as -3.
        GWSetZBR op = new GWSetZBR(null, gwlistid, workflowid);
        BathSend bsop = new BathSend(null);
        int actionid1 = 3;
        int totaskid1 = 4;
        int touserid1 = userid;
        // As used here, each action row holds the id at 0, the name at 1, the target task at 2 and
        // the scope at 3. The first match wins.
        String[][] actions = bsop.getActions(workflowid, firsttaskid);
        int _len = (actions == null ? 0 : actions.length);
        for (int i = 0; i < _len; i++) {
            if (actions[i][1].endsWith("审核")) {
                actionid1 = IncString.formatInt(actions[i][0]);
                totaskid1 = IncString.formatInt(actions[i][2]);
                break;
            }
        }
        op.sendGWToUser(touserid1, totaskid1, 2, actionid1 * -1, userid);


        int actionid2 = 4;
        int totaskid2 = 5;
        int touserid2 = -1;
        actions = bsop.getActions(workflowid, totaskid1);
        _len = (actions == null ? 0 : actions.length);
        for (int i = 0; i < _len; i++) {
            // Second hop: the first 文秘 action gives the target task, and the first member returned
            // for its scope receives the document from userid.
            if (actions[i][1].endsWith("文秘")) {
                actionid2 = IncString.formatInt(actions[i][0]);
                totaskid2 = IncString.formatInt(actions[i][2]);
                int selectScope = IncString.formatInt(actions[i][3]);
                String[][] members = bsop.getRolsMembers(workflowid, totaskid2,
                        selectScope, touserid1, gwlistid);
                int mLen = (members == null ? 0 : members.length);
                if (mLen > 0) {
                    touserid2 = IncString.formatInt(members[0][0]);
                }
                break;
            }
        }
        // Skipped when no 文秘 action exists or the role has no members, because touserid2 then
        // stays -1.
        if (touserid2 > 0) {
            op.sendGWToUser(touserid2, totaskid2, 2, actionid2 * -1, touserid1);
        }
    }

    public static void main(String[] args) throws Exception {
    }


}
