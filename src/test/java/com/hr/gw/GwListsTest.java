/*
 * Exercises the to-do, track and waiting lists, the saved search configuration and the statistics
 * against two documents drafted once for the whole class: one urgent and one ordinary, both sent
 * from the drafter to the reviewer. The workflow, users and database come from GwSeed.ensure, so
 * each test works on the same ids. The search test writes a configuration file under xml/. The
 * class teardown deletes that file together with its backup copy.
 */
package com.hr.gw;

import static com.hr.gw.GwSeed.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.oa.AdminToAddUp;
import com.hr.oa.GwAdmin;
import com.hr.util.MyHash;

/** To-do, track and waiting lists, the search configuration (xml/GWSearchConfig.xml) and the statistics. */
public class GwListsTest {
    /**
     * List ids of the urgent (a) and the ordinary (b) document, set once in seed and read by the
     * search and statistics tests.
     */
    static int a, b;

    @BeforeClass
    public static void seed() throws Exception {
        // ensure returns at once when another class has already seeded, so the same workflow and
        // users are reused.
        ensure();
        a = draft("关于春节放假的通知", "特急");
        b = draft("年度预算报告", "平件");
    }

    @AfterClass
    public static void removeConfig() {
        // Both files are removed so the next run starts without a saved configuration; File.delete
        // on a missing file just returns false.
        new File("xml/GWSearchConfig.xml").delete();
        new File("xml/GWSearchConfig.xml.savebak").delete();
    }

    @Test
    public void todoTrackAndWaitingLists() throws Exception {
        GwList list = new GwList(null);
        list.UserId_sess = li;
        MyHash h = new MyHash();
        h.set("workflowid", "" + wf);
        // Page 1 of up to 10 rows for the reviewer, filtered to the seeded workflow; both drafts
        // wait at the review step, so there are two rows, and column 0 holds the drafter's name.
        String[][] todo = list.getAllTodoGwList(h, 10, 1);
        assertEquals(2, todo.length);
        assertEquals("张三", todo[0][0]);
        // The first task row is the review step set up in GwSeed: its id 2 and its name.
        assertArrayEquals(new String[] {"2", "审核"}, list.getTaskList()[0]);
        list = new GwList(null);
        list.UserId_sess = zhang;
        // The same GwList is reused with only UserId_sess changed. The drafter tracks both
        // documents it sent, and the third user, who never touched them, tracks none.
        assertEquals(2, list.getAllTrackGwList(new MyHash(), 10, 1).length);
        list.UserId_sess = wang;
        assertEquals(0, list.getAllTrackGwList(new MyHash(), 10, 1).length);
        // urgent (特急) and ordinary documents wait in separate lists
        assertEquals("关于春节放假的通知", new GWWaitList(null).getWaitDealGWList(10, wf, li, 2, "")[0][5]);
        // The fourth argument picks the kind: 1 returns the ordinary document and 2 the urgent
        // one, with the title in column 5.
        assertEquals("年度预算报告", new GWWaitList(null).getWaitDealGWList(10, wf, li, 1, "")[0][5]);
        // getInfo returns a count per kind, one waiting document in each.
        MyHash counts = new GWWaitList(null).getInfo(wf, li, "", true);
        assertEquals("1", counts.get("急件"));
        assertEquals("1", counts.get("办件"));
    }

    @Test
    public void searchConfigurationKeepsItsChineseNames() {
        GWSearchResult config = new GWSearchResult(wf);
        config.addSearchCondition(new String[][] {{"缓急", "text", "tab_fawen_huanji"}});
        config.addSearchResult(new String[][] {{"标题", "200", "$biaoti"}, {"缓急", "50", "$tab_fawen_huanji"}});
        // saveXML writes the file that the second instance reads back, so the assertions check the
        // round trip, Chinese text included.
        config.saveXML();
        GWSearchResult saved = new GWSearchResult(wf);
        assertTrue(saved.getTitles(), saved.getTitles().contains(">标题</td>"));
        assertEquals("缓急", ((GWSearchCondition) saved.getSearchCondition().get(0)).getFieldText());
        // getCellsVal fills the $-prefixed result fields for document a in the current year,
        // giving its title and urgency.
        assertEquals("[关于春节放假的通知, 特急]", saved.getCellsVal(db, a, Y).toString());
        MyHash cond = new MyHash();
        cond.set("cx_tab_fawen_huanji", "特急");
        // The condition key is the field name with a cx_ prefix, and only document a is urgent, so
        // one row is found.
        String[][] found = GWSearchCondition.getSearchGWArry(10, 1, db, wf, zhang, -1, -1, 100, cond, new String[] {"cx_tab_fawen_huanji"});
        assertEquals(1, found.length);
        // Column 1 of a found row holds the list id.
        assertEquals("" + a, found[0][1]);
    }

    @Test
    public void statisticsOverARangeAndOverdueDocuments() throws Exception {
        // With sel 1 and a range covering the whole current year, both drafts are counted.
        assertEquals(2, new AdminToAddUp(null).toAddUp("" + wf, "", 10, 1, req("sel", "1", "beginDate", YEAR + "-01-01", "endDate", YEAR + "-12-31")).length);
        try {
            // Swapped bounds must throw, and the message says the start may not be later than the
            // end.
            new AdminToAddUp(null).toAddUp("" + wf, "", 10, 1, req("sel", "1", "beginDate", YEAR + "-12-31", "endDate", YEAR + "-01-01"));
            fail("a range that ends before it starts");
        } catch (Exception e) {
            assertEquals("开始时间不能大于结束时间", e.getMessage());
        }
        // Setting a send time long past makes b the one overdue document.
        db.ExecSql("update gwlist set sendtime='2001年01月01日10时00分' where id=" + b);
        GwAdmin admin = new GwAdmin(null);
        String[][] late = admin.getExportTimeGwList(10, 1);
        // The count is read from the same GwAdmin after its list call. Below, each page therefore
        // gets a fresh instance.
        assertEquals(1, admin.getExportTimeGW());
        assertEquals("年度预算报告", late[0][2]);
        // with a second overdue document, page 2 of one row holds the other one and the count covers both
        db.ExecSql("update gwlist set sendtime='2001年01月01日10时00分' where id=" + a);
        String first = new GwAdmin(null).getExportTimeGwList(1, 1)[0][2];
        admin = new GwAdmin(null);
        // With one row per page, page 2 must hold the overdue document that page 1 did not show.
        String[][] second = admin.getExportTimeGwList(1, 2);
        assertEquals(2, admin.getExportTimeGW());
        assertEquals(1, second.length);
        assertNotEquals(first, second[0][2]);
    }
}
