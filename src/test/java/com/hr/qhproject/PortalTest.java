/*
 * Tests the portal link against a portal server that start() launches once for the whole class.
 * start() also logs a browser client in and sets the portal auth URL if none is configured. It
 * then adds one department, one user whose officezipcode is the portal login, one workflow, and
 * three documents for that user: two open and one with status 6. The tests list the portal's
 * columns and publish to them through QHZWInterface, ask the SOAP service for a user's pending
 * work, and bring website departments and users into the local tables with SysUserOP.
 */
package com.hr.qhproject;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.basic.UserVar;
import com.hr.util.BaseDataOP;
import com.hr.util.BaseDataOPFactory;
import com.hr.util.ExecJwsClient;

import standin.QhPortalServer;

/** The government portal (stand-in on 127.0.0.1:18122, as xml/msgMapping.xml names it): its columns, publishing to it, its SSO asking this program for a user's pending work over SOAP, and the website's departments and users taken in (SysUserOP, database qhwzuser of dbconfig.xml). */
public class PortalTest {
    /**
     * Shared by all tests. Its published list keeps one entry per item the portal received, with
     * the title at index 1.
     */
    static QhPortalServer portal;
    static OaServer.Client browser = new OaServer.Client();

    @BeforeClass
    public static void start() throws Exception {
        browser.login("su", "su");
        // Later tests accept S-100 and refuse S-999. Each column is given as id:parent:name, so
        // columns 2 and 3 sit under column 1, whose parent is -1.
        portal = QhPortalServer.start(18122, "S-100,S-101", "1:-1:新闻中心", "2:1:工作动态", "3:1:通知公告");
        // The URL is only set when the configuration holds none, so an existing setting is kept.
        if (UserVar.getVal("PortalAuthURL").equals("")) UserVar.hash.setProperty("PortalAuthURL", "http://127.0.0.1:18122/auth");
        BaseDataOP op = new BaseDataOP(null);
        op.ExecSql("insert into RunAdmin.dbo.deptinfo(superior_id,id,name,tabindex) values(1,7402,'环保局',3)");
        // pw27 in officezipcode is the user key that the SSO call passes later.
        op.ExecSql("insert into RunAdmin.dbo.userinfo(id,name,email,privatekey,dept_id,tabindex,status,officezipcode) values(27,'钱八','qianba','x',7402,2,'在职','pw27')");
        op.ExecSql("insert into RunOffice.dbo.workflow(id,name,firsttaskid,sortnum,debug,formid) values(4,'发文',1,1,0,4)");
        // The three placeholders are id, title and status. Every row has user 27 as actor, so the
        // work counts as that user's.
        String gw = "insert into RunOffice.dbo.gwlist(workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year)"
            + " values(4,?,0,1,10000,'2024年03月05日10时20分',10000,'2024年03月05日10时20分',27,?,1,?,2024)";
        op.ExecSql(gw, new String[] {"901", "待办一", "1"});
        op.ExecSql(gw, new String[] {"902", "待办二", "1"});
        // Status 6 is what puts an archive entry into the SSO reply, next to the count of the two
        // open documents.
        op.ExecSql(gw, new String[] {"903", "已归档", "6"});
    }

    @Test
    public void columnsOfThePortalAndPublishing() throws Exception {
        QHZWInterface zw = new QHZWInterface(null, 10000, 1);
        String lm = zw.infolmlistxml();
        assertTrue(lm, lm.contains("<lmid>3</lmid><lmName>通知公告</lmName>"));
        // The column is given as id:name. A successful publish returns true and adds exactly one
        // item, whose title is checked below.
        assertTrue(zw.fbinfo("su", "3:通知公告", "关于植树节活动的通知", "<p>三月十二日</p>", "2024", "3", "15", "植树", "张局长", "", "", "", ""));
        assertEquals(1, portal.published.size());
        assertEquals("关于植树节活动的通知", portal.published.get(0)[1]);
        // Column 9 does not exist, so the publish returns false and nothing new reaches the
        // portal.
        assertFalse(zw.fbinfo("su", "9:不存在", "标题", "内容", "2024", "", "", "", "", "", "", "", ""));
        assertEquals(1, portal.published.size());
        // the column tree of the publishing page
        String tree = browser.get("/RunTree/treeimpl.jsp?treename=com.hr.qhproject.LMTree");
        assertTrue(tree, tree.contains("新闻中心") && tree.contains("门户网栏目"));
    }

