/*
 * Builds office-supply reports from the goods list, goods type, dispense and department tables,
 * returning either raw query rows or finished HTML tables for a web page. Each createHtml method
 * and createQueryHtml first fetches a page of rows through queryDispensePage or queryTablePage.
 * Those helpers store the total row count in the shared rowSum field. The method then renders the
 * rows, a totals row and a page bar whose numbers are read from rowSum, so the paged query must
 * run before the page bar is built. Type filters come from getAllChildType and collectLeafTypes,
 * which turn one type id into the comma list of its leaf descendants. Date strings placed inside
 * SQL literals go through escapeSql first.
 */
package com.hr.goods;

import com.hr.data.DataGridValue;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

public class Goods extends BaseDataOP {
	/**
	 * Column list used by getGoodsMsgByCut; the id comes first because getGoodsMsgByWhere keys its
	 * map on the first column.
	 */
	private static String CUT_FIELDS = " id,name,modelname "; //裁减的字段
	private static String SUM_RECEIVE_FIELDS = 
		" goodsid, sum(receivecount) receivenum, sum(unitPrice*receivecount) sumprice "; //分类汇总取值的字段
	private static String DEPT_SUM_FIELDS = 
		" receivedept,sum(receivecount) receivenum, sum(unitPrice*receivecount) sumprice";
	private static String GROUP_BY_GOODS = " group by goodsid "; //分类汇总的分组串，仅供参考
	private static String GROUP_BY_GOODS_DEPT = " group by goodsid, receivedept "; //仅供参考

	/**
	 * Total row count of the last paged query, set by queryGoodsRows, queryDispensePage or
	 * queryTablePage and read by the page bar code in each createHtml method and createQueryHtml.
	 * It is per instance, so one Goods object should not build two reports at once.
	 */
	private int rowSum = 0; //返回的记录总数
	/**
	 * Accumulator filled by collectChildIds as "id,id,…," with a trailing comma; nothing in that
	 * method clears it, so it keeps growing across calls on the same instance.
	 */
	private String childIds = ""; //孩子的id
	public Goods(Object pool) {
		 super(pool);		
	}	
	/**
	 * 将Goods信息与已知的固定条件合并查询，取出所有的记录以供查用其它使用
	 * @param field 要取出的fields 形如：id,name,num,price等
	 * @return  HashMap
	 */
	public HashMap getGoodsMsgByWhere(String field,String sqlWhere) {
		// field and sqlWhere are appended raw, so sqlWhere must carry its own "where" keyword. For
		// example, field "id,name" and sqlWhere "where typeid=3" give "select id,name from <goods
		// list table> where typeid=3".
		StringBuffer sql=new StringBuffer("select ");
		sql.append(field).append(" from ").append(tab.get("office_goodslist","runinfo"));
		if ((sqlWhere != null) && (sqlWhere.length() > 0)) sql.append(" ").append(sqlWhere);
		// Each row is a String array in field order; the whole row, including the key column,
		// becomes the map value.
		String[][] arrGoods = queryRowAndCol(sql.toString());
		// 第一列为Key
		HashMap GoodsMap = new HashMap();
		// A later row with the same first-column value replaces the earlier one in the map.
		for (int i=0;i<arrGoods.length;i++)
			GoodsMap.put(arrGoods[i][0],arrGoods[i]);
		return GoodsMap;
	}
	/**
	 * 得到全部设置的GoodsMap，以id为key
	 */ 
	public HashMap getGoodsMsgByAll(String field) {
		// A null where clause makes getGoodsMsgByWhere skip the filter, so every goods row is
		// returned.
		return getGoodsMsgByWhere(field,null);
	}
	/**
	 * 得到裁减后的GoodsMap，以id为key
	 */ 
	public HashMap getGoodsMsgByCut() {
		return getGoodsMsgByWhere(CUT_FIELDS,null);
	}


	/**
	 * 得到指定where的分类汇总的数据
	 * @param field 要取哪些字段，有默认的分类汇总的字段
	 * @param sqlWhere where 条件串
	 * @param sqlGroup  分类汇总的group串
	 * @return 二维数组，行列
	 */
	public String[][] getDataByCut(String field,String sqlWhere,String sqlGroup) 
	{
		// Reads from the dispense table. The where and group strings are added in that order with
		// a space before each, and an empty or null part is left out.
		StringBuffer sql=new StringBuffer("select ");
		sql.append(field).append(" from ").
			append(tab.get("office_dispense","runinfo"));
		if ((sqlWhere != null) && (sqlWhere.length() > 0)) sql.append(" ").append(sqlWhere);		
		if ((sqlGroup != null) && (sqlGroup.length() > 0)) sql.append(" ").append(sqlGroup);	
		return queryRowAndCol(sql.toString());		
	}
	/**
	 * 得到某一天时间段内的各部门领用行政办公用品的信息
	 * @param rows  返回的行总数
	 * @param offset  分页
	 * @param deptIDs  要统计的可以是多个部门
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @return	二维数组，行列
	 */
	
	public String[][] getDataByDept(int rows, int offset,String[] deptIDs, 
									String startDate,String endDate) 
	{
		tab.get("office_goodslist","runinfo");
		tab.get("office_dispense","runinfo");
		
		// The range is half open: receivedate >= startDate and < endDate plus " 23:59:59". Only
		// the first entry of deptIDs is used, after IncString.formatInt. Each date is passed
		// through escapeSql so a quote cannot end the literal.
		String sqlWhere = new StringBuffer().append(" where receivedate>='").append(escapeSql(startDate)).
							append("' and receivedate<'").append(escapeSql(endDate)).append(" 23:59:59' and flag=1 and receivedept=").
							append(IncString.formatInt(deptIDs[0])).toString();
		// Result columns are [0] by3, [1] by2, [2] summed count and [3] summed count×unitPrice.
		// createHtmlByDept reads them by these positions.
		String fields = " by3,by2,sum(receivecount) receivenum,sum(unitPrice*receivecount) sumprice";
		
		String groupby= " group by by3,by2";										
		// queryDispensePage also sets rowSum, which the caller's page bar depends on.
		return queryDispensePage(rows, offset, sqlWhere, groupby,fields) ;

	}


