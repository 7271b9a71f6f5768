/*
 * Scans a directory tree and inserts one row into the bfsj table for each file whose last-modified
 * time falls in a day window. It uses the pool inherited from BaseDataOP. The constructor creates
 * the table if needed, reads the root path from the wsda_gpk row flagged Y, and fixes today's date
 * and the window bounds. execBF then scans that root and the portal path: scanDirectory and
 * scanSubDirectory walk the tree, isExitDirectory skips excluded folders, and recordFile writes
 * each match stamped with the constructor's date string.
 */
package com.hr.util;

import com.hr.basic.UserVar;

import java.io.File;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * <p>Title: </p>
 *
 * <p>Description: 描述文件</p>
 *     扫描目录,将指定时间段内修改过的文件记录到bfsj表中
 */
public class Bfsj extends BaseDataOP {
    private String gpkPath = "";
    private String portaPath = "c:\\1WebServer\\webapps\\ROOT\\runPortal\\design\\data";
    /**
     * Today's date in java.sql.Date text form (yyyy-mm-dd), set once and stored in every row; isBF
     * compares against it.
     */
    private String dataTime = "";
    private java.util.Calendar calendar = null;
    /**
     * bfDay is how many days back the window starts; 1 covers the previous day.
     */
    private int year = 0,month = 0,day = 0,bfDay = 1;
    private long startTime = 0;
    private long endTime = 0;
    private String[] directoryNames = null;

    //pool 数据源
    public Bfsj(Object pool) {
        super(pool);
        // Table creation comes first so that later queries and inserts find bfsj present.
        createTableIfNotExists();
        dataTime = new Date(System.currentTimeMillis()).toString();

        this.gpkPath = this.queryGpkPath();
        // calendar, year, month and day must be set before getTime, which reads all four.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH)+1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        startTime = getTime(1);
        endTime = getTime(2);
    }


    /**
     * 顺序是首先传入pool数据 然后设置不需要备份的文件夹
     * 设置备份文件的天数,默认是备份前一天的即:1
     * @param args
     */
    public static void main(String [] args){
        Object pool = ConnectionPool.getPool();
        Bfsj bfsj = new Bfsj(pool);
        bfsj.execBF();
    }

    /**
     *
     * @param instr String[]
     * 以字符串数组的形式包装要不备份的文件夹名
     */
    public void setDirectoryName(String[] instr){
        this.directoryNames = instr ;
    }

    /**
     *
     * @param num int
     * 设置备份需要备份的天数
     * 默认值为1,则为备份前一天的数据
     */
    public void setBfday(int num){
        this.bfDay = num;
        // Only startTime is recomputed; endTime keeps its value from the constructor.
        this.startTime = this.getTime(1);
    }

    /**
     *
     * @param path String
     * 设置备份门户的路径
     */
    public void setPortaPath(String path){
        this.portaPath = path;
    }

    /**
     *
     * @param path String
     * 设置备份那个路径的文件
     */
    public void setGpkPath(String path){
        this.gpkPath = path;
    }

    //主调用的方法
    public void execBF(){
        //扫描管理器
        this.scanDirectory();
        //扫描门户的目录
        gpkPath = portaPath;
        this.scanDirectory();
    }

    public void execFilePaht(String path){
        this.gpkPath = path;
        this.scanDirectory();
    }

    //从中数据库中读取管理的路径
    private String  queryGpkPath(){
        String sql = new StringBuffer("select path from ")
                .append(tab.get("wsda_gpk",UserVar.getDatabaseName()))
                .append(" where flag='Y'").toString();
        return IncString.formatNull(querySingleData(1,sql));
    }

    //扫描目录和子目录
    private void scanDirectory(){
        File f = new File(this.gpkPath);
        // A missing root, or a listing that returns null, ends the scan without error.
        if(!f.exists())return;
        File [] f1 = f.listFiles();
        if(f1 == null)return;
        for(int i = 0 ; i < f1.length ; i++){
            if(f1[i].isDirectory()){
               if(this.isExitDirectory(f1[i]))
                this.scanSubDirectory(f1[i]);
           }else{
               long filetime =  f1[i].lastModified();
               // The window is half-open, so a file changed exactly at endTime is not recorded.
               if(filetime>=startTime && filetime<endTime)this.recordFile(f1[i]);
           }
        }
    }
    //扫描目录和子目录
    private void scanSubDirectory(File f){
        File [] f1 = f.listFiles();
        if(f1 == null)return;
        for(int i = 0 ; i < f1.length ; i++){
           if(f1[i].isDirectory()){
               if(this.isExitDirectory(f1[i]))
                this.scanSubDirectory(f1[i]);
           }else{
               long filetime =  f1[i].lastModified();
               if(filetime >=startTime && filetime<endTime)this.recordFile(f1[i]);
           }
        }
    }

