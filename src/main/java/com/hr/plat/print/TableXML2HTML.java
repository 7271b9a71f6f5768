/*
 * Turns a sheet element, whose row children hold col cells, into a run of HTML tables, one per
 * printed page. sheetToHTML keeps calling renderTable from the next unrendered row until it
 * returns -1. renderTable emits rows through renderRow until the page height would be passed and
 * repeats recorded title rows at the top of later pages. renderRow writes each tr and records
 * title rows and multi-row cells in instance fields. Those fields carry state from one page to the
 * next, so the page loop depends on the order of these calls.
 */
package com.hr.plat.print;

import com.hr.util.IncString;

import java.util.List;

import org.jdom.Element;

public class TableXML2HTML {	
	/**
	 * First and last row indexes seen with isTitle=1; both stay -1 until a title cell is met.
	 */
	private int titleRowOffsetBegin = -1;
	private int titleRowOffset = -1;
	private int pageWidth = -1;
	/**
	 * Printable page size in pixels; -1 or 0 turns off page breaking in renderTable.
	 */
	private int pageHeight = -1;
	/**
	 * Clones of cells with rowspan above 1, indexed by cellIndex, so a span cut by a page break
	 * can be re-inserted at the top of the next page.
	 */
	private Element[] rowspanCells = null;
	private int viewType=1; //3:打印页面
    private PrintSetup printSetup;
	public TableXML2HTML() {

	}

	/**
	 * Page size is worked out only for view type 3 with a setup. Printable area is the paper size
	 * minus the margins, with negatives clamped to zero, and orientation 2 swaps the sides.
	 * Example: portrait 210x297 mm with 10 mm margins gives 190x277 mm, that is 718x1047 px.
	 */
	public TableXML2HTML(PrintSetup ps,int _viewtype) {
		this.viewType=_viewtype;
		this.printSetup=ps;
		if(ps!=null&&_viewtype==3){
			double marginleft = Math.max(ps.getMarginLeft(), 0);
			double margintop = Math.max(ps.getMarginTop(), 0);
			double marginright = Math.max(ps.getMarginRight(), 0);
			double marginbottom = Math.max(ps.getMarginBottom(), 0);
			double _paperHeight=0;
			double _paperWidth=0;
			if(ps.getOrientation()==2){
				_paperHeight=Math.max(ps.getPaperWidth(), 0);
				_paperWidth=Math.max(ps.getPaperHeight(), 0);
			}else{
				_paperWidth=Math.max(ps.getPaperWidth(), 0);
				_paperHeight=Math.max(ps.getPaperHeight(), 0);				
			}
			_paperWidth=_paperWidth-marginleft-marginright;
			_paperHeight=_paperHeight-margintop-marginbottom;
			
			// 3.78 px per mm (96 dpi)
			this.pageWidth =(int)Math.round(_paperWidth*3.78);
			this.pageHeight = (int)Math.round(_paperHeight*3.78);
		}
	}

	public String sheetToHTML(Element ExcelSheetEl) {
        StringBuffer tableHtml=new StringBuffer();
		int rowOffset = 0;
		int tableOffset=0;
		while ((rowOffset=this.renderTable(tableHtml, ExcelSheetEl, rowOffset,tableOffset)) > 0) {
			tableOffset++;
			// After each page, the rowspan of each carried cell is reduced by the rows already
			// rendered since its own row. Example: a cell at row 8 with rowspan 5 and a page
			// ending before row 10 used 2 rows, so it continues with rowspan 3. Cells whose span
			// is used up are cleared.
			int cellRowSpanLen=this.rowspanCells.length;
			for(int i=0;i<cellRowSpanLen;i++){
				Element colEl=this.rowspanCells[i];
				if(colEl==null)
					continue;
				int _rowspan=IncString.formatInt(colEl.getAttributeValue("rowspan"));
				int _rowoffset=IncString.formatInt(colEl.getAttributeValue("rowOffset"));
				int __rowcount=rowOffset-_rowoffset;
				int newrowspan=_rowspan-__rowcount;
				if(__rowcount>0&&newrowspan>0){
					colEl.setAttribute("rowspan", String.valueOf(newrowspan));
				}else{
					this.rowspanCells[i]=null;
				}
			}
		}	
		
		return tableHtml.toString();
	}

