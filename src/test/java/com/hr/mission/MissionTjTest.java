package com.hr.mission;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.Md5;

/** D13: the task statistics of a mission type filter by the fields its view design (DESIGNUSEFIELDS) shows. */
public class MissionTjTest {
    static BaseDataOP op;
    static String nd = Md5.date("yyyy");

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        Mission m = new Mission(null);
        m.createTab();
        m.createMissionAdviceYearTable(Integer.parseInt(nd));
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,id,name,tabindex) values(1,7301,'办公室',2)");
        String ins = "insert into MISSIONTASK(supertask,id,taskname,mtype,userid,nd,principaldept,enddate,by4) values(0,?,?,1,1,'" + nd + "',?,?,'')";
        op.ExecSql(ins, new String[] {"7311", "修订制度", "1", nd + "-03-01"});
        op.ExecSql(ins, new String[] {"7312", "编制预算", "7301", nd + "-06-30"});
        op.ExecSql(ins, new String[] {"7313", "年度总结", "7301", nd + "-12-31"});
        // view design of type 1: responsible unit and deadline are result columns
        String design = "insert into RunInfo.dbo.DESIGNUSEFIELDS(SYSID,ENAME,CNAME,SEARCHSHOW,RESULTSHOW,COLWIDTH,TABINDEX) values(1,?,?,1,?,'',?)";
        op.ExecSql(design, new String[] {"zrrstr", "责任单位", "1", "1"});
        op.ExecSql(design, new String[] {"enddate", "完成时限", "1", "2"});
        op.ExecSql(design, new String[] {"taskname", "任务名称", "0", "3"});
    }

    static String[][] tj(String... params) {
        HRHttpReq req = new HRHttpReq();
        req.setParameter("StartYear", nd);
        req.setParameter("missiontype", "1");
        for (int i = 0; i < params.length; i += 2) req.setParameter(params[i], params[i + 1]);
        return Mission.getTaskTjInfo(op, req);
    }

    @Test
    public void designedFieldsFilterTheTasks() {
        assertEquals(3, tj().length);
        String[][] dept = tj("zrrstr_1", "7301");
        assertEquals(2, dept.length);
        assertEquals("办公室", dept[0][3]);
        String[][] firstHalf = tj("startdate_1", nd + "-01-01", "enddate_1", nd + "-06-30");
        assertEquals(2, firstHalf.length);
        // taskname is not a result column in the design, so its filter is not applied
        assertEquals(3, tj("taskname_1", "预算").length);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aColumnThatIsNoNameIsRefused() {
        tj("attributes_1", "by4;drop");
    }
}
