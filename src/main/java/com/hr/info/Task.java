/*
 * Stores, edits and lists one user's tasks in the task table named by tab.get("p_Task","RunInfo"),
 * and renders them as HTML fragments: select options, table rows and filter links. Writes build
 * SQL text with single quotes doubled and run it through the inherited ExecSql. Reads go through
 * the inherited queryRowAndCol or queryLine. GetTasksListViewXML is the main listing path: getSQL
 * picks the order and filter, date-range filters 4 and 5 are then applied in Java through
 * isInDate, and the rows are cut into pages of 15. That call also sets ItemCount and PageCount, so
 * a caller should read them only after it.
 */
package com.hr.info;

import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.sql.Date;
import java.util.Calendar;
import java.util.StringTokenizer;

public class Task extends BaseDataOP{
    /**
     * Number of rows that passed filtering in the last GetTasksListViewXML call; it stays 0 until
     * that call runs.
     */
    public int ItemCount=0;
    /**
     * Count of 15-row pages for ItemCount, set by the same call; for example, 31 items give 3
     * pages.
     */
    public int PageCount=0;
    /**
     * Today's date as yyyy-mm-dd text (the java.sql.Date toString form), fixed when the object is
     * built. It is compared as text with finish dates to mark overdue tasks, so a long-lived
     * instance keeps the date it was created on.
     */
    private String currentDate="";

	public Task(Object _pool)
	{
		super(_pool);
        currentDate = new java.sql.Date(System.currentTimeMillis()).toString();
	}

    /**
     * Expects values in column order UserID_sess, Subject, Priority, State, CatalogID, StartDate,
     * FinishDate. Every element is appended, so the array must hold exactly seven values to match
     * the column list.
     */
    public void addMessage(String[] inStr)
    {
          for(int i=0;i<inStr.length;i++)
          {
            // Quotes are doubled in place, so the caller's array comes back altered.
            inStr[i] =str_Replace(inStr[i],"'","''");
          }

          String sql = "";
          // With database type 2 the database supplies TaskID; with type 1 the code supplies it
          // from TableIndex. For any other type no statement text is built.
          if (ConfigInfo.currentDBType==2)
          {
              sql = "insert into "+ tab.get("p_Task","RunInfo") +"(UserID_sess,Subject,Priority,State,CatalogID,StartDate,FinishDate)values('" + inStr[0];
              for (int i=1;i<inStr.length;i++) sql += "','" + inStr[i];
              sql += "')";
          }else if (ConfigInfo.currentDBType==1)
          {
             TableIndex index = new TableIndex(pool);
             // The id comes from TableIndex.getOkMaxID on the same table and its TaskID column,
             // and it is written as a quoted value ahead of the user fields.
             int Maxid=index.getOkMaxID(tab.get("p_Task","RunInfo"),"RunInfo","TaskID");            
             sql = "insert into "+ tab.get("p_Task","RunInfo")+ "(TaskID,UserID_sess,Subject,Priority,State,CatalogID,StartDate,FinishDate)values('" + Maxid + "','" + inStr[0];
             for (int i=1;i<inStr.length;i++) sql += "','" + inStr[i];
             sql += "')";
          }
          ExecSql(sql);
    }

    /**
     * Takes the same array layout as addMessage. Element 0 (the user) is escaped but never
     * written, so this method does not change which user owns a task.
     */
    public void updateMessage(String[] inStr,String TaskID)
    {
          for(int i=0;i<inStr.length;i++)
          {
            inStr[i] =str_Replace(inStr[i],"'","''");
          }

          String sql = "update " + tab.get("p_Task","RunInfo") + " set ";
          sql += "Subject='" + inStr[1] + "',Priority='" + inStr[2] +"',State='"+inStr[3]+"',CatalogID='"+inStr[4]+"',StartDate='"+inStr[5]+"',FinishDate='"+inStr[6];
          sql += "' where TaskID='" + str_Replace(TaskID,"'","''") + "'";
          ExecSql(sql);
    }

    public void delMessage(String TaskID)
    {
          // Removes the row whose TaskID matches, after its quotes are doubled.
          ExecSql("delete from "+ tab.get("p_Task","RunInfo") +" where TaskID='" + str_Replace(TaskID,"'","''") + "'");
    }

