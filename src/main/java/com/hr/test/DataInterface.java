/*
 * Copies and renumbers records between two database schemas reached through one connection pool:
 * source catalog and info rows are inserted into target tables, and user, grant and role ids below
 * 10000 are raised by 10000, while group ids below 1000000 are raised by 1000000. The constructor
 * builds three helpers over the same pool (oaop, eofficeop and transop), and every step sends its
 * SQL through them. transop batches statements in a begin, addStmt, ExecTrans, end cycle. Big
 * tables are read in pages, and the page count is taken from the helper after the first page is
 * fetched. main only copies one homepage_xml value from the default pool into a second pool and
 * times the run.
 */
package com.hr.test;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TempConnectionPool;
import com.hr.util.Trans;
import com.hr.util.tab;

/**
 * Every migration method uses the helpers set in the constructor, so an instance must be built
 * before any step runs; main works without one.
 */
public class DataInterface {
    /**
     * Helper for the target-side tables (runadmin, runoffice.dbo.W_Staff_YWmanager, runInfo) and,
     * in getInfofj, for reading attachment rows.
     */
    BaseDataOP oaop = null;
    /**
     * Helper for reading source tables such as EO_Info and EO_Catalog and for the runoffice
     * document tables; getPageSum and getRowSum are read on it right after its paged queries.
     */
    BaseDataOP eofficeop = null;
    /**
     * Groups statements into one transaction: begin, one addStmt per statement, ExecTrans, then
     * end, whose result is printed.
     */
    Trans transop = null;

    /**
     * 连库
     * @param oapoolname String
     * @param xmlfile String
     * @throws Exception
     */
    public DataInterface(String oapoolname, String xmlfile) throws Exception {
        // All three helpers below receive this same pool object; an error creating it propagates
        // out of the constructor.
        Object pool = new TempConnectionPool(oapoolname, xmlfile);
        oaop = new BaseDataOP(pool);
        eofficeop = new BaseDataOP(pool);
        transop = new Trans(pool);
    }

    /**
     * 1-10000的是老数据，需要加10000
     */
    public void W_Staff_YWmanager() {
        // Each by2 value is a comma list of ids, and every positive id below 10000 is raised by
        // 10000 before the row is written back; for example "5,12000,0" becomes "10005,12000,0".
        String sql = "select lsh,by2 from runoffice.dbo.W_Staff_YWmanager";
        String[][] v = oaop.queryRowAndCol(sql);
        for (int i = 0; i < v.length; i++) {
            String lsh = v[i][0];
            String by2 = v[i][1];
            String[] temp = Md5.split(by2, ",");
            String str = "";
            for (int j = 0; j < temp.length; j++) {
                int n = IncString.formatInt(temp[j]);
                // Zero and negative values pass through unchanged, and ids already at or above
                // 10000 are kept as they are.
                if (n > 0 && n < 10000) {
                    n = n + 10000;
                }
                str += "," + n;
            }
            // Drops the comma added in front of the first id.
            str = str.substring(1);
            // One update per source row, matched by lsh.
            sql = "update runoffice.dbo.W_Staff_YWmanager set by2='" + str +
                  "' where lsh=" + lsh;
            oaop.ExecSql(sql);
        }
    }

    /**
     * runportal中导入eo_catalog的栏目信息
     * @param rootid String
     */
    private void syncCatalog(String rootid) {
        System.out.println("同步信息发布栏目信息...");
        // Copies the EO_Catalog subtree under rootid into runadmin.dbo.sysinfo depth first,
        // setting each new node's Target to "Y_" plus its source id so that child calls and
        // getCatalogIds can find it later.
        String sql = "select id,name,sort FROM EO_Catalog where parentid='" +
                     rootid + "'";
        String[][] value = eofficeop.queryRowAndCol(sql);
        // rootid is reassigned inside the loop, so the source parent id is kept here for the root
        // test and the parent lookup.
        String temprootid = rootid;
        for (int i = 0; i < value.length; i++) {
            String id = value[i][0];
            String name = value[i][1];
            String sort = value[i][2];

            // Children of source catalog 2 become top-level nodes with superior_id 0; any deeper
            // node takes as its parent the sysinfo id whose Target is "Y_" plus the source parent
            // id, a row inserted earlier in this same recursion.
            if (temprootid.equals("2")) {
                rootid = "0";
            } else {
                sql = "select id from runadmin.dbo.sysinfo where target='Y_" +
                      temprootid + "'";
                rootid = oaop.querySingleData(sql);
            }
            sql =
                "insert into runadmin.dbo.sysinfo(service_id,superior_id,name,Node,nodeType,isExpanded,Target,tabindex) values('2','" +
                rootid + "',?,' ','1','3','Y_" + id + "','" +
                sort + "')";

            // Only name is bound as a parameter. The node is inserted before the recursive call so
            // that the children can look it up by its Y_ target.
            oaop.ExecSql(sql, new String[] {name});
            // Recurses on the source id; a catalog with no children gets an empty result and ends
            // that branch.
            syncCatalog(id);
        }
    }

    /**
     * 修改OA的人员id，加上10000
     */
    private void updateUserinfoIds() {
        System.out.println("修改userinfo id...");
        // Only ids below 10000 move, so running it again leaves already shifted rows alone; for
        // example id 37 becomes 10037.
        String sql = "update runadmin.dbo.userinfo set id=id+10000 where id<10000";
        oaop.ExecSql(sql);
    }

