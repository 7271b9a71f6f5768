/*
 * A thread that copies the byte range from begin up to end from a ReadFrom to a WriteTo at the
 * same offsets, 4096 bytes at a time. Several threads sharing one WriteTo can each copy a separate
 * slice.
 */
package com.hr.test;

import java.io.IOException;

/** 
 * 干活的多线程 
 *  
 */  
class WorkHorse extends Thread {  

	private long position;  
	private long end;  
	private ReadFrom source;  
	private WriteTo target;  
	
	public WorkHorse(long begin, long end, ReadFrom rf, WriteTo wt)  {  
		position = begin;  
		this .end = end;  
		source = rf;  
		target = wt;  
	}  
	
	public void run() {  
		byte [] buffer = new byte [4096];  
		int len = 0;  
		try {  
			while (position < end) {  
				//读取的曾经存在的数据
				len = source.read(buffer, position);  
				// This trims the last chunk; for example position 8000, end 10000 and a 4096-byte
				// read give len 2000.
				if (position + len > end) {
					len = (int ) (end - position);  
				}  
				//写入的新数据
				target.write(buffer, len, position);  
				position += len;  
			}  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  
	}  
}
