/*
 * Builds a user's pending document list. buildWhereSql turns a user sign into a WHERE clause over
 * GWLIST. The sign is either a plain comma list or an XML document with extra include, exclude and
 * search filters. getGwList runs a paged query joined with sender and workflow names, and
 * getGwListXml renders those rows as GB2312 XML. It reads the page and row totals from the same op
 * after the list query has run. getWaitGwCout counts rows under the same filter, and Logon answers
 * a login with a small XML reply. The static forms take any BaseDataOP, and the instance forms
 * pass this.
 */
package com.hr.kgj;

import com.hr.gw.GWSearchResult;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.ExecJwsClient;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyXml;
import com.hr.util.tab;

import java.util.List;

import org.jdom.Element;

public class TaskAdmin extends BaseDataOP {
  public TaskAdmin(Object pool) {
    super(pool);
  }

  public String getGwListXml(int rows,int offset,String userSign){
    return getGwListXml(rows,offset,userSign,this);
  }




  /**
   * Each row becomes one document element whose identifier joins workflow id, document id, sort
   * number, year and actor id with colons. The row's title is decorated with values from
   * workflow-specific title columns.
   */
  public static String getGwListXml(int rows,int offset,String userSign,BaseDataOP op){
    String[][] array = getGwList(rows,offset,userSign,op);
    int pageSum = op.getPageSum();
    int rowSum = op.getRowSum();
    // A null result still yields a valid list element that carries only the totals.
    int len = array==null?0:array.length;
    StringBuffer xml = new StringBuffer();
    xml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
    xml.append("<公文列表 总页数=\"" + pageSum + "\" 总行数=\"" + rowSum + "\">");
    for(int i = 0; i < len; i++){
      int wfId  = IncString.formatInt(array[i][0]);
      String wfName = array[i][1];
      int gwId  = IncString.formatInt(array[i][2]);
      int gwYear = IncString.formatInt(array[i][3]);
      String gwSortnum = array[i][4];
      String title = array[i][5];
      // Keeps the undecorated title, because the title itself may be wrapped in HTML further down.
      final String subject = title;
      String sendName = array[i][6];
      String sendTime = array[i][7];
      String senderid = array[i][8];
      int actorid = IncString.formatInt(array[i][9]);

      actorid = SqlSet.getFormatUserId(actorid);
      // The value goes through Md5.formatDate twice, and the outer call yields the yyyy-MM-dd
      // HH:mm form used in the output.
      sendTime = Md5.formatDate(Md5.formatDate(sendTime, "yyyy年MM月dd日HH时mm分"),"yyyy-MM-dd HH:mm");

      // For workflow 3, document 120, sort number A7 and actor 15, the sign begins "3:120:A7:" and
      // ends ":15" with the year between. buildWhereSql later reads parts 1 and 2 of such a token.
      String gwSign = wfId + ":" + gwId  + ":" + gwSortnum + ":" + gwYear + ":" + actorid;
      GWSearchResult gwsearchresult = new GWSearchResult(wfId);
      String[][] titles = gwsearchresult.getTitlesArray();
      int cellsLen = titles==null? 0:titles.length;
      // Title column 0 is skipped, so extra info appears only when the workflow defines two or
      // more title columns.
      if(cellsLen > 1){
        List celllist = gwsearchresult.getCellsVal(op,gwId,gwYear);
        String otherTitleInfo = "";
        String value;
        for(int cell=1;cell<cellsLen;cell++){
          // celllist is read by the same index as titles, so both must line up column for column.
          value = (String)celllist.get(cell);
          if(value != null && !value.trim().equals(""))
          otherTitleInfo += titles[cell][0]+"：<font color='#804040'>"+value+"</font>；";
        }
        // The title is wrapped in the two divs only when at least one extra value was non-blank.
        if(!otherTitleInfo.equals("")){
          title = "<div align='left'>"+title+"</div><div align='right' style='font-size:12px'>"+otherTitleInfo+"</div>";
        }
      }
      xml.append("<公文 标识符=\"" + gwSign + "\" 回写标识=\"0\">");
      // Title and subject go in CDATA so their HTML survives, while sender and workflow names are
      // escaped instead.
      xml.append("<标题><![CDATA["+title+"]]></标题>");
      xml.append("<主题><![CDATA["+subject+"]]></主题>");
      xml.append("<发送人>"+EmailToXMLDBImpl.escapeXml(sendName)+"</发送人>");
      xml.append("<发送时间>"+sendTime+"</发送时间>");
      xml.append("<文件类型>"+EmailToXMLDBImpl.escapeXml(wfName)+"</文件类型>");
      xml.append("</公文>");
    }
    xml.append("</公文列表>");
    return xml.toString();
  }


