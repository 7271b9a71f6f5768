package com.hr.servlet;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.oa.PermitManager;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.OAConfigGuide;
import com.hr.util.tab;

import org.junit.BeforeClass;
import org.junit.Test;

/** Login, login audit and IP lists, install and setup: through the started program. */
public class LoginTest {

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
    }

    @Test
    public void seedUserLogsInAndSeesItsPage() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        String answer = browser.login("su", "su");
        // su has no department (Dept_ID -1), so LogCheck sends it to a.hr
        assertTrue(answer, answer.contains("window.location.replace('/a.hr')"));
        String page = browser.get("/a.hr");
        assertTrue(page, page.contains("<span id=\"user\">su</span>"));
        BaseDataOP op = new BaseDataOP(null);
        assertNotNull(op.querySingleData("select loginUserName from LoginLogList where loginUserName='su' and flag=1"));
    }

    @Test
    public void loginLogAndOnlineUsersReadBack() throws Exception {
        com.hr.OfficeSeed.ensure();
        new BaseDataOP(null).ExecSql("update runadmin.dbo.userinfo set privatekey=? where email='office0'", new String[] {"pw0"});
        assertTrue(new OaServer.Client().login("office0", "pw0").contains("root.hr"));
        new OaServer.Client().login("office0", "wrong");
        LoginLoger loger = new LoginLoger(null);
        String[][] users = loger.getInLineUsers();
        assertEquals(1, users.length);
        assertEquals("张三", users[0][1]);
        assertEquals(1, loger.getInLineUserCount());
        String[][] log = loger.getLoginListInfo(10, 1, "where log1.loginUserName='office0'", "order by log1.flag");
        assertEquals(2, log.length);
        assertEquals("0", log[0][9]);
        assertEquals("办公室", log[1][11]);
    }

    @Test
    public void sessionIdOfTheLoginPageIsNotKeptAfterLogin() throws Exception {
        java.lang.reflect.Field cookie = OaServer.Client.class.getDeclaredField("cookie");
        cookie.setAccessible(true);
        OaServer.Client before = new OaServer.Client(), browser = new OaServer.Client();
        before.get("/index.jsp");
        cookie.set(browser, cookie.get(before));
        browser.login("su", "su");
        assertNotEquals(cookie.get(before), cookie.get(browser));
        assertTrue(browser.get("/a.hr").contains("<span id=\"user\">su</span>"));
        before.get("/a.hr");
        assertEquals(302, before.status);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        assertTrue(browser.login("su", "nope").contains("用户名错误或口令错误"));
        assertFalse(browser.get("/root.hr").contains("当前用户"));
    }

    @Test
    public void customerLoginLocksAfterFailures() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        browser.get("/index.jsp");
        browser.post("/szhbjlogcheck", "username1=su&userpwd=su");
        assertEquals("/a.hr", browser.location.replaceFirst("^https?://[^/]+", ""));
        OaServer.Client other = new OaServer.Client();
        other.get("/index.jsp");
        assertTrue(other.post("/szhbjlogcheck", "username1=su&userpwd=x").contains("口令错误"));
        other.post("/szhbjlogcheck", "username1=su&userpwd=y");
        assertTrue(other.post("/szhbjlogcheck", "username1=su&userpwd=su").contains("用户已被锁定"));
        OaServer.Client later = new OaServer.Client();
        later.get("/index.jsp");
        assertTrue(later.post("/szhbjlogcheck", "username1=su&userpwd=su").contains("用户已被锁定"));
        OaServer.Client noSession = new OaServer.Client();
        noSession.post("/szhbjlogcheck", "username1=su&userpwd=su");
        assertTrue(noSession.location.endsWith("index.jsp"));
    }

    @Test
    public void blackListedAddressIsRefused() throws Exception {
        LoginLoger loger = new LoginLoger(null);
        // the settings page shows the current lists first, which creates their tables
        loger.getReqControlConfig();
        loger.getReqControlInfo();
        HRHttpReq req = new HRHttpReq();
        req.setParameter("isuse", "1");
        req.setParameter("itemstartip1", "127.0.0.1");
        req.setParameter("itemendip1", "127.0.0.9");
        req.setParameter("itemdesc1", "local");
        loger.saveReqControlInfo(req);
        try {
            assertTrue(new OaServer.Client().login("su", "su").contains("没有权限(1)"));
        } finally {
            req.setParameter("isuse", "0");
            req.setParameter("itemstartip1", new String[0]);
            loger.saveReqControlInfo(req);
        }
        assertTrue(new OaServer.Client().login("su", "su").contains("a.hr"));
    }

    @Test
    public void installerCreatedTablesAndRegistrationIsWritten() throws Exception {
        BaseDataOP op = new BaseDataOP(null);
        assertTrue(op.ifExistsTab("USERINFO", "runadmin"));
        assertTrue(op.ifExistsTab("GWLIST", "runoffice"));
        assertTrue(new PermitManager(null).abc());
        OAConfigGuide guide = new OAConfigGuide();
        guide.setConfig(2, "127.0.0.1", 1433, "master", "oauser", "oapass", "tyoa");
        guide.testConnection();
        HRHttpReq req = new HRHttpReq();
        req.setParameter("dwmcNo", "测试单位");
        req.setParameter("hostname", "oa");
        req.setParameter("ip", "127.0.0.1");
        req.setParameter("serisNo", "1");
        req.setParameter("timeout", "365");
        req.setParameter("No", "5");
        guide.registerWF(req);
        assertEquals("测试单位", op.querySingleData("select dwmc from " + tab.get("systemInfo", "RunOffice")));
    }
}
