/*
 * Tests administrator actions on documents. Fixtures and helpers come from GwSeed: draft makes a
 * document, row(id) returns the handler id followed by two more values, and db, wf, Y, YEAR and
 * the users zhang, li and wang are shared. Each test drafts its own document. GWSetZBR changes the
 * main handler, saves new documents and saves form values; GWControlOP transfers, returns, jumps,
 * co-signs and copies; GwAddTask looks up workflow and task names. XMLDataToDB inserts a row from
 * an XML template with variables.
 */
package com.hr.gw;

import static com.hr.gw.GwSeed.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.oa.expand.GWControlOP;
import com.hr.util.MyHash;

/** The administrator changes the main handler, transfers, jumps and copies a document; new documents from form values. */
public class GwControlTest {

    @BeforeClass
    public static void seed() throws Exception {
        ensure();
    }

    @Test
    public void mainHandlerIsChangedAndTheOldOneKeepsACopy() throws Exception {
        int a = draft("调整主办人的公文", "平件");
        MyHash form = new MyHash();
        new GWSetZBR(null, a, wf).setZBR(1, wang, 2, zhang, form);
        assertArrayEquals(new String[] {"" + wang, "1", "2"}, row(a));
        // After the change the old handler li keeps a gwlist row with status 18, and the form
        // value 审核_2 still reads 李四.
        assertEquals("18", db.querySingleData("select status from gwlist where id=" + a + " and actorid=" + li));
        assertEquals("李四", new GWSetZBR(null, a, wf).getHashValue().get("审核_2"));
    }

    @Test
    public void transferReturnsToTheSenderThenJumps() {
        int b = draft("转办的公文", "平件");
        GWControlOP op = new GWControlOP(null);
        op.execGwZhuanban(b, wf, Y, wang, 1);
        assertArrayEquals(new String[] {"" + wang, "2", "30"}, row(b));
        // After the transfer to wang, li is reported as the sender, the one
        // execSendToGwZhuanbanSender returns to.
        assertEquals(li, op.getGwZhuanbanSendId(b, wf, Y));
        op.execSendToGwZhuanbanSender(b, wf, Y, 2, 0, wang, req("biaoti", "转办的公文"));
        assertArrayEquals(new String[] {"" + li, "2", "2"}, row(b));
        op.execGwJumpSend(b, wf, Y, zhang, 1, 1);
        assertArrayEquals(new String[] {"" + zhang, "1", "2", "张三，正在办理中……"}, op.getCurrDealInfo(b, wf, Y));
        String steps = "";
        // Column 2 of each process row holds the step name. Joining them in order records draft
        // review, transfer, return to sender and jump.
        for (String[] s : op.getGWProcessInfo(b, wf, Y)) steps += s[2] + ";";
        assertEquals("送审核;文件转办;退发送人;文件跳转;", steps);
    }

    @Test
    public void copiesGoToEachReaderOnceAndNotToAFinishedDocument() {
        int c = draft("会签与传阅", "平件");
        GWControlOP op = new GWControlOP(null);
        op.execGwAppendSend(c, wf, Y, zhang + "," + wang, 2, li, 0);
        // wang is named twice here after already receiving through append send. The count of 3
        // (zhang and wang from the append, plus wang once from the copy) shows a repeated name is
        // not sent a second time.
        op.execGwCopySend(c, wf, Y, wang + "," + wang, 2, li, 0);
        assertEquals(3, op.getCopyReceive(c, wf, Y, -1).length);
        assertEquals("1", db.querySingleData("select count(*) from gwlist where id=" + c + " and status=9"));
        try {
            // 99999 is no drafted document, so sending fails with a message that the document has
            // already ended.
            new GWSetZBR(null, 99999, wf).sendGWToUsers(new String[] {"" + wang}, 2, 9, li);
            fail("sent a document that is not in the list");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("该公文已经结束"));
        }
    }

    @Test
    public void newDocumentFromFormValuesAndTaskNames() throws Exception {
        MyHash form = new MyHash();
        form.set("biaoti", "外来文件");
        // Given id 0, saveNewGWInfo creates the document and returns its new id; the form's biaoti
        // lands in the yearly GWBROWSESHOT table.
        int id = new GWSetZBR(null, 0, wf).saveNewGWInfo(1, zhang, form);
        assertArrayEquals(new String[] {"" + zhang, "1", "2"}, row(id));
        assertEquals("外来文件", db.querySingleData("select controlvalue from GWBROWSESHOT_" + YEAR + " where listid=" + id + " and controlname='biaoti'"));
        // role 1 may write the title but not the review advice
        new GWSetZBR(null, id, wf).saveGwInfo(0, Y, 1, zhang, req("biaoti", "外来文件（改）", "personaladvice1", "同意"));
        assertEquals("外来文件（改）", db.querySingleData("select controlvalue from GWBROWSESHOT_" + YEAR + " where listid=" + id + " and controlname='biaoti'"));
        assertNull(db.querySingleData("select controlvalue from GWBROWSESHOT_" + YEAR + " where listid=" + id + " and controlname='departmentadvice1' and controlvalue>''"));
        // The constructor reads column 7 of each row as the workflow and column 9 as the task. Its
        // maps are keyed by workflow id and by "workflow-task".
        GwAddTask tasks = new GwAddTask(new String[][] {{"1", "", "", "", "1", "", "", "" + wf, "", "2"}}, null);
        assertEquals("收文", tasks.workflowToName.get("" + wf));
        assertEquals("审核", tasks.workflowTaskToName.get(wf + "-2"));
        assertEquals("拟稿", new GwAddTask(null).getTaskNames(wf).get("taskid_1"));
    }

    @Test
    public void relationShipDataTakesAVariableWithAnAmpersand() throws Exception {
        db.ExecSql("create table gw_relation (id int not null primary key, title varchar(50))");
        XMLDataToDB todb = new XMLDataToDB(null);
        MyHash vars = new MyHash();
        vars.set("title", "Smith & Sons");
        todb.setVars(vars);
        // The stored title must match the variable exactly, ampersand included, even though a bare
        // & is not allowed in XML text. xmlDataToDB returns the new row's id.
        int id = todb.xmlDataToDB("<root><table name=\"gw_relation\"><field name=\"title\">${title}</field></table></root>");
        assertEquals("Smith & Sons", db.querySingleData("select title from gw_relation where id=" + id));
    }
}
