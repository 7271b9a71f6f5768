/*
 * Builds zip archives from one file, a directory tree or a list of files, and extracts an archive
 * into a target directory. Extraction compares each entry's canonical path with the target
 * directory and skips entries that resolve outside it. Directory archiving walks the tree
 * recursively and names entries relative to the starting directory. Single files and file lists
 * keep the given path as the entry name. Streams are closed in finally blocks through
 * closeQuietly, which ignores close errors so that the first exception is the one propagated.
 */
package com.hr.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtility {
	public static void unzip(String sourceZipfile, String targetDirectory) throws IOException {
		String filename;
		ZipInputStream in = null;
		FileOutputStream out = null;
		ZipEntry entry;
		try {
			in = new ZipInputStream(new FileInputStream(sourceZipfile));
			// new File(dir, ".") has the same canonical path as the target directory itself.
			File baseDirectory = new File(targetDirectory, ".");
			entry = null;
			while ((entry = in.getNextEntry()) != null) {
				filename = entry.getName();
				File file = new File(targetDirectory, filename);
				// Entries that resolve outside the target, such as "../x", are skipped rather than
				// failing the extraction.
				if (!isInsideDirectory(baseDirectory, file)) {
					continue;
				}
				if (entry.isDirectory()) {
					// mkdir makes only the last level; missing parents of files are made below.
					file.mkdir();
					continue;
				}
				File parent = file.getParentFile();
				if ((parent != null) && (!parent.exists())) {
					parent.mkdirs();
				}
				out = new FileOutputStream(file);
				DataPump.pump(in, out);
				// Closed per entry; the finally only closes a stream left open by an error.
				out.close();
			}
			in.close();
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	private static boolean isInsideDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Equality accepts the target itself; the separator appended below stops a sibling such as
		// /data/outX from matching base /data/out.
		if (filePath.equals(basePath)) {
			return true;
		}
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return filePath.startsWith(basePath);
	}

	private static void zipDirectory(String startDirectory, File directory, ZipOutputStream out) throws Exception {
		String[] lists;
		int length;
		File subdirectory;
		lists = directory.list();
		length = lists.length;
		for (int i = 0; i < length; i++) {
			subdirectory = new File(directory, lists[i]);
			if (subdirectory.isDirectory()) {
				zipDirectory(startDirectory, subdirectory, out);
			} else {
				// Files are named relative to startDirectory, the absolute path of the root passed
				// to zip.
				addFileToZip(startDirectory, subdirectory.getAbsolutePath(), out);
			}
		}
	}

	public static void zip(String pathname, String targetZipfile) throws Exception {
		File file = new File(pathname);
		if (!file.exists()) {
			return;
		}
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(targetZipfile));
			if (file.isDirectory()) {
				zipDirectory(file.getAbsolutePath(), file, out);
			} else {
				// A single file keeps pathname, including any directories, as its entry name.
				addFileToZip(pathname, out);
			}
			// Closing writes the archive's central directory; the later close in finally then does
			// nothing more.
			out.close();
		} catch (Exception e) {
			throw e;
		} finally {
			closeQuietly(out);
		}
	}

	public static void zip(String[] filenames, String targetZipfile) throws Exception {
		ZipOutputStream out = null;
		int length;
		try {
			out = new ZipOutputStream(new FileOutputStream(targetZipfile));
			length = filenames.length;
			for (int i = 0; i < length; i++) {
				addFileToZip(filenames[i], out);
			}
			out.close();
		} catch (Exception e) {
			throw e;
		} finally {
			closeQuietly(out);
		}
	}

	private static void addFileToZip(String startDirectory, String filename, ZipOutputStream out) throws IOException {
		int index = filename.indexOf(startDirectory);
		// The name starts one character past the first match of startDirectory: /a/b with
		// /a/b/c/d.txt gives c/d.txt.
		String relativeFilename = filename.substring(index + startDirectory.length() + 1);
		FileInputStream in;
		try {
			in = new FileInputStream(filename);
			out.putNextEntry(new ZipEntry(relativeFilename));
			DataPump.pump(in, out);
			in.close();
			out.closeEntry();
		} catch (IOException ioe) {
			throw ioe;
		}
	}

	private static void addFileToZip(String filename, ZipOutputStream out) throws IOException {
		FileInputStream in;
		try {
			in = new FileInputStream(filename);
			// The entry is named with the path exactly as given.
			out.putNextEntry(new ZipEntry(filename));
			DataPump.pump(in, out);
			in.close();
			out.closeEntry();
		} catch (IOException ioe) {
			throw ioe;
		}
	}
}
