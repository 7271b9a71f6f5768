/*
 * Builds a salary set with two plain money items and a third computed by the formula
 * [基本工资]+[岗位津贴]*2. Two staff get that set as their template, plus values for the plain items. The
 * tests then check the month run, the exported month sheet, and how Formula handles unbalanced,
 * nested or unknown names. In each setup the set's table is created only after its items and
 * formula are stored. The last test builds a second set whose only item has an unclosed variable
 * bracket.
 */
package com.hr.hrm.salary;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.hrm.DBControl;
import com.hr.hrm.HRMset;
import com.hr.hrm.HrmVar;
import com.hr.hrm.InfoControl;
import com.hr.hrm.InitResource;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.MyHash;

/** A month's salary from a salary set whose total is a formula over the other items. */
public class MonthSalaryTest {
    static BaseDataOP op;
    static int set;

    static HRHttpReq req(String... kv) {
        HRHttpReq r = new HRHttpReq();
        for (int i = 0; i < kv.length; i += 2) r.setParameter(kv[i], kv[i + 1]);
        return r;
    }

    /**
     * Item ids are the current maximum plus one across all sets, and tabindex reuses that id.
     * appendMode 4 is given only to the item that receives a formula.
     */
    static String item(int set, String cname, String fieldType, int appendMode) {
        String id = op.querySingleData("select max(id)+1 from runinfo.dbo.hrmfielditem");
        // max(id) is null while hrmfielditem has no rows, so numbering then starts at 1.
        id = id == null ? "1" : id;
        op.ExecSql("insert into runinfo.dbo.hrmfielditem(parentid,id,cname,fieldLen,fieldType,nullflag,uniqueflag,appendMode,tabindex,resourceId,selecttype)"
            + " values(?,?,?,10,?,1,0,?,?,0,0)", new String[] {"" + set, id, cname, fieldType, "" + appendMode, id});
        return id;
    }

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        if (!op.ifExistsTab("hrmfieldset", "runinfo")) new InitResource(null).createResource(OaServer.WEBAPP.getAbsolutePath());
        MyHash s = new MyHash();
        s.set("sysid", "1");
        s.set("parentid", "0");
        s.set("name", "工资标准甲");
        s.set("descript", "工资模板");
        s.set("by1", "0");
        new HRMset(null).addHRMFieldset(s);
        set = HrmVar.getSetIDforSetName(op, "工资标准甲");
        String base = item(set, "基本工资", "money", 0);
        String extra = item(set, "岗位津贴", "money", 0);
        String total = item(set, "应发工资", "money", 4);
        // saveFormula is keyed by the item id (objid) and its set (parentid).
        new Formula(null).saveFormula(req("objid", total, "parentid", "" + set, "formula", "[基本工资]+[岗位津贴]*2"));
        op.ExecSql(new DBControl(null).getFieldCreateTabSql(set));
        String[][] people = {{"10501", "吴九", "3000", "500"}, {"10502", "郑十", "2500", "300"}};
        for (String[] p : people) {
            // The ngw column gets the set id, tying each person to this salary set.
            op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id,ngw) values(?,?,?,1,?)", new String[] {p[0], p[1], "u" + p[0], "" + set});
            // Values go in through the record handler with fid "add". The column names are built
            // by DBControl from set, item id and type.
            new InfoControl(null).exec_add_update(req("fid", "add", "parentid", "" + set, "deptid", "1", "userid", p[0],
                DBControl.getFieldName(set, Integer.parseInt(base), "money"), p[2], DBControl.getFieldName(set, Integer.parseInt(extra), "money"), p[3]), null);
        }
    }

    @Test
    public void monthSalaryIsCalculated() throws Exception {
        MonthSalary ms = new MonthSalary(null, 2030, 5);
        ms.initAllMonthSalary();
        // 3000 + 500*2 = 4000; multiplication binds first, otherwise the result would be 7000.
        assertEquals(4000.0, Double.parseDouble(op.querySingleData("select MoneyValue from runinfo.dbo.HrmSalary2030 where monthFlag=5 and userid=10501 and itemCname='应发工资'")), 0.001);
        // 2500 + 300*2 = 3100.
        assertEquals(3100.0, Double.parseDouble(op.querySingleData("select MoneyValue from runinfo.dbo.HrmSalary2030 where monthFlag=5 and userid=10502 and itemCname='应发工资'")), 0.001);
        // Two people times three items of the set give six rows for month 5.
        assertEquals("6", op.querySingleData("select count(*) from runinfo.dbo.HrmSalary2030 where monthFlag=5"));
        // the month sheet is written in GBK, as the sheets opened on the platform are read
        String sheet = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(ms.ExprtToExcel(set, null))), "GBK");
        // The heading joins year, month and set name, here 2030, 5 and the set created above.
        assertTrue(sheet, sheet.contains("<td width='120' nowrap>吴九</td>") && sheet.contains("2030年5月工资标准甲的报表"));
    }

    @Test
    public void aFormulaWithAnOpenBracketIsRefused() {
        try {
            // The opening bracket is never closed, so check throws instead of returning.
            new Formula(null).check("([基本工资]+1");
            fail();
        } catch (Exception e) {
            assertEquals("多一个(号", e.getMessage());
        }
    }

    @Test
    public void aFalseConditionAfterANestedIfTakesTheElseValue() throws Exception {
        // The outer condition 1>2 is false, so the third argument 3 is taken. The nested if, with
        // its own commas, sits in the second argument and must not be split as outer separators.
        assertEquals("3", new Formula(null).replaceAllIF("if{1>2,if{1>0,1,2},3}"));
    }

    @Test
    public void aFormulaNamingNoItemOfItsSetIsAnError() throws Exception {
        Formula f = new Formula(null);
        // getNumCode reads item values for this template and person, so both fields are set before
        // the call.
        f.gzStd = set;
        f.ManID = 10501;
        try {
            // 岗位贴 is not an item of the set (the item is 岗位津贴), so the lookup fails and the
            // message names the table subset_<id>.
            f.getNumCode("[基本工资]+[岗位贴]");
            fail();
        } catch (Exception e) {
            assertEquals("岗位贴在subset_" + set + "中不存在!! ", e.getMessage());
        }
    }

    @Test
    public void aTemplateFormulaThatCannotBeReadIsReportedNotStoredAsZero() throws Exception {
        MyHash s = new MyHash();
        s.set("sysid", "1");
        s.set("parentid", "0");
        s.set("name", "工资标准乙");
        s.set("by1", "0");
        new HRMset(null).addHRMFieldset(s);
        int set2 = HrmVar.getSetIDforSetName(op, "工资标准乙");
        // The formula lacks its closing ], and this set has no 基本工资 item at all.
        new Formula(null).saveFormula(req("objid", item(set2, "应发工资", "money", 4), "parentid", "" + set2, "formula", "[基本工资+1"));
        op.ExecSql(new DBControl(null).getFieldCreateTabSql(set2));
        try {
            // This overload runs one person against one set. The expected message starts with the
            // person's name and ends in <br>, instead of a zero being stored.
            new MonthSalary(null, 2031, 6).initAllMonthSalary(10501, set2);
            fail();
        } catch (Exception e) {
            assertEquals("吴九：表达式中有变量无]结束符<br>", e.getMessage());
        }
    }
}
