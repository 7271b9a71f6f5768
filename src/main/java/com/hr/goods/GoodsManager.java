/*
 * Manages the goods of one goods type, each type's goods kept in its own table, along with lend
 * records, reservation records and the type's saved query-field settings. It also renders goods
 * lists and lend statistics as HTML strings. Callers set typeId through setF_typeId first, because
 * the per-type goods table and the by1 filter on lend and reservation rows are taken from it.
 * Tables are created on demand: the per-type goods table before goods access, and the per-year
 * lend table before a return is archived. Open lends sit in p_Goodslend with an empty backTime;
 * backGoods stamps the return and moves the row into the current year's table, and
 * getGoodslendJiLu and getTjLendInfo read those yearly tables across a range of years.
 * getSelectGoodsList shares its column choice with getFieldInfo through the public fieldvalue and
 * fieldname1 fields.
 */
package com.hr.goods;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.Trans;
import com.hr.util.tab;

import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;
import java.util.Properties;

/**
 * Extends BaseDataOP, whose pool field and query helpers (queryRowAndCol, querySingleData,
 * queryLine, ExecSql, ifExistsTab, getRowSum) carry all database access here.
 */
public class GoodsManager extends BaseDataOP
{
    /**
     * Both stamps are taken once, at construction: currentDate as yyyy-mm-dd and currentTime cut
     * to hours and minutes. An instance kept alive for a long time therefore keeps writing its
     * creation moment into lendTime and backTime.
     */
    private String currentDate = "";
    private String currentTime = "";

    /**
     * Public copy of the range last computed in getGoodslendJiLu: index 0 holds the start date and
     * index 1 the end date.
     */
    public String[] dates = null;

    /**
     * Column list read by getOneGoodInfo_pro. It names the 39 columns that ensureGoodsTable
     * creates, in the same order, and splitting it by position supplies the property keys.
     */
    private String goodsFields ="id,goodstypeid,goodsname,goodscount,description,deptid,userid,GoodsState,TabIndex,by10,by11,by12,by13,by14,by15,by16,by17,by18,by19,by20,by21,by22,by23,by24,by25,by26,by27,by28,by29,by30,by31,by32,by33,by34,by35,by36,by37,by38,by39";
    
    /**
     * Starts false, so getSelectGoodsList returns rows in database order until setDeptWbList(true)
     * is called.
     */
    private boolean deptWbList=false;
    /**
     * Goods type id. It selects the table p_GoodsManager_<typeId> and fills or filters the by1
     * column of lend and reservation rows, so it must be set before those methods run.
     */
    private String typeId = "";
    /**
     * Filled by getFieldInfo. fieldname1 holds display names joined by "@@@@", and fieldvalue
     * holds the matching column names joined by commas, for the entries whose flag is "1".
     */
    public String fieldname1 = "";
    public String fieldvalue = "";
    
    /**
     * Total row count of the last getGoodslendJiLu query, read from getRowSum right after the
     * paged query.
     */
    private int lendRowSum =0;
    /**
     * Passes the connection object unchanged to BaseDataOP, then reads the clock once for both the
     * date stamp and the time stamp.
     */
    public GoodsManager(Object con)
    {
        super(con);

        long Millis = System.currentTimeMillis();

        Date time1 = new Date(Millis);
        currentDate = time1.toString();

        Time mytime = new Time(Millis);
        currentTime = mytime.toString();
        // Time.toString gives hh:mm:ss, so dropping the last three characters keeps hh:mm;
        // 14:05:33 becomes 14:05.
        currentTime = currentTime.substring(0, currentTime.length() - 3);
    }

    /**
     * Stores the type id that the goods-table name and the by1 filters of the other methods are
     * built from.
     */
    public void setF_typeId(String typeid)
    {
        this.typeId = typeid;
    }
    //是否在查询列表中按 TabIndex 排序
    public void setDeptWbList(boolean flag)
    {
        deptWbList = flag;
    }
    /**
     * Returns the yyyy-mm-dd date captured at construction, not the date at the time of the call.
     */
    public String getDate()
    {
        return currentDate;
    }

    /**
     * Fetches the shared pool and prints the merged query-field configuration for dept 125 and
     * type "3". Because getChaxunBy2 writes its result back, running this also updates that type's
     * by2 column.
     */
    public static void main(String[] args)
    {
        Object pool = ConnectionPool.getPool();
        GoodsManager goods = new GoodsManager(pool);
       System.out.println(goods.getChaxunBy2(125,"3"));
    }


