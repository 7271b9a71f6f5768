/*
 * Packages selected documents into one zip file. Each numeric id picks a group of step-1 form
 * values from the workflow/year table; its body file and attachment files are copied into a
 * per-department, per-title folder under a temporary tree. That tree is zipped under the web root
 * and then deleted. isWithin checks every copy path by canonical prefix. copyLegacyFiles, run from
 * main, copies year-2009 attachment and body files from a share path to a local drive, logging
 * each outcome.
 */
package com.hr.szhbj;

import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.myfolder.ZipUtil;
import com.hr.util.Folder;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;

import java.io.File;
import java.io.IOException;

/**
 * Queries go through myRC and queryRowAndCol, called here on this HrDB subclass.
 */
public class DownGW extends HrDB {
    
    /**
     * The pool goes to HrDB unchanged; main passes null.
     */
    public DownGW(Object pool) {
        super(pool);
    }


    /**
     * nd picks the year-suffixed tables and folders. The zip path is returned whether or not a zip
     * was written: it is not written when the query gives null, and it is deleted when an
     * exception occurs.
     */
    public String downGWPackage(String[] gwid,int workflowid,int nd) {
        String gpkpath=d.getGpkSavePath(this);
        // One md5str names both the zip file and the temporary base folder, so the cleanup below
        // removes only this call's tree.
        String md5str=Md5.md5(10);
        String RootRealPath=Parm.getConfigInfo("RootRealPath",this);
        String zipfile=d.addPath(RootRealPath,("RunOffice/docfile/"+md5str+"_package.zip"));
        String targetbasedir=d.addPath(gpkpath,md5str);
        // Every copy target must resolve inside targetdir, and only targetdir is zipped.
        String targetdir=d.addPath(targetbasedir,Md5.date("yyyy-MM-dd")+"\u516c\u6587\u5305");
        String zwdir=d.addPath(gpkpath,"gwglfile"+d.fgh()+nd);
        String fjdir=d.addPath(gpkpath,"gwfj"+d.fgh()+nd);
        String ids=null;
        // Builds a comma list of numeric ids only; for example {"12",null,"x","7"} gives "12,7".
        for(int i=0;i<gwid.length;i++){
           // 只把数字id拼进SQL
           if(gwid[i]==null||!gwid[i].matches("-?\\d+")) continue;
           ids=(ids==null)?gwid[i]:ids+","+gwid[i]; 
        }
        // The ordering by listid is required, because the grouping loop below expects all rows of
        // one listid to be adjacent.
        String sql="SELECT controlname,controlvalue,listid FROM GWPROCESS_"+
                    workflowid+"_"+nd+" WHERE listid in("+ids+") and step=1"+
                    " AND controlname IN ('biaoti','nigaodanwei_selfdept', 'nigaoren_self', 'doccontent')"+
                    " order by listid,controlname";
        try {
            
            String values[][]=myRC(sql);
            if(values!=null){
               int len=values.length;
               // 按listid分组，每组按controlname取值：biaoti、doccontent、nigaodanwei_selfdept、nigaoren_self
               for(int i=0;i<len;){
                  String listid=values[i][2];  
                  // A control missing for a listid leaves its value empty.
                  String biaoti="",doccontent="",nigaodanwei_selfdept="",nigaoren_self="";
                  for(;i<len&&listid.equals(values[i][2]);i++){
                     if("biaoti".equals(values[i][0])) biaoti=values[i][1];
                     else if("doccontent".equals(values[i][0])) doccontent=values[i][1];
                     else if("nigaodanwei_selfdept".equals(values[i][0])) nigaodanwei_selfdept=values[i][1];
                     else if("nigaoren_self".equals(values[i][0])) nigaoren_self=values[i][1];
                  }
                  // Line breaks are removed because the title becomes a folder name and a file
                  // name.
                  biaoti=IncString.str_Replace(biaoti,"\r\n","");
                  // When a file with the AcceptAllChanges suffix exists, it is used as the body
                  // source instead of the plain stored name.
                  File zwfile=new File(d.addPath(zwdir,doccontent+".AcceptAllChanges.doc"));
                  if(zwfile.exists()){
                     doccontent=doccontent+".AcceptAllChanges.doc";
                  }
                  File deptdir=new File(targetdir,nigaodanwei_selfdept+d.fgh()+biaoti);
                  // A department or title that resolves outside targetdir, for example through
                  // "..", skips the whole group. continue is correct here because i has already
                  // moved past the group.
                  if(!isWithin(targetdir,deptdir.getPath())){
                     Log.error("DownGW.class.downGWPackage invalid path:"+listid);
                     continue;
                  }
                  if(!deptdir.exists()){
                     deptdir.mkdirs(); 
                  }
                  String copytozw=d.addPath(deptdir.getAbsolutePath(),biaoti+".doc");
                  String zwsource=d.addPath(zwdir,doccontent);
                  // A rejected body path is only logged; the group's attachments are still
                  // processed.
                  if(isWithin(zwdir,zwsource)&&isWithin(targetdir,copytozw)){
                     BinaryIO.copy(zwsource,copytozw);
                  }
                  else{
                     Log.error("DownGW.class.downGWPackage invalid path:"+listid);
                  }
                  // Only attachments whose delflag is n or N are taken, and the timeflag filter
                  // drops some of them.
                  String[][] fjarry=myRC("select localcname,serverfilename from gwfj_"+nd+" where listid="+listid+
                         " and (delflag='n' or delflag='N')"+
                         " and timeflag not like '%\u4f1a\u7b7e%'");
                  if(fjarry!=null){
                      for(int j=0;j<fjarry.length;j++){
                          String localcname=fjarry[j][0];
                          String serverfilename=fjarry[j][1];
                          String fjsource=d.addPath(fjdir,serverfilename);
                          String fjtarget=d.addPath(deptdir.getAbsolutePath(),localcname);
                          if(isWithin(fjdir,fjsource)&&isWithin(targetdir,fjtarget)){
                             BinaryIO.copy(fjsource,fjtarget);
                          }
                          else{
                             Log.error("DownGW.class.downGWPackage invalid path:"+listid);
                          }
                      }
                  } 
               }
               // The zip and the cleanup happen only when the query returned rows.
               ZipUtil zip=new ZipUtil();
               zip.zip(zipfile,targetdir); 
               Folder.delete(targetbasedir);
            } 
        }
        catch (Exception ex) {
           // Removes the partial zip and the temporary tree. The inner try keeps a cleanup failure
           // from escaping, so the zip path is still returned.
           Log.error("DownGW.class.downGWPackage",ex);
           ex.printStackTrace();
           new File(zipfile).delete();
           try{
              Folder.delete(targetbasedir);
           }
           catch(Exception ex2){
              Log.error("DownGW.class.downGWPackage",ex2);
           }
        }
        return zipfile;
        
    }
    