	/**
	 * 得到某一天时间段内的各部门领用情况的信息
	 * @param rows  返回的行总数
	 * @param offset  分页
	 * @param typeID  要统计的物品类别
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @return	二维数组，行列
	 */
	public String[][] getDataByGoods(int rows, int offset,String typeID,String startDate,String endDate) {
		// scope is the comma list of leaf type ids under typeID; when typeID has no children it is
		// typeID itself.
		String scope= this.getTypeIdsWithChildren(typeID);
		// Unlike getDataByDept, the end bound here is receivedate <= endDate with no time suffix
		// added.
		String sqlWhere = new StringBuffer().append(" where  receivedate>='").append(escapeSql(startDate)).
										append("' and receivedate<='").append(escapeSql(endDate)).append("'").
										append(" and flag=1").toString();
		// The by3 filter is added only when scope is non-empty; otherwise all types in the date
		// range are counted.
		if(!scope.equals("")) 
			sqlWhere = new StringBuffer().append(sqlWhere).append(" and by3 in(").append(scope).append(")").toString();										
		
		// The money sum has no alias. Positions still matter: createHtmlByGoods reads [0] as
		// department id, [1] as count and [2] as amount.
		String fields = " receivedept,sum(receivecount) receivenum,sum(unitPrice*receivecount)";
		String groupby= " group by receivedept";										
		return queryDispensePage(rows, offset, sqlWhere, groupby,fields) ;

	}
	
	/**
	 * 得到某一天时间段内的各部门领用情况的信息创建HTML表
	 * @param rows  返回的行总数
	 * @param offset  分页
	 * @param deptIDs  要统计的可以是多个部门
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @return	HTML表
	 */
	public String createHtmlByDept(int rows, int offset,String[] deptIDs, String startDate,String endDate) {
		
		// A null or empty department array returns an empty string before any query runs.
		if (deptIDs == null || deptIDs.length==0) return "";
		String deptName=this.getDeptName(deptIDs[0]);
		String[][] dataByDept =getDataByDept(rows,offset,deptIDs,startDate,endDate) ;
		StringBuffer strHtml = new StringBuffer();
		// Dates are expected as yyyy-MM-dd. A value without two dashes makes date1[1] or date1[2]
		// throw ArrayIndexOutOfBoundsException when the header is built.
		String[] date1 = startDate.split("-"); 
		String[] date2 = endDate.split("-"); 

		strHtml.append("<table align=center  border='0' width='713' style='border-collapse: collapse' id='table1' height='72'>\n");
		strHtml.append(new StringBuffer().append("<tr><td colspan='2' align=center><b><font size='4'>【")
				.append(deptName).append("】办公用品领用统计表</font></b>\n").toString());
		strHtml.append("</td></tr>\n");
		strHtml.append(new StringBuffer().append("<tr><td width='480'><p align='right'>统计日期:</td><td width='229' style='color:#0000FF'>")
				.append(date1[0]).append("年").append(date1[1]).append("月").append(date1[2])                 
				.append("日—").append(date2[0]).append("年").append(date2[1]).append("月").append(date2[2]).append("日")
				.append("</td></tr>\n").toString());
		strHtml.append("</table>\n");
		
		
		strHtml.append("<table  align=center border=1 cellpadding=0 cellspacing=0 width=750 style='border-collapse:collapse;'>\n");

		strHtml.append("<tr height=25>\n");
		strHtml.append("<td  width='42' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>序号</td>\n");
		strHtml.append("<td  width='319' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>物品名称</td>\n");
		strHtml.append("<td  width='107' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>规格</td>\n");
		strHtml.append("<td  width='66' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>领用数量</td>\n");
		strHtml.append("<td  width='67' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>金额</td>\n");
		strHtml.append("<td width='149' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>备注</td>\n");
		strHtml.append("</tr>\n");

		// Pattern "0.00" always prints two decimals, so 12.5 becomes "12.50". The cast assumes
		// NumberFormat.getInstance returns a DecimalFormat for the default locale.
		DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
		df.applyPattern("0.00");
		int num = 0;
		float money = 0;
		for(int i=0;i<dataByDept.length;i++){
			// Column 2 is the summed count. A zero count is later shown as a blank cell instead of
			// "0".
			int num2 = IncString.formatNull(dataByDept[i][2],0);
			// formatMoney turns null, empty, "0" and "0.0" into "0.00" first, so Float.parseFloat
			// gets a number for an empty sum.
			float tmp = Float.parseFloat(formatMoney(dataByDept[i][3]));
			String ms=(tmp==0) ? "&nbsp;" : df.format(tmp);
			// Even and odd rows alternate between the bgcolor4 and bgcolor3 CSS classes.
			if(i%2 == 0){
				strHtml.append("<tr height=25 class=bgcolor4>\r\n");
			}else{
				strHtml.append("<tr height=25 class=bgcolor3>\r\n");
			}
			strHtml.append(new StringBuffer().append("\t<td align='center' >").append(i+1).append("</td>\r\n").toString());
			// Column 0 (by3) is looked up as a goods type id to show its name; column 1 (by2) is
			// printed as is in the spec column.
			strHtml.append(new StringBuffer().append("\t<td align='center'>").append(this.getTypeName(dataByDept[i][0])).append("</td>\r\n").toString());
			strHtml.append(new StringBuffer().append("\t<td align =center>").append(dataByDept[i][1]).append("</td>\r\n").toString());
			strHtml.append(new StringBuffer().append("\t<td align =center>").append((num2==0) ? "&nbsp;" : String.valueOf(num2)).append("</td>\r\n").toString());
			strHtml.append(new StringBuffer().append("\t<td align='right'>").append(ms).append("</td>\r\n").toString());
			strHtml.append("\t<td>&nbsp;</td>\r\n");
			strHtml.append("</tr>\r\n");
			num += num2;
			money += tmp;
		}
		// The totals row and the closing </table> tag are appended only when the summed count is
		// above zero.
		if(num > 0){
			strHtml.append("<tr height=20 bgcolor='#EFFCFE'>\r\n");
		    strHtml.append("\t<td align='center' colspan='3'><b>总&nbsp;&nbsp;&nbsp;&nbsp;计</b></td>\r\n");
			strHtml.append(new StringBuffer().append("\t<td align =center>").append(num).append("</td>\r\n").toString());
			strHtml.append(new StringBuffer().append("\t<td align='right'>").append(df.format(money)).append("</td>\r\n").toString());
			strHtml.append("\t<td>&nbsp;</td>\r\n");
			strHtml.append("\t</tr>\r\n");

			strHtml.append("</table>\r\n");
		}

		DataGridValue dg = new DataGridValue();
		// rowSum was set by getDataByDept through queryDispensePage earlier in this method.
		int len1 = rowSum; 
		int pages = dg.getMaxInt(len1,rows); 
		
		// offset is clamped into 1..pages. For example, with rowSum 23, rows 10, pages 3 and
		// offset 5, offset becomes 3, from = 21 and to = min(30, 23) = 23.
		if (offset > pages) offset = pages; 
		if (offset <1 ) offset =1 ; 
		int from = (offset-1)*rows+1; 
		int to = (offset*rows > len1) ? len1:(offset*rows); 
		strHtml.append(dg.turnPage(rows,offset,pages,from,to,len1,"<table  width='100%' cellspacing='0' cellpadding='0' class='bgcolor2' align='center'>\r\n")); 
		
		strHtml.append("</form></table>\n");
		return strHtml.toString() ;
		
	}
	public MyHash getAllChildType()
	{
		// Builds a map from each parent type id (superid) to a comma list of its direct child ids,
		// for example "3" → "4,5", covering every type row in one query.
		new MyHash();
		MyHash deptToChild=new MyHash();
		String sql=new StringBuffer().append("select id,superid from ").append(tab.get("office_goodstype","RunInfo")).toString();
		String[][] arr=queryRowAndCol(sql);
		if(arr!=null && arr.length>0)
		for(int i=0;i<arr.length;i++){
			String childDepts=deptToChild.get(arr[i][1]);
			
			// Both the list and the candidate are wrapped in commas, so child 5 is not mistaken as
			// already present in "15,25". This skips duplicate child ids.
			String compS=new StringBuffer().append(",").append(childDepts).append(",").toString();
			if(compS.indexOf(new StringBuffer().append(",").append(arr[i][0]).append(",").toString())==-1){
				// An empty result from get is treated as "no child recorded yet", so the first
				// child is stored alone and later ones are appended after a comma.
				childDepts=childDepts.trim();
				if(childDepts.equals("")){
					deptToChild.set(arr[i][1],arr[i][0]);
				}else{
					childDepts=new StringBuffer().append(childDepts).append(",").append(arr[i][0]).toString();
					deptToChild.set(arr[i][1],childDepts);
				}
			}
		}
		return deptToChild;
	}
	
