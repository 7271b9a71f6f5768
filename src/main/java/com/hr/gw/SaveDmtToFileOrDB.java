/*
 * Finds and stores document body files, which may live on disk under the gpk folders, in a
 * per-year database table, or in both, as the saveDmtType user variable selects. saveGwTo puts an
 * uploaded file in place or writes it into the table through saveToDB, which creates the table
 * when needed. findGw turns a year and an md5 name into a readable file path; when the hit comes
 * from the database, it first extracts the blob into the docfile folder. Reads and writes for the
 * same year share one table because both get its name from getGwZWtab.
 */
package com.hr.gw;

import com.hr.basic.UserVar;
import com.hr.data.SubReadDataOP;
import com.hr.io.BinaryIO;
import com.hr.path.Path;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.FileOP;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.d;

import java.io.File;
import java.io.FileInputStream;

public class SaveDmtToFileOrDB extends BaseDataOP {
    public SaveDmtToFileOrDB(Object pool) {
        super(pool);
    }

    /**
     * The default is docfile inside the RunOffice folder under rootRealPath. A non-blank
     * FtpRootRealPath user variable replaces it completely. args and pool do not affect the
     * result.
     */
    public static String getDocFilePath(String rootRealPath, MyHash args, Object pool) {
        String fullPath = d.addPath(rootRealPath,
                "RunOffice" + d.fgh() + "docfile");
        String tempS = UserVar.getVal("FtpRootRealPath");
        if (tempS != null && !tempS.trim().equals("")) {
            fullPath = tempS;
        }
     
        return fullPath;
    }

    public static String getDocFilePath(String RunOfficePath) {
        String s_temp = null;
        try {
            // The root is everything before the last RunOffice segment. If that segment is
            // missing, posi is -1, substring throws, and the catch returns docfile appended to the
            // input path.
            int posi = RunOfficePath.lastIndexOf("" + d.fgh() + "RunOffice");
            s_temp = RunOfficePath.substring(0, posi);
            return getDocFilePath(s_temp, new MyHash(), null);
        } catch (Exception ex) {
            Log.error(ex);
            return d.addPath(RunOfficePath, "docfile");
        }
    }

    /**
     * Every per-year body table name starts with this prefix, so gwYear 2008 gives DmtGWZW2008.
     * The field is public and mutable, and changing it sends both reads and writes to other
     * tables.
     */
    public static String dmtPreffix = "Dmt";

    public static String getGwZWtab(String gwYear) {
        return dmtPreffix + "GWZW" + gwYear;
    }

    // 转义SQL字符串字面量中的单引号
    private static String quoteSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * @param yeardir
     * @param md5id
     * @param RunOfficeFolder 可为null,则从系统根路径下的RunOffice拿
     * @return
     */
    public String findGw(String yeardir, String md5id, String RunOfficeFolder) {
        int found = 0;
        String myfn = null;
        String saveType = UserVar.getVal("saveDmtType");
        SaveDmtToFileOrDB toDB = new SaveDmtToFileOrDB(getCurPool());
 
            // With no folder argument, the second entry of getTwoPath is used as the system root.
            // A missing entry or a path that does not exist ends the call with null before any
            // lookup.
            if (RunOfficeFolder == null || RunOfficeFolder.trim().equals("")) {
                SubReadDataOP read = new SubReadDataOP(getCurPool());
                String[] pathArr = read.getTwoPath();
                if (pathArr == null || pathArr.length != 2) {
                    Log.error("请重新以系统管理员登陆，以修改系统的根路径!! ");
                    return null;
                }
                RunOfficeFolder = pathArr[1];
                if (RunOfficeFolder == null || !new File(RunOfficeFolder).exists()) {
                    Log.error("请重新以系统管理员登陆，以修改系统的根路径!! ");
                    return null;
                } else
                    RunOfficeFolder = d.addPath(RunOfficeFolder, "RunOffice");
            }
            // Only the db and both branches use this folder, as the place a database hit is
            // extracted to.
            String docFilePath = d.addPath(RunOfficeFolder, "docfile");
      
        // db reads only the table. both searches the gpk folders first and falls back to the
        // table. Any other value, including file, searches only the folders. The mode is compared
        // case-insensitively.
        if (saveType.equalsIgnoreCase("db")) {
            myfn = toDB.findGwInDb(yeardir, md5id, docFilePath);
            if (myfn != null)
                found = 1;
        } else if (saveType.equalsIgnoreCase("both")) {
            myfn = toDB.findGwInFiles(yeardir, md5id);
            // 文件中没有时从数据库取出到docfile目录
            if (myfn == null) {
                myfn = toDB.findGwInDb(yeardir, md5id, docFilePath);
                if (myfn != null)
                    found = 1;
            } else {
                found = 1;
            }
        } else {
            myfn = toDB.findGwInFiles(yeardir, md5id);
            if (myfn != null)
                found = 1;
        }
        if (found == 0)
            myfn = null;
        return myfn;
    }

    /**
     * Writes the content blob of the row named md5id to docfile/md5id. The path is returned only
     * if that file then exists with a nonzero length. A query error is only logged, so the result
     * rests entirely on the file check.
     */
    private String findGwInDb(String yeardir, String md5id, String RunOfficeDocFilePath) {
        String tabN = getGwZWtab(yeardir);
        String destinctFile = d.addPath(RunOfficeDocFilePath, md5id);
        try {
            getBlobToFile("select content from " + tabN + " where name='" + quoteSql(md5id) + "'", destinctFile);
        } catch (Exception ex) {
            Log.error(ex);
        }
        File fn = new File(destinctFile);
        if (fn.exists() && fn.length() > 0) {//ok
        } else
            destinctFile = null;
        return destinctFile;
    }


