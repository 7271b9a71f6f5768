/*
 * Imports users from an Excel sheet into the basic HR subset table and writes rejected rows to a
 * second sheet. userInit reads each row and matches it to exactly one userinfo record by name and
 * department. It then either records an error or replaces the user's subset_1 row through toHrm.
 * putErrorToExl must run afterwards on the same instance, because errorList is instance state
 * filled only by addErrorInfo.
 */
package com.hr.hrm.tools;

import com.hr.hrm.excel.ReadJxl;
import com.hr.hrm.excel.WriteJxl;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.util.ArrayList;

public class HrmUserInit extends BaseDataOP{
 /**
  * Pool kept so toHrm can build a TableIndex on the same connection pool.
  */
 Object currPool;
  public HrmUserInit(Object pool){
  super(pool);
  this.currPool = pool;
  }

/**
 * 得到数据链中重复的用户id列表
 * @param field String
 * @return String[]
 */
 public String[] getRepeatUserIds(String field){
	// A null or empty column name defaults to id.
	if(field ==null || field.equals("")){
	   field = "id";
	}
	String sql = "select "+field+" from userinfo "
	             +"where name in(select name from userinfo where 1=1 group by name having count(name)>=2)"
	             + " order by email";
	return queryColumn(sql);
 }

 /**
  * 得到数据链中重复的用户列表
  * @return String[][]
  */
  public String[][] getUser(){
	 String[] repeatUser = this.getRepeatUserIds("id");
	 String ids =  HrmTool.contectIds(repeatUser,",");
	 // Keeps the IN list non-empty when no names repeat.
	 if(ids.equals("")){ids = "''";}
	 String sql = "select * from "+tab.get("userinfo","runadmin")+" where id in("+ids+")";
	 return this.queryRowAndCol(sql);
  }

/**
 * 把错误信息保存
 * @param excelRow String[]
 * @param errorInfo String
 * @param row int
 */
  public void addErrorInfo(String[] excelRow,String errorInfo,int row){
	 MyHash mh = new MyHash();
	 mh.set("value",excelRow);
	 mh.set("errorInfo",errorInfo);
	 mh.set("rowNum",row+"");
	 errorList.add(mh);
  }

/**
 * 根据姓名和部门得到用户
 * @param username String
 * @param deptid String
 * @return String[][]
 */
 public String[][] getUser(String username,String deptid){
   String subDept = "";
   // The extra dept_id condition sits inside the parentheses, so it widens only the department
   // match while the name must still be equal.
   if(deptid.equals("5")){
   	 subDept = " or dept_id=31";
	 }
   String sql = "select dept_id,id,name from "+tab.get("userinfo","runadmin")+" where name ='"+esc(username)+"' and("
   +" dept_id='"+esc(deptid)+"'"+subDept+")";
   return this.queryRowAndCol(sql);
 }

 /**
  * Doubles single quotes so values can sit inside quoted SQL literals; null stays null.
  */
 private static String esc(String s){
   return s == null ? null : s.replace("'", "''");
 }

/**
 * Shared between addErrorInfo and putErrorToExl; it is never cleared, so repeated imports on one
 * instance accumulate errors.
 */
ArrayList errorList = new ArrayList();

 /**
  * Each error becomes one output row: column 0 holds the source row number, column 1 the message,
  * and the original cells follow from column 2. Throws when nothing has been recorded.
  */
 public void putErrorToExl(String filePath) throws Exception{
   int len= errorList.size();
   if(errorList.size()==0){
   	  throw new Exception("没有错误信息!!!");
   }
    WriteJxl wjxl = new WriteJxl(filePath);
    MyHash mh = new MyHash();
    for(int i=0;i<errorList.size();i++){
		  mh =(MyHash) errorList.get(i);

		 String errorInfo = mh.get("errorInfo");
		 String rowNum = mh.get("rowNum");
		 String var ="value";
	 	 String[] values = (String[]) mh.get((Object) var );

     wjxl.writeNum(i, 0, rowNum);
     wjxl.write(i, 1, errorInfo);
     for(int j=0;j<values.length;j++){
      // Cells that parse as integers are written as numbers and everything else as text; since -1
      // is the fallback, a cell holding -1 is written as text.
      int intVlue =IncString.formatNull(values[j],-1);
      if(intVlue !=-1){
        wjxl.writeNum(i, j+2, intVlue+"");
      }else{
        wjxl.write(i, j+2, IncString.formatNull(values[j]));
      }
     }
	}
	wjxl.save();
  }


