/*
 * Builds SQL filters, HTML report tables, form widgets and role checks for receipt records in
 * Tablib.tab_zfjd_receipt, which link by receiptid to questionnaire and pishi records. A state
 * code from 1 to 4, matching the rows of zhuangtai, adds the same kind of condition in
 * getQuestionnaireReceiptid and in the ten-argument getTotalReportString. That overload reads
 * column lists from XML files under RootRealPath. It then renders either a detail table with one
 * row per receipt or, through the one-argument overload, a count grid whose cells call querylist
 * with the matching ids. Role methods turn a user id into a role number, and addRoleSet and
 * getAdminDeptHash use that number to decide which roleset rows the user may write or read.
 */
package com.hr.mj;

import com.hr.basic.Parm;
import com.hr.dataAdmin.DataAdmin;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyXml;
import com.hr.util.d;
import com.hr.util.tab;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class ZfjdAdmin extends BaseDataOP {

	/**
	 * Helper built from the same pool in the constructor; table reads, inserts, updates and the
	 * HTML widgets below go through it, so it must be set before any other method runs.
	 */
	SzhbjUtil util = null;
	/**
	 * Code and label pairs for the feedback filter: column 0 is the value and column 1 the label.
	 * Codes 1 to 4 match the switch cases in getQuestionnaireReceiptid and getTotalReportString,
	 * and 0 matches no case, so it adds no condition.
	 */
	String[][] zhuangtai=null;

	public ZfjdAdmin(Object pool) {
		super(pool);
		util = new SzhbjUtil(pool);
		zhuangtai = new String[][]{{"0","--所有--"},{"1","未反馈"},{"2","已反馈"},{"3","已批示"},{"4","有建议投诉"}};
	}
	/**
	 * A null or empty currentVal is replaced by defaultValue before rendering, so the group can
	 * show a preselection; util.getRadio gets column index 0 twice and two non-breaking spaces as
	 * separator.
	 */
	public String getRadioList(String[][] fitment,String currentVal,String defaultValue,String radioName,String script){
		if(currentVal==null || currentVal.equals("")){
			currentVal = defaultValue;
		}
		return util.getRadio(fitment, 0, 0, currentVal, radioName, script, "&nbsp;&nbsp;") ;
	}
	public String getRadioList(String[][] fitment,String currentVal,String defaultValue,String radioName){
		return getRadioList(fitment,currentVal,defaultValue,radioName,"") ;
	}
	/**
	 * Passes an empty default, so a null or empty currentVal stays empty.
	 */
	public String getRadioList(String[][] fitment,String currentVal,String radioName){
		return getRadioList(fitment,currentVal,"",radioName,"") ;
	}
	public String getFankuizhuangtai(String currentVal){
		// Options come from all five zhuangtai rows, with column 0 and column 1 handed to
		// IncString.getOptions together with currentVal.
		return IncString.getOptions(zhuangtai,currentVal,0,1);
	}
	public MyHash getStateHash(){
		return util.getMyHash(zhuangtai, 0, 1);
	}
	public String getZhifadanwei(String currentVal){
		String str = "";
		// Only departments that appear in at least one receipt are offered: the distinct receipt
		// deptid values are joined with commas into an in(...) clause against deptinfo and sorted
		// by tabindex.
		String [][]danwei = util.getDataArray("deptinfo", "RunAdmin", "id,name", " where id in("+util.convertArrayToString(queryColumn("select distinct deptid from "+Tablib.tab_zfjd_receipt+""),",")+")", " order by tabindex");
		int danwei_len = util.getDataArrayLength(danwei);
		// When no department row comes back the result stays an empty string, so no option markup
		// is produced.
		if(danwei_len>0){
			str = IncString.getOptions(danwei,currentVal,0,1);
		}
		return str;
	}
	/**
	 * Returns receipt ids, newest createtime first, filtered by state, an exact bianhao, a time
	 * range on r.zhifashijian and an exact deptid; each text filter is added only when non-empty
	 * and goes through escapeSql. Example: state 2 with bianhao A1 gives select r.id from
	 * <receipt> r,<questionnaire> q where 1=1 and q.createtime is not null and r.id=q.receiptid
	 * and r.bianhao='A1' order by r.createtime desc.
	 */
	public String[] getQuestionnaireReceiptid(String bianhao,String deptid,String begintime,String endtime,int state){
		String tablename="";
		String zfjd_receipt=Tablib.tab_zfjd_receipt;
		String zfjd_questionnaire=Tablib.tab_zfjd_questionnaire;
		String zfjd_pishi=Tablib.tab_zfjd_pishi;
		String timesql=getTimeSql(begintime, endtime,"r.zhifashijian");
		String fields="r.id";
		// Starting with 1=1 lets every later condition begin with and, whichever of them apply.
		String wheresql_temp=" where 1=1";
		String orderby=" order by r.createtime desc";
		// Default for state 0 or any unmatched code: receipts alone with no state condition.
		tablename = zfjd_receipt+" r";
		switch(state){
		// State 1 counts a receipt as lacking feedback when its joined questionnaire row has a
		// null createtime, so a questionnaire row must already exist; insertQuestionNaire creates
		// such a row without a createtime.
		case 1:{//未反馈
			tablename=zfjd_receipt+" r,"+zfjd_questionnaire+" q";
			wheresql_temp+=" and q.createtime is null";
			wheresql_temp+=" and r.id=q.receiptid";
			break;
		}
		case 2:{//已反馈
			tablename=zfjd_receipt+" r,"+zfjd_questionnaire+" q";
			wheresql_temp+=" and q.createtime is not null";
			wheresql_temp+=" and r.id=q.receiptid";
			break;
		}
		case 3:{//已批示
			// Only state 3 joins the pishi table instead of the questionnaire table.
			tablename=zfjd_receipt+" r,"+zfjd_pishi+" p";
			wheresql_temp+=" and p.createtime is not null";
			wheresql_temp+=" and r.id=p.receiptid";
			break;
		}
		case 4:{//有建议投诉
			tablename=zfjd_receipt+" r,"+zfjd_questionnaire+" q";
			wheresql_temp+=" and q.qitayijianjianyi='有'";
			wheresql_temp+=" and r.id=q.receiptid";
			break;
		}
		default:break;
		}
		if(bianhao!=null && !bianhao.equals("")){
			wheresql_temp+=" and r.bianhao='"+escapeSql(bianhao)+"'";
		}
		if(timesql!=null && !timesql.equals("")){
			wheresql_temp+=" and "+timesql+"";
		}
		if(deptid!=null && !deptid.equals("")){
			wheresql_temp+=" and r.deptid='"+escapeSql(deptid)+"'";
		}
		String sql_temp = "select "+fields+" from "+tablename+" "+wheresql_temp+" "+orderby+"";
		return queryColumn(sql_temp);
	}
	public String getTimeSql(String startTime,String endTime,String compareField){
		// Callers treat a null or empty result as no time filter.
		return DyfyAdmin.getDateCompareWhereSql(startTime, endTime, compareField);
	}
	/**
	 * 转义SQL字符串中的单引号
	 */
	private String escapeSql(String value){
		// Doubling each single quote keeps the value inside the surrounding quoted literal, e.g.
		// a'b becomes a''b; null comes back as null.
		return value==null?null:value.replace("'", "''");
	}
	/**
	 * 取得数组中的整数值
	 */
	private String[] getIntValues(String[] values){
		// Stays null when no value qualifies, so callers must treat null as no ids.
		String[] result=null;
		int values_len=values==null?0:values.length;
		for(int i=0;i<values_len;i++){
			String v=IncString.formatNull(values[i]).trim();
			// After trimming, only optionally signed digit strings are kept: for {" 12", "x",
			// "-3"} the values 12 and -3 are each passed to copyArr along with the result so far.
			if(v.matches("-?\\d+")){
				result=copyArr(result,new String[]{v});
			}
		}
		return result;
	}
	/**
	 * Creates the questionnaire row for a receipt with only id, receiptid and bianhao, and no
	 * createtime, which is the null state 1 tests for; the id comes from util.getOkMaxID on the id
	 * column.
	 */
	public boolean insertQuestionNaire(int receiptid,String bianhao){
		MyHash hashValue = new MyHash();
		String tabName = "zfjd_questionnaire";
		String dbName = "RunInfo";
		String countfield = "id";
		hashValue.set("id", String.valueOf(util.getOkMaxID(tabName, dbName, countfield)));
		hashValue.set("receiptid", String.valueOf(receiptid));
		hashValue.set("bianhao", bianhao);
		return util.insertData(tabName, dbName, hashValue);
	}
	public boolean updateQuestionNaire(int receiptid,String bianhao){
		MyHash hashValue = new MyHash();
		String tabName = "zfjd_questionnaire";
		String dbName = "RunInfo";
		hashValue.set("bianhao", bianhao);
		// receiptid is an int, so quoting it needs no escaping; every questionnaire row with this
		// receiptid gets the new bianhao.
		String wheresql = " where receiptid='"+receiptid+"'";
		return util.updateData(tabName, dbName, hashValue, wheresql);
	}
	public boolean deleteQuestionNaire(int receiptid,String bianhao){
		String tabName = "zfjd_questionnaire";
		String dbName = "RunInfo";
		// Deletes only rows matching both receiptid and bianhao, so bianhao must be passed as
		// currently stored.
		String wheresql = " where receiptid='"+receiptid+"' and bianhao='"+escapeSql(bianhao)+"'";
		return util.deleteData(tabName, dbName, wheresql);
	}
	/**
	 * Reads the root/field nodes of an XML definition through DataAdmin, taking the cname and
	 * attri attributes of each node; on any exception the trace is printed and null is returned.
	 */
	public String[][] getFieldArray(String xmlFile){
		DataAdmin data = null;
		MyXml xml = null;
		String [][]fieldArr = null;
		try{
			data = new DataAdmin(xmlFile,pool);
			xml = data.getMyXml();
			fieldArr = xml.getNodeArr("root/field", "cname","attri");
		}catch(Exception e){
			e.printStackTrace();
		}
		return fieldArr;
	}
	
	/**
	 * Builds the count grid from a finished SQL: each row entry pairs a result column index with a
	 * label, and each column entry holds an answer text that is looked for in that result column.
	 */
	public String getTotalReportString(String sql){
		// The number in each row is a position in the result of sql, so it must match where that
		// field sits in the select list built by the ten-argument overload.
		String [][]rows={{"25","服务态度言谈举止"},{"26","执法程序业务水平"},{"29","对执法单位的满意度"},{"30","对环保局的满意度"},{"27","吃拿卡要报销费用"},{"28","推荐工程推销商品"}};
		// Column 0 is empty; only the answer text in column 1 is used, both as heading and as the
		// value handed to util.getDistinctArray.
		String [][]cols={{"","很满意"},{"","满意"},{"","基本满意"},{"","不满意"},{"","有"},{"","无"}};
		String [][]dataArr = queryRowAndCol(sql);
		StringBuffer html = new StringBuffer();
		StringBuffer caption = new StringBuffer();
		StringBuffer report = new StringBuffer();
		caption.append("<tr>\n");
		caption.append("<td class='tdstyle12bc' width='200px'>"+"调查对象"+"</td>\n");
		for(int j=0;j<cols.length;j++){
			String col_name=cols[j][1];
			caption.append("<td class='tdstyle12bc' width='100px'>"+col_name+"</td>\n");
		}
		caption.append("</tr>\n");
		for(int i=0;i<rows.length;i++){
			int row_index=IncString.formatInt(rows[i][0]);
			String row_name=rows[i][1];
			report.append("<tr>\n");
			report.append("<td>"+row_name+"</td>\n");
			for(int j=0;j<cols.length;j++){
				String col_name=cols[j][1];
				// For each cell, the rows returned by getDistinctArray give the count, and their
				// first column, joined with commas, becomes the id list passed to querylist.
				String [][]dataArrTemp = util.getDistinctArray(dataArr, row_index, col_name);
				int count=util.getDataArrayLength(dataArrTemp);
				String []idArr = util.getColumnDataArray(dataArrTemp, 0);
				String idstr=util.convertArrayToString(idArr, ",");
				String countstr="";
				// A count of zero leaves the link text empty, so the cell shows nothing and its
				// link carries an empty id list.
				if(count>0){
					countstr=String.valueOf(count);
				}
				report.append("<td align='center' class='info_menu12'><a class='info_menu12' " +
						"href=\"javascript:querylist('"+idstr+"')\">"+countstr+"</a></td>\n");
			}
			report.append("</tr>\n");
		}
		html.append("<table width='100%' border='1' cellpadding='5' cellspacing='1' bordercolorlight='#000000' bordercolordark='#000000' style='border-collapse: collapse'>\n");
		html.append(caption);
		html.append(report);
		html.append("</table>\n");
		return html.toString();
	}
	
	/**
	 * Composes one query over receipt r left-joined to questionnaire q and pishi p, then renders a
	 * detail table of the selected field groups, or the count grid when the last fieldtype is 4
	 * and no ids are given.
	 */
	public String getTotalReportString(String bianhao,int deptid,String begintime,String endtime,int state,String [] fieldtype,String zhifaren,String fuwuduixiang,String yijianjianyitype,String []idArr){
		String RootRealPath = Parm.getConfigInfo("RootRealPath", this);
		StringBuffer html = new StringBuffer();
		StringBuffer caption = new StringBuffer();
		StringBuffer report = new StringBuffer();
		int idArr_len=idArr==null?0:idArr.length;
		int td_width=160;
		String fields_r=null;
		String fields_q=null;
		String fields_p=null;
		// The three XML definitions under RootRealPath in the RunZfjd folder supply each table's
		// list field names.
		String xml_r = d.addPath(RootRealPath, "RunZfjd"+d.fgh()+"zfjd_receipt.xml");
		String xml_q = d.addPath(RootRealPath, "RunZfjd"+d.fgh()+"zfjd_questionnaire.xml");
		String xml_p = d.addPath(RootRealPath, "RunZfjd"+d.fgh()+"zfjd_pishi.xml");
		try{
			fields_r=new DataAdmin(xml_r,pool).getMyXml().getNodeInfo("root/list/field", "value");
			fields_q=new DataAdmin(xml_q,pool).getMyXml().getNodeInfo("root/list/field", "value");
			fields_p=new DataAdmin(xml_p,pool).getMyXml().getNodeInfo("root/list/field", "value");
		}catch (Exception e) {
			e.printStackTrace();
		}
		// util.getFieldStr produces alias-qualified names such as r.bianhao. fields lists the r, q
		// and p columns in that order, and the same string later supplies the key of each result
		// column, so its order must match the select.
		String field_r = util.getFieldStr(IncString.allSplit(fields_r, ","), "r");
		String field_q = util.getFieldStr(IncString.allSplit(fields_q, ","), "q");
		String field_p = util.getFieldStr(IncString.allSplit(fields_p, ","), "p");
		String fields=field_r+","+field_q+","+field_p;
		String whereSql=" where 1=1";
		String orderbys=" order by r.zhifashijian";
		// pishi joins on q.receiptid, so a pishi row can appear only for a receipt that also has a
		// questionnaire row.
		String sql="select "+fields+" from "+Tablib.tab_zfjd_receipt+" r left join (select "+fields_q+" from "+Tablib.tab_zfjd_questionnaire+") q on r.id=q.receiptid left join (select "+fields_p+" from "+Tablib.tab_zfjd_pishi+") p on p.receiptid=q.receiptid";
		// Same state codes as getQuestionnaireReceiptid, but with left joins the null test in
		// state 1 also matches receipts that have no questionnaire row at all.
		switch(state){
		case 1:{//未反馈
			whereSql+=" and q.createtime is null";
			break;
		}
		case 2:{//已反馈
			whereSql+=" and q.createtime is not null";
			break;
		}
		case 3:{//已批示
			whereSql+=" and p.createtime is not null";
			break;
		}
		case 4:{//有建议投诉
			whereSql+=" and q.qitayijianjianyi='有'";
			break;
		}
		default:break;
		}
		String timesql=getTimeSql(begintime,endtime,"r.zhifashijian");
		if(timesql!=null && !timesql.equals("")){
			whereSql+=" and "+timesql+"";
		}
		if(bianhao!=null && !bianhao.equals("")){
			// Unlike getQuestionnaireReceiptid, bianhao is a substring match here.
			whereSql+=" and r.bianhao like'%"+escapeSql(bianhao)+"%'";
		}
		// A deptid of 0 or less adds no department filter.
		if(deptid>0){
			whereSql+=" and r.deptid='"+deptid+"'";
		}
		if(fuwuduixiang!=null && !fuwuduixiang.equals("")){
			whereSql+=" and r.fuwuduixiang like'%"+escapeSql(fuwuduixiang)+"%'";
		}
		if(yijianjianyitype!=null && !yijianjianyitype.equals("")){
			whereSql+=" and q.yijianjianyitype='"+escapeSql(yijianjianyitype)+"'";
		}
		// zhifaren is split on semicolons and each non-empty name becomes a substring match joined
		// with or, e.g. a;b gives and ( r.zhifaren like'%a%' or r.zhifaren like'%b%').
		String []zhifarenArr=IncString.allSplit(IncString.formatNull(zhifaren),";");
		int zhifarenArr_len = zhifarenArr==null?0:zhifarenArr.length;
		if(zhifarenArr_len>0){
			String zhifaren_sql="";
			for(int i=0;i<zhifarenArr_len;i++){
				String username=IncString.formatNull(zhifarenArr[i]);
				if(username.length()>0){
					if(zhifaren_sql.equals("")){
						zhifaren_sql+=" r.zhifaren like'%"+escapeSql(username)+"%'";
					}else{
						zhifaren_sql+=" or r.zhifaren like'%"+escapeSql(username)+"%'";
					}
				}
			}
			whereSql+=" and ("+zhifaren_sql+")";
		}
		if(idArr_len>0){
			// A non-empty idArr replaces the whole where clause, dropping the state, time and text
			// filters above, so only the listed receipt ids decide the rows.
			whereSql=" where r.id in("+util.convertArrayToString(idArr, ",")+")";
		}
		sql+=whereSql;
		sql+=orderbys;
		int fieldtype_len = fieldtype==null?0:fieldtype.length;
		// These lists fix the detail columns of each group and their order: 6 for group 1, 9 for
		// group 2 and 3 for group 3. The XML field lists only supply the captions for them.
		String field_temp_r="fuwuduixiang,qianshouren,qianshourendianhua,zhifaren,zhifashijian,beizhu";
		String field_temp_q="fuwutaidu,yewushuiping,chinakayao,tuijiangongcheng,zhifadanwei,huanbaoju,qitayijianjianyi,yijianjianyitype,yijianjianyi";
		String field_temp_p="renshibu_yijian,jiweishuji_yijian,dangzushuji_yijian";
		String [] listFieldArr=null;
		// With no group selected, an empty string is returned without querying. Only the last
		// fieldtype entry is checked for 4, so {1,4} gives the grid while {4,1} gives the detail
		// table with group 1 only.
		if(fieldtype_len==0){
			return "";
		}else if(fieldtype_len>0 && IncString.formatInt(fieldtype[fieldtype_len-1])==4 && idArr_len==0){
			return getTotalReportString(sql);
		}
		caption.append("<tr>\n");
		caption.append("<td class='tdstyle12bc' rowspan='2' width='50px'>序号</td>\n");
		caption.append("<td class='tdstyle12bc' rowspan='2' width='100px'>编号</td>\n");
		caption.append("<td class='tdstyle12bc' rowspan='2' width='150px'>执法单位</td>\n");
		caption.append("<td class='tdstyle12bc' rowspan='2' width='120px'>执法时间</td>\n");
		// First header row: each selected group 1, 2 or 3 spans as many columns as its name list;
		// other values add no cell.
		for(int i=0;i<fieldtype_len;i++){
			int fieldtype_value=IncString.formatInt(fieldtype[i]);
			if(fieldtype_value==1){
				caption.append("<td class='tdstyle12bc' colspan='"+IncString.allSplit(field_temp_r,",").length+"'>回执联信息</td>\n");
			}else if(fieldtype_value==2){
				caption.append("<td class='tdstyle12bc' colspan='"+IncString.allSplit(field_temp_q,",").length+"'>问卷联信息</td>\n");
			}else if(fieldtype_value==3){
				caption.append("<td class='tdstyle12bc' colspan='"+IncString.allSplit(field_temp_p,",").length+"'>领导批示</td>\n");
			}
		}
		caption.append("</tr>\n");
		caption.append("<tr>\n");
		// The second header row and listFieldArr are filled in the same loop, so the data cells
		// below line up with their headers.
		for(int i=0;i<fieldtype_len;i++){
			int fieldtype_value=IncString.formatInt(fieldtype[i]);
			String [] titleArr=null;
			String astab="";
			MyHash hash=new MyHash();
			if(fieldtype_value==1){
				astab="r";
				titleArr=IncString.allSplit(field_temp_r,",");
				// Captions come from pairing the XML list field names with column 1 of
				// getFieldArray by position, then looking up each fixed column name in that hash.
				hash=util.getMyHash(IncString.allSplit(fields_r, ","), util.getColumnDataArray(getFieldArray(xml_r), 1));
			}else if(fieldtype_value==2){
				astab="q";
				titleArr=IncString.allSplit(field_temp_q,",");
				hash=util.getMyHash(IncString.allSplit(fields_q, ","), util.getColumnDataArray(getFieldArray(xml_q), 1));
			}else if(fieldtype_value==3){
				astab="p";
				titleArr=IncString.allSplit(field_temp_p,",");
				hash=util.getMyHash(IncString.allSplit(fields_p, ","), util.getColumnDataArray(getFieldArray(xml_p), 1));
			}
			int titleArr_l=titleArr==null?0:titleArr.length;
			if(titleArr_l>0){
				// Alias-qualified names like q.fuwutaidu are added so they match the row keys
				// built from fields.
				listFieldArr=copyArr(listFieldArr, IncString.allSplit(util.getFieldStr(titleArr, astab), ","));
				for(int j=0;j<titleArr_l;j++){
					caption.append("<td  class='tdstyle12bc' width='"+td_width+"px'>"+hash.get(titleArr[j])+"</td>\n");
				}
			}
		}
		caption.append("</tr>\n");
		// Rows are fetched only after the headers are built; every row starts with a running
		// number, bianhao, deptname and zhifashijian, and every value is HTML-encoded.
		String [][]dataArr=queryRowAndCol(sql);
		int dataArr_len=dataArr==null?0:dataArr.length;
		int listFieldArr_len = listFieldArr==null?0:listFieldArr.length;
		if(dataArr_len>0){
			String []dataKeyArr=IncString.allSplit(fields, ",");
			for(int i=0;i<dataArr_len;i++){
				String []dataValueTemp=dataArr[i];
				MyHash hashValue=util.getMyHash(dataKeyArr, dataValueTemp);
				report.append("<tr>\n");
				report.append("<td style='text-align:center;height:30px'>"+(i+1)+"</td>\n");
				report.append("<td style='text-align:left;'>"+Parm.htmlEncode(hashValue.get("r.bianhao"))+"</td>\n");
				report.append("<td style='text-align:left;'>"+Parm.htmlEncode(hashValue.get("r.deptname"))+"</td>\n");
				report.append("<td style='text-align:center;'>"+Parm.htmlEncode(hashValue.get("r.zhifashijian"))+"</td>\n");
				for(int j=0;j<listFieldArr_len;j++){
					report.append("<td width='"+td_width+"px'>"+Parm.htmlEncode(hashValue.get(listFieldArr[j]))+"</td>\n");
				}
				report.append("</tr>\n");
			}
		}
		// Width is 420 px for the four fixed columns (50+100+150+120) plus 160 per listed field,
		// e.g. groups 1 and 3 give 420+9*160=1860 px.
		html.append("<table width='"+(420+listFieldArr_len*td_width)+"px' border='1' cellpadding='5' cellspacing='1' bordercolorlight='#000000' bordercolordark='#000000' style='border-collapse: collapse'>\n");
		html.append(caption);
		html.append(report);
		html.append("</table>\n");
		return html.toString();
	}
	public MyHash getQuestionnaireHash(int receiptid){
		return getQuestionnaireHash(receiptid,"");
	}
	public MyHash getQuestionnaireHash(int receiptid,String fields){
		// An empty or null field list is replaced by *, so the whole questionnaire row for the
		// receipt is read through util.getMyHash.
		if(fields==null || fields.equals("")){
			fields="*";
		}
		return util.getMyHash("zfjd_questionnaire", "RunInfo", fields, " where receiptid='"+receiptid+"'");
	}
	public int getPishiID(int receiptid){
		// The single id of the pishi row for the receipt goes through IncString.formatInt.
		return IncString.formatInt(querySingleData("select id from "+Tablib.tab_zfjd_pishi+" where receiptid='"+receiptid+"'"));
	}
	/**
	 * Loads every pishi row newest first and keys each MyHash by receiptid, taken from column 1.
	 * If a receipt has several rows, the later put wins, and by this order that is the oldest row.
	 */
	public HashMap getPishiYijian(){
		HashMap hashmap=new HashMap();
		String fields="id,receiptid,bianhao,renshibu_yijian,jiweishuji_yijian,dangzushuji_yijian,deptid,deptname,userid,username,createtime,tabindex,by1,by2,by3,by4,by5,by6,by7,by8";
		String wheresql="";
		String orderbys=" order by createtime desc";
		String [][]data=util.getDataArray("zfjd_pishi", "RunInfo", fields, wheresql, orderbys);
		int data_len=util.getDataArrayLength(data);
		String [] key=IncString.allSplit(fields, ",");
		for(int i=0;i<data_len;i++){
			String [] value=data[i];
			hashmap.put(IncString.formatNull(data[i][1]), util.getMyHash(key, value));
		}
		return hashmap;
	}
	public MyHash getPishiYijianHash(HashMap hashmap,int receiptid){
		// Reads the map built by getPishiYijian; a receipt with no pishi row gives null, so
		// callers must check for it.
		return (MyHash)hashmap.get(String.valueOf(receiptid));
	}
	
	public String getFieldsCheckbox(HttpServletRequest request,String []values){
		String checkboxname="fieldnames";
		// Values 1 to 4 are the fieldtype codes read by getTotalReportString, where 4 selects the
		// count grid.
		String [][]fields={{"回执联信息","1"},{"问卷联信息","2"},{"领导批示","3"},{"情况调查","4"}};
		return util.getCheckbox(fields, 0, 1, values,checkboxname, "&nbsp;&nbsp;");
	}
	
	//政风监督系统权限判断
	public boolean getZFJDPermission(int user_sess,String typename){
		
		boolean bool=false;
		
		
		// The permission path puts typename between the system node and a fixed last step, e.g.
		// 管理员 gives root/政风监督系统/管理员/处理.
		String typestring="root/政风监督系统/"+typename+"/处理";

		bool= util.getPermission(user_sess,typestring);
		
		
		return bool;
	}
	
	/**
	 * 取得此deptid下的子部门
	 * @param deptid
	 * @return
	 */
	public String[] getCanAdminDept(int deptid){
		String[] deptidArr = null;
		
		// Only direct children of deptid are read, not deeper levels.
		String sql = "select id,name from deptinfo where superior_id='"+deptid+"'";
		
		String [][]dept_arr = queryRowAndCol(sql);
		int dept_arr_len= dept_arr==null?0:dept_arr.length;
		for(int i=0;i<dept_arr_len;i++){
			int dept_id_temp = IncString.formatInt(dept_arr[i][0]);
		    // Ids that formatInt does not turn into a positive number are skipped, and null is
		    // returned when none remain.
		    if(dept_id_temp>0){
			    	
		    	deptidArr = copyArr(deptidArr,new String[]{String.valueOf(dept_id_temp)});
			    }
		}
		return deptidArr;
				
		
	}
	
	/** 
	 * 政风监督系统的管理员
	 * @param user_sess
	 * @return
	 */	
	public boolean administrator(int user_sess){
		
		return getZFJDPermission(user_sess,"管理员");
	}
	
	/**
	 * 局领导
	 * @param user_sess
	 * @return
	 */
	public boolean lingdao(int user_sess){
		return getZFJDPermission(user_sess,"局领导");
		
	}
	/**
	 * 纪委书记
	 * @param user_sess
	 * @return
	 */
	public boolean jiweishuji(int user_sess){
		return getZFJDPermission(user_sess,"纪委书记");
		
	}
	/**
	 * 人事部门
	 * @param user_sess
	 * @return
	 */
	public boolean renshi(int user_sess){
		return getZFJDPermission(user_sess,"人事部门");
		
	}
	/**
	 * 纪委人员
	 * @param user_sess
	 * @return
	 */
	public boolean jiweirenyuan(int user_sess){
		
		return getZFJDPermission(user_sess,"纪委人员");
		
	}
	/**
	 * 执法人（roleid=7）
	 * @param user_sess
	 * @return
	 */
	public boolean zhifaren(int user_sess){
		
		
		// userid is stored as a list wrapped in commas, so like '%,5,%' matches user 5 but not 15
		// or 55; addRoleSet writes the column in that form.
		String sql = "select roleid from "+Tablib.tab_zfjd_roleset+" where userid like'%,"+user_sess+",%' and roleid='7'";
		
		return IncString.formatInt(querySingleData(sql))==7;
		
	}
	/**
	 * 部门管理员（roleid=6）
	 */
	public boolean bumenadministrator(int user_sess){
		
		
		String sql = "select roleid from "+Tablib.tab_zfjd_roleset+" where userid like'%,"+user_sess+",%' and roleid='6'";
		
		return IncString.formatInt(querySingleData(sql))==6;
		
	}
	public int getRoleType(int user_sess){
		// Roles are checked in a fixed priority and the first match wins, with -1 when none
		// matches; the permission-based roles 1 to 5 come before the roleset-based roles 6 and 7.
		int role = -1;
		if(administrator(user_sess)){
			role = 1;
		}else if(lingdao(user_sess)){
			role = 2;
		}else if(jiweishuji(user_sess)){
			role = 3;
		}else if(renshi(user_sess)){
			role = 4;
		}else if(jiweirenyuan(user_sess)){
			role = 5;
		}else if(bumenadministrator(user_sess)){
			role = 6;
		}else if(zhifaren(user_sess)){
			role = 7;
		}
		return role;
	}
	public int getAdminRoleType(int user_sess){
		// Only roles 1, 6 and 7 are considered here; addRoleSet and getAdminDeptHash depend on
		// this narrower result.
		int role = -1;
		if(administrator(user_sess)){
			role = 1;
		}else if(bumenadministrator(user_sess)){
			role = 6;
		}else if(zhifaren(user_sess)){
			role = 7;
		}
		return role;
	}
	
	/**
	 * 取得该部门的部门管理员用户名
	 */
	public String getDeptAdministrator2(int deptid){
		return IncString.formatNull(querySingleData("select username from "+Tablib.tab_zfjd_roleset+" where roleid='6' and deptid='"+deptid+"'"));
	}
	public String[] getDeptZhiFaRen(int deptid){
		return getDeptZhiFaRen(new String[]{String.valueOf(deptid)});
	}
	public String[] getDeptZhiFaRen(String[] deptArr){
		// A null or empty array returns null without querying.
		String[] zhifaren=null;
		int deptArr_len= deptArr==null?0:deptArr.length;
		if(deptArr_len>0){
			String sql="select username from "+Tablib.tab_zfjd_roleset+" where roleid='7' and deptid in("+util.convertArrayToString(deptArr, ",")+")";
			zhifaren=queryColumn(sql);
		}
		
		return zhifaren;
	}
	/**
	 * 递归取得子部门
	 * @param dataArr
	 * @param deptid
	 * @return
	 */
	private String[][] getSubDeptArr(String[][] dataArr,String[] deptid){
		// Descends one level per call: the children of all given ids are fetched at once as
		// superior_id, id, name rows, appended, and their ids drive the next call, which stops
		// when a level has no children.
		int deptid_len = deptid==null?0:deptid.length;
		String[][] dept_arr_temp=null;
		if(deptid_len>0){
			dept_arr_temp = util.getDataArray("deptinfo", 
					   "runadmin", 
					   "superior_id,id,name", 
					   " where superior_id in("+util.convertArrayToString(deptid, ",")+")",
					   " order by superior_id,tabindex");
		}
		int dept_arr_temp_len = util.getDataArrayLength(dept_arr_temp);
		if(dept_arr_temp_len>0){
			dataArr=IncString.copyArray(dataArr, dept_arr_temp);
			String [] dept_id = util.getColumnDataArray(dept_arr_temp, 1);
			dataArr=getSubDeptArr(dataArr,dept_id);
		}
		return dataArr;
	}
	/**
	 * Descendants come first, then the given departments; e.g. for 3 with child 7 and grandchild 9
	 * the rows are 7, 9, 3.
	 */
	public String[][] getDeptIDNameArr(String[] deptid){
		String[][] dataArr = null;
		dataArr=getSubDeptArr(dataArr,deptid);
		String[][] dept_arr_temp = util.getDataArray("deptinfo", 
								   "runadmin", 
								   "superior_id,id,name", 
								   " where id in("+util.convertArrayToString(deptid, ",")+")",
								      " order by superior_id,tabindex");
		int dept_arr_temp_len= util.getDataArrayLength(dept_arr_temp);
		if(dept_arr_temp_len>0){
			dataArr = IncString.copyArray(dataArr, dept_arr_temp);
		}
		return dataArr;
	}
	public String[][] getDeptIDNameArr(int deptid){
		return getDeptIDNameArr(new String[]{String.valueOf(deptid)});
	}
	
	public boolean addRoleSet(HttpServletRequest request,int deptid,String deptname,int userid_sess){
		boolean bool=false;
		// A system admin (role 1) writes the role 6 row of a department and a department admin
		// (role 6) writes its role 7 row; any other caller gets false before anything is read.
		int roletype = getAdminRoleType(userid_sess);
		int roleid=-1;
		if(roletype==1){
			roleid=6;
		}else if(roletype==6){
			roleid = 7;
		}
		if(roleid==-1){
			return bool;
		}
		// Only integer values of se_username are kept, then stored as ,1,2, so that the like
		// '%,id,%' checks match whole ids, with the matching userinfo names as username.
		String []useridArr = getIntValues(Parm.getValues(request, "se_username"));
		int useridArr_len= useridArr==null?0:useridArr.length;
		String tabName="zfjd_roleset";
		String dbName="runinfo";
		String wheresql=" where deptid='"+deptid+"' and roleid='"+roleid+"'";
		MyHash hashValue = new MyHash();
		String userid_temp="";
		if(useridArr_len>0){
			userid_temp = util.convertArrayToString(useridArr, ",");
			hashValue.setIgnoreCase("userid", ","+userid_temp+",");
			hashValue.setIgnoreCase("username", util.convertArrayToString(util.getColumnDataArray("userinfo", "runadmin", "name", " where id in("+userid_temp+")", ""), ","));
		}
		String sql_temp="select id from "+Tablib.tab_zfjd_roleset+""+wheresql+"";
		// The row counts as existing when the id of a row with this deptid and roleid is a
		// positive number.
		boolean isExist = IncString.formatInt(IncString.formatNull(querySingleData(sql_temp)))>0;
		if(isExist){
			// An empty selection deletes the row; for a system admin the condition widens to the
			// whole department, so both the role 6 and the role 7 rows go.
			if(useridArr_len==0){
				if(roletype==1){
					wheresql=" where deptid='"+deptid+"'";
				}
				bool=util.deleteData(tabName, dbName, wheresql);
			}else{
				bool=util.updateData(tabName, dbName, hashValue, wheresql);
			}
		}else{
			// A new row gets its id from getOkMaxID plus role, department, creation time and
			// creator; with an empty selection it is inserted without userid.
			hashValue.setIgnoreCase("id", String.valueOf(util.getOkMaxID(tabName, dbName, "id")));
			hashValue.setIgnoreCase("roleid", String.valueOf(roleid));
			hashValue.setIgnoreCase("deptid", String.valueOf(deptid));
			hashValue.setIgnoreCase("deptname", deptname);
			hashValue.setIgnoreCase("createtime", Md5.date("yyyy-MM-dd HH:mm:ss"));
			hashValue.setIgnoreCase("createuserid", String.valueOf(userid_sess));
			bool=util.insertData(tabName, dbName, hashValue);
		}
		return bool;
	}

	/**
	 * MyHash键值
	 *  id           角色设置ID
		superiorid   上级ID
		deptid       部门ID
		deptname     部门名称
	 */
	public MyHash getAdminDeptHash(int userid){
		MyHash hash = new MyHash();
		String key = "id,superiorid,deptid,deptname";
		String [] keyArr = IncString.allSplit(key,",");
		// Role 1 returns an empty hash; for other roles, an empty hash also results when no
		// roleset row lists the user.
		int roletype = getAdminRoleType(userid);
		//系统管理员返回空的MyHash
		if(roletype==1){
			return hash;
		}
		
		// roleid is the caller's role type, so a role -1 caller matches no rows; only departments
		// with superior_id above -1 are joined.
		String sql = "select role.id,dept.superior_id as superiorid,dept.id as deptid,dept.name as deptname,role.userid,role.roleid from "+tab.get("deptinfo", "runadmin")+" dept join (select id,roleid,userid,deptid from "+Tablib.tab_zfjd_roleset+" where userid is not null and roleid='"+roletype+"' and userid like '%,"+userid+",%') role on role.deptid=dept.id  where dept.superior_id>-1 order by dept.superior_id";
		String [][]dataArr = queryRowAndCol(sql);
		int data_len = dataArr==null?0:dataArr.length;
		int keyArr_len = keyArr==null?0:keyArr.length;
		if(data_len>0){
			hash.setIgnoreCase("roleid", String.valueOf(roletype));
			hash.setIgnoreCase("userid", String.valueOf(userid));
			// Each key gets one result column joined with commas, by position: 0 id, 1 superiorid,
			// 2 deptid, 3 deptname.
			for(int i=0;i<keyArr_len;i++){
				String key_name = keyArr[i];
				String []key_value=util.getColumnDataArray(dataArr, i);
				hash.setIgnoreCase(key_name, util.convertArrayToString(key_value, ","));
			}
		}
		return hash;
	}
	
	/**
	 * 取得执法人数组
	 * 
	 * 首先取当前用户管理的部门ID
	 * 然后取这些部门及其子部门中的执法人，通过Userid取得用户名称
	 * 再加上这些部门回执联中填写的执法人
	 * 按名称去重后返回
	 * @param userid_sess
	 * @return
	 */
	
	public String[][] getZhiFaRenArray(int userid_sess){
		String [][]dataArr=null;
		String []useridArr = null;
		
		String []deptArr = IncString.allSplit(getAdminDeptHash(userid_sess).get("deptid"),",");
		if(deptArr!=null && deptArr.length>0){
			// The deptinfo subquery covers the managed departments and their direct children only.
			String sql = "select deptid,userid from "+Tablib.tab_zfjd_roleset+" where roleid='7' and deptid in(select distinct id from "+tab.get("deptinfo", "runadmin")+" where superior_id in("+util.convertArrayToString(deptArr, ",")+") or id in("+util.convertArrayToString(deptArr, ",")+"))";
			String [][]userArrTemp = queryRowAndCol(sql);
			if(userArrTemp!=null && userArrTemp.length>0){
				useridArr=copyArr(useridArr,util.getColumnDataArray(userArrTemp, 1));
				// The caller is added only when role 7 rows exist for these departments.
				if(zhifaren(userid_sess)){
					useridArr = copyArr(useridArr,new String[]{String.valueOf(userid_sess)});
				}
				// Joining the stored userid strings and splitting them on commas flattens the
				// comma-wrapped lists into single ids for the in(...) clause.
				String [][]dataArrTemp = util.getDataArray("userinfo", "admin", "id,name", " where id in("+util.convertArrayToString(IncString.allSplit(util.convertArrayToString(useridArr, ","),","),",")+")", " order by tabindex");
				if(dataArrTemp!=null && dataArrTemp.length>0){
					dataArr = IncString.copyArray(dataArr, dataArrTemp);
				}
			}
			String sql_add = "select id,zhifaren from "+Tablib.tab_zfjd_receipt+" " +
							 "where deptid in(select distinct id from "+tab.get("deptinfo", "runadmin")+" where superior_id in("+util.convertArrayToString(deptArr, ",")+") or id in("+util.convertArrayToString(deptArr, ",")+")) and zhifaren is not null";
			String [][]zhifarenArr = queryRowAndCol(sql_add);
			int zhifarenArr_len=zhifarenArr==null?0:zhifarenArr.length;
			for(int i=0;i<zhifarenArr_len;i++){
				// zhifaren text on receipts is split on commas, and each name becomes a row with
				// an empty id.
				String []zhifarenArr_temp = IncString.allSplit(zhifarenArr[i][1],",");
				int zhifarenArr_temp_len = zhifarenArr_temp==null?0:zhifarenArr_temp.length;
				for(int j=0;j<zhifarenArr_temp_len;j++){
					dataArr=IncString.copyArray(dataArr, new String[][]{{"",zhifarenArr_temp[j]}});
				}
			}
		}
		// Deduplication uses the name as both key and value, so repeated names collapse into one
		// entry and the ids are dropped.
		MyHash tempHash =new MyHash();
		int dataArr_len = dataArr==null?0:dataArr.length;
		for(int i=0;i<dataArr_len;i++){
			String key = dataArr[i][1];
			tempHash.set(key, key);
		}
		return util.convertMyHashToArray(tempHash);
	}
	
	/**
	 * getDateArrayOfMonth 参数说明
	 * 取得一个月份的日期列表
	 * 当前日期不大于 dayflag 时取上个月，否则取本月
	 */
	public String[] getDateArrayOfMonth(int dayflag){
		String []dateTemp=com.hr.util.DateTime.parseToStringArr(Md5.date("yyyy-MM-dd"), "yyyy-MM-dd");
		int curr_year=IncString.formatInt(dateTemp[0]);
		int curr_month=IncString.formatInt(dateTemp[1]);
		int curr_day=IncString.formatInt(dateTemp[2]);
		// Example with dayflag 5: on the 3rd of March the list covers February, on the 6th it
		// covers March; in January the earlier month wraps to December of the previous year.
		if(curr_day<=dayflag){
			curr_month--;
			if(curr_month==0){
				curr_month=12;
				curr_year--;
			}
		}
		return DateTime.getDateArrayOfMonth(curr_year, curr_month);
	}
	
	public boolean addFuwuduixiangObj(HttpServletRequest request,int infoid,int user_sessid,String subtype){
		boolean bool=false;
		String tabName="zfobjectlist";
		String dbName="RunInfo";
		String parameters="dwmc,dwaddress,hytype,descstr";
		MyHash hashValue=util.getMyHash(util.getParmArray(request, parameters), 0, 1);
		// A positive infoid updates that row from dwmc, dwaddress, hytype and descstr. When
		// subtype is delete, only superid is set to -1 and the row is kept.
		if(infoid>0){
			String wheresql=" where id='"+infoid+"'";
			if(IncString.formatNull(subtype).equals("delete")){
				MyHash hashValueTemp=new MyHash();
				hashValueTemp.set("superid", "-1");
				bool=util.updateData(tabName, dbName, hashValueTemp, wheresql);
			}else{
				bool=util.updateData(tabName, dbName, hashValue, wheresql);
			}
		}else{
			// New rows get superid from ZFObjTree.getTypeId on the xzqytype and wrytype
			// parameters, and an id from getOkMaxID.
			hashValue.set("superid", String.valueOf(ZFObjTree.getTypeId(Parm.getValueStr(request, "xzqytype", ""), Parm.getValueStr(request, "wrytype", ""))));
			hashValue.set("id", String.valueOf(util.getOkMaxID(tabName, dbName, "id")));
			bool=util.insertData(tabName, dbName, hashValue);
		}
		return bool;
	}
	
	public static void main(String args[]){
		
	}
}
