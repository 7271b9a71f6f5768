/*
 * Tests office-goods requisitions and their stock. apply posts an add form for goods lines under
 * workflow 9, and the test then sets the yearly gwfj row's listid, binding the lines to a document
 * id. M902 run with that gwID takes the counts from stock, and M903 removes the lines without
 * touching stock. getKcs gives the remaining stock per goods id as its total minus the counts
 * taken against that id, e.g. 10 − 4 = 6 for goods 12. The last test shows that once one goods
 * entry runs out, approval takes from another entry of the same name and model.
 */
package com.hr.goods;

import static org.junit.Assert.*;

import com.hr.OfficeSeed;
import com.hr.message.M902;
import com.hr.message.M903;
import com.hr.message.MsgParmBean;
import com.hr.util.HRHttpReq;
import com.hr.util.Md5;

import org.junit.Test;

/** A requisition's lines, approval (M902) taking them from stock, cancel (M903) giving them back. */
public class OfficeGoodsDispenseTest {

    /**
     * zwname is later matched as the gwfj row's timeflag. objid and totalNumber pair goods ids
     * with requested counts, while unitPrice and goodsflag are fixed for two lines.
     */
    private static String apply(OfficeGoodsDispense op, String zw, String[] goods, String[] counts) throws Exception {
        HRHttpReq req = new HRHttpReq();
        req.setParameter("fid", "add");
        req.setParameter("workflowid", "9");
        req.setParameter("zwname", zw);
        req.setParameter("rowcheck", new String[] {"1"});
        req.setParameter("objid", goods);
        req.setParameter("totalNumber", counts);
        req.setParameter("unitPrice", new String[] {"2.5", "8"});
        req.setParameter("goodsflag", new String[] {"0", "0"});
        assertTrue(op.exec(req, OfficeSeed.zhang));
        return zw;
    }

    /**
     * Message parameters are strings. workflowID 9 matches the workflowid posted in apply, and
     * gwID must match the listid bound to the requisition.
     */
    private static MsgParmBean action(int gwid) {
        MsgParmBean b = new MsgParmBean();
        b.set("gwID", String.valueOf(gwid));
        b.set("workflowID", "9");
        return b;
    }

    @Test
    public void applyApproveAndCancel() throws Exception {
        OfficeSeed.ensure();
        OfficeGoodsDispense op = new OfficeGoodsDispense(null);
        // Stock is 10 pens (goods 1) and 5 notebooks (goods 2).
        op.ExecSql("insert into runinfo.dbo.office_goodstype(id,superid,name,tabindex) values(1,0,?,1)", new String[] {"文具"});
        op.ExecSql("insert into runinfo.dbo.office_goodslist(id,typeid,name,modelname,totalnumber,unitPrice,scope,tabindex) values(1,1,?,?,10,2.5,1,1)",
            new String[] {"签字笔", "0.5mm"});
        op.ExecSql("insert into runinfo.dbo.office_goodslist(id,typeid,name,modelname,totalnumber,unitPrice,scope,tabindex) values(2,1,?,?,5,8,1,2)",
            new String[] {"笔记本", "A5"});
        String[] goods = {"1", "2"};

        apply(op, "zw-goods-1", goods, new String[] {"3", "2"});
        // the saved document binds the requisition to its document id (gwfj row of the year)
        op.ExecSql("update gwfj_" + Md5.date("yyyy") + " set listid=101 where timeflag='zw-goods-1'");
        HRHttpReq req = new HRHttpReq();
        req.setParameter("gwid", "101");
        assertEquals(2, op.getGoodDispenseList(req).length);
        new M902().exec(action(101));
        // Approving the request for 3 and 2 leaves 10 − 3 = 7 and 5 − 2 = 3.
        assertEquals(7, op.getKcs("1"));
        assertEquals(3, op.getKcs("2"));

        apply(op, "zw-goods-2", goods, new String[] {"4", "1"});
        op.ExecSql("update gwfj_" + Md5.date("yyyy") + " set listid=102 where timeflag='zw-goods-2'");
        req.setParameter("gwid", "102");
        assertEquals(2, op.getGoodDispenseList(req).length);
        // Cancelling the request for 4 and 1 deletes both lines; no stock was taken, so goods 1
        // stays at 7.
        new M903().exec(action(102));
        assertEquals(0, op.getGoodDispenseList(req).length);
        assertEquals(7, op.getKcs("1"));

        try {
            // gwID 0 is refused with a RuntimeException whose message includes gwID=0.
            new M902().exec(action(0));
            fail("an action without document id is refused");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("gwID=0"));
        }
    }

    @Test
    public void stockCountsOnlyItsOwnType() throws Exception {
        OfficeSeed.ensure();
        OfficeGoodsDispense op = new OfficeGoodsDispense(null);
        // These ids and type ids differ from the other tests' rows in the shared database. Goods
        // 11 has no dispense row and keeps its full 10.
        op.ExecSql("insert into runinfo.dbo.office_goodslist(id,typeid,name,modelname,totalnumber,unitPrice,scope,tabindex) values(11,21,?,?,10,1,1,1)", new String[] {"订书机", "A4"});
        op.ExecSql("insert into runinfo.dbo.office_goodslist(id,typeid,name,modelname,totalnumber,unitPrice,scope,tabindex) values(12,22,?,?,10,1,1,1)", new String[] {"复印纸", "A4"});
        op.ExecSql("insert into runinfo.dbo.office_dispense(id,goodsid,receivecount,flag) values(901,12,4,1)");
        assertEquals(10, op.getKcs("11"));
        assertEquals(6, op.getKcs("12"));
    }

    @Test
    public void approvingTwoRequestsTakesFromTheNextGoodsOfTheModel() throws Exception {
        OfficeSeed.ensure();
        OfficeGoodsDispense op = new OfficeGoodsDispense(null);
        // Two goods entries share the name 档案盒 and model B5, with 3 each and tabindex 1 and 2.
        // Both pending rows request 3 from goods 13.
        op.ExecSql("insert into runinfo.dbo.office_goodslist(id,typeid,name,modelname,totalnumber,unitPrice,scope,tabindex) values(13,23,?,?,3,1,1,1)", new String[] {"档案盒", "B5"});
        op.ExecSql("insert into runinfo.dbo.office_goodslist(id,typeid,name,modelname,totalnumber,unitPrice,scope,tabindex) values(14,23,?,?,3,1,1,2)", new String[] {"档案盒", "B5"});
        op.ExecSql("insert into runinfo.dbo.office_dispense(id,goodsid,receivecount,flag) values(902,13,3,0)");
        op.ExecSql("insert into runinfo.dbo.office_dispense(id,goodsid,receivecount,flag) values(903,13,3,0)");
        HRHttpReq req = new HRHttpReq();
        req.setParameter("fid", "okpass");
        req.setParameter("rowcheck", new String[] {"902", "903"});
        assertTrue(op.exec(req, OfficeSeed.zhang));
        // The first approved row uses all 3 of goods 13; the second finds it empty and takes 3
        // from goods 14, so each sum is 3.
        assertEquals("3", op.querySingleData("select sum(receivecount) from runinfo.dbo.office_dispense where goodsid=13 and flag=1"));
        assertEquals("3", op.querySingleData("select sum(receivecount) from runinfo.dbo.office_dispense where goodsid=14 and flag=1"));
    }
}
