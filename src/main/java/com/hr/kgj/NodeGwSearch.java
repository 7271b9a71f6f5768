/*
 * Builds and answers the XML used to search official documents across workflows.
 * getSearchCondition reads every row of the workflow table and asks GWSearchResult for each
 * workflow's condition fields. It emits two common conditions, then one workflow block for each
 * workflow that has fields. getSearchResult parses a request in that same shape and resolves the
 * searcher to a user id. It turns the filled conditions into cx_ keys held in a MyHash plus a
 * matching field-name list, runs GWSearchCondition.getSearchGWArry through the shared HrDB, and
 * renders the rows with the page and row totals read back from that HrDB.
 */
package com.hr.kgj;

import com.hr.distribute.NodeGWWebService;
import com.hr.gw.GWSearchCondition;
import com.hr.gw.GWSearchResult;
import com.hr.oa.SqlSet;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class NodeGwSearch {

	/**
	 * Shared by both public methods; getSearchResult reads getPageSum and getRowSum from it right
	 * after the search call, before its workflow-name lookups run more queries on it.
	 */
	private HrDB db = null;

	public NodeGwSearch(Object pool) {
		db = new HrDB(pool);
	}

	public String getSearchCondition(String userSign) throws Exception {
		
		StringBuffer xml = new StringBuffer();
		xml.append("<root>");
		xml.append("<workflows>");
		
		//通用的公文模板
		xml.append("<condition fieldname=\"biaoti\" type=\"text\">文件标题</condition>");
		xml.append("<condition fieldname=\"gwliststarttime\" type=\"date\">发起时间</condition>");
		
		try {
			//选出所有公文类型:workflow表
			String[][] wfArry = db.queryRowAndCol("select id,name from workflow");
			
			// A null query result is treated as zero workflows, so only the two common conditions
			// are returned.
			int len = wfArry == null ? 0 : wfArry.length;
			for (int i = 0; i < len; i++) {
				int wfId = IncString.formatInt(wfArry[i][0]);
				String wfName = wfArry[i][1];
				
				GWSearchResult gw = new GWSearchResult(wfId);
				List l = gw.getSearchCondition();
				//处理公文模板
				
				int _size = l == null ? 0 : l.size();
				// Workflows without condition fields are left out, so the client only sees
				// workflows it can filter on.
				if( _size>0 ){
					xml.append("<workflow id=\""+wfId+"\">");
					xml.append("<name>"+escapeXml(wfName)+"</name>");
					for (int j = 0; j < _size; j++) {
						GWSearchCondition gws = (GWSearchCondition) l.get(j);
						String fieldname = gws.getFieldName();
						String textcname = gws.getFieldText();
						String type = gws.getFieldType();
						// Any type other than "date", including null, is reported as "text",
						// matching getSearchResult, which only treats "date" specially.
						if(!"date".equals(type)){
							type = "text";
						}
						xml.append("<condition fieldname=\""+fieldname+"\" type=\""+type+"\">"+textcname+"</condition>");
					}			
					xml.append("</workflow>");
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrown after printing, so the caller never gets a partial XML string.
			throw ex;
		}
		xml.append("</workflows>");
		xml.append("</root>");
		
		return xml.toString();
	}

	/**
	 * 通过指定参数，搜索对应的公文，返回搜索结果
	 */
	public String getSearchResult(String searchconditionxml) throws Exception {
		
		// Blank means null or whitespace only, as defined by isBlank.
		if(isBlank(searchconditionxml)){
			throw new Exception("searchconditionxml is null!");
		}

		// Defaults are used as fallbacks when offset or rows are missing or passed through
		// IncString.formatNull.
		int offset = 1, rows = 100;

		int workflowid = -1; // 公文类型id

		int userid = -1; // 搜索人id

		int deptid = -1; // 搜索人部门

		int gwnd = -1; // 公文年度

		int gwflag = -1; // 特殊标识

		MyHash parmHash = new MyHash(); // 搜索条件,key=查询字段的交叉表中的字段名

		String[] fieldsArray = null; // 搜索条件的字段名

		Document mDoc = toDocument(searchconditionxml);
		Element root = mDoc.getRootElement();

		String _offset = root.getChildText("offset");
		if (!isBlank(_offset)) {
			offset = IncString.formatNull(_offset, offset);
		}

		String _rows = root.getChildText("rows");
		if (!isBlank(_rows)) {
			rows = IncString.formatNull(_rows, rows);
		}

		String userSign = root.getChildText("usersign");
		if (isBlank(userSign)) {
			throw new Exception("userSign is null!");
		}
		// usersign may be a numeric user id or an email; a formatInt result of -1 leads to an
		// email lookup in the table named by tab.get, with single quotes doubled for the SQL
		// literal.
		userid = IncString.formatInt(userSign);
		if (userid == -1) {
			userid = IncString.formatInt(db.querySingleData("select id from "+tab.get("UserInfo","RunAdmin")+" where email='" + userSign.replace("'", "''") + "'"));
		}
		if (userid == -1) {
			throw new Exception("用户 " + userSign + "不存在!");
		}
		Element workflowsEl = root.getChild("workflows");
		if (workflowsEl != null) {

			String parms = null;

			// 通用模板条件
			List conditions = workflowsEl.getChildren("condition");
			int _size = conditions == null ? 0 : conditions.size();
			for (int i = 0; i < _size; i++) {
				Element condiEl = (Element) conditions.get(i);
				String fieldname = condiEl.getAttributeValue("fieldname");
				String type = condiEl.getAttributeValue("type");
				String value = condiEl.getTextTrim();
				String cx_fieldname = null;
				// Conditions with a blank field name or blank value are skipped and add nothing to
				// parms or parmHash.
				if (!isBlank(fieldname) && !isBlank(value)) {
					// Two date conditions on the same field form a range: for field f with values
					// a then b, the first gives cx_f_date_start=a and the second, finding start
					// already set, gives cx_f_date_end=b; a third would overwrite the end and
					// append its name to parms again.
					if ("date".equals(type)) {
						cx_fieldname = "cx_" + fieldname + "_date_start";
						// cx_zd1_date_end
						if (!isBlank(parmHash.get(cx_fieldname))) {
							cx_fieldname = "cx_" + fieldname + "_date_end";
						}
					} else {
						cx_fieldname = "cx_" + fieldname;
					}

					// parms keeps the cx_ names in request order as a comma list, parallel to the
					// keys set in parmHash.
					if (parms == null) {
						parms = cx_fieldname;
					} else {
						parms = parms + "," + cx_fieldname;
					}
					parmHash.set(cx_fieldname, value);
				}
			}

			// 特定模板条件
			Element workflowEl = workflowsEl.getChild("workflow");
			// getChild returns only the first workflow element, so one specific workflow is
			// searched at most.
			if (workflowEl != null) {
				workflowid = IncString.formatInt(workflowEl
						.getAttributeValue("id"));
				// An id of zero or below leaves the block's conditions ignored, and the search
				// runs on the common conditions alone.
				if (workflowid > 0) {
					conditions = workflowEl.getChildren("condition");
					_size = conditions == null ? 0 : conditions.size();
					for (int i = 0; i < _size; i++) {
						Element condiEl = (Element) conditions.get(i);
						String fieldname = condiEl.getAttributeValue("fieldname");
						String type = condiEl.getAttributeValue("type");
						String value = condiEl.getTextTrim();
						String cx_fieldname = null;
						if (!isBlank(fieldname) && !isBlank(value)) {
							// Same naming rules as the common conditions and the same parmHash, so
							// a date field given once in each section fills its start from the
							// common part and its end from this block.
							if ("date".equals(type)) {
								cx_fieldname = "cx_" + fieldname + "_date_start";
								// cx_zd1_date_end
								if (!isBlank(parmHash.get(cx_fieldname))) {
									cx_fieldname = "cx_" + fieldname + "_date_end";
								}
							} else {
								cx_fieldname = "cx_" + fieldname;
							}

							if (parms == null) {
								parms = cx_fieldname;
							} else {
								parms = parms + "," + cx_fieldname;
							}
							parmHash.set(cx_fieldname, value);
						}
					}
				}
			}

			if (!isBlank(parms)) {
				// fieldsArray stays null when no condition was filled.
				fieldsArray = Md5.split(parms, ",");
			}

			conditions = null;
			workflowEl = null;
			workflowsEl = null;
		}
		String[][] array = GWSearchCondition.getSearchGWArry(rows, offset, db,workflowid, userid, deptid, gwnd, 
				gwflag, parmHash, fieldsArray);
		int pageSum = db.getPageSum();
		int rowSum = db.getRowSum();
		
		int len = array == null ? 0 : array.length;
		// 格式：<?xml version="1.0" encoding="GB2312"?><公文列表 总页数="10" 总行数="100">
		// <公文 标识符="wfId:GwId:GwSortnum:GwYear:actorid" 回写标识="0"><标题><![CDATA[标题内容]]></标题><文件类型>公文类型名称</文件类型></公文></公文列表>
		
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		xml.append("<公文列表 总页数=\""+pageSum+"\" 总行数=\""+rowSum+"\">");
		
		MyHash wfName = new MyHash();
		
		// Row columns are read by position: 0 sort number, 1 document id, 2 title, 4 actor id, 6
		// workflow id, 7 year.
		for (int i = 0; i < len; i++) {
			
			String GwSortnum = array[i][0];
			String GwId = array[i][1];
			String Title = array[i][2];
			String step = array[i][3];
			int actorid=IncString.formatInt(array[i][4]);
			String currenttaskid = array[i][5];
			
			String wfId = array[i][6];
			String GwYear = array[i][7];
			
			// Workflow names are cached per id in wfName; a blank name is queried again on the
			// next row with that id.
			String _workflowname = wfName.get(wfId + ".name");
			if (isBlank(_workflowname)) {
				_workflowname = IncString.formatNull(db.querySingleData("select name from workflow where id=" + wfId));
				wfName.set(wfId + ".name", _workflowname);
			}
			actorid= SqlSet.getFormatUserId(actorid);
			// Identifier joins workflow id, document id, sort number, year and the formatted actor
			// id with colons, as described in the format comment above.
			String gwSign = wfId +":"+ GwId +":"+ GwSortnum +":"+ GwYear +":"+ actorid ;
			xml.append("<公文 标识符=\""+gwSign+"\" 回写标识=\"0\">");
			
			xml.append("<标题><![CDATA["+Title+"]]></标题>");
			xml.append("<文件类型>"+escapeXml(_workflowname)+"</文件类型>");
			
			xml.append("</公文>");
		}
		
		xml.append("</公文列表>");

		return xml.toString();
	}
	
	////////////// util-method ////////////
	
	private boolean isBlank(String str) {
		// True for null, empty or whitespace-only text.
		return (str == null || str.trim().equals(""));
	}

	private String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// Only &, < and > are escaped, so the result suits element text but not attribute values.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private Document toDocument(String str) {
		SAXBuilder saxBuilder = new SAXBuilder();
		// 不加载外部实体
		saxBuilder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document doc = null;
		try {
			// Text starting with an XML declaration is parsed from characters; any other text is
			// first encoded as GB2312 bytes.
			if(str.startsWith("<?xml")){
				doc = saxBuilder.build(new StringReader(str));
			}else{
				doc = saxBuilder.build(new ByteArrayInputStream(str.getBytes("GB2312")));
			}
		} catch (Exception e) {
			Log.error("strToDom\r\n" + str, e);
			e.printStackTrace();
			// The full input is logged before the failure is rethrown as an unchecked
			// IllegalArgumentException.
			throw new IllegalArgumentException("searchconditionxml is not well-formed XML", e);
		}
		return doc;
	}
	
	////////////// test-method //////////////
	
	public static void main(String[] args) throws Exception {
		NodeGwSearch gwop = new NodeGwSearch(null);
		String searchxml = "<?xml version=\"1.0\" encoding=\"GB2312\" ?><root><usersign>demo_user</usersign><workflows><workflow id=\"2\"></workflow></workflows></root>";
		
		System.out.println( new NodeGWWebService().getSearchCondition("sdsd"));
		System.out.println( gwop.getSearchCondition("demo_user"));
	}

}
