/*
 * Loads a list page's stored definition text from the database and turns it into column settings,
 * per-resultset query parts and a lookup of selected fields. A constructor or
 * buildFieldDisplayXmls reads the text, either from the main table only or first from the current
 * user's _develop checkout row. It then adds a gb2312 declaration and parses the text into xml,
 * which every reader below walks. getAllDataSet parses resultsetList once, fills the per-resultset
 * array and the element map, and passes relationship elements to _setupDataSets, which builds the
 * StrusDataSet for a single resultset or orders several by master/slave links. Most readers cache
 * their result in fields on first use, so the definition must be loaded before any reader runs,
 * and setUserId must run before any checkout-row access.
 */
package com.hr.plat.object;

import com.hr.dataAdmin.DataItem;
import com.hr.oa.HoldTwo;
import com.hr.plat.common.StrusDataSet;
import com.hr.plat.strus.CommonParm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.MyXml;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * 目的：<br>
 * 用于对列表页面字段(搜索字段,显示字段等等)方面的操作<br>
 */
public class ListFieldInfo extends com.hr.util.BaseDataOP{

	/**
	 * Raw definition text as last loaded, without the XML declaration that _loadFieldDisplayXml
	 * prepends.
	 */
	String _fieldDisplayXml = null;
	/**
	 * Parsed document shared by every XML reader; it stays null until non-blank text has been
	 * loaded.
	 */
	MyXml xml = null;
	/**
	 * Application id used in every id= query; it always passes through _quoteLiteral before
	 * entering SQL.
	 */
	String _appUniqueID = "";
    /**
     * Matched against checkoutuser in every _develop query; unless setUserId runs first, those
     * queries search with -1.
     */
    private int _userId = -1;
    
    public void setUserId(int userid) {
    	_userId = userid;
    }
    
	/**
	 * Leaves the definition unloaded, so buildFieldDisplayXmls must run before any XML reader is
	 * used.
	 */
	public ListFieldInfo(Object pool){
		super(pool);
	}
	/**
	 * 最基本的构造方法
	 * @param appUniqueID 列表应用的编号
	 */
	public ListFieldInfo(String appUniqueID,Object pool)throws Exception{
		super(pool);
		_appUniqueID = appUniqueID;
        // Type 1 reads only the main table, so this constructor needs no user id, which cannot be
        // set before it runs anyway.
        _loadFieldDisplayXml(appUniqueID,1);
	}
    /**
     * 取得列表标题
     */
    public String getListTitle(){
        // Prefers the title in the current user's checkout row. A null from querySingleData means
        // there is no such row, and only then is the main table read, with its result passed
        // through formatNull.
        String sql = "select title from "+ CommonParm.getDevelopingDataListAppTab()+"_develop"+" where id='"+_quoteLiteral(_appUniqueID)+"'"+" and checkoutuser="+_userId;
        String title = querySingleData(sql);
        if (title == null){
            sql = "select title from "+ CommonParm.getDevelopingDataListAppTab()+""+" where id='"+_quoteLiteral(_appUniqueID)+"'";
            title = IncString.formatNull(this.querySingleData(sql));
        }
       return title;
    }
	/**
	 * 装载 fieldDisplayXml 字段（先取检出表），用于生成列表XML
	 * @throws Exception
	 */
	public void buildFieldDisplayXmls(String appUniqueID)throws Exception{
        // Stores the id first, so getListTitle and saveFieldDisplayXml address the same
        // application afterwards.
        _appUniqueID = appUniqueID;
		_loadFieldDisplayXml(appUniqueID,2);
	}
	/**
	 * 装载 fieldDisplayXml 字段
	 * @param appUniqueID
	 */
	private void _loadFieldDisplayXml(String appUniqueID,int type) throws Exception {
		String tablename = CommonParm.getDevelopingDataListAppTab();
        // Type 1 reads the main table only; any other type tries the checkout row first and falls
        // back to the main table.
        if (type == 1){
            String sql = "select fieldDisplayXml from "+ tablename+" where id='"+_quoteLiteral(appUniqueID)+"'";
            this._fieldDisplayXml = IncString.formatNull(this.querySingleData(sql));
        }else{
            //首先从检出表里面取
            String sql = "select fieldDisplayXml from "+tablename+"_develop"+
            " where id='"+_quoteLiteral(appUniqueID)+"'"+
            " and checkoutuser="+_userId;
            // Not passed through formatNull, so that null here still signals a missing checkout
            // row for the fallback below.
            this._fieldDisplayXml = this.querySingleData(sql);
            if (_fieldDisplayXml == null){
                //去到正式表里取
                sql = "select fieldDisplayXml from "+tablename+
                " where id='"+_quoteLiteral(appUniqueID)+"'";
                _fieldDisplayXml = IncString.formatNull(this.querySingleData(sql));
            }
        }

        // Blank text leaves xml as it was; the XML readers dereference xml, so they need a
        // non-empty definition to have been loaded.
        if (_fieldDisplayXml != null && !_fieldDisplayXml.equals("")){
            // The stored text carries no declaration; prefixing one makes MyXml parse it as
            // gb2312.
            String xmlString = "<?xml version=\"1.0\" encoding=\"gb2312\" ?>"+this._fieldDisplayXml;
            this.xml = new MyXml(xmlString,"gb2312");
        }

	}

