/*
 * Exports the graph of workflow 9401 with ImportWorkFlow.createWorkFlow into the temp folder of
 * the file store, then loads files back with insertWorkflow and compares the stored XML. The store
 * path comes from the wsda_gpk table; a row flagged Y that points at target/gpk is added only when
 * none exists. Workflows 9401 to 9403 are created first, and only 9401 and 9402 get a graph row,
 * which decides what getWorkFlow lists.
 */
package com.hr.loadxml;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.d;
import com.hr.util.tab;

import org.junit.Test;

/** Workflow graphs: exported to a file under the file store, imported back into WORKFLOWGRAPH. */
public class ImportWorkFlowTest {

    @Test
    public void graphGoesToAFileAndBackIntoAnotherWorkflow() throws Exception {
        OaServer.start();
        BaseDataOP op = new BaseDataOP(null);
        // tab.get gives the name of the wsda_gpk table in the configured database.
        String gpkTab = tab.get("wsda_gpk", ConfigInfo.databaseName);
        // A store row is added only when no Y-flagged one exists, so an existing store is reused.
        if (op.querySingleData("select path from " + gpkTab + " where flag='Y'") == null)
            op.ExecSql("insert into " + gpkTab + "(path,flag,tabindex,mmgz) values(?,'Y',1,0)", new String[] {new File("target/gpk").getAbsolutePath()});
        // The store root; exported files land in its temp subfolder.
        File gpk = new File(d.getGpkSavePath(op));
        String[] names = {"收文流程", "发文流程", "请假流程"};
        for (int i = 0; i < 3; i++)
            op.ExecSql("insert into runoffice.dbo.workflow(id,name,firsttaskid,sortnum,debug) values(?,?,1,0,0)", new String[] {"940" + (i + 1), names[i]});
        String xml = "<workflow><task id=\"1\" name=\"register\"/><task id=\"2\" name=\"approve\"/></workflow>";
        op.ExecSql("insert into runoffice.dbo.workflowgraph(workflowid,workflowxml) values(9401,?)", new String[] {xml});
        op.ExecSql("insert into runoffice.dbo.workflowgraph(workflowid,workflowxml) values(9402,?)", new String[] {"<workflow/>"});
        ImportWorkFlow wf = new ImportWorkFlow(null);
        String listed = "";
        // Column 0 of each row is the workflow id.
        for (String[] row : wf.getWorkFlow(1)) listed += row[0] + ",";
        assertTrue(listed, listed.contains("9401,") && listed.contains("9402,") && !listed.contains("9403,")); // only those with a graph
        // Quoted and spaced ids in the comma list still match.
        assertEquals(2, wf.getWorkFlow("9401, '9402',x").length); // x is not an id: dropped

        // Index 0 holds the full path and index 1 the file name, the workflow name plus .xml.
        List file = wf.createWorkFlow(9401);
        assertEquals("收文流程.xml", file.get(1));
        assertEquals(new File(gpk, "temp/收文流程.xml").getPath(), new File((String) file.get(0)).getPath());
        // The file is read as UTF-8 and must equal the stored XML.
        assertEquals(xml, new String(Files.readAllBytes(new File((String) file.get(0)).toPath()), "UTF-8").trim());
        // 9403 had no graph row until this load.
        wf.insertWorkflow((String) file.get(0), 9403);
        assertEquals(xml, wf.getWorkFlowGraph(9403).trim());
        // a graph of several lines keeps its line breaks
        String lines = "<workflow>\r\n<task id=\"1\"/>\r\n</workflow>";
        File two = new File(gpk, "temp/lines.xml");
        Files.write(two.toPath(), lines.getBytes("UTF-8"));
        // 9402 already had a graph, and after the load it reads back as the new text.
        wf.insertWorkflow(two.getPath(), 9402);
        assertEquals(lines, wf.getWorkFlowGraph(9402).trim());
    }
}
