/*
 * Lists the entries of one directory under rootPath and turns them into rows of id, name,
 * has-children flag and type. listEntries refills the shared files and folders lists, and dir then
 * reads them to build its result plus the separate foldersArr and filesArr copies. rootPath has to
 * be set before dir is called. close sets all four collections to null, so a later dir call
 * reaches files.clear() on null.
 */
package com.hr.myfolder;

import com.hr.util.d;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirTree
{
	public List folders = new ArrayList();//保存文件夹
	public List files = new ArrayList();//保存文件
	public String[][] filesArr = null;
	public String[][] foldersArr = null;
	public String rootPath = "";
	public int count = 0;
	
	public DirTree()
	{
	}
	public static void main(String[] args)
	{
	}
	/**
	 * Resolves folder against rootPath unless it already starts with it, and adds the d.fgh()
	 * suffix when missing. A type of "file" or "folder" returns the shared list itself; any other
	 * type returns a new list with folders before files. count keeps its old value when listFiles
	 * returns null.
	 */
	private List listEntries(String folder,String type)
	{  
		List getAll = new ArrayList(); 
		if (!folder.startsWith(rootPath))
		{
			folder = d.addPath(rootPath,folder);
		}
		
		if (!folder.endsWith(d.fgh())) 
		{
			folder = folder + d.fgh();
		}
		
		File f = new File(folder);
		File[] fArr = f.listFiles();//获取该文件下的文件和文件夹
		int cou = 0;
		files.clear();
		folders.clear();
		
		if (fArr != null) 
		{
			cou = fArr.length; 
			count = cou;
		}
		
		for (int i=0;i <cou;i++)
		{ 
			if (fArr[i].isFile())
			{
				files.add(fArr[i]);
			}
			if (fArr[i].isDirectory())
			{
				folders.add(fArr[i]);
			}
		}
		if (type.equalsIgnoreCase("file"))
		{
			return files;
		}
		else if (type.equalsIgnoreCase("folder"))
		{
			return folders;
		}
		else
		{ 
			for (int i=0;i< folders.size();i++) 
			{
				getAll.add((File)folders.get(i)); 
			}
			for (int i=0;i < files.size();i++) 
			{
				getAll.add((File)files.get(i)); 
			}
			return getAll;
		}
	} 
	/**
	 * Joins rootPath and folder by plain concatenation, so folder must begin with the separator,
	 * as the relative paths from dir do. Returns "1" when the directory has any entry, files
	 * included, and "0" for an empty directory, a plain file or a missing path.
	 */
	private String hasChildren(String folder)
	{
		List getAll = new ArrayList(); 
		
		folder = rootPath + folder;
		File f = new File(folder);
		File[] fArr = f.listFiles();//获取该文件下的文件和文件夹 
		
		if (fArr != null && fArr.length > 0) 
		{
			return "1";
		}
		else
		{
			return "0";
		}
	} 
	public String getFileTree(String deptDir)
	{
		return "";
	}
	/**
	 * Folder rows fill indexes 0 to folderLen-1 and file rows follow from folderLen. Each id is
	 * Base64.encode of the absolute path with its first rootPath.length() characters cut off, so
	 * each path has to begin with rootPath exactly. Files always get "0" as the has-children flag.
	 */
	public String[][] dir(String folder)
	{ 
		listEntries(folder,"all");
		int rootLen = rootPath.length();
		int len = files.size() + folders.size();
		String[][] Dir = new String[len][4];
		int folderLen = folders.size();
		int fileLen = files.size();
		foldersArr = new String[folderLen][4];
		filesArr = new String[fileLen][4];
		for (int i=0;i < folderLen;i++) 
		{
			File tempF =(File)folders.get(i);
			
			String id = Base64.encode(tempF.getAbsolutePath().substring(rootLen));
			
			Dir[i][0] = id;
			foldersArr[i][0] = id;
			Dir[i][1] = tempF.getName();
			foldersArr[i][1] = Dir[i][1];
			Dir[i][2] = hasChildren(tempF.getAbsolutePath().substring(rootLen));
			foldersArr[i][2] = Dir[i][2];
			Dir[i][3] = "folder";
			foldersArr[i][3] = "folder";
		}
		int bg = folderLen;
		for (int j=0;j < fileLen;j++) 
		{
			File tempF =(File)files.get(j);
			String id = Base64.encode(tempF.getAbsolutePath().substring(rootLen));
			Dir[bg][0] = id;
			filesArr[j][0] = id;
			Dir[bg][1] = tempF.getName();
			filesArr[j][1] = Dir[bg][1];
			Dir[bg][2] = "0";
			filesArr[j][2] = "0";
			Dir[bg][3] = "file";
			filesArr[j][3] = "file";
			bg ++;
		}
		return Dir;
	}  
	public void close()
	{
		folders = null;
		files = null;
		filesArr = null;
		foldersArr = null;
	}
}
