/*
 * Helpers built on BaseDataOP that move data between string arrays, MyHash maps and servlet
 * request parameters. They also build and run SQL against logical table names that tab.get
 * resolves, render HTML fragments such as hidden fields, radio buttons, checkboxes and option
 * lists, and evaluate prefixed value expressions through BeanShell or a single-value query. Most
 * data helpers feed each other: request parameters become a MyHash, the MyHash becomes key/value
 * rows, and those rows become SET or VALUES lists whose values are bound as statement parameters.
 * Queries run through the inherited query and ExecSql methods on this instance's pool. parseValue
 * is the exception: it opens its own BaseDataOP on ConnectionPool.getPool().
 */
package com.hr.mj;

import bsh.Interpreter;

import com.hr.basic.Parm;
import com.hr.dataAdmin.DataAdmin;
import com.hr.hrm.HRPermit;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SqlSet;
import com.hr.plat.common.DBResultSetDataOP;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.EnString;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.PoolConfig;
import com.hr.util.RowBean;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;


public class SzhbjUtil extends BaseDataOP
{
	/**
	 * The inherited pool field is what getOkMaxID, getPermission and the wait-task code hand to
	 * TableIndex, HRPermit and ManagerOfDept.
	 */
	public SzhbjUtil(Object pool_)
	{
		super(pool_);
	}
	
	/**
	 * Joins the non-blank elements with flag between them, so {"a"," ","b"} with "," gives "a,b".
	 * Blankness is tested on the trimmed text, but the element is appended untrimmed. A null array
	 * gives "".
	 */
	public String convertArrayToString(String[] msgid_arr, String flag)
	{
		String return_str = "";
		int msgid_arr_len = msgid_arr==null?0:msgid_arr.length; 
		for(int i=0;i<msgid_arr_len;i++)
		{
			String str = IncString.formatNull(msgid_arr[i]); 
			if(str.trim().length()>0)
			{
				if("".equals(return_str))
				{
					return_str = str;					
				}else
				{
					return_str = return_str+flag+str;
				}
			}
		}
		return return_str;
	}
	
	/**
	 * Turns every entry into a {key, value} row in the order the hash enumerates its keys,
	 * skipping the empty key. The result is never null; a null hash gives an empty array.
	 */
	public String[][] convertMyHashToArray(MyHash hash)
	{
		String[][] array = new String[0][0]; 
		if(hash==null)
		{
			return array;			
		}
		Enumeration enumeration = hash.getKeys();
		while(enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			if("".equals(key))continue;
			String[][] array_temp = {{key,hash.get(key)}};
			array = IncString.copyArray(array, array_temp);
		}
		return array;
	}
	
	/**
	 * Keeps the order of the key array rather than the hash's order. Each non-empty key yields a
	 * row even when the hash has no value for it, in which case the row carries whatever hash.get
	 * returns.
	 */
	public String[][] convertMyHashToArray(MyHash hash, String[] key)
	{
		String[][] data = new String[0][0];
		
		if(key!=null && hash!=null)
		{
			for(int i=0;i<key.length;i++)
			{
				String key_temp = IncString.formatNull(key[i]);
				String value_temp = hash.get(key_temp);
				if(!key_temp.equals(""))
				{
					String[][] data_temp = {{key_temp,value_temp}};
					data = IncString.copyArray(data, data_temp);
				}
			}
		}
		return data;
	}
	
	/**
	 * keys is a comma-separated list, for example "name,email", split by IncString.allSplit.
	 */
	public String[][] convertMyHashToArray(MyHash hash, String keys)
	{
		return convertMyHashToArray(hash, IncString.allSplit(keys, ","));
	}
	
	/**
	 * Builds a map from two columns of a table. Rows whose key cell is blank after formatNull are
	 * skipped, and null cells become "". Both column indexes must exist in every row.
	 */
	public MyHash getMyHash(String[][] data, int keyCol, int valueCol)
	{
		MyHash hash = new MyHash();
		int data_len = data==null?0:data.length;
		for(int i=0;i < data_len;i++)
		{
			String ksy_s = IncString.formatNull(data[i][keyCol]);
			String value_s = IncString.formatNull(data[i][valueCol]);
			if(ksy_s.trim().length()>0)
			{
				hash.setIgnoreCase(ksy_s, value_s);
			}
		}		
		return hash;
	}
	
	/**
	 * Pairs key[i] with value[i]. When value is shorter than key, the missing index throws, is
	 * caught, and stores "", so keys {"a","b"} with values {"1"} give a=1 and b="". Passing the
	 * same array twice builds a lookup set, as getHttpURL and getCheckbox do.
	 */
	public MyHash getMyHash(String[] key, String[] value)
	{
		MyHash hash = new MyHash();		
		if(key==null || value==null)
		{
		}else 
		{			
			int key_l = key.length;
			for(int i=0;i<key_l;i++)
			{
				String key_temp = IncString.formatNull(key[i]);
				if(!key_temp.equals(""))
				{
					String value_temp = "";
					try{
						value_temp = IncString.formatNull(value[i]);
					}catch(Exception e)
					{
						value_temp = "";
					}				
					hash.setIgnoreCase(key_temp, value_temp);
				}
			}			
		}
		
		return hash;
	}
	
	/**
	 * Copies only the listed keys into a new map with plain get and set, not the ignore-case
	 * variants, so a key's case must match how it was stored.
	 */
	public MyHash getMyHash(MyHash hashtable, String[] key)
	{
		MyHash hash = new MyHash();		
		int key_len = 0;
		if(key!=null && hashtable!=null)
		{
			key_len = key.length;
			for(int i=0;i<key_len;i++)
			{
				String key_temp = IncString.formatNull(key[i]);
				if(!key_temp.equals(""))
				{
					String value = hashtable.get(key_temp);
					hash.set(key_temp, value);
				}
			}			
		}
		
		return hash;
	}
	
