/*
 * Checks supplies management on seeded office data. Type and supplier rows are inserted directly,
 * and WzGlOP stores a purchase request's lines under a file key before the document exists. The
 * workflow hook run through exec moves the request from flag 1 to 2 and puts the lines into stock.
 * Issue and repair records are then made against a stock row. A second test checks that two issue
 * lines on one stock row are judged against the stock together.
 */
package com.hr.wzgl;

import static org.junit.Assert.*;

import com.hr.OfficeSeed;
import com.hr.data.Session_Bean;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;

import java.util.List;

import org.junit.Test;

/** Types and suppliers, a purchase request through the workflow hook into stock, issue from stock, repair records. */
public class WzGlTest {

    @Test
    public void requestStockIssueRepair() throws Exception {
        OfficeSeed.ensure();
        BaseDataOP db = new BaseDataOP(null);
        // The top type's codestr starts with bgybsystem, the prefix of the request, stock and
        // repair tables used below.
        db.ExecSql("insert into wztypeinfo(id,parentid,name,codestr,isleaf,tabindex) values('1','-1',?,'bgybsystem_bgyp',0,1)", new String[] {"办公用品"});
        db.ExecSql("insert into wztypeinfo(id,parentid,name,isleaf,tabindex) values('11','1',?,1,1)", new String[] {"打印纸"});
        db.ExecSql("insert into wztypeinfo(id,parentid,name,isleaf,tabindex) values('12','1',?,1,2)", new String[] {"硒鼓"});
        db.ExecSql("insert into wzgysinfo(id,parentid,gysname) values('g1','1',?)", new String[] {"文具公司"});
        db.ExecSql("insert into gyswzinfo(id,gysid,wzid,wzname,priceval,jldw) values('gw1','g1','11',?,20,'包')", new String[] {"A4打印纸"});
        db.ExecSql("insert into gyswzinfo(id,gysid,wzid,wzname,priceval,jldw) values('gw2','g1','12',?,300,'个')", new String[] {"黑色硒鼓"});
        WzGlOP op = new WzGlOP(null);
        assertEquals(2, ((String[][]) op.getGysWzList("").get(1)).length);
        // The type path joins names from the top type down with a backslash.
        assertEquals("办公用品\\打印纸", op.getWzTypeHierarchyInfo("11"));

        // the request's lines, before the document has an id
        HRHttpReq req = new HRHttpReq();
        // Each parameter is an array, and the entries at the same index form one request line.
        req.setParameter("wzid", new String[] {"11", "12"});
        req.setParameter("gyswzid", new String[] {"gw1", "gw2"});
        req.setParameter("gysid", new String[] {"g1", "g1"});
        req.setParameter("wzname", new String[] {"A4打印纸", "黑色硒鼓"});
        req.setParameter("wzpb", new String[] {"", ""});
        req.setParameter("wzxh", new String[] {"A4", "12A"});
        req.setParameter("wzjg", new String[] {"20", "300"});
        req.setParameter("gysname", new String[] {"文具公司", "文具公司"});
        req.setParameter("wzsl", new String[] {"5", "2"});
        req.setParameter("sqitemid", new String[] {"", ""});
        req.setParameter("wzjldw", new String[] {"包", "个"});
        // Lines are kept under workflow 88 and the key md5-req1, which the StartNew call later
        // passes as localfilename to tie them to document 601.
        op.addsqwzList("bgybsystem", 0, 88, "md5-req1", req);
        assertEquals(2, op.getsqwzList("bgybsystem", 0, 88, "md5-req1").length);

        // The wfename variable of workflow 88 names bgybsystem_sgsq, the table where the request's
        // flag is checked below.
        db.ExecSql("insert into WFVars(id,workflowid,type,roleid,varname,varvalue) values(8801,88,1,0,'wfename','bgybsystem_sgsq')");
        Session_Bean bean = new Session_Bean();
        bean.setUserid_Sess(OfficeSeed.zhang);
        bean.setDeptId_Sess(OfficeSeed.dept);
        bean.setCurrentWorkflowID_Sess(88);
        bean.setCurrentListID_Sess(601);
        // StartNew records the request with flag 1; toDeal with wzexectype 1 then sets flag 2.
        bean.setCurrent_Sess("StartNew");
        req = new HRHttpReq();
        req.setParameter("localfilename", "md5-req1");
        req.setParameter("biaoti", "三月办公用品");
        new WzGlOP().exec(bean, req, null);
        assertEquals("1", db.querySingleData("select flag from bgybsystem_sgsq where gwid=601"));
        bean.setCurrent_Sess("toDeal");
        req = new HRHttpReq();
        req.setParameter("wzexectype", "1"); // approved: the lines go into stock
        new WzGlOP().exec(bean, req, null);
        assertEquals("2", db.querySingleData("select flag from bgybsystem_sgsq where gwid=601"));
        // Stock follows the requested quantities: 5 of type 11, and 2 of type 12 for supplier item
        // gw2.
        assertEquals(5, op.getKcCount("bgybsystem", "11", null));
        assertEquals(2, op.getKcCount("bgybsystem", "12", "gw2"));

        // issue 2 packs of paper; asking for more than is left is refused
        String kcid = db.querySingleData("select id from bgybsystem_kc where wzid='11'");
        req = new HRHttpReq();
        req.setParameter("kcwzid", new String[] {kcid});
        req.setParameter("lysl", new String[] {"2"});
        req.setParameter("lyid", new String[] {""});
        req.setParameter("title", "领用");
        req.setParameter("sqr", OfficeSeed.li + "");
        req.setParameter("sqdept", OfficeSeed.dept + "");
        // Issuing 2 from 5 leaves 3; the next attempt asks for 10 and is refused with 库存不足,
        // leaving the count at 3.
        op.fafangdengji("bgybsystem", -1, req);
        assertEquals(3, op.getKcCount("bgybsystem", "11", null));
        req.setParameter("lysl", new String[] {"10"});
        try {
            op.fafangdengji("bgybsystem", -1, req);
            fail("more than in stock");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("库存不足"));
        }
        assertEquals(3, op.getKcCount("bgybsystem", "11", null));

