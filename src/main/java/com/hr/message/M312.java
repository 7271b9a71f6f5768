/*
 * Publishes a finished document to an external information site and marks it as archived. exec
 * reads the title and a set of metadata fields from the document's form. The control for each
 * field comes from the infotozw<workflowID> mapping. The body is taken as HTML from a
 * pre-generated docfile page or by converting the Word body. All of this, with the user's email
 * and scope, is passed to InfoImp.fbinfo. Each failure is rethrown as a RuntimeException, so the
 * caller sees the whole publish as failed.
 */
package com.hr.message;

import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.oa.SaveFormData;
import com.hr.util.Log;
import com.hr.util.ToWebservice;
import com.hr.util.tab;
import com.hr.webservice.InfoImp;
import com.hr.win32.AddRedHead;
import com.hr.win32.Word;

import java.io.File;

/**
 * <p>Title: 公文办结 </p>
 * <p>Description: 公文办结时,把公文信息发布到网站</p>
 */
public class M312{

  public void exec(MsgParmBean args){
    int CurrentListID=args.get("gwID",0);
    int CurrentWorkflowID=args.get("workflowID",0);
    SaveFormData op=new SaveFormData(args.pool);
    String yearnd=op.getGwYear("gwlist",CurrentListID);
    int userid=args.get("userID",0);
    InfoImp inop=new InfoImp(args.pool);
    String username=inop.querySingleData("select email from "+tab.get("UserInfo","RunAdmin")+" where id="+userid);
    String infoscope=args.get("infoscope");
    //通过配置表配置
    MsgMapping msg=new MsgMapping(args.pool);

    //如果年度为null
    if (yearnd == null) {
      // The year from args is used only when the list lookup returns null.
      yearnd = args.get("yearnd");
    }
    //控件为biaoti
    if(CurrentWorkflowID <1){
       throw new RuntimeException("信息发布到专网上失败，没有对应公文信息!! 312");
    }
    String controlname=msg.getMapping("infotozw"+CurrentWorkflowID,"title");
    // An unset title mapping falls back to the control named biaoti.
    if(controlname.equals("")) controlname="biaoti";
    String title=AddRedHead.getGwControlValue(CurrentListID,yearnd,op,controlname);
    String year=AddRedHead.getGwControlValue(CurrentListID,yearnd,op,msg.getMapping("infotozw"+CurrentWorkflowID,"year"));
    String qh=AddRedHead.getGwControlValue(CurrentListID,yearnd,op,msg.getMapping("infotozw"+CurrentWorkflowID,"qhnum"));
    String qhsum=AddRedHead.getGwControlValue(CurrentListID,yearnd,op,msg.getMapping("infotozw"+CurrentWorkflowID,"qhsum"));
    String ztc=AddRedHead.getGwControlValue(CurrentListID,yearnd,op,msg.getMapping("infotozw"+CurrentWorkflowID,"ztc"));
    String qfr=AddRedHead.getGwControlValue(CurrentListID,yearnd,op,msg.getMapping("infotozw"+CurrentWorkflowID,"qfr"));
    String zrbj=AddRedHead.getGwControlValue(CurrentListID,yearnd,op,msg.getMapping("infotozw"+CurrentWorkflowID,"zrbj"));
    String cb=AddRedHead.getGwControlValue(CurrentListID,yearnd,op,msg.getMapping("infotozw"+CurrentWorkflowID,"baosong"));
    String cs=AddRedHead.getGwControlValue(CurrentListID,yearnd,op,msg.getMapping("infotozw"+CurrentWorkflowID,"caosong"));
    String cf=AddRedHead.getGwControlValue(CurrentListID,yearnd,op,msg.getMapping("infotozw"+CurrentWorkflowID,"fasong"));

    //docfile/已生成网页
    String apppath=Parm.getConfigInfo("RootRealPath",op);
    // A page saved as RunOffice/docfile/<listID>.htm under the root path is used in preference to
    // converting the body.
    File htmlFile=new File(apppath,"RunOffice/docfile/"+CurrentListID+".htm");
    String content=null;
    if(htmlFile.exists()){
      try{
        // The bytes are decoded with the platform default charset.
        content = new String(BinaryIO.readBytesFromFile(htmlFile));
      }catch(Exception ex){
        throw new RuntimeException("信息发布到专网上失败，读取网页文件出错!! 312",ex);
      }
    }
    else{
      controlname=AddRedHead.getGwControlValue(CurrentListID,yearnd,op,"doccontent");
      // controlname is reused here to hold the body control's value; wordToHtml's "html" entry is
      // then read as a file path, and that file's bytes become the content.
      content=Word.wordToHtml(controlname).get("html");
      try{
         content = new String(BinaryIO.readBytesFromFile(content));
      }
      catch(Exception e){
         throw new RuntimeException("信息发布到专网上失败，公文转换网页出错!! 312",e);
      }
    }
    try{
      inop.fbinfo(username,infoscope,title,content,year,qh,qhsum,ztc,qfr,zrbj,cb,cs,cf);
      //标识已归档
      String sql="update "+tab.get("infosubmitGroup","runinfo")+" set by5='1' "+
      " where gwlist="+CurrentListID+" and gwnd="+yearnd;
      op.ExecSql(sql);
    }catch(Exception e){
      Log.error("M312.java",e);
      throw new RuntimeException("信息发布到专网上失败!! 312",e);
    }
  }

  public static void main(String []args) throws Exception{
    M312 op=new M312();
    String url = "http://www.portal.example/webadmin/issueinfo.asmx?WSDL";
    String xmlns = "http://qinghai/";
    ToWebservice web = new ToWebservice();
    String lmXml = web.exec(url, xmlns, "jslm", null, null);
    System.out.println(lmXml);
  }
}
