/*
 * Seeds workflow 9501 with task 9511 and three documents, 95001 to 95003, all started, sent and
 * handled by the su user. It then checks the HTML built by DataGridValue for the to-do list, the
 * document list and deletion, and the rows and page text of MutiQuery, HistoryList, MutiPages and
 * pages. The first test deletes 95003. The second test asks for one row per page, so it does not
 * depend on whether that deletion has run.
 */
package com.hr.data;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.basic.pages;
import com.hr.grid.GridOP;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.MutiPages;
import com.hr.util.MyHash;

import org.junit.BeforeClass;
import org.junit.Test;

/** Document lists and paging: DataGridValue, MutiQuery, HistoryList and the pagers. */
public class DocListTest {

    static BaseDataOP op;
    /**
     * The id of the user named su, used as starter, sender, actor and handler of every seeded
     * document.
     */
    static int su;

    @BeforeClass
    public static void documents() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        su = Integer.parseInt(op.querySingleData("select id from runadmin.dbo.userinfo where name='su'"));
        op.ExecSql("insert into runoffice.dbo.workflow(id,name,firsttaskid,sortnum,debug) values(9501,'测试收文',9511,0,0)");
        op.ExecSql("insert into runoffice.dbo.task(workflowid,id,name) values(9501,9511,'登记')");
        // Ids are "9500" plus i, so 95001 to 95003. The handler column wraps the user id in
        // commas, as in ",5,".
        for (int i = 1; i <= 3; i++)
            op.ExecSql("insert into runoffice.dbo.gwlist(workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year,handler)"
                + " values(9501,?,0,1,?,?,?,?,?,?,9511,2,'2024',?)", new String[] {"9500" + i, "" + su, "2024-05-0" + i + " 09:00:00", "" + su,
                    "2024-05-0" + i + " 10:00:00", "" + su, "来文" + i, "," + su + ","});
    }

    @Test
    public void toDoListThenListingAndDeleting() throws Exception {
        DataGridValue grid = new DataGridValue();
        // The key is workflow id, task id and user id; the call asks for page 1 at 10 rows per
        // page.
        String todo = grid.getGWlist(new String[] {"9501", "9511", "" + su}, 10, 1, null);
        assertTrue(todo, todo.contains("待办任务&gt;测试收文&gt;登记") && todo.contains("来文1") && todo.contains("来文3"));
        assertTrue(todo, todo.contains("ToDealGW('9501','95002','0','1','" + su + "')"));
        // With 2 rows per page, 3 documents make 2 pages. Each checkbox value is the document id,
        // a dash and sortnum, as in 95003-0.
        String list = grid.showGwList(1, 2, null, "", " and gw.workflowid=9501");
        assertTrue(list, list.contains("value='95003-0'") && list.contains("总共有3条信息") && list.contains("共2页"));
        HRHttpReq req = new HRHttpReq();
        req.setParameter("FID", "delete");
        req.setParameter("gwid", new String[] {"95003-0"});
        // FID "delete" removes every document named in gwid.
        grid.listExec(req, null);
        assertNull(op.querySingleData("select id from runoffice.dbo.gwlist where id=95003"));
        assertNotNull(op.querySingleData("select id from runoffice.dbo.gwlist where id=95002"));
        req.setParameter("FID", "view"); // anything but delete leaves the list alone
        req.setParameter("gwid", new String[] {"95002-0"});
        grid.listExec(req, null);
        assertNotNull(op.querySingleData("select id from runoffice.dbo.gwlist where id=95002"));
    }

    @Test
    public void pagedQueriesAndPagers() throws Exception {
        MutiQuery query = new MutiQuery(null);
        // One row per page, page 1: a single row comes back, and pageInfo names page 1.
        String[][] page = query.getAllGwlist(1, 1, 9501, su, new MyHash());
        assertEquals(1, page.length);
        assertTrue(query.pageInfo, query.pageInfo.contains("现在为第<font color=red>1</font>页"));
        op.ExecSql("insert into runadmin.dbo.loginfo(ip,account,accessfile,logyear,logmonth,logday,loghour,logminute,logsecond) values('127.0.0.1','su','/logcheck',2024,5,1,8,0,0)");
        op.ExecSql("insert into runadmin.dbo.loginfo(ip,account,accessfile,logyear,logmonth,logday,loghour,logminute,logsecond) values('127.0.0.2','su','/logcheck',2024,5,2,8,0,0)");
        String order = "";
        // Keeps only the 2024 rows, read by year in row[3], and joins their IPs from row[0] in the
        // order returned.
        for (String[] row : new HistoryList(null).getCopyTrace(new HRHttpReq(), 1, 100)) if (row[3].equals("2024")) order += row[0] + ";";
        assertEquals("127.0.0.2;127.0.0.1;", order); // newest first

        MutiPages pager = new MutiPages();
        // With 25 rows at 10 per page there are 3 pages. The pager reports page 3, links back with
        // offset 2 and offers no offset 4.
        String buttons = pager.count(10, 25, 9, "f", "list.jsp", "../img");
        assertTrue(pager.pageInfo, pager.pageInfo.contains("现在为第<font color=red>3</font>页"));
        assertTrue(buttons.contains("f.offset.value='2'") && !buttons.contains("f.offset.value='4'"));
        pages first = new pages(), other = new pages();
        first.build(10, 25, 1, "f", "list.jsp", "../img");
        // A second pages instance is built before the first is checked, to show that each instance
        // keeps its own page text.
        other.build(10, 25, 3, "g", "list.jsp", "../img"); // another list, paged meanwhile
        // Page 1 has a link to offset 2 but no t_prior.gif button.
        assertTrue(first.buttonInfo.contains("f.offset.value='2'") && !first.buttonInfo.contains("t_prior.gif"));
        assertTrue(first.pageInfo, first.pageInfo.contains("现在为第<font color=red>1</font>页"));
        String script = GridOP.getTestTableHead().build();
        assertTrue(script, script.contains("grid = new SigmaGrid(\"gridbox\",context,columns);") && script.contains("姓名"));
    }
}