    //获取显示名称of分类
    public String getDisplayName(int UserID_sess,String CatalogID)
    {
          String returnStr="";
          String onSelect = "";
          // System catalogs are taken only above id 1, because id 1 is emitted below as the fixed
          // first option. Catalogs owned by the user are included as well.
          String[][] name = queryRowAndCol("select CatalogID,DisplayName from "+ tab.get("p_Catalog","RunInfo") +" where (CatalogID>1 And IsSystem=1) or UserID_sess='" + UserID_sess+ "'");
          
          returnStr =" <select name='CatalogID' id='CatalogID'><option value='1'>==无分类==</option>";
          // When there are no catalogs, only the fixed option is returned.
          if (name.length==0) return returnStr;
          for (int j=0;j<name.length;j++){
            // CatalogID must not be null. The option whose id equals it gets the Selected
            // attribute; for example, "5" marks the row with id 5.
            if (CatalogID.equals(name[j][0]))
            {
               onSelect = "Selected";
            }
            else
            {
               onSelect = "";
            }
            returnStr+="<option value='"+name[j][0]+"'"+onSelect+">"+name[j][1]+"</option>";
          }

          returnStr+="</select>";
          return returnStr;
    }

    //生成下拉列表
    public  String BuildPriority(String Priority)
    {
          String szHTML = "";           
          // Only "0", "1" and "2" produce a selected option. Any other value yields three
          // unselected options, and the browser shows its default, the first option.
          if (Priority.equals("0"))
            szHTML+="<option value='0' selected>　低 </option>";
          else
            szHTML+="<option value='0'>　低 </option>";
          if (Priority.equals("1"))
             szHTML+="<option value='1' selected> 普　通</option>";
          else
             szHTML+="<option value='1'> 普　通</option>";
          if (Priority.equals("2"))
             szHTML+="<option value='2' selected>　高 </option>";
          else
             szHTML+="<option value='2'>　高 </option>";

          return szHTML;
    }

    /**
     * Lists all of the user's tasks, highest priority first, as table rows numbered from 1. Rows
     * in state 3 are grey and struck through, and the title attribute holds the state label,
     * catalog, start and finish dates.
     */
    public String getTaskList(int UserId_sess)
    {
          String sql = "select a.TaskID,a.Subject,a.Priority,a.State,b.DisplayName,a.FinishDate,a.StartDate from ";
          sql += tab.get("p_Task","RunInfo") + " a,"+ tab.get("p_Catalog","RunInfo");
          sql += " b ";
          sql += " where a.CatalogID=b.CatalogID And a.UserID_sess='";
          sql += UserId_sess + "' order by a.Priority desc";
          StringBuffer str = new StringBuffer();
          
          String[][] value = queryRowAndCol(sql);
          String subject = "";
          for (int i=0;i<value.length;i++)
          {
              subject = ZZinfo.escapeHtml(value[i][1]);
              String title = ZZinfo.escapeHtml("状态:"+getStateStr(value[i][3])+" 分类:" + value[i][4]+"\n开始时间:"+value[i][6]+" 结束时间:"+value[i][5]+"");
              String style = "";

              if (value[i][3].equals("3"))
              {
                  style = " style='color:gray' ";
                  subject = "<strike>" + subject +"</strike>";
              }
              str.append("<tr class='whiteBgColor'><td height='20' colspan='2' "+style+"title='"+ title +"' >"+(i+1)+":" + subject +"</td>");
              str.append("</tr>");
          }

          return str.toString();
    }

    /**
     * Maps state codes 0 to 3 to their labels; any other code gives an empty string.
     */
    public String getStateStr(String State)
    {
        String str = "";
        if  (State.equals("0"))
           str = "未开始";
        else if(State.equals("1"))
           str = "进行中";
        else if(State.equals("2"))
           str = "中断";
        else if(State.equals("3"))
           str = "完成";
        return str;
    }

    public static String[] getTimeArray(String date)
    {
          // StringTokenizer drops empty tokens, so "a--b" gives two parts. The array is sized from
          // countTokens before any token is read.
          StringTokenizer s = new  StringTokenizer(date,"-"); 
          String[] newDate = new String[s.countTokens()];
          int i = 0;  
          while ( s.hasMoreTokens() )
          { 
              newDate[i] = s.nextToken(); 
              i ++; 
          } 

          return newDate;
    }

