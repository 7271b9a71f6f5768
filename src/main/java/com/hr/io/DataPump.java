/*
 * Copies bytes or characters from an input to an output through buffered wrappers, with buffer
 * sizes taken from IOConstants. The plain overloads flush the output and leave both sides open.
 * The length-limited overload stops after the given number of bytes and closes the output. The
 * closeAfter overloads close both sides, but only when the copy succeeds.
 */
package com.hr.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * 数据输入输出流,处理ByteStream,CharacterStream
 *
 */
public class DataPump
{
	public static void pump(InputStream in, OutputStream out) throws IOException
    { 
        int numBytesRead = 0;
        byte[] someBytes = new byte[IOConstants.BYTE_BUFFER_SIZE] ;

        if (!(in instanceof BufferedInputStream))
        {
        	in = new BufferedInputStream(in);
        }

        if (!(out instanceof BufferedOutputStream))
        {
        	out = new BufferedOutputStream(out);
        }

        // Reads until -1; each chunk is written with its real length, so a short read writes only
        // what arrived.
        numBytesRead = in.read(someBytes, 0, IOConstants.BYTE_BUFFER_SIZE);
        while(numBytesRead != -1) 
        {
            out.write(someBytes, 0, numBytesRead);
            numBytesRead = in.read(someBytes, 0, IOConstants.BYTE_BUFFER_SIZE);
        }

        out.flush();
    }
	
	public static void pump(InputStream in, OutputStream out, int totalBytesToRead) throws IOException
    {
        int total = 0;
        int numBytesRead = 0;
        byte[] someBytes = new byte[IOConstants.BYTE_BUFFER_SIZE] ;

        if (!(in instanceof BufferedInputStream))
        	in = new BufferedInputStream(in);

        if (!(out instanceof BufferedOutputStream))
        	out = new BufferedOutputStream(out);

        // A limit of 0 or less requests 0 bytes, so total reaches the limit and the loop breaks
        // after writing nothing.
        numBytesRead = in.read(someBytes, 0, Math.min(IOConstants.BYTE_BUFFER_SIZE, Math.max(0, totalBytesToRead - total)));
        while(numBytesRead != -1) 
        {
            total += numBytesRead;
            out.write(someBytes, 0, numBytesRead);
            // Each read is limited to the bytes remaining, so no more than totalBytesToRead
            // is written.
            if (total >= totalBytesToRead) 
                break;
            numBytesRead = in.read(someBytes, 0, Math.min(IOConstants.BYTE_BUFFER_SIZE, totalBytesToRead - total));
        }

        // Closing the buffered wrapper also closes the caller's output stream; the input is not
        // closed.
        out.close();
    }
	
	public static void pump(InputStream in, OutputStream out,
            boolean closeAfter) throws IOException 
	{
        // If pump throws, neither stream is closed here.
        pump(in, out);
        if (closeAfter) 
        {
            out.close();
            in.close();
        }
	}
	
	public static void pump(Reader in, Writer out) throws IOException 
	{  
        int numCharsRead = 0;
        char[] someChars = new char[IOConstants.CHAR_BUFFER_SIZE] ;

        if (!(in instanceof BufferedReader))
        	in = new BufferedReader(in);

        if (!(out instanceof BufferedWriter))
        	out = new BufferedWriter(out);

        // Each read may fill the whole char buffer; the flush at the end is needed because the
        // BufferedWriter wrapper is not closed.
        numCharsRead = in.read(someChars);

        while(numCharsRead != -1) 
        {
            out.write(someChars, 0, numCharsRead);
            numCharsRead = in.read(someChars);
        }

        out.flush();
    }
	
	public static void pump(Reader in, Writer out, boolean closeAfter) throws IOException 
	{
        pump(in, out);
        if (closeAfter) 
        {
            out.close();
            in.close();
        }		
	}

}
