/*
 * Stores info records and their review trail. The info table name comes from
 * tab.get(infoTab,"RunInfo"). The trail lives in InfoAuditStep, whose columns the InfoAuditStep
 * array defines and which is created on demand. saveInfo inserts or updates a record and writes
 * its content CLOB. Then, by the isSubmit request value, it appends one audit row and moves the
 * record's step, currflow (level) and currflag (state). getAuditListInfo reads that trail back in
 * step order; other methods fetch or delete one record, collect descendant item ids and store
 * uploaded attachments.
 */
package com.hr.infoFlow;

import com.hr.basic.Parm;
import com.hr.info.InfoAdmin;
import com.hr.oa.SqlSet;
import com.hr.table.Constants;
import com.hr.util.FupLoadBase;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InfoListOP extends HrDB{
  /**
   * Each row gives a column name, type, length and two more settings passed to
   * Constants.BuildCreateTabSql. getAuditListInfo maps select * results by this order, so the
   * table's column order must match it.
   */
  public String[][] InfoAuditStep={
          {"infoid",Constants.fieldTypeNumber,"9","0","0"},
          {"step",Constants.fieldTypeNumber,"9","1","0"},
          {"floor",Constants.fieldTypeNumber,"9","1","0"},
          {"senduser",Constants.fieldTypeNumber,"9","1","0"},
          {"sendusername","varchar","50","1","0"},
          {"sendtime","varchar","30","1","0"},
          {"actionname","varchar","30","1","0"},
          {"actiontype",Constants.fieldTypeNumber,"9","1","0"},
          {"advicestr","varchar","2000","1","0"},

  };
  public InfoListOP(Object pool){
    super(pool);
  }

  /**
   * Creates the table only when ifExistsTab reports it missing, so it can be called before every
   * write.
   */
  private void createAuditTable(){
    if (!ifExistsTab("InfoAuditStep")){
      String sql=Constants.BuildCreateTabSql("InfoAuditStep",InfoAuditStep);
      this.ExecSql(sql);
    }
  }
  public List getAuditListInfo(int infoid){
    List res=new ArrayList();
    String sql="select * from InfoAuditStep where infoid="+infoid+" order by step";
    String[][] values=null;
    // A failing first query is taken to mean the table is missing. The table is then created and
    // the query retried with queryRowAndCol, which is outside the try.
    try{
      values=this.myRC(sql);
    }catch(Exception ex){
      createAuditTable();
      values=this.queryRowAndCol(sql);
    }
    // No rows give an empty list; each row becomes a MyHash keyed by the InfoAuditStep column
    // names.
    int valuesLen=values==null?0:values.length;
    for(int r=0;r<valuesLen;r++){
      MyHash hash=new MyHash();
      for(int i=0;i<InfoAuditStep.length;i++){
        hash.setIgnoreCase(InfoAuditStep[i][0],values[r][i]);
      }
      res.add(hash);
    }
    return res;
  }
  /**
   * Key passed to tab.get to resolve the info table. setInfoTab switches getInfo, deleteInfo and
   * saveInfo to another table.
   */
  private String infoTab="InfoList";
  public void setInfoTab(String info_tab){
    this.infoTab=info_tab;
  }

  public MyHash getInfo(int infoid){
    String tablename=tab.get(infoTab,"RunInfo");
    MyHash hash=new MyHash();
    String sql="select * from "+tablename+" where id="+infoid;
    // Pairs the column names and values of the single row with this id by position, with values
    // passed through IncString.formatNull.
    String colname[]=this.queryColumnNames(sql);
    String colvals[]=this.queryLine(sql);
    for(int i=0;i<colvals.length;i++){
      hash.setIgnoreCase(colname[i],IncString.formatNull(colvals[i]));
    }
    return hash;
  }
  /**
   * Lists all descendants of parentid in sysinfo, depth first: each child id is followed by its
   * own descendants when its childcount is above zero. For example, parent 1 with children 2 and
   * 3, where 2 has child 5, gives "2,5,3". Returns null when parentid has no children.
   */
  public String getChildItemIds(int parentid){
    String sql="select sys1.id,sys2.childcount from sysinfo sys1 left join"+
               "(select superior_id,count(id) as childcount from sysinfo  group by superior_id)sys2"+
               " on sys2.superior_id=sys1.id where sys1.superior_id="+parentid;
    String vals[][]=this.queryRowAndCol(sql);
    int len=vals==null?0:vals.length;
    String ids=null;
    for(int i=0;i<len;i++){
      int itemid=IncString.formatInt(vals[i][0]);
      int childcount=IncString.formatInt(vals[i][1]);
      if(ids==null){
        ids=String.valueOf(itemid);
      }else{
        ids+=","+String.valueOf(itemid);
      }
      if(childcount>0){
        String childids=this.getChildItemIds(itemid);
        ids+=","+childids;
      }
    }
    return ids;
  }
  /**
   * Removes only the info row; its InfoAuditStep rows stay.
   */
  public void deleteInfo(int infoid){
    String tablename=tab.get(infoTab,"RunInfo");
    String sql="delete from "+tablename+" where id="+infoid;
    this.ExecSql(sql);
  }
  //0 保存 1 送审核 2 退回 3 发布信息 4 撤消 5信息置顶 6 取消置顶
  public int saveInfo(int infoid,HttpServletRequest request,MyHash hash,int userid,int deptid,int orgid) throws Exception{
    // Returns the record id, newly allocated when infoid < 1. readonlyflag=1 in the request skips
    // the field update of an existing record and the content write, but the isSubmit action still
    // applies.
    final String tablename=tab.get(infoTab,"RunInfo");
    // The table must exist before the audit inserts below.
    createAuditTable();
    String currdate=Md5.date("yyyy-MM-dd HH:mm:ss");
    int readonlyflag=Parm.getValueInt(request,"readonlyflag",-1);
    // These defaults match the values a new record is inserted with; for an existing record they
    // are replaced by the stored values.
    int currflow=1;//当前流程层级
    int currflag=1;//1 起草 2 待审核 3 退回 4 已发布
    int step=1;
    boolean isnew=false;
    if(infoid<1){
      isnew=true;
      InfoAdmin infoAdmin=new InfoAdmin(this.pool);
      // The new id comes from InfoAdmin.getMaxId().
      infoid=infoAdmin.getMaxId();

      String fields="title,TitleColor,sOrigin,sKeyWords,by1,by3,InfoScope,by5";
      String fieldarry[]=Md5.split(fields,",");
      int fieldLen=fieldarry.length;
      // vals[0] binds the publisher placeholder, and vals[1..8] bind the eight request fields in
      // the order of fields.
      String vals[]=new String[fieldLen+1];
      String publisheruserCname=SqlSet.UserCname(userid,this);
      vals[0]=publisheruserCname;
      int itemid=Parm.getValueInt(request,"itemid",-1);
      // A new record starts at step 1, currflow 1 and currflag 1 (draft), with by2=0 and countnum
      // 0, and with sender and publisher both set to userid.
      String sql="insert into "+tablename+"(id,by2,itemid,step,userid,deptid,orgid,currflow,currflag,senduser,sendtime,publisherid,publisher,countnum,startTime,"+fields+")"
                +"values"
                +"("+infoid+",0,"+itemid+",1,"+userid+","+deptid+","+orgid+",1,1,"+
                 userid+",'"+currdate+"',"+userid+",?,0,'"+currdate+"'";
      for(int i=0;i<fieldLen;i++){
        sql+=",?";
        vals[i+1]=Parm.getValueStr(request,fieldarry[i],"");
      }
      sql+=")";
      this.ExecSql(sql,vals);

      // The matching draft audit row: step 1, floor 1, action type 0.
      sql="insert into InfoAuditStep(infoid,step,floor,senduser,sendusername,sendtime,actionname,actiontype,advicestr)"+
                                   "values(?,?,?,?,?,?,?,?,?)";
      String auditvals[]={String.valueOf(infoid),"1","1",String.valueOf(userid),
                                      SqlSet.UserCname(userid,this),
                                      currdate,"起草","0",""};
      this.ExecSql(sql,auditvals);
    }else{
      String fields="title,TitleColor,sOrigin,sKeyWords,by1,by3,InfoScope,by5";
      String fieldarry[]=Md5.split(fields,",");
      int fieldLen=fieldarry.length;
      String vals[]=new String[fieldLen];
      String sql="update "+tablename+" set ";
      for(int i=0;i<fieldLen;i++){
        if(i>0) sql+=",";
        sql+=fieldarry[i]+"=?";
        vals[i]=Parm.getValueStr(request,fieldarry[i],"");
      }
      sql+=" where id="+infoid;
      if(readonlyflag!=1) this.ExecSql(sql,vals);

      // The stored step, level and state drive the action below; if the row is missing, the
      // defaults of 1 remain.
      sql="select step,currflow,currflag from "+tablename+" where id="+infoid;
      String temp[][]=this.queryRowAndCol(sql);
      int templen=temp==null?0:temp.length;
      if(templen>0){
        step=IncString.formatInt(temp[0][0]);
        currflow=IncString.formatInt(temp[0][1]);
        currflag=IncString.formatInt(temp[0][2]);
      }
    }
    if(readonlyflag!=1){
      final String content=Parm.getValueStr(request,"Info_Content","");
      // Content is written separately through ExecClob, after the row exists.
      this.ExecClob("where id="+infoid,tablename,"content",content);
    }

    // isSubmit selects the action. Each branch appends an audit row whose action type equals the
    // code, at step+1, and sets the record's step to step+1.
    int isSubmit=Parm.getValueInt(request,"isSubmit",0);
    if(isSubmit==1){
      String sql="insert into InfoAuditStep(infoid,step,floor,senduser,sendusername,sendtime,actionname,actiontype,advicestr)"+
                 "values(?,?,?,?,?,?,?,?,?)";
      // Sends the record up one level. For a new record (step 1, currflow 1), the audit row gets
      // step 2 and floor 2, and the record becomes step 2, currflow 2, currflag 2.
      String auditvals[]={String.valueOf(infoid),String.valueOf(step+1),
                              String.valueOf(currflow+1),String.valueOf(userid),
                              SqlSet.UserCname(userid,this),
                              currdate,"送审核","1",
                              Parm.getValueStr(request,"advicestr","")};
       this.ExecSql(sql,auditvals);

       sql="update "+tablename+" set senduser="+userid+",sendtime='"+currdate+"'"+
                   ",step="+(step+1)+
                   ",currflow="+(currflow+1)+
                   ",currflag=2"+
                   " where id="+infoid;
       this.ExecSql(sql);
     }else if(isSubmit==2){//退回
       // Returns the record to level receivefloor and user receiveuser from the request, each -1
       // when absent; currflag becomes 3.
       int receivefloor=Parm.getValueInt(request,"receivefloor",-1);
       int receiveuser=Parm.getValueInt(request,"receiveuser",-1);
       String sql="insert into InfoAuditStep(infoid,step,floor,senduser,sendusername,sendtime,actionname,actiontype,advicestr)"+
                  "values(?,?,?,?,?,?,?,?,?)";
       String auditvals[]={String.valueOf(infoid),String.valueOf(step+1),
                               String.valueOf(receivefloor),String.valueOf(userid),
                               SqlSet.UserCname(userid,this),
                               currdate,"退回信息","2",
                               Parm.getValueStr(request,"advicestr","")};
        this.ExecSql(sql,auditvals);

        sql="update "+tablename+" set senduser="+userid+",sendtime='"+currdate+"'"+
                    ",step="+(step+1)+
                    ",actorid="+receiveuser+
                    ",currflow="+(receivefloor)+
                    ",currflag=3"+
                    " where id="+infoid;
        this.ExecSql(sql);

      }else if(isSubmit==3){//发布信息
      // Publishing keeps currflow, sets currflag to 4 and stamps publishdate and shenheren.
      String sql="insert into InfoAuditStep(infoid,step,floor,senduser,sendusername,sendtime,actionname,actiontype,advicestr)"+
                  "values(?,?,?,?,?,?,?,?,?)";
       String auditvals[]={String.valueOf(infoid),String.valueOf(step+1),
                               String.valueOf(currflow),String.valueOf(userid),
                               SqlSet.UserCname(userid,this),
                               currdate,"发布信息","3",""};
        this.ExecSql(sql,auditvals);

        sql="update "+tablename+" set senduser="+userid+",sendtime='"+currdate+"'"+
                    ",step="+(step+1)+
                                 ",currflag=4"+
                                 ",publishdate='"+currdate+"'"+
                                 ",shenheren='"+userid+"'"+
                    " where id="+infoid;
        this.ExecSql(sql);

      }else if(isSubmit==4){//撤消
      // Withdrawal puts currflag back to 2 (awaiting review) and clears publishdate and shenheren.
      String sql="insert into InfoAuditStep(infoid,step,floor,senduser,sendusername,sendtime,actionname,actiontype,advicestr)"+
                  "values(?,?,?,?,?,?,?,?,?)";
       String auditvals[]={String.valueOf(infoid),String.valueOf(step+1),
                               String.valueOf(currflow),String.valueOf(userid),
                               SqlSet.UserCname(userid,this),
                               currdate,"撤消","4",""};
        this.ExecSql(sql,auditvals);

        sql="update "+tablename+" set senduser="+userid+",sendtime='"+currdate+"'"+
                    ",step="+(step+1)+
                    ",currflag=2"+
                                 ",publishdate='',shenheren=''"+
                    " where id="+infoid;
        this.ExecSql(sql);
      }else if(isSubmit==5){//信息置顶
      // Pinning sets only by2 to '1', and code 6 sets it back to '0'. The step advances, but
      // state, level and sender stay.
      String sql="insert into InfoAuditStep(infoid,step,floor,senduser,sendusername,sendtime,actionname,actiontype,advicestr)"+
                  "values(?,?,?,?,?,?,?,?,?)";
       String auditvals[]={String.valueOf(infoid),String.valueOf(step+1),
                               String.valueOf(currflow),String.valueOf(userid),
                               SqlSet.UserCname(userid,this),
                               currdate,"信息置顶","5",""};
        this.ExecSql(sql,auditvals);

        sql="update "+tablename+" set step="+(step+1)+",by2='1'"+
                    " where id="+infoid;
        this.ExecSql(sql);
      }else if(isSubmit==6){//取消置顶
      String sql="insert into InfoAuditStep(infoid,step,floor,senduser,sendusername,sendtime,actionname,actiontype,advicestr)"+
                  "values(?,?,?,?,?,?,?,?,?)";
       String auditvals[]={String.valueOf(infoid),String.valueOf(step+1),
                               String.valueOf(currflow),String.valueOf(userid),
                               SqlSet.UserCname(userid,this),
                               currdate,"取消置顶","6",""};
        this.ExecSql(sql,auditvals);

        sql="update "+tablename+" set step="+(step+1)+",by2='0'"+
                    " where id="+infoid;
        this.ExecSql(sql);
      }else {//0 保存
        // A plain save of a new record adds nothing more, since its draft audit row already
        // exists; an existing record gets a type-0 audit row.
        if(!isnew){
          String sql="insert into InfoAuditStep(infoid,step,floor,senduser,sendusername,sendtime,actionname,actiontype,advicestr)"+
                      "values(?,?,?,?,?,?,?,?,?)";
           String auditvals[]={String.valueOf(infoid),String.valueOf(step+1),
                                   String.valueOf(currflow),String.valueOf(userid),
                                   SqlSet.UserCname(userid,this),
                                   currdate,"保存信息","0",""};
            this.ExecSql(sql,auditvals);
          // Published records (currflag 4) keep their sender and send time; other records are
          // stamped with the saving user.
          if(currflag!=4){
            sql="update "+tablename+" set senduser="+userid+",sendtime='"+currdate+"'"+
                        ",step="+(step+1)+
                        ""+
                        " where id="+infoid;
            this.ExecSql(sql);
          }else{
            sql="update "+tablename+" set step="+(step+1)+
                        ""+
                        " where id="+infoid;
            this.ExecSql(sql);
          }
        }
      }
      return infoid;
  }
  /**
   * Saves uploaded files under InfoAttachments in the path from d.getGpkSavePath, creating that
   * folder when absent. It reads each getFiles entry as [name, saved path, size] and adds
   * ';name:size:savedName' for each file still on disk, for example
   * ";a.doc:1024:f1.doc;b.png:20:f2.png". Any exception stops the loop and returns what was built
   * so far.
   */
  public String upLoad(HttpServletRequest request, HttpServletResponse response) {
      StringBuffer fj = new StringBuffer();
      try {
          FupLoadBase fload = new FupLoadBase();
          File savedir = new File(d.getGpkSavePath(this), "InfoAttachments");
          if (!savedir.exists())savedir.mkdirs();

          fload.setPath(savedir.getAbsolutePath());
          List list = fload.getFiles(request, response);
          if (list != null) {
              int len = list.size();
              for (int i = 0; i < len; i++) {
                  String[] arr = (String[]) list.get(i);
                  File upfile = new File(arr[1]);
                  if (upfile.exists()) {
                      String filename = arr[0];
                      String filesize = arr[2];
                      String savename = upfile.getName();
                      fj.append(";" + filename + ":" + filesize + ":" + savename);
                  }
              }
          }
      }
      catch (Exception ex) {
      }
      return fj.toString();
  }

























  public static void main(String[] args){
    new InfoListOP(null);

  }

}
