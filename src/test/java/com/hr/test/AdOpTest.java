/*
 * Tests AdOp against an UnboundID in-memory directory on the loopback address. start() boots the
 * OA server and builds a small tree under dc=corp,dc=example: a top OU, a department with a nested
 * department, two users and a group. It then writes the connection details and attribute mappings
 * into the runoffice OAConfigInfo table through config(). Each test constructs AdOp, which the
 * wrong-password test expects to fail with AuthenticationException, and checks the department and
 * user rows it writes. Tests that change the password or stop the plain listener restore them in
 * finally blocks, so later tests see the same setup.
 */
package com.hr.test;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;
import com.hr.util.tab;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.util.ssl.SSLUtil;

import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** AdOp copies the OUs and users of a directory (UnboundID's in-memory server on 127.0.0.1, LDAP 389 and LDAPS 636) into the OA. */
public class AdOpTest {
    /**
     * Shared directory server, started once in start() and shut down in stop().
     */
    static InMemoryDirectoryServer ldap;
    static BaseDataOP op;
    /**
     * Counter for the ids of config() rows; the pre-increment gives 9001 to the first row and 9002
     * to the next, so no two inserted rows share an id within the class.
     */
    static int ids;
    /**
     * TOP is the configured OU value "OU=办公室" joined to BASE; the nested entries below append
     * their own RDNs to it.
     */
    static final String BASE = "dc=corp,dc=example", TOP = "OU=办公室," + BASE;

    /**
     * Builds LDIF lines: the dn, then a distinguishedName attribute with the same value, then the
     * given attributes, so two attributes give a four-line array.
     */
    static void entry(String dn, String... attrs) throws Exception {
        String[] ldif = new String[attrs.length + 2];
        ldif[0] = "dn: " + dn;
        ldif[1] = "distinguishedName: " + dn;
        System.arraycopy(attrs, 0, ldif, 2, attrs.length);
        ldap.add(ldif);
    }

    static void config(String name, String value) {
        // Deleting before inserting replaces any earlier value for this name, so setting Password
        // twice still leaves a single row.
        op.ExecSql("delete from " + tab.get("OAConfigInfo", "runoffice") + " where ctrlname=?", new String[] {name});
        op.ExecSql("insert into " + tab.get("OAConfigInfo", "runoffice") + "(id,ctrlname,ctrlvalue) values(?,?,?)",
            new String[] {String.valueOf(9000 + ++ids), name, value});
    }

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        // The returned SSLUtil supplies the server socket factory for the LDAPS listener below.
        SSLUtil ssl = OaServer.testCertificate("target/test-adop.jks");
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(BASE);
        // A null schema turns off schema checking, so entries may use objectClass user and
        // attributes such as objectGUID and sAMAccountName without defining them.
        cfg.setSchema(null);
        // The only bind DN and password the server accepts; the password must equal the Password
        // value configured below.
        cfg.addAdditionalBindCredentials("cn=administrator,cn=Users," + BASE, "ad-secret");
        // Two named listeners on fixed ports; administratorBindsOverLdaps stops "ldap" by name and
        // leaves only 636 open.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 389, null),
            InMemoryListenerConfig.createLDAPSConfig("ldaps", InetAddress.getByName("127.0.0.1"), 636, ssl.createSSLServerSocketFactory(), null));
        ldap = new InMemoryDirectoryServer(cfg);
        ldap.startListening();
        // Parents must exist before children, so the base entry comes first and each entry below
        // follows its parent OU.
        ldap.add("dn: " + BASE, "objectClass: domain", "dc: corp");
        entry(TOP, "objectClass: organizationalUnit", "ou: 办公室", "name: 办公室", "objectGUID: g-top");
        entry("OU=信息中心," + TOP, "objectClass: organizationalUnit", "ou: 信息中心", "name: 信息中心", "objectGUID: g-dept-1");
        entry("OU=档案室,OU=信息中心," + TOP, "objectClass: organizationalUnit", "ou: 档案室", "name: 档案室", "objectGUID: g-dept-2");
        entry("CN=张三,OU=信息中心," + TOP, "objectClass: user", "cn: 张三", "name: 张三", "objectGUID: g-user-1",
            "sAMAccountName: zhangsan", "displayName: 张三");
        entry("CN=李四,OU=档案室,OU=信息中心," + TOP, "objectClass: user", "cn: 李四", "name: 李四", "objectGUID: g-user-2",
            "sAMAccountName: lisi", "displayName: 李四");
        // The group has a sAMAccountName like the users, yet no user row may carry Email 'wenshu',
        // so it must not be imported.
        entry("CN=文书组,OU=信息中心," + TOP, "objectClass: group", "cn: 文书组", "name: 文书组", "objectGUID: g-group",
            "groupType: 2", "sAMAccountName: wenshu");
        op = new BaseDataOP(null);
        config("LdapServer", "127.0.0.1");
        config("DN", BASE);
        // OU is given relative to DN; together they name the same entry as TOP.
        config("OU", "OU=办公室");
        config("UserName", "administrator");
        config("Password", "ad-secret");
        // Mappings take the form attribute:column, pairs separated by ';'. Users therefore get
        // sAMAccountName in Email and displayName in Name, which is why the tests look them up by
        // Email.
        config("DeptAttr", "name:Name");
        config("UserAttr", "sAMAccountName:Email;displayName:Name");
    }

    @AfterClass
    public static void stop() {
        ldap.shutDown(true);
    }

    @Test
    public void ousBecomeDepartmentsAndUsersBecomeUsers() throws Exception {
        AdOp ad = new AdOp(null);
        // Each test that imports sets execType to "insert" before calling getActiveDirectoryInfo.
        ad.execType = "insert";
        ad.getActiveDirectoryInfo();
        String dept = tab.get("DEPTINFO", "runadmin"), user = tab.get("UserInfo", "runadmin");
        String[] center = op.queryLine("select ID,Superior_ID,Hierarchy from " + dept + " where Name='信息中心'");
        // The department directly under the configured OU must hang under the department with ID
        // 1.
        assertEquals("1", center[1]);
        String[] archive = op.queryLine("select ID,Superior_ID from " + dept + " where Name='档案室'");
        // The nested OU's parent must be the row created for 信息中心.
        assertEquals(center[0], archive[1]);
        assertEquals(center[0], op.querySingleData("select Dept_ID from " + user + " where Email='zhangsan'"));
        assertEquals("李四", op.querySingleData("select Name from " + user + " where Email='lisi' and Dept_ID=" + archive[0]));
        assertNull(op.querySingleData("select ID from " + user + " where Email='wenshu'"));
        // a second run updates the same rows
        ad.getActiveDirectoryInfo();
        // Running the import a second time must leave exactly one row for zhangsan instead of
        // adding a duplicate.
        assertEquals("1", op.querySingleData("select count(*) from " + user + " where Email='zhangsan'"));
    }

    @Test(expected = javax.naming.AuthenticationException.class)
    public void wrongDirectoryPasswordIsRefused() throws Exception {
        // The bind fails in the constructor; finally restores the password while the exception
        // still propagates to satisfy expected.
        config("Password", "wrong");
        try {
            new AdOp(null);
        } finally {
            config("Password", "ad-secret");
        }
    }

    @Test
    public void administratorBindsOverLdaps() throws Exception {
        // Only the plain listener stops, so the import below must succeed over port 636 alone;
        // finally reopens it by name.
        ldap.shutDown("ldap", true);
        try {
            AdOp ad = new AdOp(null);
            ad.execType = "insert";
            ad.getActiveDirectoryInfo();
        } finally {
            ldap.startListening("ldap");
        }
        // Still one row for zhangsan, even after imports in earlier tests.
        assertEquals("1", op.querySingleData("select count(*) from " + tab.get("UserInfo", "runadmin") + " where Email='zhangsan'"));
    }

    @Test
    public void passwordsChangeUnderANestedDepartmentAndNewDepartmentsKeepTheirNames() throws Exception {
        AdOp ad = new AdOp(null);
        ad.execType = "insert";
        ad.getActiveDirectoryInfo();
        String dept = tab.get("DEPTINFO", "runadmin"), user = tab.get("UserInfo", "runadmin");
        // Passes the ID of 档案室, where lisi lives, so lisi's stored password must become
        // new-secret.
        ad.changeScopeUserPwd(Integer.parseInt(op.querySingleData("select ID from " + dept + " where Name='档案室'")), "new-secret");
        assertEquals("new-secret", com.hr.oa.SqlSet.getPWD("lisi", op));
        // The GUIDs and names are comma-separated paths in matching order: g-top is the imported
        // top OU and g-new is not in the directory, so the user's department must be named after
        // the second entry, 后勤科.
        int id = AdOp.addMan("g-top,g-new", "办公室,后勤科", "wangwu", "pw", "王五", null);
        assertEquals("后勤科", op.querySingleData("select d.Name from " + dept + " d," + user + " u where u.Dept_ID=d.ID and u.ID=" + id));
    }
}