    /**
     * 修改OA的GROUPLIST,GROUPUSERLIST中的组id
     */
    private void updateGroupIds() {
        System.out.println("修改组 id...");
        // Group ids use an offset of 1000000, separate from the user offset of 10000; both group
        // tables are shifted so that their Group_ID values still match each other.
        String sql = "update runadmin.dbo.GROUPLIST set Group_ID=Group_ID+1000000 where Group_ID<1000000";
        oaop.ExecSql(sql);

        sql = "update runadmin.dbo.GROUPUSERLIST set Group_ID=Group_ID+1000000 where Group_ID<1000000";
        oaop.ExecSql(sql);

        // Read after the shift, so the Group_ID used in the update below is already the new value.
        sql = "select Group_ID,User_list from runadmin.dbo.GROUPUSERLIST";
        String[][] value = oaop.queryRowAndCol(sql);
        for (int i = 0; i < value.length; i++) {
            String id = value[i][0];
            String User_list = value[i][1];
            String[] temp = Md5.split(User_list, ",");
            // The rebuilt list starts and ends with a comma; for example User_list "3,10004"
            // becomes ",10003,10004,".
            String str = ",";
            for (int yj = 0; yj < temp.length; yj++) {
                int userid = IncString.formatInt(temp[yj]);
                // There is no lower bound here, so zero or negative values are also raised by
                // 10000.
                if (userid < 10000) {
                    userid += 10000;
                }
                str += userid + ",";
            }
            sql =
                    "update runadmin.dbo.GROUPUSERLIST set User_list='" + str +
                    "' where Group_ID='" + id + "'";
            oaop.ExecSql(sql);
        }

    }

    /**
     * 修改OA中GRANTINFO用户id 加上10000
     */
    private void updateGrantInfoIds() {
        // Same below-10000 guard and offset as the userinfo shift.
        String sql = "update runadmin.dbo.GRANTINFO set id=id+10000 where id<10000";
        oaop.ExecSql(sql);
    }

    /**
     * 信息内容
     */
    public void infoList() {
        // Copies every EO_Info row into runInfo.dbo.infolist in pages of 300. page starts at 1 so
        // the loop fetches the first page, and then the real page count is taken from the helper.
        int page = 1;
        int rownum = 300;
        // Lists 22 columns. The quoted names are constant placeholders that reserve slots in the
        // row array and are overwritten below. Slots 0 to 20 line up with the 21 parameters
        // insertInfo binds; for example slot 10 fills InfoScope and slot 18 fills by5. Slot 21
        // holds the source id.
        String fieldname =
                "title,TitleColor,origin,keyWords,'deptname',inputUser,'publishersid','publisher',inputdate,Content,'InfoScope','shenheresult',AuditUser,AuditDate,TitleImageSource,'by2','by3','by4',HaveAttachment,'by6',Hits,id";
        for (int j = 1; j <= page; j++) {
            String[][] value = eofficeop.queryRowAndCol(rownum, j, fieldname,
                    "id", "EO_Info", "", "");

            // Page and row totals are read once, after the first page; later iterations use the
            // updated bound.
            if (j == 1) {
                page = eofficeop.getPageSum();
                System.out.print("EO_Info总共有  " + eofficeop.getRowSum() + "条" +
                                 page + "页，数据要处理! -->");
            }
            System.out.println("正在处理第" + j + "页数据，每页" + rownum + "条数据");

            for (int i = 0; i < value.length; i++) {
                // Source id, kept for the catalog and attachment lookups, since slot 21 is not
                // inserted.
                String infoid = value[i][21];
                //部门置空
                value[i][4] = "";
                // Maps the writer's guid to {target id, name}: the id goes to publisherid and the
                // name to publisher, with {"-1", ""} when no user matches.
                String[] temp = getUserInfoByGuid(value[i][5]);
                value[i][5] = temp[0]; //取编写人
                value[i][6] = "";
                value[i][7] = temp[1]; //发布人ID name

                value[i][9] = replaceHtmlEntities(value[i][9]); //内容实体字符替换
                // Replaces the placeholder with the comma-wrapped list of target catalog ids, such
                // as ",12,34,".
                value[i][10] = getCatalogIds(infoid); //取发布栏目

                value[i][11] = ""; //审核结果

                // The auditor's guid becomes the target user id only; the name is discarded.
                temp = getUserInfoByGuid(value[i][12]);
                value[i][12] = temp[0]; //审核人

                value[i][14] = getImagePath(value[i][14]); //标题图片
                value[i][15] = "";
                value[i][16] = "";
                value[i][17] = "";

                //获取附件
                if (value[i][18].equals("1")) {
                    // Only rows whose HaveAttachment flag is "1" get the filename:size:storagename
                    // list; any other flag leaves the slot empty.
                    value[i][18] = getAttachmentInfo(infoid); //附件加载出来
                } else {
                    value[i][18] = "";
                }

                value[i][19] = "";
                // Inserted with a fresh id taken from the InfoMaxId counter.
                insertInfo(value[i]);
            }
        }
    }

    /**
     * 替换html内容中的实体字符
     * @param instr String
     * @return String
     */
    private String replaceHtmlEntities(String instr) {
        // &amp; is decoded after &lt; and &gt;, so "&amp;lt;" ends as "&lt;" rather than "<".
        // &quot; becomes a single quote, not a double quote.
        instr = IncString.str_Replace(instr, "&lt;", "<");
        instr = IncString.str_Replace(instr, "&gt;", ">");
        instr = IncString.str_Replace(instr, "&amp;", "&");
        instr = IncString.str_Replace(instr, "&quot;", "'");

        // Relative upload paths get the same marker prefix that getImagePath uses; for example
        // "../../UploadImage/a.jpg" becomes
        // "--OASystemRootHttpPath--runPortal/design/data/UploadImage/a.jpg".
        instr = IncString.str_Replace(instr, "../../UploadImage",
                                      "--OASystemRootHttpPath--runPortal/design/data/UploadImage");
        return instr;
    }

