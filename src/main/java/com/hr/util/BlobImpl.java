/*
 * Wraps a byte array, or an InputStream with a stated length, as a java.sql.Blob that supports
 * only length() and getBinaryStream(); every other Blob method throws
 * UnsupportedOperationException.
 */
package com.hr.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class BlobImpl implements Blob {
	private InputStream stream;

	private long length;

	public BlobImpl(byte[] bytes) {
		this.stream = new ByteArrayInputStream(bytes);
		// The length comes from the array, so it matches the bytes the stream holds.
		this.length = bytes.length;
	}

	public BlobImpl(InputStream stream, int length) {
		this.stream = stream;
		// The length is stored as given and is not checked against the stream.
		this.length = length;
	}
	
	public BlobImpl(InputStream stream, long length) {
		this.stream = stream;
		this.length = length;
	}

	public long length() throws SQLException {
		return length;
	}

	public void truncate(long pos) throws SQLException {
		throwUnsupported();
	}

	public byte[] getBytes(long pos, int len) throws SQLException {
		throwUnsupported();
		return null; // Make compiler happy
	}

	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throwUnsupported();
		return 0;
	}

	public int setBytes(long pos, byte[] bytes, int i, int j)
			throws SQLException {
		throwUnsupported();
		return 0;
	}

	public long position(byte[] bytes, long pos) throws SQLException {
		throwUnsupported();
		return 0;
	}

	public InputStream getBinaryStream() throws SQLException {
		// Returns the same stream object on each call, so bytes read once are gone for later
		// readers.
		return stream;
	}

	public OutputStream setBinaryStream(long pos) throws SQLException {
		throwUnsupported();
		return null;
	}

	public long position(Blob blob, long pos) throws SQLException {
		throwUnsupported();
		return 0;
	}

	public void free() throws SQLException {
		throwUnsupported();
	}

	public InputStream getBinaryStream(long pos, long len) throws SQLException {
		throwUnsupported();
		return null;
	}

	/**
	 * Unchecked, so it can leave Blob methods whose signatures declare only SQLException; free()
	 * throws it too.
	 */
	private static void throwUnsupported() {
		throw new UnsupportedOperationException(
				"Blob may not be manipulated from creating session");
	}

}
