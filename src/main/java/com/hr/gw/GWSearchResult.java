package com.hr.gw;

import bsh.Interpreter;

import com.hr.io.BinaryIO;
import com.hr.io.FileUtility;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.PoolConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class GWSearchResult {

	// 此对象用于记录拟定稿表单的查询结果列配置信息（xml/GWSearchConfig.xml）
	// <root version="2.0">
	// <workflow1>
	// <cells>...</cells>
	// <search>...</search>
	// <groupConditions>...</groupConditions>
	// </workflow1>
	// </root>
	// cell有2种形式，2.0:<cell width="50" height="" cssname="" style="">
	// <name>密级</name><value>$mijiweihuran</value></cell>
	// 1.0:<cell name="密级" width="50" height="" cssname=""
	// style="">$mijiweihuran</cell>
	// 1.0版保留为了兼容

	private Document document = null;

	/**
	 * Its "version" attribute decides whether cells are read in the 2.0 child-element layout or
	 * the 1.0 attribute layout.
	 */
	private Element rootElement = null; // 根节点

	/**
	 * Element named "workflow" plus the id, and every read and edit goes through it, so it is set
	 * only when the constructor gets a positive id.
	 */
	private Element workflowElement = null;

	private int workflowId = -1;

	/**
	 * Filled by getTitles or getTitlesArray; getCellsVal returns an empty list while it is null
	 * and reuses it for every document row.
	 */
	private List cellList = null;

	/**
	 * Stays 0 until getTitles or getTitlesArray runs, so isDefine reports false before that.
	 */
	private int cellsLen = 0;

	/**
	 * Any value other than exactly "2.0", after the root attribute is read, sends the readers down
	 * the 1.0 path.
	 */
	private String version = "2.0";

	/**
	 * Stays null until getSearchCondition finds a search element, so that method can return null.
	 */
	private List searchConditionList = null;

	private MyHash gwTjInfoHash = null;

	/**
	 * Created on the first formula and then reused, so variables bound for one cell stay set for
	 * later cells and documents until their names are bound again.
	 */
	private Interpreter interpreter = null;
	/**
	 * A non-positive id skips all loading and leaves document, rootElement and workflowElement
	 * null. Exceptions are printed and swallowed, which can leave the object only partly set up.
	 */
	public GWSearchResult(int workflowid) {
		try {
			if (workflowid > 0) {// 如果是负数，则为自定义查询分页列所用的构造函数
				workflowId = workflowid;
				File GWSearchConfig = new File("xml"
						+ File.separator + "GWSearchConfig.xml");
				if (GWSearchConfig.exists() && GWSearchConfig.isFile()) {
					document = parseConfig(GWSearchConfig);
					rootElement = document.getRootElement();
				} else {
					// 根节点
					rootElement = new Element("root").setAttribute("version",
							version);
					document = new Document(rootElement);
				}
				// A new workflow element exists only in memory; the file changes only when saveXML
				// runs.
				workflowElement = rootElement.getChild("workflow" + workflowId);
				if (workflowElement == null) {
					workflowElement = new Element("workflow" + workflowId);
					rootElement.addContent(workflowElement);
				}
				// Read after loading, so the file's own attribute replaces the "2.0" default; a
				// freshly built root carries "2.0" itself.
				version = IncString.formatNull(rootElement
						.getAttributeValue("version"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Serializes the whole document, including other workflows' sections, and copies the current
	 * file to a ".savebak" sibling before overwriting it in GB2312. Both steps share one try, so
	 * an exception from the copy stops the write.
	 */
	public void saveXML() {
		try {
			String xmlstr = xmlToString();
			File GWSearchConfig = new File("xml"+ File.separator + "GWSearchConfig.xml");
			//先备份
			BinaryIO.copy(GWSearchConfig.getAbsolutePath(),GWSearchConfig.getAbsolutePath()+".savebak");
			FileUtility.saveStringAsFile(xmlstr, GWSearchConfig, "GB2312");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getWorkFlowName(BaseDataOP op) {
		// The id is concatenated into the SQL, and formatNull is applied to the query result.
		return IncString.formatNull(op.querySingleData("select name from workflow where id=" + workflowId));
	}

	/**
	 * Builds one GWSearchCondition per "item" child from its fieldName and fieldType attributes
	 * and its trimmed text. An item without fieldName throws in equalsIgnoreCase, which is caught,
	 * and the items collected so far are returned.
	 */
	public List getSearchCondition() {

		try {
			Element el = workflowElement.getChild("search");
			if (el != null) {
				List items = el.getChildren("item");

				if (items != null) {
					int size = items.size();
					// A new list is made on each call, replacing the field's earlier contents.
					searchConditionList = new ArrayList(size);
					GWSearchCondition bean;
					for (int i = 0; i < size; i++) {
						Element item = (Element) items.get(i);
						String fieldName = item
								.getAttributeValue("fieldName");
						if (fieldName.equalsIgnoreCase("biaoti")) {// 不再设置标题查询条件
							continue;
						}
						String fieldType = item
								.getAttributeValue("fieldType");
						String fieldText = item.getTextTrim();
						bean = new GWSearchCondition(fieldName, fieldText,
								fieldType);
						searchConditionList.add(bean);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return searchConditionList;
	}

	/**
	 * Converts each "cell" child through GWResultCellBean.getElementToBean in document order;
	 * returns null when there is no cells element.
	 */
	public List getSearchResultCell() {
		List cells = null;
		try {
			Element el = workflowElement.getChild("cells");
			if (el != null) {
				List items = el.getChildren("cell");

				if (items != null) {
					int size = items.size();
					cells = new ArrayList(size);
					Element item;
					GWResultCellBean bean;
					for (int i = 0; i < size; i++) {
						item = (Element) items.get(i);
						bean = GWResultCellBean.getElementToBean(item);
						cells.add(bean);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cells;
	}

	/**
	 * 返回查询结果的列数(本方法配合[getTitles]使用)
	 * 
	 * @return int
	 */
	public int getCellsLen() {
		return cellsLen;
	}

	/**
	 * 判断 该类型 公文 是否定义了查询结果显示列
	 * 
	 * @return boolean
	 */
	public boolean isDefine() {
		return cellsLen > 0;
	}

	/**
	 * Fills cellList and cellsLen as getTitles does, then returns one row per cell as [name,
	 * width, height, cssname, style]. Missing attributes stay null, and a 2.0 cell without a name
	 * child also gives a null name. Exceptions are not caught here.
	 */
	public String[][] getTitlesArray() {
		String[][] titleArray = null;
		Element el = workflowElement.getChild("cells");
		if (el != null) {
			cellList = el.getChildren("cell");
			if (cellList != null) {
				cellsLen = cellList.size();
				Element cell;
				String cssname;
				titleArray = new String[cellsLen][5];
				for (int i = 0; i < cellsLen; i++) {
					cell = (Element) cellList.get(i);
					String width = cell.getAttributeValue("width");
					String height = cell.getAttributeValue("height");
					cssname = cell.getAttributeValue("cssname");
					String style = cell.getAttributeValue("style");

					String name = null;
					if (version.equals("2.0")) {
						name = cell.getChildTextTrim("name");
					} else {
						// version 1;
						name = nullToDefault(cell.getAttributeValue("name"),
								"");

					}
					titleArray[i][0] = name;
					titleArray[i][1] = width;
					titleArray[i][2] = height;
					titleArray[i][3] = cssname;
					titleArray[i][4] = style;
				}
			}
		}
		return titleArray;
	}

	/**
	 * Emits one HTML td per cell and also caches cellList and cellsLen for getCellsVal. Attribute
	 * text is inserted as is inside single quotes, and blank attributes are left out. An empty
	 * string means no cells element, and an exception ends the loop with the markup built so far.
	 */
	public String getTitles() {
		StringBuffer title = new StringBuffer();
		try {
			Element el = workflowElement.getChild("cells");
			if (el == null) {
				return "";
			}
			cellList = el.getChildren("cell");
			if (cellList == null) {
				return "";
			}
			cellsLen = cellList.size();
			Element cell;
			String cssname;
			for (int i = 0; i < cellsLen; i++) {
				cell = (Element) cellList.get(i);

				title.append("<td");
				String width = cell.getAttributeValue("width");
				if (!isBlank(width)) {
					title.append(" width='" + width + "'");
				}
				String height = cell.getAttributeValue("height");
				if (!isBlank(height)) {
					title.append(" height='" + height + "'");
				}
				cssname = cell.getAttributeValue("cssname");
				if (!isBlank(cssname)) {
					title.append(" class='" + cssname + "'");
				} else {
					// Cells without a css name fall back to the tdColNoTop class.
					title.append(" class='tdColNoTop'");
				}
				String style = cell.getAttributeValue("style");
				if (!isBlank(style)) {
					title.append(" style='" + style + "'");
				}
				title.append(" nowrap >");
				String name = null;
				if (version.equals("2.0")) {
					// A missing name becomes a fixed placeholder text.
					name = nullToDefault(cell.getChildTextTrim("name"), "\u672a\u8bbe\u7f6e");
				} else {
					// version 1;
					name = nullToDefault(cell.getAttributeValue("name"), "\u672a\u8bbe\u7f6e");
					// 名称开头的空格转换为&nbsp;
					int nn = 0;
					// Only the 1.0 layout keeps leading spaces, each as one &nbsp;. For example, "
					// Date" gives "&nbsp;&nbsp;Date" once the trimmed name is appended.
					while (nn < name.length() && name.charAt(nn) == ' ') {
						nn++;
						title.append("&nbsp;");
					}
				}
				title.append(name.trim());
				title.append("</td>");
			}
		} catch (Exception ex) {
		}
		return title.toString();
	}

	/**
	 * Returns one string per cached cell, in the same order as the header from getTitles, for the
	 * document gwid in year nd. The snapshot hash is queried once per call.
	 */
	public List getCellsVal(BaseDataOP op, int gwid, int nd) {

		List cells = new ArrayList();
		if (cellList == null) {
			return cells;
		}
		MyHash hash = getGWBrowseshot(op, gwid, nd);

		Element cell;

		for (int i = 0; i < cellsLen; i++) {
			cell = (Element) cellList.get(i);
			String cellval = null;
			if (version.equals("2.0")) {
				cellval = nullToDefault(cell.getChildTextTrim("value"), "");
			} else {
				cellval = nullToDefault(cell.getTextTrim(), "");
			}
			String value = "";

			// A formula cell is taken whole. Any other cell is split on "+" into parts that are
			// concatenated, where "$name" parts are looked up and other parts are copied
			// literally.
			String[] temp = cellval.startsWith("formula://") ? new String[] { cellval } : Md5.split(cellval, "+");
			// Only non-blank "$" or formula results clear this flag. For example, "$a+-+$b" with
			// a="1" and b="2" gives "1-2", but the whole cell becomes "" when neither variable has
			// text, and a cell of literals alone always ends as "".
			boolean allVarIsNull = true;
			for (int j = 0; j < temp.length; j++) {
				String val = temp[j];
				if (val.startsWith("$")) {
					val = val.substring(1);
					// The name after "$" is looked up ignoring case against the snapshot's control
					// names, which also include "<name>.writetime" keys.
					val = hash.getIgnoreCase(val);
					if (val != null && !val.trim().equals("")) {
						allVarIsNull = false;
					}
				} else if(val.startsWith("formula://")){
					//支持自定义查询结果分页列公式功能。
					//使用方式 
					//cell的标签内容修改为 formula://${发文日期} + to_char(${GWID}*3*5)
					//表达式中的宏变量，支持当前公文表单中的控件。比如 表达式中可带有${GWID}，${叠文原因}等！因为实时会去GWBROWSESHOT中获取公文表单对应控件字段内容。否则会报错。
					val = val.substring(10).trim();
					if(!val.equals("")){
						try {
							// ${GWID} is replaced as text before binding, because the snapshot
							// hash has no entry for the document id.
							val = IncString.str_Replace(val, "${GWID}", String.valueOf(gwid));//先加入公文ID字段
							if(interpreter==null){
								//初始化解析器
								interpreter = new Interpreter();
							}
							val = bindFormulaVars(val, hash);
							// String.valueOf turns a null result into the text "null", which
							// counts as non-blank.
							val = String.valueOf(interpreter.eval(val));
							if (val != null && !val.trim().equals("")) {
								allVarIsNull = false;
							}
						} catch (Exception ex) {
							// On failure, val still holds the partly rewritten expression, and
							// that text is appended to the cell.
							ex.printStackTrace();
							Log.error("GWSearchResult.getCellsVal error!(" + val + ")", ex);
						}
					}
				}
				value += val;
			}
			if (allVarIsNull) {
				value = "";
			}
			
			cells.add(value);
		}

		return cells;
	}


	/**
	 * Reads the snapshot rows with snlist=0 for one document from the table for year nd. It
	 * returns control name to value, and "<name>.writetime" to the first 11 characters of
	 * writetime, both keyed ignoring case.
	 */
	public MyHash getGWBrowseshot(BaseDataOP op, int gwid, int nd) {
		String controlvalue = "'\u672a\u77e5\u5217'";
		// Database type 2 converts the column to varchar(1000) and type 1 uses to_char; any other
		// type selects a fixed quoted literal instead of the column.
		if (PoolConfig.currentDBType == 2) {
			controlvalue = "convert(varchar(1000),controlvalue)";
		} else if (PoolConfig.currentDBType == 1) {
			controlvalue = "to_char(controlvalue)";
		}
		// gwbrowseshot_年度，存入的是拟定稿表单内容
		String sql = "select controlname," + controlvalue
				+ ",writetime from GWBROWSESHOT_"+nd+" where listid=" + gwid + " and snlist=0";
		String[][] value = op.queryRowAndCol(sql);
		MyHash hash = new MyHash();
		try {
			int len = value == null ? 0 : value.length;
			// A row whose writetime is null or shorter than 11 characters throws, and the loop
			// stops there, keeping the earlier rows.
			for (int i = 0; i < len; i++) {
				hash.setIgnoreCase(value[i][0], value[i][1]);
				hash.setIgnoreCase(value[i][0] + ".writetime", value[i][2]
                     				.substring(0, 11));
			}
		} catch (Exception ex) {
		}
		return hash;
	}

	private boolean isBlank(String value) {
		return (value == null || value.trim().equals(""));
	}

	/**
	 * Replaces each ${name} found in the hash with a fresh interpreter variable gwFormulaVar0,
	 * gwFormulaVar1 and so on. The scan tracks whether it is inside a double-quoted literal. For
	 * example, ${amount}*2 with amount "15" becomes gwFormulaVar0*2 bound to Integer 15, so it
	 * evaluates to 30.
	 */
	private String bindFormulaVars(String formula, MyHash hash) throws Exception {
		StringBuffer expr = new StringBuffer();
		boolean inString = false;
		int varIndex = 0;
		int i = 0;
		int len = formula.length();
		while (i < len) {
			char c = formula.charAt(i);
			// A backslash inside a string is copied together with the next character, so an
			// escaped quote does not flip inString.
			if (c == '\\' && inString && i + 1 < len) {
				expr.append(c).append(formula.charAt(i + 1));
				i += 2;
				continue;
			}
			if (c == '"') {
				inString = !inString;
			} else if (c == '$' && formula.startsWith("${", i)) {
				int end = formula.indexOf('}', i + 2);
				// indexOf returns -1 when no closing brace exists, and the text is then copied
				// unchanged.
				if (end > 0) {
					String varvalue = hash.getIgnoreCase(formula.substring(i + 2, end));
					// Unknown names are left as literal ${...} text for the interpreter to see.
					if (varvalue != null) {
						String varname = "gwFormulaVar" + varIndex++;
						// Inside a literal, the string is closed, concatenated with the variable
						// and reopened. For example, "a${x}b" becomes "a"+gwFormulaVar0+"b", with
						// the value bound as a String.
						if (inString) {
							interpreter.set(varname, varvalue);
							expr.append("\"+").append(varname).append("+\"");
						} else {
							// Outside literals, the value is bound as a number when it parses, so
							// arithmetic works on it.
							interpreter.set(varname, toFormulaValue(varvalue));
							expr.append(varname);
						}
						i = end + 1;
						continue;
					}
				}
			}
			expr.append(c);
			i++;
		}
		return expr.toString();
	}

	/**
	 * Tries Integer, then Long, then Double on the trimmed text. For example, "42" gives Integer,
	 * "3000000000" gives Long, "1.5" gives Double, and "abc" gives the original string untrimmed.
	 */
	private Object toFormulaValue(String value) {
		String v = value.trim();
		try {
			return Integer.valueOf(v);
		} catch (NumberFormatException e) {
		}
		try {
			return Long.valueOf(v);
		} catch (NumberFormatException e) {
		}
		try {
			return Double.valueOf(v);
		} catch (NumberFormatException e) {
		}
		return value;
	}

	private String nullToDefault(String value, String defaultval) {
		return (value == null ? defaultval : value);
	}

	/**
	 * 解析配置文件
	 * 
	 * @param file
	 *            File
	 * @return Document
	 * @throws Exception
	 */
	private Document parseConfig(File file) throws Exception {
		SAXBuilder saxBuilder = new SAXBuilder();
		// 不解析外部实体
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = saxBuilder.build(file);

			return doc;
		} catch (Exception e) {
			// Rethrown so that the constructor's catch handles unreadable files.
			throw e;
		}
	}

	/**
	 * Returns a SQL expression that turns field into text for the current database type. For
	 * example, type 2 with "varchar(5)" gives "CONVERT(varchar(5),controlvalue)". Type 3 returns
	 * the field unchanged, and any other type returns "".
	 */
	public String convertVal(String field, String convertToType) {

		String tochar = "";
		if (PoolConfig.currentDBType == 1) {
			tochar = "to_char(" + field + ")";
		} else if (PoolConfig.currentDBType == 2) {
			tochar = "CONVERT(" + convertToType + "," + field + ")";
		} else if (PoolConfig.currentDBType == 3) {
			tochar = field;
		}

		return tochar;
	}

	/**
	 * 设置公文结果查询字段
	 * 
	 * @param searchResults
	 *            String[][] 二维数组 aa[i][0]=name; aa[i][1]=width;
	 *            aa[i][2]=value;
	 */
	public void addSearchResult(String[][] searchResults) {
		// Rows are [name, width, value]. The old cells element is removed and a new one is
		// appended at the end of the workflow element, only in memory. A null array leaves an
		// empty cells element, so getTitles then returns "".
		try {
			workflowElement.removeChild("cells");
			Element cellsEl = new Element("cells");

			int len = (searchResults == null ? 0 : searchResults.length);
			GWResultCellBean bean;
			for (int i = 0; i < len; i++) {
				String _name = searchResults[i][0];
				String _width = IncString.formatNull(searchResults[i][1]);
				String _value = searchResults[i][2];

				bean = new GWResultCellBean(_name, _value, _width);
				cellsEl.addContent(bean.toElement());
			}
			workflowElement.addContent(cellsEl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 设置公文快速查询条件
	 * 
	 * @param searchConditions
	 *            String[][] 二维数组 aa[i][0]=fieldtext; aa[i][1]=fieldType;
	 *            aa[i][2]=fieldName;
	 */
	public void addSearchCondition(String[][] searchConditions) {
		// Rows are [text, type, name], which differs from the constructor's argument order (name,
		// text, type). The new search element replaces the old one in memory.
		try {
			workflowElement.removeChild("search");
			Element searchEl = new Element("search");
			GWSearchCondition bean;
			int searchLen = (searchConditions == null ? 0
					: searchConditions.length);
			for (int i = 0; i < searchLen; i++) {

				String fieldText = searchConditions[i][0];
				String fieldType = searchConditions[i][1];
				String fieldName = searchConditions[i][2];
				bean = new GWSearchCondition(fieldName, fieldText, fieldType);
				searchEl.addContent(bean.toElement());
			}
			workflowElement.addContent(searchEl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 保存分尖混族组统计扩展查询条件
	 * 
	 * @param bean
	 *            扩展查询条件
	 */
	public void addGroupCondition(GWGroupConditionBean bean) {

		// Merges one group condition by id. A positive id that matches is removed and re-added at
		// the end, or only removed when both name and condition are null. A non-positive id gets
		// the largest stored id plus one; for example, stored ids 1, 3, 2 give the new condition
		// id 4.
		try {
			// bean 至少要提供_groupCondition中对应元素和_groupConditionName内容非null。

			int _groupConditionId = bean.getGroupConditionId();
			String _groupConditionName = bean.getGroupConditionName();
			String[][] _groupCondition = bean.getGroupCondition();

			Element groupRootEl = null;
			groupRootEl = workflowElement.getChild("groupConditions");
			if (groupRootEl == null) {
				groupRootEl = new Element("groupConditions");
				workflowElement.addContent(groupRootEl);
			}
			int maxid = 0;
			boolean found = false;
			List conditions = groupRootEl.getChildren("groupCondition");
			int conditionsize = (conditions == null ? 0 : conditions.size());

			Element el;
			for (int k = 0; k < conditionsize; k++) {
				el = (Element) conditions.get(k);
				int xmlgroupconditionId = IncString.formatInt(el
						.getAttributeValue("id"));
				// A match breaks the loop early, so maxid is only complete when no match happens,
				// which is always the case for a non-positive id.
				if (_groupConditionId > 0
						&& _groupConditionId == xmlgroupconditionId) {
					// 存在
					groupRootEl.removeContent(el);
					if (_groupConditionName != null
							|| _groupCondition != null) {
						groupRootEl.addContent(bean.toElement());
					}
					found = true;
					break;
				}
				// 持续到最后，其maxid才有效
				if (xmlgroupconditionId > maxid) {
					maxid = xmlgroupconditionId;
				}
			}

			if (_groupConditionId <= 0) {
				//原id不合法，就追加。
				maxid++;
				bean.setGroupConditionId(maxid);
				groupRootEl.addContent(bean.toElement());
			} else if (!found && (_groupConditionName != null
					|| _groupCondition != null)) {
				groupRootEl.addContent(bean.toElement());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获得分尖混族组统计扩展查询条件
	 * 
	 * @param _groupConditionId
	 * @return GWGroupConditionBean object
	 */
	public GWGroupConditionBean getGroupCondition(
			int _groupConditionId) {
		// Returns a bean only when exactly one element passes the filter. No match or duplicate
		// ids give null, and a non-positive id returns the sole condition only if just one exists.
		List conditionslist = getGroupConditionList(_groupConditionId);
		int conditionsize = (conditionslist == null ? 0 : conditionslist.size());
		if (conditionsize == 1) {
			return (GWGroupConditionBean) conditionslist.get(0);
		}
		return null;
	}

	/**
	 * 获得全部的 分尖混族组统计扩展查询条件
	 * 
	 * @return List object
	 */
	public List getGroupConditions() {
		return getGroupConditionList(-1);
	}

	/**
	 * Returns null when there is no groupConditions element, which is different from an empty
	 * list. A non-positive id returns all conditions. Each condition row is [controlName,
	 * controlType, text].
	 */
	private List getGroupConditionList(
			int _groupConditionId) {
		List conditionslist = new ArrayList();
		try {
			Element el = workflowElement.getChild("groupConditions");
			if (el == null) {
				return null;
			}
			List conditions = el.getChildren("groupCondition");
			int conditionsize = (conditions == null ? 0 : conditions.size());

			for (int k = 0; k < conditionsize; k++) {
				el = (Element) conditions.get(k);
				int groupconditionId = IncString.formatInt(el
						.getAttributeValue("id"));
				String groupconditionName = el.getChildTextTrim("name");
				String groupconditiondescription = el
						.getChildTextTrim("description");
				if (_groupConditionId > 0
						&& groupconditionId != _groupConditionId) {
					continue;
				}
				List items = el.getChildren("condition");
				int size = (items == null ? 0 : items.size());
				String groupCondition[][] = new String[size][3];
				for (int i = 0; i < size; i++) {
					Element item = (Element) items.get(i);
					String controlName = item.getAttributeValue("controlName");
					String controlType = item.getAttributeValue("controlType");
					String controlCName = item.getTextTrim();
					groupCondition[i][0] = controlName;
					groupCondition[i][1] = controlType;
					groupCondition[i][2] = controlCName;
				}

				GWGroupConditionBean bean = new GWGroupConditionBean(
						groupconditionId, groupconditionName, groupCondition,
						groupconditiondescription);
				conditionslist.add(bean);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return conditionslist;
	}

	/**
	 * 获得已办结的 公文统计信息
	 * 
	 * @param groupCondition
	 *            查询条件列
	 * @param nd
	 *            年度
	 * @param op
	 *            操作数据库的句柄
	 * @return String[][]
	 */
	public String[][] getGWTjInfo(String[][] groupCondition, int nd, BaseDataOP op) {
		// Each group condition adds a left join named grouptab<i>. Type 1 reads distinct
		// varchar(5) values from the yearly process table where controlid is '-1' and
		// actionstatus<0; other types read varchar(100) values from the snapshot table. Each
		// result row is [listid, group values..., title value], ordered by the group columns in
		// sequence.
		String browsetab = "GWBROWSESHOT_"+nd;
		String processtab = "GWPROCESS_" + workflowId + "_"+nd;
		int groupConditionLen = (groupCondition == null ? 0 : groupCondition.length);
		String fields = "";
		String groupjoinsql = "";
		String orderbysql = "";
		for (int i = 0; i < groupConditionLen; i++) {
			String conditionName = groupCondition[i][0];
			int conditiontype = IncString.formatInt(groupCondition[i][1]);

			if (conditiontype == 1) {
				// 从流程表获取
				groupjoinsql += " left join(select distinct listid,"
						+ convertVal("controlvalue", "varchar(5)")
						+ " as groupval" + i + " from " + processtab
						+ " where workflowid=" + workflowId + " and controlname='"
						+ conditionName + "' and controlid='-1' and actionstatus<0"
						+ ") grouptab" + i + " on grouptab" + i
						+ ".listid=gwbro.listid";
			} else {
				groupjoinsql += " left join(select listid,"
						+ convertVal("controlvalue", "varchar(100)")
						+ " as groupval" + i + " from " + browsetab
						+ "  where workflowid=" + workflowId + " and controlname='"
						+ conditionName + "'" + ") grouptab" + i
						+ " on grouptab" + i + ".listid=gwbro.listid";
			}
			fields += ",grouptab" + i + ".groupval" + i;
			if (i == 0) {
				orderbysql = " order by grouptab" + i + ".groupval" + i;
			} else {
				orderbysql += ",grouptab" + i + ".groupval" + i;
			}
		}

		fields += ","
				+ convertVal("controlvalue", "varchar(100)")
				+ " as biaoti";

		// Only the snapshot's "biaoti" rows are selected, one per document, and they are kept only
		// when the gwlist status is 6 or the document exists in the yearly gwlist table.
		String sql = "select gwbro.listid"
				+ fields
				+ " from "
				+ browsetab
				+ " gwbro"
				+ " left join(select id,status,starttime from gwlist where workflowid="+workflowId+" and sortnum=0) gw on gw.id=gwbro.listid"
				+ " left join(select id,status,starttime from gwlist"+nd+" where workflowid="+workflowId+" and sortnum=0) gw"+nd+" on gw"+nd+".id=gwbro.listid"
				+ groupjoinsql + " where  " + "2>1" + " and (gw.status=6 or gw"+nd+".status is not null )" + " and gwbro.workflowid="
				+ workflowId + " and gwbro.controlname='biaoti'"
				+ orderbysql;

		String[][] vals = op.queryRowAndCol(sql);
		int len = (vals == null ? 0 : vals.length);

		// Keys hold three kinds of data: "col<j>.<value>.count" for counts, "col<j>.vals" for the
		// distinct values in first-seen order, and "<v1>.<v2>.count" for pairs of the first two
		// columns. For example, column 0 values A, A, B give col0.A.count=2, col0.B.count=1 and
		// col0.vals="A,B".
		gwTjInfoHash = new MyHash();
		for (int i = 0; i < len; i++) {
			String gwid = vals[i][0];

			for (int j = 0; j < groupConditionLen; j++) {
				String conditionName = groupCondition[j][0];
				int conditiontype = IncString.formatInt(groupCondition[j][1]);

				String conditionValue = IncString.formatNull(
						vals[i][j + 1]).trim();
				// Blank group values are replaced by a fixed placeholder in both the hash and the
				// returned array.
				if (conditionValue.equals("")) {
					conditionValue = "\u672a\u77e5";
					vals[i][j + 1] = conditionValue;
				}

				String key = "col" + j + "." + conditionValue + ".count";
				gwTjInfoHash.set(key, String.valueOf(gwTjInfoHash.get(key, 0) + 1));

				key = "col" + j + ".vals";
				String colvals = gwTjInfoHash.get(key);

				// Wrapping both sides in commas avoids partial matches, so "A" is not found in
				// "AB,C" because ",A," is not in ",AB,C,".
				if (colvals.equals("")
						|| ("," + colvals + ",").indexOf("," + conditionValue
								+ ",") == -1) {
					// 还没有记录
					if (colvals.equals(""))
						colvals = conditionValue;
					else
						colvals += "," + conditionValue;
					gwTjInfoHash.set(key, colvals);
				}

				// 按第一、二列组合统计
				if (j == 1) {
					// By the time j is 1, both vals[i][1] and vals[i][2] have had their
					// placeholder replacement, so the pair key uses the same values as the column
					// counts.
					key = IncString.formatNull(vals[i][1]).trim()
							+ "."
							+ IncString.formatNull(vals[i][2])
									.trim() + ".count";
					gwTjInfoHash.set(key, String.valueOf(gwTjInfoHash.get(key, 0) + 1));
				}

				if (conditiontype == 1) {
					// 转成成员名字
					int roleMemberId = IncString.formatInt(conditionValue);
					key = "col" + j + "." + roleMemberId + ".name";
					if (gwTjInfoHash.get(key).equals("")) {
						String roleMemberName = "";
						if (roleMemberId > 0)
							roleMemberName = SqlSet.MyDept(roleMemberId, op);
						if (roleMemberName.equals(""))
							roleMemberName = "\u672a\u77e5\u6210\u5458";
						gwTjInfoHash.set(key, roleMemberName);
					}
				}

			}
		}
		return vals;
	}

	/**
	 * Null until getGWTjInfo has run, and it reflects only the latest call.
	 */
	public MyHash getgetGWTjInfoHash() {
		return gwTjInfoHash;

	}

	public static void main(String[] args) throws Exception {
		// Writes the JVM system properties to standard output.
		System.getProperties().store(System.out, "");
	}

	public static void main2(String[] args) throws Exception {

		// Built with -1, so no config is loaded and the workflow section stays null.
		GWSearchResult dd = new GWSearchResult(-1);
		dd.getGWBrowseshot(null, 1, 2011);
		String newdatestr = Md5.formatDate(Md5.formatDate("2009-01-01", "yyyy-MM-dd"), "yyyy\u5e74MM\u6708dd\u65e5");
		System.out.println(newdatestr);

	}

	public static void main3(String[] args) throws Exception {
		// Prints the name of each group condition stored for workflow 1.
		GWSearchResult gr = new GWSearchResult(1);
		List conditionList = gr.getGroupConditions();
		int _size = (conditionList == null ? 0 : conditionList.size());
		GWGroupConditionBean bean;
		for (int k = 0; k < _size; k++) {
			bean = (GWGroupConditionBean) conditionList.get(k);
			bean.getGroupConditionId();
			String _groupConditionName = bean.getGroupConditionName();
			bean.getGroupCondition();
			System.out.println(_groupConditionName);
		}
	}

	public static void testGroupCondition() throws Exception {

		// Adds group conditions 1 and 2 to workflow 1 in memory and prints the XML. It writes the
		// XML to a fixed separate file rather than the config file.
		GWSearchResult gr = new GWSearchResult(1);
		gr.addGroupCondition(new GWGroupConditionBean(
				1,
				"\u6309\u62df\u7a3f\u90e8\u95e8\u7edf\u8ba1\u3001\u6587\u79cd",
				new String[][] { { "1", "1", "\u62df\u7a3f\u90e8\u95e8" },
						{ "tab_fawen_wenzhong", "2", "\u6587\u79cd" } }, null));
		gr.addGroupCondition(new GWGroupConditionBean(
				2,
				"\u6309\u6587\u79cd\u3001\u62df\u7a3f\u90e8\u95e8\u7edf\u8ba1",
				new String[][] { { "tab_fawen_wenzhong", "2", "\u6587\u79cd" },
						{ "1", "1", "\u62df\u7a3f\u90e8\u95e8" } }, null));
		String xmlstr = gr.xmlToString();
		System.out.println(gr.xmlToString());

		FileUtility.saveStringAsFile(xmlstr, new File("c:/test33.xml"));

	}

	/**
	 * 当前文档document转换为字符串
	 */
	public String xmlToString() {
		try {
			// 不缩进、不换行，指定编码类型
			XMLOutputter outputter = new XMLOutputter("", false, "GB2312");

			ByteArrayOutputStream strTmp = new ByteArrayOutputStream();

			outputter.output(document, strTmp);
			// The same encoding is used for the XML declaration and for decoding the bytes. Null
			// is returned on failure.
			return strTmp.toString("GB2312");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
}
