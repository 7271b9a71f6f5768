/*
 * Builds the HTML fragments for an information-browsing statistics page. It pages a publisher's
 * items across every information table found by name prefix, and records each view as a row in a
 * log table chosen by item id. It also lists the latest view per user grouped by department, and
 * totals publish and view counts per person or per department for a week or a month. The log
 * tables are split by item id divided by rowsPerTable, and writeInfoLog creates a missing one
 * before inserting. The week and month methods also set the public title field, which callers read
 * after the call.
 */
package com.hr.info;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.tab;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;

/**
 *浏览统计类
 */
public class InfoLog extends BaseDataOP {
         
         /**
          * Width of each log-table slice: item id 1234 divided by 500 gives 2, so its views go to
          * infolog2.
          */
         private int rowsPerTable=500;//每个表存的默认行数
         /**
          * Filled in as a side effect by the weekly list and statistics methods with the date
          * range; it is empty until one of them has run.
          */
         public String title="";
    public InfoLog(Object pool) {
        super(pool);
    } 
   
   /**
    *返回发布者的信息列表<br>
    *@param userid 用户ID
    *@param currpage 当前现在第几页列表
    *@return String 组好的列表
    */
   public String getsrcPublishInfoList(int userid,int currpage){
       // Every table whose name starts with infolist in the runInfo database, so one listing
       // covers all of them.
       String [] tabs=getTabArry("infolist","runInfo",this);
       String [] finalv=new String[tabs.length];
       for(int i=0;i<tabs.length;i++){
               // Each name is replaced by its resolved form. finalv gets, in the same order, the
               // text after the first underscore of that form, or "0" if there is none, and is
               // passed to queryRowAndCol with the tables.
               tabs[i]=tab.get(tabs[i],"runInfo");
               int indexOf=tabs[i].indexOf("_");
               if(indexOf!=-1){
                   finalv[i]=tabs[i].substring(indexOf+1);
               }else{
               	 finalv[i]="0";
               }
       }
       // Fifteen rows per page; begin and the page links below use the same value.
       int count=15;
       String wheresql=" where publisherid='"+userid+"' and (publishdate is not null or publishdate>' ')";
     
       String [][] value=queryRowAndCol(count,currpage,"id,title,startTime","id",tabs,wheresql,"order by startTime desc",finalv);
		// Page and row totals are read back from the base class after the query, so they must be
		// fetched only after queryRowAndCol has run.
		int pageSum=getPageSum();
		int sum=getRowSum();		
       // A page past the end is pulled back to the last page, so the page text and links stay in
       // range.
       if(pageSum<currpage){
           currpage=pageSum;
       }
       // Zero-based offset of the first row on this page: page 3 gives 30, so the first row shows
       // 31.
       int begin=count*(currpage-1);
       
       StringBuffer str=new StringBuffer();
       str.append("<table border=0 width='100%' align='center'  cellspacing='1' style='background:#84B2EF'>");
       str.append("<tr><td class='leftTitleBgcolor' style='width:20'>&nbsp;</td><td class='leftTitleBgcolor'>信息标题</td><td class='leftTitleBgcolor' style='width:130'>发布时间</td></tr>");
       String bgcolor="";
  	   for(int i=0;i<value.length;i++){
           bgcolor=i%2==0?"bgcolor='#ffffff' ":"bgcolor='#dedede' ";
      	   // The row's last column joined to its id with a dash; the same key is used as the radio
      	   // value and as nID for InfoDisplay.jsp.
      	   String listId=value[i][value[i].length-1]+"-"+value[i][0];
           str.append("<tr>");
           str.append("<td align='center' "+bgcolor+">"+(++begin)+"<input type='radio' id='infoid' name='infoid' value='"+listId+"' onclick='setvalue2(this)'></td>");         
           // Only the title is HTML-escaped; the start time is written as returned.
           str.append("<td "+bgcolor+"><a  href=\"InfoDisplay.jsp?nID="+listId+"\" target='_blank'>"+ZZinfo.escapeHtml(value[i][1])+"</a></td>");
           str.append("<td "+bgcolor+">"+value[i][2]+"</td>");
           str.append("</tr>");
       }
       str.append("<tr><td colspan='3' align='right' bgcolor='#ffffff'> 共"+sum+"条信息,共"+pageSum+"页,当前第"+currpage+"页 ");
       if(currpage>1){
           str.append("<a  href='javascript:gopage("+(currpage-1)+")'>上一页</a>");
       }
       // The next link needs more than one page and a current page below the last.
       if(pageSum>1 &&  currpage<pageSum){
           str.append("&nbsp;&nbsp;<a  href='javascript:gopage("+(currpage+1)+")'>下一页</a>");
       }
       str.append("&nbsp;&nbsp;</td></tr>");
       str.append("</table>");
	   return str.toString();
	 }  
 /**
  * Maps an item id to its log table by integer division and makes sure that table exists. The bare
  * name is returned, and callers qualify it with tab.get.
  */
 public String getLogTabByID(int info_id){

  int tabnum=info_id/rowsPerTable;
  createLogTable(tabnum);
  return "infolog"+tabnum;
 }
  
