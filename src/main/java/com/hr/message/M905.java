/*
 * Turns a workflow document into a task row. It reads the document's main gwlist row and four
 * fields from its yearly GWBROWSESHOT table. It then deletes any task with the same type and sign
 * and adds a fresh one through MissionManager. The sign workflowID:gwID:year, stored in by9, is
 * the key M906 later matches to close the task. Nothing happens unless gwID and the resulting task
 * type are both positive.
 */
package com.hr.message;

import com.hr.mission.MissionManager;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

public class M905 {

    public M905() {
    }

    /**

     * @param args MsgParmBean
     * gwID 公文ID
     * workflowID 流程ID
     * clerkID 创建人ID
     * userID 当前处理人ID
     * misstype 任务类型ID,若指定了request.souwenniban_toMissionType则该设置无效
     */
    public void exec(MsgParmBean args) {
        int gwID = args.get("gwID", 0);
        int workflowID = args.get("workflowID", 0);
        int misstype = IncString.formatInt(args.get("misstype")); //任务类型ID

        // A positive request.souwenniban_toMissionType overrides misstype, and -1 is the default
        // when it is absent; for example, misstype 4 with an override of 7 gives 7.
        int souwenniban_toMissionType = args.get("request.souwenniban_toMissionType", -1);
        if (souwenniban_toMissionType > 0) {
            misstype = souwenniban_toMissionType;
        }
        // Used later only to decide whether the task's add date gets a leading space.
        int souwenniban_isldps = args.get("request.souwenniban_isldps", -1);

        if (gwID > 0 && misstype > 0) {
            MissionManager op = new MissionManager(args.pool);
            int clerkID = args.get("clerkID", 0); //创建人ID
            int userID = args.get("userID", 0); //当前处理人ID
            int detpId = 0; //处理主任部门ID
            int currenttaskid = 0; //处理主任的任务ID
            String title = null; //处理主任的任务名
            // Fallback year for the sign and the snapshot table name if the gwlist query below
            // throws.
            String nd = Md5.date("yyyy");
            try {
                // On any failure the catch only logs, so title stays null and detpId stays 0, and
                // the check below then writes the error log instead of creating a task.
                String[] temp = op.queryLine("select title,actorid,year,currenttaskid from gwlist where id=" + gwID + " and sortnum=0");
                title = IncString.formatNull(temp[0]);
                detpId = IncString.formatNull(temp[1], 0);
                nd = IncString.formatNull(temp[2]);
                currenttaskid = IncString.formatNull(temp[3], 0);
            } catch (Exception ex) {
                Log.error(this, ex);
            }

            // For example, workflowID 2, gwID 10214 and year value Y give "2:10214:Y"; M906, M907
            // and M908 build the same string.
            String gwSign = workflowID + ":" + gwID + ":" + nd;
            // detpId must lie in 1..9999, so a department id of 10000 or more, or the 0 left by a
            // failed lookup, skips task creation.
            if (clerkID > 0 && userID > 0 && detpId > 0 && detpId < 10000 && misstype != -1) {
                //添加任务
                String sql = "delete from missiontask where mtype=" + misstype + " and by9='" + gwSign + "'";
                op.ExecSql(sql);
                String addDate = Md5.date("yyyy-MM-dd HH:mm:ss");
                if (souwenniban_isldps > 0) {
                    addDate = " " + addDate;
                }
                MyHash hash = new MyHash();
                hash.set("supertask", "-1");
                hash.set("taskname", title);
                hash.set("mtype", String.valueOf(misstype));
                // This nd comes from the current-date pattern, not from the document year used in
                // the sign.
                hash.set("nd", Md5.date("yyyy"));
                hash.set("userid", String.valueOf(userID));
                hash.set("addDate", addDate);
                hash.set("principaluser", String.valueOf(clerkID));
                hash.set("principaldept", String.valueOf(detpId));
                // zrrstr holds the creator's name, looked up in the user table by clerkID.
                hash.set("zrrstr", op.querySingleData("select name from " + tab.get("UserInfo", "RunAdmin") + " where id=" + clerkID));
                hash.set("by9", gwSign);
                hash.set("zbrid", "0");
                hash.set("by10", "0");
                hash.set("finishflag", "0");
                sql = "select controlname,controlvalue from  GWBROWSESHOT_" + nd + " where listid=" + gwID
                + " and ("
                + " controlname='laiwendanwei'"
                + " or controlname='laiwenzihao'"
                + " or controlname='laiwen_date'"
                + " or controlname='deallimit'"
                + " )";
                String[][] temp = op.queryRowAndCol(sql);
                MyHash temphash = new MyHash();
                // Names are stored case-insensitively, so the four lookups below match whatever
                // case the snapshot saved them in.
                for (int j = 0; j < temp.length; j++) {
                    temphash.setIgnoreCase(temp[j][0], temp[j][1]);
                }
                // Maps the snapshot fields onto task columns: laiwen_date to by1, laiwendanwei to
                // by2, laiwenzihao to by3 and deallimit to enddate.
                hash.set("by1", temphash.getIgnoreCase("laiwen_date"));
                hash.set("by2", temphash.getIgnoreCase("laiwendanwei"));
                hash.set("by3", temphash.getIgnoreCase("laiwenzihao"));
                hash.set("enddate", temphash.getIgnoreCase("deallimit"));
                op.addMissionTask(hash);
            } else {
                Log.error("公文导入任务系统错误：title=" + title + ";detpId=" + detpId + ";gwID=" + gwID + ";clerkID=" + clerkID
                          + ";misstype=" + misstype);
            }
        }
    }

    public static void main(String[] args) {
        MsgParmBean parm = new MsgParmBean();
        parm.pool = null;
        parm.set("gwID", String.valueOf(10214));
        parm.set("workflowID", String.valueOf(2));
        parm.set("misstype", "4");
        parm.set("clerkID", String.valueOf(10700));
        parm.set("userID", String.valueOf(10000));
    }

}
