/*
 * Converts the first sheet of a legacy binary Excel workbook into an HTML table and saves it next
 * to the workbook. parse opens the file, builds the table markup for sheet 0 with buildTable and
 * writes it with writeTxtFile. buildTable walks the rows and cells in order. It asks the private
 * helpers for cell text, alignment, font, colour and border styles, and turns merged regions into
 * colspan and rowspan. All state lives in local variables, so one instance can be reused for any
 * number of files.
 */
package com.hr.plat.strus;

import com.hr.util.Md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.hssf.util.HSSFColor;

public class ExcelToHTML { 
	 
    /**
     * Any failure while reading or converting is printed and swallowed, so callers get no signal
     * of failure; for example, a file "user.xls" produces "user.xls.htm" in the same directory, or
     * nothing at all.
     */
    public void parse(File excelFile) {   
        FileInputStream in =null;
        try {   
            in =new FileInputStream(excelFile);
            // The whole workbook is read into memory from the stream here, so the input stream is
            // no longer needed once this returns, but it is still closed in the finally block.
            HSSFWorkbook hssfbook = new HSSFWorkbook(in);
            int sheetnum = hssfbook.getNumberOfSheets();   
            for (int i = 0; i < sheetnum; i++) {   
                HSSFSheet sheet = hssfbook.getSheetAt(i);   
                // buildTable returns null only when it hit an exception, in which case no output
                // file is written.
                String html=buildTable(hssfbook,sheet,i);
                if (html!=null){
                	writeTxtFile(new File(excelFile.getParent(),excelFile.getName()+".htm"),html);
                }
                // only the first sheet is converted
                break;
            }   
        } catch (Exception ex) {   
            ex.printStackTrace();
        } finally {
        	// Closing is wrapped separately so a close failure cannot hide or replace an earlier
        	// exception.
        	try{
        		if (in!=null) in.close();
        	}catch(Exception ex){}
        }
    }   
    
    /**
     * Writes the string as the whole file content, replacing any existing file, using the platform
     * default character encoding from getBytes; write errors are rethrown to the caller.
     */
    public void writeTxtFile(File file,String filecontent) throws Exception{
    	FileOutputStream out=null;
    	try {    
            out =new FileOutputStream(file);
            out.write(filecontent.getBytes());
            out.flush();
        } catch (Exception ex) {   
            throw ex;
        } finally {
        	try{
        		out.close();
        	}catch(Exception ex){}
        }
    }
  
