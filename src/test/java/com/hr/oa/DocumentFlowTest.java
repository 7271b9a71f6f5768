/*
 * Drives the document workflow through SaveFormData.disPatchForm with hand-built sessions and
 * requests, then reads the resulting gwlist, snapshot and process rows. Setup starts the OA server
 * once and creates three users. It also builds a two-step workflow, in which action 1 sends from
 * drafting to review and action 2 returns, and a form with a title field and two review advice
 * fields. Each test drafts its own document as the first user, so documents do not share state
 * between tests. It then sends, returns, archives, countersigns, abandons, batch-sends, reassigns
 * or fires a form event, checking the actor, task, status and step of the sortnum 0 row.
 */
package com.hr.oa;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.data.Session_Bean;
import com.hr.util.HRHttpReq;
import com.hr.util.HrDB;
import com.hr.util.Md5;

/** Document workflow and form events: SaveFormData.disPatchForm as the deal page calls it. */
public class DocumentFlowTest {
    static HrDB db;
    static int wf, zhang, li, wang;
    /**
     * The year tables, such as GWBROWSESHOT_<year>, take their name from the current year, read
     * once when the class loads.
     */
    static final String YEAR = Md5.date("yyyy");

    @BeforeClass
    public static void start() throws Exception {
        // Returns early when db is already set, so the users and workflow are created only once.
        if (db != null) return;
        OaServer.start();
        db = new HrDB(null);
        zhang = user("oa6zhang", "张三");
        li = user("oa6li", "李四");
        wang = user("oa6wang", "王五");
        // what the workflow designer writes: two steps, an action between them, a form and its permits
        wf = new Workflow(null).addWorkFlow("发文", "1", "");
        // The permit rows tie the title field to task 1 and both advice fields to task 2.
        String[] setup = {
            "insert into role(workflowid,id,name) values(WF,1,'拟稿人')",
            "insert into task(workflowid,id,name,roleid) values(WF,1,'拟稿',1)",
            "insert into role(workflowid,id,name) values(WF,2,'审核人')",
            "insert into task(workflowid,id,name,roleid) values(WF,2,'审核',2)",
            "insert into action(workflowid,taskid,id,name,type,totaskid) values(WF,1,1,'送审核',1,2)",
            "insert into action(workflowid,taskid,id,name,type,totaskid) values(WF,2,2,'退回',1,1)",
            "update workflow set formid=WF,firsttaskid=1 where id=WF",
            "insert into gwform(id,name,formbody) values(WF,'发文稿纸','<input name=biaoti>')",
            "insert into gwformpermit values(WF,1,'biaoti','标题','input','1,可写',WF,null,null)",
            "insert into gwformpermit values(WF,2,'personaladvice1','审核意见','textarea','2,可写',WF,null,null)",
            "insert into gwformpermit values(WF,3,'departmentadvice1','审核意见','textarea','2,可写',WF,null,null)",
        };
        // ExecSql returns whether the statement succeeded, so a failing statement stops setup with
        // the statement as its message.
        for (String s : setup) assertTrue(s, db.ExecSql(s.replace("WF", String.valueOf(wf))));
    }

    static int user(String email, String name) {
        db.ExecSql("insert into runadmin.dbo.userinfo(dept_id,name,email,privatekey) values(1,?,?,'pw')", new String[] {name, email});
        // The id is assigned by the table, so it is read back by the email just inserted.
        return Integer.parseInt(db.querySingleData("select id from runadmin.dbo.userinfo where email='" + email + "'"));
    }