   /**
    *需要在每个用户查看信息之前保存信息的浏览数据
    *@param infoid 信息ID
    *@param userid 用户ID 
    */
   public void writeInfoLog(String infoid,int userid){
       int info_id=IncString.formatInt(infoid);
       // Ids that formatInt turns negative are ignored, and so are users below 10000, so those
       // views are never logged.
       if(info_id<0 || userid<10000) return;

       // Timestamp.toString drops trailing zeros of the fraction, so a time with .5 seconds would
       // be 21 characters long. Padding with zeros to 23 gives every value three fraction digits.
       // That fixed width lets max() on this varchar column order by time, and lets the browse
       // report cut exactly four characters.
       String actionTime=new Timestamp(System.currentTimeMillis()).toString();
       int len=actionTime.length();
       for(int i=len;i<23;i++){
           actionTime+="0";
       }
       // Called before the insert so the target table exists.
       String logTab=getLogTabByID(info_id);
        // Department and user names are copied from userinfo and deptinfo at insert time. If no
        // user with this id has a matching department, the select yields nothing and no row is
        // written.
        String sql = "insert into "+tab.get(logTab,"runinfo")+"(infoid,deptid,deptName,userid,username,actionTime)("+
            "select '"+info_id+"',d.id,d.name,u.id,u.name,'"+actionTime+"' from "+
            tab.get("userinfo","runadmin")+" u,"+tab.get("deptinfo","runadmin")+" d "+
            "where d.id=u.dept_id and u.id="+userid+")";
       ExecSql(sql);
   }


