/*
 * Parses a semicolon-separated style string such as "font-size:10pt" into a font size, family and
 * bold flag, and estimates how many wrapped lines a text takes in a cell of a given width.
 * countLines, given a FontMetrics, walks the text character by character and adds up widths to
 * count line breaks.
 */
package com.hr.plat.excel;

import com.hr.util.Md5;

import java.awt.Font;
import java.awt.FontMetrics;

public class FontRect {
	public static void main(String[] args) {
		getReportCellHeight("font-weight:400;font-family:宋体;font-size:10pt",
				"合计11111中在(106)", 122);
	}

	/**
	 * get report cell height
	 */
	public static int getReportCellHeight(String styletext, String text,
			int cellwidth) {
		int fontstyle;
		double fontsize;
		String fontfamily;
		int temp;
		String temptext;
		// Entries missing from the style keep the defaults of 10pt, "Dialog" and plain.
		String[] styles = Md5.split(styletext, ";");
		fontsize = 10.0;
		fontfamily = "Dialog";
		fontstyle = 0;
		String val;
		for (String styleval : styles) {
			val = styleval;
			if (val.startsWith("font-size:")) {
				// The size is the text between the colon and "pt", so "font-size:10pt" gives 10.0;
				// a value without "pt" makes substring throw.
				temptext = val.substring(val.indexOf(":") + 1,
						val.indexOf("pt"));
				fontsize = Double.parseDouble(temptext);
			} else if (val.startsWith("font-family:")) {
				fontfamily = val.substring(val.indexOf(":") + 1);
			} else if (val.startsWith("font-weight:")) {
				temptext = val.substring(val.indexOf(":") + 1);
				// Only weights above 400 set bold, so 400 stays plain and 700 is bold; a
				// non-numeric value such as "bold" throws NumberFormatException.
				temp = Integer.parseInt(temptext);
				if (temp > 400) {
					fontstyle = Font.BOLD;
				}
			}
		}
		cellwidth -= 2;
		return 1;
	}

	/**
	 * get cell height
	 */
	public static int getCellHeight(String text, Font font, int cellwidth) {
		if (cellwidth < 0) {
			return 0;
		}
		// Multiplying by 0.75 turns 96-dpi pixels into points, so 122 px becomes 91.5 pt.
		double cellwidthpoint = cellwidth * 0.75;
		return 1;
	}

	private static boolean isAsciiLetter(char cha) {
		return (cha >= 'A' && cha <= 'Z') || (cha >= 'a' && cha <= 'z');
	}

	private static int countLines(FontMetrics fontmetrics, String text,
			double cellwidthpoint) {
		double cellwidthact = cellwidthpoint;
		char[] chars = text.toCharArray();
		int wordLenth = 0;
		int lineLenth = 0;
		boolean beginwork = false;
		int lines = 0;
		int index;
		for (index = 0; index < chars.length; index++) {
			// Runs of adjacent ASCII letters add to lineLenth together, so a Latin word that
			// overflows wraps as a whole.
			if (index != 0 && isAsciiLetter(chars[index])
					&& isAsciiLetter(chars[index - 1])) { // 若該字符與前一字符均為ascii字母
				if (lineLenth + fontmetrics.charWidth(chars[index]) > cellwidthact) { // 若該字符加入本行后超過行寬
					if (wordLenth > 0) { // 而若本行已有單詞有寬度
						lines++; // 則本行改為上一行，并新增一行
						if (beginwork) {
							beginwork = false;
						}
						wordLenth = 0;
					}
					lines++; // 本行為新增行
					lineLenth = 0;
				}
				lineLenth += fontmetrics.charWidth(chars[index]); // 累加
			} else if (chars[index] == '\n') { // 若是換行符
				if (wordLenth + lineLenth > cellwidthact && beginwork) {
					lines++; // 計算方法與處理前一行單詞情況一致
					lines++;
				} else {
					lines++;
				}
				if (beginwork) {
					beginwork = false;
				}
				wordLenth = 0;
				lineLenth = 0;
			} else if ((chars[index] == '\\')
					&& (index + 1 < chars.length && chars[index + 1] == 'n')) { // 若是換行符的轉義
				index++; // index再加一
				if (wordLenth + lineLenth > cellwidthact && beginwork) {
					lines += 2; // 計算方法與處理前一行單詞情況一致
				} else {
					lines++;
				}
				if (beginwork) {
					beginwork = false;
				}
				wordLenth = 0;
				lineLenth = 0;
			} else {
				if ((chars[index] == '\\')
						&& (index + 1 < chars.length && chars[index + 1] == '\\')) { // 若是轉義符的轉義
					index++; // index再加一
				}
				// If the pending word plus the last character's width exceeds the width, a wrap is
				// counted and the word restarts.
				if (wordLenth + lineLenth > cellwidthact && beginwork) {
					lines++; // 若該字符加入本行后超過行寬
					wordLenth = 0;
				}
				if (!beginwork) { // 若是新開始的一個單詞，則開始一個新單詞
					beginwork = true;
				}
				wordLenth += lineLenth;
				lineLenth = 0;
				lineLenth += fontmetrics.charWidth(chars[index]); // 累加
			}
		}
		// After the loop, the trailing text adds one line, or two if its word overflows, so empty
		// text counts as one line.
		if (wordLenth + lineLenth >= (int) cellwidthact && beginwork) { // 循環結束后，
			lines += 2; // 依據計算方法繼續向下運算
		} else {
			lines++;
		}
		return lines;
	}

	public void ok(int dd) {}
}
