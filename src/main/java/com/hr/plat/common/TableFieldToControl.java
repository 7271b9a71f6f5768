/*
 * Builds HTML form controls for one field of a TableBean and resolves the XML data sources behind
 * select and tree controls. toControlHTML finds the field's definition, applies any advanced
 * override, fills a default value from the autofill setting, and then chooses the control markup
 * by input type. getSelectOptions, getTreeNodeValue and getChildIdList each parse the same XML
 * data-source format, where the root "type" attribute selects list, query or tree handling.
 * Controls whose name starts with "cx_" are query-condition fields and take their values from the
 * current HTTP request rather than from controlValue. getTreeWhereSql uses buildChildIndex to turn
 * a tree node id into a quoted id list of that node and its direct children.
 */
package com.hr.plat.common;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyHash;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class TableFieldToControl {

	/**
	 * Supplies variable parsing and expression evaluation for autofill values, and the variable
	 * hash that query-driven option lists reuse.
	 */
	private DBResultSetDataOP rsDataOP;
	/**
	 * Gives access to the document context, which provides the HTTP request for cx_ fields and the
	 * connection pool for database lookups.
	 */
	private DocumentEventManager docEventMgr;
	
	public TableFieldToControl(DBResultSetDataOP _rsdataop,DocumentEventManager _docEventMgr){
		this.rsDataOP = _rsdataop;
		this.docEventMgr = _docEventMgr;
	}
	
	/**
	 * Passes no advanced field definitions and no app id, so tree controls open with tableid.
	 */
	public String toControlHTML(String controlName,String controlValue,String fieldName,TableBean tableBean,String tableid){
		return this.toControlHTML(controlName,controlValue,fieldName,tableBean,tableid,(String[][]) null,null);
	}
	
	/**
	 * Returns markup for the first field whose ename equals fieldName exactly, or an empty string
	 * when no field matches or the input type emits nothing. A null controlValue is the signal to
	 * use autofill.
	 */
	public String toControlHTML(String controlName,String controlValue,String fieldName,TableBean tableBean,String tableid,String[][] defineAdvancfieldsArray,String appUniqueID){
		StringBuffer controlHTML = new StringBuffer();
		String[][] fieldArray = tableBean.getFields();
		int fieldArrayLen = fieldArray == null ? 0 : fieldArray.length;
		int defineAdvancfieldsArrayLen = defineAdvancfieldsArray == null ? 0 : defineAdvancfieldsArray.length;
		for(int i =0;i < fieldArrayLen;i++){
			String ename = fieldArray[i][0];
			String cname = fieldArray[i][1];
			String fieldtype = fieldArray[i][2];
			String fieldlen = fieldArray[i][3];
			String dotlen = fieldArray[i][4];
			// Missing nullflag counts as 1, which emits no isNull attribute; any other value adds
			// isNull='1'. Missing inputtype counts as 0, which falls through to the plain text
			// input.
			int nullflag = IncString.formatNull(fieldArray[i][5],1);
			int inputtype = IncString.formatNull(fieldArray[i][6],0);
			IncString.formatNull(fieldArray[i][7],0);
			String selectdatasource = fieldArray[i][8];
			String autofill = fieldArray[i][9];
			
			// treeTableid is what the tree picker opens with; it changes to appUniqueID only when
			// an advanced definition matched and appUniqueID is non-empty.
			String treeTableid = tableid;
			if(fieldName.equals(ename)) {
				for(int kk = 0; kk < defineAdvancfieldsArrayLen; kk++){ //查看自定义字段是否定义了高级属性
					// Advanced entries match by suffix, so "t1.name" overrides ename "name", and
					// the break makes the first match win. Only input type, data source and
					// autofill are taken from it; field type and null flag stay as defined in the
					// table.
					if(!defineAdvancfieldsArray[kk][0].endsWith("."+ename)){
						continue;
					}
					inputtype = IncString.formatNull(defineAdvancfieldsArray[kk][6],0);
					selectdatasource = defineAdvancfieldsArray[kk][8];
					autofill = defineAdvancfieldsArray[kk][9];
					
					if(appUniqueID != null && !appUniqueID.equals("")){
						treeTableid = appUniqueID;
					}
					break;
				}
				// Only null triggers autofill, so an explicit empty string stays empty, and cx_
				// query fields are never autofilled.
				if(controlValue == null){
					if(autofill == null || autofill.trim().equals("")||controlName.startsWith("cx_")){
						controlValue = "";
					}else{
						// When isExpression holds, the text is parsed in "Expression" mode and
						// then evaluated with evalVar; otherwise the parsed text is used as the
						// value directly.
						String autofillExpression = rsDataOP.parseVars(autofill, null,
								rsDataOP.isExpression(autofill) ? "Expression" : null);
						if(rsDataOP.isExpression(autofill)){
							controlValue = rsDataOP.evalVar("Expression",autofillExpression);
						}else{
							controlValue = autofillExpression;
						}
					}
				}
				
				switch(inputtype){
					case 1 : {
						//下拉框与浏览框
						String[][] selectOptions = new String[0][0];
						// A blank data source leaves a zero-length, non-null array, which still
						// produces an empty select rather than a tree control.
						if(selectdatasource != null && !selectdatasource.trim().equals("")){
							selectOptions = getSelectOptions(selectdatasource);
						}
						int optionLen = selectOptions == null ? 0 : selectOptions.length;
						
						// The tree (browse) branch is reached only when getSelectOptions returns
						// null, which happens for a type 3 data source.
						if(selectOptions != null || optionLen > 0){
							controlHTML.append("<select dataType='"+ fieldtype +"' "+(nullflag == 1 ? "" : "isNull='1'")+" class='select' id='"+ controlName +"' name='"+ controlName +"'>");
							
							// Query fields read their current value from the request parameter of
							// the same name and get a leading blank option so the condition can be
							// left unset.
							if(controlName.startsWith("cx_")){
								controlValue = Parm.getValueStr(docEventMgr.getDocContex().getHttpServletRequest(),controlName,"");
								controlHTML.append("<option value=''></option>");
							}
							
							if(optionLen > 0){
								// Options are passed as value and text pairs in columns 0 and 1
								// together with the current value.
								controlHTML.append(IncString.getOptions(selectOptions,controlValue,0,1));
							}
							controlHTML.append("</select>");
						}else{
							String txtcontrolValue = "";
							//浏览
							if(controlName.startsWith("cx_")){
								// The ".tree" suffix is added before the request is read, so the
								// parameters read are "<name>.tree" and "displaytext_<name>.tree",
								// matching the ids emitted below.
								controlName=controlName+".tree";
								controlValue = Parm.htmlEncode(Parm.getValueStr(docEventMgr.getDocContex().getHttpServletRequest(),controlName,""));
								txtcontrolValue = Parm.htmlEncode(Parm.getValueStr(docEventMgr.getDocContex().getHttpServletRequest(),"displaytext_"+controlName,""));
							}else{
								if(controlValue != null && !controlValue.equals("")){
									// On edit forms the stored id is turned into display text via
									// getTreeNodeValue, which yields "未知" when it cannot be
									// resolved.
									txtcontrolValue = getTreeNodeValue(controlValue,selectdatasource);
								}
							}
							// The hidden input carries the stored id, while the readonly visible
							// input and the span both open the tree picker to fill it.
							controlHTML.append("<input dataType='"+ fieldtype +"' "+(nullflag == 1 ? "" : "isNull='1'")+" style='display:none'  type='text' id='"+ controlName +"' name='"+ controlName +"' value='"+ controlValue +"'>");
							controlHTML.append("<input readonly onclick='openSingleSelectTree(this,\""+treeTableid+"\",\""+ controlName +"\")' class='selecttree' type='text' id='displaytext_"+ controlName +"' name='displaytext_"+ controlName +"' value='"+ txtcontrolValue +"'  isselcontrol='1' ><span onclick='openSingleSelectTree(document.all(\"displaytext_"+ controlName +"\"),\""+treeTableid+"\",\""+ controlName +"\")' isselcontrol='1' class='selecttreespan'>6</span>");
						}
						break;
					}
					case 2 : {
						//时间设置框
						if(controlName.startsWith("cx_")){
							// Query date fields become a range with two request parameters,
							// "<name>_startdate" and "<name>_enddate".
							String startDate = Parm.htmlEncode(Parm.getValueStr(docEventMgr.getDocContex().getHttpServletRequest(),controlName+"_startdate",""));
							String endDate = Parm.htmlEncode(Parm.getValueStr(docEventMgr.getDocContex().getHttpServletRequest(),controlName+"_enddate",""));
							
							controlHTML.append("<input readonly onclick='setday(this)' style='width:80px' type='text' id='"+ controlName +"_startdate' name='"+ controlName +"_startdate' value='"+ startDate +"'>至<input readonly onclick='setday(this)' style='width:80px' type='text' id='"+ controlName +"_enddate' name='"+ controlName +"_enddate' value='"+ endDate +"'>");
						}else{
							controlHTML.append("<input dataType='"+ fieldtype +"' "+(nullflag == 1 ? "" : "isNull='1'")+"  readonly onclick='setday(this)' class='text' type='text' id='"+ controlName +"' name='"+ controlName +"' value='"+ controlValue +"'>");
						}
						break;
					}
					// Input types 3 and 4 emit no markup, so the method returns an empty string
					// for them.
					case 3 : {
						//客户单位
						
						break;
					}
					case 4 : {
						//员工
						break;
					}
					case 5 : {
						//多行文本输入
						controlHTML.append("<textarea dataType='"+ fieldtype +"' "+(nullflag == 1 ? "" : "isNull='1'")+" class='textarea' id='"+ controlName +"' name='"+ controlName +"'>"+ controlValue +"</textarea>");
						break;
					}
					case 6 : {
						//隐藏
						controlHTML.append("<input  type='hidden' id='"+ controlName +"' name='"+ controlName +"' value='"+ controlValue +"'>");
						break;
					}
					default : {
						//文本输入框
						if(controlName.startsWith("cx_")){
							controlValue = Parm.htmlEncode(Parm.getValueStr(docEventMgr.getDocContex().getHttpServletRequest(),controlName,""));
							controlHTML.append("<input class='text' type='text' id='"+ controlName +"' name='"+ controlName +"' value='"+ controlValue +"'>");
						}else{
							controlHTML.append("<input dataType='"+ fieldtype +"' "+(nullflag == 1 ? "" : "isNull='1'")+" onkeypress='return keypressOK()' onkeydown='onkeydownOK()' class='text' type='text' id='"+ controlName +"' name='"+ controlName +"' value='"+ controlValue +"'>");
						}
						
					}
				}
				// Stops at the first matching field, so later fields with the same ename are
				// ignored.
				break;
			}
        }
		return controlHTML.toString();
	}
	/**
	 * 获取下拉框选择项信息
	 * @param selectxml
	 * @return
	 */
	public String[][] getSelectOptions(String selectxml) {
		// Starts as an empty array, which is what comes back on a parse failure or for an
		// unrecognised type; type 3 returns null, which toControlHTML treats as a tree control.
		String[][] options = new String[0][0];
		Element selectEl = null;
		InputStream in = null;
		Document doc = null;
		try {
			// Removes the XML declaration so the parser reads the UTF-8 bytes below without a
			// differently declared encoding.
			int offset = selectxml.indexOf("?>");
			if(offset != -1){
				selectxml = selectxml.substring(offset+2);
			}
			in = new ByteArrayInputStream(selectxml.getBytes("UTF-8"));
			SAXBuilder saxBuilder = new SAXBuilder();
			// External general and parameter entities are not resolved while building the
			// document.
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        doc = saxBuilder.build(in);
	        selectEl = doc.getRootElement();
	        
	        // A missing type attribute defaults to 1, the fixed option list.
	        int type = IncString.formatNull(selectEl.getAttributeValue("type"),1); //1 选择型 2 探询型 3 树形结构
	        IncString.formatNull(selectEl.getAttributeValue("savevalue"),0);
	        if(type == 1){
	        	
	        	// Each option element gives a value and trimmed text, e.g. <option
	        	// value="M">Male</option> becomes {"M","Male"}.
	        	List optionList = selectEl.getChildren("option");
	        	int len = optionList.size();
	        	options = new String[len][2];
	        	for(int i =0;i < len;i++){
	        		Element optionEl = (Element)optionList.get(i);
	        		options[i][0] = optionEl.getAttributeValue("value");
	        		options[i][1] = optionEl.getTextTrim();
	        	}
	        	
	        } else if(type == 2){
	        	
	        	// For type 2, the resultset element defines the query, and the single option
	        	// element names the value column in its attribute and the text column in its text.
	        	Element resultsetEl =  selectEl.getChild("resultset");
	        	Element optionEl = selectEl.getChild("option");
	        	
	        	String valueFieldName = optionEl.getAttributeValue("value");
	        	String textFieldName = optionEl.getTextTrim();
	        	
	        	DBResultSetDataOP dbRsDBOP = DBResultSetDataOP.parseResultSet(resultsetEl);
	        	dbRsDBOP.setPool(docEventMgr.getDocContex().getPool());
	        	dbRsDBOP.setDocEventManager(docEventMgr);
	        	// Shares rsDataOP's variable values so the option query resolves variables the
	        	// same way as the surrounding form.
	        	dbRsDBOP.setVarValueHash(this.rsDataOP.getVarValueHash());
	      
	        	MyHash[] rows = dbRsDBOP.getRowData();
	        	int len = rows == null ? 0 : rows.length;
	        	// No rows leaves the empty array, so the select is rendered with no options.
	        	if(len > 0){
		        	options = new String[len][2];
		        	
		        	String rsEname = dbRsDBOP.getDbresultbean().getResultSetEname();
		        	// Row keys take the form "tab_<resultset ename>.<column>", e.g. ename "dept"
		        	// and value column "id" give "tab_dept.id".
		        	String valueFieldNamekey = "tab_"+rsEname+"."+valueFieldName;
		        	String textFieldNamekey = "tab_"+rsEname+"."+textFieldName;
		        	for(int i =0;i < len;i++){

		        		options[i][0] = rows[i].get(valueFieldNamekey);
		        		options[i][1] = rows[i].get(textFieldNamekey);
		        	}
	        	}
	        } else if(type == 3){
	        	options = null;
	        }
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return options;
	}
	
	/**
	 * Resolves the display text for a tree node id, only for type 3 sources, and returns "未知" when
	 * nothing matches or parsing or the query fails.
	 */
	private String getTreeNodeValue(String nodeid,String selectxml){
		Element selectEl = null;
		InputStream in = null;
		Document doc = null;
		String returnValue = null;
		try {
			int offset = selectxml.indexOf("?>");
			if(offset != -1){
				selectxml = selectxml.substring(offset+2);
			}
			in = new ByteArrayInputStream(selectxml.getBytes("UTF-8"));
			SAXBuilder saxBuilder = new SAXBuilder();
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        doc = saxBuilder.build(in);
	        selectEl = doc.getRootElement();
	        
	        int type = IncString.formatNull(selectEl.getAttributeValue("type"),1); //1 选择型 2 探询型 3 树形结构
	        IncString.formatNull(selectEl.getAttributeValue("savevalue"),0);
	        if(type == 3){
	        	
	        	List optionList = selectEl.getChildren("option");
	        	int len = optionList.size();
	        	for(int i =0;i < len;i++){
	        		Element optionEl = (Element)optionList.get(i);
	        		String selVal = optionEl.getAttributeValue("value");
	        		String selTxt = optionEl.getTextTrim();
	        		// Checked at the top of each pass, so the loop ends right after the first
	        		// option that yields a value.
	        		if(returnValue != null){
	        			break;
	        		}
	        		// An option value "node:x.y" becomes "tab_x.y". If that equals the option
	        		// text, the stored id is also what is shown, so nodeid is returned unchanged;
	        		// otherwise the node resultset is queried.
	        		if(selVal.startsWith("node:")){
	        			selVal = "tab_"+selVal.substring(5);
	        			if(selVal.equals(selTxt)){
	        				//根节点
	        				returnValue = nodeid;
	        			}else{
	        				 Element resultsetEl = selectEl.getChild("tree").getChild("node").getChild("resultset");
	        				 
	        				 DBResultSetDataOP dbRsDBOP = DBResultSetDataOP.parseResultSet(resultsetEl);
	        				 
	        				 String[] sqlarry = dbRsDBOP.getDbresultbean().toSQLArray();
	        				 String[][] fields = dbRsDBOP.getDbresultbean().getSearchfields();
	        				 String rsEname = dbRsDBOP.getDbresultbean().getResultSetEname();
	        				 int fieldsLen = fields.length;
	        				 // Uses the select list and table part from toSQLArray, filtered on
	        				 // the saved column, with single quotes doubled, so O'Neil becomes
	        				 // 'O''Neil'.
	        				 String sql = "select "+sqlarry[0]+" from "+sqlarry[1]+" where "+selVal+"='"+nodeid.replace("'","''")+"'";
	        				 BaseDataOP dbop = new BaseDataOP(this.docEventMgr.getDocContex().getPool());
	        				 String[][] value = dbop.queryRowAndCol(sql);
	        				 int valLen = value == null ? 0 : value.length;
	        				 if(valLen > 0){
	        					 
	        					 // Finds the display column by matching "<resultset
	        					 // ename>.<field>" against the option text and reads the same
	        					 // index k from the first row, so the select list must follow
	        					 // getSearchfields order.
	        					 for(int k=0;k < fieldsLen;k++){
	        						String fieldsEname = rsEname+"."+fields[k][0];
	        						if(fieldsEname.equals(selTxt)){
	        							returnValue = value[0][k];
	        							break;
	        						}
	        						
	        					 }
	        				 }
	        			}
	        			
	        		}else if(selVal.startsWith("leaf:")){
	        			// Same lookup as for nodes, but it queries the resultset under tree/leaf.
	        			selVal = "tab_"+selVal.substring(5);
	        			if(selVal.equals(selTxt)){
	        				//根节点
	        				returnValue = nodeid;
	        			}else{
	        				 Element resultsetEl = selectEl.getChild("tree").getChild("leaf").getChild("resultset");
	        				 
	        				 DBResultSetDataOP dbRsDBOP = DBResultSetDataOP.parseResultSet(resultsetEl);
	        				 
	        				 String[] sqlarry = dbRsDBOP.getDbresultbean().toSQLArray();
	        				 String[][] fields = dbRsDBOP.getDbresultbean().getSearchfields();
	        				 String rsEname = dbRsDBOP.getDbresultbean().getResultSetEname();
	        				 int fieldsLen = fields.length;
	        				 String sql = "select "+sqlarry[0]+" from "+sqlarry[1]+" where "+selVal+"='"+nodeid.replace("'","''")+"'";
	        				 BaseDataOP dbop = new BaseDataOP(this.docEventMgr.getDocContex().getPool());
	        				 String[][] value = dbop.queryRowAndCol(sql);
	        				 int valLen = value == null ? 0 : value.length;
	        				 if(valLen > 0){
	        					 
	        					 for(int k=0;k < fieldsLen;k++){
	        						String fieldsEname = rsEname+"."+fields[k][0];
	        						if(fieldsEname.equals(selTxt)){
	        							returnValue = value[0][k];
	        							break;
	        						}
	        						
	        					 }
	        				 }
	        			}
	        		}
	        	}
	        }
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return returnValue == null ? "未知" : returnValue;
	}
	
	/**
	 * 获取查询树形字段的子节点条件
	 * @param fieldName
	 * @param controlValue
	 * @param tableBean
	 * @param tableid
	 * @return
	 */
	public String getTreeWhereSql(String fieldName,String controlValue,TableBean tableBean,String tableid) {
		
		// Unlike toControlHTML, this matches fields by suffix, defaults inputtype to 1 and does
		// not stop at a match, so the last matching field wins; null is returned when none
		// applies.
		String[][] fieldArray = tableBean.getFields();
		int fieldArrayLen = fieldArray == null ? 0 : fieldArray.length;
		String whereSql=null;
		for(int i =0;i < fieldArrayLen;i++){
			String ename = fieldArray[i][0];
			String cname = fieldArray[i][1];

			String fieldtype = fieldArray[i][2];
			String fieldlen = fieldArray[i][3];
			String dotlen = fieldArray[i][4];
			IncString.formatNull(fieldArray[i][5],1);
			int inputtype = IncString.formatNull(fieldArray[i][6],1);
			IncString.formatNull(fieldArray[i][7],0);
			String selectdatasource = fieldArray[i][8];
			String autofill = fieldArray[i][9];
			if(fieldName.endsWith("."+ename)&&inputtype==1&&selectdatasource != null&&!selectdatasource.trim().equals("")){
				whereSql=getChildIdList(controlValue,selectdatasource);
			}
		}
		return whereSql;
	}
	/**
	 * 获取子id
	 * @param selectxml
	 * @return
	 */
	private String getChildIdList(String cx_controlValue,String selectxml) {
		// Returns the quoted id of the chosen node followed by its direct children's ids, for type
		// 3 sources only; it stays null when there are no children or on failure.
		Element selectEl = null;
		InputStream in = null;
		Document doc = null;
		String returnValue = null;
		try {
			int offset = selectxml.indexOf("?>");
			if(offset != -1){
				selectxml = selectxml.substring(offset+2);
			}
			in = new ByteArrayInputStream(selectxml.getBytes("UTF-8"));
			SAXBuilder saxBuilder = new SAXBuilder();
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        doc = saxBuilder.build(in);
	        selectEl = doc.getRootElement();
	        
	        int type = IncString.formatNull(selectEl.getAttributeValue("type"),1); //1 选择型 2 探询型 3 树形结构
	        IncString.formatNull(selectEl.getAttributeValue("savevalue"),0);
	        if(type == 3){
	        	
	        	List optionList = selectEl.getChildren("option");
	        	int len = optionList.size();
	        	for(int i =0;i < len;i++){
	        		Element optionEl = (Element)optionList.get(i);
	        		String selVal = optionEl.getAttributeValue("value");
	        		String selTxt = optionEl.getTextTrim();
	        		if(returnValue != null){
	        			break;
	        		}
	        		if(selVal.startsWith("node:")){
	        			// Takes the column after the first dot, e.g. "node:dept.id" gives "id".
	        			String saveFieldName = selVal.substring(selVal.indexOf(".")+1);
	        			
	        			// Compares the raw option value, prefix included, against the text, unlike
	        			// the "tab_" form used in getTreeNodeValue.
	        			if(!selVal.equals(selTxt)){
	        				 Element resultsetEl = selectEl.getChild("tree").getChild("node").getChild("resultset");
	        				 
	        				 DBResultSetDataOP dbRsDBOP = DBResultSetDataOP.parseResultSet(resultsetEl);
	        				 // Only the pool is set here, so the child index query runs without
	        				 // the form's variable values.
	        				 dbRsDBOP.setPool(this.docEventMgr.getDocContex().getPool());
	        				 
	        				 MyHash hierarchyHash=buildChildIndex(dbRsDBOP, saveFieldName);
	        				 String childs=hierarchyHash.get(cx_controlValue+".childs");
	        				 // An empty child list leaves returnValue null, so no child condition
	        				 // is produced.
	        				 if(!childs.equals("")){
	        					 // For node 7 with children 8 and 9 this gives "'7','8','9'".
	        					 returnValue="'"+cx_controlValue.replace("'","''")+"',"+childs;
	        				 }
	        			}
	        			
	        		}else if(selVal.startsWith("leaf:")){}
	        	}
	        }
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * Finds the parent column from the first single-field condition whose value is the literal
	 * "${parentid}". It then reads every parent and id pair from the table and maps
	 * "<parentid>.childs" to that parent's quoted direct child ids.
	 */
	private MyHash buildChildIndex(DBResultSetDataOP dbRsDBOP,String controlName) {
		MyHash Hierarchyval=new MyHash(); 
		String treeparentField = null;
		DBResultSetBean rsBean = dbRsDBOP.getDbresultbean();
		
		List conditions = rsBean.getConditions();
		int len = conditions == null ? 0 : conditions.size();
		for(int i = 0;i < len;i++){
			String[][] fieldArry = (String[][]) conditions.get(i);
			int _fieldlen = fieldArry.length;
			if(_fieldlen == 1){
				String ename = fieldArry[0][0];
				String cname = fieldArry[0][1];
				String operator = fieldArry[0][2];
				String conditionValue = fieldArry[0][3];
				
				if(conditionValue.equals("${parentid}")){
					treeparentField = ename;
					break;
				}
				
			}
		}
		
		String sql = "select "+treeparentField+","+controlName+" from "+rsBean.formatTableName();
		
		
		String[][] values = dbRsDBOP.getHrdb().queryRowAndCol(sql);
		int valLen = values.length;
		for(int i=0;i < valLen;i++){
			String parentid = values[i][0];
			String id = values[i][1];
			String quotedId = id == null ? null : id.replace("'","''");
			
			// Rows (1,2) and (1,3) give "1.childs" = "'2','3'", with each id's single quotes
			// doubled.
			String childs = Hierarchyval.get(parentid+".childs");
			
			if(childs.equals("")){
				childs = "'"+quotedId+"'";
			}else{
				childs = childs+",'"+quotedId+"'";
			}
			
			Hierarchyval.set(parentid+".childs",childs);
		}
		
		return Hierarchyval;
	}
	
	public static void main(String[] args) {
		
	}

}