    //判断是否是不需要备份的目录
    public boolean isExitDirectory(File f){
        String dName = f.getAbsolutePath();
        // The path is made relative to gpkPath and its leading backslash removed, so an excluded
        // name must match that relative path exactly, such as a\b for a nested folder.
        dName = IncString.str_Replace(dName,this.gpkPath,"");

        if(dName.startsWith("\\"))dName = dName.substring(1);
        //directoryName 是默认值true:代表需要备份
        if(directoryNames == null)return true;
        for(int i = 0 ; i < directoryNames.length ; i++){
            if(dName.equals(directoryNames[i]))
                return false;
        }
        return true;
    }

    public long getTime(int type){
         if(type==1){
             // Type 1 gives midnight bfDay days before today; Calendar is lenient, so on the 1st
             // with bfDay 1, day 0 rolls back to the last day of the previous month.
             calendar.set(year,month-1,day - bfDay,0,0,0);
         }else if(type == 2){
             // With bfDay 1, month - 1 is the current zero-based month, so type 2 gives today at
             // midnight and the default window is all of yesterday.
             calendar.set(year,month - bfDay,day,0,0,0);
         }
         calendar.set(Calendar.MILLISECOND, 0);
         return calendar.getTime().getTime();
     }

    //记录文件
    private void recordFile(File f){
        String path = f.getParent();
        path = IncString.str_Replace(path,this.gpkPath,"");
        if(path.startsWith("\\"))path = path.substring(1);
        String filename = f.getName();
        String tablename = tab.get("bfsj","runinfo");

        String nextId = String.valueOf(this.getNextId(tablename));

        // Each row stores the root path, the folder relative to it, the file name, the
        // constructor's date string and flag -1.
        String sql = new StringBuffer("insert into ").append(tablename)
                .append("(id,rootpath,DirectoryName,FileName,datatime,flag)")
                .append("values(?,?,?,?,?,'-1')").toString();
        PreparedConnection pConn = null;
        try {
            pConn = pool.getConnection();
        } catch (SQLException ex) {
            Log.error(this, "recordFile()", ex);
            return;
        }
        PreparedStatement stmt = pConn.getStatement(sql);
        try {
            stmt.setString(1, nextId);
            stmt.setString(2, this.gpkPath);
            stmt.setString(3, path);
            stmt.setString(4, filename);
            stmt.setString(5, dataTime);
            stmt.executeUpdate();
        } catch (SQLException sqlEx) {
            Log.error(this, "recordFile()", sqlEx);
            Log.error(sql);
        } finally {
            CloseSet.closeStatement(stmt);
            if (pool instanceof TempConnectionPool)
                pConn.close(pool);
            else
                pConn.close();
        }
    }
    //判断是否已经备份
    //一天备份一次
    public boolean isBF(){
        String sql = new StringBuffer("select count(datatime) from ")
                .append(tab.get("bfsj","runinfo"))
                .append(" where datatime='")
                .append(dataTime)
                .append("'").toString();
        // True once any row carries the date fixed in the constructor, not the date at the time of
        // the call.
        int len = IncString.formatInt(querySingleData(1,sql));
        if(len>0)return true;
        return false;
    }
    //取下一个id号
    public int getNextId(String tablename){
        String sql = "select max(id) from ".concat(String.valueOf(tablename));
        String[] value = this.queryLine(sql);
        // An empty table makes max(id) null, so the first id is 1; a max of 7 gives 8, and any
        // result below 1 is raised to 1.
        if (value == null) {
			return 1;
		}
        if (value[0] == null) {
			return 1;
		}
        int id = IncString.formatInt(value[0]) + 1;
        if (id < 1) {
			id = 1;
		}
        return id;
    }
    //建立数据表
    private void createTableIfNotExists() {
        String sql = "";
        String tablename = tab.get("bfsj", "runinfo");
        // CREATE TABLE runs only when ifExistsTab reports the table missing.
        if (!this.ifExistsTab("bfsj", "runinfo")) {
            sql = new StringBuffer("CREATE TABLE ").append(tablename).append(" (")
                //id
                .append("id int  NOT NULL ,")
                //根目录路径
                .append("rootpath varchar (200)  ,")
                //根目录下的子目录
                .append("DirectoryName varchar (200)  ,")
                //根目录下的文件名
                .append("FileName varchar (100)  ,")
                //数据时间
                .append("datatime varchar (50)  ,")
                //标志
                .append("flag int ,")
                //保留字段
                .append("by1 int NULL ,")
                .append("by2 varchar (100)  ,")
                .append("by3 varchar (50)  ,")
                .append("by4 varchar (50),  ")
                .append(" primary key (id)) ").toString();
            ExecSql(sql);
        }
    }
}
