/*
 * Lists the files ending in .xml under the given folder through Folder.fileList; the method always
 * returns null.
 */
package com.hr.test;

import com.hr.util.Folder;

import java.util.ArrayList;
import java.util.List;

public class ShangHaiHD {

	public String[] ansiXml(String folder){
		Folder f = new Folder();
		List li = new ArrayList<>();
		li = Folder.fileList(folder, ".xml");
		
		return null;
	}
}
