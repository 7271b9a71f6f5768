/*
 * Drives the tree pages through an HTTP client logged in as su. seed() relies on
 * OfficeSeed.ensure() for a department with staff, adds two posts to it and logs in once, and the
 * shared browser is used across tests. The tests request /RunTree/treeimpl.jsp with different
 * treename values, first for the top page and then with viewtype=showmember and parentid for one
 * node's children. They check fragments of the generated script. Other tests call the
 * HrmAllDeptUser provider directly or log in as a second user to compare what each may see.
 */
package com.hr.tree;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.OfficeSeed;
import com.hr.hrm.InitResource;
import com.hr.util.BaseDataOP;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tree widget: TreeServlet at /RunTree/treeimpl.jsp loads the provider named by treename. */
public class TreeServletTest {

    /**
     * Shared client; the login made in seed() serves every test that uses it.
     */
    static OaServer.Client browser = new OaServer.Client();

    @BeforeClass
    public static void seed() throws Exception {
        OfficeSeed.ensure();
        BaseDataOP op = new BaseDataOP(null);
        // Ids are built by string concatenation, giving 9301 and 9302, with names 文书岗1 and 文书岗2
        // that the PostTree check looks for.
        for (int i = 1; i <= 2; i++)
            op.ExecSql("insert into runinfo.dbo.postinfo(id,postname,deptid) values(?,?,?)",
                new String[] {"930" + i, "文书岗" + i, String.valueOf(OfficeSeed.dept)});
        browser.login("su", "su");
    }

    @Test
    public void departmentsThenTheirPeopleAndPosts() throws Exception {
        // The top page must embed the tree name, a displaymember call for the seeded department,
        // its name and the shared script.
        String page = browser.get("/RunTree/treeimpl.jsp?treename=DeptOrMan");
        assertTrue(page, page.contains("var treename='DeptOrMan';") && page.contains("displaymember(\"" + OfficeSeed.dept + "\")")
            && page.contains("办公室") && page.contains("RunTree/js/treeimpl.js"));
        // Opening a department must return its people as customAddrole calls with user id and
        // name, and name the target div divmem_ followed by the department id.
        String people = browser.get("/RunTree/treeimpl.jsp?treename=DeptOrMan&viewtype=showmember&parentid=" + OfficeSeed.dept);
        assertTrue(people, people.contains("customAddrole('" + OfficeSeed.zhang + "','张三')") && people.contains("李四")
            && people.contains("var divmemid=\"divmem_" + OfficeSeed.dept + "\";"));
        String posts = browser.get("/RunTree/treeimpl.jsp?treename=PostTree&viewtype=showmember&parentid=" + OfficeSeed.dept);
        // PostTree lists each post of the department with the suffix "(岗)".
        assertTrue(posts, posts.contains("文书岗1(岗)") && posts.contains("文书岗2(岗)"));
        // a department without members: the script hides its row
        String none = browser.get("/RunTree/treeimpl.jsp?treename=DeptOrMan&viewtype=showmember&parentid=999999");
        assertTrue(none, none.contains("var str =\"\";"));
        assertTrue(browser.get("/RunTree/js/treeimpl.js").contains("function displaymember(id)"));
        // Static images under /RunTree are served too.
        browser.get("/RunTree/img/folder_open.gif");
        assertEquals(200, browser.status);
    }

