/*
 * Command-line timing run: takes source and destination paths and an optional third argument for
 * the thread count, 3 otherwise. It exits if the source is missing or empty. It splits the source
 * length into contiguous ranges and starts one WorkHorse thread per range, all sharing one
 * ReadFrom and one WriteTo. It then joins every thread, closes both and prints the elapsed
 * milliseconds.
 */
package com.hr.test;

import com.hr.util.IncString;

import java.io.File;

public class ExpressCopy {
	public static void main(String[] args) {

		int threadLen=3;
		long time1 = System.currentTimeMillis();
		if (args.length < 2) {
			System.out.println("Usage: java  sourceFile destFile");
			System.exit(1);
		}
		if(args.length==3){
			threadLen=IncString.formatInt(args[2]);
		}
		
		File f=new File(args[0]);
		if(!f.exists()||f.length()==0){
			System.out.println("The source file "+args[0]+" does not exist or its length is 0");
			System.exit(0);
		}
		long len=f.length();
		ReadFrom rf=null;
		WriteTo wt=null;
		try{
			rf=new ReadFrom(args[0]);
			wt=new WriteTo(args[1]);
			Thread[] t=new Thread[threadLen];
			for(int i=0;i<t.length;i++){
				// For len 10 and 3 threads the ranges are 0-3, 3-6 and 6-10, and the last end
				// equals len.
				long start1=len*i/threadLen;
				long end1=len*(i+1)/threadLen;
				t[i]=new WorkHorse(start1,end1,rf,wt);
				t[i].start();
			}
			for(int i=0;i<t.length;i++){
				t[i].join();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rf!=null){
				try{rf.close();}catch(Exception e){}
			}
			if(wt!=null){
				try{wt.close();}catch(Exception e){}
			}
		}
		System.out.println(System.currentTimeMillis()-time1);
	}	
}