    /**
     * Builds one HTML table for the sheet in a single buffer. The opening table tag is added at
     * the very end, because the table width is only known after the first data row has been
     * measured.
     */
    private String buildTable(HSSFWorkbook hssfbook,HSSFSheet sheet,int sheetid) {   
        StringBuffer tablestr=new StringBuffer();
        try{
	        // Read once up front; the merged-region scan below repeats for every stored cell, so
	        // cost grows with cells times merged regions.
	        int mergednum = sheet.getNumMergedRegions(); 
	        String sheetname = hssfbook.getSheetName(sheetid);   
	        int rowbegin = sheet.getFirstRowNum();   
	        int rowend = sheet.getLastRowNum();
	        // A sheet with no rows yields an empty string, and parse still writes that
	        // empty string to the output file because it is not null.
	        if (rowend == 0 && sheet.getRow(0) == null)    return "";   
	        // widthsum and cellbegin are computed or declared but not read when the markup is
	        // built.
	        int widthsum = 0;   
	        boolean wflag = false;   
	        int tablewidth = 0;   
	        // Emits a leading row of empty cells that fixes each column's width, with one td per
	        // column from 0 up to that row's last cell number.
	        for (int i = 0; i <= rowend; i++) {   
	            HSSFRow row = sheet.getRow(i);   
	            if (row == null) { continue; }   
	            int cellbegin = row.getFirstCellNum();   
	            int cellend = row.getLastCellNum();   
	            tablestr.append(""+"<tr>\r\n");   
	            for (int j = 0; j < cellend; j++) {   
	                HSSFCell cell = row.getCell(j);   
	                // Column width arrives in POI width units; a width different from the sheet
	                // default is divided by 32, e.g. 2560 becomes 80, while a width equal to the
	                // default is multiplied by 8.
	                int colwidth = sheet.getColumnWidth(j);   
	                if (colwidth!=sheet.getDefaultColumnWidth()) {   
	                    colwidth = colwidth / 32;   
	                } else {   
	                    colwidth = colwidth + (colwidth * 7);   
	                }   
	                tablestr.append("<td width='" + colwidth + "'></td>\r\n");   
	            }   
	            tablestr.append( "</tr>\r\n");   
	            // the width row is taken from the first non-empty row only
	            break;
	        }
	        
	        // Second pass: emits one tr per row index from 0 through the last row, so missing rows
	        // still take vertical space.
	        for (int i = 0; i <= rowend; i++) {   
	        	     
	            HSSFRow row = sheet.getRow(i);
	            int rowheight = 0;
	            if (row==null) rowheight = sheet.getDefaultRowHeight();
	            else rowheight=row.getHeight();
	            // Row height in POI is in twentieths of a point; dividing by 19 and scaling by 1.3
	            // with integer math gives, for example, 300 -> 15 -> 19.
	            rowheight = rowheight/19;
	            rowheight = rowheight*13/10;
	            // A missing row, or one with no stored cells, becomes a single blank cell spanning
	            // the columns. The span is the last row's cell count, or 10 when that last row is
	            // absent.
	            if (row==null || row.getFirstCellNum()==-1){
	            	int cellnum = 10;
	            	// This loop runs exactly once, for yj equal to rowend, so only the last row is
	            	// ever consulted.
	            	for(int yj=rowend;yj<=rowend;yj++){
	            		if (sheet.getRow(yj)==null) continue;
	            		cellnum = sheet.getRow(yj).getLastCellNum();
	            		break;
	            	}
	            	tablestr.append("<tr height='"+rowheight+"'>\r\n");
	            	tablestr.append("<td colspan='"+cellnum+"'>&nbsp;</td>\r\n");
	            	tablestr.append("</tr>\r\n");
	            	// Skipping here also skips setting wflag, so the table width is taken from the
	            	// first row that has cells.
	            	continue;
	            }
	            tablestr.append("<tr height='"+rowheight+"'>\r\n");   
	          
	            int cellbegin = row.getFirstCellNum();   
	            int cellend = row.getLastCellNum();   
	            // Cells are visited by index from 0, so gaps before the first stored cell are
	            // filled with blank cells rather than shifted left.
	            for (int j = 0; j < cellend; j++) {   
	                HSSFCell cell = row.getCell(j);   
	                int colwidth = sheet.getColumnWidth(j);   
	                if (colwidth!=sheet.getDefaultColumnWidth()) {   
	                    colwidth = colwidth / 32;   
	                } else {   
	                    colwidth = colwidth + (colwidth * 7);   
	                }   
	                // The table width accumulates only while processing the first non-empty row,
	                // and includes every column index of it, merged or blank.
	                if (!wflag) {   
	                    tablewidth = tablewidth + colwidth;   
	                }   
	                if (cell == null) {
	                    tablestr.append( "<td width='" + colwidth + "'>&nbsp;</td>\r\n");   
	                } else {   
	                    HSSFCellStyle style = cell.getCellStyle();   
	                    HSSFColor bordercolor = null;   
	                    String stylestr = "";   
	                    String border = "";   
	                    HSSFFont cellfont = hssfbook.getFontAt(style.getFontIndex());   
	                    // Font and fill styling failures are printed and the cell keeps whatever
	                    // style text was built so far, so one bad palette entry does not drop the
	                    // cell.
	                    try{   
	                        stylestr = stylestr + fontStyle(cellfont,hssfbook);   
	                        HSSFColor automaticColor = new HSSFColor.AUTOMATIC();    
	                        // The fill foreground colour wins; the fill background colour is tried
	                        // only when the foreground is missing from the palette or is the
	                        // automatic colour. The automatic colour itself never becomes a CSS
	                        // background.
	                        bordercolor =hssfbook.getCustomPalette().getColor(style.getFillForegroundColor());  
	                        if (bordercolor!=null && automaticColor.getIndex()!= bordercolor.getIndex()){   
	                            stylestr = stylestr + "background:" + toCssColor(bordercolor.getHexString())+";";   
	                        } else {   
	                            bordercolor =hssfbook.getCustomPalette().getColor(style.getFillBackgroundColor());   
	                            if ( bordercolor!=null && automaticColor.getIndex()!= bordercolor.getIndex()){   
	                            	stylestr = stylestr + "background:" + toCssColor(bordercolor.getHexString())+";";   
	                            }   
	                        }   
	                    }catch(Exception e){e.printStackTrace();}
	                    // Top and left borders always come from this cell's own style; bottom and
	                    // right are added later, depending on whether the cell starts a merged
	                    // region.
	                    border = borderStyleName(style.getBorderTop());   
	                    stylestr = stylestr + "border-top:" + border;   
	                    bordercolor =hssfbook.getCustomPalette().getColor(style.getTopBorderColor());   
	                    if (bordercolor!=null){   
	                        stylestr = stylestr +" "+ toCssColor(bordercolor.getHexString());   
	                    }   
	                    stylestr = stylestr +";";   
	                    border = borderStyleName(style.getBorderLeft());   
	                    stylestr = stylestr + "border-left:" + border;   
	                    bordercolor =hssfbook.getCustomPalette().getColor(style.getLeftBorderColor());   
	                    if (bordercolor!=null){   
	                        stylestr = stylestr +" "+ toCssColor(bordercolor.getHexString());   
	                    }   
	                    stylestr = stylestr +";";   
	                    String content=cellText(cell); 
	                    String align=horizontalAlign(style.getAlignment());
	                    String valign=verticalAlign(style.getVerticalAlignment());
	                    boolean exec = true;
	                    // Checks every merged region against this cell. Any region containing it
	                    // clears exec, and only the region's top-left cell emits a td. For
	                    // example, a region over rows 2-3 and columns 1-2 emits one td at (2,1)
	                    // with colspan 2 and rowspan 2, while stored cells at (2,2), (3,1) and
	                    // (3,2) emit nothing.
	                    for(int nn=0;nn<mergednum;nn++){
	                    	CellRangeAddress range = sheet.getMergedRegion(nn);
	                    	int firstColnum = range.getFirstColumn();
	                    	int lastColumn = range.getLastColumn();
	                    	int firstRow = range.getFirstRow();
	                    	int lastRow = range.getLastRow();
	                    	int colspan = lastColumn - firstColnum + 1;
	                    	int rowspan = lastRow - firstRow + 1;
	                    	if (i<firstRow || i>lastRow) continue;
	                    	if (j<firstColnum || j>lastColumn) continue;
	                    	exec = false;
	                    	if (i!=firstRow || j!=firstColnum) continue;
	                    	
	                    	// Bottom and right borders of a merged cell come from the region's
	                    	// bottom-right cell, or from this cell when that one is not stored.
	                    	HSSFRow lastrow = sheet.getRow(lastRow);
	                    	
	                    	// The merged td's width is the sum of each spanned column's converted
	                    	// width, using the same divide-by-32 or times-8 rule as single cells.
	                    	int colwidthsum = 0;
	                    	for(int colnum=firstColnum;colnum<=lastColumn;colnum++){
	                    		 colwidth = sheet.getColumnWidth(colnum);   
	         	                if (colwidth!=sheet.getDefaultColumnWidth()) {   
	         	                    colwidth = colwidth / 32;   
	         	                } else {   
	         	                    colwidth = colwidth + (colwidth * 7);   
	         	                }   
	         	                colwidthsum += colwidth;
	                    	}
	                    	
	                    	HSSFCell lastcell = lastrow == null ? null : lastrow.getCell(lastColumn);
	                    	HSSFCellStyle laststyle = lastcell == null ? style : lastcell.getCellStyle();
	                    	
	                    	border = borderStyleName(laststyle.getBorderBottom());   
	                        stylestr = stylestr + "border-bottom:" + border;   
	                        bordercolor =hssfbook.getCustomPalette().getColor(laststyle.getBottomBorderColor());   
	                        if (bordercolor!=null){   
	                            stylestr = stylestr +" "+ toCssColor(bordercolor.getHexString());   
	                        }   
	                        stylestr = stylestr +";";   
	                        border = borderStyleName(laststyle.getBorderRight());   
	                        stylestr = stylestr + "border-right:" + border;   
	                        bordercolor =hssfbook.getCustomPalette().getColor(laststyle.getRightBorderColor());   
	                        if (bordercolor!=null){   
	                            stylestr = stylestr +" "+ toCssColor(bordercolor.getHexString());   
	                        }   
	                        stylestr = stylestr +";";   
	                        tablestr.append( "<td " + "align='" + align + "'"  
	                        		+" width='"+colwidthsum + "' valign='" + valign + "'" + " style='" + stylestr + "'");   
	                        tablestr.append( " colspan='"+colspan+"' rowspan='"+rowspan+"'>"+content + "</td>\r\n");
	                        
	                    }
	                    
	                    // Covered cells of a merged region are skipped here, after the region's
	                    // top-left td has been written, so the browser's spans fill their place.
	                    if(exec==false){
	                    	continue;
	                    }
	                    
	                    // Ordinary cells take bottom and right borders from their own style,
	                    // completing the four sides started above.
	                    border = borderStyleName(style.getBorderBottom());   
                        stylestr = stylestr + "border-bottom:" + border;   
                        bordercolor =hssfbook.getCustomPalette().getColor(style.getBottomBorderColor());   
                        if (bordercolor!=null){   
                            stylestr = stylestr +" "+ toCssColor(bordercolor.getHexString());   
                        }   
                        stylestr = stylestr +";";   
                        border = borderStyleName(style.getBorderRight());   
                        stylestr = stylestr + "border-right:" + border;   
                        bordercolor =hssfbook.getCustomPalette().getColor(style.getRightBorderColor());   
                        if (bordercolor!=null){   
                            stylestr = stylestr +" "+ toCssColor(bordercolor.getHexString());   
                        }   
                        stylestr = stylestr +";";
                        tablestr.append( "<td " + "align='" + align + "'"  
                        		+ " valign='" + valign + "'" + " style='" + stylestr + "' width='"+colwidth + "'>");   
                        tablestr.append( content + "</td>\r\n");   
	                  
	                }   
	            }
	            
	            tablestr.append( "</tr>\r\n");   
	            // Set after every non-empty row, but only the first time matters: it stops further
	            // additions to tablewidth.
	            wflag = true;//finish the first row to compute the sheet width 
	        }   
	        tablestr.append( "</table>\r\n");   
	        // Inserted at position 0 so it precedes the column-width row built first; its width is
	        // the total of the first non-empty row.
	        tablestr.insert(0,"<table border=0 cellpadding=0 cellspacing=0"   
	                + " style='border-collapse:collapse' width='" + tablewidth + "'>\r\n");
        }catch(Exception e){
        	e.printStackTrace();
        	// Any exception during building discards the partial markup, and parse then writes no
        	// file.
        	return null;
        }
        return tablestr.toString();   
    }   
  