    /**
     * The role id is set equal to the task id, matching the setup where role n belongs to task n;
     * current 'StartNew' marks a new document.
     */
    static Session_Bean sess(int user, int task, int list, String current) {
        Session_Bean s = new Session_Bean();
        s.setUserid_Sess(user);
        s.setCurrentManagerID_Sess(user);
        s.setCurrentWorkflowID_Sess(wf);
        s.setCurrentFormID_Sess(wf);
        s.setCurrentTaskID_Sess(task);
        s.setCurrentRoleID_Sess(task);
        s.setCurrentListID_Sess(list);
        s.setCurrentSortnum_Sess(0);
        s.setCurrent_Sess(current);
        s.setDeptId_Sess(1);
        s.setRootRealPath_Sess(OaServer.WEBAPP.getAbsolutePath());
        s.setCurrentFtpUrl_Sess(new File(OaServer.WEBAPP, "RunOffice").getAbsolutePath());
        return s;
    }

    /** the deal page's post: listid, actiontype, actionid, actiontotaskid, clerkid and the form fields */
    static int post(SaveFormData sf, Session_Bean s, String... kv) {
        HRHttpReq r = new HRHttpReq();
        // kv alternates names and values; an odd count throws on the missing last value.
        for (int i = 0; i < kv.length; i += 2) r.setParameter(kv[i], kv[i + 1]);
        // disPatchForm returns 0 on success and a negative code otherwise, with the message left
        // in errorInfo.
        return sf.disPatchForm(s, r);
    }

    static String[] row(int list) {
        // Sortnum 0 is the document's main row; countersign and read copies have other sortnums.
        return db.queryLine("select actorid,currenttaskid,status,step,title from gwlist where id=" + list + " and sortnum=0");
    }

    static int draft(String title) {
        Session_Bean s = sess(zhang, 1, 0, "StartNew");
        SaveFormData sf = new SaveFormData(null);
        // listid 0 with action 1 of type 2 creates the draft and sends it to task 2 with the
        // second user as clerk; disPatchForm writes the new list id into the session.
        assertEquals(sf.errorInfo, 0, post(sf, s, "listid", "0", "actiontype", "2", "actionid", "1",
            "actiontotaskid", "2", "clerkid", "" + li, "biaoti", title));
        return s.getCurrentListID_Sess();
    }

    @Test
    public void documentIsSentReturnedAndArchived() throws Exception {
        int list = draft("关于召开年度会议的通知");
        assertTrue(list > 0);
        // After sending, the actor is the reviewer, with task 2, status 2 and step 1.
        assertArrayEquals(new String[] {"" + li, "2", "2", "1", "关于召开年度会议的通知"}, row(list));
        assertEquals("关于召开年度会议的通知", db.querySingleData("select controlvalue from GWBROWSESHOT_" + YEAR
            + " where listid=" + list + " and controlname='biaoti'"));

        // li returns it to the drafter with an advice
        SaveFormData sf = new SaveFormData(null);
        // Type 3 with action 2 returns to task 1; the advice posted as personaladvice1 is checked
        // below under departmentadvice1.
        assertEquals(sf.errorInfo, 0, post(sf, sess(li, 2, list, ""), "listid", "" + list, "actiontype", "3",
            "actionid", "2", "actiontotaskid", "1", "clerkid", "" + zhang, "personaladvice1", "请补充议程"));
        assertArrayEquals(new String[] {"" + zhang, "1", "3", "2", "关于召开年度会议的通知"}, row(list));
        assertEquals("请补充议程", db.querySingleData("select controlvalue from GWBROWSESHOT_" + YEAR
            + " where listid=" + list + " and controlname='departmentadvice1'"));

        // the drafter sends it again, li archives it
        sf = new SaveFormData(null);
        assertEquals(sf.errorInfo, 0, post(sf, sess(zhang, 1, list, ""), "listid", "" + list, "actiontype", "2",
            "actionid", "1", "actiontotaskid", "2", "clerkid", "" + li));
        sf = new SaveFormData(null);
        // Type 6 with target task 9999 archives the document, and the status becomes 6.
        assertEquals(sf.errorInfo, 0, post(sf, sess(li, 2, list, ""), "listid", "" + list, "actiontype", "6",
            "actionid", "6", "actiontotaskid", "9999", "clerkid", "" + li));
        String[] archived = row(list);
        assertEquals("6", archived[2]);
        assertEquals("" + zhang, archived[0]); // archived: back with the starter
        // Four distinct steps are expected: draft, return, resend and archive.
        assertEquals("4", db.querySingleData("select count(distinct step) from GWPROCESS_" + wf + "_" + YEAR
            + " where listid=" + list));
    }

