/*
 * Filters directory listings: filtertype 1 keeps only directories, 2 keeps only regular files, and
 * any other value keeps every entry.
 */
package com.hr.myfolder;

import java.io.File;
import java.io.FileFilter;

class FileFilterImpl implements FileFilter
{
	int filtertype = 0;
	public FileFilterImpl(int filtertype)
	{
		this.filtertype = filtertype;
	}
	public boolean accept(File f)
	{ 
		if (this.filtertype == 1)
		{
			return f.isDirectory();
		}
		else if (this.filtertype == 2)
		{
			return f.isFile();
		}
		else
		{
			return true;
		}
	}
}
