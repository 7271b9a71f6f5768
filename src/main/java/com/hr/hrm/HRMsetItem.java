/*
 * Builds the HTML editing screens for configurable HR field sets and manages the metadata rows
 * that define each field. Field definitions are read from the HRMFieldItem metadata table as
 * positional rows ordered by tabindex; getTrHTML pairs them with values from the per-set data
 * table (or a monthly salary table) and renders either a two-column form or an editable grid. Each
 * input is built by getFieldInputHTML or getListInputHTML according to field type and append mode.
 * Resource-coded values are translated to names through resourceinfo lookups. The add, update,
 * delete and sort methods change the metadata and, for add and delete, the physical columns of the
 * data table.
 */
package com.hr.hrm;

import com.hr.basic.Parm;
import com.hr.hrm.salary.MonthSalary;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.RowBean;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Instances are stateful: displayValueHash, isConvertAll and initValueHash are set by callers or
 * by getTrHTML and then read while the inputs are rendered.
 */
public class HRMsetItem
{
	/**
	 * Database helper bound to the same pool as every DBControl, MonthSalary and TableIndex
	 * created here.
	 */
	protected BaseDataOP op = null;

	protected Object pool = null;

	/**
	 * Passed as the extra argument to MonthSalary when a month is requested in form mode.
	 */
	public boolean isJJ = false;

	/**
	 * When true, a new basic-information record gets its 姓名 field pre-filled with the user's name.
	 */
	public boolean isBasicInfo = false;

	/**
	 * Cleared only when building the resource display names fails in form mode.
	 */
	public boolean isConvertAll = false;

	/**
	 * Maps a control name to a resource display name; form mode fills it, and getFieldInputHTML
	 * consults it before querying resourceinfo one value at a time.
	 */
	public MyHash displayValueHash = new MyHash();

	/**
	 * Qualified name of the field-definition metadata table used by every metadata query here.
	 */
	protected String tabn = tab.get("HRMFieldItem", "runinfo");

	/**
	 * Initial values keyed by trimmed field caption; they replace stored values only when the
	 * form-mode record is new.
	 */
	public MyHash initValueHash = null;

	/**
	 * The pool is kept for helper objects created later, and op is built on it immediately.
	 */
	public HRMsetItem(Object pool1)
	{
		pool = pool1;

		op = new BaseDataOP(pool1);
	}

	/**
	 * Returns the client script that every rendered table starts with. f_keycode is a page-level
	 * variable: ondown stores the last key code and moneyPro reads it, so a just-typed period
	 * (190) makes moneyPro pad or cut the decimals. Example: typing "." after "12" gives "12.00",
	 * and "12.345" is cut to "12.34". changeperty1 counts ASCII characters as 1 and others as 2;
	 * with maxlen 4, "ab中c" stops at "ab中", and for type int the non-digit makes the value
	 * parseInt("ab中"), which is NaN, so 0. ondown lets through digits (48-57, keypad 96-105),
	 * backspace, delete and arrows, plus one period for money.
	 */
	public static String getJavaScriptFunction()
	{
		StringBuffer strbuf = new StringBuffer("");
		strbuf.append("<script language=\"javascript\">\r\n")

				.append("var f_keycode=0;\r\n")
				.append("function moneyPro(obj){\r\n")
				.append("var val=obj.value;\r\n")
				.append("if(val==\"\"){\r\n")
				.append("return;\r\n")
				.append("}\r\n")
				.append("var pointx=val.indexOf(\".\");\r\n")
				.append("var startval=\"\";\r\n")
				.append("var endval=\"\";\r\n")
				.append("if(pointx!=-1){\r\n")
				.append("var startval=val.substring(0,pointx);\r\n")
				.append("var endval=val.substring(pointx+1);\r\n")
				.append("}\r\n")
				.append("if(!(endval==null || endval==\"\") && endval.length>2){\r\n")
				.append("f_keycode=190;\r\n")
				.append("}else if(val==\".\"){\r\n")
				.append("obj.value=\"\";\r\n")
				.append("}\r\n")
				.append("if(f_keycode==190){\r\n")
				.append("f_keycode=0;\r\n")
				.append("if(!(endval==null || endval==\"\")){\r\n")
				.append("var temp1=endval.charAt(0);\r\n")
				.append("var temp2=endval.charAt(1);\r\n")
				.append("if(temp2==null){\r\n")
				.append("temp2=\"0\";\r\n")
				.append("}\r\n")
				.append("obj.value=startval+\".\"+temp1+temp2;\r\n")
				.append("}else{\r\n")
				.append("obj.value=startval+\".00\";\r\n")
				.append("}\r\n")
				.append("return;\r\n")
				.append("}\r\n")
				.append("return ;\r\n")
				.append("}\r\n")


				.append("\r\n")
				.append("function changeperty1(objid,maxlen,type1){\r\n")
				.append("var obj=document.all(objid);\r\n")
				.append("var tempstr=\"\";\r\n")
				.append("var str=obj.value;\r\n")
				.append("var len=str.length;\r\n")
				.append("var charlen=0;\r\n")
				.append("var isnotint=0;\r\n")
				.append("for(var i=0;i<len;i++){\r\n")
				.append("var c=str.charCodeAt(i);\r\n")
				.append("if(c>=32 && c<=127){\r\n")
				.append("charlen+=1;\r\n")
				.append("}else{\r\n")
				.append("charlen+=2;\r\n")
				.append("}\r\n")
				.append("if(charlen<=maxlen){\r\n")
				.append("if(c<48 || c>57){\r\n")
				.append("isnotint=1;\r\n")
				.append("}\r\n")
				.append("tempstr+=str.charAt(i);\r\n")
				.append("}else{\r\n")
				.append("break;\r\n")
				.append("}\r\n")
				.append("}\r\n")
				.append("if(type1==\"int\"){\r\n")
				.append("if(charlen>maxlen || isnotint==1){\r\n")
				.append("var temint=parseInt(tempstr);\r\n")
				.append("if(isNaN(temint)){\r\n")
				.append("temint=0;\r\n")
				.append("}\r\n")
				.append("obj.value=temint;\r\n")
				.append("}\r\n")
				.append("}else if(charlen>maxlen){\r\n")
				.append("obj.value=tempstr;\r\n")
				.append("}\r\n")
				.append("}\r\n")
				.append("\r\n")
				.append("function ondown(obj,type1){\r\n")
				.append("var keystr=event.keyCode;\r\n")
				.append("var valstr=obj.value;\r\n")
				.append("f_keycode=keystr;\r\n")
				.append("if(type1=='int'){\r\n")
				.append("   if((keystr<48 || keystr>57) && keystr!=46 && keystr!=8 && !(keystr>=37 && keystr<=40)){\r\n")
				.append("      if(keystr>=96 && keystr<=105){\r\n")
				.append("      }else{\r\n")
				.append("         return false;\r\n")
				.append("      }\r\n")
				.append("   }\r\n")
				.append("}else if(type1=='money'){\r\n")
				.append("    if(!((keystr>=48 && keystr<=57) || keystr==37 || keystr==39 || ((keystr==190 || keystr==110 ) && valstr.indexOf(\".\")==-1) || keystr==8 || keystr==46)){\r\n")
				.append("      if(keystr>=96 && keystr<=105){\r\n")
				.append("      }else{\r\n")
				.append("          return false;\r\n")
				.append("      }\r\n").append("    }\r\n")
				.append("}\r\n").append("return true;\r\n")
				.append("}\r\n").append("</script>\r\n")
				.append("\r\n");
		return strbuf.toString();
	}

