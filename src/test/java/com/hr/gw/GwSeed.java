/*
 * Builds the shared fixture once per JVM. It starts the server, adds three users in department 1,
 * and creates a two-task workflow with its roles, actions, form and field permits. It also offers
 * helpers that build requests, draft documents and read list rows. ensure is synchronized and
 * guarded by db, so the first caller seeds and later callers reuse the same ids; user, draft and
 * row need ensure to have run first. Drafting goes through SaveFormData.disPatchForm with a
 * session filled in by hand.
 */
package com.hr.gw;

import static org.junit.Assert.*;

import java.io.File;

import com.hr.OaServer;
import com.hr.data.Session_Bean;
import com.hr.oa.SaveFormData;
import com.hr.oa.Workflow;
import com.hr.util.HRHttpReq;
import com.hr.util.HrDB;
import com.hr.util.Md5;

/** A two-step workflow 收文 (拟稿 → 审核 and back) with 张三 (drafter), 李四, 王五 in dept 1; documents drafted through the deal page's post. */
public class GwSeed {
    /**
     * Doubles as the seeded flag. It is set before the users and workflow are added, so a failure
     * after that point leaves db set and later ensure calls skip the rest.
     */
    public static HrDB db;
    public static int wf, zhang, li, wang;
    /**
     * The current year as four digits; Y holds the same year as an int for calls that take the
     * number.
     */
    public static final String YEAR = Md5.date("yyyy");
    public static final int Y = Integer.parseInt(YEAR);

    public static synchronized void ensure() throws Exception {
        if (db != null) return;
        OaServer.start();
        db = new HrDB(null);
        zhang = user("gw7zhang", "张三");
        li = user("gw7li", "李四");
        wang = user("gw7wang", "王五");
        // The new workflow id also serves as the form id in the statements below.
        wf = new Workflow(null).addWorkFlow("收文", "1", "");
        // WF in each statement is a placeholder. Action 1 moves a document from task 1 to task 2,
        // and action 2 moves it back.
        String[] setup = {
            "insert into role(workflowid,id,name) values(WF,1,'拟稿人')",
            "insert into task(workflowid,id,name,roleid) values(WF,1,'拟稿',1)",
            "insert into role(workflowid,id,name) values(WF,2,'审核人')",
            "insert into task(workflowid,id,name,roleid) values(WF,2,'审核',2)",
            "insert into action(workflowid,taskid,id,name,type,totaskid) values(WF,1,1,'送审核',1,2)",
            "insert into action(workflowid,taskid,id,name,type,totaskid) values(WF,2,2,'退回',1,1)",
            "update workflow set formid=WF,firsttaskid=1,debug=0 where id=WF",
            "insert into gwform(id,name,formbody) values(WF,'收文单','<input name=biaoti>')",
            "insert into gwformpermit values(WF,1,'biaoti','标题','input','1,可写',WF,null,null)",
            "insert into gwformpermit values(WF,2,'tab_fawen_huanji','缓急','input','1,可写',WF,null,null)",
            "insert into gwformpermit values(WF,3,'personaladvice1','审核意见','textarea','2,可写',WF,null,null)",
            "insert into gwformpermit values(WF,4,'departmentadvice1','审核意见','textarea','2,可写',WF,null,null)",
        };
        // replace substitutes every WF in a statement, and asserting each result makes a failed
        // step report its own SQL.
        for (String s : setup) assertTrue(s, db.ExecSql(s.replace("WF", String.valueOf(wf))));
    }

    static int user(String email, String name) {
        // The password 'pw' stored here is the one the browser login in MyDocumentTest uses.
        db.ExecSql("insert into runadmin.dbo.userinfo(dept_id,name,email,privatekey) values(1,?,?,'pw')", new String[] {name, email});
        // The insert does not return the new id, so it is read back by email.
        return Integer.parseInt(db.querySingleData("select id from runadmin.dbo.userinfo where email='" + email + "'"));
    }

    public static HRHttpReq req(String... kv) {
        HRHttpReq r = new HRHttpReq();
        // Arguments go in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < kv.length; i += 2) r.setParameter(kv[i], kv[i + 1]);
        return r;
    }

    /** 张三 drafts a document and sends it to 李四 (task 审核); returns its list id. */
    public static int draft(String title, String huanji) {
        // The session is that of the drafter starting a new document at task 1 in role 1, with web
        // root and office paths taken from the running server.
        Session_Bean s = new Session_Bean();
        s.setUserid_Sess(zhang);
        s.setCurrentManagerID_Sess(zhang);
        s.setCurrentWorkflowID_Sess(wf);
        s.setCurrentFormID_Sess(wf);
        s.setCurrentTaskID_Sess(1);
        s.setCurrentRoleID_Sess(1);
        s.setCurrent_Sess("StartNew");
        s.setDeptId_Sess(1);
        s.setRootRealPath_Sess(OaServer.WEBAPP.getAbsolutePath());
        s.setCurrentFtpUrl_Sess(new File(OaServer.WEBAPP, "RunOffice").getAbsolutePath());
        SaveFormData sf = new SaveFormData(null);
        // listid 0 means a new document, actionid 1 with actiontotaskid 2 sends it to review, and
        // clerkid names the receiver. A non-zero result fails with errorInfo as the message.
        assertEquals(sf.errorInfo, 0, sf.disPatchForm(s, req("listid", "0", "actiontype", "2", "actionid", "1", "actiontotaskid", "2",
            "clerkid", "" + li, "biaoti", title, "tab_fawen_huanji", huanji)));
        // disPatchForm stores the new list id in the session, so it is read from there.
        return s.getCurrentListID_Sess();
    }

    public static String[] row(int list) {
        // Returns actor, current task and status from the document's row with sortnum 0.
        return db.queryLine("select actorid,currenttaskid,status from gwlist where id=" + list + " and sortnum=0");
    }
}