  public String[][] getGwList(int rows,int offset,String userSign){
    return getGwList(rows,offset,userSign,this);
  }


  /**
   * Uses the same joins and WHERE clause as getGwList, so the count matches the list's rows. An
   * empty query result becomes 0.
   */
  public static int getWaitGwCout(String userSign,BaseDataOP op){
    String sql = "select count(gw.id) from GWLIST gw join(select id,name from "+
                 tab.get("UserInfo", "RunAdmin") +
                 ") u on u.id=gw.senderid"+
                 " join(select id,name from workflow) w on w.id=gw.workflowid"+
                 " where "+buildWhereSql(userSign,op);
    return IncString.formatNull(op.querySingleData(sql),0);
  }

  // doubles single quotes so a value can be placed inside a quoted SQL literal
  private static String escapeSql(String s){
    return s==null?null:s.replace("'", "''");
  }

  /**
   * The match ignores case. A null column array matches nothing, so every search key then becomes
   * a no-match clause.
   */
  private static boolean isColumn(String[] columns,String name){
    for(int i=0;columns!=null && i<columns.length;i++){
      if(columns[i].equalsIgnoreCase(name)) return true;
    }
    return false;
  }

  /**
   * Clauses combine in this order: the actor filter is ORed with the included documents, then
   * ANDed with the excluded ids, then the search conditions are appended. If neither of the first
   * three produces a clause, the result is "1>2" and the search conditions are dropped.
   */
  private static String buildWhereSql(String userSignstr,BaseDataOP op){
    String userSign = null;
    String containgw = null;
    String notcontaingw = null;
    String wheresql = null;
    String searchSql = "";

    // Input that starts with "<" is read as XML with userSign, containgw, notcontaingw and
    // searchCondition under root. Anything else is taken as the user sign itself.
    if(userSignstr.startsWith("<")){
      MyXml myxmlop = new MyXml(userSignstr, "UTF-8");
      userSign = myxmlop.getNodeInfo("root/userSign", "");
      containgw = myxmlop.getNodeInfo("root/containgw","");
      notcontaingw = myxmlop.getNodeInfo("root/notcontaingw","");

      //<searchCondition>
      //<condition key='workflowid'>=(-3)</condition>
      //<condition key='title'>like ('%xxxx%','%aaa%')</condition>
      //</searchCondition>
      try{
        // Any exception while reading conditions is caught, and searchSql keeps whatever was built
        // before it.
        Element searchConditionEl = myxmlop.getCurrentEl("root/searchCondition");
        if(searchConditionEl!=null){
          List conditionList = searchConditionEl.getChildren("condition");
          int size = conditionList==null?0:conditionList.size();
          // Column names are read only when conditions exist, using a query whose filter returns
          // no rows.
          String[] columns = size>0?op.queryColumnNames("select * from GWLIST where 1>2"):null;
          for(int i=0;i<size;i++){
            Element conditionEl = (Element)conditionList.get(i);
            String key = conditionEl.getAttributeValue("key");
            // The text follows the column as written. Key title with text like '%x%' gives " and
            // gw.title like '%x%'".
            String value = conditionEl.getTextTrim();
            // the key must be a column of GWLIST; any other matches nothing
            searchSql += isColumn(columns,key)?" and gw."+key+" "+value:" and 1>2";
          }
        }
      }catch(Exception ex){}
    }else{
      userSign = userSignstr;
    }
    if(userSign!=null && !userSign.equals("")){

      ManagerOfDept manager = new ManagerOfDept(op.getCurPool());
      // Each comma-separated entry is either a numeric user id or an email address.
      String[] temparry = Md5.split(userSign, ",");
      String actorids = null;
      for(int i=0;i<temparry.length;i++){
        int userId = IncString.formatInt(temparry[i]);
        //适用于用户邮箱名称作为标识
        if(userId==-1){
          // formatInt returns -1 for non-numeric entries, so those are looked up by email.
          userId = IncString.formatInt(op.querySingleData("select id from "+tab.get("UserInfo", "RunAdmin")+" where email='"+escapeSql(temparry[i])+"'"));
        }
        // Ids above 10000 expand to the department ids from queryManagerDeptIdStr, and ids from 2
        // to 10000 are used as they are. Ids of 1 or below are skipped, which includes failed
        // email lookups. For example, "5,20001" gives "5," followed by the manager ids of 20001.
        if(userId>10000){
          String managerdeptids = manager.queryManagerDeptIdStr(userId);
          actorids = actorids==null?managerdeptids:actorids+","+managerdeptids;
        }else if(userId>1){
          actorids = actorids==null?String.valueOf(userId):actorids+","+userId;
        }
      }
      // With no usable id there is no actor clause.
      if(actorids!=null){
      wheresql = "gw.actorid in("+actorids+")";
      }
    }
    // Tokens use the list identifier's colon layout, and only the document id and sort number are
    // taken. "3:120:A7:..." becomes "(gw.id=120 and sortnum='A7')". Being ORed with the actor
    // clause, these documents appear whatever their actor.
    if(containgw!=null && !containgw.equals("")){
      String[] temp = Md5.split(containgw,",");
      String[] gwinfo;
      String gwId,gwSortnum;
      String gwFilter=null;
      for(int i=0;i<temp.length;i++){
        gwinfo = Md5.split(temp[i],":");
        gwId = String.valueOf(IncString.formatInt(gwinfo[1]));
        gwSortnum = "'"+escapeSql(gwinfo[2])+"'";
        if(gwFilter==null){
          gwFilter = "(gw.id="+gwId+" and sortnum="+gwSortnum+")";
        }else{
          gwFilter = gwFilter+" or (gw.id="+gwId+" and sortnum="+gwSortnum+")";
        }
      }
      if(wheresql!=null){
        wheresql = "("+wheresql+" or "+gwFilter+")";
      }else{
        wheresql = "("+gwFilter+")";
      }
    }
    // Exclusions match on document id alone and are ANDed after the include clause, outside its
    // parentheses.
    if(notcontaingw!=null && !notcontaingw.equals("")){
      String[] temp = Md5.split(notcontaingw,",");
      String[] gwinfo;
      String gwId,gwSortnum;
      String gwIdFilter=null;
      for(int i=0;i<temp.length;i++){
        gwinfo = Md5.split(temp[i],":");
        gwId = String.valueOf(IncString.formatInt(gwinfo[1]));
        gwSortnum = gwinfo[2];
        if(gwIdFilter==null){
          gwIdFilter = gwId;
        }else{
          gwIdFilter = gwIdFilter+","+gwId;
        }
      }
      if(wheresql!=null){
        wheresql = ""+wheresql+" and gw.id not in("+gwIdFilter+")";
      }else{
        wheresql = "gw.id not in("+gwIdFilter+")";
      }
    }

    wheresql = wheresql==null?"1>2":wheresql+searchSql;
    return wheresql;
  }

