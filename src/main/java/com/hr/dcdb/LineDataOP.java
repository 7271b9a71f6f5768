/*
 * Supplies a fixed column table for each view type and turns a fetched row into a MyHash keyed by
 * column key. The constructor picks the table. getFields joins it into a select list, so fetched
 * row arrays line up position for position with the table, and getLineHashVal reads them back by
 * index. getLineHashVal also writes per-row markup into the display-html cell of the subject or
 * title column. The shared array therefore changes on every call and holds only the latest row's
 * markup. The static overload builds a hash from an explicit comma-separated key list instead.
 */
package com.hr.dcdb;

import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

class LineDataOP
{
  private int counter = 0;

  /**
   * Stays null for view types without a case, so getLineHashVal and getFields then throw
   * NullPointerException.
   */
  private String fieldArry[][] = null;

  /**
   * Picks both the column table and the per-row markup built in getLineHashVal.
   */
  private int viewType = 0;
  
  public LineDataOP(int viewtype)
  {
    viewType = viewtype;
    initFields();
  }

  // each row: field key, caption, shown ("1"), width, display html, select expression
  private void initFields()
  {
    // A nonempty sixth entry is used by getFields in place of the key, and the shown flag "1"
    // makes DisplayFormat render the column.
    switch(viewType){
        case  1:
              fieldArry = new String[][]{
                                              {"id","信息id","0","0","",""},
                                              {"subject","督办事由","1","70%","",""},
                                              {"addDate","下达时间","1","15%","",""},
                                              {"source","督查来源","0","","",""},
                                              {"userid","用户标识","0","","",""},
                                              {"userid","拟稿人","1","15%","","(select name from "+ tab.get("userinfo","runadmin")+" u where  u.id=userid)"+"as username"},

                                              {"fjname","通知正文","0","","",
                                                "(select savename from "+ tab.get("DcdbInfofj","runinfo") + " where parentid=id" + " and flag=1)"+"as fjname"
                                              },
                                              {"filename","通知文件","0","","",
                                                "(select filename from "+ tab.get("DcdbInfofj","runinfo")+" where parentid=id" +" and flag=1)"+"as filename"
                                              }

                                        };
        break;

        case  2:
        case  3:
      case  102:
      case  103:
      case  104:
      case  105:
      case  106:
      case  107:
      case  108:
              // View types 2, 3 and 102 to 108 share this table, which selects from the gw alias.
              fieldArry = new String[][]{
                                              {"id","信息组id","0","0","","gw.id as id"},
                                              {"year","公文年度","0","0","","gw.year as year"},
                                              {"title","主  题","1","45%","","gw.title as title"},
                                              {"username","发送人","1","10%","","(select name from "+ tab.get("userinfo","runadmin")+" where id=senderid ) as username"},
                                              {"sendtime","发送时间","1","20%","","gw.sendtime as sendtime"},
                                              {"taskname","任务名称","1","10%","","(select name from task where workflowid=gw.workflowid and id=gw.currenttaskid) as taskname"},
                                              {"workflowname","待办类型","1","10%","","(select name from WORKFLOW where id=gw.workflowid) as workflowname"}
                                        };
        break;
        
        case  4:
              // The display widths of most visible columns are plain numbers instead of
              // percentages.
              fieldArry = new String[][]{
                                              {"id","督办单位标识符","0","0","",""},
                                              {"dcid","督办id","0","","",""},
                                              {"deptid","单位id","0","","",""},
                                              {"subject","单位名称","1","350","","deptname as subject"},
                                              {"flag","督办状态","1","120","",""},
                                              {"adddate","督办下达时间","1","130","",""},
                                              {"feedbackDate","督办反馈时间","1","100","",""},
                                               
                                              {"dbsubject","督办事由","0","35%","","(select subject from "+ tab.get("DcdbInfo","runinfo") +" where id=dcid) as dbsubject"}
                                        };
        break;

        case  5:
              fieldArry = new String[][]{
                                              {"id","督办单位标识符","0","0","",""},
                                              {"dcid","督办id","0","","",""},
                                              {"deptid","单位id","0","","",""},                                              
                                              {"subject","督办通知名称","1","45%","","(select subject from "+ tab.get("dcdbInfo","runinfo") +" where id=dcid)"+"as subject"},
                                              {"flag","督办状态","1","20%","",""},
                                              {"adddate","督办下达时间","1","15%","",""}
                                        };
        break;
        case  6:
              fieldArry = new String[][]{
                                              {"id","督办单位标识符","0","0","",""},
                                              {"dcid","督办id","0","","",""},
                                              {"deptid","单位id","0","","",""},                                              
                                              {"subject","督办通知名称","1","45%","","(select subject from "+ tab.get("dcdbInfo","runinfo") +" where id=dcid)"+"as subject"},
                                              {"adddate","督办下达时间","1","15%","",""},
                                              {"feedbackDate","督办反馈时间","1","15%","",""}
                                        };
        break;
    }
  }

public String[][] getFieldArry(){
   return fieldArry;
}

/***
*   构建显示MyHash
*/
  public MyHash getLineHashVal(String v[])
  {
    MyHash hash = new MyHash();
    
    // Holds the index of the last column keyed subject or title, case-insensitively; -1 means no
    // such column and no markup is written.
    int subjectcol = -1;
    int flag = -1;
    
    for(int i = 0; i < fieldArry.length; i++)
    {
      String key = fieldArry[i][0];
      // v must have at least as many entries as fieldArry, or an ArrayIndexOutOfBoundsException is
      // thrown.
      String val = v[i];
      
      // The numeric state is kept in flag for the view 4 branch, while the hash stores the display
      // name from DcDbOP.getStateCname. Without a flag column, flag stays -1.
      if(key.equalsIgnoreCase("flag"))
      {
            flag = IncString.formatInt(val);
            val = DcDbOP.getStateCname(flag);
      }
      
      if(key.equalsIgnoreCase("subject"))
         subjectcol =i;
      else if(key.equalsIgnoreCase("title"))
         subjectcol =i;

      hash.set(key,val);
    }

    switch(viewType){
        case  1:
                  // The span carries filename and savename attributes that downfj receives through
                  // this.
                  if(subjectcol>=0){
                    String fjname = hash.get("fjname");
                    String filename = hash.get("filename");
                    fieldArry[subjectcol][4] =  "<span style='cursor:hand' filename='"+ escapeHtml(filename) +"' savename='"+ escapeHtml(fjname) + "' onclick='downfj(this)'><U>" +
                                                            escapeHtml(hash.get("subject"))+ "</U></span>";
                  }
        break;
        case  2:
        case  3:
      case  102:
      case  103:
      case  104:
      case  105:
      case  106:
      case  107:
      case  108:
                if(subjectcol>=0){
                    String titlestr=hash.get("title");
                    // An empty title is replaced by a fixed placeholder before escaping.
                    if(titlestr.equals(""))
                    	titlestr="无主题";
                    // year and id are passed as the two arguments of parent.showdaibankanwubody.
                    fieldArry[subjectcol][4] =  "<span style='cursor:hand' onclick='parent.showdaibankanwubody("+ hash.get("year") +"," + hash.get("id") +")'><U>" +
                                                                 escapeHtml(titlestr) + "</U></span>";
                }
        break;
        case  4:
                if(subjectcol>=0){
                	// Only rows whose state equals DcDbOP.feedbackdb get a checkbox and a link.
                	// The checkbox value joins id, deptid and dcid with colons, for example
                	// "7:3:12". Other rows get a red mark followed by the plain escaped name.
                	if(flag==DcDbOP.feedbackdb)
                	{
                		String attrs = " id='" + hash.get("id") +"' deptid='"+ hash.get("deptid")+"' dcid='" + hash.get("dcid") + "'";
                		fieldArry[subjectcol][4] ="<input type='checkbox' id='nibaninfo' name='nibaninfo' value='" + hash.get("id") +":"+ hash.get("deptid") +":"+ hash.get("dcid") + "'>";
                        fieldArry[subjectcol][4] += "<span "+attrs+" style='cursor:hand' onclick='showdcdbinfo(this)'><U>"+ escapeHtml(hash.get("subject"))  +"</U></span>";                    	
                    }else{
                    	fieldArry[subjectcol][4] ="<b><font color='red'>  × </font></b>";
                    	fieldArry[subjectcol][4] +=escapeHtml(hash.get("subject"));
                    }
                }
        break;
        case  5:
        case  6:
                // Views 5 and 6 always link the subject, and showdcdbinfo reads id, deptid and
                // dcid from the span's attributes.
                if(subjectcol>=0){
                    String attrs = " id='" + hash.get("id") +"' deptid='"+ hash.get("deptid")+"' dcid='" + hash.get("dcid") + "'";
                    fieldArry[subjectcol][4] = "<span "+attrs+" style='cursor:hand' onclick='showdcdbinfo(this)'><U>"+ escapeHtml(hash.get("subject"))  +"</U></span>";
                }
        break;
    }
    return hash;
  }

