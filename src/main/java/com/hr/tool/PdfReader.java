/*
 * Extracts the plain text of a PDF with PDFBox. The path overload only wraps the path in a File
 * and delegates to the File overload. The File overload checks that the file exists, loads it into
 * the document field and strips its text with "\n" line breaks. It closes the document once
 * extraction ends, whether or not it succeeded. An encrypted document whose extraction fails with
 * a password-mismatch message is reported with its page count. A static helper pulls a month
 * number out of an expression, and main exercises it together with a substring splice.
 */
package com.hr.tool;

import com.hr.util.IncString;

import java.io.File;

import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

public class PdfReader {
	PDDocument document = null;

	/**
	 * @param fileFull String
	 *            文件全路径
	 * @return String 文件文本内容
	 * @throws Exception
	 *             Exception
	 */
	public String getText(String fileFull) throws Exception {
		// 目标文件
		File file = new File(fileFull);
		// 获取文本
		return getText(file);
	}

	/**
	 * @param file File
	 *            文件file
	 * @return String 文件文本内容
	 * @throws Exception
	 *             Exception
	 */
	public String getText(File file) throws Exception {
		// Checking first means a missing file gets its own message rather than whatever PDFBox
		// would raise on load.
		boolean fileexist = file.exists();
		if (!fileexist) {
			throw new Exception("文件不存在!! ");
		}
		// Kept in a field so the catch and finally blocks can reach it; each call replaces it, and
		// it is closed before the call returns.
		document = PDDocument.load(file);
		// 文本剥离对象
		PDFTextStripper stripper = new PDFTextStripper();
		// 可根据实际修改分隔符
		stripper.setLineSeparator("\n");
		// Stays empty only if getText throws, and then the method never reaches the return.
		String text = "";
		try {
			// 取文本
			text = stripper.getText(document);
		} catch (Exception ex) {
			// The message can be null, so it is tested before the indexOf checks.
			String mess = ex.getMessage();
			// 加密文档无法提取
			if (document.isEncrypted() && mess != null && mess.indexOf("password") != -1 &&
					mess.indexOf("match") != -1) {
				// The page count is read while building this exception, which happens before the
				// finally block closes the document.
				throw new Exception("文件打开已加密，无法获取(共(" + document.getNumberOfPages() + "页))!! ");
			}
			throw ex;
		} finally {
			document.close();
		}

		return text;
	}

	/**
	 * Reads the text between the marker "到本年" and the next "月{". For "到本年5月{xxxx}", begin is 0,
	 * end is 4, and substring(3, 4) gives "5", so the result is 5. If either marker is missing,
	 * s_mon stays empty and IncString.formatInt decides the result.
	 */
	private static int parseMonth(String text) throws Exception {
		String s_mon = "";
		String sign = "到本年";
		int begin = text.indexOf(sign);
		int end = text.indexOf("月{", begin);
		if (text.indexOf(sign) != -1 && end != -1) {
			s_mon = text.substring(begin + sign.length(), end);
		}
		return IncString.formatInt(s_mon);
	}

	public static void main(String[] args) throws Exception {
		String exp = "到本年5月{xxxx}";
		System.out.println(parseMonth(exp));

		// 根据字段 计算
		exp = "到本年3月{2002-04-02} *12-12.0";
		String word = "到本年3月";
		int number = 6;
		int b1 = 0;
		int b2 = 17;
		// Replaces characters 0 to 17 with the number. For "到本年3月{2002-04-02} *12-12.0", index 17
		// is the space, so substring(18) is "*12-12.0" and the output is "6*12-12.0".
		exp = exp.substring(0, b1) + number + exp.substring(b2 + 1);
		System.out.println(exp);

	}

}
