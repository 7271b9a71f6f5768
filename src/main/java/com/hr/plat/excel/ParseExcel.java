/*
 * Converts an .xls workbook, read through Apache POI's HSSF model, into one HTML table per sheet
 * and a single XML description of all sheets, and collects the ${name} placeholders found in cell
 * text. parse drives the work: it restarts the shared XML buffer, resets the per-sheet variable
 * lists, and calls buildSheetTable for each sheet, which emits rows and cells and calls
 * parseVariables on each styled cell it writes. parseVariables sorts placeholders into a list-area
 * list or an ordinary list using the region stored by setListArea, so that call has to come before
 * parse. Static helpers convert between column letters and numbers and escape spaces outside tags.
 */
package com.hr.plat.excel;

import com.hr.plat.common.InfoDocumentItem;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * <B>说明: excel读取转换类</B>
 */
public class ParseExcel {

	// 标记excell单元格变量
	private List varList = null;

	// 循环区开始位置,结束位置(行)
	private int listAreaBeginRow;
	/**
	 * Region bounds for rows and columns are 1-based inclusive Excel numbers; parseVariables
	 * compares them against the 0-based POI index plus one.
	 */
	private int listAreaEndRow;
	// 循环区开始位置,结束位置(列)
	private int listAreaBeginCol;
	private int listAreaEndCol;

	// 循环区结果名称
	private String listAreaResultName;

	// 循环区最小和最大行
	private int listAreaMinRow;
	/**
	 * The minimum and maximum rows play no part in parsing here and are only copied onto each
	 * InfoDocumentItem.
	 */
	private int listAreaMaxRow;

	// 循环区域是否只读;
	private boolean listAreaReadOnly = false;

	/**
	 * One buffer for the whole workbook: each sheet appends a <sheet> element inside <root>, and
	 * the buffer is handed out through getTablexml.
	 */
	private StringBuffer tableXml;

	/**
	 * Placeholder names that lie inside the list area, for the sheet being built.
	 */
	private List listAreaVarList = null;

	/**
	 * Maps "name.rowIndex" and "name.colIndex" to 0-based positions; it is never cleared, so
	 * entries persist across sheets and parse calls, and a repeated name keeps only its last
	 * position.
	 */
	private MyHash varIndexMap = new MyHash();

	// 该填充样式的单元格视为标题
	private short titleFillPattern = HSSFCellStyle.LEAST_DOTS;

	/**
	 * Reads only the first configuration row: index 1 is the result name, 2 and 3 the begin row
	 * and column, 4 and 5 the end row and column, 6 and 7 the minimum and maximum rows, while
	 * index 0 is read but unused. That row must therefore hold at least eight entries. A null or
	 * empty array leaves the previous region in place, and while no region has been set all bounds
	 * are zero, so no cell falls inside it.
	 */
	public void setListArea(String[][] listArea) {
		int listAreaLen = listArea == null ? 0 : listArea.length;
		if (listAreaLen > 0) {
			// 只取第一个循环区配置
			for (int i = 0; i < listAreaLen; i++) {
				String configname = IncString.formatNull(listArea[i][0]);
				String resultName = IncString.formatNull(listArea[i][1]);
				int beginRow = IncString.formatInt(listArea[i][2]);
				int beginCol = IncString.formatInt(listArea[i][3]);

				int endRow = IncString.formatInt(listArea[i][4]);
				int endCol = IncString.formatInt(listArea[i][5]);

				int minRow = IncString.formatInt(listArea[i][6]);
				int maxRow = IncString.formatInt(listArea[i][7]);

				this.listAreaBeginRow = beginRow;
				this.listAreaEndRow = endRow;
				this.listAreaBeginCol = beginCol;
				this.listAreaEndCol = endCol;
				this.listAreaResultName = resultName;
				this.listAreaMinRow = minRow;
				this.listAreaMaxRow = maxRow;
				break;
			}
		}
	}

	/**
	 * Extracts every ${name} in the cell text and returns true when the cell lies in the list
	 * area. The test uses 1-based coordinates: for cell C5 the indexes 4 and 2 become row 5 and
	 * column 3, which must fall within both the row and the column bounds. A cell inside the row
	 * band but outside the column band counts as ordinary.
	 */
	private boolean parseVariables(int _rowIndex, int _colIndex,
			String cellContent) {
		boolean islistArea = false;
		int loopcount = 0;
		// 转成EXCEL下标;
		int excelRowIndex = _rowIndex + 1;
		int excelColIndex = _colIndex + 1;

		if (cellContent != null && !cellContent.equals("")) {
			int beginOffset = cellContent.indexOf("${");
			while (beginOffset != -1) {
				// Cuts the text just past "${" so the search for "}" starts inside the
				// placeholder; for "${a}x" this leaves "a}x" and the name "a".
				cellContent = cellContent.substring(beginOffset + 2);
				int endOffset = cellContent.indexOf("}");
				// A "${" with no closing brace adds no name, but the loop still counts it and
				// searches the rest of the text for another "${".
				if (endOffset != -1) {
					// 找到变量了;
					String varName = cellContent.substring(0, endOffset);
					if (excelRowIndex >= this.listAreaBeginRow
							&& excelRowIndex <= this.listAreaEndRow) {
						if (excelColIndex >= this.listAreaBeginCol
								&& excelColIndex <= this.listAreaEndCol) {
							this.listAreaVarList.add(varName);
							islistArea = true;
						} else {
							this.varList.add(varName);
						}
					} else {
						this.varList.add(varName);
					}
					this.varIndexMap.set(varName + ".rowIndex", String
							.valueOf(_rowIndex));
					this.varIndexMap.set(varName + ".colIndex", String
							.valueOf(_colIndex));
					// Continues after the closing brace so that the next placeholder in the same
					// cell is found.
					cellContent = cellContent.substring(endOffset + 1);
				}
				beginOffset = cellContent.indexOf("${");
				loopcount++;
			}
		}
		// 如果是循环区,单元格内有多个变量则为只读
		if (islistArea) {
			// Only list-area cells touch the flag, and each one overwrites it, so the sheet's
			// value comes from the last list-area cell parsed: "${a}${b}" sets it to true and a
			// later lone "${a}" sets it back to false. Every "${", terminated or not, counts
			// toward the total.
			this.listAreaReadOnly = loopcount > 1;
		}
		return islistArea;
	}