    public String getDateStr(String date)
    {
          String[] newStr = getTimeArray(date);
          // Needs at least three parts or it throws ArrayIndexOutOfBoundsException. Any text after
          // the day, such as a time, stays attached to the third part.
          return newStr[0]+"年"+newStr[1]+"月"+newStr[2]+"日";
    }

    /**
     * Works like BuildPriority but for states 0 to 3, using the same labels as getStateStr.
     */
    public  String BuildState(String State)
    {
          String szHTML = "";           
          if (State.equals("0"))
            szHTML = "<option selected value='0'>未开始</option>";
          else
            szHTML = "<option value='0'>未开始</option>";
          if (State.equals("1"))
             szHTML = szHTML+"<option selected value='1'>进行中</option>";
          else
             szHTML = szHTML+"<option value='1'>进行中</option>";
          if (State.equals("2"))
             szHTML = szHTML+"<option selected value='2'>中断</option>";
          else
             szHTML = szHTML+"<option value='2'>中断</option>";
          if (State.equals("3"))
             szHTML = szHTML+"<option selected value='3'>完成</option>";
          else
             szHTML = szHTML+"<option value='3'>完成</option>";
          return szHTML;
    }

    public String getCurrTime()
    {
           //当前日期
           Calendar c = Calendar.getInstance();
           int d = c.get(Calendar.DAY_OF_MONTH) ;  //日
           int m = (c.get(Calendar.MONTH) + 1);  //月
           int y = c.get(Calendar.YEAR);  //年
           String zero = "";
           // Pads day and month to two digits so the result matches yyyy-mm-dd text in the date
           // columns; for example, month 3 and day 5 end in "-03-05".
           if (d<10) zero ="0";
           String zero1 = "";
           if (m<10) zero1 ="0";
           return y+"-"+zero1+m+"-"+zero+d;
    }

    public String str_Replace(String str,String oldS,String newS)
    {
      return IncString.str_Replace(str,oldS,newS);
    }

    //获取按分类,Order等类型的排序SQL
    public String getSQL(int UserId_sess,String OrderType,String SortDes,String FilterType,String SubFilter)
    {
           // OrderType 1 to 4 sorts by catalog, finish date, state or priority; any other value
           // sorts by subject. SortDes "1" means descending, and anything else means ascending.
           String sql = "";
           String sort = "asc";
           String byName = "a.Subject";
           
           if (SortDes.equals("1")) sort = "desc";
           if (OrderType.equals("1"))
             byName = "a.CatalogID";
           else if (OrderType.equals("2"))
             byName = "a.FinishDate";
           else if (OrderType.equals("3"))
             byName = "a.State";
           else if (OrderType.equals("4"))
             byName = "a.Priority";
           
           String FilterName="";
           // Filter 0 returns all of the user's tasks with no extra condition.
           if (FilterType.equals("0"))
           {
               sql = "select a.TaskID,a.Subject,a.Priority,a.State,b.DisplayName,a.FinishDate,a.StartDate from ";
               sql += tab.get("p_Task","RunInfo") + " a,"+ tab.get("p_Catalog","RunInfo");
               sql += " b ";
               sql +="where a.CatalogID=b.CatalogID And a.UserID_sess="+UserId_sess + " order by "+byName+" " + sort;
               return sql;
           }
           else if (FilterType.equals("1"))
             FilterName = "a.CatalogID";
           else if (FilterType.equals("2"))
             FilterName = "a.State";
           else if (FilterType.equals("3"))
             FilterName = "a.Priority";
           else if (FilterType.equals("4"))
           {
               // For date filters 4 (start date) and 5 (finish date), any sub-filter other than
               // "3" returns the unfiltered query, and GetTasksListViewXML keeps rows through
               // isInDate. Sub-filter "3" instead compares the date column with today's text from
               // getCurrTime.
               if (!SubFilter.equals("3")){
                 sql = "select a.TaskID,a.Subject,a.Priority,a.State,b.DisplayName,a.FinishDate,a.StartDate from ";
                 sql += tab.get("p_Task","RunInfo") + " a,"+ tab.get("p_Catalog","RunInfo");
                 sql += " b ";
                 sql +="where a.CatalogID=b.CatalogID And a.UserID_sess="+UserId_sess + " order by "+byName+" " + sort;
                 return sql;
               }
               else
               {
                   FilterName = "a.StartDate";
                   SubFilter = getCurrTime();
               }
           }
           else if (FilterType.equals("5"))
           {
               if (!SubFilter.equals("3"))
               {
                 sql = "select a.TaskID,a.Subject,a.Priority,a.State,b.DisplayName,a.FinishDate,a.StartDate from ";
                 sql += tab.get("p_Task","RunInfo") + " a,"+ tab.get("p_Catalog","RunInfo");
                 sql += " b ";
                 sql +="where a.CatalogID=b.CatalogID And a.UserID_sess="+UserId_sess + " order by "+byName+" " + sort;
                 return sql;
               }
               else{
                   FilterName = "a.FinishDate";
                   SubFilter = getCurrTime();
               }
           }

           // Quote doubling applies to caller values and to today's date alike. With filter 1 and
           // sub-filter 7 the clause becomes a.CatalogID='7'.
           if (SubFilter != null) SubFilter = str_Replace(SubFilter,"'","''");
           sql = "select a.TaskID,a.Subject,a.Priority,a.State,b.DisplayName,a.FinishDate,a.StartDate from ";
           sql += tab.get("p_Task","RunInfo") + " a,"+ tab.get("p_Catalog","RunInfo");
           sql += " b ";
           sql +="where a.CatalogID=b.CatalogID And "+FilterName+"='" + SubFilter + "' And a.UserID_sess="+UserId_sess + " order by "+byName+" " + sort;
           return sql;
    }

