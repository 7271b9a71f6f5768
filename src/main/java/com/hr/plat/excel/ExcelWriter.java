/*
 * Builds an HSSF (.xls) workbook from XML sheet descriptions and writes it to a stream or a file.
 * Each addSheet call reads a sheet element that holds row elements with col children. It creates
 * the rows and cells, fills in values and applies styles parsed from a CSS-like style attribute.
 * It then merges colspan and rowspan ranges and makes the title rows repeat on printed pages.
 * applyCellStyle shares one cell style for each distinct style, valign and align combination
 * through styleCache. It uses borderStyle and colorIndex to turn border and color declarations
 * into POI constants and palette indexes. saveToXLS is called after the sheets have been added.
 */
package com.hr.plat.excel;

import com.hr.util.IncString;
import com.hr.util.Md5;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFName;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.hssf.util.HSSFColor;
import org.jdom.Element;

public class ExcelWriter {
  private HSSFWorkbook workbook = null;
  /**
   * Index of the last sheet created; -1 before the first addSheet, so the first sheet gets 0.
   */
  private int sheetCount;
  /**
   * Maps style;valign;align keys to cell styles already created in this workbook.
   */
  private Map styleCache = null;

  public ExcelWriter() {
    sheetCount = -1;
    workbook = new HSSFWorkbook();
    styleCache = new HashMap();
  }
  //保存excel到outputstream
  public void saveToXLS(OutputStream out) throws Exception{
    workbook.write(out);
  }