    /**
     * Builds the HTML page of one type's goods, with a per-row count column, action links and a
     * pager. Rows belong to a dept when deptid > 0 and to a user otherwise. filterstr is appended
     * verbatim after the type condition, so it must be empty or start with a connector such as "
     * and ". Rows are ordered by TabIndex descending, then by id. A null or empty result gives an
     * empty string.
     */
    public String getGoodsList(int currpage, int deptid, int userid,
                               int len1, String typeid,String filterstr)
    {
        if (currpage < 1)
        {
            currpage = 1;
        }
        // The table is created first if missing, so a type with no goods yet reads an empty table
        // rather than a missing one.
        ensureGoodsTable(typeId);
        String tablename = tab.get("p_GoodsManager_" + typeId, "runinfo");
        StringBuffer szHTML = new StringBuffer();
        String sql="";
        sql = "select id,goodsname,goodscount,description,userid from " + tablename +
              " where " + (deptid > 0 ? "deptid='" + deptid + "'" : "userid='" + userid + "'")+
              " And goodstypeid='" + typeid + "' " +filterstr+" order by TabIndex desc,id";

        String[][] msg = queryRowAndCol(sql);
        if (msg == null)
        {
            return "";
        }
        if (msg.length == 0)
        {
            return "";
        }
        // Paging example: 23 rows with len1 = 10 gives 23/10+1 = 3 pages, and since 23 % 10 is not
        // 0 it stays at 3. Exactly 20 rows gives 3, which then drops to 2. A len1 of 0 or less
        // puts every row on one page, and since msg is non-empty here, Count is never 0.
        int Count = len1 > 0 ? len1 : msg.length;
        int len = msg.length;
        int PageCount = len / Count + 1;
        if (len % Count == 0)
        {
            PageCount--;
        }

        // A page past the end is pulled back to the last page. With 23 rows and 10 per page, page
        // 3 gives begin 20 and end 30, clamped to 23.
        if (currpage > PageCount)
        {
            currpage = PageCount;
        }

        int begin = (currpage - 1) * Count;
        int end = begin + Count;
        if (end > len)
        {
            end = len;
        }
        szHTML.append("<table width='700' border='0'  align='center' cellspacing='0' cellpadding='3'>" +
                      "<tr><td style='dispaly:none'  align='center' bgcolor='#FFFFFF' >" + getName(typeid, 3) +
                      "物品信息列表</td></tr>" +
                      "</table>");
        szHTML.append(
                "<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" " +
                "width=\"700\" bordercolordark=\"#FFFFFF\"" +
                " bordercolorlight=\"#000000\" align=\"center\">");
        szHTML.append(
                "<tr><td colspan=5 align='left' class='yy'>总共有" + len +
                "条物品信息</td>" +
                "<td align='right' colspan=2 class='yy'>共" + PageCount +
                "页 当前第" + currpage + "页 " + "</td></tr></table>");


        // The type's by1 column selects the mode. A value of 1 gives the reservation-based mode,
        // with its own headers and links; any other value gives the lend mode, which adds a
        // separate reservation column.
        int islingyong = IncString.formatInt(querySingleData(1,
                "select by1 from " + tab.get("p_goodstype", "runinfo") +
                " where  id='" + typeId + "'"));
        String td_1 = "已借数量";
        String td_2 = "借用记录";
        if (islingyong == 1)
        {
            td_1 = "预定人数";
            td_2 = "领用记录";
        }
        szHTML.append(
                "<table width='700' border='0' align='center' cellspacing='1' " +
                "cellpadding='3' bgcolor='buttonface' > <tr> <td " +
                "width='5%'  class='td1' align='center' ><input type='checkbox' " +
                "name='checkall' onclick='selectall()'></td>" +
                "<td width='5%' nowrap class='td1' align='center' >序号" +
                "</td><td  width='50%' class='td1' align='center' nowrap>物品名称</td>" +
                "<td  width='5%' class='td1' align='center' nowrap>物品数量</td>" +
                "<td  width='5%' class='td1' align='center' nowrap>" + td_1 +
                "</td>  ");
        if(islingyong != 1)
        {
            szHTML.append("<td  width='5%' class='td1' align='center' nowrap>预订人数</td>");
        }

        szHTML.append("<td  width='12%' class='td1' align='center' " +
                          ">操 作</td>  " +
                          "<td  width='13%' class='td1' align='center' nowrap>" +td_2 +
                          "</td>  " +
                          "</tr>");

        StringBuffer trHtml = new StringBuffer(); //显示表格的html内容////
        for (int i = begin; i < end; i++)
        {
            StringBuffer ls_trHtml = new StringBuffer(); //显示表格的html内容////
            String goodsid = msg[i][0];
            String goodsname = msg[i][1];
            String goodscount = msg[i][2];
            String description = msg[i][3];

            // Only the user who wrote a goods row gets an enabled checkbox; rows written by anyone
            // else are rendered disabled.
            int writeuser = IncString.formatInt(msg[i][4]);
            String ondisabled = "";
            if (writeuser != userid)
            {
                ondisabled = " disabled ";
            }

            String num = "0";
            String booknum = "0";
            String function1 = "";
            String function2 = "";
            int bookcount1 = 0;
            //num 代表已借，booknum代表预订人数
            booknum = querySingleData(1,
                                      "select count(goodsid) from " +
                                      tab.get("p_bookgoods", "runinfo") +
                                      " where goodsid='" + goodsid +
                                      "' And by1='" + typeId + "'");
            bookcount1 = IncString.formatInt(booknum);
            // In the reservation-based mode the count column shows the reservation count, and the
            // separate reservation column is left out. In lend mode, num instead counts this
            // goods' open lends.
            if (islingyong == 1) //领用模式
            {
                function1 = "<a href='javascript:lingyong(" + goodsid +
                            ")'><font color=blue>领用登记</font></a>";
                function2 = "<a href='javascript:lingyongjilu(" + goodsid +
                            ")'><font color=blue>查 看" +
                            "</font>";
                //领用人数就是该商品被预订的人数
                num = booknum;
            } else //借用模式
            {
                function1 = "<a href='javascript:dengji(" + goodsid +
                            ")'><font color=blue>借出登记</font></a>";
                function2 = "<a href='javascript:Lendjilu(" + goodsid +
                            ")'><font color=blue>查 看" +
                            "</font>";
                // An open lend is a p_Goodslend row of this goods and type whose backTime is empty
                // or null. backGoods fills backTime in and then moves the row out of this table.
                num = querySingleData(1,
                                      "select count(goodsid) from " +
                                      tab.get("p_Goodslend", "runinfo") +
                                      " where goodsid='" + goodsid +
                                      "' and by1='" + typeId +
                                      "' And (backTime='' or backTime is null)");

            }
            // Zero counts are shown as a blank cell (&nbsp;) instead of the digit 0.
            if (num.equals("0"))
            {
                num = "&nbsp;";
            }
            if (booknum.equals("0"))
            {
                booknum = "&nbsp;";
            }

            // Cells in order: a checkbox carrying goodsid; the 1-based position across all pages
            // (i + 1); the HTML-escaped name, linking to change(goodsid, typeid); the quantity;
            // and the count column.
            ls_trHtml.append(
                    "<tr>" +
                    "  <td  bgcolor='#FFFFFF' align='center' style='font-size:12px" +
                    ";word-wrap:break-word'><input type='checkbox' " +
                    "name='goodsid' id='goodsid' ").append(ondisabled).append("" +
                    "value='").append(goodsid).append(
                    "' onclick='selectall1()' ></td>  " +
                    "<td  bgcolor='#FFFFFF' align='center' style='font-size:12px" +
                    ";word-wrap:break-word'>").append(i +
                    1).append("</td>").append(
                    "<td  bgcolor='#FFFFFF' align='center' style='font-size:12px" +
                    ";word-wrap:break-word'><a " +
                    "href='javascript:change(\"").append(goodsid).append("\",\"").
                    append(typeid).append("\")'>").
                    append(escapeHtml(goodsname)).append("</a></td>").append(
                    "<td  bgcolor='#FFFFFF' align='center' style='font-size:12px" +
                    ";word-wrap:break-word'>").append(goodscount).append(
                    "</td>").append(
                    "<td  bgcolor='#FFFFFF' align='center' style='font-size:12px" +
                    ";word-wrap:break-word'>").append(num).append("</td>");


            if (islingyong != 1)
            {
                ls_trHtml.append(
                        "<td  bgcolor='#FFFFFF' align='center' style='font-size:12" +
                        "px;word-wrap:break-word'>").append(booknum).append("</td>");
            }
            // function2 leaves its anchor open, and the "</a>" appended here closes it, so the two
            // strings must change together.
            ls_trHtml.append("<td  bgcolor='#FFFFFF' align='center' style='font-size:12px" +
                             ";word-wrap:break-word'>").append(function1).append("</td>").append("<td  bgcolor='#FFFFFF' align='center' style='font-size:12px;wo" +
                    "rd-wrap:break-word'>").append(function2).
                    append("</a></td>")
                    .append("</tr>");
            trHtml.append(ls_trHtml.toString());
        }
        szHTML.append(trHtml.toString());

        // The footer spans 8 columns and echoes len1 into the page-size box, so a len1 of 0 or
        // less appears as given even though all rows were put on one page.
        szHTML.append("<tr bgcolor='#FFFFFF'><td colspan='8'>" +
                "<table width='100%'><tr><td><font style='font-size:12px'>每页显示<input type='text' " +
                "size='2' class='text' value='").append(len1).append(
                "' name='infocount' style='height:16px'/> 条信息</font>  " +
                "<input type=button  class='login' name=forward value='确定' " +
                "onClick='javascript:setpagecount()'>").append("</td>").
                append("<td align='right' >").append(
                "<input type='button' name='tj' value='信息统计' class='loginlong' onclick='gotj()'>").
                append("<input type='button' name='submit1' value='添加新物品' " +
                       "class='loginlong' onclick='addgoods()'>").append("&nbsp;<input type='button' name='submit1' value='删除所选物品" +
                                                              "' class='loginlong' onclick='delgoods()'>  ").append("</td>").
                append("</TR></table>").append("</td></tr>").append("</table>");

        // The pager appears only when there is more than one page. Previous passes currpage - 1 to
        // nextpage, next passes currpage + 1, and submit2 receives PageCount.
        if (PageCount > 1)
        {
            szHTML.append(
                    "<table border='0' width='700' cellpadding='0' cellspacing='0" +
                    "'  align='center'><tr><td align='right'>");
            if (currpage > 1)
            {
                int n = currpage;
                szHTML.append(
                        "<input type='button'  name='back' value='上一页' class='lo" +
                        "gin' onClick=javascript:nextpage('").append(--n).append(
                        "')>");
            }
            if (currpage < PageCount)
            {
                szHTML.append(
                        "<input type='button' value='下一页' name='next' c" +
                        "lass='login' onClick=javascript:nextpage('").append(++
                        currpage).append("')>");
            }
            szHTML.append(
                    "<font style='font-size:12px'>跳转到 <input type='text' size='2' class='text' name='goPage' " +
                    "style='height:16px'/> 页</font>  <input type=button  class=" +
                    "'login' name=forward value='转 到' onClick='javascript:subm" +
                    "it2(").append(PageCount).append(")'></td>").append(
                    "</tr>").append("</table>");
        }
        return szHTML.toString();
    }

