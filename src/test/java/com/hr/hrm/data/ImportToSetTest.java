/*
 * Writes a small .xls of staff number, ID number and education into the import folder, runs
 * ImportToSet over it with two target fields, and checks the stored values before and after
 * restore. Class setup creates the schema only when hrmfieldset or subset_1 is absent. It then
 * adds staff 10601 and 10602, each with a basic-set record. The sheet's third data row, 99999, has
 * no staff behind it.
 */
package com.hr.hrm.data;

import static org.junit.Assert.*;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.hrm.DBControl;
import com.hr.hrm.InitResource;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.d;

/** Staff records of the basic set updated from an .xls, matched by staff number; restore undoes it. */
public class ImportToSetTest {
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        if (!op.ifExistsTab("hrmfieldset", "runinfo")) new InitResource(null).createResource(OaServer.WEBAPP.getAbsolutePath());
        if (!op.ifExistsTab("subset_1", "runinfo")) op.ExecSql(new DBControl(null).getFieldCreateTabSql(1));
        // The wsda_gpk row for target/hrm-gpk is inserted only when this call returns "/";
        // otherwise the existing setting is kept.
        if (d.getGpkSavePath(op).equals("/"))
            op.ExecSql("insert into runoffice.dbo.wsda_gpk(path,flag,tabindex,mmgz) values(?,'Y',1,0)", new String[] {new File("target/hrm-gpk").getAbsolutePath()});
        for (String u : new String[] {"10601", "10602"}) {
            op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(?,?,?,1)", new String[] {u, "员工" + u, "e" + u});
            // varchar_field_1_1 also gets the user id, giving the sheet's staff numbers 10601 and
            // 10602 a record to be matched against.
            op.ExecSql("insert into runinfo.dbo.subset_1(id,deptid,userid,varchar_field_1_1) values(?,1,?,?)", new String[] {u, u, u});
        }
    }

    @Test
    public void sheetUpdatesTheSetAndRestoreUndoesIt() throws Exception {
        String name = "import-test.xls";
        // insertToSet receives only the bare name through ExcelHidden, so the sheet must sit at
        // the path this same method builds from it. Its folder may not exist yet.
        File xls = new File(ImportToSet.getExcelFullPathByName(name, op));
        xls.getParentFile().mkdirs();
        WritableWorkbook wb = Workbook.createWorkbook(xls);
        WritableSheet sh = wb.createSheet("人员", 0);
        String[][] rows = {{"员工编号", "身份证号", "学历"}, {"10601", "110101199001011234", "本科"}, {"10602", "120101198505052345", "大专"},
            {"99999", "130101197001010000", "本科"}};
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < 3; c++) sh.addCell(new Label(c, r, rows[r][c]));
        wb.write();
        wb.close();

        ImportToSet imp = new ImportToSet(null, 1);
        // 学历 is the third heading, which is index 2 when counting from zero.
        assertEquals("2", imp.getExcelFieldList(xls.getPath()).get("学历", ""));
        HRHttpReq req = new HRHttpReq();
        req.setParameter("ExcelHidden", name);
        // The field order follows the sheet columns after the staff number: ID number into
        // varchar_field_1_2, education into varchar_field_1_3.
        req.setParameter("selectfield", new String[] {"varchar_field_1_2", "varchar_field_1_3"});
        imp.insertToSet(req);

        assertEquals("110101199001011234", op.querySingleData("select varchar_field_1_2 from runinfo.dbo.subset_1 where userid=10601"));
        // 学历 is a coded field: the sheet's name is stored as its code
        assertEquals("XL02", op.querySingleData("select varchar_field_1_3 from runinfo.dbo.subset_1 where userid=10602"));
        // the staff number no one has is skipped
        assertNull(op.querySingleData("select userid from runinfo.dbo.subset_1 where varchar_field_1_2='130101197001010000'"));

        // restore runs on the same instance that did the import.
        imp.restore();
        // isnull turns a null field into '', so the check passes whether the value was cleared to
        // null or to an empty string.
        assertEquals("", op.querySingleData("select isnull(varchar_field_1_2,'') from runinfo.dbo.subset_1 where userid=10601"));
    }
}
