/*
 * Tests budget handling against rows written straight into the runinfo tables. The first test
 * checks type names, item balances, moving money between items with its log, role menus from
 * menu.xml and the type tree page. The second test checks monthly spending totals keyed by planned
 * cost and source. The third runs the data check tool in print mode and move mode, then checks the
 * item tree page, including its search. Every test ensures the shared seed first and uses its own
 * ids so that rows do not clash.
 */
package com.hr.budget;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.OfficeSeed;
import com.hr.util.BaseDataOP;
import com.hr.util.MyHash;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/** Types per year, items with their money, spending against them, transfers with the change log, role menus. */
public class BudgetTest {

    @Test
    public void typesItemsSpendingTransferAndMenu() throws Exception {
        OfficeSeed.ensure();
        BaseDataOP op = new BaseDataOP(null);
        // Type 1 is a top-level type (superid -1) for year 2030.
        op.ExecSql("insert into runinfo.dbo.budgetType(id,superid,name,nd,isitem,tabindex) values(1,-1,?,2030,0,1)", new String[] {"办公经费"});
        try {
            // Reusing the name under the same parent in the same year throws. The same name in
            // 2031 is accepted below.
            BudgetConfig.typeCanNotDouble(-1, 2030, "办公经费", null);
            fail("a type name may be used once a year");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().length() > 0);
        }
        BudgetConfig.typeCanNotDouble(-1, 2031, "办公经费", null);

        String[] items = {"11", "12"};
        for (int i = 0; i < items.length; i++) {
            // Items 11 and 12 each get a budget of 10 and a total row from the same funding
            // source.
            op.ExecSql("insert into runinfo.dbo.budgetItemList(id,typeid,name,budgetmoney,deptid,deptname) values(?,1,?,10,?,?)",
                new String[] {items[i], i == 0 ? "培训项目" : "调研项目", OfficeSeed.dept + "", "办公室"});
            op.ExecSql("insert into runinfo.dbo.BudgetItemTotal(id,itemid,budgetmoney,fromtype) values(?,?,10,?)",
                new String[] {items[i], items[i], BudgetConfig.caizhengbokuan});
        }
        op.ExecSql("insert into runinfo.dbo.budgetItemJHList(id,itemid,name,budgetmoney,fromtype) values(21,'11',?,0,?)",
            new String[] {"培训费", BudgetConfig.caizhengbokuan});
        // A payment of 2 under planned cost 21, on item 11.
        op.ExecSql("insert into runinfo.dbo.BudgetItemMoney(id,itemid,itemchildid,name,money,flag,zhifudate) values(31,'11','21',?,2,1,'2030-03-01')",
            new String[] {"讲课费"});
        // Balance = 10 budget - 2 spent = 8.
        assertEquals(8.0, BudgetConfig.getXMYE(11, op), 0.0001);
        // Item 11 counts as having applications because it has a payment row.
        assertTrue(BudgetConfig.isHaveApply(11, null));

