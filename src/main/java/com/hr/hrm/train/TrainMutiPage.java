/*
 * Builds paged lists of training plans, applications and discussion posts. Each list method puts
 * together a field list, a count field, a table name looked up through tab.get, a where clause and
 * an order clause. It then passes them with rows and offset to the inherited DataArr. Date filters
 * compare stored start and end values with today's date written as yyyy-MM-dd, so they depend on
 * the columns holding dates in that same form. Static helpers look up names, compare dates and
 * check permissions through HRPermit.
 */
package com.hr.hrm.train;

import com.hr.data.MutiQuery;
import com.hr.hrm.HRPermit;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.Md5;
import com.hr.util.tab;

public class TrainMutiPage extends MutiQuery {
	/**
	 * Holds the same pool given to the MutiQuery constructor, so isCanAdmin builds its HRPermit on
	 * the connection source that the lists use.
	 */
	protected Object curPool = null;

  public TrainMutiPage(Object pool) {
    super(pool);
   curPool = pool;
  }
  /**
   * Lists plans whose endtime is strictly after today, highest tabindex first, so a plan ending
   * today is left out.
   */
  public String[][] getTrainList(int rows,int offset)
  {
     String fields = "id,title,startTime,endTime,teacher,typeId,personTotal"; //要显示的字段
     String countField = "id"; //统计哪个字段
     String tabname    = tab.get("trainPlan", "runinfo");
     String whereSql = new StringBuffer().append(" where endtime > '").append(Md5.date("yyyy-MM-dd")).append("'").toString();
     String orderby = " order by tabindex desc";

     return DataArr(rows,offset, fields, countField, tabname, whereSql, orderby);
  }
  //已结束且用户申请状态为2的培训列表
  public String[][] getExamList(int rows,int offset,int user_id)
  {
     String fields = "id,title,typeId,personTotal"; //要显示的字段
     String countField = "id"; //统计哪个字段
     String tabname    = tab.get("trainPlan", "runinfo");
     String whereSql = new StringBuffer().append(" where endtime<'").append(Md5.date("yyyy-MM-dd"))
                       .append("' and id in(select train_id from ").append(tab.get("trainMessage", "runinfo")).append(" where user_id=")
                       .append(user_id).append(" and flag=2)").toString();
     System.out.println(whereSql);
     String orderby = "order by tabindex desc";

     return DataArr(rows,offset, fields, countField, tabname, whereSql, orderby);
  }
  //站内短信主题
  public String[][] getMessageTitle(int rows,int offset)
  {
     String fields = "id,content,sendtime,user_id";
     String countField = "id";
     String tabname = tab.get("trainDiscus", "runinfo");
     String whereSql = "where title_id=-1";
     String orderby = " order by sendtime desc";
     return DataArr(rows,offset,fields, countField, tabname, whereSql, orderby);
  }
  //站内短信内容
  public String[][] getMessageList(int rows,int offset,int id)
  {
     String fields = "id,user_id,content,sendtime";
     String countField = "id";
     String tabname = tab.get("trainDiscus", "runinfo");
     String whereSql = new StringBuffer().append("where title_id=").append(id).toString();
     String orderby = "order by sendtime desc";
     return DataArr(rows,offset,fields, countField, tabname, whereSql, orderby);
  }
  /**
   * Type 1 reads a user's name, type 2 a department's name, and type 5 the name of the user's
   * department by joining the user's dept_id to the department id. A negative id returns an empty
   * string before any query runs. Any other type leaves sql as an empty string when it reaches
   * querySingleData.
   */
  public static String getName(int id,int type,BaseDataOP op)
  {
    String sql = "";
    String returnstr = "";
    if(id<0)return "";
    switch (type)
    {
      case 1: sql = new StringBuffer().append("select name from ").append(tab.get("UserInfo", "runadmin")).append(" where id=").append(id).toString();break;
      case 2: sql = new StringBuffer().append("select name from ").append(tab.get("DeptInfo", "runadmin")).append(" where id=").append(id).toString();break;
      case 5: sql = new StringBuffer().append("select dept.name from ").append(tab.get("DeptInfo", "runadmin")).append(" dept,")
                        .append(tab.get("UserInfo", "runadmin")).append(" ui where ui.dept_id=dept.id and ui.id=").append(id).toString();break;
    }
    returnstr = op.querySingleData(sql);
    return returnstr;
  }
  /**
   * 获取培训状态
   * @param startdate
   *        enddate
   * @return String
   *         当前日期与开始日期比较的结果
   */
  public static String getStatus(String startdate,String enddate)
  {
     // The returned text is only the startdate comparison: negative when today's string sorts
     // before startdate, zero on the start day and positive after it. It is the raw compareTo
     // difference, not just -1, 0 or 1, and enddate has no effect on it.
     String curDate = Md5.date("yyyy-MM-dd");
     int re = curDate.compareTo(startdate);
     int over = curDate.compareTo(enddate);
     return new StringBuffer(String.valueOf(re)).toString();
  }
  /**
   * A type above zero adds a flag filter with that value, while zero or a negative type lists
   * applications with any flag. Rows come in ascending id order.
   */
  public String[][]  getApplitList(int rows, int offset,int train_id,int type)
  {
    String fields = "id,user_id,regtime,examtime,flag";
    String countField = "id";
    String tabname    = tab.get("trainMessage", "runinfo");
    String flag = "";
    if(type>0)
    {
       flag = new StringBuffer().append(" and flag=").append(type).toString();
    }
    String whereSql = new StringBuffer().append(" where train_id='").append(train_id).append("'").append(flag).toString();
    String orderby = "order by id asc";

    return DataArr(rows, offset, fields, countField, tabname, whereSql, orderby);
  }
  /**
   * Counts one training's application rows that have the given flag and returns the count as the
   * string querySingleData gives back.
   */
  public String getTotalApp(int train_id, int type )
  {
     String sql = new StringBuffer().append("select count(id) from ").append(tab.get("trainMessage", "runinfo"))
                  .append(" where flag=").append(type).append(" and train_id=").append(train_id).toString();

      return querySingleData(sql);
  }
  /**
   * Has no where clause, so it pages through every plan in ascending tabindex order.
   */
  public String[][] getAuditMess(int rows, int offset)
  {
     String fields = "id,title,starttime,endtime,personTotal";
     String countField = "id";
     String tabname    =  tab.get("trainplan", "runinfo");
     String whereSql   =  "";
     String orderby    =  "order by tabindex asc";
     return DataArr(rows, offset, fields, countField, tabname, whereSql, orderby);
  }
  public String[] total()
  {
     return null;
  }
  /**
   * Type 1 selects plans not yet started, type 2 plans that started on or before today and end
   * after today, and type 3 plans that ended before today, the same codes as the status table. A
   * plan ending today matches none of the three. The result is further limited to plans where this
   * user has a flag-2 application.
   */
  public String[][] getMyTrainList(int rows,int offset,int user_id,int type)
  {
     String status = "";
     String curDate = Md5.date("yyyy-MM-dd");
     switch (type)
    {
      case 1: status = new StringBuffer().append("starttime>'").append(curDate).append("'").toString();break;
      case 2: status = new StringBuffer().append("starttime<='").append(curDate).append("' and endtime>'").append(curDate).append("'").toString();break;
      case 3: status = new StringBuffer().append("endtime<'").append(curDate).append("'").toString();break;
    }
    String fields = "id,title,starttime,endtime,teacher";
    String countField = "id";
    String tabname = tab.get("trainplan", "runinfo");
    String whereSql = new StringBuffer().append("where ").append(status).append(" and id in(select train_id from ").append(tab.get("trainMessage", "runinfo")).append(" where user_id=")
                      .append(user_id).append(" and flag=2)").toString();
    String orderby = "order by tabindex desc";
    return DataArr(rows,offset,fields, countField, tabname, whereSql, orderby);
  }
  //培训列表模块
  public String[][] getTrainList(int rows,int offset,int type)
  {
    String status = "";
    String curDate = Md5.date("yyyy-MM-dd");
    switch (type)
    {
      case 1: status = new StringBuffer().append("starttime>'").append(curDate).append("'").toString();break;
      case 2: status = new StringBuffer().append("starttime<='").append(curDate).append("' and endtime>'").append(curDate).append("'").toString();break;
      case 3: status = new StringBuffer().append("endtime<'").append(curDate).append("'").toString();break;
    }
    String fields = "id,title,starttime,endtime,teacher";
    String countField = "id";
    String tabname = tab.get("trainplan", "runinfo");
    String whereSql = new StringBuffer().append("where ").append(status).toString();
    String orderby = "order by tabindex desc";
    return DataArr(rows,offset,fields, countField, tabname, whereSql, orderby);
  }
  /**
   * Builds HRPermit on the global ConnectionPool instead of an instance pool and checks one fixed
   * node for the training-management administrator action.
   */
  public static boolean isAdmin(int user_id)
  {
    HRPermit hr = new HRPermit(ConnectionPool.getPool());

    return hr.getPermitByXml("root/人力资源管理/培训管理/管理员/处理", user_id);
  }


  /**
   * Does the same check as isAdmin for any node name the caller passes, using the pool this
   * instance was built with.
   */
  public boolean isCanAdmin(String nodeName,int userid){
	  HRPermit permit = new HRPermit(curPool);
	  return permit.getPermitByXml(nodeName , userid);
  }

  public static void main(String[] args) {
      TrainMutiPage trainMutiPage = new TrainMutiPage(ConnectionPool.getPool());
  }
  /**
   * Matches status codes 1, 2 and 3 used by getMyTrainList and getTrainList to the labels not
   * started, in progress and finished.
   */
  public  static String status[][] ={{"1","未开始"},{"2","进行中"},{"3","已结束"}};
}
