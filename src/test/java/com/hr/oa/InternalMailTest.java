/*
 * Drives MailControl directly, without HTTP, to send internal mail among the three users from
 * DocumentFlowTest's setup. The tests then check counts, read marks, deletion and rows in the
 * email table. send() fills a MailBean with zhang as sender and returns the id that MailControl
 * records after sending, which the tests use in their database queries.
 */
package com.hr.oa;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.util.HRHttpReq;
import com.hr.util.HrDB;

/** Internal mail: MailControl sends, lists, reads and deletes, with quota through MailVipControl. */
public class InternalMailTest {
    static HrDB db;
    static int zhang, li, wang;

    @BeforeClass
    public static void start() throws Exception {
        DocumentFlowTest.start();
        db = DocumentFlowTest.db;
        zhang = DocumentFlowTest.zhang;
        li = DocumentFlowTest.li;
        wang = DocumentFlowTest.wang;
    }

    /**
     * Receiver ids are joined with ':', so send(t, 5, 7) gives "5:7" and a call with no receivers
     * gives "". Each call takes a fresh binding string from System.nanoTime(), so no two mails
     * share one.
     */
    static int send(String title, int... to) throws Exception {
        MailControl mc = new MailControl(null);
        MailBean mb = new MailBean();
        StringBuilder list = new StringBuilder();
        for (int t : to) list.append(list.length() == 0 ? "" : ":").append(t);
        mb.setSender(zhang);
        mb.setReceiverlist(list.toString());
        mb.setTitle(title);
        mb.setContent("明天上午九点在三楼开会");
        mb.setBindingFjStr("mail" + System.nanoTime());
        mc.sendMail(mb);
        // saveEmailId is read after sendMail; the test without receivers expects 0 here.
        return mc.saveEmailId;
    }

    @Test
    public void mailIsSentReadAndDeleted() throws Exception {
        int id = send("周例会通知", li, wang);
        assertTrue(id > 0);
        MailControl mc = new MailControl(null);
        // hasMails answers an array of strings; index 1 is checked as the receiver's count.
        assertEquals("1", mc.hasMails(wang)[1]);
        assertEquals("1", mc.hasMails(zhang)[4]); // the sender's copy
        MailBean read = mc.getMailBean(id, 0);
        assertEquals("周例会通知", read.getTitle());
        mc.markAfterRead(li, read, 1);
        // The receiver column stores each receiver as ";id,flag", and after the read mark li's
        // entry must end in ",0".
        assertTrue(db.querySingleData("select receiver from email where id=" + id).contains(";" + li + ",0"));
        // li deletes it for good: wang still has it
        HRHttpReq r = new HRHttpReq();
        r.setParameter("gid@", new String[] {"" + id});
        // The mail ids to delete come from the multi-valued gid@ parameter. The root path comes
        // from a session built for li.
        mc.delete(r, DocumentFlowTest.sess(li, 1, 0, "").getRootRealPath_Sess(), li, true, 1);
        assertEquals("0", mc.hasMails(li)[1]);
        assertEquals("1", mc.hasMails(wang)[1]);
    }

    @Test
    public void mailWithoutReceiverIsNotStored() throws Exception {
        assertEquals(0, send("无人接收"));
        assertNull(db.querySingleData("select id from email where title='无人接收'"));
    }

    @Test
    public void mailOfAUserWhoseIdHoldsAnotherIdIsNotCounted() throws Exception {
        // The new id is li's id with a 0 appended, so li 12 gives 120, and a plain text match on
        // "12" would also hit 120. li's used total must not change when this user mails itself.
        int zhao = Integer.parseInt(li + "0");
        db.ExecSql("insert into runadmin.dbo.userinfo(id,dept_id,name,email,privatekey) values(" + zhao + ",1,'赵六','oa6zhao','pw')");
        MailControl mc = new MailControl(null);
        int used = mc.getTotalUsedNumber(li);
        MailBean mb = new MailBean();
        mb.setSender(zhao);
        mb.setReceiverlist("" + zhao);
        mb.setTitle("备忘");
        mb.setContent("给自己的备忘");
        mb.setBindingFjStr("mail" + System.nanoTime());
        mc.sendMail(mb);
        assertTrue(mc.saveEmailId > 0);
        assertEquals(used, mc.getTotalUsedNumber(li));
    }
}
