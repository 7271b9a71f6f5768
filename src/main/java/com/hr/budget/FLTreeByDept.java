/*
 * Builds a tree of years and departments from budget data. The root shows the same year nodes as
 * FLTree, and each year lists the departments that have item rows under a type of that year. A
 * year label runs the page's displaymember script with its prefixed id. A department links to the
 * type list filtered by that department.
 */
package com.hr.budget;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.tab;

public class FLTreeByDept extends TreeDataImpl{
	BaseDataOP op  = null;
	public FLTreeByDept(){
		op = new BaseDataOP(this.getPool());
	}
	public String getRootNode(){
			return "<a href='../RunMoney/TypeList.jsp?TypeTab=budgetType&typeid=-1'  target='BudgetMain'>"+BudgetConfig.appName+"</a>";
	}
	public String getLeafEvent(String[] val){
		return "";		
	}

	/**
	 * No node has leaves, so each level comes from getNodeValue alone.
	 */
	public String[][] getLeafValue(String parentid){
		return null;
	}
		
	public String getNodeEvent(String[] val){
		String id  = val[0];
		String name = val[0];
		if(FLTree.isNdNode(id)){
			String nd = val[1];
			// The year suffix is written into the caller's array, as in FLTree.
			val[1] = val[1]+"年";
			return "<span onclick=displaymember("+id+")>"+escapeHtml(val[1])+"</span>";					
		}else{
			return "<a href='../RunMoney/BudgetTypeList.jsp?viewtype=dept&deptid="+val[0]+"' target='BudgetMain'>"+escapeHtml(val[1])+"</a>";			
		}		
	}
	/**
	 * Same entity replacement as FLTree's: the five HTML-special characters, null kept as null.
	 */
	private static String escapeHtml(String s){
		if(s==null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public String[][] getNodeValue(String parentid){
		String[][] Arr = null;
		String SQL = "";
		if(parentid.equals("-1")){
			SQL = "select distinct nd,nd as year from "+tab.get("budgetType","runinfo")+"  where superid=-1 order by nd desc";
			Arr = op.queryRowAndCol(SQL);
			if(Arr!=null){
				for(int i=0;i<Arr.length;i++){
					Arr[i][0] = FLTree.NdAddNum(Arr[i][0]);
				}
			}
		}else if(FLTree.isNdNode(parentid)){
			String nd = FLTree.getNd(parentid);
			// Only department ids above zero count, and rows are distinct on the id and name pair,
			// so one id stored with two names gives two nodes.
			SQL = "select  distinct deptid,deptname from "+tab.get("budgetItemList","runinfo")+" where  deptid>0 and typeid in(select id from "+tab.get("budgetType","runinfo")+"  where  nd="+nd+")  ";			
			Arr = op.queryRowAndCol(SQL);			
		}	
		// Ids that are neither the root nor a year node get null, so department nodes have no
		// children.
		return Arr;
	}

}
