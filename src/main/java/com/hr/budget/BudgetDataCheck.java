/*
 * Walks the budget hierarchy and prints each level to standard output. It starts from the type
 * rows with one fixed name, then goes to their child types, then the item rows under each type,
 * and for every item its total, plan, money and jkmoney rows. When ismovedata is true, each level
 * copies its matched rows into a table named after the source plus "_bak", creating that table
 * from the query if absent, and then deletes them from the source. The rows were already read into
 * memory, so the walk continues unchanged. resetData copies all six backup tables back into their
 * sources.
 */
package com.hr.budget;

import com.hr.util.BaseDataOP;

public class BudgetDataCheck extends BaseDataOP{
	/**
	 * False here and never set in this class, so a plain run only reads and prints; when true,
	 * every check method moves its matched rows into the matching "_bak" table.
	 */
	boolean ismovedata= false;
	public BudgetDataCheck(Object pool){
		super(pool);
	}
	/**
	 * Appends every row of each backup table to its source table; the backups are not emptied, so
	 * a second call inserts the same rows again.
	 */
	public void resetData(){
		//restore from the _bak tables
		ExecSql("insert into BudGetType select * from BudGetType_bak");
		ExecSql("insert into budgetItemList select * from budgetItemList_bak");
		ExecSql("insert into BudgetItemTotal select * from BudgetItemTotal_bak");
		ExecSql("insert into BudgetItemJhList select * from BudgetItemJhList_bak");
		ExecSql("insert into BudgetItemMoney select * from BudgetItemMoney_bak");
		ExecSql("insert into BudGetItemJkdMoney select * from BudGetItemJkdMoney_bak");
		
	}	
	/**
	 * Entry point of the walk: reads the fixed-name type rows ordered by nd, then for each prints
	 * its nd and name, checks its child types and then its own items.
	 */
	public void checkBudGetType(){
		String tablename = "BudGetType";
		String sql = "select id,name,nd from "+tablename+" where name='其他业务费' order by nd";
		String[][] values= queryRowAndCol(sql);
		// A null result counts as zero rows, so nothing is moved or printed.
		int len = (values==null)?0:values.length;
		if(len>0){
			if(ismovedata){
				String bakName = tablename+"_bak";
				// The backup table is created from the first batch moved and appended to
				// afterwards, so its columns follow the source table.
				if(ifExistsTab(bakName)){
					sql = "insert into "+bakName+" select * from "+tablename+" where name='其他业务费'";
				}else{
					sql = "create table "+bakName+" as(select * from "+tablename+" where name='其他业务费')";
				}
				ExecSql(sql);
				// The delete comes after the copy, so rows leave the source only once they are in
				// the backup.
				ExecSql("delete from "+tablename+" where name='其他业务费'");
			}			
			// The loop uses the array read before the move, so every matched type is still visited
			// after its rows were deleted.
			for(int i=0;i<len;i++){
				String id = values[i][0];
				String name = values[i][1];
				String nd = values[i][2];
				System.out.println("类别："+nd+" "+name);
				checkSubTypes(id);
				checkItemList(id);
			}
		}
	}
	/**
	 * Handles one level of children only: each child's items are checked, but the children of a
	 * child are not.
	 */
	private void checkSubTypes(String typeid){
		String tablename = "BudGetType";
		String sql = "select id,name,nd from "+tablename+" where superid="+typeid+" order by nd";
		String[][] values= queryRowAndCol(sql);
		int len = (values==null)?0:values.length;
		if(len>0){
			if(ismovedata){
				String bakName = tablename+"_bak";
				if(ifExistsTab(bakName)){
					sql = "insert into "+bakName+" select * from "+tablename+" where superid="+typeid+"";
				}else{
					sql = "create table "+bakName+" as(select * from "+tablename+" where superid="+typeid+")";
				}
				ExecSql(sql);
				ExecSql("delete from "+tablename+" where superid="+typeid+"");
			}			
			for(int i=0;i<len;i++){
				String id = values[i][0];
				String name = values[i][1];
				String nd = values[i][2];					
				System.out.println("##"+name);
				checkItemList(id);
			}
		}
	}
	/**
	 * For each item the total text is printed on the item's own line, then its plan, money and
	 * jkmoney rows follow beneath it in that fixed order.
	 */
	private void checkItemList(String typeid){
		String tablename = "budgetItemList";
		String sql = "select id,name from "+tablename+" where typeid='"+typeid+"'";
		String[][] values= queryRowAndCol(sql);
		int len = (values==null)?0:values.length;
		if(len>0){
			if(ismovedata){
				String bakName = tablename+"_bak";
				if(ifExistsTab(bakName)){
					sql = "insert into "+bakName+" select * from "+tablename+" where typeid='"+typeid+"'";
				}else{
					sql = "create table "+bakName+" as(select * from "+tablename+" where typeid="+typeid+")";
				}
				ExecSql(sql);
				ExecSql("delete from "+tablename+" where typeid="+typeid+"");
			}
			for(int i=0;i<len;i++){
				String id = values[i][0];
				String name = values[i][1];
				
				// getItemTotalText gives null when the item has no total row, and string
				// concatenation then prints the text "null" after the name.
				String itemTotalStr = getItemTotalText(id);
				System.out.println("----"+name+itemTotalStr);
				checkItemJhList(id);
				checkItemMoney(id);
				checkItemJkdMoney(id);
			}
		}
	}
	/**
	 * Builds " fromtype(budgetmoney)" from the item's total row, e.g. fromtype A and budgetmoney
	 * 500 give " A(500)"; when moving, all matching rows are moved before the text is built.
	 */
	private String getItemTotalText(String itemid){
		String tablename = "BudgetItemTotal";
		String sql = "select id,fromtype,budgetmoney from "+tablename+" where itemid='"+itemid+"'";
		String[][] values= queryRowAndCol(sql);
		int len = (values==null)?0:values.length;
		if(len>0){
			if(ismovedata){
				String bakName = tablename+"_bak";
				if(ifExistsTab(bakName)){
					sql = "insert into "+bakName+" select * from "+tablename+" where itemid='"+itemid+"'";
				}else{
					sql = "create table "+bakName+" as(select * from "+tablename+" where itemid='"+itemid+"')";
				}
				ExecSql(sql);
				ExecSql("delete from "+tablename+" where itemid="+itemid+"");
			}
			for(int i=0;i<len;i++){
				String id = values[i][0];
				String fromtype = values[i][1];
				String budgetmoney = values[i][2];
				// Returns on the first pass, so only the first row's values make up the text.
				return " "+fromtype+"("+budgetmoney+")";
			}
		}
		return null;
	}
	/**
	 * Prints each plan row of the item as its name followed by budgetMoney in parentheses.
	 */
	private void checkItemJhList(String itemid){		
		String tablename = "BudgetItemJhList";
		String sql = "select id,name,budgetMoney,fromtype from "+tablename+" where itemid='"+itemid+"'";
		String[][] values= queryRowAndCol(sql);
		int len = (values==null)?0:values.length;
		if(len>0){
			if(ismovedata){
				String bakName = tablename+"_bak";
				if(ifExistsTab(bakName)){
					sql = "insert into "+bakName+" select * from "+tablename+" where itemid='"+itemid+"'";
				}else{
					sql = "create table "+bakName+" as(select * from "+tablename+" where itemid='"+itemid+"')";
				}
				ExecSql(sql);
				ExecSql("delete from "+tablename+" where itemid="+itemid+"");
			}
			for(int i=0;i<len;i++){
				String id = values[i][0];
				String name = values[i][1];
				String budgetMoney = values[i][2];					
				System.out.println(">>>>>>>>"+name+"("+budgetMoney+")");
			}
		}
	}
	
