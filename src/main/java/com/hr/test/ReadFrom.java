/*
 * Reads bytes at given positions from one file opened read-only. read seeks and then reads while
 * holding the object's lock, so threads sharing an instance cannot move each other's file pointer
 * between the two steps.
 */
package com.hr.test;

import java.io.IOException;
import java.io.RandomAccessFile;

class ReadFrom
{
    RandomAccessFile from;

    public ReadFrom(String fromFile) throws IOException
    {
        from = new RandomAccessFile(fromFile, "r");
    }

    public synchronized int read(byte[] buffer, long pos) throws IOException
    {
        from.seek(pos);
        // Returns how many bytes were read, at most buffer.length, or -1 when pos is at or past
        // the end of the file.
        return from.read(buffer);
    }

    public void close() throws IOException
    {
        from.close();
    }

}
