/*
 * Checks the exchange of documents between nodes over JMS. GwToQueue builds a SOAP message from a
 * document's form values, records it in wsgwlist and puts it on the target node's queue. receive
 * reads that message back through the same JNDI context, and a reply sent through QueueSenderOP is
 * stored by this node's receiver. The class setup creates the year's snapshot and attachment
 * tables, workflow 71 with two documents and their biaoti values, and a mapping that puts biaoti
 * into the title slot. FormatUtil and ExtractSOAPMSG are checked for repeated recipients and
 * attachment names.
 */
package com.hr.wsgw;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.jms.QueueSenderOP;
import com.hr.jms.Resources;
import com.hr.message.ContentType;
import com.hr.message.HRHeader;
import com.hr.message.HRMessage;
import com.hr.message.HRMessageFactory;
import com.hr.oa.SaveFormData;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.Md5;
import com.hr.util.d;

/** A document goes to another node's queue as a SOAP message; what comes back to this node is stored. */
public class GwExchangeTest {
    static BaseDataOP op;
    static String root;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        // Absolute web-root path handed to WSGWXML, GwToQueue, FormatUtil and ExtractSOAPMSG.
        root = OaServer.WEBAPP.getAbsolutePath();
        op = new BaseDataOP(null);
        String nd = Md5.date("yyyy");
        SaveFormData sfd = new SaveFormData(null);
        sfd.CreateTab("GWBROWSESHOT_" + nd, "SNAPSHOT");
        sfd.CreateTab("gwfj_" + nd, "GWFJ");
        op.ExecSql("insert into runoffice.dbo.GWFORM(id,name,formbody) values(71,'fw','<table><tr><td id=biaoti></td></tr></table>')");
        op.ExecSql("insert into runoffice.dbo.WORKFLOW(id,name,firsttaskid,sortnum,debug,formid,workflowtype) values(71,'fw',1,1,0,71,1)");
        for (int id = 101; id <= 102; id++) {
            op.ExecSql("insert into runoffice.dbo.GWLIST(workflowid,id,sortnum,step,senderid,title,year,status) values(71," + id
                    + ",0,1,1,'通知" + id + "','" + nd + "',0)");
            op.ExecSql("insert into GWBROWSESHOT_" + nd + "(workflowid,listid,snlist,controlid,controlname,controlvalue,writerid,writetime)"
                    + " values(71," + id + ",0,1,'biaoti','通知" + id + "',1,'" + nd + "')");
        }
        HRHttpReq req = new HRHttpReq();
        // 19 mapping slots; every slot but index 8 holds the string null, so only biaoti is
        // mapped.
        String[] mapping = new String[19];
        java.util.Arrays.fill(mapping, "null");
        mapping[8] = "biaoti"; // 电子公文/主体/标题
        req.setParameter("mappval", mapping);
        new WSGWXML(root).setMapping("71", 1, req);
    }

    /**
     * Takes one message from the node's queue, waiting up to ten seconds and failing when none
     * arrives, and parses its bytes back into an HRMessage; the finally block closes the
     * connection either way.
     */
    static HRMessage receive(String node) throws Exception {
        Context ctx = Resources.getContext();
        QueueConnection con = ((QueueConnectionFactory) ctx.lookup("JmsQueueConnectionFactory")).createQueueConnection();
        try {
            QueueSession s = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            // The connection must be started before receive can deliver anything.
            con.start();
            BytesMessage m = (BytesMessage) s.createReceiver((Queue) ctx.lookup(node)).receive(10000);
            assertNotNull("nothing in queue " + node, m);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            // The 8192-byte buffer is refilled until readBytes returns 0 or less.
            for (int n; (n = m.readBytes(b)) > 0;) out.write(b, 0, n);
            return (HRMessage) new HRMessageFactory().createMessage(null, new ByteArrayInputStream(out.toByteArray()));
        } finally {
            con.close();
        }
    }

    @Test
    public void documentReachesNodeQueueAndStatusComesBack() throws Exception {
        new GwToQueue(null, root).send(1, "71", "101", "1", "N002", ContentType.GW01A);
        // This node is N001; the row keeps the trace number that the queued message must carry,
        // the title and both ends.
        String[] row = op.queryLine("select TraceNumber,title,formHeader,toHeader,msgtype,by3 from wsgwlist where gwid=101");
        assertEquals("通知101", row[1]);
        assertEquals("N001", row[2]);
        assertEquals("N002", row[3]);
        assertEquals("协作单位", row[5]);

        HRMessage got = receive("N002");
        HRHeader h = got.getHeader();
        assertEquals(row[0], h.getTraceNumber());
        assertEquals("通知101", h.getTitle());
        assertEquals(2, got.countAttachments()); // 公文XML规范 and 公文表单XML规范

        // N002 answers with status D; this node's receiver stores it (msgtype 6)
        h.setFrom("N002");
        h.setTo("N001");
        h.setContentType(ContentType.GW01D.getContentType());
        got.setHeader(h);
        // saveChanges writes the changed header into the message before it is resent.
        got.saveChanges();
        QueueSenderOP sender = new QueueSenderOP();
        sender.send(got);
        sender.close();
        String type = null;
        // The receiver works on its own, so the row is polled every 200 ms for up to 50 tries,
        // about ten seconds, until msgtype is 6.
        for (int i = 0; i < 50 && !"6".equals(type); i++) {
            Thread.sleep(200);
            type = op.querySingleData("select msgtype from wsgwlist where TraceNumber='" + row[0] + "'");
        }
        assertEquals("6", type);
    }

    @Test
    public void unknownNodeIsRefusedAndLeavesNoRow() throws Exception {
        try {
            // N009 is not in the node table; the exception names it and no wsgwlist row is left
            // for document 102.
            new GwToQueue(null, root).send(1, "71", "102", "1", "N009", ContentType.GW01A);
            fail("sent to a node that is not in the node table");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("N009"));
        }
        assertNull(op.querySingleData("select TraceNumber from wsgwlist where gwid=102"));
    }

    @Test
    public void eachOfSeveralRecipientsIsReadAsItsOwnValue() throws Exception {
        File f = File.createTempFile("std", ".xml", new File("target"));
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><电子公文><主体><标题>通知</标题>"
                + "<主送机关>一局</主送机关><主送机关>二局</主送机关></主体></电子公文>").getBytes("UTF-8"));
        // Repeated elements get an index suffix from 0 in document order, so both recipients are
        // kept.
        Properties pro = new FormatUtil(null, "71", root).standardXMLToGW(f.getAbsolutePath());
        f.delete();
        assertEquals("一局", pro.getProperty("电子公文/主体/主送机关0"));
        assertEquals("二局", pro.getProperty("电子公文/主体/主送机关1"));
    }

    @Test
    public void attachmentNamedWithAmpersandIsReadByTheOtherNode() throws Exception {
        String nd = Md5.date("yyyy");
        op.ExecSql("insert into runoffice.dbo.GWLIST(workflowid,id,sortnum,step,senderid,title,year,status) values(71,103,0,1,1,'通知103','" + nd + "',0)");
        // The attachment's shown name contains &, which must survive the SOAP round trip; the file
        // itself is fj103.txt under gwfj/<year>.
        new SaveFormData(null).insertFj("gwfj_" + nd, 0, 71, 103, "t1", "fj103.txt", "R&D计划.txt");
        File fj = new File(d.getGpkSavePath(op), "gwfj/" + nd + "/fj103.txt");
        fj.getParentFile().mkdirs();
        Files.write(fj.toPath(), "plan".getBytes());
        new GwToQueue(null, root).send(1, "71", "103", "1", "N002", ContentType.GW01A);
        ExtractSOAPMSG ex = new ExtractSOAPMSG(null, root);
        ex.extractSoapMessage(receive("N002"), "71");
        // The extracted form properties list attachments under 公文/附件, and the value ends with the
        // original name.
        String fjs = ((Properties) ex.controlPro.get("公文表单XML规范")).getProperty("公文/附件");
        assertTrue(fjs, fjs.endsWith("R&D计划.txt"));
    }
}
