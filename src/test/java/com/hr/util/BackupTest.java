/*
 * Exercises three backups of the file store registered in wsda_gpk. store() makes sure a store
 * path flagged Y exists, clears the output folder and the store's bk folder, and writes three
 * files under bk: two modified yesterday and one dated 2001. The tests run
 * FileUtilOP.backGPKFiles, BackGpkDayByDay.main and Bfsj.main, then check by modification time
 * which files reach the target or the bfsj table.
 */
package com.hr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import com.hr.OaServer;
import com.hr.dataAdmin.BackGpkDayByDay;

import org.junit.BeforeClass;
import org.junit.Test;

/** Backups of the file store (wsda_gpk): FileUtilOP.backGPKFiles, BackGpkDayByDay.main, Bfsj.main. */
public class BackupTest {

    static File gpk, out = new File("target/backup-out").getAbsoluteFile();
    static BaseDataOP op;
    /**
     * 24 hours before the class loads, so these files count as changed yesterday.
     */
    static long yesterday = System.currentTimeMillis() - 24L * 3600 * 1000;

    /**
     * Writes the file under gpk/bk with its own path as content, creating parent folders, then
     * sets its modification time.
     */
    static File file(String path, long modified) throws Exception {
        File f = new File(gpk, "bk/" + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), path.getBytes("UTF-8"));
        f.setLastModified(modified);
        return f;
    }

    @BeforeClass
    public static void store() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        String gpkTab = tab.get("wsda_gpk", ConfigInfo.databaseName);
        // Registers target/gpk only when no store row is flagged Y.
        if (op.querySingleData("select path from " + gpkTab + " where flag='Y'") == null)
            op.ExecSql("insert into " + gpkTab + "(path,flag,tabindex,mmgz) values(?,'Y',1,0)", new String[] {new File("target/gpk").getAbsolutePath()});
        gpk = new File(d.getGpkSavePath(op));
        for (File dir : new File[] {out, new File(gpk, "bk")})
            if (dir.exists()) Files.walk(dir.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        file("2024/bk-a.dat", yesterday);
        file("2024/b/bk-c.dat", yesterday);
        // Older than every date used in the tests below.
        file("bk-old.dat", Md5.formatDate("2001-01-01", "yyyy-MM-dd").getTime());
    }

    @Test
    public void filesNewerThanTheDateAreCopiedWithProgress() throws Exception {
        FileUtilOP util = new FileUtilOP(null);
        util.getCopyGPKLogList(); // the page lists earlier runs first, which creates CopyGPKLogList
        File target = new File(out, "copy");
        // The copy finishes in the background, so the loop below polls the log.
        util.backGPKFiles("2010-01-01", target.getPath());
        String[][] log = null;
        // Polls up to 20 times, 500 ms apart (about 10 s), until column 6 of the first log row is
        // "1".
        for (int i = 0; i < 20 && (log == null || !"1".equals(log[0][6])); i++, Thread.sleep(500)) log = util.getCopyGPKLogList();
        assertEquals("1", log[0][6]);
        assertEquals(log[0][3], log[0][4]); // all the files counted beforehand were copied
        // The copy keeps the store folder's name and the structure below it.
        File copied = new File(target, gpk.getName() + "/bk");
        assertTrue(new File(copied, "2024/b/bk-c.dat").exists() && new File(copied, "2024/bk-a.dat").exists());
        // The 2001 file is older than 2010-01-01 and is left out.
        assertFalse(new File(copied, "bk-old.dat").exists());
    }

    @Test
    public void dailyMirrorRunsOncePerDayUnlessForced() throws Exception {
        File source = new File(gpk, "bk"), mirror = new File(out, "mirror");
        // One argument holding source, mirror, a number of days and an optional force flag; this
        // first run copies every file, the 2001 one included.
        BackGpkDayByDay.main(new String[] {source + "," + mirror + ",0"});
        assertTrue(new File(mirror, "2024/b/bk-c.dat").exists() && new File(mirror, "bk-old.dat").exists());
        // The run leaves a marker named after today's date in the source folder.
        assertTrue(new File(source, Md5.date("yyyy-MM-dd") + ".las").exists());
        File added = file("2024/bk-d.dat", System.currentTimeMillis());
        BackGpkDayByDay.main(new String[] {source + "," + mirror + ",0"});
        assertFalse(new File(mirror, "2024/bk-d.dat").exists()); // already done today
        // The forced run copies the file added today.
        BackGpkDayByDay.main(new String[] {source + "," + mirror + ",5,1"}); // last 5 days, forced
        assertTrue(new File(mirror, "2024/bk-d.dat").exists());
        BackGpkDayByDay.main(new String[] {source.getPath()}); // no backup folder: refused
        added.delete();
    }

    @Test
    public void yesterdaysChangesAreRecorded() throws Exception {
        File today = file("2024/bk-today.dat", System.currentTimeMillis());
        // Only yesterday's files are recorded: bk-a and bk-c, with DirectoryName ending in 2024;
        // today's file and the 2001 file are not.
        Bfsj.main(new String[0]);
        String bfsj = tab.get("bfsj", "runinfo");
        assertTrue(op.querySingleData("select DirectoryName from " + bfsj + " where FileName='bk-a.dat'").endsWith("2024"));
        assertNotNull(op.querySingleData("select id from " + bfsj + " where FileName='bk-c.dat'"));
        assertNull(op.querySingleData("select id from " + bfsj + " where FileName='bk-today.dat' or FileName='bk-old.dat'"));
        today.delete();
    }
}
