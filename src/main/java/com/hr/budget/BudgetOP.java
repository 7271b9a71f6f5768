/*
 * Static helpers for budget records: they build SQL over tables named through tab.get, run it
 * through a BaseDataOP, and return hashes or string tables. They also spell amounts in Chinese
 * capital digits, parse expenditure XML lists and build the navigation tree XML. getLeftTreeXml
 * drives the main path: it reads the distinct nd values with getXMnd, then calls
 * getBudgetTypeforFromType or getBudgetDeptforFromType for each one, and the department variant
 * orders its rows with deptSortKey. Text filters pass through escapeSql or idList before being
 * concatenated into SQL, and tree labels pass through escapeXml. The only shared state is the
 * static column definitions, which createTabs and getModifyMoneyLog use to create missing tables.
 */
package com.hr.budget;

import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyXml;
import com.hr.util.TableIndex;
import com.hr.util.Trans;
import com.hr.util.tab;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jdom.Element;

public class BudgetOP 
{
	/**
	 * Indexed by the value of one decimal digit, so digits[7] is the capital form of 7.
	 */
	static final String digits[] = new String[]{"零","壹","贰","叁","肆","伍","陆","柒","捌","玖"};
	/**
	 * Read right to left from index 15 for integer digits, then 16 and 17 for the two fraction
	 * digits, so integer parts longer than 16 digits have no unit.
	 */
	static final String units[]  = new String[]{"仟","佰","拾","兆","仟","佰","拾","亿","仟","佰","拾","万","仟","佰","拾","元","角","分"};
	
	public static final int BudgetFinalType         = 200;

	/**
	 * Rows are {name, type, length, nullable, primary key}; id is the only column flagged as key,
	 * and the two amounts are numbers with two decimals.
	 */
	private static String[][] moneyModifyLogColumns = {
		 {"xmid",Constants.fieldTypeNumber,"18","0","0"},{"parentid",Constants.fieldTypeNumber,"18","0","0"},{"sysid",Constants.fieldTypeNumber,"18","0","0"},
		 {"id",Constants.fieldTypeNumber,"18","0","1"},{"modyfyType",Constants.fieldTypeNumber,"18","0","0"},
		 {"beformoneyval",Constants.fieldTypeNumber,"18,2","0","0"},{"moneyval",Constants.fieldTypeNumber,"18,2","0","0"},{"descstr","varchar","500","1","0"},
		 {"userid",Constants.fieldTypeNumber,"18","0","0"},{"modifydate","varchar","30","0","0"},
		 {"by1",Constants.fieldTypeNumber,"18","1","0"},{"by2","varchar","100","1","0"},{"by3","varchar","200","1","0"}
	};
	
	// doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escapeSql(String val)
	{
		// Example: it's becomes it''s, which the database reads back as the original text inside
		// '...'.
		return val==null?null:val.replace("'","''");
	}
	
	// escapes a value for use inside a quoted XML attribute
	private static String escapeXml(String val)
	{
		// The ampersand is replaced first; replacing it later would turn the &lt; and similar
		// entities just produced into &amp;lt;.
		return val==null?null:val.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("'","&apos;").replace("\"","&quot;");
	}
	
	// tabindexes of the listed departments whose hierarchy is a prefix of hier, shortest prefix first
	private static int[] deptSortKey(String hier,String[][] depts)
	{
		// Each prefix length of hier is tried in turn, so ancestors with shorter hierarchy codes
		// land earlier in the key. A department's own code is the full-length prefix, so its own
		// tabindex comes last.
		List key = new ArrayList();
		for(int len=1;len<=hier.length();len++)
			for(int i=0;i<depts.length;i++)
				if(hier.substring(0,len).equals(IncString.formatNull(depts[i][2])))
					key.add(Integer.valueOf(IncString.formatNull(depts[i][3],0)));
		// Example: hier "0102", with "01" listed at tabindex 5 and "0102" at tabindex 2, gives
		// {5,2}; a prefix with no listed department adds nothing.
		int[] out = new int[key.size()];
		for(int i=0;i<out.length;i++)
			out[i] = ((Integer)key.get(i)).intValue();
		return out;
	}
	
	// keeps only the numeric entries of a comma separated id list
	private static String idList(String ids)
	{
		StringBuffer out = new StringBuffer();
		// A null list yields an empty string, which callers place inside in(...).
		String[] parts = ids==null?new String[0]:ids.split(",");
		for(int i=0;i<parts.length;i++)
		{
			String part = parts[i].trim();
			// Only optionally negative whole numbers pass, so " 3, x,-5 ," becomes "3,-5".
			if(part.matches("-?\\d+"))
			{
				if(out.length()>0)
					out.append(",");
				out.append(part);
			}
		}
		return out.toString();
	}
	