	public MyHash getDeptNames()
	{
		// Maps department id to name for every department whose superior_id is above 0.
		// createHtmlByGoods uses this map to label its rows.
		String sql_deptname=new StringBuffer("select id,name from ").append(tab.get("DeptInfo","RunAdmin")).
								append(" where superior_id>0").toString();
		String [][] deptNames=queryRowAndCol(sql_deptname);		
		MyHash deptHash=new MyHash();
		for(int i=0;i<deptNames.length;i++) deptHash.set(deptNames[i][0],deptNames[i][1]);
		return deptHash;
	}
	
	public String createHtmlByGoods(int rows, int offset,String typeID, String startDate,String endDate) {
		
		// A null or empty typeID returns an empty string before any query runs.
		if (typeID == null || typeID.length()==0) return "";
		String goodsName=this.getTypeName(typeID);
		// This call also sets rowSum, which the page bar below reads.
		String[][] dataByGoods=getDataByGoods(rows,offset,typeID,startDate,endDate);
		
		MyHash deptMsg = this.getDeptNames();
		
		StringBuffer strHtml = new StringBuffer();
		String[] date1 = startDate.split("-"); 
		String[] date2 = endDate.split("-"); 

		strHtml.append("<table align=center  border='0' width='713' style='border-collapse: collapse' id='table1' height='72'>\n");
		strHtml.append(new StringBuffer().append("<tr><td colspan='2' align=center><b><font size='4'>【")
				.append(goodsName).append("】领用统计表</font></b>\n").toString());
		strHtml.append("</td></tr>\n");
		strHtml.append(new StringBuffer().append("<tr><td width='480'><p align='right'>统计日期:</td><td width='229' style='color:#0000FF'>")
				.append(date1[0]).append("年").append(date1[1]).append("月").append(date1[2])                 
				.append("日—").append(date2[0]).append("年").append(date2[1]).append("月").append(date2[2]).append("日")
				.append("</td></tr>\n").toString());
		strHtml.append("</table>\n");
		
		
		strHtml.append("<table  align=center border=1 cellpadding=0 cellspacing=0 width=750 style='border-collapse:collapse;'>\n");

		strHtml.append("<tr height=25>\n");
		strHtml.append("<td  width='42' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>序号</td>\n");
		strHtml.append("<td  width='319' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>领用部门</td>\n");
		strHtml.append("<td  width='101' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>领用数量</td>\n");
		strHtml.append("<td  width='102' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>金额</td>\n");
		strHtml.append("<td width='182' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>备注</td>\n");
		strHtml.append("</tr>\n");

		DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
		df.applyPattern("0.00");
		int num = 0;
		float money = 0;
		// Each data row is [0] department id, [1] count and [2] amount, as selected by
		// getDataByGoods.
		for(int i=0;i<dataByGoods.length;i++){
			if(i%2 == 0){
				strHtml.append("<tr height=25 class=bgcolor4>\r\n");
			}else{
				strHtml.append("<tr height=25 class=bgcolor3>\r\n");
			}
			strHtml.append(new StringBuffer().append("\t<td align='center'>").append(i+1).append("</td>").toString());
			// Department ids missing from the getDeptNames map print whatever MyHash.get returns
			// for them.
			strHtml.append(new StringBuffer().append("\t<td align='center'>").append(deptMsg.get(dataByGoods[i][0])).append("</td>").toString());
			strHtml.append(new StringBuffer().append("\t<td align='center'>").append(dataByGoods[i][1]).append("</td>").toString());
			// Float.parseFloat is applied to the raw sum, so a null amount would throw here;
			// formatMoney is not applied on this path.
			strHtml.append(new StringBuffer().append("\t<td align='right'>").append(df.format(Float.parseFloat(dataByGoods[i][2]))).append("</td>").toString());
			strHtml.append("\t<td class=contenttd >&nbsp;</td>");
			strHtml.append("</tr>");
			num += IncString.formatNull(dataByGoods[i][1],0);
			money += Float.parseFloat(dataByGoods[i][2]);  //money标准的float型参数
		}
		// As in createHtmlByDept, the totals row and </table> are written only when the summed
		// count is positive.
		if(num > 0){
			strHtml.append("<tr height=20 bgcolor='#EFFCFE'>\r\n");
		    strHtml.append("\t<td align='center' colspan='2'><b>总&nbsp;&nbsp;&nbsp;&nbsp;计</b></td>\r\n");
			strHtml.append(new StringBuffer().append("\t<td align =center>").append(num).append("</td>\r\n").toString());
			strHtml.append(new StringBuffer().append("\t<td align='right'>").append(df.format(money)).append("</td>\r\n").toString());
			strHtml.append("\t<td>&nbsp;</td>\r\n");
			strHtml.append("\t</tr>\r\n");

			strHtml.append("</table>\r\n");
		}

		
		DataGridValue dg = new DataGridValue();
		int len1 = rowSum; 
		int pages = dg.getMaxInt(len1,rows); 
		
		if (offset > pages) offset = pages; 
		if (offset <1 ) offset =1 ; 
		int from = (offset-1)*rows+1; 
		int to = (offset*rows > len1) ? len1:(offset*rows); 
		strHtml.append(dg.turnPage(rows,offset,pages,from,to,len1,"<table  width='100%' cellspacing='0' cellpadding='0' class='bgcolor2' align='center'>\r\n")); 
		
		strHtml.append("</form></table>\n");
		return strHtml.toString() ;
		
	}
	

	
	/**
	 * Builds a cross table: one row per goods item on the current page and one count/amount column
	 * pair per department that has no sub-departments. Cells and per-column totals come from the
	 * dispense sums in getReceiveMap.
	 */
	public String createHtmlByAll(int rows, int offset, String startDate, String endDate)
	{
		int cols = 0;
		float[] num = new float[0];
		float[] money = new float[0];
		StringBuffer strHtml = new StringBuffer();
		String sql = "";
		String[][] deptInfo = null;
		String[][] goodsInfo = null;		
		//各部门与物品的领用情况
		MyHash brrowInfo = getReceiveMap(startDate,endDate,"deptAndGoods");	

		// The placeholders let the header print with empty parts when a date is missing, instead
		// of failing on split.
		String[] date1 = new String[]{"","",""};
		String[] date2 = new String[]{"","",""};
		if(startDate != null && startDate.length() > 0) date1 = startDate.split("-");
		if(endDate != null && endDate.length() > 0) date2 = endDate.split("-");
		DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
		df.applyPattern("0.00");
		strHtml.append("<table align=center  border='0' width='713' style='border-collapse: collapse' id='table1' height='72'>\n");
		strHtml.append("<tr><td colspan='2' align=center><b><font size='4'>物品领用综合统计表</font></b>\n");
		strHtml.append("</td></tr>\n");
		strHtml.append(new StringBuffer().append("<tr><td width='480'><p align='right'>统计日期:</td><td width='229' style='color:#0000FF'>")
				.append(date1[0]).append("年").append(date1[1]).append("月").append(date1[2])                 
				.append("日—").append(date2[0]).append("年").append(date2[1]).append("月").append(date2[2]).append("日")
				.append("</td></tr>\n").toString());
		strHtml.append("</table>\n");
		
		sql=new StringBuffer().append("select id,name from ")
				 					.append(tab.get("deptinfo","runadmin"))
				 					.append(" where superior_id>0 order by id").toString();
		   
		deptInfo = queryRowAndCol(sql);
	
		// If deptInfo is null, the length access throws. The exception is caught, and num and
		// money stay zero-length arrays; cols then stays 0, so the totals loop below never indexes
		// them.
		try{
		num = new float[deptInfo.length];
		money = new float[deptInfo.length];
		}catch(Exception ex){ex.printStackTrace();}
	
		if(deptInfo != null && deptInfo.length > 0){
			// The width is 160 plus 180 per department row, counting departments that are later
			// skipped because they have sub-departments.
			strHtml.append(new StringBuffer().append("<table  align=center width=")
								.append(160+deptInfo.length*180)
								.append(" border=1 cellpadding=0 cellspacing=0 style='border-collapse:collapse;'>\n").toString());

			strHtml.append("<tr height=25>\n");
			strHtml.append("\t<td width='160' rowspan='2' bgcolor='#ededed' style='font-size:13px;text-align:center;color:#000000'>物品名称</td>\n");
			
			for(int i=0;i<deptInfo.length;i++){
				sql=new StringBuffer().append("select count(*) from ")
								      .append(tab.get("deptinfo","runadmin"))
								      .append(" where superior_id=").append(deptInfo[i][0]).toString();
				// Only departments whose count of sub-departments is "0" get a header column, and
				// cols counts them. The same test is repeated per goods row below, so the body
				// columns line up with these headers.
				if(this.querySingleData(sql).equals("0")){
					strHtml.append(new StringBuffer().append("\t<td width='180' colspan='2' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>")
								.append(deptInfo[i][1]).append("</td>\n").toString());
				cols++;
				}
			}
			strHtml.append("</tr>\r\n<tr height=25>");
			for(int i=0;i<cols;i++){
				strHtml.append("\t<td width='90' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>领用数量</td>\n");
				strHtml.append("\t<td width='90' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>金额</td>\n");
			}
			strHtml.append("</tr>\r\n");
			
			// Pages through the goods list ordered by tabindex and sets rowSum, so the page bar
			// counts goods rows, not departments.
			goodsInfo=queryTablePage(rows, offset, " where 1=1", " order by tabindex",  "id,name", tab.get("office_goodslist","RunInfo"));

			
			if(goodsInfo != null && goodsInfo.length > 0){
				for(int i=0;i<goodsInfo.length;i++){
					if(i%2 == 0){
						strHtml.append("<tr height=25 class=bgcolor4>\r\n");
					}else{
						strHtml.append("<tr height=25 class=bgcolor3>\r\n");
					}
					strHtml.append(new StringBuffer().append("\t<td align=center>").append(goodsInfo[i][1]).append("</td>\r\n").toString());
					// 合计按显示的列位置累加
					int col = 0;
					for(int j=0;j<deptInfo.length;j++){
						sql=new StringBuffer().append("select count(*) from ")
											  .append(tab.get("deptinfo","runadmin"))
											  .append(" where superior_id=").append(deptInfo[j][0]).toString();
						if(this.querySingleData(sql).equals("0")){
							String[] brrow = null;
							// When no pair is stored for this department and goods, both cells
							// become "&nbsp;" and add 0 to the totals.
							if(brrowInfo.get(new StringBuffer().append(deptInfo[j][0]).append(",").append(goodsInfo[i][0]).toString()) != null && 
							   brrowInfo.get(new StringBuffer().append(deptInfo[j][0]).append(",").append(goodsInfo[i][0]).toString()).length() > 0){
								// Md5.split breaks the stored "count,amount" pair on the comma
								// into the two cell values.
								brrow = Md5.split(brrowInfo.get(new StringBuffer().append(deptInfo[j][0]).append(",").append(goodsInfo[i][0]).toString()),",");
							}else{
								brrow = new String[]{"&nbsp;","&nbsp;"};
							}

							
							num[col] += Float.parseFloat(brrow[0].equals("&nbsp;")? "0":brrow[0]);
							money[col] += Float.parseFloat(brrow[1].equals("&nbsp;")? "0":brrow[1]);
							col++;
							String moneyStr = brrow[1].equals("&nbsp;")? "&nbsp;" : df.format(Float.parseFloat(brrow[1]));
							strHtml.append(new StringBuffer().append("\t<td align=center>").append(brrow[0]).append("</td>\r\n").toString());
							strHtml.append(new StringBuffer().append("\t<td align=right>").append(moneyStr).append("</td>\r\n").toString());
						}
					}
					strHtml.append("</tr>\r\n");
				}
			}
		}
			// The totals row and closing tag are written whether or not any department rows were
			// found.
			strHtml.append("<tr height=20 bgcolor='#EFFCFE'>\r\n");
		    strHtml.append("\t<td align='center'><b>总&nbsp;&nbsp;&nbsp;&nbsp;计</b></td>\r\n");
			for(int i=0;i<cols;i++){
				// The float count total is cast to int for display, and zero totals are shown as
				// blank cells.
				strHtml.append(new StringBuffer().append("\t<td align =center>").append((num[i] == 0) ? "&nbsp;":String.valueOf((int)num[i])).append("</td>\r\n").toString());
				strHtml.append(new StringBuffer().append("\t<td align='right'>").append((money[i] == 0) ? "&nbsp;" : df.format(money[i])).append("</td>\r\n").toString());	
			}
			strHtml.append("</tr>\r\n");
			strHtml.append("</table>\r\n");

		DataGridValue dg = new DataGridValue();
		int len1 = rowSum; 
		int pages = dg.getMaxInt(len1,rows); 
		
		if (offset > pages) offset = pages; 
		if (offset <1 ) offset =1 ; 
		int from = (offset-1)*rows+1; 
		int to = (offset*rows > len1) ? len1:(offset*rows); 
		strHtml.append(dg.turnPage(rows,offset,pages,from,to,len1,"<table  width='100%' cellspacing='0' cellpadding='0' class='bgcolor2' align='center'>\r\n")); 
		
		strHtml.append("</form></table>\n");
		return strHtml.toString() ;	
	}

