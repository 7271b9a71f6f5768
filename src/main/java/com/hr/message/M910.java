/*
 * Creates a meeting record from a document. It reads the document's snapshot fields through
 * GWSearchResult and inserts one row into the szmeet table with a parameterized statement. It then
 * calls SqlSet.noArchive for the same workflow and document. The new row's id comes from
 * TableIndex.getMaxID.
 */
package com.hr.message;

import com.hr.gw.GWSearchResult;
import com.hr.oa.SaveFormData;
import com.hr.oa.SqlSet;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

public class M910 {

    public M910() {
    }

    /**
     * @param args MsgParmBean
     * gwID 公文ID
     * workflowID 流程ID
     * clerkID 创建人ID
     * userID 当前处理人ID
     */
    public void exec(MsgParmBean args) {
        int gwID = args.get("gwID", 0);
        int workflowID = args.get("workflowID", 0);
        Object pool = args.pool;
        int clerkID = args.get("clerkID", 0); //创建人ID
        int userID = args.get("userID", 0); //当前处理人ID

        TableIndex op = new TableIndex(args.pool);
        // getGwYear returns the year as text; formatInt turns it into the int used for the
        // snapshot lookup and the sourcegwnd column.
        int gwnd = IncString.formatInt(new SaveFormData(args.pool).
                                       getGwYear("", gwID));

        GWSearchResult gw = new GWSearchResult( -1);
        MyHash hash = gw.getGWBrowseshot(op, gwID, gwnd);
        String szmeettab = tab.get("szmeet", "RunMeeting");
        // When the returned id is 1 or less, sysInfo is called with "2" for szmeet, but the insert
        // below still uses the id already fetched.
        int meetid = op.getMaxID("szmeet");
        if (meetid <= 1) {
            op.sysInfo("szmeet", "2");
        }

        //新增会议
        //id,actorid,title,huiyi_date,huiyididian
        //,shouwen_date,laiwendanwei,zhuchiren,huiyiyaoqiu
        //,huiyileixing,sourcegwid,sourcegwnd,sourceworkflowid
        //,writeid,writedate,flag

        String sql = "insert into " + szmeettab +
                     "(id,actorid,title,huiyi_date,huiyididian" +
                     ",shouwen_date,laiwendanwei,zhuchiren,huiyiyaoqiu" +
                     ",huiyileixing,sourcegwid,sourcegwnd,sourceworkflowid" +
                     ",writeid,writedate,flag" +
                     ")" +
                     "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)";
        // Fifteen values fill the fifteen placeholders in column order, and flag is fixed at 0 in
        // the SQL. actorid takes the creator, writeid the current handler, and title the
        // snapshot's biaoti field.
        String[] values = {
                          String.valueOf(meetid), String.valueOf(clerkID),
                          hash.getIgnoreCase("biaoti"),
                          hash.getIgnoreCase("huiyi_date"),
                          hash.getIgnoreCase("huiyididian"),
                          hash.getIgnoreCase("shouwen_date"),
                          hash.getIgnoreCase("laiwendanwei"),
                          hash.getIgnoreCase("zhuchiren"),
                          hash.getIgnoreCase("huiyiyaoqiu"),
                          hash.getIgnoreCase("huiyileixing"),
                          String.valueOf(gwID),
                          String.valueOf(gwnd),
                          String.valueOf(workflowID),
                          String.valueOf(userID),
                          Md5.date("yyyy-MM-dd HH:mm:ss")};

        op.ExecSql(sql, values);
        // Runs only after the insert, with the same workflow and document ids.
        SqlSet.noArchive(workflowID, gwID, args.pool);
    }

    public static void main(String[] args) {
        System.out.println(31.9);
        System.out.println(31.900000000000002);
        System.out.println(2.2785714285714285);
        System.out.println(2.2785714285714285);
    }

}
