/*
 * Exercises the car-dispatch module against a seeded office database. Cars and drivers are added
 * through CarManager and DriverManager, requests are filed, dispatched, refused and described
 * through Manager, and results are read back with SQL on the runcar tables. The last test drives
 * WFCarSaveData through a workflow session bean: first with the StartNew step, which creates a
 * CarReqInfo row, then with toDeal, which dispatches it. Each test calls OfficeSeed.ensure()
 * first, and each request uses its own purpose text so that the lookups by purpose find only that
 * test's row.
 */
package com.hr.car;

import static org.junit.Assert.*;

import com.hr.OfficeSeed;
import com.hr.data.Session_Bean;
import com.hr.util.HRHttpReq;
import com.hr.util.Md5;

import org.junit.Test;

/** Cars and drivers, the car list, requests, audit, dispatch, statistics, and the car-request workflow hook. */
public class CarTest {

    @Test
    public void requestAuditDispatchAndCount() throws Exception {
        OfficeSeed.ensure();
        CarManager cars = new CarManager(null);
        // The car number in the second slot is the value the lookup by CarNum reads back below;
        // the empty trailing slots pad the array to the length addCar takes.
        cars.addCar(new String[] {"桑塔纳", "京A10001", "张三", "2020-01-01", "5", "黑", "1", "", "", "", "", "", "", ""});
        cars.addCar(new String[] {"帕萨特", "京A10002", "李四", "2021-01-01", "5", "白", "1", "", "", "", "", "", "", ""});
        DriverManager drivers = new DriverManager(null);
        drivers.addDriver(new String[] {"王师傅", "男", "40", "A", "北京", "1", "", "", "", "", "", ""});
        drivers.addDriver(new String[] {"赵师傅", "男", "45", "B", "北京", "1", "", "", "", "", "", ""});
        String car1 = cars.querySingleData("select id from runcar.dbo.p_CarMessage where CarNum='京A10001'");
        String drv1 = cars.querySingleData("select id from runcar.dbo.p_DriverMessage where name='王师傅'");
        // A count of 2 assumes no other test adds rows to p_CarMessage.
        assertEquals("2", cars.querySingleData("select count(*) from runcar.dbo.p_CarMessage"));
        // the first car list on a fresh install (page 0 is read as page 1)
        String list = cars.getCarList(0);
        assertTrue(list, list.contains("总共有2条车辆信息") && list.contains("京A10002") && list.contains("空闲"));
        Manager m = new Manager(null);
        // The month pattern ends in a dash, so appending "01" gives the first day of the current
        // month; the times below are appended to it.
        String day = Md5.date("yyyy-MM-") + "01";
        String z = String.valueOf(OfficeSeed.zhang);
        // Mode "1" files a new request for OfficeSeed.zhang. The two leading "0" slots are the
        // ones that carry the car and driver ids in the dispatch call below.
        m.addManagerMsg(new String[] {"0", "0", z, day + " 09:00", day + " 12:00", "接待"}, "1", "", OfficeSeed.zhang);
        m.addManagerMsg(new String[] {"0", "0", z, day + " 14:00", day + " 18:00", "送文件"}, "1", "", OfficeSeed.zhang);
        String r1 = m.querySingleData("select id from runcar.dbo.p_CarManager_list where purpose='接待'");
        String r2 = m.querySingleData("select id from runcar.dbo.p_CarManager_list where purpose='送文件'");
        // dispatch car and driver to the first request (approves it), refuse the second
        m.addManagerMsg(new String[] {car1, drv1, "同意", ""}, "2", "list-" + r1, OfficeSeed.li);
        // AuditCar with "1" refuses the request, which leaves auditstate 1.
        m.AuditCar(new String[] {r2}, "1", OfficeSeed.li);
        assertEquals("2", m.querySingleData("select auditstate from runcar.dbo.p_CarManager_list where id=" + r1));
        assertEquals("1", m.querySingleData("select auditstate from runcar.dbo.p_CarManager_list where id=" + r2));
        // The trip description is keyed like the dispatch; its "40" is the value the usage
        // statistics must then contain.
        m.addDescrption("list-" + r1, new String[] {"市内", "3", "40", "5", "", day + " 09:00", day + " 12:00", drv1});
        String count = m.getUseCarTongji("12", "3", "0", "0");
        assertTrue(count, count.contains("40"));
        assertTrue(m.getConfigVal("globalConfig/sealWsdl", null, m).startsWith("http://127.0.0.1"));
    }

