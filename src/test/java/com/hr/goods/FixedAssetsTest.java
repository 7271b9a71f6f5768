/*
 * Drives the office-asset page beans over data seeded by OfficeSeed.ensure. LXNodeLeaf builds
 * asset categories (nodes) with leaf items. GDZCOP stores fixed assets against those leafs and
 * logs changes of keeper, and GDZCUpTempl fills the upload template's datalist sheet. ThreeOP adds
 * goods types, and GoodsManager lends, returns and books goods. Requests are HRHttpReq objects
 * filled like submitted forms: dbfields names the columns, and each column parameter holds one
 * value per objid entry. The database is shared, so later steps find earlier records by id or by
 * name.
 */
package com.hr.goods;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.OfficeSeed;
import com.hr.util.HRHttpReq;
import com.hr.util.MyHash;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/** Asset categories, fixed assets with their keeper log, the .xls upload template, and goods lending. */
public class FixedAssetsTest {

    @Test
    public void categoriesAssetsTemplate() throws Exception {
        OfficeSeed.ensure();
        LXNodeLeaf lx = new LXNodeLeaf(null, 2, OfficeSeed.zhang);
        HRHttpReq req = new HRHttpReq();
        // Two objid entries of "0" pair with the two nodename values, giving two new nodes, as the
        // count below shows.
        req.setParameter("objid", new String[] {"0", "0"});
        req.setParameter("dbfields", "nodename");
        req.setParameter("nodename", new String[] {"办公设备", "家具"});
        lx.execAction(req);
        String[][] nodes = lx.getNodes(-1);
        assertEquals(2, nodes.length);
        req = new HRHttpReq();
        req.setParameter("nodeId", nodes[0][0]);
        req.setParameter("objid", new String[] {"0", "0"});
        req.setParameter("dbfields", "leafname,price");
        req.setParameter("leafname", new String[] {"电脑", "打印机"});
        req.setParameter("price", new String[] {"5000", "1200"});
        lx.execAction(req);
        // Each leaf row holds the id in column 0 and the name in column 1. Rows come back in input
        // order, so row 1 is 打印机.
        String[][] leafs = lx.getLeafs(Integer.parseInt(nodes[0][0]));
        assertEquals("打印机", leafs[1][1]);

        GDZCOP zc = new GDZCOP(null, OfficeSeed.zhang);
        req = new HRHttpReq();
        req.setParameter("superid", "0");
        req.setParameter("objid", new String[] {"0", "0"});
        req.setParameter("dbfields", "zcbmId,zcType,zcbh,zrr,zrdw");
        req.setParameter("zcbmId", new String[] {leafs[0][0], leafs[1][0]});
        req.setParameter("zcType", new String[] {"台式机", "激光"});
        // The first asset has no number (zcbh), while its type code A and code 01 are given. The
        // generated number begins with A01, as asserted below.
        req.setParameter("zcbh", new String[] {"", "ZC-2"});
        req.setParameter("zrr", new String[] {OfficeSeed.zhang + "", OfficeSeed.zhang + ""});
        req.setParameter("zrdw", new String[] {OfficeSeed.dept + "", OfficeSeed.dept + ""});
        req.setParameter("bmtypecode", new String[] {"A", "A"});
        req.setParameter("bmcode", new String[] {"01", "02"});
        zc.execAction(req);
        // The argument matches the superid the assets were saved under; the asset saved with
        // superid 1 is later read with getGDZCFFInfos(1).
        java.util.List list = zc.getGDZCFFInfos(0);
        assertEquals(2, list.size());
        MyHash first = (MyHash) list.get(0);
        assertEquals("电脑", first.getIgnoreCase("zcbmId_name"));
        assertTrue(first.get("zcbh").startsWith("A01")); // a number is made when none is given
        int objid = first.get("id", 0);

        // a new keeper is logged; a keeper without a department is not taken
        req = new HRHttpReq();
        req.setParameter("objid", objid + "");
        req.setParameter("zrr", OfficeSeed.li + "");
        // A keeper without a department (zrdw) is not logged, so the log for this asset is still
        // empty.
        zc.addZCModifyLog(req);
        assertEquals(0, zc.getZCZZRLogList(objid).length);
        req.setParameter("zrdw", OfficeSeed.dept + "");
        req.setParameter("zrrdesc", "调岗");
        // With a department and a reason added, one log entry is written and the asset's keeper
        // (zrr) becomes li.
        zc.addZCModifyLog(req);
        assertEquals(1, zc.getZCZZRLogList(objid).length);
        assertEquals(String.valueOf(OfficeSeed.li), zc.getGDZCInfo(objid).get("zrr"));
        // an asset without a keeper takes the one given
        req = new HRHttpReq();
        // This asset is saved with no zrr or zrdw field at all.
        req.setParameter("superid", "1");
        req.setParameter("objid", "0");
        req.setParameter("dbfields", "zcbmId,zcbh");
        req.setParameter("zcbmId", leafs[0][0]);
        req.setParameter("zcbh", "ZC-3");
        zc.execAction(req);
        int bare = ((MyHash) zc.getGDZCFFInfos(1).get(0)).get("id", 0);
        // The same request is reused, so superid, dbfields, zcbmId and zcbh stay set next to the
        // new objid and keeper fields.
        req.setParameter("objid", bare + "");
        req.setParameter("zrr", OfficeSeed.li + "");
        req.setParameter("zrdw", OfficeSeed.dept + "");
        zc.addZCModifyLog(req);
        assertEquals(String.valueOf(OfficeSeed.li), zc.getGDZCInfo(bare).get("zrr"));

        File dir = new File("target/gdzc");
        dir.mkdirs();
        File templ = new File(dir, "资产清单.xls");
        // The template is copied from the webapp into target/gdzc because downLoadUpExcelTempl
        // writes temp.xls next to the template path it is given, and temp.xls is read from that
        // folder.
        Files.copy(new File(OaServer.WEBAPP, "RunGdzc/资产清单.xls").toPath(), templ.toPath(), StandardCopyOption.REPLACE_EXISTING);
        new GDZCUpTempl(null).downLoadUpExcelTempl(templ.getPath());
        HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(new File(dir, "temp.xls"))).getSheet("datalist");
        // In column 2 of the datalist sheet, row 0 holds 家具 and row 1 holds 打印机.
        assertEquals("家具", sheet.getRow(0).getCell(2).getRichStringCellValue().getString());
        assertEquals("打印机", sheet.getRow(1).getCell(2).getRichStringCellValue().getString());
    }

    @Test
    public void aDepartmentWithoutAPersonNamesNoKeeper() throws Exception {
        OfficeSeed.ensure();
        // With an empty person name, the person id comes back as "-1" while the department id is
        // still found from its name. With 李四, the id of li is returned.
        assertArrayEquals(new String[] {"-1", OfficeSeed.dept + ""}, GDZCOP.getGDZCZrr(OfficeSeed.zhang, "", "办公室"));
        assertArrayEquals(new String[] {OfficeSeed.li + "", OfficeSeed.dept + ""}, GDZCOP.getGDZCZrr(OfficeSeed.zhang, "李四", "办公室"));
    }

    @Test
    public void goodsTypesShowInTheTree() throws Exception {
        OfficeSeed.ensure();
        // The new type 文具 is given -1 as its first value, and getXML("-1", ...) below lists it.
        new ThreeOP(null).addInfo(1, new String[] {"-1", "文具", "", OfficeSeed.dept + "", OfficeSeed.zhang + "", "1", "0"});
        ThreeOP tree = new ThreeOP(null);
        tree.setDeptId(OfficeSeed.dept);
        assertTrue(tree.getXML("-1", "物品").contains("Name='文具'"));
    }

    @Test
    public void goodsAreLentReturnedAndBooked() throws Exception {
        OfficeSeed.ensure();
        new ThreeOP(null).addInfo(1, new String[] {"-1", "图书", "", OfficeSeed.dept + "", OfficeSeed.zhang + "", "1", "0"});
        GoodsManager gm = new GoodsManager(null);
        // The type is found by name. Each type's goods live in a table named p_GoodsManager_
        // followed by that type id.
        String type = gm.querySingleData("select id from runinfo.dbo.p_goodsType where name='图书'");
        gm.setF_typeId(type);
        gm.addGoodsInfo(OfficeSeed.dept, OfficeSeed.zhang, type, "goodsname,goodscount", new String[] {"公文写作", "2"});
        gm.addGoodsInfo(OfficeSeed.dept, OfficeSeed.zhang, type, "goodsname,goodscount", new String[] {"档案管理", "1"});
        String book = gm.querySingleData("select id from runinfo.dbo.p_GoodsManager_" + type + " where goodsname='公文写作'");
        // 李四 borrows two copies, 张三 registers it
        String ids = gm.addLenInfo(new String[] {OfficeSeed.li + "-" + OfficeSeed.dept, "办公室:李四", OfficeSeed.zhang + "-张三", book + "$#@公文写作$#@学习$#@", "2"});
        assertEquals(2, ids.split(",").length);
        assertEquals("李四", gm.getGoodslendInfo(book, "")[0][3]);
        String list = gm.getGoodsList(1, OfficeSeed.dept, OfficeSeed.zhang, 10, type, "");
        assertTrue(list.contains("总共有2条物品信息") && list.contains("借出登记"));
        // one copy comes back: it moves to this year's lending record
        gm.backGoods(ids.split(",")[0]);
        assertEquals(1, gm.getGoodslendInfo(book, "").length);
        assertEquals(1, gm.getGoodslendJiLu(book, "1", "3", "", 10, 1).length);
        // bookings of the second title
        String other = gm.querySingleData("select id from runinfo.dbo.p_GoodsManager_" + type + " where goodsname='档案管理'");
        // In the booking rows, column 6 holds the booking id used for update and delete, and
        // column 0 holds the value that updateBookInfo sets to "3".
        gm.addBookInfo(new String[] {other, "1", OfficeSeed.dept + "", OfficeSeed.li + "", "2030-05-06", "09:00", "查阅", ""});
        String[][] booked = gm.getBookInfo(other, "");
        gm.updateBookInfo(booked[0][6], "3");
        assertEquals("3", gm.getBookInfo(other, "")[0][0]);
        gm.delBookInfo(booked[0][6]);
        assertEquals(0, gm.getBookInfo(other, "").length);
    }
}
