/*
 * Adds, reads and removes templates in the temple.xml file under the served web root. Templates
 * are keyed by a number and a type, and type 1 and type 2 are kept apart. modifyTempl with an
 * empty id adds a template and returns its new id as a string; given an id and a null name it
 * removes that template. Each test uses its own key, 72 or 73, so the two do not see each other's
 * entries in the shared file.
 */
package com.hr.gw;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;

/** Red-head templates and their bookmarks, kept in Common/temple.xml of the web root. */
public class TemplBookMarkeTest {
    static String common;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        common = new File(OaServer.WEBAPP, "Common").getAbsolutePath();
    }

    @Test
    public void templatesAreAddedReadAndRemoved() {
        TemplBookMarke tb = new TemplBookMarke(common);
        // Under key 72 and type 1, the first template gets id "0" and the next "1". Bookmark names
        // and labels are passed as parallel arrays.
        assertEquals("0", tb.modifyTempl(72, 1, "", "红头一", "red1.doc", new String[] {"biaoti", "wenhao"}, new String[] {"标题", "文号"}));
        assertEquals("1", tb.modifyTempl(72, 1, "", "红头二", "red2.doc", new String[] {"biaoti"}, new String[] {"标题"}));
        assertEquals(2, tb.getTempls(72, 1).size());
        assertEquals(0, tb.getTempls(72, 2).size()); // print templates are kept apart

        // A fresh instance reads the file again, so this checks what was written.
        TemplBookMarke one = new TemplBookMarke(common).getTempl(72, 1, "0");
        assertEquals("红头一", one.getTemplName());
        assertEquals("red1.doc", one.getTemplDocFile());
        // Row 1 of getBookmarks pairs the second bookmark name with its label.
        assertArrayEquals(new String[] {"wenhao", "文号"}, one.getBookmarks()[1]);

        // a template given without name is removed
        tb.modifyTempl(72, 1, "1", null, null, null, null);
        assertEquals(1, tb.getTempls(72, 1).size());
    }

    @Test
    public void aNewTemplateAfterARemovalGetsAFreeId() {
        TemplBookMarke tb = new TemplBookMarke(common);
        assertEquals("0", tb.modifyTempl(73, 1, "", "红头一", "red1.doc", new String[] {"biaoti"}, new String[] {"标题"}));
        assertEquals("1", tb.modifyTempl(73, 1, "", "红头二", "red2.doc", new String[] {"biaoti"}, new String[] {"标题"}));
        tb.modifyTempl(73, 1, "0", null, null, null, null);
        // After id 0 is removed, the next id is 2 rather than the freed 0, and id 1 keeps its
        // template.
        assertEquals("2", tb.modifyTempl(73, 1, "", "红头三", "red3.doc", new String[] {"biaoti"}, new String[] {"标题"}));
        assertEquals("红头二", tb.getTempl(73, 1, "1").getTemplName());
    }
}