    /**
     * Maps a cell to display text by its stored type. A formula cell yields its formula text
     * rather than a computed result, and an error cell yields its numeric error code.
     */
    private String cellText(HSSFCell cell) {   
  
        String value = null;   
        switch (cell.getCellType()) {   
        case HSSFCell.CELL_TYPE_STRING:   
            value = String.valueOf(cell.getRichStringCellValue()).trim();   
            break;   
        case HSSFCell.CELL_TYPE_NUMERIC:   
            // Numeric cells with a date format are shown as year-month-day via Md5.formatDate
            // instead of as the underlying serial number.
            if(HSSFDateUtil.isCellDateFormatted(cell)) {   
            	value = Md5.formatDate(cell.getDateCellValue(),"yyyy-MM-dd");
            } else {
            	double doubleval = cell.getNumericCellValue();
            	String pattern ="#,##0.00";
            	// A value with a fraction, positive or negative, takes the two-decimal pattern:
            	// -1.5 prints as -1.50, 1234.5 prints as 1234.50 and
            	// 1234.0 as 1234.
            	if (doubleval%1 !=0 ) pattern = "###0.00";
            	else pattern ="###0";
            	try {   
                     DecimalFormat df = new DecimalFormat(pattern);   
                     value = df.format(doubleval);   
                } catch (Exception ex) {
                	// If formatting throws, the raw double text is used instead, e.g. "1234.5".
                	value=String.valueOf(doubleval);
                }   
            }   
            break;   
        case HSSFCell.CELL_TYPE_BOOLEAN:   
            value = String.valueOf(cell.getBooleanCellValue()).trim();   
            break;   
        case HSSFCell.CELL_TYPE_FORMULA:   
            value = String.valueOf(cell.getCellFormula()).trim();   
            break;   
        case HSSFCell.CELL_TYPE_ERROR:   
            value = String.valueOf(cell.getErrorCellValue()).trim();   
            break;   
        default:   
            break;   
        }   
        // Blank and any other unlisted cell types leave value null and end up as an empty string.
        if (value == null) {   
            value = ""; }   
        // cell text is written into the HTML, so markup characters are escaped
        value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return value;   
    }   
  