   /**
    *浏览统计
    *@param infoid 信息ID
    *@return String 返回的统计结果 
    */
    public String getBrowseInfoTjStr(String infoid){
        // Turns the logged views of one item into a table with one row per department and one line
        // per viewer.
        int info_id=IncString.formatInt(infoid);
        if(info_id<0) return "";
        // Uses the same division as getLogTabByID but does not create the table.
        int tabnum=info_id/rowsPerTable;
        String tabname=tab.get("infolog"+tabnum,"runinfo");
        // A row is kept only when its actionTime equals that user's maximum for this item, so each
        // viewer shows once with their latest view. Ordering by deptid keeps a department's rows
        // together for the grouping loop.
        String sql="select  one.deptName,one.username,one.actionTime from "+tabname+" one "+
        " where one.infoid='"+info_id+"' and one.actionTime=(select max(actionTime) "+
        " from "+tabname+" two where two.infoid='"+info_id+"' and two.Userid=one.Userid)"+
        " order by deptid";
        String [][] value=queryRowAndCol(sql); 

        StringBuffer str=new StringBuffer();
       
        String tempdeptname="";
        String tempusername="";
        String tempactionTime="";
        String tempbgcolor="";
        int tdnum=0;//当前处室的人数
        int len=value.length;
        str.append("<table border=0 width='500' align='center'  cellspacing='1' style='background:#84B2EF'>");
        str.append("<tr><td bgcolor='#dedede' align='center'>处室名称</td><td colspan=2 bgcolor='#dedede' align='center'>最近一次浏览时间</td></tr>");
       
        StringBuffer trstr=new StringBuffer();
        boolean exec=false;
        String bgcolor="";

        // The temp values hold a group's first row and trstr its later rows, while tdnum counts
        // the rows. A group is written when the department name changes or the last row is
        // reached. For rows A1, A2, B1: A1 is held and A2 goes into trstr. At B1 the A group is
        // written with rowspan 2, then B1 is written on its own as "(1人)".
        for(int i=0;i<len;i++){
            String deptname=value[i][0];
            String username=value[i][1];
            String actionTime=value[i][2];
            // Drops the last four characters, which is the ".fff" fraction that writeInfoLog pads
            // on, leaving whole seconds.
            actionTime=actionTime.substring(0,actionTime.length()-4);
            bgcolor=i%2==0?"bgcolor='#ffffff' ":"bgcolor='#dedede' ";
            exec=true;

            // The first row only starts the current group. Clearing exec keeps it out of trstr,
            // since it is written in the rowspan row.
            if(i==0) {
                tempdeptname=deptname;
                tempusername=username;
                tempactionTime=actionTime;
                tempbgcolor=bgcolor;
                exec=false;
            }
            if(!deptname.equals(tempdeptname) || len==1 || i==len-1 ){
               // A single row has not been counted yet, so it is counted here for a rowspan of 1.
               if(len==1){
                    tdnum++; 

               }else if(i==len-1 && deptname.equals(tempdeptname) ){
                   tdnum++; 
                   trstr.append("<tr><td "+bgcolor+" nowrap >"+username+"</td><td "+bgcolor+" nowrap >"+actionTime+"</td></tr>");
               }           
               
                     str.append("<tr><td rowspan='"+tdnum+"' bgcolor='#ffffff' nowrap >"+tempdeptname+"("+tdnum+"人)</td><td "+tempbgcolor+" nowrap >"+tempusername+"</td><td "+tempbgcolor+" nowrap >"+tempactionTime+"</td></tr>");

                     str.append(trstr);
 
                     // When the last row starts a new department, it is written at once as a
                     // one-person group because the loop ends here.
                     if(!deptname.equals(tempdeptname) && i==len-1){
                           str.append("<tr><td  bgcolor='#ffffff' nowrap >"+deptname+"(1人)</td><td "+bgcolor+" nowrap >"+username+"</td><td "+bgcolor+" nowrap >"+actionTime+"</td></tr>");
                     }

                      // Resets the group to start at the current row. Clearing exec stops that row
                      // from also going into trstr.
                      trstr=new StringBuffer();
                      tdnum=0;
                      tempdeptname=deptname;
                      tempusername=username;
                      tempactionTime=actionTime;
                      tempbgcolor=bgcolor;
                      exec=false;


            }
            if(exec){
                trstr.append("<tr><td "+bgcolor+" nowrap >"+username+"</td><td "+bgcolor+" nowrap>"+actionTime+"</td></tr>");
            }
            // This also counts the row that just started a new group, so tdnum is 1 after a reset.
            tdnum++;

        }
        str.append("</table>");
		return str.toString();
    }

//************************************************************************
//业务逻辑处理
//************************************************************************


