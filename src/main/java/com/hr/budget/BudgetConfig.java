/*
 * Static helpers for a project budget system that read and change budget types, projects, their
 * spending details, reimbursements, loans and loan repayments. The SQL is built as strings and run
 * mostly through BaseDataOP on the caller's pool. Remaining balances are computed by queries: a
 * budget total minus reimbursements and minus outstanding loans (loans minus repayments), with
 * loan-side sums divided by 10000 to match the scale of budget amounts. The checks saveApplyCheck
 * and saveItemJHCheck build on getXMYE and getItemRemainsMoney, and they throw an Exception with a
 * message when an amount is too large. Year carry-over and the two transfer methods queue their
 * statements in a Trans and run them together, and all queries share the null-handling function
 * chosen once in the static block.
 */
package com.hr.budget;

import com.hr.dataAdmin.DataAdmin;
import com.hr.hrm.HRPermit;
import com.hr.oa.SqlSet;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.TableIndex;
import com.hr.util.Trans;
import com.hr.util.tab;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class BudgetConfig {
	/**
	 * Built lazily by initPermit; stays null until that method is called on this instance.
	 */
	HRPermit permit = null; //初始化权限控制器
	/**
	 * SQL function name used to turn NULL sums from empty subqueries and left joins into 0; it is
	 * set once in the static block from the configured database type.
	 */
	public static String isNull =null;
		public static String tcType="统筹类";
		public static String caizhengbokuan="财政拨款";
		public static String MoneyType="类别";//项目金额类别字段名称
	public static String appName="局机关项目预算";
	public static String appFullName="项目预算管理系统";
	public static String deptTempApplyName="部门临时申请";
	/**
	 * Maps the fund source "财政拨款" to its display label, and "非" plus that source to the other
	 * label; it is read through getTextStr.
	 */
	private static MyHash textMap=new MyHash();
	/**
	 * Scale factor for subtraction: the remaining-amount methods multiply both amounts by it,
	 * subtract, then divide back. Example: 5.2 and 1.1 become 5200000 and 1100000, giving 4100000
	 * / 1000000 = 4.1.
	 */
	public static long extendparm=1000000; //金额计算时的放大倍数
	
	static{
		// The keys are built from caizhengbokuan, so changing that constant changes the lookup
		// keys too.
		textMap.set(caizhengbokuan, "预算内");
		textMap.set("非" + caizhengbokuan, "预算外");
		// Database type 1 gets NVL; every other value, including 2, gets isNull. The same type 1
		// test also decides whether " from dual" is appended to the scalar selects in the balance
		// queries below.
		switch (ConfigInfo.currentDBType) {
		case 1:
			isNull="NVL" ;
			break;
		case 2:
			isNull="isNull" ;
			break;
		default:
			isNull ="isNull" ;
			break;
	}
	}
	

	
	/**
	 * Display label for a fund source key, looked up in textMap.
	 */
	public static String getTextStr(String key){
		return textMap.get(key);
	}
	
	/**
	 * Creates the permit only on the first call and sets its HRname to appFullName; later calls
	 * keep the first permit and its pool, whatever pool they pass.
	 */
	public void initPermit(int UserId_sess,Object pool){
		if (permit == null){
			permit = new HRPermit(pool);
			permit.HRname = appFullName;
		}
	}
	/**判断在同一年里是否存在同名的同一个级别的类型
	 * 参数1：类别id
	 * 参数2:年份
	 * 参数3:类别名称
	 * */
	public static void typeCanNotDouble(int typeid, int nd, String name,Object pool) throws Exception {
		// typeid -1 stands for a type not yet saved, so there is no own row to exclude. For an
		// existing type its own id is excluded, so saving it unchanged does not clash with itself.
		// Rows with isItem=1 are ignored, so only types, not projects, are compared. Example:
		// renaming type 7 to a name already used by type 9 in the same year finds row 9 and
		// throws.
		String sql="";
		if(typeid==-1){
			sql="select id from "+tab.get("budgetType", "RunInfo")+" where name='"+sqlStr(name)+"' and nd='"+nd+"'  and isItem<>1";
		}else{
			sql="select id from "+tab.get("budgetType", "RunInfo")+" where name='"+sqlStr(name)+"' and nd='"+nd+"' and id<>"+typeid+" and isItem<>1";
		}
		
		String val=(new BaseDataOP(pool)).querySingleData(sql);
		// Any returned id counts as a duplicate; the message names the year and the name.
		if(val!=null){
			throw new Exception(nd+"年不能有两个"+name);
		}
	}

	/**查询类别的年份
	 * 参数1：类别id
	 * */
	public static int getNdOfType(int typeid,Object pool) {
		// The year text is parsed with IncString.formatInt.
		String sql="select nd from "+tab.get("budgetType", "RunInfo")+" where id="+typeid;
		String sign=(new BaseDataOP(pool)).querySingleData(sql);
		return IncString.formatInt(sign);
	}
	/**判断指定的类别是否为项目
	 * 参数1：类别id
	 * */
	public static boolean isItem(int typeid,Object pool) {
		String sql="select isItem from "+tab.get("budgetType", "RunInfo")+" where id="+typeid;
		String sign=(new BaseDataOP(pool)).querySingleData(sql);
		// Only the exact text "1" marks a project; any other value, or no row at all, gives false.
		if(sign!=null&&sign.equals("1")){
			return true;
		}
		return false;
	}
	/**是否存在子类别或项目
	 * 参数1：类别id
	 * 参数2:连接池
	 * return 是否存在
	 * */
	public static boolean isHaveChildTypeOrItem(int typeid,Object pool){
		// Checks for projects filed under the type first, and queries for child types only when
		// none are found; a hit in either table returns true.
		BaseDataOP op=new BaseDataOP(pool);
		boolean isHaveChildTypeOrItem=false;
		String sql="select id from "+tab.get("budgetItemList", "RunInfo")+" where typeid="+typeid;
		if(op.querySingleData(sql)!=null){
			isHaveChildTypeOrItem=true;
		}else{
			sql="select id from "+tab.get("budgetType", "RunInfo")+" where superid="+typeid;
			if(op.querySingleData(sql)!=null){
				isHaveChildTypeOrItem=true;
			}
		}
		return isHaveChildTypeOrItem;
	}
	/**查询父级类别id
	 * */
	public static String getParentId(int typeId,Object pool){
		// Returns the raw superid text as querySingleData gives it.
		return (new BaseDataOP(pool)).querySingleData("select superid from "+tab.get("budgetType", "runinfo")+" where id="+typeId);
	}
	/**当删除一个项目后，同时删除预算
	 * 参数1：项目id
	 * 参数2:连接池
	 * */
	public static void deleteJHAndApplyWhenDeleteItem(int item, Object pool) {
		// Deletes the project's reimbursement rows first and then its spending detail rows, each
		// delete as its own statement.
		BaseDataOP op=new BaseDataOP(pool);
		String sql="delete from "+tab.get("BudgetItemMoney", "RunInfo")+" where itemid="+item+"";
		op.ExecSql(sql);
		
		sql="delete from "+tab.get("budgetItemJHList", "RunInfo")+" where itemid='"+item+"'";
		op.ExecSql(sql);
	}
	/**当删除支出项后，同时删除预算
	 * 参数1：项目id
	 * 参数2:支出项id
	 * 参数3:连接池
	 * */
	public static void deleteApplyWhenDeleteJH(String item, int itemchildid,Object pool) {
		BaseDataOP op=new BaseDataOP(pool);
		// Removes only the reimbursements booked against this one detail of the given project.
		String sql="delete from "+tab.get("BudgetItemMoney", "RunInfo")+" where itemid='"+sqlStr(item)+"' and itemchildid="+itemchildid;
		op.ExecSql(sql);
	}
	/**获取部门临时申请所对应的临时申请类别ID
	 * */
	public static int getTempApplyTypeID(Object pool){
		// Always returns the fixed id -9. Passing it to getFLitemFee gives "0", because negative
		// type ids are never queried.
		return -9;
	}
	/**取一级类别所有支出项的总金额*/
	public static String getFLitemFee(int typeid,Object pool){
		// Negative type ids, such as the -9 from getTempApplyTypeID, skip the query and return
		// "0".
		if(typeid<0){
			return "0";
		}
		String sql="select sum(budgetMoney) from "+tab.get("budgetItemList", "RunInfo")+" where typeid='"+typeid+"'";
		// The sum is trimmed by eraseZeroNoUse without a unit, so a null sum becomes an empty
		// string.
		return BudgetConfig.eraseZeroNoUse((new BaseDataOP(pool)).querySingleData(sql),false);
	}
	/**获取项目预算金额*/
	public static String getItemBudgetSum(String itemid,Object pool){
		// Sums every fund-source total row of the project.
		String sql="select sum(budgetMoney) from "+tab.get("BudgetItemTotal", "RunInfo")+" where itemid='"+sqlStr(itemid)+"'";
		String val=(new BaseDataOP(pool)).querySingleData(sql);
		try {
			// eraseZeroNoUse turns a null sum into "", which parseDouble rejects, so a project
			// with no total rows yields "undefined". A value like "12.500" becomes "12.5" and
			// passes.
			val=BudgetConfig.eraseZeroNoUse(val,false);
			Double.parseDouble(val);
		} catch (Exception e) {
			val="undefined";
		}
		return val;
	}
	/**判断当前登录用户是否为指定项目的部门项目负责人
	 * 参数1：项目id
	 * 参数2:当前登录用户id
	 * 参数3:连接池
	 * */
	public static boolean isItemDeptManager(String itemID, int UserId_sess,Object pool){
		BaseDataOP op=new BaseDataOP(pool);
		// Compares the user's department, looked up through SqlSet.DeptOfMan, with the deptid
		// stored on the project row; both values go through formatInt before the comparison.
		int deptid=SqlSet.DeptOfMan(UserId_sess,op);
		int itemDept=IncString.formatInt(op.querySingleData("select deptid from "+tab.get("budgetItemList", "RunInfo")+" where id='"+sqlStr(itemID)+"'"));
		if(deptid==itemDept){
			return true;
		}
		return false;
	}
	/**
	 * Picks one role from several for the detail list. Roles 1 or 4 win unless viewtype is
	 * "tcadmin". Otherwise role 2 gives 2 only for "tcadmin", role 3 gives 3, and 0 is returned
	 * when nothing applies. Example: a user with roles 1 and 2 viewing "tcadmin" skips the first
	 * branch and gets 2. The values 2 and 3 are the roles that getItemDetailMoney and
	 * getItemDetailArray filter on.
	 */
	public static int getHisRoleFromMutiRoleForJHlist(String viewtype,BudgetPermit BP){
		int i_role=0;
		if((BP.isRole(1)||BP.isRole(4))&&!viewtype.equals("tcadmin")){
			i_role=1;
			}else if(BP.isRole(2)){
				if(viewtype.equals("tcadmin")){
					i_role=2;
				}else{
					if(BP.isRole(3)){
						i_role=3;
					}
				}
			}else{
				if(BP.isRole(3)){
					i_role=3;
				}
			}
		return i_role;
	}
	/**
	 * Role 1 adds no fromType filter, so this overload describes every detail; -1 is passed for
	 * the tc department, which role 1 never reads.
	 */
	public static String getItemDetailDescription(String itemid,Object pool){
        return getItemDetailDescription(itemid,1,-1,pool);		
	}
	
	/**取得项目明细说明
	 * 参数1：项目id
	 * 参数2:角色
	 * 参数3:统筹部门id
	 * 参数4:连接池
	 * */
	public static String getItemDetailDescription(String itemid,int role,int queryTcDeptDeptid,Object pool){
		// A null result from the query gives "undefined"; an empty array gives "".
		String[][] val=getItemDetailArray(itemid,role,queryTcDeptDeptid,pool);
		if(val==null){
			return "undefined";
		}else{
			String returnStr="";
			// Joins each detail as its name followed by its trimmed amount with the unit 万,
			// separated by a full-width colon. Example: rows (A, "2.50") and (B, "1.000") give
			// "A2.5万：B1万".
			for(int i=0;i<val.length;i++){
				String Name=val[i][0];
				String money=val[i][1];
				money=eraseZeroNoUse(money,true);
				if(returnStr.equals("")){
					returnStr=Name+money;
				}else{
					returnStr=returnStr+"："+Name+money;
				}
			}
			return returnStr;
		}
	}
	
	/**取得项目明细金额
	 * 参数1：项目id
	 * 参数2:角色
	 * 参数3:统筹部门id
	 * 参数4:连接池
	 * */
	public static String getItemDetailMoney(String itemid,int role,int queryTcDeptDeptid,Object pool){
    	// Role 3 sees only details whose fromType is set and differs from tcType. Role 2 sees only
    	// tcType details of the given tc department. Every other role sees all details of the
    	// project.
    	String sql="select sum(budgetMoney) from "+tab.get("budgetItemJHList", "RunInfo")+" where itemid='"+sqlStr(itemid)+"'";
    	if(role==3){
			sql+=" and (fromType is not null and fromType<>'"+tcType+"')";
		}
		if(role==2){
			sql+=" and fromType='"+tcType+"' and  tcdeptid="+queryTcDeptDeptid;
		}
    	String val=(new BaseDataOP(pool)).querySingleData(sql);
    	// A null sum, for example when no detail matches, is returned as the text "undefined"
    	// rather than 0.
    	if(val==null){
        	val="undefined";
        }
    	return val;
	}
	
	/**取得项目明细说明
	 * 参数1：项目id
	 * 参数2:角色
	 * 参数3:统筹部门id
	 * 参数4:连接池
	 * */
	public static String[][] getItemDetailArray(String itemid,int role,int queryTcDeptDeptid,Object pool){
		// Rows are (name, budgetMoney) with the same role filters as getItemDetailMoney, so the
		// description and the total cover the same details.
		String sql="select name,budgetMoney from "+tab.get("budgetItemJHList", "RunInfo")+" where itemid='"+sqlStr(itemid)+"'";
    		if(role==3){
				sql+=" and (fromType is not null and fromType<>'"+tcType+"')";
			}
			if(role==2){
				sql+=" and fromType='"+tcType+"' and  tcdeptid="+queryTcDeptDeptid;
			}
        	String[][] val=(new BaseDataOP(pool)).queryRowAndCol(sql);
        	if(val==null){
        		return null;
        	}else{
        		return val;
        	}
	}
    
   

	/**取指定项目的剩余可报销金额
	 * 参数1:项目id
	 * 参数2:数据库操作类
	 * */
	public static double getItemRemainsMoney(int itemid,BaseDataOP op){
		// Remaining pool for auto-allocated details. It takes the project total and subtracts
		// three things: the budgets of details with a positive amount, the reimbursements on
		// details with a zero or negative budget, and the project-level loans (itemchildid<=0) net
		// of their repayments, divided by 10000. Example: total 10, fixed details 6,
		// reimbursements 1.5, loans 20000 and repayments 5000 give 10-6-1.5-(2-0.5) = 1.0.
		String sql="select (xmmoney-"+isNull+"(itemmoney,0)-"+isNull+"(bxdmoney,0)-("+isNull+"(jkmoney,0)/10000-"+isNull+"(hymoney,0)/10000)) as val"
		+ " from("
		+ " select ("
		+ " select sum(budgetMoney) from "+tab.get("BudgetItemTotal", "RunInfo")+" where itemid='" + itemid + "') as xmmoney"
		+ " ,(select sum(budgetMoney) from "+tab.get("BUDGETITEMJHLIST", "RunInfo")+" where itemid='" + itemid+ "' and budgetMoney>0) as itemmoney"
		+ " ,(select sum(money) from "+tab.get("BUDGETITEMMONEY", "RunInfo")+" where itemid='" + itemid + "' and itemchildid in(select id from "+tab.get("budgetItemJHList", "RunInfo")+" where itemid='"+itemid+"' and budgetmoney<=0)) as bxdmoney"
		+ " ,(select sum(jkmoney) from "+tab.get("BudgetItemJKDMoney", "RunInfo")+" where itemid='" + itemid + "' and itemchildid<=0) as jkmoney"
		+ " ,(select sum(moneyval) from "+tab.get("BudgetJKDBXD", "RunInfo")+" where itemid=" + itemid + " and jkdid in(select id from "+tab.get("BudgetItemJKDMoney", "RunInfo")+" where itemid='"+itemid+"' and itemchildid<=0)) as hymoney"
		+ (ConfigInfo.currentDBType == 1 ? " from dual" : "")+ " ) budgettemp";
		// Formatting to six decimals and parsing back strips binary rounding noise, so
		// 0.30000000000000004 becomes 0.3.
		DecimalFormat df = new DecimalFormat("0.000000");
		return IncString.formatDouble(df.format(IncString.formatDouble(op.querySingleData(sql))));
	}

	
	/**取指定项目指定预算详情的剩余可报销金额
	 * 参数1:项目id
	 * 参数2:数据库连接池
	 * */
	public static double getItemRemainsUseDouble(String itemid, Object pool) {
		//剩余可用报销金额
		String sql = "select sum(budgetMoney) from "+tab.get("budgetItemJHList", "RunInfo")+" where itemid='"+ sqlStr(itemid) + "' ";
		// Remaining here is the project total minus the sum of all detail budgets; reimbursements
		// and loans are not counted.
		String val = (new BaseDataOP(pool)).querySingleData(sql);
		//原本预算的金额
		String itemMoney = getItemBudgetSum(itemid,pool);
		double Remains = 0;
		try {
			val = BudgetConfig.eraseZeroNoUse(val,false);
			// Both amounts are scaled by extendparm before subtracting and then divided back.
			// Example: total "12.5" and details "8.3" give (12500000-8300000)/1000000 = 4.2.
			double dou=IncString.formatDouble(val, 0.0) * BudgetConfig.extendparm;
			double sum=IncString.formatDouble(itemMoney, 0.0)* BudgetConfig.extendparm;
			Remains = (sum- dou)/BudgetConfig.extendparm;
		} catch (Exception e) {
			// Any parse failure yields 0 instead of an error.
			Remains = 0;
		}
		return Remains;
	}

	/**保存报销定单时对项目支出项加款检查
	 * 参数1：项目id
	 * 参数2:预算详情id
	 * 参数3:增加金额
	 * 参数4:数据库操作类
	 * */
	public static void saveItemJHCheck(int itemid, int itemchildid, double money, BaseDataOP op) throws Exception {
		// The pool still free at project level comes from getItemRemainsMoney. For a new detail
		// (negative id), the requested amount must fit inside that pool.
		double ramins = BudgetConfig.getItemRemainsMoney(itemid, op);
		if(itemchildid<0){
			if(money>ramins){
				throw new Exception("新加的金额太大! ");
			}
		}else{
			// For an existing detail its current budget goes back into the pool, so the limit is
			// the pool plus the current budget. Example: pool 3 and current budget 2 allow up to
			// 5; 5.5 throws.
			double jhmoney=IncString.formatDouble(getItemChildJHMoney(String.valueOf(itemid), String.valueOf(itemchildid),op.getCurPool()));
			if(money>ramins+jhmoney){
				throw new Exception("修改后的金额太大! ");
			}else{
				// A current budget of 0 with a positive new amount turns an auto-allocated detail
				// into a fixed-amount one. The new amount must cover what the detail has already
				// spent, and no loan-repayment row in BudgetJKDBXD may point at it.
				if(jhmoney==0&&money>0){
					double _jhUsemoney=getJhuesMoneySum(itemid,itemchildid,op);
					if(money<_jhUsemoney){
						throw new Exception("金额自动调配支出项修改后的金额不能小于已支出金额! ");
					}
					String sql="select count(id) from "+tab.get("BudgetJKDBXD", "RunInfo")+" where itemid='"+itemid+"' and itemchildid='"+itemchildid+"'";
					if(IncString.formatInt(op.querySingleData(sql))>0){
						throw new Exception("当前支出项已有借款单信息，不能被修改为金额固定支出项! ");
					}
				}else if(jhmoney>0&&money>0){
					double _jhUsemoney=getJhuesMoneySum(itemid,itemchildid,op);
					if(money<_jhUsemoney){
						throw new Exception("修改后的金额不能小于已支出金额! ");
					}
				}else if(jhmoney>0&&money==0){
					String sql="select count(id) from "+tab.get("BudgetItemJKDMoney", "RunInfo")+" where itemid='"+itemid+"' and itemchildid="+itemchildid;
					if(IncString.formatInt(op.querySingleData(sql))>0){
						throw new Exception("当前支出项已有借款单信息，不能被修改为金额自动调配支出项! ");
					}
				}
			}
		}
	}
	
	
	/**获得金额自动调配项目的已使用金额
	 * 参数1：项目id
	 * 参数2：项目明细id
	 * 参数3:数据库操作类
	 * */
	public static double getJhuesMoneySum(int itemid,int JHID,BaseDataOP op){
		// Non-positive detail ids mean project level and report 0 spent.
		if(JHID<=0){
			return 0;
		}
		double useMoney=0;
		double jhmoney=IncString.formatDouble(BudgetConfig.getItemChildJHMoney(String.valueOf(itemid), String.valueOf(JHID),op.getCurPool()));
		// Auto-allocated details (budget 0 or less) count their reimbursements only. Fixed details
		// derive the spent amount as budget minus the balance from getXMYE, which includes loans.
		// Example: budget 5 and balance 3.2 give 1.8 spent.
		if(jhmoney<=0){
			String sql="select sum(money) from "+tab.get("BudgetItemMoney", "RunInfo")+" where itemid='"+itemid+"' and itemchildid='"+JHID+"'";
			useMoney=IncString.formatDouble(op.querySingleData(sql));
		}else{
			useMoney=jhmoney-getXMYE(itemid, JHID,-1,op);
		}
		DecimalFormat df = new DecimalFormat("0.000000");
		return IncString.formatDouble(df.format(useMoney));
	}
	
	/**项目预算详情获取预算金额
	 * 参数1：项目id
	 * 参数2:预算详情id
	 * 参数3:连接池
	 * */
	public static String getItemChildJHMoney(String itemid,String itemchildid,Object pool){
		// Looks up the detail by both project and id; a missing row gives "" after eraseZeroNoUse.
		String sql="select budgetMoney from "+tab.get("budgetItemJHList", "RunInfo")+" where itemid='"+sqlStr(itemid)+"' and id='"+sqlStr(itemchildid)+"'";
		return BudgetConfig.eraseZeroNoUse((new BaseDataOP(pool)).querySingleData(sql),false);
	}

	/**取指定项目指定预算详情的剩余可报销金额
	 * 参数1：报销单id
	 * 参数2：项目id
	 * 参数3:项目明细id
	 * 参数4:连接池
	 * */
	public static double getItemchildRemainsUseDoubleNotContainCurr(int zcid,int itemid, int itemchildid, Object pool) {
		//剩余可用报销金额
		String sql = "select sum(money) from "+tab.get("BudgetItemMoney", "RunInfo")+" where itemid='"+ itemid + "'"
		+ " and itemchildid='" + itemchildid + "'";
		// Leaving out reimbursement zcid lets an edit of that reimbursement be checked without its
		// old amount. Example: budget 5 and reimbursements of 1 and 2, with zcid pointing at the
		// 2, gives 4.
		if(zcid>0){
			sql+=" and id<>"+zcid;
		}
		String val = (new BaseDataOP(pool)).querySingleData(sql);
		//原本预算的金额
		String itemJhMoney = getItemChildJHMoney(itemid+"",itemchildid+"",pool);
		double Remains = 0;
		try {
			val = BudgetConfig.eraseZeroNoUse(val,false);
			double dou=IncString.formatDouble(val, 0.0) * BudgetConfig.extendparm;
			double sum=IncString.formatDouble(itemJhMoney, 0.0)* BudgetConfig.extendparm;
			Remains = (sum- dou)/BudgetConfig.extendparm;
		} catch (Exception e) {
			Remains = 0;
		}
		return Remains;
	}
	/**获得项目整结到下一年列表
	 * 参数1：原年份
	 * 参数2:数据库操作类
	 * */
	public static String[][] getXMzjList(int copysourcend,BaseDataOP op) {
		// Candidates for carry-over to the next year: projects of the source year whose non-"财政拨款"
		// total still has a positive balance after reimbursements and net loans. Columns are id,
		// name, deptname, total, balance and ground, ordered by department id. The len(itemid)<10
		// filters keep only rows with short item ids.
		String sql = "select xm.id,xm.name,xm.deptname,xmje.xmmoney,"
 		+"(xmje.xmmoney-"+isNull+"(bxd.bxdmoney,0)-("+isNull+"(jkd.jkmoney,0)/10000-"+isNull+"(bxdjkd.hymoney,0)/10000))as val"
			+",xm.ground"
			+" from BUDGETITEMLIST xm"
			+" join(select id from BUDGETTYPE where nd=" + copysourcend + ") bt on bt.id=xm.typeid"
			+ " join(select itemid,sum(budgetMoney) as xmmoney from BudgetItemTotal where fromtype<>'" + caizhengbokuan + "' and "+Constants.len+"(itemid)<10 group by itemid) xmje on xmje.itemid=xm.id"
			+" left join(select itemid,sum(money) as bxdmoney from BUDGETITEMMONEY where "+Constants.len+"(itemid)<10   group by itemid) bxd on bxd.itemid=xm.id"
			+" left join(select itemid,sum(jkmoney) as jkmoney from BudgetItemJKDMoney  group by itemid) jkd on jkd.itemid=xm.id"
			+" left join(select itemid,sum(moneyval) as hymoney from BudgetJKDBXD  group by itemid) bxdjkd on bxdjkd.itemid=xm.id"
			+" where (xmje.xmmoney-"+isNull+"(bxd.bxdmoney,0)-("+isNull+"(jkd.jkmoney,0)/10000-"+isNull+"(bxdjkd.hymoney,0)/10000))>0"
			+" order by xm.deptid";
		return op.queryRowAndCol(sql);
	}
			
	/**获取项目统计信息
	 * 参数1：年份
	 * 参数2:预算截止日期
	 * 参数3:支付起始日期
	 * 参数4:支付截止日期
	 * 参数5:所属部门id
	 * 参数6:数据库操作类
	 * 参数7：查询信息类别1-预算详情，其它-所属月份
	 * */
	public static MyHash getXMTJInfo(int nd,String budgetOKdate,String startzfdate,String endzfdate,String deptids,BaseDataOP op, int type) {
		// Overload that counts loans, net of repayments, in the used amounts.
		return getXMTJInfo(nd,budgetOKdate,startzfdate,endzfdate,deptids,op, type,true);
	}

	/**获取项目统计信息
	 * 参数1：年份
	 * 参数2:预算截止日期
	 * 参数3:支付起始日期
	 * 参数4:支付截止日期
	 * 参数5:所属部门id
	 * 参数6:数据库操作类
	 * 参数7：查询信息类别1-预算详情，其它-所属月份
	 * 参数8:是否包含借款金额,true:结余加上借款减去还
	 * */
	public static MyHash getXMTJInfo(int nd,String budgetOKdate,String startzfdate,String endzfdate,String deptids,BaseDataOP op,int type,boolean containjkMoney) {
		// Everything goes into one MyHash keyed by "itemid.<part>.<field>". All amounts are stored
		// in loan scale: reimbursement and budget sums are multiplied by 10000, while loan and
		// repayment sums are used as stored.
		MyHash hash=new MyHash();
		String[][] vals=null;
		String sql=null;
		String zhifudatesql="";
		String gydatesql ="";
		// The payment-date range filters reimbursements and loans by zhifudate and repayments by
		// gydate; an empty start or end leaves that bound open.
		if(!BudgetOP.isEmpty(startzfdate)){
			zhifudatesql+=" and zhifudate>='"+sqlStr(startzfdate)+"'";
			gydatesql+=" and gydate>='"+sqlStr(startzfdate)+"'";
		}
		if(!BudgetOP.isEmpty(endzfdate)){
			zhifudatesql+=" and zhifudate<='"+sqlStr(endzfdate)+"'";
			gydatesql+=" and gydate<='"+sqlStr(endzfdate)+"'";
		}
		if(type==1){
			// Subquery of the projects of year nd, limited to the given departments after intList
			// turns the list into integers.
			String tsql="select item.id from budgetItemList item,budgettype tt "
			+" where item.typeid=tt.id and tt.nd='"+nd+"'"+(BudgetOP.isEmpty(deptids)?"":" and item.deptid in("+intList(deptids)+")")+"";
			
			// "2>1" is an always-true condition, so the optional date clauses can start with "
			// and". This first query covers fixed details (budget>0) and sums reimbursements,
			// loans and repayments per detail.
			sql="select jh.itemid,jh.id,jh.name,bxd.bxmoney,jkd.jkdmoney,hkd.hkmoney from BUDGETITEMJHLIST jh"
				+" left join(select itemchildid,sum(money) as bxmoney from BUDGETITEMMONEY where "+((!BudgetOP.isEmpty(zhifudatesql))?"2>1 "+zhifudatesql:"2>1")+" group by itemchildid) bxd on bxd.itemchildid=jh.id"
				+" left join(select itemchildid,sum(jkmoney) as jkdmoney from BudgetItemJKDMoney where "+((!BudgetOP.isEmpty(zhifudatesql))?"2>1 "+zhifudatesql:"2>1")+" group by itemchildid) jkd on jkd.itemchildid=jh.id"
				+" left join(select itemchildid,sum(moneyval) as hkmoney from BudgetJKDBXD where "+((!BudgetOP.isEmpty(gydatesql))?"2>1 "+gydatesql:"2>1")+" group by itemchildid) hkd on hkd.itemchildid=jh.id"
				+" where jh.budgetmoney>0 and "+Constants.len+"(jh.itemid)<10 and jh.itemid in("+tsql+")";
			vals=op.queryRowAndCol(sql);
			for(int i=0;i<vals.length;i++){
				int itemid=IncString.formatInt(vals[i][0]);//第一列是项目id
				int itemchildid =IncString.formatInt(vals[i][1]);//第二列是项目支出项id
				String itemchildname=IncString.formatNull(vals[i][2]);//第三列是项目支出项名称
				double bxmoney =IncString.formatDouble(vals[i][3])*10000;//第四列是项目支出项已报销金额
				double jkdmoney=IncString.formatDouble(vals[i][4]);//第五列是项目支出项已借款金额
				double hkmoney=IncString.formatDouble(vals[i][5]);//第六列是项目支出项已还款金额
				double jkdsumMoney=containjkMoney?(jkdmoney-hkmoney):0;
				// The key uses the detail name, not its id, so two details of one project with the
				// same name overwrite each other and the last row wins. Example: item 12, detail
				// "X", reimbursed 0.3 and net loans 1000 store "12.X.usemoney" = 3000+1000 =
				// 4000.0.
				String key=itemid+"."+itemchildname+".usemoney";
				hash.set(key, String.valueOf(bxmoney+jkdsumMoney));//保存项目已用金额
			}
			//------------------------------------------------------------------
			sql="select jh.itemid,jh.id,jh.name,bxd.bxmoney from BUDGETITEMJHLIST jh"
				+" left join(select itemchildid,sum(money) as bxmoney from BUDGETITEMMONEY where "+((!BudgetOP.isEmpty(zhifudatesql))?"2>1 "+zhifudatesql:"2>1")+" group by itemchildid) bxd on bxd.itemchildid=jh.id"
				+" where jh.budgetmoney<=0 and "+Constants.len+"(jh.itemid)<10 and jh.itemid in("+tsql+")";
			// Second pass for auto-allocated details: only reimbursements count, because no loan
			// sums are joined.
			vals=op.queryRowAndCol(sql);
			for(int i=0;i<vals.length;i++){
				int itemid=IncString.formatInt(vals[i][0]);//第一列是项目id
				int itemchildid =IncString.formatInt(vals[i][1]);//第二列是项目支出项id
				String itemchildname=IncString.formatNull(vals[i][2]);//第三列是项目支出项名称
				double bxmoney =IncString.formatDouble(vals[i][3])*10000;//第四列是项目支出项已报销金额
				String key=itemid+"."+itemchildname+".usemoney";
				hash.set(key, String.valueOf(bxmoney));//保存项目已用金额
			}
		}else{
			// Monthly mode sums, for every project of the year, per month, taking characters 6 and
			// 7 of the date text as the month. The three monthly joins are independent, so a
			// project gets one row per combination of months and sets the same key repeatedly with
			// the same value.
			sql="select item.id,bxd.bxmonth,bxd.bxmoney,jkd.jkmonth,jkd.jkmoney,hkd.hkmonthval,hkd.hkmoney from budgetItemList item"
				+" join(select id from budgettype where nd='"+nd+"') budtype on budtype.id=item.typeid"
				+" left join(select itemid,"+Constants.substr+"(zhifudate,6,2) as bxmonth,sum(money) as bxmoney from BUDGETITEMMONEY "
				+"  group by itemid,"+Constants.substr+"(zhifudate,6,2)) bxd on bxd.itemid=item.id"
				+" left join(select itemid,"+Constants.substr+"(zhifudate,6,2) as jkmonth,sum(jkmoney) as jkmoney from BudgetItemJKDMoney "
				+" group by itemid,"+Constants.substr+"(zhifudate,6,2)) jkd on jkd.itemid=item.id"
				+" left join(select itemid,"+Constants.substr+"(gydate,6,2) as hkmonthval,sum(moneyval) as hkmoney from BudgetJKDBXD group by itemid,"+Constants.substr+"(gydate,6,2)) hkd on hkd.itemid=item.id";
			
			vals=op.queryRowAndCol(sql);
			for(int i=0;i<vals.length;i++){
				int itemid=IncString.formatInt(vals[i][0]);//第一列是项目id
				String bxmonth =IncString.formatNull(vals[i][1]);//第二列是报销日期月份
				double bxmoney=IncString.formatDouble(vals[i][2])*10000;//第三列是已报销金额
				hash.set(itemid+"."+bxmonth+".bxmoney", String.valueOf(bxmoney));
				
				String jkmonth =IncString.formatNull(vals[i][3]);//第四列是借款单日期月份
				// Excluding loans stores 0 instead of skipping the key.
				double jkmoney=containjkMoney?IncString.formatDouble(vals[i][4]):0;//第五列是已借款金额
				hash.set(itemid+"."+jkmonth+".jkmoney", String.valueOf(jkmoney));
				
				String hkmonthval =IncString.formatNull(vals[i][5]);//第六列是还款日期月份
				double hkmoney=containjkMoney?IncString.formatDouble(vals[i][6]):0;//第七列是已还款金额
				hash.set(itemid+"."+hkmonthval+".hkmoney", String.valueOf(hkmoney));
			}
		}
		//---------------------------------
		sql = "select item.id,item.name,itemtotal.xmmoney,xmjkd.xmjkdmoney,xmhkd.xmhkmoney,bxd.bxmoney,jkd.jkdmoney,hkd.hkmoney,item.adddate,modifylog.modyfytype,modifylog.beformoneyval,modifylog.moneyval"+((!BudgetOP.isEmpty(zhifudatesql))?",currbxd.currbxmoney,currjkd.currjkdmoney,currhkd.currhkmoney":"")
 		+" from budgetItemList item"
 		+" join(select id from budgettype where nd="+nd+") budtype on budtype.id=item.typeid"
 		+" left join(select itemid,sum(budgetmoney) as xmmoney from BudgetItemTotal where "+Constants.len+"(itemid)<10 group by itemid) itemtotal on itemtotal.itemid=item.id"
 		+" left join(select itemid,sum(jkmoney) as xmjkdmoney from BudgetItemJKDMoney where itemchildid<=0 "+zhifudatesql+" group by itemid) xmjkd on xmjkd.itemid=item.id"
		+" left join(select itemid,sum(moneyval) as xmhkmoney from BudgetJKDBXD where "+((!BudgetOP.isEmpty(gydatesql))?"2>1 "+gydatesql:"2>1")+" and jkdid in(select id from BudgetItemJKDMoney  where  itemchildid<=0 "+zhifudatesql+") group by itemid) xmhkd on xmhkd.itemid=item.id"
		+" left join(select itemid,sum(money) as bxmoney from BUDGETITEMMONEY group by itemid) bxd on bxd.itemid=item.id"
		+" left join(select itemid,sum(jkmoney) as jkdmoney from BudgetItemJKDMoney group by itemid) jkd on jkd.itemid=item.id"
		+" left join(select itemid,sum(moneyval) as hkmoney from BudgetJKDBXD  group by itemid) hkd on hkd.itemid=item.id"
		+" left join(select log1.xmid,log1.modyfytype,log1.beformoneyval,log1.moneyval,log1.modifydate from BUDGETMONEYMODIFYLOG log1 where log1.modifydate=(select max(modifydate) from BUDGETMONEYMODIFYLOG where xmid=log1.xmid and modifydate<'"+sqlStr(budgetOKdate)+" 23:59:59'))modifylog on modifylog.xmid=item.id";
		
		// The main per-project query built above selects total, project-level loans and repayments
		// within the range, all-time reimbursements, loans and repayments, add date, and the
		// latest budget log entry before the end of budgetOKdate. The three curr joins are added
		// only with a date range, matching the select list built with the same test.
		if(!BudgetOP.isEmpty(zhifudatesql)){
			sql+=" left join(select itemid,sum(money) as currbxmoney from BUDGETITEMMONEY where "+((!BudgetOP.isEmpty(zhifudatesql))?"2>1 "+zhifudatesql:"2>1")+" group by itemid) currbxd on currbxd.itemid=item.id"
				+" left join(select itemid,sum(jkmoney) as currjkdmoney from BudgetItemJKDMoney where "+((!BudgetOP.isEmpty(zhifudatesql))?"2>1 "+zhifudatesql:"2>1")+" group by itemid) currjkd on currjkd.itemid=item.id"
				+" left join(select itemid,sum(moneyval) as currhkmoney from BudgetJKDBXD where "+((!BudgetOP.isEmpty(gydatesql))?"2>1 "+gydatesql:"2>1")+" group by itemid) currhkd on currhkd.itemid=item.id";
		}
 		
		vals=op.queryRowAndCol(sql);
		//日志修改信息
		sql="select log1.xmid,log1.beformoneyval from BUDGETMONEYMODIFYLOG log1 where log1.modifydate=(select min(log2.modifydate) from BUDGETMONEYMODIFYLOG log2 where log2.xmid=log1.xmid and log2.modifydate>'"+sqlStr(budgetOKdate)+" 23:59:59')";
		// For each project this reads the before-value of the first log entry after budgetOKdate,
		// which is the budget as it stood on that date.
		String[][] moneylogvals=op.queryRowAndCol(sql);
		MyHash xmyusuanmoney=new MyHash();
		int logLen=(moneylogvals==null)?0:moneylogvals.length;
		for(int i=0;i<logLen;i++){
			xmyusuanmoney.set(moneylogvals[i][0]+".xmokmoney", moneylogvals[i][1]);
		}
		//开始行循环
 		for(int i=0;i<vals.length;i++){
			// Columns follow the main select list: 0 id, 1 name, 2 total, 3–4 project-level loans
			// and repayments, 5–7 all-time reimbursements, loans and repayments, 8 add date, 9–11
			// latest log type, before-value and amount, 12–14 range sums.
			int itemid=IncString.formatInt(vals[i][0]);//第一列是项目id
			String itemname =IncString.formatNull(vals[i][1]);//第二列是项目名称
			double xmmoney =IncString.formatDouble(vals[i][2])*10000;//第三列是项目预算金额
			double xmjkdmoney=containjkMoney?IncString.formatDouble(vals[i][3]):0;//第四列是项目级已借款金额
			double xmhkmoney=containjkMoney?IncString.formatDouble(vals[i][4]):0;//第五列是项目级已还款金额
			double bxmoney=IncString.formatDouble(vals[i][5])*10000;//第六列是已经报销金额
			double jkdmoney=containjkMoney?IncString.formatDouble(vals[i][6]):0;//第七列是借款金额
			double hkmoney=containjkMoney?IncString.formatDouble(vals[i][7]):0;//第八列是已经还款金额
			double usemoney=bxmoney+(jkdmoney-hkmoney);//已用金额
			
			double budgetOKmoney =0; //预算结束日期预算额度
			String xmadddate=vals[i][8];
			int modifytype=IncString.formatInt(vals[i][9]);
			double beformoneyval=IncString.formatDouble(vals[i][10]);
			double modifymoneyval=IncString.formatDouble(vals[i][11]);
			
			//如果添加时间小于等于预算起止日期，那就计算结束时间额度
			if(xmadddate.compareTo(budgetOKdate)<=0){
				// Budget as of budgetOKdate for projects added by then (text comparison of dates).
				// It comes from the latest earlier log entry, where type 1 adds and any other type
				// subtracts; otherwise from the first later entry's before-value; otherwise from
				// the current total. Example: type 2, before 100000 and amount 20000 give 80000.
				// Projects added later keep 0.
				if(modifytype>0){
					if(modifytype==1){
						//调入
						budgetOKmoney=beformoneyval+modifymoneyval;
					}else{
						//调出
						budgetOKmoney=beformoneyval-modifymoneyval;
					}
				}else{
					String xmokmoney =xmyusuanmoney.get(itemid+".xmokmoney");
					if(!xmokmoney.equals("")){
						budgetOKmoney =IncString.formatDouble(xmokmoney);
					}else{
						budgetOKmoney =xmmoney;
					}
				}
			}
			
			//金额统计
			double currusemoney=0;
			// With a date range, current use comes from columns 12–14; without one it equals the
			// all-time use.
			if(!BudgetOP.isEmpty(zhifudatesql)){
				double currbxmoney=IncString.formatDouble(vals[i][12])*10000;//第十三列 区间内报销金额
				double currjkdmoney=containjkMoney?IncString.formatDouble(vals[i][13]):0;//第十四列 区间内借支金额
				double currhkmoney=containjkMoney?IncString.formatDouble(vals[i][14]):0;//第十五列 区间内还款金额
				currusemoney=currbxmoney+(currjkdmoney-currhkmoney);
			}else{
				currusemoney=usemoney;
			}
			
			// Net project-level loans within the range; this is 0 when loans are excluded.
			String key=itemid+".xmjkmoney";
			hash.set(key, String.valueOf(xmjkdmoney-xmhkmoney));
			
			key=itemid+".money";
			hash.set(key, String.valueOf(xmmoney));
			
			key=itemid+".budgetOKmoney";
			hash.set(key, String.valueOf(budgetOKmoney));
			
			key=itemid+".usemoney";
			hash.set(key, String.valueOf(usemoney));
			
			key=itemid+".currusemoney";
			hash.set(key, String.valueOf(currusemoney));
			
		}
		return hash;
	}
	/**获取项目默认报销JH列表
	 * */
	public static String[][] getDefaultJhArray(BaseDataOP op){
		// Configuration rows for the default details: execXMzj uses column 0 as the detail name
		// and column 1 as its by1 value.
		String sql="SELECT CNAME,FINALBY2 FROM "+tab.get("p_final", "RunInfo")+" WHERE (SYSID = 200) AND (TYPEID = 1) AND (FINALBY1 = '1')"
+" order by tabindex";
		return op.queryRowAndCol(sql);
	}
	/**项目整结到下一年列表
	 * 参数1：原年份
	 * 参数2:目标年份
	 * 参数3:项目id数组
	 * 参数4:数据库操作类
	 * 参数5:登陆用户id
	 * */
	public static void execXMzj(int copysourcend,int copytargetnd, String[] itemids,
			BaseDataOP op, int userId) throws Exception {
		String wheresqlitems="";
		//判断项目id是否存在
		int itemLen=0;
		if(itemids!=null){
			itemLen=itemids.length;
		}
		// A null or empty id array, or no default details, aborts before anything changes.
		if(itemLen==0){
			throw new Exception("没有项目信息！ ");
		}
		//取得默认JH列表
		String[][] defaultJhs=BudgetConfig.getDefaultJhArray(op);
		int defaultJhLen=0;
		if(defaultJhs!=null){
			defaultJhLen=defaultJhs.length;
		}
		if(defaultJhLen==0){
			throw new Exception("没有项目defaultJhLen信息！ ");
		}
		String sql=null;
		//拼接项目id条件
		if(itemLen==1){
			// A single id is escaped and quoted for "= 'x'". Several ids are each parsed by
			// formatInt into an unquoted "in(...)" list.
			wheresqlitems=" ='"+sqlStr(itemids[0])+"'";
		}else{
			for(int i=0;i<itemLen;i++){
				if(i==0){
					wheresqlitems=String.valueOf(IncString.formatInt(itemids[i]));
				}else{
					wheresqlitems+=","+IncString.formatInt(itemids[i]);
				}
			}
			wheresqlitems=" in("+wheresqlitems+")";
		}
		//取得项目id对应的预算详情id，预算详情总金额，预算详情已用额度
		sql="select jh.itemid,jh.id,jh.budgetmoney,(jh.budgetmoney-"+isNull+"(bxd.bxdmoney,0)-("+isNull+"(jkd.jkmoney,0)/10000-"+isNull+"(bxdjkd.hymoney,0)/10000))as val"
 		+" from BUDGETITEMJHLIST jh "
 		+" left join(select itemchildid,sum(money) as bxdmoney from BUDGETITEMMONEY where "+Constants.len+"(itemchildid)<10 group by itemchildid) bxd on bxd.itemchildid=jh.id"
		+" left join(select itemchildid,sum(jkmoney) as jkmoney from BudgetItemJKDMoney  group by itemchildid) jkd on jkd.itemchildid=jh.id"
		+" left join(select itemchildid,sum(moneyval) as hymoney from BudgetJKDBXD  group by itemchildid) bxdjkd on bxdjkd.itemchildid=jh.id"
		+" where "+Constants.len+"(jh.itemid)<10 and jh.itemid "+wheresqlitems+" and jh.budgetmoney>0 and (jh.budgetmoney-"+isNull+"(bxd.bxdmoney,0)-("+isNull+"(jkd.jkmoney,0)/10000-"+isNull+"(bxdjkd.hymoney,0)/10000))>0";
		// For each fixed detail with a positive balance, stores its budget and balance and appends
		// its id to a comma-joined "<itemid>.jhs" list, which the transaction loop reads back.
		MyHash jhHash=new MyHash();//哈希表　项目预算详情id与 预算余额金额对应
		String[][] jharry=op.queryRowAndCol(sql);
		for(int i=0;i<jharry.length;i++){
			String itemid=jharry[i][0];
			String jhid=jharry[i][1];
			String budgetmoney=jharry[i][2];
			String budgetyemoney=jharry[i][3];
			jhHash.set(itemid+"."+jhid+".money", budgetmoney);
			jhHash.set(itemid+"."+jhid+".yemoney", budgetyemoney);
			jhHash.set(itemid+".jhs", jhHash.get(itemid+".jhs")+","+jhid);
		}
		//取目标年份已存在的项目整结，判断是否存在并保存类别ID
		MyHash budgetTypeHash=new MyHash();
		// Types already copied into the target year keep their source type id in codestr. Mapping
		// that old id to the new one lets a repeated run reuse those types instead of copying them
		// again.
		sql="SELECT id,codestr FROM BUDGETTYPE WHERE nd="+copytargetnd+" and codestr is not null and codestr<>''";
		String[][] temp=op.queryRowAndCol(sql);
		for(int i=0;i<temp.length;i++){
			int newid=IncString.formatInt(temp[i][0]);
			int oldid=IncString.formatInt(temp[i][1]);
			if(oldid>0){
				budgetTypeHash.set(oldid+".isCopy", "1");
				budgetTypeHash.set(oldid+".newId", String.valueOf(newid));
			}
		}
		
		//取得满足条件的项目id，所属类别id，已预算金额，父类别id
		sql = "select xm.id,xmje.xmmoney,"
	 		+"(xmje.xmmoney-"+isNull+"(bxd.bxdmoney,0)-("+isNull+"(jkd.jkmoney,0)/10000-"+isNull+"(bxdjkd.hymoney,0)/10000))as val"
	 		+",bt.superid,xm.typeid"
			+" from BUDGETITEMLIST xm"
			+" join(select id,superid from BUDGETTYPE where nd=" + copysourcend + ") bt on bt.id=xm.typeid"
			+ " join(select itemid,sum(budgetMoney) as xmmoney from BudgetItemTotal where fromtype<>'" + caizhengbokuan + "' and "+Constants.len+"(itemid)<10 group by itemid) xmje on xmje.itemid=xm.id"
			+" left join(select itemid,sum(money) as bxdmoney from BUDGETITEMMONEY where "+Constants.len+"(itemid)<10   group by itemid) bxd on bxd.itemid=xm.id"
			+" left join(select itemid,sum(jkmoney) as jkmoney from BudgetItemJKDMoney  group by itemid) jkd on jkd.itemid=xm.id"
			+" left join(select itemid,sum(moneyval) as hymoney from BudgetJKDBXD  group by itemid) bxdjkd on bxdjkd.itemid=xm.id"
			+" where xm.id "+wheresqlitems+" and (xmje.xmmoney-"+isNull+"(bxd.bxdmoney,0)-("+isNull+"(jkd.jkmoney,0)/10000-"+isNull+"(bxdjkd.hymoney,0)/10000))>0";
		String currDate=Md5.date("yyyy-MM-dd");
		String currDateTime=Md5.date("yyyy-MM-dd HH:mm:ss");
		TableIndex ti=new TableIndex(op.getCurPool());
		Trans trans=new Trans(op.getCurPool());
		// The updates and inserts below are only queued with addStmt and run together by
		// ExecTrans; new ids come from TableIndex as the statements are queued.
		trans.begin();
		try {
			String[][] vals=op.queryRowAndCol(sql);
			for(int i=0;i<vals.length;i++){
				// Columns: project id, total, balance, parent type id, type id.
				String itemid=vals[i][0];
				double xmmoney=IncString.formatDouble(vals[i][1]);
				double budgetyeMoney=IncString.formatDouble(vals[i][2]);
				int superId=IncString.formatInt(vals[i][3]);
				int typeId=IncString.formatInt(vals[i][4]);
				//首先修改所在项目id下的所有项目预算详情的预算额度
				String jhids=jhHash.get(itemid+".jhs");
				if(jhids!=null&&!jhids.equals("")){
					String[] jhidArry=Md5.split(jhids, ",");
					// Each carried detail keeps only its used part, because its budget drops by
					// its balance. Example: budget 5 with balance 2 is set to 3.
					for(int k=0;k<jhidArry.length;k++){
						String jhid=jhidArry[k];
						double jhmoney=IncString.formatDouble(jhHash.get(itemid+"."+jhid+".money"));
						double jhbudgetyeMoney=IncString.formatDouble(jhHash.get(itemid+"."+jhid+".yemoney"));
						//添加预算详情类金额更新SQL
						trans.addStmt("update BUDGETITEMJHLIST set budgetMoney=budgetMoney-"+jhbudgetyeMoney+" where id='"+jhid+"'");
					}
				}
				//修改项目剩余预算金额
				trans.addStmt("update BudgetItemList set budgetMoney=budgetMoney-"+budgetyeMoney+" where id='"+itemid+"'");
				// The project's list row and total rows likewise drop by the project balance,
				// which becomes the new project's budget.
				trans.addStmt("update BudgetItemTotal set budgetMoney=budgetMoney-"+budgetyeMoney+" where itemid='"+itemid+"'");
				
				//判断父类别是否已复制，如果不存在，则插入之
				if(superId>0&&budgetTypeHash.get(superId+".isCopy",0)==0){
					// The parent type is copied once, as a top-level type (superid -1) of the
					// target year with codestr holding the old id. Marking it in the hash before
					// the statement runs lets later projects with the same parent reuse the queued
					// id.
					budgetTypeHash.set(superId+".isCopy","1");
					int newId=ti.getMaxID("BUDGETTYPE");
					budgetTypeHash.set(superId+".newId",String.valueOf(newId));
					trans.addStmt("insert into budgetType(id,superid,name,codestr,descript,tabindex,nd,isitem,ground,subjecttype) select '"+newId+"','-1',name,'"+superId+"',descript,'"+newId+"','"+copytargetnd+"',isitem,ground,subjecttype"+" from budgetType where id="+superId);
				}
				//判断typeid是否存在，不存在则插入；
				if(budgetTypeHash.get(typeId+".isCopy",0)==0){
					// The project's own type is copied under the parent's new id, or as top level
					// when it has no parent. A parent without a recorded new id (0) aborts the
					// carry-over.
					budgetTypeHash.set(typeId+".isCopy","1");
					int newId=ti.getMaxID("BUDGETTYPE");
					int tempsuperid=(superId>0)?budgetTypeHash.get(superId+".newId",0):-1;
					if(tempsuperid==0){
						throw new Exception("项目转结到"+copytargetnd+"年操作失败！没有找到"+typeId+" 的superid的新值！");
					}
					budgetTypeHash.set(typeId+".newId",String.valueOf(newId));
					trans.addStmt("insert into budgetType(id,superid,name,codestr,descript,tabindex,nd,isitem,ground,subjecttype) select '"+newId+"','"+tempsuperid+"',name,'"+typeId+"',descript,'"+newId+"','"+copytargetnd+"',isitem,ground,subjecttype"+" from budgetType where id="+typeId);
				}
				
				//生成新项目
				int newItemId=ti.getMaxID("BUDGETITEMLIST");
				int newTypeId=budgetTypeHash.get(typeId+".newId",0);
				if(newTypeId==0){
					throw new Exception("项目转结到"+copytargetnd+"年操作失败！没有找到 newItemId="+newItemId+" 的typeid的新值！");
					}
				
				// The new project copies the old row's fields with budget = balance, fresh dates
				// and user, and by1 holding the old project id.
				trans.addStmt("insert into BUDGETITEMLIST(id,typeid,name,ground,budgetmoney,descript,deptname,deptid,adddate,writetime,writeuser,tabindex,by1,by2,by4,by5,by6)"
						+" select '"+newItemId+"','"+newTypeId+"',name,ground,'"+budgetyeMoney+"',descript,deptname,deptid,'"+currDate+"','"+currDateTime
						+"','"+userId+"','"+newItemId+"','"+itemid+"',by2,by4,by5,by6"
							+" from BUDGETITEMLIST where id='"+itemid+"'");
				//生成项目总金额
				int newTotalId=ti.getMaxID("BudgetItemTotal");
				// Copies the old total rows with the balance as their amount and keeps fromtype.
				trans.addStmt("insert into BudgetItemTotal(id,itemid,budgetmoney,fromtype,adddate,writetime,writeuser,tabindex,by1,by2,by3,by4,by5,by6)"
						+" select '"+newTotalId+"','"+newItemId+"','"+budgetyeMoney+"',fromtype,'"+currDate
						+"','"+currDateTime+"','"+userId+"','"+newTotalId+"',by1,by2,by3,by4,by5,by6"
							+" from BudgetItemTotal where itemid='"+itemid+"'");
				//默认预算详情列表
				for(int k=0;k<defaultJhLen;k++){
					int newItemJHId=ti.getMaxID("BUDGETITEMJHLIST");
					String jhName=defaultJhs[k][0];
					String jhby1=defaultJhs[k][1];
					trans.addStmt("insert into BUDGETITEMJHLIST(id,itemid,name,budgetmoney,fromtype,adddate,writetime,writeuser,tcdeptid,tabindex,by1)"
							+"values('"+newItemJHId+"','"+newItemId+"','"+sqlStr(jhName)+"',0,'专项类','"+ currDate+ "','"+currDateTime+"',"
							+ "'"+ userId+ "',-1,'"+newItemJHId+"','"+sqlStr(jhby1)+"'"+")");
				}
			}
			//------------------------------------
			trans.ExecTrans();
		} catch (Exception ex) {
			// Marks the transaction for rollback and rethrows with the target year in the message.
			// The finally block still ends the transaction and turns any non-"success" result into
			// an exception.
			trans.setForceRollback(true);// 手动设置消息回滚
			throw new Exception("项目转结到"+copytargetnd+"年操作失败！"+ex.getMessage());
		} finally {
			String msg = trans.end();
			if (!msg.equals("success")) {
				throw new Exception("项目转结到"+copytargetnd+"年操作失败！"+msg);
			}
		}
	}
	

	
	/**获得项目列表
	 * 参数1:数据库操作类
	 * 参数2：模糊查询的关键字
	 * 参数3：年份
	 * 参数4：项目筛选条件
	 * 参数5:所属类别的id
	 * 参数6:资金来源类别
	 * */
	public static String[][] getXMList(BaseDataOP op, String xmname, String ndstr, int type, int xmtypeid, int fromtype) {
		// Balance = total − fixed details − reimbursements on auto details − net project-level
		// loans/10000. The type filter matches the type and its direct children in the given year.
		// fromtype ≤0 takes all totals, 1 only "财政拨款", and any other value the remaining sources.
		// type 3 makes the detail join inner, so only projects with fixed details remain; type 1
		// keeps only positive balances.
		String sql = "select xm.id,xm.name,xm.deptname,(xmje.xmmoney-"+isNull+"(jh.jhmoney,0)-"+isNull+"(bxd.bxdmoney,0)-("+isNull+"(jkd.jkmoney,0)/10000-"+isNull+"(bxdjkd.hymoney,0)/10000))as val"
 		+",xm.ground"
			+" from BUDGETITEMLIST xm"
			+" join(select id from BUDGETTYPE where nd=" + IncString.formatInt(ndstr) + " and (id="+xmtypeid+" or superid="+xmtypeid+")) bt on bt.id=xm.typeid"
			+ " join(select itemid,sum(budgetMoney) as xmmoney"
			+" from BudgetItemTotal where "+((fromtype<=0)?"2>1":(fromtype==1)?"fromtype='"+caizhengbokuan+"'":"fromtype<>'"+caizhengbokuan+"'")+" and "+Constants.len+"(itemid)<10 group by itemid) xmje on xmje.itemid=xm.id"
			+(type==3?"":" left")+" join(select itemid,sum(budgetMoney) as jhmoney from BUDGETITEMJHLIST where budgetMoney>0 and "+Constants.len+"(itemid)<10 group by itemid) jh on jh.itemid=xm.id"
			+" left join(select itemid,sum(money) as bxdmoney from BUDGETITEMMONEY where "+Constants.len+"(itemid)<10 and itemchildid in(select id from BUDGETITEMJHLIST where budgetmoney<=0) group by itemid) bxd on bxd.itemid=xm.id"
			+" left join(select itemid,sum(jkmoney) as jkmoney from BudgetItemJKDMoney where itemchildid<=0 group by itemid) jkd on jkd.itemid=xm.id"
			+" left join(select itemid,sum(moneyval) as hymoney from BudgetJKDBXD where itemid in(select itemid from BUDGETITEMJHLIST where budgetmoney<=0) group by itemid) bxdjkd on bxdjkd.itemid=xm.id"
			+" where 2>1"	
+ (xmname.trim().equals("") ? "" : " and xm.name like '%" + sqlStr(xmname) + "%'")
					+ ((type==1)?(" and (xmje.xmmoney-"+isNull+"(jh.jhmoney,0)-"+isNull+"(bxd.bxdmoney,0)-("+isNull+"(jkd.jkmoney,0)/10000-"+isNull+"(bxdjkd.hymoney,0)/10000))>0"):"")
;
		return op.queryRowAndCol(sql);
	}
	/**获取部门预算汇总情况*/
	public static String[][] getDepttjInfo(BaseDataOP op, String ndstr, int deptid){
		MyHash hash=new MyHash();
		String deptids=null;
		ndstr=sqlStr(ndstr);
		//取部门有关的项目金额统计
		String sql="select ilist.deptid,sum(itotal.budgetMoney) as summoney,("+isNull+"(sum(bxd.bxkmoney),0)+("+isNull+"(sum(jkd.jkmoney),0)/10000 -"+isNull+"(sum(jkdbxd.hkmoney),0)/10000)) as usemoney"
			+" from "+tab.get("budgetItemList", "RunInfo")+" ilist"
			+" join(select id,name,nd from "+tab.get("BudgetType", "RunInfo")+") budtype on budtype.id=ilist.typeid"
			+" join(select itemid,budgetMoney,fromtype from "+tab.get("BudgetItemTotal", "RunInfo")+" where "+Constants.len+"(itemid)<10) itotal on itotal.itemid=ilist.id"
			+" left join(select itemid,sum(money) as bxkmoney from "+tab.get("BudgetItemMoney", "RunInfo")+" where "+Constants.len+"(itemid)<10  group by itemid) bxd on bxd.itemid=ilist.id"
			+" left join(select itemid,sum(jkmoney) as jkmoney from "+tab.get("BudgetItemJKDMoney", "RunInfo")+" where "+Constants.len+"(itemid)<10  group by itemid) jkd on jkd.itemid=ilist.id"
			+" left join(select itemid,sum(moneyval) as hkmoney from "+tab.get("BudgetJKDBXD", "RunInfo")+" where "+Constants.len+"(itemid)<10  group by itemid) jkdbxd on jkdbxd.itemid=ilist.id"
			+" where budtype.nd='"+ndstr+"'" 
			+((deptid>0)?" and ilist.deptid="+deptid:"")
			+" and itotal.fromtype='"+caizhengbokuan+"'"
			+" group by ilist.deptid";
			// First pass, per department, over "财政拨款" totals, with used = reimbursements + net
			// loans/10000; results are stored under "<dept>_mxmoney1" and "<dept>_zcmoney1".
			String[][] values=op.queryRowAndCol(sql);
			if(values!=null){
				for(int i=0;i<values.length;i++){
					String buddept=values[i][0];//第一列部门id
					String mxmoney=values[i][1];//第二列为明细金额
					String zcmoney=values[i][2];//第三列为支出金额money
					hash.set(buddept+"_mxmoney1", mxmoney);
					hash.set(buddept+"_zcmoney1", zcmoney);
					// Department ids are collected as text and repeat when a department appears in
					// both passes; the in() list accepts the repeats.
					deptids=(deptids==null)?buddept:(deptids+","+buddept);
				}
			}
			//取部门有关的项目金额统计
			sql="select ilist.deptid,sum(itotal.budgetMoney) as summoney,("+isNull+"(sum(bxd.bxkmoney),0)+("+isNull+"(sum(jkd.jkmoney),0)/10000 -"+isNull+"(sum(jkdbxd.hkmoney),0)/10000)) as usemoney"
				+" from "+tab.get("budgetItemList", "RunInfo")+" ilist"
				+" join(select id,name,nd from "+tab.get("BudgetType", "RunInfo")+") budtype on budtype.id=ilist.typeid"
				+" join(select itemid,budgetMoney,fromtype from "+tab.get("BudgetItemTotal", "RunInfo")+" where "+Constants.len+"(itemid)<10) itotal on itotal.itemid=ilist.id"
				+" left join(select itemid,sum(money) as bxkmoney from "+tab.get("BudgetItemMoney", "RunInfo")+" where "+Constants.len+"(itemid)<10  group by itemid) bxd on bxd.itemid=ilist.id"
				+" left join(select itemid,sum(jkmoney) as jkmoney from "+tab.get("BudgetItemJKDMoney", "RunInfo")+" where "+Constants.len+"(itemid)<10  group by itemid) jkd on jkd.itemid=ilist.id"
				+" left join(select itemid,sum(moneyval) as hkmoney from "+tab.get("BudgetJKDBXD", "RunInfo")+" where "+Constants.len+"(itemid)<10  group by itemid) jkdbxd on jkdbxd.itemid=ilist.id"
				+" where budtype.nd='"+ndstr+"'"
				+((deptid>0)?" and ilist.deptid="+deptid:"") 
				+" and itotal.fromtype<>'"+caizhengbokuan+"'"
				+" group by ilist.deptid";
				// Second pass over every other source, stored with suffix 2.
				values=op.queryRowAndCol(sql);
				if(values!=null){
					for(int i=0;i<values.length;i++){
						String buddept=values[i][0];//第一列部门id
						String mxmoney=values[i][1];//第二列为明细金额
						String zcmoney=values[i][2];//第三列为支出金额money
						hash.set(buddept+"_mxmoney2", mxmoney);
						hash.set(buddept+"_zcmoney2", zcmoney);
						deptids=(deptids==null)?buddept:(deptids+","+buddept);
					}
				}
				values=null;
				// Without any department the method returns null.
				if(deptids!=null){
				// 找出关联部门信息
				sql="select id,name,hierarchy,tabindex,'','','','' from "+tab.get("deptInfo", "RunAdmin")+" where id in("+deptids+") order by tabindex";
				// Eight columns are selected so the trailing placeholders can be overwritten with
				// amounts after sorting.
				values=op.queryRowAndCol(sql);
				if(values!=null){
					//--------按部门给定的tabindex排序
					Arrays.sort(values, new Comparator(){
						/**
						 * 按照哈希表中的部门排序，必要时把新部门加入哈希表
						 */
						private MyHash hierarchyIndex = new MyHash();
						// Orders departments by tabindex. A department with a longer hierarchy
						// code is compared by the tabindex already recorded for its prefix of the
						// other's length, which keeps it next to its ancestor; an unseen prefix
						// (0) makes the pair compare equal. Example: "01" tabindex 1 vs "0102"
						// tabindex 5 gives 1-1 = 0; "02" tabindex 2 vs "0102" gives 2-1 = 1.
						// Results depend on which pairs were compared earlier.
						public int compare(Object o1, Object o2) {
							String[] dept1=(String[])o1;
							String[] dept2=(String[])o2;
							// get dept1 hierarchy
							String d_hier1 = IncString.formatNull(dept1[2]);
							int tabindex1 = IncString.formatNull(dept1[3], 0);
							// get dept2 hierarchy
							String d_hier2 = IncString.formatNull(dept2[2]);
							int tabindex2 = IncString.formatNull(dept2[3], 0);
							hierarchyIndex.set(d_hier1, String.valueOf(tabindex1));
							hierarchyIndex.set(d_hier2, String.valueOf(tabindex2));
							int n = 0;
							int len1 = d_hier1.length();
							int len2 = d_hier2.length();
							if (len1 != len2) {
								if (len1 < len2) {
									tabindex2 = hierarchyIndex.get(d_hier2.substring(0, len1), 0);
								} else {
									tabindex1 = hierarchyIndex.get(d_hier1.substring(0, len2), 0);
								}
								if (tabindex2 == 0 || tabindex1 == 0) {
									tabindex1 = tabindex2;
								}
							}
							n = tabindex1 - tabindex2;
							return n;	
						}
					});
					// After sorting, the hierarchy and tabindex columns are replaced, so each row
					// becomes id, name, "0", budget and used for "财政拨款", "0", then budget and used
					// for the other sources.
					for(int i=0;i<values.length;i++){
						String _deptid=values[i][0];
						values[i][2]="0";
						values[i][3]=hash.get(_deptid+"_mxmoney1");//明细 预算内
						values[i][4]=hash.get(_deptid+"_zcmoney1");//支出 预算内
						values[i][5]="0";
						values[i][6]=hash.get(_deptid+"_mxmoney2");//明细 非预算内
						values[i][7]=hash.get(_deptid+"_zcmoney2");//支出 非预算内
						}
					}
				}
		return values;
	}
	
	
	/**取指定项目指定预算详情的剩余可报销金额
	 * 参数1:项目id
	 * 参数2:预算详情id
	 * 参数3:数据库连接池
	 * */
	public static String getItemchildRemains(int itemid, int itemchildid, Object pool){
		return String.valueOf(getItemchildRemainsUseDouble(itemid,itemchildid,pool));
	}
	
	/**取指定项目总金额(返回系统实际拥有的预算金额，非欠账金额)
	 * 参数1：项目id
	 * 参数2:数据库操作类
	 * */
	public static double getXMYE(int itemid, BaseDataOP op) {
		// -1 selects the whole-project branch of getXMYE, with no reimbursement excluded.
		return getXMYE(itemid, -1, -1,op);
	}
	
	/**取指定项目预算详情的总金额
	 * 参数1：项目id
	 * 参数2：项目预算详情id
	 * 参数3:报销单id
	 * 参数4:数据库操作类
	 * */
	public static double getXMYE(int itemid, int itemchildid, int bxdid,BaseDataOP op) {
		String sql = null;
		double yeval = 0;
		// A negative detail id means the whole project: all totals minus all reimbursements minus
		// all net loans/10000.
		if (itemchildid < 0) {
			sql = "select (xmmoney-"+isNull+"(bxdmoney,0)-("+isNull+"(jkmoney,0)/10000-"+isNull+"(hymoney,0)/10000)) as val"
					+ " from(" + " select" 
					+ " (select sum(budgetMoney) from "+tab.get("BudgetItemTotal", "RunInfo")+" where itemid='" + itemid+ "') as xmmoney"
					+ " ,(select sum(money) from "+tab.get("BUDGETITEMMONEY", "RunInfo")+" where itemid='" + itemid + "') as bxdmoney"
					+ " ,(select sum(jkmoney) from "+tab.get("BudgetItemJKDMoney", "RunInfo")+" where itemid='"+itemid + "') as jkmoney"
					+ " ,(select sum(moneyval) from "+tab.get("BudgetJKDBXD", "RunInfo")+" where itemid=" + itemid + ") as hymoney"
					+ (ConfigInfo.currentDBType == 1 ? " from dual" : "")+ " ) budgettemp";
			yeval=IncString.formatDouble(op.querySingleData(sql));
		}else {
			double jhbudgetMoney=0;
			//首先，判断是否存在预算详情，若存在，则取预算详情的金额，若不存在则取预算剩余的
			if(itemchildid>0){
				// Reads the detail's budget; a missing row or a non-positive budget sends the call
				// to the pool branch below.
				sql="select budgetMoney from "+tab.get("budgetItemJHList", "RunInfo")+" where id='"+itemchildid+"'";
				jhbudgetMoney=IncString.formatDouble(op.querySingleData(sql));
			}
			if(jhbudgetMoney>0){
				// Fixed detail: its budget minus its reimbursements minus its net loans/10000.
				// Repayments belonging to bxdid are left out, so a reimbursement being edited does
				// not count its own repayments. Example: budget 5, reimbursed 1, loans 15000 and
				// repaid 5000 give 5-1-(1.5-0.5) = 3.
				sql="select ("+jhbudgetMoney+"-"+isNull+"(bxdmoney,0)-("+isNull+"(jkmoney,0)/10000-"+isNull+"(hymoney,0)/10000))as val"
					+ " from(" + " select"
					+ " (select sum(money) from "+tab.get("BUDGETITEMMONEY", "RunInfo")+" where itemid='" + itemid+ "' and itemchildid='"+itemchildid+"') as bxdmoney"
					+ " ,(select sum(jkmoney) from "+tab.get("BudgetItemJKDMoney", "RunInfo")+" where itemid='"+ itemid + "' and itemchildid='"+itemchildid+"') as jkmoney"
					+ " ,(select sum(moneyval) "
					+" from "+tab.get("BudgetJKDBXD", "RunInfo")+" where itemid=" + itemid + " and itemchildid='"+itemchildid+"' "+((bxdid>0)?(" and bxdid<>"+bxdid):"")+") as hymoney"
					+ (ConfigInfo.currentDBType == 1 ? " from dual" : "")+ " ) budgettemp";
				yeval=IncString.formatDouble(op.querySingleData(sql));
			}else{
				// Id 0 or an auto-allocated detail gives the unallocated pool, as in
				// getItemRemainsMoney, again leaving out the repayments of bxdid.
				sql="select (xmmoney-"+isNull+"(xmitemys,0)-"+isNull+"(bxdmoney,0)-("+isNull+"(jkmoney,0)/10000-"+isNull+"(hymoney,0)/10000))as val"
					+ " from(" + " select"
					+ " (select sum(budgetMoney) from "+tab.get("BudgetItemTotal", "RunInfo")+" where itemid='" + itemid + "') as xmmoney"
					+" ,(select sum(budgetMoney) from "+tab.get("budgetItemJHList", "RunInfo")+" where itemid='"+itemid+"' and budgetMoney>0) as xmitemys"
					+ " ,(select sum(money) from "+tab.get("BUDGETITEMMONEY", "RunInfo")+" where itemid='" + itemid + "' and itemchildid in(select id from budgetItemJHList where itemid='"+itemid+"' and budgetmoney<=0)" + " ) as bxdmoney "
					+ " ,(select sum(jkmoney) from "+tab.get("BudgetItemJKDMoney", "RunInfo")+" where itemid='"+ itemid + "' and itemchildid <=0" + " ) as jkmoney"
					+ " ,(select sum(moneyval) "
					+" from "+tab.get("BudgetJKDBXD", "RunInfo")+" where itemid=" + itemid + " and jkdid in(select id from BudgetItemJKDMoney where itemid='"+itemid+"' and itemchildid<=0)"+((bxdid>0)?(" and bxdid<>"+bxdid):"")+") as hymoney"
					+ (ConfigInfo.currentDBType == 1 ? " from dual" : "")+ " ) budgettemp";
				yeval=IncString.formatDouble(op.querySingleData(sql));
			}
		}
		DecimalFormat df = new DecimalFormat("0.000000");
		return IncString.formatDouble(df.format(yeval));
	}

	
	/**项目内支出项间预算转结
	 * 参数1：项目id
	 * 参数2:转出支出项id
	 * 参数3:转入支出项id
	 * 参数4:转出金额
	 * 参数5:登陆用户
	 * 参数6:数据库操作类
	 * */
	public static void xmJHMoneyjz(int itemId, int sourceJhId,int targetJhId, double moneyval,
			int userid, BaseDataOP op) throws Exception {
		if(itemId<=0){
			throw new Exception("没有选择要操作的项目！");
		}
		if(sourceJhId==targetJhId){
			throw new Exception("不能对同一支出项执行金额转结操作！");
		}
		if(moneyval<=0){
			throw new Exception("转出金额为0操作失败！");
		}
		// Source balance in budget scale; for a source id of 0 or less this is the project pool.
		double money1=getXMYE(itemId,sourceJhId,-1,op);//取已用剩余金额
		// The amount arrives in loan scale and is divided by 10000 before the comparison. Example:
		// 25000 becomes 2.5.
		moneyval = moneyval/ 10000 ;
		if(moneyval>money1){
			throw new Exception("转出金额超出剩余金额操作失败！");
		}
		String budgetItemJhList = tab.get("BUDGETITEMJHLIST", "RunInfo");
		Trans trans=new Trans(op.getCurPool());
		trans.begin();
		//更新预算详情余额
		if(sourceJhId>0){
			// A side with id 0 or less gets no update, so a transfer from the pool only raises the
			// target and a transfer to the pool only lowers the source.
			trans.addStmt("update "+budgetItemJhList+" set BUDGETMONEY=BUDGETMONEY-"+moneyval+" WHERE (ID='"+sourceJhId+"')");
		}
		if(targetJhId>0){
			trans.addStmt("update "+budgetItemJhList+" set BUDGETMONEY=BUDGETMONEY+"+moneyval+" WHERE (ID='"+targetJhId+"')");
		}
		trans.ExecTrans();
		String msg=trans.end();
		if(!msg.equals("success")){
			throw new Exception("项目间金额转结操作失败！"+msg);
		}
	}	
	
	
	/**项目间总金额预算转结
	 * 参数1：项目id
	 * 参数2:目标项目id
	 * 参数3:转出金额
	 * 参数4;转出描述
	 * 参数5:登陆用户
	 * 参数6:数据库操作类
	 * 参数7:Hash表
	 * */
	public static void xmMoneyjz(int sourceItem,int targetItem, double moneyval,String xmzhuanchudesc,
			int userid, BaseDataOP op,MyHash hash) throws Exception {
		if(sourceItem<=0||targetItem<=0){
			throw new Exception("没有选择要操作的项目！");
		}
		if(sourceItem==targetItem){
			throw new Exception("不能对同一项目执行金额转结操作！");
		}
		if(moneyval<=0){
			throw new Exception("转出金额为0操作失败！");
		}
		
		// Detail id 0 makes getXMYE return the unallocated pool, so only money not given to fixed
		// details can move.
		double money1=getXMYE(sourceItem,0,-1,op);//取已用剩余金额
		moneyval = moneyval / 10000 ;
		if(moneyval>money1){
			throw new Exception("转出金额超出剩余金额操作失败！");
		}
		String budgetItemTotal = tab.get("BUDGETITEMTOTAL", "RunInfo");
		String budgetItemList = tab.get("BUDGETITEMLIST", "RunInfo");
		
		
		TableIndex inop = new TableIndex(op.getCurPool());
		// Two log ids are reserved. When the first is 1 or less, the counter is set to "2" through
		// sysInfo and id 1 is used.
		int logId1=inop.getMaxID("BudgetMoneyModifyLog");
		if(logId1<=1){
			inop.sysInfo("BudgetMoneyModifyLog", "2");
			logId1=1;
		}
		int logId2=inop.getMaxID("BudgetMoneyModifyLog");
		
		String currTime=Md5.date("yyyy-MM-dd HH:mm:ss");
		Trans trans=new Trans(op.getCurPool());
		trans.begin();
		//插入日志数据
		trans.addStmt("insert into "+tab.get("BudgetMoneyModifyLog", "RunInfo")+"(xmid,parentid,sysid,id,modyfyType,beformoneyval,moneyval,descstr,userid,modifydate,by1)"
		+"select itemId,id,1,"+logId1+",2,BUDGETMONEY*10000,"+(moneyval*10000)+",'"+sqlStr(xmzhuanchudesc)+"',"+userid+",'"+currTime+"','"+targetItem+"'"
			+" from "+budgetItemTotal+" WHERE (ITEMID='"+sourceItem+"')");
		// The source log gets type 2 and the target log type 1, which getXMTJInfo reads as
		// subtraction and addition. Before-values and amount are stored ×10000, and by1 names the
		// other project. These inserts are queued before the updates, so run in order they read
		// BUDGETMONEY before the change.
		trans.addStmt("insert into "+tab.get("BudgetMoneyModifyLog", "RunInfo")+"(xmid,parentid,sysid,id,modyfyType,beformoneyval,moneyval,descstr,userid,modifydate,by1)"
				+"select itemId,id,1,"+logId2+",1,BUDGETMONEY*10000,"+(moneyval*10000)+",'"+sqlStr(xmzhuanchudesc)+"',"+userid+",'"+currTime+"','"+sourceItem+"'"
				+" from "+budgetItemTotal+" WHERE (ITEMID='"+targetItem+"')");
		//更新预算总余额
		//基础扣款
		trans.addStmt("update "+budgetItemTotal+" set BUDGETMONEY=BUDGETMONEY-"+moneyval+" WHERE (ITEMID='"+sourceItem+"')");
		// The same amount leaves the source's total and list rows and reaches the target's.
		trans.addStmt("update "+budgetItemList+" set BUDGETMONEY=BUDGETMONEY-"+moneyval+" WHERE (ID='"+sourceItem+"')");
		//目标添加
		trans.addStmt("update "+budgetItemTotal+" set BUDGETMONEY=BUDGETMONEY+"+moneyval+" WHERE (ITEMID='"+targetItem+"')");
		trans.addStmt("update "+budgetItemList+" set BUDGETMONEY=BUDGETMONEY+"+moneyval+" WHERE (ID='"+targetItem+"')");
		trans.ExecTrans();
		String msg=trans.end();
		if(!msg.equals("success")){
			throw new Exception("项目间金额转结操作失败！"+msg);
		}
		
	}	
	
	/**借款单列表
	 * 参数1: 起始记录数
	 * 参数2:页数量限定
	 * 参数3:项目id
	 * 参数4:支出项id
	 * 参数5:数据库操作类
	 * */
	public static String[][] getBudgetJKDList(int offset, int pagesize, int itemid, int itemchildid, BaseDataOP op, int type, String tsql) {
		return getBudgetJKDList(offset, pagesize, itemid, itemchildid,-1, op,type,tsql);
	}

	/**借款单列表
	 * 参数1: 起始记录数
	 * 参数2:页数量限定
	 * 参数3:项目id
	 * 参数4:支出项id
	 * 参数5:报销单id
	 * 参数6:数据库操作类
	 * */
	public static String[][] getBudgetJKDList(int offset, int pagesize, int itemid, int itemchildid,int bxdid, BaseDataOP op, int type, String tsql) {
		String fields="jkd.id,jkd.itemid,jkd.itemchildid,jkd.biaoti,jkd.jkmoney,jkd.flag,jkd.typeid,jkd.jkruser,jkd.jkrdept,jkd.gydate,u.name,jkd.adddate,jkd_bxd.hksum";
		// Repayments are summed per loan, leaving out those of reimbursement bxdid.
		String tables=tab.get("BudgetItemJKDMoney", "RunInfo")+" jkd"
		+" join(select id,name from "+tab.get("UserInfo", "RunAdmin")+") u on u.id=jkd.jkruser"
		+" left join("
		+" SELECT jkdid,sum(moneyval) as hksum"
		+" FROM "+tab.get("BudgetJKDBXD", "RunInfo")+((bxdid>0)?" where bxdid<>"+bxdid:"")
		+" group by jkdid"
		+" ) jkd_bxd on jkd_bxd.jkdid=jkd.id";
		String wheresql=" where jkd.itemid='"+itemid+"'";
		// A positive detail id lists the loans of that detail; otherwise only project-level loans
		// (itemchildid<=0) are listed.
		if(itemchildid>0){
			wheresql+=" and itemchildid="+itemchildid+"";
		}else{
			wheresql+=" and itemchildid<=0";
		}
		// tsql is appended as given, so it must start with " and".
		if(tsql!=null){
			wheresql+=tsql;
		}
		// type 2 keeps only loans not yet fully repaid.
		if(type==2){
			wheresql+=" and (jkd.jkmoney-"+isNull+"(jkd_bxd.hksum,0))>0";
		}
		String orderby="";
		// The query is paged by pagesize and offset, keyed on jkd.id.
		return op.queryRowAndCol(pagesize, offset, fields, "jkd.id", tables, wheresql, orderby);
	}
	
	/**按项目id获得项目默认预算详情列表
	 * 参数1：项目id
	 * 参数2：类别
	 * 参数3:数据库操作类
	 * */
	public static String[][] getMoneyJHArray(int itemid, int type, BaseDataOP op){
		// type 1 returns auto-allocated details (budget ≤0), type 2 fixed ones, and any other
		// value all details.
		String sql="SELECT id,name,budgetmoney FROM "+tab.get("BUDGETITEMJHLIST", "RunInfo")+" where itemid='"+itemid+"'"
			+((type==1)?" and budgetmoney<=0":(type==2?" and budgetmoney>0":""))
			+"";
		return op.queryRowAndCol(sql);
	}
	
	/**设置借款单和报销单信息
	 * 参数1:报销单id
	 * 参数2:借款单id数组
	 * 参数3:数据库操作类
	 * */
	public static void setJKDBXDInfo(int bxdid, String[] jkdids, DataAdmin jkdbxdop) throws Exception {
		// Existing links for this reimbursement are deleted first, so repeated calls rebuild them
		// instead of adding more.
		jkdbxdop.ExecSql("delete from "+tab.get("BudgetJKDBXD", "RunInfo")+" where bxdid="+bxdid);
		if(jkdids!=null){
			int len=jkdids.length;
			if(len>0){
				String ids=null;
				for(int i=0;i<len;i++){
					if(i==0){
						ids=String.valueOf(IncString.formatInt(jkdids[i]));
					}else{
						ids=ids+","+IncString.formatInt(jkdids[i]);
					}
				}
				if(len==1){
					ids="="+ids;
				}else{
					ids="in("+ids+")";
				}
				//如果报销金额大于0,并已借款单相关的还款金额小于借款金额，则把对应的还款金额添加到表 BudgetJKDBXD 中
				String sql="select jkd.id,jkd.jkmoney,jkdbxd.hkmoney,(jkd.jkmoney-"+isNull+"(jkdbxd.hkmoney,0)) as symoney,jkd.typeid"
					+" from "+tab.get("BudgetItemJKDMoney", "RunInfo")+" jkd"
					+" left join(select jkdid,sum(moneyval) as hkmoney from "+tab.get("BudgetJKDBXD", "RunInfo")+" group by jkdid) jkdbxd on jkdbxd.jkdid=jkd.id"
					+" where jkd.id "+ids+" order by jkd.typeid desc,symoney";
				// Loans are ordered by typeid descending, then by remaining balance ascending, and
				// are used up in that order. The remaining balance is the loan minus all
				// repayments left after the delete above.
				String[][] vals=jkdbxdop.queryRowAndCol(sql);
				if(vals!=null){
					int _len=vals.length;
					MyHash hash=BudgetOP.getBudgetObjInfo("BUDGETITEMMONEY", bxdid, jkdbxdop);
					int itemchildid=hash.get("itemchildid",0);
					MyHash JHHash=BudgetOP.getBudgetObjInfo("budgetItemJHList", itemchildid, jkdbxdop);
			        int baoxiaotype = BudgetOP.getBaoXiaoType(itemchildid,jkdbxdop);
					double jhbudgetMoney=IncString.formatDouble(JHHash.get("budgetmoney"));
					//获取报销金额
					double bxmoney=0;
					// Reimbursement amount in loan scale. For reimbursement type 5 whose first
					// line is marked "个税代缴", it is the sum of zcmoney on the lines after the
					// first. Otherwise, or when that sum is 0 or less, it is money×10000.
					if(baoxiaotype==5){
						//个税代缴时，报销金额取支出明细中除第一行外各行金额之和
		    			String moneylist=hash.getIgnoreCase("moneylist");
		    			List itemList=BudgetOP.getZhichuList(moneylist);
		    			int itemLen=(itemList==null)?0:itemList.size();
		    			if(itemLen>0){
		    				//获取第一行信息
		    				MyHash temphash=(MyHash)itemList.get(0);
		    				//查看是否个税代缴
		    				String shuijin=temphash.get("shuijin");
		    				if(shuijin.equals("个税代缴")){
		    					//循环所有非第一行的真实金额.
		    					double _moneysum=0;
		    					for(int i=1;i<itemLen; i++) {
		    						temphash=(MyHash)itemList.get(i);
		    						_moneysum+=IncString.formatDouble(temphash.getIgnoreCase("zcmoney"));
		    		        	}
		    					bxmoney=_moneysum;
		    				}
		    			}
					}
					if(bxmoney<=0){
						bxmoney=IncString.formatDouble(hash.get("money"))*10000;
					}
					// Greedy allocation: each loan takes the smaller of the rest and its remaining
					// balance until the amount runs out. Example: amount 30000 with loans
					// remaining 20000 and 15000 gives repayments of 20000 and 10000.
					for(int i=0;i<_len;i++){
						int jkdid=IncString.formatInt(vals[i][0]);
						double jkdmoney=IncString.formatDouble(vals[i][1]);
						double hkmoney=IncString.formatDouble(vals[i][2]);
						double symoney=IncString.formatDouble(vals[i][3]);
						int typeid=IncString.formatInt(vals[i][4]);
						if(bxmoney>0&&symoney>0){
							double currhkmoney=0;
							if(bxmoney>symoney){
								currhkmoney=symoney;
								bxmoney=bxmoney-currhkmoney;
							}else{
								currhkmoney=bxmoney;
								bxmoney=0;
							}
							MyList bxvals=new MyList();
							bxvals.set("F_itemid", hash.get("itemid"));
							bxvals.set("F_itemchildid", hash.get("itemchildid"));
							bxvals.set("F_jkdid", String.valueOf(jkdid));
							bxvals.set("F_bxdid", String.valueOf(bxdid));
							bxvals.set("F_moneyval", String.valueOf(currhkmoney));
							bxvals.set("F_gydate", hash.get("zhifudate"));
							jkdbxdop.insert(bxvals);
							//类型为2的借款单还有余额时，把余额作为虚拟还款记录补齐
							if(typeid==2&&(symoney-currhkmoney)>0){
								// A type-2 loan not fully covered gets a second row for its
								// leftover, marked by4=1, and the loop stops there. Example:
								// remaining 15000 with 10000 applied adds a 5000 row.
								// getBXDJKDHKList leaves such rows out.
								MyList bxvals2=new MyList();
								bxvals2.set("F_itemid", hash.get("itemid"));
								bxvals2.set("F_itemchildid", hash.get("itemchildid"));
								bxvals2.set("F_jkdid", String.valueOf(jkdid));
								bxvals2.set("F_bxdid", String.valueOf(bxdid));
								bxvals2.set("F_moneyval", String.valueOf(symoney-currhkmoney));
								bxvals2.set("F_gydate", hash.get("zhifudate"));
								bxvals2.set("F_by4", "1");//虚拟添加 计算明细
								jkdbxdop.insert(bxvals2);
								break;
							}
						}
					}
				}
			}
		}
	}
	/**计算借款单人民币剩余金额
	 * 参数1：借款单id数组
	 * 参数2:报销单id
	 * 参数3:数据库操作类
	 * */
	public static double getJKDSBalanceVal(String[] jkdids,int bxdid, BaseDataOP op) {
		if(jkdids!=null){
			int len=jkdids.length;
			if(len>0){
				String ids=null;
				for(int i=0;i<len;i++){
					if(i==0){
						ids=String.valueOf(IncString.formatInt(jkdids[i]));
					}else{
						ids=ids+","+IncString.formatInt(jkdids[i]);
					}
				}
				if(len==1){
					ids="="+ids;
				}else{
					ids="in("+ids+")";
				}
				// Outstanding amount of the chosen loans in budget scale: (loans − repayments
				// excluding those of bxdid)/10000. A null or empty id array gives 0.
				String sql="select (jkmoney-hymoney)as val from( select (select "+isNull+"(sum(jkmoney),0)/10000 from "+tab.get("BudgetItemJKDMoney", "RunInfo")+" where id "
		            +ids+") as jkmoney ,(select "+isNull+"(sum(moneyval),0)/10000  from "+tab.get("BudgetJKDBXD", "RunInfo")+" where jkdid "+ids+" "+((bxdid>0)?(" and bxdid<>"+bxdid):"")+") as hymoney"
		            +(ConfigInfo.currentDBType == 1 ? " from dual" : "")+ " ) budgettemp";
				return IncString.formatDouble(op.querySingleData(sql)) ;
			}
		}
		return 0;
	}
	
	/**获得项目借款单还款的人民币金额
	 * 参数1：项目id
	 * 参数2:支出项id
	 * 参数3：借款单id
	 * 参数4:连接池
	 * */
	public static double getJKDHKMoney(int itemid,int childitemid,int jkdid, BaseDataOP op){
		// A positive detail id filters on that detail, otherwise on project-level repayments; a
		// jkdid of 0 or less sums over all loans.
		String sql="SELECT sum(jkd_bxd.moneyval)/10000 as hksum FROM "+tab.get("BudgetJKDBXD", "RunInfo")+" jkd_bxd"
			+" where jkd_bxd.itemid="+itemid+" and jkd_bxd.itemchildid"+((childitemid>0)?("="+childitemid):"<=0")
			+((jkdid>0)?(" and jkd_bxd.jkdid="+jkdid+""):"")+"";
		return IncString.formatDouble(op.querySingleData(sql));
	}
	
	/**获取报销单涉及的借款单还款列表
	 * 参数1：报销单id
	 * 参数2:连接池
	 * */
	public static String[][] getBXDJKDHKList(int bxdid, BaseDataOP op){
		// One row per real repayment of this reimbursement (virtual by4=1 rows excluded): loan id,
		// title, loan amount, this repayment, repayments from other reimbursements and loan type.
		String sql="select jkd.id,jkd.biaoti,jkd.jkmoney,jkdbxd1.hkmoney,jkdbxd2.hksummoney,jkd.typeid"
			+" from BudgetItemJKDMoney jkd"
			+" join(select jkdid,bxdid,moneyval as hkmoney,gydate from BudgetJKDBXD where (by4 is null or by4<>1)) jkdbxd1 on jkdbxd1.jkdid=jkd.id"
			+" left join(select jkdid,sum(moneyval) as hksummoney from BudgetJKDBXD where bxdid<>"+bxdid+" group by jkdid) jkdbxd2 on jkdbxd2.jkdid=jkd.id"
			+" where jkdbxd1.bxdid="+bxdid;
		return op.queryRowAndCol(sql);
	}
	/**获取借款单涉及的 还款单列表
	 * 参数1：借款单id
	 * 参数2:连接池
	 * */
	public static String[][] getJKDHKList(int jkdid, BaseDataOP op){
		// Lists every link row of the loan, including virtual ones, which by4 marks.
		String sql="SELECT jkd_bxd.bxdid,jkd_bxd.moneyval,jkd_bxd.gydate,jkd_bxd.descstr,jkd_bxd.by4 FROM "+tab.get("BudgetJKDBXD", "RunInfo")+" jkd_bxd"
			+" where jkd_bxd.jkdid="+jkdid+"";
		return op.queryRowAndCol(sql);
	}
	/**取指定项目指定预算详情的剩余可报销金额
	 * 参数1:项目id
	 * 参数2:预算详情id
	 * 参数3:连接池
	 * */
	public static double getItemchildRemainsUseDouble(int itemid, int itemchildid, Object pool) {
		//剩余可用报销金额
		String sql = "select sum(money) from "+tab.get("BudgetItemMoney", "RunInfo")+" where itemid='"+ itemid + "'"
		+ " and itemchildid='" + itemchildid + "'";
		// Detail budget minus all its reimbursements, scaled as in getItemRemainsUseDouble; loans
		// are not counted. A detail without a positive budget gives 0 or less.
		String val = (new BaseDataOP(pool)).querySingleData(sql);
		//原本预算的金额
		String itemJhMoney = getItemChildJHMoney(itemid+"",itemchildid+"",pool);
		double Remains = 0;
		try {
			val = BudgetConfig.eraseZeroNoUse(val,false);
			double dou=IncString.formatDouble(val, 0.0) * BudgetConfig.extendparm;
			double sum=IncString.formatDouble(itemJhMoney, 0.0)* BudgetConfig.extendparm;
			Remains = (sum- dou)/BudgetConfig.extendparm;
		} catch (Exception e) {
			Remains = 0;
		}
		return Remains;
	}
	
	/**取单张报销单或借款单的金额
	 * 参数1:项目id
	 * 参数2:支出项id
	 * 参数3:申请单id
	 * 参数4:数据库操作类
	 * 参数5：报销还是借款1-报销2-借款
	 * */
	public static double getSingleApplyMoney(int itemid, int itemchildid, int applyid, BaseDataOP op, int type) {
		String sql=null;
		if(type==1){
			// Type 1 returns the reimbursement as stored. Type 2 returns the loan divided by 10000
			// and rounded to six places. Any other type gives 0.
			sql="select money from "+tab.get("BudgetItemMoney", "RunInfo")+" where itemid='"+ itemid + "'"
			+ " and itemchildid='" + itemchildid + "'"
			+" and id="+applyid;
			return IncString.formatDouble(op.querySingleData(sql));
		}else if(type==2){
			sql="select jkmoney from "+tab.get("BudgetItemJKDMoney", "RunInfo")+" where itemid='"+ itemid + "'"
			+ " and itemchildid='" + itemchildid + "'"
			+" and id="+applyid;
			return IncString.formatDouble(new DecimalFormat("###0.000000").format(IncString.formatDouble(op.querySingleData(sql))/10000));
		}
		return 0;
	}
	
	
	/**报销单额度检查
	 * 参数1：项目id
	 * 参数2:支出项id
	 * 参数3:申请单id
	 * 参数4:报销金额
	 * 参数5:数据库操作
	 * 参数6:报销还是借款1-报销2-借款
	 * */
	public static void saveApplyCheck(int itemid, int itemchildid, int applyid, String money,BaseDataOP op,int type) throws Exception  {
		saveApplyCheck(itemid,itemchildid,applyid,money,op,type,null);
	}
	
	/**报销单额度检查
	 * 参数1：项目id
	 * 参数2:支出项id
	 * 参数3:申请单id
	 * 参数4:报销金额
	 * 参数5:数据库操作
	 * 参数6：报销还是借款1-报销2-借款
	 * 参数7:使用的借款单id
	 * */
	public static void saveApplyCheck(int itemid, int itemchildid, int applyid, String money,BaseDataOP op,int type,String[] jkdids) throws Exception  {
		// The limit for an application is built from three parts: the getXMYE balance without the
		// repayments tied to applyid, plus the application's own stored amount (already counted as
		// spent), plus the outstanding amount of the chosen loans. Example: balance 2.0, own
		// amount 0.5 and loans 1.0 give 3.5; "3.6" throws.
		double yuer = getXMYE(itemid, itemchildid, applyid,op);
		//判断是否存在报销id，若存在,则将返回结果加上本次报销的金额
		if(applyid>0){
			yuer+=getSingleApplyMoney(itemid,itemchildid,applyid,op,type);
		}
		//加上还款单金额
		if(jkdids!=null&&jkdids.length>0){
			yuer+=getJKDSBalanceVal(jkdids,applyid,op);
		}
		yuer=IncString.formatDouble(new DecimalFormat("###0.000000").format(yuer));
		// money is parsed with a default of 0; an amount equal to the limit passes.
		double syval=IncString.formatDouble(money,0.0)-yuer;
		if(syval > 0){
			throw new Exception("您输入的金额过大(" + money + ">" + yuer + ")，保存数据失败! ");
		}
	}

	/**更新项目相关的总额度和项目预算主单
	 * 参数1：随机字符串
	 * 参数2:连接池
	 * */
	public static void updateItem(String radomStr,Object pool){
		BaseDataOP op=new BaseDataOP(pool);
		// Finds the project whose by1 holds the temporary string, then moves total and detail rows
		// saved under that string to the real id. Nothing changes when no such project exists or
		// its id is not positive.
		String itemid=op.querySingleData("select id from "+tab.get("budgetItemList", "RunInfo")+" where by1='"+sqlStr(radomStr)+"'");
		if(!(itemid==null||IncString.formatInt(itemid)<=0)){
			String sql=null;
			String[] tabArr={"BudgetItemTotal","budgetItemJHList"};
			for(int i=0;i<tabArr.length;i++){
				sql="update "+tab.get(tabArr[i], "RunInfo")+" set itemid='"+sqlStr(itemid)+"' where itemid='"+sqlStr(radomStr)+"'";
				op.ExecSql(sql);
			}
		}
	}
	
	/**判断当前预算是否有支出项预算明细
	 * 参数1：项目id
	 * 参数2:连接池
	 * */
	public static boolean isSetDetail(int itemID,Object pool){
		// true as soon as the project has at least one detail row.
		String sql="select count(id) from "+tab.get("budgetItemJHList", "RunInfo")+" where itemid='"+itemID+"'";
		int num = IncString.formatNull((new BaseDataOP(pool)).querySingleData(sql),0);
		if (num > 0) {
			return true;
		}
		return false;
	}
	
	
	/**判断当前预算是否有项目支出项报销单
	 * 参数1：项目id
	 * 参数2：连接池
	 * */
	public static boolean isHaveApply(int itemID,Object pool){
		// Counts only reimbursements on details that belong to this project.
		String sql="select count(id) from "+tab.get("BudgetItemMoney", "RunInfo")+" where itemid='"+itemID+"'"
		+" and itemchildid in(select id from "+tab.get("budgetItemJHList", "RunInfo")+" where itemid='"+itemID+"')";
		int num = IncString.formatNull((new BaseDataOP(pool)).querySingleData(sql),0);
		if (num > 0) {
			return true;
		}
		return false;
	}
	
	/**抹去尾部无用字符和0*/
	public static String eraseZeroNoUse(String dataStr, boolean isDisplayDW) {
		// Null input returns "" without the unit.
		if (dataStr == null)
			return "";
		int pos = dataStr.indexOf(".");
		if (pos >= 0) {
			String tempS = dataStr.substring(pos + 1);
			int k = 0;
			// Cuts the fraction at the first position from which the rest parses as zero. Example:
			// for "12.500", suffix "500" is nonzero and "00" is zero, so k=1 and the result is
			// "12.5"; "12.000" stops at k=0 and becomes "12".
			for (; k < tempS.length(); k++) {
				String temp2 = tempS.substring(k);
				int num = IncString.formatInt(temp2);
				if (!(num != 0)) {
					break;
				}
			}
			if (k == 0) {
				dataStr = dataStr.substring(0, pos);
			} else {
				dataStr = dataStr.substring(0, pos + k + 1);
			}
		}
		if (isDisplayDW) {
			dataStr = dataStr + "万";
		}
		return dataStr;
	}

	/**将字符串值中的单引号转义，用于SQL字符串常量*/
	private static String sqlStr(String value) {
		// Doubles single quotes so the value stays inside a quoted literal; null stays null and
		// concatenates as the text null.
		return (value == null) ? null : value.replace("'", "''");
	}

	/**将逗号分隔的id列表转换为整数列表*/
	private static String intList(String ids) {
		// Each part is trimmed and parsed by formatInt. Example: " 3, 5" becomes "3,5".
		String[] parts = ids.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(IncString.formatInt(parts[i].trim()));
		}
		return sb.toString();
	}

	/**
	 * Runs the department summary for a fixed year over all departments (-1), using a BaseDataOP
	 * built from a null pool, and discards the result.
	 */
	public static void main(String[] args) throws Exception{
		BudgetConfig.getDepttjInfo(new BaseDataOP(null),"2009",-1);
	}
}