    /**
     * Maps POI vertical alignment codes to HTML valign words; justify and any other code give an
     * empty string, leaving valign='' in the output.
     */
    private String verticalAlign(int valign) {   
        String result="";   
        switch (valign) {   
        case HSSFCellStyle.VERTICAL_TOP:    
            result = "top";   
            break;   
        case HSSFCellStyle.VERTICAL_CENTER:   
            result = "middle";    
            break;   
        case HSSFCellStyle.VERTICAL_BOTTOM:   
            result = "bottom";    
            break;   
        default:   
            break;   
        }   
        return result;   
  
    }   
    
    /**
     * Builds inline CSS for a cell's font. Colour is written only when the font's colour index
     * exists in the palette. font-weight takes POI's numeric bold weight directly, such as 700 for
     * bold. The font name is escaped because it is placed inside a single-quoted style attribute.
     */
    private String fontStyle(HSSFFont font,HSSFWorkbook book) {
        String result="";   
        if (font!=null){   
        	String colorstr="";   
            HSSFColor color = book.getCustomPalette().getColor(font.getColor());   
            if (color!=null){   
                colorstr=toCssColor(color.getHexString());   
                result = result + "color:" + colorstr+";";   
            }   
            result = result + "font-weight:"+font.getBoldweight()+";";   
            result = result + "font-family:"+escapeAttribute(font.getFontName())+";";    
            result = result + "font-size:"+font.getFontHeightInPoints()+"pt;";   
        }   
        return result;   
    }   