    /**
     * Removes one goods row, then removes the p_Goodslend and p_bookgoods rows that carry the same
     * goods id and this type in by1. Single quotes in goodsid are doubled before it is placed into
     * all three statements.
     */
    public void deleteGoods(String goodsid)
    {
        ensureGoodsTable(typeId);
        String tablename = tab.get("p_GoodsManager_" + typeId, "runinfo");
        goodsid = goodsid.replace("'", "''");
        String sql = "delete " + tablename + " where id='" + goodsid + "'";

        ExecSql(sql);

        //删除相对应的借用表信息
        tablename = tab.get("p_Goodslend", "runinfo");
        sql = "delete " + tablename + " where goodsid='" + goodsid +
              "' And by1='" + typeId + "'";

        ExecSql(sql);

        //删除相对应的预订表信息
        tablename = tab.get("p_bookgoods", "runinfo");
        sql = "delete " + tablename + " where goodsid='" + goodsid +
              "' And by1='" + typeId + "'";

        ExecSql(sql);

    }

    /**
     * Updates the named columns of one goods row. field and value are paired by index, so value
     * needs at least field.length entries. Each pair gets a leading comma and the first comma is
     * then stripped: fields {goodsname, goodscount} with values {Pen, 5} give "set
     * goodsname='Pen',goodscount='5'".
     */
    public void updateGoods(String goodsid, String[] field, String[] value)
    {
        ensureGoodsTable(typeId);
        String tablename = tab.get("p_GoodsManager_" + typeId, "runinfo");
        String sql = "update " + tablename + " set ";
        String t_sql = "";
        for (int i = 0; i < field.length; i++)
        {
            t_sql = t_sql + "," + field[i] + "='" + value[i] + "'";
        }

        if (t_sql.startsWith(","))
        {
            sql = sql + t_sql.substring(1);
        } else
        {
            sql = sql + t_sql;
        }

        sql = sql + " where id='" + goodsid + "'";

        ExecSql(sql);


    }

    /**
     * Inserts one goods row into the table of this.typeId, storing the typeId parameter in
     * goodstypeid. id, deptid and userid come first, and currfields names the remaining columns in
     * the same order as value.
     */
    public void addGoodsInfo(int DeptId, int userId, String typeId,
                             String currfields, String[] value)
    {
        ensureGoodsTable(this.typeId);
        String tablename = tab.get("p_GoodsManager_" + this.typeId, "runinfo");
        // The leading comma joins currfields onto the fixed column list, so "goodsname,goodscount"
        // and ",goodsname,goodscount" produce the same statement.
        if (!currfields.startsWith(","))
        {
            currfields = "," + currfields;
        }

        String sql = "insert into " + tablename +
                     "(id,deptid,userid,goodstypeid" + currfields +
                     ")values" +
                     "('" + getNextId(tablename) + "','" + DeptId + "','" +
                     userId + "','" + typeId + "'";
        for (int i = 0; i < value.length; i++)
        {
            sql = sql + ",'" + value[i] + "'";
        }
        sql = sql + ")";

        ExecSql(sql);

    }

    /**
     * Returns max(id) + 1 for the given table. It returns 1 when the query gives no line or max is
     * null (an empty table), and it raises any result below 1 to 1. With ids 1 to 7 present it
     * returns 8.
     */
    public int getNextId(String tablename)
    {

        String sql = "select max(id) from " + tablename;
        String[] value = queryLine(sql);

        if (value == null)
        {
            return 1;
        }
        if (value[0] == null)
        {
            return 1;
        }

        int id = IncString.formatInt(value[0]) + 1;
        if (id < 1)
        {
            id = 1;
        }
        return id;
    }

    /**
     * Reads a goods type's Name, description, typestate and by1, in that order. A missing type
     * gives an empty array, so callers must check the length before indexing.
     */
    public String[] getOneTypeInfo(String typeid)
    {
        String tablename = tab.get("p_goodsType", "runinfo");
        String sql = "select Name,description,typestate,by1 from " + tablename +
                     " where id='" + typeid + "'";
        String[] value = queryLine(sql);

        if (value == null)
        {
            return new String[0];
        } else
        {
            return value;
        }

    }

    /**
     * Reads the name, count, description, deptid and GoodsState of one goods row of the current
     * type, or returns an empty array when no row matches.
     */
    public String[] getOneGoodsInfo(String goodsid)
    {
        ensureGoodsTable(this.typeId);
        String tablename = tab.get("p_GoodsManager_" + this.typeId, "runinfo");
        String sql =
                "select goodsname,goodscount,description,deptid ,GoodsState from " + tablename +
                " where id='" + goodsid + "'";
        String[] value = queryLine(sql);

        if (value == null)
        {
            return new String[0];
        } else
        {
            return value;
        }

    }

    /**
     * Returns every column of one goods row as properties keyed by the names in goodsFields,
     * pairing column i with name i. Values pass through IncString.formatNull first, and a missing
     * row gives an empty Properties.
     */
    public Properties getOneGoodInfo_pro(String goodsid)
    {
        Properties goodspro = new Properties();
        ensureGoodsTable(this.typeId);
        String tablename = tab.get("p_GoodsManager_" + this.typeId, "runinfo");
        String sql = "select " + this.goodsFields + " from " + tablename + " where id='" + goodsid + "'";
        
        String[] value = queryLine(sql);
        if (value != null) {
        	value = IncString.formatNull(value);
        	String[] fieldarray = Md5.split(this.goodsFields, ",");
        	for (int i = 0; i < value.length; i++) {
				goodspro.setProperty(fieldarray[i], value[i]);
			}
        }
        
        return goodspro;
    }