	/**
	 * 得到部门名称的HTML组合
	 * @return	
	 */
	public String getDeptNamesAsOption() {

		// Lists departments with id > 1 and superior_id > 0 as HTML option tags. The first row is
		// marked selected, and an empty result gives an empty string.
		String optionHTML = "";
		String sql = new StringBuffer().append("select id,name from ")
			 					   .append(tab.get("DeptInfo","RunAdmin"))
			 					   .append(" where id>1 and superior_id>0").toString();
		String[][] deptInfo = queryRowAndCol(sql);
		new MyHash();
		for(int i=0;i<deptInfo.length;i++){
			if(i==0){
			optionHTML = new StringBuffer().append(optionHTML).append("<option value='").append(deptInfo[i][0]).append("' selected>").append(deptInfo[i][1])
								.append("</option>\r\n").toString();
			}
			else{
			optionHTML = new StringBuffer().append(optionHTML).append("<option value='").append(deptInfo[i][0]).append("'>").append(deptInfo[i][1])
								.append("</option>\r\n").toString();
			}
		}
		return optionHTML;
	}

	/**
	 * 得到某个部门的名字
	 * @param deptId
	 * @return
	 */
	private String getDeptName(String deptId){
		// deptId is appended to the SQL unquoted and unconverted. A null result is turned into ""
		// so the report title still renders.
		String deptName = querySingleData(new StringBuffer().append("select name from ")
															 .append(tab.get("DeptInfo","RunAdmin"))
															 .append(" where id=").append(deptId).toString());
		if(deptName == null) return "";
		return deptName;
	}
	
