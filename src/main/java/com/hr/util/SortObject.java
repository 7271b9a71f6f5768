/*
 * Loads rows with a query and sorts them once with CompImpl, using the hierarchy and tabindex
 * column positions. It then reorders other row arrays by the rank of their id in column 0.
 * getSortHash builds the id-to-rank map on first use and caches it for later calls.
 */
package com.hr.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 对Object对象进行排序的帮助类
 */
public class SortObject{
	/**
	 * 所有被排序的对象集合
	 */
	private String[][]  sortedRows=null;
	
	/**
	 * 排序后的位次集合
	 */
	private MyHash sortHash=null;
	
	/**
	 * 构造排序集合
	 * @param op 操作对象
	 * @param sql 查询所有对象的sql
	 * @param hierarchyIndex hierarchy列的位置
	 * @param tabIndex tabindex列的位置
	 */
	public SortObject(BaseDataOP op,String sql,int hierarchyIndex,int tabIndex){
		this.sortedRows=op.queryRowAndCol(sql);
		CompImpl ci=new CompImpl(hierarchyIndex,tabIndex);
		Arrays.sort(sortedRows,ci);
	}
	
	/**
	 * 获取所有对象按照hierarchy，tabindex作为排序基准，从小到大的汇集
	 * @return String[][] 所有对象
	 */
	public String[][] getSortArray(){
		return sortedRows;
	}
	/**
	 * 获取汇集的索引哈希
	 * @return MyHash 值：顺序序号－从1开始，键：对象Id
	 */
	public MyHash getSortHash(){
		if(sortHash==null){
			sortHash=new MyHash();
			// Ranks start at 1; if an id appears twice, it keeps the rank of its last row.
			int len=sortedRows==null?0:sortedRows.length;
			for(int i=0;i<len;i++){
				sortHash.set(sortedRows[i][0],String.valueOf(i+1));
			}
		}
		return sortHash;
	}
	
	/**
	 * 对需要排序的对象集合进行排序
	 * @param sortArray 需要进行排序的对象数组
	 * @param sortType 排序方式：1－从小到大
	 */
	public void execSortArray(String[][] sortArray,final int sortType){
		// Sorts sortArray in place by each row's rank, and leaves null or empty arrays untouched.
		// A sortType of 1 gives ascending order, and any other value gives descending order.
		int len=sortArray==null?0:sortArray.length;
		if(len==0) return;
		final MyHash _hash=getSortHash();
		final int _sortType=sortType;
		Arrays.sort(sortArray,new Comparator(){
			public int compare(Object o1, Object o2) {
				String[] bean1=(String[])o1;
				String[] bean2=(String[])o2;
				int sortIndex1=_hash.get(bean1[0],0);
				int sortIndex2=_hash.get(bean2[0],0);
				return _sortType==1?sortIndex1-sortIndex2:sortIndex2-sortIndex1;
			}
		});
	}

	public static void main(String[] args) {
		BaseDataOP op=new BaseDataOP(null);
		String sql="select id,name,hierarchy,tabindex from fhbx.dbo.DeptInfo where superior_id!=-9  order by hierarchy,tabindex";
		SortObject sortobject=new SortObject(op,sql,2,3);
		// Sorts six departments by rank in descending order and prints the hierarchy and name of
		// each.
		String[][] vals=op.queryRowAndCol("select id,name,hierarchy from fhbx.dbo.DeptInfo where id in(75,81,1492,1462,1483,86)");
		sortobject.execSortArray(vals,2);
		int len=vals.length;
		for(int i=0;i<len;i++){
			System.out.println(vals[i][2]+" "+vals[i][1]);
		}
	}
	
}
