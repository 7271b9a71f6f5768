/*
 * Starts the embedded OA server and calls two SOAP endpoints, MobileWork and NodeGWWebService,
 * through ExecJwsClient to check the to-do list and count, mail sending and listing, document
 * details and the write-back of form values. start() seeds three users, workflow 3 and gwlist rows
 * 701 and 702, both with actor 25, plus the year-2024 snapshot and attachment tables, and every
 * test reads that shared data. Document identifiers are built from the workflow id, list id,
 * sortnum, year and actor of these rows, as in 3:701:0:2024:25. formValuesSentBackAreSaved adds
 * gwlist 703 and the process table itself.
 */
package com.hr.kgj;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;
import com.hr.util.ExecJwsClient;

/** The mobile office back end over SOAP (services/MobileWork), called the way ExecJwsClient calls it. */
public class MobileWorkTest {
    /**
     * One client per service; Http is set in start() before any call.
     */
    static ExecJwsClient mobile = new ExecJwsClient(), node = new ExecJwsClient();
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        mobile.Http = OaServer.start() + "/services/MobileWork";
        node.Http = OaServer.start() + "/services/NodeGWWebService";
        op = new BaseDataOP(null);
        // Parameters are id, name and email; the email column holds the login names later passed
        // to getTodoCount, sendMail and getReceiveMails.
        String user = "insert into RunAdmin.dbo.userinfo(id,name,email,privatekey,dept_id,tabindex,status) values(?,?,?,'x',1,2,'在职')";
        op.ExecSql(user, new String[] {"25", "王五", "wangwu"});
        op.ExecSql(user, new String[] {"10021", "赵六", "zhaoliu"});
        op.ExecSql(user, new String[] {"10022", "孙七", "sunqi"});
        // gwlist rows point to workflow 3, and its name comes back as the second field of each
        // getGwList row.
        op.ExecSql("insert into RunOffice.dbo.workflow(id,name,firsttaskid,sortnum,debug,formid) values(3,'收文',1,1,0,3)");
        com.hr.oa.SaveFormData save = new com.hr.oa.SaveFormData(null);
        // The year-2024 tables must exist because the seeded documents carry year 2024.
        save.CreateTab("GWBROWSESHOT_2024", "SNAPSHOT");
        save.CreateTab("gwfj_2024", "GWFJ");
        // Both rows share workflow 3, step 1, actor 25, status 1 and year 2024; only id, send time
        // and title vary.
        String gw = "insert into RunOffice.dbo.gwlist(workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year)"
            + " values(3,?,0,1,10000,'2024年03月05日10时20分',10000,?,25,?,1,1,2024)";
        op.ExecSql(gw, new String[] {"701", "2024年03月05日10时20分", "关于春季防火的通知"});
        op.ExecSql(gw, new String[] {"702", "2024年03月06日09时00分", "关于召开年度会议的通知"});
    }

    @Test
    public void todoListOfTheUser() throws Exception {
        // User 25 is the actor of both seeded rows, hence two entries.
        Object[] list = (Object[]) mobile.Exec("getGwList", new Object[] {10, 1, 25});
        assertEquals(2, list.length);
        Object[] first = (Object[]) list[0];
        // 702 is listed first; it has both the higher id and the later send time.
        assertEquals("702", first[2]);
        assertEquals("关于召开年度会议的通知", first[5]);
        assertEquals("收文", first[1]);
        // User 26 has no rows; either a null answer or an empty array is accepted.
        Object none = mobile.Exec("getGwList", new Object[] {10, 1, 26});
        assertTrue(none == null || ((Object[]) none).length == 0);
    }

    @Test
    public void todoCountAndListThroughTheNodeService() throws Exception {
        // getTodoCount takes the login name, not the id; wangwu is user 25 with its two documents.
        assertEquals("2", node.Exec("getTodoCount", new Object[] {"wangwu"}));
        // getWaitTodo takes the user id and paging as strings; the XML carries the total and each
        // item's identifier with the actor appended.
        String xml = (String) node.Exec("getWaitTodo", new Object[] {"25", "1", "10"});
        assertTrue(xml, xml.contains("总行数=\"2\"") && xml.contains("标识符=\"3:701:0:2024:25\""));
        // An unknown login yields "0" rather than a fault.
        assertEquals("0", node.Exec("getTodoCount", new Object[] {"nobody"}));
    }

    @Test
    public void mailSentFromTheMobileIsListed() throws Exception {
        // Receivers mix a login name and a user id (10021); the listing later shows the sender's
        // display name instead of the login.
        String mail = "<?xml version=\"1.0\" encoding=\"GB2312\"?><邮件 紧急程度=\"高\"><发件人>zhaoliu</发件人><收件人>sunqi,10021</收件人><主题>周会改期</主题><邮件正文>改到周五</邮件正文></邮件>";
        node.Exec("sendMail", new Object[] {"zhaoliu", mail});
        String list = (String) node.Exec("getReceiveMails", new Object[] {"sunqi", "10", "1"});
        assertTrue(list, list.contains("<主题>周会改期</主题>") && list.contains("紧急程度=\"高\"") && list.contains("<发件人>赵六</发件人>"));
        // A mail with no receiver element makes the service fail, and the client sees an AxisFault
        // whose fault string carries the server's message.
        try {
            node.Exec("sendMail", new Object[] {"zhaoliu", "<?xml version=\"1.0\" encoding=\"GB2312\"?><邮件><主题>无人收</主题></邮件>"});
            fail("a mail without receivers is refused");
        } catch (org.apache.axis.AxisFault ex) {
            assertTrue(ex.getFaultString(), ex.getFaultString().contains("没有指定收件人"));
        }
    }

    @Test
    public void aListedMailOpens() throws Exception {
        node.Exec("sendMail", new Object[] {"zhaoliu", "<?xml version=\"1.0\" encoding=\"GB2312\"?><邮件><发件人>zhaoliu</发件人><收件人>sunqi</收件人><主题>材料已收到</主题><邮件正文>谢谢</邮件正文></邮件>"});
        String list = (String) node.Exec("getReceiveMails", new Object[] {"sunqi", "10", "1"});
        // Captures the identifier attribute of the entry with the matching subject; getMailInfo
        // takes it to open that mail.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("标识符=\"([^\"]+)\"[^>]*><发件人>[^<]*</发件人><主题>材料已收到<").matcher(list);
        assertTrue(list, m.find());
        String mail = (String) node.Exec("getMailInfo", new Object[] {m.group(1)});
        assertTrue(mail, mail.contains("谢谢"));
    }

    @Test
    public void documentInfoForTheMobile() throws Exception {
        // The identifier here has four parts; the reply restores the actor 25 and turns the stored
        // 2024年03月05日10时20分 into 2024-03-05 10:20.
        String xml = (String) mobile.Exec("getGwInfo", new Object[] {"3:701:0:2024"});
        assertTrue(xml, xml.contains("<公文标识>3:701:0:2024:25</公文标识>"));
        assertTrue(xml, xml.contains("关于春季防火的通知"));
        assertTrue(xml, xml.contains("<发送时间>2024-03-05 10:20</发送时间>"));
    }

    @Test
    public void formValuesSentBackAreSaved() throws Exception {
        op.ExecSql("insert into RunOffice.dbo.gwlist(workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year)"
            + " values(3,703,0,1,10000,'2024年03月07日10时00分',10000,'2024年03月07日10时00分',10021,'关于报送材料的通知',1,1,2024)");
        // The process table and the empty beizhu snapshot row are put in place before sendToOA,
        // which must update that row.
        new com.hr.oa.SaveFormData(null).CreateTab("GWPROCESS_3_2024", "PROCESS");
        op.ExecSql("insert into RunOffice.dbo.GWBROWSESHOT_2024(workflowid,listid,snlist,controlid,controlname,controlvalue) values(3,703,'0',1,'beizhu','')");
        // The reply names document 703 with actor 10021, fills the form field beizhu and carries
        // one action to task 2 for user 10022.
        String xml = "<?xml version=\"1.0\" encoding=\"GB2312\"?><root><公文><基本信息><公文标识>3:703:0:2024:10021</公文标识></基本信息>"
            + "<表单><beizhu>周五前报送</beizhu></表单><流程相关><Action actionid=\"1\" actiontype=\"0\" totaskid=\"2\"><User id=\"10022\">孙七</User></Action></流程相关></公文></root>";
        // A null return marks success; errors come back as message strings, as the last test
        // shows.
        assertNull(mobile.Exec("sendToOA", new Object[] {xml}));
        // trim() allows for padding in the stored value.
        assertEquals("周五前报送", op.querySingleData("select controlvalue from RunOffice.dbo.GWBROWSESHOT_2024 where listid=703 and controlname='beizhu'").trim());
    }

    @Test
    public void aWrongSignIsRefused() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"GB2312\"?><root><公文><基本信息><公文标识>3:701</公文标识></基本信息></公文></root>";
        // An identifier of only two parts is rejected with a message string, trailing space
        // included, rather than a fault.
        assertEquals("返回的公文标识错误,处理失败！！ ", mobile.Exec("sendToOA", new Object[] {xml}));
    }
}
