/*
 * Supplies the left-hand tree of budget items that a project may spend against, reading them from
 * the budget plan table for the itemid parameter. The root label and the page each leaf opens
 * depend on itemtype: 1 means loan expenses, and any other value means reimbursement. Every
 * request value comes from getParmHash. getLeafValue produces rows of id, name and budget money,
 * optionally narrowed by cx_ search parameters. getLeafEvent turns each row into a clickable span
 * that reloads the right-hand frame, and the first leaf also loads that frame at once.
 */
package com.hr.budget;

import com.hr.oa.SqlSet;
import com.hr.table.Constants;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

import java.util.Enumeration;

/**
 * 预算上的时候显示项目可供使用的主预算项
 */
public class ItemBudget extends TreeDataImpl{
    private BaseDataOP budgetOP=null;
	private String budgetTabName=tab.get("budgetItemJHList","RunInfo");
	/**
	 * Set to "ok" by the first leaf rendered, so only that leaf's markup carries the script that
	 * loads the right-hand page; it is never reset on this instance.
	 */
	private String scriptWritten=null;//已输出右侧的显示js脚本
    public ItemBudget()
    {
        this.budgetOP=new BaseDataOP(getPool());
    }
	
	/**
	 * An itemtype of 1 selects the loan-expense label; any other value, including a missing one
	 * read as 0, gives the reimbursement label.
	 */
	public String getRootNode() {
		int itemtype=this.getParmHash().get("itemtype",0);
		if(itemtype==1){
			return "项目借款支出项";
		}else{
			return "项目报销支出项";
		}
	}

	public String getNodeEvent(String[] val) {
		
		return "";
	}

	/**
	 * Returns no branch rows, so the tree is only the root plus the leaves from getLeafValue.
	 */
	public String[][] getNodeValue(String parentid) {
		
		return null;
	}

	/**
	 * val is one row from getLeafValue, with val[0] the id and val[1] the name. A click calls
	 * refrightPage in the bufgetTreetop frame with the id, opening the loan page for itemtype 1
	 * and the list page otherwise.
	 */
	public String getLeafEvent(String[] val) {
		int itemid=this.getParmHash().get("itemid",0);
		int itemtype=this.getParmHash().get("itemtype",0);
		String usefrm=this.getParmHash().get("usefrm");
		String viewtype=this.getParmHash().get("viewtype");
		int itemchildid=IncString.formatInt(val[0]);
		String itemchildName=val[1];
		String str="";
		if(itemtype==1){//项目借款费用录入
			String url="../RunMoney/ItemBudgetJKDList.jsp?itemid="+itemid+"&itemchildid="+itemchildid;
			// Id 0 is the synthetic auto-allocation row that getLeafValue adds, and it is drawn in
			// blue.
			if(itemchildid==0){//将自动调配构建为蓝色显示
				itemchildName="<font color='blue'>"+itemchildName+"</font>";
			}
			
			str="<span  onclick=parent.frames('bufgetTreetop').refrightPage('ItemBudgetJKDList.jsp',"+itemchildid+") >"+itemchildName+"</span>";
		    if(scriptWritten==null){
		    	 scriptWritten="ok";
		    	 str+="<script>parent.frames('bufgetTreetop').refrightPage('ItemBudgetJKDList.jsp',"+itemchildid+");</script>";
		    }
		}else{
			String url="../RunMoney/ItemBudgetList.jsp?useFrm="+usefrm+"&viewtype="+viewtype+"&itemid="+itemid+"&itemchildid="+itemchildid;
			str="<span  onclick=parent.frames('bufgetTreetop').refrightPage('ItemBudgetList.jsp',"+itemchildid+") >"+itemchildName+"</span>";
		    if(scriptWritten==null){
		    	 scriptWritten="ok";
		    	 str+="<script>parent.frames('bufgetTreetop').refrightPage('ItemBudgetList.jsp',"+itemchildid+");</script>";
		    }
		}	
		return str;
	}

	public String getLeafImg() {
		return "img/file.gif";
	}

