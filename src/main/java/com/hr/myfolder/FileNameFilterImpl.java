/*
 * Rejects every entry: accept returns false for any directory and name, so a listing filtered
 * through it comes back empty.
 */
package com.hr.myfolder;

import java.io.File;
import java.io.FilenameFilter;

class FileNameFilterImpl implements FilenameFilter
{
	String fname = "";
	public FileNameFilterImpl(String fname)
	{
		this.fname = fname;
	}
	public boolean accept(File dir,String name)
	{
		return false;
	}
}
