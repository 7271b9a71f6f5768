/*
 * Reads the column metadata of one table and turns a desired column layout into the CREATE or
 * ALTER statements that reshape that table, then runs them. The constructor loads the metadata
 * rows and key constraint names through TableFields, and initFieldMaps indexes the rows by
 * lower-case column name. _ExecTableUpdate creates the table when no metadata loaded; otherwise it
 * compares each desired column with the stored one through isFieldChanged and getTableAlterSql. It
 * queues add, modify, rename and drop statements, drops all key constraints first, re-adds the
 * primary key, and rewrites text columns being narrowed to varchar. isFieldChanged writes shared
 * state as it compares: differentInfo, the type entry of the stored row, and the alertTextField
 * list that _ExecTableUpdate resets and later consumes.
 */
package com.hr.table;

import com.hr.dataAdmin.TableFields;
import com.hr.oa.HoldTwo;
import com.hr.plat.common.TableBean;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.tab;

public class AlertTable {
	/**
	 * One row per column: [0] name, [1] type, [2] length, [3] nullable flag (0 = not null), [4]
	 * unique flag, [5] decimal places. It stays null when loading throws, and _ExecTableUpdate
	 * treats null as "table must be created".
	 */
	String[][] _currentTabArr = null;
	String thisDB = null;
	String thisTab=null;
	/**
	 * Lower-case column name to the same row array held in _currentTabArr, so changing a row
	 * through either reference changes both.
	 */
	MyHash enameToArr = null;
	/**
	 * Lower-case names of columns whose unique flag is "1"; it stays null when the table has no
	 * columns.
	 */
	MyList currentPrimaryKey = null;
	/**
	 * Each row starts with a key constraint name; _ExecTableUpdate emits one DROP CONSTRAINT per
	 * row.
	 */
	MyList AllKeyCONSTRAINT = null;
	Object pool = null;
	public AlertTable(String  tabName, String dbName,Object pool)  {
		thisDB = dbName;
		thisTab=tabName;
		this.pool=pool;
		// Any loading failure is swallowed, so fields can be left null; callers must tolerate a
		// null _currentTabArr or enameToArr.
		try{
		TableFields fields = new TableFields(this.pool);
		_currentTabArr = fields.getFieldArr(tabName, dbName);
		 AllKeyCONSTRAINT = fields.getAllKeyCONSTRAINT();
		initFieldMaps();
		}catch(Exception ex){
			
		}
	}

	public static boolean isLegalXml(String str) {

		// Rejects any string containing <, > or & or a double quote, so "a&b" gives false; a null
		// argument throws NullPointerException.
		if (str.indexOf("<")>-1||str.indexOf(">")>-1||str.indexOf("&")>-1||str.indexOf("\"")>-1) return false;
		return true;
	}
	public static boolean isLegalColumn(String Column){
		// Blank names are rejected before the character checks.
		if(Column==null||Column.trim().equals("")) return false;
		if(!isLegalXml(Column)) return false;
		else{
			Column=Column.trim();
			String firstChar=Column.substring(0,1).trim();
			// A name whose first character formatInt turns into a value above zero, such as
			// "1abc", is rejected.
			if(IncString.formatInt(firstChar)>0)
				return false;
		 	return true;
		}
	}
	/***************************************
	 *        只要字段修改名称就要执行
	 * */
	public String[] getUpdataSQLOnlyWhenColumnModify(MyList newToOldList) throws Exception {
		// Each row of the list is read as [new name, old name]. Rows with an empty old name, or
		// where the names differ only in case, produce nothing. The result is null when no rename
		// is needed.
		if(newToOldList==null)
			return null;
		String[][] arr = newToOldList.getArr();
		if(arr==null||arr.length==0) return null;
		String[] SQLArr = null;
		for (int i = 0; i < arr.length; i++) {
			String tempNew = arr[i][0];
			String tempOld = arr[i][1];
			if(tempOld==null||tempOld.equals("")){
				
			}else
			if( ! tempNew.equalsIgnoreCase(tempOld)){
				String SQL=getAlertColumnNameSQL(tempOld, tempNew);
				if(SQL!=null)
					SQLArr = HoldTwo._addToArr(SQLArr, SQL);
			}
		}
		return SQLArr;
	}
	
