/*
 * Keeps per-record permission rows for info items, sharded into tables named infopermit plus the
 * record ID divided by tablistnum. setpermit and setInfoPermit mark the record's scope flag in its
 * InfoList table, delete the record's type-1 rows and insert one row per "id:permit" pair.
 * isHavePermit checks whether the user, or any department returned by getUserDepts, holds a given
 * permit on a record, and getInfoPermit lists the users and departments that hold permits. Shard
 * tables are created on demand by the private createTable.
 */
package com.hr.info;

import com.hr.basic.Parm;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class InfoPermit extends BaseDataOP {
    /*每个子表有多少记录行*/
    public static final int tablistnum = 30000;

        public InfoPermit(Object pool) {
            super(pool);
        }

        /**
         * Only permittype 1 is handled; any other value does nothing. nID has the form
         * tableindex-recordid, where index "0" selects the base InfoList table and any other index
         * selects InfoList_ plus that index.
         */
        public void setpermit(int UserId_sess, HttpServletRequest request, int permittype) {
            if (permittype == 1) {
                String nID;
                int info_id = 0;
                String tabindex = "0";
                nID = Parm.getValueStr(request, "nID", "0-0");
                try {
                    // If parsing throws, tabindex stays "0" and info_id stays 0, so the base table
                    // and record 0 are used.
                    tabindex = Md5.split(nID, "-")[0];
                    info_id = IncString.formatInt(Md5.split(nID, "-")[1]);
                } catch (Exception e) {
                }
                if (info_id < 0) {
                    return;
                }
                /*表名后缀只允许字母、数字和下划线*/
                if (!tabindex.matches("\\w+")) {
                    return;
                }
                String tablename = tabindex.equals("0") ? tab.get("InfoList", "runInfo") :
                        tab.get("InfoList_" + tabindex, "runInfo");

                int issetscope = Parm.getValueInt(request, "issetscope", 0);
                // The type-1 rows are deleted whatever issetscope is, so sending 0 leaves the
                // record flagged off with no type-1 permit rows at all.
                String sql = "update " + tablename + " set setscopeflag='" + issetscope + "' where id='" + info_id + "'";
                this.ExecSql(sql);
                int tabnum = info_id / this.tablistnum;
                this.createTable(tabnum);
                sql = "delete from " + tab.get("infopermit" + tabnum, "runinfo")  + " where infoid='" + info_id + "' and permittype='1'";
                this.ExecSql(sql);

                if (issetscope == 1) {
                    String[] scopestr = Parm.getValues(request, "scopestr");
                    for (int i = 0; i < scopestr.length; i++) {
                        // Each entry is "id:permit", e.g. "12:2" grants permit 2 to id 12; because
                        // the key is (infoid,Userid), the same id may appear only once per record.
                        String temp[] = Md5.split(scopestr[i], ":");
                        sql = "insert into " + tab.get("infopermit" + tabnum, "runinfo")  + "(infoid,userid,permit,permittype)values(?,?,?,?)";
                        this.ExecSql(sql, new String[]{info_id + "", temp[0], temp[1], permittype + ""});
                    }
                }
            }
        }

        /**
         * Same write path as setpermit but with a caller-supplied table and list; an empty list
         * changes nothing, not even the flag. The delete always targets type 1, while the inserts
         * use the given permittype.
         */
        public void setInfoPermit(String tablename, int info_id, String[] scopestr, int permittype) {
            int len = scopestr.length;
            if (len > 0) {
                String sql = "update " + tablename + " set setscopeflag='1' where id='" + info_id + "'";
                this.ExecSql(sql);
                int tabnum = info_id / this.tablistnum;
                this.createTable(tabnum);
                sql = "delete from " + tab.get("infopermit" + tabnum, "runinfo")  + " where infoid='" + info_id + "' and permittype='1'";
                this.ExecSql(sql);
                for (int i = 0; i < len; i++) {
                    String temp[] = Md5.split(scopestr[i], ":");
                    sql = "insert into " + tab.get("infopermit" + tabnum, "runinfo")  + "(infoid,userid,permit,permittype)values(?,?,?,?)";
                    this.ExecSql(sql, new String[]{info_id + "", temp[0], temp[1], permittype + ""});
                }
            }
        }

        /**
         * Permit 1 is checked for adding a review and permit 2 for viewing, both under permittype
         * 1.
         */
        public boolean ishaveAddPsPermit(int UserId_sess, String infoid) {
            return isHavePermit(UserId_sess, infoid, 1, 1);
        }
        public boolean ishaveViewPsPermit(int UserId_sess, String infoid) {
            return isHavePermit(UserId_sess, infoid, 1, 2);
        }
        /**
         * Returns false for session user -1. For a permittype other than 1 the ID is not parsed,
         * so shard 0 is queried with infoid 0. The IN list joins the user ID with the department
         * IDs, because permit rows may store either kind of ID in userid.
         */
        public boolean isHavePermit(int UserId_sess, String infoid, int permittype, int permit) {
            if (UserId_sess == -1) {
                return false;
            }
            int info_id = 0;
            if (permittype == 1) {
                try {
                    info_id = IncString.formatInt(Md5.split(infoid, "-")[1]);
                } catch (Exception e) {
                }
                if (info_id < 0) {
                    return false;
                }
            }
            int tabnum = info_id / this.tablistnum;
            String deptids = this.getUserDepts(UserId_sess,this);
            String user_deptids =UserId_sess+"";
            if(!deptids.equals("")){
                user_deptids+=","+deptids;
            }
            String sql = " select userid  from " + tab.get("infopermit" + tabnum, "runinfo") + " where userid in("+user_deptids+") and permit="
                    + permit + " and permittype=" + permittype + " and infoid=" + info_id;

            // Any matching row is enough to grant the permit.
            return this.querySingleData(sql) != null;
        }
    /**
     *@描述:获取用户所在部门以及所有上级部门
     */
    public static String getUserDepts(int UserID, BaseDataOP op) {
        // The loop treats the hierarchy code as 4-character segments and walks upward by trimming
        // 4 characters while at least 8 remain: "000100020003" yields '000100020003' and
        // '00010002' but not the 4-character '0001'. The IDs of the matching departments are
        // returned comma-separated, or "" when none are found.
        String sql = "select hierarchy from " + tab.get("deptinfo", "runadmin") + " dept," +
                tab.get("userinfo", "runadmin") + " uf where uf.id='" + UserID + "' and uf.dept_id=dept.id";
        String deptHierarchy = IncString.formatNull(op.querySingleData(sql));
        int len = deptHierarchy.length();
        String hierarchy = "";
        while (len >= 8) {
            hierarchy += ",'" + deptHierarchy + "'";
            deptHierarchy = deptHierarchy.substring(0, len - 4);
            len = deptHierarchy.length();
        }
        String returnStr = "";
        if(hierarchy.length()>0){
            hierarchy = hierarchy.substring(1);
        }
        String[] deptiarry = op.queryColumn("select id from " + tab.get("deptinfo", "runadmin") + " where hierarchy in(" + hierarchy + ")");
        for(int i=0;i<deptiarry.length;i++){
            returnStr+=","+deptiarry[i];
        }
        if(returnStr.length()>0){
           returnStr = returnStr.substring(1);
        }
        return returnStr;
    }

        /**
         * Returns rows of id, name and permit, with user matches first and department matches
         * appended after them by IncString.copyArray. A negative record ID yields an empty array.
         */
        public String[][] getInfoPermit(int UserId_sess, String infoid, int permittype) {
            int info_id = 0;
            String value[][] = null;
            if (permittype == 1) {
                try {
                    info_id = IncString.formatInt(Md5.split(infoid, "-")[1]);
                } catch (Exception e) {
                }
                if (info_id < 0) {
                    return new String[0][0];
                }
            }
            int tabnum = info_id / this.tablistnum;
            // Creating the shard first makes a record with no permits return an empty result
            // instead of querying a missing table.
            this.createTable(tabnum);

            String sql = " select  u.id,u.name,p.permit from " + tab.get("infopermit" + tabnum, "runinfo") + " p,"
                    + tab.get("userinfo", "runadmin") + " u"
                    + " where u.id=p.userid and p.permittype=" + permittype + " and p.infoid=" + info_id;
            value = this.queryRowAndCol(sql);

            sql = " select  u.id,u.name,p.permit from " + tab.get("infopermit" + tabnum, "runinfo") + " p,"
                    + tab.get("deptinfo", "runadmin") + " u"
                    + " where u.id=p.userid and p.permittype=" + permittype + " and p.infoid=" + info_id;
            value =IncString.copyArray(value,this.queryRowAndCol(sql));

            return value;
        }

        /**
         * The primary key (infoid,Userid) allows only one row per record and id, even across
         * different permittype values.
         */
        private void createTable(int tableNum) {
            String tabname = "infopermit" + tableNum;
            if (!this.ifExistsTab(tabname, "runinfo")) {
                String sql = "CREATE TABLE " + tab.get(tabname, "runinfo") + " (" +
                        "infoid " + Constants.fieldTypeNumber + " not NULL ," +
                        "Userid " + Constants.fieldTypeInt + " not NULL  ," +
                        "permit " + Constants.fieldTypeInt + "  not NULL ," +
                        "permittype " + Constants.fieldTypeInt + "  not NULL ," +
                        "perby1 varchar (50)," +
                        "perby2 varchar (150)," +
                        "perby3 varchar (50)," +
                        "perby4 varchar (50)," +
                        " primary Key(infoid,Userid)" +
                        " )";
                this.ExecSql(sql);
            }
        }

        public static void main(String args[]) {
          // Prints the department ID list that getUserDepts returns for one user, using the shared
          // connection pool.
          InfoPermit op=new InfoPermit( ConnectionPool.getPool());
          String temp=getUserDepts(10391,op);
          System.out.println(temp);
        }
}
