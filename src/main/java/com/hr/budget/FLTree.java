/*
 * Supplies node data and link HTML for a budget type tree with three kinds of node. The root lists
 * the distinct years of top-level types under ids made by NdAddNum. A year node lists that year's
 * top-level types, and any other id lists the child types whose superid matches it. Links open in
 * the BudgetMain frame and shown names are HTML-escaped.
 */
package com.hr.budget;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.Str;
import com.hr.util.tab;

public class FLTree extends TreeDataImpl{
	BaseDataOP op  = null;
	public FLTree(){
		op = new BaseDataOP(this.getPool());
	}
	public String getRootNode(){
			return "<a href='../RunMoney/TypeList.jsp?typeid=-1'  target='BudgetMain'>"+BudgetConfig.appName+"</a>";
	}
	public String getLeafEvent(String[] val){
		String name = val[1];
		// The full name goes in the title attribute and the shortened form from Str.substring with
		// limit 16 is shown.
		return "<a href='../RunMoney/TypeList.jsp?typeid="+val[0]+"' title='"+escapeHtml(name)+"' target='BudgetMain'>"+ escapeHtml(Str.substring(name,16,"...")) +"</a>";		
	}

	public String[][] getLeafValue(String parentid){
		return null;
	}
	public String getLeafImg(){
		return "img/file.gif";
	}

	public String getNodeEvent(String[] val){
		String id  = val[0];
		// For a year node val[1] holds the year; the suffix is appended in the caller's array, so
		// the caller sees the changed label too.
		if(isNdNode(id)){
			String nd = val[1];
			val[1] = val[1]+"年";
			return "<a href='../RunMoney/TypeList.jsp?typeid=-1&ndtype="+escapeHtml(nd)+"&typeid="+val[0]+"' target='BudgetMain'>"+escapeHtml(val[1])+"</a>";			
		}else{
			return "<a href='../RunMoney/BudgetTypeList.jsp?typeid="+val[0]+"' target='BudgetMain'>"+escapeHtml(val[1])+"</a>";			
		}		
	}
	/**
	 * Replaces the five HTML-special characters with entities, e.g. a<b becomes a&lt;b; null stays
	 * null.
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
	//year nodes carry the year behind a "900" prefix
	public static boolean isNdNode(String parentid){
		// Besides the prefix, the number must exceed 9000000, so "9001234" is a year node but
		// "900" is not; parentid must be numeric text for parseLong.
		long l_parentid = Long.parseLong(parentid);
		if(parentid!=null&&parentid.startsWith("900")&&l_parentid>9000000L){
			return true;	
		}else{
			return false;
		}
	}
	/**
	 * NdAddNum and getNd undo each other: "1234" becomes "9001234" and back to "1234".
	 */
	public static String NdAddNum(String nd){
		return "900"+nd;	
	}
	public static String getNd(String parentid){
		return parentid.substring(3);
	}
	public String[][] getNodeValue(String parentid){
		String[][] Arr = null;
		String SQL = "";
		if(parentid.equals("-1")){
			// Both columns are nd, so after the loop each row's id is the prefixed year and its
			// label the plain year.
			SQL = "select distinct nd,nd as year from "+tab.get("budgetType","runinfo")+"  where superid=-1 order by nd desc";
			Arr = op.queryRowAndCol(SQL);
			if(Arr!=null){
				for(int i=0;i<Arr.length;i++){
					Arr[i][0] = NdAddNum(Arr[i][0]);
				}
			}
		}else if(isNdNode(parentid)){
			String nd = getNd(parentid);
			SQL = "select id,name from "+tab.get("budgetType","runinfo")+" where nd="+nd+" and superid=-1";
			Arr = op.queryRowAndCol(SQL);			
		}else{
			// Any other id is a type id and lists its direct children.
			SQL = "select id,name from "+tab.get("budgetType","runinfo")+" where superid="+parentid;			
			Arr = op.queryRowAndCol(SQL);
		}
		return Arr;
	}
}