	/**
	 * 右侧预算上页会根据当前已经预算的科目，来决定左侧显示那张表里的预算项目
	 */
	public String[][] getLeafValue(String parentid) {
		String[][] Arr=null;
		String t_sql="";
		int itemid=this.getParmHash().get("itemid",0);
		int itemtype=this.getParmHash().get("itemtype",0);
		// Leaves exist only under the parent id "-1"; any other parent, including null, gets null.
		if(parentid!=null&&parentid.equals("-1")){
		    //开始按条件查询时
		    int searchtype=this.getParmHash().get("cx_searchtype_hidden",0);
		    if(searchtype>0){
			    //条件查询当前的预算项目
			    String searchCondition="";
				Enumeration en=getParmHash().getKeys();
				while(en.hasMoreElements()){
					String parmName=(String)en.nextElement();
					// Each cx_ parameter becomes one AND clause on the column named after the
					// prefix, and its suffix picks the operator. For example, cx_name=abc gives "
					// and name like '%abc%'", and cx_x_startdate with value D gives " and x>='D
					// 00:00:00'". Parameters ending in _hidden add nothing, blank values are
					// skipped, and quotes are doubled.
					if(parmName.startsWith("cx_")){//自定义条件
					   String parmValue=getParmHash().getIgnoreCase(parmName);
					   if(parmValue.trim().equals("")) continue;
					   parmValue=parmValue.replace("'","''");
					   String filedname=parmName.substring(3);
					   // The check runs on the full name including its suffix, so only letters,
					   // digits and underscores can reach the SQL as a column name.
					   if(!isColumnName(filedname)) continue;
					   if(filedname.endsWith("_startdate")){
						   filedname=filedname.substring(0,filedname.indexOf("_startdate"));
						   searchCondition=searchCondition+" and "+filedname+">='"+parmValue+" 00:00:00'";
					   }else if(filedname.endsWith("_enddate")){
						   filedname=filedname.substring(0,filedname.indexOf("_enddate"));
						   searchCondition=searchCondition+" and "+filedname+"<='"+parmValue+" 23:59:59'";
					   }else if(filedname.endsWith("_equals")){
						   filedname=filedname.substring(0,filedname.indexOf("_equals"));
						   searchCondition=searchCondition+" and "+filedname+"='"+parmValue+"'";
					   }else if(filedname.endsWith("_notequals")){
						   filedname=filedname.substring(0,filedname.indexOf("_notequals"));
						   searchCondition=searchCondition+" and ("+filedname+"<>'"+parmValue+"' or "+filedname+" is null)";		   
					   }else if(filedname.endsWith("_hidden")){
					   }else{
						   searchCondition=searchCondition+" and "+filedname+" like '%"+parmValue+"%'";
					   }
					}
				}
				// The conditions are applied as a subquery on the expense-setting tables.
				// Searchtype 1 with a non-loan itemtype searches BudgetItemMoney, limited to ids
				// shorter than 10 characters. Searchtype 2 with itemtype 1 searches
				// BudgetItemJKDMoney. Any other pairing leaves t_sql empty, so the search has no
				// effect.
				if(!searchCondition.equals("")){//有条件查询
				    if(searchtype==1&&itemtype!=1){//报销时按项目报销费用设置来查询
				    	 //预算费用里最细化到了10位的已经预算的没有被添加进来预算
					     t_sql=" and id in(select ITEMCHILDID from "+tab.get("BudgetItemMoney","RunInfo")+" where itemid="+itemid+" and "+Constants.len+"(ITEMCHILDID)<10 "+searchCondition+")";
				    }else if(searchtype==2&&itemtype==1){//借款时按项目借款费用设置来查询
				    	 t_sql=" and id in(select ITEMCHILDID from "+tab.get("BudgetItemJKDMoney","RunInfo")+" where itemid="+itemid+" "+searchCondition+")";
				    }
				}
		    }
			// Loan mode lists only items with a positive budgetMoney; zero-money items are
			// represented by the auto-allocation row below.
			String sql="select id,name,budgetMoney from "+budgetTabName+" where itemid='"+itemid+"'";
			if(itemtype==1){
				sql+=" and budgetMoney>0";
			}
			String viewtype=this.getParmHash().get("viewtype");
			int tchisdeptid=SqlSet.DeptOfMan(getUserid(),budgetOP);
			// tcadmin limits rows to the current user's department from SqlSet.DeptOfMan, and dept
			// excludes rows whose fromtype is BudgetConfig.tcType; other viewtype values add no
			// filter.
			if(viewtype.equals("tcadmin")){ //台城管理
				sql+=" and tcdeptid="+tchisdeptid;
			}else if(viewtype.equals("dept")){//部门主管显示非台城的
				sql+=" and fromtype<>'"+BudgetConfig.tcType+"'";
			}
			sql=sql+t_sql;
			Arr=budgetOP.queryRowAndCol(sql);
			// When at least one zero-money item exists, a row with id 0 and money 0 is combined
			// with the query result through IncString.copyArray.
			if(itemtype==1){//项目借款时需要加上自动调配节点,自动调配费用从录入费用时计算
			   sql="select count(id) from "+budgetTabName+" where itemid='"+itemid+"' and budgetMoney=0 ";
			   int zdtpItem=IncString.formatInt(budgetOP.querySingleData(sql));
			   if(zdtpItem>0){//有自动调配了
			      String[][] zdtpArr={{"0","自动调配费用","0"}};
			      Arr=IncString.copyArray(Arr, zdtpArr);
			   }
			}
		}
		return Arr;
	}

	/**
	 * Null and empty names are rejected; note that Character.isLetterOrDigit also accepts
	 * non-ASCII letters.
	 */
	private static boolean isColumnName(String name){
		if(name==null||name.length()==0) return false;
		for(int i=0;i<name.length();i++){
			char c=name.charAt(i);
			if(!(Character.isLetterOrDigit(c)||c=='_')) return false;
		}
		return true;
	}

	public static void main(String[] args)
	{
	}
}
