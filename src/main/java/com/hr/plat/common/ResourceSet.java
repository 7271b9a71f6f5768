/*
 * Serves per-application resources stored in the database by materialising them as files under
 * RunPlat/Tempclass and forwarding the request to that file. An IMGID of the form "app@img" is
 * resolved through ImageLib, while JSPID, CSSID or JSID look up template code in the list table
 * and write it to a .jsp, .css or .js file the first time it is requested. Forwarding lets the
 * container compile or serve the written file. Development mode uses per-user file names, and run
 * mode names files by version.
 */
package com.hr.plat.common;

import com.hr.data.Session_Bean;
import com.hr.plat.strus.CommonParm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceSet extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html; charset=GBK";

  public ResourceSet() {
  }
  
  public void doPost(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException {
    doGet(req,res);
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    request.setCharacterEncoding("GBK");
    Session_Bean bean_sess=(Session_Bean)request.getSession().getAttribute("bean_sess");
    // Without a session bean the request is answered with 500.
    if (bean_sess==null) {
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }
    
    String sign=bean_sess.getOtherPro("isDevelop");
    boolean isDevelop=sign.equals("true");
    
    String JSPID=request.getParameter("JSPID");
    String IMGID=request.getParameter("IMGID");
    String CSSID=request.getParameter("CSSID");
    String JSID=request.getParameter("JSID");
    
    String tabName=CommonParm.getDevelopingDataListAppTab();
    
    try{
      RequestBean reqBean=new RequestBean(request);
      String RootRealPath=reqBean.getRootRealPath();
      String RootHttpPath =reqBean.getRootHttpPath();
      Object pool=reqBean.getPool();
      int UserId_sess=reqBean.getUserId_sess();
      
      BaseDataOP op=new BaseDataOP(pool);
      // JSPID takes precedence over CSSID and then JSID; IMGID is considered only when none of
      // those three is present.
      if (JSPID==null && CSSID==null && JSID==null){
        if (IMGID!=null){
          int offset=IMGID.indexOf("@");
          if (offset!=-1){
            ImageLib imagelib=new ImageLib(pool);
            String appid=IMGID.substring(0,offset);
            String imgid=IMGID.substring(offset+1);
            File tempclassDir=new File(RootRealPath,"RunPlat/Tempclass");
            File appDir=new File(RootRealPath,"RunPlat/Tempclass/"+appid);
            // Both the app folder and the image path must resolve inside Tempclass; otherwise the
            // response is 404 before any directory is created.
            if (!isWithin(tempclassDir,appDir) || !isWithin(appDir,new File(appDir,imgid))){
              response.sendError(HttpServletResponse.SC_NOT_FOUND);
              return;
            }
            if (!appDir.exists()) appDir.mkdirs();
            boolean haveimg=imagelib.findImg(appDir.getAbsolutePath(),appid,imgid);
            // Forwards only when findImg reports the image; otherwise nothing is written.
            if (haveimg){
              request.getRequestDispatcher("/RunPlat/Tempclass/"+appid+"/"+imgid).forward(request,response);
            }
          }
        }
      }else{
        String objid=null;
        String extname=null;
        if(JSPID!=null){
          objid=JSPID;
          extname="jsp";
        }else if(CSSID!=null){
          objid=CSSID;
          extname="css";
        }else if(JSID!=null){
          objid=JSID;
          extname="js";
        }
        
        if (isDevelop) tabName+="_develop";
        
        // Fixed positions in the returned row: 5 is the template code, 10 the version and 11 the
        // database table name; empty code gives 404.
        String[] infoArr=RecordList.getListSet(objid,tabName,op,UserId_sess);
           String ExecDataSettemplCode=IncString.formatNull(infoArr[5]).trim();
           String version=IncString.formatNull(infoArr[10]).trim();
           String dbtabname=IncString.formatNull(infoArr[11]).trim();
           if (ExecDataSettemplCode.equals("")){
          response.sendError(HttpServletResponse.SC_NOT_FOUND);
          return;
        }
        
        //系统只发布了运行应用的实例，没有发布开发应用的实例
        if (isDevelop && !dbtabname.endsWith("_develop")) isDevelop=false;
           
        File tempclassDir=new File(RootRealPath,"RunPlat/Tempclass");
        File appDir=new File(RootRealPath,"RunPlat/Tempclass/"+objid);
        String filename=null;
        // For example, objid 5 and user 3 give "5_3.jsp" in development, while version 2 gives
        // "Run2_5.jsp" in run mode.
        if (isDevelop){
          filename=objid+"_"+UserId_sess+"."+extname;
        }else{
          filename="Run"+version+"_"+objid+"."+extname;
        }
        File jspFile=new File(appDir,filename);
        if (!isWithin(tempclassDir,appDir) || !isWithin(appDir,jspFile)){
          response.sendError(HttpServletResponse.SC_NOT_FOUND);
          return;
        }
        if (!appDir.exists()) appDir.mkdirs();
        // The file is written only when it is missing, so later changes to the stored code take
        // effect only after the file is removed.
        if (!jspFile.exists()){
          RecordList.writeTxtFile(jspFile,ExecDataSettemplCode);
        }
        request.getRequestDispatcher("/RunPlat/Tempclass/"+objid+"/"+filename).forward(request,response);
      }
    }catch(Exception ex){
      // Errors are printed, logged and answered with 500.
      ex.printStackTrace();
      Log.error(ex);
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Canonical paths resolve "..", so Tempclass/../x falls outside; appending the separator keeps a
   * sibling such as Tempclass2 from passing the prefix check.
   */
  private static boolean isWithin(File base, File target) throws IOException {
    String basePath=base.getCanonicalPath();
    String targetPath=target.getCanonicalPath();
    return targetPath.equals(basePath) || targetPath.startsWith(basePath+File.separator);
  }

  public static void main(String[] args) {
    new ResourceSet();
  }
}