	/**
	 * Stores each digit twice under its unit: the capital form as unit_n for integer positions
	 * counted from 元 as n=0, and the plain digit as unit_dig_n. Fraction digits use the bare unit
	 * and unit_dig. Zero and negative amounts give an empty hash with no fullstr.
	 */
	public static MyHash moneytoUpperCase(double moneyval)
	{
		MyHash out = new MyHash();
		String fullstr = "";
		if(moneyval > 0)
		{
			// The pattern forces two fraction digits, so the 角 and 分 positions are filled even for
			// whole amounts.
			String moneystr = new DecimalFormat("###0.00").format(moneyval);
			int dotIndex = moneystr.indexOf(".");
			String front = "";
			String end = "";
			if(dotIndex == -1)
				front = moneystr;
			else
			{
				front = moneystr.substring(0,dotIndex);
				end = moneystr.substring(dotIndex+1);
			}
			int len = front.length();
			int t = 15;
			int t2 = 0;
			// Example 1205.3: "1205.30" gives 元_0=伍, 拾_1=零, 佰_2=贰, 仟_3=壹. The _n suffix keeps the
			// two 仟 positions (units 4 and 12) apart.
			for(int i=len-1;i>=0;i--)
			{
				String u = units[t--];
				String digitstr = digits[IncString.formatInt(String.valueOf(front.charAt(i)))];
				out.set(u+"_"+t2,digitstr);
				out.set(u+"_dig_"+t2,String.valueOf(front.charAt(i)));
				fullstr = digitstr+u+fullstr;
				t2++;
			}
			len = end.length();
			if(len>2)
				len=2;
			// Continues with the 角 and 分 entries, so 1205.3 yields fullstr 壹仟贰佰零拾伍元叁角零分; zero
			// digits are spelled out, not collapsed.
			t = 16;
			for(int i=0;i<len;i++)
			{
				String u = units[t++];
				String digitstr = digits[IncString.formatInt(String.valueOf(end.charAt(i)))];
				out.set(u,digitstr);
				out.set(u+"_dig",String.valueOf(end.charAt(i)));
				fullstr = fullstr+digitstr+u;
			}
			out.set("fullstr",fullstr);
		}
		return out;
	}
	
	/**
	 * Loads the row with the given id from the table that tab.get maps typename to. Keys are
	 * column names matched without regard to case, and each value goes through formatNull.
	 */
	public static MyHash getBudgetObjInfo(String typename,int objid,BaseDataOP op)
	{
		MyHash out = new MyHash();
		String sql = "select * from "+tab.get(typename, "RunInfo")+" where id="+objid;
		String cols[] = IncString.formatNull(op.queryColumnNames(sql));
		String vals[] = IncString.formatNull(op.queryLine(sql));
		int colsLen = cols.length;
		for(int colIndex=0;colIndex<colsLen;colIndex++)
		{
			String key = cols[colIndex];
			String val = IncString.formatNull(vals[colIndex]);
			// Columns with an empty name are skipped so they cannot overwrite a real key.
			if(key != null && !key.equals(""))
				out.setIgnoreCase(key,val);
		}
		return out;
	}
	
	/**
	 * Classifies a budgetItemJHList row by its by1 text: the five labels tested map to 1 through 5
	 * in the order shown, and any other text gives -1.
	 */
	public static int getBaoXiaoType(int ysmxid,BaseDataOP op)
	{
		String sql = "select by1 from "+tab.get("budgetItemJHList", "RunInfo")+" where id="+ysmxid;
		String by1str = IncString.formatNull(op.querySingleData(sql));
		if(by1str.equals("日常报销"))
			return 1;
		else if(by1str.equals("差旅费"))	
			return 2;
		else if(by1str.equals("车辆费"))
			return 3;
		else if(by1str.equals("出境经费报销"))
			return 4;
		else if(by1str.equals("劳务费"))
			return 5;
		else
			return -1;
	}
	
	/**
	 * type 1 targets BudgetItemMoney and any other value targets BudgetItemJKDMoney, as the inline
	 * note says.
	 */
	public static void setZhichuZaituFlag(int itemmoneyid,BaseDataOP op,int type)
	{
		//type==1 updates BudgetItemMoney, otherwise BudgetItemJKDMoney
		String sql = "update "+tab.get(type==1?"BudgetItemMoney":"BudgetItemJKDMoney", "runInfo")+" set flag=1,zhifudate='"+Md5.date("yyyy-MM-dd")+"'"+
		             " where id="+itemmoneyid+" and (flag=0 or flag is null)"; 
		// The flag condition makes the update a one-time change: rows already flagged keep their
		// earlier zhifudate.
		op.ExecSql(sql);
	}
	
	/**
	 * Reads the moneylist text of one BudgetItemMoney row and hands it to the XML overload.
	 */
	public static List getZhichuList(int itemzhichuid,BaseDataOP op)
	{
		String sql = "select moneylist from "+tab.get("BudgetItemMoney", "runInfo")+" where id="+itemzhichuid;
		return BudgetOP.getZhichuList(op.querySingleData(sql));
	}
	
	/**
	 * Each root/items/item element becomes one MyHash of child-element name to trimmed text, e.g.
	 * <item><money> 5 </money></item> gives money=5. Null or blank input returns an empty list.
	 */
	public static List getZhichuList(String xml)
	{
		List outlist = new ArrayList();
		if(xml != null && !xml.trim().equals(""))
		{
			// Parsed with gb2312 as the declared encoding.
			MyXml xm = new MyXml(xml,"gb2312");
			List list=xm.getNodeObjS("root/items/item");
			if(list!=null)
			{
				for(int i=0;i<list.size();i++)
				{
					Element el = (Element)list.get(i);
					List childlist = el.getChildren();
					MyHash hash = new MyHash();
					if(childlist!=null)
					{
						for(int j=0;j<childlist.size();j++)
						{
							Element ell = (Element) childlist.get(j);
							hash.setIgnoreCase(ell.getName(),ell.getTextTrim());
						}
					}
					outlist.add(hash);
				}
			}
		}
		return outlist;
	}
	