    @Test
    public void resourceNodesFollowTheSelectTypeOfTheirOwnRequest() throws Exception {
        BaseDataOP op = new BaseDataOP(null);
        // Resource tables are created from the web application folder only when they do not exist
        // yet.
        if (!op.ifExistsTab("resourcetype", "runoffice")) new InitResource(null).createResource(OaServer.WEBAPP.getAbsolutePath());
        op.ExecSql("insert into runoffice.dbo.resourcetype(SUPERIOR_ID,ID,Name,TabIndex,codesetid,codeitemid,perentcodeid,codekey) values(1,90,'学位',3,'XW','XW','XW','XW')");
        String tree = "/RunTree/treeimpl.jsp?treename=HrmResourceTree&rootid=1";
        assertTrue(browser.get(tree + "&selectType=0").contains("setValue(this,0)"));
        // A request with selectType=1 comes in between; the next request asks for 0 and must
        // render setValue(this,0), so the select type comes from each request and is not carried
        // over.
        browser.get(tree + "&selectType=1");
        // a node opened later is selectable when its own request asks for it
        String opened = browser.get(tree + "&viewtype=showmember&parentid=1&selectType=0");
        assertTrue(opened, opened.contains("setValue(this,0)") && opened.contains("学位"));
    }

    @Test
    public void staffAreListedWhenNoFieldHasTheSourceName() throws Exception {
        // bsourcename=kind names no field, and both seeded people must still be listed, so the
        // filter is dropped rather than emptying the list.
        String people = browser.get("/RunTree/treeimpl.jsp?treename=HrmPostAllDeptUser&viewtype=showmember&usertype=1&bsourcename=kind&parentid=" + OfficeSeed.dept);
        assertTrue(people, people.contains("张三") && people.contains("李四"));
    }

    @Test
    public void staffOfAUserTypeWithAnApostrophe() throws Exception {
        BaseDataOP op = new BaseDataOP(null);
        if (!op.ifExistsTab("resourcetype", "runoffice")) new InitResource(null).createResource(OaServer.WEBAPP.getAbsolutePath());
        new com.hr.hrm.HRMsetItem(null).getTrHTML(1, 0, 0, new com.hr.util.MyHash()); // makes the basic set's table
        // The value contains an apostrophe and is passed as a parameter.
        op.ExecSql("insert into runinfo.dbo.subset_1(deptid,userid,id,varchar_field_1_3) values(?,?,9311,?)", new String[] {"" + OfficeSeed.dept, "" + OfficeSeed.zhang, "Bachelor's"});
        op.ExecSql("insert into runinfo.dbo.subset_1(deptid,userid,id,varchar_field_1_3) values(?,?,9312,'Master')", new String[] {"" + OfficeSeed.dept, "" + OfficeSeed.li});
        HrmAllDeptUser tree = new HrmAllDeptUser();
        // The apostrophe must be matched literally: only 张三, whose row holds "Bachelor's", is
        // returned, not 李四 with 'Master'; column 1 of a leaf holds the name.
        tree.getParmHash().setIgnoreCase("usertype", "Bachelor's");
        tree.getParmHash().setIgnoreCase("bsourcename", "学历");
        String[][] people = tree.getLeafValue("" + OfficeSeed.dept);
        assertEquals(1, people.length);
        assertEquals("张三", people[0][1]);
    }

    @Test
    public void workStatusTreeShowsOnlyTheOwnDepartmentsWithoutTheRight() throws Exception {
        BaseDataOP op = new BaseDataOP(null);
        // A second department under 1 that office0 must not see.
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,hierarchy,name,tabindex) values(1,'00000003',?,3)", new String[] {"财务科"});
        // Gives office0 a known password so the second client below can log in.
        op.ExecSql("update runadmin.dbo.userinfo set privatekey=? where email='office0'", new String[] {"pw0"});
        OaServer.Client zhang = new OaServer.Client();
        zhang.login("office0", "pw0");
        String nodes = "/RunTree/treeimpl.jsp?treename=WorkStatusUserTree&viewtype=showmember&parentid=1&user=";
        String own = zhang.get(nodes + OfficeSeed.zhang);
        assertTrue(own, own.contains("办公室") && !own.contains("财务科"));
        // This user's top page must not link to the query page.
        assertFalse(zhang.get("/RunTree/treeimpl.jsp?treename=WorkStatusUserTree").contains("RunWorkStatus/query.jsp\""));
        // su's session sees both departments.
        String all = browser.get(nodes);
        assertTrue(all, all.contains("办公室") && all.contains("财务科"));
    }
}