  private static String escapeHtml(String s)
  {
    // Same replacement as in DisplayFormat; null comes back as null.
    if(s == null)
      return null;
    StringBuilder sb = new StringBuilder(s.length());
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch(c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /***
  *   构建个性化MyHash
  */
  public static MyHash getLineHashVal(String fields,String v[])
  {
      MyHash hash = new MyHash();
      // The i-th key gets v[i], and a null value is passed through IncString.formatNull. For
      // example, "id,name" with {"5", null} maps id to "5". v must have at least as many entries
      // as there are keys.
      String temp[] = Md5.split(fields,",");

      for(int i=0;i<temp.length;i++){
            String key = temp[i];
            String val = IncString.formatNull(v[i]);
            hash.set(key,val);
      }
      
      return hash;
  }

  
/***
*   获取查询的字段
*   @return String fields
*/
  public String getFields(){
      // Joins the entries with commas, using the select expression where one is given and
      // otherwise the bare key. Example: view 5 yields id, dcid, deptid, the subject subquery,
      // flag and adddate in that order, matching the indexes getLineHashVal reads.
      String fields="";
      for(int i =0;i<fieldArry.length;i++){
                fields+=(i==0?"":",");
             if(!fieldArry[i][5].equals("")){
                fields +=  fieldArry[i][5];
             }else{
                fields+=fieldArry[i][0];
             }
      }

      return fields;
  }

}