	/**
	 * 通过request 生成 list 的TABLE
	 * @param parentid
	 * @param objid
	 * @param viewtabtype
	 * @param request
	 */
	public String getTrHTML(int parentid, int objid, int viewtabtype, HttpServletRequest request)
	{
		// Only userid and whereSql are copied, so month and year are absent here and form mode
		// reads the user's own row instead of a salary table.
		MyHash h = new MyHash();
		h.set("userid", Parm.sVar(request,"userid"));
		h.set("whereSql", Parm.sVar(request,"whereSql"));
		return getTrHTML(parentid,objid,viewtabtype,h);
	}

	/**
	 * 转换显示值
	 * @param val
	 * @param value
	 * @param parentid
	 * @return
	 */
	private MyHash getDisplayValueHash(MyHash val, String[][] value, int parentid) throws Exception
	{
		// Resource codes for every append-mode-2 field are collected into one OR query against
		// resourceinfo, so all display names come back in a single round trip instead of one query
		// per field.
		MyHash j_displayValueHash = new MyHash();
		// Callers treat this exception as a signal to fall back to per-value lookups.
		if (value == null) { throw new Exception("结构数组为空!! "); }
		int len = value.length;
		// Reverse map from resource code to control name, used to place each returned name under
		// the right field.
		MyHash li = new MyHash();
		String sql = "";
		for (int i = 0; i < len; i++)
		{
			int itemid = IncString.formatInt(value[i][1]);
			String cname = value[i][2];
			int fieldLen = IncString.formatInt(value[i][3]);
			String fieldTypestr = value[i][4];
			int nullflag = IncString.formatInt(value[i][5]);
			String uniqueflag = value[i][6];
			String controlType = value[i][7];
			String defalutvalue = value[i][8];
			int appendMode = IncString.formatInt(value[i][9]);
			String dependentObjID = IncString.formatNull(value[i][12]);
			String selecttype = IncString.formatNull(value[i][13]);


			// Lower-cased so it matches how keys are looked up in the value hash passed in.
			String controlName = DBControl.getFieldName(parentid, itemid,fieldTypestr).toLowerCase();
			String trueValue = IncString.formatNull(val.get(controlName));
			// Empty values are skipped, so a field with no code gets no query term and no display
			// entry.
			if (appendMode == 2 && !trueValue.equals(""))
			{
				li.set(trueValue, controlName);
				if (sql.equals(""))
				{
					// Single quotes are doubled so a code that contains a quote stays inside the
					// string literal.
					sql += " codekey='" + trueValue.replace("'", "''") + "' ";
				}
				else
				{
					sql += " or codekey='" + trueValue.replace("'", "''") + "' ";
				}

			}
		}
		if (!sql.equals(""))
		{
			// Example: two resource fields holding codes A1 and B2 give "select codekey,name from
			// ... where codekey='A1' or codekey='B2'".
			sql = "select codekey,name from " + tab.get("resourceinfo", "RunOffice") + " where " + sql;


			String[][] arr = op.queryRowAndCol(sql);
			if (arr != null && arr.length > 0)
			{
				for (int k = 0; k < arr.length; k++)
				{
					String displayValue = arr[k][1];
					String trueValue = arr[k][0];
					// Each returned code is mapped back to the control that held it, so the result
					// is keyed by control name.
					String controlName = li.get(trueValue);
					j_displayValueHash.set(controlName, displayValue);
				}
			}
		}
		return j_displayValueHash;

	}

	/**
	 * hashType values for getItemAllValue: 1 keys the result by field caption, and any other value
	 * returns the raw column-keyed row.
	 */
	public static int setCnameValue=1;

	public static int setFieldValue=2;


	/**
	 * Both branches return 1, so the result is 1 for every non-null flag; a null flag throws on
	 * trim.
	 */
	public int getSpecialSetID(String  flag)
	{
		if(flag.trim().equals("人员基本情况"))
		{
			return 1;
		}


		return 1;
	}
	
