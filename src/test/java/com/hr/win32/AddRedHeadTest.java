/*
 * Checks the red-head step, which merges a document template with form values.
 * createClientAddRedFiles writes an ini of label=value lines and a template copy beside the body,
 * and WordByBookMark and Word then run over those files. In the second test, getData builds the
 * values from a template picked out of the list kept by TemplBookMarke. Only that second test
 * starts OaServer and logs in. The third expects refusal for a template path that was never
 * written and is a .txt file.
 */
package com.hr.win32;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.gw.TemplBookMarke;
import com.hr.message.MsgParmBean;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.MyHash;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Red-head files for the client and the Word automation on the COM stand-in. */
public class AddRedHeadTest {

    @Test
    public void iniFileAndTemplateCopyAreWrittenAndWordRunsThrough() throws Exception {
        File root = new File("target/redhead-test");
        File templ = new File(root, "common/red.doc"), body = new File(root, "RunOffice/docfile/body.doc");
        templ.getParentFile().mkdirs();
        body.getParentFile().mkdirs();
        Files.write(templ.toPath(), "template".getBytes("UTF-8"));
        Files.write(body.toPath(), "body".getBytes("UTF-8"));
        // labels maps each Chinese bookmark label to a form field name, and values holds that
        // field's text; the ini joins them as label=value lines, as the asserts below show for 标题
        // and 文号.
        MyHash labels = new MyHash();
        labels.set("标题", "title");
        labels.set("文号", "wh");
        MsgParmBean values = new MsgParmBean();
        values.set("title", "关于开会的通知");
        values.set("wh", "办〔2024〕3号");
        // The ini and the template copy are named from the first argument, gw1, and land in the
        // body's folder, so templegw1 is expected next to body.doc.
        AddRedHead.createClientAddRedFiles("gw1", labels, values, templ.getPath(), body.getPath());
        String ini = new String(Files.readAllBytes(new File(root, "RunOffice/docfile/gw1.ini").toPath()));
        assertTrue(ini, ini.contains("标题=关于开会的通知\r\n"));
        assertTrue(ini, ini.contains("文号=办〔2024〕3号\r\n"));
        // 当前年 is not among the labels, so the ini carries entries beyond the label list; only the
        // key is checked.
        assertTrue(ini, ini.contains("当前年="));
        assertEquals("template", new String(Files.readAllBytes(new File(root, "RunOffice/docfile/templegw1").toPath()), "UTF-8"));
        new WordByBookMark().AddRedHeadUseBookMark(labels, values, templ.getPath(), body.getPath());
        Word.acceptAllChangesInDoc(body.getPath());
        // the body copy Word worked on is gone again; the body itself stays
        assertEquals(3, body.getParentFile().list().length);
    }

    @Test
    public void redHeadChosenFromTheListIsFilledAndWordRunsToItsEnd() throws Exception {
        OaServer.start();
        new OaServer.Client().login("su", "su"); // records RootRealPath
        BaseDataOP op = new BaseDataOP(null);
        int wf = new com.hr.oa.Workflow(null).addWorkFlow("发文", "1", "");
        // The gwformpermit row ties control biaoti to the label 标题 for this workflow, so getData
        // can take its value from the request parameter of that name.
        op.ExecSql("insert into gwformpermit values(" + wf + ",1,'biaoti','标题','input','1,可写'," + wf + ",null,null)");
        // the template list kept in the web root's Common/temple.xml: label, and the control or *text it takes
        String id = new TemplBookMarke(new File(OaServer.WEBAPP, "Common").getPath()).modifyTempl(wf, 1, "", "红头一", "red.doc",
            new String[] {"标题", "来文单位"}, new String[] {"biaoti", "*市水利局"});
        HRHttpReq req = new HRHttpReq();
        req.setParameter("biaoti", "关于开会的通知");
        // The third argument is select plus the id returned by modifyTempl, which picks that
        // template from the list; the result holds the field values and, under temple, the
        // template's path.
        MsgParmBean parm = AddRedHead.getData("2024", wf, "select" + id, 0, op, req);
        assertEquals("关于开会的通知", Word.addSpace(AddRedHead.MyReadParm, "[标题]", parm));
        // A *-prefixed entry in the list is fixed text: 来文单位 is filled with 市水利局 without any
        // request parameter.
        assertEquals("市水利局", Word.addSpace(AddRedHead.MyReadParm, "[来文单位]", parm));
        File templ = new File(parm.get("temple")), body = new File("target/redhead-test/zw.doc");
        assertEquals("red.doc", templ.getName());
        // Template and body are written only now, since the template path comes out of getData.
        templ.getParentFile().mkdirs();
        body.getParentFile().mkdirs();
        Files.write(templ.toPath(), "template".getBytes("UTF-8"));
        Files.write(body.toPath(), "body".getBytes("UTF-8"));
        Word.addRedHead(AddRedHead.MyReadParm, parm, templ.getPath(), body.getPath());
    }

    @Test(expected = RuntimeException.class)
    public void missingTemplateThatIsNoWordFileIsRefused() {
        AddRedHead.createClientAddRedFiles("gw2", new MyHash(), new MsgParmBean(), "target/redhead-test/none.txt", "");
    }
}