	/**
	 * Prints each money row of the item as name(money).
	 */
	private void checkItemMoney(String itemid){
		String tablename = "BudgetItemMoney";
		String sql = "select id,name,money from "+tablename+" where itemid='"+itemid+"'";
		String[][] values= queryRowAndCol(sql);
		int len = (values==null)?0:values.length;
		if(len>0){
			if(ismovedata){
				String bakName = tablename+"_bak";
				if(ifExistsTab(bakName)){
					sql = "insert into "+bakName+" select * from "+tablename+" where itemid='"+itemid+"'";
				}else{
					sql = "create table "+bakName+" as(select * from "+tablename+" where itemid='"+itemid+"')";
				}
				ExecSql(sql);
				ExecSql("delete from "+tablename+" where itemid="+itemid+"");
			}
			for(int i=0;i<len;i++){
				String id = values[i][0];
				String name = values[i][1];
				String money = values[i][2];					
				System.out.println("$$$$$$$$$$$"+name+"("+money+")");
			}
		}
	}
	/**
	 * Prints each row of this table for the item as biaoti(jkmoney).
	 */
	private void checkItemJkdMoney(String itemid){
		String tablename = "BudGetItemJkdMoney";
		String sql = "select id,biaoti,jkmoney from "+tablename+" where itemid='"+itemid+"'";
		String[][] values= queryRowAndCol(sql);
		int len = (values==null)?0:values.length;
		if(len>0){
			if(ismovedata){
				String bakName = tablename+"_bak";
				if(ifExistsTab(bakName)){
					sql = "insert into "+bakName+" select * from "+tablename+" where itemid='"+itemid+"'";
				}else{
					sql = "create table "+bakName+" as(select * from "+tablename+" where itemid='"+itemid+"')";
				}
				ExecSql(sql);
				ExecSql("delete from "+tablename+" where itemid="+itemid+"");
			}
			for(int i=0;i<len;i++){
				String id = values[i][0];
				String name = values[i][1];
				String money = values[i][2];					
				System.out.println("￥￥￥￥￥￥￥"+name+"("+money+")");
			}
		}
	}
	/**
	 * Only builds the checker with a null pool and prints a marker; no check method is called.
	 */
	public static void main(String[] args) {
		BudgetDataCheck budgetDataCheck = new BudgetDataCheck(null);
		System.out.println("---OK--");
	}
}