	/**
	 * 得到一条信息中所有的信息
	 * 
	 * @param parentid
	 * @param objid
	 * @param userid
	 * @param hashType
	 * @param isDB
	 * @return
	 */
	public MyHash getItemAllValue(int parentid,int objid,int userid,int hashType,boolean isDB)
	{
		// Reads one user's row from the data table of set parentid. isDB true keeps resource codes
		// as stored, while false replaces them with resource names.
		MyHash hash=new MyHash();
		String[][] value = getHRMFieldsetItemList(parentid);
		int len = value.length;
		// The physical table is derived from parentid, and tab.get qualifies it for the runInfo
		// database.
		String onlyTabName = DBControl.getTableName(parentid);
		String tabname = tab.get(onlyTabName, "runInfo");
		String fields="";
		List li = new ArrayList<>();
		// Despite its name, this maps each caption to its column name so caption-keyed output can
		// be built later.
		MyHash fieldToCname = new MyHash();

		for (int i = 0; i < len; i++)
		{
			int itemid = IncString.formatInt(value[i][1]);
			String cname = value[i][2];
			String fieldTypestr = value[i][4];
			int appendMode = IncString.formatInt(value[i][9]);

			String controlName = DBControl.getFieldName(parentid, itemid,fieldTypestr);
			fieldToCname.set(cname, controlName);
			if (appendMode == 2)
			{
				li.add(controlName);
			}

			// The leading comma fits after "select id", giving for example "select id,f1,f2 from
			// ...".
			fields+=","+controlName;
		}

        // Only the row for this userid is selected; RowBean exposes it as a column-to-value hash.
        String whereSql=" where userid="+userid;
		String sql = "select id" + fields + " from " + tabname + " " + whereSql;

		RowBean rb=new RowBean(sql,op);
		MyHash tempHash = rb.Vals;

		// 资源类字段转换为显示名称
		if (li != null && li.size() > 0 && !isDB)
		{
			for (int j = 0; j < li.size(); j++)
			{
				String controlName = (String) li.get(j);
				String dbValue = tempHash.get(controlName);
				// Append mode 2 is passed explicitly, so every collected column is translated with
				// one resourceinfo query per field.
				dbValue = getResourceName(2, dbValue);
				tempHash.set(controlName, dbValue);
			}
		}

		if (hashType == setCnameValue)
		{
			for (int i = 0; i < len; i++)
			{
				String cname = value[i][2].trim();
				String controlName = fieldToCname.get(cname);
				hash.set(cname, tempHash.get(controlName));
			}
		}
		else
		{
			// Any hashType other than setCnameValue returns the column-keyed row itself.
			hash = tempHash;
		}

        return hash;
	}

	/**
	 * Values of other modes and empty values are returned unchanged; a missing name becomes an
	 * empty string through formatNull.
	 */
	private String getResourceName(int appendMode, String dbValue)
	{
		if (appendMode == 2 && !dbValue.equals(""))
		{
			dbValue = IncString.formatNull(op.querySingleData("select name from resourceinfo where codekey ='" + dbValue.replace("'", "''") + "'"));
		}
		return dbValue;
	}