	/**
	 * Keys produced: name.<id>, itemcount.<id>, childtypes.<parent> (child ids joined by commas,
	 * newest first) and toptypes. Returns null when the query finds nothing.
	 */
	public static MyHash getXMTypeHash(int nd,String typeids,String deptids,BaseDataOP op)
	{
		MyHash out = null;
		// Top types are kept even without items, while child types are kept only if they have
		// items among the optional department filter. Sorting by superid puts the superid=-1 rows
		// first.
		String sql = "select budtype.superid,budtype.id,budtype.name,item.itemcount from budgettype budtype "+
		 "left join(select typeid,count(id) as itemcount from budgetItemList "+
		 (isEmpty(deptids)?"":"where deptid in("+idList(deptids)+")")+
		 " group by typeid) item on item.typeid=budtype.id"+
		 " where budtype.nd="+nd+(isEmpty(typeids)?"":" and (budtype.id in("+idList(typeids)+") or budtype.superid in("+idList(typeids)+"))")+
		 " and (budtype.superid=-1 or item.itemcount is not null)"+
		 " order by budtype.superid,budtype.id";
		
		String[][] vals = op.queryRowAndCol(sql);
		int len = 0;
		// len is assigned inside the condition, so it is only nonzero when rows exist.
		if(vals!=null && (len=vals.length)>0)
		{
			out = new MyHash();
			int superid,id;
			String name;
			int itemcount;
			for(int i=0;i<len;i++)
			{
				superid = IncString.formatInt(vals[i][0]);
				id = IncString.formatInt(vals[i][1]);
				name = IncString.formatNull(vals[i][2]);
				// A type with no matching items has a null count from the left join, which becomes
				// 0 here.
				itemcount = IncString.formatNull(vals[i][3],0);
				
				out.set("name."+id,name);
				out.set("itemcount."+id,String.valueOf(itemcount));
				// Because top rows come first, a top type's own count is stored before its
				// children add to it. Example: top 3 with 2 items and children with 4 and 1 give
				// itemcount.3=7.
				if(superid != -1)
				{
					out.set("childtypes."+superid,String.valueOf(id)+","+out.get("childtypes."+superid));
					out.set("itemcount."+superid,String.valueOf(out.get("itemcount."+superid,0)+itemcount));
				}
				else
					out.set("toptypes",String.valueOf(id)+","+out.get("toptypes"));
			}
		}
		return out;
	}
	
	/**
	 * Columns in order: id, typeid, name, ground, budgetMoney, deptname, deptid, by2, sorted by
	 * tabindex.
	 */
	public static String[][] getXMItemList(int xmid,BaseDataOP op)
	{
		String sql = "select id,typeid,name,ground,budgetMoney,deptname,deptid,by2" +
			                " from "+tab.get("budgetItemList", "RunInfo")+
			                " where  typeid="+xmid+" "+
		                    " order by tabindex";
		return op.queryRowAndCol(sql);
	}
	
	/**
	 * Same columns as the one-argument form but unsorted; xmid<=0 drops the type filter and an
	 * empty deptid drops the department filter.
	 */
	public static String[][] getXMItemList(int xmid,String deptid,BaseDataOP op)
	{
		// The always-true 2>1 lets every optional filter below start with " and".
		String sql = "select id,typeid,name,ground,budgetMoney,deptname,deptid,by2" +
        " from "+tab.get("budgetItemList", "RunInfo")+
        " where 2>1 ";
        		
		if(deptid != null && !deptid.equals(""))
		{
			// A value formatInt reads as a positive number is used as one department id; anything
			// else is treated as a comma list and reduced by idList.
			if(IncString.formatInt(deptid)>0)
				sql += " and deptid ="+IncString.formatInt(deptid);
			else
				sql += " and deptid in("+idList(deptid)+")";
		}
		if(xmid>0)
			sql += " and typeid="+xmid+"";
		
		return op.queryRowAndCol(sql);
	}
	
	/**
	 * Counts items of every department.
	 */
	public static int getXMTypeAllChildCount(int xmid,BaseDataOP op)
	{
		return getXMTypeAllChildCount(xmid, null, op);
	}
	
	/**
	 * Counts items whose type is xmid or a direct child of xmid (one level down); xmid<=0 counts
	 * every item matching the department filter.
	 */
	public static int getXMTypeAllChildCount(int xmid,String deptid,BaseDataOP op)
	{
		String sql = "select count(id) from "+tab.get("budgetItemList", "RunInfo")+" where 2>1 ";
        		
		if(deptid != null && !deptid.equals(""))
		{
			if(IncString.formatInt(deptid)>0)
				sql += " and deptid ="+IncString.formatInt(deptid);
			else
				sql += " and deptid in("+idList(deptid)+")";
		}
		if(xmid>0)
			sql += " and (typeid="+xmid+" or typeid in(select id from "+tab.get("budgetType", "RunInfo")+" where superid="+xmid+"))";
		return IncString.formatNull(op.querySingleData(sql), 0);
	}
	
	public static MyHash getysItemMoneyInfo(int xmid,BaseDataOP op)
	{
		// itemid is compared as quoted text because the column is declared varchar in
		// budgetItemJHList.
		String sql = "select fromType,sum(budgetMoney) from "+tab.get("budgetItemJHList", "RunInfo")+" where itemid='"+xmid+"'"+
		              " group by fromType";
		String[][] vals = op.queryRowAndCol(sql);
		MyHash out = new MyHash();
		// Result maps each fromType to its summed budgetMoney as text.
		for(int i=0;i<vals.length;i++)
			out.set(vals[i][0],vals[i][1]);
		return out;
	}
	
