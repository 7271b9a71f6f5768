/*
 * Tests the organisation structure: a company with two departments and two users is inserted
 * directly with fixed ids. OrgnizationImpl is checked for its company lookups, PermitOP for
 * writing and clearing document permissions, and the tree page over HTTP for listing a
 * department's people.
 */
package com.hr.admin;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;

/** Companies and departments, document permissions per department, and the department/people tree. */
public class OrgnizationTest {
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        // Each hierarchy value is the parent's hierarchy followed by the row's own four-digit id,
        // for example "0001" plus "7401". Only the company row has OrgnizationImpl.orgFlagStr in
        // state.
        String dept = "insert into runadmin.dbo.deptinfo(superior_id,id,name,hierarchy,ZipCode,state,tabindex) values(?,?,?,?,?,?,1)";
        op.ExecSql(dept, new String[] {"1", "7401", "第一分公司", "00017401", "C01", OrgnizationImpl.orgFlagStr});
        op.ExecSql(dept, new String[] {"7401", "7402", "财务科", "000174017402", "C0101", ""});
        op.ExecSql(dept, new String[] {"7401", "7403", "人事科", "000174017403", "C0102", ""});
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id,tabindex) values(11401,'冯一','fy',7402,1)");
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id,tabindex) values(11402,'冯二','fe',7402,2)");
    }

    @Test
    public void companiesAndDepartments() {
        OrgnizationImpl org = new OrgnizationImpl(null);
        // Only the row that carries the flag is expected to count as a company.
        assertTrue(org.isCompany(7401));
        assertFalse(org.isCompany(7402));
        // In the array from getUserCompany the name is at index 3, and in the one from
        // getDeptCompany the company id is at index 1, as these asserts rely on.
        assertEquals("第一分公司", org.getUserCompany(11401)[3]);
        assertEquals(7401, org.getUserCompanyID(11402));
        assertEquals("7401", org.getDeptCompany(7403)[1]);
        assertEquals(2, org.getCompanyDepts(7401).length);
        // An unknown user gives null, not an empty array.
        assertNull(org.getUserCompany(99999));
    }

    @Test
    public void documentPermissions() {
        PermitOP p = new PermitOP(null);
        // The arguments are the permission type, the user and the department.
        p.writePermit(PermitOP.permit_DeptGWReceive, 11401, 7402);
        p.writePermit(PermitOP.permit_DeptGWManager, 11401, 7403);
        assertEquals("7402", p.getUserReceiveDeptOrgGWInfo(11401)[0][0]);
        assertEquals("冯一", p.getGWManagerPermitUserName(7403)[0][1]);
        // Passing department 0 here clears the user's manager permission. Afterwards the
        // department has no manager names, so the call returns null.
        p.clsPermit(PermitOP.permit_DeptGWManager, 11401, 0);
        assertNull(p.getGWManagerPermitUserName(7403));
    }

    @Test
    public void peopleTreeOverHttp() throws Exception {
        OaServer.Client c = new OaServer.Client();
        // The session cookie from this login is reused by the tree requests below.
        c.login("su", "su");
        String leaves = c.get("/RunTree/treeimpl.jsp?treename=com.hr.admin.DETree&viewtype=showmember&parentid=7402");
        assertEquals(200, c.status);
        assertTrue(leaves, leaves.contains("冯一") && leaves.contains("冯二"));
        // The other department has no users, so the first user's name must not appear.
        assertFalse(c.get("/RunTree/treeimpl.jsp?treename=com.hr.admin.DETree&viewtype=showmember&parentid=7403").contains("冯一"));
    }
}