  //保存excel到文件
  public void saveToXLS(String savePath) throws Exception {
    // The stream is closed in finally whether or not the write succeeds, and any exception still
    // reaches the caller.
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(savePath);
      this.saveToXLS(out);
    } catch (Exception ex) {
      throw ex;
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

  public void addSheet(Element sheetEl) throws Exception {
    try
    {
      String sheetName = sheetEl.getChildTextTrim("name");
      List rows = sheetEl.getChildren("row");
      int rowsLen = rows == null ? 0 : rows.size();
      HSSFSheet hssfsheet = workbook.createSheet(sheetName);
      sheetCount++;

      int startColumn=-1,endColumn=-1, startRow=-1,endRow=-1;
      // The first pass creates each row and blank cells up front, so the span code below can reach
      // cells in later rows through getRow.
      for (int rowoffset = 0; rowoffset < rowsLen; rowoffset++) {
        Element rowEl = (Element) rows.get(0);
        int height = IncString.formatInt(rowEl.getAttributeValue("height"));
        List cols = rowEl.getChildren("col");
        int colsLen = cols == null ? 0 : cols.size();
        HSSFRow hssfrow = hssfsheet.createRow(rowoffset);
        for (int celloffset = 0; celloffset < colsLen; celloffset++) {
          Element colEl = (Element) cols.get(celloffset);
          int width = IncString.formatInt(colEl.getAttributeValue("width"));
          HSSFCell hssfcell = hssfrow.createCell(celloffset);
          if(rowoffset==0)
          {
            int celldefaultWidth = hssfsheet.getDefaultColumnWidth();
            if(celldefaultWidth*7 + celldefaultWidth !=celldefaultWidth)  //如果不是默认宽度，则重新设置宽度
              hssfsheet.setColumnWidth(celloffset,width*32);
          }
        }
      }
      List rectList = new ArrayList();
    // The second pass fills values and styles. The cellIndex attribute places the cell, while the
    // col position celloffset only sets the column width on the first row.
    for (int rowoffset = 0; rowoffset < rowsLen; rowoffset++) {
      Element rowEl = (Element) rows.get(rowoffset);
      int height = IncString.formatInt(rowEl.getAttributeValue("height"));
      List cols = rowEl.getChildren("col");
      int colsLen = cols == null ? 0 : cols.size();
      HSSFRow hssfrow = hssfsheet.getRow(rowoffset);
      for (int celloffset = 0; celloffset < colsLen; celloffset++) {
        Element colEl = (Element) cols.get(celloffset);
        int width = IncString.formatInt(colEl.getAttributeValue("width"));
        int colspan = IncString.formatInt(colEl.getAttributeValue("colspan"));
        int rowspan = IncString.formatInt(colEl.getAttributeValue("rowspan"));
        String align = IncString.formatNull(colEl.getAttributeValue("align"));
        String valign = IncString.formatNull(colEl.getAttributeValue("valign"));
        String cssStyle = IncString.formatNull(colEl.getAttributeValue("style"));
        String value = colEl.getTextTrim().trim();
        final int cellIndex =IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
        int isTitle = IncString.formatInt(colEl.getAttributeValue("isTitle"));
        //设置标题列
        if(isTitle==1)
        {
          // Repeating rows always start at row 0 and end at the last row holding an isTitle=1
          // cell; e.g. title cells in rows 0 and 1 make rows 0 to 1 repeat. Without any title cell
          // both stay -1.
          if(startRow==-1) //第一次出现
          {
            startRow=0;
            endRow = rowoffset;
          }else
          {
            endRow = rowoffset;
          }
        }
        // The non-breaking-space entity is written as a plain space.
        if("&nbsp;".equals(value))
          value=" ";
        if(rowoffset==0)
        {
          int celldefaultWidth = hssfsheet.getDefaultColumnWidth();
          if(celldefaultWidth*7 + celldefaultWidth !=celldefaultWidth)  //如果不是默认宽度，则重新设置宽度
            hssfsheet.setColumnWidth(celloffset,width*32);
        }
        HSSFCell hssfcell = hssfrow.getCell(cellIndex);
        // The cell may not exist yet when cellIndex lies beyond the cells created in the first
        // pass.
        if (hssfcell == null) hssfcell = hssfrow.createCell(cellIndex);
        this.applyCellStyle(workbook, hssfcell, cssStyle, align, valign);
        HSSFRichTextString cellvalue = new HSSFRichTextString(value);
        hssfcell.setCellValue(cellvalue);
        // Example: rowspan 2 and colspan 3 at row 1, cellIndex 2 give rows 1 to 2 and columns 2 to
        // 4. The style is copied to the covered cells so their borders and fill match; a covered
        // cell that cannot be reached only prints a stack trace.
        if(colspan>1 || rowspan>1)
        {
          int firstRow = rowoffset, lastRow=  rowspan>1?rowoffset + rowspan-1:rowoffset;
          int firstCol = cellIndex, lastCol =  colspan>1? cellIndex+ colspan-1:cellIndex;
          if(colspan>1)
          {
            for(int i=1;i<colspan;i++)
            {
              try{
                hssfrow.getCell(cellIndex+i).setCellStyle(hssfcell.getCellStyle());
              }catch(Exception ex1){ex1.printStackTrace();}
            }
          }
          if(rowspan>1)
          {
            for(int i=1;i<rowspan;i++)
            {
              try{
                hssfsheet.getRow(rowoffset+i).getCell(cellIndex).setCellStyle(hssfcell.getCellStyle());
              }catch(Exception ex2){ex2.printStackTrace();}
            }
          }
          rectList.add(new CellRangeAddress(firstRow,lastRow,firstCol,lastCol));
        }
      }
    }
    //合并单元格
    int rectLen = rectList.size();
    for(int i=0;i<rectLen;i++)
    {
      hssfsheet.addMergedRegion((CellRangeAddress)rectList.get(i));
    }
    // Start and end column stay -1, so only rows are set to repeat.
    workbook.setRepeatingRowsAndColumns(sheetCount,startColumn, endColumn, startRow, endRow);
    } catch (Exception ex) {
      // A failure goes to the caller, which must not save the partly filled workbook.
      throw ex;
    } finally {}
  }

  private boolean isBlank(String value) {
    return value == null || value.trim().equals("");
  }

  private void applyCellStyle(HSSFWorkbook hssfbook, HSSFCell hssfcell,
      String cssStyle, String align, String valign) {
    // Cells with the same style, valign and align share one HSSFCellStyle and font instead of each
    // creating its own.
    String key = cssStyle+";"+valign+";"+align;
    HSSFCellStyle style = (HSSFCellStyle) styleCache.get(key);
    if(style == null)
    {
      style = hssfbook.createCellStyle();
      style.setWrapText(true);
      HSSFFont font = hssfbook.createFont();
      //设置竖行对齐
      if ("top".equals(valign))
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
      else if ("bottom".equals(valign))
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_BOTTOM);
      else if ("middle".equals(valign))
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
      //设置横向对齐
      if ("center".equals(align))
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      else if ("left".equals(align))
        style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
      else if ("right".equals(align))
        style.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
      // Each declaration is matched by prefix, and unknown ones are ignored. Border values keep
      // their colon to match the prefixes in borderStyle: e.g. border-top:0.5pt solid #000000
      // passes ":0.5pt solid #000000", giving BORDER_THIN, while colorIndex reads the trailing
      // color.
      String[] cssStyles = Md5.split(cssStyle,";");
      final int len = cssStyles.length;
      for (int i = 0; i < len; i++) {
        String styleval = cssStyles[i];
        if (styleval.startsWith("border-top:")) {
          style.setBorderTop(this.borderStyle(styleval.substring(styleval.indexOf(":"))));
          style.setTopBorderColor(this.colorIndex(styleval));
        } else if (styleval.startsWith("border-left:")) {
          style.setBorderLeft(this.borderStyle(styleval.substring(styleval.indexOf(":"))));
          style.setLeftBorderColor(this.colorIndex(styleval));
        } else if (styleval.startsWith("border-bottom:")) {
          style.setBorderBottom(this.borderStyle(styleval.substring(styleval.indexOf(":"))));
          style.setBottomBorderColor(this.colorIndex(styleval));
        } else if (styleval.startsWith("border-right:")) {
          style.setBorderRight(this.borderStyle(styleval.substring(styleval.indexOf(":"))));
          style.setRightBorderColor(this.colorIndex(styleval));
        } else if (styleval.startsWith("background:")) {
          // A background declaration becomes a solid fill in the matched color.
          short colorshort = this.colorIndex(styleval);
          style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
          style.setFillForegroundColor(colorshort);
        } else if (styleval.startsWith("color:")) {
          font.setColor(this.colorIndex(styleval));
        } else if (styleval.startsWith("font-size:")) {
          // Points as ParseExcel writes them, e.g. "font-size:10.5pt"; the font keeps twentieths of a point.
          font.setFontHeight((short)Math.round(Double.parseDouble(styleval.substring(styleval.indexOf(":")+1,styleval.indexOf("pt")))*20));
        } else if (styleval.startsWith("font-family:")) {
          font.setFontName(styleval.substring(styleval.indexOf(":")+1));
        } else if (styleval.startsWith("font-weight:")) {
          // The value must be a plain number such as 700; Short.parseShort throws on anything
          // else.
          font.setBoldweight(Short.parseShort(styleval.substring(styleval.indexOf(":")+1)));
        }
      }
      style.setFont(font);
      styleCache.put(key,style);
    }
    hssfcell.setCellStyle(style);
  }