	/**
	 * Null passes through as null. The ampersand is replaced first so the entities added
	 * afterwards are not escaped again; for example "a<b" becomes "a&lt;b", not "a&amp;lt;b".
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
		{
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}


	/**
	 * Renders the rows for field set parentid. viewtabtype 1 gives a two-field-per-row edit form
	 * for one record, and any other value gives a grid with one row per stored record plus an
	 * addRow script. args supplies userid and, optionally, month, year and whereSql.
	 */
	public String getTrHTML(int parentid,int objid,int viewtabtype,MyHash args)
	{
		String[][] value = getHRMFieldsetItemList(parentid);


		int len = value.length;
		StringBuffer str = new StringBuffer();
		String onlyTabName = DBControl.getTableName(parentid);
		int userid = IncString.formatInt(args.get("userid"));

		// The per-set data table is created on first use so that the select statements below have
		// a table to read.
		if (!op.ifExistsTab(onlyTabName, "runInfo"))
		{
			String sql = new DBControl(pool).getFieldCreateTabSql(parentid);
			op.ExecSql(sql);
		}

		String tabname = tab.get(onlyTabName, "runInfo");


		str.append(HRMsetItem.getJavaScriptFunction());

		if (viewtabtype == 1)
		{


			int month = IncString.formatInt(args.get("month"));
			MyHash hash = new MyHash();
			// A positive month switches the source to the monthly salary table for that year and
			// month instead of the user's own row.
			if (month > 0)
			{

				int year = IncString.formatInt(args.get("year"));

				MonthSalary MS =null;
				if(isJJ)
				{
					MS = new MonthSalary(pool, year, month,true);
				}else{
					MS = new MonthSalary(pool, year, month);
				}
				hash = MS.getValueFromCurTab(userid);

			}
			else
			{
				hash = getObjinfoforUserid(userid, tabname);
			}
			boolean isNew = false;

			// A missing or non-positive id marks the record as not yet stored.
			int id = IncString.formatNull(hash.getIgnoreCase("id"), 0);
			if (id < 1)
			{
				isNew = true;
				//如果是新添加的，就为默认的
				if (isBasicInfo)
				{
					PostAdmin pm = new PostAdmin(pool);
				   String userCname =  pm.getName(userid, 1);
				   MyList Fli = HrmVar.getCnnameAndField(parentid,op);
				   // The 姓名 column is resolved through the caption-to-field list, with
				   // varchar_field_1_1 as the fallback name.
				   hash.set(Fli.get("姓名", "varchar_field_1_1"), userCname);
				}

			}


			if (id > 0)
			{

				// Copies the record id into the page's objid element so that saving updates this
				// row.
				str.append("<script>document.all.objid.value=" + id + ";</script>");
			}


			// On failure displayValueHash keeps its previous contents, and getFieldInputHTML then
			// falls back to one query per resource value.
			try
			{
				displayValueHash = getDisplayValueHash(hash, value, parentid);
			} catch (Exception ex)
			{
				isConvertAll = false;

			}

			// Items are paired two per row. A textarea takes the whole row and steps back one
			// index, so the net advance is 1. Example with three plain items: i=0 renders items 0
			// and 1, then i=2 renders item 2 plus two blank cells because j equals len.
			for (int i = 0; i < len; i += 2)
			{
				int itemid = IncString.formatInt(value[i][1]);
				String cname = value[i][2];
				int fieldLen = IncString.formatInt(value[i][3]);
				String fieldTypestr = value[i][4];
				int nullflag = IncString.formatInt(value[i][5]);
				String uniqueflag = value[i][6];
				String controlType = value[i][7];
				String defalutvalue = value[i][8];
				int appendMode = IncString.formatInt(value[i][9]);
				String dependentObjID = IncString.formatNull(value[i][12]);
				String selecttype = IncString.formatNull(value[i][13]);

				String controlName = DBControl.getFieldName(parentid, itemid,fieldTypestr);

				String tempValue = hash.getIgnoreCase(controlName);

				// For new records initValueHash replaces the stored value, including with null
				// when it has no entry, which then shows the field default.
				if(isNew && initValueHash!=null)
				{
					tempValue =initValueHash.get(cname.trim());
				}



				int colspan = 0;
				str.append("<tr bgcolor='#EEEEEE'>");
				if (controlType.equals("textarea"))
				{
					colspan = 3;
				}
				str.append("<td width='15%' height='25' bgcolor='#386796' align='right' nowrap class='WhiteBold'>" + cname + "&nbsp;</td>");
				str.append("<td width='35%' height='25' colspan='" + colspan + "'>");

				str.append(getFieldInputHTML(fieldTypestr, controlName,controlType
						,fieldLen, defalutvalue,tempValue,colspan,appendMode,nullflag,dependentObjID,selecttype));
				str.append("</td>");

				if (colspan > 0)
				{
					i--;
				}
				else
				{
					// The second cell of a row is rendered with colspan 0 whatever its control
					// type.
					int j = i + 1;
					if (j == len)
					{
						str.append("<td width='15%' height='25'> </td>");
						str.append("<td width='35%' height='25'> </td>");
					}
					else
					{
						itemid = IncString.formatInt(value[j][1]);
						cname = value[j][2];
						fieldLen = IncString.formatInt(value[j][3]);
						fieldTypestr = value[j][4];
						nullflag = IncString.formatInt(value[j][5]);
						uniqueflag = value[j][6];
						controlType = value[j][7];
						defalutvalue = value[j][8];
						appendMode = IncString.formatInt(value[j][9]);
						dependentObjID = IncString.formatNull(value[j][12]);
						selecttype = IncString.formatNull(value[j][13]);


						controlName = DBControl.getFieldName(parentid, itemid,fieldTypestr);
						tempValue = hash.getIgnoreCase(controlName);

						if(isNew && initValueHash!=null)
						{
							tempValue =initValueHash.get(cname.trim());
						}



						str.append("<td width='15%' height='25' bgcolor='#386796' align='right' nowrap class='WhiteBold'>" + cname + "&nbsp;</td>");
						str.append("<td width='35%' height='25'>");
						str.append(getFieldInputHTML(fieldTypestr, controlName, controlType
								,fieldLen, defalutvalue,tempValue,0,appendMode,nullflag,dependentObjID,selecttype));
						str.append("</td>");
					}
					str.append("</tr>");
				}
			}

		}
		else
		{
			// The hash stays empty, so each input in the addRow template starts from its field
			// default.
			MyHash hash = new MyHash();
			String fields="";
			StringBuffer script = new StringBuffer();
			script.append("<script>");
			script.append("function addRow(){");
			// addRow appends a row with rowid 0, which marks it as not stored; the id attribute
			// adds the current milliseconds so repeated rows get different ids.
			script.append("var rowcount=Tobj.rows.length+1;var colscou=Tobj.rows[0].cells.length;");
			script.append("\tvar rowObj =null;");
			script.append("\trowObj =Tobj.insertRow(rowcount-1);  rowObj.setAttribute('id','id'+rowcount+new Date().getMilliseconds());");
			script.append("\trowObj.setAttribute('rowid','0');");
			script.append(" for(var i=0;i<colscou;i++){");
			script.append("\t\trowObj.insertCell(i);");
			script.append("\t}");
			script.append("\t");
			str.append("<tr bgcolor='#EEEEEE'><td class='leftTitleBgcolor'>&nbsp;&nbsp; </td>");

			// Cell 0 is the row-selection handle, so the data cells are offset by one, which is
			// why the script indexes cells(i+1).
			script.append("rowObj.cells(0).innerHTML = \"<SPAN style='FONT: 10pt Webdings;cursor:default' id='spanobj' ");
			script.append("onmousedown='selectRow(this)'  widht='100%' >&nbsp;&nbsp;</SPAN>\";");
			script.append(" rowObj.cells(0).className='leftTitleBgcolor';");
			script.append(" ");
			for (int i = 0; i < len; i ++)
			{
				int itemid = IncString.formatInt(value[i][1]);
				String cname = value[i][2];
				int fieldLen = IncString.formatInt(value[i][3]);
				String fieldTypestr = value[i][4];
				int nullflag = IncString.formatInt(value[i][5]);
				String uniqueflag = value[i][6];
				String controlType = value[i][7];
				String defalutvalue = value[i][8];
				int appendMode = IncString.formatInt(value[i][9]);
				String colwidth = IncString.formatNull(value[i][11]);
				String dependentObjID = IncString.formatNull(value[i][12]);
				String selecttype = IncString.formatNull(value[i][13]);
				if (colwidth.equals(""))
				{
					colwidth = "100";
				}


				String controlName = DBControl.getFieldName(parentid, itemid,fieldTypestr);
				fields +=","+ controlName;
				int colspan = 0;
				str.append("<td width='" + colwidth+ "' onmousemove='on_move()' nowrap align='left' id='celltitle' cellid='" + itemid+ "' class='leftTitleBgcolor'>&nbsp;"+cname+"</td>");
				// The input markup is placed inside a single-quoted JavaScript string, which is
				// why getListInputHTML quotes its attributes with double quotes.
				script.append("rowObj.cells("+(i+1)+").innerHTML = '"+ getListInputHTML(fieldTypestr, controlName,controlType
						,fieldLen, defalutvalue,hash.getIgnoreCase(controlName),0,appendMode,nullflag,colwidth,dependentObjID,selecttype)+"'; ");
				script.append("rowObj.cells("+(i+1)+").style.background='#ffffff'; ");
			}


			script.append(" selectRow(rowObj.cells(0).firstChild); }</script>");

			str.append("</tr>");
			str.append(script);

			// A caller-supplied whereSql replaces the default per-user filter entirely.
			String whereSql=args.get("whereSql");
			if(whereSql.equals(""))
			{
			whereSql=" where userid="+userid;
			}
			String sql = "select id" + fields + " from " + tabname + " " + whereSql;

			String[][] temp=op.queryRowAndCol(sql);

			for(int j=0;j<temp.length;j++)
			{
				// The stored id goes into rowid so the client can tell existing rows from ones
				// added with rowid 0.
				str.append("<tr rowid='"+temp[j][0]+"'>");
				str.append("<td class='leftTitleBgcolor'><SPAN style='FONT: 10pt Webdings;cursor:default' id='spanobj' onmousedown='selectRow(this)'  ");
				str.append("widht='100%' >&nbsp;&nbsp;</SPAN></td>");
			for ( int i=0;i< len;i++)
			{
				// Column 0 of the result is id, so field i sits at column i+1, in the same order
				// as the select list built above.
				String controlval=temp[j][i+1];
				int itemid = IncString.formatInt(value[i][1]);
				String cname = value[i][2];
				int fieldLen = IncString.formatInt(value[i][3]);
				String fieldTypestr = value[i][4];
				int nullflag = IncString.formatInt(value[i][5]);
				String uniqueflag = value[i][6];
				String controlType = value[i][7];
				String defalutvalue = value[i][8];
				int appendMode = IncString.formatInt(value[i][9]);
				String colwidth = IncString.formatNull(value[i][11]);
				String dependentObjID = IncString.formatNull(value[i][12]);
				String selecttype = IncString.formatNull(value[i][13]);

				if (colwidth.equals(""))
				{
					colwidth = "100";
				}


				int colspan = 0;
				String controlName = DBControl.getFieldName(parentid, itemid,fieldTypestr);
                str.append("<td bgcolor='#ffffff'>"+getListInputHTML(fieldTypestr, controlName, controlType
						                        ,fieldLen, defalutvalue,controlval,0,appendMode,nullflag,colwidth,dependentObjID,selecttype)+"</td>");

		     }
				str.append("</tr>");
			 }

		}


		return str.toString();
	}

