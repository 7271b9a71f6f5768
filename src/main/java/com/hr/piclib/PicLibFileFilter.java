/*
 * Accepts only files whose lowercase name ends in an image extension (sysId 1) or a video
 * extension (sysId 2), and tries to delete every entry it rejects, so listing a folder with it
 * also clears other entries out of that folder; any other sysId rejects everything.
 */
package com.hr.piclib;

import java.io.File;
import java.io.FileFilter;

class PicLibFileFilter implements FileFilter {
	private int sysId = 1;

	public PicLibFileFilter(int sysid) {
		this.sysId = sysid;
	}

	public boolean accept(File file) {
		String name = file.getName().toLowerCase();
		boolean isformatfile = false;
		if (this.sysId == 1)
			isformatfile = (file.isFile())
					&& ((name.endsWith(".jpg")) || (name.endsWith(".gif"))
							|| (name.endsWith(".png")) || (name.endsWith(".bmp")));
		else if (this.sysId == 2)
			isformatfile = (file.isFile())
					&& ((name.endsWith(".asf")) || (name.endsWith(".avi"))
							|| (name.endsWith(".wmv")) || (name.endsWith(".mpeg")));
		if (!isformatfile)
			file.delete();
		return isformatfile;
	}
}