	private String[][] queryGoodsRows(int rows, int offset, String sql, String orderby,String fieldNames) {
			// Same paging pattern as queryTablePage, fixed to the goods list table, and it
			// refreshes rowSum right after the query.
			String[][] rArray = queryRowAndCol(rows, offset, fieldNames, "id",tab.get("office_goodslist","runinfo"),sql,orderby);	
			rowSum  =getRowSum();		
			return rArray;
	}
	/** 返回返得到的字段的值
	 * 
	 * @param rows
	 * @param offset
	 * @param sql
	 * @param orderby
	 * @param fieldNames
	 * @return
	 */
	private String[][] queryDispensePage(int rows, int offset, String sql, String orderby,String fieldNames) {
		 // Pages the dispense table with the given where, group-by and field strings, then copies
		 // getRowSum() into rowSum for the caller's page bar.
		 String[][] rArray =queryRowAndCol(rows, offset,  fieldNames, 
				 											"distinct id", 
																			tab.get("office_dispense","runinfo"), sql,orderby);
		 rowSum=getRowSum();
		 sql=new StringBuffer().append("select ").append(fieldNames).append(" from ").
		 				append(tab.get("office_dispense","runinfo")).
		 				append(sql).append(orderby).toString();
		 return rArray;
	}
	
	private String[][] queryTablePage(int rows, int offset, String sql, String orderby,String fieldNames, String tabName) {
			// The table name is supplied by the caller. rowSum must be read right after this
			// returns, before another paged query replaces it.
			String[][] rArray = queryRowAndCol(rows, offset, fieldNames, "id",tabName,sql,orderby);	
			rowSum  =getRowSum();		
			return rArray;
	}
	
