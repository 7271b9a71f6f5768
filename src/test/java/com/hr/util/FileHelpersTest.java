/*
 * Tests the upload, download and text-extraction helpers by writing small JSP pages into the
 * running web app, posting hand-built multipart bodies to them and reading the plain-text answers.
 * pages() must run before any test: it starts the server and writes four pages, each of which
 * creates the upfiles directory and drives one helper class. A saved file name printed by one page
 * is passed to the download page, so upload and download are checked together. Uploaded files all
 * land in the same upfiles directory and stay there between tests. The PDF test builds a one-page
 * PDF byte by byte and needs no server.
 */
package com.hr.util;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.tool.PdfReader;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Upload (FileUpload on commons-fileupload), download (DownFile) from pages of the running program, and text extraction. */
public class FileHelpersTest {

    @BeforeClass
    public static void pages() throws Exception {
        OaServer.start();
        // The upload page prints the stored name, the size and whether the file exists, separated
        // by spaces, or "error " plus the IOException message, so each outcome can be asserted on
        // as plain text.
        write("upload-test.jsp", "<%@ page import=\"com.hr.util.*\" contentType=\"text/plain; charset=UTF-8\" %><%"
            + "new java.io.File(application.getRealPath(\"/upfiles\")).mkdirs();"
            + "FileUpload up = new FileUpload(); up.setSavePath(application.getRealPath(\"/upfiles\"));"
            + "try { up.doUpload(request, response); out.print(up.getFile().getName() + \" \" + up.getFileSize() + \" \" + up.getFile().exists()); }"
            + "catch (java.io.IOException e) { out.print(\"error \" + e.getMessage()); } %>");
        // Streams the file named by the f parameter from upfiles under a fixed download name, so
        // the response body is exactly the stored content.
        write("download-test.jsp", "<%@ page import=\"com.hr.util.*\" %><%"
            + "DownFile.downBigFile(application.getRealPath(\"/upfiles/\" + request.getParameter(\"f\")), response, \"报告.txt\"); %>");
        write("fupload-test.jsp", "<%@ page import=\"com.hr.util.*\" %><%"
            + "new java.io.File(application.getRealPath(\"/upfiles\")).mkdirs();"
            + "FUpload up = new FUpload(); up.setSavePath(application.getRealPath(\"/upfiles\")); up.doUpload(request, response);"
            + "out.print(up.getFilename()); %>");
        // Prints entries 0 and 3 of the first row from getFiles; the test reads them as the
        // original name and then the stored name.
        write("files-test.jsp", "<%@ page import=\"com.hr.util.*\" %><%"
            + "new java.io.File(application.getRealPath(\"/upfiles\")).mkdirs();"
            + "FupLoadBase up = new FupLoadBase(); up.setPath(application.getRealPath(\"/upfiles\"));"
            + "String[] f = (String[]) up.getFiles(request, response).get(0); out.print(f[0] + \" \" + f[3]); %>");
    }

