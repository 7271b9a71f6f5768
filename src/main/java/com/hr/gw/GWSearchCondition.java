/*
 * Backs an advanced document search: each condition object renders one labelled HTML search
 * control or an XML item, and the static getSearchGWArry turns the submitted request values into a
 * paged query. Control names use the form cx_<field>, with _date_start/_date_end suffixes for date
 * ranges, and getSearchGWArry strips those prefixes and suffixes to recover the field. It checks
 * the ordering, picks the GWBrowseShot_ snapshot tables, and adds one left join and one OR-ed
 * filter per snapshot table for each field. It then applies status, owner and visibility rules
 * chosen by the search flag, adds per-year gwlist tables for some flags, and passes parallel
 * arrays to op.queryRowAndCol. It writes marker entries into the caller's parmHash while building
 * the query.
 */
package com.hr.gw;

import com.hr.data.DataGridValue;
import com.hr.oa.WFType;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.PoolConfig;
import com.hr.util.tab;

import org.jdom.Element;

/**
 * 公文高级搜索条件类
 */
public class GWSearchCondition {
	private String fieldName;
	private String fieldText;
	/**
	 * Defaults to "text"; any type other than "date" or "dbselect" renders as a plain text box.
	 */
	private String fieldType = "text";

	public GWSearchCondition(String fieldName, String fieldText, String fieldType) {
		this.fieldName = fieldName;
		this.fieldText = fieldText;
		// A null type is stored as "text", so toElement always writes a non-null fieldType
		// attribute.
		this.fieldType = fieldType==null?"text":fieldType;
	}

	public Element toElement() {
		// Produces an <item> element carrying fieldName and fieldType as attributes and the label
		// text as its content.
		Element item = new Element("item");
		item.setAttribute("fieldName",fieldName)
		.setAttribute("fieldType",fieldType)
		.addContent(fieldText);
		return item;
	}

	public GWSearchCondition(String fieldName, String fieldText) {
		this(fieldName, fieldText,"text");
	}

