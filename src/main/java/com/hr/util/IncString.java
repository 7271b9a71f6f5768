/*
 * Static text helpers for the web layer. They escape line breaks, parse numbers leniently with
 * fallback values, split Windows or Unix file paths, build HTML option lists, format a shifted
 * timestamp, concatenate row arrays and split on separators of any length. Several helpers route
 * through str_Replace, and allSplit uses it before handing the split to Md5.split.
 */
package com.hr.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IncString {
	/**
	 * Each carriage return and line feed becomes a literal backslash sequence, so a CR LF pair
	 * turns into the four characters backslash, r, backslash, n. Null yields an empty string.
	 */
	public static String conv(String strTextArea) {
		String str = "";
		if (strTextArea == null) {
			return "";
		}
		char[] ch = strTextArea.toCharArray();
		StringBuffer sb = new StringBuffer("");

		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			if (c == '\r')
				sb.append("\\r");
			else if (c == '\n')
				sb.append("\\n");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The text is trimmed before parsing, so " 42 " gives 42. Input such as "4.2", an empty string
	 * or null gives defaultv.
	 */
	public static int formatNull(String str, int defaultv) {
		if (str == null) {
			return defaultv;
		} else {
			try {
				return Integer.parseInt(str.trim());
			} catch (NumberFormatException e) {
				return defaultv;
			} catch (NullPointerException e) {
				return defaultv;
			}
		}
	}

	/**
	 * Every carriage return is dropped and each line feed becomes <br>, so a, CR, LF, b becomes
	 * a<br>b.
	 */
	public static String convEnterToBr(String strTextArea) {
		if (strTextArea == null) {
			return "";
		}

		char[] ch = strTextArea.toCharArray(); // 将字符串转换为字符数组
		StringBuffer sb = new StringBuffer(""); // 构造一个空的字符串缓冲区

		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			if (c == '\r')
				sb.append("");
			else if (c == '\n')
				sb.append("<br>");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public static String ConvSqtoDq(String dat) {
		dat = str_Replace(dat, "'", "\"");
		return dat;
	}

	/**
	 * Takes the text after the last backslash, and looks for a forward slash only when there is no
	 * backslash. C:\a\b.rar gives b.rar, and a name with no separator gives an empty string.
	 */
	public static String baseName(String filePath) {
		int i = -1;
		String returnStr = "";
		i = filePath.lastIndexOf("\\");
		if (i == -1) {
			i = filePath.lastIndexOf("/");
		}
		if (i != -1) {
			returnStr = filePath.substring(i + 1);
		}
		return returnStr;
	}

	/**
	 * Keeps everything up to and including the last separator, checking backslash first.
	 * C:\a\b.rar gives C:\a\, and a path without separators gives an empty string.
	 */
	public static String basePath(String filePath) {
		int i = -1;
		String returnStr = "";
		if ((i = filePath.lastIndexOf("\\")) != -1){
			returnStr = filePath.substring(0, i+1);
		}else if ((i = filePath.lastIndexOf("/")) != -1) {
			returnStr = filePath.substring(0, i+1);
		}
		return returnStr;
	}	
	
	/**
	 * Only a path that ends in a separator is changed: it is cut before its last backslash, or its
	 * last slash if there is no backslash, so C:\a\ gives C:\a.
	 */
	public static String basePathNoSeparator(String filePath) {
		int i = -1;
		String returnStr = "";
		if (!filePath.endsWith("\\") && !filePath.endsWith("/")){
			return filePath;
		}else if  ((i = filePath.lastIndexOf("\\")) != -1){
			returnStr = filePath.substring(0, i);
		}else if ((i = filePath.lastIndexOf("/")) != -1) {
			returnStr = filePath.substring(0, i);
		}
		return returnStr;
	}	

	/**
	 * Returns the text from the last dot onward, dot included: b.rar gives .rar, and a name with
	 * no dot gives an empty string.
	 */
	public static String getHzm(String fileName) {
		int i = -1;
		String returnStr = "";
		i = fileName.lastIndexOf(".");
		if (i != -1) {
			returnStr = fileName.substring(i);
		}
		return returnStr;
	}

	/**
	 * Replaces each occurrence of old with newstr. When old does not start with a space, a space
	 * is prepended for the search and stripped by the final substring(1); any null argument
	 * returns an empty string.
	 */
	public static String str_Replace(String source, String old, String newstr) {

		if (source != null && old != null && newstr != null) {
			if (!old.startsWith(" ")) {
				source = " " + source;
			}

			int pointer_1 = 0, pointer_2 = -2, olength = old.length(), nlength = newstr
					.length();

			while (pointer_2 != -1) {
				if (pointer_2 == -2) {
					pointer_2 = source.indexOf(old);
				} else {
					// The next search starts just past the inserted text. For " a'b'" with '
					// replaced by ", matches at 2 and then at 4 are replaced before indexOf
					// returns -1.
					pointer_1 = pointer_2 + nlength;
					pointer_2 = source.indexOf(old, pointer_1);
				}

				if (pointer_2 == -1) {
					break;
				}

				source = source.substring(0, pointer_2) + newstr
						+ source.substring(pointer_2 + olength);

				if (pointer_2 == 0) {
					pointer_2 = nlength;
				}

			}

		} else
			return "";
		return old.startsWith(" ") ? source : source.substring(1);
	}

	// --------------------------------------------------------
	// 描 述：假如字符串为空，则显示空字符串。
	// --------------------------------------------------------
	public static String formatNull(String strIn) {
		return strIn == null ? "" : strIn;
	}

	/**
	 * Nulls are replaced inside the caller's own array, which is then returned; a null array stays
	 * null.
	 */
	public static String[] formatNull(String[] strIn) {
		String temp = "";
		if (strIn == null) {
			return null;
		}
		for (int i = 0; i < strIn.length; i++) {
			strIn[i] = strIn[i] == null ? temp : strIn[i];
		}
		return strIn;
	}

	// --------------------------------------------------------
	// 描 述：格式化字符成int性，假如无法转化，而不出异常
	// --------------------------------------------------------
	public static int formatInt(String instr) {
		// Null or unparsable input returns -1, so -1 comes back both for the text "-1" and for a
		// failure.
		if (instr == null) {
			return -1;
		} else {
			int returnInt = 0;
			try {
				returnInt = Integer.parseInt(instr.trim());
			} catch (Exception e) {
				returnInt = -1;
			}
			return returnInt;
		}
	}

	// --------------------------------------------------------
	// 描 述：格式化字符成double性，假如无法转化，而不出异常
	// --------------------------------------------------------
	public static double formatDouble(String instr, double d) {
		if (instr == null) {
			return d;
		}

		double returnValue = 0;
		try {
			returnValue = Double.parseDouble(instr.trim());
			return returnValue;
		} catch (Exception e) {
			return d;
		}
	}

	/**
	 * Emits one option per row, using column valueFieldNum as the value and displayFieldNum as the
	 * label. Every row whose value equals CurrentVal is marked selected; each value cell must be
	 * non-null, since equals is called on it.
	 */
	public static String getOptions(String[][] vals, String CurrentVal,
			int valueFieldNum, int displayFieldNum) {
		String returnStr = "";
		String ifSelectStr = "";
		for (int i = 0; i < vals.length; i++) {
			String tempValue = vals[i][valueFieldNum];
			String tempDisplay = vals[i][displayFieldNum];
			if (tempValue.equals(CurrentVal)) {
				ifSelectStr = "selected";
			} else {
				ifSelectStr = "";
			}
			returnStr += "<option " + ifSelectStr + " value='" + tempValue
					+ "'>" + tempDisplay + "</option>";
		}
		return returnStr;
	}

	// --------------------------------------------------------
	// 描 述：格式化字符成double性，假如无法转化，而不出异常
	// --------------------------------------------------------
	public static double formatDouble(String instr) {
		if (instr == null) {
			return 0;
		}

		double returnValue = 0;
		try {
			returnValue = Double.parseDouble(instr.trim());
			return returnValue;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Shifts the current time by d days (negative goes back) and formats both parts from the same
	 * Calendar in the default time zone: yyyy-MM-dd, a literal T, then HH:mm:ss.
	 */
	public static String addDate(int d) {
		Calendar ct = Calendar.getInstance();
		ct.add(Calendar.DATE, d);
		SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd");
		String str1 = sf1.format(ct.getTime());

		SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm:ss");
		String str2 = sf2.format(ct.getTime());

		return str1 + "T" + str2;

	}

	public static String[][] sortBy(String[][] reSourceA, String parm) {
		return null;
	}

	/**
	 * 二维数组拷贝
	 */
	public static String[][] copyArray(String[][] arg1, String[][] arg2) {
		if (arg1 == null) {
			arg1 = new String[0][0];
		}
		if (arg2 == null) {
			arg2 = new String[0][0];
		}
		int len1 = arg1.length;
		int len2 = arg2.length;
		// A null argument counts as empty. Only the outer array is new: System.arraycopy copies
		// row references, so a cell edited in the result also changes in arg1 or arg2.
		String merged[][] = new String[len1 + len2][];
		System.arraycopy(arg1, 0, merged, 0, len1);
		System.arraycopy(arg2, 0, merged, len1, len2);
		return merged;
	}

	public static void main(String[] args) {
		String s = "C:\\Documents and Settings\\user1\\桌面\\ff\\webapps.rar";
		System.out.println(IncString.formatInt("1"));
	}

	public static String[] allSplit(String instr1, String spliter) {
		String[] allSplit = null;
		if (spliter.length() > 1) {
			boolean ifReplace = false;

			// 先把原有的 ^ 替换掉，再用 ^ 作为单字符分隔符
			if (instr1.indexOf("^") != -1) {
				instr1 = IncString.str_Replace(instr1, "^", "\0");
				ifReplace = true;
			}
			instr1 = IncString.str_Replace(instr1, spliter, "^");
			allSplit = Md5.split(instr1, "^");
			// The null characters that stood in for the original carets are turned back into
			// carets in each piece.
			if (ifReplace) {
				for (int i = 0; i < allSplit.length; i++) {
					allSplit[i] = IncString.str_Replace(allSplit[i],
							"\0", "^");
				}
			}
		} else {
			allSplit = Md5.split(instr1, spliter);
		}

		return allSplit;
	}
}
