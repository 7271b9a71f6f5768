/*
 * Handles plan results and their file attachments for web requests. It looks up user and
 * department names, finds or creates the PlanResult row for a plan, year, sort number and
 * department, and uploads, deletes or streams attachments. It also saves title and content
 * according to the request's subtype and renders the attachment list as HTML. All table names come
 * from WorkVar.getTab using the shared num field, so num must be set before any call. Text values
 * are quoted through sqlText, and id strings are checked with isInteger before they are placed in
 * SQL.
 */
package com.hr.workplan;

import com.hr.basic.Parm;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.DownFile;
import com.hr.util.FupLoadBase;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.RowBean;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Work extends BaseDataOP
{

 private Object pool = null;
 public Work(Object pool)
 {
  //调用其父类构造函数
  super(pool);
  //保存数据库连接池
  this.pool = pool;

 }
 /**
  * Selects which table set WorkVar.getTab returns for every query in this class; it defaults to 0.
  */
 public int num = 0;
 /*
           * @param :id 所获得的现场id
           * Type = 1 表示 被查询用户的姓名,type = 2 表示 被查询部门的姓名
           * @return: 相应的部门或者用户的姓名
           */
 public String getName(String id,int type)
 {
  String sql = "";
  String returnstr = "";
  if (id == null || id.equals(""))
  {
   return "";
  }
  // Ids that are empty or not integers return "" before any SQL is built, so only numeric text
  // reaches the where clause.
  if (!isInteger(id))
  {
   return "";
  }
  switch (type)
  {
   case 1:
    sql = "select name from " + tab.get("UserInfo","runadmin") + " where id=" + id;
    break;
   case 2:
    sql = "select name from " + tab.get("DeptInfo","runadmin") + " where id=" + id;
    break;
  }
  returnstr = querySingleData(sql);
  return returnstr;
 }
 public String[][] setReportFj(HttpServletRequest request,int userID,String realName,String saveName )
 {
  String planID = Parm.sVar(request,"planID");
  String planResultID = Parm.sVar(request,"planResultID");
  String writerID = Parm.sVar(request,"writerID");//需要重新设置
  int count = Parm.iVar(request,"count");
  String writerName = getName(userID + "",1);
  int id = 0;
  return new String[][] {};
 }
 public String[][] getReportFj(int resultID)
 {
  return new String[][] {};
 }
 public MyHash getPlanResult(int planID,int sortnum,int deptId,int nd,int userID,int action,String reportObjID )
 {
  String whereSql = "";
  // reportObjID must parse as an integer; it is trimmed because isInteger also accepts surrounding
  // spaces.
  if(!isInteger(reportObjID))
  {
   return new MyHash();
  }
  whereSql =" where sortnum=" + sortnum + " and by1=" + reportObjID.trim();
  String resultCount = querySingleData("select count(id) from " + WorkVar.getTab("PlanResult",num) + whereSql );
  String sql = "";
  RowBean rb = null;
  // The row is loaded only when exactly one result matches; zero or several matches give an empty
  // hash.
  if(resultCount.equals("1"))
  {
   sql = "select * from " + WorkVar.getTab("PlanResult",num) + whereSql;
   rb = new RowBean(sql,WorkVar.getPlanResult(),this);
   return rb.Vals;
  }
  else
  if(resultCount.equals("0") && action == -1)
  {
  }
  return new MyHash();
  
 }
 public MyHash getPlanResult(int id) 
 {
  String sql = "select * from " + WorkVar.getTab("planResult",num) + " where ID="+id;
  return new RowBean(sql,WorkVar.getPlanResult(),this).Vals;
 
 }

 public int myPlanResultID(int planID,int sortnum,int deptId,int nd,int userID,String reportObjID)
 {
  String tabObj = WorkVar.getTab("PlanResult",num);
  // The result row is identified by plan, year (nd), sort number and department together.
  String sql = "select ID from " + tabObj + " where planID=" + planID + " and nd=" + nd + " and sortnum=" + sortnum + " and deptId=" + deptId;
  int ID = IncString.formatInt(querySingleData(sql));
  // When no positive ID comes back, a row is created with the next ID after getOkMaxID, and that
  // new ID is returned.
  if(ID < 1)
  {
   TableIndex index = new TableIndex(pool);
   ID = index.getOkMaxID(tabObj,"runoffice","ID") + 1;
   sql = "select name from " + tab.get("DeptInfo","runadmin") + " where id=" + deptId;
   // The department name is copied into the new row, with an empty title and empty content.
   String deptName = IncString.formatNull(querySingleData(sql));
   sql = "insert into " + tabObj + 
         "(ID,PlanID,DeptID,deptName,nd,sortnum,writerID,title,content) values(" + 
         ID + "," + planID + "," + deptId + ",'" + sqlText(deptName) + "'," + nd + "," + sortnum + "," + userID + ",'','')";
   ExecSql(sql);
  }
  return ID;
 }

 //转义 SQL 字符串中的单引号
 private static String sqlText(String s)
 {
  // Doubles single quotes, so O'Neil becomes O''Neil; null stays null.
  return s == null ? null : s.replace("'","''");
 }

 //转义 HTML 文本中的特殊字符
 private static String htmlText(Object o)
 {
  // String.valueOf turns null into "null" before encoding.
  return Parm.htmlEncode(String.valueOf(o));
 }

 //判断字符串是否为整数
 private static boolean isInteger(String s)
 {
  if (s == null)
  {
   return false;
  }
  try
  {
   // Accepts a leading sign and surrounding whitespace within the long range; "12a" returns false.
   Long.parseLong(s.trim());
   return true;
  }
  catch (NumberFormatException e)
  {
   return false;
  }
 }

 public void savePlanResult(HttpServletRequest request,HttpServletResponse response,int planID,int resultID,int UserId_sess)throws StatusException 
 {
  // Each subtype ("uploadFJ", "delFj" or "saveTitle") runs its own branch; any other value does
  // nothing.
  String subtype = Parm.sVar(request,"subtype");
  String sql = "";
  if(subtype.equals("uploadFJ"))
  {
     FupLoadBase fload = new FupLoadBase();
     
     try
     {
      // Files go under the save path returned by d.getGpkSavePath, in a workPlan folder for the
      // current year joined by d.fgh().
      String gpk = d.getGpkSavePath(this);
      String saveNd = Md5.date("yyyy");
      String workPath = "workPlan" + d.fgh() + saveNd;
      String  path1 = d.addPath(gpk,workPath);
      File f = new File(path1);
      // mkdirs creates the missing folders before the upload writes into them.
      f.mkdirs();          
      fload.setPath(path1);
      fload.getOneFile(request,response);
      // Only the relative path is stored, so the base path is added again when the file is deleted
      // or shown.
      String saveFile = workPath + d.fgh() + fload.getSaveNameWithoutPath();
      String realName = fload.getSourceName();
      TableIndex index = new TableIndex(pool);
      String tabName = WorkVar.getTab("PlanResultFJ",num);
      // The same ID is also written as tabindex.
      int ID = index.getOkMaxID(tabName,"runoffice","ID");
      sql = "insert into " + tabName + 
            "(ID,PlanID,resultID,writerID,writerName,realName,saveFileName,tabindex)" + 
            " values(" + ID + "," + planID + "," + resultID + "," + 
            UserId_sess  +",'" + sqlText(SqlSet.UserCname(UserId_sess,this)) + 
            "'" + ",'" + sqlText(realName) + "','" + sqlText(saveFile) + "'," + ID + ")";
      ExecSql(sql);
     }
     catch(Exception ex)
     {
      
      // Any failure while uploading or inserting is wrapped with code 1, and the original message
      // comes first.
      throw new StatusException(ex.getMessage() + "上载附件失败!! ",1);
     }
  }
  if(subtype.equals("delFj"))
  {
   int fjID = Parm.iVar(request,"fjID");
   String[] fjArr = getFJsaveName(fjID);
   // The attachment is deleted only when its row belongs to resultID, so an fjID from another
   // result is ignored; the file is removed before the row.
   if(fjArr!=null && fjArr.length >0 &&
      IncString.formatInt(querySingleData("select resultID from " + WorkVar.getTab("PlanResultFJ",num) + " where ID=" + fjID)) == resultID)
   {
    String fj = fjArr[0];
    
    fj = d.addPath(d.getGpkSavePath(this),fj);
    File f = new File(fj);
    f.delete();
    sql = "delete from " + WorkVar.getTab("PlanResultFJ",num) + " where id=" + fjID;
    ExecSql(sql);
   }
  }
  if(subtype.equals("saveTitle"))
  {
   int saveplanID = Parm.iVar(request,"planResultID");
   String title = Parm.sVar(request,"title");
   String content = Parm.sVar(request,"content");
   // The update targets the resultID argument.
   sql = "update " + WorkVar.getTab("PlanResult",num) + " set title='" + sqlText(title) + 
         "',content='" + sqlText(content) + "'" + 
         " where id=" + resultID;
   ExecSql(sql);
  }
 }
 public String[] getFJsaveName(int fjID)
 {
  String tabName = WorkVar.getTab("PlanResultFJ",num);
  // Returns saveFileName at index 0 and realName at index 1, which callers use for the path and
  // the download name.
  return queryLine("select saveFileName,realName from " + tabName + " where ID=" + fjID);
 }

 public void displayFj(HttpServletRequest request,HttpServletResponse response)throws StatusException 
 {
  int fjID = Parm.iVar(request,"fjID");
  String[] fjArr = getFJsaveName(fjID);
  // A missing row and a missing file both throw the same code 1 exception.
  if(fjArr !=null && fjArr.length > 0)
  {
   String fj = getFJsaveName(fjID)[0];
   fj = d.addPath(d.getGpkSavePath(this),fj);
   File f = new File(fj);
   if(f.exists())
   {
    DownFile df = new DownFile();
    // The file is sent under its original upload name.
    df.downHttpFile(fj,request,response,fjArr[1]);
   }
   else
   {
    throw new StatusException("附件不存在!! ",1);
   }
  }
  else
  {
   throw new StatusException("附件不存在!! ",1);
  }
 }

 public String getResultFjArr(int resultID,int viewType)
 {
  StringBuffer display = new StringBuffer("");
  // The columns of each row are mapped by RowBean onto WorkVar.getPlanResultFJ(); when the query
  // gives null, an empty string is returned.
  String[][] fjArr = queryRowAndCol("select * from " + 
                                WorkVar.getTab("PlanResultFJ",num) + 
                                " where resultID=" + resultID);
 
  if(fjArr!=null)
  {
   display.append("<table cellspacing='0' cellpadding='0' width='80%'>");
   String[][] fields = WorkVar.getPlanResultFJ();
   for(int j = 0;j < fjArr.length;j++)   
   {
    String[]  vals = fjArr[j];
    RowBean rb = new RowBean(vals,fields);
    display.append("<tr>");
    display.append("<td  style='border-bottom: 1px solid #000000'>" + 
                   (j + 1) + "</td>");
    display.append("<td  style='border-bottom: 1px solid #000000;cursor:hand' " +
    "onclick='display(" + rb.Vals.getIgnoreCase("ID") + ")'>" +
    htmlText(rb.Vals.getIgnoreCase("realname")) + "</td>");
    // A non-zero viewType adds a delete cell that calls delFJ with the same ID.
    if(viewType!=0)//可编辑 (附件的删除)
    {
     display.append("<td width='50' nowrap style='border-bottom: 1px solid #000000;"+
     "cursor:hand;color:blue' align=left onclick='delFJ(" + rb.Vals.getIgnoreCase("ID") + ")'>删除</td>");
    }
    display.append("</tr>");
   }
   display.append("</table>");
  }
  return display.toString();
 }
 /*
           * @return: 是否为报告对象
           */
 public boolean isReportMan(int userID,int planReportID)
 {
  String sql = "select * from " + WorkVar.getTab("PlanReportObj",num) + " where reportManID=" + userID + " and id=" + planReportID;
  // The result is true only when the value from querySingleData, read as an integer, is above
  // zero.
  int i = IncString.formatInt(querySingleData(sql));
  if(i > 0)
  {
   return true;
  }
  return false;
 }


 public static void main(String[] args)
 {
 }

}
