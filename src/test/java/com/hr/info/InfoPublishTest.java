/*
 * Tests the publishing of information items against the seeded database. Items are created through
 * InfoAdmin and bound to a catalog, then read back through catalog listings, browse logs,
 * comments, keyword links and the webservice entry InfoImp. Class setup adds two catalogs under
 * service 2; the ids of both are kept in static fields for all tests. Tests share one database and
 * never remove their rows, so assertions look for contained titles, or compare counts before and
 * after, rather than matching exact lists.
 */
package com.hr.info;

import static org.junit.Assert.*;

import com.hr.util.tab;
import com.hr.webservice.InfoImp;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Information publishing (publish, audit, list per catalog, browse log, comments, keyword links) and webservice.InfoImp. */
public class InfoPublishTest {
    /**
     * Ids of the two setup catalogs. audited is taken as open + 1, which holds only if the second
     * insert receives the next identity value.
     */
    static int open, audited;

    @BeforeClass
    public static void start() throws Exception {
        InfoSeed.ensure();
        // two catalogs (service 2): IsExpanded 4 publishes at once, 0 waits for audit
        InfoSeed.op.ExecSql("insert into runadmin.dbo.SysInfo(Service_ID,Superior_ID,name,Node,NodeType,IsExpanded,Target,TabIndex) values(2,0,?,'',1,4,'',1)", new String[] {"通知公告"});
        // The new catalog's id is read back as the largest id in the table.
        open = Integer.parseInt(InfoSeed.op.querySingleData("select max(id) from runadmin.dbo.SysInfo"));
        InfoSeed.op.ExecSql("insert into runadmin.dbo.SysInfo(Service_ID,Superior_ID,name,Node,NodeType,IsExpanded,Target,TabIndex) values(2,0,?,'',1,0,'',2)", new String[] {"工作动态"});
        audited = open + 1;
    }

    static String publish(InfoAdmin ia, String title, int catalog) {
        // The title is used twice in the fields passed to InfoContentDeal: as the first field and,
        // wrapped in a paragraph, as the fifth, so listings can be matched by title.
        String[] fields = {title, "", "信息科", "", "<p>" + title + "</p>", "2026-04-01", "张明", "", ""};
        String id = ia.InfoContentDeal("insert", "", InfoSeed.zhang, fields);
        // The scope is a comma-wrapped id list, so catalog 12 is written as ",12,". This is the
        // same form the webservice test expects to find in InfoScope.
        InfoAdmin.updateScope("," + catalog + ",", id, tab.get("InfoList", "runInfo"), InfoSeed.zhang, ia);
        return id;
    }

    @Test
    public void publishedItemsAreListedPerCatalogAfterAudit() {
        InfoAdmin ia = new InfoAdmin(null);
        publish(ia, "春季运动会通知", open);
        String id = publish(ia, "三月工作动态", audited);
        assertTrue(ia.pageInfoMore(open, InfoSeed.zhang, 10, 1, null).contains("春季运动会通知"));
        assertFalse(ia.pageInfoMore(audited, InfoSeed.zhang, 10, 1, null).contains("三月工作动态"));
        // The id to audit is passed in the form chk0-<id> followed by a semicolon; after the
        // audit, the item shows in its catalog.
        ia.auditInfo("1", "chk0-" + id + ";", 10000);
        String list = ia.pageInfoMore(audited, InfoSeed.zhang, 10, 1, null);
        assertTrue(list.contains("三月工作动态"));
        // Each catalog lists only its own items, so the item from the open catalog stays out of
        // this list.
        assertFalse(list.contains("春季运动会通知"));
        assertTrue(ia.displayNewInfo(3, InfoSeed.zhang, 10, 1, null).contains("三月工作动态"));
    }

    @Test
    public void browsingIsCountedPerDepartment() {
        String id = publish(new InfoAdmin(null), "保密须知", open);
        InfoLog log = new InfoLog(null);
        log.writeInfoLog(id, InfoSeed.zhang);
        log.writeInfoLog(id, InfoSeed.li);
        String tj = log.getBrowseInfoTjStr(id);
        // Two browses by two users of the same department are reported as a single department line
        // with a count of 2, and the second user's name appears in the report.
        assertTrue(tj, tj.contains("信息科(2人)") && tj.contains("李红"));
    }

    @Test
    public void everyInfoBrowsedInTheMonthIsCounted() {
        InfoLog log = new InfoLog(null);
        // The count is compared as a difference, because earlier tests may already have logged
        // browses by the second user in the current month.
        int before = browsedByLi(log);
        log.writeInfoLog(publish(new InfoAdmin(null), "五月值班表", open), InfoSeed.li);
        log.writeInfoLog(publish(new InfoAdmin(null), "五月会议安排", open), InfoSeed.li);
        assertEquals(before + 2, browsedByLi(log));
    }