    public String GetTasksListViewXML(int CurrPage,int UserId_sess,String OrderType,String SortDes,String FilterType,String SubFilter)
    {
          // Fixed page size of 15 rows.
          int Count = 15;
          String szHTML = "";
          String sql = getSQL(UserId_sess,OrderType,SortDes,FilterType,SubFilter);
          String[][] Msg = queryRowAndCol(sql);
          ItemCount = Msg.length;
          int n=0;
          String[][] lsArray = new String[ItemCount][7];

          // Keeps only rows whose start date (column 6) passes isInDate. lsArray is filled from
          // index 0 without gaps, so the page bounds below index the compacted rows. Column 6 is
          // not copied because it is not rendered.
          if(FilterType.equals("4") && !SubFilter.equals("3"))
          {
               for (int i = 0; i < Msg.length; i++)
               {
                    if (isInDate(Msg[i][6],SubFilter))
                    {
                          lsArray[n][0] = Msg[i][0];
                          lsArray[n][1] = Msg[i][1];
                          lsArray[n][2] = Msg[i][2];
                          lsArray[n][3] = Msg[i][3];
                          lsArray[n][4] = Msg[i][4];
                          lsArray[n][5] = Msg[i][5];
                          n++;
                    }
               }

               ItemCount = n;
          }

          // Same filtering on the finish date (column 5). At most one of these two blocks runs, so
          // n starts at 0 in either case.
          if(FilterType.equals("5") && !SubFilter.equals("3"))
          {
               for (int i = 0; i < Msg.length; i++)
               {
                    if (isInDate(Msg[i][5],SubFilter))
                    {
                          lsArray[n][0] = Msg[i][0];
                          lsArray[n][1] = Msg[i][1];
                          lsArray[n][2] = Msg[i][2];
                          lsArray[n][3] = Msg[i][3];
                          lsArray[n][4] = Msg[i][4];
                          lsArray[n][5] = Msg[i][5];
                          n++;
                    }
               }

               ItemCount = n;
          }

          // For example, 31 items give 31/15+1 = 3 pages, with remainder 1. 30 items give 3, which
          // drops to 2; 0 items give 1, which drops to 0.
          PageCount = ItemCount / Count + 1;
          if (ItemCount % Count == 0) PageCount--;
          // CurrPage is 1-based and must be at least 1; page 2 covers indexes 15 to 29. end is
          // clipped to ItemCount, so a page past the last one renders no rows.
          int begin = (CurrPage - 1) * Count;
          int end = begin + Count;
          if (end > ItemCount) end = ItemCount;
          String priority = "";

          // The three rendering loops differ only in their source array and in the class of the
          // priority cell.
          if(FilterType.equals("4") && !SubFilter.equals("3"))
          {
              for (int i = begin; i < end; i++)
              {
                   priority = "&nbsp;";
                   lsArray[i][1] = ZZinfo.escapeHtml(lsArray[i][1]);
                   // Priority 0 and priority 2 get icons; priority 1 shows a blank cell.
                   if (lsArray[i][2].equals("0"))
                   {
                      priority = "<img src='img/down.gif' width='3' height='11'>";
                   }

                   if (lsArray[i][2].equals("2"))
                   {
                       priority = "<img src='img/highness.gif' width='3' height='11'>";
                   }

                   // The text comparison works because both sides start with yyyy-mm-dd. An
                   // unfinished task whose finish date is before today gets a red label.
                   if (currentDate.compareTo(lsArray[i][5]) >0 && !lsArray[i][3].equals("3"))//如果状态不是'完成'且已过期
                   {
                       lsArray[i][1] = "<font color=red>"+lsArray[i][1] + "  (已过期)</font>";
                   }

                   szHTML+="<tr>";
                   szHTML+="<td nowrap>&nbsp;</td>";
                   szHTML+="<td nowrap class='gray2' align='center'>" + priority + "</td>";
                   szHTML+="<td nowrap class='gray2'><a href=javascript:goEdit('" + lsArray[i][0] + "')>" + lsArray[i][1] + "</a></td>";
                   szHTML+="<td nowrap class='gray2' align='center'>" + getStateStr(lsArray[i][3])+"</td>";
                   szHTML+="<td nowrap class='gray2' align='center'>" + lsArray[i][4] + "</td>";
                   szHTML+="<td nowrap class='gray2'>" + getDateStr(lsArray[i][5]) + "</td>";
                   szHTML+="</tr>";
              }
          }
          else if(FilterType.equals("5") && !SubFilter.equals("3"))
          {
              for (int i = begin; i < end; i++)
              {
                   priority = "&nbsp;";
                   lsArray[i][1] = ZZinfo.escapeHtml(lsArray[i][1]);
                   if (lsArray[i][2].equals("0"))
                   {
                      priority = "<img src='img/down.gif' width='3' height='11'>";
                   }

                   if (lsArray[i][2].equals("2"))
                   {
                       priority = "<img src='img/highness.gif' width='3' height='11'>";
                   }

                   if (currentDate.compareTo(lsArray[i][5]) >0 && !lsArray[i][3].equals("3"))//如果状态不是'完成'且已过期
                   {
                       lsArray[i][1] = "<font color=red>"+lsArray[i][1] + "  (已过期)</font>";
                   }

                   szHTML+="<tr>";
                   szHTML+="<td nowrap>&nbsp;</td>";
                   szHTML+="<td nowrap class='gray2' align='center'>" + priority + "</td>";
                   szHTML+="<td nowrap class='gray2'><a href=javascript:goEdit('" + lsArray[i][0] + "')>" + lsArray[i][1] + "</a></td>";
                   szHTML+="<td nowrap class='gray2' align='center'>" + getStateStr(lsArray[i][3])+"</td>";
                   szHTML+="<td nowrap class='gray2' align='center'>" + lsArray[i][4] + "</td>";
                   szHTML+="<td nowrap class='gray2'>" + getDateStr(lsArray[i][5]) + "</td>";
                   szHTML+="</tr>";
              }
          }
          else
          {
              // Used for filters 0 to 3, and for 4 or 5 with sub-filter "3", reading straight from
              // the query rows.
              for (int i = begin; i < end; i++)
              {
                   priority = "&nbsp;";
                   Msg[i][1] = ZZinfo.escapeHtml(Msg[i][1]);
                   if (Msg[i][2].equals("0"))
                   {
                      priority = "<img src='img/down.gif' width='3' height='11'>";
                   }

                   if (Msg[i][2].equals("2"))
                   {
                       priority = "<img src='img/highness.gif' width='3' height='11'>";
                   }

                   if (currentDate.compareTo(Msg[i][5]) >0 && !Msg[i][3].equals("3"))//如果状态不是'完成'且已过期
                   {
                       Msg[i][1] = "<font color=red>"+Msg[i][1] + "  (已过期)</font>";
                   }

                   szHTML+="<tr>";
                   szHTML+="<td nowrap>&nbsp;</td>";
                   szHTML+="<td nowrap class='gray' align='center'>" + priority + "</td>";
                   szHTML+="<td nowrap class='gray2'><a href=javascript:goEdit('" + Msg[i][0] + "')>" + Msg[i][1] + "</a></td>";
                   szHTML+="<td nowrap class='gray2' align='center'>" + getStateStr(Msg[i][3])+"</td>";
                   szHTML+="<td nowrap class='gray2' align='center'>" + Msg[i][4] + "</td>";
                   szHTML+="<td nowrap class='gray2'>" + getDateStr(Msg[i][5]) + "</td>";
                   szHTML+="</tr>";
              }
          }
          
          return szHTML;     
    }

