/*
 * Builds the HTML for a paged list of workflow documents that match a search in a per-year
 * snapshot table. getToSearchGWlist checks its inputs, pages the list table through
 * SubReadDataOP2, and renders one linked row per document. It then calls turnPage to append a
 * pager form, and adds hidden inputs so the search is resubmitted on each page change. getMaxInt
 * supplies the page count, and escapeHtml protects text placed in the markup.
 */
package com.hr.hrOA;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;

public class DataGridValue2 extends BaseDataOP
{
  /**
   * When true, rows link to frame2.jsp with trace parameters, and documents with status 6, 9 or 18
   * are filtered out.
   */
  public boolean ifTrace=false;
  /**
   * Inserted verbatim into the pager's form tag.
   */
  private String formAttrs= "";
  public DataGridValue2(Object pool)
  {
	  super(pool);
  }
  /**
   * Ceiling division through float rounding: 7/3 = 2.33 rounds to 2, which is below 2.33, so 3 is
   * returned, while 8/4 = 2 stays 2.
   */
  public static int getMaxInt (int num1, int num2) {
    int returnInt = 0;

    float d2 = (float) num1 / num2;

    returnInt = Math.round(d2);

    float f2 = (float) returnInt;
    if (f2 < d2) {
      returnInt++;
    }

    return returnInt;
  }
  /**
   * Expects param[0] to be the year, [1] an extra condition, [2] the workflow id, [3] csarchieve
   * and [5] the list table name. offset is a 1-based page number.
   */
  public  String getToSearchGWlist(String[] param,int rows, int offset,Object pool)
  { 	 
	 String year=param[0];
	 String tta=param[1];
	 int workflowId=IncString.formatInt(param[2]);
	 String csarchieve=param[3];
	 IncString.formatInt(param[4]);
	 String gwlist=param[5];
	 if(offset <1)
	  offset=1;
	 SubReadDataOP2 read= new SubReadDataOP2(pool);
	 new ManagerOfDept(pool);
	 String workflowname=read.queryWFNameById(workflowId);
	 String returnValue="<table  width='80%' cellspacing='1' cellpadding='4' class='bgcolor2' align='center'>\r\n"+
	 		"<tr><td class='bgcolor2'><font color='#FFFFFF'><b>"+workflowname+" 查询结果:</b></font></td></tr>\r\n";
	 String TableShotName="GWBROWSESHOT_"+year;
	 // The list table name must match gwlist plus optional word characters, with an optional owner
	 // and "dbo." prefix, ignoring case. "hr.dbo.gwlist2" passes and "users" fails, and a null
	 // name becomes "null", which fails.
	 boolean findtableResult = read.ifExistsTab(TableShotName)
	     && String.valueOf(gwlist).matches("(?i)(\\w+\\.(dbo\\.)?)?gwlist\\w*");
	 if(!findtableResult)
	 {
		 returnValue +="<tr><td class=bgcolor3>没有"+year+"年数据</td></tr>\r\n";
	 }
	 else
	 {
		// This always-true condition lets the other conditions be joined with "and".
		String userIds=" 2>1 ";
		String statusStr="";
		if(this.ifTrace)
		{
			statusStr=" and status<>6 and status<>9 and status<>18 ";
		}
		// tta is appended straight after "where 2>1" inside the subquery, so it must begin with
		// "and" or be empty.
		String sql1=" where workflowid="+ workflowId+" and "+
		             userIds+" and "+
		             " id in (select listid from "+TableShotName+" where 2>1 "+tta+")"+
		             " and "+
		             " sortnum=0 "+statusStr; 
		String fieldNames=" sortnum, id, title,step,actorid,currenttaskid ";
		String tabnames=gwlist;
		String orderby="  order by sendtime "; 
		
		String [][]strArr1 = read.queryRowAndCol (rows, offset, fieldNames, "id", tabnames, sql1,  orderby);
		// The total row count is read after queryRowAndCol, which sets it.
		int len1=read.getRowSum();
		// With rows 10, offset 3 and 25 records: from is 21, to is capped at 25, and pages is 3.
		int from=((offset-1)*rows)+1;
		int to=offset*rows>len1?len1:offset*rows;
		int pages = getMaxInt(len1, rows);
		String listId="", sortNum="", title="";
		// The column order follows fieldNames: sortnum, id, title, step, actorid, currenttaskid.
		for (int i = 0; i < strArr1.length; i++) {
		      sortNum = strArr1[i][0];
		      listId = strArr1[i][1];
		      title =  strArr1[i][2];
		      String gwstep = strArr1[i][3];
		      String sourceid= strArr1[i][4];
		      String taskid= strArr1[i][5];
		      if(title == null)
		         	title="";
		      if(title.trim().equals(""))
		      	 title="[无标题]";
		      String listStr="";
		      if(this.ifTrace)
		      listStr="<a href=\"frame2.jsp?workflowId="+workflowId+"&listid="+listId+"&sortnum="+
		              sortNum+"&sourceid="+sourceid+"&gwstep="+gwstep+"&traceTask="+taskid+"\"  target=main>"+escapeHtml(title)+"</a>\r\n";
		      else
		      listStr="<a href=\"frame2search.jsp?listid="+listId+"&sortnum="+sortNum+"\" target=main>"+
                  		 escapeHtml(title)+ "</a>\r\n";
		      // Even rows are light blue and odd rows white.
		      returnValue +="<tr><td height=20 bgcolor="+(i%2==0?"'#EEF7FF'":"'#ffffff'")+">&nbsp;&nbsp;&nbsp;<img src='images/main-ct.gif' width='6' height='9'>&nbsp;&nbsp;&nbsp;\r\n"+listStr+"</td></tr>\r\n";
		}
		if (len1 == 0) {
			returnValue +="<tr><td bgcolor='#ffffff' >&nbsp;&nbsp;&nbsp;"+
			"没有满足条件的记录!!</td></tr>\r\n";
		}
		// turnPage opens the form. The hidden inputs that follow carry the search parameters back
		// on each page change, and the closing tags end both the form and the table.
		returnValue +=turnPage(rows, offset, pages, from, to,len1,"<table  width='80%' cellspacing='1' cellpadding='4' class='bgcolor2' align='center'>\r\n")+				
		"<input type=hidden name=year value=\""+escapeHtml(year)+"\">\r\n"+
		"<input type=hidden name=tta value=\""+escapeHtml(tta)+"\">\r\n"+
		"<input type=hidden name=swfname value="+workflowId+">\r\n"+
		"<input type=hidden name=csarchieve value=\""+escapeHtml(csarchieve)+"\">\r\n"+	
		"</form></table>\r\n";
	 }
	 return returnValue;
   } 
  public  String turnPage(int rows, int offset, int pages, int from,int to,int recCount,String tableDefine)
  {
	if(offset < 1)
	 offset = 1;
	// With no rows, the range shows as 0 to 0.
	if(to == 0)
	 from = 0;
	
	  int prev = (offset > 1 ? offset - 1 : 1);
	  // next is offset+1 while offset is below recCount. The next-page button itself only appears
	  // while offset is below pages.
	  int next = (offset < recCount ?  offset + 1 : recCount);
	  String returnValue = "";
	  returnValue +=tableDefine;
	  returnValue += "<form method='post'  " + formAttrs + " name='gridform' id='gridform'>\r\n" +
			                 "<tr align='right' bgcolor='#ffffff'>\r\n"+
							 "<td height='25'><font style='font-size' color='#008080'>当前为第</font><font color=red>"+offset+"</font>页,"+
							 "第<font color=blue>"+from+"</font>条-第<font color=blue>"+to+"</font>条"+
							 "共<font color=red>"+pages+"</font>页<font color=blue>"+recCount+"</font>条。\r\n"+
							 "</tr>\r\n"+
							 "<tr align='right' bgcolor='#ffffff'>\r\n<td>";
						// The go-to button copies igoto into the hidden offset. On blur, check()
						// resets a non-numeric value, or one above pages, to the current offset.
						returnValue += "<div align=right><input type='submit' value='转到' onclick='gridform.offset.value=gridform.igoto.value' class='login'>"+
		                "&nbsp;<input type='text' size=3 name=igoto id=igoto value="+ offset +" onBlur=check()>页";
	  returnValue += "&nbsp;<input type='submit' value='首页' onclick='gridform.offset.value=1' class='login'>\r\n";
	  if(offset > 1)
	  returnValue += "<input type='submit' value='上一页' onclick='gridform.offset.value=" + prev + "'  class='login'>\r\n";                    
	  if(offset < pages)
	  returnValue += "<input type='submit' value='下一页' onclick='gridform.offset.value=" + next + "' class='login'>\r\n";                       
	  returnValue += "<input type='submit' value='末页' onclick='gridform.offset.value=" + pages+ "'  class='login'></div></td></tr>\r\n" +
	                 "</table>\r\n"+
	                 "<script language='javascript'>\r\n"+
	                 "function check()\r\n"+
	                 "{\r\n"+
	                 "  gridform.igoto.value = parseInt(gridform.igoto.value);"+
	                 "  if(isNaN(gridform.igoto.value)||(gridform.igoto.value > " + pages + "))\r\n"+
	                 "     gridform.igoto.value = gridform.offset.value;\r\n"+
	                 "}\r\n"+
	                 "</script>\r\n"+
	                 "<input type=hidden name='rows' id='rows' value="+rows+">\r\n"+
					 "<input type=hidden name='pages' id='pages' value="+pages+">\r\n"+
					 "<input type=hidden name='offset' id='offset' value="+offset+">\r\n";
	  return returnValue;
  }

	private static String escapeHtml(String s)
	{
		if (s == null)
			return "";
		// & is replaced first so that the entities produced by the later replacements are not
		// escaped again. Null yields "".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static void main(String[] args)
    {
    }
}
