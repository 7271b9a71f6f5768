/*
 * Checks that SynchronizeUserInfo.synchronizeDeptOrUser copies a user and that user's department
 * from the DNS node's database into this node's runadmin tables. The copy happens only when the
 * password matches and the department's zipcode equals this node's code. Setup logs in and
 * registers two distributed nodes. It then writes the node database file that points N01 at the
 * dnsnode database, and creates and fills that database's department and user tables.
 */
package com.hr.mj;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.distribute.DistributeNodeInfo;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.MyHash;

/** At login a user known only to the DNS node (database dnsnode of RunDistribute/nodedbinfo.xml) is pulled into this node. */
public class SynchronizeUserInfoTest {
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        new OaServer.Client().login("su", "su");
        op = new BaseDataOP(null);
        DistributeNodeInfo nodes = new DistributeNodeInfo(null);
        // N01001 is this node's code and N01 the DNS node's; N01 is also the element name under
        // which the config file below gives the connection.
        node(nodes, "本节点", "N01001", "6");
        node(nodes, "DNS 服务器", "N01", "7");
        // The file goes under RunDistribute of the configured root path, and mkdirs makes that
        // directory on a first run.
        File cfg = new File(Parm.getConfigInfo("RootRealPath", op), "RunDistribute/nodedbinfo.xml");
        cfg.getParentFile().mkdirs();
        // The dnsnode login is taken from UserVar's USERNAME and PASSWORD, so these must be set
        // for the setup to connect.
        Files.write(cfg.toPath(), ("<root><N01><Driver>com.microsoft.sqlserver.jdbc.SQLServerDriver</Driver>"
            + "<Url>jdbc:sqlserver://127.0.0.1:1433;DatabaseName=dnsnode</Url><UserName>" + UserVar.getVal("USERNAME")
            + "</UserName><PassWord>" + UserVar.getVal("PASSWORD") + "</PassWord></N01></root>").getBytes("UTF-8"));
        TabField.createTab("dnsnode", "DEPTINFO", TabField.DEPTINFO, op);
        TabField.createTab("dnsnode", "USERINFO", TabField.USERINFO, op);
        // Department 7601 has zipcode N01001, matching this node, while 7602 has N01002; that
        // difference decides the last assertion.
        String dept = "insert into dnsnode.dbo.deptinfo(superior_id,id,name,zipcode,tabindex) values(?,?,?,?,1)";
        op.ExecSql(dept, new String[] {"-1", "1", "省厅", "N01"});
        op.ExecSql(dept, new String[] {"1", "7601", "市局", "N01001"});
        op.ExecSql(dept, new String[] {"1", "7602", "县局", "N01002"});
        // Each user gets privatekey 'pw', the password that the successful calls pass.
        String user = "insert into dnsnode.dbo.userinfo(id,dept_id,name,email,privatekey,tabindex) values(?,?,?,?,'pw',1)";
        op.ExecSql(user, new String[] {"10061", "7601", "孙七", "sunqi"});
        op.ExecSql(user, new String[] {"10062", "7602", "周八", "zhouba"});
    }

    static void node(DistributeNodeInfo nodes, String name, String code, String flag) throws Exception {
        MyHash h = new MyHash();
        h.set("F_nodeName", name);
        h.set("F_nodeCode", code);
        h.set("F_flag", flag);
        nodes.addNode(-2, h);
    }

    @Test
    public void userAndDepartmentArePulledFromTheDnsNode() {
        // A wrong password must leave runadmin without the user.
        new SynchronizeUserInfo().synchronizeDeptOrUser("sunqi", "wrong", null);
        assertNull(op.querySingleData("select name from runadmin.dbo.userinfo where email='sunqi'"));
        new SynchronizeUserInfo().synchronizeDeptOrUser("sunqi", "pw", null);
        assertEquals("孙七", op.querySingleData("select name from runadmin.dbo.userinfo where id=10061"));
        assertEquals("市局", op.querySingleData("select name from runadmin.dbo.deptinfo where id=7601"));
        // a user of another node's department is not this node's
        new SynchronizeUserInfo().synchronizeDeptOrUser("zhouba", "pw", null);
        // User 10062 sits in department 7602, whose zipcode N01002 is not this node's N01001, so
        // nothing is copied.
        assertNull(op.querySingleData("select name from runadmin.dbo.userinfo where id=10062"));
    }
}
