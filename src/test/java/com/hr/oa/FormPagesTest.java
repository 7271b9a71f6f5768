/*
 * Exercises the form servlet and the OAAjax remote methods over real HTTP against the started
 * program. The class setup runs DocumentFlowTest's start and drafts one document, and every test
 * reads its id from `list`. The form test fetches /ShowFormBody as a logged-in browser, passing
 * the workflow, document and step as session-style query parameters. The other tests build DWR
 * plain-call bodies through dwr() and check the callback text in each reply.
 */
package com.hr.oa;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;

/** The form servlet ShowFormBody and OAAjax through DWR, over HTTP. */
public class FormPagesTest {
    /**
     * Id of the document drafted once in start(); every test that reads it depends on start()
     * having run first.
     */
    static int list;

    @BeforeClass
    public static void start() throws Exception {
        DocumentFlowTest.start();
        // The title drafted here is searched for later in the rendered form, so the form test
        // relies on this draft.
        list = DocumentFlowTest.draft("关于开展安全检查的通知");
    }

    @Test
    public void formOfTheDocumentIsShown() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        browser.login("oa6li", "pw");
        int wf = DocumentFlowTest.wf;
        // The workflow id is passed as both the workflow and the form id, so the form looked up is
        // the one stored under that same number.
        String page = browser.get("/ShowFormBody?SessCurrentWorkflowID=" + wf + "&SessCurrentListID=" + list
            + "&SessCurrentTaskID=2&SessCurrentRoleID=2&SessCurrentFormID=" + wf + "&SessCurrent=toDeal&ProcessStep=1");
        assertEquals(200, browser.status);
        assertTrue(page, page.contains("<input name=biaoti>"));
        assertTrue(page, page.contains("关于开展安全检查的通知"));
        // The listid field must carry the drafted id, which ties the rendered form to this
        // document rather than to a blank one.
        assertTrue(page, page.contains("name='listid' value='" + list + "'"));
        // a workflow that does not exist has no form
        page = browser.get("/ShowFormBody?SessCurrentWorkflowID=999&SessCurrentListID=1&ProcessStep=1");
        assertFalse(page, page.contains("<input name=biaoti>"));
    }

    /**
     * Builds a DWR plain-call body for one call (callCount=1, call id c0) to script OAAjax. Each
     * argument is a typed "type:value" string such as "number:5". The body is sent as UTF-8
     * text/plain from a fresh client, so no login session goes with it, and the raw reply text is
     * returned.
     */
    static String dwr(String method, String... params) throws Exception {
        StringBuilder b = new StringBuilder("callCount=1\npage=/RunOffice/deal.jsp\nhttpSessionId=\nscriptSessionId=1\n"
            + "c0-scriptName=OAAjax\nc0-methodName=" + method + "\nc0-id=0\n");
        // Argument i becomes c0-param i, so the order of params must match the order of the server
        // method's parameters.
        for (int i = 0; i < params.length; i++) b.append("c0-param" + i + "=" + params[i] + "\n");
        b.append("batchId=0\n");
        return new OaServer.Client().send("POST", "/dwr/call/plaincall/OAAjax." + method + ".dwr",
            b.toString().getBytes("UTF-8"), "text/plain");
    }

    @Test
    public void ajaxCallsAnswerOverDwr() throws Exception {
        // A successful reply holds _remoteHandleCallback('0','0',value), where the two zeros are
        // the batch id and call id that dwr() sends; here the value must be the starter's user id.
        // The call is made a second time only to build the failure message.
        assertTrue(dwr("getGWStartor", "number:" + list), dwr("getGWStartor", "number:" + list)
            .contains("_remoteHandleCallback('0','0'," + DocumentFlowTest.zhang + ")"));
        // 2026-03-02 is a Monday: one working week
        assertTrue(dwr("getWorkDays", "string:2026-03-02", "string:2026-03-08").contains("'0','0',5)"));
        // An id with no document gives the value 0 instead of an exception reply.
        assertTrue(dwr("getGWStartor", "number:" + 987654).contains("'0','0',0)"));
        // a method the class does not offer is refused
        assertTrue(dwr("dropAll").contains("_remoteHandleException"));
    }

    @Test
    public void autoNodeSendsToAnEndAction() throws Exception {
        // Workflow 901 gets two actions on task 5: 9011 with actiontype 2, a condition, and task 5
        // again as its target, and 9012 with actiontype 4 going to task 6.
        DocumentFlowTest.db.ExecSql("insert into action(workflowid,taskid,id,name,type,totaskid,actiontype,condition) values(901,5,9011,'判断',0,5,2,'办结')");
        DocumentFlowTest.db.ExecSql("insert into action(workflowid,taskid,id,name,type,totaskid,actiontype) values(901,5,9012,'办结',0,6,4)");
        // The arguments follow the server method's order: an empty object, the document id,
        // workflow 901, action 9011, task 5 and the sender's id.
        String reply = dwr("buildSendHTML", "Object_Object:{}", "number:" + list, "number:901", "number:9011", "number:5", "number:" + DocumentFlowTest.zhang);
        assertTrue(reply, reply.contains("NullNode(9012,\\'\\u529E\\u7ED3\\')"));
    }

    @Test
    public void handWrittenSignIsCopiedFromTheStoreToTheDocumentFolderOnly() throws Exception {
        new OaServer.Client().login("su", "su"); // records RootRealPath
        // `store` is the pishisign folder under the save path read from the database. `other` is a
        // pishisign folder elsewhere under target and is used only for the cases that must not
        // copy.
        java.io.File store = new java.io.File(com.hr.util.d.getGpkSavePath(DocumentFlowTest.db), "pishisign"), other = new java.io.File("target/other-folder/pishisign");
        store.mkdirs();
        other.mkdirs();
        // Removing any sign left in other's docfile first keeps the last assertFalse meaningful
        // when the test is run again.
        new java.io.File(other.getParentFile(), "docfile/sign1.gif").delete();
        java.nio.file.Files.write(new java.io.File(store, "sign1.gif").toPath(), "GIF89a".getBytes());
        java.nio.file.Files.write(new java.io.File(other, "notes.txt").toPath(), "notes".getBytes());
        // DWR string arguments are URL-encoded here, so absolute paths with separators pass
        // through the line-based body intact.
        String office = "string:" + java.net.URLEncoder.encode(new java.io.File(OaServer.WEBAPP, "RunOffice").getAbsolutePath(), "UTF-8");
        String gpk = "string:" + java.net.URLEncoder.encode(store.getParent(), "UTF-8");
        String elsewhere = "string:" + java.net.URLEncoder.encode(other.getParentFile().getAbsolutePath(), "UTF-8");
        // An empty string as the result means the copy worked, and the sign must then exist in
        // RunOffice/docfile.
        assertTrue(dwr("copyImgToFtpDir", "string:sign1.gif", office, gpk).contains("'0','0',\"\")"));
        assertTrue(new java.io.File(OaServer.WEBAPP, "RunOffice/docfile/sign1.gif").exists());
        // a file of another folder is not copied, nor a sign into another folder
        dwr("copyImgToFtpDir", "string:notes.txt", office, elsewhere);
        // Here the real store is the source but the foreign folder is the target; the final check
        // on other's docfile covers this call.
        dwr("copyImgToFtpDir", "string:sign1.gif", elsewhere, gpk);
        assertFalse(new java.io.File(OaServer.WEBAPP, "RunOffice/docfile/notes.txt").exists());
        assertFalse(new java.io.File(other.getParentFile(), "docfile/sign1.gif").exists());
    }

    @Test
    public void pinyinCoversTheLastSyllableOfTheTable() throws Exception {
        // The word is URL-encoded like every other DWR string argument, and the reply must spell
        // both of its syllables in full.
        String reply = dwr("getFullSpell", "string:" + java.net.URLEncoder.encode("座谈", "UTF-8"));
        assertTrue(reply, reply.contains("zuotan"));
    }
}
