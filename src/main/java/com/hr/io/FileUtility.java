/*
 * Static helpers for local files: recursive deletion, finding a directory name that does not exist
 * yet, reading and writing whole text files, and Java object serialization to and from a file.
 * Text goes either through the platform default charset or through a named encoding. The private
 * helpers readAllText and writeText close the reader or writer they are given, so each public text
 * method opens its stream and hands it over. If a named encoding is rejected, the file stream that
 * is already open is closed before the exception is rethrown.
 */
package com.hr.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class FileUtility {
	/**
	 * deleteDirectoryRecursively
	 * 
	 * @param dir
	 *            File
	 */
	public static void deleteDirectoryRecursively(File dir) throws IOException {
		// A missing path is a no-op, not an error.
		if (!dir.exists()) {
			return;
		}
		String[] entries = dir.list();
		// dir.list() returns null for a plain file or an unreadable directory, so the loop is
		// skipped and only the final delete runs.
		for (int i = 0; entries != null && i < entries.length; i++) {
			File f = new File(dir, entries[i]);
			if (f.isDirectory()) {
				deleteDirectoryRecursively(f);
			} else {
				// Delete results are not checked; a child that stays makes the directory delete
				// below return false without an exception.
				f.delete();
			}
		}
		// Runs after the children are removed, since File.delete only removes empty directories.
		dir.delete();
	}

	/**
	 * deserializeObject
	 * 
	 * @param file
	 *            File
	 * @return Object
	 */
	public static Object deserializeObject(File file) throws ClassNotFoundException, IOException {
		ObjectInputStream is = null;
		FileInputStream fis = new FileInputStream(file);
		try {
			is = new ObjectInputStream(new BufferedInputStream(fis));
			return is.readObject();
		} finally {
			// If the ObjectInputStream constructor threw while reading the stream header, is is
			// still null and only the raw file stream is closed; otherwise closing is closes the
			// whole chain.
			if (is != null) {
				is.close();
				is = null;
			} else {
				fis.close();
			}
		}
	}

	/**
	 * getUniqueDirectory. Constructs a numerically unique directory name. If
	 * the input parameter is dir, the returned value is the canonical path of
	 * dir if it does not exist yet, otherwise of the first of dir1, dir2, ...
	 * that does not exist. If the canonical path cannot be resolved, dir
	 * itself is returned.
	 * 
	 * @param initialDir
	 *            String
	 * @return String
	 */
	public static String getUniqueDirectory(String initialDir) {
		String dir = null;
		// Only one trailing slash is stripped, so "out/" and "out" both try out, out1, out2 and so
		// on.
		if (initialDir.endsWith("/")) {
			dir = initialDir.substring(0, initialDir.length() - 1);
		} else {
			dir = initialDir;
		}
		int count = 0;
		boolean directoryExists = false;
		File checkForDir = new File(dir);
		String uniqueFileDirName = null;
		do {
			directoryExists = checkForDir.exists();
			if (directoryExists == false) {
				try {
					uniqueFileDirName = new String(checkForDir.getCanonicalPath());
					break;
				} catch (IOException e) {
					// On failure the slash-stripped base name is returned, not the free candidate.
					return dir;
				}
			}
			// The counter is appended with no separator: if out and out1 exist, the canonical path
			// of out2 is returned.
			count++;
			String newDir = dir + count;
			checkForDir = new File(newDir);
		} while (directoryExists == true);
		return uniqueFileDirName;
	}

	/**
	 * Joins lines with a single \n, so "a\r\nb\n" becomes "a\nb" and an empty file gives "". br is
	 * closed on every path, which also closes the underlying file stream.
	 */
	private static String readAllText(BufferedReader br) throws IOException {
		StringBuffer sb = new StringBuffer();
		try {
			String line;
			sb = new StringBuffer();
			boolean first = true;
			while ((line = br.readLine()) != null) {
				if (!first) {
					sb.append("\n");
				}
				first = false;
				sb.append(line);
			}
		} finally {
			if (br != null) {
				br.close();
				br = null;
			}
		}
		return sb.toString();
	}

	public static String loadFileAsString(File file) throws IOException {
		// Decodes with the platform default charset.
		return readAllText(new BufferedReader(new InputStreamReader(new FileInputStream(file))));
	}

	public static String loadFileAsString(File file, String encoding) throws UnsupportedEncodingException, IOException {
		FileInputStream fis = new FileInputStream(file);
		InputStreamReader isr;
		try {
			isr = new InputStreamReader(fis, encoding);
		} catch (UnsupportedEncodingException e) {
			// Closes the stream that is already open, because readAllText is never reached to
			// close it.
			fis.close();
			throw e;
		}
		return readAllText(new BufferedReader(isr));
	}

	/**
	 * bw is closed even when write fails, and the close flushes the buffer, so the data reaches
	 * the file only then.
	 */
	private static void writeText(String data, BufferedWriter bw) throws UnsupportedEncodingException, IOException {
		try {
			bw.write(data);
		} finally {
			if (bw != null) {
				bw.close();
				bw = null;
			}
		}
	}

	public static void saveStringAsFile(String data, File file) throws IOException {
		// FileOutputStream truncates an existing file; the text is encoded with the default
		// charset.
		writeText(data, new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file))));
	}

	public static void saveStringAsFile(String data, File file, String encoding)
			throws UnsupportedEncodingException, IOException {
		FileOutputStream fos = new FileOutputStream(file);
		OutputStreamWriter osw;
		try {
			osw = new OutputStreamWriter(fos, encoding);
		} catch (UnsupportedEncodingException e) {
			fos.close();
			throw e;
		}
		writeText(data, new BufferedWriter(osw));
	}

	public static void serializeObject(File file, Object object) throws IOException {
		ObjectOutputStream os = null;
		try {
			// If the file cannot be opened, os stays null and nothing is closed; the close in
			// finally flushes the buffered object bytes.
			os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			os.writeObject(object);
		} finally {
			if (os != null) {
				os.close();
				os = null;
			}
		}
	}
}