    /**
     * Looks for gwglfile/yeardir/md5id under the root in column 0 of each row from Path.getAllGpk,
     * in that order. It stops at the first file that exists and returns null when none does.
     */
    private String findGwInFiles(String yeardir, String md5id) {
        String fullPath = null;
        String fullName = null;
        SubReadDataOP read = new SubReadDataOP(getCurPool());
        // 获取所有的gpk路径
        String[][] tempPath = Path.getAllGpk(read);
        String myfn = null;
        for (int gg = 0; gg < tempPath.length; gg++) {
            fullPath = d.addPath(tempPath[gg][0], "gwglfile" + d.fgh() + yeardir);
            fullName = d.addPath(fullPath, md5id);
            if (FileOP.exists(fullName)) {
                myfn = fullName;
                break;
            }
        }
        return myfn;
    }

    /**
     * A blank mode counts as file. file copies the upload to targetFile and deletes it only when
     * the copy succeeded. db writes it to the year table and leaves ftpfile in place. both needs
     * the database write to succeed first; after that it copies and deletes, and its result
     * reflects only the database write. Any other mode returns false.
     */
    public boolean saveGwTo(String gwYear, String ftpfile, String targetFile,
                            String gwSign, String GpkPath) {
        boolean returnValue = false;
        String saveType = UserVar.getVal("saveDmtType");
        if (saveType.equals("")) saveType = "file";
        String tabName = getGwZWtab(gwYear);
        String saveName = IncString.baseName(targetFile);
        if (saveType.equalsIgnoreCase("file")) {
            // ftp文件存至targetFile
            returnValue = BinaryIO.copy(ftpfile, targetFile);
            // 删除ftp文件
            if (returnValue)
                BinaryIO.delete(ftpfile);
        } else if (saveType.equalsIgnoreCase("db")) {
            returnValue = saveToDB(tabName, new File(ftpfile), saveName);
        } else if (saveType.equalsIgnoreCase("both")) {
            returnValue = saveToDB(tabName, new File(ftpfile), saveName);
            if (!returnValue)
                return false;
            BinaryIO.copy(ftpfile, targetFile);
            // 删除ftp文件
            BinaryIO.delete(ftpfile);
        }
        return returnValue;
    }

    // 正文表的字段定义
    private String[][] tabColumns = new String[][]{
            {"id", Constants.fieldTypeNumber, "9", "0", "1"},
            {"name", "varchar", "200", "1", "0"},
            {"content", Constants.fieldTypeImage, "16", "1", "0"},
            {"flag", "int", "4", "1", "0"},
            {"sign", "varchar", "100", "1", "0"},
            {"writetime", "varchar", "100", "1", "0"},
            {"fromwhere", "varchar", "100", "1", "0"}
    };

    /**
     * Builds the table from tabColumns only when ifExistsTab reports it missing, so calling this
     * for an existing table does nothing.
     */
    private void ensureTab(String tabName) {
        if (!ifExistsTab(tabName)) {
            String sql = Constants.BuildCreateTabSql(tabName, this.tabColumns);
            ExecSql(sql);
        }
    }

    /**
     * Replaces any row with the same name: delete, insert a metadata row with the next id from
     * TableIndex, then stream the file into content. A missing source returns false before any SQL
     * runs.
     */
    public boolean saveToDB(String tabName, File source, String saveName) {
        boolean isOK = false;
        TableIndex index = new TableIndex(this.getCurPool());
        if (!source.exists())
            return false;
        String delSQL = "delete from " + tabName + " where name='" + quoteSql(saveName) + "'";
        try {
            HrDB hr = new HrDB(getCurPool());
            hr.myExec(delSQL);
        } catch (Exception ex) {
            ensureTab(tabName); // 删除失败时表可能不存在，先建表
        }
        int maxID = index.getOkMaxID(tabName, "RunOffice", "id");
        // flag starts at 0, sign and fromwhere are empty, and writetime is the current time as
        // yyyy-MM-dd HH:mm:ss.
        String SQL = "insert into " + tabName + "(id,name,flag,sign,writetime,fromwhere) values(" + maxID + ",'" + quoteSql(saveName) + "',0,'','" + Md5.date("yyyy-MM-dd HH:mm:ss") + "',''" + ")";
        ExecSql(SQL);
        FileInputStream in = null;
        try {
            in = new FileInputStream(source);
            // The blob is located by the id just inserted, so the insert has to run before this
            // update.
            this.UpdateBlob("where id=" + maxID, tabName, "content", in);
            isOK = true;
        } catch (Exception ex) {
            Log.error(ex);
            isOK = false;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception ex) {
                Log.error(ex);
            }
        }
        return isOK;
    }

    public static void main(String[] args) throws Exception {//得到单个doc
        SaveDmtToFileOrDB sa = new SaveDmtToFileOrDB(ConnectionPool.getPool());
        sa.getBlobToFile("select content from dmtgwzw2008 where name='2008TvofBM2wDyHLrWYM93ph.doc'", "c:\\345.doc");


    }
}