	 /**
	  * 根据年，月，周 返回该时间段的起止日期 <br>
	  * @param year 年
	  * @param month 月
	  * @param week 周，大于0时返回该周星期一至星期日，否则返回整月
	  * @param delim 日期分隔符
	  * @return String[] 起始日期和结束日期
	  */
	public static String[] getdate(int year,int month,int week,String delim){
		String [] datearray=new String[2];
		Calendar cal1=Calendar.getInstance();
		Calendar cal2=Calendar.getInstance();


        // Day 0 of the next month makes the lenient Calendar roll back to the last day of the
        // requested month, so a week of 0 or less gives the whole month.
        cal1.set(year,month-1,1);
		cal2.set(year,month,0);
		if(week>0){
			int day=cal1.get(Calendar.DAY_OF_MONTH); 
			// t_n becomes the number of days from Monday to the 1st: Sunday counts as 6 and Monday
			// as 0. If the 1st is a Wednesday, t_n is 2 and monday is -1, which the lenient
			// Calendar turns into the Monday two days before the 1st.
			int t_n=cal1.get(Calendar.DAY_OF_WEEK);
			 
			//1=星期日，2=星期一。。。
			if(t_n==Calendar.SUNDAY){
				t_n=6;
			}else{
				t_n=(t_n-2);
			}
			int monday=day-t_n;
			// Week n starts 7*(n-1) days after the first Monday. The end date is six days later, a
			// Sunday, and both may roll into a neighbouring month.
			for(int i=1;i<week;i++){
				monday=monday+7;
			} 
			cal1.set(year,month-1,monday);

            cal2.set(year,month-1,monday+6);
		}	 
       
		// Only year, month and day are formatted, so the current time of day left in both
		// calendars does not show.
		SimpleDateFormat sf=new SimpleDateFormat("yyyy"+delim+"MM"+delim+"dd");
		

		datearray[0]=sf.format(cal1.getTime());
		
		datearray[1]=sf.format(cal2.getTime());

		return   datearray;
	}


   /**
    *返回每周发布的信息列表<br>
    *@param nd 年
    *@param month 月
    *@param week 周
    *@param userid 用户ID 
    *@param currpage 当前现在第几页列表
    *@return String 组好的每周发布的信息列表
    */
    public String getPublishInfoList(int nd,int month,int week,int userid,int currpage){
       // The range from getdate also becomes the page title.
       String [] date=getdate(nd,month,week,"-");
       title=date[0]+"至"+date[1]+"发布信息列表"; 
       String [] tabs=getTabArry("infolist","runInfo",this);
       String [] finalv=new String[tabs.length];
       for(int i=0;i<tabs.length;i++){
		   	tabs[i]=tab.get(tabs[i],"runInfo");
			int indexOf=tabs[i].indexOf("_");
			if(indexOf!=-1){
               finalv[i]=tabs[i].substring(indexOf+1);
            }else{
				finalv[i] = "0";
			}
       }
       // Twenty rows per page. Rows are limited to startTime between the first day at 00:00:00 and
       // the last day at 23:59:59.
       int count=20;
	   String wheresql=" where publisherid='"+userid+"' and startTime BETWEEN '"+date[0]+" 00:00:00' AND '"+date[1]+" 23:59:59'";

       String [][] value=queryRowAndCol(count,currpage,"id,title,startTime","id",tabs,wheresql,"order by startTime desc",finalv);
	   int pageSum=getPageSum();
	   int sum=getRowSum();

      

       if(pageSum<currpage){
           currpage=pageSum;
       }
       int begin=count*(currpage-1);
       
       StringBuffer str=new StringBuffer();
       str.append("<table border=0 width='100%' align='center'  cellspacing='1' style='background:#84B2EF'>");
       str.append("<tr><td class='leftTitleBgcolor' style='width:20'>&nbsp;</td><td class='leftTitleBgcolor'>信息标题</td><td class='leftTitleBgcolor' style='width:130'>发布时间</td></tr>");
       String bgcolor="";
  	   for(int i=0;i<value.length;i++){
           bgcolor=i%2==0?"bgcolor='#ffffff' ":"bgcolor='#dedede' ";
      	   String listId=value[i][value[i].length-1]+"-"+value[i][0];
           str.append("<tr>");
           // Same layout as the publisher list but without the selection radio button.
           str.append("<td align='center' "+bgcolor+">"+(++begin)+"</td>");         
           str.append("<td "+bgcolor+"><a  href=\"InfoDisplay.jsp?nID="+listId+"\" target='_blank'>"+ZZinfo.escapeHtml(value[i][1])+"</a></td>");
           str.append("<td "+bgcolor+">"+value[i][2]+"</td>");
           str.append("</tr>");
       }
       str.append("<tr><td colspan='3' align='right' bgcolor='#ffffff'> 共"+sum+"条信息,共"+pageSum+"页,当前第"+currpage+"页 ");
       if(currpage>1){
           str.append("<a  href='javascript:gopage("+(currpage-1)+")'>上一页</a>");
       }
       if(pageSum>1 &&  currpage<pageSum){
           str.append("&nbsp;&nbsp;<a  href='javascript:gopage("+(currpage+1)+")'>下一页</a>");
       }
       str.append("&nbsp;&nbsp;</td></tr>");
       str.append("</table>");
	   return str.toString();
	 }
  
