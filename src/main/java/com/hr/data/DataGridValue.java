/*
 * Builds HTML fragments for the portal's information lists, document-workflow lists and archive
 * search pages, each one from a SQL condition string assembled in the method and run through the
 * data-access helpers it is given. List methods follow the same path: work out who may see what,
 * build a WHERE clause, fetch one page of rows, render table rows, then call turnPage to add the
 * pager form and the hidden fields that carry the state into the next request. Public fields such
 * as piclist, isscroll, toRootCD, t_sql, ifTrace and the search echo fields hold display and
 * filter settings that the caller sets before the render call. Some methods also change shared
 * state: infoRowsList sets formActionAttr, which turnPage reads, and buildInfoRowsHtml resets
 * picrowcount in scrolling mode. Because of this, one instance should serve one page render.
 */
package com.hr.data;

import com.hr.basic.Parm;
import com.hr.basic.SQL;
import com.hr.basic.UserVar;
import com.hr.gw.GwList;
import com.hr.gw.Style;
import com.hr.info.ImageAdmin;
import com.hr.info.InfoAdmin;
import com.hr.info.dbBean;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.PermitManager;
import com.hr.oa.SqlSet;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.PoolConfig;
import com.hr.util.Str;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DataGridValue
{
  /**
   * Stores the flag that buildHandleIdStr passes to ManagerOfDept before it asks for the ids a
   * manager covers.
   */
  public void setDevolveManNotAllowed(boolean bool)
  {
     devolveManNotAllowed = bool;
  }

    /**
     * Passed on to InfoAdmin by queryInfoArr, but only when the query covers exactly one item id.
     */
    public boolean isLimitPermit = false;
    private boolean devolveManNotAllowed = false;
    /**
     * When true, the search and full-text methods leave out rows whose status is 6, 9 or 18, and
     * getToSearchGWlist links each result to the trace frame page instead of the search frame
     * page.
     */
    public boolean ifTrace=false;
    public int totalNum=0;
    /**
     * Set by infoRowsList just before it calls turnPage, which puts it inside the pager's form
     * tag; the value stays on the instance for later turnPage calls.
     */
    private String formActionAttr="";
    public boolean displayMore=false;
    public boolean piclist=false;//图片列表
    public boolean isscroll=false;//是否滚动
    public String scrollfx="";//滚动方向
    public int picrowcount=1;//图片列数
    /**
     * Appended as-is after the WHERE clause that infoRowsList builds, so it must be empty or start
     * with a connector such as " and ...". A non-empty value also makes infoRowsList write the
     * search fields below back out as hidden inputs.
     */
    public String t_sql="";//列表查询语句，在主页面上的搜索框中的出来的结果
    // 搜索条件
    public String title_cx="";
    public String Content_cx="";
    public String KeyWords_cx="";
    public String Origin_cx="";

    //  发布时间
    public  String year_cx="";
    public  String month_cx="";
    public  String day_cx="";
    // 审批情况
    public  String Approve_cx="";
  public String startYear="";
  public String endYear="";
  /**
   * Prefix put in front of every relative link and image path in the information lists, so pages
   * in sub-folders can point back to the site root.
   */
  public String toRootCD="";

  public boolean notDisplayNew=false;
  public String DisplayUnlineGif=null;
  public String DisplayPublishDateFormat=null;
  public String DisplayHaveMoreTitle="...";
  /**
   * Passed on to InfoAdmin by queryInfoArr whenever it is non-empty.
   */
  public String addSqlWhere="";

  /**
   * Rounds num1/num2 up to the next whole number and is used to turn a record count into a page
   * count. Example: 21/10 = 2.1 rounds to 2, which is less than 2.1, so the result is 3. For 20/10
   * = 2.0 the rounded value is not smaller, so the result stays 2. For 25/10 = 2.5 Math.round
   * already gives 3. A num1 of 0 gives 0 pages.
   */
  public static int getMaxInt(int num1, int num2)
  {
    float d2 = (float) num1 / (float) num2;
    int returnInt = Math.round(d2);
    float f2 = returnInt;
    if (f2 < d2)
    {
      returnInt++;
    }
    return returnInt;
  }

  /**
   * Builds the pager row and opens the 'gridform' form that every list page posts back through.
   * The navigation buttons only set the hidden offset field before submitting, so the receiving
   * page reads rows, pages and offset from the request. Callers must close the form and table
   * themselves, which is why each caller appends "</form></table>" afterwards.
   */
  public String turnPage(int rows, int offset, int pages, int from, int to, int
                         recCount, String tableDefine)
  {
    // Offsets below 1 are shown as page 1 so that the prev/next arithmetic below never drops to 0.
    if (offset < 1)
    {
      offset = 1;
    }
    // An empty result (to == 0) shows the start record as 0 instead of the 1 that callers compute.
    if (to == 0)
    {
      from = 0;
    }
    // prev and next stay within 1..pages: on page 1 prev stays 1, and on the last page next stays
    // equal to pages.
    int prev = (offset > 1) ? (offset - 1) : 1;
    int next = (offset < pages) ? (offset + 1) : pages;
    String returnValue = "";
    returnValue +=
        tableDefine +
        "<form method='post'  "+ formActionAttr+" name='gridform' id='gridform'>\r\n" +
        "<tr align='right' bgcolor='#ffffff'>\r\n" +
        "<td height='25'><font style='font-size' color='#008080'>当前为第</font><font color=red>" +
        offset + "</font>页,第<!--font color=blue>" +  from + "</font>条-第<font color=blue-->" +
        to + "</font>条" +
        "共<font color=red>" + pages + "</font>页<font color=blue>" +
        recCount + "</font>条。\r\n" +
        "</tr>\r\n" +
        "<tr align='right' bgcolor='#ffffff'>\r\n<td>" +
        "<div align=right><input type='submit' value='转 到' " +
        "onclick='gridform.offset.value=gridform.igoto.value' class='login'>" +
        "&nbsp;<input type='text' size=3 name=igoto id=igoto value=" +
        offset + " onBlur=check()>页" +
        "&nbsp;<input type='submit' value='首 页' " +
        "onclick='gridform.offset.value=1' class='login'>\r\n";
    // The previous and next buttons appear only when such a page exists. The first-page and
    // last-page buttons always appear.
    if (offset > 1)
    {
      returnValue += "<input type='submit' value='上 页' " +
          "onclick='gridform.offset.value=" + prev + "' " +
          " class='login'>\r\n";
    }
    if (offset < pages)
    {
      returnValue += "<input type='submit' value='下 页' " +
          "onclick='gridform.offset.value=" + next +
          "' class='login'>\r\n";
    }
    // The inline check() script runs when the jump box loses focus. It resets a non-numeric entry,
    // or a page above the page count, to the current offset before the form can be submitted with
    // it.
    returnValue += "<input type='submit' value='末 页' " +
        "onclick='gridform.offset.value=" + pages + "' " +
        " class='login'></div></td></tr>\r\n" +
        "</table>\r\n" +
        "<script language='javascript'>\r\n" +
        "function check()\r\n" +
        "{\r\n" +
        "  gridform.igoto.value = parseInt(gridform.igoto.value);" +
        "  if(isNaN(gridform.igoto.value) || (gridform.igoto.value > " +
        pages + "))\r\n" +
        "       gridform.igoto.value = gridform.offset.value;\r\n" +
        "}\r\n" +
        "</script>\r\n" +
        "<input type=hidden name='rows' id='rows' value=" + rows + ">\r\n" +
        "<input type=hidden name='pages' id='pages' value=" + pages + ">\r\n" +
        "<input type=hidden name='offset' id='offset' value=" + offset + ">\r\n";
    return returnValue;
  }
  /**
   * Walks the child tree of a node depth first, following superior_id links, and returns every
   * descendant id as one comma-joined string. Each child comes before its own descendants.
   * Example: node 5 has children 7 and 9, and 7 has child 12; the result is "7,12,9". A node with
   * no children gives "". Ids whose formatInt value is 0 or less are skipped, together with their
   * subtrees.
   */
  public static String getAllChildIDs(int UserId_sess,int iID,BaseDataOP op){
      String sql="select id from "+tab.get("sysinfo","runadmin")+" where superior_id="+iID;
      String[] arr=op.queryColumn(sql);
      String returnIDs="";
      for (int i=0;i<arr.length;i++){
          int iTempID=IncString.formatInt(arr[i]);
          if (iTempID>0){
              if (returnIDs.equals("")){
                  returnIDs=iTempID+"";
              }else{
                  returnIDs+=","+iTempID;
              }
              // The recursion passes the same op down so the whole walk uses one data-access
              // object.
              String childIDss=getAllChildIDs(UserId_sess,iTempID,op);
              if (!childIDss.equals("")){
                  if (returnIDs.endsWith(",")){
                      returnIDs+=childIDss;
                  }else{
                      returnIDs+=","+childIDss;
                  }
              }
          }

      }

      return returnIDs;
  }

    /**
     * Wraps a single item id in a one-element array so that single-item lists share the multi-item
     * query in queryInfoArr.
     */
    private String[][] getInfoArrByItem(String itemID, int rows, Object pool, int
                                        UserId_sess)
    {
        String[] itemIDs = new String[1];
        itemIDs[0] = itemID;
        return queryInfoArr(itemIDs, rows, pool, UserId_sess);
    }

    public String[][] getDataArr(String itemId, int rows, Object pool, int
                                        UserId_sess){
        return getInfoArrByItem(itemId,rows,pool,UserId_sess);
    }

    /**
     * Builds the WHERE clause for published information in any of the given items and returns up
     * to rows rows of id, title, publishdate, countnum and by1 from InfoAdmin.getAllInfoArry,
     * newest publishdate first. It returns null when arr is null or none of its entries has a
     * positive formatInt value.
     */
    private String[][] queryInfoArr(String[] arr, int rows, Object pool, int
                                        UserId_sess)
    {
        InfoAdmin op = new InfoAdmin(pool);
        String currdate = Md5.date("yyyy-MM-dd");
        if (arr == null)
        {
          return null;
        }
        String sql = "";
        if (arr != null && arr.length > 0)
        {
          // infoscope stores item ids wrapped in commas, so the pattern ",id," matches only that
          // whole id. For example ",3," does not match inside ",13,". Several ids are ORed
          // together.
          for (int i = 0; i < arr.length; i++)
          {
            int tempID = IncString.formatInt(arr[i]);
            if (tempID > 0)
            {
              if (sql.equals("")){
                  sql = " (infoscope like '%," + tempID + ",%') ";
              }
              else{
                  sql += " or (infoscope like '%," + tempID + ",%') ";
              }
            }
          }
        }
        if (sql.equals("")){
            return null;
        }
        sql = " where  (" + sql + ") ";

        // Only rows with a real publish date are listed; the check for a blank publishdate value
        // also drops empty strings.
        sql+=" and (publishdate>' ' and publishdate is not null)";
        // by3 为空或晚于今天的信息才显示
        String tsql=" and (by3 is null or by3='' or by3>'"+currdate+"')";
        sql += tsql;
        // In picture-list mode, only rows whose by1 starts with "http", "/" or "--" are kept,
        // which are the forms the picture renderer turns into image paths.
        if (piclist)
        {
          String ispic=" and ("+Constants.substr+"(by1,1,4)='http' or "+Constants.substr+"(by1,1,1)='/' or "+Constants.substr+" (by1,1,2)='--')";
          sql+=ispic;
        }
        // The permission limit is applied only to single-item queries. A parent-plus-children
        // query from infoRowsListHaveSon never gets it.
        if (isLimitPermit && arr.length == 1)
        {
          op.isLimitPermit = isLimitPermit;
        }
        if (!addSqlWhere.equals(""))
        {
          op.addSqlWhere = addSqlWhere;
        }
        String orderby = "  order by publishdate Desc";

        // The offset of -1 and the fixed column list are part of the contract with getAllInfoArry.
        // The renderers read title at index 1, publishdate at 2 and by1 at 4.
        return op.getAllInfoArry(rows, -1, sql, orderby,
                                             "id,title,publishdate,countnum,by1", UserId_sess);
    }

    /**
     * Renders one item's latest information as a single horizontal row of cells, one cell per
     * record, meant for a scrolling strip. Browse permission is checked first, and a message
     * string is returned instead of HTML when it is denied.
     */
    public String infoRowsListByItemScroll(String itemID, int rows, int zhiNum, int
                                           UserId_sess,String fontsize,String imgName,Object pool)
    {
        String returnVar="";

        boolean exec= (new dbBean(pool)).isCanBrowse(UserId_sess,IncString.formatInt(itemID) );
        if (!exec)
        {
            return "您没有浏览该栏目的权限，请与管理员联系!!";
        }

        String[][] rVar = getInfoArrByItem(itemID,rows,pool,UserId_sess);
        returnVar += "<table border=\"0\" cellpadding=\"2\" cellspacing=\"1\" style=\"border-collapse: collapse\" bordercolor=\"#111111\" width=\"100%\" id=\"AutoNumber16\">\r\n"
                    ;

        // Shows at most rows entries, even when the query returned more.
        int j = rVar.length;
         if (j > rows){
           j = rows;
         }

         String thisDay = Md5.date("yyyy-MM-dd");

        returnVar+="<table><tr>";
        for (int i = 0; i<j;i++){
           // The detail link id is made of the value in the row's last column, a dash, and the
           // record id. InfoDisplay.jsp receives both through nID.
           String infoid=rVar[i][rVar[0].length-1]+"-"+rVar[i][0];
           // Titles are cut to zhiNum characters by Str.substring, with " " as the marker for a
           // title that was cut.
           String tempStr = Str.substring(rVar[i][1], zhiNum, " ");
           returnVar+="<td nowrap ><a  href=\"RunInfo/InfoDisplay.jsp?nID="+infoid+"&itemID="+itemID+"\" target=\"_blank\" style=\"cursor: hand; color: #000000; text-decoration: none\">";
           returnVar +="<img border=\"\" src=\"Img/"+imgName+"\"><font style='font-size:"+fontsize+"' >";
           returnVar +=tempStr;
           returnVar+="</font>";
           returnVar+="</a></td>";
       }

       returnVar+="</tr></table>";

      return returnVar;

    }


  /**
   * Lists information published to a parent item or to any item below it. The parent id is put in
   * front of the ids from getAllChildIDs, and the whole list goes through one query. When there
   * are no children the string ends in a comma, and queryInfoArr keeps only entries with a
   * positive formatInt value.
   */
  public String infoRowsListHaveSon(String ParentItemID, int rows, int zhiNum, int
                                   UserId_sess,String fontsize,String imgName,Object pool)
  {
    BaseDataOP op=new BaseDataOP(pool);
    int curItem = IncString.formatInt(ParentItemID);
    String childIDs=getAllChildIDs(UserId_sess,curItem,op);
    childIDs=ParentItemID+","+childIDs;

    String[] arr = Md5.split(childIDs, ",");
    String[][] dataArr = queryInfoArr(arr,rows,pool,UserId_sess);
    MyHash parms=new MyHash();
    return buildInfoRowsHtml(parms,dataArr,curItem, rows, zhiNum, UserId_sess,fontsize,imgName);
  }

  /**
   * Single-item version of the information list. Browse permission is checked before the query,
   * and the rendered list links to this item's id.
   */
  public String infoRowsListByItem(String itemID, int rows, int zhiNum, int
                                   UserId_sess,String fontsize,String imgName,Object pool)
  {
    String returnVar="";

    boolean exec= (new dbBean(pool)).isCanBrowse(UserId_sess,IncString.formatInt(itemID));
    if (!exec)
    {
      return "您没有浏览该栏目的权限，请与管理员联系!!";
    }

    String[][] rVar = getInfoArrByItem(itemID,rows,pool,UserId_sess);
    MyHash parms=new MyHash();
    return buildInfoRowsHtml(parms,rVar,IncString.formatInt(itemID), rows, zhiNum, UserId_sess,fontsize,imgName);
  }
  /**
   * Renders up to rows records either as text rows (icon, title, optional today badge, optional
   * formatted date) or as picture cells. The public display fields choose the layout. itemID goes
   * into every detail link and into the "more" link.
   */
  private String buildInfoRowsHtml(MyHash parms,String[][] rVar,int itemID, int rows, int zhiNum, int
                                   UserId_sess,String fontsize,String imgName){
    String returnVar="";
    returnVar += "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"  width=\"100%\" id=\"AutoNumber16\">\r\n"
                    ;

    int j = rVar.length;

          if (j > rows){
            j = rows;
          }
    String thisDay = Md5.date("yyyy-MM-dd");

    // In horizontal scrolling (isscroll with scrollfx left, right or empty), all records share one
    // table row, and picrowcount is forced to 1 for this render and for later ones on the same
    // instance. Every other case gives each record, or each group of pictures, its own row.
    boolean morerow =  !(isscroll && ( scrollfx.equals("left") || scrollfx.equals("right") || scrollfx.equals("") ));
    if (!morerow){
      returnVar+="<tr>";
      picrowcount=1;
    }
    String puDate="";
    // The "more" cell and separator rows span 2 columns, or 3 when a publish-date column is shown.
    int colspans=2;
    if (DisplayPublishDateFormat!=null && !DisplayPublishDateFormat.equals("")){
        colspans=3;
    }

          for (int i = 0; i<j;i++)
          {
            if (morerow)
            {
              returnVar += "<tr>";
            }
            if (piclist)
            {
              // Picture mode packs picrowcount records into each table row by moving the shared
              // index i forward inside this loop. Example: picrowcount 3 and 7 records give rows
              // of 0-2, 3-5 and 6. In the last row, i reaches 7 and the loop breaks, which also
              // ends the outer loop.
              for (int nn=0;nn<picrowcount;nn++){
                if(nn>0)
                {
                  i++;
                }
                if(i>=j)
                {
                  break;
                }
                String infoid=rVar[i][rVar[0].length-1]+"-"+rVar[i][0];
                puDate = IncString.formatNull(rVar[i][2]);//发布时间

                int tempnum=zhiNum;
                // Titles of records published today are cut 4 characters shorter to leave room for
                // the news.gif badge added after them. In picture mode this happens whatever
                // notDisplayNew is set to.
                if (puDate.startsWith(thisDay))
                {
                  tempnum=zhiNum-4;
                }
                String tempStr = Str.substring(rVar[i][1], tempnum, DisplayHaveMoreTitle);
                returnVar += "<td  valign=\"top\" align=\"center\" nowrap >";
                String by1 = IncString.formatNull(rVar[i][4]); //图片地址
                // by1 holds the image reference that passed the query filter. ImageAdmin turns it
                // into a path relative to toRootCD, and it serves as both the link target and the
                // image source.
                by1= ImageAdmin.ConvertStrToPath(by1,toRootCD);
                returnVar += "<table border=\"0\" width=\"100%\"cellpadding=\"0\" cellspacing=\"0\">";
                returnVar += "<tr>";
                returnVar += "<td  valign=\"top\" align=\"center\" nowrap >";
                returnVar += "<a  href='" + by1 +
                    "' class='menu' target=\"_blank\" style=\"cursor: hand; \">";

                returnVar+="<img src='"+by1+"' border='0' width='160' height='115'>";
                returnVar += "</a>";
                returnVar += "</td>";
                returnVar += "</tr>";
                returnVar += "<tr>";
                returnVar += "<td  valign='middle' align=\"center\" nowrap >";

                returnVar+="<a  href=\""+toRootCD+"RunInfo/InfoDisplay.jsp?nID=" + infoid + "&itemID=" + itemID + "\" target=\"_blank\" class='menu' style=\"cursor: hand;\">";
                returnVar += tempStr;
                returnVar += "</a>";

                if (puDate.startsWith(thisDay))
                {

                  returnVar += "<img border=\"0\" src=\""+UserVar.getFolder()+"water/news.gif\" width=\"26\" height=\"10\">";
                }

                returnVar += "</td>";
                returnVar += "</tr>";
                returnVar += "</table>";
                returnVar += "</td>";
              }
            }
            else
            {
              String infoid=rVar[i][rVar[0].length-1]+"-"+rVar[i][0];
              puDate = IncString.formatNull(rVar[i][2]);

              int tempnum=zhiNum;
              // In text mode the today badge can be turned off through notDisplayNew.
              if (!notDisplayNew && puDate.startsWith(thisDay))
              {
                tempnum=zhiNum-4;
              }
              String tempStr = rVar[i][1];

              returnVar += "<td width='12' valign=\"center\" align=\"center\" nowrap >";


              returnVar += "<a  href=\""+toRootCD+"RunInfo/InfoDisplay.jsp?nID=" + infoid + "&itemID=" + itemID + "\" target=\"_blank\" class='menu' style=\"cursor: hand; \">";
              returnVar +="<img border=\"\" valign='middle' src=\""+toRootCD+UserVar.getFolder()+"water/"+imgName+"\"></a></td>";

              returnVar += "<td   valign=\"center\" nowrap >";

              returnVar += "<a  href=\""+toRootCD+"RunInfo/InfoDisplay.jsp?nID=" + infoid + "&itemID=" + itemID + "\" target=\"_blank\" class='menu' style=\"cursor: hand; \">";

              returnVar+="<div class='infotitle'>"+tempStr+"</div>";
              returnVar+="</a>";

              if (!notDisplayNew && puDate.startsWith(thisDay))
              {
                returnVar += "<img border=\"0\" src=\""+toRootCD+UserVar.getFolder()+"water/news.gif\" width=\"26\" height=\"10\">";
              }
              returnVar += "</td>";
              if (DisplayPublishDateFormat!=null && !DisplayPublishDateFormat.equals(""))
              {
                  // The stored date is parsed with the yyyy-MM-dd HH:mm:ss pattern first and then
                  // re-formatted with DisplayPublishDateFormat.
                  returnVar+="<td   valign=\"top\" nowrap align=right><label class='date'>" +
                          Md5.formatDate(Md5.formatDate(puDate,"yyyy-MM-dd HH:mm:ss")
                          ,DisplayPublishDateFormat )+"</label></td>";

              }
          }

          if (morerow)
          {
            returnVar += "</tr>\r\n";
          }
              // When a separator image is set, a 1-pixel row spanning colspans columns is added
              // after each record or picture row.
              if (DisplayUnlineGif!=null && !DisplayUnlineGif.equals(""))
              {
                returnVar += "</td>";
                returnVar += "<tr height='1'><td style='height:1' colspan='"+colspans+"' background='"+toRootCD+
                    UserVar.getFolder()+"water/"+DisplayUnlineGif+"'></td></tr>" ;
              }
        }
        // The "more" link opens pageInfoMore.jsp for this item. It gets its own row only when rows
        // are per record; otherwise it joins the single scrolling row.
        if (displayMore)
        {
          if (morerow)
          {
            returnVar += "<tr>";
          }
          returnVar += "<td colspan="+colspans+"><div align=\"right\"><a href=\""+toRootCD+"pageInfoMore.jsp?itemID=" + itemID + "&cols=12&rows=10\" target=\"_blank\"><font class='moreStyle'>更多&gt;&gt; </font></a></div></td>\r\n";
          if (morerow)
          {
            returnVar += "</tr>";
          }
        }
        if (!morerow)
        {
          returnVar += "</tr>";
        }
        returnVar += "</table>\r\n";
      return returnVar;
  }


  /**
   * 获取信息列表，4=审核，5=负责人审批，其他=自己发布的信息
   * @param writeOrCheck int
   * @param UserId_sess int
   * @param rows int
   * @param offset int
   */
  public String infoRowsList(int writeOrCheck,int UserId_sess,int rows,int offset,Object pool)
  {
    String returnValue = "";
    String sql="";
    String orderby="  order by id Desc ";
    InfoAdmin iA;
    boolean iffzr=false;
    ManagerOfDept MD=new ManagerOfDept(pool);
    iffzr=MD.ifDeptManager(UserId_sess);
    iA=new InfoAdmin(pool);

    switch (writeOrCheck)
    {
        case 4://审核
        {
            // Audit mode lists information in every item where the user holds the "审核" grant. A
            // user with no such item gets a message string instead of a grid.
            String []tempR=iA.getItemByClassGrant(UserId_sess,2,"审核");
            if (tempR.length==0){
                return "您没有审核的权限！！";
            }
            String  tempStr="";
            for (int p=0;p<tempR.length;p++){
                if (tempStr.equals(""))
                {
                    tempStr=" infoscope like '%,"+tempR[p]+",%' ";
                }else{
                    tempStr+=" or  infoscope like '%,"+tempR[p]+",%' ";
                }
            }
            if (!tempStr.equals(""))
            {
                tempStr="("+tempStr+")";
            }

            // When ConfigInfo.PUBLISH_TYPE is 2 (except for the "mj" site), audit also requires
            // by2='1'.
            if (ConfigInfo.PUBLISH_TYPE==2&&!UserVar.yhEname.equalsIgnoreCase("mj"))
            {
               if (!tempStr.equals(""))
               {
                  tempStr+=" and by2='1'";
               }else{
                  tempStr=" by2='1'";
               }
            }


            if (!tempStr.equals(""))
            {
                tempStr=" where "+tempStr+t_sql;
            }
            else
            {
                tempStr=" where 1<2 "+t_sql;
            }

            sql=tempStr;
            orderby=" order by by7 desc,startTime Desc";
            break;
        }
        case 5://审批
        {
             if (!iffzr)
             {
               return "您没有作为负责人审核的权限！！";
             }
             // Manager-approval mode covers information published by users in the departments this
             // user manages and not yet marked in by2. Leading or trailing commas in the id list
             // are filled with -1 so that the IN list stays well formed. Example: ",3,4," becomes
             // "-1,3,4,-1".
             String t_deptid=MD.queryManagerDeptIdStr(UserId_sess);
             if (t_deptid.startsWith(","))
             {
               t_deptid="-1"+t_deptid;
             }
             if (t_deptid.endsWith(","))
             {
               t_deptid+=("-1");
             }

               sql=" where publisherid in(select id from "+tab.get("UserInfo","runadmin")+
                       " where dept_id in ("+t_deptid+"))"+
                       " and (by2 is null or by2='')"+t_sql;
            break;
        }
        default:
        {
            // Every other mode lists only the user's own information.
            sql=" where publisherid="+UserId_sess+t_sql;
        }
    }

    returnValue="<form id=griddata action='InfoList.jsp' method='post'><table  cellSpacing='1' cellPadding='4' width='760' align='center' class='tab'>\r\n";

    returnValue += "<tr height='27'>";
    if (writeOrCheck==4)
    {
      returnValue+="<td  width='5' background='infoImg/bgc.gif' noWrap align='middle'>&nbsp;</td>";
    }
    returnValue+="<td  width='3%'  background='infoImg/bgc.gif' noWrap align='middle' >编号</td>"+
                "<td  width='39%' background='infoImg/bgc.gif' noWrap align='middle'>标 题</td>"+
                "<td  width='20%' background='infoImg/bgc.gif' noWrap align='middle'>类 别</td>"+
                "<td  width='20%' background='infoImg/bgc.gif' noWrap align='middle'>发布时间</td>"+
                "<td  width='5%'  background='infoImg/bgc.gif' noWrap align='middle'>内容</td>"+
                "<td  width='8%'  background='infoImg/bgc.gif' noWrap align='middle'>部门意见</td>"+
                "<td  width='5%'  background='infoImg/bgc.gif' noWrap align='middle'>状 态</td>"+
                "</tr>\r\n";

    // InfoAdmin returns the requested page and leaves the total match count in InfoSum, which the
    // pager math below uses. Example: rows 10, offset 3 and 25 matches give from 21, to 25 and 3
    // pages.
    String [][]rArray=iA.getAllInfoArry(rows,offset,sql,orderby,"id,title,infoScope,shenheresult,publishdate,by7");
    int len1 = iA.InfoSum;
    int from = (offset - 1) * rows + 1;
    int to = offset * rows > len1 ? len1 : offset * rows;
    int pages = getMaxInt(len1, rows);
    String listId="";
    String scope="";
    String title="";
    String status="";
    String publishdate="";
    String[] itemName=null;
    String tempScope="";
    String flagpass="";
    String puDate = "";
    boolean istop_by7=false;
    int rowcou=from;
    for (int i=0;i<rArray.length;i++){
        tempScope="";
        // Row ids have the form "<last column>-<id>", the same shape the JavaScript handlers and
        // checkboxes use.
        listId=rArray[i][rArray[i].length-1]+"-"+rArray[i][0];
        title=rArray[i][1];
        scope=rArray[i][2];
        status=rArray[i][3];
        puDate = IncString.formatNull(rArray[i][4]).trim();
        // A non-empty by7 marks a pinned record. Pinned titles are cut at 44 characters instead of
        // 48 to make room for the pin icon.
        istop_by7=!(IncString.formatNull(rArray[i][5]).trim().equals(""));
        // A record with a publish date counts as approved: it shows "已审核" and has no title link.
        // Records without one get a delete link as their status.
        if (!puDate.equals("")){
          status="已审核";
          flagpass="yes";
        }else{
          status="<A href='javascript:DelInfo(\""+listId+"\")'>删除</a>";
          flagpass="";
        }
        if (istop_by7)
        {
          title=Str.substring(title,44,DisplayHaveMoreTitle)+"<img src='images/topyes.gif' border='0' valign='absmiddle'>";
        }else{
          title=Str.substring(title,48,DisplayHaveMoreTitle);
        }
        // The infoscope value is turned into item names. Names that come back null are skipped,
        // and the rest are joined with commas.
        itemName=iA.getScopeName(scope);
        for (int k=0;k<itemName.length;k++){
            String tempItem=itemName[k];
            if (tempItem!=null){
                if (tempScope.equals("")){
                  tempScope=tempItem;
                }
                else{
                  tempScope+=","+tempItem;
                }
            }
        }
        scope=tempScope;
        returnValue += "<tr  valign=center class="+(i%2==0?"bgcolor3":"bgcolor7")+">";
        // Only audit mode adds a selection checkbox. Its flagtop and flagpass attributes let page
        // scripts act on pinned and approved state without another query.
        if (writeOrCheck==4)
        {
              returnValue+="<td  width='5' nowrap>"+
                        "<input type='checkbox' flagtop='"+istop_by7+"' flagpass='"+flagpass+"' name='ck_"+listId+"' id='ck_"+listId+"' value='yes'>"+
                         "</td>";

        }
        returnValue += "<td   align=center>"+(rowcou++)+"</td>\r\n";
                    if (flagpass.equals("yes"))
                    {
                       returnValue += "<td nowrap>"+title+"</td>\r\n";
                    }
                    else
                    {
                        returnValue += "<td  nowrap><a href='javascript:ShowInfo(\"" + listId + "\")'>"+title+"</a></td>\r\n";
                    }
                    returnValue += "<td  >"+scope+"</td>\r\n"+
                                   "<td >"+puDate+"</td>\r\n";
                    returnValue +="<td  nowrap ><a href='javascript:ShowDetailInfo(\""+listId+"\")'>查看</a></td></td>\r\n";

                    // The department-opinion link opens in edit mode (mode 5) only for a
                    // department manager in approval mode; everyone else opens it read-only with
                    // mode 0.
                    if (iffzr && writeOrCheck==5)//负责人审核分发
                    {
                      returnValue+="<td  nowrap align='center'><a href='javascript:ShowYiJian(\""+listId+"\","+writeOrCheck+")'>审核</a></td>\r\n";
                    }
                    else
                    {
                      returnValue+="<td  nowrap align='center'><a href='javascript:ShowYiJian(\""+listId+"\","+"0)'>查看</a></td>\r\n";
                    }
                    returnValue+="<td nowrap >"+status+"</td>\r\n"+
                    "</tr>\r\n";

    }
    returnValue +="</form>\r\n";
    // Must be set before turnPage runs, because turnPage writes formActionAttr into the pager form
    // it opens.
    formActionAttr="action='InfoList.jsp?UpdateType="+writeOrCheck+"'";
    returnValue +=turnPage(rows, offset, pages, from, to, len1,"<table  width='100%' cellspacing='0' cellpadding='0' class='bgcolor2' align='center'>\r\n");
   // The search inputs are copied into hidden fields, HTML-escaped, so that paging keeps the same
   // filter.
   if (t_sql.length()>0)
   {
         // 若有搜索条件，则把以前的状态加入到表单中
         returnValue += "<input type='hidden' value='"+htmlText(title_cx)+"' name='Title'>     "
                      + "<input type='hidden' value='"+htmlText(Content_cx)+"' name='Content'>   "
                      + "<input type='hidden' value='"+htmlText(KeyWords_cx)+"' name='KeyWords'>  "
                      + "<input type='hidden' value='"+htmlText(Origin_cx)+"' name='Origin'>    "
                      + "<input type='hidden' value='"+htmlText(year_cx)+"' name='DateYear'>  "
                      + "<input type='hidden' value='"+htmlText(month_cx)+"' name='DateMonth'> "
                      + "<input type='hidden' value='"+htmlText(day_cx)+"' name='DateDay'>   "
                      + "<input type='hidden' value='"+htmlText(Approve_cx)+"' name='Approve'>   ";
   }
   returnValue +=("</form></table>");

   return returnValue;
  }

  /**
   * 用SQL语句获得信息列表
   */
  public String infoListBySqlQuery(String sql,int UserId_sess,int rows,int offset,Object pool)
  {
    String returnValue = "";
    BaseDataOP op=new BaseDataOP(pool);
    returnValue="<form id=griddata><table  width='100%' cellspacing='1' cellpadding='4' class='bgcolor2' align='center'>\r\n";

    returnValue+="<tr height='25'>"+
                "<td   width='10%' nowrap align=center> 序 号 </td>"+
                "<td   width='75%' nowrap> &nbsp;&nbsp;&nbsp;标 题</td>"+
                "<td   width='15%' align=center>发布时间</td>"+
                "</tr>\r\n";
    String [][]rArray=op.queryRowAndCol(sql);

    int len1 = rArray.length;
    int from = (offset - 1) * rows + 1;
    int to = offset * rows > len1 ? len1 : offset * rows;
    int pages = getMaxInt(len1, rows);
    String listId="";
    String scope="";
    String title="";
    String status="";
    String publishdate="";
    InfoAdmin op2 = new InfoAdmin(pool);
    String[] itemName=null;
    String tempScope="";
    String flagpass="";
    String puDate = "";
    // Row numbers are absolute. Example: rows 10 and offset 2 over 25 results render indexes 10 to
    // 19, numbered 11 to 20.
    for (int i=from-1;i<to;i++){
        tempScope="";
        listId=rArray[i][0];
        title=rArray[i][1];
        puDate = IncString.formatNull(rArray[i][14]).trim();

        returnValue += "<tr  valign=center class="+(i%2==0?"bgcolor3":"bgcolor4")+">";

        returnValue +="<td  width='10%' nowrap align=center>"+(i+1)+"</td>"+
        "<td  width='75%' nowrap>"+
        "<a  href=\""+toRootCD+"RunInfo/InfoDisplay.jsp?nID=" + listId + "&itemID=" + 0 + "\" target=\"_blank\" style=\"cursor: hand; color: #000000; text-decoration: none\">\r\n"+
         title+"</a></td>\r\n"+
        "<td  width='10%'>"+puDate+"</td>\r\n";

        returnValue+="</tr>\r\n";

    }
    returnValue +="</form>\r\n";
    returnValue +=turnPage(rows, offset, pages, from, to, len1,"<table  width='100%' cellspacing='0' cellpadding='0' class='bgcolor2' align='center'>\r\n");
   returnValue +=("</form></table>");

   return returnValue;
  }




    /**
     * Handles the delete action posted from the showGwList form. Each checked gwid value has the
     * form "id-sortnum", which is exactly what showGwList writes into its checkboxes, and every
     * pair deletes one row with that id and sortnum.
     */
    public void listExec(HttpServletRequest request,Object pool)
    {
        String fid = Parm.getValueStr(request, "FID", "");
        if (fid.equals("delete"))
        {
            BaseDataOP op = new BaseDataOP(pool);
            String[] gwid = Parm.getValues(request, "gwid");
            for (int i = 0; i < gwid.length; i++)
            {
                String idinfo = gwid[i];
                String[] temp = Md5.split(idinfo, "-");
                String sql = "delete from " + tab.get("gwlist", "runoffice") +
                    " where id='" +
                    temp[0].replace("'", "''") + "' and sortnum='" + temp[1].replace("'", "''") + "'";
                op.ExecSql(sql);
            }

        }
    }

    /**
     * Renders a paged document list with checkboxes for bulk delete. A filter containing
     * "status=9" switches to the copy view: users are joined on actorid instead of startorid, the
     * column headings change, and the first column shows the sender's name instead of the workflow
     * name.
     */
    public String showGwList(int offset, int rows, Object pool, String orderby,
                             String filter)
    {
        BaseDataOP op = new BaseDataOP(pool);
        StringBuffer str = new StringBuffer();
        String fieldNames = "w.name,gw.title,u.name,gw.starttime,gw.id,gw.sendtime,gw.senderid,gw.sortnum";
        String tabnames = "" + tab.get("gwlist", "runoffice") + " gw," +
            tab.get("WORKFLOW", "runoffice") + " w," +
            tab.get("UserInfo", "runadmin") + " u ";
        String wheresql = "where w.id=gw.workflowid and u.id=gw.";
            // The join ends right after the column name and filter is appended straight after it,
            // so a non-empty filter must start with a connector such as " and ".
            wheresql+=filter.indexOf("status=9")==-1 ? "startorid" : "actorid";

        if (filter.length() > 0)
        {
            wheresql += filter;
        }
        if (orderby.length() == 0)
        {
            orderby = "order by gw.starttime desc";
        }
        String[][] value = op.queryRowAndCol(rows, offset, fieldNames, "gw.id",
                                             tabnames, wheresql, orderby);
        // Totals come from op after the paged query has run.
        int sum = op.getRowSum();
        int pagesum = op.getPageSum();
        // The offset is pulled back to the last page only after the query has run, so this affects
        // only the numbering and the navigation buttons.
        if (offset > pagesum)
        {
            offset = pagesum;
        }
        str.append(
            "<table   width='800' cellspacing='1' cellpadding='4' class='bgcolor2' align='center'>" +
            "");
        str.append("<tr>");
        str.append("<td>");
        str.append("<input type='checkbox' onclick='checkall(this)'>");
        str.append(
            "&nbsp;</td><td nowrap >"+(filter.indexOf("status=9")==-1 ? "公文名称" : "抄送人")+"</td>"+
            "<td nowrap width='45%'>公文标题</td>"+
            "<td nowrap >"+(filter.indexOf("status=9") == -1 ? "发起人" : "接收人")+"</td>"+
            "<td nowrap >发起时间</td>"+
            "<td nowrap >"+(filter.indexOf("status=9")==-1 ? "查看抄件" : "抄收时间") +"</td>"+
            "");

        str.append("</tr>");

        for (int i = 0; i < value.length; i++) {
          String gwid = value[i][4];
          String sortnum = value[i][7];
          str.append("<tr><td class=" + (i % 2 == 0 ? "bgcolor3" : "bgcolor4") + ">");
          // The checkbox value "gwid-sortnum" is the format that listExec splits to delete the
          // row.
          str.append(
              "<input type='checkbox' id='gwid' name='gwid' value='" + gwid +
              "-" + sortnum + "'>");
          // Row numbers continue across pages: (offset-1)*rows plus the position on the page.
          str.append( (offset - 1) * rows + (i + 1));
          str.append("</td>");
          if( filter.indexOf("status=9")==-1)
            str.append("<td class=" + (i % 2 == 0 ? "bgcolor3" : "bgcolor4") + " style='text-align:left' >"+value[i][0]+"</td>");
          else
            str.append("<td class=" + (i % 2 == 0 ? "bgcolor3" : "bgcolor4") + " style='text-align:left' >"+op.querySingleData("select name from "+tab.get("userInfo","runadmin")+" where id="+value[i][6])+"</td>");
          str.append("<td class=" + (i % 2 == 0 ? "bgcolor3" : "bgcolor4") + " style='text-align:left' >"+value[i][1]+"</td>");
          str.append("<td class=" + (i % 2 == 0 ? "bgcolor3" : "bgcolor4") + " style='text-align:left' >"+value[i][2]+"</td>");
             str.append("<td class=" + (i % 2 == 0 ? "bgcolor3" : "bgcolor4") + " style='text-align:left' >"+value[i][3]+"</td>");
          str.append(
              "<td class=" + (i % 2 == 0 ? "bgcolor3" : "bgcolor4") + ">" +(filter.indexOf("status=9")==-1 ?
              "<a href='javascript:showchaojian(" + gwid + ")'>查看</a>":value[i][5])
              +"</td>");
          str.append("</tr>");
        }
        str.append(
            "</table>\r\n");


        str.append("<br><table border='0' width='800' cellpadding='0' cellspacing='0'  align='center'><tr>");
        str.append("<td align='right' width='60%'>");
        str.append("<font sytle='font-size:12px'>总共有" + sum + "条信息，"+"第页显示"+rows +
                   "条信息,共" + pagesum + "页，当前第" + offset + "页</font>");
        str.append("&nbsp;<input type='button'  name='del' value='删除所选公文' class='loginlong' " +
                   "onclick='del1()'>&nbsp;&nbsp;");

        str.append("</td>");
        str.append("<td align='right' width='40%'>");
        // The previous button uses a copy of offset. The next button increments offset itself,
        // which is no longer read after this point.
        if (offset > 1) {
            int n = offset;
            str.append(
                "<input type='button'  name='back' value='上一页' class='login' " +
                "onClick=javascript:nextpage('" + --n + "')>" + "");
        }
        if (offset < pagesum) {
            str.append(
                "<input type='button' value='下一页' name='next' class='login' " +
                "onClick=javascript:nextpage('" + ++offset + "')>" + "");
        }
        // The jump-to-page box appears only when there is more than one page.
        if (pagesum > 1) {
            str.append(
                "<font style='font-size:12px'>跳转到 <input type='text' size='2' class='text' name='goPage' style='height:16px'/> 页</font>" +
                "  <input type=button  class='login' name=forward value='转 到' onClick='nextpage(goPage.value)'></td>");
        }
        str.append(
            "</tr></table>");



        return str.toString();
    }

    /**
     * 公文跟踪列表
     * @param param String[] ：0=workflowid，1=taskid，2=userId
     * @param rows int rowcount
     * @param offset int pagenumber
     * @param pool Object
     * @return String
     */
    public String getToTrackGWlist(String[] param, int rows, int offset,
                                   Object pool)
    {
        boolean isSelf=false;
        if (UserVar.getbVal("AdminNotCanQueryAll") || UserVar.yhEname.equalsIgnoreCase("kgj"))
        {
          isSelf=true;
        }
        return getToTrackGWlist(param,rows,offset,pool,isSelf);
    }

    /**
     * Renders the paged list of documents the user is tracking for one workflow and optional task.
     * param holds workflow id, task id and user id as strings. Rows in status 6, 9 or 18, and rows
     * of debug workflows, are left out.
     */
    public String getToTrackGWlist(String[] param, int rows, int offset,Object pool,boolean onlySelf)
    {
        BaseDataOP op=new BaseDataOP(pool);
        String returnValue = "";

        int workflowid = IncString.formatInt(param[0]);
        int taskid = IncString.formatInt(param[1]);
        int userId = IncString.formatInt(param[2]);

          String sql1 = "";
          // A task id of -1 labels the heading "所有任务" and reads only the workflow name. Any other
          // value reads both task and workflow names. A missing row shows blank names.
          if (taskid == -1)
          {
            sql1 = "select name,'所有任务' from workflow where id='" + workflowid +
                "'";
          }
          else
          {
            sql1 =
                " select t.name,w.name as wfname  from workflow w, task t  where t.workflowid=" +
                workflowid + " and t.id=" + taskid + " and w.id=t.workflowid ";
          }
          String[] tempValue1 = op.queryLine(sql1);
          if (tempValue1 == null) { tempValue1 = new String[]{"", ""}; }
          returnValue =
                "<table  width='100%' cellspacing='0' cellpadding='0' border='0' class='outBorder' align='center'>\r\n";
          returnValue +=
                "<tr><td  class='tdTitle' colspan=2>\r\n";
          returnValue += "任务跟踪&gt;" + tempValue1[1] + "&gt;" + tempValue1[0];
          returnValue += ("</tr>\r\n");
          String sql2 = "";
          // When ConfigInfo.TRACE_TYPE is 2, SubReadDataOP builds the user condition (honouring
          // onlySelf). Otherwise only documents the user started are tracked.
          if (ConfigInfo.TRACE_TYPE == 2)
          {
            String userIdStr="";
            SubReadDataOP read=new SubReadDataOP(pool);
            userIdStr=read.getSqlStrByUserID(userId,onlySelf);
              userIdStr=" ("+userIdStr+") ";
            sql2 = " where l.workflowid=" + workflowid + " and" +
                  " wf.debug=0 and wf.id=l.workflowid "
                    + (taskid > 0 ? " and l.currenttaskid=" + taskid : "") +
                  " and "+userIdStr+" and l.status<>6 and l.status<>9 " +
                  " and l.status<>18 ";
          }
          else
          {
            sql2 = " where l.workflowid=" + workflowid + " and" +
                  " wf.debug=0 and wf.id=l.workflowid "
                    + (taskid > 0 ? " and l.currenttaskid=" + taskid : "") +
                  " and startorid=" + userId +
                  " and l.status<>6 and l.status<>9 " +
                  " and l.status<>18 ";
          }

          String fieldNames =
                " l.actorid, l.sortnum, l.id, l.step, l.title ";
          String tabnames = " gwlist l, workflow wf ";
          String orderby = " order by l.sendtime desc ";

          String sql3 = null, gwSender = null, gwStep = null,listId = null,
                 sortNum = null,title = null,sourceId = null;
          int gwSenderId = 0;
          if (offset < 1)
          {
            offset = 1;
          }
          String[][] tempValue2 = op.queryRowAndCol(rows, offset,
            fieldNames, "l.id", tabnames, sql2, orderby);
          int len2 = op.getRowSum();
          int from = (offset - 1) * rows + 1;
          int to = offset * rows > len2 ? len2 : offset * rows;
          int pages = getMaxInt(len2, rows);
          for (int j = 0; j < tempValue2.length; j++)
          {
            // Column 0 (actorid) gives the handler shown as "<name>处理" and is also passed on to
            // ToDealGW as the source id.
            gwSenderId = IncString.formatInt(tempValue2[j][0]);
            gwSender = SqlSet.getUserInfo("" + gwSenderId, op).get("name");
            sourceId = tempValue2[j][0];
            int tempSourceId=IncString.formatInt(sourceId);
            sortNum = tempValue2[j][1];
            listId = tempValue2[j][2];
            gwStep = tempValue2[j][3];
            title = tempValue2[j][4];
             int colspan=2;
              returnValue +=
                "<tr valign=top><td class='tdDataImg' width='5%'>&nbsp;</td><td class='tdData'  width='95%' style='cursor:hand;' valign=center onclick=\"ToDealGW('" +
                workflowid + "','" + listId + "','" + sortNum + "','" + gwStep +
                "','" + sourceId + "')\">" +
                gwSender + "处理:" + title + "</a></td></tr>\r\n";
              returnValue +=
                 "<tr><td heigth=1 background='img/line.gif' colspan='"+colspan+"'></td></tr>";
          }
          if (len2 == 0)
          {
            returnValue += "<tr><td bgcolor='#ffffff' >&nbsp;&nbsp;&nbsp;没有满足条件的记录!!</td></tr>\r\n";
          }
          returnValue += turnPage(rows, offset, pages, from, to, len2,
                                 "<table  width='80%' cellspacing='0' cellpadding='4' class='bgcolor2' align='center'>\r\n");
          returnValue +=
                "<input type=hidden name=taskId value=" + taskid + ">\r\n";
          returnValue +=
                "</form></table>\r\n";
          return returnValue;
    }

    /**
     * 判断处理人中是否有自己或自己负责的人
     * @param selfWorkActionID MyHash
     * @param handler String
     * @param selfID int
     * @return boolean
     */
    public static boolean isSelfDone(MyHash selfWorkActionID,String handler,int selfID){
        boolean isSelfDone=false;
        String[] arr=Md5.split(handler,",");
        if (arr!=null){
            for (int i=0;i<arr.length;i++){
                String s_tempID=arr[i];
                String flag=selfWorkActionID.get(s_tempID);
                if (s_tempID.equals(selfID+"")||(flag!=null && flag.equals("1")))
                {
                    isSelfDone=true;
                    return isSelfDone;
                }
            }
        }
        return isSelfDone;
    }

  public List getAllTodoGwlist(String[] param,int rows,int offset,Object pool)
  {
    int workflowId = IncString.formatInt(param[0]);
    int taskId = IncString.formatInt(param[1]);
    int userId = IncString.formatInt(param[2]);
    BaseDataOP op = new BaseDataOP(pool);
    return null;
  }

  /**
   * Renders the paged to-do list for one workflow task. param holds workflow id, task id and user
   * id as strings. Task id 9999 selects the copy (抄送) list, filtered on status 9, instead of a
   * real task.
   */
  public String getGWlist(String[] param, int rows, int offset, Object pool)
  {
    int workflowId = IncString.formatInt(param[0]);
    int taskId = IncString.formatInt(param[1]);
    int userId = IncString.formatInt(param[2]);
        if (offset < 1)
        {
          offset = 1;
        }
        BaseDataOP op = new BaseDataOP(pool);
        String returnValue = "";
        String workflowName = "";
        String taskName = "";
        if (taskId == 9999)
        {
          workflowName = op.querySingleData(
              "select name from " + tab.get("workflow", "runoffice") +
              " where id=" + workflowId);
          taskName = "抄送";
        }
        else
        {
          String sql1 =
              " select t.name,w.name as wfname  from workflow w, task t  where t.workflowid=" +
              workflowId + " and w.id=t.workflowid  and t.id=" + taskId;
          String[] tempValue1 = op.queryLine(sql1);
          if (tempValue1 != null)
          {
            workflowName = tempValue1[1];
            taskName = tempValue1[0];
          }
        }
        returnValue =
             "<table  border=0 width='100%' cellspacing='0' cellpadding='0' align='center' class='outBorder'>\r\n";
        returnValue +=
              "<tr><td   colspan=2 class='tdTitle'>\r\n";
        returnValue += "待办任务&gt;" + workflowName + "&gt;" +
              taskName;
        returnValue += ("</tr>\r\n");
        ManagerOfDept manager = new ManagerOfDept(pool);
        String userIds = null;

          // Items qualify when their actorid is in the id list ManagerOfDept returns for this
          // user. Rows in status 6 and rows of debug workflows are excluded.
          userIds = " l.actorid in(" +
                              manager.queryManagerDeptIdStr(userId) +
                              ") ";
        MyList selfWorkActionID=manager.getDeptOfSelfManager(userId);

        String sql2 = "";
        sql2 = " where l.workflowid=" + workflowId + " and " +
               userIds + " and c.id=l.senderid " +
              " and wf.debug=0 and wf.id=l.workflowid and l.status<>6 ";
        if ( (taskId == 9999) )
        {
          sql2 += " and l.status=9 ";
        }
        else
        {
          sql2 +=" and l.currenttaskid=" +  taskId ;
        }

        String fieldNames =
            "c.name,l.sendtime,l.sortnum,l.id,l.step,l.title,l.actorid,l.workflowid";
        String tabnames = "  gwlist l,workflow wf, " +
          tab.get("userinfo", "runadmin") +
            "  c ";
        String orderby = " order by l.sendtime desc";

          String[][] strArr1 = op.queryRowAndCol(rows, offset,
              fieldNames, "l.id", tabnames, sql2, orderby);
          int len1 = op.getRowSum();
          // With nothing left to do, the emitted script reloads the parent's task-list frame and
          // blanks the document frame, so an emptied task disappears from the view.
          if (len1 == 0)
          {
            returnValue += "<script language=\"javascript\">\r\n";
            returnValue += " parent.tasklist.location.replace('tasklist.jsp?workflowId=" +
                  workflowId + "')\r\n";
            returnValue +=
                  "  parent.gwlist.location.replace(\"null.htm\")\r\n";
            returnValue += "</script>\r\n";
          }
          int from = (offset - 1) * rows + 1;
          int to = offset * rows > len1 ? len1 : offset * rows;
          int pages = getMaxInt(len1, rows);
          String listId = "";
          String sortNum = "";
          String sourceId = "";
          String gwStep = "";
          String title = "";
          String gwSender = "";
          String starttime = "";
          String bgcolor = "";
          for (int j = 0; j < strArr1.length; j++)
          {
            gwSender = strArr1[j][0];
            starttime = strArr1[j][1];
            sortNum = strArr1[j][2];
            listId = strArr1[j][3];
            gwStep = strArr1[j][4];
            title = strArr1[j][5];
            sourceId = strArr1[j][6];
            bgcolor = "#FFFFFF";

            int colspan=2;
                // A document addressed to someone else gets a red "[发送给:name]" tag. It counts as
                // the user's own when the actor is the user, or is marked "1" in the map from
                // getDeptOfSelfManager.
                String flag=selfWorkActionID.get(sourceId,null);
                boolean isSelf=false;
                if (flag!=null&&flag.equals("1"))
                {
                  isSelf=true;
                }
                else if (sourceId.equals(userId+""))
                {
                  isSelf=true;
                }
                if (!isSelf)
                {
                    title = title + "<font color=red>[发送给:"+SqlSet.getUserInfo(sourceId,op).get("name")+"]</font>";
                }
                  // The row click passes the raw workflow id param[0] to ToDealGW, along with list
                  // id, sortnum, step and actor id.
                  returnValue +=
                    "<tr valign=top bgcolor=" + bgcolor +
                    " ><td valign=center  class='tdDataImg'>&nbsp;</td><td  class='tdData' valign=center style='cursor:hand;'  onclick=\"ToDealGW('" +
                    param[0] + "','" + listId +
                    "','" + sortNum + "','" + gwStep + "','" + sourceId + "')\">\r\n";
                  returnValue +="【"+gwSender+"于"+starttime+"发送:】"+title+"</td></tr>\r\n";
                  returnValue +=
                        "<tr><td heigth=1 background='img/line.gif' colspan='"+colspan+"'></td></tr>";
          }
        returnValue += "</table>";
        returnValue += turnPage(rows, offset, pages, from, to, len1,
                                "<table  width='100%' cellspacing='0' cellpadding='0' border='0' align='center'>\r\n");
        returnValue +=
              "<input type=hidden name=taskId value=" + param[1] + ">";
        returnValue += "</form></table>";
    return returnValue;
  }


  /**
   * Works out onlySelf with the same AdminNotCanQueryAll and "kgj" rule as the other list entry
   * points.
   */
  public String buildHandleIdStr(int userId,Object pool) {
    boolean isSelf=false;
    if (UserVar.getbVal("AdminNotCanQueryAll") || UserVar.yhEname.equalsIgnoreCase("kgj"))
    {
      isSelf=true;
    }
    return buildHandleIdStr(userId,pool,isSelf);
  }

  /**
   * Returns a parenthesised SQL condition on the handler column that decides whose documents a
   * user may see. The "Gdshhd" site and super document managers get the always-true "2>1". The
   * "Gdshhd" value comes back without the outer parentheses.
   */
  public String buildHandleIdStr(int userId, Object pool,boolean onlySelf) {
    String userIds="";
    SubReadDataOP read=new SubReadDataOP(pool);
    ManagerOfDept manager = new ManagerOfDept(pool);
    if (UserVar.yhEname.equalsIgnoreCase("Gdshhd"))
    {
       return "2>1";
    }

    // onlySelf matches only documents whose handler list contains ",userId,".
    if (onlySelf)
    {
      userIds=Constants.getTextLike("handler", "," + userId + ",");
    } else {
     PermitManager permit = new PermitManager(pool);
     boolean ifSuperManager=permit.queryOnceManPermit(String.valueOf(userId), "公文管理员", "超级", "处理");
     if (ifSuperManager)
     {
       userIds = " 2>1 ";
     }
     else
     {
       boolean ifDeptManager=
           permit.queryOnceManPermit(String.valueOf(userId), "公文管理员", "部门", "处理");
       String conStr;
       // Department document managers see documents handled by anyone in their own department.
       // Other users get the ids that ManagerOfDept returns, with devolveManNotAllowed passed on
       // first.
       if (ifDeptManager)
       {
         conStr = read.returnSelfDeptIdStr(userId);
       }
       else
       {
         manager.setDevolveManNotAllowed(devolveManNotAllowed);
         conStr = manager.queryManagerDeptIdStr(userId);
       }
       // The user's own match is always included, and each id that is 0 or more is ORed on.
       // Example: user 7 with ids "3,5" gives ( handler match ,7, or ,3, or ,5, ).
       String[] tempUserId = Md5.split(conStr, ",");
       userIds = Constants.getTextLike("handler", "," + userId + ",");
       for (int i = 0; i < tempUserId.length; i++) {
         int tempID = IncString.formatInt(tempUserId[i]);
         if (tempID >= 0) {
           userIds += " or " +
               Constants.getTextLike("handler", "," + tempID + ",");
         }
       }
     }
    }
    userIds = " (" + userIds + ") ";
    return userIds;
  }


  /**
   * Chooses onlySelf with the same rule as the other entry points before running the paged search.
   */
  public String getToSearchGWlist(String[] param, int rows, int offset,
                                  Object pool)
  {
    boolean isSelf=false;
    if (UserVar.getbVal("AdminNotCanQueryAll") || UserVar.yhEname.equalsIgnoreCase("kgj"))
    {
      isSelf=true;
    }
    return getToSearchGWlist(param,rows,offset,pool,isSelf);
  }

  /**
   * 按数据库类型把字段转换为字符
   */
  public  String function_convert(String field,String convertToType){

    String tochar="";
    if (PoolConfig.currentDBType==1)
    {
        tochar="to_char("+field+")";
    }else if(PoolConfig.currentDBType==2)
    {
        tochar="CONVERT("+convertToType+","+field+")";
    }else if (PoolConfig.currentDBType==3)
    {
       tochar=field;
    }
    return tochar;
  }

  /**
   * 组装一个控件条件的sql
   * @param fieldName String 控件名
   * @param ndGwBrow String[] 快照表的年份
   * @param vals String[] 条件
   * @return String[] [0]表连接,[1]查询条件
   */
  public String[] getToDoListSQLOnOneCondition(int workflowid, String
                                               fieldName, String[] ndGwBrow,
                                               String[] vals, int
                                               UserId_sess,String gwlisAlis)
  {
    int len = 0;
    String SQL = "";

    String func=function_convert("controlvalue","varchar(50)");

    String whereSQL= null;
    if (ndGwBrow==null)
      return null;
    len=ndGwBrow.length;
    for (int j=0;j<len;j++)//表连接
    {
    	String tempND=ndGwBrow[j];
    	// Each join gets its own alias, made from "shot", Md5.md5(5) and the table suffix, so that
    	// the joins for several controls and years can sit in one FROM clause.
    	String bralias="shot"+Md5.md5(5)+tempND;

	    SQL += " left join"+
                                  "(select listid,"+func+" as vars"+
                                  " from gwbrowseshot_"+tempND+
                                  " where  workflowid="+workflowid+
                                  " and controlname='"+sqlText(fieldName)+"'"+
                                  ") "+bralias+" on "+gwlisAlis+".id="+bralias+".listid";
        if (vals!=null)
        {
          for (int k=0;k<vals.length;k++)//查询条件
          {
            // Each value is placed straight after "alias.vars", so it must begin with an operator,
            // such as "='A'" or "like '%A%'". Example: suffixes s1 and s2 with vals {"='A'"} give
            // " and (<alias1>.vars ='A' or <alias2>.vars ='A')".
            String tempV=vals[k];
            if (whereSQL==null)
            {
              whereSQL=bralias+".vars "+tempV+"";
            }
            else
            {
              whereSQL+=" or "+bralias+".vars "+tempV+"";
            }
          }
      }
    }
    if (whereSQL!=null)
    {
      whereSQL=" and ("+whereSQL+")";
    }
    String[]fullSql= new String[2];
    fullSql[0] = SQL;
    fullSql[1] = whereSQL;
    return fullSql;
  }

  /**
  *  公文全文检索结果
  */
  public MutiQuery getJspToSearchGWlist(String[] param, int rows, int offset,
                                  Object pool,boolean onlySelf)
  {
      String year = param[0],
            tta = param[1];
      int workflowId = IncString.formatInt(param[2]);
      String csarchieve = param[3];
      int userId = IncString.formatInt(param[4]);
      String gwlist = param[5];
      String parmsstr = param[6];

      SubReadDataOP read = new SubReadDataOP(pool);
      ManagerOfDept manager = new ManagerOfDept(pool);

      //由工作流标识ID取得工作流名称
      String workflowname = read.queryWFNameById(workflowId);

      //每年的公文单独分表存放
      String [] gwlistTabArr = GwList.getYearTab("GWLIST", read);
      String [] shotTabArr = GwList.getYearTab("GWBROWSESHOT", read);

      if (shotTabArr==null||shotTabArr.length==0)
      {
        return null;
      }
      if (gwlistTabArr==null||gwlistTabArr.length==0)
      {
        return null;
      }

      int len=gwlistTabArr.length;
      String[] fieldNames = new String[len];
      String[] orderby =new String[len];
      String[] whereSql =new String[len];
      String[] countFields =new String[len];
      String[] allTabs = new String[len];
      String userIds = "";
      String statusStr = "";
      if (ifTrace)
      {
          statusStr = " and gw.status<>6 and gw.status<>9 and gw.status<>18 ";
      }
      // The handler condition is built once and shared by every yearly table.
      userIds = buildHandleIdStr(userId,pool,onlySelf);


      int shotLen=shotTabArr.length;
      String[] shotnd = new String[shotLen];
      for(int p=0;p<shotLen;p++)
      {
        // Snapshot table names are assumed to start with "GWBROWSESHOT_". The rest of the name is
        // the suffix that getToDoListSQLOnOneCondition uses to rebuild them.
        shotnd[p] = shotTabArr[p].substring("GWBROWSESHOT_".length());
      }
      List leftjoininfo=new ArrayList();
      // 条件格式：控件名@yj108@条件@condition@控件名@yj108@条件
      String[] conditionarry =  Md5.splitOnly(tta,"@condition@");

      for (int i=0;i<conditionarry.length;i++)
      {
        String[] fieldinfo = Md5.splitOnly(conditionarry[i],"@yj108@");
        String[] sqltemp = getToDoListSQLOnOneCondition(workflowId,fieldinfo[0],shotnd,new String[]{fieldinfo[1]},userId,"gw");
        if (sqltemp!=null)
        {
          leftjoininfo.add(sqltemp);
        }
      }
      // Every yearly document table gets the same column list, sort and count field. Only
      // top-level rows (sortnum 0) are selected, and every control's joins and conditions are
      // appended, so all conditions must hold together.
      for (int p=0;p<len;p++)
      {
        allTabs[p]=gwlistTabArr[p]+" gw";
        fieldNames[p] = "gw.sortnum, gw.id, gw.title,gw.step,gw.actorid,gw.currenttaskid,gw.year";
        orderby[p] =  " order by gw.sendtime";
        countFields[p]= "gw.id";
        whereSql[p] = " where gw.workflowid=" + workflowId + " and " +
             userIds + " and gw.sortnum=0 " +
             statusStr;
        for (int i=0;i<leftjoininfo.size();i++ )
        {
          String[] sqltemp = (String[])leftjoininfo.get(i);
          allTabs[p] += sqltemp[0];
          whereSql[p] +=sqltemp[1];
        }
      }

      MutiQuery muti=new MutiQuery(pool);
      muti.imgPath = "img";
      // The plain yearly table names are handed to MutiQuery separately from allTabs, which also
      // carries the joins.
      muti.setfinalTabs(gwlistTabArr);
      muti.getCommonArr(rows,offset,allTabs,whereSql,orderby,fieldNames,countFields);

      return muti;
  }

  /**
   * Builds the same kind of cross-year search as getJspToSearchGWlist, but it limits each table's
   * ids with a subquery on that year's snapshot table. tta goes in after "where 2>1", so it must
   * start with a connector. Only document tables that have a snapshot table, as chosen by
   * getValidShotTabs, are searched.
   */
  public MutiQuery getJspToSearchGWlist_bak(String[] param, int rows, int offset,
                                  Object pool,boolean onlySelf)
  {
      String year = param[0],
            tta = param[1];
      int workflowId = IncString.formatInt(param[2]);
      String csarchieve = param[3];
      int userId = IncString.formatInt(param[4]);
      String gwlist = param[5];
      String parmsstr = param[6];

      SubReadDataOP read = new SubReadDataOP(pool);
      ManagerOfDept manager = new ManagerOfDept(pool);

      //由工作流标识ID取得工作流名称
      String workflowname = read.queryWFNameById(workflowId);

      String [] gwlistTabArr = GwList.getYearTab("GWLIST", read);
      String [] shotTabArr = GwList.getYearTab("GWBROWSESHOT", read);
      String [] validGwTabs = getValidShotTabs(gwlistTabArr, shotTabArr);
      if (validGwTabs == null)
      {
        return null;
      }

      int len=validGwTabs.length;
      String[] fieldNames = new String[len];
      String[] orderby =new String[len];
      String[] whereSql =new String[len];
      String[] countFields =new String[len];
      for (int p=0;p<validGwTabs.length;p++)
      {
        String userIds = "";
        userIds = buildHandleIdStr(userId,pool,onlySelf);
        String TableShotName = "";
        try
        {
          // The year is the text after the first six characters of the table name. An empty year
          // means the current year. A name too short for this leaves the snapshot name empty.
          String nd = validGwTabs[p].substring(6);
          if (nd.equals(""))
          {
            nd = Md5.date("yyyy");
          }
          TableShotName = "GWBROWSESHOT_" + nd;
        }catch(Exception ex)
        {
        }
        String statusStr = "";
        if (ifTrace)
        {
          statusStr = " and status<>6 and status<>9 and status<>18 ";
        }
        whereSql[p] = " where workflowid=" + workflowId + " and " +
            userIds + " and " +
            " id in (select listid from "+TableShotName+" where 2>1 "+tta+") and " +
            " sortnum=0 " +
            statusStr;
        fieldNames[p] = " sortnum, id, title,step,actorid,currenttaskid,year ";
        orderby[p] = "  order by sendtime ";
        countFields[p] = "id";
      }

      MutiQuery muti=new MutiQuery(pool);
      muti.imgPath = "img";
      muti.getCommonArr(rows,offset,validGwTabs,whereSql,orderby,fieldNames,countFields);
      return muti;
  }

  /**
   * 取得有对应年度快照表的公文表
   */
  private String[] getValidShotTabs(String[] gwlistArr,String[] shotArr)
  {
    String tabStr = "";
    MyHash shotH = new MyHash();
    for (int j=0;j<shotArr.length;j++)
    {
      shotH.set(shotArr[j].toUpperCase(),"1");
    }
    for (int i = 0 ; i < gwlistArr.length ; i++)
    {
      try
      {
        String nd = gwlistArr[i].substring(6);
        if (nd.equals(""))
        {
          nd = Md5.date("yyyy");
        }
        int juRel = IncString.formatInt(nd);
        if (juRel > 1000)
        {
          String sTab = "GWBROWSESHOT_"+nd;
          if (shotH.get(sTab).equals("1"))
          {
            if (tabStr.equals(""))
            {
              tabStr=gwlistArr[i];
            }
            else
            {
              tabStr+=";"+gwlistArr[i];
            }
          }
        }
      }catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
    return Md5.splitOnly(tabStr,";");
  }

  /**
   * Searches one year's documents through that year's snapshot table and renders a paged result
   * list with hidden fields that keep the search across pages. Nothing is queried when the
   * snapshot table is missing.
   */
  public String getToSearchGWlist(String[] param, int rows, int offset,
                                  Object pool,boolean onlySelf)
  {
      String year = param[0],
            tta = param[1];
      int workflowId = IncString.formatInt(param[2]);
      String csarchieve = param[3];
      int userId = IncString.formatInt(param[4]);
      String gwlist = param[5];
      String parmsstr = param[6];
      if (offset < 1)
      {
        offset = 1;
      }
      String returnValue = "";

      SubReadDataOP read = new SubReadDataOP(pool);
      ManagerOfDept manager = new ManagerOfDept(pool);

      //由工作流标识ID取得工作流名称
      String workflowname = read.queryWFNameById(workflowId);

      returnValue =
            "<table  width='80%' cellspacing='1' cellpadding='4' class='bgcolor2' align='center'>\r\n<tr><td class='bgcolor2'><font color='#FFFFFF'><b>" +
            workflowname + " 查询结果:</b></font></td></tr>\r\n";
      //每年的公文单独分表存放
      String TableShotName =
          "GWBROWSESHOT_" + year;
      // The document table name must match an optional "name." or "name.dbo." prefix, then
      // "gwlist" and word characters, in any case, before it is used as the FROM target. Example:
      // "db1.dbo.GWLIST_X" passes and "other" does not.
      boolean findtableResult = read.ifExistsTab(TableShotName)
          && String.valueOf(gwlist).matches("(?i)(\\w+\\.(dbo\\.)?)?gwlist\\w*");
      if (!findtableResult)//没有年度表, 或公文表名不是公文表
      {
        returnValue += "<tr><td class=bgcolor3>没有" + year + "年数据</td></tr>\r\n";
      }
      else
      {
        String userIds = "";
        userIds = buildHandleIdStr(userId,pool,onlySelf);

        String statusStr = "";
        if (ifTrace)
        {
          statusStr = " and status<>6 and status<>9 and status<>18 ";
        }
        String sql2 = " where workflowid=" + workflowId + " and " +
            userIds + " and " +
            " id in (select listid from "+TableShotName+" where 2>1 "+tta+") and " +
            " sortnum=0 " +
            statusStr;
        String fieldNames =
            " sortnum, id, title,step,actorid,currenttaskid ";
        String tabnames = gwlist;
        String orderby = "  order by sendtime ";
        String listId = null,
               sortNum = null,
               title = null,
               listStr = null,
               sourceId = null;

          String[][] strArr1 = read.queryRowAndCol(rows,offset,
          fieldNames,"id",tabnames,sql2,orderby);

          int len1 = read.getRowSum();
          int from = (offset - 1) * rows + 1;
          int to = offset * rows > len1 ? len1 : offset * rows;
          int pages = getMaxInt(len1, rows);

          for (int i = 0; i < strArr1.length; i++)
          {
              sortNum = strArr1[i][0];
              listId = strArr1[i][1];
              title = strArr1[i][2];
              String gwstep = strArr1[i][3];
              sourceId = strArr1[i][4];
              String taskid2 = strArr1[i][5];
              if ((title == null) ||
                  (title.trim().equals("")))
              {
                title = "[无标题]";
              }
              // Trace mode links to frame2.jsp with step and task for processing. Otherwise
              // results link to the read-only frame2search.jsp. Both links append parmsstr,
              // HTML-escaped.
              if (ifTrace)
              {
                listStr =
                      "<a href=\"frame2.jsp?workflowId=" + workflowId + "&listid=" +
                      listId + "&sortnum=" + sortNum + "&sourceid=" +
                      sourceId + "&gwstep="+gwstep+"&traceTask="+taskid2+"&" + htmlText(parmsstr) + "\"  target=main>" +
                      title + "</a>\r\n";
              }
              else
              {
                listStr =
                      "<a href=\"frame2search.jsp?listid=" + listId +
                      "&sortnum=" + sortNum + "&" + htmlText(parmsstr) +
                      "\" target=main>" +
                      title + "</a>\r\n";
              }

              returnValue +=
                  "<tr><td height=20 bgcolor=" + (i % 2 == 0 ? "'#EEF7FF'" : "'#ffffff'") +
                  ">&nbsp;&nbsp;&nbsp;<img src='images/main-ct.gif' width='6' height='9'>&nbsp;&nbsp;&nbsp;\r\n" +
                  listStr + "</td></tr>\r\n";
          }

          if (len1 == 0) {
            returnValue +=
                "<tr><td bgcolor='#ffffff' >&nbsp;&nbsp;&nbsp;没有满足条件的记录!!</td></tr>\r\n";
          }
          returnValue += turnPage(rows, offset, pages, from, to,
                                  len1,
                                  "<table  width='80%' cellspacing='1' cellpadding='4' class='bgcolor2' align='center'>\r\n");
          // These hidden fields resend year, conditions, workflow and archive flag, so the next
          // page runs the same search.
          returnValue +=
              "<input type=hidden name=year value=\"" + htmlText(year) + "\">\r\n";
          returnValue +=
              "<input type=hidden name=tta value=\"" + htmlText(tta) + "\">\r\n";
          returnValue +=
              "<input type=hidden name=swfname value=" + workflowId + ">\r\n";
          returnValue +=
              "<input type=hidden name=csarchieve value=\"" + htmlText(csarchieve) +
              "\">\r\n";
          returnValue += "</form></table>\r\n";

      }
    return returnValue;
  }


  /**
   * 档案浏览查询显示
   * @param param String[]
   * @param rows int
   * @param offset int
   * @param pool Object
   */
  public String getToSearch_gd(String[] param, int rows, int offset,
                                  Object pool)
  {
    int DWH_CX=0;
    int QZH_CX=1;
    int LJLM_CX=2;
    int FLH_CX=3;
    int BGQX_CX=4;
    int JH_CX=5;
    int SXH_CX=6;
    int MJ_CX=7;
    int WZ_CX=8;
    int WB_CX=9;
    int WJBT_CX=10;
    int ZRZ_CX=11;
    int ZTC_CX=12;
    int WJBH_CX=13;
    int QSSJY_CX=14;
    int QSSJM_CX=15;
    int QSSJD_CX=16;
    int ZZSJY_CX=17;
    int ZZSJM_CX=18;
    int ZZSJD_CX=19;
    int ZTM_SELE=20;
    int ZTC_SELE=21;
    int ZRZ_SELE=22;
    int YEAR=23;
    int PAGENUMBER=24;
    int DWH_SESS=25;
    int USERID=26;

    String returnValue = "";
    // Null entries become non-null first, so the equals("") checks below never see null.
    param = IncString.formatNull(param);
    //每年的文件单独分表存放
    String wjname = "WJTM_" + param[YEAR];
    SubReadDataOP read = new SubReadDataOP(pool);
    //确保这张表是存在的
    boolean tName=read.ifExistsTab(wjname);
    // When the year's table is missing, a script alert is written, with the year escaped for
    // JavaScript, and the parent frame's task list is shown again.
    if (!tName)
    {
         returnValue +=
         ("</table></body>\r\n"+
          "<script language='javascript'>\r\n   alert('" +
          jsText(param[YEAR]) + "年的数据表不存在，请与管理员联系');\r\n" +
          "   parent.showTasklist();\r\n"+
          "</script>\r\n");
    }else
    {
        String mySql = " where (2>1) ";
        if (!param[DWH_CX].equals(""))
        {
          // The unit filter accepts either the session's unit code or the chosen one.
          mySql += " and (dwh='" + sqlText(param[DWH_SESS]) + "' or dwh='"+sqlText(param[DWH_CX])+"') ";
        }
        if (!param[LJLM_CX].equals(""))
        {
          mySql += " and (ljlm like '%" + sqlText(param[LJLM_CX]) + "%') ";
        }
        if (!param[FLH_CX].equals(""))
        {
          mySql += " and (flh like'%" + sqlText(param[FLH_CX]) + "%') ";
        }
        if (!param[BGQX_CX].equals(""))
        {
          mySql += " and (bgqx='" + sqlText(param[BGQX_CX]) + "') ";
        }
        if (!param[JH_CX].equals(""))
        {
          // Volume numbers are stored six digits wide, so the input is left-padded with zeros.
          // Example: "42" becomes "000042".
          while(param[JH_CX].length()<6)
          {
          	param[JH_CX]="0"+param[JH_CX];
          }
          mySql += " and (jh='" + sqlText(param[JH_CX]) + "') ";
        }
        if (!param[MJ_CX].equals(""))
        {
          mySql += " and (mj='" + sqlText(param[MJ_CX]) + "') ";
        }
        if (!param[WZ_CX].equals(""))
        {
          mySql += " and (wz='" + sqlText(param[WZ_CX]) + "') ";
        }
        if (!param[WB_CX].equals(""))
        {
          mySql += " and (wb='" + sqlText(param[WB_CX]) + "') ";
        }
        // Title, responsible party and subject words each go through getSqlLike. The select field
        // turns the connector between words into "or" or "and".
        if (!param[WJBT_CX].equals(""))
        {
          mySql += getSqlLike(sqlConnector(param[ZTM_SELE]), "wjbt", sqlText(param[WJBT_CX]));
        }
        if (!param[ZRZ_CX].equals(""))
        {
          mySql += getSqlLike(sqlConnector(param[ZTC_SELE]), "zrz", sqlText(param[ZRZ_CX]));
        }
        if (!param[ZTC_CX].equals(""))
        {
          mySql += getSqlLike(sqlConnector(param[ZTC_SELE]), "ztc", sqlText(param[ZTC_CX]));
        }
        // Only super document managers see every file. Everyone else is limited to rows whose xgbz
        // list contains their user id.
        if (!read.queryOneItemPermit("公文管理员","超级","处理",IncString.formatInt(param[USERID])))
        {
          mySql +=" and "+ Constants.getLikeSql("xgbz", param[USERID], ",");
        }
        if (!param[WJBH_CX].equals(""))
        {
          mySql += " and (wjbh like'%" + sqlText(param[WJBH_CX]) + "%') ";
        }
        String fieldNames =" * ";
        String tabnames = wjname;
        String orderby = "  order by dwh,bgqx,jh,sxh ";
            // The query selects every column, so the cells below read columns by position. The
            // layout of this table fixes which index holds the unit, the archive-number parts, the
            // file number, the responsible party and the title.
            String[][] strArr1 = read.queryRowAndCol(rows, offset, fieldNames, "lsh", tabnames,mySql, orderby);
            int len1 = read.getRowSum();
            if (len1>0)
            {
      	            returnValue ="<style type='text/css'>\r\n";
	                returnValue +=(".txt-b03 { height:22;font-family: '宋体'; font-size: 12px; color: #000000 ; background-color: buttonface;border-color: buttonface #000000 #333366  #DEDEDE; border-style: solid; border-top-width: 1px;border-right-width: 1px; border-bottom-width: 1px; border-left-width: 1px}\r\n");
        	        returnValue +=(".txt-b01 { height:30;font-family: '宋体'; font-size: 12px; color: #000000 ; background-color: buttonface;border-color: buttonface #000000 #333366  #DEDEDE; border-style: solid; border-top-width: 1px;border-right-width: 1px; border-bottom-width: 1px; border-left-width: 1px}\r\n");
                	returnValue +=(".txt-b02 { height:30;font-family: '宋体'; font-size: 12px; color: #000000 ; background-color: oldlace;border-color: #999996 #999996 #999996 #999996; border-style: solid; border-top-width: 1px;"+
            	                    "            border-right-width: 1px; border-bottom-width: 1px; border-left-width: 1px}\r\n");
              	    returnValue +=("</style>\r\n");
                	returnValue +=("<table  width='88%' cellpadding='0' cellspacing='2' align='center'   style='border:1px solid #000000'>\r\n   <tbody>\r\n" +
                  	               "\t<tr>\r\n"+
                     	           "\t<td colSpan='7'   class='txt-b03'  height='13' width='100%'>&nbsp;归档文件查询结果:</td>\r\n" +
                        	       "\t</tr>\r\n" +
                           	       "\t<tr>\r\n" +
                             	   "\t<td  width='14' class='txt-b01'>&nbsp;</td>\r\n" +
                           	       "\t<td  width='85' class='txt-b01'>\r\n" +
                             	   "\t<p align='center'>立卷单位</p>\r\n" +
                           	       "\t</td>\r\n" +
                             	   "\t<td  width='80' class='txt-b01'>\r\n" +
                               	   "\t<p align='center'>档号</p>\r\n" +
                          	       "\t</td>\r\n" +
                             	   "\t<td  width='90' class='txt-b01'>\r\n" +
                               	   "\t<p align='center'>文件编号</p>\r\n" +
                           	       "\t</td>\r\n" +
                               	   "\t<td  width='70' class='txt-b01'>\r\n" +
                              	   "\t<p align='center'>责任者</p>\r\n" +
                          	       "\t</td>\r\n" +
                              	   "\t<td  width='400' class='txt-b01'>\r\n" +
                               	   "\t<p align='center'>主&nbsp;&nbsp; 题&nbsp;&nbsp;\r\n" +
                           	       "\t名</p>\r\n" +
                               	   "\t</td>\r\n" +
                               	   "\t</tr>\r\n");
		            int from = (offset - 1) * rows + 1;
          		    int to = offset * rows > len1 ? len1 : offset * rows;
		            int pages = getMaxInt(len1, rows);
          		    String tempDwh="";
	                String tempDwmc="";
          		    for (int i = 0; i < strArr1.length; i++)
          		    {
           			     String curDwh=strArr1[i][4];
           			     // Rows are sorted by unit, so the unit name is looked up only when the
           			     // unit code changes from the previous row.
           			     if (curDwh!=null && !curDwh.equals(tempDwh))
            			 {
                	          tempDwh=curDwh;
                 	          tempDwmc=SqlSet.MyLjlm(curDwh,pool);
                 	     }
                        returnValue += "<tr bgcolor=" + (i % 2 != 0 ? "'#FFFFFF'" : "'#DEDEDE'") + " height='30'>\r\n";
                  	    returnValue += "<td width='18'>"+"<input type='radio'  name='radio' onclick=\"showgwda('"+wjname+"','"+strArr1[i][0]+"');\">"+"</td>";
                        returnValue += "<td width='65'>"+tempDwmc+"</td>";           //立卷单位
                        returnValue += "<td width='70'>"+strArr1[i][3]+" "+strArr1[i][7]+" "+strArr1[i][8]+" "+strArr1[i][6]+"</td>"; //档号
                  	    returnValue += "<td width='90'>"+strArr1[i][20]+"&nbsp;</td>\r\n";//文件编号
               		 	returnValue += "<td width='70'>"+strArr1[i][12]+"&nbsp;</td>\r\n";         //责任者
                    	returnValue += "<td width='400'>"+strArr1[i][16]+"</td>\r\n";		   //主题名
                	 	returnValue += "</tr>\r\n";

            	    }
           			returnValue +=turnPage(rows, offset, pages, from, to, len1,"<table  width='88%' cellspacing='0' border=0 cellpadding='2' align='center'>\r\n");
             // These names follow the order of the index constants, so each hidden field resends
             // the matching param entry for the next page.
             String[] str={"dwh_cx", "qzh_cx", "ljlm_cx", "flh_cx", "bgqx_cx", "jh_cx", "sxh_cx", "mj_cx", "wz_cx", "wb_cx", "wjbt_cx", "zrz_cx", "ztc_cx", "wjbh_cx", "qssjy_cx", "qssjm_cx", "qssjd_cx", "zzsjy_cx", "zzsjm_cx", "zzsjd_cx", "ztm_sele", "ztc_sele", "zrz_sele", "year", "pagenumber", "dwh_sess","userId"};
           		for(int k=0;k<str.length;k++)
           		{
           		   returnValue += "<input type='hidden' name='"+str[k]+"' value='"+htmlText(param[k])+"'>\r\n";
           		}
           		returnValue += "</form></table>\r\n";

            }
    }
    return returnValue;
  }
  /**
   * Doubles single quotes so that a value stays inside a SQL string literal. Null becomes "".
   */
  private static String sqlText(String value)
  {
    return value == null ? "" : value.replace("'", "''");
  }

  /**
   * Returns "or" only for the word or (ignoring case and surrounding spaces). Anything else, null
   * included, gives "and".
   */
  private static String sqlConnector(String and_or)
  {
    return (and_or != null && and_or.trim().equalsIgnoreCase("or")) ? "or" : "and";
  }

  /**
   * "&" is escaped first, so that the entities added by the later replacements are not escaped
   * again.
   */
  private static String htmlText(String value)
  {
    if (value == null)
    {
      return "";
    }
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * Backslashes are escaped first, so that the escapes added afterwards are not doubled. "<"
   * becomes \x3c, which keeps a value from closing the surrounding script tag.
   */
  private static String jsText(String value)
  {
    if (value == null)
    {
      return "";
    }
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
        .replace("<", "\\x3c").replace("\r", "\\r").replace("\n", "\\n");
  }

  /**
   * Splits value on spaces and requires each word as a substring of field, joined by and_or.
   * Example: field wjbt, value "a b" and "or" give " and (wjbt like '%a%' or wjbt like '%b%' )".
   * Callers pass value through sqlText first.
   */
  public static String getSqlLike(String and_or,String field,String value)
  {
    String returnSql="";
    String[] temp=null;
    temp=Md5.split(value," ");
    String bt = field+" like '%" + temp[0] + "%' ";
    for (int i=1;i<temp.length;i++){
        bt+=and_or+" "+field+" like '%" + temp[i] + "%' ";
    }
    returnSql=" and ("+bt+")";
    return returnSql;
  }
  /**
   * Builds separate BETWEEN ranges on year, month and day columns. Blank bounds default to
   * 0000-00-00 and 9999-12-31, and one-digit months and days get a leading zero. Example: a start
   * month of "3" with everything else blank gives year 0000-9999, month 03-12 and day 00-31. Each
   * part is limited on its own, not as one combined date.
   */
  public static String getSqlTime(String[] qsTime,String[] zzTime,String[] field){
      int YEAR=0;
      int MONTH=1;
      int DAY=2;
      String[] qs=new String[3];
      String[] zz=new String[3];
      if (!qsTime[YEAR].equals("")){
        qs[YEAR]=qsTime[YEAR];
      }else{
        qs[YEAR]="0000";
      }
      if (!zzTime[YEAR].equals("")){
        zz[YEAR]=zzTime[YEAR];
      }else{
        zz[YEAR]="9999";
      }
      if (!qsTime[MONTH].equals("")){
        qs[MONTH]=qsTime[MONTH].length()<2?'0'+qsTime[MONTH]:qsTime[MONTH];
      }else{
        qs[MONTH]="00";
      }
      if (!zzTime[MONTH].equals("")){
        zz[MONTH]=zzTime[MONTH].length()<2?'0'+zzTime[MONTH]:zzTime[MONTH];
      }else{
        zz[MONTH]="12";
      }
      if (!qsTime[DAY].equals("")){
        qs[DAY]=qsTime[DAY].length()<2?'0'+qsTime[DAY]:qsTime[DAY];
      }else{
        qs[DAY]="00";
      }

      if (!zzTime[DAY].equals("")){
        zz[DAY]=zzTime[DAY].length()<2?'0'+zzTime[DAY]:zzTime[DAY];
      }else{
        zz[DAY]="31";
      }
      String temp="("+field[0]+" BETWEEN "+qs[0]+" AND "+zz[0]+") ";
      for (int i=1;i<3;i++){
        temp+=" AND ("+field[i]+" BETWEEN "+qs[i]+" AND "+zz[i]+")";
      }
      return temp;
  }

  /**
   * Appended as-is to each frame2archive.jsp link, so it must be empty or start with "&".
   */
  private String toArchiveHrefParm="";
  public void setToArchiveGWListHrefParmStr(String hrefparmstr){
    toArchiveHrefParm=hrefparmstr;
  }

  /**
   * 公文归档列表
   * @param param int[]
   * @param rows int
   * @param offset int
   * @param pool Object
   */
  public MutiQuery getJspToArchiveGWlist(int[] param, int rows, int offset,Object pool){
      String returnValue = "";

    int workflowId =param[0];
    int userId = param[1];

    ManagerOfDept manager = new ManagerOfDept(pool);

        String userIds = null;

        userIds = " l.actorid in(" +
                              manager.queryManagerDeptIdStr(userId) +
                              ") ";

        String SQL_ToArchive = SQL.toArchive(workflowId, userIds);

        String fieldNames =
            " c.name, l.id, l.title, l.sortnum, l.sendtime,l.year ";
        String tabnames = " gwlist l, workflow wf, " +
                          " " + tab.get("userinfo", "runadmin") +
                          " " +
                          " c ";
        String orderby = "  order by l.sendtime ";

    String[] tabArr={tabnames};
    MutiQuery muti=new MutiQuery(pool);
    muti.isUseButton=true;
    muti.formID="findex";
    muti.imgPath = "img";
    muti.ifDisplayReturn = false;
    muti.getCommonArr(rows,offset,tabArr,SQL_ToArchive,orderby,fieldNames,"l.id");
    return muti;
  }


  /**
   * Renders the paged list of finished documents waiting to be archived for one workflow, with
   * each entry linking to the archive frame page. param[0] is the workflow id and param[1] the
   * user id.
   */
  public String getToArchiveGWlist(int[] param, int rows, int offset,Object pool)
  {
    String returnValue = "";

    int workflowId =param[0];
    int userId = param[1];

      ManagerOfDept manager = new ManagerOfDept(pool);
      String workflowname = manager.querySingleData("name",
          "select w.name from  " +
          tab.get("workflow", "runOffice") +
          "  w where w.id = " + workflowId);

      returnValue ="<table  width='80%' cellspacing='1' cellpadding='4' class='outTable' align='center'>\r\n";
      returnValue += "<tr>\r\n";
      returnValue +=
            "<td class='tdTitle'><img src='img/gd.gif'  align='absmiddle'/>\r\n文件归档 > "+workflowname +"</td>";
      returnValue += "</tr>\r\n";

      String userIds = null;

      if ("Both".equals("Both"))
      {
        userIds = " l.actorid in(" +
                              manager.queryManagerDeptIdStr(userId) +
                              ") ";
      }
      else
      {
        userIds = " l.actorid = " + userId;
      }

      String SQL_ToArchive = SQL.toArchive(workflowId, userIds);

      String fieldNames =
          " c.name, l.id, l.title, l.sortnum, l.sendtime ";
      String tabnames = " gwlist l, workflow wf, " +
                        " " + tab.get("userinfo", "runadmin") +
                        " " +
                        " c ";
      String orderby = "  order by l.sendtime ";

      String gwSender = null,
             listId = null,
             sortNum = null,
             title = null;

      String[][] strArr1 = manager.queryRowAndCol(rows, offset, fieldNames, "l.id", tabnames, SQL_ToArchive, orderby);
      int len1=manager.getRowSum();
      int from = (offset - 1) * rows + 1;
      int to = offset * rows > len1 ? len1 : offset * rows;
      int pages = getMaxInt(len1, rows);
      // A null result from the query shows "没有纪录". An empty array shows no rows and only the
      // pager.
      if (strArr1 == null)
      {

        returnValue +="<tr><td bgcolor='#ffffff'>&nbsp;&nbsp;&nbsp;没有纪录</td></tr>";
      }
      else
      {

        for (int i = 0; i < strArr1.length; i++){
          gwSender = strArr1[i][0];
          listId = strArr1[i][1];
          title = (strArr1[i][2] == null ? "" : strArr1[i][2]);

          if ((title == null) ||
              (title.trim().equals("")))
          {
            title = "[无标题]";
          }
          sortNum = strArr1[i][3];


            returnValue += "<tr height=22><td class=\"pagemenu\">\r\n";
              // Each entry reads "<sender>结束: <title>" and opens frame2archive.jsp with list id
              // and sortnum, plus toArchiveHrefParm.
              returnValue += " &nbsp&nbsp&nbsp"+Style.getGwlistPic()+"&nbsp&nbsp&nbsp<a href=\"frame2archive.jsp?listid=" + listId +
                    "&sortnum=" + sortNum + toArchiveHrefParm + "\" target=\"main\">" + gwSender +
                    "结束:   " + title + "</a></td>";

          returnValue += "</tr>\r\n";
          returnValue += " <tr>\r\n";
          returnValue += " <td background=images/pageline.gif colSpan=5 height=1></td></tr>\r\n";
        }
      }
      returnValue += turnPage(rows, offset, pages, from, to, len1,
                                  "<table  width='80%' cellspacing='1' cellpadding='4' class='bgcolor2' align='center'>\r\n");
      returnValue +="</form></table>";
    return returnValue;
    }

    /**
   * 按记录总数计算起止行和页数后生成翻页栏
   * @param rows int
   * @param offset int
   * @param recCount int
   * @param tableDefine String
   * @return String
   */
  public String turnPage(int rows, int offset,int recCount,String tableDefine){
      int from = (offset - 1) * rows + 1;
      int to = offset * rows > recCount ? recCount : offset * rows;
      int pages = getMaxInt(recCount, rows);
      return turnPage(rows, offset, pages,from,to,recCount,tableDefine);
  }


  public static void main(String args[])
  {
    DataGridValue dgv = new DataGridValue();
    String str=Md5.formatDate(Md5.formatDate("2008-10-10","yyyy-MM-dd"),"yyyy年MM月dd日");
    System.out.println(str);
  }
}