    @Test
    public void manualAssignmentApprovesTheRequest() throws Exception {
        OfficeSeed.ensure();
        Manager m = new Manager(null);
        String day = Md5.date("yyyy-MM-") + "02";
        m.addManagerMsg(new String[] {"0", "0", String.valueOf(OfficeSeed.zhang), day + " 09:00", day + " 10:00", "手动安排"}, "1", "", OfficeSeed.zhang);
        String r = m.querySingleData("select id from runcar.dbo.p_CarManager_list where purpose='手动安排'");
        // Mode "3" assigns car and driver ids given directly, and, like mode "2", moves the
        // request to auditstate 2.
        m.addManagerMsg(new String[] {"1", "1", "", ""}, "3", "list-" + r, OfficeSeed.li);
        assertEquals("2", m.querySingleData("select auditstate from runcar.dbo.p_CarManager_list where id=" + r));
    }

    @Test
    public void purposeInTheUsersOwnListIsShownAsText() throws Exception {
        OfficeSeed.ensure();
        Manager m = new Manager(null);
        String day = Md5.date("yyyy-MM-") + "03";
        // The purpose carries HTML tags so that the personal list can be checked for escaping: the
        // assertion expects the tags as entities, not as markup.
        m.addManagerMsg(new String[] {"0", "0", String.valueOf(OfficeSeed.li), day + " 09:00", day + " 10:00", "送<b>急件</b>"}, "1", "", OfficeSeed.li);
        String list = m.getPersonRequestCar(1, OfficeSeed.li);
        assertTrue(list, list.contains("送&lt;b&gt;急件&lt;/b&gt;"));
    }

    @Test
    public void carRequestWorkflowHook() throws Exception {
        OfficeSeed.ensure();
        CarManager op = new CarManager(null);
        // Workflow variable wfename is stored for workflow 77, the same id the session bean is
        // given below.
        op.ExecSql("insert into WFVars(id,workflowid,type,roleid,varname,varvalue) values(7701,77,1,0,'wfename','carsystem_ycsq')");
        Session_Bean bean = new Session_Bean();
        bean.setUserid_Sess(OfficeSeed.zhang);
        bean.setDeptId_Sess(OfficeSeed.dept);
        bean.setCurrentWorkflowID_Sess(77);
        bean.setCurrentListID_Sess(501);
        // In the StartNew step the hook writes a CarReqInfo row from biaoti, startdate and
        // enddate.
        bean.setCurrent_Sess("StartNew");
        HRHttpReq req = new HRHttpReq();
        req.setParameter("biaoti", "去机场");
        req.setParameter("startdate", "2030-05-01");
        req.setParameter("enddate", "2030-05-01");
        new WFCarSaveData().exec(bean, req, null);
        String reqId = op.querySingleData("select id from CarReqInfo where biaoti='去机场'");
        assertNotNull(reqId);

        // dispatching without a car is refused
        bean.setCurrent_Sess("toDeal");
        req = new HRHttpReq();
        // carexectype "1" with no usecarid parameter must make exec throw.
        req.setParameter("carexectype", "1");
        try {
            new WFCarSaveData().exec(bean, req, null);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("没有指定车辆"));
        }
        // Two cars and two drivers give two CarUseInfo rows for the request, and its flag becomes
        // 2.
        req.setParameter("usecarid", new String[] {"1", "2"});
        req.setParameter("usejsyid", new String[] {"1", "2"});
        new WFCarSaveData().exec(bean, req, null);
        assertEquals("2", op.querySingleData("select flag from CarReqInfo where id=" + reqId));
        assertEquals(2, op.queryRowAndCol("select id from CarUseInfo where reqId=" + reqId).length);
    }
}