	/**
	 * Builds one grid cell input. A null current value falls back to the field default. Attributes
	 * are double-quoted so the markup can sit in a single-quoted script string, and every value is
	 * HTML-escaped.
	 */
	private String getListInputHTML(String fieldTypestr, String controlName,
			String controlType, int maxlen, String defaultv, String currV
			,int colspan,int appendMode,int nullflag,String colwidth,String dependentObjID,
			String selecttype)
	{
		StringBuffer str = new StringBuffer();

		String valstr = currV == null ? defaultv : currV;

		String attrStr =  "onchange=\"setValue(this)\""
			+" maxlength=\""+maxlen+"\"  onfocus=\"selectRow(this)\"  " ;

		// Date inputs are read-only and filled through the setday picker; money inputs run
		// moneyPro on every change.
		if (fieldTypestr.equals("date"))
		{
			attrStr += " onclick=\"setday(this)\" readonly ";
		}
		else if (fieldTypestr.equals("money"))
		{
			attrStr += "  onpropertychange=\"moneyPro(this)\" ";
		}

		// Append mode 1 on a non-date field also opens setday, but without making the input
		// read-only.
		if(appendMode==1 && !fieldTypestr.equals("date"))
		{
			attrStr+=" id=\""+controlName +"\" name=\""+controlName+"\""
			+" onclick=\"setday(this)\" "
			;

		}
		else if(appendMode==2)
		{

			// Resource fields submit the raw code through this hidden input, while the visible
			// input, renamed with _display, shows the resource name.
			str.append("<input type=\"hidden\" id=\""+controlName +"\" name=\""+controlName+"\" value=\""+escapeHtml(currV)+"\" >  ");
			if(!currV.equals(""))
			{
				valstr= IncString.formatNull(op.querySingleData("select name from resourceinfo where codekey ='"+ currV.replace("'", "''")+"'"));
			}

			attrStr += " readonly id=\""+controlName +"_display\""
		    +" name=\""+controlName+"_display\""
			+" fieldname=\""+controlName+"\""
			+" onclick=\"selectResource(this,"+IncString.formatInt(dependentObjID)+","+ selecttype+")\" ";
		}
		else if(appendMode==3)
		{
			attrStr+=" id=\""+controlName +"\" name=\""+controlName+"\""
			+" onpropertychange=\"selectOldStr(this,1);\""
			+" onclick=\"selectOldStr(this,11)\" ";
		}
		else
		{
			attrStr+=" id=\""+controlName +"\" name=\""+controlName+"\"";
		}

		str.append("<input type=\"text\" "+attrStr+ "  style=\"width:"+colwidth
			+"\" class=\"inputText\" "+"value=\"" + escapeHtml(valstr) + "\">");

		return str.toString();
	}

