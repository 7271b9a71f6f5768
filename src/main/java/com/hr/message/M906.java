/*
 * Closes the tasks tied to a document. exec stamps by4 with the current time and sets finishflag=1
 * on every missiontask row whose by9 equals the workflowID:gwID:year sign, built the same way as
 * in M905. endMission does the same in bulk for unfinished type-4 tasks, checking each document's
 * status and closing only those with status 6. main runs endMission against an Oracle connection
 * configured from an XML file.
 */
package com.hr.message;

import com.hr.oa.SaveFormData;
import com.hr.util.BaseDataOP;
import com.hr.util.BaseDataOPFactory;
import com.hr.util.IncString;
import com.hr.util.Md5;

public class M906 {

    public M906() {
    }

    /**

     * @param args MsgParmBean
     * gwID 公文ID
     * workflowID 流程ID
     */
    public void exec(MsgParmBean args) {
        int gwID = args.get("gwID", 0);
        int workflowID = args.get("workflowID", 0);

        SaveFormData op = new SaveFormData(args.pool);
        // The year comes from the gwlist record, so the sign matches the one stored at task
        // creation; a different year would match no rows and the update would change nothing.
        String gwnd = op.getGwYear("gwlist", gwID);
        String gwsign = workflowID + ":" + gwID + ":" + gwnd;
        String sql = "update missiontask set by4='" + Md5.date("yyyy-MM-dd HH:mm:ss") + "'"
                     + ",finishflag=1"
                     + " where by9='" + gwsign + "'";
        op.ExecSql(sql);
    }

    public static void main(String[] args) {
        BaseDataOP op = (BaseDataOP) BaseDataOPFactory.getBaseDataOP("oracle10",
                "D:/webserver/xml/db.xml");
        endMission(op);
    }

    /**
     * 跑历史数据需要加该参数，本质就是补结办时间点
     * @param op
     */
    public static void endMission(BaseDataOP op) {
        // Only type-4 tasks whose finishflag is not 1 are considered.
        String sql = "select id,by9 from missiontask where mtype=4 and finishflag<>1";

        String[][] value = op.queryRowAndCol(sql);
        int len = value.length;
        System.out.println("-----共有" + len + "项任务信息!-----");
        for (int i = 0; i < value.length; i++) {
            String taskid = value[i][0];
            String gwsignstr = value[i][1];
            // by9 must split into three colon-separated parts; for example, "2:10214:Y" gives
            // workflow 2, document 10214 and year Y.
            String[] gwsign = Md5.split(gwsignstr, ":");
            String workflowid = gwsign[0];
            String gwid = gwsign[1];
            String gwnd = gwsign[2];

            sql = "select status,actorid,title,sendtime from  gwlist where sortnum=0 and id=" + gwid;
            String[] temp1 = op.queryLine(sql);
            int status = IncString.formatInt(temp1[0]);
            // A status of -1 from the main gwlist sends the lookup to the yearly table
            // gwlist<year>, whose row replaces temp1.
            if (status == -1) {
                sql = "select status,actorid,title,sendtime from  gwlist" + gwnd +
                      " where sortnum=0 and id=" + gwid;
                temp1 = op.queryLine(sql);
                status = IncString.formatInt(temp1[0]);
                System.out.print( (i + 1) + "、gwlist" + gwnd + "--->");
            } else {
                System.out.print( (i + 1) + "、gwlist--->");
            }

            System.out.print("status=" + status);
            // Status 6 counts as finished: sendtime, stored like "yyyy年MM月dd日HH时mm分", is reparsed
            // and written to by4 as yyyy-MM-dd HH:mm. Other statuses are only printed.
            if (status == 6) {
                String enddate = Md5.formatDate(Md5.formatDate(temp1[3],
                        "yyyy年MM月dd日HH时mm分"), "yyyy-MM-dd HH:mm");
                System.out.print("已办结！" + enddate);
                sql = "update missiontask set by4='" + enddate + "'"
                      + ",finishflag=1"
                      + " where by9='" + gwsignstr + "'";
                op.ExecSql(sql);
            }
            System.out.println();
        }

    }
}