	/**
	 * Counts rows whose keyindex cell equals key exactly. A null table or an empty key yields 0;
	 * key itself must not be null.
	 */
	public int getDistinctArrayCount(String[][] data, int keyindex, String key)
	{
		int count = 0;
		if(data==null || "".equals(key))
		{
			return count;
		}
		int len = data.length;
		for(int i=0;i<len;i++)
		{
			String key_temp = IncString.formatNull(data[i][keyindex]);
			if(key.equals(key_temp))
			{
				count++;				
			}
		}
		return count;
	}
	
	/**
	 * Returns one {key, firstValue, count} row per distinct key, in first-seen order. The value is
	 * taken from the first row with that key, and the count comes from a full rescan with
	 * getDistinctArrayCount. For rows {a,1},{b,2},{a,3} the result is {a,1,2},{b,2,1}.
	 */
	public String[][] getDistinctArray(String[][] data, int keyindex, int valueindex)
	{
		String[][] key_count = new String[0][0]; 
		if(data==null || keyindex < 0 || valueindex < 0)
		{
			return key_count;
		}
		int len = data.length;
		MyHash hash = new MyHash();
		for(int i=0;i<len;i++)
		{
			String key = IncString.formatNull(data[i][keyindex]);
			String value = IncString.formatNull(data[i][valueindex]);
			
			try{
				// containsParmName checks the keys stored by setIgnoreCase below, so a key only
				// produces a row the first time it is met.
				if(!hash.containsParmName(key))
				{
					hash.setIgnoreCase(key, value);
					String[][] array_temp = {{key,value,String.valueOf(getDistinctArrayCount(data, keyindex,key))}};
					key_count = IncString.copyArray(key_count, array_temp);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return key_count;
	}
	
	/**
	 * Removes duplicates and null or empty entries, keeping first-occurrence order. Returns null
	 * when the input is null, empty, or has no non-empty entry.
	 */
	public String[] getDistinctArray(String[] dataArr)
	{
		String[] dataArrTemp = null;
		int dataArrLen = (dataArr == null ) ? 0 : dataArr.length;
		if(dataArrLen==0)return null;
		
		Hashtable hashTemp = new Hashtable();
		for(int i=0; i<dataArrLen; i++)
		{
			String tempValue = dataArr[i];
			if (tempValue!=null && tempValue.length()>0) 
			{
				// Seen values are held as Hashtable values under their row index, so containsValue
				// is the duplicate test.
				if(!hashTemp.containsValue(tempValue))
				{
					dataArrTemp = copyArr(dataArrTemp,new String[]{tempValue});
				}
				hashTemp.put(String.valueOf(i), tempValue);
			}
		}
		return dataArrTemp;
	}
	
	/**
	 * Despite the name, this filters rather than de-duplicates. It returns copies of every row
	 * whose valueindex cell equals value, with null cells turned into "". It returns null when no
	 * row matches.
	 */
	public String[][] getDistinctArray(String[][] array, int valueindex, String value)
	{
		String[][] temparr = (String[][])null;
		int array_len = getDataArrayLength(array);
		String temp_value = IncString.formatNull(value);
		if(array_len > 0)
		{
			for(int i=0;i<array_len;i++)
			{
				String tempstr = IncString.formatNull(array[i][valueindex]);
				if(temp_value.equals(tempstr))
				{
					String[][] temp_array = (String[][])null;
					String[] arr = array[i];
					int arr_len = 0;
					if(arr!=null)
					{
						arr_len = arr.length;
						if(arr_len > 0)
						{
							temp_array = new String[1][arr_len];
							for(int j=0;j<arr_len;j++)
							{
								temp_array[0][j] = IncString.formatNull(arr[j]);
							}
						}
					}
					temparr = IncString.copyArray(temparr, temp_array);
				}
			}
		}
		return temparr;
	}
	
	/**
	 * Deletes each id through DataAdmin. Ids that do not parse to a positive int are skipped, and
	 * a failing delete is printed and left out of the returned count.
	 */
	public int deleteMessage(DataAdmin data, String[] idarr)
	{
		int count = 0;
		if(idarr==null)
		{
			return count;
		}
		int idarr_len = idarr.length;
		for (int i = 0; i < idarr_len; i++) {
			int id = IncString.formatInt(idarr[i]);
			if (id > 0) {
				try {
					data.delete(id);
					count++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}
	
	/**
	 * Returns the next id: the current maximum plus one, for example 42 when the maximum is 41. It
	 * returns 1 when the query gives a value below 1, as for an empty table. where is appended
	 * after a space, so it must carry its own WHERE keyword or be empty.
	 */
	public int getMaxId(String tabName, String dbName, String id, String where, BaseDataOP op)
	{
		String sql = "select max(" + id + ") from " + tab.get(tabName,dbName)
				+ " " + where;
		int maxid = IncString.formatInt(op.querySingleData(sql));
		if(maxid < 1)
			maxid = 1;
		else
			maxid++;
		return maxid;
	}
	
	/**
	 * Delegates id allocation to TableIndex on this instance's pool.
	 */
	public int getOkMaxID(String tabName, String dbName, String countfield)
	{
		int maxid = 0;
		TableIndex index = new TableIndex(pool);
		maxid = index.getOkMaxID(tabName, dbName, countfield);
		return maxid;
	}
	
	/**
	 * wheresql is appended verbatim, so it must begin with WHERE or be empty; the count is parsed
	 * with IncString.formatInt.
	 */
	public int getDataCount(String tabName, String dbName, String countfield, String wheresql)
	{
		int count = 0;
		String sql = "select count(" + countfield + ") from " + tab.get(tabName,dbName) + " "
				+ wheresql;
		count = IncString.formatInt(querySingleData(sql));
		return count;
	}
	
	public String[][] getDataArray(String tabName, String dbName, String fields, String wheresql, String orderbys)
	{
		return queryRowAndCol(getSQL(tabName, dbName, fields, wheresql, orderbys));
	}
	
	/**
	 * Produces "select fields from table wheresql orderbys". Both trailing parts are raw text and
	 * need their own WHERE and ORDER BY keywords. The lookup methods below all build their
	 * statements here.
	 */
	public String getSQL(String tabName, String dbName, String fields, String wheresql, String orderbys)
	{
		return "select " + fields + " from " + tab.get(tabName,dbName) + " "
		+ wheresql + " " + orderbys;
	}
	
	public String[] getColumnDataArray(String tabName, String dbName, String fields, String wheresql, String orderbys)
	{	
		return queryColumn(getSQL(tabName, dbName, fields, wheresql, orderbys));
	}
	
	public String[] getRowDataArray(String tabName, String dbName, String fields, String wheresql)
	{	
		return queryRow(getSQL(tabName, dbName, fields, wheresql,""));
	}
	
	/**
	 * Returns true only when ExecSql completes without throwing. Empty keys are dropped by
	 * convertMyHashToArray, and wheresql is appended raw after the SET list.
	 */
	public boolean updateData(String tabName, String dbName, MyHash hashValue, String wheresql)
	{
		boolean bool = false;
		String tablename = tab.get(tabName,dbName);
		
		String[][] dataValue = convertMyHashToArray(hashValue);
		String set = "";
		 
		if(dataValue!=null)
		{
			int dataValue_len = dataValue.length;
			// values are bound as parameters instead of being concatenated into the statement
			String[] values = new String[dataValue_len];
			for(int i=0;i<dataValue_len;i++)
			{
				String key = IncString.formatNull(dataValue[i][0]);
				String value = IncString.formatNull(dataValue[i][1]);
				// Builds " set a=?,b=?" so that the i-th placeholder lines up with values[i].
				if("".equals(set))
				{
					set = " set " + key + "=?";
				}else
				{
					set = set + "," + key + "=?";
				}
				values[i] = value;
			}			
			String sql = "update "+tablename+" "+set+" "+wheresql;
			try {
				ExecSql(sql,values);
				bool = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bool;
	}
	
	public boolean deleteData(String tabName, String dbName, String wheresql)
	{
		boolean bool = false;
		String tablename = tab.get(tabName,dbName);
		String sql = "delete " + tablename + " " + wheresql;
		bool = ExecSql(sql);
		return bool;
	}
	
	/**
	 * Builds "insert into t(a,b) values(?,?)" with columns and placeholders in the same order as
	 * field_value. Returns false without touching the database when the hash has no non-empty key,
	 * or when ExecSql throws.
	 */
	public boolean insertData(String tabName, String dbName, MyHash hashValue)
	{
		String tablename = tab.get(tabName, dbName);
		boolean bool = false;
		String field_value_str = "";
		String field_str = "";
		String[] field_value = null;
		int key_value_len = 0;
		String[][] key_value = convertMyHashToArray(hashValue);
		if(key_value!=null)
		{
			key_value_len = key_value.length;
			if(key_value_len > 0)
			{
				field_value = new String[key_value_len];
				for(int i=0;i<key_value_len;i++)
				{
					String key = IncString.formatNull(key_value[i][0]);
					String value = IncString.formatNull(key_value[i][1]);
					if("".equals(field_str))
					{
						field_str = key;
					}else
					{
						field_str = field_str+","+key;
					}
					
					if("".equals(field_value_str))
					{
						field_value_str = "?";						
					}else
					{
						field_value_str = field_value_str+",?";
					}
					
					field_value[i] = value;
				}
				
				String sql = "insert into "+tablename+"("+field_str+") values("+field_value_str+")";
				try {
					ExecSql(sql,field_value);
					bool = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bool;
	}
	
	/**
	 * size is the number of decimal places. With size 2 the pattern is "#,##0.00", so 1234.56
	 * becomes "1,234.56"; with size 0 or less the pattern is "#,##0" and 1234.56 becomes "1,235".
	 */
	public String formatNumber(double number, int size)
	{
		String value = "";
		String formatstr = "";
		for (int i = 1; i <= size; i++) {
			if ("".equals(formatstr)) {
				formatstr = ".0";
			} else {
				formatstr = formatstr + "0";
			}
		}
		try {
			value = new DecimalFormat("#,##0" + formatstr).format(number);
		} catch (Exception e) {
			value = String.valueOf(number);
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Permission is only checked for session ids of at least 10000 with a non-empty type string;
	 * anything else is false. The second "/"-separated segment of typestring becomes
	 * HRPermit.HRname before the XML lookup, so "a/b/c" sets HRname to "b".
	 */
	public boolean getPermission(int user_sess, String typestring)
	{
		boolean bool = false;
		if(user_sess >= 10000 && !"".equals(typestring)){
			HRPermit permit = new HRPermit(pool);
			String[] type = IncString.allSplit(typestring, "/");
			if(type!=null)
			{
				int type_len = type.length;
				if(type_len >= 2)
				{
					String typename = type[1];
					permit.HRname = typename;				
				}
			}
			return permit.getPermitByXml(typestring,user_sess);
		}else
		{
			return bool;
		}
	}
	
	/**
	 * Emits one hidden input per value, with null values turned into "". A newline follows each
	 * input only when there are two or more values, so a single value yields no trailing newline.
	 */
	public String getHidden(String name, String[] value)
	{		
		StringBuffer hidden = new StringBuffer();		
		int arr_len = 0;

		if(value!=null)
		{
			arr_len = value.length;
			String flag = "";
			if(arr_len > 1)
			{
				flag = "\n";
			}
			for(int i=0;i<arr_len;i++)
			{
				String value_temp = IncString.formatNull(value[i]);
				hidden.append(Parm.getHidden(name,value_temp).concat(flag));
			}
		}		
		return hidden.toString();
	}
	
	public String getHidden(String name, String value)
	{
		return getHidden(name, new String[]{value});
	}
	
	/**
	 * Reads the first value of every request parameter, with null stored as "", under ignore-case
	 * keys. The helpers below that work from the request start here.
	 */
	public MyHash getParmHash(HttpServletRequest request)
	{
		MyHash parm = new MyHash();
		Enumeration en = request.getParameterNames();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String value = IncString.formatNull(request.getParameter(key));
			parm.setIgnoreCase(key, value);
		}
		return parm;
	}
	
	/**
	 * With a non-empty name list, returns the named parameters in that order, including names
	 * absent from the request, and skips blank names. With a null or empty list it returns every
	 * parameter. The result can be null when only blank names are given.
	 */
	public String[][] getParmArray(HttpServletRequest request, String[] parameters)
	{
		String[][] parm_arr = (String[][])null;
		MyHash hash = getParmHash(request);
		int key_length = 0;
		if(parameters!=null)
		{
			key_length = parameters.length;
		}
		if(key_length > 0)
		{
			for(int i=0;i<key_length;i++)
			{
				String key = IncString.formatNull(parameters[i]);
				String value = hash.getIgnoreCase(key);
				if (!key.equals("")) {
					String[][] arr_temp = {{key,value}};
					parm_arr = IncString.copyArray(parm_arr, arr_temp);
				}
			}
		}else
		{
			parm_arr = convertMyHashToArray(hash);
		}
		
		return parm_arr;
	}
	
	public String[][] getParmArray(HttpServletRequest request, String parameters)
	{
		return getParmArray(request, IncString.allSplit(parameters, ","));
	}
	
	/**
	 * flag is a lowercase pattern over parameter names: "" or "*" matches all, text without "*"
	 * must match exactly, "*x*" means contains, "x*" means starts with, "*x" means ends with, and
	 * "x*y" means both starts with x and ends with y. Matching is case-insensitive because both
	 * sides are lowercased, and the returned names are lowercase.
	 */
	public String[] getParameterName(HttpServletRequest request, String flag)
	{
		String[] parm_name = null;
		flag = flag==null ? "" : flag.toLowerCase();
		StringBuffer parmstr = new StringBuffer();
		boolean bool_all = false;
		boolean bool_equals = false;
		boolean bool_indexof = false;
		boolean bool_start = false;
		boolean bool_end = false;
		if(flag==null || flag.equals("") || flag.equals("*"))
		{
			bool_all = true;			
		}else 
		{
			if(flag.indexOf("*") == -1)
			{
				bool_equals = true;
			}else if(flag.startsWith("*") && flag.endsWith("*"))
			{
				bool_indexof = true;
			}else if(flag.endsWith("*"))
			{
				bool_start = true;
			}else if(flag.startsWith("*"))
			{
				bool_end = true;
			}else if(flag.indexOf("*") != -1)
			{
				bool_start = true;
				bool_end = true;
			}
		}
		int arr_len = 0;
		// The pattern pieces come from splitting on "*"; arr[0] is the fixed text each mode tests,
		// and arr[1] is the suffix for the "x*y" form.
		String[] arr = IncString.allSplit(flag, "*");
		if(arr!=null)
		{
			arr_len = arr.length;
		}
		Enumeration en = request.getParameterNames();
		while (en.hasMoreElements()) {
			String key = IncString.formatNull((String) en.nextElement()).toLowerCase();
			boolean isadd = false;
			if(bool_all)
			{
				isadd = true;				
			}else if(bool_equals)
			{
				if(key.equals(flag))
				{
					isadd = true;
				}
			}else if(arr_len > 0)
			{
				String arr_temp = IncString.formatNull(arr[0]);
				if(bool_indexof)
				{
					if(key.indexOf(arr_temp) != -1)
					{
						isadd = true;
					}
				}else if(bool_start && bool_end)
				{
					if(key.startsWith(arr_temp) && key.endsWith(IncString.formatNull(arr[1])))
					{
						isadd = true;
					}
				}else if(bool_start)
				{
					if(key.startsWith(arr_temp))
					{
						isadd = true;
					}
				}else if(bool_end)
				{
					if(key.endsWith(arr_temp))
					{
						isadd = true;
					}
				}							
			}
			if(isadd)
			{
				if(parmstr.length()==0)
				{
					parmstr.append(key);
				}else
				{
					parmstr.append(",".concat(key));
				}
			}
		}
		
		parm_name = IncString.allSplit(parmstr.toString(), ",");
		
		return parm_name;
	}
	
	/**
	 * Writes one hidden input per {name, value} row, each followed by a newline; extra columns are
	 * ignored.
	 */
	public String getParmArrayHidden(String[][] parmarr)
	{
		StringBuffer hidden = new StringBuffer();
		
		int parmarr_len = 0;
		if(parmarr!=null)
		{
			parmarr_len = parmarr.length;
		}
		for(int i=0;i<parmarr_len;i++)
		{
			String key = IncString.formatNull(parmarr[i][0]);
			String value = IncString.formatNull(parmarr[i][1]);
			hidden.append(Parm.getHidden(key, value)).append("\n");
		}
		
		return hidden.toString();
	}
	
	/**
	 * Builds a query string from every request parameter. Values are URL-encoded and names are
	 * left as they are.
	 */
	public String getUrlParmStr(HttpServletRequest request)
	{
		String parmstr = "";
		MyHash parmhash = getParmHash(request);
		Enumeration en = parmhash.getKeys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String val = encodeUrlValue(request, parmhash.get(key));
			if (parmstr.equals("")) {
				parmstr = key + "=" + val;
			} else {
				parmstr = parmstr + "&" + key + "=" + val;
			}
		}
		return parmstr;
	}
	
	/**
	 * Encodes with the request's character encoding, or GBK when none is set, and falls back to
	 * the raw value if the encoding is unsupported.
	 */
	private String encodeUrlValue(HttpServletRequest request, String value)
	{
		String enc = request.getCharacterEncoding();
		try {
			return java.net.URLEncoder.encode(value, enc == null ? "GBK" : enc);
		} catch (java.io.UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Ceiling of rows / cols with a minimum of 1, so rows 25 and cols 10 give 3. When rows exceeds
	 * cols, cols must be non-zero or the division throws.
	 */
	public int getMaxPageCount(int rows, int cols)
	{
		int page = 1;
		if(rows <= cols)
		{
			page = 1;
		}else
		{
			if(rows % cols==0)
			{
				page = rows/cols;
			}else
			{
				page = rows/cols +1;
			}
		}
		return page;
	}
	
	public int getDataArrayLength(String[][] data)
	{
		int length = 0;
		if(data!=null)
		{
			length = data.length;
		}
		return length;
	}
	
	/**
	 * Reads the option rows for one control from selectvalue, ordered by by1. getOptions is given
	 * column 1 (ctrlvalue) as the option value and column 0 (textlist) as the label, the same
	 * index order getYMDOption uses.
	 */
	public String getSelectValueOption(String ctrlname, String currentVal) 
	{
		String[][] data=null;
		data = getDataArray ("selectvalue",  "RunInfo", "textlist,ctrlvalue", " where ctrlname='"+ctrlname+"'", " order by by1");
		return IncString.getOptions( data, currentVal, 1,0);
	}
	
	/**
	 * Returns the Vals map that RowBean builds from the select. wheresql must carry its own WHERE
	 * keyword.
	 */
	public MyHash getMyHash(String tabName, String dbName, String fields, String wheresql)
	{
		return new RowBean("select " + fields + " from " + tab.get(tabName,dbName)
				+ " " + wheresql, this).Vals;
	}
	
	/**
	 * Rebuilds the current URI with every parameter except the names in takeout, values
	 * URL-encoded. The "?" is always appended, even when no parameter remains.
	 */
	public String getHttpURL(HttpServletRequest request, String[] takeout)
	{
		StringBuffer urlstr = new StringBuffer("");
		String httpurl = request.getRequestURI();
		MyHash parmhash = getParmHash(request);
		String[][] parms = convertMyHashToArray(parmhash);
		// Both arrays are the same, so this map serves as a name set for the exclusion test below.
		MyHash takeouthash = getMyHash(takeout, takeout);
		int parmlen = getDataArrayLength(parms);
		if(parmlen > 0)
		{
			for(int i=0;i<parmlen;i++)
			{
				String name = IncString.formatNull(parms[i][0]);
				String value = encodeUrlValue(request, IncString.formatNull(parms[i][1]));
				if(!takeouthash.containsParmName(name)){
					if(urlstr.length()==0){
						urlstr.append(name + "=" + value);
					}else{
						urlstr.append("&" + name + "=" + value);
					}
				}
			}
		}
		httpurl = httpurl + "?" + urlstr.toString();
		return httpurl;
	}
	
	public String getHttpURL(HttpServletRequest request, String takeout)
	{
		return getHttpURL(request,IncString.allSplit(takeout, ","));
	}
	/**
	 * Each radio gets id radioName+i so its label's for attribute targets it. The radio is checked
	 * when currentVal equals the valueIndex cell. script is inserted raw inside the tag, and flag
	 * is appended after every label as a separator. A row whose indexes are out of range is
	 * printed and skipped.
	 */
	public String getRadio(String[][] fitment, int keyIndex, int valueIndex, String currentVal, String radioName, String script, String flag)
	{
		StringBuffer html = new StringBuffer();
		int fitment_len = getDataArrayLength(fitment);
		
		if(script==null)script="";

		for (int i = 0; i < fitment_len; i++) {
			try {
				String name = IncString.formatNull(fitment[i][keyIndex]);
				String value = IncString.formatNull(fitment[i][valueIndex]);
				String checked = "";
				if (IncString.formatNull(currentVal).equals(value)) {
					checked = "checked";
				}
				html
						.append(	
								"<input type=\"radio\" name=\"" + radioName 
								+ "\" id=\"" + radioName 
								+ i + "\" " + checked 
								+ " value=\"" + value + "\" "
								+ script + ">" 
								+ "<label for=\"" + radioName
								+ i + "\">" + name + "</label>"+flag + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return html.toString();
	}
	public String getRadio(String[][] fitment, int keyIndex, int valueIndex, String currentVal, String radioName, String flag)
	{
		return getRadio(fitment, keyIndex, valueIndex, currentVal, radioName,"", flag);
	}
	/**
	 * currentVal becomes a value-to-value map, so a box is checked when its value, or its label
	 * text, is among the current values. The ids and the script and flag placement follow the same
	 * scheme as getRadio.
	 */
	public String getCheckbox(String[][] facilities, int keyIndex, int valueIndex, String[] currentVal, String checkboxName, String script, String flag)
	{
		StringBuffer html = new StringBuffer();
		MyHash checkboxvalue 	= getMyHash(currentVal, currentVal);
		int facilities_len = 0;
		if(facilities!=null)
		{
			facilities_len = facilities.length;	
		}
		for (int i = 0; i < facilities_len; i++) {
			String name 	= IncString.formatNull(facilities[i][keyIndex]);
			String value 	= IncString.formatNull(facilities[i][valueIndex]);
			String checked = "";
			if (checkboxvalue.getIgnoreCase(name).equals(value) || checkboxvalue.getIgnoreCase(value).equals(value)) {
				checked = "checked";
			}
			html.append("<input type=\"checkbox\" name=\"" + checkboxName
							+ "\" id=\""+checkboxName+i+"\" "
							+ checked 
							+ " "+script+" value=\"" 
							+ value 
							+ "\"><label for=\""+checkboxName+i+"\">" 
							+ name 
							+ "</label>" 
							+ flag 
							+ "");
		}
		return html.toString();
	}
	public String getCheckbox(String[][] facilities, int keyIndex, int valueIndex, String[] currentVal, String checkboxName, String flag)
	{
		return getCheckbox(facilities, keyIndex, valueIndex, currentVal, checkboxName,"", flag);
	}
	
	/**
	 * Prefixes every non-blank field with the alias, so {"a","b"} with "t" gives "t.a,t.b". A null
	 * array or a null or empty alias gives "".
	 */
	public String getFieldStr(String[] fields, String sname)
	{
		String str="";
		if(fields!=null && !fields.equals("") && sname!=null && !sname.equals("")){
			str=sname+"."+convertArrayToString(fields,","+sname+".");
			
		}
		return str;
	}
	
	/**
	 * Finds the user's department through SqlSet.DeptOfMan, then that department's manager row. It
	 * is true only when both ids are positive and equal.
	 */
	public boolean getDepartmentHead(int userid)
	{	
		int dept_userid = IncString.formatInt(querySingleData(
				"select user_id from " + tab.get("managerofdept", "RunAdmin") + " where dept_id='"
				+ SqlSet.DeptOfMan(userid, this) + "'"));
		if(dept_userid > 0 && userid > 0){
			return (dept_userid==userid)?true:false;
		}else{
			return false;
		}
	}
	
	public int getDepartmentHeadUserID(int deptid)
	{	
		return IncString.formatInt(querySingleData(
				"select user_id from " + tab.get("managerofdept", "RunAdmin") + " where dept_id='"
				+ deptid + "'"));
	}

	
	/**
	 * Lists years centred on curyear, years/2 on each side with integer division, so years 4 or 5
	 * both give curyear-2 through curyear+2. A negative curyear means the current year.
	 */
	public String getYearOption(int years, int curyear) {
		int maxNd = IncString.formatInt(Md5.date("yyyy"));
		if (curyear < 0) {
			curyear = maxNd;
		}
		StringBuffer returnStr = new StringBuffer("");
		for (int i = curyear - years / 2; i <= curyear + years / 2; i++) {
			String sel = "";
			if (i == curyear) {
				sel = "selected";
			}
			returnStr.append("<option value='" + i + "' " + sel + ">"
					+ i + "</option>\r\n");
		}
		return returnStr.toString();
	}

	/**
	 * For "yyyy" the range is the last number years ending at the current one; for "mm" and "dd"
	 * it is 1 to number. Values are zero-padded to two digits ("03") while labels are unpadded
	 * text plus unit ("3" + unit). number below 1 is raised to 1.
	 */
	public String getYMDOption(String yyyyMMdd, int number,
			String CurrentVal, String unit) {
		if (number < 1) {
			number = 1;
		}
		int max = 0;
		int main = 0;
		if (yyyyMMdd.toUpperCase().equals("YYYY")) {
			max = IncString.formatInt(Md5.date("yyyy"));
			main = max - number + 1;
		} else if (yyyyMMdd.toUpperCase().equals("MM")) {
			max = number;
			main = 1;
		} else if (yyyyMMdd.toUpperCase().equals("DD")) {
			max = number;
			main = 1;
		}
		String[][] year = new String[number][2];
		int j = 0;
		for (int i = main; i <= max; i++) {
			String value = String.valueOf(i);
			if (i < 10) {
				value = String.valueOf(0).concat(String.valueOf(i));
			}
			String key = String.valueOf(i).concat(IncString.formatNull(unit));
			year[j][0] = value;
			year[j][1] = key;
			j++;
		}
		return IncString.getOptions(year, CurrentVal, 0, 1);
	}

	public String getYearOption(int number, String CurrentVal, String unit) {

		return getYMDOption("yyyy", number, CurrentVal, unit);
	}

	public String getMonthOption(String CurrentVal, String unit) {
		return getYMDOption("mm", 12, CurrentVal, unit);
	}

	public String getDayOption(String CurrentVal, String unit,String yyyy, String mm) {
		return getYMDOption("dd", getMaxMonthDay(yyyy, mm), CurrentVal, unit);
	}
	
	/**
	 * m-1 converts the 1-based month to Calendar's 0-based month before taking the actual maximum.
	 * February of a leap year gives 29. Any exception is logged and 1 is returned.
	 */
	public synchronized int getMaxMonthDay(String yyyy, String mm){
		Calendar cal = Calendar.getInstance();
		int maxDay=1;
		try{
			int y=IncString.formatInt(yyyy);
			int m=IncString.formatInt(mm);
			cal.set(y, m-1,1);
			maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		}catch(Exception e)
		{
			Log.error(e);
		}
		return maxDay;
	}
	
	/**
	 * Collects one column, with null cells turned into "". A row that throws, such as one too
	 * short for valueIndex, is silently skipped. Returns null when the table is null or empty.
	 */
	public String[] getColumnDataArray(String[][] dataArr, int valueIndex)
	{
		String[] column = null;
		int len = getDataArrayLength(dataArr);		
		for(int i=0;i<len;i++)
		{
			try{
				String temp_value = IncString.formatNull(dataArr[i][valueIndex]);
				column = copyArr(column, new String[]{temp_value});
			} catch (Exception e) {
			}			
		}
		return column;
	}
	
	/**
	 * Ceiling of num1 / num2 in float arithmetic: 10 and 3 give 3.33, which rounds to 3, and since
	 * 3 is less than 3.33 the result is 4.
	 */
	public int getMaxPage(int num1,int num2) {
		float d2 = (float) num1 / num2;
		int returnInt = Math.round(d2);
		if((float)returnInt<d2)returnInt++;
		return returnInt;
	}
	
	/**
	 * Backslashes are normalised to "/" first, so both path styles work. A path with no separator
	 * is returned whole, because lastIndexOf gives -1 and the substring starts at 0.
	 */
	public String getFileName(String filePath) {
		String filename = "";
		if (filePath != null && filePath.length() > 0) {
			filePath = IncString.str_Replace(filePath, "\\", "/");
			int index = filePath.lastIndexOf("/");
			filename = filePath.substring(index + 1, filePath.length());
		}
		return filename;
	}

	/**
	 * Returns the text after the last dot; a name without a dot is returned whole.
	 */
	public String getFileExtendName(String filePath) {
		String fileExtendName = "";
		if (filePath != null && filePath.length() > 0) 
		{
			fileExtendName = filePath.substring(filePath.lastIndexOf(".") + 1);
		}
		return fileExtendName;
	}
	
	/**
	 * Lists table names matching preFix from the catalog of the configured database type. preFix
	 * goes straight into LIKE, so the caller supplies wildcards. For types 1 and 2 the whole
	 * statement, pattern included, is uppercased before it runs; type 3 is left as is.
	 */
	public String[] getTables(String preFix, String dbName)
	{
		String sql ="";
		String tabs[]=null;
		
		switch (PoolConfig.currentDBType) {
		case 1:
			sql="select table_name from "+tab.get("tabs", dbName)+" where table_name like '"+preFix+"'";
			break;
		case 2:
			sql="select name from "+tab.get("sysobjects", dbName)+" where type='u' and name like '"+preFix+"'";
			break;
		case 3:
			sql="select table_name from "+tab.get("tables", "information_schema")+" where table_schema='"+dbName+"' and table_name like'"+preFix+"'";
			break;
		}
		tabs=queryColumn(PoolConfig.currentDBType == 3 ? sql : sql.toUpperCase());
		return tabs;
	}
	
	/**
	 * Wraps a column in the database type's conversion call. Type 1 uses to_number when
	 * convertToType equals Constants.fieldTypeInt, compared in lowercase, and to_char otherwise.
	 * Type 2 uses convert(type, field), type 3 always uses to_char, and any other type yields "".
	 */
	public String function_convert(String fieldName, String convertToType)
	{
		String tochar="";
		if (PoolConfig.currentDBType == 1) {
			tochar = "to_char(" + fieldName + ")";
			if (convertToType.toLowerCase().equals(Constants.fieldTypeInt)) {
				tochar = "to_number(" + fieldName + ")";
			}
		} else if (PoolConfig.currentDBType == 2) {
			tochar = "convert(" + convertToType + "," + fieldName + ")";
		} else if (PoolConfig.currentDBType == 3) {
			tochar = "to_char(" + fieldName + ")";
		}
		return tochar;
	}
	
	public int getOrderByItem(String[] arr, String tabName, String dbName, String countfield, String tabindex)
	{
		return getOrderByItem(arr,tab.get(tabName,dbName),countfield,tabindex);
	}
	
	/**
	 * Writes positions 1..n into tabindex following the order of the id array, so {"7","3"} sets
	 * row 7 to 1 and row 3 to 2. Returns how many updates ExecSql reported as successful.
	 */
	public int getOrderByItem(String[] arr, String tableName, String countfield, String tabindex)
	{
		int count = 0;
		if(arr!=null)
		{
			int arr_len = arr.length;
			for(int i=0;i<arr_len;i++)
			{
				int id = IncString.formatInt(arr[i]);
				String sql = "update " + tableName + " set " + tabindex + "='" + (i+1)
						+ "' where " + countfield + "='" + id + "'";
				if (ExecSql(sql)) {
					count++;
				}
			}
		}		
		return count;
	}
	
	private void decodeUserPassword(String cName, String eName, int userid) {
		String whereSql = " where id>0";
		if (cName != null && !cName.equals("")) {
			whereSql += " and name='" + cName + "'";
		}
		if (eName != null && !eName.equals("")) {
			whereSql += " and email='" + eName + "'";
		}

		if (userid > 0) {
			whereSql += " and id='" + userid + "'";
		}
		String sql = "select privatekey from " + tab.get("userinfo", "runadmin") + "" + whereSql;
		if (!whereSql.equals("")) {
			String password = IncString.formatNull(querySingleData(sql));
			password = EnString.decodePwd(password);
		}
	}
	
	public String parseValue(MyHash parmHash, String formulaval) throws Exception {
		String currvalstr = "";
		if (formulaval == null || formulaval.length() == 0)
			return currvalstr;

		if (formulaval.startsWith("sql://")) {
			// SQL中的参数值作为语句参数传入
			List vals = new ArrayList();
			String sql = DBResultSetDataOP.bindSqlVars(formulaval.substring(6), parmHash, vals);
			String[][] rows = new BaseDataOP(ConnectionPool.getPool()).queryRowAndCol(sql,
					(String[]) vals.toArray(new String[vals.size()]));
			if (rows.length > 0) {
				currvalstr = rows[0][0];
			}
			return currvalstr;
		}
		// 脚本中的参数值作为解释器变量传入
		Interpreter bshop = formulaval.startsWith("formula://") || formulaval.startsWith("booleanvalue://") ? new Interpreter() : null;
		Enumeration en = parmHash.getKeys();
		for (int i = 0; en.hasMoreElements(); i++) {
			String key = (String) en.nextElement();
			String val = parmHash.get(key);
			formulaval = bshop != null ? DBResultSetDataOP.bindScriptVar(bshop, formulaval, "${" + key + "}", val, "_var" + i)
					: IncString.str_Replace(formulaval, "${" + key + "}", val);
		}
		// The same interpreter is passed on so that the variables bound above are visible when the
		// script is evaluated.
		currvalstr = parseValue(formulaval, bshop);
		return currvalstr;
	}
	
	public String parseValue(String formulaval) throws Exception {
		return parseValue(formulaval, null);
	}

	private String parseValue(String formulaval, Interpreter bsh) throws Exception {
		String valueStr = "";
		if (formulaval == null || formulaval.trim().equals(""))
			return valueStr;
		if (formulaval.startsWith("formula://")) 
		{
			formulaval = formulaval.substring(10);
			Interpreter bshop = bsh != null ? bsh : new Interpreter();
			try {
				valueStr = (String) bshop.eval(formulaval);
			} catch (Exception e) {
				valueStr = "";
			}
		} else if (formulaval.startsWith("final://")) {
			valueStr = formulaval.substring(8);
		} else if (formulaval.startsWith("booleanvalue://")) {
			formulaval = formulaval.substring(15);
			Interpreter bshop = bsh != null ? bsh : new Interpreter();
			try {
				valueStr = bshop.eval(formulaval).toString();
			} catch (Exception e) {
				valueStr = "false";
			}
		} else if (formulaval.startsWith("sql://")) {
			BaseDataOP op = new BaseDataOP(ConnectionPool.getPool());
			formulaval = formulaval.substring(6);
			try {
				valueStr = IncString.formatNull(op.querySingleData(formulaval));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			valueStr = formulaval;
		}

		return valueStr;
	}
	
	/**
	 * Copies every entry of newHash into hash, overwriting existing keys, and returns the same
	 * hash object it was given.
	 */
	public MyHash copyMyHash(MyHash hash, MyHash newHash)
	{
		Enumeration en = newHash.getKeys();
		while(en.hasMoreElements()){
			String key = (String)en.nextElement();
			String val = newHash.get(key);
			hash.set(key, val);
		}
		return hash;
	}
	
	/**
	 * Keys and values must be Strings, or the casts throw ClassCastException.
	 */
	public MyHash convertHashtableToMyHash(Hashtable hashtable) throws Exception
	{
		MyHash myhash = new MyHash();
		Enumeration en = hashtable.keys();
		while(en.hasMoreElements())
		{
			String key = (String)en.nextElement();
			String val = IncString.formatNull((String)hashtable.get(key));
			myhash.set(key, val);
		}
		return myhash;
	}
	
	/**
	 * Maps a 1-based column number to letters: 1 gives "A", 27 gives "AA" (index 26 splits into 1
	 * and 0), and 53 gives "BA". Numbers below 1 are treated as 1. Any number above 256 returns
	 * "error", which keeps col_count within the 26 letters.
	 */
	public String getExcelColumnName(int colNum) {
		String columnName = "";
		String[] charArr = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
		int charArrLen = charArr==null?0:charArr.length;
		if(colNum < 1)colNum = 1;
		colNum--;
		if(colNum<charArrLen){
			columnName = charArr[colNum];
		}else{
			if (colNum >= 256) {
				return "error";
			} else {
				int col_count = colNum/charArrLen;
				int col_mode = colNum%charArrLen;
				columnName = charArr[col_count-1] + charArr[col_mode];
			}
		}
		return columnName;
	}
	
	/**
	 * Builds one table row linking to the main frame with the three ids, showing the title in
	 * brackets and the count followed by "项".
	 */
	public String getMyWaitTask(int sysid, int defaultid, int currentlistid, String title, int countnumber)
	{
		return "<tr><td class='tdcss4'><a href='/RunFrames/showMain.jsp?sysid="+sysid+"&defaultid="+defaultid+"&currentlistid="+currentlistid+"' target='mainOAtotal' class='tdcss4'>["+title+"]</a></td><td class='tdcss1'>"+countnumber+"项</td></tr>";
	}
	
	public String getMyWaitTask(int userid_sess)
	{
		StringBuffer html = new StringBuffer();
		String[][] parmsArr = {{"workflowid","url","",""},{"workflowid","url","",""}};
		String workflowidstr = null;
		String fieldsTemp = "workflowid,url,name,target";
		MyHash fieldHashTemp = new MyHash();
		int parmsArrLen = parmsArr==null?0:parmsArr.length; 
		String[] keyArr = IncString.allSplit(fieldsTemp, ",");
		int keyArrLen = keyArr==null?0:keyArr.length;
		if(keyArrLen==0)return html.toString();		
		for(int i=0;i<parmsArrLen;i++)
		{
			fieldHashTemp = getMyHash(keyArr, parmsArr[i]);
			for(int j=0;j<keyArrLen;j++)
			{
				
			}
		}
		if(workflowidstr == null || workflowidstr.length() == 0)return html.toString();
		ManagerOfDept manager = new ManagerOfDept(pool);
		String deptids = manager.queryManagerDeptIdStr(userid_sess);
		String sql = "select wf.id,wf.name,wf.tabindex,count(distinct gw.id) as cou from gwlist gw,workflow wf where wf.id=gw.workflowid and gw.workflowid in("+workflowidstr+") and gw.actorid in("+deptids+") and gw.status<>6 and wf.debug=0 group by wf.id,wf.name,wf.tabindex order by wf.tabindex";
		String[][] dataArr = queryRowAndCol(sql);
		int dataArrLen = dataArr==null?0:dataArr.length;
		for(int i=0;i<dataArrLen;i++)
		{
			int workflow = IncString.formatInt(dataArr[i][0]);
			String name = dataArr[i][1];
			int countnumber = IncString.formatInt(dataArr[i][3]);
			if(countnumber>0)
			{
				int sysid=1,defaultid=1,currentlistid=1;
				switch(workflow)
				{
					case 5:
						sysid=1;
						defaultid=1;
						currentlistid=2;
						break;
					case DyfyAdmin.workflowid:
						sysid=2;
						defaultid=2;
						currentlistid=2;
						break;
					case BgypAdmin.officegoodsworkflowid:
						sysid=2;
						defaultid=1;
						currentlistid=2;
						break;
					case 18:
						sysid=1;
						defaultid=1;
						currentlistid=2;
						break;
				}
				html.append(getMyWaitTask(sysid,defaultid,currentlistid,name,countnumber));
			}
		}
		return html.toString();
	}
	
	public static void main(String[] arr) {
		Object pool = ConnectionPool.getPool();
		new SzhbjUtil(pool);
	}
}
