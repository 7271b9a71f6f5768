/*
 * Sorts string arrays, and rows of a string table, by repeated selection. Each pass picks the
 * largest remaining element, records its value or index, and overwrites it with a marker so it is
 * not chosen again. The index lists built this way are reversed into ascending order and joined
 * with commas. getSortArrayBySortStr then rebuilds the table in that row order. The
 * one-dimensional sorts consume their input array, while the table sort selects from a separately
 * built column array.
 */
package com.hr.util;

import java.text.Collator;

public class SortArray {

	/**
	 *按照字符把数组进行重排
	 *
	 *@param Arr 输入的String类型二维数组
	 *@param sortStr　输入的重排字符串
	 *
	 *@return Arr 输出的String类型二维数组
	 */
	public static String[][] getSortArrayBySortStr(String[][] Arr,String sortStr)
	{
		//对sortStr进行处理
		if (sortStr==null) return null;
		// sortStr is a comma-separated list of row indices, and output row u copies input row
		// tempArr[u]. For rows r0, r1, r2 and "2,0,1" the result is r2, r0, r1. The list needs at
		// least one index per row.
		String[] tempArr=Md5.split(sortStr,",");
		int len=Arr.length;
		if (len==0) return null;
		int cols=Arr[0].length;
		String[][] returnArr=new String[len][cols];
		int h=0;//计数器
		for (int u=0;u<Arr.length;u++)
		{
			int newBh=IncString.formatInt(tempArr[u]);
			for (int k=0;k<cols;k++)
			{
				returnArr[h][k]=Arr[newBh][k];
			}
			h++;
		}
		return returnArr;
	}

	/**
	 * parmType "String" orders the column with the default Collator, and "int" orders it as
	 * numbers from IncString.formatInt; any other type returns null. The order is ascending, and
	 * Arr itself is not modified.
	 */
	public static String[][] sortBy(String[][] Arr,int parmInt,String parmType)
	{
		String sortStr="";
		int len=Arr.length;
		String[] tempArr=null;
		String[][] returnArr=null;
		//根据待排二维数组的第几列，排序
		//分两种 一个是字符串类型，一个是Int类型
		if (parmType.equals("String"))
		{
			String[] compArr = new String[len];
			for(int k = 0; k < len; k++){
				compArr[k]=Arr[k][parmInt];
			}
			sortStr=buildSortString(compArr);
			returnArr=getSortArrayBySortStr(Arr,sortStr);
		}
		if (parmType.equals("int"))
		{
			int[] compArr = new int[len];
			for (int k = 0; k < len; k++) {
				compArr[k] = IncString.formatInt(Arr[k][parmInt]);
			}
			sortStr=buildSortStringInt(compArr);
			returnArr=getSortArrayBySortStr(Arr,sortStr);
		}
		return returnArr;
	}

	/**
	 * Each popMaxString call replaces the chosen element of Arr with the marker, so the caller's
	 * array is overwritten. Null entries come back as empty strings.
	 */
	public static String[] sortByDesc(String[] Arr){//对String类型数组进行降序排列
		int len=Arr.length;
		if (len==0) return null;
		String[] returnArr=new String[len];
		for (int j=0;j<len;j++)
		{
			returnArr[j]=popMaxString(Arr);
		}
		return returnArr;
	}

	public static String[] sortBy(String[] Arr){//对String类型数组进行升序排列
		int len=Arr.length;
		if (len==0) return null;
		String[] returnArr=new String[len];
		String[] tempArr=sortByDesc(Arr);
		//将数组倒转过来
		for (int j=0;j<len;j++)
		{
			returnArr[j]=tempArr[len-j-1];
		}
		return returnArr;
	}

	/*抽取数组中的最大值，或最大值位置*/
	private static String popMaxString(String[] val){
		return popMaxString(val,0);
	}

	/**
	 *抽取数组中的最大值，或最大值位置
	 *
	 *@param val 输入的String数组
	 *@param valType　提取标志 , 0返回值，1返回值位置
	 *@return 如果valType==0，返回val中最大的值，否则，返回这个值的位置。
	 */
	private static String popMaxString(String[] val,int valType)
	{
		// maxVal starts as the empty string and only strictly greater values replace it, so among
		// equal values the lowest index wins.
		String maxVal="";
		String tempS="";
		int tempInt=0;
		int compInt=0;
		for(int i=0;i<val.length;i++){
			tempS=val[i];
			if (tempS==null)
			{
				tempS="";
			}
			//如果tempS不为黑名单，才被选择进行比较
			if (!tempS.equals("haveSelected"))
			{
				Collator myCollator=Collator.getInstance();
				compInt=myCollator.compare(tempS,maxVal);
				if (compInt > 0) {
					maxVal = tempS;
					tempInt = i;
				}
			}
		}
		//考虑到有可能是空字符串的结果
		if (maxVal.equals(""))
		{
			// Reached when no remaining element collates above the empty string. The first
			// remaining empty or null entry is picked; if there is none, the last remaining entry
			// is picked.
			for(int i=0;i<val.length;i++)
			{
				tempS=val[i];
				if (tempS==null)
				{
					tempS="";
				}
				if (!tempS.equals("haveSelected"))
				{
					tempInt=i;
					if (tempS.equals("")) break;
				}
			}
		}
		// Marks the chosen slot as consumed, which lets repeated calls walk the array from largest
		// to smallest.
		val[tempInt]="haveSelected";
		if (valType == 0) {
			return maxVal;
		}else{
		return String.valueOf(tempInt);
		}
	}

