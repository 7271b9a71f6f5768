package com.hr.email;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.basic.UserVar;
import com.hr.oa.MailControl;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.util.ssl.SSLUtil;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Directory: login check, password change and directory-to-OA sync against UnboundID's in-memory
 * server on 127.0.0.1, LDAP on 389 and LDAPS on 636 as the code expects of an Active Directory.
 */
public class DirectoryTest {
    static InMemoryDirectoryServer ad;
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        // ADsslUser names this same key store as its trust store
        SSLUtil ssl = OaServer.testCertificate("target/test-ldap.jks");
        InMemoryDirectoryServerConfig c = new InMemoryDirectoryServerConfig("dc=oa,dc=test");
        // A null schema turns off schema checking, so entries can carry sAMAccountName, objectGUID
        // and similar attributes no schema defines.
        c.setSchema(null);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        c.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", lo, 389, null),
                InMemoryListenerConfig.createLDAPSConfig("ldaps", lo, 636, ssl.createSSLServerSocketFactory(), null));
        // like Active Directory, a new unicodePwd (quoted, UTF-16LE) becomes the password binds check
        c.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            public void processModifyRequest(InMemoryInterceptedModifyRequest r) {
                List<Modification> mods = new ArrayList<Modification>();
                // Modifications other than unicodePwd pass unchanged; for unicodePwd only the
                // first value is decoded, unquoted and written as userPassword.
                for (Modification m : r.getRequest().getModifications())
                    mods.add(!m.getAttributeName().equalsIgnoreCase("unicodePwd") ? m : new Modification(m.getModificationType(),
                            "userPassword", new String(m.getValueByteArrays()[0], StandardCharsets.UTF_16LE).replace("\"", "")));
                // The request is rebuilt with the same DN and the modifications in their original
                // order.
                r.setRequest(new ModifyRequest(r.getRequest().getDN(), mods));
            }
        });
        ad = new InMemoryDirectoryServer(c);
        ad.add("dn: dc=oa,dc=test", "objectClass: domain", "dc: oa");
        ad.add("dn: cn=Users,dc=oa,dc=test", "objectClass: container", "cn: Users");
        // The admin entry is the account the configuration binds with.
        ad.add("dn: cn=admin,cn=Users,dc=oa,dc=test", "objectClass: person", "cn: admin", "userPassword: adminpw");
        ou("ou=Staff,dc=oa,dc=test", "Staff");
        ou("ou=Office,ou=Staff,dc=oa,dc=test", "办公室");
        person("cn=chen,ou=Staff,dc=oa,dc=test", "chen", "陈明", "ad-pw1");
        person("cn=lin,ou=Office,ou=Staff,dc=oa,dc=test", "lin", "林芳", "ad-pw2");
        // A group inside Office; the last test checks it is not taken as a user.
        ad.add("dn: cn=Team,ou=Office,ou=Staff,dc=oa,dc=test", "objectClass: group", "cn: Team", "groupType: 2",
                "objectGUID: g-team", "distinguishedName: cn=Team,ou=Office,ou=Staff,dc=oa,dc=test");
        ad.startListening();
        // DeptAttr and UserAttr pair directory attributes with OA columns as attribute:column,
        // pairs split by semicolons.
        String[][] cfg = {{"LdapServer", "127.0.0.1"}, {"DN", "dc=oa,dc=test"}, {"KeyStore", "target/test-ldap.jks"},
            {"KeyPassword", "changeit"}, {"OU", "ou=Staff"}, {"UserName", "admin"}, {"Password", "adminpw"},
            {"DeptAttr", "name:Name"}, {"UserAttr", "sAMAccountName:Email;displayName:Name"}};
        for (int i = 0; i < cfg.length; i++) {
            // Each key is deleted before its insert, so running start again leaves one row per
            // key, with id 900 plus its position.
            op.ExecSql("delete from runoffice.dbo.OAConfigInfo where ctrlname=?", new String[] {cfg[i][0]});
            op.ExecSql("insert into runoffice.dbo.OAConfigInfo(id,ctrlname,ctrlvalue) values(" + (900 + i) + ",?,?)", cfg[i]);
        }
        // chen exists with an old local password and lin not at all, so only AddUserByAD can
        // create lin.
        op.ExecSql("delete from runadmin.dbo.userinfo where email in ('chen','lin','ghost')");
        op.ExecSql("insert into runadmin.dbo.userinfo(name,email,privatekey,dept_id,tabindex) values('陈明','chen','old-pw',1,1)");
        // Set for the whole class so logins go through the directory; stop removes it.
        UserVar.hash.put("UserADVerify", "true");
    }

    static void ou(String dn, String name) throws Exception {
        // objectGUID and distinguishedName are written explicitly, built from the name and the DN.
        ad.add("dn: " + dn, "objectClass: organizationalUnit", "ou: " + name, "name: " + name, "objectGUID: g-" + name,
                "distinguishedName: " + dn);
    }

    static void person(String dn, String account, String name, String pwd) throws Exception {
        ad.add("dn: " + dn, "objectClass: user", "cn: " + account, "sAMAccountName: " + account, "displayName: " + name,
                "userPassword: " + pwd, "objectGUID: g-" + account, "distinguishedName: " + dn);
    }

    @AfterClass
    public static void stop() {
        UserVar.hash.remove("UserADVerify");
        ad.shutDown(true);
    }

    @Test
    public void loginChecksTheDirectoryPasswordAndKeepsIt() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        // A wrong password is refused with the login error text.
        assertTrue(browser.login("chen", "wrong").contains("用户名错误或口令错误"));
        String answer = new OaServer.Client().login("chen", "ad-pw1");
        assertTrue(answer, answer.contains(".hr')"));
        // The directory password accepted at login replaces old-pw in privatekey.
        assertEquals("ad-pw1", op.querySingleData("select privatekey from runadmin.dbo.userinfo where email='chen'"));
    }

    @Test
    public void passwordChangeGoesToTheDirectoryOverLdaps() throws Exception {
        int id = Integer.parseInt(op.querySingleData("select id from runadmin.dbo.userinfo where email='chen'"));
        // updatePWD is expected to write the new password both to the directory entry and to
        // privatekey; the interceptor turns the unicodePwd it sends into the userPassword read
        // here.
        assertTrue(SqlSet.updatePWD(id, "ad-pw9", op));
        assertEquals("ad-pw9", ad.getEntry("cn=chen,ou=Staff,dc=oa,dc=test").getAttributeValue("userPassword"));
        assertEquals("ad-pw9", op.querySingleData("select privatekey from runadmin.dbo.userinfo where id=" + id));
        // A verify with the third argument true then accepts the new password.
        assertTrue(new ADsslUser(new ADbean(op)).verify("chen", "ad-pw9", true));
        op.ExecSql("insert into runadmin.dbo.userinfo(name,email,privatekey,dept_id,tabindex) values('ghost','ghost','g-pw',1,1)");
        int ghost = Integer.parseInt(op.querySingleData("select id from runadmin.dbo.userinfo where email='ghost'"));
        // ghost has no directory entry, so updatePWD returns false and privatekey keeps its old
        // value.
        assertFalse(SqlSet.updatePWD(ghost, "x", op));
        assertEquals("g-pw", op.querySingleData("select privatekey from runadmin.dbo.userinfo where id=" + ghost));
    }

    @Test
    public void mailAccountSyncGoesOverLdapsAsTheConfiguredDirectoryAccount() throws Exception {
        // ftpadmin carries the mail-server attributes; after the first call the entry he is
        // expected to hold the same msExchHomeServerName.
        ad.add("dn: cn=ftpadmin,cn=Users,dc=oa,dc=test", "objectClass: user", "cn: ftpadmin", "sn: ftpadmin",
                "userPassword: ftp-pw", "mail: ftpadmin@oa.test", "homeMTA: mta", "msExchHomeServerName: exch",
                "homeMDB: mdb", "legacyExchangeDN: /cn=ftpadmin", "showInAddressBook: book", "proxyAddresses: SMTP:ftpadmin@oa.test");
        ad.add("dn: cn=he,cn=Users,dc=oa,dc=test", "objectClass: user", "cn: he", "sn: he", "userPassword: he-pw1",
                "userAccountControl: 512");
        String configured = UserVar.getVal("LdapAdminPassword");
        // The configured value is swapped for ftpadmin's password and restored in finally, so a
        // failed assertion does not carry it into other tests.
        UserVar.hash.put("LdapAdminPassword", "ftp-pw");
        // By position: key store, its password, server, base DN, account and the account's
        // password.
        String[] value = {"target/test-ldap.jks", "changeit", "127.0.0.1", "cn=Users,dc=oa,dc=test", "he", "he-pw1"};
        ad.shutDown("ldap", true); // the user's own bind, too, goes over LDAPS
        try {
            new MailControl(null).Connection_Action(value);
            assertEquals("exch", ad.getEntry("cn=he,cn=Users,dc=oa,dc=test").getAttributeValue("msExchHomeServerName"));
            // The second call sends a new password in slot 5, expected afterwards as the entry's
            // userPassword.
            value[5] = "he-pw2";
            new MailControl(null).Connection_Action(value);
        } finally {
            UserVar.hash.put("LdapAdminPassword", configured);
            // The plain listener is restarted in finally so later tests can bind on 389 again.
            ad.startListening("ldap");
        }
        assertEquals("he-pw2", ad.getEntry("cn=he,cn=Users,dc=oa,dc=test").getAttributeValue("userPassword"));
    }

    @Test
    public void aPasswordChangeTheDirectoryRejectsIsReported() throws Exception {
        ad.add("dn: cn=wu,cn=Users,dc=oa,dc=test", "objectClass: user", "cn: wu", "userPassword: wu-pw1");
        LDAP_OP ldap = new LDAP_OP();
        ldap.setLdapServer("127.0.0.1");
        ldap.setDN("cn=Users,dc=oa,dc=test");
        // LDAP_OP binds as admin over plain LDAP with the Users container as its base.
        assertTrue(ldap.LDAP_OP_Bind("admin", "adminpw"));
        assertTrue(ldap.updatePwd("wu", "wu-pw2"));
        // updatePwd returns true for an existing account and false for one the directory does not
        // have.
        assertFalse(ldap.updatePwd("nobody", "x"));
        ldap.closeCtx();
    }

    @Test
    public void directoryUserIsAddedWithItsDepartments() throws Exception {
        // A wrong password keeps AddUserByAD from adding lin; with the right one the user gets the
        // mapped displayName, the directory password and a department named after the OU lin sits
        // in.
        assertFalse(new ADsslUser(new ADbean(op)).AddUserByAD("lin", "bad", op));
        assertTrue(new ADsslUser(new ADbean(op)).AddUserByAD("lin", "ad-pw2", op));
        assertEquals("林芳", op.querySingleData("select name from runadmin.dbo.userinfo where email='lin'"));
        assertEquals("ad-pw2", op.querySingleData("select privatekey from runadmin.dbo.userinfo where email='lin'"));
        String office = op.querySingleData("select dept_id from runadmin.dbo.userinfo where email='lin'");
        assertEquals("办公室", op.querySingleData("select name from runadmin.dbo.deptinfo where id=" + office));
        // The group Team must not come out as a user.
        assertNull(op.querySingleData("select id from runadmin.dbo.userinfo where email='Team'"));
    }
}
