/*
 * Static pass-throughs that hand a BaseDataOP to d for the GPK save root and the full package
 * list; main prints the save root using a pool-backed op.
 */
package com.hr.path;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.d;

public class Path {
	public Path() {
    }
	public static void main(String args[]) {
		new Path();
		BaseDataOP op=new BaseDataOP(ConnectionPool.getPool());
		System.out.println(getGpkSavePath(op));
	}

	//得到GPK包存放根目录的路径
	public static String getGpkSavePath(BaseDataOP op){
		return d.getGpkSavePath(op);
	}
	
	public static String[][] getAllGpk(BaseDataOP op){
		return d.getAllGpk(op);
	}
	
}