	/**
	 *根据给定的String类型的数组构造升序字符串
	 *
	 *@param val 输入的待排序数组
	 *
	 *@return returnStr的输出值
	 *
	 */
	private static String buildSortString(String[] val)
	{
		//val 是需要排序的数组
		String returnS=collectMaxStrings(val);
		// collectMaxStrings gives indices from largest to smallest, and prepending each one
		// reverses them. For ["b","a","c"] it yields "2,0,1", which becomes "1,0,2". Equal values
		// therefore end up in the reverse of their original order.
		String[] sortArr=Md5.split(returnS,",");
		String returnStr="";
		for (int k=0;k<sortArr.length;k++)
		{
			if (returnStr.equals(""))
			{
				returnStr=sortArr[k];
			}
			else
			{
				returnStr=sortArr[k]+","+returnStr;
			}
		}
		return returnStr;
	}

	/**
	 *依次抽取val中最大值的位置，返回以逗号分隔的位置串
	 *
	 *@param val 输入的待比较串
	 */
	private static String collectMaxStrings(String[] val)
	{
		String Str="";
		String tempStr="";
		for (int j=0;j<val.length;j++)
		{
			tempStr=popMaxString(val,1);
			if (Str.equals(""))
			{
				Str=tempStr;
			}
			else
			{
				Str+=","+tempStr;
			}
		}
		return Str;
	}

	/**
	 *抽取数组中的最大值，或最大值位置
	 *
	 *@param val 输入的Int数组
	 *@param valType　提取标志 , 0返回值，1返回值位置
	 *@return 如果valType==0，返回val中最大的值，否则，返回这个值的位置。
	 */
	private static int popMaxInt(int[] val,int valType)
	{
		// Chosen slots are overwritten with this sentinel, so inputs are expected to be greater
		// than -99999999.
		int initVal=-99999999;//这里定义为一个极小的负数，假设为最小值
		int maxVal=initVal;
		int tempS=0;
		int tempInt=0;
		int compInt=0;
		for(int i=0;i<val.length;i++)
		{
			tempS=val[i];
			// Strict comparison keeps the lowest index among equal maxima.
			if (tempS > maxVal) {
				maxVal = tempS;
				tempInt = i;
			}
		}
		val[tempInt]=initVal;//将选中的值用最小值代替，避免第二次比较时继续被选入（因为是按降序排列，如果使用第二次，一定还是这个位置）
		if (valType == 0){
			return maxVal;
		}
		else{
			return tempInt;
		}
	}

	private static int popMaxInt(int[] val){//抽取数组中的最大值
		return popMaxInt(val,0);
	}

	/**
	 *对int类型数组排列为降序的数组并返回
	 *
	 *@param Arr 输入的int类型数组
	 *
	 *@return 输出的降序的int类型数组
	 */
	public static int[] sortByDesc(int[] Arr)
	{
		// Consumes Arr: by the end of the loop every element has been replaced by the sentinel.
		int len=Arr.length;
		if (len== 0) {
			return null;
		}
		int[] returnArr=new int[len];
		for (int j=0;j<len;j++)
		{
			returnArr[j]=popMaxInt(Arr);
		}
		return returnArr;
	}

	/**
	 *对int类型数组排列为升序的数组并返回
	 *
	 *@param Arr 输入的int类型数组
	 *
	 *@return 输出的升序的int类型数组
	 */
	public static int[] sortBy(int[] Arr)
	{
		int len=Arr.length;
		if (len== 0) {
			return null;
		}
		int[] returnArr=new int[len];
		int[] tempArr=sortByDesc(Arr);
		for (int j=0;j<len;j++)
		{
			returnArr[j]=tempArr[len-j-1];
		}
		return returnArr;
	}

	/**
	 *根据给定的Int类型的数组构造升序字符串
	 *
	 *@param val 输入的待排序数组
	 *
	 *@return returnStr的输出值
	 *
	 */
	private static String buildSortStringInt(int[] val)
	{
		// For [5,1,3], the descending index list is "0,2,1" and the reversed result is "1,2,0".
		String returnS=collectMaxInts(val);
		String[] sortArr=Md5.split(returnS,",");
		String returnStr="";
		for (int k=0;k<sortArr.length;k++)
		{
			if (returnStr.equals(""))
			{
				returnStr=sortArr[k];
			}
			else
			{
				returnStr=sortArr[k]+","+returnStr;
			}
		}
		return returnStr;
	}

	/*依次抽取Int型val中最大值的位置，返回以逗号分隔的位置串*/
	private static String collectMaxInts(int[] val)
	{
		String Str="";
		int tempInt=0;
		for (int j=0;j<val.length;j++)
		{
			tempInt=popMaxInt(val,1);
			if (Str.equals(""))
			{
				Str=String.valueOf(tempInt);
			}
			else
			{
				Str=Str+","+String.valueOf(tempInt);
			}
		}
		return Str;
	}

	/**
	 * Sorts the sample table by its second column as integers; the result is discarded.
	 */
	public static void main(String[] args) {
		String[][] str = new String[][] { { "aaa", "1", "dddd", "cccc" },
				{ "", "12", "cccc", "cccc" }, { "bbb", "3", "bbbb", "bbb" },
				{ null, "4", "null", "null" } };
		SortArray.sortBy(str, 1, "int");
	}
}