	public static MyHash getPlayItemMoneyInfo(int xmid,BaseDataOP op)
	{
		return BudgetOP.getPlayItemMoneyInfo(xmid,op,null,null);
	}
	
	public static boolean isEmpty(String val)
	{
		return val==null || val.trim().equals("");
	}
	
	/**
	 * Key layout: name_fromtype holds the paid total and name_fromtype_jhid the plan row id, both
	 * within the date range. fromtype holds the paid total over all dates. With a range given,
	 * name_fromtype_month and fromtype_month are also added.
	 */
	public static MyHash getPlayItemMoneyInfo(int xmid,BaseDataOP op,String beginzfdata,String endzfdata)
	{
		String tsql = "";
		// Dates are compared as text, which orders correctly because zhifudate is written as
		// yyyy-MM-dd.
		if(!isEmpty(beginzfdata))
			tsql += " and zhifudate>='"+escapeSql(beginzfdata)+"'";
		if(!isEmpty(endzfdata))
			tsql += " and zhifudate<='"+escapeSql(endzfdata)+"'";
		
		// flag>0 keeps only money rows marked by setZhichuZaituFlag or any other positive flag.
		String sql = "select itemjh.id,itemjh.name,itemjh.fromtype,sum(itemmoney.money)"+
		" from  "+tab.get("budgetItemJHList", "RunInfo")+" itemjh,"+tab.get("BudgetItemMoney", "RunInfo")+" itemmoney"
		+" where itemjh.itemid='"+xmid+"'"+
		" and itemjh.id=itemmoney.itemchildid "+
		" and itemmoney.flag>0"+
		tsql+
		" group by itemjh.id,itemjh.name,itemjh.fromtype";
		
		String[][] vals = op.queryRowAndCol(sql);
		MyHash out = new MyHash();
		String jhname;
		String jhfromtype;
		double money;
		String jhid;
		
		for(int i=0;i<vals.length;i++)
		{
			jhid = vals[i][0];
			jhname = vals[i][1];
			jhfromtype = vals[i][2];
			money = IncString.formatDouble(vals[i][3]);
			out.set(jhname+"_"+jhfromtype,String.valueOf(money));
			out.set(jhname+"_"+jhfromtype+"_jhid",jhid);
		}
		
		// The monthly breakdown only runs when at least one date bound was given.
		if(!tsql.equals(""))
		{
			// Characters 6 and 7 of a yyyy-MM-dd date are the month, so zhifudate ending -03-15
			// groups under month 3 once parsed.
			sql = "select itemjh.id,itemjh.name,itemjh.fromtype,sum(itemmoney.money),"+Constants.substr+"(zhifudate,6,2)"+
			" from  "+tab.get("budgetItemJHList", "RunInfo")+" itemjh,"+tab.get("BudgetItemMoney", "RunInfo")+" itemmoney"
			+" where itemjh.itemid='"+xmid+"'"+
			" and itemjh.id=itemmoney.itemchildid "+
			" and itemmoney.flag>0"+
			tsql+
			" group by itemjh.id,itemjh.name,itemjh.fromtype,"+Constants.substr+"(zhifudate,6,2)";
			vals = op.queryRowAndCol(sql);
			int month;
			for(int i=0;i<vals.length;i++)
			{
				jhid = vals[i][0];
				jhname = vals[i][1];
				jhfromtype = vals[i][2];
				money = IncString.formatDouble(vals[i][3]);
				month = IncString.formatInt(vals[i][4]);
				
				out.set(jhname+"_"+jhfromtype+"_"+month,String.valueOf(money));
				// fromtype_month accumulates across plan rows: two plans of the same source paying
				// 100 and 50 in month 3 leave 150.0 under that key.
				money += IncString.formatDouble(out.get(jhfromtype+"_"+month));
				out.set(jhfromtype+"_"+month,String.valueOf(money));
			}
		}
		
		// No date filter here, so the per-fromtype totals cover all paid rows whatever range was
		// requested.
		sql = "select itemjh.fromtype,sum(itemmoney.money)"+
		" from  "+tab.get("budgetItemJHList", "RunInfo")+" itemjh,"+tab.get("BudgetItemMoney", "RunInfo")+" itemmoney"
		+" where itemjh.itemid='"+xmid+"'"+
		" and itemjh.id=itemmoney.itemchildid "+
		" and itemmoney.flag>0"+
		" group by itemjh.fromtype";
		vals = op.queryRowAndCol(sql);
		for(int i=0;i<vals.length;i++)
		{
			jhfromtype = vals[i][0];
			money = IncString.formatDouble(vals[i][1]);
			out.set(jhfromtype,String.valueOf(money));
		}
		return out;
	}
	
	
	
	/**
	 * Returns the item name (xmmc), source (fromtype), plan name (ysmc), expenditure name (zcmc),
	 * bxdeptname and by5bxdeptname for one BudgetItemMoney id.
	 */
	public static MyHash getZCMXAndXMInfo(int zcmxid,BaseDataOP op)
	{
		// Only BudgetItemTotal rows whose itemid text is shorter than 10 characters take part in
		// the join.
		String sql = "select bil.name as xmmc,bit.fromtype,bijl.name as ysmc,bim.name as zcmc,bil.bxdeptname,bil.by5bxdeptname" +
				       " from "+tab.get("BudgetItemMoney", "RunInfo")+" bim"+
				       " join (select id,name,deptname as bxdeptname,by5 as by5bxdeptname from "+
				       tab.get("budgetItemList", "RunInfo")+") bil on bil.id=bim.itemid "+
				       " join (select id,itemid,fromType,budgetMoney from "+
				       tab.get("BudgetItemTotal", "RunInfo")+
				       " where "+Constants.len+"(itemid)<10 ) bit on bit.itemid=bim.itemid"+
					   " join (select id,name,itemid,budgetMoney from "+tab.get("budgetItemJHList", "RunInfo")+" ) bijl on bijl.id=bim.itemchildid"+
					   " where bim.id="+zcmxid;
		MyHash out = new MyHash();
		// Any exception leaves the hash empty or partly filled instead of propagating.
		try
		{
			String[] vals = op.queryLine(sql);
			String[] cols = op.queryColumnNames(sql);
			for(int i=0;i<vals.length;i++)
				out.setIgnoreCase(cols[i],vals[i]);
		}
		catch(Exception ex)
		{}
		return out;
	}
	
