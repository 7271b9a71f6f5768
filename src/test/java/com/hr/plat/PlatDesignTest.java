/*
 * Drives the design-time platform and role handling against the running server and one shared
 * database. A seed builds a system, a folder, a component and a screen row that most tests reuse.
 * The tests check out, edit, check in, copy, delete, export and reimport those rows, or add nodes
 * of their own. A node's rows live in a base table, a _develop copy for each checking-out user and
 * a _history table, and the tests assert on all three with direct SQL through the shared op.
 * Several tests also build tables from XML descriptions, and one converts an Excel sheet to HTML.
 */
package com.hr.plat;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.plat.admin.SysRoleOP;
import com.hr.plat.common.CheckOutIn;
import com.hr.plat.common.DBResultConfig;
import com.hr.plat.common.StrusDataSet;
import com.hr.plat.object.ListFieldInfo;
import com.hr.plat.object.PlatDataBean;
import com.hr.plat.strus.AnalysisFolderMenu;
import com.hr.plat.strus.DeleteItemInfo;
import com.hr.plat.strus.ExcelToHTML;
import com.hr.plat.strus.ImportXml;
import com.hr.plat.strus.TableAlert;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.IncString;
import com.hr.util.MyHash;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.junit.BeforeClass;
import org.junit.Test;

/** Design time (check out/in, .hrobject down/up, copy, delete, history, tables, XML import) and roles. */
public class PlatDesignTest {

    /**
     * Shared database helper for every test, created once in seed after the server starts.
     */
    static BaseDataOP op;
    /**
     * Id of the user whose email is su; it is compared with checkoutuser, and su + 1 stands for a
     * second developer.
     */
    static int su;
    /**
     * Base names of the node table and the screen table; appending _develop or _history reaches
     * the checked-out and history copies.
     */
    static final String INFO = "RunAdmin.dbo.developingInfo", APP = "RunAdmin.dbo.dataListApp";

