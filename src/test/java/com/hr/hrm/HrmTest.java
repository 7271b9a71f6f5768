/*
 * Runs the HR module against the started server after installing its tables and seed data once for
 * the class. Tests build sets, items, records, posts, code items, change-log rollbacks and query
 * exports through the module's classes, and check the results with direct SQL. page wraps a
 * request so that a page's forward only records its target in the static forwarded field. All
 * tests share the two users added in start, and several insert rows into the basic set's table,
 * which they create first through getTrHTML.
 */
package com.hr.hrm;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.data.Session_Bean;
import com.hr.hrm.resource.TreeView;
import com.hr.hrm.resource.WuZiManager;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.MyHash;

/** Installers and seed files, information sets and records (change log, query export), posts, the code dictionary. */
public class HrmTest {
    /**
     * Shared database helper, set in start and used for setup SQL and checks.
     */
    static BaseDataOP op;

    /**
     * Arguments go in key/value pairs; an odd count throws on the last key.
     */
    static HRHttpReq req(String... kv) {
        HRHttpReq r = new HRHttpReq();
        for (int i = 0; i < kv.length; i += 2) r.setParameter(kv[i], kv[i + 1]);
        return r;
    }

    /** The request as a page sees it: forwards to the next page (absent here) are recorded. */
    static HttpServletRequest page(String... kv) {
        return new HttpServletRequestWrapper(req(kv)) {
            public RequestDispatcher getRequestDispatcher(String path) {
                // Remembers the last forward target; the proxy dispatcher returns null from every
                // method, so forward and include do nothing.
                forwarded = path;
                return (RequestDispatcher) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {RequestDispatcher.class}, (p, m, a) -> null);
            }
        };
    }

    /**
     * Static, so a test reads it after the call, and it keeps the value from the last forward of
     * any test.
     */
    static String forwarded;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        // Installs the HR tables and seed data; the two users added next are used by the record,
        // post and rollback tests.
        new InitResource(null).createResource(OaServer.WEBAPP.getAbsolutePath());
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(10401,'孙七','sq',1)");
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(10402,'周八','zb',1)");
    }

    @Test
    public void installersAndSeeds() {
        // The install must create tables in RunInfo and in the default database, set 1 as the
        // basic set with varchar_field_1_1 as its staff number, and seed two resource types and
        // the XL code set.
        assertTrue(op.ifExistsTab("postinfo", "RunInfo") && op.ifExistsTab("trainplan", "RunInfo") && op.ifExistsTab("workcheck"));
        assertEquals(1, HrmVar.getBasicInfoSetID(op));
        assertEquals("varchar_field_1_1", HrmVar.getBasicInfoBHfield(1, op));
        assertEquals("2", op.querySingleData("select count(*) from resourcetype"));
        assertEquals("大专", op.querySingleData("select name from resourceinfo where codesetid='XL' and codeitemid='02'"));
    }

    @Test
    public void setsFieldsAndRecords() throws Exception {
        // fid add creates the set, and reading its id back by name must give more than 1, since 1
        // is the basic set.
        new HRMset(null).exec_add_update(req("fid", "add", "name", "培训经历", "description", "培训经历"), null);
        int set = HrmVar.getSetIDforSetName(op, "培训经历");
        assertTrue(set > 1);
        HRMsetItem items = new HRMsetItem(null);
        // Item adds go through page, so their forward to itemAttrlist.jsp is recorded instead of
        // run.
        items.exec_add_update(page("fid", "add", "parentid", "" + set, "cname", "培训名称", "fieldLen", "50", "fieldType", "varchar", "nullflag", "1",
            "resourceId", "0", "selecttype", "0"), null);
        items.exec_add_update(page("fid", "add", "parentid", "" + set, "cname", "学时", "fieldLen", "5", "fieldType", "int", "nullflag", "1",
            "resourceId", "0", "selecttype", "0"), null);
        try {
            // A second item with the same Chinese name in the set must throw. fail raises an
            // AssertionError, which catch (Exception) does not take, so a missing throw still
            // fails the test.
            items.exec_add_update(page("fid", "add", "parentid", "" + set, "cname", "学时", "fieldLen", "5", "fieldType", "int"), null);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("中文名称重复"));
        }
        // The failed add forwards nowhere, so this is the path from the last successful add.
        assertEquals("itemAttrlist.jsp", forwarded);
        String[][] fields = items.getHRMFieldsetItemList(set);
        assertEquals(2, fields.length);
        // Column 1 of an item row is its id and column 4 its type; getFieldName builds the column
        // name from set, id and type.
        String name = DBControl.getFieldName(set, Integer.parseInt(fields[0][1]), fields[0][4]);
        String hours = DBControl.getFieldName(set, Integer.parseInt(fields[1][1]), fields[1][4]);

        InfoControl info = new InfoControl(null);
        assertTrue(info.exec_add_update(req("fid", "add", "parentid", "" + set, "deptid", "1", "userid", "10401", name, "安全生产", hours, "16"), null) > 0);
        assertTrue(info.exec_add_update(req("fid", "add", "parentid", "" + set, "deptid", "1", "userid", "10402", name, "消防", hours, "8"), null) > 0);
        // The two records add up as 16 + 8 = 24.
        assertEquals("24", op.querySingleData("select sum(" + hours + ") from runinfo.dbo.subset_" + set));

        // the basic set's table is made when its form is shown; a staff number already taken is refused
        assertTrue(items.getTrHTML(1, 0, 0, req("userid", "10401")).contains("varchar_field_1_2"));
        // A successful add returns a positive value; the same staff number for a second person
        // returns 0 and stores nothing, leaving one row.
        assertTrue(info.exec_add_update(req("fid", "add", "parentid", "1", "deptid", "1", "userid", "10401", "varchar_field_1_1", "E001"), null) > 0);
        assertEquals(0, info.exec_add_update(req("fid", "add", "parentid", "1", "deptid", "1", "userid", "10402", "varchar_field_1_1", "E001"), null));
        assertEquals("1", op.querySingleData("select count(*) from runinfo.dbo.subset_1 where varchar_field_1_1='E001'"));
    }

    @Test
    public void posts() throws Exception {
        PostAdmin post = new PostAdmin(null);
        post.insertPostType(req("id", "1", "posttypename", "管理岗", "typenumber", "G1"));
        // save returns the saved post as a hash. postPersonids is a comma-separated list of user
        // ids.
        MyHash p = post.save(req("action", "save", "deptid", "1", "postname", "科长", "postPersonids", "10401", "proNumber", "1", "actNumber", "1"), 1);
        post.save(req("action", "save", "deptid", "1", "postname", "科员", "postPersonids", "10401,10402", "proNumber", "3", "actNumber", "2"), 1);
        assertEquals("科长", p.getIgnoreCase("postname"));
        assertEquals(2, new ListTree(null).getPostList(1, 1, 1, 10).length);
        assertEquals("管理岗", new ListTree(null).getPostTypeList(1, 1, 1, 10)[0][1]);
        // The first user holds both posts and the second only one.
        assertEquals(2, post.getUserPost(10401).get("postIds").split(",").length);
        assertEquals(1, post.getUserPost(10402).get("postIds").split(",").length);
        // a department still holding posts is seen as such until they are removed
        assertTrue(post.ifHasPost(1));
        // Removing every post of department 1 is what turns ifHasPost false.
        post.deleteAllPost(1);
        assertFalse(post.ifHasPost(1));
    }

    @Test
    public void codeDictionary() {
        WuZiManager wz = new WuZiManager(null);
        // Mode 1 under parent -1 adds a code type, and an empty string means success. Mode 2 adds
        // an item under the type id read back below.
        assertEquals("", wz.addInfo(1, new String[] {"-1", "政治面貌", ""}, req("codeitemid", "ZZ")));
        String type = op.querySingleData("select id from resourcetype where codeitemid='ZZ'");
        assertEquals("", wz.addInfo(2, new String[] {type, "党员", ""}, req("codeitemid", "01")));
        assertEquals("", wz.addInfo(2, new String[] {type, "团员", ""}, req("codeitemid", "02")));
        // A code already in use is refused, and the message names the item holding it.
        assertTrue(wz.addInfo(2, new String[] {type, "群众", ""}, req("codeitemid", "02")).contains("以被(团员)占用"));
        // Only the two accepted items are stored.
        assertEquals("2", op.querySingleData("select count(*) from resourceinfo where codesetid='ZZ'"));
        assertTrue(new TreeView(null).getXML("-1", "代码").contains("政治面貌"));
        assertTrue(new TreeView(null).getChildName(type).contains("团员"));
    }

    @Test
    public void rollbackUndoesTheLoggedRecordOnly() {
        new HRMsetItem(null).getTrHTML(1, 0, 0, req("userid", "10401")); // makes the basic set's table
        op.ExecSql("insert into runinfo.dbo.subset_1(deptid,userid,id,varchar_field_1_2) values(1,10401,9401,'80')");
        op.ExecSql("insert into runinfo.dbo.subset_1(deptid,userid,id,varchar_field_1_2) values(1,10402,9402,'90')");
        MyHash who = new MyHash();
        who.setIgnoreCase("userid", "10401");
        ModifyLog log = new ModifyLog(null);
        // The rollback below must restore "75", the value given before "80", on record 9401 only.
        log.writelog("varchar_field_1_2", "身份证号", "subset_1", "75", "80", "9401", "2", "1", who);
        String id = op.querySingleData("select id from runinfo.dbo.hrmmodifylog where userid=10401 and cellename='varchar_field_1_2'");
        Session_Bean signedIn = new Session_Bean();
        signedIn.setUserid_Sess(10402);
        // The session proxy answers only a lookup of bean_sess, with the signed-in bean, and null
        // otherwise. A method with no arguments gets a null args array, so a[0] throws
        // NullPointerException.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class},
            (p, m, a) -> "bean_sess".equals(a[0]) ? signedIn : null);
        // objids is the log row's id. The request's userid_sess of 1 is not what ends up in the
        // log.
        log.gorollback(new HttpServletRequestWrapper(req("fid", "1", "objids", id, "userid_sess", "1")) {
            public HttpSession getSession() {
                return session;
            }
        });
        assertEquals("75", op.querySingleData("select varchar_field_1_2 from runinfo.dbo.subset_1 where id=9401"));
        // The other person's row, never logged, keeps its value.
        assertEquals("90", op.querySingleData("select varchar_field_1_2 from runinfo.dbo.subset_1 where id=9402"));
        // the rollback is logged as done by the signed-in user
        assertEquals("10402", op.querySingleData("select userId_sess from runinfo.dbo.hrmmodifylog where userid=10401 and cellename='varchar_field_1_2'"));
    }

    @Test
    public void queryExportWritesItsFile() throws Exception {
        // Makes the basic set's table; the two people added next both have the value matched below
        // in field 3.
        new HRMsetItem(null).getTrHTML(1, 0, 0, req("userid", "10401"));
        for (String u : new String[] {"10411", "10412"}) {
            op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(?,?,?,1)", new String[] {u, "吴" + u, "w" + u});
            op.ExecSql("insert into runinfo.dbo.subset_1(deptid,userid,id,varchar_field_1_3) values(1,?,?,'本科')", new String[] {u, u});
        }
        File dir = new File(com.hr.util.d.addPath(com.hr.util.d.getGpkSavePath(op), "hrExcel")); // none yet, as on a fresh install
        // Empties the export directory and then removes it, so exportJxl must create it itself.
        for (File f : dir.exists() ? dir.listFiles() : new File[0]) f.delete();
        dir.delete();
        SearchOP search = new SearchOP(null);
        HRHttpReq conf = req("confname", "学历名单");
        for (String[] kv : new String[][] {{"cname", "学历"}, {"fieldeename", "varchar_field_1_3"}, {"fieldcname", "学历"}, {"subsetename", "subset_1"},
            {"subsetcname", "基本情况"}, {"td_width", "80"}, {"text_align", "left"}, {"appendMode", "1"}})
            conf.setParameter(kv[0], new String[] {kv[1]});
        search.addResultCol(conf);
        String confid = op.querySingleData("select id from runinfo.dbo.hrmcx_config where confname='学历名单'");
        // The query reads the saved configuration by id and adds the condition that field 3 equals
        // the searched value.
        HRHttpReq q = req("confid", confid, "confname", "学历名单", "rowsum", "10");
        for (String[] kv : new String[][] {{"fieldeename", "varchar_field_1_3"}, {"fieldcname", "学历"}, {"appendMode", "1"}, {"subsetename", "subset_1"},
            {"subsetcname", "基本情况"}, {"opr", "="}, {"condition_display", "本科"}, {"condition", "本科"}})
            q.setParameter(kv[0], new String[] {kv[1]});
        // exportJxl returns the path of the workbook it wrote.
        File xls = new File(search.exportJxl(q));
        jxl.Workbook wb = jxl.Workbook.getWorkbook(xls);
        assertEquals("学历", wb.getSheet(0).getCell(0, 0).getContents());
        assertEquals(3, wb.getSheet(0).getRows()); // the header and the two people
        wb.close();
    }

    @Test
    public void searchAndExportFindANameWithAnApostrophe() throws Exception {
        new HRMset(null).exec_add_update(req("fid", "add", "name", "社会关系", "description", "社会关系"), null);
        String set = "" + HrmVar.getSetIDforSetName(op, "社会关系");
        HRMsetItem items = new HRMsetItem(null);
        items.exec_add_update(page("fid", "add", "parentid", set, "cname", "姓名", "fieldLen", "50", "fieldType", "varchar", "nullflag", "1",
            "resourceId", "0", "selecttype", "0"), null);
        String field = DBControl.getFieldName(Integer.parseInt(set), Integer.parseInt(items.getHRMFieldsetItemList(Integer.parseInt(set))[0][1]), "varchar");
        // The value is passed as a bind parameter, so the apostrophe cannot break the insert
        // itself.
        op.ExecSql("insert into runinfo.dbo.subset_" + set + "(deptid,userid,id," + field + ") values(1,10402,9501,?)", new String[] {"O'Brien"});
        SearchOP search = new SearchOP(null);
        HRHttpReq conf = req("confname", "亲属名单");
        HRHttpReq q = req("confname", "亲属名单", "rowsum", "10");
        // The same pairs go into the configuration request and the query request, so the search
        // and the export both carry the condition.
        for (String[] kv : new String[][] {{"cname", "姓名"}, {"fieldeename", field}, {"fieldcname", "姓名"}, {"subsetename", "subset_" + set},
            {"subsetcname", "社会关系"}, {"td_width", "80"}, {"text_align", "left"}, {"appendMode", "1"}, {"opr", "="}, {"condition_display", "O'Brien"},
            {"condition", "O'Brien"}}) {
            conf.setParameter(kv[0], new String[] {kv[1]});
            q.setParameter(kv[0], new String[] {kv[1]});
        }
        search.addResultCol(conf);
        q.setParameter("confid", op.querySingleData("select id from runinfo.dbo.hrmcx_config where confname='亲属名单'"));
        // The result page reports one row in its rowsum field, and the export has the stored value
        // in row 1 under the header.
        assertTrue(search.getSearchResult(q).contains("name='rowsum' value='1'"));
        jxl.Workbook wb = jxl.Workbook.getWorkbook(new File(search.exportJxl(q)));
        assertEquals("O'Brien", wb.getSheet(0).getCell(0, 1).getContents());
        wb.close();
    }

    @Test
    public void searchByLikeOnACodeKeepsTheCondition() {
        new HRMsetItem(null).getTrHTML(1, 0, 0, req("userid", "10401"));
        // Two people with different codes in field 3, so the search can only find one.
        for (String[] u : new String[][] {{"10421", "XL01"}, {"10422", "XL02"}}) {
            op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(?,?,?,1)", new String[] {u[0], "郑" + u[0], "z" + u[0]});
            op.ExecSql("insert into runinfo.dbo.subset_1(deptid,userid,id,varchar_field_1_3) values(1,?,?,?)", new String[] {u[0], u[0], u[1]});
        }
        SearchOP search = new SearchOP(null);
        HRHttpReq conf = req("confname", "本科名单");
        for (String[] kv : new String[][] {{"cname", "学历"}, {"fieldeename", "varchar_field_1_3"}, {"fieldcname", "学历"}, {"subsetename", "subset_1"},
            {"subsetcname", "基本情况"}, {"td_width", "80"}, {"text_align", "left"}, {"appendMode", "2"}})
            conf.setParameter(kv[0], new String[] {kv[1]});
        search.addResultCol(conf);
        HRHttpReq q = req("confid", op.querySingleData("select id from runinfo.dbo.hrmcx_config where confname='本科名单'"));
        // condition_display and condition differ, and only the row coded XL01 may match, so the
        // search must use condition.
        for (String[] kv : new String[][] {{"fieldeename", "varchar_field_1_3"}, {"fieldcname", "学历"}, {"appendMode", "2"}, {"subsetename", "subset_1"},
            {"subsetcname", "基本情况"}, {"opr", "like"}, {"condition_display", "本科"}, {"condition", "XL01"}})
            q.setParameter(kv[0], new String[] {kv[1]});
        // only the one person with the chosen code is found
        assertTrue(search.getSearchResult(q).contains("name='rowsum' value='1'"));
    }
}
