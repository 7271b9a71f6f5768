/*
 * Tests the personal folder code on a real directory under the platform's root folder, for one
 * seeded user. Setup seeds data through InfoSeed, empties that user's folder and takes its encoded
 * id. File and folder ids passed to FileAction and DisplayFolder are Base64 of paths under the
 * root. FileAction.action dispatches on the fileaction number: 3 new folder, 1 rename, 2 delete, 5
 * move and 4 copy. The tests check the resulting listing, DisplayFolder's HTML, a ZipUtil round
 * trip and an upload through FtpFileItemImpl.
 */
package com.hr.myfolder;

import static org.junit.Assert.*;

import com.hr.info.InfoSeed;
import com.hr.info.InfoSeed.Req;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Personal folders: new folder, view, search, rename, copy, delete, zip. */
public class FolderTest {
    static String root, userFolder;

    @BeforeClass
    public static void start() throws Exception {
        InfoSeed.ensure();
        root = FolderMe.getRootFolder(InfoSeed.op);
        // Emptying the folder makes the new folders get the predictable names 新建文件夹 and 新建文件夹(1).
        InfoSeed.clear(new File(root, FolderMe.getUserFoldName(InfoSeed.li)));
        userFolder = FolderMe.getUserFolderId(InfoSeed.li);
    }

    /** A text file as the platform writes it, in GBK. */
    static void write(File f, String text) throws Exception {
        // Try-with-resources closes the writer, so the text is flushed before the listing, search
        // or byte comparison reads the file.
        try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(f), "GBK")) {
            w.write(text);
        }
    }

    @Test
    public void filesAreManagedInTheUsersFolder() throws Exception {
        FileAction fa = new FileAction(null, InfoSeed.li, "李红");
        // Action 3 creates a folder in the given folder and returns its Base64 id; the second call
        // gets the suffix (1) because the plain name is taken.
        String a = fa.action(new Req("fileaction", "3", "oldfileid", userFolder), null);
        String b = fa.action(new Req("fileaction", "3", "oldfileid", userFolder), null);
        assertEquals("/User" + InfoSeed.li + "/新建文件夹(1)", Base64.decode(b));
        File dir = new File(root, Base64.decode(a));
        write(new File(dir, "计划.txt"), "年度计划");
        write(new File(dir, "总结.txt"), "年度总结");
        // The property record made here is what the PropertyValue condition of the second view
        // matches on.
        fa.setUpFileProper(new File(dir, "计划.txt"));
        DisplayFolder view = new DisplayFolder(null, InfoSeed.li, "李红");
        String html = view.getFileView(a, "D", "", "", 0, 0, "");
        assertTrue(html.contains("计划.txt") && html.contains("总结.txt"));
        assertTrue(view.getFileView(a, "D", "", "", 0, 0, "PropertyValue like '%年度计划%'").contains("计划.txt"));
        // File ids drop the leading slash of the decoded folder path, so '/User<id>/新建文件夹' becomes
        // 'User<id>/新建文件夹/计划.txt' before encoding.
        String plan = Base64.encode(Base64.decode(a).substring(1) + "/计划.txt");
        String summary = Base64.encode(Base64.decode(a).substring(1) + "/总结.txt");
        // Steps in order: rename 计划.txt, move 总结.txt into b, delete 总结.txt which has already left
        // dir, then delete an id whose path climbs above the root.
        fa.action(new Req("fileaction", "1", "oldfileid", plan, "filenewname", "计划2026.txt"), null);
        fa.action(new Req("fileaction", "5", "folderid", summary, "targetfolder", b), null);
        fa.action(new Req("fileaction", "2", "oldfileid", summary), null);
        fa.action(new Req("fileaction", "2", "oldfileid", Base64.encode("../../../pom.xml")), null);
        // Only the renamed file stays in dir, and the moved file is found in b.
        assertEquals("[计划2026.txt]", Arrays.toString(dir.list()));
        assertEquals("[总结.txt]", Arrays.toString(new File(root, Base64.decode(b)).list()));
        File zip = new File("target/folder.zip");
        new ZipUtil().zip(zip.getAbsolutePath(), dir.getAbsolutePath());
        // unzip returns one entry, stored under the zipped directory's own name as the next line
        // expects.
        assertEquals(1, new ZipUtil().unzip(zip.getAbsolutePath(), "target/folder-unzip").size());
        assertTrue(new File("target/folder-unzip/新建文件夹/计划2026.txt").exists());
    }

    @Test
    public void aLongChineseFileNameIsCutInTheListing() throws Exception {
        // The eight-character name is longer than the listing shows, so it is cut to its first
        // seven characters followed by '...'.
        File dir = new File(root, FolderMe.getUserFoldName(InfoSeed.li) + "/总结");
        dir.mkdirs();
        write(new File(dir, "年度工作计划总结"), "年度总结");
        String html = new DisplayFolder(null, InfoSeed.li, "李红").getFileView(
            Base64.encode(FolderMe.getUserFoldName(InfoSeed.li) + "/总结"), "D", "", "", 0, 0, "");
        assertTrue(html, html.contains(">年度工作计划总...</span>"));
    }

    @Test
    public void aFileCopiedOrMovedIntoItsOwnFolderIsKept() throws Exception {
        File dir = new File(root, FolderMe.getUserFoldName(InfoSeed.li) + "/会议");
        dir.mkdirs();
        write(new File(dir, "通知.txt"), "开会通知");
        String folder = Base64.encode(FolderMe.getUserFoldName(InfoSeed.li) + "/会议");
        String note = Base64.encode(FolderMe.getUserFoldName(InfoSeed.li) + "/会议/通知.txt");
        FileAction fa = new FileAction(null, InfoSeed.li, "李红");
        // Move (5) and copy (4) with the file's own folder as the target must leave the file and
        // its content in place.
        fa.action(new Req("fileaction", "5", "folderid", note, "targetfolder", folder), null);
        fa.action(new Req("fileaction", "4", "folderid", note, "targetfolder", folder), null);
        assertEquals("开会通知", new String(java.nio.file.Files.readAllBytes(new File(dir, "通知.txt").toPath()), "GBK"));
    }

    @Test
    public void anUploadThatCannotBeCopiedIsKept() throws Exception {
        new File(root, FolderMe.getUserFoldName(InfoSeed.li) + "/上传").mkdirs();
        // The uploaded file is read from RunOffice/docfile under the root real path.
        File docs = new File(com.hr.basic.Parm.getConfigInfo("RootRealPath", InfoSeed.op), "RunOffice/docfile");
        docs.mkdirs();
        write(new File(docs, "up1.txt"), "上传的内容");
        com.hr.util.MyHash parms = new com.hr.util.MyHash();
        // The context hash gives parseFile the target folder and the acting user.
        parms.setIgnoreCase("folderid", userFolder);
        parms.setIgnoreCase("UserId_sess", "" + InfoSeed.li);
        parms.setIgnoreCase("username", "李红");
        FtpFileItemImpl item = new FtpFileItemImpl();
        item.setContextHash(parms);
        // a folder of that name stands where the file would go, so the copy fails
        item.parseFile("up1.txt", "上传", "");
        // A failed copy must not remove the uploaded source file.
        assertTrue(new File(docs, "up1.txt").exists());
    }
}
