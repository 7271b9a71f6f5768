/*
 * Checks the picture library end to end against seeded data. It creates a type, puts two images
 * and a text file into the upload folder for a session key, files an entry under that type, and
 * checks that only the two images became its attachments. The background thumbnail is awaited by
 * polling its file. The type tree page is then fetched through the running server. Setup passes
 * the library's storage folder to InfoSeed.clear before any test runs.
 */
package com.hr.piclib;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.info.InfoSeed;
import com.hr.util.MyHash;
import com.hr.util.d;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** Picture library: types, entries with their uploaded images, the type tree. */
public class PicLibTest {

    @BeforeClass
    public static void start() throws Exception {
        InfoSeed.ensure();
        InfoSeed.clear(new File(d.getGpkSavePath(InfoSeed.op), PicLibOP.FTPDIRNAME));
    }

    @Test
    public void entryKeepsTheImagesUploadedForIt() throws Exception {
        PicLibOP lib = new PicLibOP(1, null);
        MyHash type = new MyHash();
        type.set("name", "会议照片");
        lib.addFileLibType(InfoSeed.zhang, type);
        // The new type's id is read from the last row of the type list, so this relies on
        // getFileLibTypes listing the newly added type last.
        String typeid = lib.getFileLibTypes()[lib.getFileLibTypes().length - 1][0];
        // addPicLibInfo is given the same session key piclibsess, so the files written into this
        // folder are the ones it files.
        File upload = new File(lib.getFtpPath(-1, "piclibsess"));
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, "jpg", new File(upload, "a.jpg"));
        ImageIO.write(img, "png", new File(upload, "b.png"));
        // A file that is not an image; the entry ends up with two attachments, not three, so it is
        // skipped.
        try (FileWriter w = new FileWriter(new File(upload, "c.txt"))) {
            w.write("not an image");
        }
        MyHash entry = new MyHash();
        entry.set("typeid", typeid);
        entry.set("subject", "年中工作会议");
        entry.set("place", "大会议室");
        lib.addPicLibInfo(entry, "piclibsess", InfoSeed.zhang);
        String[][] list = lib.getPicLibList(Integer.parseInt(typeid));
        assertEquals("年中工作会议", list[0][6]);
        String[][] images = lib.getPicLibAttachments(Integer.parseInt(list[0][0]));
        assertEquals(2, images.length);
        assertEquals("a.jpg", images[0][3]);
        // Index 3 holds the original file name and index 5 the stored name, which is expected to
        // start with new_0_.
        assertTrue(images[0][5].startsWith("new_0_"));
        // the 100x100 thumbnail, made in the background by the converter found on the class path
        File small = new File(d.getGpkSavePath(InfoSeed.op), PicLibOP.FTPDIRNAME + "/" + list[0][0] + "/small_" + images[0][5]);
        BufferedImage thumb = null;
        // Polls every 100 ms for up to 150 tries, about 15 seconds in all. ImageIO.read throws
        // while the file is missing and returns null when it cannot decode the file, so either
        // case keeps the loop going.
        for (int i = 0; i < 150 && thumb == null; i++) {
            Thread.sleep(100);
            try {
                thumb = ImageIO.read(small);
            } catch (java.io.IOException notYetWritten) {
            }
        }
        assertNotNull(small.getPath(), thumb);
        // The 40x30 source becomes 100 wide, and keeping its 4:3 ratio gives 75 high.
        assertEquals(100, thumb.getWidth());
        assertEquals(75, thumb.getHeight());
        // Once the thumbnail exists, its file name is reported in column 8 of the attachment row.
        assertEquals(small.getName(), lib.getPicLibAttachments(Integer.parseInt(list[0][0]))[0][8]);
        String tree = new OaServer.Client().get("/RunTree/treeimpl.jsp?treename=com.hr.piclib.PicLibTypeTree&sysid=1");
        assertTrue(tree, tree.contains("会议照片"));
    }
}
