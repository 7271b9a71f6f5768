/*
 * Keeps the definitions of data entities and their fields. A parent table holds the entities and a
 * son table holds their field rows, both in a configurable database, while each configuration's
 * field XML is kept in the xmlInfo column of the developing table. Field definitions move in both
 * directions: the XML is parsed into lists of attribute maps and inserted into the son table
 * through DataAdmin, and son rows are turned back into the XML fragment. Column layouts are
 * String[][] rows that Constants.BuildCreateTabSql turns into CREATE statements, both for the two
 * fixed tables and for each configuration's custom physical table. Other methods walk the
 * developing-table tree to stamp database names on leaf nodes and hand out unique application IDs.
 */
package com.hr.dataAdmin;

import com.hr.oa.HoldTwo;
import com.hr.plat.strus.CommonParm;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.MyXml;
import com.hr.util.tab;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class DataItem extends BaseDataOP {
	

	/**
	 * The pool goes to BaseDataOP, whose query and exec methods every database access here uses;
	 * main passes null.
	 */
	public DataItem(Object pool) {
		super(pool);
	}
	
	private String parentTab = "dataItemParent";  //主表，数据实体集合
	private String sonTab = "dataItemSon"; //该表，子表，某个数据实体所有的字段
	private String dbName = "RunAdmin"; //主表所在数据库，默认RunAdmin

	/**
	 * Setting the parent or son name changes which table every later query of this object reads
	 * and writes, since each one passes the name with dbName through tab.get at call time.
	 */
	public void setParentTab(String s_Parent){
		this.parentTab = s_Parent; 
	}
	public String getParentTab(){
		return this.parentTab; 
	}
	public void setSonTab(String s_son){
		this.sonTab = s_son; 
	}
	public String getSonTab(){
		return this.sonTab; 
	}
	public void setDBname(String s_dbname){
		this.dbName = s_dbname; 
	}
	public String getDbName(){
		return this.dbName; 
	}
	 
	/**
	 * The create SQL is built first but only run when ifExistsTab reports the table missing, so a
	 * second call leaves existing tables and their data untouched; the parent table is handled
	 * before the son table.
	 */
	public void createTab(){
		//以下创建数据实体主表数据库物理表，存储所有实体信息用到
		String sql = com.hr.table.Constants.BuildCreateTabSql(tab.get(parentTab, dbName),parentTabField);
		if(!ifExistsTab(parentTab, dbName))
			ExecSql(sql);
		//以下创建数据实体从表数据库物理表，存储数据实体字段信息用到
		sql = com.hr.table.Constants.BuildCreateTabSql(tab.get(sonTab, dbName),sonTabField);
		if(!ifExistsTab(sonTab, dbName))
			ExecSql(sql);
	}
	
	/**
	 * Configuration handed to DataAdmin in restoreToSonTableByFieldsXml: the son table with its
	 * database, newest id first, 200 rows per page, and the JSP pages for listing and adding
	 * fields.
	 */
	public MyHash getSonTabXmlHash(){
		MyHash vals = new MyHash();
		vals.set("appName","著录维护");
		vals.set("tabName",getSonTab());
		vals.set("dbName",getDbName());
		vals.set("haveFj","false");
		vals.set("order","order by id desc");
		vals.set("field", "id,cname,ename,uniqueflag");
		vals.set("rows","200");
		vals.set("listFile","dataItemFieldList.jsp");
		vals.set("add","dataItemFieldAdd.jsp");
		return vals;
	}
	
	/**
	 * Same shape as the son-table hash, but for the entity list: ascending id, 15 rows per page,
	 * showing id and cname.
	 */
	public MyHash getParentTabXmlHash(){
		MyHash vals = new MyHash();
		vals.set("appName","著录字段维护");
		vals.set("tabName",getParentTab());
		vals.set("dbName",getDbName());
		vals.set("haveFj","false");
		vals.set("order","order by id"); 
		vals.set("field", "id,cname");
		vals.set("rows","15");
		vals.set("listFile","dataItemList.jsp");
		vals.set("add","dataItemAdd.jsp");
		return vals;
	}
	
	/**
	 * Each row holds name, type, length, can-be-null flag, key flag and optionally a label, the
	 * same order getStandardTypeArr builds; here id is the only key, and id and cname are the only
	 * columns with null flag 0.
	 */
	public String[][] getParentTabField(){
		return this.parentTabField;
	}
	
	/**
	 * 数据实体主表字段
	 */
	private String[][] parentTabField = {
		{"id","varchar","5","0","1","ID标识"},
		
		{"cname","varchar","20","0","0","名称"}, 
		{"description","varchar","300","1","0","描述"}, 
		{"tableName","varchar","100","1","0","表名"},
		{"db","varchar","100","1","0","数据库名称"},
		
		{"tabindex",com.hr.table.Constants.fieldTypeInt,"5","1","0"},
		{"flag",com.hr.table.Constants.fieldTypeInt,"5","1","0"},
		{"version","varchar","50","1","0"},
		{"fieldInfoXml",com.hr.table.Constants.fieldTypetext,"16","1","0"},
		{"isYearTable",com.hr.table.Constants.fieldTypeInt,"5","1","0"},
		
		{"developManID","varchar","50","1","0"},
		{"by1","varchar","50","1","0"},		
		{"by2","varchar","50","1","0"},
		{"by3","varchar","50","1","0"},		
		{"by4","varchar","50","1","0"}
	};
	  
	/**
	 * The first entries of these rows also serve as the attribute names read from field XML in
	 * getSonTabFieldAllAttributeValueMyList, so adding a column here also makes that attribute
	 * restorable.
	 */
	public String[][] getSonTabField(){
		return this.sonTabField;
	}
	 
	/**
	 * 某个dataItemParent有没有字段
	 * @param itemID dataItemParent表记录id
	 * @return 是否有记录:true 没有记录：false
	 */
	public boolean isHaveField(int itemID){
		// itemID is an int, so it is concatenated without quotes; the result is true as soon as
		// one son row names this entity as its parent.
		String sql = 
			"select id from "+tab.get(getSonTab(), getDbName())
			+" where parentid="+itemID;
		return (this.querySingleData(sql)!=null); 
	}
	  
	/**
	 * 判读表是否已经实际创建
	 * @param itemID
	 * @return
	 */
	public boolean isExistDetinctTable(String itemID){
		// ename holds the physical table name and by1 its database; no matching configuration row
		// counts as not created.
		String sql = 
			"select ename,by1 from "+CommonParm.getDevelopingTab()+" where id='"+sqlString(itemID)+"'"; 
		String[] arr = this.queryLine(sql); 
		if(arr==null || arr.length==0) return false;
		return ifExistsTab(arr[0], arr[1]);
	}

	public void createCustomTable(String configID) throws Exception{
		//获得实例对应的数据库主表
		String sql = "select ename,by1 from "+tab.get("developingInfo", "RunAdmin")+" where id='"+sqlString(configID)+"'";
		String[] arr = this.queryLine(sql);
		if(arr==null || arr.length==0)
			throw new Exception("没有配置信息！！");
		String customTable = tab.get(arr[0], arr[1]);
		//从dataitemson表里查询字段，转换成相应的字段属性
		String[][] fieldArr = getDefinedTableStrus(configID);
		if(!this.ifExistsTab(arr[0], arr[1])){
			//创建数据库表
			String createSQL = Constants.BuildCreateTabSql(customTable,fieldArr);
			// An existing table is never altered here, so later field changes in the son table do
			// not reach it through this method.
			ExecSql(createSQL);
		}
		return ;
	}

	/**
	 * 获得配置好的字段，处理成标准字段格式
	 * @param configID -表实例在数据库主表中的id
	 * @throws Exception
	 * @return
	 */
	public String[][] getDefinedTableStrus(String configID) throws Exception{
		// The five columns come back as name, type, length, null flag, key flag, the standard row
		// order, before DataAdmin.convertFieldToStandField converts them.
		String sql = "select ename,fieldType,fieldLen,nullflag,uniqueflag " +
				"from "+tab.get(getSonTab(), getDbName())+
				" where parentid='"+sqlString(configID)+"'";
		String[][] arr = this.queryRowAndCol(sql); 
		return DataAdmin.convertFieldToStandField(arr);
	}

	/**
	 * 获得实例的表名和数据库名，任一为空时抛出异常
	 * @param configID
	 * @return
	 * @throws Exception
	 */
	public String[] getCustomTabAndDB(String configID) throws Exception{ 
		String sql="";
		sql = 
			"select ename,by1  " +
			"from "+CommonParm.getDevelopingTab()+
			" where id='"+sqlString(configID)+"'";
		String[] arr = this.queryLine(sql);
		// A blank table name or blank database name is treated like a missing row, so callers can
		// use arr[0] and arr[1] without further checks.
		if(arr==null || arr.length==0 ||
				arr[0]==null || arr[0].trim().equals("") ||
				arr[1]==null || arr[1].trim().equals(""))
			throw new Exception("配置文件不存在！！");
		return arr;
	}
	/**
	 * 根据配置，若固化表不存在，创建该表；存在则读取表中字段信息
	 * @param configID
	 * @throws Exception
	 */
	public void upCustomTable(String configID) throws Exception{
		String sql = "";
		
		// A missing or incomplete configuration throws before anything else touches the database.
		String[] arr = getCustomTabAndDB(configID);
		
		// A missing table is created from the son-table definitions and the method ends there;
		// only an existing table goes on to the column query.
		if(!this.ifExistsTab(arr[0], arr[1])){
			//创建数据库表
			createCustomTable(configID);
			return;
		}
		//获得表中的字段及字段属性
		if(ConfigInfo.currentDBType==2){
			sql = 
				"select col.name,col.length   "+
				"from "+tab.get("syscolumns", arr[1])+" col,"
				+tab.get("sysobjects", arr[1])+" obj"+
				" where obj.name='"+sqlString(arr[0])+"' and col.id=obj.id";
		}else if(ConfigInfo.currentDBType!=1)
			throw new Exception("没有实现的数据库接口！！");
		String[][] inBaseField_Type =this.queryRowAndCol(sql);
	}
	
	/**
	 * 从数据表developingInfo中，根据id获得该表中对应字段cname值
	 * @param configID
	 * @return
	 */
	public String getTabName(String configID){
		// Returns the display name (cname) of the configuration with this id, passed through
		// IncString.formatNull.
		String sql = "select cname from "+tab.get("developingInfo", "RunAdmin")+" where id='"+sqlString(configID)+"'";
		return IncString.formatNull(this.querySingleData(sql));
	}
	
	/**
	 * 从表dataItemSon创建数据实体从表数据库物理表
	 */
	private String[][] sonTabField = {
		{"id",com.hr.table.Constants.fieldTypeNumber,"9","0","1","ID标识","insert_max"},
		{"parentid",com.hr.table.Constants.fieldTypeNumber,"5","1","0","不显示"},
		{"cname","varchar","100","1","0","中文名"},
		{"ename","varchar","100","1","0","英文字段"},
		{"fieldLen","varchar","20","1","0","字段长度"},
		{"fieldType","varchar","50","1","0","字段类型"}, 
		{"nullflag",com.hr.table.Constants.fieldTypeInt,"4","1","0","是否为空"},
		{"uniqueflag",com.hr.table.Constants.fieldTypeInt,"4","1","0","是否主键"}, 
	  	{"inputType","varchar","50","1","0","输入类型",""}, 
		{"defalutvalue","varchar","100","1","0"},
		{"appendMode",com.hr.table.Constants.fieldTypeInt,"4","1","0"},
		{"description","varchar","500","1","0"},
		{"colwidth","varchar","50","1","0"},//列表显示宽带
		{"resourceId",com.hr.table.Constants.fieldTypeInt,"4","1","0"},//字段可选值来源及值从表序号
		{"selecttype",com.hr.table.Constants.fieldTypeInt,"4","1","0"},//字段可选值来源为从表的子表时，选择单选还是多选
		{"tabindex",com.hr.table.Constants.fieldTypeInt,"4","1","0"},//字段显示顺序，在数据表中排序时或显示在界面时有用
		{"formula",com.hr.table.Constants.fieldTypetext,"16","1","0"},
		{"flag",com.hr.table.Constants.fieldTypeNumber,"5","1","0"},
		{"by1","varchar","50","1","0"},		
		{"by2",com.hr.table.Constants.fieldTypeNumber,"9","1","0"},	
		{"by3",com.hr.table.Constants.fieldTypeNumber,"9","1","0"}	

	};	
 
	/**
	 * 删除从表中该配置的所有字段记录
	 * @param configID:configID
	 */
	public void deleteFieldsXmlInSonTable(String configID){
		// Removes every field row whose parentid is this configuration; no other rows are touched.
		String sql = "delete from "+tab.get(getSonTab(), getDbName())+
				" where parentid='"+sqlString(configID)+"'";
		this.ExecSql(sql); 
	}

	public String[][] getFieldAndCnameByFieldsXml(String configID) throws Exception{
		
		// A null list (no xmlInfo) leaves len at 0, so the method then returns null rather than an
		// empty array.
		List FieldToValue = this.getFieldAllSetValueByXml(configID); 
		int len = 0;
		if(FieldToValue!=null) len = FieldToValue.size();
		String[][] arr = null;//每行为字段的英文名称，中文名称
		for (int i = 0; i < len; i++) {
			MyList rowList = (MyList)FieldToValue.get(i);
			String ename = rowList.get("ename", "");
			String cname = rowList.get("cname","");
			String[][] newAdd = new String[1][2];
			newAdd[0][0]=ename;
			newAdd[0][1]=cname; 
			// Rows are appended one at a time, so row i is [ename, cname] of the i-th field
			// element; a missing attribute becomes "".
			arr = HoldTwo._addToArr(arr,newAdd.clone());
		}
		return arr;
	}
	
	/**
	 * 把配置中的字段xml解析出的字段，逐条插入到从表(dataItemSon)中
	 * @param configID
	 * @throws Exception
	 */
	public void restoreToSonTableByFieldsXml(String configID) throws Exception{
		String[] SQLArr = null;
		// Each list holds the son-table columns under both their plain name and an F_ prefix, with
		// ename and parentid taken from the element and configID.
		List FieldToValue = this.getSonTabFieldAllAttributeValueMyList(configID); 
		int len = 0;
		if(FieldToValue!=null) len = FieldToValue.size();
		// One DataAdmin built from the son table's hash and column layout inserts every row; rows
		// already stored for this configuration are not removed here, which is the job of
		// deleteFieldsXmlInSonTable.
		DataAdmin da = new DataAdmin(this.getSonTabXmlHash(),this.getSonTabField(),getCurPool());
		for (int i = 0; i < len; i++) {
			MyList rowList = (MyList)FieldToValue.get(i);
			da.insert(rowList); 
		}
		return;
	}
	
	/**
	 * 根据创建配置表，获得标准字段类型
	 * @param configID
	 * @return
	 * @throws Exception
	 */
	public String[][] getStandardTypeArr(String configID) throws Exception{
		// Parses the configuration's xmlInfo and converts it; with no xmlInfo the list is null and
		// so is the result.
		List li = this.getFieldAllSetValueByXml(configID);
		return this.getStandardTypeArr(li);
	}
	
	
	/**
	 * 把标准字段类型，返回[0][1]=类型,[0][2]=长度,[0][3]=是否要求非空,[0][4]=是否主键
	 * @param FieldToValue
	 * @return
	 * @throws Exception
	 */
	public String[][] getStandardTypeArr(List FieldToValue) throws Exception{
		String[][] typeArr = null;  
		int leng=0;
		if(FieldToValue!=null)
			leng = FieldToValue.size(); 
		for (int i = 0; i < leng; i++) {
			MyList li = (MyList)FieldToValue.get(i);
			String ename = li.get("ename", "");
			String type =  li.get("type", "");
			String FieldCname = li.get("cname", "");
			String len = li.get("len", "");
			// type is replaced by whatever DataAdmin.checkStandardFieldType returns for the type,
			// length and label; len goes into the row unchanged.
			type = DataAdmin.checkStandardFieldType(type, len, FieldCname);
			// A field without a nullflag attribute counts as nullable (1), one without uniqueflag
			// as no key (0); e.g. <age type="int" len="4"/> gives {"age", checked type, "4", "1",
			// "0"}.
			int iscanNull=li.get("nullflag", 1);
			int isKey=li.get("uniqueflag", 0); 
			String[][] tempArr = new String[1][5];
			tempArr[0][0] = ename;
			tempArr[0][1] = type;
			tempArr[0][2] = len;
			tempArr[0][3] = iscanNull+"";
			tempArr[0][4] = isKey+"";
			typeArr = HoldTwo._addToArr(typeArr, tempArr);
		}
		return typeArr; 
	}
	
	/**
	 * 根据配置id，从开发信息表中取出字段Xml，从XML中获得各字段属性值，返回到List
	 * @param configID
	 * @return
	 * @throws Exception
	 */
	public List getFieldAllSetValueByXml(String configID) throws Exception{
		List fieldHashList = new ArrayList();
		String sql = "select  xmlInfo from "+CommonParm.getDevelopingTab()+" where id="+"'"+sqlString(configID)+"'"; 
		String fieldXml = this.querySingleData(sql);
		// Null or blank xmlInfo yields null, while XML with no field elements yields an empty
		// list; callers here treat both as zero fields.
		if(fieldXml==null || fieldXml.trim().equals("")) return null; 
	    // xmlInfo holds only the field elements, so it is wrapped in root and field elements with
	    // a gb2312 declaration to form a parseable document.
	    String xmlString ="<?xml version=\"1.0\" encoding=\"gb2312\" ?><root><field>"+fieldXml+"</field></root>";
	    MyXml xml = new MyXml(xmlString,"gb2312");
	    Element el =  xml.getNodeObj("root/field"); 
	    List elList = null;
	    if(el!=null){
	    	elList = el.getChildren();
		    int len = 0;
		    if(elList!=null) len = elList.size();
		    for (int i = 0; i < len; i++) {
		    	MyList propToValue = new MyList(); 
				Element tempE = (Element)elList.get(i);
				if(tempE==null) continue;
				String fieldName = tempE.getName();
				propToValue.set("fieldname",fieldName);
				// fieldname and ename start as the element name, but an attribute of the same name
				// overwrites them because attributes are copied afterwards.
				propToValue.set("ename",fieldName);	
				if(fieldName==null || fieldName.equals("")) continue;
				List Attributes =  tempE.getAttributes();
				if(Attributes!=null && Attributes.size()!=0) {
					for (int li=0; li < Attributes.size(); li++) {
						Attribute ab = (Attribute)Attributes.get(li);
						String AttributeName = ab.getName();
						String AttributeValue = ab.getValue();
						propToValue.set(AttributeName, AttributeValue);
					}
				}
				// Example: <age type="int" len="4" cname="Age"><formula>a+b</formula></age>
				// becomes {fieldname=age, ename=age, type=int, len=4, cname=Age, formula=a+b};
				// formula holds the inner XML, not the element.
				Element tempFomula = tempE.getChild("formula"); 
				String formula = tempFomula==null ? "" : getXmlString(tempFomula,true); 
				propToValue.set("formula", formula);				 
				fieldHashList.add(propToValue);
		    }
	    }
		return fieldHashList;
	}
	
	/**
	 * 从配置的字段xml分离出从表各字段属性值，与字段一一对应
	 * @param configID
	 * @return
	 */
	public List getSonTabFieldAllAttributeValueMyList(String configID){
		List fieldHashList = new ArrayList();
		String sql = "select  xmlInfo from "+CommonParm.getDevelopingTab()+" where id="+"'"+sqlString(configID)+"'";
		String fieldXml = this.querySingleData(sql);
		// Same parsing as getFieldAllSetValueByXml, but only attributes named like a sonTabField
		// column are read; type, len, null and key, which buildFieldsXmlBySonTable writes beside
		// fieldType, fieldLen, nullflag and uniqueflag, are ignored.
		if(fieldXml==null || fieldXml.trim().equals("")) return null; 
	    String xmlString ="<?xml version=\"1.0\" encoding=\"gb2312\" ?><root><field>"+fieldXml+"</field></root>";
	    MyXml xml = new MyXml(xmlString,"gb2312");
	    Element el =  xml.getNodeObj("root/field"); 
	    List elList = null;
	    if(el!=null){
	    	elList = el.getChildren();
		    int len = 0;
		    if(elList!=null) len = elList.size();
		    for (int i = 0; i < len; i++) {
		    	MyList propToValue = new MyList(); 
				Element tempE = (Element)elList.get(i);
				if(tempE==null) continue;
				String fieldName = tempE.getName();
				if(fieldName==null || fieldName.equals("")) continue;
				for (int k=0;k<this.sonTabField.length;k++) {
					String tempN = sonTabField[k][0];
					if(tempN==null || tempN.equals("")) continue; 
					// A missing attribute is passed through IncString.formatNull and stored under
					// both the plain and the F_ key.
					String val = tempE.getAttributeValue(tempN);
					val = IncString.formatNull(val);
					propToValue.set(tempN,val);
					propToValue.set("F_"+tempN,val); 
				}
				// These writes come after the loop so the element name and configID replace any
				// ename or parentid attributes.
				propToValue.set("ename",fieldName);		
				propToValue.set("F_ename",fieldName);	
				propToValue.set("parentid",configID);
				propToValue.set("F_parentid",configID);
				Element formulaEL = tempE.getChild("formula");
				String formulaString ="";
				// A field without a formula child makes getXmlString throw on the null element;
				// the error is logged and formula stays "".
				try{ formulaString = getXmlString(formulaEL,true);}catch(Exception ex){
					Log.error(ex);
				}
				propToValue.set("formula",formulaString);
				propToValue.set("F_formula",formulaString);
				fieldHashList.add(propToValue);
		    }
	    }
		return fieldHashList;
	}
 	 
	/**
	 * 获得指定数据
	 * @param arr 二维数组
	 * @param j 定取第j行
	 * @param cur 第cur列
	 * @param curName 列名，若取值有问题时，需要列出列信息
	 * @return
	 * @throws Exception
	 */
	private static String sqlString(String s){
		// Doubles each single quote so the value fits inside a quoted SQL literal, e.g. O'Brien
		// becomes O''Brien; null stays null.
		return s==null ? null : s.replaceAll("'", "''");
	}

	/**
	 * & is replaced first so the ampersands of entities added by later replacements are not
	 * escaped again; e.g. a<"b"&c becomes a&lt;&quot;b&quot;&amp;c. The input must not be null.
	 */
	private static String xmlAttr(String s){
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}

	/**
	 * Index errors, such as a column index of -1 left for a column that was not found, are logged
	 * with the column label before the message and rethrown.
	 */
	private String getCellValue(String[][] arr,int j,int cur,String curName) throws Exception{
		try{
			return arr[j][cur];
		}catch(Exception ex){
			 Log.error(curName+ex.getMessage());
			 throw ex;
		}
	}
	
	/**
	 * 把InnerXml转化为String对象
	 * @param EL
	 * @return
	 * @throws Exception
	 */
	 public static String getXmlString(Element EL) throws Exception{
			// Serializes the whole element, its own tag included.
			return getXmlString(EL,false);
	 }

	 /**
	  * With innerOnly only the element's content is written, so <formula>a+b</formula> gives a+b;
	  * bytes are written and decoded in gb2312, and a null element throws.
	  */
	 private static String getXmlString(Element EL,boolean innerOnly) throws Exception{
			String formulaString = "";
			XMLOutputter outputter = new XMLOutputter("",true,"gb2312");
			 ByteArrayOutputStream strTmp = new ByteArrayOutputStream();
		     if(innerOnly) outputter.output(EL.getContent(),strTmp); else outputter.output(EL,strTmp);
		     formulaString = strTmp.toString("gb2312"); 
			 return formulaString;
	 }
	
	 /**
	  * 根据从表实体（dataItemSon）生成字段属性Xml配置文件
	  * @param configID:--是根据表实体id，从dataItemSon表中，组织字段的属性xml配置文件。
	  * @throws Exception 
	  */
	 public String buildFieldsXmlBySonTable(String configID) throws Exception{
		 // Rows come back with every column, and positions are looked up by name below, so column
		 // order does not matter.
		 String sql = "select * from "+tab.get(getSonTab(), getDbName())+" where parentid='"+sqlString(configID)+"'";
		 String[][] arr = this.queryRowAndCol(sql);
		 String xmlInfo = "";
		 // No son rows gives an empty string.
		 if(arr==null) return xmlInfo; 
		 String[] fieldArr = this.queryColumnNames(sql);
		 int len = 0;
		 if(fieldArr!=null) len=fieldArr.length;
		 //以下取得字段所在列编号
		 int enameCur = -1;
		 int cnameCur = -1;
		 int fieldTypeCur = -1;		//类型
		 int fieldLenCur = -1;				//长度
		 int dotLenCur = -1;		//小数位数
		 int nullflagCur = -1;
		 int uniqueflagCur = -1;
		 int inputTypeCur = -1;
		 int formulaCur = -1; 
		 for (int i=0;i<len;i++) {
			 String tempFieldN = fieldArr[i];
			 if(tempFieldN==null) continue;
			 tempFieldN = tempFieldN.trim(); 
			 System.out.println(tempFieldN);
			 if(tempFieldN.equalsIgnoreCase("ename")) enameCur=i;
			 else
			 if(tempFieldN.equalsIgnoreCase("cname")) cnameCur=i;
			 else
			 if(tempFieldN.equalsIgnoreCase("fieldType")) fieldTypeCur=i;
			 else
			 if(tempFieldN.equalsIgnoreCase("fieldLen")) fieldLenCur=i;
			 else
			 if(tempFieldN.equalsIgnoreCase("dotLen")) dotLenCur=i;
			 else
			 if(tempFieldN.equalsIgnoreCase("nullflag")) nullflagCur=i;
			 else
			 if(tempFieldN.equalsIgnoreCase("uniqueflag")) uniqueflagCur=i;
			 else
			 if(tempFieldN.equalsIgnoreCase("inputType")) inputTypeCur=i;
			 else
			 if(tempFieldN.equalsIgnoreCase("formula")) formulaCur=i; 
		 }
		 StringBuffer s_buff = new StringBuffer("");
		 for (int j=0;j<arr.length;j++) {
			 
			 int i_isCanNull = IncString.formatNull(getCellValue(arr,j,nullflagCur,"nullflagCur"),1);
			 int i_len = IncString.formatNull(getCellValue(arr,j,fieldLenCur,"fieldLenCur"),0);
			 int dotNum = 0;
  			 try{ dotNum = IncString.formatNull(getCellValue(arr,j,dotLenCur,"dotLenCur"),0);}catch(Exception ex){}
			 String s_len = i_len+"";
			 // Decimals are added only to a nonzero length: fieldLen 10 with dotLen 2 gives
			 // len="10,2", fieldLen="10", dotLen="2"; fieldLen 0 leaves len "0".
			 if(!s_len.equals("0") && dotNum!=0) s_len = s_len+","+dotNum;
			 String typeValue =IncString.formatNull(getCellValue(arr,j,fieldTypeCur,"fieldTypeCur")); 
			 String fieldEname = IncString.formatNull(getCellValue(arr,j,enameCur,"enameCur")); 
			 // Each row becomes one element named after ename, with type/fieldType, len/fieldLen
			 // and null/nullflag pairs so both XML readers above find their keys.
			 s_buff.append("<"+fieldEname+"   type=\""+typeValue+"\" "
					 		+"   fieldType=\""+typeValue+"\" "
					 		+"   len=\""+s_len+"\" "
					 		+"   fieldLen=\""+i_len+"\" "
					 		+"   dotLen=\""+dotNum+"\" "
					 		+"   null=\""+i_isCanNull+"\" "
					 		+"   nullflag=\""+i_isCanNull+"\" "
					 		+"   inputtype=\""+getCellValue(arr,j,inputTypeCur,"inputTypeCur")+"\" ");
			 int isIndex = IncString.formatNull(getCellValue(arr,j,uniqueflagCur,"uniqueflagCur"),0);
			 // key and uniqueflag are written only when uniqueflag is 1; otherwise the attribute
			 // is absent, which getStandardTypeArr reads as 0.
			 if(isIndex==1)
			 {
				 s_buff.append(" key=\"1\" ");
				 s_buff.append(" uniqueflag=\"1\" ");
			 }
			 // cname is escaped for attribute use, while the formula text is inserted raw, so
			 // stored formula markup parses back as the formula element's content.
			 s_buff.append(" cname=\""+xmlAttr(IncString.formatNull(getCellValue(arr,j,cnameCur,"cnameCur")))+"\">");
			 s_buff.append("<formula>"+IncString.formatNull(getCellValue(arr,j,formulaCur,"formulaCur"))+"</formula>");
			 s_buff.append("</"+fieldEname+">");
		 }
		 // The result is the bare fragment without root or field wrappers, the form
		 // getFieldAllSetValueByXml expects in xmlInfo.
		 xmlInfo = s_buff.toString();
		 return xmlInfo;
	}
 
	public boolean isCreateDBItem(String parentID){
		// True when querySingleData returns a non-null type for a developingInfo row whose
		// parentid is this id.
		String sql = "select type from "+tab.get("developingInfo", "RunAdmin")+
				" where parentid='"+sqlString(parentID)+"'";
		return this.querySingleData(sql)!=null;
	}
	
	/**
	 * 解析菜单Xml，每个菜单项的子节点名与文本放入一个MyList
	 * @param menuXml
	 * @return
	 */
 	public List getMenuArr(String menuXml){
 		List fieldHashList = new ArrayList();
 		// The menu fragment is wrapped in root, and the element at root/menu holds the menu items
 		// as its children.
 		String xmlString ="<?xml version=\"1.0\" encoding=\"gb2312\" ?><root>"+menuXml+"</root>";
 		MyXml xml = new MyXml(xmlString,"gb2312");
 		Element el =  xml.getNodeObj("root/menu"); 
 		List elList = null;
 		if(el!=null){
 			elList = el.getChildren();
 			int len = 0;
 			if(elList!=null) len = elList.size();
 			for (int i = 0; i < len; i++) {
 				MyList propToValue = new MyList(); 
 				Element tempE = (Element)elList.get(i);
 				if(tempE==null) continue; 
 				List childList = tempE.getChildren();
 				int childLen = 0;
 				if(childList!=null) childLen = childList.size();
 				for (int j = 0; j < childLen; j++) {
 					Element tempChildE = (Element)childList.get(j);
 					if(tempChildE==null) continue;
 					String childNodeName = tempChildE.getName();
 					String childNodeText = tempChildE.getText();
 					// The if governs only the try block: an href child also stores its non-empty
 					// target attribute under target, and every child, href included, is then
 					// stored by name with its text.
 					if(childNodeName!=null && childNodeName.equalsIgnoreCase("href"))
 						try{
 							String target = tempChildE.getAttributeValue("target");
 							if(target!=null && !target.equals(""))
 								propToValue.set("target", target);
 						}catch(Exception ex){}
 					propToValue.set(childNodeName, childNodeText);
 				}
 				fieldHashList.add(propToValue);
 			}
 		}
 		return fieldHashList;
 	}
	public static void main(String[] args) throws Exception {
		// Builds the XML for one fixed id with a null pool and prints it.
		DataItem it = new DataItem(null);
		System.out.println(it.buildFieldsXmlBySonTable("4"));
	}

	public String getDBidOfTab(String tabID){
		// Always returns null, whatever tabID is.
		return null;
	}

	/**
	 * 根据表实体id，设置表所存在数据库字段名称
	 * 递归处理所有子节点
	 */
	public void updateDB(String DBconfigID){
		// The database name comes from by1 of a row whose parentid is DBconfigID, a child of that
		// node rather than the node itself, and is then pushed down the whole subtree.
		String sql ="select by1 from "+CommonParm.getDevelopingTab()+" where parentid='"+sqlString(DBconfigID)+"'";	 
		String dbName = this.querySingleData(sql);
	    updateDB(DBconfigID, dbName);
	}
	/**
	 * 根据表实体id，设置表所存在数据库字段名称
	 * 递归处理所有子节点
	 */
	public void updateDB(String configID,String DBdb){
		// Rows with isLeaf other than 1, blank included, are recursed into; only leaf rows get by1
		// set. The parentid links must form a tree, since a cycle would recurse until the stack
		// overflows.
		String sql ="select id,type,isLeaf from "+CommonParm.getDevelopingTab()+" where parentid='"+sqlString(configID)+"'";	 
	    String[][] arr =  this.queryRowAndCol(sql);
	    if(arr==null || arr.length==0) return ;
	    for (int i = 0; i < arr.length; i++) { 
			String tempid = arr[i][0];
			String tempTYPE = arr[i][1];
			int isLeaf=IncString.formatNull(arr[i][2],0);
			if(isLeaf!=1){ updateDB(tempid,DBdb); continue;}
			sql = "update "+CommonParm.getDevelopingTab()+" set by1='"+sqlString(DBdb)+"' where id='"+sqlString(tempid)+"'";
			this.ExecSql(sql);
		}
	    return;
	}
	/**
	 * 根据具体配置信息configID，获得该实例所属的应用唯一ID，若没有唯一ID，生成并插入应用表
	 * @param configID
	 * @param op
	 * @return
	 * @throws Exception
	 */
	public static String getDataListAppUniqueID(String configID, BaseDataOP op) throws Exception{
		String apptab = CommonParm.getDevelopingDataListAppTab();
		String devetab = CommonParm.getDevelopingTab();
		// The develop copies (tables with the _develop suffix) are tried first, reading the
		// checkout user and any application row already linked to this configuration.
		String sql = "select de.id,de.checkoutuser,ap.id,de.cname,de.version,de.type from "+devetab+"_develop de"		
		+" left join(select parentid,id from "+apptab+"_develop) ap on ap.parentid=de.id"
		+" where de.id='"+sqlString(configID)+"'";
		String[][] values = op.queryRowAndCol(sql);
		int valuesLen = (values==null)?0:values.length;
		// With no develop row, the released tables are read instead and the checkout user becomes
		// the literal -1.
		if(valuesLen<1) {
			sql = "select de.id,'-1',ap.id,de.cname,de.version,de.type from "+devetab+" de"		
			+" left join(select parentid,id from "+apptab+") ap on ap.parentid=de.id"
			+" where de.id='"+sqlString(configID)+"'";
			values = op.queryRowAndCol(sql);
			valuesLen = (values==null)?0:values.length;
		}
		// If neither query finds the configuration, indexing values[0] throws.
		String checkuser = values[0][1];
		String DataListAppUniqueID = values[0][2];
		String cname=values[0][3];
		String version=values[0][4];
		int _type= IncString.formatInt(values[0][5]);
		
		// An application ID counts as missing when the left join found no row or an empty id.
		if(DataListAppUniqueID==null || DataListAppUniqueID.equals("")){
			//没有唯一ID
			//生成UNIQUEID，插入应用表
			HrDB db = new HrDB(op.getCurPool());			
		    //唯一ID，日期时间拼接Md5.md5(8)
			if(version==null || version.trim().equals("")) version = "1";
			// The new ID is the current time as yyyyMMddHHmmss followed by the result of
			// Md5.md5(8).
			DataListAppUniqueID = Md5.date("yyyyMMddHHmmss")+Md5.md5(8);
			// Type 14 inserts into the released application table without a checkout user; every
			// other type inserts into the _develop table.
			if(_type==14){
				sql="insert into "+apptab+""
						+"(id,parentid,version,title) values("
								+"'"+DataListAppUniqueID+"','"+sqlString(configID)+"','"+sqlString(version)+"','"+sqlString(cname)+"'"
								+")";

				db.myExec(sql);
			}else{
				// checkuser is placed unquoted, so it must already be a SQL-ready value such as
				// -1; a null column value becomes the text null, which SQL reads as NULL.
				sql="insert into "+apptab+"_develop"
						+"(id,parentid,version,title,checkoutuser) values("
								+"'"+DataListAppUniqueID+"','"+sqlString(configID)+"','"+sqlString(version)+"','"+sqlString(cname)+"',"+checkuser+""
								+")";
				db.myExec(sql);				
			}
		}
		// Returns either the existing linked ID or the newly generated one.
		return DataListAppUniqueID;
	}
	
	
	
	public void deleteAllChild() throws Exception{
		
	}
}