	/**
	 * Builds enameToArr and currentPrimaryKey from _currentTabArr and must run after it is loaded.
	 */
	private void initFieldMaps() {
		enameToArr = new MyHash();

		if (_currentTabArr == null || _currentTabArr.length == 0)
			return;
		this.currentPrimaryKey = new MyList();
		int len = _currentTabArr.length;
		for (int i = 0; i < len; i++) {
			String ename = _currentTabArr[i][0];
			// 不区分大小写
           String tempType=_currentTabArr[i][1];
           // A number column with decimals gets its length rewritten in place, such as "10" with 2
           // decimals becoming "10,2". That is the same form getLenType parses and isFieldChanged
           // compares against the desired length.
           if(tempType!=null&&tempType.equals("number")){
        	   int dot_num=IncString.formatNull(_currentTabArr[i][5],0);
        	   if(dot_num>0)
        		   _currentTabArr[i][2]=_currentTabArr[i][2]+","+dot_num;
           }
			enameToArr.set(ename.toLowerCase(), _currentTabArr[i]);

			String unique = _currentTabArr[i][4];
			

			if (unique != null && unique.equals("1")) { // 唯一性要求
				// 主键
				currentPrimaryKey.set(ename.toLowerCase(), "1"); 
			}
		}

	}

	/**
	 * Cache for _getTabFields; filled once and never refreshed, even if the metadata changes.
	 */
	String[] TabFieldArr = null;
	/**
	 * 返回当前数据表中的所有字段信息 currentTabArr[i][0]... 依次是：数据库字段名。数据字段类型(text,number),
	 * 数据库字段长度，数据库字段可否为空(0：不能为空；1：可以为空),是否唯一性要求(1：唯一性；0或null：非唯一性要求)
	 * 
	 */
	public String[][] _getCurrentTabArr() {
		return _currentTabArr;
	}
	/**
	 * 
	 * @return 返回一个哈希表。obj=哈希.get(字段英文)   obj[0]..依次是：e字段英文,t字段类型，l字段长度，canNull(0:不能为空，1：能为空）
	 */
	public MyHash _getEnameToArr() {
		return this.enameToArr;
	}

	/***************************************************************************
	 * 返回字段改变信息，
	 * 
	 * @param currentConfig
	 *            现在的字段信息
	 * @return 字段存在且相符时返回"存在"的提示，否则抛出带有不正常状态的异常
	 * @throws Exception
	 */
	public String _getFieldChangeInfo(String[] currentConfig)
			throws Exception {
		
		// Returns the green "exists" text only when the column is found and matches. Any other
		// outcome is thrown as an exception whose message is the status text.
		String ename = IncString.formatNull(currentConfig[0]).toLowerCase();
		String changeInfo = "";
		changeInfo = "<font color=green>存在！！</font>";

		String errInfo = null;

		// 如果 在数据库中找到该字段
		try {

			// A null enameToArr, left by a failed constructor, throws here and is reported as
			// "does not exist".
			String[] fieldinfo = (String[]) enameToArr.get((Object) ename);
			if (fieldinfo == null || fieldinfo.length == 0) {
				errInfo = "不存在！！";
			} else {
				try {

					// isFieldChanged can throw for blob or text conversions; those become the
					// generic mismatch message. It can also rewrite fieldinfo[1] and append to
					// alertTextField as a side effect.
					if (this.isFieldChanged( fieldinfo, currentConfig) // 字段信息不相符
					) {
						// differentInfo was just filled by setDifferentString inside
						// isFieldChanged.
						errInfo = "字段信息不相符(" + this.getDifferentString() + ")！";
					}
				} catch (Exception ex) {
					Log.error(ex);
					errInfo = "字段信息不相符！！";
				}

			}
		} catch (Exception ex) {
			Log.error(ex);
			errInfo = "不存在！！";
		}

		if (errInfo != null) {
		 	throw new Exception(errInfo); 
		}
		return changeInfo;

	}

