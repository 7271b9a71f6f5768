/*
 * Exercises KanWuOP and KanWuView against the seeded office data, always with sysid 2 and
 * OfficeSeed.zhang. One test drives the request-style exec entry, choosing the action by fid, to
 * create, rename, fill, empty and delete publications, then reads infosubmitGroup and GroupMember
 * back through BaseDataOP. The other test calls the typed methods directly for a publication tied
 * to gwlist 601. Assertions filter infosubmitGroup on sysid 2, so the counts depend on which other
 * rows with that sysid exist.
 */
package com.hr.kanwu;

import static com.hr.gw.GwSeed.req;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OfficeSeed;
import com.hr.util.BaseDataOP;
import com.hr.util.MyHash;

/** Publications made from submitted information (KanWuOP.exec fid 1-9) and their list page. */
public class KanWuTest {
    /**
     * Shared reader for the assertions, built in seed() once OfficeSeed.ensure has run.
     */
    static BaseDataOP op;

    @BeforeClass
    public static void seed() throws Exception {
        OfficeSeed.ensure();
        op = new BaseDataOP(null);
    }

    @Test
    public void publicationsCollectInformationAndAreListed() {
        KanWuOP k = new KanWuOP(null, 2, OfficeSeed.zhang);
        k.exec(req("fid", "1", "subject", "第一期", "publicationinfo", "政务信息"), null);
        k.exec(req("fid", "1", "subject", "第二期", "publicationinfo", "政务信息"), null);
        // Ordered by id so ids[0] is the lower id, which the later steps treat as the first
        // publication.
        String[] ids = op.queryColumn("select id from runinfo.dbo.infosubmitGroup where sysid=2 order by id");
        assertEquals(2, ids.length); // each new publication gets its own id
        String g = ids[0];
        k.exec(req("fid", "2", "infogroupid", g, "subject", "第一期（修订）", "publicationinfo", "政务信息"), null);
        // fid 6 adds info 7 from table p_infozbxx_2026 to group g, then info 8 joins it, so the
        // group holds two members before fid 5 takes 7 out.
        k.exec(req("fid", "6", "infogroupid", g, "infoid", "7", "tabname", "p_infozbxx_" + 2026), null);
        k.exec(req("fid", "6", "infogroupid", g, "infoid", "8", "tabname", "p_infozbxx_" + 2026), null);
        k.exec(req("fid", "5", "infogroupid", g, "infoid", "7"), null);
        assertArrayEquals(new String[] {"8"}, op.queryColumn("select infoid from runinfo.dbo.GroupMember where groupid=" + g));
        // The fid 2 rename shows through getInfoGroup, which takes the group id as an int.
        assertEquals("第一期（修订）", k.getInfoGroup(Integer.parseInt(g)).get("subject"));
        String page = new KanWuView(null, 2, OfficeSeed.zhang).getInfoListHTML(1, 10, req("viewtype", "1"));
        assertTrue(page, page.contains("第一期（修订）") && page.contains("第二期"));
        // An unknown viewtype gives back a plain message string, not an HTML list.
        assertEquals("未知显示类型", new KanWuView(null, 2, OfficeSeed.zhang).getInfoListHTML(1, 10, req("viewtype", "9")));
        k.addxxreceivedepts(Integer.parseInt(g), new String[] {"" + OfficeSeed.dept});
        // After addxxreceivedepts the group id is the first column of the first row of that
        // department's list.
        assertEquals(g, k.getXXSendToDeptsList(1, 10, OfficeSeed.dept, new MyHash())[0][0]);
        // fid 3 deletes group g, so only the second publication remains under sysid 2.
        k.exec(req("fid", "3", "infogroupid", g), null);
        assertArrayEquals(new String[] {ids[1]}, op.queryColumn("select id from runinfo.dbo.infosubmitGroup where sysid=2"));
    }

    @Test
    public void publicationOfADocumentIsAdoptedAndRemoved() {
        KanWuOP k = new KanWuOP(null, 2, OfficeSeed.zhang);
        // 601 is the value stored in the gwlist column, and the last argument pairs info 9 with
        // its table as "id:table".
        k.createNewKanWu("专报", "政务信息", "1", KanWuOP.noflag, 5, 601, 2026, 0, new String[] {"9:p_infozbxx_2026"});
        k.upDanWuInfo("专报（定稿）", null, "2", KanWuOP.caiyong, 601);
        // The flag column holds 103 after the update made with KanWuOP.caiyong.
        assertArrayEquals(new String[] {"专报（定稿）", "2", "103"}, op.queryLine("select subject,publicationnum,flag from runinfo.dbo.infosubmitGroup where gwlist=601"));
        assertEquals("采用", KanWuOP.getStateCname(KanWuOP.caiyong));
        // Deleting by gwlist 601 removes both the group row and its GroupMember link for info 9.
        k.deleteKanWu(601, 1);
        assertNull(op.querySingleData("select id from runinfo.dbo.infosubmitGroup where gwlist=601"));
        assertNull(op.querySingleData("select groupid from runinfo.dbo.GroupMember where infoid=9"));
    }
}