    /*获取物品借用记录

    */
    public String[][] getGoodslendJiLu(String goodsid, String countdate,
                                       String datename, String sortname,
                                       int Count, int currpage)
    {
       
        // Computes the range, keeps it in dates, and takes the year of each end. A range that
        // crosses a new year therefore searches the yearly tables of both years.
        dates = getStart_End_Date(countdate, datename);
        String[] temp = Md5.split(dates[0], "-");
        int sy = IncString.formatInt(temp[0]);
        temp = Md5.split(dates[1], "-");
        int ey = IncString.formatInt(temp[0]);
        String tabs = "";
        String sql = "";
        String tablename="";
        // Only yearly tables that exist are added, each appending ";name" to tabs. The condition
        // is rebuilt identically on each pass because it depends only on the arguments. The end
        // date gets " 23:59:59" so that returns made on the last day match, since backTime is
        // stored as "yyyy-mm-dd hh:mm" text.
        for(int i=sy; i<=ey; i++){
        	if(ifExistsTab("p_Goodslend_" + i, "runinfo")) {
        		tablename = tab.get("p_Goodslend_"+i, "runinfo");
        	 	tabs = tabs + ";" + tablename;
            	sql = " where goodsid='" + goodsid + "' And by1='" +
                  typeId + "' And " +
                  " backTime between '" + dates[0] + "' And '" +
                  dates[1] + " 23:59:59' ";
        	}         
        }
        
        // The twelve columns, the table list, the condition and sortname go to the paged
        // queryRowAndCol overload together with Count and currpage, with goodsid passed as its key
        // column.
        String fieldnames="goodsid,goodsname,lendUser,lendUserName,lendDept,lendDeptName,disposeUser,disposeUserName,lendTime,backTime,by2,by3";
        String[] tabnames=Md5.split(tabs, ";"); 
        String orderby=sortname;     
        String[][] value = queryRowAndCol(Count, currpage,fieldnames,"goodsid",tabnames,sql,orderby);
        // getRowSum is read straight after the paged query, so getLendrowSum reports the full
        // match count behind this page. It is only meaningful after getGoodslendJiLu has run.
        this.lendRowSum =getRowSum();
        if (value == null)
        {
            return new String[0][0];
        } else
        {
            return value;
        }
    }
    //借用记录的总行数
    public int getLendrowSum(){
    	return lendRowSum;
    }
    /*
     * 获取物品当前的借用信息
     */
    public String[][] getGoodslendInfo(String goodsid, String sortname)
    {
        // Lists the rows still in p_Goodslend for this goods and type, that is, lends not yet
        // moved out by backGoods. sortname is appended as-is, so it must be empty or a full clause
        // such as " order by lendTime". Column 9 is the row id that backGoods takes as backid, and
        // a null result becomes an empty array.
        String tablename = tab.get("p_Goodslend", "runinfo");
        String sql =
               "select goodsid,goodsname,lendUser,lendUserName,lendDept,lendDeptName,disposeUser,disposeUserName,lendTime,id,by2,by3 from " + tablename +
                " where goodsid='" + goodsid + "'" + " " +
                " And by1='" + typeId + "' " + sortname;

        String[][] value = queryRowAndCol(sql);
        if (value == null)
        {
            return new String[0][0];
        } else
        {
            return value;
        }
    }

    /*添加借出登记信息

      @param value[] :  value[0] :借用人id-借用部门id

                        value[1] :借用部门名称:借用人姓名

                        value[2] :经办人id-经办人姓名

                        value[3] :借用物品信息 $#@

                        value[4] :借出物品数量
     */
    public String addLenInfo(String[] value)
    {
        // Splitting value[0] on "-" gives the lender id at 0 and the dept id at 1. value[1] on ":"
        // gives the dept name at 0 and the lender name at 1, and value[2] on "-" gives the
        // handler's id and name. value[3] on "$#@" gives the goods id, the goods name and two
        // extra values stored in by2 and by3.
        String[] Lendid = Md5.split(value[0], "-");
        String[] LendName = Md5.split(value[1], ":");
        String[] disposeInfo = Md5.split(value[2], "-");
        String[] goodsInfo = Md5.splitOnly(value[3], "$#@");

        // One row is inserted per lent unit, each with an empty backTime marking it open and with
        // by1 set to typeId. lendcount 3 with next id 8 writes ids 8, 9 and 10 and returns
        // "8,9,10"; a count of 0 writes nothing and returns "".
        int lendcount = IncString.formatInt(value[4]);

        String tablename = tab.get("p_Goodslend", "runinfo");
        // The ids come from a single getNextId call and are incremented locally, rather than
        // re-reading max(id) for each row.
        int id = getNextId(tablename);
        String ids = "";
        for (int i = 0; i < lendcount; i++)
        {
            ids = ids + "," + id;
            String sql = "insert into " + tablename +
                         " (id,lendUser,lendUserName,lendDept,lendDeptName,disposeUser,disposeUserName,lendTime" +
                         ",goodsid,goodsname,backTime,by1,by2,by3)" +
                         " values" +
                         "('" + id + "','" + Lendid[0] + "','" + LendName[1] +
                         "'," +
                         "'" + Lendid[1] + "','" + LendName[0] + "'" +
                         ",'" + disposeInfo[0] + "','" + disposeInfo[1] + "','" +
                         currentDate + " " + currentTime + "','" +
                         goodsInfo[0] + "','" + goodsInfo[1] + "',''" +
                         ",'" + typeId + "','" + goodsInfo[2] + "','" +
                         goodsInfo[3] + "')";

            ExecSql(sql);
            id = id + 1;
        }

        if (ids.startsWith(","))
        {
            ids = ids.substring(1);
        }

        return ids;
    }

    /**
     * Sets goodscount of one goods row of the current type to the given text. Unlike the other
     * goods-table methods, it does not call ensureGoodsTable first.
     */
    public void updateLingyongcount(String goodsid, String count)
    {
        String tablename = tab.get("p_GoodsManager_" + typeId, "runinfo");
        String sql = "update " + tablename + " set goodscount='" + count +
                     "' where id='" + goodsid + "'";
        ExecSql(sql);
    }
    /**
     * 物品归还，将借用记录移入当年的借用表
     * @param backid
     */
    public void backGoods(String backid)
    {
    	// The three statements run in one transaction, in this order: stamp backTime on the open
    	// row, copy that row with SELECT * into the current year's table, then delete it from
    	// p_Goodslend. The copy must follow the stamp so the archived row carries its return time,
    	// and the delete must come last so the row still exists when it is copied.
    	Trans tr = new Trans (pool);
		tr.begin();
        //修改归还信息相应物品

        String tablename = tab.get("p_Goodslend", "runinfo");
        String sql = "update " + tablename + " set backTime='" +
                     currentDate + " " + currentTime + "' where id='" +
                     backid + "'";
        tr.addStmt(sql);
        
        String curryear = Md5.date("yyyy");
        // The yearly table is created before the transaction runs, outside it. SELECT * needs
        // p_Goodslend to have the same column count and order as the 17 columns that
        // ensureLendTable creates.
        ensureLendTable(curryear);
        sql ="INSERT INTO " + tab.get("p_Goodslend_" + curryear, "runinfo") 
        	+ " SELECT * FROM " 
        	+ tablename+" WHERE (id = '"+backid+"')";
        tr.addStmt(sql);
        
        sql="delete from " + tablename +" where id='"+backid+"'";
        tr.addStmt(sql);
        
    	tr.ExecTrans();
		// end() returns "success" when the transaction went through; any other text is logged as
		// an error, and the method returns normally either way.
		String str1 = tr.end();
		if (!(str1.equals("success"))) {
			Log.error(str1);
		}
    }