    /**
     * 根据信息的id获取附件信息
     * @param infoid String
     * @return String
     */
    private String getAttachmentInfo(String infoid) {
        // Each attachment adds "filename:size:storagename;", so two files give
        // "a.doc:1024:s1;b.pdf:2048:s2;" and none gives an empty string.
        String sql =
                "select filename,size,storagename from eo_attachment where itemid='" +
                infoid + "'";
        String[][] temp = eofficeop.queryRowAndCol(sql);
        String str = "";
        for (int i = 0; i < temp.length; i++) {
            str += temp[i][0] + ":" + temp[i][1] + ":" + temp[i][2] + ";";
        }
        return str;
    }

    /**
     * 取得标题图片
     * @param imageinfo String
     * @return String
     */
    private String getImagePath(String imageinfo) {
        // Blank image info gives an empty string rather than a bare prefix.
        if (IncString.formatNull(imageinfo).length() == 0) {
            return "";
        }
        // For example "img/t.jpg" becomes
        // "--OASystemRootHttpPath--runPortal/design/data/img/t.jpg".
        return "--OASystemRootHttpPath--runPortal/design/data/" + imageinfo;
    }


    /**
     * 根据eo_info表的id取得对应已有栏目的id的字符串 (系统中目录id)
     * @param infoid String
     * @return String
     */
    private String getCatalogIds(String infoid) {
        // Finds each source catalog of the info, then the sysinfo id whose Target syncCatalog set
        // to "Y_" plus that catalog id, so the catalog sync has to run before infoList.
        String sql =
                "select catalogId from eo_info_catalog where infoid='" +
                infoid + "'";
        String[][] value = eofficeop.queryRowAndCol(sql);
        String str = "";
        for (int i = 0; i < value.length; i++) {
            sql = "select id from runadmin.dbo.sysinfo where Target='Y_" +
                  value[i][0] + "'";

            int oainfoid = IncString.formatInt(oaop.querySingleData(sql));
            // A missing mapping is only reported; -1 is still added to the list.
            if (oainfoid == -1) {
                System.out.println("没有找到对应的栏目!!" + sql);
            }
            // Builds ",a,b" and then adds the closing comma below; catalogs mapped to 12 and 34
            // give ",12,34,", and an info with no catalogs gives "".
            str += "," + oainfoid;
        }
        if (str.length() > 0) {
            str += ",";
        }
        return str;
    }

    /**
     * 根据用户的guid取得对应的id和姓名
     * @param userguid String
     * @return String[]
     */
    private String[] getUserInfoByGuid(String userguid) {
        // A source user guid is resolved through its logon name, which is then matched against the
        // email column of runadmin.dbo.userinfo.
        String sql =
                "select LogonUser from  EO_UserLogon where UserGuid='" +
                userguid + "'";
        String logonuser = eofficeop.querySingleData(sql);

        String[] value = null;
        if (logonuser != null) {
            sql = "select id,name from runadmin.dbo.userinfo where email='" +
                  logonuser + "'";
            // The selected columns put the id at index 0 and the name at index 1.
            value = oaop.queryLine(sql);
        }
        // A miss at either lookup falls back to {"-1", ""} and prints the last query tried.
        if (value == null || value[0] == null) {
            value = new String[2];
            value[0] = "-1";
            value[1] = "";
            System.out.println("没有找到对应的人员信息!" + sql);
        }
        return value;
    }

    /**
     * Hands out ids from the InfoMaxId counter in the table named by tab.get: it reads the current
     * value, stores that value plus one and returns the value read, so a stored 57 returns 57 and
     * leaves 58. formatNull gets 1 as its second argument for the read.
     */
    private int nextInfoId() {
        String sql = "select InfoMaxId from " +
                     tab.get("InfoConfig", "runInfo");
        int maxid = IncString.formatNull(oaop.querySingleData(sql), 1);
        oaop.ExecSql("update " + tab.get("InfoConfig", "runInfo") +
                     " set InfoMaxId='" + (maxid + 1) + "'");

        return maxid;
    }

