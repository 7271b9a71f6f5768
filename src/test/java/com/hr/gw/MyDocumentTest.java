/*
 * Files a newly drafted document into a personal folder and reads it back. It checks the folder
 * tree that a logged-in user gets from the running server. It then empties and deletes the folder.
 * The folders are added directly through MyDocument, while the tree is read through a real HTTP
 * login, so both paths must see the same rows.
 */
package com.hr.gw;

import static com.hr.gw.GwSeed.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;

/** "My documents" folders and the folder tree (TreeServlet with treename=com.hr.gw.DocumentTree). */
public class MyDocumentTest {

    @BeforeClass
    public static void seed() throws Exception {
        ensure();
    }

    @Test
    public void documentsAreFiledInFoldersShownInTheTree() throws Exception {
        int a = draft("收藏的公文", "平件");
        MyDocument md = new MyDocument(null);
        md.addMyDoc("重要文件", li, 1);
        md.addMyDoc("公共文件", -1, 1);
        md.addMyDoc("张三的文件", zhang, 1);
        // Three folders are added, but the two lists hold two: each user sees its own folder and
        // neither sees the one owned by -1.
        assertEquals(2, md.getMyDocuments(li, 1).length + md.getMyDocuments(zhang, 1).length);
        String folder = md.getMyDocuments(li, 1)[0][0];
        // Files document a in the second user's folder; the stored nd column takes the current
        // year.
        md.insertData(a, wf, -1, li, Integer.parseInt(folder));
        assertEquals(YEAR, db.querySingleData("select nd from GwMyDocument where listid=" + a + " and userid=" + li));
        assertEquals("收藏的公文", md.getGwInfo(a, wf, YEAR, "gwlist").get("title"));
        md.modifyDocumentName(Integer.parseInt(folder), "很重要");

        OaServer.Client browser = new OaServer.Client();
        browser.login("gw7li", "pw");
        String tree = browser.get("/RunTree/treeimpl.jsp?treename=com.hr.gw.DocumentTree");
        // After the rename, the second user's tree shows the new name as a link to the folder's
        // list page, and the drafter's folder is absent.
        assertTrue(tree, tree.contains(">很重要</a>") && tree.contains("style='color:blue' href='../RunOffice/MyDocumentList.jsp?folderid="));
        assertFalse(tree, tree.contains("张三的文件"));

        // deleteAll removes every filed document from the folder. deleteDocuments then drops the
        // folder itself, leaving one entry from getDocuments.
        md.delete(req("subtype", "deleteAll", "folderid", folder), li);
        assertNull(db.querySingleData("select id from GwMyDocument where userid=" + li));
        md.deleteDocuments(new String[] {folder}, li, 1);
        assertEquals(1, md.getDocuments(li, 1).length);
    }
}
