/*
 * Writes byte blocks at given offsets of one file opened in "rwd" mode, which pushes each content
 * write to the device before returning.
 */
package com.hr.test;

import java.io.IOException;
import java.io.RandomAccessFile;

/** 
 *写文件 
 *  
 */  
class WriteTo {  
	RandomAccessFile to;  
	public WriteTo(String toFile)  throws IOException {  
		to = new RandomAccessFile(toFile, "rwd" );  
	}  
	// 同步写 
	public synchronized void write(byte [] buffer, int len, long pos)  throws IOException {  
		// Seek and write sit in one synchronized method so another thread cannot move the file
		// pointer between them.
		to.seek(pos);  
		to.write(buffer, 0, len);  
	}  
	
	public void close()  throws IOException {  
		to.close();  
	}  
}