    @Test
    public void documentTitledWithAnApostropheIsSaved() {
        // The apostrophe must reach gwlist intact, which shows the title is not broken by SQL
        // quoting.
        int list = draft("O'Brien的来信");
        assertArrayEquals(new String[] {"" + li, "2", "2", "1", "O'Brien的来信"}, row(list));
    }

    @Test
    public void countersignCopiesAreAnsweredAndReadCopiesSent() {
        int list = draft("会签的公文");
        SaveFormData sf = new SaveFormData(null);
        // Type 17 sends countersign copies; clerkid lists the receivers joined by '_'.
        assertEquals(sf.errorInfo, 0, post(sf, sess(li, 2, list, ""), "listid", "" + list, "actiontype", "17",
            "actionid", "17", "actiontotaskid", "2", "clerkid", wang + "_" + zhang));
        // Each countersign copy is a gwlist row with status 18 for its receiver; its sortnum
        // identifies the copy in the session.
        String copy = "select sortnum from gwlist where id=" + list + " and status=18 and actorid=" + wang;
        Session_Bean s = sess(wang, 2, list, "");
        s.setCurrentSortnum_Sess(Integer.parseInt(db.querySingleData(copy)));
        s.setCurrentStep_Sess(1);
        sf = new SaveFormData(null);
        // Type 18 answers the countersign, after which that receiver's status 18 row is gone.
        assertEquals(sf.errorInfo, 0, post(sf, s, "listid", "" + list, "actiontype", "18", "actionid", "18",
            "actiontotaskid", "2", "clerkid", "" + li, "personaladvice1", "会签同意"));
        assertNull(db.querySingleData(copy)); // wang's countersign is done, zhang's is open
        // Two rows remain in status 2 or 18: the main row and the countersign copy still open.
        assertEquals("2", db.querySingleData("select count(*) from gwlist where id=" + list + " and status in (2,18)"));
        assertEquals("会签同意", db.querySingleData("select controlvalue from GWBROWSESHOT_" + YEAR + " where listid="
            + list + " and controlname='departmentadvice1'"));
        sf = new SaveFormData(null);
        // Type 9 with task -1 sends a read copy, a status 9 row for the receiver.
        assertEquals(sf.errorInfo, 0, post(sf, sess(li, 2, list, ""), "listid", "" + list, "actiontype", "9",
            "actionid", "9", "actiontotaskid", "-1", "clerkid", "" + wang));
        assertNotNull(db.querySingleData("select sortnum from gwlist where id=" + list + " and status=9 and actorid=" + wang));
    }

    @Test
    public void documentOfSomebodyElseOrWithoutActionIsRefused() {
        int list = draft("已发出的公文");
        // zhang still holds the document in his session, but it now lies with li
        SaveFormData sf = new SaveFormData(null);
        // -21 means the session's user no longer holds the document.
        assertEquals(-21, post(sf, sess(zhang, 1, list, ""), "listid", "" + list, "actiontype", "2",
            "actionid", "1", "actiontotaskid", "2", "clerkid", "" + li));
        assertTrue(sf.errorInfo.contains("已被别人处理"));
        sf = new SaveFormData(null);
        // With no action fields posted, disPatchForm returns -22 and the row stays unchanged.
        assertEquals(-22, post(sf, sess(li, 2, list, ""), "listid", "" + list));
        assertArrayEquals(new String[] {"" + li, "2", "2", "1", "已发出的公文"}, row(list));
    }

