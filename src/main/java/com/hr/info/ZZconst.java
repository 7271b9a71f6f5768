/*
 * Holds fixed settings and queries for one publication, whose records carry infoscope ',55,' in
 * the info table. The getters return constants. getLxfs, getqkDate, getmzzazhilm and getSign read
 * rows of that scope through InfoAdmin.getAllInfoArry, filtering on by9 (the issue, per the code
 * comments), by6 (the column) and by10 (a sign). setZZScope and updateZZInfo write back to the
 * table from tab.get("infoList","RunInfo") through the caller's BaseDataOP.
 */
package com.hr.info;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyList;
import com.hr.util.tab;

import java.util.ArrayList;

public class ZZconst{

  /**
   * getLxfs fills this with the content of the matched contact record and leaves it unchanged when
   * nothing matches.
   */
  public String lxfsContent="";
  public int getMaxInfo(){
    return 100;
  }
  
  
  /**
   * Every scope filter and setZZScope wrap this id in commas, as ',55,'.
   */
  public int getID(){
    return 55;
  }
  
  
  public String getName(){
    return "空管报";
  }
  
  
  public String getInfoVar(){
    return "信息";
  }
  
  
  public String getZZmc(){
    return "空管报";
  }
  
  
  public String[] getVar(){
    return new String[]{"卷首","寄语","投稿中心","联系方式"};
  }
  
  //联系方式
  public String getLxfs(Object pool){
    InfoAdmin iA=new InfoAdmin(pool);
    int returnInt=-1;
    String nIDsign=null;
    ZZconst zz=new ZZconst();
    String whereSql=" where infoscope=',"+zz.getID()+",' "+" and by10='联系方式' ";
    // Asks for one row only, ordered by by7 and then by publishdate descending.
    String [][]info=iA.getAllInfoArry(1,1,whereSql,"order by by7,publishdate desc","id,content");
    try {
        if (info != null) {
            returnInt=IncString.formatInt(info[0][0]);

            // Reads a third column beyond the requested id and content. The result is
            // '<index>-<id>' only when id > 0 and index >= 0; for example, index 0 and id 42 give
            // '0-42'.
            int tabindexCur=IncString.formatInt(info[0][2]);
            if (returnInt>0 && tabindexCur>=0){
              nIDsign=tabindexCur+"-"+returnInt;
              lxfsContent=IncString.formatNull(info[0][1]);
            }
        }
    }
    catch (Exception ex) {
    }
    // Null when no row matches, when the checks fail or when any exception is thrown.
    return nIDsign;
  }



  //应设置该资讯所属的资讯归属
  public void setZZScope(int nID,BaseDataOP op){
    // Replaces any earlier scope, so the record belongs only to this publication.
    String sql="update "+tab.get("infoList","RunInfo")+" set infoscope=',"
  +getID()+",' where id='"
  +nID+"'";
    op.ExecSql(sql);
  }
  //应设置该资讯所属的值集信息
  public void updateZZInfo(MyList listArr,int nID,BaseDataOP op){
    String [][]arr=listArr.getArr();
    if (arr==null) return;
    String SQL="";
    for (int i=0;i<arr.length;i++){
      String field=arr[i][0];
      String val=arr[i][1];
      // Single quotes are doubled so each value stays inside its SQL literal; field names are used
      // as given.
      val=IncString.str_Replace(val,"'","''");
      // Builds a comma-separated assignment list; for example, pairs (by9,x1) and (by6,a'b) give
      // by9='x1',by6='a''b'.
      if (SQL.equals("")){
        SQL=field+"='"+val+"'";
      }
      else{
        SQL=SQL+","+field+"='"+val+"'";
      }
    }
    // No statement is run when the list has no pairs.
    if (!SQL.equals("")){
      String sql="update "+tab.get("infoList","RunInfo")+" set "
      +SQL+" where id='"+nID+"'";
      op.ExecSql(sql);
    }
  }




  public String[][] getInfoList(String qkdate,InfoAdmin iA){
    return null;
  }



  public static void main(String[] args){
    new ZZconst();

  }


  public ArrayList getqkDate(InfoAdmin iA) {
        //返回刊期表

        String [][]arry=iA.getAllInfoArry(500,1,"where infoscope=',"+this.getID()+",'","order by by9 desc","distinct(by9)");
        // Holds up to 500 distinct by9 values, newest first, skipping blank and repeated ones. The
        // list is empty when nothing matches.
        ArrayList li=new ArrayList();
        if (arry==null) return li;
        for (int i=0;i<arry.length;i++){
          if (arry[i][0].trim().equals(""))continue;
          if (!li.contains(arry[i][0])){
            li.add(arry[i][0]);
          }
        }
        return li;
  }

  public ArrayList getmzzazhilm(String kanhao,InfoAdmin iA){
    //返回某个刊号下的栏目
      String [][]arry=iA.getAllInfoArry(100,1,"where infoscope=',"+this.getID()+",' and by9='"+String.valueOf(kanhao).replace("'","''")+"'","","distinct(by6)");
      // Holds up to 100 distinct by6 values for the given by9 value, skipping blank and repeated
      // ones.
      ArrayList li=new ArrayList();
      if (arry==null) return li;
      for (int i=0;i<arry.length;i++){
        if (arry[i][0].trim().equals(""))continue;
        if (!li.contains(arry[i][0])){
          li.add(arry[i][0]);
        }
      }
      return li;
  }




  //取某期中指定标识的内容
  public String getSign(String signName,String qkdate,InfoAdmin iA){
    // Only the first matching row is read, and quotes in both arguments are doubled before use.
    String [][]arry=iA.getAllInfoArry(1,1,"where infoscope=',"+this.getID()+",' and by10='"+String.valueOf(signName).replace("'","''")+"' and by9='"+String.valueOf(qkdate).replace("'","''")+"'","","content");
    // Empty text when no record has this sign in this issue.
    if (arry==null){
      return "";
    }
    return arry[0][0];
  }















}