	/**
	 * For each type under typeID that is shown on the current page, lists stock-in, issued and
	 * remaining counts and amounts. Zero values ("0" or "0.00") are shown as blank cells.
	 */
	public String createQueryHtml(int rows, int offset, String typeID, String startDate, String endDate) {
		StringBuffer strHtml = new StringBuffer();
		String sql="";
		
		String[] date1 = startDate.split("-"); 
		String[] date2 = endDate.split("-"); 
		
		DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
		df.applyPattern("0.00");
		strHtml.append("<table align=center  border='0' width='713' style='border-collapse: collapse' id='table1' height='72'>\n");
		strHtml.append("<tr><td colspan='2' align=center><b><font size='4'>物品领用情况查询表</font></b>\n");
		strHtml.append("</td></tr>\n");
		strHtml.append(new StringBuffer().append("<tr><td width='480'><p align='right'>统计日期:</td><td width='229' style='color:#0000FF'>")
				.append(date1[0]).append("年").append(date1[1]).append("月").append(date1[2])                 
				.append("日—").append(date2[0]).append("年").append(date2[1]).append("月").append(date2[2]).append("日")
				.append("</td></tr>\n").toString());
		strHtml.append("</table>\n");
		
		strHtml.append("<table  align=center border=1 cellpadding=0 cellspacing=0 width=750 style='border-collapse:collapse;'>\n");

		strHtml.append("<tr height=25>\n");
		strHtml.append("\t<td  width='42' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>序号</td>\n");
		strHtml.append("\t<td  width='168' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>物品类别</td>\n");
		strHtml.append("\t<td  width='90' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>入库数量</td>\n");
		strHtml.append("\t<td  width='90' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>入库金额</td>\n");
		strHtml.append("\t<td  width='90' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>领用数量</td>\n");
		strHtml.append("\t<td  width='90' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>领用金额</td>\n");
		strHtml.append("\t<td  width='90' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>剩余数量</td>\n");
		strHtml.append("\t<td  width='90' background='images/bgc.gif' style='font-size:13px;text-align:center;color:#000000'>剩余金额</td>\n");
		strHtml.append("</tr>\n");
		
		// IncString.formatInt normalizes typeID before it is used to build the leaf id list placed
		// in the SQL.
		typeID = new StringBuffer().append(IncString.formatInt(typeID)).append("").toString();
		//查询大类的所有的ChildID
		String typeIds=this.getTypeIdsWithChildren(typeID);
		
		String whereSql=new StringBuffer().append(" where id in(").append(typeIds).append(")").toString();
		// The page rows are goods types whose id is in the leaf list, ordered by id; this sets
		// rowSum for the page bar.
		String[][] val = queryTablePage(rows,offset, whereSql, "order by id", "id,name", tab.get("office_goodstype","RunInfo"));		
		if(val != null && val.length > 0){
			for(int i=0; i<val.length; i++){
				// Three separate queries per row: stock-in within the dates, issues within the
				// dates, and the remainder up to endDate.
				String[] rks =getStockInStats(val[i][0], startDate,endDate);
				String[] lys =getIssueStats(val[i][0],startDate, endDate);
				String[] sys =getRemainStats(val[i][0],startDate, endDate);
				
				if(i%2 == 0){
					strHtml.append("<tr height=25 class=bgcolor4>\r\n");
				}else{
					strHtml.append("<tr height=25 class=bgcolor3>\r\n");
				}
				strHtml.append(new StringBuffer().append("\t<td align=center>").append(i+1).append("</td>\n").toString());
				strHtml.append(new StringBuffer().append("\t<td  align=center>").append(val[i][1]).append("</td>\n").toString());
				strHtml.append(new StringBuffer().append("\t<td  align=center>").append(rks[0].equals("0") ? "&nbsp;" : rks[0]).append("</td>\n").toString());
				strHtml.append(new StringBuffer().append("\t<td  align=center>").append(rks[1].equals("0.00") ? "&nbsp;" : rks[1]).append("</td>\n").toString());
				strHtml.append(new StringBuffer().append("\t<td  align=center>").append(lys[0].equals("0") ? "&nbsp;" : lys[0]).append("</td>\n").toString());
				strHtml.append(new StringBuffer().append("\t<td  align=center>").append(lys[1].equals("0.00") ? "&nbsp;" : lys[1]).append("</td>\n").toString());
				strHtml.append(new StringBuffer().append("\t<td  align=center>").append(sys[0].equals("0") ? "&nbsp;" : sys[0]).append("</td>\n").toString());
				strHtml.append(new StringBuffer().append("\t<td  align=center>").append(sys[1].equals("0.00") ? "&nbsp;" : sys[1]).append("</td>\n").toString());
				strHtml.append("</tr>\n");
			}
		}
		
		DataGridValue dg = new DataGridValue();
		int len1 = rowSum; 
		int pages = dg.getMaxInt(len1,rows); 
		
		if (offset > pages) offset = pages; 
		if (offset <1 ) offset =1 ; 
		int from = (offset-1)*rows+1; 
		int to = (offset*rows > len1) ? len1:(offset*rows); 
		strHtml.append(dg.turnPage(rows,offset,pages,from,to,len1,"<table  width='100%' cellspacing='0' cellpadding='0' class='bgcolor2' align='center'>\r\n")); 
		
		strHtml.append("</form></table>\n");
		return strHtml.toString() ;	
	}
	