	/**
	 * Distinct nd values in ascending order.
	 */
	public static String[] getXMnd(BaseDataOP op)
	{
		String sql = "SELECT distinct nd FROM "+tab.get("budgetType", "RunInfo")+" order by nd";
		return op.queryColumn(sql);
	}
	
	/**
	 * fromtype<=0 applies no source filter, 1 keeps caizhengbokuan funding, and other values
	 * exclude it. Rows returned are {id, name} of top-level types; the result is null if the first
	 * query returns null.
	 */
	public static String[][] getBudgetTypeforFromType(String nd,int deptid,BaseDataOP op,int fromtype)
	{
		String sql = "select distinct budtype.superid,ilist.typeid from "+tab.get("budgetItemList", "RunInfo")+" ilist"+
					 " join(select itemid,budgetMoney,fromtype from "+tab.get("BudgetItemTotal", "RunInfo")+""+
					 " where "+Constants.len+"(itemid)<10) itotal on itotal.itemid=ilist.id"+
					 " join(select id,superid,name,nd from "+tab.get("budgettype", "RunInfo")+" ) " +
					 "budtype on budtype.id=ilist.typeid" +
					 " where budtype.nd='"+escapeSql(nd)+"'"+
	   		         (fromtype<=0?"":fromtype==1?" and itotal.fromtype='"+BudgetConfig.caizhengbokuan+"'":" and itotal.fromtype<>'"+BudgetConfig.caizhengbokuan+"'")+
					 (deptid>0?" and ilist.deptid="+deptid:"");
		
		String[][] values = op.queryRowAndCol(sql);
		if(values != null)
		{
			int superid,id;
			String ids = null;
			// A matching type contributes itself if it is top-level, otherwise its parent, so ids
			// lists top-level types and may repeat an id.
			for(int n=0;n<values.length;n++)
			{
				 superid = IncString.formatInt(values[n][0]);
				 id = IncString.formatInt(values[n][1]);
				if(superid == -1)
					ids = (ids==null?String.valueOf(id):ids+","+id);
				else
					ids = (ids==null?String.valueOf(superid):ids+","+superid);
			}
			values = null;
			
			// With a source filter and no department, top types that have neither items nor child
			// types are also listed, so they appear under both source branches.
			if(fromtype > 0 && deptid<=0)
			{
				sql = "select budtype.id,budtype.name from "+tab.get("budgettype", "RunInfo")+"  budtype " +
					  " left join(select distinct typeid from "+tab.get("budgetItemList", "RunInfo")+" ) ilist on ilist.typeid=budtype.id"+
					  " left join(select distinct superid from "+tab.get("budgettype", "RunInfo")+") budtype2 on budtype2.superid=budtype.id"+
					  " where budtype.nd='"+escapeSql(nd)+"' and budtype.superid=-1 and ilist.typeid is null  and budtype2.superid is null";
				values = op.queryRowAndCol(sql);
			}
			else
				values = new String[][]{};
			
			// With no source filter, every top type of the nd is returned in tabindex order,
			// replacing whatever was collected.
			if(fromtype == 0)
			{
				sql = "select id,name from "+tab.get("budgettype", "RunInfo")+" where superid=-1 and nd='"+escapeSql(nd)+"' order by tabindex";
				values = op.queryRowAndCol(sql);
			}
			else if(ids != null)
			{
				// Matched top types are combined with the empty ones gathered above; when ids is
				// null and fromtype>0, only those empty ones remain.
				sql = "select id,name from "+tab.get("budgettype", "RunInfo")+" where superid=-1 and nd='"+escapeSql(nd)+"' and id in("+ids+") order by tabindex";
				values = IncString.copyArray(values, op.queryRowAndCol(sql));
			}
		}
		return values;
	}
	
