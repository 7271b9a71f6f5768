/*
 * Keeps a per-user My Documents list in the MyDocument table of runInfo. Each entry holds the
 * system id, the user id, a table name (a system prefix plus a suffix) and an info id. The
 * constructor picks the prefix from the system id; any value other than 2 keeps the infosubmit
 * prefix. Request-based methods read the nibaninfo values as id:suffix pairs. addTo creates the
 * table if it is missing before inserting.
 */
package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class MyDocument extends BaseDataOP {
    /**
     * System id constants 1 and 2, matching the prefixes chosen in the constructor.
     */
    public static int infosubmit = 1,infozggl=2;
    String prefix = "p_infosubmit_";
    private int sysId = infosubmit;
    public MyDocument(Object pool,int sysID) {
        super(pool);
        this.sysId=sysID;
        if (sysId==1){
            prefix="p_infosubmit_";
        }
        if (sysId==2){
            prefix = "p_infozbxx_";
        }
    }

    /**
     * 添加到我的文档
     */
    public void addTo(HttpServletRequest request,int UserId_sess){
        String[] infos = Parm.getValues(request,"nibaninfo");
        // The table is created first so the inserts that follow have a table to write to.
        createTab();
        insertTo(infos,UserId_sess);
    }

    /**
     * Removes every entry this user has under the current system id.
     */
    public void deleteAll(int UserId_sess){
        String sql =  "delete from "+tab.get("MyDocument","runInfo")+
                " where  userid="+UserId_sess+
                " and sysid="+sysId;
        ExecSql(sql);
    }

    /**
     * 删除 我的文档中的
     */
    public void delete(int id,String infond,int UserId_sess){
        // Single quotes in the suffix are doubled so the value stays inside the quoted SQL
        // literal.
        String infotab = (prefix+infond).replace("'","''");
        String sql ="";
        sql = "delete from "+tab.get("MyDocument","runInfo")+
                " where infoid="+id+
                " and infoTable='"+infotab+"'"+
                " and userid="+UserId_sess+
                " and sysid="+sysId;
        ExecSql(sql);
    }

    /**
     * 删除 我的文档中的
     */
    public void delete(HttpServletRequest request,int UserId_sess){
        String[] infos = Parm.getValues(request,"nibaninfo");
        String sql ="";
        for(int i=0;i<infos.length;i++){
            String idAndTab = infos[i];
            // Each value is split on ":"; for example 12:abc with system 2 deletes infoid 12 in
            // table p_infozbxx_abc.
            String[] idsArr = Md5.split(idAndTab,":");
            int id = IncString.formatInt(idsArr[0]);
            String infotab = (prefix+idsArr[1]).replace("'","''");
            sql = "delete from "+tab.get("MyDocument","runInfo")+
                    " where infoid="+id+
                    " and infoTable='"+infotab+"'"+
                    " and userid="+UserId_sess+
                    " and sysid="+sysId;
            ExecSql(sql);
        }
    }

    /**
     * 把指定的信息 添加到我的文档
     */
    public void insertTo(String[] idAndTabYearArr,int UserId_sess){
        // A null array does nothing.
        if (idAndTabYearArr==null)
           return;
        String sql ="";
        int id=0;
        for(int i=0;i<idAndTabYearArr.length;i++){
            String idAndTab = idAndTabYearArr[i];
            String[] idsArr = Md5.split(idAndTab,":");
            id = IncString.formatInt(idsArr[0]);
            String infotab = (prefix+idsArr[1]).replace("'","''");

            //删除该用户已经添加过的同一文档
            sql = "delete from "+tab.get("MyDocument","runInfo")+
                    " where sysid="+sysId+
                    " and userid="+UserId_sess+
                    " and infoID="+id+
                    " and infoTable='"+infotab+"'";
            // Deleting a matching entry before inserting leaves one row per system, user, info id
            // and table from this method, with a fresh addTime.
            ExecSql(sql);

            //添加到用户的我的文档
            sql = "insert into "+tab.get("MyDocument","runInfo")+
                    "(sysid,userid,infoTable,infoID,isExtends,addTime)"+
                    " values("+sysId+","+UserId_sess+",'"+infotab+"',"+id+",1,'"+
                    Md5.date("yyyy-MM-dd HH:mm:ss")+"'"+")";
            ExecSql(sql);

        }
    }



    public void createTab() {
        // Creates the table only when it is absent; id is an auto-increment column starting at 1
        // and stepping by 1.
        if (!ifExistsTab("MyDocument", "runInfo")) {
             String sql = " create table " + tab.get("MyDocument", "runInfo") + "("
                    + " id " + Constants.fieldTypeInt + " " + Constants.fieldIncrease + "(1,1) not null,"
                    + " sysid " + Constants.fieldTypeNumber + "(5,0) not null,"
                    + " userid " + Constants.fieldTypeNumber + "(9,0) not null,"
                    + " infoTable varchar(100)  null,"
                    + " infoID " + Constants.fieldTypeNumber + "(9,0)  null,"
                    + " isExtends " + Constants.fieldTypeNumber + "(9,0) not null,"
                    + " addTime varchar(20) not null,"
                    + " flag " + Constants.fieldTypeNumber + "(9,0)  null,"
                    + " by1 varchar(100) null,"
                    + " by2 varchar(100) null,"
                    + " by3 varchar(100) null,"
                    + " by4 varchar(100) null,"
                    + " primary Key(id)"
                    + ")";
            ExecSql(sql);
        }
    }

    public static void main(String[] args) {
        Object pool = ConnectionPool.getPool();
        MyDocument myDocument1 = new MyDocument(pool,1);
        myDocument1.createTab();
    }
}