	/**
	 * Sums dispense rows with flag=1, optionally within the dates. With method "deptAndGoods",
	 * keys are "dept,goods"; with "goods", keys are the goods id alone. Values are "count,amount".
	 * Any other method adds no GROUP BY and leaves the map empty, and a null method throws on
	 * equals.
	 */
	private MyHash getReceiveMap(String sDate, String eDate, String method) {
		MyHash brrowInfo = new MyHash();
		String sql = new StringBuffer().append("select goodsid, sum(receivecount) receivenum, sum(unitPrice*receivecount) sumprice,receivedept from ")
														  .append(tab.get("office_dispense","runinfo")).append(" where flag=1").toString();
		if(sDate != null && sDate.length() > 0)
			sql = new StringBuffer().append(sql).append(" and receivedate>='").append(escapeSql(sDate)).append("'").toString();
		if(eDate != null && eDate.length() > 0)
			sql = new StringBuffer().append(sql).append(" and receivedate<='").append(escapeSql(eDate)).append(" 23:59:59'").toString();
		if(method.equals("deptAndGoods"))
			sql = new StringBuffer().append(sql).append(" group by receivedept,goodsid").toString();
		if(method.equals("goods"))
			sql = new StringBuffer().append(sql).append(" group by goodsid,receivedept").toString();
	
		String[][] val = queryRowAndCol(sql);
		
		if(val != null && val.length > 0){
			for(int i=0; i<val.length; i++){
				if(method.equals("deptAndGoods"))
				brrowInfo.set(new StringBuffer().append(val[i][3]).append(",").append(val[i][0]).toString(),new StringBuffer().append(val[i][1]).append(",").append(val[i][2]).toString());
				if(method.equals("goods"))
					brrowInfo.set(val[i][0],new StringBuffer().append(val[i][1]).append(",").append(val[i][2]).toString());
			}
		}
		return brrowInfo;
	}
	
	public String getGoodsList(String typeid) {
		StringBuffer strHtml = new StringBuffer();
		strHtml.append("<table border='0' width='200px' style='border-collapse: collapse;font-size:10pt'>\r\n");
		strHtml.append("<tr>\r\n");
		// The close cell hides the parent page's goodsList element when clicked.
		strHtml.append("<td width='10px'></td><td align=right style='color:red' width='190px' style='cursor:hand' onclick=parent.document.all('goodsList').style.display='none'>关闭&nbsp;</td>\r\n");
		strHtml.append("</tr>\r\n");
		strHtml.append("<tr>\r\n");
		strHtml.append("<td width='10px'><img src='images/home_open.gif'></td><td style='font-size:10pt'>物品列表</td>\r\n");
		strHtml.append("</tr>\r\n");
		// Finds every type id that shares a name with the given type, so goods from same-named
		// types in different branches are listed together.
		String sql = new StringBuffer().append("select id from ").append(tab.get("office_goodstype"))
							.append(" where name=(select name from ").append(tab.get("office_goodstype","runinfo"))
							.append(" where id=").append(IncString.formatInt(typeid)).append(")").toString();
		String[] typeIds = queryColumn(sql);
		String idStr = "";
		if(typeIds != null && typeIds.length > 0){
			for(int i=0; i<typeIds.length; i++){
				idStr = new StringBuffer().append(idStr).append(typeIds[i]).append(",").toString();
			}
		}
		if(idStr.length() > 0){
			// Drops the trailing comma left by the join loop, for example "3,8," becomes "3,8".
			idStr = idStr.substring(0,idStr.length()-1);
			
			sql = new StringBuffer().append("select distinct name from ").append(tab.get("office_goodslist","runinfo"))
									.append(" where typeid in(").append(idStr).append(")").toString();
			String[] val = queryColumn(sql);								
			
			if(val != null && val.length > 0){
				for(int i=0; i<val.length; i++){
					strHtml.append("<tr><td></td>\r\n");
					// Each distinct goods name is written both as the cell text and as the
					// argument to the page's selectGoods function.
					strHtml.append(new StringBuffer().append("<td style='cursor:hand' onclick=selectGoods('").append(val[i]).append("')>").append(val[i]).append("</td>\r\n").toString());
					strHtml.append("</tr>\r\n");
				}
			}
		}
		strHtml.append("</table>\r\n");
		return strHtml.toString();
	}
	
	public String getAllGoodsNameStr(int typeId) {
		String tmp = "";
		// Joins the goods names of one type with a trailing comma after each, for example "A,B,".
		// No matches give "".
		String[] rs = queryColumn(new StringBuffer().append("select name from ")
																	.append(tab.get("office_goodslist","runinfo"))
																	.append(" where typeid=").append(typeId).toString());
		if(rs != null && rs.length > 0){
			for(int i=0; i<rs.length; i++)
				tmp = new StringBuffer().append(tmp).append(rs[i]).append(",").toString();
		}
		return tmp;
	}
	
	public boolean isDisplay(int id) {
		String sql = new StringBuffer().append("select scope from ").append(tab.get("office_goodslist","runinfo"))
											.append(" where id=").append(id).toString();
		// A null or empty scope, or "1", means displayed; any other value returns false.
		String val = querySingleData(sql);										
		if(val == null || val.length() == 0) return true;
		if(val.equals("1")) return true;
		return false;
	}
	
	/**
	 * Depth-first walk of the type tree: each child id is appended, followed by its own
	 * descendants, before the next sibling.
	 */
	private void collectChildIds(String typeId) {

		String sql = new StringBuffer().append("select id from ").append(tab.get("office_goodstype","runinfo"))
											.append(" where superid=").append(typeId).append(" order by id").toString();
		String[] val = queryColumn(sql);
		if(val != null && val.length > 0){
			for(int i=0; i<val.length; i++){
				childIds = new StringBuffer().append(childIds).append(val[i]).append(",").toString();	
				collectChildIds(val[i]);
			}
		}
		
		
	}
	

