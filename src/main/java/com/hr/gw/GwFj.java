/*
 * Handles document attachments stored in per-year tables named "GWFJ_" plus the first four
 * characters of the server file name. getRealName and getVersion read one row by server file name;
 * the version is kept as text in the cname column. saveFj compares the version in the uploaded
 * file's name with the stored one, copies the file into storage, and only then increments the
 * stored version.
 */
package com.hr.gw;

import com.hr.io.BinaryIO;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;

/**
 * 公文附件处理
 */
public class GwFj extends HrDB{



    public GwFj(Object pool) {
        super(pool);
    }

    /**
     *
     * @param serverfilename  v0-nYLCNV8PQjimxCY.zip
     * @return
     */
   public static String getND(String serverfilename){
       String nd="";
       try{
           // A name shorter than four characters or a null name throws here, and the current year
           // from Md5.date("yyyy") is used instead.
           nd=serverfilename.substring(0,4);
       }catch(Exception e){
          nd=Md5.date("yyyy");
       }
       return nd;
   }
   public String getRealName(String serverfilename){
       String fjTab="GWFJ_"+getND(serverfilename);
       String sql="select localcname from "+tab.get(fjTab,"RunOffice")+" where serverfilename='"+quoteText(serverfilename)+"'";
       String realName=null;
       try{
           // A query failure is logged and null is returned in place of a name.
           realName=myOne(sql);
       }catch(Exception ex){
           Log.error(ex);
       }
       return realName;
   }
    /**
     *
     * @param serverfilename  v0-nYLCNV8PQjimxCY.doc
     * @return
     */
   public int getVersion(String serverfilename){
       String fjTab=null;
       //cname 存放文件版本
       String nd="";
       try{
           // The table name is derived the same way as in getND.
           nd=serverfilename.substring(0,4);
       }catch(Exception e){
          nd=Md5.date("yyyy");
       }
       fjTab="GWFJ_"+nd;
       String sql="select cname from "+tab.get(fjTab,"RunOffice")+" where serverfilename='"+quoteText(serverfilename)+"'";
       String s_ver="0";
       try{
           s_ver=myOne(sql);
       }catch(Exception ex){
           // A query failure returns -1, so saveFj rejects the save unless the uploaded name also
           // parses to -1.
           return -1;
       }
       // A null result from a missing row is passed to IncString.formatNull with default 0.
       return IncString.formatNull(s_ver,0);
   }


    /**
     * 保存附件：核对版本号后复制文件并将版本号加一
     * @param serverfilename
     * @param rootRealPath
     * @param openDOC
     * @return
     */

    public boolean saveFj(String serverfilename,String rootRealPath,String openDOC) throws Exception{
        // The uploaded file is looked up under the document path derived from rootRealPath, with
        // openDOC as its name.
        String fullName=d.addPath( SaveDmtToFileOrDB.getDocFilePath(rootRealPath,new MyHash(),null)  ,openDOC);

        File f=new File(fullName);
        // A missing upload aborts before any version check or copy.
        if(!f.exists()){
           throw new Exception("上传文件未找到!! ");
        }

        String gpk=d.getGpkSavePath(this);
        String nd=getND(serverfilename);
        String destinctFile=d.addPath(gpk,"gwfj"+d.fgh() +nd+d.fgh()+serverfilename);

        // The version in the uploaded name must equal the stored one. An upload named v2-...
        // against stored version 3 is rejected because another save has already happened.
        int ver=getVersionByFileName(openDOC);
        int curVer=getVersion(serverfilename);
        if(curVer!=ver){
            throw new Exception("目前的版本已经被修改，请下载后重新修改! ");
        }

        // The version is raised only after a successful copy; a failed copy leaves the stored
        // version unchanged.
        boolean isOK= BinaryIO.copy(fullName,destinctFile);
        if(isOK){
           String fjTab="GWFJ_"+nd;
           // For example, stored version 2 becomes '3', so the next save must carry version 3 in
           // its name.
           ver++;
           String sql="update "+tab.get(fjTab,"RunOffice")+" set cname='"+ver+"'"+" where serverfilename='"+quoteText(serverfilename)+"'";
           myExec(sql);
        }
        return isOK;
    }


        /**
     *
     * @param fileName  v0-nYLCNV8PQjimxCY.doc
     * @return
      * @throws Exception

     */
   public static int getVersionByFileName(String fileName) throws Exception{
      //取"v"和"-" 之间的数字
       if(fileName==null || !(fileName.startsWith("v"))){
          throw new Exception("格式错误!! ");
      }
       // Only the first dash counts, so "v12-abc.doc" gives the text "12" from substring(1,3).
       int pos=fileName.indexOf("-");
       if(pos<0){
            throw new Exception("格式错误2!! ");
        }

       String s_ver=fileName.substring(1,pos);


      return IncString.formatInt(s_ver);
   }

    private static String quoteText(String s){
        // Doubling single quotes lets the text sit inside a quoted SQL literal; null is returned
        // as null.
        return s==null?null:s.replace("'","''");
    }

    public static void main(String[] args) throws Exception{

      // For this name the printed version is 1.
      String fileName="v1-DP2rnijUZXEvl7f.doc";
      System.out.println(getVersionByFileName(fileName));


    }
}