  /**
   * Matches the text after the side name, starting with the colon. Width and line type must appear
   * exactly as listed; anything else gives BORDER_NONE.
   */
  private short borderStyle(String styleval) {
    if (styleval.startsWith(":0.5pt solid")) {
      return HSSFCellStyle.BORDER_THIN;
    } else if (styleval.startsWith(":1.0pt solid")) {
      return HSSFCellStyle.BORDER_MEDIUM;
    } else if (styleval.startsWith(":0.5pt dashed")) {
      return HSSFCellStyle.BORDER_DASHED;
    } else if (styleval.startsWith(":0.5pt dotted")) {
      return HSSFCellStyle.BORDER_DOTTED;
    } else if (styleval.startsWith(":1.5pt solid")) {
      return HSSFCellStyle.BORDER_THICK;
    } else if (styleval.startsWith(":2.0pt double")) {
      return HSSFCellStyle.BORDER_DOUBLE;
    } else if (styleval.startsWith(":0.5pt hairline")) {
      return HSSFCellStyle.BORDER_HAIR;
    } else if (styleval.startsWith(":1.0pt dashed")) {
      return HSSFCellStyle.BORDER_MEDIUM_DASHED;
    } else if (styleval.startsWith(":0.5pt dot-dash")) {
      return HSSFCellStyle.BORDER_DASH_DOT;
    } else if (styleval.startsWith(":1.0pt dot-dash")) {
      return HSSFCellStyle.BORDER_MEDIUM_DASH_DOT;
    } else if (styleval.startsWith(":0.5pt dot-dot-dash")) {
      return HSSFCellStyle.BORDER_DASH_DOT_DOT;
    } else if (styleval.startsWith(":1.0pt dot-dot-dash")) {
      return HSSFCellStyle.BORDER_MEDIUM_DASH_DOT_DOT;
    } else if (styleval.startsWith(":1.0pt dot-dash-slanted")) {
      return HSSFCellStyle.BORDER_SLANTED_DASH_DOT;
    } else {
      return HSSFCellStyle.BORDER_NONE;
    }
  }