    /**
     *返回每周发布者的信息发布量,浏览量
     *@param sortcol 排序列
     *@param sorttype orDESC(排序类型)
     *@param nd 年
     *@param month 月
     *@param week 周
     *@param deptid 部门ID，如果部门ID大于0，则显示当前部门的人员的发布量,否则将每部门的发布量总计
     *@return String 组好的每周发布者的信息发布量,浏览量
     */  
   public String getDeptBrowse_PublisherInfo(int sortcol,int sorttype,int nd,int month,int week,int deptid) {
       String sql="";
       String [] tabs=null;


        String [] date=getdate(nd,month,week,"-");
       title=date[0]+"至"+date[1]+"统计结果"; 

          
        // Results are keyed by person or department name. Each new TJOP receives the earlier entry
        // for that name and replaces it, so rows from every table fold into one entry per name.
        Properties pro=new Properties();
 

         tabs=getTabArry("infolist","runInfo",this);
    	   for(int i=0;i<tabs.length;i++){
		       String tname=tab.get(tabs[i],"runInfo");
               // If a department is given, one row is produced per user in it. Otherwise one row
               // is produced per department with id above 1, counting publications in the date
               // range from this table.
               if(deptid>0){

                     sql=
                     "select u.name,(select count(f.publisherid) from "+tname+" f"+
                     " where (f.startTime BETWEEN '"+date[0]+" 00:00:00' AND '"+date[1]+" 23:59:59')"+
                     " and u.dept_id="+deptid+" and u.id=f.publisherid)  as num,u.id"+
                     
                     " from "+tab.get("userinfo","runadmin")+" u"+
                     " where u.dept_id="+deptid+"";

               }else{

                     sql="select d.name,(select count(f.publisherid) from "+tname+" f,"+tab.get("userinfo","runadmin")+" u"+
                     " where  (f.startTime BETWEEN '"+date[0]+" 00:00:00' AND '"+date[1]+" 23:59:59')"+
                     " and u.id=f.publisherid"+
                     " and u.dept_id=d.id ) as num,d.id"+

                     " from "+tab.get("deptinfo","runadmin")+" d where d.id>1";

               }
    		   String [][] value = queryRowAndCol(sql);
               for(int j=0;j<value.length;j++){
                        String key = value[j][0];
                        int v = IncString.formatNull(value[j][1],0);
                        int id = IncString.formatNull(value[j][2],-1);

                        TJOP obj = (TJOP)pro.get(key);
						// Publication counts go in the fourth argument with 0 as the fifth; the
						// view pass below swaps them.
						TJOP tjop=new TJOP(obj,id,key,v,0);
						pro.put(key, tjop);
					   
               }
       }
 


        tabs=getTabArry("infolog","runInfo",this);
       for(int i=0;i<tabs.length;i++){
       
           String tname=tab.get(tabs[i],"runInfo");
           if(deptid>0){

               
               // A log row is counted only if it is that user's latest view of that item within
               // the range. So a user who opens the same item many times in one table counts once.
               sql="select u.name,(select count(f.userid) from "+tname+" f"+
               " where (f.actiontime BETWEEN '"+date[0]+" 00:00:00' AND '"+date[1]+" 23:59:59')"+ 
               " and u.dept_id="+deptid+" "+ 
               " and u.id=f.userid"+
               " and f.actiontime=(select max(two.actionTime)  from "+tname+" two where f.userid=two.userid and f.infoid=two.infoid"+
               " and (two.actiontime BETWEEN '"+date[0]+" 00:00:00' AND '"+date[1]+" 23:59:59'))"+
               " )  as num,u.id"+
               
               " from "+tab.get("userinfo","runadmin")+" u"+
               " where u.dept_id="+deptid+
               " ";
           }else{ 
               sql="select d.name,(select count(f.userid) from "+tname+" f,"+tab.get("userinfo","runadmin")+" u"+
               " where  (f.actiontime BETWEEN '"+date[0]+" 00:00:00' AND '"+date[1]+" 23:59:59')"+ 
               " and u.id=f.userid"+
               " and u.dept_id=d.id and"+
               " f.actiontime=(select max(two.actionTime)  from "+tname+" two where f.userid=two.userid and f.infoid=two.infoid"+
               " and (two.actiontime BETWEEN '"+date[0]+" 00:00:00' AND '"+date[1]+" 23:59:59'))"+
               " ) as num,d.id"+
               
               " from "+tab.get("deptinfo","runadmin")+" d where d.id>1";
           
           }
    	   String [][] value = queryRowAndCol(sql);

     
		
           for(int j=0;j<value.length;j++){
                        String key = value[j][0];
                        int v = IncString.formatNull(value[j][1],0);
                        int id = IncString.formatNull(value[j][2],-1);
                        TJOP obj = (TJOP)pro.get(key);
						TJOP tjop=new TJOP(obj,id,key,0,v);
						pro.put(key, tjop);   

           }
       }
  

       // The merged entries are copied into an array, and the Properties map is dropped.
       Object [] key = pro.keySet().toArray();
       int len = key.length;
       TJOP [] tjop = new TJOP[len];
       for(int i=0;i<len;i++){
				tjop[i]=(TJOP)pro.get(key[i]);
       }

       pro.clear();
       pro=null;

       Arrays.sort(tjop,new OPComparatorImpl(sortcol,sorttype));

	   
	   StringBuffer str=new StringBuffer();
     
 
       // sorttype is printed as the indicator text in the sorted column's header. 11-sorttype in
       // the onclick swaps between two codes that add up to 11, such as 5 and 6, so each click
       // flips the order.
       String sortico="<SPAN style='FONT: 10pt Webdings' disabled >"+sorttype+"</SPAN>";
     
       str.append("<table border=0 width='450' align='center'  cellspacing='1' style='background:#84B2EF'>");
       // Column 1 is views and column 2 is publications, matching sortcol and the getBrowse and
       // getPublish values below.
       if(deptid>0){
           str.append(
           "<tr><td class='leftTitleBgcolor'>人员名称</td>"+
           "<td class='leftTitleBgcolor' style='cursor:hand;text-align:center;width:130' onclick=\"onsort(1,"+(11-sorttype)+")\">浏览信息数量 "+
           ( sortcol==1?sortico:"" )+
           "</td>" +
           "<td class='leftTitleBgcolor' style='cursor:hand;text-align:center;width:130' onclick=\"onsort(2,"+(11-sorttype)+")\">发布信息数量 "+
           ( sortcol==2?sortico:"" )+"</td>"+
           "</tr>"
           );
       }else{
           str.append(
           "<tr><td class='leftTitleBgcolor'>部门名称</td>"+
           "<td class='leftTitleBgcolor' style='cursor:hand;text-align:center;width:130' onclick=\"onsort(1,"+(11-sorttype)+")\">浏览信息数量 "+
           ( sortcol==1?sortico:"" )+
           "</td>" +
           "<td class='leftTitleBgcolor' style='cursor:hand;text-align:center;width:130' onclick=\"onsort(2,"+(11-sorttype)+")\">发布信息数量 "+
           ( sortcol==2?sortico:"" )+"</td>"+
           "</tr>"
           );
       }

	   String bgcolor="";
       int brosum=0;
       int pubsum=0;

       int i=0;
       for(i=0;i<len;i++){
           bgcolor=i%2==0?"bgcolor='#ffffff' ":"bgcolor='#dedede' ";
           int bro=tjop[i].getBrowse();
           brosum+=bro;
           int pub=tjop[i].getPublish();
           pubsum+=pub;

       
           String name=tjop[i].getName();
           String pubstr=pub+"";
           // In department mode, only non-zero publication counts link to DoPublish. In the
           // overall mode, each department name links to DoDept to drill down.
           if(deptid>0 && pub>0){
               pubstr="<span style='cursor:hand;width:110' onclick=\"javascript:DoPublish("+tjop[i].getId()+",'"+name+"')\">"+
               pubstr+
               "</span>";
           }else if(deptid<=0){
               name="<span style='cursor:hand' onclick=\"javascript:DoDept("+tjop[i].getId()+",'"+name+"')\">"+
               name+
               "</span>";
           }

    	   str.append("<tr>" +
                   "<td "+bgcolor+">"+name+"</td>"+
                   "<td "+bgcolor+">"+bro+" </td>"+
                   "<td "+bgcolor+">"+pubstr+" </td>"+
                   "</tr>");
       }
       // After the loop i equals len, and adding two keeps the parity. The totals row therefore
       // gets the colour the next data row would have had.
       i++;
       i++;

           bgcolor=i%2==0?"bgcolor='#ffffff' ":"bgcolor='#dedede' ";
     	   str.append("<tr>" +
                   "<td "+bgcolor+">总 计</td>"+
                   "<td "+bgcolor+">"+brosum+" </td>"+
                   "<td "+bgcolor+">"+pubsum+" </td>"+
                   "</tr>");

       str.append("</table>");
  
      
	   return str.toString();   

   }