	/**
	 * Lowercased table.field keys mapped to "true", built once by getFieldToIsSelected.
	 */
	MyHash fieldToIsSelected = null;
	List dataSetToDataSet = new ArrayList();
	String DataSet[] = null;

	/**
	 * 结果集之间的关系，当前返回 null
	 */
	public List getRelationshipOfResultset() {


		return null;
	}
	
	/**
	 * Triggers a parse on first use; if the map is still null afterwards, getAllDataSet found
	 * nothing to parse and null is returned.
	 */
	public Element _getDataSetElment(String DataSetEname) throws Exception{
		if (this.dataSetToElement == null) this.getAllDataSet();
		if (this.dataSetToElement == null) return null;

		return (Element)this.dataSetToElement.get((Object) DataSetEname);
	}
	/**
	 * Maps each resultset ename to its element. It is assigned only at the end of a successful
	 * getAllDataSet, so it also marks that parsing has completed.
	 */
	MyHash dataSetToElement = null;
	List allDataSet = null;
	/**
	 * 取得列表定义信息，属性定义，包括查询数据库字段的关系、显示数据的列关系
	 */
	public String[][] _globalCol_cn_width_titleAlign_dataAlign_fieldName_cur_titleClassName_dataClassName() {
		return this.getDisplayDataSet();
	}

	//显示字段：0 显示名称，1 显示宽度，2 标题对齐方式，3 数据对齐方式，4 字段名，6 CSS 类名
	String Col_cn_width_titleAlign_dataAlign_fieldName_cur_titleClassName_dataClassName[][] = null;

	/**
	 * Builds one 8-column row per title child on the first call and returns the same array
	 * afterwards. Columns 5 and 7 stay null. Example: <x width="80" titleAlign="center"
	 * bodyAlign="left" fieldName="dept.name">Name</x> gives
	 * {"Name","80","center","left","dept.name",null,null,null}.
	 */
	public String[][] getDisplayDataSet(){
		if (this.Col_cn_width_titleAlign_dataAlign_fieldName_cur_titleClassName_dataClassName != null){
			return this.Col_cn_width_titleAlign_dataAlign_fieldName_cur_titleClassName_dataClassName;
		}
		Element el = xml.getNodeObj("dataListView/displayDataSet/title");
		List l_el = el.getChildren();
		int len = 0;
		if (l_el != null) len = l_el.size();
		this.Col_cn_width_titleAlign_dataAlign_fieldName_cur_titleClassName_dataClassName = new String[len][8];
		for (int i = 0; i < len; i++) {
			Element tempE = (Element) l_el.get(i);
			String className = tempE.getAttributeValue("className");
			String width = tempE.getAttributeValue("width");
			String bodyAlign = tempE.getAttributeValue("bodyAlign");
			String titleAlign = tempE.getAttributeValue("titleAlign");
			String fieldName = tempE.getAttributeValue("fieldName");
			String cName = tempE.getText();
			this.Col_cn_width_titleAlign_dataAlign_fieldName_cur_titleClassName_dataClassName[i][0] = cName;
			this.Col_cn_width_titleAlign_dataAlign_fieldName_cur_titleClassName_dataClassName[i][1] = width;
			this.Col_cn_width_titleAlign_dataAlign_fieldName_cur_titleClassName_dataClassName[i][2] = titleAlign;
			this.Col_cn_width_titleAlign_dataAlign_fieldName_cur_titleClassName_dataClassName[i][3] = bodyAlign;
			this.Col_cn_width_titleAlign_dataAlign_fieldName_cur_titleClassName_dataClassName[i][4] = fieldName;
			this.Col_cn_width_titleAlign_dataAlign_fieldName_cur_titleClassName_dataClassName[i][6] = className;
		}
		return this.Col_cn_width_titleAlign_dataAlign_fieldName_cur_titleClassName_dataClassName;
	}