 /**
  * 把excel中的用户数据导入到人力资源基本资料集中,
  * 出错的行记录到错误列表
  * @param filePath String
  */
  public void userInit(String filePath) throws  Exception{
	   // Columns used: 0 user number, 1 department id, 2 department name, 3 name, 11 work start
	   // date, 32 second date. The reader is closed in finally even when a row throws.
	   ReadJxl read = null;
	   try{
	     read = new ReadJxl(filePath);
	     while(read.next()){
	       String[] rowValues = read.getHeaders(read.getRowNum());
	       String[][] userInfo = this.getUser(rowValues[3],rowValues[1]);
	       if(userInfo ==null || userInfo.length==0){
					addErrorInfo(rowValues," 用户在系统中不存在",read.getRowNum());
					continue;
	       }
	       else if(userInfo.length >1){
	       	addErrorInfo(rowValues," 系统中存在重名用户",read.getRowNum());
	       	continue;
	       }else if(rowValues[11].trim().equals("") || rowValues[11].trim().equals("")
	       	||  rowValues[11].trim().equals("0") || rowValues[11].trim().equals("0")
	       	){
					addErrorInfo(rowValues," 参加工作时间为空",read.getRowNum());
	       	continue;
	       }
	      // Only reached with exactly one matching user and a start date that is neither blank nor
	      // "0".
	      toHrm(rowValues[1],rowValues[2],userInfo[0][1],rowValues[0],
	            		userInfo[0][2] ,rowValues[11],rowValues[32]);
	     }
	   }catch(Exception ex){
		   throw ex;
		 }finally{
		   if(read != null){
		     read.close();
		   }
		 }
    }
	/**
	 * 用excel中的数据替换用户在基本资料集中的记录
	 */
	public void toHrm(String deptid,String deptname,String userid,String userNum,String userName,String workTime,String zhuanTime){
	  // Delete then insert, so the user ends with one subset_1 row holding only these columns; the
	  // new id comes from TableIndex.getOkMaxID.
	  String sql = "delete from "+tab.get("subset_1","runinfo")+" where userid="+userid ;
	  ExecSql(sql);
		TableIndex index = new TableIndex(currPool);
	  sql = "insert into "+tab.get("subset_1","runinfo")
	           +"(deptid,userid,id,varchar_field_1_1,varchar_field_1_35,date_field_1_46,date_field_1_56,varchar_field_1_51) values("
	           +"'"+esc(deptid)+"',"+userid+","+index.getOkMaxID("SUBSET_1","runinfo","id")+",'"+esc(userName)+"','"+esc(userNum)+"','"
	           +esc(HrmTool.formatDate(workTime,"-.:"))+"','"
	           +esc(HrmTool.formatDate(zhuanTime,"-.;"))+"','"+esc(deptname)+"')";
	    this.ExecSql(sql);
	}

	/**
	 * 长度与len相同时返回value,否则返回null
	 * @param value String
	 * @param len int
	 * @return String
	 */
	public String parseData(String value,int len){
	 // Returns value only when its length equals len, otherwise null.
	 if(value.length()==len){
	 	return value;
	 }
	 if(value.length()==0){
	 }
	 return null;
	}
	
   public static void main(String[] args) {
	 HrmUserInit hUser = new HrmUserInit(ConnectionPool.getPool());
	 try{

	 hUser.userInit("e:\\1.xls");
	 hUser.putErrorToExl("e:\\err.xls");
	 }catch(Exception ex){
	  System.out.println(ex.getMessage());
	  ex.printStackTrace();
	 }

   }
}
