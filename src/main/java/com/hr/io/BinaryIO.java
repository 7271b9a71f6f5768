/*
 * Static file and stream helpers: read a text file into a String, copy or delete files, read a
 * whole file as bytes, write bytes or a stream to a file, and copy streams. The stream-to-file
 * writer delegates to DataPump.pump, while this class also carries its own pump overloads that
 * copy in the same way. Error handling differs by method: readTxt swallows exceptions, copy logs
 * them and returns false, and the rest propagate IOException to the caller.
 */
package com.hr.io;

import com.hr.util.IncString;
import com.hr.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * 文件输入输出流
 *
 */
public class BinaryIO
{
	/**
	 * read a text file to String.
	 *
	 * @param fn file to read
	 * @return text content of the file
	 */
	public static String readTxt(File fn)
	{
		byte[] buf = new byte[1024];
		StringBuffer s_buff = new StringBuffer("");
		LineNumberReader fis = null;

		try
		{
			// No charset is given, so the platform default charset decodes the file.
			fis = new LineNumberReader(new InputStreamReader(new FileInputStream(fn)));
			// Lines are read while the reader reports ready, and each line, the last included,
			// gets "\r\n" appended; an empty file gives "".
			while(fis.ready())
			{
				String str = fis.readLine();
				s_buff.append(new StringBuffer().append(str).append("\r\n").toString());
			}
		}
		catch(Exception ex)
		{
		}
		finally
		{
			if(fis!=null)
			{
				try { fis.close(); } catch(IOException e) { }
			}
		}
		// If reading fails, whatever was appended before the failure is returned, possibly "".
		return s_buff.toString();
	}


	/**
	 * 复制sourceFile到destinctFile
	 * @param sourceFile   源文件
	 * @param destinctFile   目标文件
	 * @return boolean  是否复制成功
	 * @throws Exception   如果复制过程中出现错误则抛出异常
	 */
	public static boolean copyFile(String sourceFile,String destinctFile) throws Exception
	{
		//如果源文件不存在，则抛出错误
		if(!(new File(sourceFile)).exists())
		{
			throw new Exception(sourceFile+"文件不存在！！ ");
		}
		
		// The destination's directory, as computed by IncString.basePath, is created if missing;
		// the mkdirs result is not used, and instead exists is checked again.
		String destinctDIR=IncString.basePath(destinctFile);
		
		File fDir=new File(destinctDIR);
		if(!fDir.exists())
		{
			fDir.mkdirs();
			if(!fDir.exists())
			{
				Log.error(destinctDIR+"文件夹不可写！！ ");
				throw new Exception(destinctDIR+"文件夹不可写！！ ");
			}
		}
		
		
		// The source is opened before the try, so a failure opening the destination still closes
		// the source in finally.
		FileInputStream in=new FileInputStream(sourceFile);
		FileOutputStream out=null;

		try{
			out=new FileOutputStream(destinctFile);
			byte buf[]=new byte[1024];
			int len=0;
			// The loop ends when read returns 0 or -1, through the else branch.
			while( in.available()!= -1)
			{
				len=in.read(buf);
				if(len>0)
				{
					out.write(buf,0,len);
					out.flush();
				}
				else
				{
					break;
				}
			}
		}catch(Exception ex){
			// The exception is rethrown after finally has closed both streams.
			throw ex;
		}finally{
			if(in!=null)
				in.close();
			if(out!=null)
				out.close();
		}
		return true;
	}

	/**
	 * 复制sourceFile到destinctFile，内部实现调用 copyFile()
	 * @param sourceFile String
	 * @param destinctFile String
	 * @return boolean
	 */
	public static boolean copy(String sourceFile,String destinctFile)
	{
		boolean isOk=false;
		try
		{
			// Any exception from copyFile, including a missing source, becomes a logged false.
			isOk=copyFile(sourceFile,destinctFile);
		}catch(Exception ex)
		{
			Log.error(ex);
			
		}
		return isOk;
	}

	/**
	 * 删除文件
	 * @param filename String
	 */
	public static void delete(String filename)
	{
		File fn = new File(filename);
		// The result of File.delete is ignored, so a failed delete goes unnoticed.
		fn.delete();
	}

	/**
	 * 从文件获取输入流
	 * @param file File
	 * @return FileInputStream  返回输入流，如果文件不存在或不可读，则返回null
	 * @throws IOException
	 */
	public static FileInputStream readStreamFromFile(File file) throws IOException
	{
		FileInputStream in=null;
		// Returns null when the file is missing or unreadable; an opened stream must be closed by
		// the caller.
		if(file.exists()&&file.canRead())
			in=new FileInputStream(file);
		return in;
	}


	/**
	 * 建立路径
	 * @param filePath 欲建立路径
	 * @return 是否建立成功
	 */
	public static boolean mkdirs(String filePath)
	{
		final File f=new File(filePath);
		// File.mkdirs also returns false when the directory already exists.
		return f.mkdirs();
	}