    /**
     * Compares date against today using Calendar.set, whose lenient default rolls day overflow
     * into the neighbouring month (day 3 minus 7 lands in the previous month). Type 1 means before
     * today-7; 2 means today-7 through today-1; 4 means today+1 through today+7; 5 means after
     * today+7; any other value means after now. Every calendar keeps the current time of day.
     */
    public boolean isInDate(String date, String type) {
        Calendar in_date = getCalendarInstance(date);
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DATE);
        if (type.equals("1")) {
            day -= 7;
            cal2.set(year,month-1,day);
            return in_date.before(cal2);

        } else if (type.equals("2")) {
            int day1 = day - 7;
            cal2.set(year,month-1,day1);

            // cal is reused as the upper bound. This is safe because cal2 was already set from the
            // year, month and day saved above.
            cal.set(year,month-1,day-1);

            return !in_date.after(cal) && !in_date.before(cal2);
        } else if (type.equals("4")) {
        int day1 = day + 7;
            cal.set(year,month-1,day1);

        cal2.set(year,month-1,day+1);

        return !in_date.after(cal) && !in_date.before(cal2);
        } else if (type.equals("5")) {
            day += 7;
            cal.set(year,month-1,day);
        }
        return in_date.after(cal);
      }

      //从yy-mm-dd的格式获取日期
      public Calendar getCalendarInstance(String date) {
            // Expects yyyy-mm-dd text; non-numeric parts throw NumberFormatException. The month is
            // reduced by 1 because Calendar months start at 0, and the time-of-day fields keep the
            // moment of the call.
            String[] temp = getTimeArray(date);
            int y = Integer.parseInt(temp[0]);
            int m = Integer.parseInt(temp[1])-1;
            int d = Integer.parseInt(temp[2]);

            Calendar cal = Calendar.getInstance();
            cal.set(y,m,d);

            return cal;
      }

      public String[] getTaskMsg(String TaskID)
      {
          // Returns one row of Subject, Priority, State, CatalogID, StartDate and FinishDate, the
          // same order as inStr[1] to inStr[6] in updateMessage.
          return queryLine("select Subject,Priority,State,CatalogID,StartDate,FinishDate from "+ tab.get("p_Task","RunInfo")+" where TaskID='" + str_Replace(TaskID,"'","''") + "'");
      }

      public String getDisplayNameSort(int UserID_sess)
      {
          String[][] name=null;
          String szHTML = "";
          // Uses the same catalog set as getDisplayName, but without the fixed first option.
          name = queryRowAndCol("select CatalogID,DisplayName from " + tab.get("p_Catalog","RunInfo") + " where (CatalogID>1 And IsSystem=1) or UserID_sess='" + UserID_sess + "'");
          
          for (int i=0;i<name.length;i++)
          {
              // Each link passes filter type 1 with the catalog id, which getSQL turns into a
              // CatalogID equality filter.
              szHTML +="<tr class='whiteBgColor'><td colspan='2'><a href='javascript:SetFilterType(1,"+name[i][0]+")'>"+name[i][1]+"</a></td></tr>";
          }

          return szHTML;
      }

     //Get the number of unfinished tasks per priority.
	public String[][] getTaskPriority(int userid){
        // State 3 counts as finished and is left out. The result has one row, with priority and
        // count columns, for each priority that still has open tasks.
        String sql="select priority,count(taskid) as countnum from "+tab.get("p_task","RunInfo")+" where userid_sess="+userid+" and state<>3"+" group by priority";
        return queryRowAndCol(sql);

	}
   //Get unfinished tasks of the given priority.
	public String[][] getPriorityTaskList(int priority,int userid){
			// Returns the latest finish date first. Priority is not among the returned columns
			// because every row shares it.
			String sql="select taskid,userid_sess,subject,state,catalogid,startdate,finishdate from "+tab.get("p_task","RunInfo")+
	                   " where userid_sess="+userid+" and priority="+priority+" and state<>3"+
					   " order by finishdate desc";
			return queryRowAndCol(sql);
	}

    public static void main(String[] args) {

    }
}