    /** A system d_sys, its folder d_folder (type 15) and in it the component d_node with its screen d_app. */
    @BeforeClass
    public static void seed() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        PlatRuntimeTest.platFile();
        // formatInt turns the queried id text into the int used in every checkoutuser comparison
        // below.
        su = IncString.formatInt(op.querySingleData("select id from RunAdmin.dbo.UserInfo where email='su'"));
        // A type 1 system at the root (parent 0), a type 15 folder inside it, and a type 11
        // component in the folder, each with version 1.
        node("0", "d_sys", 1);
        node("d_sys", "d_folder", 15);
        node("d_folder", "d_node", 11);
        // The screen is a row in the screen table whose parentid is the component, at version 1;
        // check-in later raises it to 1.1.
        op.ExecSql("insert into " + APP + "(parentid,id,title,version) values('d_node','d_app','screen',1)");
        op.UpdateClob("where id='d_app'", APP, "fielddisplayxml", "<dataListView/>");
        // Ten known bytes in execclass, so the upload test can check that the blob survives the
        // .hrobject round trip unchanged.
        op.UpdateBlob("where id='d_app'", APP, "execclass", new ByteArrayInputStream("0123456789".getBytes()));
    }

    /**
     * Inserts a node with version 1, isleaf 0 and by1 runoffice. Its cname is the id plus " name",
     * its ename is plat_ plus the id, and by3 is the id, so tests can assert on names such as
     * "d_leaf name" and on table names such as plat_d_node without storing them.
     */
    static void node(String parent, String id, int type) {
        op.ExecSql("insert into " + INFO + "(parentid,id,type,cname,ename,version,isleaf,by1,by3) values(?,?,?,?,?,1,0,'runoffice',?)",
            new String[] {parent, id, String.valueOf(type), id + " name", "plat_" + id, id});
    }

    @Test
    public void checkOutEditCheckInAndHistory() throws Exception {
        CheckOutIn tool = new CheckOutIn(null);
        // A node id with no rows yields the no-data message rather than an exception.
        assertEquals("没有可签出的数据！", tool.checkOut(su, "d_none"));
        // Checking out the folder reports two items for its subtree, and the next assertion shows
        // that the screen d_app is among the copies made for su.
        assertEquals("已成功签出数据，共(2)项！", tool.checkOut(su, "d_folder"));
        assertEquals("screen", op.querySingleData("select title from " + APP + "_develop where id='d_app' and checkoutuser=" + su));
        // Only the developer copy is edited; the base row keeps the old name until check-in.
        op.ExecSql("update " + INFO + "_develop set cname='node two' where id='d_node'");
        assertEquals("已成功签入数据，共(2)项！", tool.checkIn(su, "d_folder", "", ""));
        // Check-in writes the edited copy back to the base table.
        assertEquals("node two", op.querySingleData("select cname from " + INFO + " where id='d_node'"));
        // Check-in raises the screen's version from 1 to 1.1. It is compared as a double with a
        // tolerance rather than as text.
        assertEquals(1.1, Double.parseDouble(op.querySingleData("select version from " + APP + " where id='d_app'")), 0.001);
        // After check-in, no developer copy of the component is left.
        assertNull(op.querySingleData("select id from " + INFO + "_develop where id='d_node'"));
        String[][] history = tool.getNodeHistoryInfo("d_node");
        // One history row, which holds the name from before the edit, d_node name, and not node
        // two.
        assertEquals(1, history.length);
        assertEquals("d_node name", history[0][2]);
        // checkAdmin gives 1 for the right password and -1 for an empty one.
        assertEquals(1, tool.checkAdmin("su", "su"));
        assertEquals(-1, tool.checkAdmin("su", ""));
    }

    @Test
    public void copyAndDeleteNodes() throws Exception {
        CheckOutIn tool = new CheckOutIn(null);
        try {
            // Pasting a component onto a component is refused with an exception.
            tool.copyNode("d_node", "d_node", su);
            fail("a component takes no paste");
        } catch (Exception ex) {
            assertEquals("节点禁止粘贴！", ex.getMessage());
        }
        // Pasting into the folder makes su a developer copy with a new id next to d_node, and the
        // following assertion finds a copied screen under that new id.
        tool.copyNode("d_folder", "d_node", su);
        String copy = op.querySingleData("select id from " + INFO + "_develop where parentid='d_folder' and id<>'d_node' and checkoutuser=" + su);
        assertNotNull(copy);
        assertNotNull(op.querySingleData("select id from " + APP + "_develop where parentid='" + copy + "'"));
        // deleteNode returns the parent id of the removed node, here the folder.
        assertEquals("d_folder", tool.deleteNode(copy, su));
        assertNull(op.querySingleData("select id from " + INFO + "_develop where id='" + copy + "'"));
    }

    /** A history version is checked out only with its screen file. */
    @Test
    public void historyVersionWithoutItsFile() throws Exception {
        // The parent d_elsewhere is never inserted as a node in this class, so d_old lies outside
        // the seeded system.
        node("d_elsewhere", "d_old", 11);
        op.ExecSql("insert into " + INFO + "_history(parentid,id,type,cname,version) values('d_elsewhere','d_old',11,'old',1)");
        op.ExecSql("insert into " + APP + "_history(parentid,id,title,version) values('d_old','d_oldapp','old',1)");
        CheckOutIn tool = new CheckOutIn(null);
        // The current screen file exists; only the file for version 1.0 is missing.
        Files.write(new File(tool.getPlatSavePath(), "d_oldapp_infoExcel.xls").toPath(), new byte[1]);
        File version = new File(tool.getPlatSavePath(), "d_oldapp_infoExcel_version1.0.xls");
        // Deleting it first makes sure the first check-out finds no version file, even if an
        // earlier run left one.
        version.delete();
        try {
            tool.checkOutHistoryInfo(su, "d_old", 1);
            fail("the file of version 1.0 is missing");
        } catch (Exception ex) {
            assertEquals("历史版本(1.0.xls)文件不存在，无法签出！", ex.getMessage());
        }
        // A failed history check-out leaves no developer copy behind.
        assertNull(op.querySingleData("select id from " + INFO + "_develop where id='d_old'"));
        // Once a one-byte version file is in place, the same check-out succeeds and copies the
        // history row's name old.
        Files.write(version.toPath(), new byte[1]);
        tool.checkOutHistoryInfo(su, "d_old", 1);
        assertEquals("old", op.querySingleData("select cname from " + INFO + "_develop where id='d_old' and checkoutuser=" + su));
        // Removes the developer copies and the base row, so later tests see nothing of d_old.
        op.ExecSql("delete from " + INFO + "_develop where id='d_old'");
        op.ExecSql("delete from " + APP + "_develop where parentid='d_old'");
        op.ExecSql("delete from " + INFO + " where id='d_old'");
    }

    /** A copied folder keeps its component beneath it; deleting a checked-out folder whose component is checked in keeps the released ones. */
    @Test
    public void copyAndDeleteAFolderWithItsComponent() throws Exception {
        node("d_elsewhere", "d_tree", 15);
        node("d_tree", "d_leaf", 11);
        node("d_elsewhere", "d_to", 15);
        CheckOutIn tool = new CheckOutIn(null);
        tool.checkOut(su, "d_tree");
        // another developer has the folder checked out too
        op.ExecSql("insert into " + INFO + "_develop(parentid,id,type,cname,checkoutuser) values('d_elsewhere','d_tree',15,'theirs'," + (su + 1) + ")");
        tool.copyNode("d_to", "d_tree", su);
        // Exactly one copied folder lands under d_to despite the two developer rows for d_tree.
        assertEquals("1", op.querySingleData("select count(id) from " + INFO + "_develop where parentid='d_to'"));
        String copy = op.querySingleData("select id from " + INFO + "_develop where parentid='d_to'");
        // The copied folder holds a copy of the leaf, found by the leaf's name under the new
        // folder id.
        assertEquals("d_leaf name", op.querySingleData("select cname from " + INFO + "_develop where parentid='" + copy + "'"));
        tool.deleteNode(copy, su);
        // Deleting the copied folder removes its copied leaf too, so only d_leaf itself may still
        // carry that name.
        assertNull(op.querySingleData("select id from " + INFO + "_develop where cname='d_leaf name' and id<>'d_leaf'"));
        // Checking in the leaf releases it while the folder stays checked out.
        tool.checkIn(su, "d_leaf", "", "");
        // Deleting the checked-out folder returns its parent, and both released base rows remain,
        // counted as 2 below.
        assertEquals("d_elsewhere", tool.deleteNode("d_tree", su));
        assertEquals("2", op.querySingleData("select count(id) from " + INFO + " where id in ('d_tree','d_leaf')"));
        // The base rows and the other developer's copy are removed directly.
        op.ExecSql("delete from " + INFO + " where id in ('d_tree','d_leaf','d_to')");
        op.ExecSql("delete from " + INFO + "_develop where id='d_tree'");
    }

    @Test
    public void hrobjectDownloadAndUpload() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        browser.login("su", "su");
        // type=down requests the export of the folder's subtree.
        browser.get("/plat/DumpDataToXML?type=down&AppUniqueID=d_folder");
        // the file goes out through the download page DownFile sends the browser to
        assertTrue(browser.location, browser.location.contains("DownHttpFj?fileName=") && browser.location.contains("d_folderyj.hrobjec"));
        // The exported file is read back from the docfile folder under the webapp.
        File file = new File(OaServer.WEBAPP, "RunOffice/docfile/d_folderyj.hrobjec");
        // another developer's copy of the screen
        op.ExecSql("insert into " + APP + "_develop(parentid,id,checkoutuser) values('d_node','d_app'," + (su + 1) + ")");
        CheckOutIn tool = new CheckOutIn(null);
        // Uploading into d_folder gives su developer copies marked with importflag 1.
        tool.upLoadPlatInfo(su, "d_folder", file);
        assertEquals("1", op.querySingleData("select importflag from " + INFO + "_develop where id='d_node' and checkoutuser=" + su));
        // The other developer's copy keeps its null execclass.
        assertNotNull(op.querySingleData("select id from " + APP + "_develop where id='d_app' and execclass is null and checkoutuser=" + (su + 1)));
        File blob = new File("target/d_app.class");
        // execclass is written to a file and compared with the ten bytes stored by seed.
        op.getBlobToFile("select execclass from " + APP + "_develop where id='d_app' and checkoutuser=" + su, blob.getAbsolutePath());
        assertEquals("0123456789", new String(Files.readAllBytes(blob.toPath())));
        File text = new File("target/not.hrobject");
        Files.write(text.toPath(), "plain text".getBytes());
        try {
            new CheckOutIn(null).upLoadPlatInfo(su, "d_folder", text);
            fail("a text file is no .hrobject");
        } catch (Exception ex) {
            assertEquals("上传文件格式不正确！", ex.getMessage());
        }
        // Empties both _develop tables, dropping the developer copies made by this test and by any
        // earlier one.
        op.ExecSql("delete from " + INFO + "_develop");
        op.ExecSql("delete from " + APP + "_develop");
        // a tree of two leaves written out into a folder not made yet
        node("0", "d_x", 1);
        node("d_x", "d_x1", 11);
        node("d_x", "d_x2", 11);
        // The folder out does not exist yet inside the fresh temporary folder, so expand must
        // create it.
        File dir = new File(Files.createTempDirectory(new File("target").toPath(), "plat").toFile(), "out");
        // For d_x, expand writes d_x1.hrobject and d_x2.hrobject into dir.
        PlatDataBean.newInstance("d_x", op).expand(dir);
        assertTrue(new File(dir, "d_x1.hrobject").isFile() && new File(dir, "d_x2.hrobject").isFile());
        op.ExecSql("delete from " + INFO + " where id in ('d_x','d_x1','d_x2')");
    }

    @Test
    public void tableFromItsDescription() throws Exception {
        // The description makes id a varchar(20) that is not null and is the primary key, and
        // amount a nullable number with length 9,2, which lets 1.25 come back exactly.
        String xml = "<table ename=\"plat_d_node\"><cname>t</cname><field ename=\"id\" fieldtype=\"varchar\" fieldlen=\"20\" nullflag=\"0\""
            + " primarykey=\"1\"><cname>id</cname></field><field ename=\"amount\" fieldtype=\"number\" fieldlen=\"9,2\" nullflag=\"1\"><cname>a</cname></field>";
        // The description is stored in d_node's xmlinfo and names the table plat_d_node.
        op.UpdateClob("where id='d_node'", INFO, "xmlinfo", xml + "</table>");
        try {
            // A node with no description fails already in the constructor.
            new TableAlert(null, "d_none");
            fail("no such component");
        } catch (Exception ex) {
            assertEquals("配置文件不存在！！", ex.getMessage());
        }
        TableAlert alert = new TableAlert(null, "d_node");
        // The table is created in the runoffice database, as the insert that follows shows.
        alert.createTable("d_node");
        op.ExecSql("insert into runoffice.dbo.plat_d_node(id,amount) values('x',1.25)");
        assertEquals("1.25", op.querySingleData("select amount from runoffice.dbo.plat_d_node"));
        // deleteTable drops the table, which the ifExistsTab check confirms.
        alert.deleteTable();
        assertFalse(op.ifExistsTab("plat_d_node", "runoffice"));
    }

    @Test
    public void twoColumnsRenamedAtOnce() throws Exception {
        node("d_elsewhere", "d_ren", 11);
        op.UpdateClob("where id='d_ren'", INFO, "xmlinfo", "<table ename=\"plat_d_ren\"><cname>t</cname><field ename=\"a\" fieldtype=\"varchar\""
            + " fieldlen=\"20\" nullflag=\"1\"><cname>a</cname></field><field ename=\"b\" fieldtype=\"varchar\" fieldlen=\"20\" nullflag=\"1\"><cname>b</cname></field></table>");
        TableAlert alert = new TableAlert(null, "d_ren");
        alert.createTable("d_ren");
        HRHttpReq req = new HRHttpReq();
        // fieldename and oldfieldename are matched by position: a becomes a2 and b becomes b2.
        req.setParameter("fieldename", new String[] {"a2", "b2"});
        req.setParameter("oldfieldename", new String[] {"a", "b"});
        alert.updateTableXmlInfo(req, "d_ren");
        // Both renamed columns accept values, so neither rename was lost.
        op.ExecSql("insert into runoffice.dbo.plat_d_ren(a2,b2) values('x','y')");
        assertEquals("y", op.querySingleData("select b2 from runoffice.dbo.plat_d_ren"));
        alert.deleteTable();
        op.ExecSql("delete from " + INFO + " where id='d_ren'");
    }

    @Test
    public void importXmlUnderAFolder() throws Exception {
        File xml = new File("target/plat-import.xml");
        // An outer item d_imp of type 151 with a child d_imp2 of the same type nested inside it.
        Files.write(xml.toPath(), ("<root><item type=\"151\" cname=\"imported\"><fields><field name=\"id\">d_imp</field>"
            + "<field name=\"cname\">imported</field><field name=\"type\">151</field><field name=\"version\">1</field></fields>"
            + "<item type=\"151\"><fields><field name=\"id\">d_imp2</field><field name=\"cname\">child</field></fields></item></item></root>").getBytes());
        ImportXml imp = new ImportXml(null);
        imp.itemIDWhereExportTo = "d_node";
        // The target is declared as type 1, which the type 151 items do not match, so the write
        // fails with the category message.
        imp.itemType = "1";
        try {
            imp._writeData(xml.getPath(), false);
            fail("a 151 node does not go under a 1");
        } catch (Exception ex) {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("导入的节点与导出的数据时的节点分类不一样"));
        }
        imp = new ImportXml(null);
        imp.itemIDWhereExportTo = "d_folder";
        // A target folder of type 15 accepts them.
        imp.itemType = "15";
        imp._writeData(xml.getPath(), false);
        // No error is recorded; the outer item goes under the folder and the nested one under
        // d_imp.
        assertNull(imp.getErrInfo());
        assertEquals("d_folder", op.querySingleData("select parentid from " + INFO + " where id='d_imp'"));
        assertEquals("child", op.querySingleData("select cname from " + INFO + " where id='d_imp2' and parentid='d_imp'"));
        // deleteAppItem removes the node together with its child and returns the parent, the
        // folder.
        assertEquals("d_folder", new DeleteItemInfo(null).deleteAppItem("d_imp"));
        assertNull(op.querySingleData("select id from " + INFO + " where id in ('d_imp','d_imp2')"));
    }

    @Test
    public void menusOfACheckedOutScreen() throws Exception {
        // d_menuapp exists only as su's developer copy, and the menus object below is given su's
        // id.
        op.ExecSql("insert into " + APP + "_develop(parentid,id,title,version,checkoutuser) values('d_none','d_menuapp','m',1," + su + ")");
        AnalysisFolderMenu menus = new AnalysisFolderMenu(null);
        menus.setUserId(su);
        HRHttpReq req = new HRHttpReq();
        req.setParameter("F_name", "Open");
        req.setParameter("F_actiontype", "href");
        req.setParameter("F_jump", "RecordList?appUniqueID=booklist");
        req.setParameter("F_target", "_blank");
        assertTrue(menus.updateFolderMenus(req, "d_menuapp"));
        // A second menu with the same name is refused with false.
        assertFalse("a second menu of that name", menus.updateFolderMenus(req, "d_menuapp"));
        // getMenus returns a menu's fields by name; index 2 is the action type and index 5 the
        // target.
        String[] open = menus.getMenus("Open", "d_menuapp");
        assertEquals("href", open[2]);
        assertEquals("_blank", open[5]);
        menus.deleteMenu("Open", "d_menuapp");
        assertEquals(0, menus.getMenuArr("d_menuapp").length);
        op.ExecSql("delete from " + APP + "_develop where id='d_menuapp'");
    }

    @Test
    public void rolesAndMembers() throws Exception {
        SysRoleOP roles = new SysRoleOP(null);
        MyHash role = new MyHash();
        role.set("roleEname", "editor");
        role.set("roleCname", "Editor");
        // The same MyHash is reused and only roleEname changes, so both roles share the cname
        // Editor.
        roles.addRole("d_sys", role);
        role.set("roleEname", "reader");
        roles.addRole("d_sys", role);
        String[][] list = roles.getRoleList("d_sys");
        assertEquals(2, list.length);
        // The first row is taken as editor, which relies on the list returning roles in the order
        // they were added.
        int editor = IncString.formatInt(list[0][0]);
        // Adds su as a member of editor; getUserRoles then reports the role names between commas.
        roles.addRoleMember("d_sys", editor, 0, new String[] {String.valueOf(su)});
        assertEquals("su", op.querySingleData("select email from RunAdmin.dbo.UserInfo where id=" + roles.getRoleMember(editor)[0][0]));
        assertEquals(",editor,", roles.getUserRoles("d_sys", su));
        // Called with 1 and no ids, and su afterwards holds reader as well.
        roles.addRoleMember("d_sys", IncString.formatInt(list[1][0]), 1, new String[0]);
        assertEquals(",editor,reader,", roles.getUserRoles("d_sys", su));
        role.set("roleEname", "author");
        // Renaming to author changes the ename that getRoleInfo returns.
        roles.updateRole(editor, role);
        assertEquals("author", roles.getRoleInfo(editor).get("roleEname"));
        // Deleting the role also drops it from su's role list.
        roles.deleteRole(editor);
        assertEquals(",reader,", roles.getUserRoles("d_sys", su));
        // Both the screen with 1 and the component with 2 resolve to the system d_sys.
        assertEquals("d_sys", roles.getSysAppId("d_app", 1));
        assertEquals("d_sys", roles.getSysAppId("d_node", 2));
    }

    @Test
    public void designTrees() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        browser.login("su", "su");
        // The data item tree for d_sys lists its folder by cname.
        String tree = browser.get("/RunTree/treeimpl.jsp?treename=com.hr.plat.strus.DataItemTree&viewtype=showmember&parentid=d_sys");
        assertTrue(tree, tree.contains("d_folder name"));
        // The database tree is only required to render a script block.
        tree = browser.get("/RunTree/treeimpl.jsp?treename=com.hr.plat.strus.DBTree");
        assertTrue(tree, tree.contains("<script>"));
    }

    @Test
    public void listFieldsOfAScreenAndItsDataSet() throws Exception {
        // Created directly with SQL, outside any platform description, as the data source for
        // result set b.
        op.ExecSql("create table runoffice.dbo.plat_d_list (id varchar(20), title varchar(50))");
        op.ExecSql("insert into runoffice.dbo.plat_d_list(id,title) values('n1','Java')");
        op.ExecSql("insert into runoffice.dbo.plat_d_list(id,title) values('n2','SQL')");
        // Result set b over plat_d_list with two search fields; DB is a marker that is replaced
        // with an existing system id or with a missing one.
        String resultset = "<resultset ename=\"b\" cname=\"books\"><dbinfo id=\"DB\"/><tableinfo ename=\"plat_d_list\"/>"
            + "<searchfields><field ename=\"id\"/><field ename=\"title\"/></searchfields></resultset>";
        op.ExecSql("insert into " + APP + "(parentid,id,title,version) values('d_node','d_list','Book list',1)");
        op.UpdateClob("where id='d_list'", APP, "fielddisplayxml", "<dataListView><displayDataSet><title><cell fieldName=\"b.title\" width=\"200px\""
            + " titleAlign=\"center\" bodyAlign=\"left\">Title</cell></title></displayDataSet><resultsetList>" + resultset.replace("DB", "d_sys")
            + "</resultsetList></dataListView>");
        ListFieldInfo list = new ListFieldInfo("d_list", null);
        list.setUserId(su);
        assertEquals("Book list", list.getListTitle());
        String[][] shown = list.getDisplayDataSet();
        // A displayed cell gives the title text, width, title alignment, body alignment and field
        // name, in that order.
        assertEquals("Title|200px|center|left|b.title", String.join("|", Arrays.copyOf(shown[0], 5)));
        // The data set's ename and cname, followed by an empty third field.
        assertEquals("b|books|", String.join("|", list._getAllDataSetEname_Cn_IsUnique()[0]));
        StrusDataSet set = list._globalDataSet();
        // The query is built from the data set's select field and table and is ordered by its
        // count field, so n1 comes first.
        String[][] rows = op.queryRowAndCol("select " + set.getSelectField()[0] + " from " + set.getTable()[0] + " order by " + set.getCountField()[0]);
        assertEquals("n1 Java,n2 SQL", rows[0][0] + " " + rows[0][1] + "," + rows[1][0] + " " + rows[1][1]);
        // a result set whose data source names no database
        op.UpdateClob("where id='d_list'", APP, "fielddisplayxml", "<dataListView><resultsetList>" + resultset.replace("DB", "d_none") + "</resultsetList></dataListView>");
        try {
            new ListFieldInfo("d_list", null).getAllDataSet();
            fail("no database");
        } catch (Exception ex) {
            assertEquals("books\u7684db\u6ca1\u6709\u8bbe\u7f6e!! ", ex.getMessage());
        }
        // one master result set b with two slaves c and e
        String one = resultset.replace("DB", "d_sys"), ship = "<RelationshipOfResultset master=\"b\" slave=\"SLAVE\" mastertable=\"m\""
            + " slavetable=\"s\"><fk masterkey=\"id\" slavekey=\"id\"/></RelationshipOfResultset>";
        // Three result sets b, c and e over the same source, with c and e each tied to b as slaves
        // through id.
        op.UpdateClob("where id='d_list'", APP, "fielddisplayxml", "<dataListView><resultsetList>" + one + one.replace("\"b\"", "\"c\"")
            + one.replace("\"b\"", "\"e\"") + ship.replace("SLAVE", "c") + ship.replace("SLAVE", "e") + "</resultsetList></dataListView>");
        // getAllDataSet returns three entries: the master b and its slaves c and e.
        assertEquals(3, new ListFieldInfo("d_list", null).getAllDataSet().size());
        op.ExecSql("delete from " + APP + " where id='d_list'");
    }

    @Test
    public void databaseCatalogueOfTheDesigner() {
        // A type 12 database node under the system, holding two type 121 tables, of which only
        // d_tab gets a description.
        node("d_sys", "d_db", 12);
        node("d_db", "d_tab", 121);
        node("d_db", "d_tab2", 121);
        op.UpdateClob("where id='d_tab'", INFO, "xmlinfo", "<table ename=\"plat_d_tab\"><cname>t</cname><field ename=\"id\" fieldtype=\"varchar\" fieldlen=\"20\">"
            + "<cname>Number</cname></field><field ename=\"born\" fieldtype=\"datetime\"><cname>Born</cname></field></table>");
        DBResultConfig catalogue = new DBResultConfig(null);
        assertEquals("d_db name", catalogue.getAllDBInfo()[0][1]);
        assertEquals(2, catalogue.getDBAllTableInfo("d_db").length);
        // Column 2 of a table row is its ename, plat_ plus the node id.
        assertEquals("plat_d_tab", catalogue.getDBAllTableInfo("d_db")[0][2]);
        // Row 1 is the born field, given with 1, its cname, its ename and the type text datatime,
        // which is what getTableAllFieldInfo returns for datetime.
        assertEquals("1|Born|born|datatime", String.join("|", catalogue.getTableAllFieldInfo("d_tab")[1]));
        // A table node with no xmlinfo has no fields.
        assertEquals(0, catalogue.getTableAllFieldInfo("d_tab2").length);
    }

    @Test
    public void excelSheetToHtml() throws Exception {
        HSSFWorkbook book = new HSSFWorkbook();
        org.apache.poi.hssf.usermodel.HSSFSheet sheet = book.createSheet("staff");
        HSSFRow row = sheet.createRow(0);
        // The angle brackets must come out escaped in the HTML.
        row.createCell(0).setCellValue("Staff <2026>");
        row.createCell(1);
        // Merges row 0 across columns 0 to 1, which is expected as colspan 2 and rowspan 1 on the
        // first cell.
        sheet.addMergedRegion(new Region(0, (short) 0, 0, (short) 1));
        row = sheet.createRow(1);
        row.createCell(0).setCellValue("Wang");
        // A numeric cell, expected to be printed with two decimals as 1234.50.
        row.createCell(1).setCellValue(1234.5);
        File xls = new File("target/plat-staff.xls");
        try (FileOutputStream out = new FileOutputStream(xls)) {
            book.write(out);
        }
        new ExcelToHTML().parse(xls);
        // parse writes the HTML next to the workbook, with .htm appended to the full file name.
        String html = new String(Files.readAllBytes(new File("target/plat-staff.xls.htm").toPath()));
        assertTrue(html, html.contains("colspan='2' rowspan='1'>Staff &lt;2026&gt;</td>") && html.contains(">Wang</td>") && html.contains(">1234.50</td>"));
    }
}