	/**
	 * Builds one form input with single-quoted attributes. nullflag and maxlength travel as
	 * attributes, and ondown filters keystrokes by field type before they reach the value.
	 */
	private String getFieldInputHTML(String fieldTypestr, String controlName,
			String controlType, int maxlen, String defaultv, String currV
			,int colspan,int appendMode,int nullflag,String dependentObjID,
			String selecttype)
	{
		StringBuffer str = new StringBuffer();

		// Output uses valstr, the default when there is no stored value; displayValue starts as
		// the raw stored value and is only replaced for resource fields.
		String valstr = currV == null ? defaultv : currV;

		String attrStr =   " nullflag='" + nullflag +"'"
			+" maxlength='"+maxlen	+"'   "
			+"onkeydown=\"var exec1=ondown(this,'"+fieldTypestr+"');if(!exec1)return false;\" ";

    String displayValue=currV;

		if (fieldTypestr.equals("date"))
		{
			attrStr += "  onclick='setday(this)' readonly ";
		}
		else if (fieldTypestr.equals("money"))
		{
			attrStr += "  onpropertychange=\"moneyPro(this)\"  ";
			if (valstr != null && valstr.length() > 0)
			{
				// Normalises the stored amount through double formatting, so "12.50" becomes
				// "12.5" and "100" becomes "100.0"; a non-numeric value throws
				// NumberFormatException.
				valstr = String.valueOf(Double.parseDouble(valstr));
			}
		}

		if(appendMode==1)
		{
			attrStr+=" id='"+controlName +"' name='"+controlName+"' "
			+" onclick='setday(this)' ";

		}
		else if(appendMode==2)
		{

			// The display name comes from the prebuilt displayValueHash when present, otherwise
			// from one resourceinfo query.
			if(!currV.equals(""))
			{
			  	displayValue  = displayValueHash.get(controlName);
			  if(displayValue!=null && !displayValue.equals(""))
			  {
				  valstr = displayValue;
			  }
			  else
			  {
				  valstr= IncString.formatNull(op.querySingleData("select name from resourceinfo where codekey ='"+ currV.replace("'", "''")+"'"));
			  }
			}

		    attrStr += " readonly id='"+controlName +"_display'"
		                  +" name='" +controlName+"_display'"
		                 	+" fieldname='"+controlName+"'"
			                +" onclick='selectResource(this,"+	dependentObjID+","+selecttype+")' ";
		}
		else if(appendMode==3)
		{
			attrStr+=" id='"+controlName +"' name='"+controlName+"'"
			+" onpropertychange='selectOldStr(this,1);'"
			+" onclick='selectOldStr(this,11)' ";
		}
		else if(appendMode==4)
		{
			// Append mode 4 makes the input read-only with a button-face background.
			attrStr+=" id='"+controlName +"' style='background-color:buttonface;' name='"+controlName+"' readonly ";
		}
		else
		{
			attrStr+=" id='"+controlName +"' name='"+controlName+"'";
		}



		if (controlType.equals("text"))
		{

			if(appendMode==2)
			{
			  // The hidden input carries the code under the real control name; the visible text
			  // input gets the _display name from attrStr.
			  str.append("<input type=\"hidden\" id=\""+controlName +"\" name=\""+controlName+"\" value=\""+escapeHtml(currV)+"\">");
			}

			str.append("<input type=\"text\" "+attrStr
		          +" size=\"24\" value=\"" + escapeHtml(valstr) + "\">");
		}
		else if (controlType.equals("textarea"))
		{
			if (colspan > 0)
			{
				// A textarea that spans the full row (colspan 3) is drawn wider, 62 columns
				// against 23.
				str.append("<textarea rows='3' cols='62'"+attrStr+" >" + escapeHtml(valstr) + "</textarea>");
			}
			else
			{
				str.append("<textarea rows='3' cols='23'"+attrStr+" >" + escapeHtml(valstr) + "</textarea>");
			}
		}
		else if (controlType.equals("select"))
		{
			str.append("<select id='"+controlName +"' name='"+controlName+"' >");
			// Select options come from the default value split on "+"; for example "男+女" gives two
			// options, and the one equal to the stored value is marked selected.
			String[] v = Md5.split(defaultv, "+");
			for (int i = 0; i < v.length; i++)
			{
				if (currV != null && v[i].equals(currV))
				{
					str.append("<option selected value=\"" + v[i] + "\">"
							+ v[i] + "</option>");
				}
				else
				{
					str.append("<option value=\"" + v[i] + "\">" + v[i]
							+ "</option>");
				}

			}
			str.append("</select>");
		}
		// nullflag 0 appends an asterisk after the control.
		if (nullflag == 0)
		{
			str.append("*");
		}
		return str.toString();
	}

	/**
	 * Returns column 1 of the first row whose column 0 equals val, or "" if none matches; for
	 * example getNameStr(fieldType, "int") gives "数字类型".
	 */
	public String getNameStr(String[][] v, String val)
	{
		String returnV = "";
		for (int i = 0; i < v.length; i++)
		{
			if (v[i][0].equals(val))
			{
				returnV = v[i][1];
				break;
			}
		}

		return returnV;
	}

	/**
	 * Code and label pairs for the field types handled by the input builders.
	 */
	public static String[][] fieldType =
	{
	{ "varchar", "文本类型" },
	{ "int", "数字类型" },
	{ "date", "日期类型" },
	{ "money", "货币类型" }  };

	public static String[][] inputType =
	{
	{ "text", "单行文本框" },
	{ "textarea", "多行文本框" }, { "select", "下拉列表框" } };

	/**
	 * Code and label pairs whose codes match the append-mode branches in both input builders.
	 */
	public static String[][] appendMode =
	{{ "0", "无" }, { "1", "选择日期" }, { "2", "选择资源" }, { "3", "选择输入记录" }, {
			"4", "计算类型" } };


	/**
	 * Acts only when the fid parameter is "delete"; any other value is ignored.
	 */
	public void exec_delete(HttpServletRequest request,HttpServletResponse response)
	{
		String fid = Parm.getValueStr(request, "fid", "");
		if (fid.equals("delete"))
		{
			deleteHRMFieldsetItem(request);
		}
	}

	public void deleteHRMFieldsetItem(HttpServletRequest request)
	{
		// Each selected id is deleted on its own; ids that format to 0 or less are skipped by the
		// single-item guard.
		String[] objid = Parm.getValues(request, "objids");
		for (int i = 0; i < objid.length; i++)
		{
			deleteHRMFieldsetItem(IncString.formatInt(objid[i]));
		}

	}

	public void deleteHRMFieldsetItem(int objid)
	{
		// A non-positive id returns at once, so the metadata lookup below is never run with it.
		if (objid <= 0)
		{
			return;
		}

		String sql = "";
		DBControl dbc = new DBControl(pool);
		// The definition is read before anything is dropped because its parentid and field type
		// are needed to derive the table and column names.
		MyHash hashop = getHRMFieldsetItem(objid);
		int uniqueflag = hashop.get("uniqueflag", 0);
		int parentid = hashop.get("parentid", 0);
		String fieldType = hashop.getIgnoreCase("fieldtype");
		String[] fieldv =
		{ fieldType, "", "", "" };

		String tablename = DBControl.getTableName(parentid);
		String fieldname = DBControl.getFieldName(parentid, objid, fieldType);
		// The unique constraint is dropped (alter type 4) before the column (alter type 3) so the
		// column drop is not blocked by the constraint.
		if (dbc.isHaveUnique("runinfo", tablename, fieldname))
		{
			sql = dbc.getAlterTabSql(4, parentid, objid, fieldv);
			op.ExecSql(sql);
		}
		boolean exec = false;

		if (dbc.isHaveColumn("runinfo", tablename, fieldname))
		{
			sql = dbc.getAlterTabSql(3, parentid, objid, fieldv);
			op.ExecSql(sql);
		}
		// The metadata row is removed last, after the physical column has been handled.
		sql = "delete " + tabn + " where id='" + objid + "'";
		op.ExecSql(sql);
	}

	/**
	 * After a successful add or update the request is forwarded to itemAttrlist.jsp; a
	 * duplicate-caption exception propagates before any forward happens.
	 */
	public void exec_add_update(HttpServletRequest request,HttpServletResponse response)
	throws Exception
	{
		String fid = Parm.getValueStr(request, "fid", "");
		if (fid.equals("add"))
		{


			addHRMFieldItem(request);
			request.getRequestDispatcher("itemAttrlist.jsp").forward(request,
					response);
		}
		else if (fid.equals("update"))
		{
			updateHRMFieldItemset(request);
			request.getRequestDispatcher("itemAttrlist.jsp").forward(request,
					response);

		}

	}

