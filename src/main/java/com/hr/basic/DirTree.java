/*
 * Lists the immediate children of a directory under rootPath as string rows. dir calls
 * listEntries, which refills the shared files and folders lists. It then builds rows of type,
 * name, relative path and has-children flag, and also keeps separate folder and file copies. Set
 * rootPath before dir, and call close last, since it nulls the lists.
 */
package com.hr.basic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
1.空间分区
2.扫描所有的子文件夹
3.存储子文件、文件夹列表
4.获得目录结构表：dir()操作
5.销毁空间分区

**/
public class DirTree{
	public List folders=new ArrayList(),files=new ArrayList();
	public String[][] filesArr=null,foldersArr=null;
	public String rootPath="";
	public int count=0;

	/**
	 * For type "file" or "folder" this returns the shared list itself; for any other type it
	 * returns a new list with folders before files. count keeps its old value when the directory
	 * cannot be listed.
	 */
	private List listEntries(String folder,String type){
		List getAll=new ArrayList();
		folder=new StringBuffer().append(rootPath).append(folder).toString();
		File dirFile=new File(folder); 

			File[] children=dirFile.listFiles(); 
			int total=0;
			if(children!=null){
				total=children.length;
				count=total;
			}

			files.clear();
			folders.clear();
			for(int i=0;i<total;i++){
				if(children[i].isFile()){
					files.add(children[i]);
				}
				if(children[i].isDirectory()){
					folders.add(children[i]);
				}
			}

			if(type.equalsIgnoreCase("file")){ 
				return files; 
			}else if(type.equalsIgnoreCase("folder")){ 
				return folders; 
			}else{
				for(int i=0;i<folders.size();i++){
					getAll.add((File)folders.get(i)); 
				}	 
				for(int i=0;i<files.size();i++){
					getAll.add((File)files.get(i));
				}			 
					return getAll; 
				}			
	}
	private String hasSubItems(String folder){
		List getAll=new ArrayList();
		folder=new StringBuffer().append(rootPath).append(folder).toString();
		File dirFile=new File(folder);
		File[] children=dirFile.listFiles();
		String hasSub="0";
		if(children!=null && children.length>0){
			hasSub="1";
		}
		return hasSub;
	}
	//2.对根目录下面所有的子文件夹进行扫描，文件列表另存
	public String[][] dir(String folder){
		listEntries(folder,"all");
		// Paths are cut after rootPath.length() characters: rootPath "/data" and child
		// "/data/docs/a.txt" give "/docs/a.txt", the relative form listEntries and hasSubItems
		// expect back.
		int start=rootPath.length();
		String Dir[][]=new String[files.size()+folders.size()][4];
		int fileStart=folders.size();
		foldersArr=new String[folders.size()][4];
		filesArr=new String[files.size()][4];
		for(int i=0;i<folders.size();i++){
			File tempF=(File)folders.get(i);
			Dir[i][0]="folder";
			foldersArr[i][0]="folder";
			Dir[i][1]=tempF.getName();
			foldersArr[i][1]=Dir[i][1];
			Dir[i][2]=tempF.getAbsolutePath().substring(start);
			foldersArr[i][2]=Dir[i][2];
			// hasSubItems gives "1" for a directory with any entry and "0" when it is empty or
			// cannot be listed.
			Dir[i][3]=hasSubItems(Dir[i][2]);
		}
		for(int j=0;j<files.size();j++){
			File tempF=(File)files.get(j);
			Dir[fileStart][0]="file";
			filesArr[j][0]="file";
			Dir[fileStart][1]=tempF.getName();
			filesArr[j][1]=Dir[fileStart][1];
			Dir[fileStart][2]=tempF.getAbsolutePath().substring(start);
			filesArr[j][2]=Dir[fileStart][2];
			Dir[fileStart][3]="0";
			filesArr[j][3]="0";
			fileStart++;
		}
			return Dir;
	}
	public void close(){
		folders=null;files=null;filesArr=null;foldersArr=null;
	}
	public String getFileTree(String deptDir){
		return"";
	}
}
