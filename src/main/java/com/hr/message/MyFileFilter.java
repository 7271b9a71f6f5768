package com.hr.message;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the standard XML files still waiting in a folder (M909 sends and deletes each one).
 */
class MyFileFilter implements FileFilter {
	public boolean accept(File f) {
		return f.isFile() && f.getName().toLowerCase().endsWith(".xml");
	}
}