	/**
	 * 从文件读入byte[]
	 * @param fn
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] readBytesFromFile(String fn) throws IOException
	{
		File fp = new File(fn);
		
		return readBytesFromFile(fp);
	}
	
	/**
	 * 从文件读入byte[]
	 * @param file File
	 * @return byte[]  如果文件不存在则返回null
	 * @throws IOException
	 */
	public static byte[] readBytesFromFile(File file) throws IOException
	{
		if(file.exists())
		{
			// The array is sized from the file length at the time of the call.
			long sizeOfFile=file.length();
	        int sizeOfBytes=(int)sizeOfFile;
	        byte[] bytes=new byte[sizeOfBytes];
	        FileInputStream in=new FileInputStream(file);
	        try
	        {
	        	//一次read不一定读满，需要继续读剩余的字节
	        	int offset=0;
	        	// If the stream ends early, the unread tail stays zero and the full-size array is
	        	// still returned.
	        	while(offset<sizeOfBytes)
	        	{
	        		int n=in.read(bytes, offset, sizeOfBytes-offset);
	        		if(n<0)
	        			break;
	        		offset+=n;
	        	}
	        }
	        finally
	        {
	        	in.close();
	        }
	        return bytes;
		}
		// A missing file gives null rather than an exception.
		return null;
		
	}

	/**
	 * 从InputStream读取byte[]写入到文件
	 * @param inStream InputStream
	 * @param fileName String
	 * @throws IOException
	 */
	public static void saveStreamToFile(InputStream inStream,String fileName) throws IOException
	{
		saveBytesToFile(inStream,new File(fileName));
	}

	/**
	 * 从InputStream读取byte[]写入到文件
	 * @param inStream InputStream
	 * @param file File
	 * @throws IOException
	 */
	public static void saveBytesToFile(InputStream inStream,File file) throws IOException
	{
		// Creates or overwrites the file. The input stream is closed only when pump succeeds,
		// while the file is always closed.
		FileOutputStream out=new FileOutputStream(file);
		try
		{
			DataPump.pump(inStream,out);
			inStream.close();
			out.flush();
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * 从byte[]读取数据写入到文件
	 * @param bytes
	 * @param off
	 * @param len
	 * @param file
	 * @throws IOException void
	 */
	public static void saveBytesToFile(byte[] bytes, int off, int len, File file)
			throws IOException
	{
		FileOutputStream out=new FileOutputStream(file);
		try
		{
			out.write(bytes, off, len);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * 从byte[]读取数据写入到文件
	 * @param bytes byte[]
	 * @param fn String
	 * @throws IOException
	 */
	public static void saveBytesToFile(byte[] bytes,String fn) throws IOException
	{
		File fP = new File(fn);
		// A null array throws NullPointerException on bytes.length before the file is opened.
		saveBytesToFile(bytes, 0, bytes.length, fP);
	}
	
	/**
	 * 从byte[]读取数据写入到文件
	 * @param bytes byte[]
	 * @param file File
	 * @throws IOException
	 */
	public static void saveBytesToFile(byte[] bytes,File file) throws IOException
	{
		saveBytesToFile(bytes, 0, bytes.length, file);
	}
//--------------------------------------------------------------------------------------------------------------------------------
//read & write stream from in to out
	
	public static void pump(InputStream in, OutputStream out) throws IOException
    { 
        int numBytesRead = 0;
        byte[] someBytes = new byte[IOConstants.BYTE_BUFFER_SIZE] ;

        // Wrapping only adds buffering; the final flush pushes buffered bytes through, and neither
        // stream is closed.
        if (!(in instanceof BufferedInputStream))
        {
        	in = new BufferedInputStream(in);
        }

        if (!(out instanceof BufferedOutputStream))
        {
        	out = new BufferedOutputStream(out);
        }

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

        // Each read asks for at most the bytes still allowed; for example, with a limit of 5 the
        // first read asks for 5. A limit of 0 or less asks for 0 bytes, which ends the loop at
        // once.
        numBytesRead = in.read(someBytes, 0, Math.min(IOConstants.BYTE_BUFFER_SIZE, Math.max(0, totalBytesToRead - total)));
        while(numBytesRead != -1) 
        {
            total += numBytesRead;
            out.write(someBytes, 0, numBytesRead);
            // Each read asks for no more than the bytes still allowed, so at most
            // totalBytesToRead bytes are written.
            if (total >= totalBytesToRead) 
                break;
            numBytesRead = in.read(someBytes, 0, Math.min(IOConstants.BYTE_BUFFER_SIZE, totalBytesToRead - total));
        }

        // Closes out, and the buffered wrapper passes the close to the underlying stream; in stays
        // open.
        out.close();
    }
	
	public static void pump(InputStream in, OutputStream out,
            boolean closeAfter) throws IOException 
	{
        // The streams are closed only if the copy succeeds, out before in.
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

        // Reads fill up to the whole char buffer; the loop ends at -1 and the writer is flushed,
        // not closed.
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
	
	// ~ test 
    // ===========================================================================================
	
	public static void main(String[] args)
	{
	}
}
