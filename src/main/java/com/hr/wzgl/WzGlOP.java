/*
 * Serves the request, stock and record screens of several per-system tables, whose names are a
 * system name plus a suffix such as _sgsqlist, _kc, _sgsq, _wxjl or _czjl, and runs every query
 * through the shared HrDB field. Category queries walk the wztypeinfo tree by parentid, often by
 * recursion, and supplier lookups filter wzgysinfo and gyswzinfo by the category ids found. The
 * list methods read and write request lines and move quantities between list rows and _kc.wpcount.
 * exec is the workflow save hook: it picks a handler by the suffix of the workflow's wfename
 * variable. The static column arrays feed createTabs, which builds any missing table.
 */
package com.hr.wzgl;

import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.dataAdmin.TableFields;
import com.hr.oa.SaveFormData;
import com.hr.oa.SqlSet;
import com.hr.oa.expand.WFormSaveData;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.HRHttpReq;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyTransaction;
import com.hr.util.TableIndex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Extends WFormSaveData so that exec can be called as the form-save step of a workflow; the
 * remaining public methods are called directly with a pool-backed instance.
 */
public class WzGlOP extends WFormSaveData {

	/**
	 * The single connection wrapper used by every instance method. It stays null after the
	 * no-argument constructor until exec assigns it, so other methods need the pool constructor or
	 * a prior exec call.
	 */
	private HrDB db = null;

	/**
	 * Leaves db unset; exec creates it from the pool it receives.
	 */
	public WzGlOP() {
	}

	/**
	 * Returns the first row of getRolesInfo. When no role matches, getRolesInfo returns null and
	 * indexing it throws; the catch turns that, and any query failure, into a null result.
	 */
	public String[] getRoleInfo(int userId) {
		try {
			return getRolesInfo(userId)[0];
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Reads a fixed set of category rows by codestr, then finds the system names granted to the
	 * user for the '处理' action under the service named '物资管理系统'. Each granted name that equals a
	 * category name appends that category row (id, name, codestr), so duplicate grant rows give
	 * duplicate entries. A grant of the '超级管理员' name returns one row with empty id and codestr at
	 * once. The result is null when nothing matches.
	 */
	public String[][] getRolesInfo(int userId) {
		String sql = "select id,name,codestr from wztypeinfo "
				+ "where codestr in('bgybsystem_all','bgybsystem_jsjhc','bgybsystem_bgyp','bgybsystem_syyp','shijisystem','hxsj','bzyp','bzwz') order by parentid";
		String typename[][] = db.queryRowAndCol(sql);
		String returnvalue[][] = null;
		int typelen = typename.length;
		// The list starts with a comma because it is appended after the literal first name inside
		// in(...): categories named A and B give ",'A','B'", so the filter reads
		// in('超级管理员','A','B').
		String typenames = "";
		for (int i = 0; i < typelen; i++) {
			typenames = typenames + ",'" + typename[i][1] + "'";
		}
		// The joins keep a sysinfo name only when grantinfo links this user id to that system item
		// with the class of the '处理' action on the same service.
		String permitsql = "select sys.syscname from FUNCTIONINFO s join("
				+ "select service_id,id as sysid,name as syscname from sysinfo where name in('超级管理员'"
				+ typenames + "))sys on sys.service_id=s.service_id"
				+ " join(select service_id,class_id from USERACTIONINFO"
				+ " where name='处理')c on c.service_id=s.service_id"
				+ " join(select id,item_id,class_id from grantinfo where id=" + userId + ") g"
				+ " on g.item_id=sys.sysid and g.class_id=c.class_id" + " where s.name='物资管理系统'";
		String[][] permitArry = db.queryRowAndCol(permitsql);
		int permitArryLen = permitArry.length;
		if (permitArryLen > 0) {
			for (int k = 0; k < permitArryLen; k++) {
				String sysname = permitArry[k][0];
				// The check runs inside the loop, so a super-admin grant discards any category
				// rows already collected and returns the single marker row.
				if (sysname.equals("超级管理员")) {
					return new String[][]{new String[]{"", "超级管理员", ""}};
				}
				for (int i = 0; i < typelen; i++) {
					if (sysname.equals(typename[i][1])) {
						returnvalue = IncString.copyArray(returnvalue, new String[][]{typename[i]});
					}
				}
			}
		}
		// Stays null when permitArry is empty or no granted name equals a category name.
		return returnvalue;
	}

	/**
	 * Binds db to the given pool; use this constructor for every method except exec.
	 */
	public WzGlOP(Object pool) {
		db = new HrDB(pool);
	}

	/**
	 * Returns a two-item list: index 0 holds category pairs, index 1 supplier item rows, and
	 * either may be null. An empty key means all suppliers, "node_X" means suppliers under the
	 * categories that getGysFlList finds from X, and "leaf_X" means the single supplier with id X.
	 */
	public List getGysWzList(String gystypeid) {
		String wheresql = null;
		List returnList = new ArrayList();
		String[][] gyswzlist = (String[][]) null;
		String[][] wztype = (String[][]) null;
		// Any other prefix, or a node_ key whose walk finds no categories, leaves wheresql null,
		// and both result slots stay null.
		if (gystypeid.equals("")) {
			wheresql = "";
		} else if (gystypeid.startsWith("node_")) {
			String gystypeids = null;
			// substring(5) strips the five-character "node_" prefix; type 1 makes getGysFlList
			// start from X itself.
			String[][] values = getGysFlList(1, gystypeid.substring(5));
			int len = values == null ? 0 : values.length;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					String _id = values[i][0];
					if (gystypeids == null) {
						gystypeids = "'" + _id + "'";
					} else {
						gystypeids = gystypeids + ",'" + _id + "'";
					}
				}
				// Suppliers hang off categories by wzgysinfo.parentid, so the category ids filter
				// that column.
				wheresql = " where parentid in(" + gystypeids + ")";
			}
		} else if (gystypeid.startsWith("leaf_")) {
			wheresql = " where id='" + gystypeid.substring(5) + "'";
		}
		// An empty where string still counts as a filter here; only null skips the queries.
		if (wheresql != null) {
			// Each item row is joined to its leaf category, whose parentid becomes wz.wztypeid,
			// and to the filtered suppliers; rows are ordered by that parent category and the
			// leaf's systemtype.
			String sql = "select gyswz.id,gyswz.wzid,wz.wztypeid,gyswz.wzname"
					+ ",gyswz.wzpinpai,gyswz.wzxh,gyswz.priceval,gyswz.jldw,gyswz.wzcd,gyswz.yhd,gyswz.gysid,gys.gysname"
					+ " from gyswzinfo gyswz"
					+ " join(select id,parentid as wztypeid,systemtype from wztypeinfo where isleaf=1)wz on wz.id=gyswz.wzid"
					+ " join(select id,gysname from wzgysinfo" + wheresql + ")gys on gys.id=gyswz.gysid"
					+ " order by wz.wztypeid,wz.systemtype";
			gyswzlist = db.queryRowAndCol(sql);
			int len = gyswzlist == null ? 0 : gyswzlist.length;
			if (len > 0) {
				String tsql = "";
				// Without a filter, tsql stays empty and the category query covers items from
				// every supplier.
				if (!wheresql.equals("")) {
					tsql = " where gysid in(select id from wzgysinfo" + wheresql + ")";
				}
				// Collects the distinct (systemtype, parent category) pairs of the leaf categories
				// that the selected suppliers' items use.
				sql = "select distinct wz.systemtype,wz.parentid from wztypeinfo wz"
						+ " join(select distinct wzid from gyswzinfo" + tsql + ")gyswz on gyswz.wzid=wz.id"
						+ " where wz.isleaf=1" + " order by wz.systemtype,wz.parentid";
				wztype = db.queryRowAndCol(sql);
				int wztypeLen = wztype == null ? 0 : wztype.length;
				if (wztypeLen > 0) {
					// Rewrites each pair in place: column 0 becomes the parent id and column 1 its
					// full path. A row {"S1","T5"} becomes {"T5","Root\\Sub\\Name5"} when T5 sits
					// two levels under a root.
					for (int i = 0; i < wztypeLen; i++) {
						String _id = wztype[i][1];
						wztype[i][0] = _id;
						wztype[i][1] = getWzTypeHierarchyInfo(_id);
					}
				}
			}
		}
		returnList.add(wztype);
		returnList.add(gyswzlist);
		return returnList;
	}

	/**
	 * Builds the backslash-joined name path from the root down to typeid by recursing on parentid
	 * until it reaches "-1". For id 3 named C, under 2 named B, under 1 named A whose parentid is
	 * -1, the result is "A\\B\\C". It returns null when typeid has no row and has no depth limit,
	 * so every parent chain must end at -1.
	 */
	public String getWzTypeHierarchyInfo(String typeid) {
		String fullname = null;
		String sql = "select parentid,name from wztypeinfo where id='" + typeid + "'";
		String[][] values = db.queryRowAndCol(sql);
		int len = values == null ? 0 : values.length;
		for (int i = 0; i < len; i++) {
			String _parentid = values[i][0];
			fullname = values[i][1];
			// A parent that cannot be found returns null, and the child's own name is kept without
			// a prefix.
			if (!_parentid.equals("-1")) {
				String parentname = getWzTypeHierarchyInfo(_parentid);
				if (parentname != null) {
					fullname = parentname + "\\" + fullname;
				}
			}
		}
		return fullname;
	}

	/**
	 * Walks down from gystypeid and returns the category rows that directly hold suppliers. Type 1
	 * matches the row whose id is gystypeid; any other type matches its children. A row with at
	 * least one supplier is kept and not descended further; a row without suppliers but with child
	 * categories is replaced by the recursive result for those children. Columns are id, name,
	 * codestr, isleaf, childleafcount, childnodecount, and the result is an empty array, not null,
	 * when nothing matches.
	 */
	public String[][] getGysFlList(int type, String gystypeid) {
		String[][] array = new String[0][0];
		// The two left joins count suppliers per category and child categories per category;
		// either count is empty when no row joins.
		String sql = "select wz.id,wz.name,wz.codestr,wz.isleaf,gys.childleafcount,fl.childnodecount"
				+ " from wztypeinfo wz"
				+ " left join(select parentid,count(id) as childleafcount from wzgysinfo group by parentid) gys on gys.parentid=wz.id"
				+ " left join(select parentid,count(id) as childnodecount from wztypeinfo group by parentid) fl on fl.parentid=wz.id"
				+ " where wz." + (type == 1 ? "id" : "parentid") + "='" + gystypeid + "'";
		String[][] values = db.queryRowAndCol(sql);
		int len = values == null ? 0 : values.length;
		for (int i = 0; i < len; i++) {
			String _id = values[i][0];
			String _name = values[i][1];
			String _codestr = values[i][2];
			int _isleaf = IncString.formatInt(values[i][3]);
			int _childcount = IncString.formatInt(values[i][4]);
			int childnodecount = IncString.formatInt(values[i][5]);
			if (_childcount > 0) {// 叶子节点
				array = IncString.copyArray(array, new String[][]{values[i]});
			} else {// 非叶子节点
				if (childnodecount > 0) {
					array = IncString.copyArray(array, getGysFlList(2, _id));
				}
			}
		}
		return array;
	}

