package com.hr.win32;

import static org.junit.Assert.*;

import com.hr.message.MsgParmBean;
import com.hr.util.MyHash;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** C17: red-head files for the client and the Word automation on the COM stand-in. */
public class AddRedHeadTest {

    @Test
    public void iniFileAndTemplateCopyAreWrittenAndWordRunsThrough() throws Exception {
        File root = new File("target/redhead-test");
        File templ = new File(root, "common/red.doc"), body = new File(root, "RunOffice/docfile/body.doc");
        templ.getParentFile().mkdirs();
        body.getParentFile().mkdirs();
        Files.write(templ.toPath(), "template".getBytes("UTF-8"));
        Files.write(body.toPath(), "body".getBytes("UTF-8"));
        MyHash labels = new MyHash();
        labels.set("标题", "title");
        labels.set("文号", "wh");
        MsgParmBean values = new MsgParmBean();
        values.set("title", "关于开会的通知");
        values.set("wh", "办〔2024〕3号");
        AddRedHead.createClientAddRedFiles("gw1", labels, values, templ.getPath(), body.getPath());
        String ini = new String(Files.readAllBytes(new File(root, "RunOffice/docfile/gw1.ini").toPath()));
        assertTrue(ini, ini.contains("标题=关于开会的通知\r\n"));
        assertTrue(ini, ini.contains("文号=办〔2024〕3号\r\n"));
        assertTrue(ini, ini.contains("当前年="));
        assertEquals("template", new String(Files.readAllBytes(new File(root, "RunOffice/docfile/templegw1").toPath()), "UTF-8"));
        new WordByBookMark().AddRedHeadUseBookMark(labels, values, templ.getPath(), body.getPath());
        Word.acceptAllChangesInDoc(body.getPath());
        // the body copy Word worked on is gone again; the body itself stays
        assertEquals(3, body.getParentFile().list().length);
    }

    @Test(expected = RuntimeException.class)
    public void missingTemplateThatIsNoWordFileIsRefused() {
        AddRedHead.createClientAddRedFiles("gw2", new MyHash(), new MsgParmBean(), "target/redhead-test/none.txt", "");
    }
}