	/**
	 * Reads the edited definition from the request and rejects a caption already used by another
	 * item of the same set.
	 */
	public void updateHRMFieldItemset(HttpServletRequest request)
	throws Exception
	{
		int sysid = Parm.getValueInt(request, "sysid", 1);
		int parentid = Parm.getValueInt(request, "parentid", 0);
		int objid = Parm.getValueInt(request, "objid", 0);
		String cname = Parm.getValueStr(request, "cname", "");
		int fieldLen = Parm.getValueInt(request, "fieldLen", 0);
		String fieldType = Parm.getValueStr(request, "fieldType", "");
		int nullflag = Parm.getValueInt(request, "nullflag", 0);

		int uniqueflag = Parm.getValueInt(request, "uniqueflag", 0);
		String inputType = Parm.getValueStr(request, "inputType", "");
		String defalutvalue = Parm.getValueStr(request, "defalutvalue", "");
		int appendMode = Parm.getValueInt(request, "appendMode", 0);
		String descript = Parm.getValueStr(request, "description", "");
		String resourceId = Parm.getValueStr(request,"resourceId", "");
		String selecttype = Parm.getValueStr(request,"selecttype", "");
		// 单引号转义，防止拼接SQL出错
		String sql = "select id from " + this.tabn + " where parentid="
		+ parentid + " and cname='" + cname.replace("'", "''") + "' and id<>" + objid;

		// The id<>objid filter lets an item keep its own caption without triggering the duplicate
		// check.
		if (IncString.formatInt(op.querySingleData(sql)) > 0)
		{
			throw new Exception("中文名称重复，请重新命名！！ ");
		}



		updateHRMFieldItemset(sysid, parentid, objid, cname, fieldLen, fieldType, nullflag, uniqueflag,
				inputType, defalutvalue, appendMode, descript, resourceId, selecttype);
	}

	/**
	 * Only the metadata row is updated. fieldType and fieldLen are used only in the guard, so the
	 * physical column keeps its type and length.
	 */
	private void updateHRMFieldItemset(int sysid, int parentid, int objid, String cname,
			int fieldLen, String fieldType, int nullflag, int uniqueflag,
			String inputType, String defalutvalue, int appendModeval,
			String descript, String resourceId, String selecttype) throws Exception
	{
		if (objid <= 0 || fieldLen <= 0 || cname == null
				|| cname.trim().equals(""))
		{
			return;
		}

		String sql = "";
		DBControl dbc = new DBControl(pool);
		sql = "select uniqueflag from " + tabn + " where id='" + objid + "'";
		String[] fieldv = null;
		// String values are bound through the placeholders, in the same order as the array v,
		// while numeric flags are concatenated.
		sql = "update " + tabn + " set cname=?,nullflag='" + nullflag + "'"
		+ ",uniqueflag='" + uniqueflag + "'," + "inputType=?,defalutvalue=?,appendMode='"
		+ appendModeval + "',description=?" + ",resourceId=?,selecttype=?"
		+ " where id='" + objid + "'";
		String[] v =
		{ cname, inputType, defalutvalue, descript, resourceId,selecttype };
		op.ExecSql(sql, v);
	}

	/**
	 * Reads the new definition from the request and rejects a caption already used within the same
	 * set before inserting.
	 */
	private void addHRMFieldItem(HttpServletRequest request)
	throws Exception
	{
		int sysid = Parm.getValueInt(request, "sysid", 1);
		int parentid = Parm.getValueInt(request, "parentid", 0);
		String cname = Parm.getValueStr(request, "cname", "");
		int fieldLen = Parm.getValueInt(request, "fieldLen", 0);
		String fieldType = Parm.getValueStr(request, "fieldType", "");
		int nullflag = Parm.getValueInt(request, "nullflag", 0);
		int uniqueflag = Parm.getValueInt(request, "uniqueflag", 0);
		String inputType = Parm.getValueStr(request, "inputType", "");
		String defalutvalue = Parm.getValueStr(request, "defalutvalue", "");
		int appendMode = Parm.getValueInt(request, "appendMode", 0);
		String descript = Parm.getValueStr(request, "description", "");
		String resourceId = Parm.getValueStr(request,"resourceId", "");
		String selecttype = Parm.getValueStr(request,"selecttype", "");

		// 单引号转义，防止拼接SQL出错
		String sql = "select id from " + this.tabn + " where parentid="
		+ parentid + " and cname='" + cname.replace("'", "''") + "'";

		if (IncString.formatInt(op.querySingleData(sql)) > 0)
		{
			throw new Exception("中文名称重复，请重新命名！！ ");
		}
		addHRMFieldItem(sysid, parentid, cname, fieldLen, fieldType,
				nullflag, uniqueflag, inputType, defalutvalue,
				appendMode, descript, resourceId,selecttype);
	}

	private void addHRMFieldItem(int sysid, int parentid, String cname,
			int fieldLen, String fieldType, int nullflag, int uniqueflag,
			String inputType, String defalutvalue, int appendMode,
			String descript, String resourceId, String selecttype)
	throws Exception
	{
		// Requests with no set, a non-positive length or a blank caption return without inserting
		// anything.
		if (parentid <= 0 || fieldLen <= 0 || cname == null
				|| cname.trim().equals(""))
		{
			return;
		}

		TableIndex t = new TableIndex(pool);
		// getOkMaxID supplies the new id; when it is 1 and getMaxID also reports 1, sysInfo is
		// called with "2".
		int id = t.getOkMaxID("HRMFieldItem", "RunInfo", "id");

		if (id == 1)
		{
			if (t.getMaxID("HRMFieldItem") == 1)
			{
				t.sysInfo("HRMFieldItem", "2");

			}
		}

		String sql = "";

		// The new id also serves as the initial tabindex, so the item sorts by its id until it is
		// moved with sort.
		sql = "insert into " + tabn
		+ "(parentid,id,cname,fieldLen,fieldType,nullflag,uniqueflag,"
		+ "inputType,defalutvalue,appendMode,description,tabindex,resourceId,selecttype)"
		+ "values" + "('" + parentid + "','" + id + "',?,'" + fieldLen
		+ "',?,'" + nullflag + "'" + ",'" + uniqueflag + "'" + ",?,?,'" + appendMode
		+ "',?" + ",'" + id + "',?,?)";
		String[] v =
		{ cname, fieldType, inputType, defalutvalue, descript, resourceId,selecttype };
		op.ExecSql(sql, v);

		// If the data table does not exist yet, it is created for the whole set; otherwise a
		// single column is added with alter type 1, using the type, length, null flag and unique
		// flag.
		if (!op.ifExistsTab(DBControl.getTableName(parentid), "runInfo"))
		{
			sql = new DBControl(pool).getFieldCreateTabSql(parentid);
			op.ExecSql(sql);
		}
		else
		{
			String[] fieldv =
			{ fieldType,
					fieldLen + "",
					nullflag + "",
					uniqueflag + "" };
			sql = new DBControl(pool)
			.getAlterTabSql(1, parentid, id, fieldv);
			op.ExecSql(sql);
		}
	}

