/*
 * Looks up resource types by their unique name and resource items by a code key, through a
 * BaseDataOP built from the given pool. A type's CODESETID followed by an item number forms the
 * CODEKEY of one resourceinfo row, which is how getSrcValue and getSrcItemName reach an item from
 * a type name.
 */
package com.hr.hrm.resource;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.tab;

/**
 * 资源搜索类
 */
public class SearchSrc 
{
	private BaseDataOP dao;
	
	
	public SearchSrc(Object pool)
	{
		dao = new BaseDataOP(pool);
	}
	
	private static String sqlText(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 根据指定的资源类型名称来获取对应的数据行
	 * @param srcName
	 * @return
	 */
	public String[] getSrcTypeByName(String srcName)throws Exception{
		//获取指定的资源节点数据
		StringBuffer objSql = new StringBuffer("select ");
		// Callers rely on this column order: index 1 is ID and index 3 is CODESETID.
		objSql.append("SUPERIOR_ID, ID, NAME, CODESETID, CODEITEMID, PERENTCODEID, CODEKEY ")
		.append(" from ").append(tab.get("resourcetype","runinfo"))
		.append("  where name='").append(sqlText(srcName) + "'");


		String[][] arrSrcInfo = dao.queryRowAndCol(objSql.toString());

		// Exactly one match is required; none or several both throw, so row 0 can be returned
		// directly.
		if(arrSrcInfo==null||arrSrcInfo.length==0){
			throw new Exception("指定的资源不存在！！");
		}
		else if(arrSrcInfo.length>1){
			throw new Exception("指定的资源存在多个，资源名必须唯一！！");
		}				

		return arrSrcInfo[0];
	}	
	
	/**
	 * 根据类型名称来获取对应的ID
	 * @param srcName
	 * @return
	 * @throws Exception
	 */
	public String getSrcTypeID(String srcName)throws Exception{
		String[] arrSrcInfo = this.getSrcTypeByName(srcName);
		// Index 1 is the ID column.
		return arrSrcInfo[1];
	}	
	/**
	 * 根据指定的资源主键获取对应的数据主体行
	 * @param strKey
	 * @return
	 */
	public String[] getSrcValueByKey(String strKey){
		StringBuffer objSql = new StringBuffer("select ");
	
		objSql.append("WZTYPEID,ID,NAME,DESCRIPTION,CODESETID,CODEITEMID,PERENTCODEID,CODEKEY,PARMVALUE ")
		.append("from ").append(tab.get("resourceinfo","runinfo"))
		.append(" where CODEKEY='").append(sqlText(strKey) + "'");		
		
		// Returns whatever queryRow yields for the key.
		return dao.queryRow(objSql.toString());		
	}
	
	/**
	 * 根据指定的资源名称和索引号取指定Id 的资源数据
	 * @param srcName	资源名称
	 * @param srcItemId	资源索引号
	 * @return
	 * @throws Exception
	 */
	public String[] getSrcValue(String srcName, int srcItemId)throws Exception{
		String[] strSrcInfo = this.getSrcTypeByName(srcName);
		// Example: CODESETID "X" with item 7 gives key "X7"; no separator is added.
		String strCodeKey = strSrcInfo[3] + srcItemId;
		
		return this.getSrcValueByKey(strCodeKey);
	}
	
	/**
	 * 根据指定的资源名称和索引号取指定Id 的资源项目数据
	 * @param srcName
	 * @param srcItemId
	 * @return
	 * @throws Exception
	 */
	public String getSrcItemName(String srcName, int srcItemId)throws Exception{
		String[] strSrcInfo = this.getSrcValue(srcName, srcItemId);
		// Index 2 is the NAME column of the item row.
		return strSrcInfo[2];
	}
	
	public static void main(String[] args){
		// Sample lookup of item 1 under one type name, printing the name or the stack trace.
		SearchSrc objSrc = new SearchSrc(ConnectionPool.getPool());
		try{
			String srcName = objSrc.getSrcItemName("标题", 1);
			System.out.print(srcName);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
