/*
 * Finds workflow documents in gwlist that are still open (status not 6, 9 or 23, sortnum 0) and
 * were sent more than seven days ago. It pages through them in memory. getExportTimeGwList reads
 * every matching row in database pages of 100 and keeps only the requested page's slice, but
 * counts every overdue row. The count and the pager HTML stay in fields that the getters read
 * after the call.
 */
package com.hr.oa;

import com.hr.data.MutiQuery;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MutiPages;

import java.util.Date;

public class GwAdmin extends MutiQuery
{
  public GwAdmin(Object jthis)
  {
    super(jthis);
  }

  private int exportTimeGwCount = 0;
  private String buttonInfo = "";
  private String pageInfo = "";
  public int getExportTimeGW(){return exportTimeGwCount;}
  public String getButtonInfo(){return buttonInfo;}
  public String getPageInfo(){return pageInfo;}
  //测试用主方法
  public static void main(String[] args){
	  GwAdmin gwadm= new GwAdmin(null);
	  gwadm.getExportTimeGwList(15, 1);
  }
  //获取监控流程数据（status<>6 and status<>9 and status<>23） 
  public String[][] getExportTimeGwList(int pagesize,int pageindex)
  {      
      if(pageindex<1)pageindex = 1;
      if(pagesize<1)pagesize = 10;
      String[][] dataArr = null;
      String t_sql = " and status<>6 and status<>9 and status<>23 and sortnum=0 ";  
      int pageNum = 1;
	 
      String tableName = "gwlist";
      String whereSql = " where  2>1 "+
              t_sql;
      String fieldStr = "workflowid,id,title,sendtime,senderid,actorid,starttime";
      String countField = "id";
      String orderby = " order by starttime ";
      
      // 1-based position of the first row to keep. With pagesize 15 and pageindex 2, from is 16,
      // so overdue rows 16 to 30 are kept.
      int from = (pageindex - 1) * pagesize + 1;
      int valNums = 0;    
      Date curTime = Md5.getCurDate();
      for (int page = 1; page <= pageNum; page++)
      {
        String[][] arr = queryRowAndCol(100,page, fieldStr, countField, tableName, whereSql, orderby);

        if(page==1){
          // The page total is only known after the first query, so the loop bound grows then.
          pageNum = getPageSum();
        }

        for (int i = 0; i < arr.length; i++)
       {
          String sendTime = arr[i][3];
          // The send time is parsed with a Chinese date pattern. A row is overdue once the current
          // time passes send time plus seven days.
          Date l_e_time = Md5.formatDate(sendTime,"yyyy年MM月dd日HH时mm分");
          Date l_after = Md5.getDate(l_e_time,7,"day","after");
          if(curTime.compareTo(l_after)>0)
          {
        	  if(exportTimeGwCount>=from-1 && valNums<pagesize)
	          {
        		  int aLen = arr[i].length;
	        	  String[][] oneArr = new String[1][aLen];
	        	  oneArr[0] = arr[i];
	        	  dataArr = IncString.copyArray(dataArr,oneArr);
	        	  valNums++;
	          }
        	  exportTimeGwCount++;
          }
        }
      }
      MutiPages mu = new MutiPages();
      mu.isUseButton = true;
      mu.ifDisplayReturn=false;
      // The pager is built from the overdue count, not from the raw row count.
      mu.count(pagesize, exportTimeGwCount,pageindex,"findex","","");
      buttonInfo = mu.buttonInfo;
      pageInfo = mu.pageInfo;
      return dataArr;
  }
}