  /**
   * Scans POI's built-in palette for a color whose #RRGGBB form, built by colorHex, ends the
   * declaration; returns 0 when none matches.
   */
  private short colorIndex(String styleval) {
    Hashtable colorhash = HSSFColor.getIndexHash();
    Enumeration en = colorhash.elements();
    while (en.hasMoreElements()) {
      HSSFColor color = (HSSFColor) en.nextElement();
      if (styleval.endsWith(this.colorHex(color.getHexString()))) {
        return color.getIndex();
      }
    }
    return 0;
  }

  /**
   * Converts POI's colon-separated hex channels to #RRGGBB, keeping the first two digits of longer
   * parts and padding shorter ones with 0; e.g. FFFF:0:0 becomes #FF0000.
   */
  private String colorHex(String hex) {
    String[] parts = hex.split(":");
    String colorstr = "#";
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].length() > 2) {
        colorstr += parts[i].substring(0, 2);
      } else {
        colorstr += parts[i] + "0";
      }
    }
    return colorstr;
  }

  /**
   * Reads a workbook and lists every defined name. It then sets rows 0 to sheetIndex+1 of each
   * sheet to repeat, lists the names again and writes the result to a second file.
   */
  public static void main(String[] args) throws Exception {
    HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(
       "C:/TEMP/print.xls"));

     for(int i=0;i<book.getNumberOfNames();i++)
     {
       HSSFName namedCell=book.getNameAt(i);
       System.out.println(namedCell.getSheetName());
       System.out.println(namedCell.getReference());
       System.out.println(namedCell.getNameName());
     }
     for(int sheetIndex=0;sheetIndex<book.getNumberOfSheets();sheetIndex++)
     {
       HSSFSheet sheet = book.getSheetAt(sheetIndex);
       String sheetName = book.getSheetName(sheetIndex);
       int startColumn=-1,endColumn=-1, startRow=0,endRow=sheetIndex+1;
       book.setRepeatingRowsAndColumns(sheetIndex,startColumn, endColumn, startRow, endRow);
     }
     for (int i = 0; i < book.getNumberOfNames(); i++) {
       HSSFName namedCell = book.getNameAt(i);
       System.out.println(namedCell.getSheetName());
       System.out.println(namedCell.getReference());
       System.out.println(namedCell.getNameName());
     }
     book.write(new FileOutputStream("c:/temp/print2.xls"));
  }
}