    /**
     * String.valueOf turns a null name into the text "null" instead of throwing; the quote
     * characters are escaped too since the result goes inside an attribute.
     */
    private String escapeAttribute(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&#39;").replace("\"", "&quot;");
    }
    /**
     * Builds font CSS relative to the workbook's font 0. Colour is always written, falling back to
     * font 0's colour and then to the automatic colour. Weight, family and size appear only when
     * they differ from font 0.
     */
    private String valueFontStyle(HSSFFont cellfont,HSSFFont valuefont,HSSFWorkbook book){   
        String result="";   
        String colorstr="";   
  
   
        HSSFFont sysfont = book.getFontAt((short) 0);
        HSSFColor syscolor = book.getCustomPalette().getColor(sysfont.getColor());
        HSSFColor color = book.getCustomPalette().getColor(valuefont.getColor());   
        if (color==null){   
            if(syscolor==null){
            	syscolor = new HSSFColor.AUTOMATIC();
            }
            colorstr=toCssColor(syscolor.getHexString());   
        } else {
            colorstr=toCssColor(color.getHexString());   
        }   
        result = result + "color:" + colorstr+";";   
        if (sysfont.getBoldweight()!= valuefont.getBoldweight()) {   
            result = result + "font-weight:"+valuefont.getBoldweight()+";";   
        }   
        if (!(sysfont.getFontName().equals(valuefont.getFontName()))){   
            result = result + "font-family:"+escapeAttribute(valuefont.getFontName())+";";    
        }   
        if (sysfont.getFontHeightInPoints()!= valuefont.getFontHeightInPoints()){   
            result = result + "font-size:"+valuefont.getFontHeightInPoints()+"pt;";    
        }   
        return result;   
    }   
  
