/*
 * Binds to the directory as an administrator using an ADbean, then uses that binding to look up
 * user DNs, check passwords, change directory passwords and copy directory users and passwords
 * into the local user table. The constructor sets SSL trust when the port is 636, builds and binds
 * an LDAP_OP and keeps its context in adminCtx; the same LDAP_OP is also published through the
 * static OP1 field. A password check resolves the user DN through the admin binding, then attempts
 * a separate simple bind as that user. Most operations take an isClose flag that closes the admin
 * context when they finish.
 */
package com.hr.email;

import com.hr.basic.UserVar;
import com.hr.message.MsgImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.EnString;
import com.hr.util.Log;
import com.hr.util.tab;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * 本类的 ModifyADPassword(String,String,boolean) 和 verify方法主要用于提供系统口令和Ad口令关联
 * 的辅助方法
 */
public class ADsslUser {

    /**
     * Static and overwritten by each new instance, so it refers to the LDAP_OP of the most
     * recently constructed instance.
     */
    public static LDAP_OP OP1 = null;
    private LDAP_OP ldapOp = null;
    String adminDn = "";
    /**
     * Search root for user lookups: the bean's root followed by the base DN, e.g. ou=Staff with
     * dc=example,dc=com gives ou=Staff,dc=example,dc=com.
     */
    public String UnitRoot = "";

    public boolean isSSL = false;    // ssl协议标记
    public ADbean args = null;        // ad配置信息
    public int LdPort = 389;         // ad服务器端口号
    public DirContext adminCtx = null;

    public ADsslUser(ADbean ab) {
        args = ab;
        LdPort = ab.getLdapPort();

        // These system properties are JVM-wide, so they affect every SSL connection in the
        // process, not only this one.
        if (LdPort == 636) {
            System.setProperty("javax.net.ssl.trustStore", ab.getKeyStore());
            System.setProperty("javax.net.ssl.trustStorePassword", ab.getKeyPassword());
            isSSL = true;
        }

        ldapOp = new LDAP_OP();
        OP1 = ldapOp;
        ldapOp.setLdapServer(ab.getLdapServer());
        ldapOp.setLdapPort(LdPort);

        adminDn = "cn=Users,"+ab.getBasicDN();
        UnitRoot = ab.getRoot()+","+ab.getBasicDN();

        // Writes the computed admin DN back into the shared ADbean, replacing the value it held.
        args.setAdminDN(adminDn);
        ldapOp.setDN(adminDn);
        ldapOp.LDAP_OP_Bind(ab.getAdminUser(), ab.getAdminPwd());

        // adminCtx refers to the LDAP_OP's context after binding; it is the context handed to
        // ADtoDB for user import.
        adminCtx = ldapOp.ctx;
    }

    /**
     * 修改用户的AD口令，仅在SSL连接下可用
     * @param UserName 用户名
     * @param DestinctPassWord 修改后的口令
     * @param isClose 是否关闭连接
     * @return
     */
    public boolean ModifyADPassword(String UserName, String DestinctPassWord, boolean isClose) {
        // isSSL is set only when the port was 636 at construction; any other port returns false
        // here without contacting the directory.
        if (isSSL == false) {
            return false;
        }

        String UserDN = "";
        boolean returnB = false;

        try {
            UserDN = ldapOp.getDN(UserName, UnitRoot);
            returnB = ModifyADPasswordByDN(UserDN, DestinctPassWord, isClose);
        } catch (Exception ex) {
            // Any failure, including a failed DN lookup, is logged and reported as false; the
            // finally block still honors isClose.
            Log.error("修改密码出错");
        } finally {
            if (isClose) {
                close();
            }
        }

        return returnB;
    }

    /**
     * 按用户DN验证口令
     * @param UserDN 用户dn
     * @param passWord 用户密码,口令不允许为空
     * @param isClose 是否关闭连接
     * @throws ADException
     * @return
     */
    public boolean verifyByDN(String UserDN, String passWord, boolean isClose) throws ADException {
        if (passWord == null || passWord.trim().length() == 0) {
            return false;
        }

        DirContext ctxUser = null;
        boolean returnB = false;

        try {
            Hashtable env = new Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");

            // Uses the port captured at construction, not the bean's current port value.
            String PROVIDER_URL = "ldap://" + args.getLdapServer() + ":" + LdPort;
            env.put(Context.PROVIDER_URL, PROVIDER_URL);

            if (LdPort == 636) {
                env.put(Context.SECURITY_PROTOCOL, "ssl");
            }

            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, UserDN);
            env.put(Context.SECURITY_CREDENTIALS, passWord);

            ctxUser = new InitialDirContext(env);

            returnB = true;
        }catch (CommunicationException ex) {
            throw new ADException("无法连接AD服务器", 1);
        }catch (AuthenticationException ex) {
            throw new ADException("AD服务器验证失败", 2);
        }catch (Exception ex) {
            throw new ADException("AD服务器验证失败", 3);
        }finally {
            // The user context is closed in every case, the admin binding only when isClose is
            // set; errors while closing are ignored.
            try {
                if (ctxUser != null) {
                    ctxUser.close();
                }

                if (isClose) {
                    close();
                }
            }catch (Exception ex) {}
        }