	private String _nullString() {
		return null;
	}

	StrusDataSet _DataSet = null;
	/**
	 * 取得当前的数据集以及其它所有的关系对象
	 * @return
	 */
	public StrusDataSet _globalDataSet() throws Exception{
		// _DataSet is assigned inside _setupDataSets, which runs only when getAllDataSet parses
		// from scratch; if getAllDataSet returns null, this stays null.
		if (this._DataSet == null){
			this.getAllDataSet();
		}
		return this._DataSet;
	}

	/**
	 * 取得每一页默认显示的行数，暂时写为15
	 * @return
	 */
	public int _globalRows() {
		return 15;
	}

	/**
	 * 取得 dataSetXml
	 */
	public String _globalDataSetXml()throws Exception{
		// Serializes the whole resultsetList subtree as text, or returns null when the definition
		// has none.
		Element resultsetListEL = xml.getNodeObj("dataListView/resultsetList");
		if (resultsetListEL != null){
			return DataItem.getXmlString(resultsetListEL);
		}else{
			return null;
		}
	}
    /**
     * 取得字段的显示格式 xml
     */
	public String _globalFieldDisplayXml(){
		return this._fieldDisplayXml;
	}
    /**
     * 保存字段的显示格式 xml
     */
	public void saveFieldDisplayXml(String fieldDisplayXml){
		// Targets only the current user's checkout row in the _develop table; the in-memory text,
		// document and caches are left as they were.
		this.UpdateClob(" where id='"+_quoteLiteral(_appUniqueID)+"'"+" and checkoutuser="+_userId,
                CommonParm.getDevelopingDataListAppTab()+"_develop","fieldDisplayXml",fieldDisplayXml);
	}
	/**
	 * Copies each attribute name and value into a MyList; an element without attributes gives an
	 * empty list rather than null.
	 */
	public MyList _getElmentAttributeMyList(Element tempE) {
		MyList AttributeNameToValue = new MyList();
		List Attributes = tempE.getAttributes();
		if (Attributes == null || Attributes.size() == 0 ) return AttributeNameToValue;
		for(int li=0;li<Attributes.size();li++){
			Attribute ab = (Attribute)Attributes.get(li);
			String AttributeName = ab.getName();
			String AttributeValue = ab.getValue();
			AttributeNameToValue.set(AttributeName,AttributeValue);
		}
		return AttributeNameToValue;
	}

	/**
	 * One row per parsed resultset in document order: ename, cname, isdistinct, with "" for an
	 * absent attribute. Returns null when getAllDataSet found no resultsetList content.
	 */
	public String[][] _getAllDataSetEname_Cn_IsUnique()throws Exception {
		String propArr[] = {"ename","cname","isdistinct"};
		List my = this.getAllDataSet();
		if (my == null) return null;
		int propLen = propArr.length;
		String[][] arr = new String[my.size()][propLen];
		for (int i = 0; i < my.size(); i++) {
			MyList li = (MyList)my.get(i);
			for(int j=0;j<propLen;j++){
				arr[i][j] = li.get(propArr[j],"");
			}
		}
		return arr;
	}