    /**
     * Maps POI horizontal alignment codes to HTML align words; general, fill, justify and any
     * other code give an empty string, leaving align=''.
     */
    private String horizontalAlign(int align) {   
        String result="";   
        switch (align) {   
        case HSSFCellStyle.ALIGN_GENERAL:    
            break;   
        case HSSFCellStyle.ALIGN_LEFT:   
            result = "left";    
            break;   
        case HSSFCellStyle.ALIGN_CENTER:   
            result = "center";    
            break;   
        case HSSFCellStyle.ALIGN_RIGHT:   
            result = "right";    
            break;   
        default:   
            break;   
        }   
        return result;   
  
    }   
  
    /**
     * Maps POI border style codes 0 to 13 to CSS-like width-and-style text. An unknown code gives
     * an empty string, so the border property then holds only a colour, or nothing.
     */
    private String borderStyleName(int borderstyle){   
        String result="";   
        switch (borderstyle){   
        case 0:   
            result = "none";   
            break;   
        case 1:      
            result = "0.5pt solid";   
            break;   
        case 2:   
            result = "1.0pt solid";   
            break;   
        case 3:   
            result = "0.5pt dashed";   
            break;   
        case 4:   
            result = "0.5pt dotted";   
            break;   
        case 5:   
            result = "1.5pt solid";   
            break;   
        case 6:   
            result = "2.0pt double";   
            break;   
        case 7:   
            result = "0.5pt hairline";   
            break;   
        case 8:   
            result = "1.0pt dashed";   
            break;   
        case 9:   
            result = "0.5pt dot-dash";   
            break;   
        case 10:   
            result = "1.0pt dot-dash";   
            break;   
        case 11:   
            result = "0.5pt dot-dot-dash";   
            break;   
        case 12:   
            result = "1.0pt dot-dot-dash";   
            break;   
        case 13:   
            result = "1.0pt dot-dash-slanted";   
            break;   
        default:   
            break;   
        }   
        return result;   
    }   
      
  
    /**
     * Turns a colon-separated palette hex string into a CSS colour by taking the first two hex
     * digits of each part. Parts of one or two characters are padded with a trailing zero instead,
     * e.g. "FFFF:8080:0" becomes "#FF8000".
     */
    private String toCssColor(String hex) {   
        String[] cons=hex.split(":");   
        String colorstr = "#";   
        for (int i=0;i<cons.length;i++){   
            if (cons[i].length()>2){   
                colorstr = colorstr + cons[i].substring(0,2);   
            }   
            else{   
                colorstr = colorstr + cons[i]+"0";   
            }   
        }   
        return colorstr;   
    }   
  
    /**
     * Runs a single conversion of a fixed workbook path, writing its HTML beside it.
     */
    public static void main(String[] args) {   
        ExcelToHTML converter=new ExcelToHTML();   
        File excelFile = new File("c:/user.xls");   
        converter.parse(excelFile);    
    }   
  
}