    static void write(String name, String text) throws Exception {
        // Overwrites any earlier page of the same name, writing UTF-8 bytes.
        Files.write(new File(OaServer.WEBAPP, name).toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Builds a one-part body whose boundary XyZ matches the content type the tests send. With
     * ("file1", "report.txt", "quarterly numbers") the part header carries name="file1";
     * filename="report.txt". A null fileName leaves out the filename attribute, so the part
     * becomes a plain form field.
     */
    static byte[] multipart(String field, String fileName, String content) throws Exception {
        return ("--XyZ\r\nContent-Disposition: form-data; name=\"" + field + "\"" + (fileName == null ? "" : "; filename=\"" + fileName + "\"")
            + "\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n--XyZ--\r\n").getBytes("UTF-8");
    }

    @Test
    public void fileIsUploadedAndDownloadedAgain() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        String answer = browser.send("POST", "/upload-test.jsp", multipart("file1", "report.txt", "quarterly numbers"),
            "multipart/form-data; boundary=XyZ");
        // The stored name is four digits, ten word characters, then the original name; 17 is the
        // byte length of "quarterly numbers".
        assertTrue(answer, answer.matches("\\d{4}\\w{10}report\\.txt 17 true"));
        String download = browser.get("/download-test.jsp?f=" + answer.split(" ")[0]);
        assertEquals("quarterly numbers", download);
        // A body without a file part must make doUpload throw an IOException, which the page
        // prints after "error ".
        answer = browser.send("POST", "/upload-test.jsp", multipart("note", null, "no file here"), "multipart/form-data; boundary=XyZ");
        assertTrue(answer, answer.startsWith("error File Upload Error"));
    }

    @Test
    public void filesAreStoredUnderANameOfTheirOwnAndDownloadedAgain() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        String answer = browser.send("POST", "/files-test.jsp", multipart("file1", "report.txt", "quarterly numbers"),
            "multipart/form-data; boundary=XyZ").trim();
        // Here the stored name is four digits and seven word characters, with no extension kept.
        assertTrue(answer, answer.matches("report\\.txt \\d{4}\\w{7}"));
        assertEquals("quarterly numbers", browser.get("/download-test.jsp?f=" + answer.split(" ")[1]));
    }

    @Test
    public void fileWithBareNameIsStoredAsSent() throws Exception {
        StringBuilder longLine = new StringBuilder();
        // 150 pieces from "numbers 0 " to "numbers 149 " make one line of 1690 characters.
        // Together with CRLF line ends and a blank line, this checks that the content is written
        // byte for byte and never split at line breaks.
        for (int i = 0; i < 150; i++) longLine.append("numbers ").append(i).append(' ');
        String content = "Quarterly report\r\n" + longLine + "\r\nTotal\r\n\r\nEnd";
        String answer = new OaServer.Client().send("POST", "/fupload-test.jsp", multipart("file1", "report.txt", content),
            "multipart/form-data; boundary=XyZ");
        assertEquals("report.txt", answer.trim());
        // FUpload keeps the name sent by the client, so the file is read back from
        // upfiles/report.txt.
        assertEquals(content, new String(Files.readAllBytes(new File(OaServer.WEBAPP, "upfiles/report.txt").toPath()), "UTF-8"));
    }

    @Test
    public void textIsTakenFromPdf() throws Exception {
        // The content stream draws the one string with font F1 at a fixed position.
        String text = "BT /F1 12 Tf 72 712 Td (Quarterly report) Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        // Objects 1 to 5 are catalog, page tree, page, content stream and font; the xref table and
        // the trailer that follow let a reader locate each of them.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] at = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            // The xref needs each object's byte offset. Since all the text is ASCII and is written
            // as ISO-8859-1, the builder's length before an object equals that offset.
            at[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // "0 6" covers the free entry 0 plus the five objects. Each entry, like "%010d 00000 n
        // \n", is 10+1+5+1+1+1+1 = 20 bytes, the fixed width the xref format requires.
        pdf.append("xref\n0 6\n0000000000 65535 f \n");
        for (int a : at) pdf.append(String.format("%010d 00000 n \n", a));
        // startxref holds the offset of the "xref" keyword, recorded before the table was
        // appended.
        pdf.append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        File file = new File("target/files-test/report.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pdf.toString().getBytes("ISO-8859-1"));
        // The same text must come back from PdfReader and from WordUitl, whether WordUitl is given
        // a path or a stream.
        assertEquals("Quarterly report", new PdfReader().getText(file).trim());
        assertEquals("Quarterly report", WordUitl.PdfReadStatic(file.getPath()).trim());
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals("Quarterly report", WordUitl.PdfReadStatic(in).trim());
        }
        // A missing file yields an empty string rather than an exception.
        assertEquals("", WordUitl.PdfReadStatic("target/files-test/missing.pdf"));
    }
}
