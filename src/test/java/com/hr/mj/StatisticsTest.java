/*
 * Covers the statistics beans (documents and their page counts, missions, system use, login log
 * backup, history query) and the monthly data-centre XML export, all reading one fixture built in
 * start(). start() creates the 2024 year tables for documents, browse snapshots, process steps and
 * mission advice plus the syslog table, adds departments 7701 and 7702 and user 10071, then
 * inserts documents of workflows 1 and 2 through gw() and their form values through shot().
 * Several tests add rows of their own, so expected counts assume the fixture plus those additions.
 */
package com.hr.mj;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.mission.Mission;
import com.hr.oa.FormatGWFileInfo;
import com.hr.oa.SaveFormData;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.Md5;
import com.hr.util.MyHash;

/** The statistics beans (documents and their pages, missions, system use, log backup, history query) and the data-centre export. */
public class StatisticsTest {
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        new OaServer.Client().login("su", "su");
        op = new BaseDataOP(null);
        SaveFormData save = new SaveFormData(null);
        save.CreateTab("GWLIST2024", "GWLIST");
        save.CreateTab("GWBROWSESHOT_2024", "SNAPSHOT");
        save.CreateTab("GWPROCESS_2_2024", "PROCESS");
        new Mission(null).createMissionAdviceYearTable(2024);
        new FormatGWFileInfo();
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,id,name,tabindex) values(1,7701,'办公室',1)");
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,id,name,tabindex) values(1,7702,'法规科',2)");
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,privatekey,dept_id,tabindex) values(10071,'张明','zhangming','x',7701,1)");
        // Status 6 documents get a completion date in the export; status 1 ones, like 5102 and
        // 5202, are still under way.
        gw("gwlist", "1", "5101", "2024年03月04日09时00分", "2024年03月06日10时00分", "关于春季防火的通知", "6", "");
        gw("gwlist", "1", "5102", "2024年03月11日09时00分", "2024年03月11日09时00分", "关于植树的通知", "1", "");
        gw("gwlist", "1", "5103", "2024年05月04日09时00分", "2024年05月04日09时00分", "五月的发文", "6", "");
        // 5104 sits in the 2024 year table rather than gwlist, yet the March export still includes
        // it.
        gw("gwlist2024", "1", "5104", "2024年03月01日09时00分", "2024年03月02日09时00分", "已归入年表的发文", "6", "");
        // The handler list names both departments and the user; the export shows 法规科 as the
        // assisting department of 5201.
        gw("gwlist", "2", "5201", "2024年03月05日09时00分", "2024年03月20日10时00分", "省厅关于环评的函", "6", "7701,7702,10071");
        gw("gwlist", "2", "5202", "2024年03月06日09时00分", "2024年03月06日09时00分", "市局关于监测的函", "1", "");
        shot(1, 5101, "nigaodanwei_selfdept=办公室", "nigaoren_self=张明", "tab_fawen_huanji=特急", "tab_fawen_wenzhong=通知", "tab_fawen_zihao=环办", "niandu_year=2024", "fawen_bianhao=3");
        shot(2, 5201, "laiwen_date=2024-03-05", "deallimit=2024-03-15", "laiwenzihao=环函〔2024〕8号", "laiwendanwei=省厅", "bh=12");
        shot(2, 5202, "deallimit=2024-03-12", "laiwendanwei=市局");
        // This process value 7701 is what makes 办公室 the leading department of 5201 in the export.
        op.ExecSql("insert into GWPROCESS_2_2024(workflowid,listid,step,actionstatus,controlid,controlname,controlvalue) values(2,5201,1,-5,-1,'1','7701')");
        String task = "insert into missiontask(supertask,id,taskname,mtype,userid,enddate,principaluser,finishflag) values(1,?,?,1,10071,?,10071,?)";
        op.ExecSql(task, new String[] {"61", "环评督办", "2024-03-10", "0"});
        op.ExecSql(task, new String[] {"62", "防火检查", "2024-03-09", "1"});
        // Task 62 was finished on 8 March, before its deadline of the 9th, so it counts as on
        // time; 61 has no advice and its deadline has passed.
        op.ExecSql("insert into MissionAdvice_2024(id,missionID,role,adviceflag,submitflag,finishdate) values(1,62,'1',1,1,'2024-03-08')");
        // The call returns the name of the syslog table it created, used directly in the insert.
        String log = new SystemTotal(null).createSyslogInfoTable();
        op.ExecSql("insert into runadmin.dbo." + log + "(sysid,userid,createtime,ip,count) values(2,10071,'2024-03-08 08:30:00','127.0.0.5',1)");
    }

    /**
     * The varargs fill the seven placeholders in order: workflow, id, start time, send time,
     * title, status and handler.
     */
    static void gw(String table, String... v) {
        op.ExecSql("insert into " + table + "(workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year,handler)"
            + " values(?,?,0,1,10071,?,10071,?,10071,?,1,?,2024,?)", v);
    }

    static void shot(int workflow, int listid, String... cells) {
        for (int i = 0; i < cells.length; i++) {
            // Each cell is "name=value"; controlid numbers the cells from 1 in the order given.
            String[] c = cells[i].split("=");
            op.ExecSql("insert into GWBROWSESHOT_2024(workflowid,listid,snlist,controlid,controlname,controlvalue) values(?,?,0,?,?,?)",
                new String[] {"" + workflow, "" + listid, "" + (i + 1), c[0], c[1]});
        }
    }

    @Test
    public void monthlyExportForTheDataCentre() throws Exception {
        File xml = new File("target/sjzx-2024-03.xml");
        xml.delete();
        new TotalDataToSJZX(null).getTotalDataXML(xml.getPath(), 2024, 3);
        // parsed back by the charset its header names
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        assertTrue(doc.getDocumentElement().getTextContent().contains("办公室关于春季防火的通知张明"));
        String s = new String(Files.readAllBytes(xml.toPath()), "GB2312");
        // The outgoing table has length 3: 5101, 5102 and 5104 fall in March while 5103 is dated
        // May.
        assertTrue(s, s.startsWith("<?xml version=\"1.0\" encoding=\"gb2312\"?><root><date>2024-03</date><table tablename=\"t_tjyb_fwtj\" length=\"3\">"));
        // The document number is assembled from zihao, year and bianhao: 环办, [2024] and 3号.
        assertTrue(s, s.contains("<gwid>5101</gwid><nwdw>办公室</nwdw><gwbt><![CDATA[关于春季防火的通知]]></gwbt><ngr>张明</ngr><wh>环办[2024]3号</wh><jjcd>特急</jjcd><wz>通知</wz>"));
        assertTrue(s, s.contains("<ngsj>2024-03-04</ngsj><fwzl></fwzl><sjbjsj>2024-03-06</sjbjsj>"));
        // a document still under way has no completion date; one of the year table keeps its own
        assertTrue(s, s.contains("<ngsj>2024-03-11</ngsj><fwzl></fwzl><sjbjsj></sjbjsj>"));
        assertTrue(s, s.contains("<gwid>5104</gwid>") && !s.contains("<gwid>5103</gwid>"));
        assertTrue(s, s.contains("<zbbm><![CDATA[办公室]]></zbbm><gwbt><![CDATA[省厅关于环评的函]]></gwbt><lwrq>2024-03-05</lwrq><bjrq>2024-03-15</bjrq>"));
        // 5201 was finished on 20 March, after its limit of the 15th, so it is marked 未按时.
        assertTrue(s, s.contains("<sjbjsj>2024-03-20</sjbjsj><sfas>未按时</sfas><xbbm><![CDATA[法规科]]></xbbm><gwlx>办件</gwlx>"));
        // 5202 is unfinished and its limit of 12 March has passed, so it is 超时 with empty
        // completion fields.
        assertTrue(s, s.contains("<bjrq>2024-03-12</bjrq><jjcd></jjcd><lwzh><![CDATA[]]></lwzh><lwjb></lwjb><bwbh></bwbh><lwdw><![CDATA[市局]]></lwdw><sfcs>超时</sfcs><sjbjsj></sjbjsj><sfas></sfas><xbbm><![CDATA[]]></xbbm><gwlx>阅件</gwlx>"));
        assertTrue(s, s.contains("<rwbh>61</rwbh><rwlx>领导交办</rwlx><jzrq>2024-03-10</jzrq><rwmc><![CDATA[环评督办]]></rwmc><bjrq></bjrq><zrdw>办公室</zrdw><sfcs>未按时办结</sfcs><wcqk>未办结</wcqk>"));
        assertTrue(s, s.contains("<rwbh>62</rwbh><rwlx>领导交办</rwlx><jzrq>2024-03-09</jzrq><rwmc><![CDATA[防火检查]]></rwmc><bjrq>2024-03-08</bjrq><zrdw>办公室</zrdw><sfcs>按时办结</sfcs><wcqk>已办结</wcqk>"));
        // The seeded syslog row reappears with the account, department and IP of user 10071.
        assertTrue(s, s.contains("<xtid>2</xtid><xtmc>信息栏目</xtmc><dlzh>zhangming</dlzh><dlr>张明</dlr><dlsj>2024-03-08 08:30:00</dlsj><dlrbm>办公室</dlrbm><dlrip>127.0.0.5</dlrip>"));
        assertTrue(s, s.endsWith("</table></root>"));
    }

    @Test
    public void aSecondExportToTheSameFileStaysWellFormed() throws Exception {
        // An ampersand in a form value must be escaped for the export to stay parseable.
        shot(1, 5103, "nigaodanwei_selfdept=科技&信息科");
        File xml = new File("target/sjzx-2024-05.xml");
        xml.delete();
        new TotalDataToSJZX(null).getTotalDataXML(xml.getPath(), 2024, 5);
        // Exporting twice into the same file must replace its content; the parse below fails
        // otherwise.
        new TotalDataToSJZX(null).getTotalDataXML(xml.getPath(), 2024, 5);
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        assertEquals("科技&信息科", doc.getElementsByTagName("nwdw").item(0).getTextContent());
    }

    @Test
    public void pageCountsOfFinishedDocuments() {
        GwTotal t = new GwTotal(null);
        // a file is written when its stored count is missing or differs from the one read
        t.insertGWFileInfo(1, 5101, 2024, new String[][] {{"a.doc", "正文.doc", "1", "0"}, {"b.doc", "附件.doc", "2", "3"}}, new String[] {"4", "3"});
        // Reading 5 for a.doc again differs from the stored 4, so the page total of 5101 becomes
        // 5.
        t.insertGWFileInfo(1, 5101, 2024, new String[][] {{"a.doc", "正文.doc", "1", "4"}}, new String[] {"5"});
        // A read count of -1 leaves the page column of 5103 empty, with 1 in the last column.
        t.insertGWFileInfo(1, 5103, 2024, new String[][] {{"c.doc", "正文.doc", "1", "0"}}, new String[] {"-1"});
        String[][] pages = t.getGwPageCount(1, 2024);
        assertEquals(3, pages.length);
        assertArrayEquals(new String[] {"5101", "关于春季防火的通知", "5", ""}, pages[0]);
        assertArrayEquals(new String[] {"5103", "五月的发文", "", "1"}, pages[1]);
        assertEquals("5", t.getGWTotalDataPageCountHash(2024).get("5101"));
        ArrayList docs = t.getGWTotalData(2024);
        // Four documents have status 6: 5101, 5103, 5104 and 5201; the unfinished 5102 and 5202
        // are left out.
        assertEquals(4, docs.size());
        String found = "";
        for (Object d : docs)
            found += ((MyHash) d).get("id") + ":" + ((MyHash) d).get("tab_fawen_zihao") + ((MyHash) d).get("laiwendanwei") + ";";
        assertTrue(found, found.contains("5101:环办;") && found.contains("5104:;") && found.contains("5201:省厅;") && !found.contains("5102"));
        assertEquals("2024", t.getGWYEARS()[0][0]);
    }

    @Test
    public void loginLogBackupAndImport() throws Exception {
        op.ExecSql("insert into runadmin.dbo.loginfo(ip,account,accessfile,logyear,logmonth,logday,loghour,logminute,logsecond,finish) values('127.0.0.5','zhangming','/logcheck',2024,3,8,8,30,0,0)");
        LoginfoBackup lb = new LoginfoBackup(null);
        // Backing up moves the loginfo rows into a table named by today's date and empties
        // loginfo.
        lb.getLoginfoBackup(op);
        String bak = "runadmin.dbo.loginfo_bak_" + Md5.date("yyyyMMdd");
        assertEquals("zhangming", op.querySingleData("select account from " + bak));
        assertEquals("0", op.querySingleData("select count(*) from runadmin.dbo.loginfo"));
        assertTrue(lb.getLoginfoTables().contains(bak));
        File file = new File("target/loginfo-backup.txt");
        // Tab-separated with a header line; the time column here is a bare yyyyMMdd date.
        Files.write(file.toPath(), "ip\taccount\tpassword\ttime\tfile\tfinish\n127.0.0.6\tlisi\tpw\t20240309\t/logcheck\t0\n127.0.0.7\twangwu\tpw\t20240309\t/logcheck\t1\n".getBytes("UTF-8"));
        lb.importBackupFileToDB(bak, file.getPath());
        // One row moved by the backup plus two imported lines makes three.
        assertEquals("3", op.querySingleData("select count(*) from " + bak));
        assertEquals("1", op.querySingleData("select finish from " + bak + " where account='wangwu'"));
        // the login time of a line, written as the log export writes it, is kept
        Files.write(file.toPath(), "ip\taccount\tpassword\ttime\tfile\tfinish\n127.0.0.9\tzhaoliu\tpw\t2024-3-9 8:30:5\t/logcheck\t0\n".getBytes("UTF-8"));
        lb.importBackupFileToDB(bak, file.getPath());
        String[] t = op.queryRowAndCol("select logyear,logmonth,logday,loghour,logminute,logsecond from " + bak + " where account='zhaoliu'")[0];
        // The time is split over six columns and reassembled here without zero padding.
        assertEquals("2024-3-9 8:30:5", t[0] + "-" + t[1] + "-" + t[2] + " " + t[3] + ":" + t[4] + ":" + t[5]);
    }

    @Test
    public void anOpenTaskBeforeItsDeadlineIsUnderWay() throws Exception {
        // A deadline in 2099 has not passed, so the open task 63 is reported as 办理中.
        new Mission(null).createMissionAdviceYearTable(2099);
        op.ExecSql("insert into missiontask(supertask,id,taskname,mtype,userid,enddate,principaluser,finishflag) values(1,63,'年终检查',1,10071,'2099-12-20',10071,0)");
        File xml = new File("target/sjzx-2099-12.xml");
        new TotalDataToSJZX(null).getTotalDataXML(xml.getPath(), 2099, 12);
        String s = new String(Files.readAllBytes(xml.toPath()), "GB2312");
        assertTrue(s, s.contains("<rwbh>63</rwbh><rwlx>领导交办</rwlx><jzrq>2099-12-20</jzrq><rwmc><![CDATA[年终检查]]></rwmc><bjrq></bjrq><zrdw>办公室</zrdw><sfcs>办理中</sfcs><wcqk>未办结</wcqk>"));
    }

    @Test
    public void historyQueryConditionsAndForm() {
        HdData hd = new HdData();
        HRHttpReq req = new HRHttpReq();
        req.setParameter("F_WJBT", "防火");
        req.setParameter("F_FWH", "环'办");
        // Only dangzufawenList.jsp yields conditions; the quote in 环'办 is doubled, and F_FWH comes
        // before F_WJBT.
        assertEquals(" where F_FWH like'%环''办%' and F_WJBT like'%防火%'", hd.getQueryCondi(req, "dangzufawenList.jsp"));
        assertEquals("", hd.getQueryCondi(req, "other.jsp"));
        // For xingzhengfawenList.jsp no where clause comes back, but the page name is kept in
        // hiddinStr.
        assertEquals("", hd.getWhereSql(req, "xingzhengfawenList.jsp"));
        assertEquals("xingzhengfawenList.jsp", hd.hiddinStr);
        // The generated form carries each query field with its current value filled in.
        assertTrue(hd.formStr, hd.formStr.contains("文件标题：<input type='text' name='F_WJBT' style='width:200px' value='防火'>"));
    }
}