    /**
     *指定时间单位，返回该段区间，该区间为最近多长时间，例如最近7天。当然时间跨度随countdate而变化
     * 并返回一个开始时间 结束时间的格式为:2007-07-07
     */
    public String[] getStart_End_Date(String countdate, String dateName)
    {
        // Returns {start, end} as zero-padded yyyy-mm-dd strings, where end is today and start is
        // today minus count units. dateName "1" means days, "2" weeks of 7 days, "3" months of 30
        // days and "4" years of 365 days; any other dateName leaves start equal to today.
        // countdate must parse as an integer, or Integer.parseInt throws.
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH) + 1;
        int d = cal.get(Calendar.DATE);
        Calendar cal2 = Calendar.getInstance();
        cal2.set(y, m - 1, d);
        int y2 = cal2.get(Calendar.YEAR);
        int m2 = cal2.get(Calendar.MONTH) + 1;
        int d2 = cal2.get(Calendar.DATE);
        String zero1 = "";
        String zero2 = "";
        if (m2 < 10)
        {
            zero1 = "0";
        }
        if (d2 < 10)
        {
            zero2 = "0";
        }
        String date2 = y2 + "-" + zero1 + m2 + "-" + zero2 + d2;
        int count = Integer.parseInt(countdate);
        if (dateName.equals("1")) //天
        {
            // Subtracting from the day field can make it zero or negative. Calendar is lenient by
            // default, so set() rolls the value back across months and years; for example, day 5
            // minus 14 gives -9, which resolves to a day in the previous month.
            d = d - count;
        } else if (dateName.equals("2")) //周
        {
            int n = 7 * count;
            d = d - n;
        } else if (dateName.equals("3")) //月
        {
            int n = 30 * count;
            d = d - n;
        } else if (dateName.equals("4")) //年
        {
            int n = 365 * count;
            d = d - n;
        }
        cal.set(y, m - 1, d);
        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH) + 1;
        d = cal.get(Calendar.DATE);
        zero1 = "";
        zero2 = "";
        // Months and days below 10 get a leading "0", so month 7 day 3 prints as "-07-03", and the
        // strings compare correctly as text.
        if (m < 10)
        {
            zero1 = "0";
        }
        if (d < 10)
        {
            zero2 = "0";
        }
        String date1 = y + "-" + zero1 + m + "-" + zero2 + d;
        String[] dates = new String[] {date1, date2};
        // A count of 1 day means today only: both ends become today's date instead of running from
        // yesterday to today.
        if (count == 1 && dateName.equals("1"))
        {
            date1 = new Date(System.currentTimeMillis()).toString();
            dates[1] = date1;
            dates[0] = date1;
        }
        return dates;
    }

    /**
     * Runs getFieldInfo only for its side effects, which refresh fieldvalue, fieldname1 and the
     * saved configuration, and discards the returned map.
     */
    public void getchaxunInfo(int lsdeptid)
    {
        getFieldInfo(lsdeptid);


    }
    
    public MyHash getFieldInfo(int lsdeptid){
        MyHash mh = new MyHash();
        String t1 = "";
        t1 = tab.get("p_goodsType", "runinfo");
        String chaxunstr = getChaxunBy2(lsdeptid, typeId);

        String[] filtervalue = Md5.splitOnly(chaxunstr, "****");
        fieldvalue = "";
        fieldname1 = "";
        for (int i = 0; i < filtervalue.length; i++)
        {
            String[] temp = Md5.splitOnly(filtervalue[i], "@@@@"); //0:displayname 1:fieldname 2:显示的标志类型
            if (temp[2].equals("1"))
            {
                fieldvalue = fieldvalue + "," + temp[1];
                fieldname1 = fieldname1 + "@@@@" + temp[0];
            }
        }
        // Each kept entry added a leading separator, so the first comma (1 character) and the
        // first "@@@@" (4 characters) are cut off. When no entry was kept, both strings stay
        // empty.
        if (fieldvalue.length() > 0)
        {
            fieldvalue = fieldvalue.substring(1);
            fieldname1 = fieldname1.substring(4);
        }
        mh.set("fieldvalue",fieldvalue);
        mh.set("fieldname1",fieldname1);
        return mh;
    }
    /**
     * 
     * @param currpage  当前页面
     * @param goodsname 查询条件
     * @param len1		每页显示多少信息
     * @param writedeptid 部门id
     * @return 物品查询结果的html
     */
    public String getSelectGoodsList(int currpage, String goodsname,int len1,
                                     int writedeptid)
    {
        // The column choice comes from getFieldInfo, which also rewrites the type's saved
        // configuration. Its fieldname1 gives the header cells and fieldvalue the selected
        // columns, so headers and data columns line up by position.
        String t1 = tab.get("p_GoodsManager_" + typeId, "runinfo");
        String t2 = tab.get("p_goodsType", "runinfo");
       
        int lsdeptid = writedeptid;
        
        MyHash mh = getFieldInfo(lsdeptid);
        
        String[] f_fieldname = Md5.splitOnly(mh.get("fieldname1"), "@@@@"); 
        if (currpage < 1)
        {
            currpage = 1;
        }
        ensureGoodsTable(typeId);
        String title1 = "物品查询结果";
        StringBuffer szHTML = new StringBuffer();
        String sql = "";
        // Columns 0 to 2 are id, deptid and userid, and the chosen fields follow from column 3,
        // which is why data cells read msg[i][j + 3]. goodsname is appended verbatim as a filter
        // fragment, so it must be empty or start with a connector such as " and ".
        sql = "select id,deptid,userid" +
              (fieldvalue.length() > 0 ? "," + fieldvalue : "") +
              " from " + t1 + " where goodstypeid='" + typeId + "' " + goodsname + "";
        // The title names the dept and the type, both looked up through getName, and replaces the
        // default title set above.
        title1 = getName(lsdeptid+ "", 2) + "［ " + getName(typeId + "", 3) +
                " ］物品信息";
        if(deptWbList)
        {
         sql = sql +  " order by TabIndex desc" ;
        }
        String[][] msg = queryRowAndCol(sql);
        if (msg == null)
        {
            return "";
        }
        if (msg.length == 0)
        {
            return "";
        }
        // Paging uses the same arithmetic as getGoodsList: the row count divided by len1 and
        // rounded up, with a len1 of 0 or less meaning a single page.
        int Count = len1 > 0 ? len1 : msg.length;
        int len = msg.length;
        int PageCount = len / Count + 1;
        if (len % Count == 0)
        {
            PageCount--;
        }

        if (currpage > PageCount)
        {
            currpage = PageCount;
        }

        int begin = (currpage - 1) * Count;
        int end = begin + Count;
        if (end > len)
        {
            end = len;
        }
        

        szHTML.append(
                "<table width='100%' border='0' align='center' cellspacing='0' " +
                "cellpadding='1'><tr><td style='dispaly:none'  align='center' " +
                "bgcolor='#FFFFFF' >" + title1 + "</td></tr>" +
                "</table>");
        
        szHTML.append( "<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" " +
                "width=\"100%\" bordercolordark=\"#FFFFFF\"" +
                " bordercolorlight=\"#000000\" align=\"center\">");
        szHTML.append(
                "<tr><td colspan=5 align='left'><font style='font-size:12px'>" +
                "总共有找到" + len + "条物品信息</font></td>" +
                "<td align='right' colspan=2><font style='font-size:12px'>共" + PageCount +
                "页 当前第" + currpage + "页</font> " +
                "</td></tr></table>");
        szHTML.append("<table width='100%' border='0' align='center' cellspacing='1' " +
                "cellpadding='3' bgcolor='buttonface' > <tr height='30'> <td  " +
                "width='25'  class='td1' align='center' >序号</td>");
        for (int i = 0; i < f_fieldname.length; i++)
        {
            szHTML.append("<td  class='td1' align='center' >").append(f_fieldname[i]).
                    append("</td>");
        }

        int islingyong = IncString.formatInt(querySingleData(1,
                "select by1 from " + tab.get("p_goodstype", "runinfo") +
                " where  id='" + typeId + "'"));

        // The lend-count column exists only outside the reservation-based mode, matching the
        // per-row cell added below.
        if (islingyong != 1)
        {
            szHTML.append(
                    "<td  width='25' nowrap class='td1' align='center' >已借<br>数量</td>  ");
        }


        szHTML.append(
                "<td  width='25' nowrap class='td1' align='center' >预定<br>人数</td>  <td  width='25' " +
                "nowrap class='td1' align='center' >操作</td>  </tr>");
        String goodsid = "";
        String num = "";
        String t_num = "";
        String deptid = "";
        String yuding = "";
        String booknum = "";
        String t_booknum = "";
        for (int i = begin; i < end; i++)
        {
            goodsid = msg[i][0];
            deptid = msg[i][1];
            //查询借用数量
            num = querySingleData(1,
                                  "select count(goodsid) from " +
                                  tab.get("p_Goodslend", "runinfo") +
                                  " where goodsid='" + goodsid +
                                  "' And by1='" + typeId +
                                  "' And backTime='' ");
            // t_num and t_booknum keep the raw counts for the onclick arguments, while num and
            // booknum may be replaced by &nbsp; for display.
            t_num = num;
            if (num.equals("0"))
            {
                num = "&nbsp;";
            }
            // The reserve link passes goodsid and the mode flag to yuding.
            yuding =
                    "<a href='javascript:yuding(" + goodsid + ",\"" + islingyong +
                    "\")'><font style='color:blue'>预订</font>" +
                    "</a>";

            //查询预订数
            booknum = querySingleData(1,
                                      "select count(goodsid) from " +
                                      tab.get("p_bookgoods", "runinfo") +
                                      " where goodsid='" + goodsid +
                                      "' And by1='" + typeId + "'");
            t_booknum = booknum;
            if (booknum.equals("0"))
            {
                booknum = "&nbsp;";
            }

            szHTML.append("<tr  height='25'>" +
                    " <td  bgcolor='#FFFFFF' align='center' style='font" +
                    "-size:12px;word-wrap:break-word'>").
                    append(i + 1).append("</td>");
            // Adds one cell per chosen field, in the same order as the header cells above.
            for (int j = 0; j < f_fieldname.length; j++)
            {

                szHTML.append("<td  bgcolor='#FFFFFF' align='center' style='font-size:12" +
                              "px'>").append(msg[i][j + 3]).append("</td>");

            }
            if (islingyong != 1)
            {
                szHTML.append(
                        "<td  bgcolor='#FFFFFF' nowrap align='center' style='color:red" +
                        ";font-size:12px" +
                        ";word-wrap:break-word;cursor:hand' onclick='viewlendinfo(").
                        append(typeId).append(",").append(goodsid).append(",").
                        append(t_num).append(")'>").append(num).append(
                        "</td>");
            }
            
            szHTML.append(
                    "<td  bgcolor='#FFFFFF' nowrap align='center' style='color:red;" +
                    "font-size:12px;word-wrap:break-word;cursor:hand' onclick='viewbook" +
                    "info(").append(typeId).append(",").append(goodsid).append(",").
                    append(t_booknum).append(",\"").
                    append(islingyong).append("\")'>").
                    append(booknum).append("</td>").
                    append("<td  bgcolor='#FFFFFF' nowrap align='center' " +
                           "style='font-size:12px;word-wrap:break-word'>").
                    append(yuding).append("</td>").
                    append("</tr>");
           
            
            
        }


        // The footer spans the field count plus four: the serial column, the lend count, the
        // reservation count and the action column.
        szHTML.append("<tr bgcolor='#FFFFFF'><td colspan='" + (f_fieldname.length + 4) +
                      "'>" +
                      "<table width='100%'><tr>" +
                      "<td>" +
                      "<font style='font-size:12px'>每页显示<input type='text' " +
                      "size='2' class='text' value='").
                append(len1).append("' name='infocount' style='height:16px'/> 条信息</font>  " +
                                    "<input type=button  class='login' name=forward value='确定' " +
                                    "onClick='javascript:setpagecount()'>").
                append("</td>").
                append("<td align='right' >").append("&nbsp;").append("</td>").
                append("</TR></table>").append("</td></tr>").append(
                        "</table>");

        if (PageCount > 1)
        {
            szHTML.append(
                    "<table border='0' width='700' cellpadding='0' cellspacing='0" +
                    "'  align='center'><tr><td align='right'>");
            if (currpage > 1)
            {
                int n = currpage;
                szHTML.append(
                        "<input type='button'  name='back' value='上一页' class='lo" +
                        "gin' onClick=javascript:nextpage('").append(--n).append(
                        "')>");
            }
            if (currpage < PageCount)
            {
                szHTML.append(
                        "<input type='button' value='下一页' name='next' c" +
                        "lass='login' onClick=javascript:nextpage('").append(++
                        currpage).append("')>");
            }
            szHTML.append(
                    "<font style='font-size:12px'>跳转到 <input type='text' size='2' class='text' name='goPage' " +
                    "style='height:16px'/> 页</font>  <input type=button  class=" +
                    "'login' name=forward value='转 到' onClick='javascript:subm" +
                    "it2(").append(PageCount).append(")'></td>").append(
                    "</tr>").append("</table>");
        }
        return szHTML.toString();
    }

    /*增加、预订信息

      @param

      value[0] :物品id

      value[1] :预订数量

      value[2] :预订部门

      value[3] :预订人 信息

      value[4] :预订日期

      value[5] :预订时间

      value[6] :预订原因

      value[7] :备注 信息
     */
    public void addBookInfo(String[] value)
    {
        // Inserts the reservation with by1 set to typeId, then sets the goods row's TabIndex to
        // the current time. Because yyyy-MM-dd HH:mm:ss text sorts in time order, ordering by
        // TabIndex descending lists the most recently reserved goods first.
        String tablename = tab.get("p_bookgoods", "runinfo");
        String sql = "insert into " + tablename +
                "(id,goodsid,bookcount,bookdept,bookuser,bookDate,bookTime,bookuse,by1,by2) " +
                "values" +
                "('" + getNextId(tablename) + "','" +
                value[0] + "','" + value[1] + "','" + value[2] + "','" +
                value[3] + "','" + value[4] + "','" + value[5] + "','" +
                value[6] + "','" + typeId + "','" + value[7] + "')";

        ExecSql(sql);

        //修改物品表的最后操作时间

        tablename = tab.get("p_GoodsManager_" + typeId, "runInfo");
        String times= Md5.date("yyyy-MM-dd HH:mm:ss");
        sql = "update " + tablename + " set TabIndex='" +
              times + "' where id='" +
              value[0] + "'";
        ExecSql(sql);
    }
    /**
     * 清空物品列表的TabIndex字段
     */
    public void updateTabindex(String goodsid)
    {
    // Removes the TabIndex stamp that addBookInfo writes for one goods row.
    String tablename = tab.get("p_GoodsManager_" + typeId, "runInfo");
    String	sql = "update " + tablename + " set TabIndex=null where id='" +
    goodsid + "'";
    ExecSql(sql);
    }
    /*
     * 根据物品id获取该物品的预约信息
     *
     * @param goodsid :物品id
     * @param date	:  未使用
     *
     *
     */
    public String[][] getBookInfo(String goodsid, String date)
    {
        // Columns come back as count, dept, user, date, time, use, id and by2. Unlike
        // getGoodslendInfo, this returns the query result as is, without turning null into an
        // empty array.
        String tablename = tab.get("p_bookgoods", "runinfo");

        String sql = "";
        sql = "select bookcount,bookdept,bookuser,bookDate,bookTime,bookuse,id,by2 from " + tablename +
                " where goodsid='" +
                goodsid + "' And by1='" + typeId + "' ";

        return queryRowAndCol(sql);
    }

    /*删除预订信息

      @param id : 预约信息id
     */
    public void delBookInfo(String id)
    {
        // Deletes one reservation by its own id, whatever its goods or type.
        String tablename = tab.get("p_bookgoods", "runinfo");
        String sql = "delete from " + tablename + " where id='" + id + "'";

        ExecSql(sql);

    }

    /*修改预订的信息

      @param

      id:预订信息id

      count:修改的数量
     */
    public void updateBookInfo(String id, String count)
    {
        // Replaces the booked count of one reservation, stored as quoted text.
        String tablename = tab.get("p_bookgoods", "runinfo");
        String sql = "update " + tablename + " set bookcount='" + count +
                     "' where id='" + id + "'";
        ExecSql(sql);
    }

    /*根据id、类别名称等，到指定的表中检索 Name

      @param id : 指定表id

      @param type:  1 :  用户表  2:部门表  3:物品类型表

      @return
     */
    public String getName(String id, int type)
    {
        // Returns "" when no row matches or Name is null. getGoodsList uses type 3 for the type
        // name, and getSelectGoodsList uses types 2 and 3 for its title.
        String sql = "";
        if (type == 1)
        {
            //用户信息表
            sql = "select Name from " + tab.get("UserInfo", "runadmin") +
                  " where id ='" + id + "'";
        } else if (type == 2) //部门信息表
        {
            sql = "select Name from " + tab.get("DeptInfo", "runadmin") +
                  " where id ='" + id + "'";
        } else if (type == 3) //物品类型表
        {
            sql = "select Name from " + tab.get("p_goodsType", "runinfo") +
                  " where id ='" + id + "'";
        }
        String[] value = queryLine(sql);
        if (value == null)
        {
            return "";
        }
        if (value[0] == null)
        {
            return "";
        }

        return value[0];
    }

    //合并已保存的查询字段配置与当前视图的查询字段
    public String getChaxunBy2(int Deptid, String typeid)
    {

        // Entries have the form "display@@@@field@@@@flag" and are joined by "****". The saved by2
        // string supplies the flags, while the current view from ViewOP decides which fields exist
        // and what their display names are. When nothing is saved, the current view is used as is.
        String t2 = "";
        t2 = tab.get("p_goodsType", "runinfo");
        //查询已保存的查询字段配置
        String str = querySingleData("select by2 from " + t2 +
                                     " where id='" + typeid + "'");

        ViewOP vop = new ViewOP(pool);
        vop.getUserViewXMLforTable( -1, Deptid, typeid, "1");
        String str1 = vop.getChaXunStr();

        String t_str1 = "";
        if (str == null || str.equals(""))
        {
            str = str1;
        }
        // For each current entry, the saved entries are scanned for the same field name. A match
        // keeps the current display name with the saved flag; no match by the last saved entry
        // adds the entry with flag 0. Saved fields missing from the view are dropped. Example:
        // saved "A@@@@by10@@@@1" and current "A2@@@@by10@@@@0****B@@@@by11@@@@1" give
        // "A2@@@@by10@@@@1****B@@@@by11@@@@0".
        if (!str.equals(str1)) //当两个不等时需要对其进行比较显示出不同处
        {
            String[] newc = Md5.splitOnly(str1, "****"); //新权限
            String[] oldc = Md5.splitOnly(str, "****"); //旧权限
            for (int i = 0; i < newc.length; i++)
            {
                for (int j = 0; j < oldc.length; j++)
                {
                    String[] newss1 = Md5.splitOnly(newc[i], "@@@@");
                    String[] oldss2 = Md5.splitOnly(oldc[j], "@@@@");
                    if (!newss1[1].equals(oldss2[1]))
                    {
                        if (j == oldc.length - 1)
                        {
                            if (t_str1.length() == 0)
                            {
                                t_str1 = t_str1 + newss1[0] + "@@@@" + newss1[1] +
                                         "@@@@0";
                            } else
                            {
                                t_str1 = t_str1 + "****" + newss1[0] + "@@@@" +
                                         newss1[1] + "@@@@0";
                            }

                        }
                        continue;
                    }
                    if (t_str1.length() == 0)
                    {
                        t_str1 = t_str1 + newss1[0] + "@@@@" + newss1[1] +
                                 "@@@@" +
                                 oldss2[2];
                    } else
                    {
                        t_str1 = t_str1 + "****" + newss1[0] + "@@@@" +
                                 newss1[1] + "@@@@" + oldss2[2];
                    }

                    break;
                }
            }
            str = t_str1;
        }

        // The result is written back on every call, even when it is unchanged, so reading the
        // configuration also updates by2.
        updateChaxuBy2(typeid, str);

        return str;
    }

    //保存查询字段配置
    public void updateChaxuBy2(String typeid, String str)
    {
        String t2 = "";
        t2 = tab.get("p_goodsType", "runinfo");
        // Overwrites the type's by2 column with str as given.
        String sql = "update " + t2 + " set by2='" + str + "' where id='" +
                     typeid +
                     "'";
        ExecSql(sql);
    }

    /**
     * Creates p_GoodsManager_<typeid> only when ifExistsTab reports it missing, resolving the name
     * through tab.get like every query against it. Its columns match goodsFields in order, with id
     * as the primary key; by10 to by19 hold 50 characters, by20 to by29 hold 150 and by30 to by39
     * hold 350.
     */
    private void ensureGoodsTable(String typeid)
    {
        boolean bstate = ifExistsTab("p_GoodsManager_" + typeid, "runinfo");

        if (bstate)
        {
            return;
        }

        String tablename = tab.get("p_GoodsManager_" + typeid, "runinfo");

        String sql = "CREATE TABLE " + tablename + "( " +
                      "id int NOT NULL ,      " +
                      "goodstypeid int NULL , " +
                      "goodsname varchar (200)  NOT NULL , " +
                      "goodscount int NULL ,  " +
                      "description varchar (3000)  , " +
                      "deptid int NULL ,  " +
                      "userid int NULL ,  " +
                      "GoodsState int NULL ," +
                      "TabIndex varchar (50) ,  " +
                      "by10 varchar (50)  , " +
                      "by11 varchar (50)  , " +
                      "by12 varchar (50)  , " +
                      "by13 varchar (50)  , " +
                      "by14 varchar (50)  , " +
                      "by15 varchar (50)  , " +
                      "by16 varchar (50)  , " +
                      "by17 varchar (50)  , " +
                      "by18 varchar (50)  , " +
                      "by19 varchar (50)  , " +
                      "by20 varchar (150)  ," +
                      "by21 varchar (150)  ," +
                      "by22 varchar (150)  ," +
                      "by23 varchar (150)  ," +
                      "by24 varchar (150)  ," +
                      "by25 varchar (150)  ," +
                      "by26 varchar (150)  ," +
                      "by27 varchar (150)  ," +
                      "by28 varchar (150)  ," +
                      "by29 varchar (150)  ," +
                      "by30 varchar (350)  ," +
                      "by31 varchar (350)  ," +
                      "by32 varchar (350)  ," +
                      "by33 varchar (350)  ," +
                      "by34 varchar (350)  ," +
                      "by35 varchar (350)  ," +
                      "by36 varchar (350)  ," +
                      "by37 varchar (350)  ," +
                      "by38 varchar (350)  ," +
                      "by39 varchar (350)  ," +
                      "primary key (id)     " +
                      ") ";
        ExecSql(sql);
    }
    /**
     * 按照年份新增每年物品借用表表结构。 不存在创建表。
     */
    private void ensureLendTable(String year)
    {
        // Creates one year's lend table if it is missing, with 17 columns and no primary key.
        // backGoods fills it with SELECT * from p_Goodslend, so the two layouts must stay alike
        // column for column.
        boolean bstate = ifExistsTab("p_Goodslend_"+year, "runinfo");

        if (bstate){
            return;
        }

        String tablename = tab.get("p_Goodslend_" + year, "runinfo");

        String sql = "CREATE TABLE " + tablename + 
        		" ( " +
                      "id int NOT NULL , " +
                      "goodsid int NULL , " +
                      "goodsname varchar (200)  , " +
                      "lendUser int NULL ,  " +
                      "lendUserName varchar (50)  ," +
                      "lendDept int NULL , " +
                      "lendDeptName varchar (100)  , " +
                      "disposeUser int NULL , " +
                      "disposeUserName varchar (50)  ," +
                      "lendTime varchar (50)  , " +
                      "lendCount int NULL ," +
                      "backTime varchar (50)  ," +
                      "by1 varchar (200)  , " +
                      "by2 varchar (1000)  ," +
                      "by3 varchar (50)  ," +
                      "by4 varchar (50)  ," +
                      "by5 varchar (500)  " +
                      ") ";
        ExecSql(sql);
    }

    /**
     * Replaces & first so that the entities added by the later replacements are not escaped again.
     * "a<b & c" becomes "a&lt;b &amp; c", and null becomes "".
     */
    private String escapeHtml(String s)
    {
        if (s == null)
        {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Concatenates two row arrays. It returns the other array when either one is null, and returns
     * first when second is empty. The inner row arrays are shared rather than copied, since
     * System.arraycopy copies references.
     */
    private String[][] mergeRows(String[][] first, String[][] second)
    {
        if (first == null)
        {
            return second;
        }

        if (second == null)
        {
            return first;
        }

        if (second.length == 0)
        {
            return first;
        }

        int len1 = first.length;
        int len2 = second.length;

        String[][] msg = new String[len1 + len2][];

        System.arraycopy(first, 0, msg, 0, len1);

        System.arraycopy(second, 0, msg, len1, len2);

        return msg;
    }

    /**
     * Builds HTML table rows counting returned lends per goods name, user and dept for one type.
     * The counts come from every yearly lend table between the years of startDate and endDate. The
     * end date gets " 23:59:59" so that returns on that day match, and a non-empty goodsid narrows
     * the count to one goods.
     */
    public String getTjLendInfo(String startDate, String endDate, String typeid,
                                String goodsid)
    {
        StringBuffer returnStr = new StringBuffer();
        String[] sarry = Md5.split(startDate, "-");
        String[] earry = Md5.split(endDate, "-");
        int sy = IncString.formatInt(sarry[0]);
        int ey = IncString.formatInt(earry[0]);
        Properties tjpro = new Properties();
        for (int nd = sy; nd <= ey; nd++)
        {
            // Years with no lend table are skipped, so a range inside one year reads a single
            // table.
            if (ifExistsTab("p_Goodslend_" + nd, "runInfo"))
            {

                String sql =
                        "SELECT by1 AS Expr1, goodsname AS Expr2, lendUserName AS Expr3,"
                        + "lendDeptName AS Expr4, COUNT(id) AS Expr5 FROM "
                        +tab.get("p_Goodslend_"+ nd, "runInfo")
                        + " where  by1='" + typeid + "' And " +
                        " backTime between '" + startDate + "' And '" + endDate +
                        " 23:59:59' ";
                if (goodsid != null && goodsid.length() > 0)
                {
                    sql += " and goodsid='" + goodsid + "'";
                }
                sql += " GROUP BY by1, goodsname, lendUserName, lendDeptName";

                // A year whose grouped query returns null adds nothing to the groups.
                String[][] temp = queryRowAndCol(sql);
                if (temp == null)
                {
                    continue;
                }
                String tempGn = "";
                StringBuffer tempStr = new StringBuffer("");
                int goodrow = 0;
                for (int i = 0; i < temp.length; i++)
                {
                    String goodname = temp[i][1];

                    String[][] arry1 = null;
                    String[][] tempArry = new String[1][];
                    tempArry[0] = temp[i];
                    // Rows are grouped by goods name in a Properties map, each value a String[][]
                    // extended with IncString.copyArray. Rows with the same name from different
                    // years join the same group, so one user and dept pair can appear once per
                    // year.
                    Object obj = tjpro.get(goodname);
                    if (obj != null)
                    {
                        arry1 = (String[][])obj;
                        arry1 = IncString.copyArray(arry1, tempArry);
                    } else
                    {
                        arry1 = tempArry;
                    }
                    tjpro.put(goodname, arry1);
                }
            }
        }
        // Groups come out in the map's key order, not sorted. Each group writes its rows with the
        // goods name in a first cell spanning len rows, then a total row that adds up column 4
        // (the COUNT) through IncString.formatNull with 0 as the fallback. Rows (u1, d1, 3) and
        // (u2, d1, 2) give a two-row span and a total of 5.
        Object[] key = tjpro.keySet().toArray();
        for (int i = 0; i < key.length; i++)
        {
            Object obj = tjpro.get(key[i]);
            if (obj != null)
            {
                String[][] arry = (String[][])obj;
                int len = arry.length;
                int sum1 = 0;
                for (int j = 0; j < len; j++)
                {
                    returnStr.append("<tr>");
                    if (j == 0)
                    {
                        returnStr.append("<td rowspan='" + len + "'>" +
                                         arry[j][1] + "</td>");
                    }
                    returnStr.append("<td>" + arry[j][2] + "</td>");
                    returnStr.append("<td>" + arry[j][3] + "</td>");
                    returnStr.append("<td>" + arry[j][4] + "</td>");
                    returnStr.append("</tr>\r\n");
                    sum1 += IncString.formatNull(arry[j][4], 0);
                }

                // Every group stored above holds at least one row, so a total row is written for
                // each group.
                if (len > 0)
                {
                    returnStr.append("<tr>");
                    returnStr.append("<td ><font color=blue>总 计</font></td>");
                    returnStr.append("<td>&nbsp;</td>");
                    returnStr.append("<td>&nbsp;</td>");
                    returnStr.append("<td>&nbsp;<font color=blue>" + sum1 +
                                     "</font></td>");

                    returnStr.append("</tr>\r\n");
                }
            }
        }
        return returnStr.toString();
    }
    //该物品类型是否为领用模式
    public boolean isLingyong(String typeid){
        // True only when the given type's by1 reads as 1. getGoodsList and getSelectGoodsList
        // repeat this same test inline against the typeId field.
        int islingyong = IncString.formatInt(querySingleData(1,
                "select by1 from " + tab.get("p_goodstype", "runinfo") +
                " where  id='" + typeid + "'"));

       return (islingyong==1)?true:false;

    }
    
}