    // 0 数据集英文名字    1  数据源库名字 英文名字    2 查询的字段     DEPT,HR    DEPT.DEPTID,HR.NAME     3表名    4 排序    5 where 语句
	String[][] dataSet_ename_db_queryfields_table_orderby_whereSQL = null;
	/**
	 * 取得所有在此查询中使用的DataSet
	 * @return
	 * @throws Exception
	 */

	public List getAllDataSet()throws Exception{
		// Either field being set means an earlier call finished, so the cached list is reused. The
		// early null returns below leave both fields unset, so the parse is tried again on the
		// next call.
		if (this.allDataSet != null) return this.allDataSet;
		if (this.dataSetToElement != null) return this.allDataSet;
		List dataSets = new ArrayList();
		MyHash elements = new MyHash();
		// Reset so that HoldTwo._addToArr starts from nothing and rows left by an earlier parse
		// that threw are not kept.
		this.dataSet_ename_db_queryfields_table_orderby_whereSQL = null;
		List Relationships = new ArrayList();
		MyHash WhereSQLToDataSetSQL = new MyHash();
		Element el = xml.getNodeObj("dataListView/resultsetList");
		if (el == null) return null;
		List elChild = el.getChildren();
		if (elChild==null || elChild.size()==0 ) return null;
		int len = elChild.size();
		for (int i = 0; i < len; i++) {
			Element RelationshipOfResultsetAndResultset = (Element)elChild.get(i);
			if (RelationshipOfResultsetAndResultset == null ) continue;
			String tagName = RelationshipOfResultsetAndResultset.getName();
			if(tagName == null || tagName.equals("")) continue;
			MyList AttributeToValue = new MyList();
			// Relationship elements are only collected here; they are resolved in _setupDataSets
			// once all resultsets are known.
			if (tagName.equalsIgnoreCase("RelationshipOfResultset")){
				Relationships.add(RelationshipOfResultsetAndResultset);
			}else if (tagName.equalsIgnoreCase("resultset")){
				/**
				 * 取得当前结果集的属性
				 */
				String dataSetName = RelationshipOfResultsetAndResultset.getAttributeValue("ename");
				String dataSetCname = RelationshipOfResultsetAndResultset.getAttributeValue("cname");
				// A resultset without ename is skipped entirely: it gets no element mapping, no
				// row and no database checks.
				if (dataSetName == null || dataSetName.equals("")) continue;
				elements.set(dataSetName, RelationshipOfResultsetAndResultset);
				List Attributes = RelationshipOfResultsetAndResultset.getAttributes();
				if (Attributes != null && Attributes.size() != 0 ){
					for(int li=0;li<Attributes.size();li++){
						Attribute ab = (Attribute)Attributes.get(li);
						String AttributeName = ab.getName();
						String AttributeValue = ab.getValue();
						AttributeToValue.set(AttributeName,AttributeValue);
					}
					dataSets.add(AttributeToValue);
				}
                Element childOfResult = null;
				/**
				 * 取得链接数据库的编号
				 */
				childOfResult = RelationshipOfResultsetAndResultset.getChild("dbinfo");
				// Each check below throws with the resultset's cname in the message and aborts the
				// whole parse, so one misconfigured resultset leaves every cache unset.
				String _dbid = childOfResult == null ? null : childOfResult.getAttributeValue("id");
				if (_dbid == null || _dbid.equals("")) throw new Exception(dataSetCname+"\u7684DBID\u6ca1\u6709\u53d6\u5230");
				// by1 of the row with the dbinfo id gives the database name, which tab.get
				// combines with the table name below.
				String dbK = querySingleData("select by1 from "+CommonParm.getDevelopingTab()+" where id='"+_quoteLiteral(_dbid)+"'");
				if (dbK == null || dbK.trim().equals("")) throw  new Exception(dataSetCname+"\u7684db\u6ca1\u6709\u8bbe\u7f6e!! ");
				//0 数据集名称,1 数据库名字,2 查的字段,3表名,4 排序,5 where 语句
                String[][] tempArr = new String[1][6];
                //DataSetName
                tempArr[0][0] = dataSetName;
                //DBName
                tempArr[0][1] = dbK;

                childOfResult = RelationshipOfResultsetAndResultset.getChild("tableinfo");
                String _tabName = childOfResult == null ? null : childOfResult.getAttributeValue("ename");
                if (_tabName == null || _tabName.trim().equals("")) throw new Exception(dataSetCname+"\u7684\u8868\u6ca1\u6709\u8bbe\u7f6e!! ");
                tempArr[0][3] = _tabName;
                childOfResult = RelationshipOfResultsetAndResultset.getChild("searchfields");
                if (childOfResult == null ) throw new Exception(dataSetCname+"\u7684\u67e5\u8be2\u5b57\u6bb5\u6ca1\u6709\u8bbe\u7f6e!! ");
                List allsearchfields =  childOfResult.getChildren();
                if (allsearchfields == null || allsearchfields.size() == 0) throw new Exception(dataSetCname+"\u7684\u67e5\u8be2\u5b57\u6bb5\u8bbe\u7f6e\u6709\u95ee\u9898!! ");
                String selectFields = "";
                // The alias is the resolved table name with dots turned into underscores, e.g.
                // db.emp becomes db_emp. _setupDataSets builds the same alias for the FROM entry,
                // so these field prefixes match it.
                String dbAlis = IncString.str_Replace(tab.get(_tabName,dbK),".","_");
                for (int p = 0; p < allsearchfields.size(); p++) {
                    Element childSelectFields = (Element)allsearchfields.get(p);
                    String tempF = childSelectFields.getAttributeValue("ename");
                    // Joins fields as alias.field separated by commas, e.g. ename and cname under
                    // db_emp give db_emp.ename,db_emp.cname.
                    if (selectFields == "") selectFields = dbAlis + "." + tempF;
                    else selectFields = selectFields + "," + dbAlis + "." + tempF;
                }
                if (selectFields.equals("")) throw new Exception(dataSetCname+"\u7684\u67e5\u8be2\u5b57\u6bb5\u4e3a\u7a7a!! ");
                tempArr[0][2] = selectFields;

                // Only columns 0 to 3 are filled here; the orderby and where columns stay null, so
                // _setupDataSets sets neither.
                dataSet_ename_db_queryfields_table_orderby_whereSQL = HoldTwo._addToArr(this.dataSet_ename_db_queryfields_table_orderby_whereSQL, tempArr);
            }
        }
        // No rows means every child was a relationship or lacked ename, which is treated as a
        // configuration error.
        if (this.dataSet_ename_db_queryfields_table_orderby_whereSQL == null || this.dataSet_ename_db_queryfields_table_orderby_whereSQL.length==0){
            throw new Exception("\u6ca1\u6709\u8bbe\u7f6e\u7ed3\u679c\u96c6!! ");
        }
        // Caches are assigned only after _setupDataSets succeeds, so any exception leaves the
        // object unparsed.
        this._setupDataSets(Relationships);
        this.dataSetToElement = elements;
        this.allDataSet = dataSets;
        return this.allDataSet;
    }

