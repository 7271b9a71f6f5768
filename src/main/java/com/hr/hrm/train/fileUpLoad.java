/*
 * Saves uploaded training attachments to disk in a trainPlan folder below the path from
 * d.getGpkSavePath, and records each one in the trainfj table. It also lists and deletes these
 * records. fileUp stores one file under a generated name, then inserts a row linking it to a
 * training, a message, a user and a type. delfile looks up the stored name by attachment id,
 * deletes the row, then removes the file under every entry from d.getAllGpk. All SQL is built as
 * strings and run through inherited BaseDataOP methods.
 */
package com.hr.hrm.train;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.FupLoadBase;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class fileUpLoad extends BaseDataOP{
    Object pool = null;
    /**
     * Replaced by a fresh TableIndex at the start of each fileUp call.
     */
    TableIndex index = null;
    public fileUpLoad(Object pool) throws Exception{
        super(pool);
        this.pool = pool;
    }
    
    //文件上传
    public void fileUp(HttpServletRequest request,HttpServletResponse response)
    {
        index = new TableIndex(pool);
        String gpk = d.getGpkSavePath(this);  //根目录
        Md5.date("yyyy");
        String workPath = "trainPlan";        //按项目划分
        FupLoadBase fload = new FupLoadBase();
        String path = d.addPath(gpk, workPath);
        File f = new File(path);

        // mkdirs also creates any missing parent folders, so the first upload can build the whole
        // folder path.
        if (!f.exists()) {
          f.mkdirs();
        }
        //再映射到路径,进行保存
        fload.setPath(path);
        // The generated name is passed without an extension; the name actually written is read
        // back from fload after the upload.
        String saveFileName = Md5.md5(20);

        fload.setFileNameNoExt(saveFileName);

        // On ServletException or IOException the error is logged and the method returns before a
        // database row is inserted.
        try {
          fload.getOneFile(request, response);
        } catch (ServletException e) {
          Log.error(e);
          return;
        } catch (IOException e) {
          Log.error(e);
          return;
        }
        saveFileName = fload.getFilename();
        //转义单引号, 防止SQL注入
        if (saveFileName != null) {
          saveFileName = saveFileName.replace("'", "''");
        }
        //进行附件文件信息保存
        String fields = "ID,train_id,trainMess_id,userId,realName,saveFileName,type,tabindex,createTime";
        // The id comes from TableIndex for trainfj, and tabindex is given the same value.
        int ID        = index.getOkMaxID("trainfj", "Runinfo", "ID");
        // Missing request parameters default to 0 for training, message and user ids, and to 1 for
        // type.
        int train_id  = Parm.getValueInt(request,"id",0);
        int trainMess_id = Parm.getValueInt(request,"trainMess_id",0);
        int userId    = Parm.getValueInt(request,"user_id",0);
        String realName = fload.getSourceName();
        //转义单引号, 防止SQL注入
        if (realName != null) {
          realName = realName.replace("'", "''");
        }
        
        int type = Parm.getValueInt(request, "type", 1);
        int tabindex = ID;
        String createTime = Md5.date("yyyy-MM-dd HH:mm:ss");
        String sql   = new StringBuffer().append("insert into ").append(tab.get("trainfj", "Runinfo"))
                       .append("(").append(fields).append(") values(").append(ID).append(",").append(train_id).append(",")
                       .append(trainMess_id).append(",").append(userId).append(",'").append(realName).append("','").append(saveFileName)
                       .append("',").append(type).append(",").append(tabindex).append(",'").append(createTime).append("')").toString();
        this.ExecSql(sql);
    }
    /**
     * A request without id searches for train_id -1. Columns come back in the order realName,
     * saveFileName, createtime, reTime, id.
     */
    public String[][] getListFile(HttpServletRequest request,int type){
        int train_id = Parm.getValueInt(request, "id", -1);
        String sql = new StringBuffer().append("select realName,saveFileName,createtime,reTime,id from ")
                        .append(tab.get("trainfj", "Runinfo")).append(" where train_id=").append(train_id)
                        .append(" and type='").append(type).append("'").toString();
        return this.queryRowAndColumn(sql);
    }
    public String[] getFJsaveName(int fjID)
    {
        String tabName = tab.get("trainfj", "runinfo");
       
        // The row holds saveFileName at index 0 and realName at index 1; delfile relies on this
        // order.
        String sql = new StringBuffer().append("select saveFileName,realName from ").append(tabName).append(" where ID=").append(fjID).toString();

        return queryLine(sql);
    }
    //根据id删除附件信息
    public  boolean delfile(HttpServletRequest request)
    {
        // Acts only when the trimmed subtype equals "delFj", and returns true whether or not a row
        // or file was found and removed.
        String subtype = Parm.sVar(request,"subtype");

        if(subtype.trim().equals("delFj")){
                int fjID = Parm.iVar(request,"fjID");

                String fj = "";
                String [] fjArr = getFJsaveName(fjID);

                if (fjArr != null && fjArr.length > 0)
                {
                  fj = fjArr[0];
                  String[][] path = d.getAllGpk(this);
                  File f;
                  String filePath ="";
                  String sql = new StringBuffer().append("delete from ").append(tab.get("trainfj", "runinfo"))
                                    .append(" where id=").append(fjID).toString();

                  // The database row is deleted before any file is touched, and this runs once,
                  // before the loop over stored roots.
                  this.ExecSql(sql);
                  for(int i=0;i<path.length;i++)
                  {
                     //附件文件路径
                     filePath  =new StringBuffer().append(path[i][0]).append(d.fgh()).append("trainPlan").append(d.fgh()).append(fj).toString();
                     f = new File(filePath);

                     // A copy is removed only where it exists, and the result of f.delete is not
                     // checked.
                     if (f.exists()) //文件存在,删除文件
                     {
                         f.delete();
                     }
                  }
               }
        }

       return true;
    }

}
