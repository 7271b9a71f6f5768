/*
 * Works out working days and, on top of that, finds overdue documents. The calendar is weekdays
 * minus weekends, overridden day by day by rows in tbl_SpeDate, where b_WorkDay 1 marks a working
 * day. getEndDate and getBeforeDate walk the calendar one day at a time, querying once per day.
 * The overdue check reads GWLIST rows with sortnum 0 whose status is neither 6 nor 9. It turns
 * each row's current-task timeout into a working-day deadline from its send date, and for each row
 * past that deadline it runs CustomAction.ExecAction on the current task. The toDealExpTime table
 * stores a yyyyMMdd date per user name, or for 'all', so that each scan runs at most once a day.
 */
package com.hr.oa;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.tab;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WorkDate extends BaseDataOP {
    public WorkDate(Object pool){
        super(pool);
    }

    /**
     * 判断给定的日期是否为工作日
     * @param date 日期(yyyy-MM-dd)
     * @return boolean isWorkDate
     */
    public boolean isWorkDate(String date){
        //判断是否为特殊日(工作日、非工作日)
        String sql = new StringBuffer().append("select b_WorkDay from tbl_SpeDate where d_SpeDate='").append(sqlText(date)).append("'").toString();
        // A special-date row decides the answer outright: b_WorkDay "1" means a working day, and
        // any other value means a day off.
        String tmpValue = querySingleData("b_WorkDay",sql);
        if(tmpValue!=null){
          if(tmpValue.equals("1"))
            return true;
          else
            return false;
        }

        try{
            //判断是否为周六日
            java.util.Calendar cal=java.util.Calendar.getInstance();
            cal.setTime(Md5.formatDate(date, "yyyy-MM-dd"));
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so after subtracting 1, Sunday is 0
            // and Saturday is 6. For example, 2009-03-22 is a Sunday and gives "0", so it is not a
            // working day.
            tmpValue = String.valueOf(cal.get(java.util.Calendar.DAY_OF_WEEK)-1); //取得是星期几
        }catch(Exception ex){}
        if(tmpValue.equals("0") || tmpValue.equals("6" ))
          return  false;
        else
          return true;
    }

    /**
     * 返回开始日期后指定工作日后的日期
     * @param String startDate
     * @param int workDays
     * @return String endDate
     */
    public String getEndDate(String startDate,int workDays){
        // The start date itself is never counted. For example, from Friday 2009-03-20, one working
        // day forward skips the 21st and 22nd and gives "2009-03-23", if no special dates apply.
        return calcDate(startDate,workDays,1);
    }
    
    public String getBeforeDate(String startDate,int workDays){
        return calcDate(startDate,workDays,-1);
    }

    private String calcDate(String startDate, int workDays ,int direction){
        // Zero or negative counts return the start date unchanged. direction is +1 for forward and
        // -1 for backward, and the first step moves off startDate before any day is tested.
        if(workDays <= 0) return startDate;
        int tmpResult = 0 ;
        String enddate = null;
        java.util.Calendar begin = java.util.Calendar.getInstance();
        begin.setTime(Md5.formatDate(startDate, "yyyy-MM-dd"));
        begin.add(Calendar.DATE, (1)*direction);
        String tempStr = null;
        while(tmpResult < workDays){
            tempStr = Md5.formatDate(begin.getTime(),"yyyy-MM-dd");
            if(isWorkDate(tempStr)==true){
                enddate = tempStr;
                tmpResult++;
            }
            begin.add(Calendar.DATE, (1)*direction);
        }
        return enddate;
    }

    /**
     * 返回两个日期之间的工作日
     * @param startDate String
     * @param endDate String
     * @return int
     */
    public int getWorkDays(String startDate,String endDate){
      // Both ends are counted. 2009-03-20 to 2009-03-23 gives 2 (Friday and Monday), and a start
      // after the end gives 0.
      int tmpResult = 0 ;
      java.util.Calendar begin = java.util.Calendar.getInstance();
      begin.setTime(Md5.formatDate(startDate, "yyyy-MM-dd"));

      java.util.Calendar end = java.util.Calendar.getInstance();
      end.setTime(Md5.formatDate(endDate, "yyyy-MM-dd"));

      if(begin==null && end==null) return tmpResult;
      while (end.after(begin) || end.equals(begin)) {
          if(isWorkDate(Md5.formatDate(begin.getTime(),"yyyy-MM-dd"))==true){
              tmpResult++;
          }
          begin.add(Calendar.DATE, 1);
      }
      return tmpResult;
    }

    /**
     * 添加特殊工作日
     * @param String date
     * @param boolean isWorkDate
     * @return boolean
     */
    public boolean addSpeDate(String date, boolean isWorkDate){
      // Only one row per day is allowed: when the day already has an entry, nothing is inserted
      // and false is returned, so callers change an existing day with updateSpeDate.
      int n_isWorkDate = (isWorkDate==true)?1:0;
      String sql = new StringBuffer().append("insert into tbl_SpeDate(d_SpeDate,b_WorkDay) values('").
                   append(sqlText(date)).append("',").append(n_isWorkDate).append(")").toString();
      if(!hasSpeDate(date))
        return ExecSql(sql);

      return false;
    }

    /**
     * 更新工作日设置
     * @param String date
     * @param boolean setValue
     * @return boolean
     */
    public boolean updateSpeDate(String date, boolean setValue){
       int n_isWorkDate = (setValue==true)?1:0;
       // datediff(dd, ...)=0 matches on the calendar day, so a stored value that carries a time
       // part still matches.
       String sql = new StringBuffer().append("update tbl_SpeDate set").
                    append(" b_WorkDay=").append(n_isWorkDate).append(" ").
                    append("where datediff(dd,d_SpeDate,'").append(sqlText(date)).append("')=0").toString();
       return ExecSql(sql);
    }

    /**
     * 删除特殊工作日
     * @param String date
     * @return boolean
     */
    public boolean delSpeDate(String date){
      // Unlike update and hasSpeDate, this matches d_SpeDate by plain equality with the given
      // text.
      String sql = new StringBuffer().append("delete from tbl_SpeDate where d_SpeDate='").append(sqlText(date)).append("'").toString();
      return ExecSql(sql);
    }

    /**
     * 判断当前日期是否为特殊工作日
     * @param String date
     * @return true 特殊
     *         false 普通
     */
    private boolean hasSpeDate(String date){
      String sql = new StringBuffer().append("select d_SpeDate from tbl_SpeDate where datediff(dd,d_SpeDate,'").
                   append(sqlText(date)).append("')=0").toString();
      if(querySingleData("d_SpeDate",sql)==null)
        return false;
      else
        return true;
    }


    /**
     * 查询出所有的特殊时间
     * @return String[][]
     */
    public String[][] querySpeDate(){
      String sql = "select * from tbl_SpeDate";
      return queryRowAndCol(sql);
    }

    /**
     * @param dateFormat 指定的格式
     * @param date 需要格式化的日期
     * @return 返回已经格式化的日期字符串
     */
    private String formatDate(String dateFormat, Date date){
        SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
        return sf.format(date);
    }

    private int toInt(String str){
        Integer nResult = new Integer(str);
        return nResult.intValue();
    }

    //将字符串中的单引号转义为SQL字符串常量中的写法
    private static String sqlText(String str){
        // For example, O'Brien becomes O''Brien, which SQL reads back as the original text inside
        // '...'.
        return str == null ? null : str.replaceAll("'", "''");
    }

    //根据workflowID和taskid得到timeout
    private int getTaskTimeout(int workFlowID, int taskID){
        String sql = new StringBuffer().append("select timeout from task where workflowid='").append(workFlowID).
            append("' and id='").append(taskID).append("'").toString();
        String strTmp = querySingleData("timeout", sql);

        // A missing timeout becomes -1, which isInTime reads as no limit. toInt throws
        // NumberFormatException on any other non-numeric text.
        if(strTmp == null || strTmp.equals(""))
            strTmp = "-1";
        return toInt(strTmp);
    }

    //根据workflowID和workflowItem的id得到当前task的id(currenttaskid)
    private int getCurrentTaskId(int workFlowID, int gwID){
        String sql = new StringBuffer().append("select currenttaskid from gwlist where workflowid='").append(workFlowID).
            append("' and id='").append(gwID).append("'").toString();
        String strTmp = querySingleData("currenttaskid", sql);

        if(strTmp == null || strTmp.equals(""))
            strTmp = "-1";
        return toInt(strTmp);
    }

    private int getTaskSubtype(int workFlowID, int taskID){
        String sql = new StringBuffer().append("select subtype from task where workflowid='").append(workFlowID).
            append("' and id='").append(taskID).append("'").toString();
        String strTmp = querySingleData("subtype", sql);

        if(strTmp == null || strTmp.equals(""))
            strTmp = "-1";
        return toInt(strTmp);
    }

    //根据dept_id取得部门经理信息，取出其中":"后的id
    private int getManagerOfDeptId(int dept_id){
        ManagerOfDept manager = new ManagerOfDept(pool);
        // Keeps only the text after the first ':' of the manager string, so "x:42" gives 42.
        String strTmp = manager.getManagerID(dept_id);
        String strResult = Md5.split(strTmp, ":")[1];
        return toInt(strResult);

    }

    //根据workflowID得到流程的发起人的actorID或manager ID, 转换为int型
    private int getGwActorOrManager(int workFlowID, int GWListID){
        String sql = new StringBuffer().append("select actorid from GWLIST where workflowid='").append(workFlowID).
            append("' and sortnum=0 and id='").append(GWListID).append("'").toString();
        String strTmp = querySingleData("actorid", sql);
        int nResult = toInt(strTmp);

        // An actorid of 10000 or more is returned as it is; a smaller value is treated as a
        // department id and resolved to that department's manager.
        if(nResult >= 10000)
            return nResult;
        else
            return getManagerOfDeptId(nResult);
    }

    //根据workflowID和gwID在GWLIST中找到相应的gw的timeout
    private int getGwTimeout(int workFlowID, int gwID){
        String sql = new StringBuffer().append("select currenttaskid from GWLIST where workflowid='").append(workFlowID).
            append("' and sortnum=0 and id='").append(gwID).append("'").toString();
        // Two steps: first the document's current task id, then that task's timeout. A missing
        // task id is passed on as -1.
        String strTmp = querySingleData("currenttaskid", sql);


        if(strTmp == null || strTmp.equals(""))
            strTmp = "-1";
        return getTaskTimeout(workFlowID, toInt(strTmp));

    }

    private String getGwSendDate(int workFlowID, int gwID){
        // Style 120 gives yyyy-mm-dd text. A value holding 年 is rebuilt from the parts around 年
        // and 月, so "2009年3月9" becomes "2009-3-9".
        String sql = new StringBuffer().append("select sendtime=convert(char(10),sendtime,120)  from GWLIST where workflowid='").
            append(workFlowID).append("' and sortnum=0 and id='").append(gwID).append("'").toString();

        String strTmp = querySingleData("sendtime", sql);
        String strYear = "";
        String strMon = "";
        String strDay = "";

        if(!"".equals(strTmp) && strTmp != null && strTmp.indexOf("年") >= 0){
            strYear = Md5.split(strTmp, "年")[0];
            strTmp = Md5.split(strTmp, "年")[1];
            strMon = Md5.split(strTmp, "月")[0];
            strDay = Md5.split(strTmp, "月")[1];
            return new StringBuffer().append(strYear).append("-").append(strMon).append("-").append(strDay).toString();
        }else
            return strTmp;

    }

    private boolean isWithinLimit(String sendTime, int limitedDays, String endDate){
        ConnectionPool pool = ConnectionPool.getPool();
        WorkDate workdate = new WorkDate(pool);
        // The deadline is counted in working days from the send date through a separate WorkDate
        // on the shared ConnectionPool.
        String planEndDate = workdate.getEndDate(sendTime, limitedDays);

        // datediff(dd, endDate, planEndDate) is zero or positive when endDate falls on or before
        // the deadline. With a deadline of 2009-03-23, the date 2009-03-23 gives 0 (in time) and
        // 2009-03-24 gives -1 (overdue).
        String sql = new StringBuffer().append("select offsetday=datediff(dd,'").append(sqlText(endDate)).append("','").
            append(sqlText(planEndDate)).append("')").toString();

        String strTmp = querySingleData("offsetday", sql);
        return (toInt(strTmp) >= 0);

    }

    //未超时(或无发送日期、无时限)时返回true
    private boolean isInTime(int workflowID, int gwID){
        // The check compares the deadline against today's date.
        String today = Md5.date("yyyy-MM-dd");
        String sendDate = getGwSendDate(workflowID, gwID);
        int gwLimitedDays = getGwTimeout(workflowID, gwID);

        if("".equals(sendDate) || sendDate ==null)
            return true;
        else if(gwLimitedDays <= 0)
            return true;
        else
            return isWithinLimit(sendDate, gwLimitedDays, today);
    }

    private String getMobile(int userID){
        String sql = new StringBuffer().append("select mobile from ").
            append(" ").append(tab.get("userinfo","runadmin")).append(" ").
            append(" where id=").append(userID).toString();
        return querySingleData("mobile",sql);
    }

    private String getEmail(int userID){
        String sql = new StringBuffer().append("select email from ").
            append(" ").append(tab.get("userinfo","runadmin")).append(" ").
            append(" where id=").append(userID).toString();
        return querySingleData("email",sql);
    }


    public String findTimeOut(int userid){
        String returnVar = "";
        String[] SpInfo = null;
        // Columns 0 and 1 of select * are read as workflow id and document id, so this depends on
        // GWLIST's column order.
        String sql = new StringBuffer().append("select * from gwlist where sortnum=0 and status<>6 and status<>9 and actorid=").
            append(userid).toString();
        String[][] gwList = queryRowAndCol(sql);

        for(int i=0; i<gwList.length; i++){
            int workflowID = toInt(gwList[i][0]);
            int gwID = toInt(gwList[i][1]);
            // Only overdue documents whose current task id is above 0 are acted on. The user is
            // passed as both actor arguments, and the task's subtype picks the action. An
            // exception is logged and the loop goes on to the next document. The returned string
            // is always empty.
            if(!isInTime(workflowID, gwID)){
                getGwActorOrManager(workflowID, gwID);
                int taskID = getCurrentTaskId(workflowID, gwID);
                if(taskID>0){
                    CustomAction cA = new CustomAction(pool);
                    try{
                        cA.ExecAction(workflowID, gwID, taskID, userid, userid,
                            null, getTaskSubtype(workflowID,taskID), SpInfo);
                    }catch(Exception ex){
                        Log.error(ex.getMessage());
                    }
                }
            }
        }

        return returnVar;
    }

    public void ListAllExpTimeGwOneDay(){
        String sql = "";

        // The first run creates the table and seeds the 'all' row with 00000000, so that the first
        // comparison below always triggers a scan.
        if(!ifExistsTab("toDealExpTime","runoffice")){
            sql = "create table toDealExpTime(updateTime varchar(20),userName varchar(50))";
            ExecSql(sql);
            sql = "insert into toDealExpTime values('00000000','all')";
            ExecSql(sql);
        }

        // Builds today as yyyyMMdd, for example "20090309" and then the number 20090309, so
        // comparing two dates is a plain integer comparison.
        String dateT = new StringBuffer().append(Md5.date("yyyy")).
            append(Md5.date("MM")).append(Md5.date("dd")).toString();

        int dateNum = IncString.formatInt(dateT);

        sql = "select updateTime from toDealExpTime where userName='all'";
        String allDate = querySingleData(sql);
        if(allDate==null){
            ExecSql("insert into toDealExpTime(updateTime,userName) values(?,?)", new String[]{"00000000", "all"});
        }
        int dateC = IncString.formatInt(allDate);

        if(dateC<dateNum){
            // Scans every actor who holds an open first-step document.
            sql = "select distinct(actorid) from gwlist where sortnum=0 and status<>6 and status<>9 order by actorid";
            String[][] listUserId = queryRowAndCol(sql);
            for(int i=0; i<listUserId.length; i++){
                int userID = IncString.formatInt(listUserId[i][0]);
                findTimeOut(userID);
            }
            // This update has no where clause, so every row in the table, per-user ones included,
            // gets today's date.
            sql = new StringBuffer().append("update toDealExpTime set updateTime='").
                append(dateT).append("'").toString();
            ExecSql(sql);


        }

    }

    public void CheckOutTimeOnlyOne(String userName){
        String sql = "";

        String dateT = new StringBuffer().append(Md5.date("yyyy")).
            append(Md5.date("MM")).append(Md5.date("dd")).toString();

        int dateNum = IncString.formatInt(dateT);
        sql = new StringBuffer().append("select updateTime from toDealExpTime where username='").
            append(sqlText(userName)).append("'").toString();
        String tempStr = querySingleData(sql);
        // A user seen for the first time gets a row dated 00000000, which forces a scan on this
        // call.
        if(tempStr==null){
            sql = new StringBuffer().append("insert into toDealExpTime(updateTime,userName) values('").
                append("00000000',?)").toString();
            ExecSql(sql, new String[]{userName});
            tempStr = "00000000";
        }

        int dateC = IncString.formatInt(tempStr);

        if(dateC < dateNum){
            // userName is matched against the email column of the user table to find the user's
            // id.
            String userIDStr = querySingleData(new StringBuffer().append("select id from ").
                append(tab.get("userInfo","runadmin")).append(" where email='").
                append(sqlText(userName)).append("'").toString());

            int userID = IncString.formatInt(userIDStr);
            ManagerOfDept md = new ManagerOfDept(pool);
            // The check covers every id in the comma-separated list that ManagerOfDept returns for
            // this user, not just the user.
            String allId = md.queryManagerDeptIdStr(userID);
            String[] rArr = Md5.split(allId, ",");
            if(rArr !=null){
                for(int j=0 ; j < rArr.length ; j++){
                    userID = IncString.formatInt(rArr[j]);
                    findTimeOut(userID);
                }
            }
            // Only this user's row is marked as done for today.
            sql = new StringBuffer().append("update toDealExpTime set updateTime='").
                append(dateT).append("' where username=?").toString();

            ExecSql(sql, new String[]{userName});
        }
    }

    public static void main(String[] args) {
        String ss = null;
        WorkDate wr = new WorkDate(null);

        // For yyyy-MM-dd text, String comparison follows date order: these print 2 (after), 0
        // (same day) and -1 (before), from the first differing character, '2' against '0' and then
        // '8' against '9'.
        System.out.println("2009-03-22".compareTo("2009-03-09"));
        System.out.println("2009-03-09".compareTo("2009-03-09"));
        System.out.println("2009-03-08".compareTo("2009-03-09"));
    }
}