    static int browsedByLi(InfoLog log) {
        Calendar now = Calendar.getInstance();
        String tj = log.getDeptBrowse_PublisherInfo(1, 5, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 0, InfoSeed.dept);
        // Reads the count from the second user's HTML row. The name may be followed by a closing
        // span, and the count cell ends in a space. group(2) holds the digits.
        Matcher m = Pattern.compile("李红(</span>)?</td><td [^>]*>(\\d+) </td>").matcher(tj);
        assertTrue(tj, m.find());
        return Integer.parseInt(m.group(2));
    }

    @Test
    public void aNewArchiveTableIsMadeUnderItsOwnNumber() {
        InfoAdmin ia = new InfoAdmin(null);
        ia.CreateTable("2");
        // Creating table number 2 must yield InfoList_2 in the runInfo database.
        assertTrue(ia.ifExistsTab("InfoList_2", "runInfo"));
    }

    @Test
    public void commentsAndKeywordLinksAreKept() {
        String id = publish(new InfoAdmin(null), "政务公开季度通报", open);
        InfoAdvice advice = new InfoAdvice(null);
        advice.exec(new InfoSeed.Req("FID", "1", "infoId", id, "adviceNode", "很有帮助", "showname", "yes", "DeptName", "" + InfoSeed.dept,
            "UserName", "李红", "UserId", "" + InfoSeed.li, "egg", "0", "flower", "0"));
        String view = advice.getTabView(id, 1, 10, open, InfoSeed.li);
        assertTrue(view, view.contains("很有帮助") && view.contains("信息科"));
        GlobalHref links = new GlobalHref(null);
        InfoSeed.Req save = new InfoSeed.Req("fid", "save");
        save.setParameter("keyname", new String[] {"政务公开"});
        save.setParameter("httpurl", new String[] {"/RunInfo/gk.jsp"});
        links.exec(save);
        assertEquals("<p><a href='/RunInfo/gk.jsp' target='_blank'>政务公开</a>季度通报</p>", links.addHrefInfo("<p>政务公开季度通报</p>"));
    }

    @Test
    public void infoImpPublishesForTheUserItNames() throws Exception {
        InfoImp imp = new InfoImp(null);
        String id = imp.fbinfo("info0", String.valueOf(open), "关于放假的通知", "<p>放假七天</p>", "2026", "3", "45", "放假",
            "王五", "赵六", "市政府", "各局", "各区");
        String[] row = InfoSeed.op.queryLine("select title,sOrigin,sKeyWords,publisher,publisherid,InfoScope from runinfo.dbo.InfoList where id=" + id);
        // fbinfo is given login name info0, which the seed assigns to the first user, so that user
        // is the stored publisher. The year, issue and total-issue arguments are formatted into
        // sOrigin.
        assertArrayEquals(new String[] {"关于放假的通知", "2026年第3期(总第45期)", "放假", "张明", String.valueOf(InfoSeed.zhang), "," + open + ","}, row);
        assertTrue(new InfoAdmin(null).pageInfoMore(open, InfoSeed.zhang, 10, 1, null).contains("关于放假的通知"));
        try {
            imp.fbinfo("nobody", String.valueOf(open), "x", "y", "", "", "", "", "", "", "", "", "");
            fail();
        } catch (Exception e) {
            // An unknown login name makes fbinfo throw, and the exception message contains that
            // name.
            assertTrue(e.getMessage().contains("nobody"));
        }
    }

    @Test
    public void aRecordIsShownOnlyWithTheRightToBrowseItsOwnCatalog() {
        // A third catalog with IsExpanded 24. The second seeded user cannot browse its items,
        // while the user with login su can.
        InfoSeed.op.ExecSql("insert into runadmin.dbo.SysInfo(Service_ID,Superior_ID,name,Node,NodeType,IsExpanded,Target,TabIndex) values(2,0,?,'',1,24,'',3)", new String[] {"内部通报"});
        int closed = Integer.parseInt(InfoSeed.op.querySingleData("select max(id) from runadmin.dbo.SysInfo"));
        InfoAdmin ia = new InfoAdmin(null);
        String inner = publish(ia, "内部人事通报", closed);
        assertNotNull(ia.getValueByUserId(open, publish(ia, "食堂开放时间", open), InfoSeed.li));
        // The record is asked for through the open catalog, yet it still gives null, because the
        // right is checked against the record's own catalog.
        assertNull(ia.getValueByUserId(open, inner, InfoSeed.li));
        int su = Integer.parseInt(InfoSeed.op.querySingleData("select id from runadmin.dbo.userinfo where email='su'"));
        assertNotNull(ia.getValueByUserId(closed, inner, su));
    }

    @Test
    public void onlyTheAdministratorHasThePublicCalendar() {
        assertFalse(AppointMent.isAdmin(InfoSeed.li, null));
        // Only the user with login su counts as administrator; the ordinary seeded user does not.
        assertTrue(AppointMent.isAdmin(Integer.parseInt(InfoSeed.op.querySingleData("select id from runadmin.dbo.userinfo where email='su'")), null));
    }
}
