/*
 * Runs the DropTable maintenance tool in a separate JVM on its own database directory and checks
 * that afterwards no table matches the "%%" pattern while USERINFO of runadmin still exists. The
 * test empties target/droptable-db, starts this class's main as a child java process with
 * oa.db.dir pointing there, merges its output into target/droptable.out, then reads the printed
 * before and after counts and the tool's success line for GWLIST.
 */
package com.hr.mj;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.hr.table.TabField;
import com.hr.util.BaseDataOP;

/** The maintenance tool DropTable.main, run in its own JVM on its own installed database (it drops every RunOffice table). */
public class DropTableTest {

    /** the child JVM: install, run the tool, report what is left */
    public static void main(String[] args) throws Exception {
        BaseDataOP op = new BaseDataOP(null);
        TabField.init(op);
        SzhbjUtil util = new SzhbjUtil(null);
        System.out.println("before=" + util.getTables("%%", "").length);
        DropTable.main(new String[0]);
        // getTables can yield null once nothing matches, so the printed count falls back to 0
        // instead of throwing.
        String[] left = util.getTables("%%", "");
        System.out.println("after=" + (left == null ? 0 : left.length) + " admin=" + op.ifExistsTab("USERINFO", "runadmin"));
    }

    @Test
    public void everyRunOfficeTableIsDropped() throws Exception {
        File db = new File("target/droptable-db");
        // Only files directly inside the directory are removed, so each run starts on an emptied
        // database folder.
        for (File f : db.exists() ? db.listFiles() : new File[0]) f.delete();
        File out = new File("target/droptable.out");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Doa.db.dir=" + db.getPath(),
            "-cp", System.getProperty("java.class.path"), DropTableTest.class.getName()).redirectErrorStream(true).redirectOutput(out).start();
        // A non-zero exit code means main threw in the child JVM; its stack trace is then in the
        // output file.
        assertEquals(0, p.waitFor());
        String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        assertTrue(text, text.contains("after=0 admin=true"));
        assertTrue(text, text.matches("(?s).*before=[1-9][0-9]*.*") && text.contains(">>已成功删除表[RunOffice.dbo.GWLIST]"));
    }
}