	/**
	 * 解析所有的EXCEL工作簿 ;
	 * 
	 * @param excelFile
	 * @return List=InfoDocumentItem
	 */
	public List parse(File excelFile) {
		// Returns one InfoDocumentItem per sheet whose table was built, in sheet order; a sheet
		// whose build failed comes back with empty HTML and is left out. Any exception, including
		// an unreadable file, is printed, and the items gathered so far are returned. An empty
		// list can therefore mean the file could not be read, and in that case the XML may lack
		// its closing root tag.
		FileInputStream in = null;
		List documentItems = new ArrayList();
		try {
			in = new FileInputStream(excelFile);
			HSSFWorkbook hssfbook = new HSSFWorkbook(in);
			int sheetnum = hssfbook.getNumberOfSheets();

			// 开始构建;
			this.tableXml = new StringBuffer();

			// The XML buffer is replaced on each call, so getTablexml reflects only the latest
			// workbook.
			tableXml.append("<root>");

			for (int i = 0; i < sheetnum; i++) {
				HSSFSheet sheet = hssfbook.getSheetAt(i);

				// 初始化;
				this.varList = new ArrayList();
				// The variable lists and the read-only flag are per sheet and must be fresh before
				// buildSheetTable fills them; varIndexMap is not reset here.
				this.listAreaVarList = new ArrayList();
				this.listAreaReadOnly = false;
				// Sheet ids are 1-based, so the first sheet is sheet_1; the same id names both the
				// HTML table and the XML sheet element.
				String sheetId = new StringBuffer().append("sheet_").append(
						i + 1).toString();
				String sheetName = hssfbook.getSheetName(i);
				String html = buildSheetTable(hssfbook, sheet, i, sheetId);
				if (html != null && !html.equals("")) {
					InfoDocumentItem sheetdoc = new InfoDocumentItem();
					// The region settings copied here are the same for every sheet, because
					// setListArea holds only one region; only the read-only flag and the variable
					// lists differ between sheets.
					sheetdoc.setListAreareadOnly(this.listAreaReadOnly); // 是否只读
					sheetdoc.setListAreaBeginCol(this.listAreaBeginCol); // 开始列
					sheetdoc.setListAreaEndCol(this.listAreaEndCol); // 结束列
					sheetdoc.setListAreaBeginRowIndex(this.listAreaBeginRow);// 开始行
					sheetdoc.setListAreaEndRow(this.listAreaEndRow); // 结束行
					sheetdoc.setListAreaMinRow(this.listAreaMinRow); // 最小行
					sheetdoc.setListAreaMaxRow(this.listAreaMaxRow); // 最大行
					sheetdoc.setListAreaResultName(this.listAreaResultName); // 结果变量名
					sheetdoc.setListAreavarList(this.listAreaVarList); // 变量集合
					sheetdoc.setVarList(this.varList);
					sheetdoc.setId(sheetId);
					sheetdoc.setName(sheetName); // 设置EXCEL名称
					sheetdoc.setHtml(html);
					documentItems.add(sheetdoc);
				}
			}
			tableXml.append("</root>");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close(); // 关闭文件
				}
			} catch (Exception ex2) {
			}
		}

		return documentItems;
	}

	/**
	 * 缩进样式
	 */

	private String indentStyle(HSSFCellStyle style) {
		// Turns the Excel indent level into padding on the side named by the horizontal alignment,
		// at 27 px per level: indent 2 with left alignment gives
		// padding-left:54px;mso-char-indent-count:2;. An indent of zero yields the empty string.
		String indention = "";
		short indent = style.getIndention();
		if (indent > 0) {
			String align = horizontalAlignName(style.getAlignment());
			long padding = indent * 27;
			indention = new StringBuffer().append("padding-").append(align)
					.append(":").append(padding).append("px;mso-char-indent-count:")
					.append(indent).append(";").toString();
		}
		return indention;
	}

	/**
	 * Builds the HTML table for one sheet and appends the matching <sheet> element to tableXml. It
	 * first finds the row with the most physical cells, then writes a sizing row with one width
	 * per column, then each sheet row, then the ordinary variables. The opening table tag is added
	 * last, at the front. The third parameter is the 0-based sheet index. On any exception it
	 * returns an empty string and truncates tableXml back to where this sheet began.
	 */
	private String buildSheetTable(HSSFWorkbook hssfbook, HSSFSheet sheet,
			int sheetid, String tableId) {
		StringBuffer tablestr = new StringBuffer();
		// Marks where this sheet's XML starts so that the catch block can discard it.
		int xmlStart = tableXml.length();
		try {
			int mergednum = sheet.getNumMergedRegions();
			String sheetname = hssfbook.getSheetName(sheetid);
			int rowbegin = sheet.getFirstRowNum(); // 开始行
			int rowend = sheet.getLastRowNum(); // 结束行
			// POI reports a last row of 0 both for a one-row sheet and for a sheet with no rows.
			// The physical row count tells the two apart, and -1 makes every row loop below skip
			// an empty sheet.
			if (rowend == 0 && sheet.getPhysicalNumberOfRows() == 0) {
				rowend = -1;
			}
			int widthsum = 0;

			// 查出最大列;
			int maxColumns = 0;
			// 最大列的行索引;
			int maxColumnsRowCur = 0;
			// Counts physical cells rather than the last cell number, so a row with cells only in
			// columns A and F counts as 2; on a tie, the first such row is kept.
			for (int i = 0; i <= rowend; i++) {
				HSSFRow row = sheet.getRow(i);
				if (row == null) {
					continue;
				}
				int cellbegin = row.getFirstCellNum(); // 获得左起第一单元格号
				int cellend = row.getLastCellNum();
				if (cellbegin < 0 || cellend < 0) {
					continue;
				}
				int tempMax = row.getPhysicalNumberOfCells();
				if (tempMax > maxColumns) {
					maxColumns = tempMax;
					// 最大列的行索引;
					maxColumnsRowCur = i;
				}
			}

			// 以最大列算构建。
			HSSFRow maxColumnRow = sheet.getRow(maxColumnsRowCur);

			int addflag = 0;
			int rowid = 0;
			tableXml.append(new StringBuffer().append("<sheet id=\"").append(
					tableId).append("\">").toString());

			tableXml.append(new StringBuffer().append("<name>")
					.append(sheetname).append("</name>").toString());

			tableXml.append("<row>");
			tablestr.append("<tr>\r\n");
			// The sizing row has one empty cell for each of the first maxColumns columns, each
			// carrying its converted width.
			for (int j = 0; j < maxColumns; j++) {
				HSSFCell cell = maxColumnRow == null ? null : maxColumnRow.getCell(j);
				// A width that differs from the sheet's default value is divided by 32, so 2560
				// becomes 80; a width equal to the default value is multiplied by 8, so 8 becomes
				// 64. The same rule is repeated for every cell and merged region below.
				int colwidth = sheet.getColumnWidth(j);
				if (colwidth != sheet.getDefaultColumnWidth())
					colwidth = colwidth / 32;
				else
					colwidth = colwidth + colwidth * 7;
				// widthsum totals only these sizing columns and becomes the table's width
				// attribute.
				widthsum += colwidth;
				tablestr.append(new StringBuffer().append("<td width='").append(
						colwidth).append("'></td>\r\n").toString());
				tableXml.append(new StringBuffer().append("<col cellIndex=\"")
						.append(j).append("\" width=\"").append(colwidth)
						.append("\"/>").toString());
			}
			tablestr.append("</tr>\r\n");
			tableXml.append("</row>");

			// Visits every index from 0 to the last row, including rows POI has no record for, so
			// gaps in the sheet still produce table rows.
			for (int rowIndex = 0; rowIndex <= rowend; rowIndex++) {
				HSSFRow row = sheet.getRow(rowIndex); // getRow(i)返回行号为i的Row
				int rowHeight = 17;

				// Heights are in twentieths of a point; dividing by 15 gives pixels, so the common
				// 255 becomes 17.
				rowHeight = (row == null ? (int) sheet.getDefaultRowHeight()
						: row.getHeight()) / 15;

				// 行高:单位:磅, excel标准单位与磅差异是20
				int i_rowHeightPt = row == null ? (int) sheet
						.getDefaultRowHeight() : (int) row.getHeight();
				// Converts to points by dividing by 20, except that 255 is written as 14.25; for
				// example, 300 becomes 15.0.
				double rowHeightPt = i_rowHeightPt == 255 ?14.25 : i_rowHeightPt / 20D;
				// A missing row, or one without cells, becomes a single &nbsp; cell spanning
				// cellnum columns.
				if (row == null || row.getFirstCellNum() == -1) {
					int cellnum = 10;
					// This loop runs once, on the last row only: cellnum becomes that row's last
					// cell number, or stays 10 if the last row is missing.
					for (int yj = rowend; yj <= rowend; yj++) {
						if (sheet.getRow(yj) == null)
							continue;
						cellnum = sheet.getRow(yj).getLastCellNum();
						break;
					}
					tableXml.append(new StringBuffer().append("<row height=\"")
								.append(rowHeight)
								.append("\"><col cellIndex=\"0\" style=\"height:")
								.append(rowHeightPt).append("pt\" colspan=\"")
								.append(cellnum)
								.append("\"><![CDATA[&nbsp;]]></col></row>")
								.toString());

					tablestr.append(new StringBuffer().append("<tr height='").append(rowHeight)
								.append("'>\r\n<td colspan='")
								.append(cellnum).append("' style='height:").append(rowHeightPt).append("pt'>")
								.append("&nbsp;").append("</td>\r\n</tr>\r\n")
								.toString());
				} else { // 行不为空 取每一个单元格
					// 行高
					tableXml.append(new StringBuffer().append("<row height=\"")
							.append(rowHeight).append("\">").toString());

					tablestr.append(new StringBuffer().append("<tr height='")
							.append(rowHeight).append("'>\r\n").toString());

					int cellbegin = row.getFirstCellNum(); // 获得左起第一单元格号
					int cellend = row.getLastCellNum();

					// getLastCellNum is one past the last cell, so columns 0 to cellend-1 are
					// covered, starting from column 0 even when the row's first cell lies further
					// right.
					for (int cellIndex = 0; cellIndex < cellend; cellIndex++) {
						HSSFCell cell = row.getCell(cellIndex);

						int colwidth = sheet.getColumnWidth(cellIndex);
						if (colwidth != sheet.getDefaultColumnWidth()) {
							colwidth = colwidth / 32;
						} else {
							colwidth = colwidth + colwidth * 7;
						}

						// A column with no cell record gets an &nbsp; placeholder named like B3
						// (letters for the 1-based column, then the 1-based row), with no style
						// and no placeholder scan.
						if (cell == null) {
							String cellName = new StringBuffer().append(
									getColEn(cellIndex + 1)).append("").append(
									rowIndex + 1).toString();
							tableXml
									.append(
											new StringBuffer()
													.append(
															"<col cellName=\"")
													.append(cellName).append(
															"\" cellIndex=\"")
													.append(cellIndex).append(
															"\" width=\"")
													.append(colwidth).append(
															"\"><![CDATA[").append("&nbsp;").append(
															"]]></col>")
													.toString());
							tablestr.append(new StringBuffer().append("<td width='").append(colwidth)
											.append("'>")
									.append("&nbsp;").append("</td>\r\n")
									.toString());

						} else {
							HSSFCellStyle style = cell.getCellStyle();
							// 背景颜色

							HSSFColor bordercolor = null;

							// stylestr gathers this cell's CSS in order: height, font, background,
							// top and left borders, then bottom and right borders and indent once
							// the merge check is done.
							String stylestr = new StringBuffer().append("height:").append(rowHeightPt).append("pt;").toString();  

							String border = "";

							// 是否是标题
							int isTitle = 0;

							HSSFFont cellfont = hssfbook.getFontAt(style
									.getFontIndex());
							// A failure while reading font or fill colours is printed, and the
							// cell continues with the style built so far instead of dropping the
							// whole sheet.
							try {
								stylestr = new StringBuffer().append(stylestr)
										.append(fontStyle(cellfont, hssfbook))
										.toString(); // 获得Font对象

								// 获得默认的颜色
								HSSFColor automaticColor = new HSSFColor.AUTOMATIC();

								// A fill pattern equal to titleFillPattern marks the cell as a
								// title (isTitle 1 in the XML) and suppresses the background
								// colour.
								if (style.getFillPattern() == titleFillPattern) {
									isTitle = 1;
								} else {
									// The background is the fill foreground colour unless that
									// colour is missing or automatic; in that case the fill
									// background colour is tried under the same test.
									bordercolor = hssfbook.getCustomPalette()
											.getColor(
													style
															.getFillForegroundColor());
									// 获取背景颜色
									if ((bordercolor != null)
											&& automaticColor.getIndex() != bordercolor
													.getIndex()) {
										stylestr = new StringBuffer()
												.append(stylestr)
												.append("background:")
												.append(
														hexToColor(bordercolor
																.getHexString()))
												.append(";").toString();
									} else {
										bordercolor = hssfbook
												.getCustomPalette().getColor(
														style
																.getFillBackgroundColor());
										if ((bordercolor != null)
												&& automaticColor.getIndex() != bordercolor
														.getIndex()) {
											stylestr = new StringBuffer()
													.append(stylestr)
													.append("background:")
													.append(
															hexToColor(bordercolor
																	.getHexString()))
													.append(";").toString();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 上边框
							border = borderStyleName(style.getBorderTop());// 上边框类型
							stylestr = new StringBuffer().append(stylestr)
									.append("border-top:").append(border)
									.toString();
							// A border colour missing from the palette is left out, giving only
							// the line style, such as border-top:0.5pt solid;.
							bordercolor = hssfbook.getCustomPalette().getColor(
									style.getTopBorderColor());
							if (bordercolor != null) {
								stylestr = new StringBuffer().append(stylestr)
										.append(" ").append(
												hexToColor(bordercolor
														.getHexString()))
										.toString();
							}
							stylestr = new StringBuffer().append(stylestr)
									.append(";").toString();

							// 左边框
							border = borderStyleName(style.getBorderLeft());// 左边框类型
							stylestr = new StringBuffer().append(stylestr)
									.append("border-left:").append(border)
									.toString();

							bordercolor = hssfbook.getCustomPalette().getColor(
									style.getLeftBorderColor());
							if (bordercolor != null) {
								stylestr = new StringBuffer().append(stylestr)
										.append(" ").append(
												hexToColor(bordercolor
														.getHexString()))
										.toString();
							}
							stylestr = new StringBuffer().append(stylestr)
									.append(";").toString();

							
							String content = cellValueToString(cell);
							
							// 对齐
							String align = horizontalAlignName(style
									.getAlignment());
							// 竖直对齐
							String valign = verticalAlignName(style
									.getVerticalAlignment());

							// exec stays true unless the cell lies inside a merged region. A cell
							// inside a region that is not its top-left corner emits nothing,
							// because the corner's rowspan and colspan cover it. Example: region
							// A1:C2 gives A1 colspan 3 and rowspan 2, and B1, C1 and A2 to C2 are
							// skipped.
							boolean exec = true;
							for (int nn = 0; nn < mergednum; nn++) {
								CellRangeAddress range = sheet
										.getMergedRegion(nn);
								int firstColnum = range.getFirstColumn();
								int lastColumn = range.getLastColumn();
								int firstRow = range.getFirstRow();
								int lastRow = range.getLastRow();
								int colspan = lastColumn - firstColnum + 1;
								int rowspan = lastRow - firstRow + 1;
								if (rowIndex >= firstRow && rowIndex <= lastRow) {
									if (cellIndex >= firstColnum
											&& cellIndex <= lastColumn) {
										exec = false;
										if ((rowIndex == firstRow)
												&& (cellIndex == firstColnum)) {
											// The bottom and right borders of a merged block come
											// from its bottom-right cell's style, falling back to
											// the corner's own style when that row or cell is
											// missing.
											HSSFRow lastrow = sheet
													.getRow(lastRow);

											int colwidthsum = 0;
											// The merged cell's width is the sum of the converted
											// widths of every column it spans.
											for (int colnum = firstColnum; colnum <= lastColumn; colnum++) {
												colwidth = sheet
														.getColumnWidth(colnum);

												if (colwidth != sheet
														.getDefaultColumnWidth()) {
													colwidth = colwidth / 32;
												} else {
													colwidth = colwidth + colwidth * 7;
												}
												colwidthsum += colwidth;
											}
											// 边框
											HSSFCell lastcell = lastrow == null ? null : lastrow
													.getCell(lastColumn);
											HSSFCellStyle laststyle = lastcell == null ? style : lastcell
													.getCellStyle();

											// 下边框
											border = borderStyleName(laststyle
													.getBorderBottom());
											stylestr = new StringBuffer()
													.append(stylestr).append(
															"border-bottom:")
													.append(border).toString();
											bordercolor = hssfbook
													.getCustomPalette()
													.getColor(
															laststyle
																	.getBottomBorderColor());
											if (bordercolor != null) {
												stylestr = new StringBuffer()
														.append(stylestr)
														.append(" ")
														.append(
																hexToColor(bordercolor
																		.getHexString()))
														.toString();
											}
											stylestr = new StringBuffer()
													.append(stylestr).append(";")
													.toString();
											// 右边框

											border = borderStyleName(laststyle
													.getBorderRight());
											stylestr = new StringBuffer()
													.append(stylestr).append(
															"border-right:")
													.append(border).toString();
											bordercolor = hssfbook
													.getCustomPalette()
													.getColor(
															laststyle
																	.getRightBorderColor());
											if (bordercolor != null) {
												stylestr = new StringBuffer()
														.append(stylestr)
														.append(" ")
														.append(
																hexToColor(bordercolor
																		.getHexString()))
														.toString();
											}

											stylestr = new StringBuffer()
													.append(stylestr).append(";")
													.toString();
											
											// 添加缩进样式
											stylestr = new StringBuffer().append(stylestr).append(indentStyle(style)).toString();											
											
											// Only the corner cell of a merged block is scanned
											// for placeholders, and the scan reads the content
											// after space and line-break conversion.
											boolean islistArea = parseVariables(rowIndex, cellIndex, content);											
											
											// Every list-area cell gets the result name as its
											// HTML id, so several list-area cells in one sheet
											// share the same id.
											tablestr.append(new StringBuffer()
													.append(
															"<td ")
													.append(
															islistArea ? new StringBuffer()
																	.append(
																			"id='")
																	.append(
																			this.listAreaResultName)
																	.append("'")
																	.toString()
																	: "")
													.append(" align='").append(
															align).append(
															"' width='").append(
															colwidthsum)
													.append("'").append(
															" valign='").append(
															valign)
													.append("' style='").append(
															stylestr).append(
															"'").append(
															" colspan='")
													.append(colspan).append(
															"' rowspan='")
													.append(rowspan).append(
															"'>").append(
															content).append(
															"</td>\r\n")																															
													.toString());
											
											
											
											// Example: column index 27 and row index 4 give
											// getColEn(28) = AB, so the name is AB5.
											String cellName = new StringBuffer()
													.append(
															getColEn(cellIndex + 1))
													.append("").append(
															rowIndex + 1)
													.toString();
											// The XML col element repeats the HTML attributes and
											// wraps the content in CDATA.
											tableXml
													.append(
															new StringBuffer()
																	.append(
																			"<col isTitle=\"")
																	.append(
																			isTitle)
																	.append(
																			"\" cellName=\"")
																	.append(
																			cellName)
																	.append(
																			"\" style=\"")
																	.append(
																			stylestr)
																	.append(
																			"\" cellIndex=\"")
																	.append(
																			cellIndex)
																	.append(
																			"\" colspan=\"")
																	.append(
																			colspan)
																	.append(
																			"\" rowspan=\"")
																	.append(
																			rowspan)
																	.append(
																			"\" align=\"")
																	.append(
																			align)
																	.append(
																			"\" valign=\"")
																	.append(
																			valign)
																	.append(
																			"\" width=\"")
																	.append(
																			colwidthsum)
																	.append(
																			"\"><![CDATA[")
																	.append(
																			content)
																	.append(
																			"]]></col>")
																	.toString());
										}
									}
								}
							}
							// Cells outside any merged region take their own bottom and right
							// borders.
							if (exec) { // 不是合并的单元格,取自身的下边框和右边框.
								border = borderStyleName(style
										.getBorderBottom());// 下边框类型
								stylestr = new StringBuffer().append(stylestr)
										.append("border-bottom:").append(border)
										.toString();
								bordercolor = hssfbook.getCustomPalette()
										.getColor(style.getBottomBorderColor());
								if (bordercolor != null) {
									stylestr = new StringBuffer().append(
											stylestr).append(" ").append(
											hexToColor(bordercolor
													.getHexString())).toString();
								}
								stylestr = new StringBuffer().append(stylestr)
										.append(";").toString();

								border = borderStyleName(style.getBorderRight());// 右边框类型
								stylestr = new StringBuffer().append(stylestr)
										.append("border-right:").append(border)
										.toString();
								bordercolor = hssfbook.getCustomPalette()
										.getColor(style.getRightBorderColor());
								if (bordercolor != null) {
									stylestr = new StringBuffer().append(
											stylestr).append(" ").append(
											hexToColor(bordercolor
													.getHexString())).toString();
								}
								stylestr = new StringBuffer().append(stylestr)
										.append(";").toString();

								
								// 添加缩进样式
								stylestr = new StringBuffer().append(stylestr).append(indentStyle(style)).toString();																									

								boolean islistArea = parseVariables(rowIndex, cellIndex, content);

								
								tablestr
										.append(new StringBuffer()
												.append("<td ")
												.append(
														islistArea ? new StringBuffer()
																.append("id='")
																.append(
																		this.listAreaResultName)
																.append("'")
																.toString()
																: "")
												.append(" align='")
												.append(align).append(
														"' valign='").append(
														valign).append("'")
												.append(" style='").append(
														stylestr).append(
														"' width='").append(
														colwidth).append("'>")
												.append(content).append(
														"</td>\r\n").toString());


								String cellName = new StringBuffer().append(
										getColEn(cellIndex + 1)).append("")
										.append(rowIndex + 1).toString();
								tableXml
										.append(
												new StringBuffer()
														.append(
																"<col isTitle=\"")
														.append(isTitle)
														.append("\" cellName=\"")
														.append(cellName)
														.append("\" style=\"")
														.append(stylestr)
														.append(
																"\" cellIndex=\"")
														.append(cellIndex)
														.append("\" align=\"")
														.append(align).append(
																"\" valign=\"")
														.append(valign).append(
																"\" width=\"")
														.append(colwidth)
														.append(
																"\" ><![CDATA[")
														.append(content)
														.append("]]></col>")
														.toString());
							}
						}
					} // end for cell

					tablestr.append("</tr>\r\n");

					tableXml.append("</row>");
					addflag = 1;
				}
			}
			// 添加变量集合;
			int varlistSize = this.varList == null ? 0 : this.varList.size();
			if (varlistSize > 0) {
				tableXml.append("<vars>");
				for (int k = 0; k < varlistSize; k++) {
					String varName = (String) this.varList.get(k);
					int rowIndex = this.varIndexMap.get(varName + ".rowIndex",
							0);
					int colIndex = this.varIndexMap.get(varName + ".colIndex",
							0);
					tableXml.append(new StringBuffer().append("<var name=\"")
							.append(varName).append("\" rowIndex=\"").append(
									rowIndex).append("\" colIndex=\"").append(
									colIndex).append("\"/>").toString());
				}
				tableXml.append("</vars>");
			}

			tableXml.append("</sheet>");
			tablestr.append("</table>\r\n");

			// Prepended after the rows are built; the table width is widthsum from the sizing row.
			tablestr
					.insert(
							0,
							new StringBuffer()
									.append("<table border=0 id='").append(
											tableId)
									.append("' cellpadding=1 cellspacing=0")
									.append(
											" style='border-collapse:collapse'")
									.append(" width='").append(widthsum)
									.append("'").append(">\r\n").toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the HTML makes parse skip this sheet, and truncating to xmlStart removes
			// any partial sheet element.
			tablestr.setLength(0);
			tableXml.setLength(xmlStart);
		}
		return tablestr.toString();
	}

	/**
	 * Converts one or two column letters, in either case, to a 1-based number: A is 1, Z is 26, AA
	 * is 1*26+1 = 27, and IV is 9*26+22 = 256. Null, empty or longer input, or any non-letter,
	 * throws an Exception whose message includes the input.
	 */
	public static int getColNumByEn(String EN) throws Exception {
		String[] arr = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
				"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
				"X", "Y", "Z" };
		if (EN == null || EN.length() == 0 || EN.length() > 2)
			throw new Exception(new StringBuffer().append(EN).append("有错！！ ")
					.toString());
		String upperEN = EN.toUpperCase();
		char[] chArr = upperEN.toCharArray();
		for (int i = 0; i < chArr.length; i++) {
			char tempC = chArr[i];
			if (tempC > 'Z' || tempC < 'A') {
				throw new Exception(new StringBuffer().append(EN).append(
						"必须全部为字母！ ").toString());
			}

		}
		int returnInt = 0;
		// A single letter is found by its position in the table; two letters recurse on each
		// letter and combine them in base 26.
		if (EN.length() == 1) {
			for (int i = 0; i < 26; i++) {
				if (arr[i].equals(upperEN)) {
					returnInt = i + 1;
				}
			}

		} else {
			String first = upperEN.substring(0, 1);
			String second = upperEN.substring(1);
			returnInt = getColNumByEn(first) * 26 + getColNumByEn(second);
		}
		return returnInt;
	}

	/**
	 * Maps 1-based column numbers up to 256 to letters; numbers below 0 or above 256 return the
	 * empty string. Up to 26 the letter is picked directly. Above that, the quotient and remainder
	 * by 26 give two letters, and a remainder of 0 means Z with the first letter one lower.
	 * Examples: 28 gives ps 1, sx 2, so AB; 52 gives ps 2, sx 0, so AZ; 256 gives IV.
	 */
	public static String getColEn(int num) {
		if (num < 0 || num > 256)
			return "";
		String[] arr = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
				"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
				"X", "Y", "Z" };
		int ps = num / 26;
		int sx = num % 26;
		String firstEn = "";
		String secondEn = "";
		String wholeStr = "";
        
		if (num <= 26) {
			int cur = num - 1;
			wholeStr = arr[cur];
		} else {
			if (sx == 0) {
				ps = ps - 2;
				firstEn = arr[ps];
				secondEn = "Z";
			} else {
				ps = ps - 1;
				firstEn = arr[ps];
				int cur = sx - 1;
				secondEn = arr[cur];
			}
			wholeStr = new StringBuffer().append(firstEn).append(secondEn)
					.toString();
		}
		return wholeStr;
	}

	/**
	 * Renders the cell value as the text placed in the HTML and XML; a blank cell, or any type not
	 * handled here, yields the empty string.
	 */
	private String cellValueToString(HSSFCell cell) {
		String value = null;
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_NUMERIC:
			// Date-formatted numbers are shown as yyyy-MM-dd and lose any time of day.
			if (HSSFDateUtil.isCellDateFormatted(cell))
				value = Md5.formatDate(cell.getDateCellValue(), "yyyy-MM-dd");
			else {
				double doubleval = cell.getNumericCellValue();

				String pattern = "#,##0.00";

				// Whole numbers print with no decimals and fractional ones with exactly two,
				// without grouping: 1234.0 becomes 1234 and 1234.567 becomes 1234.57.
				if ((doubleval % 1) != 0) {
					pattern = "###0.00";
				} else
					pattern = "###0";
				try {
					DecimalFormat df = new DecimalFormat(pattern);
					value = df.format(doubleval);
				} catch (Exception ex) {
					value = String.valueOf(doubleval);
				}
			}
			break;
		case HSSFCell.CELL_TYPE_FORMULA:
			// Formula cells show the formula text with an FX_ prefix, not the computed result, so
			// SUM(A1:A3) becomes FX_SUM(A1:A3).
			value = new StringBuffer().append("FX_").append(
					String.valueOf(cell.getCellFormula()).trim()).toString();
			break;
		case HSSFCell.CELL_TYPE_STRING: // You can use getRichStringCellValue
			value = String.valueOf(cell.getRichStringCellValue());
            // Non-blank text is trimmed, spaces outside tags become &nbsp;, and line feeds become
            // <BR>, which is added after the space conversion. Text made only of spaces is kept as
            // it is.
            if ((value != null) && (!value.trim().equals(""))) {
				value = value.trim();
				value = convertToNBSP(value);
				value = value.replaceAll("\n", "<BR>");
			}
			break;
		case HSSFCell.CELL_TYPE_BOOLEAN:
			value = String.valueOf(cell.getBooleanCellValue()).trim();
			break;
		case HSSFCell.CELL_TYPE_ERROR:
			// Error cells show the numeric error code.
			value = String.valueOf(cell.getErrorCellValue()).trim();
			break;
		case HSSFCell.CELL_TYPE_BLANK:
			break;
		}
		return value == null ? "" : value;
	}

	/**
	 * Replaces spaces with &nbsp; except inside <...> pairs, which are copied unchanged. It
	 * repeatedly converts the text before the next < that has a later >, appends the tag, and
	 * continues after the >; once no such pair remains, the rest is converted whole. Example: "a
	 * b<x y>c d" gives "a&nbsp;b<x y>c&nbsp;d". A lone < with no later > is treated as plain text.
	 */
	public static String convertToNBSP(String value) {
		String tempValue = value;
		value = "";
		while (true) {
			boolean isExec = false;
			int posB = tempValue.indexOf("<");
			int posE = -1;
			if (posB != -1) {
				posE = tempValue.indexOf(">", posB);
				if (posE != -1) {
					isExec = true;
				}
			}
			if (!isExec) {
				value = new StringBuffer().append(value).append(
						tempValue.replaceAll(" ", "&nbsp;")).toString();
				break;
			}
			value = new StringBuffer().append(value).append(
					tempValue.substring(0, posB).replaceAll(" ", "&nbsp;"))
					.append(tempValue.substring(posB, posE + 1)).toString();
			tempValue = tempValue.substring(posE + 1);
		}
		return value;
	}

	/**
	 * Maps POI vertical alignment to an HTML valign value; any other alignment, such as justify,
	 * yields the empty string, so valign is written empty.
	 */
	private String verticalAlignName(int vAlign) {
		String str = "";
		switch (vAlign) {
		case HSSFCellStyle.VERTICAL_TOP:
			str = "top";
			break;
		case HSSFCellStyle.VERTICAL_CENTER:
			str = "middle";
			break;
		case HSSFCellStyle.VERTICAL_BOTTOM:
			str = "bottom";
			break;

		}
		return str;
	}

	/**
	 * 取字体样式
	 * 
	 * @param font
	 * @param book
	 * @return
	 */
	private String fontStyle(HSSFFont font, HSSFWorkbook book) {
		// Builds CSS for colour, weight, family and size. The weight is POI's numeric bold weight
		// written directly, for example 400 or 700. The size is the font height in twentieths of a
		// point divided by 20, so 220 becomes 11.0pt. A colour missing from the palette is left
		// out, and a null font gives the empty string.
		String str = "";
		if (font != null) {
			String colorstr = "";
			// 字体颜色
			HSSFColor color = book.getCustomPalette().getColor(font.getColor()); 
			if (color != null) {
				colorstr = hexToColor(color.getHexString());
				str = new StringBuffer().append(str).append("color:").append(
						colorstr).append(";").toString();
			} 
 
			str = new StringBuffer().append(str).append("font-weight:").append(
					font.getBoldweight()).append(";").toString();
			str = new StringBuffer().append(str).append("font-family:").append(
					font.getFontName()).append(";").toString();
			double fontsize = font.getFontHeight() / 20D;

			str = new StringBuffer().append(str).append("font-size:").append(
					fontsize).append("pt;").toString();
		}
		return str;
	}

	/**
	 * Any alignment other than left, center or right, such as general, yields the empty string;
	 * indentStyle uses this same name as its padding side.
	 */
	private String horizontalAlignName(int align) {
		String str = "";
		switch (align) {
		case HSSFCellStyle.ALIGN_LEFT:
			str = "left";
			break;
		case HSSFCellStyle.ALIGN_CENTER:
			str = "center";
			break;
		case HSSFCellStyle.ALIGN_RIGHT:
			str = "right";
			break;
		}
		return str;
	}

	/**
	 * Maps POI border style codes 0 to 13 to a width and line pattern written after properties
	 * such as border-top:. A code outside that range yields the empty string and leaves the
	 * property without a value.
	 */
	private String borderStyleName(int borderstyle) {
		String str = "";
		switch (borderstyle) {
		case 0: // 没有边框
			str = "none";
			break;
		case 1: // 细的边框
			str = "0.5pt solid";
			break;
		case 2: // 中等边框
			str = "1.0pt solid";
			break;

		case 3: // 破折号边框
			str = "0.5pt dashed";
			break;

		case 4:
			str = "0.5pt dotted";
			break;
		case 8: // 中隔破折号边框
			str = "1.0pt dashed";
			break;

		case 6: // 双边框
			str = "2.0pt double";
			break;

		case 7:
			str = "0.5pt hairline";
			break;
		case 10: // 中厚Dash-Dot边框
			str = "1.0pt dot-dash";
			break;

		case 13: // 斜Dash-Dot(粗体)
			str = "1.0pt dot-dash-slanted";
			break;
		case 5: // 厚边框
			str = "1.5pt solid";
			break;
		case 9: // Dash-Dot边界(轻)
			str = "0.5pt dot-dash";
			break;
		case 11: // 破折号-Dot-Dot框(轻)
			str = "0.5pt dot-dot-dash";
			break;
		case 12: // 中Dash-Dot-Dot(粗体)
			str = "1.0pt dot-dot-dash";
			break;
			
			
		}

		return str;
	}

	/**
	 * Turns POI's colon-separated hex string into a #RRGGBB value: a part longer than two
	 * characters keeps its first two, and a shorter part gets a 0 appended. FFFF:0:0 gives FF, 00,
	 * 00, so #FF0000, and 8080:8080:0 gives #808000.
	 */
	private String hexToColor(String hex) {
		String[] str = hex.split(":");
		String colorstr = "#";
		for (int i = 0; i < str.length; i++) {
			if (str[i].length() > 2) {
				colorstr = new StringBuffer().append(colorstr).append(
						str[i].substring(0, 2)).toString();
			} else
				colorstr = new StringBuffer().append(colorstr).append(str[i])
						.append("0").toString();
		}
		return colorstr;
	}

	/**
	 * 打印所有两位以内的列名及其序号;
	 * 
	 */
	public static void buildCellName() {
		// Prints every one- and two-letter column name, A through ZZ, as name[running
		// index][cellNameToInt value], for example AA[27][27]. It counts like an odometer over
		// letters: the last letter is raised, a Z wraps to A and carries left, and a newline is
		// printed at each wrap. When every letter has wrapped, an A is put in front, so Z is
		// followed by AA; the loop ends when a name reaches three letters.
		char[] chars = new char[] { 'A' };
		int arryLen = chars.length;
		int _index = 1;
		// 循环直到列名长度达到3位;
		while (arryLen < 3) {
			String colName = String.valueOf(chars);
			System.out.print(new StringBuffer().append(colName).append("[")
					.append(_index).append("][").append(cellNameToInt(colName))
					.append("] ").toString());
			boolean ok = false;
			for (int i = arryLen - 1; i >= 0; i--) {
				chars[i]++;
				if (chars[i] > 'Z') {
					chars[i] = 'A';
					// 当前位溢出,向高位进位;
					System.out.println();
				} else {
					ok = true;
					break;
				}
			}
			if (!ok) {
				// 所有位都已进位,增加一位,从头开始.
				char[] tempchars = new char[arryLen + 1];
				for (int i = 0; i < arryLen; i++) {
					tempchars[i + 1] = chars[i];
				}
				tempchars[0] = 'A';
				chars = tempchars;
			}
			arryLen = chars.length;
			_index++;
		}
	}

	/**
	 * Prints the column-name listing through buildCellName.
	 */
	public static void main2(String[] args) {
		buildCellName();
	}

	/**
	 * Converts column letters of any length to a 1-based number with A as 1, multiplying each
	 * letter's value by 26 once for every letter after it: AB gives 1*26 + 2 = 28 and ZZ gives
	 * 26*26 + 26 = 702. The input is neither upper-cased nor checked for letters.
	 */
	public static int cellNameToInt(String colName) {
		char[] charArry = colName.toCharArray();
		int charArryLen = charArry.length;
		int colIndex = 0;
		// 初始化;
		int offset = charArryLen - 1;

		for (int i = 0; i < charArryLen; i++) {
			char charValue = charArry[i];
			// A 是1!从第0位为值开始;
			int index = charValue - 'A' + 1;
			if (offset > 0) {
				index = index * 26;
				for (int j = 1; j < offset; j++) {
					index = index * 26;
				}
			}
			colIndex = colIndex + index;
			offset--;
		}
		return colIndex;
	}

	/**
	 * Prints a sample of convertToNBSP, where the result is "&nbsp;<ccc hh=''
	 * >&nbsp;<ccccv>&nbsp;d&nbsp;": spaces outside the tags are replaced and the space inside the
	 * first tag is kept.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(ParseExcel
				.convertToNBSP(" <ccc hh='' > <ccccv> d "));

	}

	/**
	 * Returns the XML buffer from the latest parse, or null before any parse; a later parse
	 * assigns a new buffer and leaves an earlier returned one unchanged.
	 */
	public StringBuffer getTablexml() {
		return tableXml;
	}
	

}
