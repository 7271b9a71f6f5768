/*
 * Seeds the shared rows the information tests need and offers a request stub. ensure starts the
 * embedded server on every call. On its first call only, it records a file-store root if none is
 * flagged, then adds a department with two users and keeps their ids in static fields that other
 * test classes read. Req turns name/value pairs into request parameters and answers session
 * lookups with dynamic proxies.
 */
package com.hr.info;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/** For the information tests: a department (信息科) with two staff (张明, 李红) and a file store under target/; made once. */
public class InfoSeed {

    /**
     * All zero until ensure has seeded; dept also serves as the run-once flag.
     */
    public static int dept, zhang, li;

    public static BaseDataOP op;

    public static synchronized void ensure() throws Exception {
        OaServer.start();
        if (dept > 0) return;
        op = new BaseDataOP(null);
        // A store path is added only when no row is flagged Y, so a store that is already
        // configured is kept.
        if (op.querySingleData("select path from runoffice.dbo.wsda_gpk where flag='Y'") == null)
            op.ExecSql("insert into runoffice.dbo.wsda_gpk(path,flag,tabindex,mmgz) values(?,'Y',1,0)",
                new String[] {new File("target/info-gpk").getAbsolutePath()});
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,hierarchy,name,tabindex) values(1,'00000009',?,9)", new String[] {"信息科"});
        dept = Integer.parseInt(op.querySingleData("select max(id) from runadmin.dbo.deptinfo"));
        String[] names = {"张明", "李红"};
        // The users get login names info0 and info1; other tests look users up by these names.
        for (int i = 0; i < names.length; i++)
            op.ExecSql("insert into runadmin.dbo.userinfo(dept_id,name,email,tabindex) values(?,?,?,?)",
                new String[] {String.valueOf(dept), names[i], "info" + i, String.valueOf(i + 1)});
        zhang = Integer.parseInt(op.querySingleData("select id from runadmin.dbo.userinfo where email='info0'"));
        li = Integer.parseInt(op.querySingleData("select id from runadmin.dbo.userinfo where email='info1'"));
    }

    /** Empties a folder of the file store left by an earlier run (the database and its ids are new each run). */
    public static void clear(File dir) throws Exception {
        if (dir.exists())
            try (Stream<Path> s = Files.walk(dir.toPath())) {
                // Reverse order puts every entry before its parent folder, so each folder is
                // already empty when its own delete runs; dir itself is removed last.
                s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
    }

    /** The request a page hands its bean: parameters plus the browser session (id, web root). */
    public static class Req extends HRHttpReq {
        public Req(String... pairs) {
            // Arguments are read as name, value, name, value; an odd count makes pairs[i + 1]
            // throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < pairs.length; i += 2) setParameter(pairs[i], pairs[i + 1]);
        }

        public HttpSession getSession() {
            return getSession(true);
        }

        public HttpSession getSession(boolean create) {
            ClassLoader cl = getClass().getClassLoader();
            // The context proxy answers only getRealPath, resolving the path against the web app
            // folder; every other method returns null.
            final ServletContext ctx = (ServletContext) Proxy.newProxyInstance(cl, new Class[] {ServletContext.class},
                (p, m, a) -> m.getName().equals("getRealPath") ? new File(OaServer.WEBAPP, (String) a[0]).getAbsolutePath() : null);
            // A new session proxy is made on each call, with the fixed id infosess. Attribute
            // reads return null, so the session keeps no state between calls.
            return (HttpSession) Proxy.newProxyInstance(cl, new Class[] {HttpSession.class},
                (p, m, a) -> m.getName().equals("getId") ? "infosess" : m.getName().equals("getServletContext") ? ctx : null);
        }
    }
}