    @Test
    public void pendingWorkForThePortalUser() throws Exception {
        ExecJwsClient sso = new ExecJwsClient();
        sso.Http = OaServer.start() + "/services/QHKjtSOS";
        // The arguments are the user key and a system code. The reply is XML with names in CDATA.
        String xml = (String) sso.Exec("getUserPendingTask", new Object[] {"pw27", "S-100"});
        // Documents 901 and 902 of workflow 4 give the count 2.
        assertTrue(xml, xml.contains("<name><![CDATA[发文]]></name>") && xml.contains("<number>2</number>"));
        assertTrue(xml, xml.contains("<name><![CDATA[归档公文]]></name>"));
        // An unknown system code and an unknown user key both give null rather than an empty
        // reply.
        assertNull(sso.Exec("getUserPendingTask", new Object[] {"pw27", "S-999"}));
        assertNull(sso.Exec("getUserPendingTask", new Object[] {"nobody", "S-100"}));
    }

    @Test
    public void websiteDepartmentsAndUsersComeIntoTheProgram() throws Exception {
        // The website database is opened by its name in dbconfig.xml from the test classpath, and
        // its three tables are emptied so every run starts from the same rows.
        BaseDataOP wz = (BaseDataOP) BaseDataOPFactory.getBaseDataOP("qhwzuser", getClass().getResource("/dbconfig.xml").getFile());
        for (String t : new String[] {"bm", "users", "logs"}) wz.ExecSql("delete from " + t);
        // Department codes nest by prefix: 01 sits under root 0000, and 0101 and 0102 sit under
        // 01. qx holds a user's permission flags.
        String bm = "insert into bm(jgdm,bmmc,pjgdm,bmxh) values(?,?,?,?)", users = "insert into users(username,userxm,jgdm,qx,userxh) values(?,?,?,?,?)";
        wz.ExecSql(bm, new String[] {"01", "环保局", "0000", "1"});
        wz.ExecSql(bm, new String[] {"0101", "办公室", "01", "1"});
        wz.ExecSql(bm, new String[] {"0102", "监测站", "01", "2"});
        wz.ExecSql(users, new String[] {"lisi", "李四", "0101", "oa=1;zwxx=0", "1"});
        wz.ExecSql(users, new String[] {"wangwu", "王五", "0101", "zwxx=1", "2"});
        wz.ExecSql(users, new String[] {"zhaoliu", "赵六", "0102", "bbs=1", "1"});
        // This is the session row that the sign-in lookup checks: the first user with session
        // WZ-1.
        wz.ExecSql("insert into logs(username,sessionid,logbegin) values('lisi','WZ-1','2024-03-05 09:00')");
        BaseDataOP op = new BaseDataOP(null);
        SysUserOP sync = new SysUserOP(null);
        // one user signing in from the website: the user and the departments above come along
        sync.getLoginUserInfo("lisi", "WZ-1");
        // A taken-in department keeps its website code in the assistant column, which is how the
        // next line finds it.
        String dept = op.querySingleData("select dept_id from runadmin.dbo.userinfo where email='lisi'");
        assertEquals("办公室", op.querySingleData("select name from runadmin.dbo.deptinfo where id=" + dept + " and assistant='0101'"));
        assertEquals("lisi", op.querySingleData("select username from runoffice.dbo.oatempsession where sessionid='WZ-1'"));
        // The user whose qx holds only bbs=1 is not taken in, and sysSingleUser gives null for it.
        assertNull(sync.sysSingleUser("zhaoliu"));
        try {
            // A session id that is not logged for the user is refused with the message checked
            // below.
            sync.getLoginUserInfo("lisi", "WZ-9");
            fail();
        } catch (Exception e) {
            assertEquals("非法用户！", e.getMessage());
        }
        // the whole tree
        sync.go("0000", "", 1);
        // After syncing from root 0000, the two users with oa or zwxx flags exist locally and
        // department 0102 exists exactly once.
        assertEquals("2", op.querySingleData("select count(*) from runadmin.dbo.userinfo where email in('lisi','wangwu')"));
        assertEquals("1", op.querySingleData("select count(*) from runadmin.dbo.deptinfo where assistant='0102'"));
        assertNull(op.querySingleData("select id from runadmin.dbo.userinfo where email='zhaoliu'"));
        sync.parsedata();
        // After parsedata, department 7402 from start(), which has the same name as website
        // department 01, carries the code 01.
        assertEquals("01", op.querySingleData("select assistant from runadmin.dbo.deptinfo where id=7402"));
    }
}
