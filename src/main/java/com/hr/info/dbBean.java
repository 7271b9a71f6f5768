/*
 * Builds XML menu trees for a portal from a self-referencing item table and manages per-user
 * desktop pages stored as XML in a userpage table. Items link to their parent through superior_id;
 * buildServiceTree and buildChildTree walk that hierarchy recursively and drop leaves the session
 * user may not browse, using isCanBrowse. The page methods look up, insert, update and delete
 * userpage rows, deriving maxWidth and maxHeight by parsing each page's XML. Callers set
 * userIdSess, templFlag, onlyOneTempl and httpPath through the setters before the query methods,
 * because those fields steer permission checks, flag filters, default clearing and image path
 * rewriting.
 */
package com.hr.info;

import com.hr.basic.ItemVar;
import com.hr.data.SubReadDataOP;
import com.hr.message.MsgParmBean;
import com.hr.oa.SqlSet;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.Str;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class dbBean extends BaseDataOP {

	/**
	 * Session user consulted by tree filtering, by isAdmin when it is passed -1 and by delTemple's
	 * ownership check; it defaults to 1 until setUserId_sess is called.
	 */
	private int userIdSess = 1;

	/**
	 * Built once in the constructor over the same pool and used for item-level permission lookups.
	 */
	private SubReadDataOP subReadData;

	/**
	 * Root path handed to ImageAdmin.ConvertStrToPath whenever page XML is returned; it stays
	 * empty until setHttpPath is called.
	 */
	private String httpPath = "";

	public int picItemID = -1;

	/**
	 * When non-empty, page lookups match rows whose flag equals this value; when null or empty
	 * they match rows with no flag. clearDefault and addXmlData pass it through formatNull, so
	 * after either call it is no longer null.
	 */
	private String templFlag = null;

	/**
	 * While true (the default), clearDefault builds its update but never runs it, so other pages
	 * keep their default mark.
	 */
	private boolean onlyOneTempl = true;

	public dbBean(Object pool) {
		super(pool);
		subReadData = new SubReadDataOP(super.pool);
	}

	public void setOnlyOneTempl(boolean _onlyOneTempl) {
		this.onlyOneTempl = _onlyOneTempl;
	}

	public void setTemplFlag(String flagstr) {
		this.templFlag = flagstr;
	}

	public void setHttpPath(String RootHttpPath) {
		httpPath = RootHttpPath;
	}

	public void setUserId_sess(int userid) {
		userIdSess = userid;
	}

	private String buildFuncTree(int iID) {
		String sql = "select id,name,node from " + tab.get("sysinfo", "runadmin") + " where superior_id='" + iID + "'";
		String result = "";
		String[][] rows = queryRowAndCol(sql);
		String sName = "";
		String sURL = "";
		int iSubID = 0;
		for (int i = 0; i < rows.length; i++) {
			iSubID = IncString.formatInt(rows[i][0]);
			sName = rows[i][1];
			sURL = rows[i][2];
			if (hasChildren(iSubID)) {
				result += "<List Name='" + sName + "' ID='" + iID + "' URL='" + sURL + "'>";
				result += buildFuncTree(iSubID);
				result += "</List>";
			} else {
				result += "<func Name='" + sName + "' ID='" + iID + "' URL='" + sURL + "'/>";
			}
		}
		return result;
	}

	/**
	 * Matches on a substring of IsExpanded within service 2, so permit 2 matches "1,2" and also
	 * "12"; a missing item gives false.
	 */
	public boolean havePermit(String itemid, int permit) {
		String sql = "select name from " + tab.get("sysinfo", "runadmin") + " where service_id=2 and IsExpanded like '%"
				+ permit + "%' and id='" + quoteSql(itemid) + "'";

		return querySingleData(sql) != null ? true : false;
	}

	/**
	 * Items whose IsExpanded is "0" or contains no '2' are open to everyone; otherwise admins
	 * pass, and other users need the infoBrowser permit on the item.
	 */
	public boolean isCanBrowse(int userId, int Item_id) {

		String sql = "select name,IsExpanded from " + tab.get("sysinfo", "runadmin") + " where id='" + Item_id + "'";
		String info[] = queryLine(sql);
		String expanded = IncString.formatNull(info[1]);
		if (expanded.equals("0") || expanded.indexOf("2") == -1) {
			return true;
		}
		if (isAdmin(userId)) {
			return true;
		}
		return subReadData.queryInfoPermit(ItemVar.infoBrowser, Item_id, userId);

	}

	/**
	 * A user whose dept_id is "-1" counts as admin; passing -1 checks the session user instead.
	 */
	private boolean isAdmin(int userId) {
		if (IncString.formatNull(
				querySingleData("select dept_id from " + tab.get("UserInfo", "RunAdmin") + " where id=" + (userId == -1 ? userIdSess : userId))).equals(
						"-1"))
			return true;
		return false;
	}

	private boolean checkPermit(int userId, String sysName) {
		boolean exec = false;
		if (this.userIdSess != -1)
			exec = subReadData.queryOneItemPermit(ItemVar.infoServiceCn, sysName, ItemVar.infoBrowser, userId);
		return exec;
	}

	private String buildServiceTree(int iSerID) {
		// Reads only top-level items (superior_id '0') of the service, ordered by orgId so rows of
		// the same org arrive together.
		String sql = "select id,name,node,IsExpanded,orgId from " + tab.get("sysinfo", "runadmin")
				+ " where service_id=" + iSerID + " and superior_id='0' order by orgId";
		StringBuffer result = new StringBuffer();
		int iID = 0;
		String sName = "";
		String sURL = "";
		String[][] rows = queryRowAndCol(sql);
		MyHash cache = new MyHash();
		String[][] orgArry = null;
		for (int i = 0; i < rows.length; i++) {
			iID = IncString.formatInt(rows[i][0]);
			String IsExpanded = IncString.formatNull(rows[i][3]);
			int dborgId = IncString.formatInt(rows[i][4]);
			StringBuffer tempresult = new StringBuffer();
			// Leaves are permission-filtered here; branches go through buildChildTree and are
			// omitted entirely when every descendant was filtered out.
			if (!hasChildren(iID)) {
				if (IsExpanded.indexOf("2") != -1) {
					boolean exec = false;
					exec = isCanBrowse(this.userIdSess, iID);
					if (!exec)
						continue;
				}
				tempresult.append("<func Name='" + rows[i][1] + "' ID='" + iID + "' URL='" + rows[i][2] + "'/>");
			} else {
				String tempstr = buildChildTree(iID + "");
				if (tempstr.length() > 0) {
					tempresult.append("<funcList Name='" + rows[i][1] + "' id='" + rows[i][0] + "'>");
					tempresult.append(tempstr);
					tempresult.append("</funcList>");
				}
			}
			// For service 2, items with an orgId other than 1 are grouped under an org node
			// instead of going straight into the result; all other rows are appended in query
			// order.
			if (iSerID == 2 && dborgId != 1) {
				// Each new fragment is inserted before the cached text, so within one org later
				// rows appear first: rows A then B for org 3 come out as B, A.
				cache.set(dborgId + ".xml", tempresult.insert(0, cache.get(dborgId + ".xml")).toString());
				// The ".flag" key marks an org already seen, so its name is looked up and its row
				// added to orgArry once, keeping first-seen order.
				if (cache.get(dborgId + ".flag", 0) == 0) {
					String _sysorgName = SqlSet.MyDept(dborgId, this);
					orgArry = IncString.copyArray(orgArry, new String[][] { { dborgId + "", _sysorgName } });
					cache.set(dborgId + ".flag", "1");
				}
			} else {
				result.append(tempresult);
			}
		}
		int orgArrylen = orgArry == null ? 0 : orgArry.length;
		// Each grouped org becomes a funcList with id "org_<orgId>" after all ungrouped items;
		// with no grouped rows orgArry stays null and nothing is added.
		for (int i = 0; i < orgArrylen; i++) {
			String orgid = orgArry[i][0];
			String orgname = orgArry[i][1];
			String orgxml = cache.get(orgid + ".xml");
			result.append("<funcList Name='" + orgname + "' id='org_" + orgid + "'>");

			result.append(orgxml);
			result.append("</funcList>");
		}
		return result.toString();
	}

	private String buildChildTree(String id) {
		// Recursive descent under one parent, applying the same leaf filter as buildServiceTree;
		// it returns an empty string when nothing below survives.
		String sql = "select id,name,node,IsExpanded from " + tab.get("sysinfo", "runadmin") + " where superior_id='"
				+ id + "'";
		String result = "";
		int iID = 0;
		String sName = "";
		String sURL = "";
		String[][] rows = queryRowAndCol(sql);
		for (int i = 0; i < rows.length; i++) {
			iID = IncString.formatInt(rows[i][0]);
			String IsExpanded = IncString.formatNull(rows[i][3]);
			if (!hasChildren(iID)) {
				if (IsExpanded.indexOf("2") != -1) {
					boolean exec = false;
					exec = isCanBrowse(this.userIdSess, iID);
					if (!exec)
						continue;
				}
				result += "<func Name='" + rows[i][1] + "' ID='" + iID + "' URL='" + rows[i][2] + "'/>";
			} else {
				String tempstr = buildChildTree(iID + "");
				if (tempstr.length() > 0) {

					result += "<funcList Name='" + rows[i][1] + "' id='" + rows[i][0] + "'>";

					result += tempstr;

					result += "</funcList>";
				}
			}
		}
		return result;
	}

	/**
	 * 判断指定的节点是否还有子节点
	 * 
	 * @param iID
	 * @return
	 */
	private boolean hasChildren(int iID) {
		// One query per node, so building a tree costs a query for every item visited plus one per
		// parent.
		String sql = "select * from " + tab.get("sysinfo", "runadmin") + " where superior_id=" + iID;
		boolean result = false;
		String cc = querySingleData("id", sql);
		if (cc != null) {
			result = true;
		}
		return result;
	}

	/**
	 * 得到信息发布树的xml文件
	 * 
	 * @return String
	 */
	public String getInfoTree() {
		StringBuffer funcTree = new StringBuffer("<?xml version='1.0'?>");
		// The root element is named after the service 2 entry in FunctionInfo and carries its id.
		String sql = "select name from " + tab.get("FunctionInfo", "runadmin") + " where service_id='2'";
		String sServiceName = querySingleData("name", sql);
		int iServiceID = 2;
		funcTree.append("<root Name='" + sServiceName + "' id='" + iServiceID + "'>");
		funcTree.append(buildServiceTree(iServiceID));
		return funcTree.append("</root>").toString();
	}

	/**
	 * 得到功能树的xml文件
	 * 
	 * @return String
	 */
	public String getFuncTree(int userid) {
		// The output has up to three sections: the service 2 tree, the user's uploaded images plus
		// those shared as 'all' (only when any exist), and the service whose name contains
		// HomePageServiceCn.
		StringBuffer funcTree = new StringBuffer("<?xml version='1.0'?><root Name='信息发布'>");
		String sql = "select name from " + tab.get("FunctionInfo", "runadmin") + " where service_id='2'";
		String sServiceName = querySingleData("name", sql);
		int iServiceID = 2;
		funcTree.append("<funcList Name='" + sServiceName + "' id='" + iServiceID + "'>");
		funcTree.append(buildServiceTree(iServiceID));
		funcTree.append("</funcList>");
		// 添加上传的图片
		sql = "select cname,ename from " + tab.get("uploadImg", "runinfo") + " where userid='" + userid
				+ "' or userid='all'";
		String[][] rows = queryRowAndCol(sql);
		int len = rows.length;
		if (len != 0) {
			funcTree.append("<imgList Name='图片列表'>");
			for (int j = 0; j < len; j++) {
				funcTree.append("<img SRC='" + rows[j][1] + "'" + " Name='" + rows[j][0] + "'/>");
			}
			funcTree.append("</imgList>");
		}
		// Begin添加官网

		/**
		 * 读取主页服务名称
		 */
		sql = "select service_id,name from " + tab.get("FunctionInfo", "runadmin") + " where name like '%"
				+ ItemVar.HomePageServiceCn + "%'";
		// Only the first matching service is used; a parsed id of -1 skips the section.
		String[] temp = queryLine(sql);
		if (temp != null && temp.length > 0) {
			sServiceName = temp[1];
			iServiceID = IncString.formatInt(temp[0]);
			if (iServiceID != -1) {
				funcTree.append("<funcList Name='" + sServiceName + "' id='" + iServiceID + "'>");
				funcTree.append(buildServiceTree(iServiceID));
				funcTree.append("</funcList>");
			}

		}

		// End添加官网
		return funcTree.append("</root>").toString();
	}

	/**
	 * 得到部门树的xml文件
	 * 
	 * @return String
	 */
	public String getDeptTree(int userid) {
		String sql = "";
		// 获取根节点
		sql = "select name from " + tab.get("DeptInfo", "runadmin") + " where superior_id=-1";
		String rootname = querySingleData("name", sql);
		StringBuffer funcTree = new StringBuffer("<?xml version='1.0'?><root Name='" + rootname + "'>");
		funcTree.append("<funcList Name='" + rootname + "' id='-1'>");
		funcTree.append("</funcList>");
		return funcTree.append("</root>").toString();
	}

	public String getChildDept(int Dept_ID) {
		return "";
	}

	/**
	 * Returns the page's maxHeight then maxWidth, in the select's column order, for the page
	 * getXmlDataId resolves.
	 */
	public String[] getIframeWithAndHeight(int userid) {
		String Uid = String.valueOf(userid);

		String id = getXmlDataId(Uid);

		return getModelWidthAndHeight(id);
	}

	public String[] getModelWidthAndHeight(String pageid) {
		String sql = "select maxHeight,maxWidth from  " + tab.get("userpage", "runinfo") + " where id=" + IncString.formatInt(pageid);

		return queryLine(sql);
	}

	public String getXmlDataByTempleID(int TempleID) {

		// Returns null when no row has this id; otherwise the stored XML with its paths rewritten
		// against httpPath.
		String sXmlData = querySingleData("homepage_xml", "select homepage_xml from  "
				+ tab.get("userpage", "runinfo") + " where id=" + TempleID);
		if (sXmlData != null) {
			sXmlData = ImageAdmin.ConvertStrToPath(sXmlData, httpPath);
		}
		return sXmlData;
	}

	public String getXmlData(int userid) {

		String Uid = String.valueOf(userid);

		int id = IncString.formatInt(getXmlDataId(Uid));

		return getXmlDataByTempleID(id);
	}

	public String getXmlData(String userid) {

		// Resolves the id the same way as the int overload but puts it into the query without
		// numeric parsing.
		String id = getXmlDataId(userid);

		String sXmlData = querySingleData("homepage_xml", "select homepage_xml from  "
				+ tab.get("userpage", "runinfo") + " where id=" + id);
		if (sXmlData != null) {
			sXmlData = ImageAdmin.ConvertStrToPath(sXmlData, httpPath);

		}

		return sXmlData;
	}

	public String getXmlDataId(String userid) {

		// First choice: the user's own page marked defaultID=1 whose flag matches templFlag, or
		// has no flag when templFlag is unset.
		String sql = "select id from " + tab.get("userpage", "runinfo") + " where defaultID=1" + " and user_id='"
				+ quoteSql(userid) + "'"
				+ ((templFlag != null && !templFlag.equals("")) ? " and flag='" + quoteSql(templFlag) + "'" : " and(flag is null or flag='') ");

		String sResult = null;

		boolean bHasPrivateTemplate = false;

		sResult = this.querySingleData("id", sql);

		// 用户已有自己的默认模版
		if (sResult != null)
			bHasPrivateTemplate = true;

		// 如果没有设定当前默认为自身的工作台
		if (!bHasPrivateTemplate) {

			// Fallback among shared pages (user_id '-1'): with templFlag the flag must equal it;
			// without, the flag must list the user as ",id," or contain "all". Example: user 42
			// with shared rows 5 (",41,42,") and 9 ("all") gets 9, as the descending order puts
			// the highest id first.
			sql = "select  id from " + tab.get("userpage", "runinfo") + " where user_id='-1'" + " and "
					+ ((templFlag != null && !templFlag.equals("")) ? "flag='" + quoteSql(templFlag) + "'" : "(flag like '%,"
							+ quoteSql(userid) + ",%' or flag like '%all%')") + " order by id desc";

			sResult = querySingleData("id", sql);
		}

		// Null when neither the user nor any shared page qualifies.
		return sResult;
	}

	/**
	 * 判断数据库中是否有该用户的桌面数据
	 * 
	 * @param userid
	 * @return
	 */
	public boolean hasTheUser(String userid) {
		boolean bResult = false;
		// True when the user owns at least one page row.
		String sql = "select user_id from " + tab.get("userpage", "runinfo") + " where user_id='" + quoteSql(userid) + "'";
		if (querySingleData("user_id", sql) != null)
			bResult = true;
		return bResult;
	}

	public boolean isHavePage(int pageid, int userid) {
		boolean bResult = false;
		// True only when the page exists and belongs to this user.
		String sql = "select user_id from " + tab.get("userpage", "runinfo") + " where user_id='" + userid
				+ "' and id='" + pageid + "'";
		if (querySingleData("user_id", sql) != null)
			bResult = true;
		return bResult;
	}

	/**
	 * 清除该用户的默认标志
	 * 
	 * @param userid
	 */
	private void clearDefault(String userid) {
		// Clears the default mark on all of the user's pages, or only those sharing the current
		// templFlag when one is set.
		String sql = "update " + tab.get("userpage", "runinfo") + " set defaultID=0  where user_id='" + quoteSql(userid) + "'";
		templFlag = IncString.formatNull(templFlag);

		if (!templFlag.equals(""))
			sql += " and flag='" + quoteSql(templFlag) + "'";
		boolean bResult = false;

		if (!this.onlyOneTempl)
			ExecSql(sql);

	}

	/**
	 * 添加界面数据
	 * 
	 * @param userid
	 *        用户id
	 * @param sXmlData
	 *        数据xml
	 * @param pageName
	 *        项目名称
	 * @param isDefault
	 *        是否设置为默认
	 */
	public void addXmlData(String userid, String sXmlData, String pageName, boolean isDefault) {

		String sql = "";
		int iDefault = 0;
		// Users in dept -1 store pages under user_id -1, which makes them shared pages for the
		// lookups above.
		userid = isPublicUser(userid) ? "-1" : userid;
		if (isDefault) {
			iDefault = 1;
			clearDefault(userid);
		}
		// 设置插入后id的值。
		int t_id = -1;
		String tabname = tab.get("userpage", "runInfo");
		templFlag = IncString.formatNull(templFlag);

		// The insert writes a placeholder for homepage_xml and the real XML follows through
		// UpdateClob, which needs the new row's id; type 2 lets the database assign the id and
		// reads it back, type 1 reserves it first via TableIndex.
		if (ConfigInfo.currentDBType == 2) {
			// 先将xml置空，然再写入到数据库中。
			sql = "insert into "

			+ tabname

			+ " (user_id,homepage_xml,homepage_name,"

			+ "maxHeight,maxWidth,defaultID,flag) values('" + quoteSql(userid) + "','<root/>','" + quoteSql(pageName) + "','" + getMaxHeight(sXmlData)

			+ "','" + getMaxWidth(sXmlData) + "','" + iDefault + "','" + quoteSql(templFlag) + "')";
			ExecSql(sql);

			// Assumes the freshly inserted row holds the largest id among this user's pages.
			t_id = IncString.formatInt(querySingleData("select max(id) from " + tabname + " where user_id='" + quoteSql(userid) + "'"));
		} else if (ConfigInfo.currentDBType == 1) {

			TableIndex in = new TableIndex(pool);
			t_id = in.getOkMaxID("userpage", "runinfo", "id");
			sql = "insert into "

					+ tabname

					+ " (id,user_id,homepage_xml,homepage_name,"

					+ "maxHeight,maxWidth,defaultID,flag) values('" + t_id + "','" + quoteSql(userid) + "','"
					+ " " + "','" + quoteSql(pageName)
					+ "','" + getMaxHeight(sXmlData)

					+ "','" + getMaxWidth(sXmlData) + "','" + iDefault + "','" + quoteSql(templFlag) + "')";
			ExecSql(sql);
		}
		// Writes the full XML into the row just inserted, keyed by t_id.
		UpdateClob("where id=" + t_id, tab.get("userpage", "runInfo"), "homepage_xml", sXmlData);

	}

	/**
	 * 更改界面数据
	 * 
	 * @param userid
	 *        用户id
	 * @param sXmlData
	 *        数据xml
	 * @param pageName
	 *        项目名称
	 * @param isDefault
	 *        是否设置为默认
	 */
	public void updateXmlData(String userid, String sXmlData, String pageName, boolean isDefault, String pageID) {
		String sql = "";
		int iDefault = 0;
		userid = isPublicUser(userid) ? "-1" : userid;
		if (isDefault) {
			iDefault = 1;
			clearDefault(userid);
		}
		// Rewrites owner, name, size and default mark; the flag column is left as it was.
		sql = "update " + tab.get("userpage", "runinfo") + " set " + "user_id='" + quoteSql(userid) + "',homepage_name='" + quoteSql(pageName)

		+ "',maxHeight='" + getMaxHeight(sXmlData) + "',maxWidth='" + getMaxWidth(sXmlData) + "',defaultID='" + iDefault + "' "

				+ "where id='" + quoteSql(pageID) + "'";

		ExecSql(sql);

		// The XML is written in a separate step, keyed by the page id parsed as an int.
		UpdateClob("where id=" + IncString.formatInt(pageID), tab.get("userpage", "runInfo"), "homepage_xml", sXmlData);
	}

	private int getMaxWidth(String sXmlData) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// With this feature set, a document containing a DOCTYPE fails to parse and the method
			// returns 0.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

			DocumentBuilder db = dbf.newDocumentBuilder();

			doc = db.parse(new ByteArrayInputStream(sXmlData.getBytes("utf-8")));
		} catch (ParserConfigurationException e) {
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		} catch (SAXException e) {
		}
		if (doc == null)
			return 0;
		Element root = doc.getDocumentElement();
		NodeList list = root.getChildNodes();

		Element el;
		int iMaxWidth = 0;
		// Only direct child elements of the root count. Example: children at left=10 width=200 and
		// left=300 width=150 give max(210, 450) = 450; missing attributes read as 0.
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			el = (Element) list.item(i);
			int iLeft = toInt(el.getAttribute("left"));
			int iWidth = toInt(el.getAttribute("width"));
			iMaxWidth = (iMaxWidth < iLeft + iWidth) ? (iLeft + iWidth) : iMaxWidth;
		}
		return iMaxWidth;
	}

	private int getMaxHeight(String sXmlData) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

			DocumentBuilder db = dbf.newDocumentBuilder();

			doc = db.parse(new ByteArrayInputStream(sXmlData.getBytes("utf-8")));
		} catch (ParserConfigurationException e) {
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		} catch (SAXException e) {
		}
		if (doc == null)
			return 0;
		Element root = doc.getDocumentElement();
		NodeList list = root.getChildNodes();

		Element el;
		int iMaxHeight = 0;
		// Same scan as getMaxWidth using top+height: top=0 height=100 and top=120 height=80 give
		// 200.
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			el = (Element) list.item(i);
			int iTop = toInt(el.getAttribute("top"));
			int iHeight = toInt(el.getAttribute("height"));
			iMaxHeight = (iMaxHeight < iTop + iHeight) ? (iTop + iHeight) : iMaxHeight;
		}
		return iMaxHeight;
	}

	private boolean isPublicUser(String userID) {
		// Same dept_id -1 rule as isAdmin, but taking a string id and not substituting the session
		// user.
		String sql = "select * from " + tab.get("UserInfo", "runadmin") + " where id='" + quoteSql(userID) + "' and dept_id='-1'";
		boolean result = false;
		String cc = querySingleData("name", sql);
		if (cc != null) {
			result = true;
		}
		return result;
	}

	/**
	 * 用Integer类将字符串解析为int型的数字
	 * 
	 * @param str
	 * @return
	 */
	private static int toInt(String str) {
		// DOM getAttribute returns "" for an absent attribute, which fails parsing and yields 0,
		// as does any non-numeric text.
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String quoteSql(String str) {
		// Doubles each single quote so the value can sit inside a '...' SQL literal; null stays
		// null.
		return str == null ? null : str.replace("'", "''");
	}

	/**
	 * 获取模版列表
	 * 
	 * @param userID
	 *        用户id
	 * @return String 模版的id，名称集（二维）
	 */
	public String[][] getTemplateList(String userID) {

		userID = isPublicUser(userID) ? "-1" : userID;

		// Combines the user's own pages, shared pages flagged "all" or listing the user as ",id,",
		// and pages owned by any group whose user_list contains the user; the XML column (index 3)
		// is then rewritten against httpPath.
		String sql = "select id,user_id,homepage_name,homepage_xml,defaultID,flag from "
				+ tab.get("userpage", "runinfo") + " " + " where user_id='" + quoteSql(userID) + "'"
				+ " or (user_id='-1' and flag like '%all%')" + " or (user_id='-1' and flag like '%," + quoteSql(userID) + ",%')"
				+ " or (user_id in(select group_id from " + tab.get("GROUPUSERLIST", "RunAdmin")
				+ " where user_list like '%," + quoteSql(userID) + ",%'))" + " order by user_id,homepage_name";

		String[][] sResult = queryRowAndCol(sql);

		if (sResult == null)
			return new String[0][0];

		for (int j = 0; j < sResult.length; j++) {
			sResult[j][3] = ImageAdmin.ConvertStrToPath(sResult[j][3], httpPath);
		}

		return sResult;

	}

	public String delTemple(String parmStr) {
		// The first comma-separated part of parmStr is the page id.
		String[] arr = Md5.splitOnly(parmStr, ",");
		int id = IncString.formatInt(arr[0]);
		String sql = "select user_id from " + tab.get("userpage", "runinfo") + " where id=" + id;

		int ownID = IncString.formatNull(querySingleData(sql), 0);

		// Pages owned by -1 are shared and never deleted here; others are deleted only when the
		// session user owns the page or belongs to dept -1.
		if (ownID != -1) {
			if (ownID == this.userIdSess || isPublicUser(String.valueOf(userIdSess))) {
				sql = "delete from " + tab.get("userpage", "runinfo") + " where id=" + id;
				ExecSql(sql);
				return "模版删除成功！";
			} else {
				return "这是公用模版，不能删除！！ ";
			}
		} else {
			return "这是公用模版，不能删除！！ ";
		}

	}

	public int getAdminID(String ParmID, int UserId_sess) {
		int getAdminID = UserId_sess;
		ParmID = IncString.formatNull(ParmID).trim();
		// Admins may name any id of 1000000 or more directly. Otherwise a non-empty ParmID counts
		// only if it is a node in the deptHome service on which the user holds the modify permit;
		// in every other case the session user's id is returned, e.g. ParmID "" gives UserId_sess.
		if (IncString.formatInt(ParmID) >= 1000000 && isAdmin(UserId_sess))
			return IncString.formatInt(ParmID);
		if (!ParmID.equals("")) {
			SubReadDataOP op = new SubReadDataOP(super.pool);
			int Service_ID = op.queryFunctionServiceID(ItemVar.deptHomeCn);
			String sql = "select name from " + tab.get("sysinfo", "runadmin") + " where Service_ID=" + Service_ID
					+ " and node='" + quoteSql(ParmID) + "'";
			String itemName = querySingleData(sql);
			if (itemName != null) {
				if (op.queryOneItemPermit(ItemVar.deptHomeCn, itemName, ItemVar.deptHomePermitModi, UserId_sess)) {
					getAdminID = IncString.formatInt(ParmID);
				}
			}
		}

		return getAdminID;
	}

	public String[][] getAllManagerPage(int UserId_sess) {
		SubReadDataOP op = new SubReadDataOP(super.pool);
		int Service_ID = op.queryFunctionServiceID(ItemVar.deptHomeCn);
		String sql = "select node,name from " + tab.get("sysinfo", "runadmin") + " where Service_ID=" + Service_ID;
		String itemNamearry[][] = queryRowAndCol(sql);
		// Keyed by node, so duplicate nodes keep the last name seen, and the returned order
		// follows the Properties key set rather than the query order.
		Properties pro = new Properties();
		for (int i = 0; i < itemNamearry.length; i++) {
			String itemId = itemNamearry[i][0];
			String itemName = itemNamearry[i][1];
			if (op.queryOneItemPermit(ItemVar.deptHomeCn, itemName, ItemVar.deptHomePermitModi, UserId_sess)) {
				pro.setProperty(itemId, itemName);
			}

		}
		Object keys[] = pro.keySet().toArray();
		if (keys == null)
			return new String[0][0];
		int keylen = keys.length;
		if (keylen == 0)
			return new String[0][0];
		String arry[][] = new String[keylen][2];
		for (int i = 0; i < keylen; i++) {
			String itemId = (String) keys[i];
			String itemName = pro.getProperty(itemId, "==未知主页==");
			arry[i][0] = itemId;
			arry[i][1] = itemName;
		}
		return arry;
	}

	public String[][] getPrivateTemplateList(String userID) {

		userID = isPublicUser(userID) ? "-1" : userID;

		// Only the user's own pages (or the shared -1 pages for dept -1 users), ordered by name.
		String sql = "select id,user_id,homepage_name,homepage_xml,defaultID,flag from "
				+ tab.get("userpage", "runinfo") + " " + " where user_id='" + quoteSql(userID) + "' order by homepage_name";

		String[][] sResult = queryRowAndCol(sql);

		if (sResult == null)
			return new String[0][0];

		for (int j = 0; j < sResult.length; j++) {
			sResult[j][3] = ImageAdmin.ConvertStrToPath(sResult[j][3], httpPath);
		}

		return sResult;

	}

	public MsgParmBean getPicNews(String RootHttpPath, int UserId_sess) {
		String rows[][] = null;
		MsgParmBean mb = new MsgParmBean();
		String sql_img = "";
		// 取出图片新闻一条。
		String ispicsql = "where(" + Constants.substr + "(by1,1,4)='http' or " + Constants.substr + "(by1,1,1)='/' or "
				+ Constants.substr + "(by1,1,2)='--')" + " and (publishdate >'' or publishdate is not null)"
				+ " and (by3 is null or by3='' or by3>'" + Md5.date("yyyy-MM-dd") + "')";
		rows = new InfoAdmin(super.pool).getAllInfoArry(1, 1, ispicsql, "order by publishdate Desc", "id,title,by1",
				UserId_sess);

		try {
			String InfoId = rows[0][3] + "-" + IncString.formatNull(rows[0][0]);
			String TitleName = IncString.formatNull(rows[0][1]);
			// Titles cut by Str.substring to 28 get "..." appended only when something was
			// removed.
			String formatTitleName = Str.substring(TitleName, 28);
			if (formatTitleName.length() != TitleName.length())
				formatTitleName += "...";
			String TitleImg = ImageAdmin.ConvertStrToPath(IncString.formatNull(rows[0][2]), RootHttpPath);
			mb.set("InfoId", InfoId);
			mb.set("TitleImg", TitleImg);
			mb.set("TitleName", TitleName);
			mb.set("formatTitleName", formatTitleName);
			// realPath is by1 with the root-path placeholder stripped, unlike TitleImg, which is
			// expanded against RootHttpPath.
			mb.set("realPath", IncString.str_Replace(IncString.formatNull(rows[0][2]), "--OASystemRootHttpPath--", ""));
		} catch (Exception ex) {
		}

		return mb;
	}

	public int getGroupViewTempl(int userid) {

		// Finds default pages owned by the user or by the user's groups; the lowest owner id comes
		// first, and 0 is returned when none match.
		String sql = "select user_id  from " + tab.get("userpage", "RunInfo") + "" + " where defaultID=1" + " and "
				+ " (" +
				" user_id=" + userid + "" + " or" +
				" user_id in(select group_id from " + tab.get("GROUPUSERLIST", "RunAdmin") + " where user_list like '%," + userid + ",%')" +
				" ) "
				+ " order by user_id";
		return IncString.formatNull(querySingleData(sql), 0);
	}

	public static void main(String args[]) {
		dbBean sf = new dbBean(ConnectionPool.getPool());
		sf.getPicNews("/Ora/", 10002);
	}

}
