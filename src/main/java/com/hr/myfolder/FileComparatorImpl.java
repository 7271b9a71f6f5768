/*
 * Orders File objects by name, size, modification time or absolute path (comtype 1 to 4). sorttype
 * 5 gives ascending order and any other value gives descending. For the first three keys,
 * directories come before files in either direction, while path order mixes them. Any other
 * comtype returns 0, so all entries compare equal.
 */
package com.hr.myfolder;

import java.io.File;
import java.util.Comparator;

class FileComparatorImpl implements Comparator
{
	int comtype = 1;
	int sorttype = 5;//排序类型 从小到大或从大到小
	public FileComparatorImpl(int comtype,int sorttype)
	{
		this.comtype = comtype;
		this.sorttype = sorttype;
	}
	public int compare(Object o1,Object o2)
	{
		int returnInt = 0;
		File f1 = (File)o1;
		File f2 = (File)o2;
		if (this.comtype == 1)//按文件名
		{
			if (f1.isDirectory() && f2.isFile())
			{
				returnInt = -1;
			}
			else if (f1.isFile() && f2.isDirectory())
			{
				returnInt = 1;
			} 
			else
			{
				if (this.sorttype == 5)
				{
					// String.compareTo is case-sensitive, so "B" sorts before "a".
					returnInt = f1.getName().compareTo(f2.getName());
				}
				else
				{
					returnInt = f2.getName().compareTo(f1.getName());
				}
			}
		}
		else if (this.comtype == 2)//按大小
		{
			if (f1.isDirectory() && f2.isFile())
			{
				returnInt = -1;
			}
			else if (f1.isFile() && f2.isDirectory())
			{
				returnInt = 1;
			} 
			else
			{
				if (this.sorttype == 5)
				{
					// Lengths are compared with > and == rather than subtracted, so the long
					// values never need narrowing to an int result.
					if (f1.length() > f2.length())
					{
						returnInt = 1;
					}
					else if (f1.length() == f2.length())
					{
						returnInt = 0;
					}
					else if (f1.length() < f2.length())
					{
						returnInt = -1;
					}
				}
				else
				{
					if (f2.length() > f1.length())
					{
						returnInt = 1;
					}
					else if (f2.length() == f1.length())
					{
						returnInt = 0;
					}
					else if (f2.length() < f1.length())
					{
						returnInt = -1;
					}
				}
			}
		}
		else if (this.comtype == 3)//按更新时间
		{
			if (f1.isDirectory() && f2.isFile())
			{
				returnInt = -1;
			}
			else if (f1.isFile() && f2.isDirectory())
			{
				returnInt = 1;
			} 
			else
			{
				if (this.sorttype == 5)
				{
					// When ascending, older entries come first and equal timestamps give 0.
					if (f1.lastModified() > f2.lastModified())
					{
						returnInt = 1;
					}
					else if (f1.lastModified() == f2.lastModified())
					{
						returnInt = 0;
					}
					else if (f1.lastModified() < f2.lastModified())
					{
						returnInt = -1;
					}
				}
				else
				{
					if (f2.lastModified() > f1.lastModified())
					{
						returnInt = 1;
					}
					else if (f2.lastModified() == f1.lastModified())
					{
						returnInt = 0;
					}
					else if (f2.lastModified() < f1.lastModified())
					{
						returnInt = -1;
					}
				}
			}
		}
		else if (this.comtype == 4)//按路径
		{ 
			// Paths are compared whole, so folders and files interleave.
			if (this.sorttype == 5)
			{
				returnInt = f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
			}
			else
			{
				returnInt = f2.getAbsolutePath().compareTo(f1.getAbsolutePath());
			} 
		}
		return returnInt;
	}
}
