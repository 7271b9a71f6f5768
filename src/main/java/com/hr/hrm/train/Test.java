/*
 * Counts entries ending in ":1" within a sample "id:status" list split on ", ", printing 3.
 */
package com.hr.hrm.train;

public class Test {
	public Test(){
	String str = "1111:1, 2222:1, 3333:1, 4444:2, 5555:2";
	String[] aa = str.split(", ");
	int t = 0;
	int w = 0;
	for(int i=0;i < aa.length;i++){
		if(aa[i].endsWith(":1")){
			t++;
		}
	}
	System.out.println("1:"+t);
	}
	
	public static void main(String[] args) {
		new Test();
		
	}
}
