package com.hr.message;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.basic.UserVar;
import com.hr.oa.InterfaceException;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;

import java.io.File;
import java.nio.file.Files;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** M1 action dispatcher, M2 SMS, M3 plug-ins, M4 RTX: through MsgFactory as CustomAction calls it. */
public class MsgImplTest {
    static BaseDataOP op;
    static final File SMS = new File("target/test-sms-outbox.txt"), RTX = new File("target/test-rtx-outbox.txt");

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        System.setProperty("oa.sms.outbox", SMS.getPath());
        System.setProperty("oa.rtx.outbox", RTX.getPath());
        op = new BaseDataOP(null);
        user(10101, "wang", "13800000001");
        user(10102, "zhao", "1380");
        user(10103, "qian", "");
    }

    static void user(int id, String email, String mobile) {
        op.ExecSql("delete from runadmin.dbo.userinfo where id=" + id);
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,mobile,dept_id,privatekey,tabindex) values(" + id
                + ",'" + email + "','" + email + "','" + mobile + "',1,'1'," + id + ")");
    }

    @After
    public void settings() {
        for (String k : new String[] {"mobileAlertType", "alertSoftWare", "RTXWebserviceURL", "mobileAlert"})
            UserVar.hash.remove(k);
    }

    static MsgParmBean args(int clerk, String title, String content) {
        MsgParmBean a = new MsgParmBean();
        a.set("clerkID", String.valueOf(clerk));
        a.set("userID", "10000");
        a.set("msg_title", title);
        a.set("msg_content", content);
        a.set("startTime", "2026-01-05 09:00:00");
        a.set("times", "1");
        a.set("period", "30");
        return a;
    }

    static String outbox(File f, String text) throws Exception {
        for (int i = 0; i < 50; i++, Thread.sleep(100))
            if (f.exists())
                for (String line : Files.readAllLines(f.toPath()))
                    if (line.contains(text)) return line;
        return null;
    }

    @Test
    public void alertGoesIntoTblAlert() throws Exception {
        assertTrue(MsgFactory.getMsgInterface().sendMess(args(10101, "会议提醒", "九点开会"), "103"));
        assertEquals("九点开会", op.querySingleData("select msg_content from tracqdata.dbo.tbl_alert where user_id=10101 and msg_title='会议提醒'"));
    }

    @Test
    public void alertGoesToRtxNoticeService() throws Exception {
        SimpleAxisServer rtx = standin.RtxNotifyService.start(0, true);
        try {
            UserVar.hash.put("alertSoftWare", "rtx");
            UserVar.hash.put("RTXWebserviceURL", "http://127.0.0.1:" + rtx.getServerSocket().getLocalPort() + "/axis/services/RTXNotify");
            MsgFactory.getMsgInterface().sendMess(args(10101, "RTX通知", "公文待办"), "103");
            String line = outbox(RTX, "RTX通知");
            assertNotNull(line);
            assertTrue(line, line.contains("\twang\tRTX通知\t公文待办"));
        } finally {
            rtx.stop();
        }
    }

    @Test
    public void smsByDbWritesSmsSendRowOnlyForAValidMobile() throws Exception {
        UserVar.hash.put("mobileAlertType", "db");
        MsgInterface mi = MsgFactory.getMsgInterface();
        mi.sendMess(args(10101, "", "短信一"), "102");
        mi.sendMess(args(10102, "", "短信二"), "102");
        assertEquals("13800000001", op.querySingleData("select mobileNumber from tracqdata.dbo.smsSend where content='短信一'"));
        assertNull(op.querySingleData("select id from tracqdata.dbo.smsSend where content='短信二'"));
    }

    @Test
    public void smsThroughGatewayWebServiceAndMissingMobileIsReported() throws Exception {
        UserVar.hash.put("mobileAlertType", "zjWebService");
        MsgInterface mi = MsgFactory.getMsgInterface();
        mi.sendMess(args(10101, "", "网关短信"), "102");
        assertTrue(outbox(SMS, "网关短信").contains("\tbmcc\t13800000001\t"));
        try {
            mi.sendMess(args(10103, "", "无号码"), "102");
            fail();
        } catch (InterfaceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("对方手机号码未填写"));
        }
    }

    @Test
    public void smsThroughM102PicksTheConfiguredSender() throws Exception {
        SMSClient client = new SMSClient(null);
        HRHttpReq req = new HRHttpReq();
        req.setParameter("smstype", "2");
        req.setParameter("smsname", "gateway");
        req.setParameter("smsurl", "http://127.0.0.1:1/sms");
        client.addSMSClientConfig(1, req);
        MsgInterface mi = MsgFactory.getMsgInterface();
        mi.sendMess(args(10101, "", "M102网关"), "102");
        assertTrue(outbox(SMS, "M102网关").contains("\tcsapi\t13800000001\t"));
        req.setParameter("smstype", "1");
        client.addSMSClientConfig(1, req);
        mi.sendMess(args(10101, "", "M102短信猫"), "102");
        assertTrue(outbox(SMS, "M102短信猫").contains("\tralvodex\t8613800000001\t"));
        mi.sendMess(args(10102, "", "号码太短"), "102");
        assertNull(outbox(SMS, "号码太短"));
    }

    @Test
    public void otherCodesGoToTheirPlugInAndAMissingPlugInIsReported() throws Exception {
        op.ExecSql("delete from gwlist where id=77001");
        op.ExecSql("insert into gwlist(id,sortnum,workflowid,year,title) values(77001,0,3,'2026','待删公文')");
        MsgParmBean a = args(10101, "", "");
        a.set("gwID", "77001");
        a.set("workflowID", "3");
        assertTrue(MsgFactory.getMsgInterface().oaAction(a, "109"));
        assertNull(op.querySingleData("select id from gwlist where id=77001"));
        try {
            MsgFactory.getMsgInterface().oaAction(a, "305");
            fail();
        } catch (InterfaceException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("原因：M305--下发督办通知没有接收单位！"));
        }
        try {
            MsgFactory.getMsgInterface().oaAction(a, "999");
            fail();
        } catch (InterfaceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("并发动作999实现类调用错误"));
        }
    }

    @Test
    public void rtxNoticesGoThroughCom() {
        RTXImpl rtx = RTXImpl.newInstance();
        assertTrue(rtx.SendNotify("wang", "公文待办", "请处理", 0));
        assertTrue(rtx.SendNotify2("wang", "公文待办", "请处理", 30));
        assertFalse(rtx.isOnLine("wang"));
    }

    @Test
    public void rtxSyncWalksTheDepartmentTreeThroughCom() {
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,id,name,tabindex) values(1,8101,'办公室',1)");
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,id,name,tabindex) values(8101,8102,'文书科',1)");
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id,privatekey,tabindex) values(10104,'孙','sun',8102,'1',1)");
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id,privatekey,tabindex) values(10105,'李','li',8102,'1',2)");
        // each department, then its users and sub-departments, down the whole tree; a user's departments read back empty
        RTXImpl rtx = RTXImpl.newInstance();
        rtx.execOADeptAndUserToRTX(op, 1, "");
        assertEquals("", rtx.getUserDepts("sun"));
    }
}