	/**
	 * Resultset enames joined by commas, from the main resultset down the slave chain, e.g.
	 * "A,B,C".
	 */
	String _sortMasterAndSlave = null;
	/**
	 * Maps "master_slave" to that pair's join condition; it is kept across calls and never
	 * cleared.
	 */
	MyHash Master_SlaveToFkSQL = new MyHash();
	private void _setupDataSets(List Relationships)throws Exception{
		MyHash dataSetEnameToArr = new MyHash();
		// A single resultset needs no relationships and is turned into the data set directly.
		if (this.dataSet_ename_db_queryfields_table_orderby_whereSQL.length==1){
			// With one resultset no relationship is needed, and the StrusDataSet is built directly
			// from its row.
			this._DataSet = new StrusDataSet();
			String tempArr[] = null;
			tempArr = new String[1];
			String str = tab.get(this.dataSet_ename_db_queryfields_table_orderby_whereSQL[0][3],this.dataSet_ename_db_queryfields_table_orderby_whereSQL[0][1]);
			String alis = IncString.str_Replace(str,".","_");
			// The FROM entry is the qualified table, two spaces and the alias, e.g. "db.emp
			// db_emp".
			tempArr[0] = str+"  "+ alis;
			this._DataSet.setTable(tempArr);
			tempArr = new String[] {this.dataSet_ename_db_queryfields_table_orderby_whereSQL[0][2]};
			this._DataSet.setSelectField(tempArr);
			//计数字段取第一个查询字段
			int commaPos = tempArr[0].indexOf(",");
			// The count field is the text before the first comma, e.g. db_emp.ename from
			// db_emp.ename,db_emp.cname; with one field it is the whole string.
			String countField = commaPos < 0 ? tempArr[0] : tempArr[0].substring(0,commaPos);
			this._DataSet.setCountField(new String[] {countField});
			String temp = this.dataSet_ename_db_queryfields_table_orderby_whereSQL[0][4];
			if (temp !=  null && !temp.trim().equals("")){
				this._DataSet.setOrderby(new String[] {temp});
			}
			temp = this.dataSet_ename_db_queryfields_table_orderby_whereSQL[0][5];
			if (temp != null && !temp.trim().equals("")){
				this._DataSet.setWhereSQL(new String[] {temp});
			}
			return;
		}


		int leng = this.dataSet_ename_db_queryfields_table_orderby_whereSQL.length;
		for (int u = 0; u < leng; u++) {
			String ename = this.dataSet_ename_db_queryfields_table_orderby_whereSQL[u][0];
			// Row copies keyed by ename let the ordered names built below be mapped back to their
			// query parts.
			dataSetEnameToArr.set(ename,this.dataSet_ename_db_queryfields_table_orderby_whereSQL[u].clone());
		}
		// Several resultsets with no relationship between them cannot be joined, so this is
		// rejected.
		if (Relationships == null || Relationships.size()==0){
			throw new Exception("\u6709\u4e00\u4e2a\u4ee5\u4e0a\u7684\u7ed3\u679c\u96c6\uff0c\u4f46\u662f\u6ca1\u6709\u8bbe\u7f6e\u5916\u952e\uff0c\u8bbe\u7f6e\u9519\u8bef\uff01 ");
		}

		int ships = Relationships.size();
		MyList slaveToMaster = new MyList();
		MyList MasterToslave = new MyList();
		for (int p = 0; p < ships; p++) {
			Element RelationshipsEl = (Element)Relationships.get(p);
			String master = RelationshipsEl.getAttributeValue("master");
			String slave = RelationshipsEl.getAttributeValue("slave");
			String mastertable = RelationshipsEl.getAttributeValue("mastertable");
			String slavetable = RelationshipsEl.getAttributeValue("slavetable");
			slaveToMaster.set(slave,master);
			List el_fks = RelationshipsEl.getChildren();
			// Every relationship needs at least one key-pair child.
			if (el_fks == null || el_fks.size()==0){
				throw new Exception(master+"\u5bf9\u5e94"+slave+"\u6ca1\u6709\u5916\u952e");
			}
			String fkSQL = "";
			for (int k = 0; k < el_fks.size(); k++) {
				Element el = (Element)el_fks.get(k);
				String masterkey = el.getAttributeValue("masterkey");
				String slavekey = el.getAttributeValue("slavekey");
				if (fkSQL.equals("")){
					// Each key pair gives slavetable.slavekey=mastertable.masterkey, and pairs are
					// joined by and; e.g. emp/deptid with dept/id gives " emp.deptid=dept.id".
					fkSQL = " " + slavetable+"."+slavekey+"="+mastertable+"."+masterkey;
				}else{
					fkSQL = fkSQL+" and " + slavetable+"."+slavekey+"="+mastertable+"."+masterkey;
				}
			}
			Master_SlaveToFkSQL.set(master+"_"+slave,fkSQL);
			slaveToMaster.set(slave,master);
			MasterToslave.set(master,slave);
		}
		// Each row pairs a slave with its master, as the loop below reads them.
		String  arr[][] = slaveToMaster.getArr();
		String tempSlave = null;
		String tempMaster = null;
		String myMasterResultSet = null;
		int leng1 = 0;
		//没有上级的结果集即为主表
		for(int u=0;u<arr.length;u++){
			// A master counts as the main resultset when it is no one's slave. The comparison with
			// the last master found stops consecutive relationships of the same master from
			// counting twice: A->B and A->C count A once. With A->B and B->C only A qualifies,
			// because B is also A's slave.
			tempSlave = arr[u][0];
			tempMaster = arr[u][1];
			if( slaveToMaster.get(tempMaster,"").equals("") && !tempMaster.equals(myMasterResultSet)){
				myMasterResultSet = tempMaster;
				leng1++;
			}
		}
		// Zero roots or several roots both mean the resultsets cannot be ordered from a single
		// main resultset.
		if (myMasterResultSet == null) throw new Exception("\u6ca1\u6709\u627e\u5230\u4e3b\u8868!! ");
		if (leng1 >1) throw new Exception("\u6709\u591a\u4e2a\u4e3b\u8868\uff0c\u8bbe\u7f6e\u9519\u8bef!! ");

		//从主表开始沿主从关系排出结果集顺序
		_sortMasterAndSlave = myMasterResultSet;
		// Follows MasterToslave one step at a time from the main resultset until a name has no
		// slave; for A->B and B->C this yields A,B,C.
		boolean i = true;
		while(i){
			String hisSlave = MasterToslave.get(myMasterResultSet,"");
			if (hisSlave.equals("")) {
				i = false;
				continue;
			}
			_sortMasterAndSlave = _sortMasterAndSlave + ","+ hisSlave;
			myMasterResultSet = hisSlave;
		}

        //生成合并以后的SQL语句，包括：表、字段、Where 语句、排序语句

		String tabSQL = "";
		String temp;
			String selectFieldSQL = "";
		String orderbySQL = "";
		String whereSQL = "";

		// Maps each ordered name back to its row; the first becomes the FROM entry with its alias,
		// as in the single-resultset case.
		String[] sets = Md5.splitOnly(_sortMasterAndSlave,",");
		for (int k = 0; k < sets.length; k++) {
			String resultEname = sets[k];
			String Arr[] = (String[])dataSetEnameToArr.get((Object) resultEname);
			if (k==0){					//对第一个结果集，不用加关联
				String str = tab.get(Arr[3],Arr[1]);
				String alis = IncString.str_Replace(str,".","_");
				temp = str+"  "+ alis;
				tabSQL = temp;
			}
		}
	}