	// renders one page-sized table; returns the offset of the next row, or -1 when no rows are left
	@SuppressWarnings("rawtypes")
	private int renderTable(StringBuffer allTableHtml, Element ExcelSheetEl,
			int rowOffset, int tableOffset) {
		String tableId = ExcelSheetEl.getAttributeValue("id");
		List rows = ExcelSheetEl.getChildren("row");
		int rowsLen = rows == null ? 0 : rows.size();
		if(rowsLen==0||rowOffset>=rowsLen)
			return -1;
		// Carried span cells are inserted into this page's first row at their cell index. JDOM's
		// child list is live, so they become part of the sheet element.
		if (this.rowspanCells != null) {
			Element rowEl = (Element) rows.get(rowOffset);
			List cols = rowEl.getChildren("col");
			int cellRowSpanLen = this.rowspanCells.length;
			for (int i = 0; i < cellRowSpanLen; i++) {
				Element rowspanColEl = this.rowspanCells[i];
				if (rowspanColEl == null) {
					continue;
				}
				cols.add(i, rowspanColEl);
			}
		}
		
		int tableWidth = 0;
		int tableHeight = 0;
		// Table width is the sum of the first row's col widths, and rowspanCells is reset to that
		// column count; renderRow grows it when a cellIndex is larger.
		Element firstRowEl = (Element) rows.get(0);
		List cols = firstRowEl.getChildren("col");
		int colsLen = cols == null ? 0 : cols.size();
		this.rowspanCells = new Element[colsLen];
		
		for (int cellOffset = 0; cellOffset < colsLen; cellOffset++) {
			Element colEl = (Element) cols.get(cellOffset);
			int width = IncString.formatInt(colEl.getAttributeValue("width"));
			tableWidth += width;
		}

		StringBuffer tableHtml=new StringBuffer();
		// titleRowOffset is set only after a previous page saw title rows, so the first page
		// repeats nothing. Rendering the titles here runs renderRow again, which sets
		// titleRowOffset back to the last title row, so the same titles repeat on every later
		// page.
		if (titleRowOffset >= 0) {
			int temptitleRowOffset=titleRowOffset;
			titleRowOffset = -1;
			if (this.titleRowOffsetBegin == -1) {
				this.titleRowOffsetBegin = 0;
			}
			for (int titleOffset = this.titleRowOffsetBegin; titleOffset <= temptitleRowOffset; titleOffset++) {
				Element titleEl = (Element) rows.get(titleOffset);
				tableHeight += this.renderRow(tableHtml, titleEl, titleOffset);
			}
		}

		for (int firstRowOffset = rowOffset; rowOffset < rowsLen; rowOffset++) {
			Element rowEl = (Element) rows.get(rowOffset);
			StringBuffer rowHtml = new StringBuffer();
			int rowHeight = this.renderRow(rowHtml, rowEl, rowOffset);

			// A row is left for the next page when adding it (plus 1) would reach pageHeight. The
			// first body row on a page is always taken, so a row taller than the page cannot stall
			// the loop. Example: 1030 + 20 + 1 >= 1047 breaks.
			if (this.pageHeight > 0 && rowOffset > firstRowOffset
					&& (tableHeight + rowHeight + 1) >= this.pageHeight) {
				break;
			}
			tableHeight += rowHeight;
			tableHtml.append(rowHtml);
		}
		
		String printsetupAttr="";
		// Page settings are written as table attributes only when the paper height is positive, so
		// they travel with each page's markup.
		if(this.printSetup!=null&&this.printSetup.getPaperHeight()>0){
			double marginleft = Math.max(this.printSetup.getMarginLeft(), 0);
			double margintop = Math.max(this.printSetup.getMarginTop(), 0);
			double marginright = Math.max(this.printSetup.getMarginRight(), 0);
			double marginbottom = Math.max(this.printSetup.getMarginBottom(), 0);
			int orientation=this.printSetup.getOrientation();
			int excelPaperIndex=this.printSetup.getExcelPaperIndex();
			printsetupAttr=new StringBuffer()
			.append("excelPaperIndex='").append(excelPaperIndex).append("'")
			.append(" marginleft='").append(marginleft).append("'") 
			.append(" margintop='").append(margintop).append("'") 
			.append(" marginright='").append(marginright).append("'") 
			.append(" marginbottom='").append(marginbottom).append("'") 
			.append(" orientation='").append(orientation).append("'") 
			.toString();
		}		
		tableHtml.insert(0,new StringBuffer()
		            .append("<table ")
					.append(printsetupAttr)
		            .append(" titleRowOffsetBegin='").append(this.titleRowOffsetBegin).append("'")
		            .append(" titleRowOffset='").append(titleRowOffset).append("'")
		             .append(" border='0' id='").append(escapeAttr(tableId)).append("'")
		            .append(" cellpadding='0' cellspacing='0'")
		            .append(" style='border-collapse:collapse;word-wrap:break-word'")
		            .append(" width='").append(tableWidth).append("'")
		            .append(">\r\n")
		            .toString());
		// Every page after the first is preceded by a one-pixel table carrying page-break-before,
		// so each page starts on a new sheet.
		if(tableOffset>0){
			tableHtml.insert(0,"<table border='0' cellpadding='0' cellspacing='0' style='width:10px;page-break-before:always'><tr height='1px'><td></td></tr></table>");
		}
		tableHtml.append("</table>\r\n");			
		allTableHtml.append(tableHtml);
		// The index of the first row not rendered; it equals the row count once the sheet is done,
		// and the next call then returns -1.
		return rowOffset;
	}
	/**
	 * Joins two style strings, adding a ';' only when the first does not already end with one.
	 */
	private String appendStyle(String style1,String style2){
		if(style1.endsWith(";")){
			return new StringBuffer().append(style1).append(style2).toString();
		}else{
			return new StringBuffer().append(style1).append(";").append(style2).toString();
		}
	}
	// renders one row into trHtml and returns its height
	@SuppressWarnings("rawtypes")
	private int renderRow(StringBuffer trHtml, Element rowEl, int rowOffset) {
		StringBuffer tdHtml = new StringBuffer();
		int maxCellHeight = 0;

		List cols = rowEl.getChildren("col");
		int colsLen = cols == null ? 0 : cols.size();

		for (int cellOffset = 0; cellOffset < colsLen; cellOffset++) {
			Element colEl = (Element) cols.get(cellOffset);

			int colspan = IncString.formatInt(colEl
					.getAttributeValue("colspan"));
			int width = IncString.formatInt(colEl.getAttributeValue("width"));
			int rowspan = IncString
					.formatInt(colEl.getAttributeValue("rowspan"));
			String align=IncString
			.formatNull(colEl.getAttributeValue("align"));
			String valign=IncString
			.formatNull(colEl.getAttributeValue("valign"));
			String style=IncString
			.formatNull(colEl.getAttributeValue("style"));
			int isTitle = IncString.formatInt(colEl.getAttributeValue("isTitle"));
			int cellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
			// Stamps the row index on the cell before any clone is taken, so sheetToHTML can tell
			// how many rows of a span have already been rendered.
			colEl.setAttribute("rowOffset", String.valueOf(rowOffset));
			
			String value = colEl.getTextTrim();
			if(this.viewType==4){
				value=value.replaceAll("<BR>", "\r\n");
			}

			// Keeps titleRowOffsetBegin at the first title row and titleRowOffset at the latest
			// one seen.
			if (isTitle==1) {
				int rowNo = rowOffset;
				this.titleRowOffset = rowOffset;

				if (this.titleRowOffsetBegin == -1) {
					this.titleRowOffsetBegin = rowNo;
					this.titleRowOffset = rowNo;
				} else if (rowNo > this.titleRowOffset) {
					this.titleRowOffset = rowNo;
				}
			}

			// Any exception while storing the clone is swallowed and the cell is not carried.
			if (rowspan > 1) {
				try {
					if (cellIndex >= this.rowspanCells.length) {
						Element[] grown = new Element[cellIndex + 1];
						System.arraycopy(this.rowspanCells, 0, grown, 0, this.rowspanCells.length);
						this.rowspanCells = grown;
					}
					this.rowspanCells[cellIndex] = (Element) colEl.clone();
				} catch (Exception ex) {

				}
			}

			tdHtml.append("<td");
			if (colspan > 1) {
				tdHtml.append(new StringBuffer()
		        .append(" colspan='").append(colspan).append("'").toString());
			}
			if (rowspan > 1) {
				tdHtml.append(new StringBuffer()
		        .append(" rowspan='").append(rowspan).append("'").toString());
			}
			// Width is set only on single-column cells; spanned cells take their width from the
			// columns.
			if (width > 0 && colspan<=1) {
				tdHtml.append(new StringBuffer()
		        .append(" width='").append(width).append("'").toString());
			}
			
			if(!this.isBlank(align)){
				style=appendStyle(style,new StringBuffer().append(";text-align:").append(align).toString());
			}
			if(!this.isBlank(valign)){
				style=appendStyle(style,new StringBuffer().append(";vertical-align:").append(valign).toString());
			}
			if(!this.isBlank(style)){
				tdHtml.append(new StringBuffer()
		        .append("  style='").append(escapeAttr(style)).append("'").toString());
			}
			tdHtml.append(" >");
			
			// Blank values and the text "0" both render as a single space, so zero amounts show as
			// empty cells.
			if(this.isBlank(value)||value.equals("0")){
				tdHtml.append(" ");
			}else{
				if(value.indexOf("([")!=-1&&value.indexOf(".")!=-1){// shown as NaN, original text kept in the tooltip
					value =new StringBuffer().append("<span title='").append(escapeAttr(value)).append("'>NaN</span>").toString();
				}
				// Cell text is appended without escaping, so any markup it holds reaches the
				// output.
				tdHtml.append(value);		
			}
			
			tdHtml.append("</td>\r\n");
		}
		

		int height = IncString.formatInt(rowEl.getAttributeValue("height"));
		String rowstyle=IncString.formatNull(rowEl.getAttributeValue("style"));

		if (maxCellHeight > height) {
			height = maxCellHeight;
		}

		// A row without a positive height is left out of the output and counts 0 toward the page
		// height. Its cells have still been processed for title and span tracking.
		if (height > 0) {
			trHtml.append(new StringBuffer()
		    .append("<tr  height='").append(height).append("' style='mso-height-source:userset").toString());
			if(!this.isBlank(rowstyle)){
				trHtml.append(new StringBuffer()
			    .append(";").append(escapeAttr(rowstyle)).toString());
			}
			trHtml.append("' >\r\n");
			trHtml.append(tdHtml);
			trHtml.append("</tr>\r\n");
		} else {
			height = 0;
		}

		return height;
	}
	private boolean isBlank(String text){
        return text==null||text.trim().equals("");
    }
	/**
	 * Escapes the five HTML-special characters for use inside quoted attributes; null passes
	 * through as null.
	 */
	private static String escapeAttr(String text){
		if(text==null){
			return null;
		}
		StringBuffer sb=new StringBuffer(text.length());
		for(int i=0;i<text.length();i++){
			char c=text.charAt(i);
			switch(c){
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\'': sb.append("&#39;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	public static void main(String args[]) {
		new TableXML2HTML();
	}
	

}