	/**
	 * Reads column metadata for tabname from the configured database and fills a MyHash. Each
	 * lowercased column name maps to "1", name + ".type" maps to its type, and "fields" holds all
	 * names comma-joined in table order. Callers test a column's presence with get(name, 0) == 1
	 * and use "fields" to build select and insert lists.
	 */
	public MyHash getTableFields(String tabname) {
		MyHash hash = new MyHash();
		try {
			String gyswzinfofields = null;
			TableFields fieldop = new TableFields(db.getCurPool());
			String[][] gyswzinfoFields = fieldop.getFieldArr(tabname,
					ConfigInfo.databaseName);
			int gyswzinfoFieldsLen = gyswzinfoFields == null ? 0
					: gyswzinfoFields.length;
			if (gyswzinfoFieldsLen > 0) {
				for (int i = 0; i < gyswzinfoFieldsLen; i++) {
					String colname = gyswzinfoFields[i][0].toLowerCase();
					String coltype = gyswzinfoFields[i][1];
					if (gyswzinfofields == null) {
						gyswzinfofields = colname;
					} else {
						gyswzinfofields = gyswzinfofields + "," + colname;
					}

					// These keys share the hash with "fields", so a column literally named
					// "fields" would be overwritten by the list.
					hash.set(colname + ".type", coltype);
					hash.set(colname, "1");

				}
			}
			// Set to null when the table reports no columns.
			hash.set("fields", gyswzinfofields);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return hash;
	}

	/**
	 * Paged variant that returns a four-item list: supplier rows, one page of supplier items,
	 * {rowSum, pageSum}, and the column list used. Items 1 to 3 are null when no supplier is
	 * found. parms must supply wheresql (appended after the wzid filter), orderby, and kctab (a
	 * stock table to total per item); an empty value means the option is not used.
	 */
	public List getHaveWzGysList(String wztypid,
			int offset, int rows, MyHash parms) {
		List returnList = new ArrayList();
		String wztypeids = null;
		if (wztypid != null && !wztypid.equals("")) {
			// Expands the category into the non-leaf categories that directly contain leaf
			// categories; see getHaveLeafNode.
			String values[][] = getHaveLeafNode(1, wztypid);
			int len = values == null ? 0 : values.length;
			for (int i = 0; i < len; i++) {
				String _id = values[i][0];
				if (wztypeids == null) {
					wztypeids = "'" + _id + "'";
				} else {
					wztypeids = wztypeids + ",'" + _id + "'";
				}
			}
		}
		// When the expansion is empty, the category id is compared as is; a null wztypid produces
		// the text 'null' inside the filter.
		String sql = "select gys.id,gys.gysname,gys.address,gys.lxr,gys.telnumber from wzgysinfo gys"
				+ " where gys.parentid"
				+ (wztypeids == null ? ("='" + wztypid + "'") : (" in("
						+ wztypeids + ")"));
		String gyslist[][] = db.queryRowAndCol(sql);
		int gyslen = gyslist == null ? 0 : gyslist.length;
		// If no supplier hangs directly under those categories, suppliers are found instead
		// through the items they supply.
		if (gyslen == 0) {
			// sql first holds only the where clause for the inner distinct-gysid query and is then
			// wrapped in the full select.
			sql = " where wzid in("
					+ (wztypeids == null ? ("'" + wztypid + "'")
							: ("select id from wztypeinfo where parentid in("
									+ wztypeids + ")")) + ")";
			sql = "select gys.id,gys.gysname,gys.address,gys.lxr,gys.telnumber from wzgysinfo gys"
					+ " join(select distinct gysid from gyswzinfo"
					+ sql
					+ ") gyswz on gyswz.gysid=gys.id";
			gyslist = db.queryRowAndCol(sql);
			gyslen = gyslist == null ? 0 : gyslist.length;
		}
		String[][] gyswxlist = (String[][]) null;
		int pageinfo[] = null;
		String gyswzinfofields = null;
		// The item page is fetched only when some supplier was found.
		if (gyslen > 0) {
			MyHash fieldshash = getTableFields("gyswzinfo");
			gyswzinfofields = fieldshash.get("fields");
			// Item rows are matched by wzid against the same category ids, or against wztypid
			// itself when there was no expansion.
			String wheresql = " where wzid"
					+ (wztypeids == null ? ("='" + wztypid + "'")
							: (" in(" + wztypeids + ")"));
			String orderby = "";
			String parmwheresql = parms.get("wheresql");
			if (!parmwheresql.equals("")) {
				wheresql = wheresql + " " + parmwheresql;
			}
			String parmorderby = parms.get("orderby");
			if (!parmorderby.equals("")) {
				orderby = parmorderby;
			}

			// With a stock table, a left join adds each item's summed wpcount as kcls; without one
			// a constant '0' is selected, so the column count is the same either way.
			String kctab = parms.get("kctab");
			if (!kctab.equals("")) {
				// The join is placed in front of the where text, so the paged query must put
				// wheresql right after the table alias "gyswzinfo gyswz".
				gyswzinfofields += ",kc.kcls";
				wheresql = " left join(select gyswzid,sum(wpcount) as kcls from " + kctab + " group by gyswzid) kc on kc.gyswzid=gyswz.id"
						+ wheresql;
			} else {
				gyswzinfofields += ",'0'";
			}
			// Paged overload: rows per page, offset, the select list, the key column "id", the
			// aliased table, the where text and the order text.
			gyswxlist = db.queryRowAndCol(rows, offset, gyswzinfofields, "id",
					"gyswzinfo gyswz", wheresql, orderby);
			// The totals are read right after the paged call so that they describe it.
			pageinfo = new int[]{db.getRowSum(), db.getPageSum()};
		}
		returnList.add(gyslist);
		returnList.add(gyswxlist);
		returnList.add(pageinfo);
		returnList.add(gyswzinfofields);
		return returnList;
	}

	/**
	 * Unpaged variant returning supplier rows and all their items as a two-item list; the items
	 * slot is null when no supplier is found. An empty or null category selects every supplier
	 * that has items.
	 */
	public List getHaveWzGysList(String wztypid) {
		List returnList = new ArrayList();
		String wztypeids = null;
		String wheresql = null;
		// With an expansion, items are matched to leaf categories under the found nodes; without
		// one, wzid must equal wztypid.
		if (wztypid != null && !wztypid.equals("")) {
			String values[][] = getHaveLeafNode(1, wztypid);
			int len = values == null ? 0 : values.length;
			for (int i = 0; i < len; i++) {
				String _id = values[i][0];
				if (wztypeids == null) {
					wztypeids = "'" + _id + "'";
				} else {
					wztypeids = wztypeids + ",'" + _id + "'";
				}
			}
			// Unlike the paged variant, the subquery here turns the node ids into their child
			// category ids.
			wheresql = " where wzid in("
					+ (wztypeids == null ? ("'" + wztypid + "'")
							: ("select id from wztypeinfo where parentid in("
									+ wztypeids + ")")) + ")";
		} else {
			wheresql = "";
		}
		// Suppliers come only through their items here; the direct wzgysinfo.parentid path of the
		// paged variant is not used.
		String sql = "select gys.id,gys.gysname,gys.address,gys.lxr,gys.telnumber from wzgysinfo gys"
				+ " join(select distinct gysid from gyswzinfo"
				+ wheresql
				+ ") gyswz on gyswz.gysid=gys.id";
		String gyslist[][] = db.queryRowAndCol(sql);
		int gyslen = gyslist == null ? 0 : gyslist.length;
		String gyswxlist[][] = (String[][]) null;
		if (gyslen > 0) {
			// Ordered by gysid then wzid so callers can group items per supplier in one pass.
			sql = "select gysid,id,wzid,wzname,wzpinpai,wzxh,priceval,jldw,wzcd,yhd from gyswzinfo "
					+ wheresql + " order by gysid,wzid";
			gyswxlist = db.queryRowAndCol(sql);
		}
		returnList.add(gyslist);
		returnList.add(gyswxlist);
		return returnList;
	}

	/**
	 * Like getGysFlList but over the category tree alone: only non-leaf rows are considered, a row
	 * with at least one leaf child is kept, and a row without leaf children but with non-leaf
	 * children is replaced by the recursive result for them. If A has only a non-leaf child B and
	 * B has leaf children, getHaveLeafNode(1, A) returns [B's row].
	 */
	public String[][] getHaveLeafNode(int type, String wztypeId) {
		String[][] array = new String[0][0];
		// The two left joins count leaf (isleaf=1) and non-leaf (isleaf=0) children per category.
		String sql = "select wz.id,wz.name,wz.codestr,wz.isleaf,"
				+ "wb.childleafcount,wb2.childnodecount from wztypeinfo wz"
				+ " left join(select parentid,count(id) as childleafcount from wztypeinfo where isleaf=1 group by parentid) wb on wb.parentid=wz.id"
				+ " left join(select parentid,count(id) as childnodecount from wztypeinfo where isleaf=0 group by parentid) wb2 on wb2.parentid=wz.id"
				+ " where wz." + (type == 1 ? "id" : "parentid") + "='" + wztypeId + "' and wz.isleaf=0";
		String[][] values = db.queryRowAndCol(sql);
		int len = values == null ? 0 : values.length;
		for (int i = 0; i < len; i++) {
			String _id = values[i][0];
			String _name = values[i][1];
			String _codestr = values[i][2];
			int _isleaf = IncString.formatInt(values[i][3]);
			int _childcount = IncString.formatInt(values[i][4]);
			int childnodecount = IncString.formatInt(values[i][5]);
			if (_childcount > 0) {// 叶子节点
				array = IncString.copyArray(array, new String[][]{values[i]});
			} else {// 非叶子节点
				if (childnodecount > 0) {
					array = IncString.copyArray(array, getHaveLeafNode(2, _id));
				}
			}
		}
		return array;
	}

	/**
	 * Takes the system name from the global_systemname request parameter, or else from the text
	 * before the first "_" of the workflow's wfename, so "bzyp_sgsq" gives "bzyp".
	 */
	public String getSystemName(HttpServletRequest request, int wfid) {
		String global_systemname = Parm.getValueStr(request,
				"global_systemname", "");
		if (global_systemname.equals("")) {// 如果值为空则从工作流里取值
			String wfename = getSystemForWfId(wfid);
			// A wfename without an underscore makes indexOf return -1, and substring then throws;
			// a null wfename throws too.
			global_systemname = wfename.substring(0, wfename.indexOf("_"));
		}
		return global_systemname;
	}

	/**
	 * Reads the workflow variable wfename for the given workflow id; exec treats a null result as
	 * "no handler".
	 */
	public String getSystemForWfId(int wfid) {
		return db.querySingleData("SELECT varvalue FROM WFVars where varname='wfename' and workflowid='"
						+ wfid + "'");
	}

	/**
	 * Returns every leaf descendant of wztypeId as rows of id, name, codestr, isleaf. Type 1
	 * starts from the row itself, so a leaf id returns just its own row; other types start from
	 * its children.
	 */
	public String[][] getLeafNode(int type, String wztypeId) {
		String[][] array = new String[0][0];
		String sql = "select id,name,codestr,isleaf from wztypeinfo where "
				+ (type == 1 ? "id" : "parentid") + "='" + wztypeId + "'";
		String[][] values = db.queryRowAndCol(sql);
		int len = values == null ? 0 : values.length;
		for (int i = 0; i < len; i++) {
			String _id = values[i][0];
			String _name = values[i][1];
			String _codestr = values[i][2];
			int _isleaf = IncString.formatInt(values[i][3]);
			// Only isleaf equal to 0 recurses; any other value counts as a leaf.
			if (_isleaf == 0) {// 非叶子节点
				array = IncString.copyArray(array, getLeafNode(2, _id));
			} else {// 叶子节点
				array = IncString.copyArray(array, new String[][]{values[i]});
			}
		}
		return array;
	}

	/**
	 * Saves the posted request lines into systemname_sgsqlist. The request arrays are parallel by
	 * index and wzid's length drives the loop, so every other array except bzbh and ypbh must be
	 * at least that long. Lines carrying sqitemid update an existing row; the rest are inserted.
	 * Rows already stored for this list but not updated here are deleted, and their stock
	 * returned, unless the request has a notdel parameter.
	 */
	public void addsqwzList(String systemname, int gwid, int wfid,
			String localfilename, HttpServletRequest request) {
		// The table name is built from systemname, so systemname selects which system's list is
		// written.
		String sqwzlist = systemname + "_sgsqlist";
		String wzid[] = Parm.getValues(request, "wzid");
		String gyswzid[] = Parm.getValues(request, "gyswzid");
		String gysid[] = Parm.getValues(request, "gysid");
		String wzname[] = Parm.getValues(request, "wzname");
		String wzpb[] = Parm.getValues(request, "wzpb");
		String wzxh[] = Parm.getValues(request, "wzxh");
		String wzjg[] = Parm.getValues(request, "wzjg");
		String gysname[] = Parm.getValues(request, "gysname");
		String wzsl[] = Parm.getValues(request, "wzsl");
		String sqitemid[] = Parm.getValues(request, "sqitemid");
		String wzjldw[] = Parm.getValues(request, "wzjldw");// 计量单位

		String wzbzbh[] = Parm.getValues(request, "bzbh");// 标准编号
		String wzypbh[] = Parm.getValues(request, "ypbh");// 药品编号

		String selsql = "";
		// 查询数据库里原有的数据
		String gwnd = null;
		// A list with a workflow id is keyed by gwid and takes its year from GWLIST; before an id
		// exists, rows are keyed by md5str equal to the uploaded file name and take the current
		// year.
		if (gwid > 0) {
			selsql = "select id,kcwzid,wzsl from " + sqwzlist + " where gwid="
					+ gwid;
			SaveFormData sf = new SaveFormData(db.getCurPool());
			gwnd = sf.getGwYear("GWLIST", gwid);
		} else {// 还没有分配List 岗位ID 所以使用上传的文件名作为前缀
			selsql = "select id,kcwzid,wzsl from " + sqwzlist
					+ " where md5str='" + localfilename + "'";
			gwnd = Md5.date("yyyy");
		}

		// The snapshot is taken before any insert, so rows added in this call are never in dbitem
		// and never deleted by it.
		String[][] dbitem = db.queryRowAndCol(selsql);
		int dbitemlen = dbitem == null ? 0 : dbitem.length;

		int wzidLen = wzid.length;
		for (int i = 0; i < wzidLen; i++) {

			String reqsqid = sqitemid[i];

			String _wzid = wzid[i];
			String _gyswzid = gyswzid[i];
			String _gysid = gysid[i];

			String _wzname = wzname[i];
			String _wzpb = wzpb[i];
			String _wzxh = wzxh[i];
			// The price and quantity are parsed to numbers before being written; the quantity uses
			// formatNull with 1 as the fallback.
			double _wzpriceval = IncString.formatDouble(wzjg[i]);
			String _wzprice = String.valueOf(_wzpriceval);
			int _wzslval = IncString.formatNull(wzsl[i], 1);
			String _wzsl = String.valueOf(_wzslval);
			String _gysname = gysname[i];
			double _wzpricesumval = _wzpriceval * _wzslval;
			String _wzpricesum = String.valueOf("0");
			// tabindex stores the line's position in the posted list, starting at 0.
			String _tabindex = String.valueOf(i);
			String _gwid = String.valueOf(gwid);
			String _wfid = String.valueOf(wfid);
			String _gwnd = gwnd;
			String _md5str = localfilename;

			String _wzjldw = wzjldw[i];

			String _bzbh = null;
			// bzbh and ypbh are optional arrays; a missing array or a short one leaves the value
			// null, and the matching column update is skipped below.
			try {
				_bzbh = wzbzbh[i];// 标准编号
			} catch (Exception ex) {

			}
			String _ypbh = null;
			try {
				_ypbh = wzypbh[i];// 药品编号
			} catch (Exception ex) {

			}

			// The price and quantity go into the SQL text as the already parsed numbers; brand,
			// model and row id are bound.
			if (!reqsqid.equals("")) {// 进去了详细信息窗口，修改系统数据
				String updatesql = "update "
						+ sqwzlist
						+ " set wzpb=?,wzxh=?,wzprice="
						+ _wzprice
						+ ",wzsl="
						+ _wzsl
						+ " where id=?";
				db.ExecSql(updatesql, new String[]{_wzpb, _wzxh, reqsqid});
				// Blanks the id and kcwzid of the matching stored row so removeSgsqItems skips it;
				// a posted id with no stored match is only updated.
				for (int k = 0; k < dbitemlen; k++) {
					String dbsqid = dbitem[k][0];
					String dbsqkcwzid = dbitem[k][1];
					if (dbsqid != null && dbsqid.equals(reqsqid)) {
						dbitem[k][0] = null;
						dbitem[k][1] = null;
						break;
					}
				}
			} else {// 没有进详细信息窗口，插入到数据库
				// Seventeen columns are bound by position in the same order as the values array
				// below.
				String insertsql = "insert into "
						+ sqwzlist
						+ "("
						+ "id,wzid,gyswzid,gysid,wzname,wzpb,wzxh,wzprice,wzsl"
						+ ",gysname,wzpricesum,tabindex,gwid,wfid,gwnd,md5str,wzjldw"
						+ ")" + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
						+ ")";

				// New row ids are a timestamp string followed by Md5.md5(7); the same pattern is
				// used for every id this class creates.
				String _id = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);
				String[] values = {_id, _wzid, _gyswzid, _gysid, _wzname,
						_wzpb, _wzxh, _wzprice, _wzsl, _gysname, _wzpricesum,
						_tabindex, _gwid, _wfid, _gwnd, _md5str, _wzjldw
				};
				db.ExecSql(insertsql, values);

				// The optional columns are written only when this system's list table has them and
				// a value was posted.
				MyHash fieldshash = getTableFields(sqwzlist);

				String updatesql = null;
				List updatevalues = new ArrayList();
				if (fieldshash.get("bzbh", 0) == 1 && _bzbh != null) {
					updatesql = "bzbh=?";
					updatevalues.add(_bzbh);
				}
				if (fieldshash.get("ypbh", 0) == 1 && _ypbh != null) {
					if (updatesql == null) {
						updatesql = "ypbh=?";
					} else {
						updatesql += ",ypbh=?";
					}
					updatevalues.add(_ypbh);
				}
				// A second update sets them on the row just inserted, matched by its new id.
				if (updatesql != null) {
					updatesql = "update " + sqwzlist + " set " + updatesql
							+ " where id=?";
					updatevalues.add(_id);
					db.ExecSql(updatesql, (String[]) updatevalues.toArray(new String[updatevalues.size()]));
				}
			}

		}
		// Deletion runs after all posted lines are written, so only stored rows left unmatched are
		// removed.
		if (request.getParameter("notdel") == null) {
			removeSgsqItems(systemname, dbitem);
		}
	}

