/*
 * Deletes an application item and its whole subtree from the developing table, along with the
 * data-list rows attached to each deleted node. All SELECTs run while the statement list is built,
 * before any DELETE executes, so the traversal sees the tree intact.
 */
package com.hr.plat.strus;

import com.hr.util.HrDB;

import java.util.ArrayList;
import java.util.List;

public class DeleteItemInfo extends HrDB {
	public DeleteItemInfo(Object pool){
		super(pool);
	}
	/**
	 * 生成并执行删除应用项（及其子节点）的语句
	 * @param itemId
	 * @return 应用项的父节点id
	 */
	public String deleteAppItem(String itemId){
		List res=new ArrayList();
		String sql1="select id,cname,parentid from "+CommonParm.getDevelopingTab()+
		" where id='"+itemId+"'";
		String vals1[][]=this.queryRowAndCol(sql1);
		int len1=(vals1==null)?0:vals1.length;
		String parentId=null;
		// For an unknown id nothing runs and null is returned.
		if(len1>0){
			String id=vals1[0][0];
			String name=vals1[0][1];
			parentId=vals1[0][2];
			res.add("delete from "+CommonParm.getDevelopingTab()+" where id='"+id+"'");
			res.addAll(this.collectChildDeleteSql(itemId));
			// Statements run in list order, so each parent row is deleted before its children.
			for(int i=0;i<res.size();i++) this.ExecSql((String)res.get(i));
		}
		
		return parentId;
	}
	/**
	 * Walks the tree depth-first. For item A with child B, the caller's list ends up as: delete A,
	 * delete B, delete list rows under B, delete list rows under A.
	 */
	private List collectChildDeleteSql(String AppUniqueID){
		List res=new ArrayList();
		String sql1="select id,cname from "+CommonParm.getDevelopingTab()+
		" where parentid='"+AppUniqueID+"'";
		String vals1[][]=this.queryRowAndCol(sql1);
		int len1=(vals1==null)?0:vals1.length;
		for(int i=0;i<len1;i++){
			String id=vals1[i][0];
			res.add("delete from "+CommonParm.getDevelopingTab()+" where id='"+id+"'");
			res.addAll(this.collectChildDeleteSql(id));
		}
		//删除指定的应用单元的记录数据
		res.add("delete from "+CommonParm.getDevelopingDataListAppTab()+" where parentid='"+AppUniqueID+"'");
		return res;
	}
}
