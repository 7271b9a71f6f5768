package com.hr.szhbj;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.info.InfoSeed;
import com.hr.oa.SaveFormData;
import com.hr.util.d;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;

/** Document package: bodies and attachments of chosen documents zipped by department and title. */
public class DownGWTest {

    @BeforeClass
    public static void start() throws Exception {
        InfoSeed.ensure();
        new OaServer.Client().login("su", "su"); // records RootRealPath
        SaveFormData s = new SaveFormData(null);
        s.CreateTab("GWPROCESS_95_2019", "PROCESS");
        s.CreateTab("gwfj_2019", "GWFJ");
        String gpk = d.getGpkSavePath(InfoSeed.op);
        String[][] docs = {{"9011", "关于春耕的通知", "农业科", "z11.doc"}, {"9012", "关于防火的通知", "安监科", "z12.doc"}};
        for (String[] g : docs) {
            File body = new File(gpk, "gwglfile/2019/" + g[3]);
            body.getParentFile().mkdirs();
            Files.write(body.toPath(), ("正文" + g[0]).getBytes("UTF-8"));
            String[][] c = {{"biaoti", g[1]}, {"nigaodanwei_selfdept", g[2]}, {"nigaoren_self", "张明"}, {"doccontent", g[3]}};
            for (int i = 0; i < c.length; i++)
                InfoSeed.op.ExecSql("insert into GWPROCESS_95_2019(workflowid,listid,step,actionstatus,controlid,controlname,controlvalue) values(95,?,1,0,?,?,?)",
                    new String[] {g[0], "" + (i + 1), c[i][0], c[i][1]});
        }
        File fj = new File(gpk, "gwfj/2019/s1.dat");
        fj.getParentFile().mkdirs();
        Files.write(fj.toPath(), "附件".getBytes("UTF-8"));
        String sql = "insert into gwfj_2019(workflowid,listid,indextab,timeflag,serverfilename,localcname,delflag) values(95,9011,?,'t',?,?,?)";
        InfoSeed.op.ExecSql(sql, new String[] {"1", "s1.dat", "春耕安排.xls", "n"});
        InfoSeed.op.ExecSql(sql, new String[] {"2", "s2.dat", "已删除.xls", "y"});
    }

    @Test
    public void packageHoldsBodiesAndLiveAttachments() throws Exception {
        String zip = new DownGW(null).downGWPackage(new String[] {"9011", "9012", "x"}, 95, 2019);
        assertTrue(zip.startsWith(OaServer.WEBAPP.getAbsolutePath()));
        List<String> names = new ArrayList<String>();
        try (ZipFile z = new ZipFile(new File(zip), Charset.forName("GBK"))) {
            z.stream().filter(e -> !e.isDirectory()).forEach(e -> names.add(e.getName().substring(e.getName().indexOf('/') + 1)));
        }
        assertEquals("[农业科/关于春耕的通知/春耕安排.xls, 农业科/关于春耕的通知/关于春耕的通知.doc, 安监科/关于防火的通知/关于防火的通知.doc]", names.toString());
        assertFalse(new File(new DownGW(null).downGWPackage(new String[] {"x"}, 95, 2019)).exists());
    }

    @Test
    public void aDocumentWithoutAnAuthorRowKeepsItsOwnFields() throws Exception {
        String gpk = d.getGpkSavePath(InfoSeed.op);
        String[][] docs = {{"9013", "关于节水的通知", "水务科", "z13.doc"}, {"9014", "关于植树的通知", "林业科", "z14.doc"}};
        for (String[] g : docs) {
            Files.write(new File(gpk, "gwglfile/2019/" + g[3]).toPath(), ("正文" + g[0]).getBytes("UTF-8"));
            String[][] c = {{"biaoti", g[1]}, {"nigaodanwei_selfdept", g[2]}, {"doccontent", g[3]}, {"nigaoren_self", "张明"}};
            for (int i = 0; i < (g[0].equals("9013") ? 3 : 4); i++)
                InfoSeed.op.ExecSql("insert into GWPROCESS_95_2019(workflowid,listid,step,actionstatus,controlid,controlname,controlvalue) values(95,?,1,0,?,?,?)",
                    new String[] {g[0], "" + (i + 1), c[i][0], c[i][1]});
        }
        String zip = new DownGW(null).downGWPackage(new String[] {"9013", "9014"}, 95, 2019);
        List<String> names = new ArrayList<String>();
        try (ZipFile z = new ZipFile(new File(zip), Charset.forName("GBK"))) {
            z.stream().filter(e -> !e.isDirectory()).forEach(e -> names.add(e.getName().substring(e.getName().indexOf('/') + 1)));
        }
        java.util.Collections.sort(names);
        assertEquals("[林业科/关于植树的通知/关于植树的通知.doc, 水务科/关于节水的通知/关于节水的通知.doc]", names.toString());
    }
}
