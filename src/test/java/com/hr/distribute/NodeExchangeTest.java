/*
 * Runs this server as node N801 and exercises document exchange between nodes: waiting documents
 * listed over SOAP, a copied document imported into the local workflow, sent to persons and
 * answered, a deal applied from an XML message, attachment titles carried in that XML, a user
 * created for an audited lower node, and documents split and the organisation synced with a second
 * database N8. seed registers N801 with this server's port under -1 and again under -2 beside N8,
 * and makes the directory the file-handling calls are pointed at. The tests use GwSeed's
 * statically imported workflow, users, draft and row helpers.
 */
package com.hr.distribute;

import static com.hr.gw.GwSeed.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.basic.Parm;
import com.hr.oa.expand.GWControlOP;
import com.hr.util.BaseDataOP;
import com.hr.util.BaseDataOPFactory;
import com.hr.util.MyHash;

/** This program is its own peer node N801: documents are listed, imported and dealt with over SOAP; split and org sync between two databases. */
public class NodeExchangeTest {
    static String dir;

    /**
     * Builds a MyHash from alternating keys and values; an odd count makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static MyHash node(String... kv) {
        MyHash m = new MyHash();
        for (int i = 0; i < kv.length; i += 2) m.set(kv[i], kv[i + 1]);
        return m;
    }

    @BeforeClass
    public static void seed() throws Exception {
        ensure();
        String base = OaServer.start();
        new OaServer.Client().login("su", "su"); // records RootRealPath
        DistributeNodeInfo nodes = new DistributeNodeInfo(null);
        // The port is everything after the last colon of the base URL, so base has to end with the
        // port.
        nodes.addNode(-1, node("F_nodeName", "市局", "F_nodeCode", "N801", "F_IPAddress", "127.0.0.1", "F_serverProt", base.substring(base.lastIndexOf(':') + 1)));
        nodes.addNode(-2, node("F_nodeName", "省局", "F_nodeCode", "N8", "F_IPAddress", "127.0.0.8", "F_flag", "7"));
        nodes.addNode(-2, node("F_nodeName", "市局", "F_nodeCode", "N801", "F_IPAddress", "127.0.0.1", "F_flag", "6"));
        // Resolved once to an absolute path and shared by every test as the file directory.
        dir = new File("target/node-files").getAbsolutePath();
        new File(dir).mkdirs();
    }

    @Test
    public void documentOfTheNodeIsListedImportedAndAnswered() throws Exception {
        int a = draft("节点间的公文", "平件");
        // The XML returned for node N801 and user li is parsed into rows whose column 0 is the
        // document sign and column 2 the title.
        ParseWaiTodoXML todo = new ParseWaiTodoXML(NodeGWDeal.newInstance().getWaitTodo("N801", "" + li, 1, 10));
        String listed = "";
        for (String[] d : todo.getList()) listed += d[0] + "=" + d[2] + ";";
        // A sign is workflow:document:sortnum:year:actor; for the fresh draft waiting on li the
        // sortnum part is 0.
        assertTrue(listed, listed.contains(wf + ":" + a + ":0:" + YEAR + ":" + li + "=节点间的公文;"));
        // a read copy for 王五 is taken into this node's workflow as a new document of his
        new GWControlOP(null).execGwCopySend(a, wf, Y, "" + wang, 2, li, 0);
        // The sign of wang's copy uses the sortnum of his gwlist row for that document.
        String sign = wf + ":" + a + ":" + db.querySingleData("select sortnum from gwlist where id=" + a + " and actorid=" + wang) + ":" + YEAR + ":" + wang;
        NodeGWOP op = new NodeGWOP(null);
        op.setFilesaveDir(dir);
        op.importSystem("N801", sign, wf, zhang, wang, "t1");
        String[] local = op.getImportLocalGWInfo("N801", sign, zhang)[0];
        // Column 2 of the first imported row is the local document id, whose row from row() is
        // expected to be wang's with 1 and 2.
        assertArrayEquals(new String[] {"" + wang, "1", "2"}, row(Integer.parseInt(local[2])));
        op.sendToPersion("N801", sign, zhang, "t1", "" + wang);
        // Sending to wang marks the sign as sent and getPersonDealGWInfo then returns that sign
        // for him.
        assertTrue(op.isSendGW("N801", sign, wang));
        assertEquals(sign, op.getPersonDealGWInfo("N801", wang, 2));
        op.backDealInfo("N801", sign, wang, "t1");
        // backDealInfo clears the sent mark and sets the NodeGWList status of wang's record to 2.
        assertFalse(op.isSendGW("N801", sign, wang));
        assertEquals("2", db.querySingleData("select status from NodeGWList where writeUserId=" + wang));
        try {
            // A sign with only two parts is refused; the message, trailing space included, is
            // compared exactly.
            op.importSystem("N801", wf + ":" + a, wf, zhang, wang, "t1");
            fail("a sign without year and actor");
        } catch (Exception e) {
            assertEquals("返回的公文标识错误,处理失败！！ ", e.getMessage());
        }
        // Column 3 of the first row for -1 is expected to be N801, the code registered under -1 in
        // seed.
        assertEquals("N801", new NodeTree().getNodeValue("-1")[0][3]);
    }

    @Test
    public void dealXmlSendsTheDocumentOnOnce() throws Exception {
        int a = draft("远程处理的公文", "平件");
        // The advice goes in as personaladvice1 and is looked up in the snapshot table under
        // controlname departmentadvice1.
        String xml = BuildGWDealXML.buildXML(wf + ":" + a + ":0:" + YEAR + ":" + li, 1, 0, 1, 1, "" + zhang,
            new String[][] {{"personaladvice1", "同意"}}, dir, 0, -1, null);
        NodeGWDeal.newInstance().execDealGW("N801", xml);
        // Applying the XML moves the draft on, and its row is expected to be zhang's with 1 and 2.
        assertArrayEquals(new String[] {"" + zhang, "1", "2"}, row(a));
        assertEquals("同意", db.querySingleData("select controlvalue from GWBROWSESHOT_" + YEAR + " where listid=" + a + " and controlname='departmentadvice1'"));
        try {
            // Replaying the same XML must throw, so one deal message takes effect once.
            NodeGWDeal.newInstance().execDealGW("N801", xml);
            fail("the same deal was done twice");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("该公文已被别人处理"));
        }
    }

    @Test
    public void reportingUserOfAnAuditedNodeCannotLogInWithItsName() throws Exception {
        DistributeNodeInfo nodes = new DistributeNodeInfo(null);
        // addNode returns the id that infoSubmitAuditPass takes; the audit is expected to create a
        // user found by the node's IP in macaddress.
        nodes.infoSubmitAuditPass(nodes.addNode(-2, node("F_nodeName", "下级单位丙", "F_IPAddress", "127.0.0.5", "F_flag", "8")), 1, 1);
        String user = db.querySingleData("select email from runadmin.dbo.userinfo where macaddress='127.0.0.5'");
        assertTrue(user, user.startsWith("shangbaouser"));
        // Using that generated name as both name and password must not get an answer containing
        // window.location.replace.
        assertFalse(new OaServer.Client().login(user, user).contains("window.location.replace"));
    }

    @Test
    public void documentIsSentToSeveralPersons() throws Exception {
        String sign = wf + ":999999:0:" + YEAR + ":" + li;
        // The sign names document 999999 directly; a comma list of two users is expected to write
        // one NodeGWSendList row each.
        new NodeGWOP(null).sendToPersion("N801", sign, li, "t1", zhang + "," + li);
        assertEquals("2", db.querySingleData("select count(*) from NodeGWSendList where nodegwSign='" + sign + "'"));
    }

    @Test
    public void attachmentTitleArrivesAsWritten() throws Exception {
        Files.write(new File(dir, "fj1.txt").toPath(), "附件".getBytes("UTF-8"));
        // The attachment pair is title then file name in dir; the title holds an ampersand, which
        // XML has to escape, and the parse must give it back unchanged.
        String xml = BuildGWDealXML.buildXML("1:1:0:" + YEAR + ":1", 0, 0, 1, 1, "", null, dir, 0, -1, null, new String[][] {{"方案&说明.txt", "fj1.txt"}});
        ParseGWDealXml parsed = new ParseGWDealXml();
        parsed.setFilesaveDir(dir);
        parsed.parse(xml);
        assertEquals("方案&说明.txt", parsed.getAttachmentArray()[0][0]);
        parsed.clearFiles();
    }

    @Test
    public void splitToAnotherNodeAndOrganisationSync() throws Exception {
        // the DNS node N8 keeps its data in database node8 (RunDistribute/nodedbinfo.xml of the web root)
        File cfg = new File(Parm.getConfigInfo("RootRealPath", db), "RunDistribute/nodedbinfo.xml");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), ("<root><N8><Url>jdbc:sqlserver://127.0.0.1:1433;DatabaseName=node8</Url><Driver>com.microsoft.sqlserver.jdbc.SQLServerDriver"
            + "</Driver><UserName>oauser</UserName><PassWord>oapass</PassWord></N8></root>").getBytes("UTF-8"));
        BaseDataOP n8 = (BaseDataOP) BaseDataOPFactory.getBaseDataOP("N8", cfg.getPath());
        // where 1=0 copies only the columns of each organisation table, so N8 starts with empty
        // copies.
        for (String t : new String[] {"DeptInfo", "UserInfo", "ManagerOfDept"}) n8.ExecSql("create table " + t + " as select * from runadmin.dbo." + t + " where 1=0");
        String split = "create table GWSplit(id int primary key,title varchar(400),fromgwid int,fromworkflowid int,fromgwnd int,fromnode varchar(50),fromgwstatus int,"
            + "fromgwstep int,fromtaskid int,fromsortnum int,senduser int,senduserName varchar(200),sendtime varchar(30),receivenode varchar(50),receiveuser int,"
            + "flag int,gwtype int,returnUser varchar(20),receivetime varchar(30),returnAdvice varchar(2000))";
        n8.ExecSql(split);
        // Department 1 gets code N801 and the new department 900 gets N8, so user 19000 in
        // department 900 is a receiver on the other node.
        db.ExecSql("update runadmin.dbo.deptinfo set zipcode='N801' where id=1");
        db.ExecSql("insert into runadmin.dbo.deptinfo(id,superior_id,name,zipcode) values(900,1,'省局','N8')");
        db.ExecSql("insert into runadmin.dbo.userinfo(id,dept_id,name,email) values(19000,900,'省局收文','prov8')");
        GwSplit s = GwSplit.getGwSplitInstance();
        // Splitting to that user is expected to write a GWSplit row here and another in N8.
        s.execSplit(draft("分发到省局", "平件"), 0, zhang, 19000);
        s.execSplit(draft("本节点的公文", "平件"), 0, zhang, li); // same node: nothing to split
        // The local row records the receiving node and gwtype 1, while the row in N8 has flag 1
        // and gwtype 2.
        assertArrayEquals(new String[] {"分发到省局", "N8", "1"}, db.queryLine("select title,receivenode,gwtype from GWSplit"));
        assertArrayEquals(new String[] {"分发到省局", "1", "2"}, n8.queryLine("select title,flag,gwtype from GWSplit"));
        // returnAdvice from the receiving user is expected to set the local row to flag 3 with the
        // advice text.
        s.returnAdvice(Integer.parseInt(db.querySingleData("select id from GWSplit")), 19000, "已收悉");
        assertArrayEquals(new String[] {"3", "已收悉"}, db.queryLine("select flag,returnAdvice from GWSplit"));

        // In N8, department 801 carries code N801 under department 1, and department 802 below it
        // has two users and one manager.
        String[] org = {"DeptInfo(id,superior_id,name,zipcode) values(1,0,'省局','N8')", "DeptInfo(id,superior_id,name,zipcode) values(801,1,'市局','N801')",
            "DeptInfo(id,superior_id,name) values(802,801,'办公室')", "UserInfo(id,dept_id,name,email) values(20001,802,'赵六','zl8')",
            "UserInfo(id,dept_id,name,email) values(20002,802,'孙七','sq8')", "ManagerOfDept(lsh,dept_id,user_id) values(1,802,20001)"};
        for (String o : org) n8.ExecSql("insert into " + o);
        Orgsynch sync = Orgsynch.getOrgsynchInstance();
        // Syncing from N8 to N801 is expected to copy both users of department 802 into the local
        // userinfo.
        sync.synchronizeDeptAndUsers("N8", "N801");
        assertEquals("2", db.querySingleData("select count(*) from runadmin.dbo.userinfo where dept_id=802"));
        n8.ExecSql("update UserInfo set name='孙七七' where id=20002");
        // A single user and the managers of one department are synced again after the name change
        // in N8.
        sync.synchronizeUser(20002, "N8", "N801");
        sync.synchronizeMangerOfDept(802, "N8", "N801");
        assertEquals("孙七七", db.querySingleData("select name from runadmin.dbo.userinfo where id=20002"));
        assertEquals("20001", db.querySingleData("select user_id from runadmin.dbo.managerofdept where dept_id=802"));
        n8.ExecSql("insert into ManagerOfDept(lsh,dept_id,user_id) values(2,802,20002)"); // a second manager comes along too
        sync.synchronizeMangerOfDept(802, "N8", "N801");
        // The second manager is added beside the first rather than replacing it.
        assertEquals("2", db.querySingleData("select count(*) from runadmin.dbo.managerofdept where dept_id=802"));
        // a lower node does not write into the node above it
        db.ExecSql("update runadmin.dbo.userinfo set name='改名' where id=20001");
        sync.synchronizeUser(20001, "N801", "N8");
        assertEquals("赵六", n8.querySingleData("select name from UserInfo where id=20001"));
    }
}