	/**
	 * Returns {id, name, hierarchy, tabindex} for each department with items in the nd. fromtype 0
	 * applies no source filter, 1 keeps caizhengbokuan and any other value excludes it.
	 */
	public static String[][] getBudgetDeptforFromType(String nd,int deptid,BaseDataOP op,int fromtype)
	{
		String sql = "select distinct ilist.deptid from "+tab.get("budgetItemList", "RunInfo")+" ilist"+
					 " join(select itemid,budgetMoney,fromtype from "+tab.get("BudgetItemTotal", "RunInfo")+""+
					 " where "+Constants.len+"(itemid)<10) itotal on itotal.itemid=ilist.id"+
					 " join(select id,superid,name,nd from "+tab.get("budgettype", "RunInfo")+" ) " +
					 "budtype on budtype.id=ilist.typeid" +
					 " where budtype.nd='"+escapeSql(nd)+"'"+
	   		         (fromtype==0?"":fromtype==1?" and itotal.fromtype='"+BudgetConfig.caizhengbokuan+"'":" and itotal.fromtype<>'"+BudgetConfig.caizhengbokuan+"'")+
					 (deptid>0?" and ilist.deptid="+deptid:"");

		String[][] values = op.queryRowAndCol(sql);
		if(values != null)
		{
			int n;
			String ids = null;
			// Collects the ids into a comma list; DISTINCT in the query keeps it from repeating.
			for(n=0;n<values.length;n++)
			{
				int deptId = IncString.formatInt(values[n][0]);
				ids = (ids==null?String.valueOf(deptId):ids+","+deptId);
			}
			values = null;
			
			if(ids != null)
			{
				sql = "select id,name,hierarchy,tabindex from "+tab.get("deptInfo", "RunAdmin")+" where id in("+ids+") order by tabindex";
				values = op.queryRowAndCol(sql);

				if(values != null)
				{
					// orders by the tabindexes of each department's listed ancestors, outermost first, then its own
					final String[][] depts = values.clone();
					Arrays.sort(values,new Comparator()
		    		{
						private MyHash deptIndex = new MyHash();
		    		    public int compare( Object o1, Object o2 )
		    		    {
		    		    	int[] key1 = deptSortKey(IncString.formatNull(((String[]) o1)[2]),depts);
		    		    	int[] key2 = deptSortKey(IncString.formatNull(((String[]) o2)[2]),depts);
		    		    	// Shared key positions are compared first. When one key is a prefix of
		    		    	// the other, the shorter key sorts first, which puts a parent before
		    		    	// its children. Example: C "03"/1, A "01"/5 and B "0102"/2 sort as C,
		    		    	// A, B.
		    		    	for(int i=0;i<key1.length && i<key2.length;i++)
		    		    		if(key1[i] != key2[i])
		    		    			return key1[i]<key2[i]?-1:1;
		    		        return key1.length-key2.length;
		    		    }
		    		});
				}
			}
		}
		return values;
	}
	
	/**
	 * Output: a root node, one funcList per nd with the newest first, and func leaves for types
	 * (viewtype 1) or departments (any other viewtype). fltype 2 adds caizhengbokuan and
	 * non-caizhengbokuan groups, passing 1 or 2 to the scripts; other values give a flat list
	 * passing -1.
	 */
	public static String getLeftTreeXml(int deptid,BaseDataOP op,int fltype,int viewtype)
	{
		StringBuffer xml = new StringBuffer();
		String[] ndarry = BudgetOP.getXMnd(op);
		
		int k=0,ii=0;
		int valuesLen = ndarry.length;
		String sql = null;
		String[][] values = null;
		xml.append("<?xml version='1.0'?><root Name='项目预算' URL='javascript:tjinfo();' >");
		// Walks the ascending nd list backwards so the latest nd comes first.
		for(ii=valuesLen-1;ii>=0;ii--)
		{
			String ndstr = ndarry[ii];//nd
			xml.append("<funcList Name='"+ndstr+"' URL='javascript:showviewforyear("+ndstr+");'>");
			if(fltype == 2)
			{
				if(viewtype == 1)
					values = getBudgetTypeforFromType(ndstr,deptid,op,1);
				else
					values = getBudgetDeptforFromType(ndstr,deptid,op,1);
				int valuesLen2 = 0;
				if(values != null)
					valuesLen2 = values.length;
				if(valuesLen2>0)
				{
					// A group node is written only when it has at least one leaf.
					xml.append("<funcList Name='"+BudgetConfig.getTextStr(BudgetConfig.caizhengbokuan)+"' URL='javascript:showviewzjly("+ndstr+",1);'>");
					for(k=0;k<valuesLen2;k++)
					{
						if(viewtype == 1)
						{
							String typeid = values[k][0];
							String typename = values[k][1];
							// Names are escaped because the attributes are single-quoted; an
							// apostrophe would end the Name value early.
							xml.append("<func Name='"+escapeXml(typename)+"' URL='javascript:showviewtype("+ndstr+","+typeid+",1);'/>");
						}
						else
						{
							String deptId = values[k][0];
							String deptname = values[k][1];
							xml.append("<func Name='"+escapeXml(deptname)+"' URL='javascript:showviewdept("+ndstr+","+deptId+",1);'/>");
						}
					}
					xml.append("</funcList>");
				}
				if(viewtype == 1)
					values = getBudgetTypeforFromType(ndstr,deptid,op,2);
				else
					values = getBudgetDeptforFromType(ndstr,deptid,op,2);
				valuesLen2 = 0;
				if(values != null)
					valuesLen2 = values.length;
				if(valuesLen2>0)
				{
					xml.append("<funcList Name='"+BudgetConfig.getTextStr("非"+BudgetConfig.caizhengbokuan)+"' URL='javascript:showviewzjly("+ndstr+",2);'>");
					for(k=0;k<valuesLen2;k++)
					{
						if(viewtype == 1)
						{
							String typeid = values[k][0];
							String typename = values[k][1];
							xml.append("<func Name='"+escapeXml(typename)+"' URL='javascript:showviewtype("+ndstr+","+typeid+",2);'/>");
						}
						else
						{
							String deptId = values[k][0];
							String deptname = values[k][1];
							xml.append("<func Name='"+escapeXml(deptname)+"' URL='javascript:showviewdept("+ndstr+","+deptId+",2);'/>");
						}
					}
					xml.append("</funcList>");
				}
			}
			else
			{
				if(viewtype == 1)
					values = BudgetOP.getBudgetTypeforFromType(ndstr,deptid,op,0);
				else
					values = getBudgetDeptforFromType(ndstr,deptid,op,0);
				int valuesLen2 = 0;
				if(values != null)
					valuesLen2 = values.length;
				if(valuesLen2>0)
				{
					for(k=0;k<valuesLen2;k++)
					{
						if(viewtype == 1)
						{
							String typeid = values[k][0];
							String typename = values[k][1];
							xml.append("<func Name='"+escapeXml(typename)+"' URL='javascript:showviewtype("+ndstr+","+typeid+",-1);'/>");
						}
						else
						{
							String deptId = values[k][0];
							String deptname = values[k][1];
							xml.append("<func Name='"+escapeXml(deptname)+"' URL='javascript:showviewdept("+ndstr+","+deptId+",-1);'/>");
						}
					}
				}
			}
			xml.append("</funcList>");
		}
		xml.append("</root>");
		return xml.toString();
	}
	
