/*
 * Orders TJOP objects by browse count when comtype is 1 or by publish value when it is 2,
 * ascending if sorttype is 5 and descending otherwise; any other comtype makes every pair equal.
 */
package com.hr.info;

import java.util.Comparator;

//根据属性排序的辅助类
class OPComparatorImpl implements Comparator{
	
	int comtype=1;   //排序属性：1-->浏览次数 ，2-->发表
	int sorttype=5;   //排序方式：5-->递增,其他->递减
	
	public OPComparatorImpl(int comtype,int sorttype){
		this.comtype=comtype;
		this.sorttype=sorttype;
	}
	
	public int compare(Object o1,Object o2){
		//调用TJOP的比较属性方法
		int returnInt=0;
		TJOP op1=(TJOP)o1;
		TJOP op2=(TJOP)o2;
		
		if(comtype==1)
			returnInt= sorttype==5 ?op1.getBrowse()-op2.getBrowse():op2.getBrowse()-op1.getBrowse();
		else if(comtype==2)
			returnInt=sorttype==5?op1.getPublish()-op2.getPublish():op2.getPublish()-op1.getPublish();
			
			return returnInt;
		
		
	}
}