	/**
	 * 判断某个字段是否被选择作为显示字段
	 * @param tabNameAndfieldName
	 * @return boolean
	 */


	public boolean getFieldToIsSelected(String tabNameAndfieldName){
		// The lookup map is built once from getSelectFields with lowercased table.field keys;
		// later calls only look up.
		boolean isSelected = false;
		if (this.fieldToIsSelected != null){
			if(tabNameAndfieldName == null || tabNameAndfieldName.trim().equals("")) {
				isSelected = false;
			}
		}else{
			String str = this.getSelectFields();
			if (str == null)str = "";
			String fieldArr[] = Md5.splitOnly(str,",");
			fieldToIsSelected = new MyHash();
			int len = 0;
			if (fieldArr != null && fieldArr.length > 0) len = fieldArr.length;
			for (int i = 0; i < len; i++) {
				String tempKey = fieldArr[i];
				if(tempKey == null || tempKey.trim().equals("")) continue;
				fieldToIsSelected.set(tempKey.toLowerCase(),"true");
			}
		}
		// Checked after the map is built, so a null argument still triggers the build on the first
		// call.
		if (tabNameAndfieldName == null) return false;
		// The argument is lowercased before lookup, matching the lowercased stored keys.
		tabNameAndfieldName=tabNameAndfieldName.toLowerCase();

		// The result comes from getB on the stored "true" flags; e.g. once dept1.ename is
		// selected, DEPT1.ENAME reads the flag stored under dept1.ename.
		isSelected = fieldToIsSelected.getB(tabNameAndfieldName);
		return isSelected;
	}


