/*
 * Copies a directory tree into a backup tree at most once per day, guarded by a sign file named
 * after the current date. main parses "source,backup[,days[,force]]", strips trailing separators,
 * makes sure the backup folder exists and then asks isExistsSignFile whether today's run has
 * already happened. When it has not, backup walks the source tree recursively, copying files that
 * fall in the date window and are missing at the destination, and main then creates today's sign
 * file.
 */
package com.hr.dataAdmin;

import com.hr.io.BinaryIO;
import com.hr.util.Folder;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;

import java.io.File;
import java.util.Date;
import java.util.List;

public class BackGpkDayByDay{
  /**
   * backup maps each source folder to its backup folder by replacing the sourceRoot prefix with
   * backupRoot, so both must be set before the first call.
   */
  private String sourceRoot="";
  private String backupRoot="";
  private int backupType=0;//大于0表示备份最近若干天的，0表示备份全部
  public void setBackupType(int type){
    this.backupType=type;
  }
  /**
   * Recurses into subfolders before copying the files of the current folder; fld must start with
   * sourceRoot for the backup path to be computed correctly.
   */
  public void backup(String fld){
    Folder folder=new Folder();
    List li=folder.folderList(fld);
    int len=0;
    File fn=null;
    if(li!=null){
      len=li.size();
    }
    for(int i=0;i<len;i++){
        fn=(File)li.get(i);
        backup(fn.getAbsolutePath());
    }
    List fli=folder.fileList(fld,null);
    len=0;
    if(fli!=null) len=fli.size();
    String curDate=Md5.date("yyyy-MM-dd");
    // Both window ends are whole days: endDate is today, and beginDate is 1900-01-01 unless
    // backupType moves it back that many days.
    Date endDate=Md5.formatDate(curDate,"yyyy-MM-dd");//截止日期是今天
    Date beginDate=Md5.formatDate("1900-01-01","yyyy-MM-dd");
    if(this.backupType>0){//说明不是备份全部
        beginDate=Md5.getDate(endDate,backupType,"day","before");
    }
    String bakPath=this.backupRoot+fld.substring(this.sourceRoot.length());
    for(int i=0;i<len;i++){
      fn=(File)fli.get(i);
      String destinctPath=d.addPath(bakPath,fn.getName()); 
      // The modification time is formatted to a day and parsed back, so a file changed later today
      // still compares equal to endDate and is included.
      Date fileDate=Md5.formatDate(Md5.formatDate(fn.lastModified(),"yyyy-MM-dd"),"yyyy-MM-dd");
      if((fileDate.compareTo(endDate)<=0)&&(fileDate.compareTo(beginDate)>=0)){
        // Existing destination files are never overwritten, and a failed copy is logged without
        // stopping the other files.
        if(!(new File(destinctPath).exists())){
            //不存在中则复制
            try{
              BinaryIO.copy(fn.getAbsolutePath(),destinctPath);
            }
            catch(Exception ex){
              Log.error(ex);
            }
        }
      }
    }
  }
  /**
   * Returns true when today's sign file exists in gpkRoot. Otherwise it deletes every ".las" file
   * there and returns false, so at most one day's sign file remains after the next run.
   */
  public static boolean isExistsSignFile(String gpkRoot)throws Exception{
    String sign=Md5.date("yyyy-MM-dd")+".las";//last time
    File rootFolder=new File(gpkRoot);
    if(!rootFolder.exists()){
      boolean isMk=rootFolder.mkdirs();
      if(!isMk){
        throw new Exception(Md5.date("yyyy-MM-dd")+"创建目录失败，请检查写的权限("+gpkRoot+")!! ");
      }
    }
    String signFile=d.addPath(gpkRoot,sign);
    File fn=new File(signFile);
    if(fn.exists()) return true;
    //当前不存在则删除激光库下所有符合条件的文件las
    Folder folder=new Folder();
    List li=folder.fileList(gpkRoot,".las");
    int len=0;
    File fn2=null;
    if(li!=null)
      len=li.size();
    for(int i=0;i<len;i++){
        fn2=(File)li.get(i);
        fn2.delete();
    }
    return false;
  }
  public static void main(String[] args){
    // Example argument "D:\\src,E:\\bak,7,1": the source and backup roots, a 7-day window, and 1
    // to force a rerun today.
    String[] parm=Md5.splitOnly(args[0],",");
    if(parm==null||parm.length<2){
      Log.error("参数错误,"+Md5.date("yyyy-MM-dd")+"备份失败!! ");
      return;
    }
    String gpkVar=parm[0];
    String bakVar=parm[1];
    int backupTypeVar=0;
    if(parm.length>2){
        backupTypeVar=IncString.formatNull(parm[2],0);
        if(parm.length>3){
            int isAlwaysReplace=IncString.formatInt(parm[3]);
            // Deleting today's sign file makes isExistsSignFile report false, so the backup runs
            // again.
            if(isAlwaysReplace==1){
                String sign=Md5.date("yyyy-MM-dd")+".las";//last time
                String signFile=d.addPath(gpkVar,sign);
                File fn=new File(signFile);
                fn.delete();
            }
        }
    }
    if(gpkVar==null){
      Log.error("光盘库路径不能为空,"+Md5.date("yyyy-MM-dd")+"备份失败!! ");
    }
    if(bakVar==null){
      Log.error("备份路径不能为空,"+Md5.date("yyyy-MM-dd")+"备份失败!! ");
    }
    // Trailing separators are removed so the source root and the paths derived from it keep the
    // same prefix length.
    while(gpkVar.endsWith(d.fgh())){
      gpkVar=gpkVar.substring(0,gpkVar.length()-1);
    }
    while(bakVar.endsWith(d.fgh())){
      bakVar=bakVar.substring(0,bakVar.length()-1);
    }
    File f=new File(gpkVar);
    if(!f.exists()){
      return;
    }
    File bakf=new File(bakVar);
    if(!bakf.exists()){
      boolean isCreate=bakf.mkdirs();
      if(!isCreate){
        Log.error("创建备份文件夹("+bakVar+")错误,"+Md5.date("yyyy-MM-dd")+"备份失败");
        return;
      }
    }
    boolean isExec=false;
    // An error while checking or creating the sign folder leaves isExec false, so no backup runs.
    try{
        if(!isExistsSignFile(gpkVar)){
          isExec=true;
        }
    }
    catch(Exception ex){
      Log.error(ex);
    }
    if(isExec)
    {
      BackGpkDayByDay bak=new BackGpkDayByDay();
      bak.sourceRoot=new File(gpkVar).getAbsolutePath();
      bak.backupRoot=bakVar;
      bak.setBackupType(backupTypeVar);
      bak.backup(bak.sourceRoot);

      // The sign file is written only after backup returns, so a later call on the same day skips
      // the copy.
      String sign=Md5.date("yyyy-MM-dd")+".las";//last time
      String signFile=d.addPath(gpkVar,sign);
      File fn=new File(signFile);
      try{
          fn.createNewFile();
      }
      catch(Exception ex){
          Log.error(ex);
      }
    }

  }
}