  /**
   * The field order here fixes the array indexes that getGwListXml reads, from 0 for workflow id
   * to 9 for actor id. Rows come newest first, paged on gw.id.
   */
  public static String[][] getGwList(int rows,int offset,String userSign,BaseDataOP op){
    String tabnames = "GWLIST gw join(select id,name from "+
                      tab.get("UserInfo", "RunAdmin") +
                      ") u on u.id=gw.senderid"+
                      " join(select id,name from workflow) w on w.id=gw.workflowid";
    String wheresql = " where "+buildWhereSql(userSign,op);

    String orderby = " order by gw.sendtime desc";
    String fieldNames = "gw.workflowid,w.name,gw.id,gw.year,gw.sortnum,gw.title,u.name,gw.sendtime,gw.senderid,gw.actorid";
    return op.queryRowAndCol(rows,offset,fieldNames,"gw.id",tabnames,wheresql,orderby);
  }


  /**
   * Returns null when no user matches the email and key, or when the id parses as negative.
   * Otherwise it returns XML with the name and id.
   */
  public String Logon(String user,String pwd){
    String sql = "select id,name from "+ tab.get("UserInfo", "RunAdmin") +
                 " where email='"+escapeSql(user)+"' and privatekey='"+escapeSql(pwd)+"'";
    String[] arr = queryLine(sql);
    if(arr==null)return null;
    int id = IncString.formatInt(arr[0]);
    String cname = arr[1];
    if(id<0)return null;
    return "<?xml version=\"1.0\" encoding=\"gb2312\" ?><root><cname>"+cname+"</cname>"+"<userid>"+id+"</userid></root>";
  }

  //测试用
  public static void testService(String gwSign){
    ExecJwsClient ec = new ExecJwsClient();
    ec.Http = "http://oa.example:8000/Ora/MobileWork.jws?wsdl";
    Object[] objs = new Object[3];
    objs[0] = new Integer("10");
    objs[1]= new Integer("1");
    objs[2]= new Integer("10006");
    String info = "";
  }

  public static void main(String[] args) throws Exception {
  }

}
