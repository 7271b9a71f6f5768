/*
 * Expires reservation rows whose time limit has passed. exec joins the reservation table with the
 * hall table and keeps rows with auditflag 2, hyflag not 2, a positive audittime and a hall
 * auditflag other than 3. For each row it compares the hours since writeTime, or adddate when
 * writeTime is empty, with the hall's limit in hours. Overdue rows are set to hyflag 2 and
 * auditflag 3, and mail is sent through sendMailToMeetActorForThread using the RunHysGl directory
 * under the configured root path. An error on one row is printed and the loop goes on.
 */
package com.hr.meeting;

import com.hr.basic.Parm;
import com.hr.util.ConnectionPool;
import com.hr.util.tab;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HyAutoAudit {
    static public void exec(){
        //主要逐条的拿出表中关键数据,目的拿出当前时间与审批时间比较
        //定义并实例化个操作对象
        HyGlOP op = new HyGlOP(ConnectionPool.getPool());

        int hyid = -1;
        int toUser = -1;
        int type = 1;
        String hygldir = null;

	   String RootRealPath = Parm.getConfigInfo("RootRealPath", op);
	   File hygldirfile =new File(RootRealPath, "RunHysGl");
	   hygldir = hygldirfile.getAbsolutePath();
	   
        //定义sql语句
        String sql = new StringBuffer()
                .append("select y.id,y.hysid,y.adddate,y.writeTime,y.auditflag,y.hyflag,h.audittime from ")
                .append(tab.get("hysydinfo", "runoffice")).append(" y")
                .append(",")
                .append(tab.get("hysinfo", "runoffice")).append(" h")
                .append(" where y.hysid=h.id and y.auditflag=2 and y.hyflag<>2 and h.audittime>0 and h.auditflag<>3")
                .toString();
        //查询语句
        String queryarr[][] = op.queryRowAndCol(sql);
        //多少条记录
        int querylen = queryarr == null ? 0 : queryarr.length;

        Locale systime = Locale.CHINA;
        SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", systime);

        String nowtime = "";
        String dbsettime = "";

        for (int i = 0; i < querylen; i++) {
            //从数据库中取出的对应表中数据
            String y_id = queryarr[i][0];  //hysydinfo表中的ID
            String y_hysid = queryarr[i][1]; //会议室ID
            String y_adddate = queryarr[i][2]; //记录时间
            String y_writetime = queryarr[i][3]; //会议审批时间
            String y_auditflag = queryarr[i][4]; //会议状态(有效,申请,审批...)flag
            String y_hyflag = queryarr[i][5]; //维护信息状态
            String y_audittime = queryarr[i][6]; //审批时限(小时)

            nowtime = timeformat.format(new Date());

            dbsettime = y_writetime.equals("") ? y_adddate : y_writetime;

            try {
                // Both times are parsed with the same pattern and the difference is truncated to
                // whole hours: written at 09:00 and checked at 11:59 gives 2, which exceeds a
                // limit of 1 but not a limit of 2.
                long result = (timeformat.parse(nowtime).getTime() - timeformat.parse(dbsettime).getTime()) / (60 * 60 * 1000);
                if (result > Integer.parseInt(y_audittime)) { //审批未用的表记录超时
                    op.ExecSql(String.valueOf(new StringBuffer("update ")
                                                  .append(tab.get("hysydinfo", "runoffice")).append("  set hyflag=2, auditflag=3 where id= ").append(y_id)));

                    hyid = Integer.parseInt(y_id);
                    toUser = -1;
                    type = 1;
                    op.sendMailToMeetActorForThread(hyid, toUser, type, hygldir);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //定时任务(TimerEvent)调用入口
    public static void main(String[] args) {
        exec();
    }
}
