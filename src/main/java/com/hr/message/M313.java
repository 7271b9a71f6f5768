/*
 * Marks a document as finished and, when its drafter id is above 10000, sends it back to that
 * drafter and appends a finished marker to its titles. The drafter is first looked up in GWLIST.
 * An id below 10000 there causes a second lookup in the document's per-year table, and the year
 * found is then passed on to the send.
 */
package com.hr.message;

import com.hr.gw.GWSetZBR;
import com.hr.oa.SaveFormData;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;

/**
 * <p>Title: 公文办结动作,进行办结的标识 </p>
 */
public class M313{
  public M313() {
  }
  public void exec(MsgParmBean args){
    HrDB sf = new HrDB(args.pool);
    int workFlowid = args.get("workflowID", 0); //当前公文流程编号
    int gwlistid = args.get("gwID", 0); //当前公文编号
    String gwtab="GWLIST";
    int gwnd=IncString.formatInt(Md5.date("yyyy"));
    int startorid=IncString.formatInt(sf.querySingleData("select startorid from "+gwtab+" where id="+gwlistid+" and sortnum=0"));
    // A drafter id of exactly 10000 triggers neither the per-year lookup nor the send.
    if(startorid<10000){
      gwnd=IncString.formatInt(new SaveFormData(args.pool).getGwYear("GWLIST",gwlistid));
      gwtab=   "GWLIST" + gwnd;
      startorid=IncString.formatInt(sf.querySingleData("select startorid from "+gwtab+" where id="+gwlistid+" and sortnum=0"));
    }
    //起草人编号大于10000时,自动发回起草人处理
    if(startorid>10000){
      int sendUser= args.get("userID", 0);
      GWSetZBR op=new GWSetZBR(args.pool, gwlistid, workFlowid);
      try{
        op.sendGWToUsers(new String[]{String.valueOf(startorid)}, -1, 9, sendUser, 0, gwnd);
        //标题加入办结说明
        String sql="update GWLIST set title=title+'（已办结）' where id="+gwlistid+" and sortnum>0";
        sf.ExecSql(sql);
      }catch(Exception ex2){
        ex2.printStackTrace();
        throw new RuntimeException(ex2);
      }
    }
  }

  public static void main(String []args){
    M313 op=new M313();
  }
}