    @Test
    public void abandonedDocumentIsRemoved() {
        int list = draft("作废的公文");
        SaveFormData sf = new SaveFormData(null);
        // Type 11 abandons the document; both its gwlist rows and its snapshot rows are expected
        // to be deleted.
        assertEquals(sf.errorInfo, 0, post(sf, sess(li, 2, list, ""), "listid", "" + list, "actiontype", "11",
            "actionid", "11", "actiontotaskid", "-1", "clerkid", "" + li));
        assertNull(db.querySingleData("select id from gwlist where id=" + list));
        assertNull(db.querySingleData("select listid from GWBROWSESHOT_" + YEAR + " where listid=" + list));
    }

    @Test
    public void batchSendCopiesToReaders() {
        int list = draft("批量分送的公文");
        // Each action element gives an action id, name, target task, type and receivers; the
        // second sends a type 9 read copy to the third user.
        String xml = "<root><action actionid='1' actionname='送审核' totaskid='2' actiontype='0' receiveids='" + li
            + "'/><action actionid='-1' actionname='传阅' totaskid='-1' actiontype='9' receiveids='" + wang + "'/></root>";
        SaveFormData sf = new SaveFormData(null);
        assertEquals(sf.errorInfo, 0, post(sf, sess(li, 2, list, ""), "listid", "" + list, "actiontype", "2",
            "actionid", "1", "actiontotaskid", "2", "clerkid", "" + li, "sendBatch", "1", "batchsendxml", xml));
        assertEquals("9", db.querySingleData("select status from gwlist where id=" + list + " and actorid=" + wang));
    }

    @Test
    public void todoListAndAdministratorControls() {
        int list = draft("待办中的公文");
        com.hr.oa.expand.FileSearchOP search = new com.hr.oa.expand.FileSearchOP(null);
        // Each returned row holds the title at index 3; the reviewer should see the new draft.
        String[][] todo = search.getTaskToDoList(db, 1, 0, 50, li, wf, 1, -1, new HRHttpReq(), null);
        boolean found = false;
        for (String[] r : todo) found |= r[3].equals("待办中的公文");
        assertTrue(found);
        // The third user holds nothing in this workflow yet, so that list is empty.
        assertEquals(0, search.getTaskToDoList(db, 1, 0, 50, wang, wf, 1, -1, new HRHttpReq(), null).length);
        // 101: the administrator hands the document to another handler; 102: transfer (status 30)
        com.hr.oa.expand.GWControlOP control = new com.hr.oa.expand.GWControlOP(null);
        // execModifyDealUser makes the third user the current actor of the main row.
        control.execModifyDealUser(list, wf, Integer.parseInt(YEAR), wang, zhang);
        assertEquals("" + wang, row(list)[0]);
        // execGwZhuanban hands the document to the second user and sets status 30.
        control.execGwZhuanban(list, wf, Integer.parseInt(YEAR), li, zhang);
        assertArrayEquals(new String[] {"" + li, "30"}, new String[] {row(list)[0], row(list)[2]});
    }

    @Test
    public void formEventCopiesValuesIntoItsTable() {
        // the workflow names the plug-in in WFEvents; its table is made by the administrator
        db.ExecSql("create table wfInfo_" + wf + " (gwid int, gwnd varchar(4), wfid int, biaoti varchar(200))");
        db.ExecSql("insert into WFEvents(id,workflowid,type,eventsource,eventname,eventtype,eventvalue) values(" + wf
            + "," + wf + ",1,-1,'更新表单','class','com.hr.oa.WFSaveDataImpl')");
        try {
            int list = draft("有事件的公文");
            assertEquals("有事件的公文", db.querySingleData("select biaoti from wfInfo_" + wf + " where gwid=" + list));
        } finally {
            // The event row is removed even when the assertion fails, so later drafts in this
            // workflow do not fire it.
            db.ExecSql("delete from WFEvents where workflowid=" + wf);
        }
    }
}
