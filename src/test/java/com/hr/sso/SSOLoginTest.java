package com.hr.sso;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;

import com.hr.OaServer;
import com.hr.servlet.LoginPlus;
import com.hr.util.HRHttpReq;

import org.junit.BeforeClass;
import org.junit.Test;

/** A system defined in LoginPlus, a user mapping, and SSOLogin signing on to it (here: the OA itself). */
public class SSOLoginTest {
    static LoginPlus plus;
    static int sysId;

    @BeforeClass
    public static void defineSystem() throws Exception {
        String base = OaServer.start();
        plus = new LoginPlus(null);
        HRHttpReq req = new HRHttpReq();
        req.setParameter("sysName", "本OA");
        req.setParameter("form_username", "username1");
        req.setParameter("form_userpwd", "userpwd");
        req.setParameter("url", base + "/logcheck");
        req.setParameter("policy", "4");
        req.setParameter("form_success", "a.hr");
        plus.superInsert(req);
        for (String[] app : plus.listApp(null)) {
            if (app[0].equals("本OA")) sysId = Integer.parseInt(app[1]);
        }
        req = new HRHttpReq();
        req.setParameter("user", "su");
        req.setParameter("pwd", "su");
        req.setParameter("gotoSysId", String.valueOf(sysId));
        req.setParameter("isEveryAlert", "1");
        plus.insert(req, 10000);
    }

    @Test
    public void mappedUserSignsOn() throws Exception {
        assertTrue(plus.forward(sysId, 10000).contains("/logcheck?username1=su&userpwd=su')"));
        SSO sso = new SSO(null, plus.superFindByPrimaryKey(sysId), 10000, sysId);
        assertEquals("su", sso.getUserName());
        SSOLogin login = new SSOLogin(null, sysId, 10000);
        assertTrue(login.Logon());
        assertTrue(login.fullUrl.endsWith("/logcheck?username1=su&userpwd=su"));
    }

    @Test
    public void unmappedSystemIsRefused() {
        StringWriter out = new StringWriter();
        String[] redirect = {null};
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletResponse.class},
            (p, m, a) -> m.getName().equals("getWriter") ? new PrintWriter(out, true) : m.getName().equals("sendRedirect") ? redirect[0] = (String) a[0] : null);
        plus.forward(null, response, sysId + 1, 10000, false);
        plus.forward2(null, response, sysId + 1, 10000, false);
        assertNull(redirect[0]);
        assertEquals(2, out.toString().split("您无权登陆", -1).length - 1);
    }

    @Test
    public void wrongMappedPasswordFailsAndUnknownSystemIsRefused() throws Exception {
        SSOLogin login = new SSOLogin(null, "su", "wrong", sysId);
        assertFalse(login.Logon());
        try {
            new SSOLogin(null, "没有的系统", 10000);
            fail();
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("系统名称"));
        }
    }

    @Test
    public void configuredPolicyAndNamesWithAmpersandOrSpaceReachTheTarget() throws Exception {
        HRHttpReq req = new HRHttpReq();
        req.setParameter("sysName", "档案系统");
        req.setParameter("form_username", "username1");
        req.setParameter("form_userpwd", "userpwd");
        req.setParameter("url", "http://127.0.0.1/logcheck");
        req.setParameter("policy", "1");
        req.setParameter("nameUndifyValue", "O'Brien & Co");
        plus.superInsert(req);
        int id = 0;
        for (String[] app : plus.listApp(null)) {
            if (app[0].equals("档案系统")) id = Integer.parseInt(app[1]);
        }
        req = new HRHttpReq();
        req.setParameter("user", "O'Brien & Co");
        req.setParameter("pwd", "a b#c");
        req.setParameter("gotoSysId", String.valueOf(id));
        plus.insert(req, 10001);
        SSOLogin login = new SSOLogin(null, id, 10001);
        assertEquals(1, login.getPolicy());
        assertTrue(login.getFullUrl(), login.getFullUrl().endsWith("/logcheck?username1=O%27Brien+%26+Co&userpwd=a+b%23c"));
        assertTrue(plus.forward(id, 10001).contains("/logcheck?username1=O%27Brien+%26+Co&userpwd=a+b%23c')"));
        try {
            new SSOLogin(null, "su", "su", id + 100).LogTo();
            fail();
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("Url"));
        }
    }
}