    /**
     * 判断path是否位于base目录之内
     */
    private static boolean isWithin(String base,String path){
       try{
          String b=new File(base).getCanonicalPath();
          String p=new File(path).getCanonicalPath();
          return p.equals(b)||p.startsWith(b.endsWith(File.separator)?b:b+File.separator);
       }
       catch(IOException ex){
          return false;
       }
    }

    /**
     * 把2009年的附件和正文从共享目录复制到本地D:\gpk
     */
    private void copyLegacyFiles(){
       String sql="select listid,serverfilename,localcname from gwfj_2009";
       String arry[][]=queryRowAndCol(sql);
       for(int i=0;i<arry.length;i++){
          String listid=arry[i][0];
          String serverfilename=arry[i][1];
          String localcname=arry[i][2];
          String path="\\\\172.18.227.10\\e$\\gpk\\gwfj\\2009\\"+serverfilename;
          File f=new File(path);
          if(f.exists()){
            // Log text uses the row index, with 500 for a failed copy and 404 for a missing
            // source.
            if(BinaryIO.copy(path,"D:\\gpk\\gwfj\\2009\\"+serverfilename)){
              System.out.println(i+"copy fj:"+path);
            }
            else{
              Log.error(i+"copy fj500 error:"+path+localcname);  
            }
          }
          else{
            Log.error(i+"copy fj404 error:"+path+localcname);  
          }
         f=null;
       }
       
       // The constant third column only fills localcname for log messages.
       sql="select listid,controlvalue,'zw.doc' from GWBROWSESHOT_2009 where workflowid=1 and controlname='doccontent' ";
       arry=queryRowAndCol(sql);
       for(int i=0;i<arry.length;i++){
          String listid=arry[i][0];
          String serverfilename=arry[i][1];
          String localcname=arry[i][2]; 
          String sourcepath="\\\\172.18.227.10\\e$\\gpk\\gwglfile\\2009\\"+serverfilename;
          String targetpath="D:\\gpk\\gwglfile\\2009\\"+serverfilename;
          File f=new File(sourcepath);
          if(f.exists()){
            if(!new File(targetpath).exists()){
              if(BinaryIO.copy(sourcepath,targetpath)){
                System.out.println(i+"copy zw:"+sourcepath);
              }
              else{
                Log.error(i+"copy zw500 error:"+sourcepath+localcname);  
              }
            }
            else{
              // 000 marks a target that already exists, which is left untouched.
              Log.error(i+"copy zw000 file is exists :"+sourcepath+localcname);  
            }
          }
          else{
            Log.error(i+"copy zw404 error:"+sourcepath+localcname);  
          }
         f=null;
       }
       
       // Here the third column is the step, so localcname holds a step number in the logs.
       sql="select listid,controlvalue,step from GWPROCESS_1_2009"+
           " where workflowid=1 and step<3 "+
           " and controlname='doccontent' "+
           " order by listid,step";
       arry=queryRowAndCol(sql);
       for(int i=0;i<arry.length;i++){
          String listid=arry[i][0];
          String serverfilename=arry[i][1];
          String localcname=arry[i][2]; 
          String sourcepath="\\\\172.18.227.10\\e$\\gpk\\gwglfile\\2009\\"+serverfilename;
          String targetpath="D:\\gpk\\gwglfile\\2009\\"+serverfilename;
          File f=new File(sourcepath);
          if(f.exists()){
            if(!new File(targetpath).exists()){
              if(BinaryIO.copy(sourcepath,targetpath)){
                System.out.println(i+"copy zw:"+sourcepath);
              }
              else{
                Log.error(i+"copy zw500 error:"+sourcepath+localcname);  
              }
            }
            else{
              Log.error(i+"copy zw000 file is exists :"+sourcepath+localcname);  
            }
          }
          else{
            Log.error(i+"copy zw404 error:"+sourcepath+localcname);  
          }
         f=null;
       }
    }

    /**
     * Runs only the legacy copy, with a null pool.
     */
    public static void main(String[] args) {
        DownGW downgw=new DownGW(null);
        downgw.copyLegacyFiles();
        
    }
}
