/*
 * Extracts plain text from Word documents with POI's WordExtractor and from PDF documents with
 * either the textmining PDFExtractor (stream input) or com.hr.tool.PdfReader (file input). Path
 * and File overloads open the input and hand it to the stream or file reader. Every failure is
 * caught and logged, and the caller gets an empty string instead of an exception.
 */
package com.hr.util;

import com.hr.tool.PdfReader;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.textmining.text.extraction.PDFExtractor;

/**
 *
 * <p>Title: word工具</p>
 *
 */
public class WordUitl {
	
    public static void main(String[] args) throws Exception {
        String url = "org.apache.poi.poifs.filesystem.POIFSFileSystem";
        // Loads the POI class by name and looks up its .class file as a resource; the located
        // resource is not used.
        Class c2 = Class.forName(url);
        c2.getClassLoader().getResource(url.replaceAll("\\.", "/") + ".class");
    }

    public static String WordReadStatic(String filePath){
        return WordReadStatic(new File(filePath));
    }

    public static String WordReadStatic(File file)
    {

            FileInputStream in = null;
            String docContent = "";
            try
            {
                in = new FileInputStream(file);
                 // The stream is closed in the finally block below, whether extraction worked or
                 // not.
                 docContent = WordReadStatic(in);

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // On failure docContent keeps its initial empty value.
                Log.error("com.hr.util.WordUitl.WordReadStatic",ex);
            }
            finally
            {
                try{
                    if(in != null) in.close();
                }catch(Exception ee){}

            }
            return docContent;

    }

    public static String WordReadStatic(FileInputStream path)
    {
      String docContent  = "";
      // 用POI.jar包中的方法提取word中的文本内容
      try
      {
        // Reads the whole document from the stream; the caller still owns the stream and must
        // close it.
        WordExtractor wordExtractor = new WordExtractor(path);
        docContent = wordExtractor.getText();
      }
      catch (Exception ee)
      {
          ee.printStackTrace();
          Log.error("com.hr.util.WordUitl.WordReadStatic",ee);
      }
      return docContent;
    }

    public static String PdfReadStatic(FileInputStream in)
    {

        String pdfContent = "";
        PDFExtractor pdfExtractor = new PDFExtractor();

        try
        {
            // Returns an empty string when extraction throws; the stream is not closed here.
            pdfContent = pdfExtractor.extractText(in);
        }
        catch (Exception e)
        {
            Log.error("com.hr.util.WordUitl.PdfReadStatic",e);
        }
        return pdfContent;

    }

    public static String PdfReadStatic(String filePath)
   {
        // Uses PdfReader on the File, not the PDFExtractor stream path above.
        return PdfReadStatic(new File(filePath));
    }

    public static String PdfReadStatic(File f)
    {
      String pdfContent = "";
      try{
      PdfReader read = new PdfReader();
      pdfContent = read.getText(f);
      }catch(Exception ex){
          // Only the exception message is logged, at debug level, and the empty string is
          // returned.
          Log.debug(ex.getMessage());
      }

      return pdfContent;
    }
}
