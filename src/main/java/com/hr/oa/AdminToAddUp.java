/*
 * Counts and pages workflow documents whose start time lies in a date range, querying only the
 * yearly document tables that can hold that range. The range comes from two request dates when
 * "sel" is "1"; otherwise it is the unit before the end of today. The bounds are written as
 * fixed-width "yyyy年MM月dd日HH时mm分" strings and compared as text with the startTime column, and
 * DataArr runs the same filter, order and columns on each chosen table.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.data.MutiQuery;
import com.hr.util.IncString;
import com.hr.util.Md5;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * 系统管理　时间为范围内的公文统计
 */

public class AdminToAddUp extends MutiQuery 
{

    public AdminToAddUp(Object pool) 
    {
        super(pool);
    }
  public String[][] toAddUp(String workflow, String unit, int rows,
               int offset, HttpServletRequest request) throws Exception 
  {
    String beginDate = Parm.sVar(request, "beginDate");
    String endDate = Parm.sVar(request, "endDate");
    String check = Parm.sVar(request, "sel");
    String s_date = Md5.date("yyyy-MM-dd");
    String StartTime = "";
    String endTime = "";
    if (check.equals("1")) 
    {
      Date bgDate = Md5.formatDate(beginDate, "yyyy-MM-dd");
      Date jsDate = Md5.formatDate(endDate, "yyyy-MM-dd");
      // A start date after the end date is rejected before any query runs.
      if (bgDate.compareTo(jsDate) > 0) {
        throw new Exception("开始时间不能大于结束时间");
      }
      StartTime = Md5.formatDate(bgDate, "yyyy年MM月dd日00时00分");
      endTime = Md5.formatDate(jsDate, "yyyy年MM月dd日23时59分");
    }
    else 
    {
      Date curDate = Md5.formatDate(s_date + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
      endTime = Md5.formatDate(curDate, "yyyy年MM月dd日HH时mm分");
      if (unit == null || unit.trim().length() == 0) {
        unit = "day";
      }
      // Without a chosen range, the start is one unit, "day" by default, before 23:59 today.
      curDate = Md5.getDate(curDate, 1, unit, "before");
      StartTime = Md5.formatDate(curDate, "yyyy年MM月dd日HH时mm分");
    }
    int curYear = IncString.formatInt(Md5.date("yyyy"));
    // The first four characters of the start string are its year, which picks the oldest table
    // needed.
    int startYear = IncString.formatNull(StartTime.substring(0, 4), curYear);
    int len = curYear - startYear +2;
    String[] AllGwTabs = SqlSet.getGwTab(this);
    if (AllGwTabs == null) {
      return new String [0][0];
    }
    int cur = 0;
    // Table names longer than six characters carry a year after index 6; the scan stops at the
    // first year not after startYear, e.g. suffixes none, 2024, 2023, 2022, 2021 with startYear
    // 2022 stop at index 3, giving four tables.
    for(int i=0;i<AllGwTabs.length;i++)
    {
    	try
        {
    		 cur=i;
    		 int nd;
	         if(AllGwTabs[i].length()>6)
	         {
	        	  nd = IncString.formatInt(AllGwTabs[i].substring(6));
		          if(nd<=startYear)
		          {
					  break;
				  }
	         }
	      }
	      catch(Exception ex){}
    }
    // Adding one turns the stopping index into a count that includes that table; when no table
    // stops the scan, every table is used.
    cur++;
    len = cur;
    String [] gwTabs = new String[cur];
    for(int i=0;i<cur;i++)
    {
      gwTabs[i] =AllGwTabs[i];
    }
    String whereSql=" where startTime>='"+StartTime+"' and startTime<='"+endTime+"' and sortnum=0";


    int wfID=IncString.formatInt(workflow);
    	if(wfID>0)
    {
      whereSql+=" and workflowid="+wfID;
    }

    String orderBy=" order by startTime desc";
    String field="title,starttime,startorid";
    String countField="id";
    // Each array is indexed by table, and every table gets the same where clause, order and
    // columns.
    String [] whereSqls=new String[len];
    String [] orderSqls=new String[len];
    String [] fields=new String[len];
    String [] countFields=new String[len];
    for(int i=0;i<len;i++)
    {
      whereSqls[i]=whereSql;
      orderSqls[i]=orderBy;
      fields[i]=field;
      countFields[i]=countField;
      fields[i]=field;
    }
    return DataArr(rows,offset,fields,countFields,gwTabs,whereSqls,orderSqls);
  }
 /**
  * Returns "checked" only when the control value equals the given value, and a space otherwise,
  * including when it is null.
  */
 public String radioCheck(String ctrlvalue, String value)
  {
    if (ctrlvalue == null || !ctrlvalue.equals(value)) {
       return " ";
   }
   return "checked";
  }

}
