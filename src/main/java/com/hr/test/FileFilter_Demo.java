/*
 * Filename filter that accepts every directory, and accepts every file when the filter text is
 * empty; otherwise it accepts a file only when the first occurrence of the upper-cased filter text
 * ends the upper-cased name.
 */
package com.hr.test;

import java.io.File;
import java.io.FilenameFilter;

class FileFilter_Demo implements FilenameFilter {
	private String filterText = "";
	
	public FileFilter_Demo(String filter) {
		this.filterText = filter.toUpperCase();
	}

	public boolean accept(File dir, String name) {
		File f = new File(dir, name);// 所选目录下的文件或文件夹
		name = name.toUpperCase();

		if (f.isDirectory()) //文件夹
			return true;
		if (this.filterText.equals(""))
			return true;

		int index = name.indexOf(this.filterText);
		int len = index + this.filterText.length();

		if (index >= 0 && len == name.length()) //后缀
			return true;

		return false;
	}
}