    /**
     * 添加信息内容到OA中
     * @param value String[]
     */
    private void insertInfo(String[] value) {
        // 22 target columns: id is written as a literal, and the other 21 take the bound
        // parameters in the order listed.
        String filedname = "id,title,titleColor,sOrigin,sKeyWords,deptname,publisherid,publishersid,publisher,startTime,content,InfoScope,shenheresult,shenheren,publishdate,by1,by2,by3,by4,by5,by6,countnum";
        int infoid = nextInfoId();
        String sql = "insert into runInfo.dbo.infolist (" + filedname +
                     ") values('" + infoid +
                     "',?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // Copies slots 0 to 20 only, so the source id in slot 21 is not inserted.
        String[] temp = new String[21];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = value[i];
        }
        oaop.ExecSql(sql, temp);
    }

    /**
     * 附件
     */
    public void getInfofj() {
        try {
            // Writes each selected attachment's content blob to a file whose path is "f:", then
            // Parm.fgh(), then "aaa", then Parm.fgh(), then the StorageName.
            String sql = "select id,StorageName from EO_Attachment WHERE (ItemID IN (SELECT ID FROM EO_Info WHERE (InputDate > '2005-05-01' AND itemid <> 3066)))";
            String[][] value = oaop.queryRowAndCol(sql);
            for (int i = 0; i < value.length; i++) {
                String id = value[i][0];
                String StorageName = value[i][1];

                oaop.getBlobToFile(
                        "select content from EO_Attachment  where id=" + id,
                        "f:" + Parm.fgh() + "aaa" + Parm.fgh() + StorageName);

            }

        } catch (Exception e) {
            // One try block covers the whole loop, so the first failing query or write skips every
            // remaining file, and the error is only printed.
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        // Start time in milliseconds; the elapsed time is printed at the end.
        long l1 = System.currentTimeMillis();
        System.out.println("-->begin!!" + l1);
        // The pool is named pool4 and reads the XML config given as the first argument, or the
        // default path when no argument is passed.
        Object newOApool = DataInterface.getOtherPool("pool4", args.length > 0 ? args[0] : "c:\\1\\db.xml");
        // getOtherPool prints and swallows the creation error and returns null, so the failure is
        // raised here instead.
        if (newOApool == null) {
            throw new Exception("连接池创建失败");
        }
        BaseDataOP newOAOP = new BaseDataOP(newOApool);
        // Read from UserPage row 103 through the default ConnectionPool, not through the new pool.
        String p = new BaseDataOP(ConnectionPool.getPool()).querySingleData(
                "select homepage_xml from runinfo.dbo.UserPage where id=103");
        // Written into row 1 through the new pool; the value is concatenated into the SQL text as
        // it is.
        newOAOP.ExecSql("update runinfo.dbo.UserPage set homepage_xml='" + p +
                        "' where id=1");

        System.out.println("------->连接已建立!!!");
        long l2 = System.currentTimeMillis() - l1;

        System.out.println(l2 + "-->OK!!");

    }

    public void runadmin() {
        // The catalog sync runs first, and then users, groups and grants are renumbered; each step
        // sends its own statements, with no transaction around them.
        syncCatalog("2"); //将公告栏目目录同步

        updateUserinfoIds();
        updateGroupIds();
        updateGrantInfoIds();
    }

    public void runoffice() {
        // Runs only the handler rewrite for the GWLIST tables.
        dealGwlistHandleID();
    }

    /**
     * 创建真对性的表
     */
    private void createTables() {
        String sql = "";
        // Creates the lookup tables one ExecSql at a time, then adds extra columns to action, task
        // and workflow.
        sql =
                "CREATE TABLE runoffice.dbo.ACTIONTYPE (\t" +
                "id int NOT NULL ,\t" +
                "name varchar (20)  " +
                ")";
        oaop.ExecSql(sql);
        sql =
                "CREATE TABLE runoffice.dbo.MESSAGETYPE (\t" +
                "id int NOT NULL ,\t" +
                "name varchar (20)  NOT NULL " +
                ")";
        oaop.ExecSql(sql);
        sql =
                "CREATE TABLE runoffice.dbo.SELECTSCOPE (\t" +
                "id int NOT NULL ,\t" +
                "name varchar (20)  ,\t" +
                "remark varchar (50)  ,\t" +
                "C1 char (10)  ,\t" +
                "C2 char (10)  " +
                ")";
        oaop.ExecSql(sql);
        sql =
                "CREATE TABLE runoffice.dbo.SelectValue (\t" +
                "id decimal(18, 0) NOT NULL ,\t" +
                "ctrlName varchar (50)  ,\t" +
                "textList varchar (50)  ,\t" +
                "ctrlvalue varchar (50)  ,\t" +
                "by1 decimal(18, 0) NULL ,\t" +
                "by2 varchar (50)  ,\t" +
                "by3 varchar (50)  ,\t" +
                "formid decimal(9, 0) NULL " +
                ")";
        oaop.ExecSql(sql);
        sql = "CREATE TABLE runoffice.dbo.SysTemInfo (\t" +
              "dwmc varchar (100)  ,\t" +
              "hostname varchar (50)  ,\t" +
              "ip varchar (50)  ,\t" +
              "mac varchar (50)  ,\t" +
              "produceId varchar (50)  ,\t" +
              "lasttime decimal(18, 0) NULL ,\t" +
              "by1 char (10)  ,\t" +
              "by2 decimal(18, 0) NULL " +
              ") ";
        oaop.ExecSql(sql);
        sql =
                "CREATE TABLE runoffice.dbo.personAdvice (\t" +
                "id decimal(9, 0) NOT NULL ,\t" +
                "content varchar (400)  ,\t" +
                "userid varchar (10)  ,\t" +
                "bz varchar (10)  " +
                ")";
        oaop.ExecSql(sql);
        sql =
                "CREATE TABLE runoffice.dbo.tbl_SpeDate (\t" +
                "d_SpeDate datetime NOT NULL ,\t" +
                "b_WorkDay bit NOT NULL ,\t" +
                "detail varchar (50)  " +
                ") ";
        oaop.ExecSql(sql);
        sql = "CREATE TABLE runoffice.dbo.toDealExpTime (\t" +
              "updateTime varchar (20)  ,\t" +
              "userName varchar (50)  " +
              ")";
        oaop.ExecSql(sql);
        sql = "CREATE TABLE runoffice.dbo.w_pishi (\t" +
              "id int NOT NULL ,\t" +
              "content varchar (50)  ,\t" +
              "bz varchar (50)  " +
              ")";
        oaop.ExecSql(sql);
        sql = "CREATE TABLE runoffice.dbo.w_yijian (\t" +
              "id int NOT NULL ,\t" +
              "content varchar (50)  ,\t" +
              "bz varchar (50)  " +
              ")";
        oaop.ExecSql(sql);
        sql =
                "CREATE TABLE runoffice.dbo.workFlowType (\t" +
                "workflowTypeId int NOT NULL ,\t" +
                "workflowTypeName varchar (50)  " +
                ") ";
        oaop.ExecSql(sql);
        // These column additions target existing tables and run after all the CREATE statements.
        sql = "alter table runoffice.dbo.action add actiontype int";
        oaop.ExecSql(sql);
        sql = "alter table runoffice.dbo.action add condition varchar(200)";
        oaop.ExecSql(sql);
        sql = "alter table runoffice.dbo.action add interface varchar(20)";
        oaop.ExecSql(sql);
        sql = "alter table runoffice.dbo.action add selectscope int";
        oaop.ExecSql(sql);
        sql = "alter table runoffice.dbo.task add SelectScope int";
        oaop.ExecSql(sql);
        sql = "alter table runoffice.dbo.task add TimeOut int";
        oaop.ExecSql(sql);
        sql = "alter table runoffice.dbo.task add subtype int";
        oaop.ExecSql(sql);
        sql = "alter table runoffice.dbo.workflow add spbh varchar(50)";
        oaop.ExecSql(sql);
        // Shifts ROLEMEMBER ids below 10000 by 10000, with the same guard as the other user
        // tables.
        sql = "update runoffice.dbo.ROLEMEMBER set id=id+10000 where id<10000";
        oaop.ExecSql(sql);
    }

    /**
     * 样例：GWLIST、GWLIST2008 中的handler各用户id加上10000，格式为“,id1,id2,”
     */
    public void dealGwlistHandleID() {
        int page = 1;
        // Every runoffice table whose name starts with GWLIST, including year-suffixed copies such
        // as GWLIST2008, is processed the same way.
        String[][] tab = queryTablesLike("GWLIST");

        String sql = "";
        String[][] value = null;
        for (int i = 0; i < tab.length; i++) {
            String tname = tab[i][0];
            System.out.println("处理" + tname + "数据...");
            // Reset for each table so the loop fetches the table's first page before reading its
            // real page count.
            page = 1;
            for (int yj = 1; yj <= page; yj++) {
                // Each 500-row page is its own transaction: updates queued by addStmt run together
                // at ExecTrans, and end reports the result.
                transop.begin();
                value = eofficeop.queryRowAndCol(500, yj, "id,handler", "id",
                                                 tname, "", "");

                if (yj == 1) {
                    page = eofficeop.getPageSum();
                    System.out.println("有" + eofficeop.getRowSum() +
                                       "条数据 handler 要转换,共" + page +
                                       "页，每页500条");
                }
                System.out.println("正在处理" + yj + "页数据...");
                for (int j = 0; j < value.length; j++) {
                    String id = value[j][0];
                    String v = value[j][1];

                    String newv = ",";
                    String[] temp = Md5.split(v, ",");
                    boolean isOk = false;
                    for (int n = 0; n < temp.length; n++) {
                        // A token longer than four characters skips the whole row, even after
                        // earlier tokens were added to newv; tokens 12 and 345 give
                        // ",10012,10345,", while tokens 12 and 10345 leave the row unchanged.
                        String tempID = temp[n];
                        if (tempID.length() > 4) {
                            isOk = true;
                            break;
                        }
                        int userid = IncString.formatInt(tempID);
                        // Every short token is shifted here, zero included, with no range test.
                        userid = userid + 10000;
                        newv += userid + ",";
                    }

                    // A rebuilt value of five characters or fewer, such as "," from an empty
                    // handler, is not written.
                    if (newv.length() > 5 && !isOk) {
                        sql = "update " + tname + " set handler='" + newv +
                              "' where id='" + id + "'";
                        transop.addStmt(sql);
                    }
                }
                transop.ExecTrans();
                System.out.println("正在提交第" + yj + "页" + transop.end());
            }
        }
    }

    /**
     * 修改公文中的相关人员信息 handler
     */

    private void fixGwHandlers() {
        // For each distinct document id, this takes the handler of its sortnum 0 row, or of its
        // highest-sortnum row when there is no sortnum 0 row, and rewrites it with ids 1 to 9999
        // raised by 10000.
        int page = 1;
        String[][] tab = queryTablesLike("GWLIST");
        String sql = "";
        String[][] value = null;
        for (int i = 0; i < tab.length; i++) {
            String tname = tab[i][0];
            System.out.println("处理" + tname + "handler数据...");
            sql = "select distinct id from runoffice.dbo." + tname +
                  " order by id";
            String[] ids = eofficeop.queryColumn(sql);
            int k = 0;
            if (ids != null && ids.length > 0) {
                for (int j = 0; j < ids.length; j++) {
                    sql =
                            "select handler from runoffice.dbo." + tname +
                            " where id=" +
                            ids[j] + " and sortnum=0";
                    String v = eofficeop.querySingleData(sql);
                    // With no sortnum 0 row, the code falls back to the highest sortnum;
                    // formatNull turns a missing handler into an empty value.
                    if (v == null) {
                        sql =
                                "select max(sortnum) from runoffice.dbo." +
                                tname + " where id=" + ids[j];
                        int sortnum = IncString.formatInt(eofficeop.
                                querySingleData(sql));

                        sql =
                                "select handler from runoffice.dbo." + tname +
                                " where id=" +
                                ids[j] + " and sortnum=" + sortnum;
                        v = IncString.formatNull(eofficeop.querySingleData(sql));
                    }

                    String newv = ",";
                    String[] temp = Md5.split(v, ",");
                    boolean isOk = false;
                    for (int n = 0; n < temp.length; n++) {
                        String tempID = temp[n];
                        if (tempID.length() > 4) {
                            isOk = true;
                            break;
                        }
                        int userid = IncString.formatInt(tempID);
                        // Ids outside 1 to 9999 are dropped from the rebuilt list rather than
                        // copied; tokens 5 and 0 give ",10005,".
                        if (userid > 0 && userid < 10000) {
                            userid = userid + 10000;
                            newv += userid + ",";
                        }
                    }
                    k++;
                    if (!isOk) {
                        // The old handler text is part of the where clause, so only rows of this
                        // id that still hold that exact value are updated.
                        sql = "update runoffice.dbo." + tname +
                              " set handler='" + newv +
                              "' where id=" + ids[j] + " and handler='" + v +
                              "'";
                        eofficeop.ExecSql(sql);
                    }
                    // Prints a progress line every 500 documents; j is the zero-based index into
                    // ids.
                    if (k == 500) {
                        System.out.println("第" + j + "条（500）");
                        k = 0;
                    }
                }
            }
        }
    }


    /**
     * 将GWFJ中的公文附件按公文年度迁移到GWFJ_年度表
     * */
    private void moveGwFiles() {
        // All inserts and deletes queue in one transaction and run together at ExecTrans, but
        // createFileTable runs its CREATE at once, so each target table exists before the queued
        // statements execute.
        transop.begin();
        String sql = "";
        sql =
                "SELECT fj.listid, list.[year] FROM runoffice.dbo.GWFJ fj, runoffice.dbo.GWLIST list where fj.listid = list.id";
        // One row per attachment joined to its document's year, so a document with several
        // attachments appears several times.
        String[][] arr = eofficeop.queryRowAndCol(sql);
        System.out.println(arr.length + "条：处理公文附件表已结束、未结束、未归档。");
        for (int j = 0; j < arr.length; j++) {
            String gwid = arr[j][0];
            int nd = IncString.formatInt(arr[j][1]);
            // A year such as 2008 selects table GWFJ_2008; the insert copies all of that
            // document's GWFJ rows, and the delete then removes them from GWFJ.
            if (nd >= 0) {
                String tname = "GWFJ_" + nd; //判断存在使用，不存在创建
                createFileTable(tname);

                transop.addStmt(
                        "insert into runoffice.dbo." + tname + " SELECT * " +
                        " FROM  runoffice.dbo.GWFJ" +
                        " WHERE listid=" + arr[j][0]);
                transop.addStmt("delete from runoffice.dbo.GWFJ  WHERE listid=" +
                                arr[j][0]);
            }

        }
        transop.ExecTrans();
        System.out.println(transop.end());
    }

    /**
     * 迁移已结束并且已经归档的GWLIST
     */
    private void moveArchivedFiles() {
        System.out.println("处理公文附件表已结束、已归档。");
        // The prefix GWLIST2 picks the year-suffixed list tables, and the last four characters of
        // the name give the year, so GWLIST2008 feeds GWFJ_2008.
        String[][] tab = queryTablesLike("GWLIST2");
        String sql = "";
        transop.begin();
        for (int i = 0; i < tab.length; i++) {
            String listtab = tab[i][0];
            String tname = "GWFJ_" +
                           listtab.substring(listtab.length() - 4); //判断存在使用，不存在创建
            createFileTable(tname);
            // Attachments of documents with status 6 and sortnum 0 in that list table are copied
            // and then deleted from GWFJ through the same subquery; all tables share one
            // transaction.
            transop.addStmt("insert into runoffice.dbo." + tname +
                            " SELECT * " +
                            " FROM  runoffice.dbo.GWFJ" +
                            " WHERE listid in(select id from runoffice.dbo." +
                            listtab + " where status = 6 and sortnum = 0)");
            transop.addStmt(
                    "delete from runoffice.dbo.GWFJ  where listid in(select id from runoffice.dbo." +
                    listtab + " where status = 6 and sortnum = 0)");
        }
        transop.ExecTrans();
        System.out.println(transop.end());
    }

    /**
     * 创建archived类型的公文附件表
     * @param tname String
     */
    private void createFileTable(String tname) {
        // Returns early when the table already exists in runoffice, so repeated calls for the same
        // year create it only once.
        if (eofficeop.ifExistsTab(tname, "runoffice")) {
            return;
        }

        // Numeric columns take their type from ConfigInfo.fieldTypeNumber. The table receives
        // SELECT * from GWFJ, so its column order and count must match GWFJ.
        String sql = "create table runoffice.dbo." + tname + "(" +
                     " workflowid " + ConfigInfo.fieldTypeNumber +
                     " not null,  " +
                     " listid " + ConfigInfo.fieldTypeNumber +
                     " not null,     " +
                     " indextab " + ConfigInfo.fieldTypeNumber +
                     " not null,   " +
                     " timeflag varchar(40) not null,   " +
                     " cname varchar(40) null,          " +
                     " serverfilename varchar(40) null, " +
                     " localcname varchar(150) null,    " +
                     " delflag varchar(40) null,        " +
                     " step varchar(40) null            " +
                     ")";

        eofficeop.ExecSql(sql);
    }

    /**
     * 修改公文表中的人员id，补全正文文件名，转换会签意见的分隔符
     */
    private void updateGwData() {
        String[][] tab = queryTablesLike("GWLIST");
        String[][] value = null;
        String sql = "";
        for (int i = 0; i < tab.length; i++) {
            String tname = tab[i][0];
            System.out.println("处理" + tname + "数据，修改 startorid,senderid,actorid...");
            // The three ids are shifted only where all three are below 10000 at once; a row with
            // any of them at or above 10000 keeps all three unchanged.
            sql = "update runoffice.dbo." + tname +
                  " set startorid=startorid+10000," +
                  " senderid=senderid+10000," +
                  " actorid=actorid+10000" +
                  " where startorid<10000 and senderid<10000 and actorid<10000";
            eofficeop.ExecSql(sql);

        }

        tab = queryTablesLike("GWPROCESS");
        for (int i = 0; i < tab.length; i++) {
            String tname = tab[i][0];
            System.out.println("处理" + tname + "数据,修改 writerid...");

            // writerid values below 10000 are shifted, as in the user tables.
            sql = "update runoffice.dbo." + tname +
                  " set  writerid=writerid+10000 where writerid<10000";
            eofficeop.ExecSql(sql);

            // Rows with controlid -1 hold a user id in controlvalue; the SUBSTRING test leaves out
            // empty values.
            String wheresql = " WHERE (controlid = '-1') AND  (SUBSTRING(controlvalue, 1, 1) <> '')";

            int page = 1;
            for (int yj = 1; yj <= page; yj++) {
                value = eofficeop.queryRowAndCol(500, yj,
                                                 "workflowid,listid,step,controlid,controlvalue",
                                                 "*",
                                                 "runoffice.dbo." + tname,
                                                 wheresql, "");

                if (yj == 1) {
                    page = eofficeop.getPageSum();
                    System.out.println("有" + eofficeop.getRowSum() +
                                       "条数据 controlvalue 要转换,共" + page +
                                       "页，每页500条");
                }
                System.out.println("正在处理" + yj +
                                   "页数据 controlvalue,WHERE (controlid = '-1')...");

                for (int j = 0; j < value.length; j++) {
                    int userid = IncString.formatInt(value[j][4]);
                    // Only values 1 to 9999 change, so "42" becomes "10042"; each row is matched
                    // by workflowid, listid, step and controlid.
                    if (userid > 0 && userid < 10000) {
                        userid = userid + 10000;
                        sql = "update runoffice.dbo." + tname +
                              " set controlvalue='" + userid + "'" +
                              " where workflowid='" + value[j][0] + "' and listid='" +
                              value[j][1] + "'" +
                              " and step='" + value[j][2] + "' and controlid='" +
                              value[j][3] + "'";
                        eofficeop.ExecSql(sql);

                    }
                }
            }

            // doccontent values get a .doc suffix when it is missing, so "abc" becomes "abc.doc";
            // rewritten rows still match this filter, because only controlvalue changes.
            wheresql = " WHERE (controlname = 'doccontent')";

            page = 1;
            for (int yj = 1; yj <= page; yj++) {
                value = eofficeop.queryRowAndCol(500, yj,
                                                 "workflowid,listid,step,controlid,controlvalue",
                                                 "*",
                                                 "runoffice.dbo." + tname,
                                                 wheresql, "");

                if (yj == 1) {
                    page = eofficeop.getPageSum();
                    System.out.println(tname + " 有" + eofficeop.getRowSum() +
                                       "条数据 controlvalue 要转换,共" + page +
                                       "页，每页500条");
                }
                System.out.println(tname + "正在处理" + yj +
                                   "页数据 controlvalue,WHERE (controlid = 'doccontent')...");
                for (int j = 0; j < value.length; j++) {
                    String val = value[j][4].trim();
                    if (!val.endsWith(".doc")) {
                        val += ".doc";

                        sql = "update runoffice.dbo." + tname +
                              " set controlvalue='" + val + "'" +
                              " where workflowid='" + value[j][0] + "' and listid='" +
                              value[j][1] + "'" +
                              " and step='" + value[j][2] + "' and controlid='" +
                              value[j][3] + "'";
                        eofficeop.ExecSql(sql);
                    }
                }
            }

            // Selects counter-sign opinions whose entries are joined by ###### markers.
            wheresql =
                    " WHERE (controlname LIKE '%departmentadvice%') AND (controlvalue LIKE '%######%')";

            // This call only primes the helper so that getPageSum returns the page count; its rows
            // are not used.
            eofficeop.queryRowAndCol(500, 1,
                                     "workflowid,listid,step,controlid,controlvalue",
                                     "*",
                                     "runoffice.dbo." + tname,
                                     wheresql, "");
            page = eofficeop.getPageSum();
            // Pages are walked from last to first: when a rewritten row no longer contains ######
            // it drops out of the filter, and going backward keeps that from moving rows onto
            // pages not yet visited.
            for (int yj = page; yj >= 1; yj--) {
                value = eofficeop.queryRowAndCol(500, yj,
                                                 "workflowid,listid,step,controlid,controlvalue",
                                                 "*",
                                                 "runoffice.dbo." + tname,
                                                 wheresql, "");

                // On the first pass the count is refreshed and reported; this comparison still
                // uses the count from the priming call.
                if (yj == page) {
                    page = eofficeop.getPageSum();
                    System.out.println(tname + " 有" + eofficeop.getRowSum() +
                                       "条数据 处理会签意见controlvalue 要转换,共" + page +
                                       "页，每页500条");
                }
                System.out.println(tname + "正在处理" + yj +
                                   "页数据 处理会签意见...");

                for (int j = 0; j < value.length; j++) {
                    String val = value[j][4].trim();
                    // Only values that start with the marker change: the leading ###### is dropped
                    // and the remaining markers become carriage returns, so "######a######b" gives
                    // a and b separated by a carriage return.
                    if (val.startsWith("######")) {
                        val = val.substring(6);
                        val = IncString.str_Replace(val, "######", "\r");
                        // Single quotes are doubled because the value sits inside a quoted SQL
                        // literal.
                        sql = "update runoffice.dbo." + tname +
                              " set controlvalue='" + val.replace("'", "''") + "'" +
                              " where workflowid='" + value[j][0] + "' and listid='" +
                              value[j][1] + "'" +
                              " and step='" + value[j][2] + "' and controlid='" +
                              value[j][3] + "'";
                        eofficeop.ExecSql(sql);
                    }
                }
            }
        }

        // GWBROWSESHOT tables get the same writerid shift and the same two controlvalue passes,
        // keyed by snlist instead of step.
        tab = queryTablesLike("GWBROWSESHOT");
        for (int i = 0; i < tab.length; i++) {
            String tname = tab[i][0];
            System.out.println("处理" + tname + "数据 writerid=writerid+10000...");

            sql = "update runoffice.dbo." + tname +
                  " set  writerid=writerid+10000 where writerid<10000";
            eofficeop.ExecSql(sql);

            String wheresql = " WHERE (controlname = 'doccontent')";

            int page = 1;
            for (int yj = 1; yj <= page; yj++) {
                value = eofficeop.queryRowAndCol(500, yj,
                                                 "workflowid,listid,snlist,controlid,controlvalue",
                                                 "*",
                                                 "runoffice.dbo." + tname,
                                                 wheresql, "");

                if (yj == 1) {
                    page = eofficeop.getPageSum();
                    System.out.println(tname + "有" + eofficeop.getRowSum() +
                                       "条数据 controlvalue 要转换,共" + page +
                                       "页，每页500条");
                }
                System.out.println(tname + " 正在处理" + yj +
                                   "页数据 controlvalue,WHERE (controlid = 'doccontent')...");
                for (int j = 0; j < value.length; j++) {
                    String val = value[j][4].trim();
                    if (!val.endsWith(".doc")) {
                        val += ".doc";

                        sql = "update runoffice.dbo." + tname +
                              " set controlvalue='" + val + "'" +
                              " where workflowid='" + value[j][0] + "' and listid='" +
                              value[j][1] + "'" +
                              " and snlist='" + value[j][2] + "' and controlid='" +
                              value[j][3] + "'";
                        eofficeop.ExecSql(sql);
                    }
                }
            }

            wheresql =
                    " WHERE (controlname LIKE '%departmentadvice%') AND (controlvalue LIKE '%######%')";

            eofficeop.queryRowAndCol(500, 1,
                                     "workflowid,listid,snlist,controlid,controlvalue",
                                     "*",
                                     "runoffice.dbo." + tname,
                                     wheresql, "");
            page = eofficeop.getPageSum();
            // Walks backward for the same reason as the GWPROCESS opinion pass.
            for (int yj = page; yj >= 1; yj--) {
                value = eofficeop.queryRowAndCol(500, yj,
                                                 "workflowid,listid,snlist,controlid,controlvalue",
                                                 "*",
                                                 "runoffice.dbo." + tname,
                                                 wheresql, "");

                if (yj == page) {
                    page = eofficeop.getPageSum();
                    System.out.println(tname + " 有" + eofficeop.getRowSum() +
                                       "条数据 处理会签意见controlvalue 要转换,共" + page +
                                       "页，每页500条");
                }
                System.out.println(tname + "正在处理" + yj +
                                   "页数据 处理会签意见...");

                for (int j = 0; j < value.length; j++) {
                    String val = value[j][4].trim();
                    if (val.startsWith("######")) {
                        val = val.substring(6);
                        val = IncString.str_Replace(val, "######", "\r");
                        sql = "update runoffice.dbo." + tname +
                              " set controlvalue='" + val.replace("'", "''") + "'" +
                              " where workflowid='" + value[j][0] + "' and listid='" +
                              value[j][1] + "'" +
                              " and snlist='" + value[j][2] + "' and controlid='" +
                              value[j][3] + "'";
                        eofficeop.ExecSql(sql);
                    }

                }
            }
        }

    }


    /**
     * 根据表名查找相似的表
     * @param tabname String
     * @return String[][]
     */
    private String[][] queryTablesLike(String tabname) {
        // Returns one-column rows of object names from sysobjects that start with the prefix; the
        // prefix goes into a LIKE pattern, so any % or _ in it also acts as a wildcard.
        return eofficeop.queryRowAndCol(
                "select name from runoffice.dbo.sysobjects where name like '" +
                tabname + "%'");
    }

    // 获取连接池
    public static Object getOtherPool(String oapoolname, String xmlfile) {
        Object pool = null;
        try { // 新建连接池
            // When pool creation fails, this returns null instead of throwing and prints only the
            // exception message.
            pool = new TempConnectionPool(oapoolname, xmlfile);
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }
        return pool;
    }


}
