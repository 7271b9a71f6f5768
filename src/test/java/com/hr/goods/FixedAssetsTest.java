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

/** F6: asset categories, fixed assets with their keeper log, the .xls upload template, and goods lending. */
public class FixedAssetsTest {

    @Test
    public void categoriesAssetsTemplate() throws Exception {
        OfficeSeed.ensure();
        LXNodeLeaf lx = new LXNodeLeaf(null, 2, OfficeSeed.zhang);
        HRHttpReq req = new HRHttpReq();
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
        String[][] leafs = lx.getLeafs(Integer.parseInt(nodes[0][0]));
        assertEquals("打印机", leafs[1][1]);

        GDZCOP zc = new GDZCOP(null, OfficeSeed.zhang);
        req = new HRHttpReq();
        req.setParameter("superid", "0");
        req.setParameter("objid", new String[] {"0", "0"});
        req.setParameter("dbfields", "zcbmId,zcType,zcbh,zrr,zrdw");
        req.setParameter("zcbmId", new String[] {leafs[0][0], leafs[1][0]});
        req.setParameter("zcType", new String[] {"台式机", "激光"});
        req.setParameter("zcbh", new String[] {"", "ZC-2"});
        req.setParameter("zrr", new String[] {OfficeSeed.zhang + "", OfficeSeed.zhang + ""});
        req.setParameter("zrdw", new String[] {OfficeSeed.dept + "", OfficeSeed.dept + ""});
        req.setParameter("bmtypecode", new String[] {"A", "A"});
        req.setParameter("bmcode", new String[] {"01", "02"});
        zc.execAction(req);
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
        zc.addZCModifyLog(req);
        assertEquals(0, zc.getZCZZRLogList(objid).length);
        req.setParameter("zrdw", OfficeSeed.dept + "");
        req.setParameter("zrrdesc", "调岗");
        zc.addZCModifyLog(req);
        assertEquals(1, zc.getZCZZRLogList(objid).length);
        assertEquals(String.valueOf(OfficeSeed.li), zc.getGDZCInfo(objid).get("zrr"));

        File dir = new File("target/gdzc");
        dir.mkdirs();
        File templ = new File(dir, "资产清单.xls");
        Files.copy(new File(OaServer.WEBAPP, "RunGdzc/资产清单.xls").toPath(), templ.toPath(), StandardCopyOption.REPLACE_EXISTING);
        new GDZCUpTempl(null).downLoadUpExcelTempl(templ.getPath());
        HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(new File(dir, "temp.xls"))).getSheet("datalist");
        assertEquals("家具", sheet.getRow(0).getCell(2).getRichStringCellValue().getString());
        assertEquals("打印机", sheet.getRow(1).getCell(2).getRichStringCellValue().getString());
    }
}
