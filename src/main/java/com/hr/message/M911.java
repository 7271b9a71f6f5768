/*
 * Records a row in GWBACKLIST for the document given by gwID, with userID as the user who sends it
 * back. The table is created first if it does not exist. The method reads the document's GWLIST
 * row and the starter's department, reformats the start time and looks up the body file name. It
 * then inserts one row under a new id. main prints what the start-time conversion gives for an
 * empty string.
 */
package com.hr.message;

import com.hr.table.Constants;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.tab;
import com.hr.win32.AddRedHead;

/**
 * 发文环节中 驳回操作 时需要的处理
 */
public class M911 {

    /**
     * Column specifications passed to Constants.BuildCreateTabSql when GWBACKLIST is missing. Each
     * entry gives a name, a type, a length and two flag strings. The insert below fills every
     * column except by1 and by3.
     */
    private String[][] gwBacklistColumns = {
            {"id", Constants.fieldTypeNumber, "18", "0", "1"},
            {"workflowid", Constants.fieldTypeNumber, "18", "1", "0"},//发文针对的工作流id
            {"gwlistid", Constants.fieldTypeNumber, "18", "1", "0"},//发文id
            {"startuser", Constants.fieldTypeNumber, "9", "1", "0"},//发文人id
            {"startdept", Constants.fieldTypeNumber, "9", "1", "0"},//发文部门id
            {"nd", Constants.fieldTypeNumber, "9", "1", "0"},//年份
            {"startTime", "varchar", "50", "1", "0"},//发文时间
            {"backUser", Constants.fieldTypeNumber, "9", "1", "0"},//驳回操作人
            {"backTime", "varchar", "50", "1", "0"},//驳回时间
            {"title", "varchar", "500", "1", "0"},//标题
            {"by1", Constants.fieldTypeNumber, "9", "1", "0"},
            {"by2", "varchar", "50", "1", "0"},//by2存放文件正文名字.doc
            {"by3", "varchar", "100", "1", "0"},
    };

    public void exec(MsgParmBean args) {
        int gwlistID = args.get("gwID", 0);
        int userID = args.get("userID", 0);
        HrDB sf_hr118 = new HrDB(args.pool);
        // The table is created on demand, so the insert also works against a database that lacks
        // it.
        if (!sf_hr118.ifExistsTab("GWBACKLIST")) {
            sf_hr118.ExecSql(Constants.BuildCreateTabSql("GWBACKLIST", gwBacklistColumns));
        }
        // The select list fixes the indexes read below: 0 workflowid, 1 id, 2 startorid, 3
        // starttime, 4 year, 5 title, and 6 deptid from the user-table subquery. Only the row with
        // sortnum 0 for this id is read.
        String sql = new StringBuffer()
                .append("select workflowid,id,startorid,starttime,year,title,(select dept_id from ")
                .append(tab.get("UserInfo","RunAdmin")).append(" where id=startorid) as deptid")
                .append(" from GWLIST where id=").append(gwlistID)
                .append(" and sortnum=0").toString();
        try {
            String[] vals = sf_hr118.myRow(sql);
            // When no such row exists, nothing is recorded and no error is raised.
            if (vals != null){
                String workflowid = vals[0];
                int gwid = IncString.formatInt(vals[1]);
                String startuser = vals[2];
                String startdeptid = vals[6];
                String year = vals[4];
                String starttime = vals[3];
                // The stored start time goes through Md5.formatDate twice: first with the Chinese
                // pattern, then with yyyy-MM-dd HH:mm, the same pattern that backTime is produced
                // with.
                String startTime = Md5.formatDate(Md5.formatDate(starttime, "yyyy年MM月dd日HH时mm分"),
                        "yyyy-MM-dd HH:mm");

                String title = vals[5];
                // Fetches the doccontent control value for this document and year and keeps only
                // its base name, which is stored in by2.
                String doccontent = AddRedHead.getGwControlValue(gwid,year,sf_hr118,"doccontent");
                doccontent = IncString.baseName(doccontent);
                String backUser = String.valueOf(userID);
                String backTime = Md5.date("yyyy-MM-dd HH:mm");
                // An empty converted start time is replaced by the send-back time, so the row
                // never stores an empty string there.
                if (startTime.equals("")) {
                    startTime = backTime;
                }
                // The eleven placeholders map in order onto the values array below, so adding a
                // column means changing both.
                sql = "insert into GWBACKLIST(id,workflowid,gwlistid,startuser,startdept,nd,startTime,backUser" +
                "," +
                        "backTime,title,by2)" +
                        "values(?,?,?,?,?,?,?,?,?,?,?)";
                TableIndex inop = new TableIndex(args.pool);
                // If getMaxID returns 1 or less, sysInfo is called with "2" and this row takes id
                // 1. Otherwise the returned value is used as it is.
                int id = inop.getMaxID("GWBACKLIST");
                if (id <= 1) {
                    inop.sysInfo("GWBACKLIST", "2");
                    id = 1;
                }
                String[] values = new String[]{
                        String.valueOf(id),
                        workflowid,
                        String.valueOf(gwid),
                        startuser,
                        startdeptid,
                        year,
                        startTime,
                        backUser,
                        backTime,
                        title,
                        doccontent
                };
                sf_hr118.ExecSql(sql, values);
            }
        } catch (Exception e) {
            // Any exception from the query, the lookups or the insert is printed and then rethrown
            // unchecked, so the caller still sees the failure.
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }


    public static void main(String[] args) {
        new M911();

        // Runs the same two-step formatDate chain as exec, on an empty input.
        String startTime = Md5.formatDate(Md5.formatDate("", "yyyy年MM月dd日HH时mm分"),"yyyy-MM-dd HH:mm");
        System.out.println(startTime);
    }


}