        // 3 (x10000) moved from the first item to the second, both logged
        BudgetConfig.xmMoneyjz(11, 12, 30000, "调整", OfficeSeed.zhang, op, new MyHash());
        assertEquals(5.0, BudgetConfig.getXMYE(11, op), 0.0001);
        assertEquals(13.0, BudgetConfig.getXMYE(12, op), 0.0001);
        // One log row for type 1 on item 11.
        assertEquals(1, BudgetOP.getModifyMoneyLog(1, 11, 11, op).length);
        try {
            // 60000 means 6, which is more than the 5 left on item 11, so the move is refused with
            // that message.
            BudgetConfig.xmMoneyjz(11, 12, 60000, "超额", OfficeSeed.zhang, op, new MyHash());
            fail("more than the item has left");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("超出剩余金额"));
        }

        // Granting this right on the budget item is what gives the second user role 1 and a menu
        // of six entries. The first user, without it, gets role 3 and no menu.
        OfficeSeed.grant(BudgetConfig.appFullName, "预算管理", "处理", OfficeSeed.li);
        // menu.xml is read from the copied webapp, which exists because ensure() started the
        // server.
        BudgetPermit admin = new BudgetPermit(OfficeSeed.li, new File(OaServer.WEBAPP, "RunMoney/menu.xml").getAbsolutePath(), null);
        assertTrue(admin.isRole(1));
        assertEquals(6, admin.getMenu().length);
        assertEquals(1, BudgetConfig.getHisRoleFromMutiRoleForJHlist("", admin));
        BudgetPermit plain = new BudgetPermit(OfficeSeed.zhang, new File(OaServer.WEBAPP, "RunMoney/menu.xml").getAbsolutePath(), null);
        assertTrue(plain.isRole(3));
        assertNull(plain.getMenu());

        // the type tree, through the tree handler: year, type, sub-type
        op.ExecSql("insert into runinfo.dbo.budgetType(id,superid,name,nd,isitem,tabindex) values(2,1,?,2030,0,1)", new String[] {"差旅费"});
        OaServer.Client web = new OaServer.Client();
        web.login("su", "su");
        String base = "/RunTree/treeimpl.jsp?treename=com.hr.budget.FLTree";
        assertTrue(web.get(base).contains("2030年"));
        assertTrue(web.get(base + "&viewtype=showmember&parentid=9002030").contains("办公经费"));
        assertTrue(web.get(base + "&viewtype=showmember&parentid=1").contains("差旅费"));
    }

    @Test
    public void monthlySpendingIsPerPlannedCost() throws Exception {
        OfficeSeed.ensure();
        BaseDataOP op = new BaseDataOP(null);
        String[] sql = {"insert into runinfo.dbo.budgetItemJHList(id,itemid,name,budgetmoney,fromtype) values(221,'201','资料费',5,'财政拨款')",
            "insert into runinfo.dbo.budgetItemJHList(id,itemid,name,budgetmoney,fromtype) values(222,'201','会议费',5,'财政拨款')",
            "insert into runinfo.dbo.BudgetItemMoney(id,itemid,itemchildid,name,money,flag,zhifudate) values(231,'201','221','买书',2,1,'2030-03-01')",
            "insert into runinfo.dbo.BudgetItemMoney(id,itemid,itemchildid,name,money,flag,zhifudate) values(232,'201','222','会场',3,1,'2030-03-05')"};
        // ExecSql returns true for each insert that succeeds.
        for (String q : sql) assertTrue(q, op.ExecSql(q));
        MyHash info = BudgetOP.getPlayItemMoneyInfo(201, op, "2030-01-01", "2030-12-31");
        // Keys are cost name, funding source and month joined by "_"; 2030-03-01 falls in month 3.
        // The key without a name sums that source for the month, 2 + 3 = 5.
        assertEquals(2.0, Double.parseDouble(info.get("资料费_财政拨款_3")), 0.0001);
        assertEquals(3.0, Double.parseDouble(info.get("会议费_财政拨款_3")), 0.0001);
        assertEquals(5.0, Double.parseDouble(info.get("财政拨款_3")), 0.0001);
    }

    @Test
    public void dataCheckToolAndItemTree() throws Exception {
        OfficeSeed.ensure();
        BaseDataOP op = new BaseDataOP(null);
        // Type 101 has child type 102. Item 111 sits under 102 with planned costs 121 (budget 5)
        // and 122 (budget 0), and one payment of 2 under 121.
        String[] sql = {"insert into runinfo.dbo.budgetType(id,superid,name,nd,isitem,tabindex) values(101,-1,'其他业务费',2030,0,1)",
            "insert into runinfo.dbo.budgetType(id,superid,name,nd,isitem,tabindex) values(102,101,'印刷费',2030,0,1)",
            "insert into runinfo.dbo.budgetItemList(id,typeid,name,budgetmoney,deptid,deptname) values(111,'102','宣传项目',20,1,'办公室')",
            "insert into runinfo.dbo.BudgetItemTotal(id,itemid,budgetmoney,fromtype) values(111,'111',20,'财政拨款')",
            "insert into runinfo.dbo.budgetItemJHList(id,itemid,name,budgetmoney,fromtype) values(121,'111','画册',5,'财政拨款')",
            "insert into runinfo.dbo.budgetItemJHList(id,itemid,name,budgetmoney,fromtype) values(122,'111','海报',0,'财政拨款')",
            "insert into runinfo.dbo.BudgetItemMoney(id,itemid,itemchildid,name,money,flag,zhifudate) values(131,'111','121','印画册',2,1,'2030-03-01')"};
        for (String q : sql) assertTrue(q, op.ExecSql(q));
        // the check tool prints the tree of the type, then (moving) keeps it in _bak tables and puts it back
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The tool prints to System.out, so output is captured and the stream is restored in
        // finally even when the call fails.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            new BudgetDataCheck(null).checkBudGetType();
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString("UTF-8");
        // Each level has its own prefix: the type line, then "##" for the sub-type, "----" for the
        // item with source and amount, ">>>>>>>>" for the planned cost, and "$$$$$$$$$$$" for the
        // payment.
        for (String line : new String[] {"类别：2030 其他业务费", "##印刷费", "----宣传项目 财政拨款(20", ">>>>>>>>画册(5", "$$$$$$$$$$$印画册(2"})
            assertTrue(printed, printed.contains(line));
        BudgetDataCheck mover = new BudgetDataCheck(null);
        // With ismovedata set, the same check also moves the rows out: both types leave budgetType
        // and both planned costs land in budgetItemJHList_bak.
        mover.ismovedata = true;
        mover.checkBudGetType();
        assertEquals("0", op.querySingleData("select count(*) from runinfo.dbo.budgetType where id in(101,102)"));
        assertEquals("2", op.querySingleData("select count(*) from budgetItemJHList_bak"));
        // resetData puts the moved rows back, including the payment row 131.
        mover.resetData();
        assertEquals("2", op.querySingleData("select count(*) from runinfo.dbo.budgetType where id in(101,102)"));
        assertEquals("1", op.querySingleData("select count(*) from runinfo.dbo.BudgetItemMoney where id=131"));

        // the item tree: all planned costs for reimbursement; for a loan those with money and the automatic one
        OaServer.Client web = new OaServer.Client();
        web.login("su", "su");
        String base = "/RunTree/treeimpl.jsp?treename=com.hr.budget.ItemBudget&itemid=111&itemtype=";
        String tree = web.get(base + "2");
        assertTrue(tree.contains("项目报销支出项") && tree.contains(">画册<") && tree.contains(">海报<"));
        tree = web.get(base + "1");
        // Cost 122 has a budget of 0 and is therefore missing from the loan tree, while 121 with 5
        // is shown.
        assertTrue(tree.contains(">画册<") && !tree.contains(">海报<") && tree.contains("自动调配费用"));
        // searched: only the costs with spending like the words
        tree = web.get(base + "2&cx_searchtype_hidden=1&cx_name=" + java.net.URLEncoder.encode("印", "GBK"));
        assertTrue(tree.contains(">画册<") && !tree.contains(">海报<"));
    }
}