	/**
	 * 返回数据表中的所有字段
	 * 
	 * @return
	 */
	public String[] _getTabFields() {
		if (this.TabFieldArr != null) {
			return TabFieldArr;
		}
		if (this._currentTabArr == null)
			return null;

		// An empty metadata array returns null without caching, so it is rechecked on every call.
		if (_currentTabArr != null && _currentTabArr.length > 0) {
			int len = _currentTabArr.length;
			this.TabFieldArr = new String[len];
			for (int i = 0; i < len; i++) {
				this.TabFieldArr[i] = _currentTabArr[i][0];
			}
		}
		return TabFieldArr;
	}

	public static String getHisTrueFieldType(String typename)   {
		return TableBean.getHisTrueFieldType(typename);
	}
	/**
	 *执行表结构数据的更新操作
	 */

	public void _ExecTableUpdate(String[][] fieldArr, MyList newToOld)
			throws Exception {

		if (fieldArr == null || fieldArr.length == 0) {
			throw new Exception("数组为空！！ ");
		}
		if (newToOld == null) {
			throw new Exception("对照关系为空！！ ");
		}
		// Without current metadata the table is created from fieldArr. The caller's type strings
		// are overwritten with database types, and newToOld is not consulted.
		if (this._currentTabArr == null) { 
			for (int j = 0; j < fieldArr.length; j++) {

				fieldArr[j][1] = this.getHisTrueFieldType(fieldArr[j][1]);
			}

			String createSQL = Constants.BuildCreateTabSql(
					tab.get(this.thisTab, this.thisDB),
					fieldArr);

			new HrDB(pool).myExec(createSQL);
		
			return;
		}

		newToOld.getArr();
		// Cleared because isFieldChanged appends to it on every comparison made below.
		alertTextField=null;
		if (_currentTabArr.length == 0) {
			throw new Exception("取当前表的字段信息失败！！ ");
		}
		int len = fieldArr.length;
		// Lower-case names of every current column the new layout keeps, both plain names and
		// rename sources. Any current column missing from it is dropped later.
		MyHash OldIsHave = new MyHash();

		String[] SQLArr = null;
		
		MyList newPrimaryKey=new MyList();
		MyHash newFieldLowerToTrueName=new MyHash();
		// -----------------------------------------------------------------------
		// 找出原始修改的表字段
		// ----------------------------------------------------------------------
		for (int i = 0; i < len; i++) {
			String newFiledName = fieldArr[i][0];
			String oldFieldName = newToOld.get(newFiledName, "");

			
		  OldIsHave.set(newFiledName.toLowerCase(), "1"); 
		  // Unique flag 1 marks a primary-key column; the original casing is kept for the ADD
		  // PRIMARY KEY statement.
		  int uniqueKey = IncString.formatNull(fieldArr[i][4],0);
		  if(uniqueKey==1){
			  newPrimaryKey.set(newFiledName.toLowerCase(), "1");
			  newFieldLowerToTrueName.set(newFiledName.toLowerCase(), newFiledName);
		  } 
			
			// An empty old name means the column is not being renamed.
			if (oldFieldName.equals("")) {
				String[] infoArr = (String[]) enameToArr.get((Object) newFiledName.toLowerCase());
				if (infoArr==null||infoArr.length==0) {
					
					// A new not-null column is added as nullable first, then modified to not null.
					// The flag is restored to "0" between the two statements, so existing rows do
					// not block the add.
					int isCanNull = IncString.formatNull(fieldArr[i][3],1);
					if(isCanNull==0){
						fieldArr[i][3]="1";
						String tempSQL = getTableAlterSql(tab.get(
								this.thisTab, this.thisDB), 1, fieldArr[i]);
					SQLArr = HoldTwo._addToArr(SQLArr, tempSQL);
					 
						fieldArr[i][3]="0";
						tempSQL = getTableAlterSql(tab.get(
								this.thisTab, this.thisDB), 2, fieldArr[i]);
						SQLArr = HoldTwo._addToArr(SQLArr, tempSQL);
						
					} else{
						String tempSQL = getTableAlterSql(tab.get(
								this.thisTab, this.thisDB), 1, fieldArr[i]);
						SQLArr = HoldTwo._addToArr(SQLArr, tempSQL);
					}
				} else 
					if (isFieldChanged( infoArr, fieldArr[i])) {
					String tempSQL = getTableAlterSql(tab.get(this.thisTab,this.thisDB),2,fieldArr[i]);
					SQLArr = HoldTwo._addToArr(SQLArr, tempSQL);
				}
			} else { // 字段需要更名
				// Rename branch: the old column must exist in the current metadata, otherwise the
				// whole update aborts before any SQL runs.
				String[] oldFieldInfo = (String[]) enameToArr.get((Object) oldFieldName.toLowerCase());

				if (oldFieldInfo == null || oldFieldInfo.length == 0) {
					throw new Exception("【" + oldFieldName + "】字段的信息为空！！ ");
				}

				OldIsHave.set(oldFieldName.toLowerCase(), "1");

				// A case-only difference produces no rename statement.
				if (!fieldArr[i][0].toLowerCase().equals(
						oldFieldInfo[0].toLowerCase())) { 
					//不同，则改字段名称
					String SQL=this.getAlertColumnNameSQL(oldFieldInfo[0], fieldArr[i][0]);
					if(SQL!=null)
						SQLArr = HoldTwo._addToArr(SQLArr, SQL);
				}

				 

				if (isFieldChanged( oldFieldInfo, fieldArr[i])) {
					String tempSQL = getTableAlterSql(tab.get(this.thisTab,this.thisDB), 2, fieldArr[i]);
					SQLArr = HoldTwo._addToArr(SQLArr, tempSQL);
				}

			}
		}

		// ----------------------------------------------------------------------------------------
		// 找出原始表中多余的字段，将该字段删除
		// -----------------------------------------------------------------------------------------
		for (int i = 0; i < _currentTabArr.length; i++) {
			String oldFieldName = _currentTabArr[i][0];

			// The check treats an empty string from get as "not kept", so the column gets a drop
			// statement.
			if ((OldIsHave.get(oldFieldName.toLowerCase())).equals("")) { // 说明不包含
				String tempSQL = getTableAlterSql(tab.get(this.thisTab,this.thisDB),3,_currentTabArr[i]);
				SQLArr = HoldTwo._addToArr(SQLArr, tempSQL);
			}

		}
		//---------------------------------------------------------------------------------------------------
		//删除原来表的所有主键约束
		//--------------------------------------------------------------------------------------------------
		String[][]  AllKeyCONSTRAINTArr= this.AllKeyCONSTRAINT.getArr();
		// Every known key constraint is dropped. The drops are placed ahead of all column
		// statements, so constrained columns can be altered or dropped.
		String[] changeSQL=null;
		for(int i=0;i<AllKeyCONSTRAINTArr.length;i++){
			String CONSTRAINT=AllKeyCONSTRAINTArr[i][0];
			String tempSQL=" alter   table "+tab.get(this.thisTab,this.thisDB)+"  drop CONSTRAINT  "+CONSTRAINT;
			changeSQL=HoldTwo._addToArr(changeSQL, tempSQL);
		}
		//把删除主键约束sql放到最前面
		if(changeSQL!=null){
			SQLArr=HoldTwo._addToArr(changeSQL, SQLArr);
		}
		
		
		// The primary key is always re-added from the new layout because all constraints were
		// dropped. For ID and NAME this gives "ID,NAME".
		String keyFields=null;
		String[][] newPrimaryKeyArr=newPrimaryKey.getArr();
		
		  
		   for(int i=0;i<newPrimaryKeyArr.length;i++){
			   String fieldname=newPrimaryKeyArr[i][0];
			   fieldname=newFieldLowerToTrueName.get(fieldname);
			   
			   if(keyFields==null){
				   keyFields=fieldname;
				   
			   }else{
				  
					   // Wrapping in commas stops partial matches. With keyFields "PID" the search
					   // for ",ID," fails, so ID is still appended.
					   String comp=","+keyFields+",";
					   
					   if(comp.indexOf(","+fieldname+",")==-1)
						   keyFields=keyFields+","+fieldname;
				   
				 
					   
			   }
		   }
		  
		   if(keyFields!=null){
			   String tempSQL="alter   table "+tab.get(this.thisTab,this.thisDB)+"   add   primary   key("+keyFields+") ";
			   SQLArr=HoldTwo._addToArr(SQLArr, tempSQL);
		   }
		  
		//-------------------------------------------------------------------
		//处理大字段
		//-------------------------------------------------------------------

		if(alertTextField!=null){
			HrDB hr = new HrDB(this.pool);
			for(int i=0;i<alertTextField.length;i++){//将原始字段转化为临时字段
				String dbFieldName=alertTextField[i][0];
				String newTempColumn=dbFieldName+"_"+Md5.md5(10);
				String SQL=this.getAlertColumnNameSQL(dbFieldName, newTempColumn);
				if(SQL!=null)
					SQLArr = HoldTwo._addToArr(SQLArr, SQL); 
				
				//先添加一个字段。
				SQL = getTableAlterSql(tab.get(this.thisTab,this.thisDB), 1, alertTextField[i]);
				if(SQL!=null)
					SQLArr = HoldTwo._addToArr(SQLArr, SQL);

				//将这个字段的内容给设置上去──判断是否可以转化成新type了
				String newFieldType=alertTextField[i][1];
				if(	!newFieldType.equals("varchar")){
					throw new Exception("大文本字段不能转化为【"+newFieldType+"】字段"); 
				}
				int newFieldSize=IncString.formatInt(alertTextField[i][2]); //新的字段长度
				// The table still has the column under its old name until the statements run.
				String selectSQL="select "+newToOld.get(dbFieldName,dbFieldName)+" from "+tab.get(this.thisTab,this.thisDB);
				//获得结果集
				String[] arr =  hr.myCol(selectSQL);
				
				if(arr!=null&&arr.length>0){
					for(int j=0;j<arr.length;j++){
						String content=IncString.formatNull(arr[j]);
						// The existing data is checked now, before anything is submitted. With a
						// new size of 100, one 150-character value throws and no statement runs.
						if(content.length()>newFieldSize)
							throw new Exception(content+"内容太多，不能转化");
						
					}
					
					// The copy statement is only queued when the column holds rows.
					SQL="update "+ tab.get(this.thisTab,this.thisDB) +" set "+ dbFieldName +"="+newTempColumn;
					SQLArr = HoldTwo._addToArr(SQLArr, SQL);
				}
				 
				// The row's name is switched to the temporary name so the type-3 statement drops
				// the temporary column, not the new one.
				alertTextField[i][0]=newTempColumn;
				SQL=this.getTableAlterSql(tab.get(this.thisTab,this.thisDB),3,alertTextField[i]);//删除这个临时字段
				SQLArr = HoldTwo._addToArr(SQLArr, SQL);
			}

		}

		// No statement is submitted when nothing changed.
		if(SQLArr!=null){
				HoldTwo two=new HoldTwo(pool);
				two._useTransToSubmit(SQLArr);
		}
	}
	/**
	 * True when any new key name is absent from the current set (get returns 0). It is also true
	 * when both sets match but differ in size, so current {id} against new {id, name} gives true.
	 */
	private boolean isPrimaryKeyChanged(MyList currentTabPrimaryKey, MyList newPrimaryKey){
		String[][] newPrimaryKeyArr=newPrimaryKey.getArr();
		boolean isChange=false;
		for(int i=0;i<newPrimaryKeyArr.length;i++){
			String key=newPrimaryKeyArr[i][0];
			if(currentTabPrimaryKey.get(key,0)==0)
			isChange=true;
			
		}
		if(!isChange&&(newPrimaryKeyArr.length!=currentTabPrimaryKey.getArr().length)){
			isChange=true;
		}
		return isChange;
	}
	/**
	 * Rows [name, type, length, nullable, unique] recorded by isFieldChanged for text columns
	 * being converted to varchar.
	 */
	String[][] alertTextField=null;
	String[][] alertBlobField=null;
	/***************************************************************************
	 * 字段是否别修改了！
	 * 
	 * @param dbArr
	 *            在数据库中字段的配置
	 * @param modifyArr
	 *            修改后字段的配置
	 * @return 修改了，返回true,否则返回false *
	 */
	private boolean isFieldChanged( String[] dbArr,
			String[] modifyArr)  throws Exception{
		// Blob or image columns may only stay blob or image, and no other type may become blob;
		// both rules throw. A text column may stay text or become varchar. The varchar case is
		// queued in alertTextField and reported as unchanged, so no plain modify statement is
		// emitted for it. Otherwise type, length and nullable flag decide the result; the unique
		// flag is not compared.
		String lowerKey = dbArr[0];
		
		String dbFieldType =TableBean.convertToMyType(dbArr[1], 1);
		
		 
		
		String modifyFieldType = modifyArr[1];
		if(dbFieldType.equals("blob")||dbFieldType.equals(Constants.fieldTypeImage)){
			if(modifyFieldType.equals(Constants.fieldTypeImage)||modifyFieldType.equals("blob"))
				return false;
			else
				throw new Exception("二进制字段不能转化为其他字段");
		}else if(modifyFieldType.equals("blob")){
			throw new Exception("其他字段不能转化为二进制字段");
		}else //不能存为大文本
			if(dbFieldType.equals("text")){
			if(modifyFieldType.equals("text"))
				return false;
			else
			if(!modifyArr[1].equals("varchar")){ //只能改长度
				throw new Exception("大文本字段不能转化为【"+modifyArr[1]+"】字段只能转化为可变字段！！ "); 
			}		
			 
		    String[][] textArr=new String[1][5];
		    textArr[0][0]=modifyArr[0];
		    textArr[0][1]=modifyArr[1];
			textArr[0][2]=modifyArr[2];
			textArr[0][3]=modifyArr[3];
			textArr[0][4]=modifyArr[4];
			this.alertTextField=HoldTwo._addToArr(alertTextField, textArr);
			return false;
		}
			
		for (int i = 1; i < 4; i++) {
			if (dbFieldType.equals("text")&&modifyFieldType.equals("text"))
				continue;
			// On database type 2 an int column's length is not compared, so "10" against "4" on
			// int still counts as equal.
			if(i==2&&dbFieldType.equals("int")&&modifyFieldType.equals("int")&&ConfigInfo.currentDBType==2)
				continue; //等于 MSSQL，然后是int与int关系
			
			 // The stored row's type is overwritten with its converted form, which also changes
			 // the row held in enameToArr.
			 if(i==1)
				 dbArr[i]= TableBean.convertToMyType(dbArr[i], 1);
			
			// Values are trimmed and compared ignoring case, so "VARCHAR" matches "varchar" but
			// length "100" does not match "200".
			if (!((dbArr[i].trim()).toLowerCase()).equals(((modifyArr[i].trim()))
					.toLowerCase())) {
				// 字段类型不匹配
				 
				this.setDifferentString( dbArr, modifyArr);
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds the last mismatch text; each mismatch overwrites it and getDifferentString reads it.
	 */
	private String differentInfo = "";

	public static String getFieldTypeCname(String fieldTypeName) {
		return TableBean.convertToMyType( fieldTypeName, 2);
	}

	/**
	 * Appends one "label:db^new;" part per differing attribute, such as "字段长度:100^200;" for
	 * lengths. A null entry throws inside the try, leaving only the parts built before it.
	 */
	public String setDifferentString(String[] dbArr, String[] modifyArr) {

		try {
		 differentInfo = "";

			String t1 = getFieldTypeCname((dbArr[1]));
			String t2 = getFieldTypeCname((modifyArr[1]));

			if (!t1.equals(t2)) { /* 类型不一致 */
				differentInfo += (" 字段类型:" + t1 + "^" + t2 + ";");
			}
			if (!dbArr[2].equals(modifyArr[2])) { /* 长度不一致 */
				differentInfo += ("字段长度:" + dbArr[2] + "^" + modifyArr[2] + ";");
			}
			if (!dbArr[3].equals(modifyArr[3])) { /* 是否能够为空不一致 */
				differentInfo += ("是否为空:" + dbArr[3] + "^" + modifyArr[3] + ";");
			}
			if (!dbArr[4].equals(modifyArr[4])) { /* 是否主键 */
				differentInfo += ("是否主键:" + dbArr[4] + "^" + modifyArr[4] + ";");
			}
		} catch (Exception ex) {
			Log.error(ex);
		}
		return differentInfo;

	}

	public String getDifferentString() {
		return differentInfo;
	}

	/**
	 * "10" gives [10] and "10,2" gives [10, 2]. Precision above 18 or a string that does not split
	 * into exactly two parts throws. A negative formatInt result is reported as not a number.
	 */
	public static int[] getLenType(String s_len) throws Exception {
		int[] i_Arr = new int[1];
		if (s_len.indexOf(",") == -1) {
			int i_len = IncString.formatInt(s_len);
			if (i_len < 0) {
				throw new Exception("长度不是数字！！ ");
			}
			if (i_len > 18) {
				throw new Exception("数字长度太长！！ ");
			}
			i_Arr = new int[1];

			i_Arr[0] = i_len;
		} else {
			String[] arr = Md5.splitOnly(s_len, ",");

			if (arr == null || arr.length != 2) {
				throw new Exception("数字长度格式不正确(" + s_len + ")！！ ");
			}
			int i_pre = IncString.formatInt(arr[0]);
			int i_end = IncString.formatInt(arr[1]);
			if (i_pre < 0) {
				throw new Exception("数字长度,号前不是数字！！ ");
			}
			if (i_pre > 18) {
				throw new Exception("数字长度太长！！ ");
			}
			if (i_end < 0) {
				throw new Exception("数字长度,号后不是数字！！ ");
			}
			i_Arr = new int[2];
			i_Arr[0] = i_pre;
			i_Arr[1] = i_end;
		}
		return i_Arr;
	}

	public String getAlertColumnNameSQL(String oldCoumnName, String newColumnName)
	throws Exception {
		return getAlertColumnNameSQL( oldCoumnName,  newColumnName,this.thisTab,this.thisDB);
	}
	/**
	 * 修改数据表字段名称
	 * @param oldCoumnName
	 * @param newColumnName
	 * @return
	 * @throws Exception
	 */
	public static String getAlertColumnNameSQL(String oldCoumnName, String newColumnName,String tablename,String dbname)
			throws Exception {
		String tempSQL = null;
		// Database type 2 uses SQL Server's sp_rename and type 1 uses ALTER TABLE ... RENAME
		// COLUMN. Any other type throws, so renames abort the update there.
		if (ConfigInfo.currentDBType == 2) {
			tempSQL = " EXEC sp_rename '"
					+ tab.get(tablename,dbname) + ".["
					+ oldCoumnName + "]' , '" + newColumnName
					+ "' , 'COLUMN'";
		} else
		 if (ConfigInfo.currentDBType == 1) {
			tempSQL = "ALTER TABLE " + tab.get(tablename,dbname)
					+ " rename   column  " + oldCoumnName + " to  "
					+ newColumnName;
		} else {
			throw new Exception("目前数据库不支持修改列名！！ ");
		}

		return tempSQL;
	}

	/***************************************************************************
	 * 取得修改或增加字段时的sql语句
	 * 
	 * @param tablename
	 *            字用所在表的表名
	 * @param type
	 *            1:表示增加字段
	 * @param fieldInfo
	 *            字段的信息
	 * @return SQL语句
	 */
	public String getTableAlterSql(String tablename, int type,
			String[] fieldInfo)    throws Exception
			 {
		// Type 1 adds, 2 modifies and 3 drops the column; any other type returns just "alter table
		// name". An unrecognised field type leaves the column definition empty.
		String sql = "alter table " + tablename;
		String fieldType = fieldInfo[1];
		String fieldname = fieldInfo[0];

		String tempLen = fieldInfo[2];
		int i_len = 0;
		int fieldLen = IncString.formatInt(fieldInfo[2]); // 字段长度
		int nullflag = IncString.formatInt(fieldInfo[3]); // 字段可否为空 0:不能为空
		// 1：可以为空
		int uniflag = IncString.formatInt(fieldInfo[4]); // 字段是否要求唯一性,1:要求
		// ,0或null 不要求
		String fieldattr = "";
		fieldType = TableBean.convertToMyType(fieldType, 1);

		if (fieldType.equalsIgnoreCase("number")) {
		    // The length is reparsed so "10,2" becomes "(10,2)", while "10,0" or "10" become
		    // "(10)".
		    int[] i_arr=this.getLenType(fieldInfo[2]);
		    fieldLen=i_arr[0];
		    int i_jd=0;
		    
		    if(i_arr.length>1) i_jd=i_arr[1];
		    
		    fieldattr = " "  
			+ ConfigInfo.fieldTypeNumber 
			+ "("+fieldLen+")";
		    if(i_jd>0) fieldattr= " "  
			+ ConfigInfo.fieldTypeNumber 
			+ "("+fieldLen+","+i_jd+")";
		    
		    Log.debug(fieldattr+"=fieldattr "+" fieldType="+fieldInfo[2]);
		}
		
		
		else if (fieldType.equals("int")) {
			fieldattr = " " + ConfigInfo.fieldTypeInt;
		}
		else if (fieldType.equals("text")) {
			fieldattr = " " + ConfigInfo.fieldTypetext;
		}  else if (fieldType.equals("varchar")) {
			fieldattr = " varchar(" + fieldLen + ")";
		} else if (fieldType.equals("blob")) {
			fieldattr = "  "+ Constants.fieldTypeImage;
		}

		if (nullflag == 0) {
			fieldattr = fieldattr + " not null ";
		}

		if (type == 1) { /* 增加字段 */
			sql = sql + " add " + fieldname + " " + fieldattr;

		} else if (type == 2) { /* 修改字段 */

			// Text columns get no modify statement; the caller receives null.
			if (fieldType.equals("text")){
				//不处理大文本字段
				 return null;
			}
           
			// Database type 2 uses ALTER COLUMN; every other type uses MODIFY COLUMN.
			if (ConfigInfo.currentDBType == 2) {
				sql = sql + " alter column " + fieldname + " " + fieldattr;
			} else {
				sql = sql + " modify column " + fieldname + " " + fieldattr;
			}
		} else if (type == 3) { /* 删除字段 */
			sql = sql + " drop column " + fieldname 	;
		}

		return sql;
	}

	public static void main(String[] args) throws Exception {
		// Demonstration run with an empty rename list, so no renames happen. ID and NAME carry
		// unique flag 1 and end up as the primary key (ID,NAME).
		AlertTable alertTable=new AlertTable("ABC","RunOffice",ConnectionPool.getPool());
	
		String[][] fieldArr=TabField.DEPTINFO;
		String[][] MISSION = {{"ID", Constants.fieldTypeInt, "10", "0",
			"1"},
	{"NAME", "varchar", "500", "0", "1"},
	{"type2", "varchar", "100", "0", "0"},
	{"joinIds", "varchar", "4000", "1", "0"},
	{"secondIds", "varchar", "4000", "1", "0"},
	{"description", "varchar", "4000", "1", "0"}};
		
		MyList na= new  MyList();
		
		alertTable._ExecTableUpdate(MISSION, na);
	}

}