   /**
    * Lists the tables whose names start with the upper-cased prefix, sorted by name. It reads
    * sysobjects when currentDBType is 2 and tab when it is 1.
    */
   public static String [] getTabArry(String tabname,String dataBase,BaseDataOP op){
	   String [] v=null;
       String sql="";
       if(ConfigInfo.currentDBType==2){ //sqlserver2000

           sql="select name from "+tab.get("sysobjects",dataBase)+" where name like '"+tabname.toUpperCase()+"%' order by name";
       }else if(ConfigInfo.currentDBType==1){//oracle

		   sql="select tname from "+tab.get("tab",dataBase)+" where tname like '"+tabname.toUpperCase()+"%' order by tname";
       }
       	v=op.queryColumn(sql);
      return v;
   }


   /**
    * Prints how many bytes the platform default charset uses for one Chinese character.
    */
   public static void main(String[] args) throws Exception{
       System.out.println("中".getBytes().length);
   }

 /**
  * Creates infolog<num> only if ifExistsTab does not find it. The columns match the insert in
  * writeInfoLog, and actionTime is text, so its ordering depends on the fixed-width values written
  * there.
  */
 private void createLogTable(int num) {
  String tabname="infolog"+num;
  if (!ifExistsTab(tabname,"runinfo")) {
   String sql="CREATE TABLE " + tab.get(tabname,"runinfo")+" ("+
  "infoid "+Constants.fieldTypeNumber+" not NULL ,"+
  "deptid "+Constants.fieldTypeInt+" not NULL  ,"+
  "deptName varchar (100)  not NULL  ,"+
  "Userid "+Constants.fieldTypeInt+" not NULL  ,"+
  "UserName varchar (50)  not NULL  ,"+
  "actionTime varchar (50)  not NULL ,"+
  "by1 varchar (50),"+
  "by2 varchar (150),"+
  "by3 varchar (50),"+
  "by4 varchar (50)"+
  " )";
   ExecSql(sql);
  }
 }
}