	/**
	 * Logs the change and rewrites the BudgetItemTotal amount in one transaction. Amounts come in
	 * plain units and the total is stored in units of 10,000.
	 */
	public static void modifyMoney(int userid,int sysid,int itemid,int parentid,
			int modyfyType,double beformoneyval,double moneyval,String descstr,Object pool,MyHash otherParms)
	{
		TableIndex inop  = new TableIndex(pool);
		int by1 = -1;
		if(otherParms != null)
			by1 = otherParms.get("by1", -1);
		
		// When no usable id exists yet, 1 is used and 2 is recorded through sysInfo for the log
		// table.
		int id = inop.getMaxID("BudgetMoneyModifyLog");
		if(id<=1)
		{
			id = 1;
			inop.sysInfo("BudgetMoneyModifyLog","2");
		}
		String sql = "insert into "+tab.get("BudgetMoneyModifyLog", "RunInfo")+"" +
				"(xmid,parentid,sysid,id,modyfyType" +
				",beformoneyval,moneyval,descstr,userid,modifydate,by1" +
				")values("+itemid+","+parentid+","+sysid+","+id+","+modyfyType+","+beformoneyval+","+moneyval+"" +
				",'"+escapeSql(descstr)+"',"+userid+",'"+Md5.date("yyyy-MM-dd HH:mm:ss")+"',"+by1+")";
		
		// modyfyType 1 adds moneyval and 2 subtracts it; any other type keeps the before value.
		double tempval = beformoneyval;
		if(modyfyType == 1)
			tempval += moneyval;
		else if(modyfyType == 2)
			tempval -= moneyval;
		// Example: before 50000, add 20000 gives 70000, stored as 7.0.
		tempval = tempval/10000.0;
		// The log insert and the total update commit or fail together.
		Trans trans = new Trans(pool);
		trans.begin();
		trans.addStmt(sql);
		sql = "update "+tab.get("BudgetItemTotal", "RunInfo")+" set budgetMoney="+tempval+" where itemid="+itemid+" and id="+parentid;
		
		trans.addStmt(sql);
		trans.ExecTrans();
		String msg = trans.end();
		// A failed transaction is only logged, so callers get no signal.
		if(!msg.equals("success"))
			Log.error(msg);
	}
	
	/**
	 * Returns the log rows for one item, parent row and sysid, in the column order of the insert.
	 */
	public static String[][] getModifyMoneyLog(int sysid,int itemid,int parentid,BaseDataOP op)
	{
		String modifylogtab = "BudgetMoneyModifyLog";
		String sql = "select xmid,parentid,sysid,id,modyfyType,beformoneyval,moneyval,descstr,userid,modifydate,by1" +
				       " from "+tab.get(modifylogtab,  "RunInfo")+" where xmid="+itemid+" and parentid="+parentid+" and sysid="+sysid;
		// Creates the log table on demand, so the first call on a new database returns an empty
		// result instead of failing.
		if(!op.ifExistsTab(modifylogtab, "RunInfo"))
		{
			String createSql = Constants.BuildCreateTabSql(modifylogtab, BudgetOP.moneyModifyLogColumns);
			op.ExecSql(createSql);
		}
		return op.queryRowAndCol(sql);
	}
	
	public static String[][] getuserNames(String ids,BaseDataOP op)
	{
		String[] strvals = Md5.split(ids, ",");
		String useridstr = null;
		for(int i=0;i<strvals.length;i++)
		{
			String userid = strvals[i]==null?"":strvals[i].trim();
			// Only numeric entries are kept; if none remain, the method returns null without
			// querying.
			if(!userid.matches("-?\\d+"))
				continue;
			useridstr = useridstr==null?userid:useridstr+","+userid;
		}
		if(useridstr != null)
		{
			String sql = "select id,name from "+tab.get("userinfo", "runadmin")+" where id in("+useridstr+")"+
			             " order by tabindex";
			return op.queryRowAndCol(sql);
		}
		else
			return null;
	}
	
