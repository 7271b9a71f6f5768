/*
 * Tests document files kept under the storage root from d.getGpkSavePath. seed drafts one document
 * and registers one attachment in the yearly gwfj table. read and write handle UTF-8 files in the
 * webapp's RunOffice/docfile folder, where edited copies are placed. GwFj saves an edited
 * attachment over its stored file only if the edit's base version is current, and
 * SaveDmtToFileOrDB stores a document body as a file or in the database according to the
 * saveDmtType property. PrepareDownFtpFile copies a stored body back into docfile for opening, and
 * FormatGWFileInfo.main records page counts for the attachments of a document with status 6.
 */
package com.hr.gw;

import static com.hr.gw.GwSeed.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.basic.UserVar;
import com.hr.oa.FormatGWFileInfo;
import com.hr.oa.ParamSet;
import com.hr.oa.PrepareDownFtpFile;
import com.hr.oa.SaveFormData;
import com.hr.util.d;

/** Versioned attachments, the body kept as a file or in the database, copies for opening, and the page-count tool. */
public class GwFilesTest {
    /**
     * Set once in seed and shared by all tests: the storage root, the RunOffice path, and the id
     * of the document that carries the attachment.
     */
    static String gpk, runOffice;
    static Path docfile;
    static int a;

    @BeforeClass
    public static void seed() throws Exception {
        ensure();
        gpk = d.getGpkSavePath(db);
        runOffice = new File(OaServer.WEBAPP, "RunOffice").getAbsolutePath();
        docfile = Files.createDirectories(Paths.get(runOffice, "docfile"));
        a = draft("带附件的公文", "平件");
        new SaveFormData(null).CreateTab("gwfj_" + YEAR, "GWFJ");
        // The attachment's stored name is YEAR + "fj1.doc" and its display name is 方案.doc, which
        // getRealName returns.
        new SaveFormData(null).insertFj("gwfj_" + YEAR, 1, wf, a, "local.doc", YEAR + "fj1.doc", "方案.doc");
    }

    static String read(Path p) throws Exception {
        return new String(Files.readAllBytes(p), "UTF-8");
    }

    static Path write(String name, String text) throws Exception {
        return Files.write(docfile.resolve(name), text.getBytes("UTF-8"));
    }

    @Test
    public void attachmentIsSavedOnlyOverItsCurrentVersion() throws Exception {
        GwFj fj = new GwFj(null);
        assertEquals("方案.doc", fj.getRealName(YEAR + "fj1.doc"));
        write("v0-fj1.doc", "第一版");
        // The edited copy in docfile, based on version 0, is written to gwfj/YEAR under the stored
        // name, and the version becomes 1.
        assertTrue(fj.saveFj(YEAR + "fj1.doc", OaServer.WEBAPP.getAbsolutePath(), "v0-fj1.doc"));
        assertEquals(1, fj.getVersion(YEAR + "fj1.doc"));
        assertEquals("第一版", read(Paths.get(gpk, "gwfj", YEAR, YEAR + "fj1.doc")));
        try {
            // The same edit still claims version 0, which is now stale, so the save is refused
            // with a message that the current version has been modified.
            fj.saveFj(YEAR + "fj1.doc", OaServer.WEBAPP.getAbsolutePath(), "v0-fj1.doc");
            fail("an edit of version 0 saved over version 1");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("目前的版本已经被修改"));
        }
    }

    @Test
    public void bodyKeptAsFileOrInTheDatabaseAndCopiedForOpening() throws Exception {
        SaveDmtToFileOrDB store = new SaveDmtToFileOrDB(null);
        Path target = Paths.get(gpk, "gwglfile", YEAR, YEAR + "body1.doc");
        Files.createDirectories(target.getParent());
        // In file mode the body is moved: the docfile copy is gone afterwards, and findGw reports
        // the target path.
        assertTrue(store.saveGwTo(YEAR, write("body1.doc", "正文内容").toString(), target.toString(), "", gpk));
        assertFalse(Files.exists(docfile.resolve("body1.doc")));
        assertEquals(target.toString(), store.findGw(YEAR, YEAR + "body1.doc", runOffice));
        // The finally block restores file mode so the other tests do not run against the database
        // setting.
        UserVar.hash.setProperty("saveDmtType", "db");
        try {
            assertTrue(store.saveGwTo(YEAR, write("body2.doc", "库中正文").toString(), Paths.get(gpk, YEAR + "body2.doc").toString(), "", gpk));
            // In db mode, findGw still returns a readable path whose content is the stored body.
            assertEquals("库中正文", read(Paths.get(store.findGw(YEAR, YEAR + "body2.doc", runOffice))));
        } finally {
            UserVar.hash.setProperty("saveDmtType", "file");
        }
        ParamSet open = new ParamSet();
        open.setUrl(runOffice);
        open.setMd5id(YEAR + "body1.doc");
        open.setLocalFileName("open1.doc");
        open.setListid(a);
        open.setStep(1);
        open.setWorkflowid(wf);
        open.setFileType("doc");
        // The stored body1 is copied into docfile under the local name open1.doc.
        assertTrue(PrepareDownFtpFile.ExecDownFtp(open));
        assertEquals("正文内容", read(docfile.resolve("open1.doc")));
    }

    @Test
    public void pageCountTool() throws Exception {
        // Writes a one-byte .doc, which the tool records with page count -1 below.
        Files.write(Paths.get(gpk, "gwfj", YEAR, YEAR + "fj2.doc"), new byte[] {1});
        File tif = Paths.get(gpk, "gwfj", YEAR, YEAR + "scan.tif").toFile();
        // next() throws if no TIFF writer is registered. The three frames written to the sequence
        // make a three-page TIFF.
        ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(tif)) {
            w.setOutput(out);
            w.prepareWriteSequence(null);
            for (int i = 0; i < 3; i++) w.writeToSequence(new IIOImage(new BufferedImage(20, 20, BufferedImage.TYPE_BYTE_GRAY), null, null), null);
            w.endWriteSequence();
        }
        int b = draft("已办结的公文", "平件");
        new SaveFormData(null).insertFj("gwfj_" + YEAR, 1, wf, b, "scan.tif", YEAR + "scan.tif", "扫描件.tif");
        new SaveFormData(null).insertFj("gwfj_" + YEAR, 1, wf, b, "fj2.doc", YEAR + "fj2.doc", "说明.doc");
        db.ExecSql("update gwlist set status=6 where id=" + b);
        // The tool leaves a dated parselog.txt in the working directory; finally deletes it even
        // if main throws.
        File log = new File(com.hr.util.Md5.date("yyyy-MM-dd") + "parselog.txt");
        try {
            FormatGWFileInfo.main(new String[] {"1", wf + ":0"});
        } finally {
            log.delete();
        }
        // the TIFF is counted; Word is a stand-in here, so a .doc is recorded with -1
        assertEquals("3", db.querySingleData("select pagecount from GWFileInfo where gwid=" + b + " and filename='扫描件.tif'"));
        assertEquals("-1", db.querySingleData("select pagecount from GWFileInfo where gwid=" + b + " and filename='说明.doc'"));
        // Both attachments of the finished document are listed.
        assertEquals(2, new FormatGWFileInfo().getGWFileList(b, 1).length);
        // A document id with no attachments yields null, not an empty array.
        assertNull(new FormatGWFileInfo().getGWFileList(99999, 1));
    }
}