	/**
	 * Holds the joined field list once one is found; null means none has been found yet.
	 */
	private String _selectFieldsCache = null;

	/**
	 * 取得当前应用程序选择的显示字段字符串，用于生成SQL语句（数据库查询），样例：
	 * dept1.ename,dept1.cname,dept2.ename,dept2.caddress
	 * @return
	 */
	public String getSelectFields(){
		// Reads root/displaylist, not dataListView, and joins table.fieldName of each child with
		// commas. Children missing either attribute are skipped. The result is cached only when
		// non-null, so a definition without entries is scanned again on every call.
		String propArr[] = {"table","fieldName"};
		if (this._selectFieldsCache != null) return this._selectFieldsCache;
        Element el = xml.getNodeObj("root/displaylist");
        if (el != null){
            List el_List = el.getChildren();
            int len = 0;
            if(el_List != null ) len = el_List.size();
            for (int i = 0; i < len; i++) {
                MyList myList = new MyList();
                Element tempE = (Element)el_List.get(i);
                String tableN = tempE.getAttributeValue("table");
                String tableF = tempE.getAttributeValue("fieldName");
                if (tableN == null || tableN.trim().equals("") || tableF == null || tableF.trim().equals("")) continue;
                if (_selectFieldsCache == null)_selectFieldsCache = tableN+"."+tableF;
                else _selectFieldsCache = _selectFieldsCache+","+tableN+"."+tableF;
            }
        }

		return this._selectFieldsCache;
	}
	/**
	 * 生成保存用的 displayXml，当前返回空串
	 */

