/*
 * Static existence checks on the office goods tables: whether a type has child types (rows with
 * that superid) and whether it has goods (rows with that typeid). The overloads without a table
 * name use the default office table.
 */
package com.hr.goods;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

public class GoodsConfig {
   public String goodsCname="办公用品";
   public GoodsConfig(){
	   
   }
   public static boolean isHaveChild(int parentid,BaseDataOP op){
	   return isHaveChild(parentid,"office_goodstype",op);
   }
   public static boolean isHaveChild(int parentid,String tabName,BaseDataOP op){
	   String sql=new StringBuffer("select id from ").append(tab.get(tabName, "runinfo"))
	   .append(" where superid=").append(parentid).toString();
	   // True whenever the query returns any value, meaning at least one matching row exists.
	   return op.querySingleData(sql)!=null;
   }
   public static boolean isHaveGoods(int parentid,BaseDataOP op){
	   return isHaveGoods(parentid,"office_goodslist",op);
   }
   public static boolean isHaveGoods(int parentid,String tabName,BaseDataOP op){
	   String sql=new StringBuffer("select id from ").append(tab.get(tabName, "runinfo"))
	   .append(" where typeid=").append(parentid).toString();
	   return op.querySingleData(sql)!=null;
   }

	public static void main(String[] args) {
	  new GoodsConfig();
	}

}
