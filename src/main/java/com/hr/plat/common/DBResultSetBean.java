/*
 * Turns a result-set XML definition into a bean and from it builds a SQL select statement. A
 * static factory parses the XML, `initFromElement` copies the database, table, search, condition
 * and order-by data into fields, and `toSQL` or `toSQLArray` then puts together the select, from,
 * where, order and group parts. When a `DocumentEventManager` is set, its dispatcher can supply
 * the real table name for dynamic tables and rewrite the where clause. The request's
 * `appPrimaryKey` parameters can add an extra filter. A standalone helper pads a byte array into
 * 64-byte blocks.
 */
package com.hr.plat.common;

import com.hr.io.FileUtility;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DBResultSetBean{
	private boolean isdistinct=false;
	/**
	 * Used as the table alias "tab_"+resultSetEname when the SQL is built and passed to the
	 * dispatcher's where hook.
	 */
	private String resultSetEname;
	private String resultSetCname;
	private String dbId;
	private String dbEname;
	private String dbCname;
	private String tableId;
	private String tableEname;
	private String tableCname;
	/**
	 * The value 2 makes `formatTableName` ask the document event dispatcher for the table name;
	 * other values use the static name.
	 */
	private int tableType;
	
	/**
	 * Each row is {ename, cname, funcName}; a non-blank funcName turns the column into an
	 * aggregate and switches on group by.
	 */
	private String[][] searchfields;//原始搜索字段属性
	private String[][] orderbyfields;
	private String[] tableNameArray;//查询关联表语句的数组
	/**
	 * Each element is a String[][] whose rows are {ename, cname, operator, searchValue}; rows in
	 * one element are OR-ed and elements are AND-ed.
	 */
	private List conditions;//搜索框中录入的条件语句
	/**
	 * Optional; when null, dynamic table lookup, the primary-key filter and the where-rewrite hook
	 * are all skipped.
	 */
	private DocumentEventManager docEventManager;
	/**
	 * Private so instances come only from the `buildDBResultSetBean` factories, which always fill
	 * the fields from XML.
	 */
	private DBResultSetBean() {
	}
	
	public static DBResultSetBean buildDBResultSetBean(String resultsetxmlstr){
		Element resultSetEl=null;
		InputStream in = null;
		try {
			// Drops everything up to the first "?>" so that the XML declaration is not parsed, and
			// the string is re-encoded as UTF-8 below.
			int offset=resultsetxmlstr.indexOf("?>");//去掉xml符号
			if(offset!=-1){
				resultsetxmlstr=resultsetxmlstr.substring(offset+2);
			}
			in = new ByteArrayInputStream(resultsetxmlstr.getBytes("UTF-8"));
			SAXBuilder saxBuilder = new SAXBuilder();
			//禁止解析外部实体
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = saxBuilder.build(in);
			resultSetEl = doc.getRootElement();
		} catch (Exception ex) {
			// Parse errors are logged and not rethrown; the Element overload is then called with a
			// null root.
			Log.error(ex);
			ex.printStackTrace();
		} finally {
			try {if (in != null) {in.close();}} catch (Exception ex) {}
		}
		return buildDBResultSetBean(resultSetEl);
	}
	
	public static DBResultSetBean buildDBResultSetBean(Element resultSetEl){
		DBResultSetBean bean=new DBResultSetBean();
		bean.initFromElement(resultSetEl);
		return bean;
	}

	/**
	 * The dbinfo, tableinfo and searchfields children are dereferenced without checks, so they
	 * must be present. Conditionfields and orderbyfields are optional, and their fields stay null
	 * when absent.
	 */
	private void initFromElement(Element resultSetEl) {
		// Only the exact string "1" means distinct; a missing attribute or any other value gives
		// false.
		this.isdistinct="1".equals(resultSetEl.getAttributeValue("isdistinct"));
		this.resultSetEname=resultSetEl.getAttributeValue("ename");
		this.resultSetCname=resultSetEl.getAttributeValue("cname");
		
		Element dbinfoEl=resultSetEl.getChild("dbinfo");
		Element tableinfoEl=resultSetEl.getChild("tableinfo");
		
		Element searchfieldsEl=resultSetEl.getChild("searchfields");
		Element conditionfieldsEl=resultSetEl.getChild("conditionfields");
		Element orderbyfieldsEl=resultSetEl.getChild("orderbyfields");
		
		this.dbId=dbinfoEl.getAttributeValue("id");
		this.dbEname=dbinfoEl.getAttributeValue("ename");
		this.dbCname=dbinfoEl.getTextTrim();
		
		this.tableId=tableinfoEl.getAttributeValue("id");
		this.tableEname=tableinfoEl.getAttributeValue("ename");
		this.tableType=IncString.formatNull(tableinfoEl.getAttributeValue("type"), 1);
		this.tableCname=tableinfoEl.getTextTrim();
		
		List searchfieldlist=searchfieldsEl.getChildren();
		int searchfieldsize=searchfieldlist.size();
		searchfields=new String[searchfieldsize][3];
		for(int i=0;i<searchfieldsize;i++){
			Element fieldEl=(Element)searchfieldlist.get(i);
			String fieldEname=fieldEl.getAttributeValue("ename");
			String funcName=fieldEl.getAttributeValue("funcName");
			String fieldCname=fieldEl.getTextTrim();
			
			searchfields[i][0]=fieldEname;
			searchfields[i][1]=fieldCname;
			searchfields[i][2]=funcName;
		}
		// Each child of conditionfields is one OR group, and each grandchild is one comparison
		// whose cname and searchValue come from child elements rather than attributes.
		if(conditionfieldsEl!=null){
			List conditionList=conditionfieldsEl.getChildren();
			int conditionLen=conditionList.size();
			conditions=new ArrayList(conditionLen);
			for (int i=0;i<conditionLen;i++){
				Element conditionEl=(Element)conditionList.get(i);
				List conditionFieldList=conditionEl.getChildren();
				int conditionFieldLen=conditionFieldList.size();
				String[][] conditionFieldArray=new String[conditionFieldLen][4];
				for(int j=0;j<conditionFieldLen;j++){
					Element conditionFieldEl=(Element)conditionFieldList.get(j);
					String operator=conditionFieldEl.getAttributeValue("operator");
					String ename=conditionFieldEl.getAttributeValue("ename");
					String cname=conditionFieldEl.getChildTextTrim("cname");
					String searchValue=conditionFieldEl.getChildTextTrim("searchValue");
					conditionFieldArray[j][0]=ename;
					conditionFieldArray[j][1]=cname;
					conditionFieldArray[j][2]=operator;
					conditionFieldArray[j][3]=searchValue;
				}
				conditions.add(conditionFieldArray);
			}
		}
		if(orderbyfieldsEl!=null){
		    List orderbyFieldList=orderbyfieldsEl.getChildren();
		    int orderbyFieldLen=orderbyFieldList.size();
		    orderbyfields=new String[orderbyFieldLen][3];//ename,cname,order
		    for(int j=0;j<orderbyFieldLen;j++){
		        Element conditionFieldEl=(Element)orderbyFieldList.get(j);
		        String order=conditionFieldEl.getAttributeValue("order");
		        String ename=conditionFieldEl.getAttributeValue("ename");
		        String cname=conditionFieldEl.getTextTrim();
		        orderbyfields[j][0]=ename;
		        orderbyfields[j][1]=cname;
		        orderbyfields[j][2]=order;
		    }
		}
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Brien
	 * becomes O''Brien.
	 */
	private String escapeSqlValue(String value){
		return value==null?null:value.replace("'","''");
	}
	
	/**
	 * Accepts only letters (including Unicode letters), digits, underscore and dot. An empty
	 * string passes, so callers check for blank first.
	 */
	private boolean isColumnName(String name){
		for(int i=0;i<name.length();i++){
			char c=name.charAt(i);
			if(!Character.isLetterOrDigit(c)&&c!='_'&&c!='.'){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Maps the Chinese operator words to SQL comparisons. For example, fieldname tab_rs.name,
	 * operator 大于 and value O'Brien give tab_rs.name > 'O''Brien'. Like operators wrap the value
	 * in %, and in/not in pass the raw value to `formatInValues`. An operator not listed returns
	 * null.
	 */
	private String buildOperatorSql(String fieldname,String operator,String rawValue){
		String value=escapeSqlValue(rawValue);
		if(operator.equals("大于")){return fieldname+" > '"+value+"'";}
		if(operator.equals("大于等于")){return fieldname+" >= '"+value+"'";}
		if(operator.equals("小于")){return fieldname+" < '"+value+"'";}
		if(operator.equals("小于等于")){return fieldname+" <= '"+value+"'";}
		if(operator.equals("等于")){return fieldname+" = '"+value+"'";}
		if(operator.equals("不等于")){return fieldname+" <> '"+value+"'";}
		if(operator.equals("包含")){return fieldname+" like '%"+value+"%'";}
		if(operator.equals("不包含")){return fieldname+" not like '%"+value+"%'";}
		if(operator.equals("属于")){return fieldname+" in("+formatInValues(rawValue)+")";}
		if(operator.equals("不属于")){return fieldname+" not in("+formatInValues(rawValue)+")";}
		return null;
	}
	
	/**
	 * Splits on commas and trims each item. A quoted item has its outer quotes removed and is
	 * re-quoted with its inner quotes escaped. Numbers and ${...} placeholders are written as they
	 * are, and anything else is quoted. For example, "1, 'a', b, ${x}" becomes 1,'a','b',${x}.
	 */
	private String formatInValues(String rawValue){
		if(rawValue==null){return null;}
		String[] items=rawValue.split(",");
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<items.length;i++){
			String item=items[i].trim();
			if(i>0){sb.append(",");}
			if(item.length()>=2&&item.startsWith("'")&&item.endsWith("'")){
				item=item.substring(1,item.length()-1);
			}else if(item.matches("-?\\d+(\\.\\d+)?")||item.matches("\\$\\{[^}]*\\}")){
				sb.append(item);
				continue;
			}
			sb.append("'").append(escapeSqlValue(item)).append("'");
		}
		return sb.toString();
	}
	/**
	 * select表达式 字符串0
	 * from表达式字符串1
	 * where表达式字符串2
	 * order表达式字符串3
	 * group表达式字符串4
	 * **/
	public String[] toSQLArray(){
		// The alias is derived from the result-set name, so every column in every clause is
		// prefixed with tab_<ename>.
		return buildSqlParts("tab_"+resultSetEname);
	}
	
	public String formatTableName(){
		return formatTableName(null);
	}
	
	/**
	 * For tableType 2 the dispatcher's type chooses the lookup. The list dispatcher may return
	 * several names: the first becomes the table name, and all of them, with the alias appended,
	 * are kept in `tableNameArray`. A blank result falls back to the static name: tableEname alone
	 * when dbEname is blank, otherwise `tab.get(tableEname, dbEname)`.
	 */
	public String formatTableName(String tableAlias){
		String tablename=null;
		if(tableType==2){//处理动态表代码
			try {
				if(docEventManager!=null){
					Object doceventop=docEventManager.getDocEventDispatcher();
					if(doceventop instanceof ListDocumentEventDispatcher){
						ListDocumentEventDispatcher listEvent=(ListDocumentEventDispatcher)doceventop;
						String[] _tables=listEvent.formatTableName(dbId,dbEname,tableId,tableEname,docEventManager.getDocContex());
						int tablesLen=_tables==null?0:_tables.length;
						if(tablesLen==1){
							tablename=_tables[0];
						}else if(tablesLen>1){
							tablename=_tables[0];
							tableNameArray=_tables;
							if(!isBlank(tableAlias)){
							    for(int i=0; i<tablesLen; i++){
							        tableNameArray[i]=tableNameArray[i]+" "+tableAlias;
							    }
							}
						}
					}else if(doceventop instanceof InfoDocumentEventDispatcher){
						InfoDocumentEventDispatcher infoEvent=(InfoDocumentEventDispatcher)doceventop;
						tablename=infoEvent.formatTableName(dbId, dbEname, tableId, tableEname, docEventManager.getDocContex());
					}else if(doceventop instanceof ReportDocumentEventDispatcher){
						ReportDocumentEventDispatcher reportEvent=(ReportDocumentEventDispatcher)doceventop;
						tablename=reportEvent.formatTableName(dbId, dbEname, tableId, tableEname, docEventManager.getDocContex());
					}
				}
			} catch (Exception ex) {
				Log.error(ex);
				// Dispatcher failures are logged and rethrown unchecked, so SQL building stops
				// instead of silently falling back to the static name.
				throw new RuntimeException(ex);
			}
		}
		if(isBlank(tablename)){
			if(isBlank(dbEname)){
				tablename=tableEname;
			}else{
				tablename=tab.get(tableEname,dbEname);
			}
		}
		return tablename;
	}
	
	/**
	 * Builds the five clauses in the order select, from, where, order, group. The order-by step
	 * depends on the function map filled during the select step.
	 */
	private String[] buildSqlParts(String tableAlias){
	    String tablename=formatTableName(tableAlias);
	    if(!isBlank(tableAlias)){
	        tablename=tablename+" "+tableAlias;
	    }
		boolean isGroupBy=false;	//记录是否有包含group by
		String groupByFields=null;	//group语句关联的字段
		String fieldname=null;
		MyHash groupbyFieldHash=new MyHash();
		int len=searchfields==null?0:searchfields.length;
		int funcoffset=0;
		for(int i=0;i<searchfields.length;i++){
			String ename=searchfields[i][0];
			String funcName=searchfields[i][2];
			boolean isyunsuan=false;
			if(!isBlank(tableAlias)){
			    // A column name containing + - * or / is treated as an expression and is not given
			    // the alias prefix.
			    if(ename.indexOf("+")==-1&&ename.indexOf("-")==-1&&ename.indexOf("*")==-1&&ename.indexOf("/")==-1){
			        ename=tableAlias+"."+ename;
			    }else{
			        isyunsuan=true;
			    }
			}
			if(!isBlank(funcName)){
				isGroupBy=true;
				// The map key is the aliased column, which matches the aliased name looked up
				// again in the order-by loop.
				String filedFuncEname=(funcName+"("+ename+")");//用于group by的表达式
				groupbyFieldHash.set(ename,filedFuncEname);
				// One counter numbers both aggregate and expression aliases. For example,
				// searchfields [[id,,], [fy,,sum]] with alias tab_rs gives the select list
				// "tab_rs.id,sum(tab_rs.fy) as sum0" and group by "tab_rs.id".
				ename=filedFuncEname+" as "+funcName+(funcoffset++);
			}else{//如果没有包含函数,则认 为字段属于group by 的一部分
			    if(isyunsuan){
			        ename=ename+" as "+"yunsuan"+(funcoffset++);
			    }
				groupByFields=groupByFields==null?ename:groupByFields+","+ename;
			}

			fieldname=fieldname==null?ename:fieldname+","+ename;
		}
		// Plain columns are only collected for group by; the list is dropped unless at least one
		// aggregate exists.
		if(!isGroupBy){//如果查询中,没有群组字段,则不需要group by
			groupByFields=null;
		}
		
		String wheresql="";
		len=conditions==null?0:conditions.size();
		for (int i=0;i<len;i++){
			String[][] fieldArry=(String[][])conditions.get(i);
			int _fieldlen=fieldArry.length;
			String _sql=null;
			// For example, a group with rows (a, 等于, 1) and (b, 等于, 2) gives (tab_rs.a = '1' or
			// tab_rs.b = '2'). Parentheses are added only when the group has more than one row,
			// and groups are joined with and.
			for (int j=0;j<_fieldlen;j++){
				String ename=fieldArry[j][0];
				if(!isBlank(tableAlias)){
				    ename=tableAlias+"."+ename;
				}
				String cname=fieldArry[j][1];
				String operator=fieldArry[j][2];
				String value=fieldArry[j][3];
				String operatorSql=buildOperatorSql(ename,operator,value);
				if(_sql==null){
					_sql=operatorSql;
				}else{
					_sql=_sql+" or "+operatorSql;
				}
			}
			if(_fieldlen>1){
				_sql="("+_sql+")";
			}
			if(isBlank(wheresql)){
				wheresql=_sql;
			}else{
				wheresql=wheresql+" and "+_sql;
			}
		}
		//条件附加的业务主键
		if(this.docEventManager!=null){
			String appPrimaryKey=this.docEventManager.getDocContex().getHttpServletRequest().getParameter("appPrimaryKey");
			String appPrimaryKeyName=this.docEventManager.getDocContex().getHttpServletRequest().getParameter("appPrimaryKeyName");
			// The name must look like a column, and "tab_"+name must start with the alias plus a
			// dot. With alias tab_rs, a name of rs.id becomes the condition tab_rs.id='value'.
			if(!isBlank(appPrimaryKeyName)&&!isBlank(appPrimaryKey)&&isColumnName(appPrimaryKeyName)&&("tab_"+appPrimaryKeyName).startsWith((tableAlias+"."))){
				//转义单引号,防止请求参数注入SQL
				String escapedPrimaryKey=appPrimaryKey.replace("'","''");
				if(isBlank(wheresql)){
					wheresql="tab_"+appPrimaryKeyName+"="+"'"+escapedPrimaryKey+"'";
				}else{
					wheresql=wheresql+" and "+"tab_"+appPrimaryKeyName+"="+"'"+escapedPrimaryKey+"'";
				}
			}
			// The dispatcher may return a replacement where clause; a blank return keeps the
			// clause built so far.
			String _formatwheresql=this.docEventManager.getDocEventDispatcher().formatWhereSql(resultSetEname,tableAlias, wheresql,this.docEventManager.getDocContex());
			if(!isBlank(_formatwheresql)){
				wheresql=_formatwheresql;
			}
		}
		String orderby="";
		len=orderbyfields==null?0:orderbyfields.length;
		for(int i=0;i<len;i++){
		    String ename=orderbyfields[i][0];
		    String cname=orderbyfields[i][1];
		    String order=orderbyfields[i][2];
		    if(!isBlank(tableAlias)){
		        ename=tableAlias+"."+ename;
		    }
		    // If an order-by column was defined with an aggregate, the order uses the aggregate
		    // expression (e.g. sum(tab_rs.fy)) instead of the bare column.
		    if(isGroupBy){//如果定义了分组,则要处理定义过的公式如 max(tab_ztid) sum(tab_fy) 
		        String filedFuncEname=groupbyFieldHash.get(ename);
		        if(!isBlank(filedFuncEname)){
		            ename=filedFuncEname;
		        }
		    }
		    if(isBlank(orderby)){
		        // A blank direction still adds the separating space, which leaves the database's
		        // default order.
		        orderby=ename+" "+(isBlank(order)?"":order);
		    }else{
		        orderby=orderby+","+ename+" "+(isBlank(order)?"":order);
		    }
		}
		return new String[]{fieldname,tablename,wheresql,orderby,groupByFields};
	}
	
	private boolean isBlank(String str){
		// Whitespace-only strings count as blank, the same as null.
		return str==null||str.trim().equals("");
	}
	
	/**
	 * The clauses are added in SQL order: where, then group by, then order by. Each is added only
	 * when non-blank.
	 */
	public String toSQL(){
		StringBuffer sql=new StringBuffer();
		String[] sqls=toSQLArray();
		sql.append("select ");
		if(isdistinct){
			 sql.append(" distinct ");
		}
		sql.append(sqls[0]);
		sql.append(" from "+sqls[1]);
		if(!isBlank(sqls[2])){
			sql.append(" where "+sqls[2]);
		}
		if(!isBlank(sqls[4])){
			sql.append(" group by "+sqls[4]);
		}
		if(!isBlank(sqls[3])){
			sql.append(" order by "+sqls[3]);
		}
		return sql.toString();
	}
	
	public static void main(String[] args) throws Exception {
		// Loads a result-set XML file from local disk and prints the SQL built from it.
		String xmlstr=FileUtility.loadFileAsString(new File("c:/palt/resultset.xml"));
		DBResultSetBean dbresultbean=DBResultSetBean.buildDBResultSetBean(xmlstr);
		System.out.println(dbresultbean.toSQL());
	}

	public String getDbCname() {
		return dbCname;
	}

	public String getDbEname() {
		return dbEname;
	}

	public String getDbId() {
		return dbId;
	}
	
	public String[][] getOrderbyfields() {
        return orderbyfields;
    }

	public String[][] getSearchfields() {
		return searchfields;
	}

	public String getTableCname() {
		return tableCname;
	}

	public String getTableEname() {
		return tableEname;
	}

	public String getTableId() {
		return tableId;
	}

	public String getResultSetCname() {
		return resultSetCname;
	}

	public String getResultSetEname() {
		return resultSetEname;
	}

	public boolean isIsdistinct() {
		return isdistinct;
	}

	public List getConditions() {
		return conditions;
	}

	public int getTableType() {
		return tableType;
	}

	/**
	 * Filled only when a list dispatcher returned more than one table name during
	 * `formatTableName`; otherwise it stays null.
	 */
	public String[] getTableNameArray() {
		return tableNameArray;
	}

	public void setDbCname(String dbCname) {
		this.dbCname = dbCname;
	}

	public void setDbEname(String dbEname) {
		this.dbEname = dbEname;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public void setOrderbyfields(String[][] orderbyfields) {
        this.orderbyfields = orderbyfields;
    }

	public void setSearchfields(String[][] searchfields) {
		this.searchfields = searchfields;
	}

	public void setTableCname(String tableCname) {
		this.tableCname = tableCname;
	}

	public void setTableEname(String tableEname) {
		this.tableEname = tableEname;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public void setResultSetCname(String resultSetCname) {
		this.resultSetCname = resultSetCname;
	}

	public void setResultSetEname(String resultSetEname) {
		this.resultSetEname = resultSetEname;
	}

	public void setIsdistinct(boolean isdistinct) {
		this.isdistinct = isdistinct;
	}

	public void setConditions(List conditions) {
		this.conditions = conditions;
	}

	/**
	 * Must be set before `toSQL` or `formatTableName` is called for the dispatcher hooks and
	 * request parameters to take effect.
	 */
	public void setDocEventManager(DocumentEventManager docEventManager) {
		this.docEventManager = docEventManager;
	}

	public void setTableType(int tableType) {
		this.tableType = tableType;
	}
	
	//流初始数据
	public static byte[] byteArrayFormatData(byte[] bytedata){
		int zeros=0;
		int size=0;
		int n=bytedata.length;
		int m=n%64;
		// The zero count leaves room for the marker byte and the 8-byte length. For n=3, m=3:
		// zeros=52 and size=64, since 3+1+52+8=64. For n=60, m=60: zeros=59 and size=128, since
		// 60+1+59+8=128.
		if(m<56){
			zeros=55-m;
			size=n-m+64;
		}else if(m==56){
			zeros=63;
			size=n+8+64;
		}else{
			zeros=63-m+56;
			size=(n+64-m)+64;
		}
		byte[] newbyte=new byte[size];
		System.arraycopy(bytedata, 0, newbyte, 0, n);
		int l=n;
		newbyte[l++]=(byte) 0x80;
		for(int i=0;i<zeros;i++){
			newbyte[l++]=(byte) 0x00;
		}
		// The length is counted in bits, and the 8L keeps the multiplication in long arithmetic.
		long N=n*8L;
		byte h8 = (byte) (N & 0xff);				 
		byte h7 = (byte) ((N >> 8) & 0xff);			
		byte h6 = (byte) ((N >> 16) & 0xff);
		byte h5 = (byte) ((N >> 24) & 0xff);
		
		byte h4 = (byte) ((N >> 32) & 0xff);
		byte h3 = (byte) ((N >> 40) & 0xff);
		byte h2 = (byte) ((N >> 48) & 0xff);
		byte h1 = (byte) (N >> 56);
		//位长度按大端序写入
		newbyte[l++]=h1;
		newbyte[l++]=h2;
		newbyte[l++]=h3;
		newbyte[l++]=h4;
		newbyte[l++]=h5;
		newbyte[l++]=h6;
		newbyte[l++]=h7;
		newbyte[l++]=h8;
		return newbyte;
	}
}