	public String[][] getHRMFieldsetItemList(HttpServletRequest request)
	{
		// The set id defaults to 1 when the request does not supply parentid.
		int parentid = Parm.getValueInt(request, "parentid", 1);

		return getHRMFieldsetItemList(parentid);
	}

	public String[][] getHRMFieldsetItemList(int parentid)
	{
		// select * returns rows by column position, and the rest of this code reads fixed indexes
		// from them (1 id, 2 caption, 3 length, 4 type, 7 control, 9 append mode, 11 width, 12 and
		// 13 resource options), so the table's column order must not change.
		String sql = "select * from " + this.tabn + " where parentid='"
		+ parentid + "' order by tabindex";
		return op.queryRowAndCol(sql);
	}

	public MyHash getHRMFieldsetItem(HttpServletRequest request)
	{
		int objid = Parm.getValueInt(request, "objid", 0);
		return getHRMFieldsetItem(objid);
	}

	/**
	 * Returns the item's columns keyed without regard to case; a non-positive id returns an empty
	 * hash without querying.
	 */
	public MyHash getHRMFieldsetItem(int objid)
	{
		MyHash hash = new MyHash();
		if (objid <= 0)
		{
			return hash;
		}
		String sql = "select * from " + this.tabn + " where id='" + objid + "'";
		String[] value = IncString.formatNull(op.queryLine(sql));
		String[] f = op.queryColumnNames(sql);
		for (int i = 0; i < f.length; i++)
		{
			hash.setIgnoreCase(f[i], value[i]);
		}

		return hash;
	}

	// 排序
	public String sort(HttpServletRequest request)
	{
		// Moves each selected item one step, in the order given, and returns the ids wrapped in
		// commas; for example ids 3 and 7 give ",3,7,".
		String[] objid = Parm.getValues(request, "objids");

		String type = Parm.getValueStr(request, "softtype", "");
		int parentid = Parm.getValueInt(request, "parentid", 0);

		String objs = "";
		for (int i = 0; i < objid.length; i++)
		{
			int id = IncString.formatInt(objid[i]);
			objs += "," + id;
			sort(type, id,parentid);
		}

		objs += ",";
		return objs;
	}

	/**
	 * Swaps the item's tabindex with that of its nearest neighbour in the same set; any type other
	 * than "up" or "down" does nothing.
	 */
	public void sort(String type, int objid, int parentid)
	{
		if (objid <= 0)
		{
			return;
		}

		String sql = "";

		if (type.equals("up"))
		{
			sql = "select max(tabindex) from " + this.tabn + " where parentid='"+parentid+"'"
			+ " and tabindex<(select tabindex from " + this.tabn
			+ " where id=" + objid + ")";
		}
		else if (type.equals("down"))
		{
			sql = "select min(tabindex) from " + this.tabn  + " where  parentid='"+parentid+"'"
			+ " and  tabindex>(select tabindex from " + this.tabn
			+ " where id=" + objid + ")";
		}
		else
		{
			return;
		}

		// When there is no neighbour, or the neighbour's tabindex is not positive, nothing is
		// changed.
		int tabindex = IncString.formatInt(op.querySingleData(sql));

		if (tabindex > 0)
		{
			// The neighbour is updated first, while the subquery can still read the item's old
			// tabindex. Example: item 5 at 30 moving up past 20 sets the row at 20 to 30, then
			// item 5 to 20.
			sql = "update " + this.tabn
			+ " set tabindex=(select tabindex from " + this.tabn
			+ " where id=" + objid + ") where tabindex='" + tabindex
			+ "'";

			op.ExecSql(sql);

			sql = "update " + this.tabn + " set tabindex=" + tabindex + " where id="
			+ objid;

			op.ExecSql(sql);
		}
	}

	public  MyHash getObjinfoforUserid(int UserId, String tabname12)
	{
		MyHash hash = new MyHash();

		// A non-positive user id returns an empty hash without querying.
		if (UserId <= 0){return hash;}

		String sql = "";

		sql = "select * from " + tabname12 + " where UserId='" + UserId + "'";

		// RowBean exposes the selected row as a column-to-value hash.
		return new RowBean(sql,op).Vals;



	}



	/**
	 * Same as getObjinfoforUserid but selects by record id; a non-positive id returns an empty
	 * hash.
	 */
	public  MyHash getObjinfo(int objid, String tabname12)
	{
		MyHash hash = new MyHash();
		if (objid <= 0)
		{
			return hash;
		}
		String sql = "select * from " + tabname12 + " where id='" + objid + "'";

		return new RowBean(sql,op).Vals;
	}





/**
 * Creates the data table for every field set except id 1, printing each statement before running
 * it, with a null pool.
 */
public static void main(String args[]) throws Exception
	{


		BaseDataOP op = new BaseDataOP(null);
		String sql = "select id from runinfo.dbo.HRMFieldset where id<>1";
		String[][] ids = op.queryRowAndCol(sql);
		for (int i = 0; i < ids.length; i++)
		{
			int parentid = IncString.formatInt(ids[i][0]);
			sql = new DBControl(null).getFieldCreateTabSql(parentid);
			System.out.println(sql);
			op.ExecSql(sql);
		}
	}

}