	/**
	 * 删除申购数据
	 *
	 * @param systemname
	 * @param dbitem
	 */
	private void removeSgsqItems(String systemname, String[][] dbitem) {
		// Each row must be {id, kcwzid, wzsl}. Rows with a null id, as blanked by addsqwzList, are
		// skipped. For the rest the list row is deleted and, when it carries a stock id and a
		// positive quantity, that quantity is added back to the stock row: {X, K, 3} deletes X and
		// raises K's wpcount by 3.
		int dbitemlen = dbitem == null ? 0 : dbitem.length;

		for (int k = 0; k < dbitemlen; k++) {
			String dbsqid = dbitem[k][0]; // 申购ID
			String dbsqkcwzid = dbitem[k][1];// 库存物质ID
			int dbsqwzsl = IncString.formatInt(dbitem[k][2]);// 物资数量
			if (dbsqid != null) {// 此数据没有修改
				String sql = "delete " + systemname + "_sgsqlist where id='" + dbsqid + "'";
				db.ExecSql(sql);// 删除申购清单

				// A failed stock update is swallowed, so the list row stays deleted even when its
				// quantity was not returned.
				if (!dbsqkcwzid.equals("") && dbsqwzsl > 0) {// 恢复库存数量
					try {
						db.myExec("update " + systemname + "_kc set wpcount=wpcount+" + dbsqwzsl + " where id='" + dbsqkcwzid + "'");
					} catch (Exception ex) {
					}
				}

			}
		}
	}

	/**
	 * Request lines of one system as MyHash rows, ordered by supplier item and then id; see
	 * getmxList for how gwid and localfilename select rows.
	 */
	public List getsgSelectwzList(String systemname, int gwid, int wfid,
			String localfilename) {
		String sqwzlist = systemname + "_sgsqlist";
		return getmxList(sqwzlist, gwid, wfid, localfilename,
				"order by gyswzid,id");
	}

	/**
	 * Sums wpcount over the stock rows of one item, optionally narrowed to one supplier item when
	 * gyswzid is not null; formatNull supplies 0 as the fallback for an empty sum.
	 */
	public int getKcCount(String systemname, String wzid, String gyswzid) {
		String kctab = systemname + "_kc";
		String sql = "select sum(wpcount)from " + kctab + " where wzid='" + wzid + "'"
				+ (gyswzid != null ? (" and gyswzid='" + gyswzid + "'") : "");
		return IncString.formatNull(db.querySingleData(sql), 0);
	}

	/**
	 *
	 * @param systemname
	 * @param gwid
	 * @param wfid
	 * @param localfilename
	 * @return 申购物品清单
	 */
	public String[][] getsqwzList(String systemname, int gwid, int wfid,
			String localfilename) {
		// The request lines of one list, selected by gwid when it is positive and otherwise by
		// md5str, each with the total in-stock count of its wzid.
		String sqwzlist = systemname + "_sgsqlist";
		String kctab = systemname + "_kc";
		// Callers read columns by position: md5str sits at index 15 and again at 19, kcs at 16,
		// kcwzid at 17 and wzjldw at 18.
		String sql = "select sg.id,sg.wzid,sg.gyswzid,sg.gysid,sg.wzname"
				+ ",sg.wzpb,sg.wzxh,sg.wzprice,sg.wzsl,sg.gysname,sg.wzpricesum,sg.tabindex,sg.gwid,sg.wfid,sg.gwnd,sg.md5str"
				+ ",kcwz.kcs,sg.kcwzid,sg.wzjldw,sg.md5str"
				+ " from "
				+ sqwzlist
				+ " sg"
				+ " left join(select wzid,sum(wpcount) as kcs from "
				+ kctab
				+ " where wpcount>0 group by wzid ) kcwz on kcwz.wzid=sg.wzid"
				+ " where "
				+ (gwid > 0 ? ("sg.gwid=" + gwid) : ("sg.md5str='" + localfilename + "'"))
				+ " order by sg.wzid,sg.id";
		// The stock total sums only rows with positive wpcount, grouped by wzid, so it covers
		// every supplier's stock of that item.
		return db.queryRowAndCol(sql);
	}