        req = new HRHttpReq();
        req.setParameter("F_bxje", "50");
        req.setParameter("F_bzstr", "卡纸");
        // F_bxje and F_bzstr carry the repair amount and remark for the stock row.
        op.addWxjl("bgybsystem_wxjl", kcid, req);
        List repairs = op.getWxjl("bgybsystem_wxjl", kcid);
        assertEquals(1, repairs.size());
    }

    @Test
    public void twoLinesOfOneStockItemTogetherBeyondStockAreRefused() throws Exception {
        OfficeSeed.ensure();
        BaseDataOP db = new BaseDataOP(null);
        db.ExecSql("insert into bgybsystem_kc(id,wzid,wzname,wpcount) values('kc13','13',?,3)", new String[] {"订书钉"});
        WzGlOP op = new WzGlOP(null);
        HRHttpReq req = new HRHttpReq();
        // Each line asks for 2 and alone fits the stock of 3, but together they ask for 4; the
        // refusal and the unchanged count of 3 show nothing is issued when the sum is too large.
        req.setParameter("kcwzid", new String[] {"kc13", "kc13"});
        req.setParameter("lysl", new String[] {"2", "2"});
        req.setParameter("lyid", new String[] {"", ""});
        req.setParameter("title", "领用");
        req.setParameter("sqr", OfficeSeed.li + "");
        req.setParameter("sqdept", OfficeSeed.dept + "");
        try {
            op.fafangdengji("bgybsystem", -1, req);
            fail("4 issued from a stock of 3");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("库存不足"));
        }
        assertEquals(3, op.getKcCount("bgybsystem", "13", null));
    }
}
