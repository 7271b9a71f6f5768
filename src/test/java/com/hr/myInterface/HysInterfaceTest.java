/*
 * Runs HysInterface.action against an embedded FTP server and the thams archive database, then
 * checks what archiving a document leaves behind. Setup starts the OA server and clears the FTP
 * user's hys directory. It then starts an FTP server with a writable user and deletes earlier
 * archive rows. It creates the year 2023 snapshot and attachment tables, writes a body file and
 * two attachments under the save path, and inserts the snapshot, attachment and gwlist rows for
 * document 801. The tests archive that document, archive a second one with a non-numeric page
 * count, refuse a malformed year and check MyInterface's class loading.
 */
package com.hr.myInterface;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.oa.SaveFormData;
import com.hr.util.BaseDataOP;
import com.hr.util.BaseDataOPFactory;
import com.hr.util.HRHttpReq;
import com.hr.util.d;

/** A document archived by HysInterface: body and attachments to the archive FTP (xml/hysftpconfig.xml), a row in its database (thams of xml/db.xml), the document row moved out of GWLIST. */
public class HysInterfaceTest {
    static FtpServer server;
    static File home = new File("target/hys-ftp");
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        // Files from an earlier run are deleted so the count of three uploaded files holds;
        // listFiles returns null while the directory does not exist yet.
        File[] old = new File(home, "hys").listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        new File(home, "hys").mkdirs();
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        // The class comment says HysInterface reads the archive FTP from xml/hysftpconfig.xml, so
        // that file has to name this address, port and user.
        lf.setPort(18121);
        sf.addListener("default", lf.createListener());
        BaseUser user = new BaseUser();
        user.setName("archiver");
        user.setPassword("archiver");
        user.setHomeDirectory(home.getAbsolutePath());
        // Without WritePermission uploads would be refused; the home directory is the root under
        // which hys is written.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        sf.getUserManager().save(user);
        server = sf.createServer();
        server.start();