	/**
	 * Returns the comma list of leaf ids under parentTypeID, or parentTypeID itself when it has no
	 * children. For example, if 5 has children "7,9" and 7 has child "12", the result for 5 is
	 * "12,9".
	 */
	private String collectLeafTypes(MyHash allInfo,String  parentTypeID)
	{
		String endType="";
	  String childs=allInfo.get(parentTypeID);
	  if(childs.equals(""))
	  	return parentTypeID;//当当前ID没有孩子时则直接返回,变成叶子
	  else
	  {
	  	String[] arr=Md5.splitOnly(childs,",");
	  	if(arr==null) return parentTypeID;//发生意外
	  	for(int k=0;k<arr.length;k++)
	  	{
	  	  String tempID=arr[k];
	  	  
	  	  String tempEnd=collectLeafTypes(allInfo,tempID);
	  	  // Empty results are skipped, so no stray commas are added to the joined list.
	  	  if(!tempEnd.equals("")){
	  		if(endType.equals("")) endType=tempEnd;
	  		else endType=new StringBuffer().append(endType).append(",").append(tempEnd).toString();
	  	  }
	  	}
	  	return endType;
	  }
	
	}
	/**
	 * Loads the whole parent→children map on every call, so each getStockInStats or
	 * createQueryHtml row repeats the type table query.
	 */
	private String getTypeIdsWithChildren(String typeId) {

		String endType = "";MyHash allInfo;
		allInfo = getAllChildType();
		//搜出所有子孙
		endType=collectLeafTypes(allInfo,typeId);
		return endType;
	}
	
	private String[] getStockInStats(String typeId,String sDate,String eDate)
	{
		String typeids = getTypeIdsWithChildren(typeId);
		String tname = tab.get("office_goodslist","runinfo");
		// Sums totalnumber and totalnumber×unitprice over goods in all leaf types under typeId,
		// with adddate between the dates inclusive and no time suffix on the end date.
		String sql = new StringBuffer().append("select sum(totalnumber),sum(totalnumber*unitprice) from ").
										append(tname).append(" where typeid in(").
										append(typeids).append(") and adddate>='").append(escapeSql(sDate)).
										append("' and adddate<='").append(escapeSql(eDate)).append("'").toString();
		String[] val = queryLine(sql);
		// Normalizes an empty sum to "0" for the count and "0.00" for the amount, so
		// createQueryHtml's zero checks and getRemainStats' parsing get numbers.
		val[0] = String.valueOf(IncString.formatNull(val[0],0));
		val[1] = String.valueOf(IncString.formatNull(val[1]));
		val[1] = formatMoney(val[1]);
		
		return val;
	}
	
	/**
	 * Only null, "", "0" and "0.0" are rewritten to "0.00". Other values are just trimmed, so
	 * "12.5" stays "12.5".
	 */
	private String formatMoney(String money) {
		if(money == null || money.equals("")){
			money = "0.00";
		}else{
			money = money.trim();
			if(money.equals("0") || money.equals("0.0")){
				money = "0.00";
			}
		}
		return money;
	}
	
	/**
	 * Doubles each single quote, so O'Neil becomes O''Neil and stays inside a quoted SQL literal.
	 * A null input returns null.
	 */
	private static String escapeSql(String s) {
		if(s == null) return null;
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<s.length(); i++){
			char c = s.charAt(i);
			if(c == '\'') sb.append(c);
			sb.append(c);
		}
		return sb.toString();
	}
	
	private String[] getIssueStats(String typeId,String sDate,String eDate) {
		
		getTypeIdsWithChildren(typeId);
		String goods = tab.get("office_goodslist","runinfo");
		String dispense = tab.get("office_dispense","runinfo");
		
		// Counts issues only for goods whose typeid equals typeId itself. The end date includes
		// the full day through " 23:59:59", and only rows with flag=1 are summed.
		String sql = new StringBuffer().append("select sum(receivecount),sum(receivecount*unitprice) from ")
										.append(dispense).append(" where goodsid in(").append("select id from ")
										.append(goods).append(" where typeid=").append(typeId)
										.append(")").append(" and receivedate>='").append(escapeSql(sDate))
										.append("' and receivedate<='").append(escapeSql(eDate)).append(" 23:59:59' and flag=1").toString();
		String[] val = queryLine(sql);
		val[0] = String.valueOf(IncString.formatNull(val[0],0));
		val[1] = val[1] = formatMoney(val[1]);
		
		return val;
	}
	
	private String[] getRemainStats(String typeId, String sDate,String eDate) {
		// A single space as the start date puts the lower bound at the string ' ', so both sums
		// run from the start of the data up to eDate.
		String[] rks = getStockInStats(typeId,  " ", eDate);
		String[] lys = getIssueStats(typeId,  " ", eDate);
		String[] rs = new String[2];
		// For example, stock-in "30"/"150.00" and issued "12"/"60.00" give "18" and 90.0f, which
		// is printed as "90.0". formatMoney rewrites only a zero result to "0.00".
		int num = Integer.parseInt(rks[0]) - Integer.parseInt(lys[0]);
		float money = Float.parseFloat(rks[1]) - Float.parseFloat(lys[1]);
		String s_money =formatMoney( (new StringBuffer()).append(money).append("").toString());
		return new String[]{String.valueOf(num),s_money};
	}
	
	private String getTypeName(String typeId) {
		// Returns the name for a goods type id, or whatever querySingleData yields when no row
		// matches.
		return querySingleData(new StringBuffer().append("select name from ").append(tab.get("office_goodsType","runinfo"))
									.append(" where id=").append(typeId).toString());
	}
	public static void main(String[] args) {
		// Builds the per-department report for type 218 with the shared connection pool and prints
		// the HTML to standard output.
		Goods g=new Goods(ConnectionPool.getPool());
		String str=g.createHtmlByGoods(10, 1, "218", "2007-09-18", "2007-09-19 23:59:59");
		System.out.println(str);
	}
}