	/**
	 * @param op
	 *            数据库操作对象
	 */
	public String toControlHTML(BaseDataOP op) {
		// The label comes first, then the control; every control id and name is prefixed with cx_
		// so getSearchGWArry can strip those three characters to get the column name.
		String str = fieldText+"：";
		if ("date".equals(fieldType)) {
			// Dates get two read-only boxes, start and end, for the field; e.g. field fwrq yields
			// cx_fwrq_date_start and cx_fwrq_date_end.
			str += "<input type='text' id='cx_"+fieldName+"_date_start' class='date' "
					+ "name='cx_"+fieldName+"_date_start' readonly onclick='setday(this)' value=''>"
					+ " 至 <input type='text' id='cx_"+fieldName+"_date_end' class='date' "
					+ "name='cx_"+fieldName+"_date_end' readonly onclick='setday(this)' value=''>";
		} else if ("dbselect".equals(fieldType)) {
			// The options are the textList values stored in SelectValue under this field's name,
			// ordered by by1, with an empty first option so no choice means no filter.
			String sql_sel = "select textList from SelectValue where ctrlname='"+fieldName+"' order by by1";
			String[][] rArray = op.queryRowAndCol(sql_sel);
			str += "<select id='cx_"+fieldName+"' name='cx_"+fieldName+"' class='dbselect'>"
			+ "<option></option>"
			+ IncString.getOptions(rArray, "", 0, 0)
			+ "</select>";
		} else {
			str += "<input type='text' id='cx_"+fieldName+"' name='cx_"+fieldName+"' class='text' value=''>";
		}
		return str;
	}
	/**
	 * 获取与指定表名模式(like 语法)匹配的所有表名
	 * (0或多个，取决于表是否存在；数据库类型未知时返回null)
	 */
	public static String[] getTables(String tablename, BaseDataOP op) {
		String[] tables = null;
		String sql = null;
		// The pattern is uppercased first, so the names returned are in the catalog's own case.
		tablename = tablename.toUpperCase();
		// Type 2 looks up user tables in sysobjects and type 1 uses the tab view; for any other
		// type no query runs and null is returned.
		if (PoolConfig.currentDBType == 2) {
			sql = "select name from sysobjects where name like '"+tablename+"' and xtype='U' order by name";
		} else if (PoolConfig.currentDBType == 1) {
			sql = "select tname from tab where tname like '"+tablename+"' order by tname";
		}
		if (sql != null) {
			tables = op.queryColumn(sql);
		}
		return tables;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 快速查询，可以按表头搜索
	 *
	 * @param workflowid
	 *            流程ID，如果<=0将查询所有流程的公文
	 * @param deptid
	 *            用户DEPTID，如果<=0表示不是按部门查询
	 * @param gwnd
	 *            公文年份，如果小于0表示查询所有公文年份
	 * @param gwsearchflag
	 *            查询类型标志
	 * @param parmHash
	 *            查找条件，主要是表头的查找条件
	 * @param fieldsArry
	 *            [可空]表头字段
	 */
	public static String[][] getSearchGWArry(int rows, int offset, BaseDataOP op, int workflowid, int userid,
			int deptid, int gwnd, int gwsearchflag, MyHash parmHash, String[] fieldsArry) {
		String orderby = parmHash.get("orderby");
		// Only a plain "order by col [asc|desc], ..." list is kept, e.g. "order by title desc,
		// gw.id"; an empty value or anything else falls back to newest start time first.
		if (orderby.equals("") || !orderby.matches("(?i)\\s*order\\s+by\\s+[\\w.]+(\\s+(asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(asc|desc))?)*\\s*"))
			orderby = "order by starttime desc";
		// Casts the snapshot's controlvalue to a comparable string per database type; for an
		// unknown type a quoted literal stands in for the column.
		String controlvalue = "'未知列'";
		if (PoolConfig.currentDBType == 2) {
			controlvalue = "convert(varchar(500),controlvalue)";
		} else if (PoolConfig.currentDBType == 1) {
			controlvalue = "to_char(controlvalue)";
		}
		String[] browseTabs = null;
		// A negative year searches every GWBrowseShot_ table found; otherwise the single table for
		// that year is named directly.
		if (gwnd < 0) {
			browseTabs = getTables("GWBrowseShot_%", op);
		} else {
			browseTabs = new String[]{"GWBrowseShot_"+gwnd};
		}
		int browseTabsLen = browseTabs.length;
		// Both workflow fragments end in "and" so they can be prefixed to other conditions; the
		// first is unqualified for the snapshot subqueries, the second is qualified with gw for
		// the main tables.
		String workflowSql1 = workflowid > 0 ? "workflowid=" + workflowid + " and" : "";
		String workflowSql2 = workflowid > 0 ? "gw.workflowid=" + workflowid + " and" : "";
		int ps_WorkFlowTypeId = parmHash.get("ps_WorkFlowTypeId", -1);
		String leftsql = "";
		String wheresql = "";
		// A non-negative workflow type restricts gw to workflows selected by WFType's sortnum
		// condition through an inner join.
		if (ps_WorkFlowTypeId >= 0) {
			leftsql = " join (select id from WORKFLOW where "
					+ WFType.getWfIdSql(op, "sortnum", ps_WorkFlowTypeId)
					+") wfop on wfop.id=gw.workflowid";
		}
		int fieldLen = 0;
		if (fieldsArry != null) {
			fieldLen = fieldsArry.length;
		}
		for (int i = 0; i < fieldLen; i++) {
			String reqfield = fieldsArry[i];
			String reqVal = escapeSql(parmHash.get(reqfield));
			String dbfield = reqfield.substring("cx_".length());
			// For a date pair, whichever of start and end comes first builds the whole range. It
			// sets parmHash[field]=1 so the other half is skipped, and the join aliases then carry
			// the index of that first field.
			if (dbfield.endsWith("_date_start")) {
				dbfield = dbfield.substring(0, dbfield.length() - "_date_start".length());
				if (parmHash.get(dbfield, 0) == 1) {
					continue;
				}
				parmHash.set(dbfield, "1");
				String endVal = escapeSql(parmHash.get("cx_" + dbfield + "_date_end"));

				// With no end date, only a lower bound applies.
				if (endVal.equals("")) {
					if (dbfield.equals("gwliststarttime")) {
						// gwliststarttime filters gw.starttime directly after the date is
						// reformatted to the yyyy年MM月dd日 pattern, and continue skips the snapshot
						// join for it.
						reqVal = Md5.formatDate(Md5.formatDate(reqVal, "yyyy-MM-dd"), "yyyy年MM月dd日");
						wheresql += " and gw.starttime >='" + reqVal + "'";
						continue;
					} else {
						String _wheresql = null;
						String tempsql;
						for (int k = 0; k < browseTabsLen; k++) {
							if (_wheresql == null) {
								_wheresql = "";
							} else {
								_wheresql += " or ";
							}

							// Aliases are bro_<table>_<field>, and the OR accepts a match in any
							// snapshot table; e.g. two tables and field 3 give (bro_0_3 ...) or
							// (bro_1_3 ...).
							tempsql = "(bro_" + k + "_" + i + ".val is not null and bro_" + k + "_" + i + ".val>'0' and " + "bro_" + k + "_" + i + ".val >='"
									+ reqVal + "')";
							_wheresql += tempsql;
						}
						wheresql += " and (" + _wheresql + ")";

					}
				} else {
					if (dbfield.equals("gwliststarttime")) {// 主表gw的字段如起止日期
						reqVal = Md5.formatDate(Md5.formatDate(reqVal, "yyyy-MM-dd"), "yyyy年MM月dd日");
						// Appending 24时00分 to the end date extends the upper bound beyond the bare
						// date text, so entries on the end day remain inside the range.
						endVal = Md5.formatDate(Md5.formatDate(endVal, "yyyy-MM-dd"), "yyyy年MM月dd日") + "24时00分";
						wheresql += " and gw.starttime between '" + reqVal + "' and '" + endVal + "'";
						continue;
					} else {
						String _wheresql = null;
						String tempsql;
						for (int k = 0; k < browseTabsLen; k++) {
							if (_wheresql == null) {
								_wheresql = "";
							} else {
								_wheresql += " or ";
							}

							tempsql = "(bro_" + k + "_" + i + ".val is not null and bro_" + k + "_" + i + ".val>'0' and " + "bro_" + k + "_" + i
									+ ".val  between '" + reqVal + "' and '" + endVal + "')";
							_wheresql += tempsql;
						}
						wheresql += " and (" + _wheresql + ")";
					}
				}
			} else if (dbfield.endsWith("_date_end")) {
				// Mirror of the start branch for when the end field is reached first; the bounds
				// are swapped so the start still forms the lower side of between.
				dbfield = dbfield.substring(0, dbfield.length() - "_date_end".length());
				if (parmHash.get(dbfield, 0) == 1) {
					continue;
				}
				parmHash.set(dbfield, "1");
				String startVal = escapeSql(parmHash.get("cx_" + dbfield + "_date_start"));
				if (startVal.equals("")) {
					if (dbfield.equals("gwliststarttime")) {
						reqVal = Md5.formatDate(Md5.formatDate(reqVal, "yyyy-MM-dd"), "yyyy年MM月dd日") + "24时00分";
						wheresql += " and gw.starttime <='" + reqVal + "'";
						continue;
					} else {
						String _wheresql = null;
						String tempsql;
						for (int k = 0; k < browseTabsLen; k++) {
							if (_wheresql == null) {
								_wheresql = "";
							} else {
								_wheresql += " or ";
							}
							tempsql = "(bro_" + k + "_" + i + ".val is not null and bro_" + k + "_" + i + ".val>'0' and " + "bro_" + k + "_" + i
									+ ".val<='" + reqVal + "')";
							_wheresql += tempsql;
						}
						wheresql += " and (" + _wheresql + ")";
					}
				} else {
					if (dbfield.equals("gwliststarttime")) {
						reqVal = Md5.formatDate(Md5.formatDate(reqVal, "yyyy-MM-dd"), "yyyy年MM月dd日") + "24时00分";
						startVal = Md5.formatDate(Md5.formatDate(startVal, "yyyy-MM-dd"), "yyyy年MM月dd日");
						wheresql += " and gw.starttime between '" + startVal + "' and '" + reqVal + "'";
						continue;
					} else {
						String _wheresql = null;
						String tempsql;
						for (int k = 0; k < browseTabsLen; k++) {
							if (_wheresql == null) {
								_wheresql = "";
							} else {
								_wheresql += " or ";
							}
							tempsql = "(bro_" + k + "_" + i + ".val is not null and bro_" + k + "_" + i + ".val>'0' and " + "bro_" + k + "_" + i
									+ ".val between '" + startVal + "' and '" + reqVal + "')";
							_wheresql += tempsql;
						}
						wheresql += " and (" + _wheresql + ")";
					}
				}
			} else {
				// biaoti is matched as a substring of gw.title; any other field is matched as a
				// substring of its snapshot value.
				if (dbfield.equals("biaoti")) {
					wheresql += " and gw.title like '%" + reqVal + "%'";
					continue;
				} else {
					String _wheresql = null;
					String tempsql;
					for (int k = 0; k < browseTabsLen; k++) {
						if (_wheresql == null) {
							_wheresql = "";
						} else {
							_wheresql += " or ";
						}
						tempsql = "(bro_" + k + "_" + i + ".val is not null and bro_" + k + "_" + i + ".val>'0' and " + "bro_" + k + "_" + i
								+ ".val like '%" + reqVal + "%')";
						_wheresql += tempsql;
					}
					wheresql += " and (" + _wheresql + ")";
				}
			}
			// Each snapshot table gets one left join per field, selecting that control's value and
			// keyed by listid=gw.id; a left join keeps documents that lack the control, and the OR
			// filter above decides.
			for (int k = 0; k < browseTabsLen; k++) {
				leftsql += " left join ( select listid,controlname,"
						+ controlvalue + " as val" + " from "
						+ browseTabs[k] + " where " + workflowSql1 + " controlname='" + escapeSql(dbfield) + "'" 
						+ " ) bro_" + k + "_" + i + " on  bro_" + k
						+ "_" + i + ".listid=gw.id";
			}
		}

		// Slot 0 is always the standard gwlist; the flags listed below add one slot per year whose
		// GWLIST<year> table exists in RunOffice.
		int arryLen = 1;
		String ndstrs = null;
		String gwSearchflagSql = " and 2>1";
		if (gwsearchflag == -1 || gwsearchflag == 2
				|| gwsearchflag == 103 || gwsearchflag == 104
				|| gwsearchflag == 106 || gwsearchflag == 107) {
			String nd;
			// 列出所有涉及的公文表，并放到集合ndstrs中
			for (int k = 0; k < browseTabsLen; k++) {
				// 13 is the length of "GWBrowseShot_", so GWBROWSESHOT_2015 yields 2015.
				nd = browseTabs[k].substring(13);
				if (op.ifExistsTab("GWLIST"+nd, "RunOffice")) {
					if (ndstrs == null) {
						ndstrs = nd;
					} else {
						// New years are prepended, so tables for 2014 then 2015 give ndstrs
						// "2015,2014".
						ndstrs = nd + "," + ndstrs;
					}
					arryLen++;
				}
			}
		}
		String[] fieldsarry = new String[arryLen];
		String[] tabsarry = new String[arryLen];
		String[] wherearry = new String[arryLen];
		String[] countarry = new String[arryLen];
		String[] orderbyarry = new String[arryLen];
		String[] finalarry = new String[arryLen];

		// Always-true placeholders keep the WHERE clause valid when no status or visibility rule
		// applies.
		String HandleIds = "2>1";
		boolean addHandler = false;
		if (gwsearchflag == 1) {
			gwSearchflagSql = " and status<>6";
			// Setting arryLen to 0 after the arrays are sized stops the per-year slots from being
			// filled, so only gwlist slot 0 is populated.
			arryLen = 0;
			addHandler = true;
		} else if (gwsearchflag == 2) {
			gwSearchflagSql = " and status=6";
			addHandler = true;
		} else if (gwsearchflag == 100) {
			arryLen = 0;
		} else if (gwsearchflag == 101) {
			wheresql += " and gw.startorid=" + userid + " and gw.actorid not in(" + userid + ") and status<>6";
			arryLen = 0;
		} else if (gwsearchflag == 102) {
			wheresql += " and status<>6";
			arryLen = 0;
			addHandler = true;
		} else if (gwsearchflag == 103) {
			wheresql += " and gw.startorid=" + userid;
			gwSearchflagSql = " and status=6";
		} else if (gwsearchflag == 104) {
			wheresql += " and gw.startorid<>" + userid;
			gwSearchflagSql = " and status=6";
			addHandler = true;
		} else if (gwsearchflag == 105) {
			arryLen = 0;
		} else if (gwsearchflag == 106) {// 已删除的传阅公文
			// Deleted circulated documents: the user must appear in a copyTrace table, joined to a
			// task named 传阅, with by1=18 and a set deleteDate; one left join per copyTrace table,
			// OR-ed together.
			String[] copyTraces = getTables("copyTrace%", op);
			int copyLen = copyTraces == null ? 0 : copyTraces.length;
			if (copyLen > 0) {
				String alias1;
				String _wheresql = null;
				for (int k = 0; k < copyLen; k++) {
					alias1 = "c_" + copyTraces[k];
					if (_wheresql == null) {
						_wheresql = "";
					} else {
						_wheresql += " or ";
					}
					_wheresql += " " + alias1 + ".gwid is not null";
					leftsql += " left join(select copy.gwid from " + copyTraces[k]
							+ " copy,task t where copy.workflowid=t.workflowid and t.id=copy.receiveTaskid and t.name='传阅' and copy.by1=18 and copy.userid="
							+ userid + " and copy.deleteDate is not null)" + " " + alias1
							+ " on " + alias1 + ".gwid=gw.id";
				}
				wheresql += " and (" + _wheresql + ")";
			} else {
				// With no copyTrace tables, an always-false condition makes the search return
				// nothing.
				wheresql += " and 1>2";
			}

		} else if (gwsearchflag == 107) {
			// Same join pattern as flag 106, but here a copyTrace row only needs to match the user
			// with by1=9.
			String[] copyTraces = getTables("copyTrace%", op);
			int copyLen = copyTraces == null ? 0 : copyTraces.length;
			if (copyLen > 0) {
				String alias1;
				String _wheresql = null;
				for (int k = 0; k < copyLen; k++) {
					alias1 = "c_" + copyTraces[k];
					if (_wheresql == null) {
						_wheresql = "";
					} else {
						_wheresql += " or ";
					}
					_wheresql += alias1 + ".gwid is not null";
					leftsql += " left join(select gwid from " + copyTraces[k] + " where userid="
							+ userid + " and by1=9)" + " " + alias1 + " on " + alias1
							+ ".gwid=gw.id";
				}
				wheresql += " and (" + _wheresql + ")";
			} else {
				wheresql += " and 1>2";
			}
		} else if (gwsearchflag == 108) {
			arryLen = 0;
		} else {
			addHandler = true;
		}

		// Visibility rules, in priority order: department (handled or drafted), then self-drafted
		// only, otherwise the handler ids built by DataGridValue.
		if (addHandler) { // 按处理人/部门限定可见的公文
			if (deptid > 0) {
				String deptmanagerid;
				// 经办文件：处理人包含本部门或部门负责人
				if (parmHash.get("jingbanwj", -1) == 1) {
					// The handler column holds comma-wrapped ids, so ",id," matches a whole id;
					// the department manager, if one is found, is OR-ed in.
					deptmanagerid = op.querySingleData("select user_id from managerofdept where dept_id=" + deptid + "");
					HandleIds = Constants.getTextLike("gw.handler", ("," + deptid + ","));
					if (deptmanagerid != null) {
						HandleIds += " or "
								+ Constants.getTextLike("gw.handler", ("," + deptmanagerid + ","));
					}
					HandleIds = "(" + HandleIds + ")";
				} else {// 普通文件：本部门人员起草的公文
					HandleIds = " gw.startorid in(select id from "
							+ tab.get("UserInfo", "RunAdmin") + " where dept_id=" + deptid + ")";
				}
			} else if (parmHash.get("isSelectSelf", 0) == 1) {
				HandleIds = " gw.startorid=" + userid;
			} else {
				DataGridValue DG = new DataGridValue();
				DG.setDevolveManNotAllowed(true);
				HandleIds = DG.buildHandleIdStr(userid, op.getCurPool());
			}
		}

		// Slot 0 alone carries the sortnum=0, year and status filters; the per-year slots below
		// share only the workflow, visibility and field filters.
		fieldsarry[0] = "gw.sortnum,gw.id, gw.title,gw.step,gw.actorid,gw.currenttaskid,gw.workflowid,gw.year";
		tabsarry[0] = "gwlist gw " + leftsql;
		finalarry[0] = "gwlist"; // 标准公文表（sortnum=0)
		wherearry[0] = " where " + workflowSql2 + "  gw.sortnum=0  "
				+ (gwnd > 0 ? (" and year='" + gwnd + "' ") : "") + gwSearchflagSql
				+ " and " + HandleIds + " " + wheresql;
		countarry[0] = "gw.id";
		orderbyarry[0] = orderby;

		if (arryLen > 1) { // 涉及多个年度的公文表
			// ndgwlist[i-1] matches slot i because the per-year count raised arryLen by exactly
			// one per year.
			String[] ndgwlist = Md5.split(ndstrs, ",");
			for (int i = 1; i < arryLen; i++) {
				fieldsarry[i] = "gw.sortnum,gw.id, gw.title,gw.step,gw.actorid,gw.currenttaskid,gw.workflowid,gw.year";
				tabsarry[i] = "gwlist" + ndgwlist[i - 1] + " gw" + leftsql;
				finalarry[i] = "gwlist" + ndgwlist[i - 1];
				wherearry[i] = "where " + workflowSql2 + " " + HandleIds + " " + wheresql;
				countarry[i] = "gw.id";
				orderbyarry[i] = orderby;
			}
		}
		// With debug=1 each table's SELECT is logged, covering as many slots as arryLen now holds.
		if (parmHash.get("debug", 0) == 1) {
			for (int i = 0; i < arryLen; i++) {
				Log.debug("select " + fieldsarry[i] + " from " + tabsarry[i] + " " + wherearry[i]);
			}
		}
		// The parallel arrays hold one entry per table, and rows and offset are passed on for
		// paging across them.
		return op.queryRowAndCol(rows, offset, fieldsarry, countarry, tabsarry, wherearry, orderbyarry, finalarry);
	}

	public static void main(String[] args) {

	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldText() {
		return fieldText;
	}

	public String getFieldType() {
		// Unlike the stored field, this getter also maps an empty type to "text".
		return (fieldType != null && !fieldType.equals("")) ? fieldType : "text";
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setFieldText(String fieldText) {
		this.fieldText = fieldText;
	}

	public void setFieldType(String fieldType) {
		// Stores the value as given, null included; getFieldType still reports "text" for null.
		this.fieldType = fieldType;
	}

}
