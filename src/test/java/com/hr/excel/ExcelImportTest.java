/*
 * Runs the configurable Excel import against a real table. start boots the server once and creates
 * runoffice.dbo.plat_xbook. xls writes header-plus-data workbooks under target, and each test
 * writes CONFIG (or a variant of it) to a file before building ExcelImport from it. The tests
 * check that columns are matched by header title and not by position, that a blank required title
 * is rejected, and that an unknown import name fails when the importer is built. They also check
 * that quotes in cell values survive substitution, and that main reads the workbook path and
 * import name from standard input. The table is created once for the class, so rows from every
 * test accumulate in it.
 */
package com.hr.excel;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/** The configurable Excel import, as a page bean and as the console tool with importConfig.xml. */
public class ExcelImportTest {

    /**
     * Shared helper, built only after the server has started; it creates the table and reads
     * imported rows back.
     */
    static BaseDataOP op;

    /**
     * The one import, "books", starts at row index 1, just below the header row. title must be
     * non-empty (isnull 0), price is typed int, and id comes from a primary key on plat_xbook.id.
     * The global shelf is a formula: "A"+1 gives "A1", which the first test queries for.
     */
    static final String CONFIG = "<root><import_books name=\"books\" beginRowIndex=\"1\"><globalvars><var name=\"shelf\">formula://\"A\"+1</var></globalvars>"
        + "<cells><cell varname=\"title\" isnull=\"0\"><titlename>Title</titlename></cell><cell varname=\"price\" type=\"int\"><titlename>Price</titlename></cell>"
        + "<cell varname=\"id\"><formatvalue>primarykey://runoffice:plat_xbook.id</formatvalue></cell>"
        + "<dealscript>sql://insert into runoffice.dbo.plat_xbook(id,title,price,shelf) values(${id},'${title}',${price},'${shelf}')</dealscript>"
        + "</cells></import_books></root>";

    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the whole class, so the create table below also runs only once and does
        // not collide with an existing table.
        OaServer.start();
        op = new BaseDataOP(null);
        op.ExecSql("create table runoffice.dbo.plat_xbook (id int not null primary key, title varchar(100), price int, shelf varchar(10))");
    }

    /**
     * Builds one sheet named books and saves it as target/<name>. The target directory must
     * already exist, or FileOutputStream throws.
     */
    static File xls(String name, String[][] rows) throws Exception {
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet("books");
        for (int r = 0; r < rows.length; r++) {
            HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                // Row 0 always stays text so it can serve as the header. In later rows, an
                // all-digit string becomes a numeric cell ("12" is stored as 12.0), while "" does
                // not match \d+ and stays an empty text cell.
                if (r > 0 && rows[r][c].matches("\\d+")) row.createCell(c).setCellValue(Double.parseDouble(rows[r][c]));
                else row.createCell(c).setCellValue(rows[r][c]);
            }
        }
        File f = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            book.write(out);
        }
        return f;
    }

    @Test
    public void importsRowsByTitleAndChecksThem() throws Exception {
        File config = new File("target/plat-import-config.xml");
        Files.write(config.toPath(), CONFIG.getBytes());
        ExcelImport imp = new ExcelImport(config, "books", null);
        assertEquals("books", imp.getImportName());
        // The header is Price, Title, the reverse of the cell order in CONFIG, so price 12 landing
        // on Java shows that columns are found by their title text.
        imp.execImportData(xls("books.xls", new String[][] {{"Price", "Title"}, {"12", "Java"}, {"8", "SQL"}}));
        assertEquals("12", op.querySingleData("select price from runoffice.dbo.plat_xbook where title='Java' and shelf='A1'"));
        assertEquals("2", op.querySingleData("select count(*) from runoffice.dbo.plat_xbook where title in ('Java','SQL')"));
        try {
            // The blank title breaks the isnull 0 rule. The validation message arrives wrapped, so
            // it is read from getCause.
            new ExcelImport(config, "books", null).execImportData(xls("bad.xls", new String[][] {{"Title", "Price"}, {"", "3"}}));
            fail("a title is required");
        } catch (Exception ex) {
            assertEquals("Title(title)数据不能为空！", ex.getCause().getMessage());
        }
        try {
            // CONFIG defines no import named films, so the constructor itself throws.
            new ExcelImport(config, "films", null);
            fail("no such import");
        } catch (Exception ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("导入配置信息未定义！"));
        }
    }

    @Test
    public void importsATitleWithAnApostrophe() throws Exception {
        File config = new File("target/plat-import-config.xml");
        Files.write(config.toPath(), CONFIG.getBytes());
        // The stored title must be exactly O'Reilly, so the apostrophe must not end the '${title}'
        // literal early. The query doubles the quote to match it.
        new ExcelImport(config, "books", null).execImportData(xls("quote.xls", new String[][] {{"Title", "Price"}, {"O'Reilly", "30"}}));
        assertEquals("30", op.querySingleData("select price from runoffice.dbo.plat_xbook where title='O''Reilly'"));
    }

    @Test
    public void formulaTakesCellValuesWithQuotesAsValues() throws Exception {
        File config = new File("target/plat-import-config.xml");
        // Adds an initial variable ahead of id, built from the first character of the title plus
        // (price + 1), and stores it in shelf. With title Say "Hi" and price 40 this gives "S" +
        // 41 = "S41", so the title's double quotes must not break the formula's string literal.
        Files.write(config.toPath(), CONFIG.replace("<cell varname=\"id\">", "<cell varname=\"initial\"><formatvalue>formula://\"${title}\".substring(0,1)+(${price}+1)</formatvalue></cell><cell varname=\"id\">")
            .replace("'${shelf}'", "'${initial}'").getBytes());
        new ExcelImport(config, "books", null).execImportData(xls("quotes.xls", new String[][] {{"Title", "Price"}, {"Say \"Hi\"", "40"}}));
        assertEquals("S41", op.querySingleData("select shelf from runoffice.dbo.plat_xbook where title='Say \"Hi\"'"));
    }

    @Test
    public void consoleToolReadsImportConfigXml() throws Exception {
        // main takes its configuration from importConfig.xml in the working directory, not from
        // target.
        File config = new File("importConfig.xml");
        File books = xls("more.xls", new String[][] {{"Title", "Price"}, {"XML", "5"}});
        InputStream stdin = System.in;
        try {
            Files.write(config.toPath(), CONFIG.getBytes());
            // Answers the tool's two prompts in order: the workbook path, then the import name,
            // each ending in a newline.
            System.setIn(new ByteArrayInputStream((books.getPath() + "\nbooks\n").getBytes()));
            ExcelImport.main(new String[0]);
        } finally {
            // Restoring System.in and deleting the config keeps later tests from reading this
            // input or picking up this file.
            System.setIn(stdin);
            config.delete();
        }
        assertEquals("5", op.querySingleData("select price from runoffice.dbo.plat_xbook where title='XML'"));
    }
}