	//预算类别、项目、项目总额、预算详情(支出项)、报销、借款、借款还款：{字段名,类型,长度,可为空,主键}，金额以万元计
	private static final String I=Constants.fieldTypeInt, V="varchar", N=Constants.fieldTypeNumber, M="18,6";
	/**
	 * Six optional varchar(200) spare columns that withBy appends to several tables.
	 */
	private static final String[][] BY={{"by1",V,"200","1","0"},{"by2",V,"200","1","0"},{"by3",V,"200","1","0"},
		{"by4",V,"200","1","0"},{"by5",V,"200","1","0"},{"by6",V,"200","1","0"}};
	/**
	 * arraycopy copies row references, so every table built here shares the same BY row arrays;
	 * changing one row changes it for all of them.
	 */
	private static String[][] withBy(String[][] cols){
		String[][] all=new String[cols.length+BY.length][];
		System.arraycopy(cols,0,all,0,cols.length);
		System.arraycopy(BY,0,all,cols.length,BY.length);
		return all;
	}
	/**
	 * Type tree: superid -1 marks a top type, and nd is required.
	 */
	public static String[][] budgetType={{"id",I,"10","0","1"},{"superid",I,"10","0","0"},{"name",V,"200","0","0"},
		{"codestr",V,"50","1","0"},{"descript",V,"1000","1","0"},{"tabindex",I,"10","1","0"},{"nd",I,"10","0","0"},
		{"isitem",I,"10","1","0"},{"ground",V,"1000","1","0"},{"subjecttype",V,"50","1","0"}};
	/**
	 * itemid columns in the child tables below are varchar, which is why queries quote item ids.
	 */
	public static String[][] budgetItemList=withBy(new String[][]{{"id",I,"10","0","1"},{"typeid",I,"10","0","0"},
		{"name",V,"200","0","0"},{"ground",V,"1000","1","0"},{"budgetmoney",N,M,"1","0"},{"descript",V,"2000","1","0"},
		{"deptname",V,"200","1","0"},{"deptid",I,"10","1","0"},{"adddate",V,"30","1","0"},{"writetime",V,"30","1","0"},
		{"writeuser",I,"10","1","0"},{"tabindex",I,"10","1","0"}});
	public static String[][] BudgetItemTotal=withBy(new String[][]{{"id",I,"10","0","1"},{"itemid",V,"50","0","0"},
		{"budgetmoney",N,M,"1","0"},{"fromtype",V,"50","1","0"},{"adddate",V,"30","1","0"},{"writetime",V,"30","1","0"},
		{"writeuser",I,"10","1","0"},{"tabindex",I,"10","1","0"}});
	public static String[][] budgetItemJHList=withBy(new String[][]{{"id",I,"10","0","1"},{"itemid",V,"50","0","0"},
		{"name",V,"200","0","0"},{"budgetmoney",N,M,"1","0"},{"fromtype",V,"50","1","0"},{"tcdeptid",I,"10","1","0"},
		{"adddate",V,"30","1","0"},{"writetime",V,"30","1","0"},{"writeuser",I,"10","1","0"},{"tabindex",I,"10","1","0"}});
	/**
	 * moneylist holds the XML read by getZhichuList; flag and zhifudate are set by
	 * setZhichuZaituFlag.
	 */
	public static String[][] BudgetItemMoney=withBy(new String[][]{{"id",I,"10","0","1"},{"itemid",V,"50","0","0"},
		{"itemchildid",V,"50","1","0"},{"name",V,"200","1","0"},{"money",N,M,"1","0"},{"moneylist",Constants.fieldTypetext,"16","1","0"},
		{"flag",I,"10","1","0"},{"zhifudate",V,"30","1","0"},{"adddate",V,"30","1","0"},{"writeuser",I,"10","1","0"}});
	public static String[][] BudgetItemJKDMoney=withBy(new String[][]{{"id",I,"10","0","1"},{"itemid",V,"50","0","0"},
		{"itemchildid",V,"50","1","0"},{"biaoti",V,"500","1","0"},{"jkmoney",N,M,"1","0"},{"flag",I,"10","1","0"},
		{"typeid",I,"10","1","0"},{"jkruser",I,"10","1","0"},{"jkrdept",I,"10","1","0"},{"gydate",V,"30","1","0"},
		{"zhifudate",V,"30","1","0"},{"adddate",V,"30","1","0"}});
	public static String[][] BudgetJKDBXD=withBy(new String[][]{{"id",I,"10","0","1"},{"itemid",V,"50","0","0"},
		{"itemchildid",V,"50","1","0"},{"jkdid",I,"10","0","0"},{"bxdid",I,"10","0","0"},{"moneyval",N,M,"1","0"},
		{"gydate",V,"30","1","0"}});

	/** 安装时建预算用表，已有的表不变 */
	public static void createTabs(BaseDataOP op)
	{
		// Each pair is a logical table name and its column definitions, including the modify-log
		// table.
		Object[][] tabs={{"budgetType",budgetType},{"budgetItemList",budgetItemList},{"BudgetItemTotal",BudgetItemTotal},
			{"budgetItemJHList",budgetItemJHList},{"BudgetItemMoney",BudgetItemMoney},{"BudgetItemJKDMoney",BudgetItemJKDMoney},
			{"BudgetJKDBXD",BudgetJKDBXD},{"BudgetMoneyModifyLog",moneyModifyLogColumns}};
		for(int i=0;i<tabs.length;i++)
		{
			// Tables that already exist are left as they are.
			if(!op.ifExistsTab((String)tabs[i][0],"RunInfo"))
				TabField.createTab("runinfo",(String)tabs[i][0],(String[][])tabs[i][1],op);
		}
	}
	
	public BudgetOP()
	{
		
	}
	
	/**
	 * Prints two sample percentages; the % pattern multiplies by 100, so the first prints 12.73%
	 * and the second 112.73%.
	 */
	public static void main(String args[])
	{
		new BudgetOP();
		System.out.println(new java.text.DecimalFormat("#,##0.00%").format(0.12727272727272732));
		System.out.println(new java.text.DecimalFormat("#,##0.00%").format(1.1272727272727272));
	}
}