        return returnB;
    }

    /**
     * 按用户名验证口令
     * @param userName
     * @param password
     * @param isClose
     * @return
     * @throws ADException
     */
    public boolean verify(String userName, String password, boolean isClose) throws ADException {
        boolean returnB = false;

        // Checked here as well so that a blank password never triggers the DN lookup.
        if (password == null || password.trim().length() == 0) {
            return false;
        }

        String UserDN = "";

        try {
            UserDN = ldapOp.getDN(userName, UnitRoot);
            returnB = verifyByDN(UserDN, password, isClose);
         }catch (ADException ex) {
            // Rethrows as a new ADException carrying the same message and error code.
            throw new ADException(ex.getMessage(), ex.errorcode);
        }

        return returnB;
    }

    /**
     * Returns true unless updateADPwd throws, in which case the error is rethrown with code -1;
     * isClose is applied either way.
     */
    public boolean ModifyADPasswordByDN(String UserDN, String DestinctPassWord, boolean isClose) throws ADException {
        try {
            ldapOp.updateADPwd(UserDN, DestinctPassWord);
        } catch (ADException ex) {
            throw new ADException(ex.getMessage(), -1);
        } finally {
            if (isClose) {
                close();
            }
        }

        return true;
    }

    /**
     * Closes both the admin context and the LDAP_OP context, ignoring errors, so a second call
     * raises nothing.
     */
    public void close() {
        try {
            if (adminCtx != null) {
                adminCtx.close();
            }
        } catch (Exception ex) {}

        try {
            if(ldapOp != null) {
                ldapOp.closeCtx();
            }
        } catch (Exception ex) {}
    }

    /**
     * 将用户的AD密码写入系统口令
     * @param UserName
     * @param passWord
     * @param op
     */
    public static void ModifyAppPassword(String UserName, String passWord, BaseDataOP op) {
        String sql = "";
        // Keeps the plain password for the messaging update, because passWord may be replaced by
        // its encoded form below.
        String oldPwd = passWord;

        if (UserVar.getbVal("encodePwd")) {
            passWord = EnString.encodePwd(passWord);
        }

        // Matches the row on the email column using the directory user name; both values pass
        // through escapeSql.
        sql = "update " + tab.get("UserInfo", "Runadmin") +
              " set privateKey='" + escapeSql(passWord) + "' where email='" + escapeSql(UserName) +
              "'";

        op.ExecSql(sql);

        // Only the UserKgj/ folder also passes the plain password to MsgImpl.dealQQ.
        if( UserVar.getFolder().equalsIgnoreCase( "UserKgj/" ) ) {
            MsgImpl.dealQQ( UserName, oldPwd, "update", op ); //改变QQ密码
        }

    }

    // 单引号转义，防止SQL注入
    private static String escapeSql(String value) {
        // A null value is returned unchanged, and string concatenation then writes it into the SQL
        // as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /*
     * AD验证通过后同步系统口令
     * @param UserName 用户名
     * @param passWord 用户需要验证的密码
     * @param op 数据库基本操作类
     * @return 是，否
     */
    public boolean isLateDBPwd(String UserName, String passWord, BaseDataOP op){
         boolean returnB = false;

         try {
             // Verifies with isClose true, so the admin binding is closed after this call; a
             // failed check and an ADException both give false and leave the database unchanged.
             if (verify(UserName, passWord, true)) {
                 ModifyAppPassword(UserName, passWord, op);
                 returnB = true;
             }
         }catch (ADException ex) {}

         return returnB;//返回false，口令不正确或出异常
    }

    /**
     * AD验证通过后将AD用户同步到本地库
     * @param UserName
     * @param passWord
     * @param op
     * @return
     */
    public boolean AddUserByAD(String UserName, String passWord, BaseDataOP op){
        boolean returnB = false;

        try{
            // Uses isClose false because the admin context is still needed by ADtoDB; the else and
            // catch branches close it here, and after an import TongBu.close is called instead.
            if(verify(UserName, passWord, false)){
                ADtoDB TongBu = new ADtoDB(args, adminCtx, op);
                TongBu.execType = "insert";
                try {
                    TongBu.getActiveDirectoryInfo();
                    // The local password is written only after the import succeeds, and dealQQ
                    // then receives the plain password with the insert action.
                    ModifyAppPassword(UserName, passWord, op);
                    MsgImpl.dealQQ( UserName, passWord, "insert", op );
                    returnB = true;
                } catch (Exception ex) {
                    Log.error("同步失败!! ");
                } finally {
                    TongBu.close();
                }
            } else {
                close();
            }
        } catch (Exception ex) {
            close();
        }

        return returnB;
    }

    /**
     * 测试方法
     * @param args
     */
    public static void main(String args[]) {
       // Manual check: loads settings from the pool's database, then forces port 636 and a local
       // keystore path so the constructor takes the SSL branch.
       BaseDataOP op = new BaseDataOP(ConnectionPool.getPool());

       ADbean ab = new ADbean(op);

       ab.setKeyStore("c:\\ldap");
       ab.setLdapPort(636);
       
       ADsslUser ASU = new ADsslUser(ab);
    }
}