	/**
	 * 分配库存的物质到申购清单里
	 *
	 * @param systemname
	 * @param request
	 */
	public void fpkcwzforsqwzlist(String systemname, HttpServletRequest request)
			throws Exception {
		// Allocates wzfpshu units of stock row kcwzid to request line wzfpitemid. After checks on
		// the line and the stock, one transaction lowers the stock and inserts a copy of the line
		// that carries the stock data, quantity wzfpshu and md5str "kc_" plus the original id. The
		// original line's wzsl is left as is; saveSgsqWorkflow and copylongyongtocaigao subtract
		// "kc_" children from their parent line.
		String sqinfolist = systemname + "_sgsqlist";
		String wzkctabl = systemname + "_kc";
		// Single quotes are doubled because these values are concatenated into SQL text below.
		String wzfpitemid = Parm.getValueStr(request, "wzfpitemid", "").replace("'", "''");
		int wzfpshu = Parm.getValueInt(request, "wzfpshu", -1);
		String kcwzid = Parm.getValueStr(request, "kcwzid", "").replace("'", "''");
		String sql = null;
		// A missing line id or a non-positive quantity makes the call do nothing, without an
		// error.
		if (!wzfpitemid.equals("") && wzfpshu > 0) {
			// 申购物资是否存在
			MyHash fieldshash = getTableFields(sqinfolist);
			// Every column of the line is selected in table order so that values[0][i] lines up
			// with the field list split below.
			String sglistfields = fieldshash.get("fields");
			sql = "select " + sglistfields + " from " + sqinfolist
					+ " where id='" + wzfpitemid + "'";
			String[][] values = db.queryRowAndCol(sql);
			int valueslen = values == null ? 0 : values.length;
			// The exception messages are shown to the user as they are.
			if (valueslen == 0) {
				throw new Exception("要分配的物资不存在!");
			}

			String sgdbgwid = null;
			String sgdbwfid = null;
			String sgdbgwnd = null;
			String sgwzpb = null;
			int sgdbcount = -1;
			String wenhaostr = "";
			// The loop finds the line's workflow fields and requested quantity by matching column
			// names against the split field list.
			String[] sgwzfields = Md5.split(sglistfields, ",");
			int sgwzfieldslen = sgwzfields.length;
			for (int i = 0; i < sgwzfieldslen; i++) {
				String fieldname = sgwzfields[i].toLowerCase();
				if (fieldname.equals("gwid")) {
					sgdbgwid = values[0][i];
				} else if (fieldname.equals("wfid")) {
					sgdbwfid = values[0][i];
				} else if (fieldname.equals("gwnd")) {
					sgdbgwnd = values[0][i];
				} else if (fieldname.equals("wzpb")) {
					sgwzpb = values[0][i];
				} else if (fieldname.equals("wzsl")) {
					sgdbcount = IncString.formatInt(values[0][i]);
				}
				wenhaostr = wenhaostr + ",?";
			}
			wenhaostr = wenhaostr.substring(1);
			// With a requested quantity of 5, allocating 3 passes, while allocating 6 fails the
			// next check.
			if (sgdbcount < 1) {
				throw new Exception("要分配的物资申购数小于1!");
			}
			if (wzfpshu > sgdbcount) {
				throw new Exception("要分配的物资数量大于申购数!");
			}

			// If kcwzid matches no stock row, the lookup list is null and the call fails with a
			// NullPointerException before any write.
			MyHash kchash = getKcwzInfo(systemname, kcwzid);
			int kcwpcount = kchash.get("wpcount", 0);

			// Stock 10 minus 3 allocated gives 7, which is written as an absolute value computed
			// from this read, not as a relative update.
			int newkcwpcount = kcwpcount - wzfpshu;
			if (newkcwpcount < 0) {
				throw new Exception("库存不足!");
			}

			// Statements are queued with addStmt and run only by ExecTrans; commit follows, any
			// failure rolls back and is rethrown, and end always runs.
			MyTransaction myTran = new MyTransaction(db.getCurPool());
			try {
				myTran.begin();
				myTran.addStmt("update " + wzkctabl + " set wpcount="
						+ newkcwpcount + " where id='" + kcwzid + "'");// 修改库存数量
				// Surrounding the list with commas lets ",name," match whole column names only.
				// Each replaced column becomes a quoted literal; columns left alone stay column
				// references and are copied from the source row by INSERT ... SELECT. Example:
				// ",id,wzid,gwid," becomes ",'NEW','W1',gwid,".
				String _sglistfields = "," + sglistfields + ",";
				String _id = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);
				String _wzid = kchash.get("wzid");
				String _gyswzid = kchash.get("gyswzid");
				String _gysid = kchash.get("gysid");
				String _wzname = kchash.get("wzname");
				String _wzpb = kchash.get("pinpai");
				String _wzxh = kchash.get("xinghao");
				String _priceval = kchash.get("priceval");
				String _gysname = "";
				// The supplier name is looked up only when the stock row has a supplier id.
				if (!_gysid.equals("")) {
					_gysname = db.querySingleData("select gysname from wzgysinfo where id='"
									+ _gysid + "'");
				}
				// An empty name, brand or model on the stock row falls back to the supplier item's
				// value.
				if (_wzname.equals("") && !_gyswzid.equals("")) {
					_wzname = db.querySingleData("select wzname from gyswzinfo where id='"
									+ _gyswzid + "'");
				}
				if (_wzpb.equals("") && !_gyswzid.equals("")) {
					_wzpb = db.querySingleData("select wzpinpai from gyswzinfo where id='"
									+ _gyswzid + "'");
				}
				if (_wzxh.equals("") && !_gyswzid.equals("")) {
					_wzxh = db.querySingleData("select wzxh from gyswzinfo where id='"
									+ _gyswzid + "'");
				}
				String _bzbh = null;
				String _ypbh = null;

				// Standard and product numbers are copied only when the list table has those
				// columns.
				if (fieldshash.get("bzbh", 0) == 1) {
					_bzbh = kchash.get("bzbh");
				}
				if (fieldshash.get("ypbh", 0) == 1) {
					_ypbh = kchash.get("ypbh");
				}

				// The "kc_" prefix plus the parent line id links this allocated line to the line
				// it was taken from.
				String md5str = "kc_" + wzfpitemid;

				_sglistfields = IncString.str_Replace(_sglistfields, ",id,",
						",'" + _id + "',");
				_sglistfields = IncString.str_Replace(_sglistfields, ",wzid,",
						",'" + _wzid + "',");
				_sglistfields = IncString.str_Replace(_sglistfields, ",gyswzid,",
						",'" + _gyswzid + "',");
				_sglistfields = IncString.str_Replace(_sglistfields, ",gysid,",
						",'" + _gysid + "',");
				_sglistfields = IncString.str_Replace(_sglistfields, ",wzname,",
						",'" + _wzname + "',");
				_sglistfields = IncString.str_Replace(_sglistfields, ",wzpb,",
						",'" + _wzpb + "',");
				_sglistfields = IncString.str_Replace(_sglistfields, ",wzxh,",
						",'" + _wzxh + "',");
				_sglistfields = IncString.str_Replace(_sglistfields,
						",wzprice,", ",'" + _priceval + "',");
				_sglistfields = IncString.str_Replace(_sglistfields, ",wzsl,",
						",'" + wzfpshu + "',");
				_sglistfields = IncString.str_Replace(_sglistfields,
						",gysname,", ",'" + _gysname + "',");
				_sglistfields = IncString.str_Replace(_sglistfields,
						",md5str,", ",'" + md5str + "',");

				_sglistfields = IncString.str_Replace(_sglistfields, ",kcwzid,",
						",'" + kcwzid + "',");

				if (_bzbh != null) {
					_sglistfields = IncString.str_Replace(_sglistfields,
							",bzbh,", ",'" + _bzbh + "',");
				}
				if (_ypbh != null) {
					_sglistfields = IncString.str_Replace(_sglistfields,
							",ypbh,", ",'" + _ypbh + "',");
				}

				// Drops the two sentinel commas so the text can be used as the select list.
				_sglistfields = _sglistfields.substring(1,
						_sglistfields.length() - 1);
				// Selecting from the source line by id copies exactly its row, with the replaced
				// columns overridden.
				sql = "insert into " + sqinfolist + "(" + sglistfields + ")"
						+ "select " + _sglistfields + " from " + sqinfolist
						+ " where id='" + wzfpitemid + "'";

				myTran.addStmt(sql);
				myTran.ExecTrans();
				myTran.commit();
			} catch (Exception ex) {
				// The error is logged before rollback and is rethrown so callers see the original
				// exception.
				Log.error(ex);
				myTran.rollback();
				throw ex;
			} finally {
				myTran.end();
			}

		}

	}

	//物资分类、供应商、供应商物资，及各物资系统(系统名_)的申购单、清单、库存、维修、处置、调拨记录：{字段名,类型,长度,可为空,主键}
	private static final String I = Constants.fieldTypeInt, V = "varchar", N = Constants.fieldTypeNumber;
	/**
	 * Each name prefixes the eight per-system tables that createTabs creates.
	 */
	public static String[] wzSystems = {"bgybsystem", "gdzcsystem", "shijisystem", "hxsj", "bzyp", "bzwz"};
	/**
	 * Categories form a tree through parentid, where a root has parentid "-1" as
	 * getWzTypeHierarchyInfo expects, and isleaf marks leaves.
	 */
	public static String[][] wztypeinfo = {{"id", V, "50", "0", "1"}, {"parentid", V, "50", "0", "0"}, {"name", V, "100", "0", "0"},
		{"codestr", V, "50", "1", "0"}, {"isleaf", I, "10", "1", "0"}, {"systemtype", V, "50", "1", "0"}, {"tabindex", I, "10", "1", "0"}};
	public static String[][] wzgysinfo = {{"id", V, "50", "0", "1"}, {"parentid", V, "50", "0", "0"}, {"gysname", V, "200", "0", "0"},
		{"address", V, "200", "1", "0"}, {"lxr", V, "50", "1", "0"}, {"telnumber", V, "50", "1", "0"}, {"tabindex", I, "10", "1", "0"}};
	public static String[][] gyswzinfo = {{"id", V, "50", "0", "1"}, {"gysid", V, "50", "0", "0"}, {"wzid", V, "50", "0", "0"},
		{"wzname", V, "200", "1", "0"}, {"wzpinpai", V, "100", "1", "0"}, {"wzxh", V, "100", "1", "0"}, {"priceval", N, "18,2", "1", "0"},
		{"jldw", V, "20", "1", "0"}, {"wzcd", V, "100", "1", "0"}, {"yhd", V, "100", "1", "0"}, {"ypjt", V, "50", "1", "0"},
		{"ypfl", V, "50", "1", "0"}};
	/**
	 * These three columns tie a row to a workflow list id, a workflow id and a year; most
	 * per-system tables append them.
	 */
	private static String[][] GW = {{"gwid", I, "10", "1", "0"}, {"wfid", I, "10", "1", "0"}, {"gwnd", I, "10", "1", "0"}};
	/**
	 * Optional item detail columns shared by request lines and stock rows, including bzbh and
	 * ypbh, which addsqwzList writes only when present.
	 */
	private static String[][] WZ = {{"wzname", V, "200", "1", "0"}, {"bzbh", V, "50", "1", "0"}, {"ypbh", V, "50", "1", "0"},
		{"youxiaoqi", V, "30", "1", "0"}, {"biaozhunval", V, "100", "1", "0"}, {"chandi", V, "100", "1", "0"}, {"ysdate", V, "30", "1", "0"},
		{"buquedindu", V, "50", "1", "0"}};
	/**
	 * Concatenates column fragments in argument order. The row arrays are shared by reference, not
	 * copied. GW and WZ must stay declared above the arrays that pass them here, since static
	 * fields initialise in textual order.
	 */
	private static String[][] cols(String[][]... parts) {
		List all = new ArrayList();
		for (int i = 0; i < parts.length; i++)
			for (int j = 0; j < parts[i].length; j++)
				all.add(parts[i][j]);
		return (String[][]) all.toArray(new String[all.size()][]);
	}
	/**
	 * Request header: 11 own columns plus GW give 14, the same 14 that fafangdengji inserts.
	 */
	public static String[][] sgsq = cols(new String[][]{{"id", V, "50", "0", "1"}, {"sqr", I, "10", "1", "0"}, {"sqrname", V, "50", "1", "0"},
		{"sqdept", I, "10", "1", "0"}, {"sqdeptname", V, "100", "1", "0"}, {"sqdate", V, "30", "1", "0"}, {"title", V, "500", "1", "0"},
		{"adddate", V, "30", "1", "0"}, {"flag", I, "10", "1", "0"}, {"otherje", N, "18,2", "1", "0"}, {"descstr", V, "500", "1", "0"}}, GW);
	/**
	 * Request lines: 14 own columns, then WZ and GW, give 25 columns.
	 */
	public static String[][] sgsqlist = cols(new String[][]{{"id", V, "50", "0", "1"}, {"wzid", V, "50", "1", "0"}, {"gyswzid", V, "50", "1", "0"},
		{"gysid", V, "50", "1", "0"}, {"kcwzid", V, "50", "1", "0"}, {"wzpb", V, "100", "1", "0"}, {"wzxh", V, "100", "1", "0"},
		{"wzprice", N, "18,2", "1", "0"}, {"wzsl", I, "10", "1", "0"}, {"gysname", V, "200", "1", "0"}, {"wzpricesum", N, "18,2", "1", "0"},
		{"wzjldw", V, "20", "1", "0"}, {"tabindex", I, "10", "1", "0"}, {"md5str", V, "100", "1", "0"}}, WZ, GW);
	/**
	 * Stock rows, where wpcount is the current count and rkwpcount the received count, followed by
	 * WZ and GW.
	 */
	public static String[][] kc = cols(new String[][]{{"id", V, "50", "0", "1"}, {"wzid", V, "50", "1", "0"}, {"gyswzid", V, "50", "1", "0"},
		{"gysid", V, "50", "1", "0"}, {"pinpai", V, "100", "1", "0"}, {"xinghao", V, "100", "1", "0"}, {"guige", V, "100", "1", "0"},
		{"glxz", V, "20", "1", "0"}, {"cwfl", V, "20", "1", "0"}, {"cgdate", V, "30", "1", "0"}, {"rkdate", V, "30", "1", "0"},
		{"priceval", N, "18,2", "1", "0"}, {"wpcount", I, "10", "1", "0"}, {"rkwpcount", I, "10", "1", "0"}, {"jldw", V, "20", "1", "0"},
		{"czlv", N, "18,2", "1", "0"}, {"zjnx", I, "10", "1", "0"}, {"zfplace", V, "100", "1", "0"}, {"numstr", V, "50", "1", "0"},
		{"wzbh", V, "50", "1", "0"}, {"ypjt", V, "50", "1", "0"}, {"ypfl", V, "50", "1", "0"}, {"status", I, "10", "1", "0"},
		{"bgrid", I, "10", "1", "0"}, {"bgrdeptid", I, "10", "1", "0"}, {"dbdate", V, "30", "1", "0"}, {"descstr", V, "500", "1", "0"}}, WZ, GW);
	/**
	 * Shared by the _wxjl, _czjl and _dbjl tables of every system.
	 */
	public static String[][] jl = cols(new String[][]{{"id", V, "50", "0", "1"}, {"kcwzid", V, "50", "1", "0"}, {"bxrid", I, "10", "1", "0"},
		{"bxdeptid", I, "10", "1", "0"}, {"bxje", N, "18,2", "1", "0"}, {"bxrq", V, "30", "1", "0"}, {"jbrid", I, "10", "1", "0"},
		{"lxfs", V, "50", "1", "0"}, {"bxconent", V, "1000", "1", "0"}, {"cztype", I, "10", "1", "0"}, {"czdate", V, "30", "1", "0"},
		{"czconent", V, "1000", "1", "0"}, {"zrrid", I, "10", "1", "0"}, {"zrrdeptid", I, "10", "1", "0"}, {"dbdate", V, "30", "1", "0"},
		{"bzstr", V, "500", "1", "0"}}, GW);
	/**
	 * Shared by the _wxjllist and _czjllist tables of every system.
	 */
	public static String[][] jllist = cols(new String[][]{{"id", V, "50", "0", "1"}, {"wzid", V, "50", "1", "0"}, {"kcwzid", V, "50", "1", "0"},
		{"md5str", V, "100", "1", "0"}, {"wxje", N, "18,2", "1", "0"}, {"wxcontent", V, "1000", "1", "0"}, {"cztype", I, "10", "1", "0"}}, GW);

	/** 安装时建物资管理用表，已有的表不变 */
	public static void createTabs(BaseDataOP op) {
		// Each entry pairs a table name with its column spec: three shared tables plus eight per
		// system, 51 in all for six systems.
		List tabs = new ArrayList();
		tabs.add(new Object[]{"wztypeinfo", wztypeinfo});
		tabs.add(new Object[]{"wzgysinfo", wzgysinfo});
		tabs.add(new Object[]{"gyswzinfo", gyswzinfo});
		for (int i = 0; i < wzSystems.length; i++) {
			String sys = wzSystems[i];
			tabs.add(new Object[]{sys + "_sgsq", sgsq});
			tabs.add(new Object[]{sys + "_sgsqlist", sgsqlist});
			tabs.add(new Object[]{sys + "_kc", kc});
			tabs.add(new Object[]{sys + "_wxjl", jl});
			tabs.add(new Object[]{sys + "_wxjllist", jllist});
			tabs.add(new Object[]{sys + "_czjl", jl});
			tabs.add(new Object[]{sys + "_czjllist", jllist});
			tabs.add(new Object[]{sys + "_dbjl", jl});
		}
		// Only tables missing from the "runoffice" database are created; existing tables are left
		// unchanged.
		for (int i = 0; i < tabs.size(); i++) {
			Object[] t = (Object[]) tabs.get(i);
			if (!op.ifExistsTab((String) t[0], "runoffice"))
				TabField.createTab("runoffice", (String) t[0], (String[][]) t[1], op);
		}
	}

	public static void main(String[] args) {
	}

	/**
	 * Workflow save hook. It binds db to the given pool, fills a missing department id into the
	 * session, then picks a handler by the suffix of the current workflow's wfename; other
	 * suffixes, or no wfename, do nothing.
	 */
	public void exec(Session_Bean bean_sess, HttpServletRequest _request, Object pool) throws Exception {
		db = new HrDB(pool);
		int CurrentWorkflowID = bean_sess.getCurrentWorkflowID_Sess();
		int UserId_sess = bean_sess.getUserid_Sess();
		int deptId_sess = bean_sess.getDeptId_Sess();
		// The looked-up department is stored back into the session so later calls reuse it.
		if (deptId_sess < 1) {
			deptId_sess = SqlSet.DeptOfMan(UserId_sess, db);
			bean_sess.setDeptId_Sess(deptId_sess);
		}
		String wfename = getSystemForWfId(CurrentWorkflowID);
		if (wfename != null) {
			if (wfename.endsWith("_sgsq")) {
				// Keeps only the first segment before "_sgsq": "bzyp_x_sgsq" becomes "bzyp_sgsq".
				wfename = wfename.substring(0, wfename.indexOf("_")) + "_sgsq";
				saveSgsqWorkflow(wfename, bean_sess, _request);
			} else if (wfename.endsWith("_wxjl")) {
				saveWxjlWorkflow(wfename, bean_sess, _request);
			} else if (wfename.endsWith("_czjl")) {
				saveCzjlWorkflow(wfename, bean_sess, _request);
			}
		}
	}

	/**
	 * Handles the _czjl workflow in three cases. A new workflow inserts a header row and attaches
	 * the uploaded lines; actiontype 11 deletes header and lines; a toDeal step updates the header
	 * and, on approval, writes one record per line. The header shares the table with those records
	 * and is told apart by kcwzid equal to the table name.
	 */
	private void saveCzjlWorkflow(String wfename, Session_Bean bean_sess, HttpServletRequest _request) {
		int CurrentWorkflowID = bean_sess.getCurrentWorkflowID_Sess();
		int CurrentListID = bean_sess.getCurrentListID_Sess();
		int UserId_sess = bean_sess.getUserid_Sess();
		int UserDept_sess = bean_sess.getDeptId_Sess();

		String localfilename = Parm.getValueStr(_request, "localfilename", "");
		String global_systemname = wfename.substring(0, wfename.indexOf("_"));
		// StartNew is tested first below, so the edit branch runs only for toDeal.
		boolean isEditgw = bean_sess.getCurrent_Sess().equals("StartNew") || bean_sess.getCurrent_Sess().equals("toDeal");
		int actiontype = Parm.getValueInt(_request, "actiontype", -1);// 节点取回
		int wzexectype = Parm.getValueInt(_request, "wzexectype", -1);
		String infotab = wfename;
		String infotablist = wfename + "list";
		if (bean_sess.getCurrent_Sess().equals("StartNew")) {// 新建工作
			int myselfDeptId = Parm.getValueInt(_request, "myselfDept", -1);
			if (myselfDeptId != -1) {
				UserDept_sess = myselfDeptId;
			}
			String gwyear = Md5.date("yyyy");
			String _id = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);
			String biaoti = Parm.getValueStr(_request, "biaoti", "");
			String huzhidate = Parm.getValueStr(_request, "chuzhiriqi_date", "");
			if (huzhidate.equals("")) {
				huzhidate = Md5.date("yyyy-MM-dd");
			}
			String sql = "insert into " + infotab
					+ "(id,kcwzid,cztype,czdate,jbrid,czconent,bzstr,gwid,wfid,gwnd)"
					+ "values(?,?,?,?,?,?,?,?,?,?)";
			// Placeholders bind in order: kcwzid receives the table name as the header marker,
			// cztype the user id, czdate the date, jbrid the department id and czconent the title.
			String[] values = {_id, infotab, String.valueOf(UserId_sess),
					huzhidate, String.valueOf(UserDept_sess), biaoti, "",
					String.valueOf(CurrentListID),
					String.valueOf(CurrentWorkflowID), gwyear};
			db.ExecSql(sql, values);
			// Lines saved before the workflow existed carry md5str equal to the uploaded file
			// name; setting gwid attaches them to this list.
			sql = "update " + infotablist + " set gwid=" + CurrentListID
					+ " where md5str=?";
			db.ExecSql(sql, new String[]{localfilename});// 修改明细清单
		} else if (actiontype == 11) {// 工作流节点取回
			// Removes the header and all lines of this list together, so the list can be started
			// again.
			db.ExecSql("delete from " + infotab + " where gwid="
					+ CurrentListID + "");

			db.ExecSql("delete from " + infotablist + " where gwid="
					+ CurrentListID + "");

		} else if (isEditgw) {// 修改状态
			String biaoti = _request.getParameter("biaoti");
			String huzhidate = _request.getParameter("chuzhiriqi_date");
			String upsql = null;
			List upvalues = new ArrayList();
			// A null parameter means the field was not posted and is left alone; an empty title is
			// still written, while an empty date is not.
			if (biaoti != null) {
				upsql = "czconent=?";
				upvalues.add(biaoti);
			}
			if (huzhidate != null && !huzhidate.equals("")) {
				if (upsql == null) {
					upsql = "czdate=?";
				} else {
					upsql += ",czdate=?";
				}
				upvalues.add(huzhidate);
			}
			if (upsql != null) {
				String sql = "update " + infotab + " set " + upsql
						+ " where gwid=" + CurrentListID + " and kcwzid='"
						+ infotab + "'";
				db.ExecSql(sql, (String[]) upvalues.toArray(new String[upvalues.size()]));
			}
			// The approval reads cztype and jbrid back as the user and department stored when the
			// header was created.
			if (wzexectype == 1) {// 同意
				String sql = "select cztype,jbrid,czdate,czconent,gwid,wfid,gwnd from "
						+ infotab
						+ " where gwid=" + CurrentListID + " and kcwzid='" + infotab + "'";
				String[][] sqinfo = db.queryRowAndCol(sql);
				int sqinfoLen = sqinfo == null ? 0 : sqinfo.length;
				if (sqinfoLen > 0) {
					String bxrid = sqinfo[0][0];
					String bxdeptid = sqinfo[0][1];
					String czrq = sqinfo[0][2];
					String czconent = sqinfo[0][3];
					String gwid = sqinfo[0][4];
					String wfid = sqinfo[0][5];
					String gwnd = sqinfo[0][6];
					sql = "select kcwzid,cztype from " + infotablist
							+ " where gwid=" + CurrentListID + "";
					String[][] wxinfo = db.queryRowAndCol(sql);
					int wxinfoLen = wxinfo == null ? 0 : wxinfo.length;
					if (wxinfoLen > 0) {
						for (int i = 0; i < wxinfoLen; i++) {
							String kcwzid = wxinfo[i][0];
							String cztype = wxinfo[i][1];
							// An HRHttpReq built in memory carries the values as F_ parameters, so
							// addWxjl can take the same path as a posted form.
							HRHttpReq hrreq = new HRHttpReq();
							hrreq.setParameter("F_cztype", cztype);
							hrreq.setParameter("F_czdate", czrq);
							hrreq.setParameter("F_jbrid", String.valueOf(UserId_sess));
							hrreq.setParameter("F_czconent", czconent);
							hrreq.setParameter("F_bzstr", "来自审批");
							hrreq.setParameter("F_gwid", gwid);
							hrreq.setParameter("F_wfid", wfid);
							hrreq.setParameter("F_gwnd", gwnd);
							// Since infotab ends with _czjl, addWxjl also sets each stock row's
							// status to that line's cztype.
							addWxjl(infotab, kcwzid, hrreq);
						}
						// Called only when the list has lines.
						SqlSet.noArchive(CurrentWorkflowID, CurrentListID, db.getCurPool());
					}
				}
			}
		}
	}

	/**
	 * Handles the _wxjl workflow: the same three cases as saveCzjlWorkflow. The header marks
	 * itself with kcwzid equal to the table name and stores the title in bzstr; approval copies
	 * each line into a record through INSERT ... SELECT.
	 */
	private void saveWxjlWorkflow(String wfename, Session_Bean bean_sess, HttpServletRequest _request) {
		int CurrentWorkflowID = bean_sess.getCurrentWorkflowID_Sess();
		int CurrentListID = bean_sess.getCurrentListID_Sess();
		int UserId_sess = bean_sess.getUserid_Sess();
		int UserDept_sess = bean_sess.getDeptId_Sess();

		String localfilename = Parm.getValueStr(_request, "localfilename", "");
		String global_systemname = wfename.substring(0, wfename.indexOf("_"));
		boolean isEditgw = bean_sess.getCurrent_Sess().equals("StartNew") || bean_sess.getCurrent_Sess().equals("toDeal");
		int actiontype = Parm.getValueInt(_request, "actiontype", -1);// 节点取回
		int wzexectype = Parm.getValueInt(_request, "wzexectype", -1);
		String sqinfotab = wfename;
		String sqinfotablist = wfename + "list";

		if (bean_sess.getCurrent_Sess().equals("StartNew")) {// 新建工作
			int myselfDeptId = Parm.getValueInt(_request, "myselfDept", -1);
			if (myselfDeptId != -1) {
				UserDept_sess = myselfDeptId;
			}
			String gwyear = Md5.date("yyyy");
			String _id = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);

			String biaoti = Parm.getValueStr(_request, "biaoti", "");
			String baoxiudate = Parm.getValueStr(_request, "baoxiuriqi_date", "");
			if (baoxiudate.equals("")) {
				baoxiudate = Md5.date("yyyy-MM-dd");
			}
			String sql = "insert into " + sqinfotab
					+ "(id,kcwzid,bxrid,bxdeptid,bxje,bxrq,jbrid,lxfs,bxconent,bzstr,gwid,wfid,gwnd)"
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// The new header binds zero for bxje, -1 for jbrid, single spaces for lxfs and
			// bxconent, and the title as bzstr.
			String[] values = {_id, sqinfotab, String.valueOf(UserId_sess),
					String.valueOf(UserDept_sess), "0", baoxiudate, "-1", " ",
					" ", biaoti, String.valueOf(CurrentListID),
					String.valueOf(CurrentWorkflowID), gwyear};
			db.ExecSql(sql, values);
			// Attaches lines saved before the workflow existed, matched by md5str equal to the
			// uploaded file name.
			sql = "update " + sqinfotablist + " set gwid=" + CurrentListID + " where md5str=?";
			db.ExecSql(sql, new String[]{localfilename});// 修改明细清单

		} else if (actiontype == 11) {// 工作流节点取回
			db.ExecSql("delete from " + sqinfotab + " where gwid=" + CurrentListID + "");
			db.ExecSql("delete from " + sqinfotablist + " where gwid=" + CurrentListID + "");

		} else if (isEditgw) {// 修改状态
			String biaoti = _request.getParameter("biaoti");
			String baoxiudate = _request.getParameter("baoxiuriqi_date");
			String upsql = null;
			List upvalues = new ArrayList();
			if (biaoti != null) {
				upsql = "bzstr=?";
				upvalues.add(biaoti);
			}
			if (baoxiudate != null && !baoxiudate.equals("")) {
				if (upsql == null) {
					upsql = "bxrq=?";
				} else {
					upsql += ",bxrq=?";
				}
				upvalues.add(baoxiudate);
			}
			// On approval the handling user is recorded in jbrid together with any other header
			// edits.
			if (wzexectype == 1) {// 同意
				if (upsql == null) {
					upsql = "jbrid=" + UserId_sess + "";
				} else {
					upsql += ",jbrid=" + UserId_sess + "";
				}
			}
			// The header update runs before the approval query below, so the records copy the
			// just-updated bzstr and bxrq.
			if (upsql != null) {
				String sql = "update " + sqinfotab + " set " + upsql + " where gwid=" + CurrentListID + " and kcwzid='" + sqinfotab + "'";
				db.ExecSql(sql, (String[]) upvalues.toArray(new String[upvalues.size()]));
			}
			if (wzexectype == 1) {// 同意
				String sql = "select bxrid,bxdeptid,bxrq,bzstr from " + sqinfotab + " where gwid=" + CurrentListID + " and kcwzid='" + sqinfotab + "'";
				String[][] sqinfo = db.queryRowAndCol(sql);
				int sqinfoLen = sqinfo == null ? 0 : sqinfo.length;
				if (sqinfoLen > 0) {
					String bxrid = sqinfo[0][0];
					String bxdeptid = sqinfo[0][1];
					String bxrq = sqinfo[0][2];
					String bzstr = sqinfo[0][3];
					// One record is created per list line of this workflow list.
					sql = "select id from " + sqinfotablist + " where gwid="
							+ CurrentListID + "";
					String[][] wxinfo = db.queryRowAndCol(sql);
					int wxinfoLen = wxinfo == null ? 0 : wxinfo.length;
					if (wxinfoLen > 0) {
						for (int i = 0; i < wxinfoLen; i++) {
							String _id = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);
							String wxxxid = wxinfo[i][0];
							// Copies kcwzid, wxje as bxje, wxcontent as bxconent, and gwid, wfid
							// and gwnd from the line; the reporter, department, date and note come
							// from the header, and jbrid is the approver.
							sql = "insert into "
									+ sqinfotab
									+ "(id,kcwzid,bxrid,bxdeptid,bxje,bxrq,jbrid,lxfs,bxconent,bzstr,gwid,wfid,gwnd)"
									+ "select ?,kcwzid,?,?"
									+ ",wxje,?,?"
									+ ",' ' as lxfs,wxcontent,?"
									+ ",gwid,wfid,gwnd from "
									+ sqinfotablist
									+ " where id=?";
							db.ExecSql(sql, new String[]{_id, bxrid, bxdeptid, bxrq,
									String.valueOf(UserId_sess), bzstr, wxxxid});
						}
						// Called only when the list has lines.
						SqlSet.noArchive(CurrentWorkflowID, CurrentListID, db.getCurPool());
					}
				}
			}

		}
	}

	/**
	 * Handles the _sgsq workflow. A new workflow inserts the request header with flag 1 and
	 * attaches uploaded lines; actiontype 11 returns allocated stock, deletes the lines and
	 * deletes the header; a toDeal step updates the header, and on approval it writes stock rows
	 * into the system's _kc table for the lines still owed.
	 */
	private void saveSgsqWorkflow(String wfename, Session_Bean bean_sess, HttpServletRequest _request) throws Exception {
		int CurrentWorkflowID = bean_sess.getCurrentWorkflowID_Sess();
		int CurrentListID = bean_sess.getCurrentListID_Sess();
		int UserId_sess = bean_sess.getUserid_Sess();
		int UserDept_sess = bean_sess.getDeptId_Sess();

		String localfilename = Parm.getValueStr(_request, "localfilename", "");
		String global_systemname = wfename.substring(0, wfename.indexOf("_"));
		boolean isEditgw = bean_sess.getCurrent_Sess().equals("StartNew") || bean_sess.getCurrent_Sess().equals("toDeal");
		int actiontype = Parm.getValueInt(_request, "actiontype", -1);// 节点取回
		int wzexectype = Parm.getValueInt(_request, "wzexectype", -1);
		String sqinfotab = wfename;
		String sqinfotablist = wfename + "list";

		if (bean_sess.getCurrent_Sess().equals("StartNew")) {// 新建工作
			int myselfDeptId = Parm.getValueInt(_request, "myselfDept", -1);
			if (myselfDeptId != -1) {
				UserDept_sess = myselfDeptId;
			}
			String _id = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);
			String sqrname = SqlSet.UserCname(UserId_sess, db);
			String sqdate = Parm.getValueStr(_request, "shengouriqi_date", "");
			String sqrdeptname = SqlSet.MyDept(UserDept_sess, db);
			String biaoti = Parm.getValueStr(_request, "biaoti", "");
			double qitajine = IncString.formatDouble(Parm.getValueStr(_request, "qitajine", ""));
			// A negative extra amount is stored as 0; the number goes into the SQL text rather
			// than being bound.
			if (qitajine < 0) {
				qitajine = 0;
			}
			// 添加时间，adddate
			String adddate = Md5.date("yyyy-MM-dd HH:mm:ss");
			String gwyear = Md5.date("yyyy");

			// The otherje value is concatenated after the twelve bound placeholders.
			String sql = "insert into " + sqinfotab
					+ ""
					+ "(id,sqr,sqrname,sqdept,sqdeptname,sqdate,title,adddate,flag,gwid,wfid,gwnd,otherje)"
					+ "values"
					+ "(?,?,?,?,?,?,?,?,?,?,?,?," + (qitajine) + ")";
			String[] values = {_id, String.valueOf(UserId_sess), sqrname,
					String.valueOf(UserDept_sess), sqrdeptname, sqdate, biaoti,
					adddate, "1", String.valueOf(CurrentListID),
					String.valueOf(CurrentWorkflowID), gwyear};
			db.ExecSql(sql, values);
			sql = "update " + sqinfotablist + " set gwid=" + CurrentListID + " where md5str=?";
			db.ExecSql(sql, new String[]{localfilename});// 修改sgshenqinglist

		} else if (actiontype == 11) {// 工作流节点取回
			// removeSgsqItems deletes these lines and adds back any stock quantities they held.
			String sql1 = "select id,kcwzid,wzsl from " + sqinfotablist + " where gwid=" + CurrentListID;
			removeSgsqItems(global_systemname, db.queryRowAndCol(sql1));

			String sql = "delete from " + sqinfotab + " where gwid=" + CurrentListID;
			db.ExecSql(sql);
		} else if (isEditgw) {// 修改状态
			// Each header field is updated only when its parameter was posted.
			String biaoti = _request.getParameter("biaoti");
			String qitajine = _request.getParameter("qitajine");
			String upsql = null;
			List upvalues = new ArrayList();
			if (biaoti != null) {
				upsql = "title=?";
				upvalues.add(biaoti);
			}
			if (qitajine != null) {
				double qitajine1 = IncString.formatDouble(qitajine);
				if (upsql == null) {
					upsql = "otherje=" + qitajine1 + "";
				} else {
					upsql += ",otherje=" + qitajine1 + "";
				}
			}
			// Any posted wzexectype stores flag wzexectype + 1, so 1 (agree) gives flag 2, and
			// overwrites adddate with the current time.
			if (wzexectype != -1) {
				if (upsql == null) {
					upsql = "flag=" + (wzexectype + 1) + "";
				} else {
					upsql += ",flag=" + (wzexectype + 1) + "";
				}
				// 审批时间，controldate
				String controldate = Md5.date("yyyy-MM-dd HH:mm:ss");
				if (upsql == null) {
					upsql = "adddate='" + controldate + "'";
				} else {
					upsql += ",adddate='" + controldate + "'";
				}
				// Goods receipt: lines are read ordered by id, and since ids begin with a
				// timestamp, parent lines come before the th_, dh_ and kc_ lines derived from
				// them.
				if (wzexectype == 1) {// 同意
							// 入库操作
					String adddate = Md5.date("yyyy-MM-dd");;
					// Columns are id, md5str, wzsl and gyswzid, read by position below.
					String[][] rkitemsinfo = db.queryRowAndCol("select id,md5str,wzsl,gyswzid from " + sqinfotablist + " where gwid=" + CurrentListID + " order by id");
					int rkiteminfoLen = rkitemsinfo == null ? 0 : rkitemsinfo.length;
					if (rkiteminfoLen > 0) {
						String bathnumstr = null;
						// Maps each line id to its row offset and quantity, so derived lines can
						// find their parent.
						MyHash cacheHash = new MyHash();
						
						// First pass: every derived line subtracts its quantity from its parent's
						// entry in the array. Parent P with wzsl 10 and child "kc_P" with 4 leaves
						// P at 6. A child listed before its parent gets offset -1 and the array
						// access throws.
						for (int i = 0; i < rkiteminfoLen; i++) {
							String _itemid = rkitemsinfo[i][0];
							String _md5str = rkitemsinfo[i][1];
							int _wzsl = IncString.formatInt(rkitemsinfo[i][2]);
							
							cacheHash.set(_itemid + ".offset", String.valueOf(i));
							cacheHash.set(_itemid + ".wzsl", String.valueOf(_wzsl));
							
							//退货单的退货数量要减去相应的要货数量
							if (_md5str.startsWith("th_") || _md5str.startsWith("dh_") || _md5str.startsWith("kc_")) {
								String beforeid = _md5str.substring(3);
								int _offsetIndex = cacheHash.get(beforeid + ".offset", -1);
								int _beforewzsl = IncString.formatInt(rkitemsinfo[_offsetIndex][2]);
								rkitemsinfo[_offsetIndex][2] = String.valueOf(_beforewzsl - _wzsl);
								cacheHash.set(beforeid + ".thordh", "1");
							}
						}
						
						// Second pass: lines with at least 1 unit left and no th_ or kc_ prefix
						// are received into stock, so P's 6 units are received, the kc_ child is
						// skipped as already taken from stock, and dh_ lines are received.
						for (int i = 0; i < rkiteminfoLen; i++) {
							String _itemid = rkitemsinfo[i][0];
							String _md5str =rkitemsinfo[i][1];
							int _wzsl = IncString.formatInt(rkitemsinfo[i][2]);
							String _gyswzid = rkitemsinfo[i][3];
							if (_wzsl >= 1 && !_md5str.startsWith("th_")&& !_md5str.startsWith("kc_")) {
								String _id = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);

								// Fixed assets receive one stock row per line and split it into
								// single units; one number from getWzNum, fetched on the first
								// such line, goes into numstr for every line of this approval.
								if (global_systemname.equals("gdzcsystem")) {// 固定资产

									if (bathnumstr == null) {
										bathnumstr = getWzNum(global_systemname, null);
									}
									String rksql = "insert into " + global_systemname + "_kc" + 
											"(id,wzid,gysid,pinpai,xinghao,glxz,cwfl,cgdate,ysdate,priceval,wpcount,jldw"
											+ ",czlv,zjnx,zfplace,numstr,gyswzid,gwid,wfid,gwnd,descstr,status)"
											+ "select" + " '" + _id + "',wzid,gysid,wzpb,wzxh,'1','1','" + adddate + "','" + adddate + "',wzprice,'" + _wzsl + "' as wzsl,wzjldw,0,0,'','" + bathnumstr + "',gyswzid,gwid,wfid,gwnd,'申购入库','1'"
											+ " from " + sqinfotablist
											+ " where id='" + _itemid + "'";
									db.Exec(rksql);// 入库
									// Splits the new row into one row per unit, each with its own
									// wzbh.
									addCaiFenWz(global_systemname, _id);
								} else if (global_systemname.equals("bzwz")) {
									String chandi = "";
									String _ypjt = "";
									String _ypfl = "";
									String _buquedindu = "";
									if (!_gyswzid.equals("")) {
										MyHash gyswzInfo = getGysWzInfo(_gyswzid);
										if (gyswzInfo != null) {

											_ypjt = gyswzInfo.get("ypjt");
											_ypfl = gyswzInfo.get("ypfl");
										}
									}
									String rksql = "insert into " + global_systemname + "_kc" + 
											"(id,youxiaoqi,wzid,gyswzid,gysid,wzname,xinghao,bzbh,ypbh,biaozhunval" + 
											",ypjt,ypfl,buquedindu,priceval,cgdate,ysdate,wpcount,jldw,rkdate,rkwpcount"
											+ ",chandi,descstr,gwid,wfid,gwnd)"
											+ "select" + "'" + _id + "',youxiaoqi,wzid,gyswzid,gysid,wzname,wzxh as xinghao,bzbh,ypbh,biaozhunval"
											+ ",'" + _ypjt + "' as ypjt,'" + _ypfl + "' as ypfl,buquedindu,wzprice,'" + adddate + "' as cgdate,ysdate,'" + _wzsl + "' as wpcount,wzjldw,'" + adddate + "' as rkdate,'" + _wzsl + "' rkwpcount"
											+ ",chandi,'申购入库',gwid,wfid,gwnd"
											+ " from " + sqinfotablist
											+ " where id='" + _itemid +"'";
									db.Exec(rksql);// 入库
								} else if (global_systemname.equals("bzyp")) {
									String chandi = "";
									String _ypjt = "";
									String _ypfl = "";
									if (!_gyswzid.equals("")) {
										MyHash gyswzInfo = getGysWzInfo(_gyswzid);
										if (gyswzInfo != null) {
											chandi = gyswzInfo.get("wzcd");
											_ypjt = gyswzInfo.get("ypjt");
											_ypfl = gyswzInfo.get("ypfl");
										}
									}
									String rksql = "insert into " + global_systemname + "_kc"
											+ "(id,youxiaoqi,wzid,gyswzid,gysid,wzname,xinghao,bzbh,ypbh,biaozhunval"
											+ ",ypjt,ypfl,cgdate,ysdate,priceval,wpcount,jldw,rkdate,rkwpcount"
											+ ",chandi,descstr,gwid,wfid,gwnd)"
											+ "select" + "'" + _id + "',youxiaoqi,wzid,gyswzid,gysid,wzname,wzxh as xinghao,bzbh,ypbh,biaozhunval"
											+ ",'" + _ypjt + "' as ypjt,'" + _ypfl + "' as ypfl,'" + adddate + "' as cgdate,ysdate,wzprice,'" + _wzsl + "' as wpcount,wzjldw,'" + adddate	+ "' as rkdate,'"+ _wzsl + "' rkwpcount"
											+ ",chandi,'申购入库',gwid,wfid,gwnd"
											+ " from " + sqinfotablist
											+ " where id='" + _itemid + "'";
									db.Exec(rksql);// 入库
								} else if (global_systemname.equals("hxsj")) {
									String chandi = "";
									if (!_gyswzid.equals("")) {
										MyHash gyswzInfo = getGysWzInfo(_gyswzid);
										if (gyswzInfo != null) {
											chandi = gyswzInfo.get("wzcd");
										}
									}
									// A blank value is stored as a single space; quotes are
									// doubled because the value is concatenated into SQL text.
									String _youxiaoqi = Parm.getValueStr(_request, "youxiaoqi" + _itemid, "").replace("'", "''");
									if (_youxiaoqi.trim().equals("")) {
										_youxiaoqi=" ";
									}
									// For this system the line's wzpb goes into guige and wzxh
									// into xinghao.
									String rksql = "insert into " + global_systemname + "_kc" + 
											"(id,youxiaoqi,wzid,gyswzid,gysid,wzname,guige,xinghao,cgdate,ysdate,priceval,wpcount"+ 
											",jldw,rkdate,rkwpcount,chandi,descstr,gwid,wfid,gwnd)"
											+ "select" + "'" + _id + "','" + _youxiaoqi + "' as youxiaoqi,wzid,gyswzid,gysid,wzname,wzpb,wzxh,'" + adddate + "' cgdate" +
											",'" + adddate + "' as ysdate,wzprice,'" + _wzsl + "' as wpcount,wzjldw,'" + adddate + "' as rkdate,'" + _wzsl + "' rkwpcount"
											+ ",'" + chandi + "' as chandi,'申购入库',gwid,wfid,gwnd"
											+ " from " + sqinfotablist
											+ " where id='" + _itemid + "'";
									db.Exec(rksql);// 入库
								} else {
									// Every other system stores the line's brand and model in
									// pinpai and xinghao and records the received count in
									// rkwpcount.
									String rksql = "insert into " + global_systemname + "_kc" + 
											"(id,wzid,gysid,pinpai,xinghao,cgdate,ysdate,priceval,wpcount,jldw"+ 
											",gyswzid,gwid,wfid,gwnd,descstr,rkwpcount)"
											+ "select" + " '" + _id + "',wzid,gysid,wzpb,wzxh,'" + adddate + "','" + adddate + "',wzprice,'" + _wzsl + "' as wzsl,wzjldw"
											+ ",gyswzid,gwid,wfid,gwnd,'申购入库',"+_wzsl+" as rkwpcount"
											+ " from "+ sqinfotablist
											+ " where id='" + _itemid + "'";
									db.Exec(rksql);// 入库
								}

							}
						}
					}
				}
				// Runs for every posted wzexectype, after the stock inserts and before the header
				// update.
				SqlSet.noArchive(CurrentWorkflowID, CurrentListID, db.getCurPool());
			}
			// The header update runs last and covers title, otherje, flag and adddate together.
			if (upsql != null) {
				String sql = "update " + sqinfotab + " set " + upsql + " where gwid=" + CurrentListID;
				db.ExecSql(sql, (String[]) upvalues.toArray(new String[upvalues.size()]));
			}
		}
	}

	/**
	 * 取物资批次号
	 *
	 * @param sysname
	 * @param wzid
	 * @return
	 */
	public String getWzBathNum(String sysname, String wzid) {
		// Builds a batch number from the "_wzcg" counter of TableIndex, zero-padded to six digits:
		// 42 gives "CG000042"; numbers past six digits are not padded. A counter below 2 yields 1
		// and stores "2" for the next call.
		TableIndex in = new TableIndex(db.getCurPool());
		int num = in.getMaxID(sysname + "_wzcg");
		if (num < 2) {
			num = 1;
			in.sysInfo(sysname + "_wzcg", "2");
		}
		String numstr = String.valueOf(num);
		while (numstr.length() < 6) {
			numstr = "0" + numstr;
		}
		return "CG" + numstr;
	}

	/**
	 * 取物资编号
	 *
	 * @param sysname
	 * @param wzid
	 * @return
	 */
	public String getWzNum(String sysname, String wzid) {
		// Same scheme as getWzBathNum over the "_wzbh" counter with prefix "GZ": 7 gives
		// "GZ000007".
		TableIndex in = new TableIndex(db.getCurPool());
		int num = in.getMaxID(sysname + "_wzbh");
		if (num < 2) {
			num = 1;
			in.sysInfo(sysname + "_wzbh", "2");
		}
		String numstr = String.valueOf(num);
		while (numstr.length() < 6) {
			numstr = "0" + numstr;
		}
		return "GZ" + numstr;
	}

	/**
	 * Splits one stock row holding n units into n rows of one unit each, for example wpcount 3
	 * gives two inserted copies plus the updated original. Every row gets status 1 and its own
	 * number from getWzNum; a count of 0 or less does nothing.
	 */
	public void addCaiFenWz(String sysname, String id) {
		String tabname = sysname + "_kc";
		int wpcount = IncString.formatInt(db.querySingleData("select wpcount from " + tabname + " where id='" + id + "'"));
		String wzid = null;
		if (wpcount > 0) {
			// The original row's number is drawn first, so it receives the lowest number of the
			// group.
			String wzbh = getWzNum(sysname, wzid);
			if (wpcount > 1) {
				// 原记录保留为其中一件，其余逐件拆分
				for (int i = 1; i < wpcount; i++) {
					// Each copy gets a fresh id and number and takes its other columns from the
					// original row.
					String _id = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);
					String _wzbh = getWzNum(sysname, wzid);
					String rksql = "insert into " + tabname + "" +
							"(id,wzid,gysid,pinpai,xinghao,glxz,cwfl,cgdate,ysdate,priceval,wpcount,jldw" + 
							",czlv,zjnx,zfplace,numstr,gyswzid,gwid,wfid,gwnd,descstr,status,wzbh)"
							+ "select" + " '" + _id + "',wzid,gysid,pinpai,xinghao,glxz,cwfl,cgdate,ysdate,priceval,'1' as wpcount,jldw,czlv,zjnx,zfplace,numstr,gyswzid,gwid,wfid,gwnd,descstr,'1' as status,'" + _wzbh + "'"
							+ " from " + tabname
							+ " where id='" + id + "'";
					db.ExecSql(rksql);// 入库
				}
			}
			// The original is updated last, so the copies above are made from its unsplit values.
			db.ExecSql("update " + tabname + " set status=1,wpcount=1,wzbh='" + wzbh + "' where id='" + id + "'");
		}
	}
	/**
	 * Inserts one record into tablename with a new id and the given kcwzid, plus every request
	 * parameter named F_<column> whose column exists in the table, matched case-insensitively.
	 * Values are bound in the order the names are enumerated. The _czjl and _dbjl tables also
	 * update the matching stock row in the table named by the prefix before the first "_", so
	 * "bzyp_dbjl" updates "bzyp_kc".
	 */
	public void addWxjl(String tablename, String kcwzid, HttpServletRequest request) {
		Enumeration en = request.getParameterNames();
		// id and kcwzid are always written first, as concatenated literals.
		String fields = "id,kcwzid";
		String _id = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);
		String whstr = "'" + _id + "','" + kcwzid + "'";
		List values = new ArrayList();
		MyHash fieldshash = getTableFields(tablename);
		while (en.hasMoreElements()) {
			String parmname = (String) en.nextElement();
			// The column name is written as posted after the F_ prefix; only the presence check
			// lowercases it.
			if (parmname.startsWith("F_") && fieldshash.get(parmname.substring(2).toLowerCase(), 0) == 1) {
				fields = fields + "," + parmname.substring(2);
				whstr = whstr + ",?";
				values.add(Parm.getValueStr(request, parmname, ""));
			}
		}
		int len = values.size();
		String[] v = new String[len];
		for (int i = 0; i < len; i++) {
			v[i] = ((String) values.get(i));
		}
		String sql = "insert into " + tablename + "(" + fields + ")"
				+ "values(" + whstr + ")";
		db.ExecSql(sql, v);
		// A _czjl record sets the stock status to F_cztype when that parameter is present.
		if (tablename.endsWith("_czjl")) {
			int cztype = Parm.getValueInt(request, "F_cztype", -1);
			if (cztype != -1) {
				sql = "update " + tablename.substring(0, tablename.indexOf("_")) + "_kc set status=" + cztype + " where id=?";
				db.ExecSql(sql, new String[]{kcwzid});
			}
		} else if (tablename.endsWith("_dbjl")) {
			// Status becomes 2 only when it is currently 1 or 3.
			sql = "update " + tablename.substring(0, tablename.indexOf("_")) + "_kc set status=2 where id=? and (status=1 or status=3)";
			db.ExecSql(sql, new String[]{kcwzid});

			// The holder and department default to -1 when not posted and are concatenated; the
			// date is bound.
			int F_zrrdeptid = Parm.getValueInt(request, "F_zrrdeptid", -1);
			int F_zrrid = Parm.getValueInt(request, "F_zrrid", -1);
			String F_dbdate = Parm.getValueStr(request, "F_dbdate", "");
			sql = "update " + tablename.substring(0, tablename.indexOf("_")) + "_kc set bgrid=" + F_zrrid + ",bgrdeptid=" + F_zrrdeptid + ",dbdate=? where id=?";
			db.ExecSql(sql, new String[]{F_dbdate, kcwzid});
		}
	}

	/**
	 * Returns every record of tablename for one stock id as MyHash rows keyed by lowercased column
	 * name, or null when none exist; the same query is run again to get the column names.
	 */
	public List getWxjl(String tablename, String kcwzid) {
		List list = null;
		String sql = "select * from " + tablename + " where kcwzid='" + kcwzid + "'";
		String values[][] = db.queryRowAndCol(sql);
		int valuesLen = values == null ? 0 : values.length;
		if (valuesLen > 0) {
			list = new ArrayList();
			String[] names = db.queryColumnNames(sql);
			for (int i = 0; i < valuesLen; i++) {
				MyHash row = new MyHash();
				for (int k = 0; k < names.length; k++) {
					String fieldname = names[k].toLowerCase();
					row.set(fieldname, values[i][k]);
				}
				list.add(row);
			}
		}
		return list;
	}

	/**
	 * Returns the first supplier item row with this id as a MyHash keyed by lowercased column
	 * name, or null when none exists; the loop returns on its first pass.
	 */
	public MyHash getGysWzInfo(String id) {
		String sql = "select * from gyswzinfo where id='" + id + "'";
		String values[][] = db.queryRowAndCol(sql);
		int valuesLen = values == null ? 0 : values.length;
		if (valuesLen > 0) {
			String[] names = db.queryColumnNames(sql);
			for (int i = 0; i < valuesLen; i++) {
				MyHash row = new MyHash();
				for (int k = 0; k < names.length; k++) {
					String fieldname = names[k].toLowerCase();
					row.set(fieldname, values[i][k]);
				}
				return row;
			}
		}
		return null;
	}

	/**
	 * Same pattern as getGysWzInfo for one category row.
	 */
	public MyHash getWztypeInfo(String id) {
		String sql = "select * from wztypeinfo where id='" + id + "'";
		String values[][] = db.queryRowAndCol(sql);
		int valuesLen = values == null ? 0 : values.length;
		if (valuesLen > 0) {
			String[] names = db.queryColumnNames(sql);
			for (int i = 0; i < valuesLen; i++) {
				MyHash row = new MyHash();
				for (int k = 0; k < names.length; k++) {
					String fieldname = names[k].toLowerCase();
					row.set(fieldname, values[i][k]);
				}
				return row;
			}
		}
		return null;
	}

	/**
	 * Same pattern for any table that has an id column.
	 */
	public MyHash getTabRowInfo(String tabname, String id) {
		String sql = "select * from " + tabname + " where id='" + id + "'";
		String values[][] = db.queryRowAndCol(sql);
		int valuesLen = values == null ? 0 : values.length;
		if (valuesLen > 0) {
			String[] names = db.queryColumnNames(sql);
			for (int i = 0; i < valuesLen; i++) {
				MyHash row = new MyHash();
				for (int k = 0; k < names.length; k++) {
					String fieldname = names[k].toLowerCase();
					row.set(fieldname, values[i][k]);
				}
				return row;
			}
		}
		return null;
	}

	/**
	 * Single-id form of the list lookup; it throws a NullPointerException when no row matches,
	 * because that lookup then returns null.
	 */
	public MyHash getKcwzInfo(String systemname, String id) {
		MyHash row = new MyHash();
		row = (MyHash) (getKcwzInfo(systemname, new String[]{id})).get(0);
		return row;
	}

	/**
	 * One id is matched by equality and several by an IN list; an empty array throws on ids[0].
	 * Rows come back in database order, not in the order of ids, and the result is null when none
	 * match.
	 */
	public List getKcwzInfo(String systemname, String ids[]) {
		String sql = "select * from " + systemname + "_kc";
		int idsLen = ids.length;
		if (idsLen > 1) {
			String idstr = null;
			for (int i = 0; i < idsLen; i++) {
				if (idstr == null) {
					idstr = "'" + ids[i] + "'";
				} else {
					idstr = idstr + ",'" + ids[i] + "'";
				}
			}
			sql = sql + " where id in(" + idstr + ")";
		} else {
			sql = sql + " where id='" + ids[0] + "'";
		}
		List list = null;
		// Each row becomes a MyHash keyed by lowercased column name, read from a second run of the
		// same query.
		String values[][] = db.queryRowAndCol(sql);
		int valuesLen = values == null ? 0 : values.length;
		if (valuesLen > 0) {
			list = new ArrayList();
			String[] names = db.queryColumnNames(sql);
			for (int i = 0; i < valuesLen; i++) {
				MyHash row = new MyHash();
				for (int k = 0; k < names.length; k++) {
					String fieldname = names[k].toLowerCase();
					row.set(fieldname, values[i][k]);
				}
				list.add(row);
			}
		}
		return list;
	}

	/**
	 * Same as the five-argument form with no ordering.
	 */
	public List getmxList(String tablename, int gwid, int wfid, String localfilename) {
		return getmxList(tablename, gwid, wfid, localfilename, null);
	}

	/**
	 * Rows of a list table as MyHash rows, selected by gwid when it is positive and otherwise by
	 * md5str equal to localfilename; orderby is appended verbatim, so it must include "order by".
	 * Returns null when no rows match.
	 */
	public List getmxList(String tablename, int gwid, int wfid, String localfilename, String orderby) {
		List list = null;
		String selsql = null;
		if (gwid > 0) {
			selsql = "select * from " + tablename + " where gwid=" + gwid;
		} else {
			selsql = "select * from " + tablename + " where md5str='" + localfilename + "'";
		}
		if (orderby != null && !orderby.equals("")) {
			selsql = selsql + " " + orderby;
		}
		String values[][] = db.queryRowAndCol(selsql);
		int valuesLen = values == null ? 0 : values.length;
		if (valuesLen > 0) {
			list = new ArrayList();
			String[] names = db.queryColumnNames(selsql);
			for (int i = 0; i < valuesLen; i++) {
				MyHash row = new MyHash();
				for (int k = 0; k < names.length; k++) {
					String fieldname = names[k].toLowerCase();
					row.set(fieldname, values[i][k]);
				}
				list.add(row);
			}
		}
		return list;
	}

	/**
	 * Replaces the target list with copies of every row of the source list. The target is cleared
	 * by gwid when targetgwid is positive, otherwise by md5str, and each copy gets a new id,
	 * targetgwid and localfilename through the same field template as fpkcwzforsqwzlist. When
	 * source and target gwid are equal, the delete empties the source first and nothing is copied.
	 */
	public void copySGWZList(String tabname, int sourcegwid, int targetgwid, String localfilename) {
		if (targetgwid > 0) {
			db.ExecSql("delete from " + tabname + " where gwid=" + targetgwid);
		} else {
			db.ExecSql("delete from " + tabname + " where md5str=?", new String[]{localfilename});
		}
		// Source rows are read after the delete, so a target matched by md5str never feeds the
		// copy when it also had the source gwid.
		String ids[][] = db.queryRowAndCol("select id from " + tabname + " where gwid=" + sourcegwid);
		int idsLen = ids == null ? 0 : ids.length;
		MyHash fieldshash = getTableFields(tabname);
		String fields = fieldshash.get("fields");
		for (int i = 0; i < idsLen; i++) {
			String _wzid = ids[i][0];
			String insertinto = "," + fields + ",";
			String _id = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);
			insertinto = IncString.str_Replace(insertinto, ",id,", ",'" + _id + "',");
			insertinto = IncString.str_Replace(insertinto, ",gwid,", ",'" + targetgwid + "',");
			insertinto = IncString.str_Replace(insertinto, ",md5str,", ",'" + localfilename + "',");
			// Drops the sentinel commas before the text is used as the select list.
			insertinto = insertinto.substring(1, insertinto.length() - 1);
			String sql = "insert into " + tabname + "(" + fields + ")"+ "select " + insertinto + " from " + tabname + " where id='" + _wzid + "'";
			db.ExecSql(sql);

		}

	}

	/**
	 * Replaces all lines of a list table with the posted rows: one row per kcwzids entry, with
	 * wzids at the same index. Seven fixed columns come first, followed by each F_<column>
	 * parameter that exists in the table; each such parameter is read as an array indexed in
	 * parallel with kcwzids.
	 */
	public void addmxList(String tablename, int gwid, int wfid, String localfilename, HttpServletRequest request) {
		String kcwzids[] = Parm.getValues(request, "kcwzids");
		String wzids[] = Parm.getValues(request, "wzids");
		Enumeration en = request.getParameterNames();
		// The seven fixed columns match v[0] to v[6] below.
		String fields = "id,wzid,kcwzid,gwid,wfid,gwnd,md5str";
		String whstr = "?,?,?,?,?,?,?";
		List values = new ArrayList();
		MyHash fieldshash = getTableFields(tablename);
		while (en.hasMoreElements()) {
			String parmname = (String) en.nextElement();
			if (parmname.startsWith("F_") && fieldshash.get(parmname.substring(2).toLowerCase(), 0) == 1) {
				fields = fields + "," + parmname.substring(2);
				whstr = whstr + ",?";
				values.add(Parm.getValues(request, parmname));
			}
		}
		String delsql = null;
		String gwnd = null;
		// The old lines are deleted before inserting, by gwid when positive and otherwise by
		// md5str.
		if (gwid > 0) {
			delsql = "delete from " + tablename + " where gwid=" + gwid;
			SaveFormData sf = new SaveFormData(db.getCurPool());
			gwnd = sf.getGwYear("GWLIST", gwid);
			db.ExecSql(delsql);
		} else {
			delsql = "delete from " + tablename + " where md5str=?";
			gwnd = Md5.date("yyyy");
			db.ExecSql(delsql, new String[]{localfilename});
		}

		int kcwzidsLen = kcwzids.length;
		for (int i = 0; i < kcwzidsLen; i++) {
			String _id = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);
			int len = values.size();
			// Two kcwzids with F_wxje posted as {"5","8"} give two rows whose wxje values are 5
			// and 8.
			String[] v = new String[len + 7];
			v[0] = _id;
			v[1] = wzids[i];
			v[2] = kcwzids[i];
			v[3] = String.valueOf(gwid);
			v[4] = String.valueOf(wfid);
			v[5] = String.valueOf(gwnd);
			v[6] = String.valueOf(localfilename);
			for (int kk = 0; kk < len; kk++) {
				v[kk + 7] = ((String[]) values.get(kk))[i];
			}
			String insertsql = "insert into " + tablename + "(" + fields + ")"
					+ "values(" + whstr + ")";
			db.ExecSql(insertsql, v);

		}

	}

	/**
	 * Lines of a request list with the current wpcount (as kcs) and ypjt of the stock row each
	 * line points to, as MyHash rows; returns null when no lines match.
	 */
	public List getfafangwzList(String systemname, int gwid, String localfilename) {
		String sqwzlist = systemname + "_sgsqlist";
		String kctab = systemname + "_kc";

		MyHash fieldshash = getTableFields(sqwzlist);
		String fields = fieldshash.get("fields");
		// Every list column is prefixed with the sg alias, since both joined sources have columns
		// such as id.
		String sgfields = "kcwz.kcs,kcwz.ypjt";
		String[] fieldsarry = Md5.split(fields, ",");
		for (int i = 0; i < fieldsarry.length; i++) {
			sgfields = sgfields + ",sg." + fieldsarry[i] + "";
		}

		// The join is by kcwzid, so lines without a stock row get empty kcs and ypjt.
		String sql = "select " + sgfields + " from "
				+ sqwzlist + " sg"
				+ " left join(select id,ypjt,wpcount as kcs from " + kctab
				+ ") kcwz on kcwz.id=sg.kcwzid" + " where "
				+ (gwid > 0 ? ("sg.gwid=" + gwid)
				: ("sg.md5str='" + localfilename + "'"));

		String[][] values = db.queryRowAndCol(sql);
		int valuesLen = values == null ? 0 : values.length;
		ArrayList list = null;
		if (valuesLen > 0) {
			list = new ArrayList();
			String[] names = db.queryColumnNames(sql);
			for (int i = 0; i < valuesLen; i++) {
				MyHash row = new MyHash();
				for (int k = 0; k < names.length; k++) {
					String fieldname = names[k].toLowerCase();
					row.set(fieldname, values[i][k]);
				}
				list.add(row);
			}
		}
		return list;
	}

	/**
	 * Saves an issue form in one transaction. A negative gwid creates a header with flag 3, wfid
	 * and gwnd -10, and a new id from getMaxid; otherwise the header is updated and stored lines
	 * missing from the posted lyid list are deleted with their quantity returned. Then each posted
	 * row is inserted, or has its quantity changed, with stock moved to match.
	 */
	public void fafangdengji(String sysname, int gwid, HttpServletRequest request) throws Exception {
		// All writes are queued and run only at ExecTrans, so the reads below see the database as
		// it was before this call.
		MyTransaction myTran = new MyTransaction(db.getCurPool());
		try {
			myTran.begin();
			String kcwzids[] = Parm.getValues(request, "kcwzid");
			String lysls[] = Parm.getValues(request, "lysl");
			String lyids[] = Parm.getValues(request, "lyid");
			int lyidsLen = lyids.length;

			String kctab = sysname + "_kc";
			String sginfotab = sysname + "_sgsq";
			String sglisttab = sysname + "_sgsqlist";

			MyHash cacheHash = new MyHash();
			// 新建要货
			if (gwid < 0) {
				// The new gwid is what the header and every new line store.
				SaveFormData sf = new SaveFormData(db.getCurPool());
				gwid = sf.getMaxid();

				// Fourteen values bind in the column order of the insert below.
				String _id = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);
				String[] values = {_id,
						Parm.getValueStr(request, "sqr", ""),
						Parm.getValueStr(request, "sqdept", ""),
						Parm.getValueStr(request, "sqdate", ""),
						Parm.getValueStr(request, "title", ""),
						Md5.date("yyyy-MM-dd HH:mm:ss"), "3", String.valueOf(gwid),
						"-10", "-10",
						Parm.getValueStr(request, "descstr", ""), "0",
						Parm.getValueStr(request, "sqrname", ""),
						Parm.getValueStr(request, "sqdeptname", ""),};
				myTran.addStmt("insert into " + sginfotab
						+ "(id,sqr,sqdept,sqdate,title,adddate,flag,gwid,wfid,gwnd,descstr,otherje,sqrname,sqdeptname)"
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", values);
			} else {
				String[] values = {Parm.getValueStr(request, "sqr", ""),
						Parm.getValueStr(request, "sqdept", ""),
						Parm.getValueStr(request, "sqdate", ""),
						Parm.getValueStr(request, "title", ""),
						Parm.getValueStr(request, "adddate", ""),
						Parm.getValueStr(request, "descstr", ""),
						Parm.getValueStr(request, "sqrname", ""),
						Parm.getValueStr(request, "sqdeptname", ""),};
				myTran.addStmt("update " + sginfotab
						+ " set sqr=?,sqdept=?,sqdate=?,title=?,adddate=?,descstr=?,sqrname=?,sqdeptname=?" + " where gwid=" + gwid, values);
				// Stored lines are compared with the posted lyid values to find removed and kept
				// lines.
				String sql = "select id,wzsl,kcwzid from " + sglisttab
						+ " where gwid=" + gwid;

				String[][] dbinfo = db.queryRowAndCol(sql);
				int dbinfoLen = dbinfo == null ? 0 : dbinfo.length;

				if (dbinfoLen > 0) {
					for (int i = 0; i < dbinfoLen; i++) {
						String dblyid = dbinfo[i][0];
						int dbwzsl = IncString.formatInt(dbinfo[i][1]);
						String dbkcwzid = dbinfo[i][2];
						boolean isdelete = true;
						for (int k = 0; k < lyidsLen; k++) {
							String reqlyid = lyids[k];
							if (dblyid.equals(reqlyid)) {
								isdelete = false;
								break;
							}
						}
						// A removed line returns its quantity to stock. The returned amount is
						// also kept under "<kcwzid>.tkcount", because the queued update is not yet
						// visible to the stock reads below.
						if (isdelete) {
							dbinfo[i][0] = null;
							myTran.addStmt("delete " + sglisttab + " where id='" + dblyid + "'");
							myTran.addStmt("update " + kctab + " set wpcount=wpcount+" + dbwzsl + " where id='" + dbkcwzid + "'");
							String key = dbkcwzid + ".tkcount";
							cacheHash.set(key, String.valueOf(dbwzsl + cacheHash.get(key, 0)));
						} else {
							// A kept line remembers its stored quantity so the posted quantity can
							// be compared with it.
							String key = dblyid + ".dbcount";
							cacheHash.set(key, String.valueOf(dbwzsl));
						}
					}
				}
			}
			// Quotes are doubled because these ids go into SQL text.
			for (int k = 0; k < lyidsLen; k++) {
				String reqlyid = lyids[k].replace("'", "''");
				int reqlysl = IncString.formatNull(lysls[k], 1);
				String reqkcwz = kcwzids[k].replace("'", "''");
				// An empty lyid means a new line copied from the stock row.
				if (reqlyid.equals("")) {// 新增的要货物品
					String[][] temp = db.queryRowAndCol("select wpcount,gysid from " + kctab + " where id='" + reqkcwz + "'");
					int tempLen = temp == null ? 0 : temp.length;
					if (tempLen < 1) {
						throw new Exception("没有找到库存信息，第[" + (k + 1) + "]行！");
					}
					int wpcount_kc = IncString.formatInt(temp[0][0]);
					String _gysid = temp[0][1];
					// A stock row whose count is below zero is also reported as not found.
					if (wpcount_kc < 0) {
						throw new Exception("没有找到库存信息，第[" + (k + 1) + "]行！！");
					}
					String key = reqkcwz + ".tkcount";
					int tkwzsl = cacheHash.get(key, 0);
					// Available stock is the stored count plus the units returned earlier in this
					// call. Stock 5 with 2 returned allows 6 (6 ≤ 7), and tkcount becomes -4; a
					// second line asking 2 then fails, since 2 > 5 − 4.
					if (reqlysl > wpcount_kc + tkwzsl) {// 库存不足
						throw new Exception("库存不足，第[" + (k + 1) + "]行！");
					}
					cacheHash.set(key, String.valueOf(tkwzsl - reqlysl));
					String _id = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);
					String _gysname = db.querySingleData("select gysname from wzgysinfo where id='" + _gysid + "'");
					// The new line takes its fields from the stock row, stores biaozhunval as wzpb
					// and xinghao as wzxh, and uses its own id as md5str, with wfid and gwnd -10
					// and tabindex k + 1.
					String sql = "insert into " + sglisttab +
							"(id,wzid,gyswzid,gysid,kcwzid,wzname,wzpb,wzxh" +
							",wzprice,wzsl,gysname,bzbh,ypbh,youxiaoqi,biaozhunval,chandi,ysdate"
							+ ",wzpricesum,wzjldw,tabindex,gwid,wfid,gwnd,md5str"
							+ ")" + "select '" + _id + "',wzid,gyswzid,gysid,id as kcwzid,wzname,biaozhunval as wzpb,xinghao as wzxh"
							+ ",priceval,'" + reqlysl + "' as wzsl,'" + _gysname + "',bzbh,ypbh,youxiaoqi,biaozhunval,chandi,ysdate"
							+ ",'0' as wzpricesum,jldw,'" + (k + 1) + "','" + gwid + "','-10','-10','" + _id + "'"
							+ " from " + kctab + " where id='" + reqkcwz + "'";
					myTran.addStmt(sql);
					myTran.addStmt("update " + kctab + " set wpcount=wpcount-" + reqlysl + " where id='" + reqkcwz + "'");
				} else {
					// For a kept line, only the difference from the stored quantity moves between
					// the line and stock.
					String key = reqlyid + ".dbcount";
					int dbwzsl = cacheHash.get(key, 0);
					// An increase is checked against stock the same way as a new line: stored 2,
					// posted 5 needs 3 more units.
					if (reqlysl > dbwzsl) {
						int addsl = reqlysl - dbwzsl;
						int wpcount_kc = IncString.formatInt(db.querySingleData("select wpcount from " + kctab + " where id='" + reqkcwz + "'"));
						if (wpcount_kc < 0) {
							throw new Exception("没有找到库存信息，第[" + (k + 1) + "]行！");
						}
						String tkkey = reqkcwz + ".tkcount";
						int tkwzsl = cacheHash.get(tkkey, 0);
						if (addsl > wpcount_kc + tkwzsl) {// 库存不足
							throw new Exception("库存不足，第[" + (k + 1) + "]行！");
						}
						cacheHash.set(tkkey, String.valueOf(tkwzsl - addsl));
						myTran.addStmt("update " + sglisttab + " set wzsl=wzsl+" + addsl + " where id='" + reqlyid + "'");
						myTran.addStmt("update " + kctab + " set wpcount=wpcount-" + addsl + " where id='" + reqkcwz + "'");
					} else if (reqlysl < dbwzsl) {
						// A decrease returns the difference to stock without a check: stored 5,
						// posted 2 returns 3.
						int blcksl = dbwzsl - reqlysl;
						myTran.addStmt("update " + sglisttab + " set wzsl=wzsl-" + blcksl + " where id='" + reqlyid + "'");
						myTran.addStmt("update " + kctab + " set wpcount=wpcount+" + blcksl + " where id='" + reqkcwz + "'");
					}
				}
			}
			// Every queued statement runs here; an exception thrown earlier means none of them
			// ran.
			myTran.ExecTrans();
			myTran.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.error(ex);
			// Rolls back and rethrows, so callers see the original error.
			myTran.rollback();
			throw ex;
		} finally {
			myTran.end();
		}
	}

	/**
	 * Copies into a target request list the quantities of a source list that are still owed. It
	 * runs only when the target workflow's wfename ends with _sgsq and sourcegwid is at least 1.
	 * The copies go to gwid targetgwid, workflow targetwfid and md5str localfilename.
	 */
	public void copylongyongtocaigao(int sourcegwid, int targetgwid, int targetwfid, String localfilename) {

		if (sourcegwid < 1) {
			return;
		}
		String isNull = null;
		String substr = Constants.substr;
		String length = Constants.len;
		// Database type 1 uses NVL and every other type uses isNull for the null-to-zero step
		// below.
		switch (ConfigInfo.currentDBType) {
			case 1:
				isNull = "NVL";
				break;

			case 2:
				isNull = "isNull";
				break;

			default:
				isNull = "isNull";
				break;
		}
		// 先取工作流变量
		String wfename = getSystemForWfId(targetwfid);
		// The list table is taken from the target workflow's system prefix, so source and target
		// lists must be in the same system's table.
		if (wfename != null && wfename.endsWith("_sgsq")) {
			String listtab = (wfename.substring(0, wfename.indexOf("_"))) + "_sgsqlist";

			// For each parent line of the source list (md5str not prefixed th_, dh_ or kc_),
			// derived lines whose md5str after its first three characters equals the parent id are
			// summed and subtracted. Parent 10 with kc_ 4 and th_ 1 children leaves 5 to copy;
			// lines with nothing left are dropped. The child sum covers the whole table, not only
			// the source list.
			String sql = "select aa.id,(aa.wzsl-" + isNull + "(bb.kcsl,0)) as wzslval"
					+ " from " + listtab + " aa"
					+ " left join("
					+ "select sum(wzsl) as kcsl," + substr + "(md5str,4," + length + "(md5str)) as parentid"
					+ " from " + listtab + " where " + substr + "(md5str,1,3) in('th_','dh_','kc_')"
					+ " group by " + substr + "(md5str,4," + length + "(md5str))"
					+ ") bb on bb.parentid=aa.id" + " where aa.gwid=" + sourcegwid
					+ " and " + substr + "(aa.md5str,1,3) not in('th_','dh_','kc_')" + " and (aa.wzsl-" + isNull + "(bb.kcsl,0))>0";

			String[][] values = db.queryRowAndCol(sql);
			int valuesLen = values == null ? 0 : values.length;
			if (valuesLen > 0) {
				// The year comes from GWLIST when the target has a workflow id, otherwise from the
				// current date.
				String gwnd = null;
				if (targetgwid > 0) {
					SaveFormData sf = new SaveFormData(db.getCurPool());
					gwnd = sf.getGwYear("GWLIST", targetgwid);
				} else {
					gwnd = Md5.date("yyyy");
				}
				MyHash fieldshash = getTableFields(listtab);
				String fields = fieldshash.get("fields");
				// Each owed line is copied once with the remaining quantity in place of its
				// original wzsl.
				for (int i = 0; i < valuesLen; i++) {
					String _id = values[i][0];
					String _wzsl = values[i][1];
					String _newid = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);

					// Uses the same comma-bounded field template as fpkcwzforsqwzlist; columns not
					// replaced are copied from the source line.
					String newfields = "," + fields + ",";
					newfields = IncString.str_Replace(newfields, ",id,", ",'" + _newid + "',");
					newfields = IncString.str_Replace(newfields, ",wzsl,", ",'" + _wzsl + "',");
					newfields = IncString.str_Replace(newfields, ",gwid,", ",'" + targetgwid + "',");
					newfields = IncString.str_Replace(newfields, ",wfid,", ",'" + targetwfid + "',");
					newfields = IncString.str_Replace(newfields, ",gwnd,", ",'" + gwnd + "',");
					newfields = IncString.str_Replace(newfields, ",md5str,", ",'" + localfilename + "',");

					newfields = newfields.substring(1, newfields.length() - 1);

					// Selecting from the source line by id copies exactly that row with the
					// replaced columns overridden.
					sql = "insert into " + listtab + "(" + fields + ")" +
							"select " + newfields + " from " + listtab
							+ " where id='" + _id + "'";
					db.ExecSql(sql);
				}
			}
		}

	}
}
