/*
 * Contains only an entry point that constructs an instance.
 */
package com.hr.myfolder;

public class FolderOP {

	public static void main(String[] args) {
		new FolderOP();
	}

}
