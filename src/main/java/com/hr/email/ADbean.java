/*
 * Holds the directory connection settings used by the LDAP user classes: server, port, base and
 * admin DNs, admin credentials, trust store path and password, unit root and attribute mapping
 * strings. The BaseDataOP constructor fills them from a configuration table with one single-value
 * query per ctrlname, while the no-argument constructor leaves everything unset for use through
 * the setters. The admin DN is derived from the base DN, and the loading constructor takes the
 * port from the public LdapPort field rather than the table, so a caller that needs SSL sets port
 * 636 afterwards.
 */
package com.hr.email;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

/**
 * AD配置信息
 */
public class ADbean {

    private String ldapServer;         //AD服务器的IP地址
    private int ldapPort;          //AD服务器的端口号
	private String adminDN;               //AD管理员的通用名称
    private String adminUser;                //AD管理员的用户名
    private String adminPwd;                //AD管理员的密码
	private String keyStore;               //AD服务器的连接证书的存放路径
	private String keyPassword;               //AD服务器的连接证书的存放的密码
	
    /**
     * Field initializers run before the constructor body, so a bean built by the loading
     * constructor always starts with port 389.
     */
    public int LdapPort = 389;

    private String userAttr;               //AD服务器中人员属性映射表信息
    private String deptAttr;               //AD服务器中部门属性映射表信息
    private String root;
    private String basicDN;

    /**
     * Leaves every string null and ldapPort at 0 until the setters are called.
     */
    public ADbean() {
    }

    public ADbean(BaseDataOP op) {
        String tempStr = "";
        String sql = "";

        // Each setting is one row of the configuration table looked up by ctrlname; the table name
        // is resolved through tab.get.
        sql = "select ctrlvalue from " + tab.get("OAConfigInfo", "runoffice") +
              " where ctrlname='LdapServer'";
        tempStr = op.querySingleData(sql);
        setLdapServer(tempStr);

        setLdapPort(LdapPort);

        sql = "select ctrlvalue from " + tab.get("OAConfigInfo", "runoffice") +
              " where ctrlname='DN'";
        tempStr = op.querySingleData(sql);
        setBasicDN(tempStr);

        sql = "select ctrlvalue from " + tab.get("OAConfigInfo", "runoffice") +
            " where ctrlname='KeyStore'";
        tempStr = op.querySingleData(sql);
        setKeyStore(tempStr);

        sql = "select ctrlvalue from " + tab.get("OAConfigInfo", "runoffice") +
            " where ctrlname='KeyPassword'";
        tempStr = op.querySingleData(sql);
        setKeyPassword(tempStr);

        // Derived rather than queried: a base DN of dc=example,dc=com gives
        // cn=Users,dc=example,dc=com. This step must follow the DN query, because it reads the
        // base DN set there.
        tempStr = "cn=Users," + getBasicDN();
        setAdminDN(tempStr);

        sql = "select ctrlvalue from " + tab.get("OAConfigInfo", "runoffice") +
            " where ctrlname='OU'";
        tempStr = op.querySingleData(sql);
        // ADsslUser joins this value with the base DN to form the search root for user lookups.
        setRoot(tempStr);

        sql = "select ctrlvalue from " + tab.get("OAConfigInfo", "runoffice") +
              " where ctrlname='UserName'";
        tempStr = op.querySingleData(sql);
        setAdminUser(tempStr);

        sql = "select ctrlvalue from " + tab.get("OAConfigInfo", "runoffice") +
              " where ctrlname='Password'";
        tempStr = op.querySingleData(sql);
        setAdminPwd(tempStr);

        sql = "select ctrlvalue from " + tab.get("OAConfigInfo", "runoffice") +
            " where ctrlname='DeptAttr'";
        // Both attribute mapping values are stored as raw text; nothing in this class parses them.
        String DeptAttrstr = op.querySingleData(sql);
        setDeptAttr(DeptAttrstr);

        sql = "select ctrlvalue from " + tab.get("OAConfigInfo", "runoffice") +
            " where ctrlname='UserAttr'";
        String UserAttrstr = op.querySingleData(sql);
        setUserAttr(UserAttrstr);
    }

    public static void main(String[] args) {
        ADbean b = new ADbean();
    }

    public void setLdapServer(String ldapServer) {
        this.ldapServer = ldapServer;
    }

    public String getLdapServer() {
        return ldapServer;
    }

    public void setLdapPort(int ldapPort) {
        this.ldapPort = ldapPort;
    }

    public int getLdapPort() {
        return ldapPort;
    }

    public void setAdminDN(String adminDN) {
        this.adminDN = adminDN;
    }

    public String getAdminDN() {
        return adminDN;
    }

    public void setAdminUser(String adminUser) {
        this.adminUser = adminUser;
    }

    public String getAdminUser() {
        return adminUser;
    }

    public void setAdminPwd(String adminPwd) {
        this.adminPwd = adminPwd;
    }

    public String getAdminPwd() {
        return adminPwd;
    }

    public void setKeyStore(String keyStore) {
        this.keyStore = keyStore;
    }

    public String getKeyStore() {
        return keyStore;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    public String getKeyPassword() {
        return keyPassword;
    }

    public void setUserAttr(String userAttr) {
        this.userAttr = userAttr;
    }

    public String getUserAttr() {
        return userAttr;
    }

    public void setDeptAttr(String deptAttr) {
        this.deptAttr = deptAttr;
    }

    public String getDeptAttr() {
        return deptAttr;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getRoot() {
        return root;
    }

    public void setBasicDN(String basicDN) {
        this.basicDN = basicDN;
    }

    public String getBasicDN() {
        return basicDN;
    }
}
