/*
 * Manages mail attachment files and their rows in the emailFj table. upLoadMailFile stores an
 * uploaded file under a generated name in emailAttachments, then tempInsertMailFJ records a row
 * with mail_id and user_id of -1. updateMailFj later binds all rows sharing a bindingFjStr to a
 * real mail and user. copyFj duplicates a group of files under a new bindingFjStr, deleteTempFile
 * sweeps groups still unbound, and delMailFjFile with delMailFjData removes one file and its row,
 * keyed by the stored name in column by1.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.path.Path;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.FileUpload;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public    class  MailToDeal extends BaseDataOP {
    
    public MailToDeal(Object obj) {
     super(obj);
    }
    /**
    * 邮件附件的数据库操作;
    * ==增;
    * ==删;
    * */

    public  static void main(String[] args){
        // Builds a sample ten-entry array showing the order insertMailFJ expects, without calling
        // it.
        MailToDeal  m = new MailToDeal(ConnectionPool.getPool());
        
        String parms[] = new String[10];
        
          parms[0]="123";  //mail_id
          parms[1]="10023";   //user_id                
          parms[2]="123";
          parms[3]="中国";   //filename
          parms[4]="9";    //file size
          parms[5]="ttttttttttt"; //newname
          parms[6]="";   //by2
          parms[7]="-1";   //by3
          parms[8]="1";   //by4
          parms[9]="eeeeeeeee";   //bindingFjStr
    }
    
  //插入一个附件;
    public boolean insertMailFJ(String parms[])
    { String SQL = "";
      // Values are positional, so parms must hold ten entries in the order main and
      // tempInsertMailFJ label: mail_id, user_id, a third id, file name, file size, new name, by2,
      // by3, by4, bindingFjStr. Entries 0, 1, 2, 4, 7 and 8 are pasted unquoted and must be
      // numeric text; the others go through quoteText.
      boolean ifHaveFj = false;   
      if (ConfigInfo.currentDBType == 2) {       
        SQL = "INSERT INTO EMAILFJ VALUES (" +
              parms[0] + "," + parms[1] + "," + parms[2] + "," +
              "'" + quoteText(parms[3]) + "'" + ","
              + parms[4] + "," + "'" + quoteText(parms[5]) + "'"
              +","+"'"+quoteText(parms[6])+"'"+","
              +parms[7]+","+parms[8]+",'"+quoteText(parms[9])+"')";
       }
       // For database type 1, an extra leading id from TableIndex.getOkMaxID is supplied; type 2
       // leaves that column out of the value list.
       if (ConfigInfo.currentDBType == 1) {
         TableIndex tIdx = new TableIndex(pool);
         int maxid = tIdx.getOkMaxID("EMAILFJ", "runoffice", "id");
         SQL = "INSERT INTO EMAILFJ VALUES (" + maxid+","+ 
               parms[0] + "," + parms[1] + "," + parms[2] + "," +
               "'" + quoteText(parms[3]) + "'" + ","
               + parms[4] + "," + "'" + quoteText(parms[5]) + "'"
               +","+"'"+quoteText(parms[6])+"'"+","
               +parms[7]+","+parms[8]+",'"+quoteText(parms[9])+"')";
       }
         ExecSql(SQL);
         // The returned true only reports that ExecSql was reached; the statement's outcome is not
         // checked here.
         ifHaveFj=true;
         return ifHaveFj;
    }
    
    
    //get the total attachment size (in KB) of one bindingFjStr
    public  int   getFjSize(String  bindingFjStr)
    {
        // A group with no rows (null sum) reports 1. Otherwise the file_size total is divided by
        // 1000 and rounded, e.g. 2600 gives 3 and 400 gives 0.
        int  returnInt=1;
           String  sql="select sum(file_size) as sumSize from emailFj where bindingFjStr='"+quoteText(bindingFjStr)+"'";
           String  tempS=querySingleData( sql);
            if(tempS!=null){
                double   fjSize= IncString.formatDouble(tempS);
                long  lastSize = Math.round(fjSize/1000);
                returnInt= IncString.formatInt(String.valueOf(lastSize));
            }
    
        
            return  returnInt;
    }
    
    //附件保存;
    public   void  saveMailFj()
    {}
    
    
    
    
    //method explain:
    /**
     *tempParms[0];       //sourcefilename
     *tempParms[1];       //filesize
     *tempParms[2];       //newFileName
     *tempParms[3];       //bindingFjStr
     * */
    public boolean tempInsertMailFJ(String[]tempParms)
    { 
      String parms[] = null;
      parms = new String[10];
        
        // The -1 ids mark the row as not yet bound to a mail. deleteTempFile looks for these
        // values, and updateMailFj replaces them.
        parms[0]="-1";     //mail_id
        parms[1]="-1"; //user_id                
        parms[2]="-1";
        parms[3]=tempParms[0];    //filename
        parms[4]=tempParms[1];        //file size
        parms[5]=tempParms[2];    //newname
        parms[6]="";     //by2
        parms[7]="-1";   //by3
        parms[8]="0";    //by4
        parms[9]=tempParms[3]; //bindingFjStr
        
     return insertMailFJ(parms);
    }
  
    
    
    /**
     * 
     * Method explain:为邮件保存附件;
     * 当mail_id=-1,user_id=-1时;对附件处理;
     * 
     * */
    public    void  updateMailFj(int userid, int mail_id,String bindingFjStr)
    {
         // Updates every row sharing bindingFjStr at once; user_id is written quoted, while
         // mail_id is not.
         String sql="update "+tab.get("EmailFj")+" set mail_id="+mail_id+",user_id='"+userid+"' where  bindingFjStr='"+quoteText(bindingFjStr)+"'";
         ExecSql(sql);
    }
    
    
    /**
     * the  file  name of emailattachments ='10000_'+yyyyMMdd+md5(8)
     * copy the old  attachments Files into emailattachments
     * */
    public   void  copyFj(String oldbindingFjStr,String newBindingFjStr)
    {
         String sql="";
         // Each row holds name, file_size and by1, which is the stored file name.
         String[][] fjList=getMailFjList(oldbindingFjStr);//name,file_size,by1
         
         String[] parms=new String[4];
         String  oldFileName="";
         String  newFileName="";
         // Source and copy both live in the emailAttachments folder under the save path.
         String path=Parm.addPath(this.getGpkSavePath(),"emailAttachments");
         for(int i=0;i<fjList.length;i++){
             parms[0]=fjList[i][0];//sourceFileName
             parms[1]=fjList[i][1];//FileSize
             
             oldFileName=fjList[i][2];//stored file name
             
             // Builds a new stored name for each file: "10000_", then today's yyyyMMdd, then eight
             // characters from Md5.md5(8). The copy is therefore stored separately from the
             // original.
             newFileName="10000_"+Md5.date("yyyyMMdd")+Md5.md5(8);
             
             BinaryIO.copy(Parm.addPath(path,oldFileName),(Parm.addPath(path,newFileName)));
             parms[2]=newFileName;//newFileName
             
             parms[3]=newBindingFjStr;//BingDingFj
             
              // The copy is recorded as an unbound row under the new bindingFjStr, so it needs
              // updateMailFj just like a fresh upload.
              tempInsertMailFJ(parms);
         }
    }
    
    
    /**
     * BindingFjStr is unique;
     *  get the attachment list about the mails;
     * */
    public String[][] getMailFjList(String BindingFjStr)
    { String[][] returnArr=null;
       String sql="select name,file_size,by1 from "+tab.get("EmailFj")+" where  BindingFjStr='"+quoteText(BindingFjStr)+"'";
       returnArr=queryRowAndCol(sql);
       return  returnArr;
    }
    
    
    /**
     * Method Explain:上传附件入口;
     * subtype慎用;
     * 
     * */
    public  String   upLoadMailFile(HttpServletRequest   request,   HttpServletResponse response,
            String  subtype ,String  fileName,String  bindingFjStr,int UserId_sess){
      
           String    returnStr="";
             // The upload happens only when both subtype and bindingFjStr are present; the
             // fileName clean-up below runs either way.
             if(subtype!=null&&bindingFjStr!=null){                
                    
                     String[]parm  = new String[1];
                     FileUpload    FUD=new  FileUpload();
                     parm[0]= "emailAttachments";
                     // The stored name is the user id, an underscore, today's yyyyMMdd and eight
                     // characters from Md5.md5(8), so uploads by different users on the same day
                     // differ by prefix.
                     FUD.onlyDistinctFname=String.valueOf(UserId_sess)+"_"+Md5.date("yyyyMMdd")+Md5.md5(8);
                     // An empty returned string means success; any other text is passed back to
                     // the caller as the message.
                     returnStr=FUD.uploadFileToGpk(request,response,parm);
                     //上传附件;
                     if (returnStr.equals("")) {
                      //有正确的信息
                         long fSize = FUD.getFileSize();
                         //先以mail_id=-1保存,以后由updateMailFj更新;   

                         /**
                          *
                          * parms[0];       //sourcefilename
                          * parms[1];       //filesize
                          * parms[2];       //newFileName
                          * parms[3];       //bindingFjStr
                          */
                         
                        String parms[] = new String[4];
                        
                        parms[0]=FUD.getSourceName();
                        parms[1]=String.valueOf(fSize);
                        parms[2]=FUD.getNewname();
                        parms[3]=bindingFjStr;
                        
                        tempInsertMailFJ(parms);                      
                     }else{
                       //有错误
                       delMailFjFile(fileName);
                     }
             }
            
          //判断此文件是否已经上传过并已被更名;
       
          if(fileName!=null&&!fileName.equals("")){
              // A non-empty fileName names a previously stored attachment, so calling again with
              // the old name replaces it: its file and its row in this bindingFjStr group are
              // deleted after the new upload is recorded.
              delMailFjFile(fileName);
              delMailFjData(fileName,bindingFjStr);
          }
          
          return returnStr;
    }
    
    //delete a stored attachment file in emailAttachments;
    
    public void   delMailFjFile(String fileName)
    {
        // Names containing a slash, backslash or ".." are refused, so the path stays inside
        // emailAttachments; a null name skips this check.
        if(fileName!=null&&(fileName.indexOf('/')!=-1||fileName.indexOf('\\')!=-1||fileName.indexOf("..")!=-1)){
            return;
        }
        String path=this.getGpkSavePath();
        String fullName=Parm.addPath(path,(new StringBuffer()).
                        append("emailAttachments").append(Parm.fgh()).append(fileName).toString());
        BinaryIO.delete(fullName);
    }
    
    
    //on days whose number contains a 5, delete the unbound attachments not created today;
    /**
     * by1,bindingFjStr
     * 
     * */
    public    void   deleteTempFile(){
        String  sql="";
        String  MandD=Md5.date("dd");
        // "dd" yields a two-digit day, so the sweep runs only on the 5th, 15th and 25th of a
        // month.
        if(MandD.indexOf("5")!=-1){
            String   currentTime=Md5.date("yyyyMMdd");
            String  subflag="substring";
            if (ConfigInfo.currentDBType == 1) {
                subflag="substr";
            }
          // Takes only rows whose bindingFjStr does not begin with today's yyyyMMdd and whose
          // mail_id and user_id are both still -1. Type 1 databases use substr; the others use
          // substring.
          sql="select by1,bindingFjStr from "+tab.get("EmailFj")+" where  "+subflag+"(bindingFjStr,1,8)<>'"
          +currentTime+"' and mail_id=-1 and user_id=-1";
          String[][]returnArr  =queryRowAndCol(sql);
                for(int i=0;i<returnArr.length;i++){
                    String  fileName=returnArr[i][0];
                    String  bindingFjStr=returnArr[i][1];
                    delMailFjFile(fileName);
                    delMailFjData(fileName, bindingFjStr);
                }
        }
          
    }
    
    
  //delete the file.by1=pFileName Method;
  public void  delMailFjData(String fileName,String bindingFjStr)
  {
      // Matches on both the group and the stored name, so a file with the same name in another
      // group keeps its row.
      String sql="delete from "+tab.get("EmailFj")+" where  bindingFjStr='"+quoteText(bindingFjStr)+"' and by1='"+quoteText(fileName)+"'";
      ExecSql(sql);
  }
    
    /**
     * Root folder for attachments; emailAttachments sits beneath it.
     */
    public String getGpkSavePath() {
        return Path.getGpkSavePath(this);
      }
    
    //double the single quotes of a value placed inside an SQL string literal
    private static String quoteText(String s) {
        // Doubles single quotes so a value stays inside its '...' literal, e.g. a'b becomes a''b;
        // null passes through unchanged.
        return s == null ? null : s.replaceAll("'", "''");
    }
     
}