        op = new BaseDataOP(null);
        // Removing any row keyed 2023-WS-801 lets the later queryLine see only this run's row.
        thams().ExecSql("delete from libfile9 where keyword='2023-WS-801'");
        SaveFormData save = new SaveFormData(null);
        save.CreateTab("GWBROWSESHOT_2023", "SNAPSHOT");
        save.CreateTab("gwfj_2023", "GWFJ");
        // Body and attachments are looked up under the save path in gwglfile/2023 and gwfj/2023,
        // by the snapshot's controlvalue and the attachment serverfilename.
        String gpk = d.getGpkSavePath(op);
        File body = new File(gpk, "gwglfile/2023/g801.doc"), fj1 = new File(gpk, "gwfj/2023/s1.dat"), fj2 = new File(gpk, "gwfj/2023/s2.dat");
        for (File f : new File[] {body, fj1, fj2}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), ("content of " + f.getName()).getBytes("UTF-8"));
        }
        // The doccontent control's value g801.doc names the body file, which the test expects on
        // the FTP as 正文.doc.
        op.ExecSql("insert into GWBROWSESHOT_2023(workflowid,listid,snlist,controlid,controlname,controlvalue) values(3,801,0,1,'doccontent','g801.doc')");
        // The rows map s1.dat and s2.dat to the local names plan.xls and budget.xls; indextab 1
        // and 2 match the order of the names in tzm.
        String fj = "insert into gwfj_2023(workflowid,listid,indextab,timeflag,serverfilename,localcname,delflag) values(3,801,?,'t',?,?,'n')";
        op.ExecSql(fj, new String[] {"1", "s1.dat", "plan.xls"});
        op.ExecSql(fj, new String[] {"2", "s2.dat", "budget.xls"});
        // This gwlist row with year 2023 is what archiving removes from gwlist and the test later
        // finds in GwList2023.
        op.ExecSql("insert into gwlist(workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year)"
            + " values(3,801,0,1,10000,'2023年05月06日10时00分',10000,'2023年05月06日10时00分',10000,'关于环境检查的报告',1,6,2023)");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Each call asks the factory for the thams connection that xml/db.xml describes.
     */
    static BaseDataOP thams() {
        return (BaseDataOP) BaseDataOPFactory.getBaseDataOP("thams", "xml/db.xml");
    }

    /**
     * These are the form values the archive writes into libfile9; gwyear selects the year tables,
     * and pagenum 3 is numeric here.
     */
    static HRHttpReq request(String year) {
        HRHttpReq req = new HRHttpReq();
        req.setParameter("gwyear", year);
        req.setParameter("title", "关于环境检查的报告");
        req.setParameter("keyword", "2023-WS-801");
        req.setParameter("mj", "2");
        req.setParameter("pagenum", "3");
        return req;
    }

    @Test
    public void documentIsArchived() throws Exception {
        // User 10000, workflow 3 and list 801 match the rows inserted in setup.
        String out = new HysInterface(null).action(request("2023"), 10000, 3, 801);
        assertTrue(out, out.contains("parent.parent.toArchive()"));
        File dir = new File(home, "hys");
        // The three files are the body and two attachments, all in hys.
        assertEquals(3, dir.list().length);
        assertEquals("content of s1.dat", new String(Files.readAllBytes(new File(dir, "plan.xls").toPath()), "UTF-8"));
        assertTrue(new File(dir, "budget.xls").isFile() && new File(dir, "正文.doc").isFile());
        String[] row = thams().queryLine("select title,keyword,mj,pagenum,tzm from libfile9 where keyword='2023-WS-801'");
        assertEquals("关于环境检查的报告", row[0]);
        assertEquals("2", row[2]);
        // tzm holds the body path under /hys followed by the attachment local names, all joined by
        // semicolons.
        assertEquals("/hys/正文.doc;plan.xls;budget.xls", row[4]);
        assertNull(op.querySingleData("select id from gwlist where id=801"));
        assertEquals("801", op.querySingleData("select id from GwList2023 where id=801"));
    }

    @Test
    public void aPageCountThatIsNoNumberIsArchivedAsZero() throws Exception {
        thams().ExecSql("delete from libfile9 where keyword='2023-WS-802'");
        op.ExecSql("insert into gwlist(workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year)"
            + " values(3,802,0,1,10000,'2023年05月07日10时00分',10000,'2023年05月07日10时00分',10000,'会议纪要',1,6,2023)");
        HRHttpReq req = request("2023");
        req.setParameter("keyword", "2023-WS-802");
        // '3页' is not a number, and the test expects the archive to store pagenum as 0.
        req.setParameter("pagenum", "3页");
        String out = new HysInterface(null).action(req, 10000, 3, 802);
        assertTrue(out, out.contains("parent.parent.toArchive()"));
        assertEquals("0", thams().querySingleData("select pagenum from libfile9 where keyword='2023-WS-802'"));
    }

    @Test
    public void aYearThatIsNoNameIsRefused() {
        // With gwyear '2023;x' the output is an alert plus history.go(-1) rather than the
        // toArchive call.
        String out = new HysInterface(null).action(request("2023;x"), 10000, 3, 801);
        assertTrue(out, out.contains("alert('公文归档失败") && out.contains("history.go(-1)"));
    }

    @Test
    public void interfaceLoaderPicksTheClassThatExists() {
        // getClass builds an instance from a class name and returns null for a name that cannot be
        // loaded; MsgFactory is checked to yield MsgImpl while the _oa class is absent.
        MyInterface loader = new MyInterface();
        assertTrue(loader.getClass("com.hr.message.MsgImpl") instanceof com.hr.message.MsgImpl);
        assertFalse(loader.isExists("com.hr.user.MsgImpl_oa"));
        assertNull(loader.getClass("com.hr.user.MsgImpl_oa"));
        assertTrue(com.hr.message.MsgFactory.getMsgInterface() instanceof com.hr.message.MsgImpl);
    }
}