	public String buildDisplayListXml(){

		return "";


	}

	/**
	 * 取得字段定义表的名字
	 * @return 字段定义表的名字
	 */
	public static String getTabName(String tabID,BaseDataOP op){
		// Static and run through the given op, so it works without an instance; the id is quoted
		// before it is placed in the literal.
		String sql = "select ename from "+CommonParm.getDevelopingTab()+" where id='"+_quoteLiteral(tabID)+"'";
		return op.querySingleData(sql);
	}
	/**
	 * 取得表中各字段的中文名和英文名
	 */
	public static String[][] getFieldInfoOfTab(String tabID,BaseDataOP op){
		String sql = "";
		// Rows of cname and ename for each item whose parentid is tabID, read from the table that
		// tab.get returns for dataItemSon and RunAdmin.
		sql = "select cname,ename from "+tab.get("dataItemSon", "RunAdmin") + " where parentid='"+_quoteLiteral(tabID)+"'";
		return op.queryRowAndCol(sql);
	}

	/**
	 * 将值转为 SQL 字符串常量的内容（单引号加倍）
	 */
	private static String _quoteLiteral(String value) {
		// Doubles each single quote so the value stays inside its '...' literal, e.g. a'b becomes
		// a''b. Null is returned unchanged, and string concatenation then puts the text null
		// between the quotes.
		if (value == null) return value;
		return IncString.str_Replace(value, "'", "''");
	}

	/**
	 * 输出列表内容，displayType 为 log 时写入日志，否则打印到控制台
	 */
	public static void displayListInfo(List li,String displayType) {
		// A null or empty list prints nothing. Each entry must be a MyList. With "log" in any
		// case, the heading and the getArr rows go to Log.debug; any other value prints only the
		// heading to standard output.
		if (li ==null || li.size()==0) return;
		for (int i = 0; i < li.size(); i++) {
			MyList set = (MyList)li.get(i);
			if (displayType.equalsIgnoreCase("log")){
				Log.debug("\u663e\u793a\u7b2c"+(i+1)+"\u6570\u7ec4!! ");
				Log.debug(set.getArr());
			}else{
				System.out.println("\u663e\u793a\u7b2c"+(i+1)+"\u6570\u7ec4!! ");
				String[][] arr = set.getArr();
				int len = 0;
				if (arr != null) len = arr.length;
				for (int p = 0; p < len; p++) {
				}
			}
		}
	}


    public static void main(String[] args)throws Exception{
	     // Class.forName throws if com.hr.basic.UserVar cannot be loaded. getSystemResource is
	     // static, so the lookup uses the system class loader whatever loader was obtained, and
	     // null is printed when userconfig.xml is not on that class path.
	     java.net.URL u = Class.forName("com.hr.basic.UserVar").getClassLoader().getSystemResource("userconfig.xml");

	     System.out.println(u);
   }
}
