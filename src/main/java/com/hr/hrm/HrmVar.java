/*
 * Resolves HR table and column names from metadata and runs SQL lookups over them. Chinese
 * captions in the static fields are matched against HRMFieldset.name to find a set ID and against
 * HRMFieldItem.cname to find a column. Higher-level methods then query the "subset_<setID>" table,
 * resolved through tab.get, and turn the rows into MyList or MyHash maps. Department helpers walk
 * DeptInfo up or down the Superior_ID hierarchy one query per level. Every member is static, and
 * the only shared state is the public static fields, which any caller may reassign.
 */
package com.hr.hrm;

import com.hr.basic.UserVar;
import com.hr.hrm.salary.MonthSalary;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.tab;

public class HrmVar {
    /**
     * These captions are compared literally with stored set and field names, so editing one
     * changes which set or column every lookup below finds.
     */
    public static String JJTempleFlag = "奖金模板";
	public static String gzTempleFlag = "工资模板";
    public static String basicInfoFlag = "人员基本情况";
	public static String splitManFlag = "用工形式";
	public static String classCodeOfManBasicInfoFlag = "所属班组代码";

	public static String PrimaryKey = "员工编号";
	public static boolean needFormat = true;//员工编号是否需要格式化
	public static String[] indexArr = {PrimaryKey,"社会保障号","身份证号"}; //可作为索引的字段有几个,用于唯一能标识一个员工

	public static String deptPrimaryKey = "机构代码";
	public static String deptBasicInfoFlag = "单位基本情况";

	/**
	 * Without a prefix split the result is one clause, " where 2>1 ", which matches every row.
	 * When UserVar.yhEname equals "hr" (case ignored), the result is two clauses instead, one for
	 * values starting with "1" and one for "2". For setID=5 and fieldName "f1", the first is "
	 * where id in(select userid from <subset_5> where f1 like '1%')".
	 */
	public static String[] getGroupWhereSqlArr(MyHash parm,BaseDataOP op) throws Exception{
		String[] arr = {" where 2>1 "};

		//按字段值的前缀分组
		if(UserVar.yhEname.equalsIgnoreCase("hr")) {
			int setID = IncString.formatInt(parm.get("setID"));
			String fieldName = parm.get("fieldName");
			// fieldName is concatenated straight into SQL, so anything other than letters, digits
			// and underscores is rejected before the query is built.
			if(!isColumnName(fieldName)) throw new Exception("字段名无效: "+fieldName);
			String infoTab = "subset_"+setID;

			String[] bmArr = {"1","2"};
			arr = new String[2];
			for(int k=0;k<bmArr.length;k++) {
				arr[k] = " where id in(select userid from "+tab.get(infoTab,"RunInfo")+" where "+fieldName+" like '"+bmArr[k]+"%')";
			}
		}
		return arr;
	}

	private static boolean isColumnName(String name){
		// A null name fails the check, and so does an empty one, because the pattern needs at
		// least one character.
		return name!=null && name.matches("[A-Za-z0-9_]+");
	}

	/**
	 * Packs the department set ID and the column holding 机构代码 into one hash, so callers resolve
	 * both with a single call.
	 */
	public static MyHash getHysJGDM(BaseDataOP op) throws Exception{
		int setID = getDeptBasicInfoSetID(op);
		if(setID<0) throw new Exception(deptBasicInfoFlag+"不存在！！ ");
		String fieldName = getSetFieldName(setID,deptPrimaryKey,op);
		if(fieldName==null) throw new Exception(deptBasicInfoFlag+"字段中无"+deptPrimaryKey);

		MyHash hash = new MyHash();
		hash.set("setID",setID+"");
		hash.set("fieldName",fieldName);
		return hash;
	}

   //取机构代码与部门ID对应关系
	public static MyList getJGDMtoDeptID(BaseDataOP op) throws Exception{
		MyList li = new MyList();
		String[][] arr = getJGDMAndDetpID(op);
		if(arr==null) return li;
		for(int i=0;i<arr.length;i++){
			String did = arr[i][0];
			String JGDM = arr[i][1];
			// Blank or null codes are dropped, so only departments that have a real code get an
			// entry.
			if(JGDM!=null&&!JGDM.trim().equals("")) {
				li.set(JGDM, did);
			}
		}

		return li;
	}

	//取部门ID与机构代码对应关系
	public static MyList getDeptIDtoJGDM(BaseDataOP op) throws Exception{
		MyList li = new MyList();
		String[][] arr = getJGDMAndDetpID(op);
		if(arr==null) return li;
		for(int i=0;i<arr.length;i++){
			String did = arr[i][0];
			String JGDM = arr[i][1];
			if(JGDM!=null&&!JGDM.trim().equals("")) {
				li.set(did,JGDM);
			}
		}

		return li;
	}

	/**
	 * Each row is [userid, code], and the callers read column 0 as the department ID. The ">' '"
	 * test drops empty values along with nulls.
	 */
	public static String[][] getJGDMAndDetpID(BaseDataOP op) throws Exception{
		MyHash hs = getHysJGDM(op);
		String setID = hs.get("setID");
		String fieldName = hs.get("fieldName");

		String sql = "select userid,"+fieldName+" from "+tab.get("subset_"+setID,"RunInfo")+" where "+fieldName+" is not null and "+fieldName+">' '";
		return op.queryRowAndCol(sql);
	}

	public static String tjAndmanKey="奖金系数";
	public static String deptTotal="部门人数";
	public static String jjCount="发奖人数";
	public static String jjrate="奖金系数";
	public static String FDLFZ="发电量分值";
   public static String enKey = "bm";

   public static String HrSysName = "人力资源管理";
   public static String permitRoot = "root/"+HrSysName+"/";
   public static String FunGwwh = "岗位维护";

	/**
	 * Pads a trimmed key shorter than five characters to five, using a leading "1" followed by
	 * zeros: "7" becomes "10007", "42" becomes "10042" and "1234" becomes "11234". A key of length
	 * zero, or of five or more, comes back untrimmed exactly as passed, and a null key throws.
	 */
	public static String formatPrimaryKey(String key){
		switch(key.trim().length()){
			case 1: key = "1000"+key.trim(); break;
			case 2: key = "100"+key.trim();break;
			case 3: key = "10"+key.trim();break;
			case 4: key = "1"+key.trim();break;
			default: break;
		}
		return key;
	}
	/**
	 * Maps employee number to user ID, built from the rows of getManBHandUserid.
	 */
	public static MyHash ManBHandUserID(BaseDataOP op) throws Exception{
		String[][] arr = getManBHandUserid(op);
		MyHash vals = new MyHash();
		for(int i=0;arr!=null&&i<arr.length;i++){
			vals.set(arr[i][0],arr[i][1]);
		}
		return vals;
	}

	public static String[][] getManBHandUserid(BaseDataOP op) throws Exception{
		int basicSetID = getBasicInfoSetID(op);
		String basicInfoTab = "subset_"+basicSetID;

		// Every lookup keyed by employee number needs this column, so a missing field fails the
		// call rather than running SQL with an empty name.
		String BHfield = getBasicInfoBHfield(basicSetID,op);
		if(BHfield==null||BHfield.trim().equals(""))
			throw new Exception("没有在["+HrmVar.basicInfoFlag+"]中找到["+HrmVar.PrimaryKey+"]字段");

		String sql = "select "+BHfield+",UserId from "+tab.get(basicInfoTab,"RunInfo")+" where ("+BHfield+" is not null) and ("+BHfield+">' ')";
		return op.queryRowAndCol(sql);
	}

	//获取在奖金中有记录的人员
	public static String[] getManUseridForJJ(BaseDataOP op) throws Exception{
		// Returns every user ID in the bonus template set, with no filter applied.
		int basicSetID = getSetIDforSetName(op,JJTempleFlag);
		String basicInfoTab = "subset_"+basicSetID;

		String sql = "select UserId from "+tab.get(basicInfoTab,"RunInfo");
		return op.queryColumn(sql);
	}

	/**
	 * 用户ID与员工编号对应关系
	 */
	public static MyHash ManUserIDtoBH(BaseDataOP op) throws Exception{
		// Same rows as ManBHandUserID with the columns swapped, giving user ID to employee number.
		String[][] arr = getManBHandUserid(op);
		MyHash vals = new MyHash();
		for(int i=0;arr!=null&&i<arr.length;i++){
			vals.set(arr[i][1],arr[i][0]);
		}
		return vals;
	}

	//取当前部门与当前部门的所有上级部门的集合
	public static String getDeptList(String deptStr,BaseDataOP curop){
		MyList has = new MyList();

		if(deptStr==null||deptStr.equals("")){
			return "";
		}else{
			String[] deptArr = Md5.split(deptStr,",");
			deptStr = "";
			//过滤重复部门,空部门
			for(int i=0;i<deptArr.length;i++){
				// formatInt turns each entry into an int. Only positive IDs are recorded in has,
				// so "3,3,5" becomes "3,5", but non-positive values are kept and may repeat.
				int i_val = IncString.formatInt(deptArr[i]);
				if(has.get(i_val+"",0)==1) continue;
				if(i_val>0){
					has.set(i_val+"","1");
				}
				if(deptStr.equals("")){
					deptStr = i_val+"";
				}else
					deptStr += ","+i_val;
			}
			//逐级取部门的上级部门
			boolean isExec = true;
			// Each pass asks for the superiors of every listed department that are not yet listed
			// and appends them. The loop stops after a pass that adds nothing. A query failure is
			// logged and, when that pass had added nothing, ends the walk with the list gathered
			// so far.
			while(isExec){
				isExec = false;
				try{
					String tempStr = ","+deptStr+",";
					String sql = "select distinct(Superior_ID) from "+tab.get("deptinfo","RunAdmin")+" where id in("
								+deptStr+") and Superior_ID not in("+deptStr+")";
					String[] arr = curop.queryColumn(sql);
					if(arr!=null){
						for(int j=0;j<arr.length;j++){
							String tempDept = arr[j];
							if(tempDept==null) continue;
							if(has.get(tempDept,0)==1) continue;
							deptStr += ","+tempDept;
							isExec = true;
						}
					}
				}catch(Exception ex){
					Log.error(ex);
				}
			}
			return deptStr;
		}
	}


	/**
	 * userCode is compared unquoted, so the match is against the column's numeric value.
	 */
	public static String getUserIdByKey(BaseDataOP op,int userCode) throws Exception{
		int basicSetID = getBasicInfoSetID(op);
		String basicInfoTab = "subset_"+basicSetID;

		String BHfield = getBasicInfoBHfield(basicSetID,op);
		if(BHfield==null||BHfield.trim().equals(""))
			throw new Exception("没有在["+HrmVar.basicInfoFlag+"]中找到["+HrmVar.PrimaryKey+"]字段");

		String sql = "select UserId from "+tab.get(basicInfoTab,"RunInfo")+" where ("+BHfield+" is not null) and ("+BHfield+">' ' ) and "
					 +BHfield+"="+userCode+" ";
		return op.querySingleData(sql);
	}

	/**
	 * The column order matters: getSetFieldName reads index 0 as fieldType and index 1 as id.
	 */
	public static String queryField = "fieldType,id,appendMode,formula,resourceId,parentid,cname";
	public static String getBasicInfoBHfield(int BasicInfoSetID,BaseDataOP op){
			return getSetFieldName(BasicInfoSetID,PrimaryKey,op);
	}

	//得到当前表中cname是FieldCname的字段名
	public static String getSetFieldName(int setID,String FieldCname,BaseDataOP op){
		// The real column name is not stored directly; DBControl.getFieldName derives it from the
		// set ID, the item ID and the field type of the row whose caption matches.
		String sql = " select "+queryField+" from "+tab.get("HRMFieldItem","runinfo")+" where cname='"+FieldCname+"' and parentid="+setID;
		String[] arr = op.queryLine(sql);

		return DBControl.getFieldName(setID,IncString.formatInt(arr[1]),arr[0]);
	}

	//根据集合数据ID与字段名得到字段id
	public static int getSetFieldId(int setID,String FieldCname,BaseDataOP op){
			String sql = " select id from "+tab.get("HRMFieldItem","runinfo")+" where cname='"+FieldCname+"' and parentid="+setID;
			return IncString.formatInt(op.querySingleData(sql));
	}

	//取当前单位与当前单位的所有下级单位
	public static String getSelfAndAllChildDeptQueryStr(int ParentID,BaseDataOP op){
		boolean isOk = false;
		String deptStr = ParentID+"";
		//查询出下级单位
		while(!isOk){
          try{
             deptStr = queryChildDept(deptStr,op);
          }catch(Exception ex){
             isOk = true;
          }
      }

      return deptStr;
	}

	//循环查询下级单位
   public static String queryChildDept(String deptStr,BaseDataOP op) throws Exception{
      // "id not in" keeps departments already listed from being added again, so each pass adds
      // only the next level down.
      String sql = "select distinct id from "+tab.get("DeptInfo","RunAdmin")+" where id not in("+deptStr
                   +") and superior_id in("+deptStr+")";

      String[][] arr = op.queryRowAndCol(sql);
      if(arr==null||arr.length==0) throw new Exception("没有下级单位");

      int len = arr.length;
      for(int  i=0;i<len;i++){
         // A null ID is appended as -9.
         int addDept = IncString.formatNull(arr[i][0],-9);
         deptStr = deptStr+","+addDept;
      }

      return deptStr;
   }
	

	//得到部门的父节点字符串，用>分开
	public static String getAllSuperDeptPath(int deptid,BaseDataOP op){
		String path = "";
		while(deptid>1){
			String sql = "select superior_id,name from "+tab.get("DeptInfo","RunAdmin")+" where id="+deptid;
			String[][] arr = op.queryRowAndCol(sql);
			if(arr==null||arr.length<=0){
				return path;
			}else{
				deptid = IncString.formatInt(arr[0][0]);
				String deptName = arr[0][1];
				if(!path.equals("")){
					path = deptName+">"+path;
				}else{
					path = deptName;
				}
			}
		}
		return path;
	}

	//取人员信息人员集合ID
	public static int getBasicInfoSetID(BaseDataOP op){
			// sysid=1 limits the match to person sets; the department lookup below uses sysid=2.
			String sql = "select id from "+tab.get("HRMFieldset","runinfo")+" where name='"+basicInfoFlag+"' and sysid=1";
			return IncString.formatInt(op.querySingleData(sql));
	}

	//取单位信息人员集合ID
	public static int getDeptBasicInfoSetID(BaseDataOP op){
			String sql = "select id from "+tab.get("HRMFieldset","runinfo")+" where name='"+deptBasicInfoFlag+"' and sysid=2";
			return IncString.formatInt(op.querySingleData(sql));
	}

	//依集合名称取此集合的ＩＤ
	public static int getSetIDforSetName(BaseDataOP op,String setName){
			// No sysid filter here, so querySingleData decides which ID is returned when several
			// sets share the name.
			String sql = "select id from "+tab.get("HRMFieldset","runinfo")+" where name='"+setName+"'";
			return IncString.formatInt(op.querySingleData(sql));
	}

	//当前集合的人员加入模式
	public static int getSubsetAddType(int setID,BaseDataOP op){
		String sql = "select by1 from "+tab.get("HRMFieldset","runinfo")+" where id="+setID;
		// by1 stores the add mode, and a null or absent value reads as 0.
		return IncString.formatNull(op.querySingleData(sql),0);
	}

	//取当前集合中文名与字段名的集合，返回MyList,k:中文名称，value:字段名
	public static MyList getCnnameAndField(int setID,BaseDataOP op){
		// In each row from MonthSalary.getItemArr, column 6 is the caption, and columns 0 and 1
		// form the column name through getFieldName.
		String[][] arr = MonthSalary.getItemArr(setID,op);
		MyList li = new MyList();
		for(int i=0;i<arr.length;i++){
			String cnname = arr[i][6];
			String fieldName = HrmVar.getFieldName(arr,i,setID);
			li.set(cnname,fieldName);
		}

		return li;
	}

	//取当前集合字段ID名称与中文名的集合，返回MyList,k:字段名，value:中文名
	public static MyList getFieldAndCnname(String[][] arr,int setID){
		MyList li = new MyList();
		for(int i=0;i<arr.length;i++){
			String cnname = arr[i][6];
			String fieldName = HrmVar.getFieldName(arr,i,setID);
			li.set(fieldName,cnname);
		}

		return li;
	}


	//取当前集合字段ID名称与中文名的集合，返回MyList,k:字段名，value:中文名
	public static MyList getFieldAndCnname(int setID,BaseDataOP op){
		String[][] arr = MonthSalary.getItemArr(setID,op);

		return getFieldAndCnname(arr,setID);
	}

	/**
	 * For a row {"n","12"} and setID 5, this gives "n_field_5_12".
	 */
	public static String getFieldName(String[][] itemArr,int cursor,int setID){
		return itemArr[cursor][0]+"_field_"+setID+"_"+itemArr[cursor][1];
	}

	//取存档模板中被使用的模板
	public static int[] getUsedTempleList(BaseDataOP op){
		String sql = "select distinct ngw from "+tab.get("UserInfo","RunAdmin")+" where ngw is not null && ngw>0";
		String[] arr = op.queryColumn(sql);
		if(arr==null) return null;

		// The array keeps the query's length, and entries that are not positive stay 0.
		int[] intArr = new int[arr.length];
		for(int i=0;i<arr.length;i++){
			int templeID = IncString.formatInt(arr[i]);
			if(templeID>0)intArr[i] = templeID;
		}

		return intArr;
	}
	
	/**
	 * These values match the case labels in MyName: 1 users, 2 departments, 3 the posttype table,
	 * 4 postInfo.
	 */
	public static int UserNameType = 1;
	public static int DeptNameType = 2;
	public static int ClassNameType = 3;
	public static int PostNameType = 4;
	public static String MyName(int id,int type,BaseDataOP op){
		String sql = "";
		String returnstr = "";
		switch(type){
			case 1: sql = "select name from "+tab.get("UserInfo","runadmin") +" where id="+id; break;
			case 2: sql = "select name from "+tab.get("DeptInfo","runadmin") +" where id="+id; break;
			case 3: 
				// For case 3, a negative ID is looked up as its absolute value.
				if(id!=0){
					id = Math.abs(id);
				}
				sql = "select name from "+tab.get("posttype","runinfo") +" where id="+id; break;
			case 4: sql = "select POSTNAME from "+tab.get("postInfo","runinfo") +" where id="+id; break;
			default: break;
		}
		return IncString.formatNull(op.querySingleData(sql));
	}
	
	//取当前所有机构代码下相关的所有员工的集合
	public static MyList getAllJZManByJGDM(BaseDataOP op) throws Exception {
	
		int basicManInfoSet = getBasicInfoSetID(op);
		if(basicManInfoSet<=0) throw new Exception("没有找到人员基本信息表！！ ");
		
		String classCodeOfManBasicInfoField = getSetFieldName(basicManInfoSet,classCodeOfManBasicInfoFlag,op);
		// A result that starts with "null" is treated as a missing field, the same as a blank one.
		if(classCodeOfManBasicInfoField==null||classCodeOfManBasicInfoField.trim().equals("")||classCodeOfManBasicInfoField.toLowerCase().startsWith("null")) 
			throw new Exception("在人员基本信息表中没有找到[所属班组代码]字段！！ ");
		
		MyList li = new MyList();
		
		// Sorting by code makes rows with the same code consecutive, which the grouping loop below
		// relies on.
		String sql = "select "+classCodeOfManBasicInfoField+",userid from "+tab.get("Subset_"+basicManInfoSet,"RunInfo")+" where ("+
					classCodeOfManBasicInfoField+" is not null) and  ("+classCodeOfManBasicInfoField+">' ')"+" order by "+
					classCodeOfManBasicInfoField;
		
		String[][] arr = op.queryRowAndCol(sql);
		if(arr==null) return li;
		
		String priJGDM = "";
		
		for(int i=0;i<arr.length;i++){
			String JGDM = arr[i][0];
			int UserId = IncString.formatInt(arr[i][1]);
			String manStr = "";
			if(UserId>0){
				// A row with the same code as the previous row appends its user ID to that code's
				// list; a new code starts a fresh list. Rows (A,3), (A,7), (B,2) give A:"3,7" and
				// B:"2". Rows with user ID 0 or below are skipped without resetting priJGDM.
				if(JGDM.equals(priJGDM)){  //同一个机构代码,表示人员属于当前机构
					manStr = li.get(JGDM,"");
					if(manStr.equals("")){
						manStr = UserId+"";
					}else{
						manStr += ","+UserId;
					}
				}else{//不同机构代码,表示仅仅是一个人员
					priJGDM = JGDM;
					manStr = UserId+"";
				}
				
				if(!manStr.equals("")){
					li.set(JGDM,manStr);
				}
			}
		}
		
		return li;
	}
	
	//取指定部门下有班组代码的员工,返回班组代码与员工ID
	public static String[][] getDeptUseridForJZ(BaseDataOP op,int deptid) throws Exception {		
		// Same query as getAllJZManByJGDM, restricted to users whose dept_id equals deptid, and it
		// returns the raw [code, userid] rows.
		int basicManInfoSet = getBasicInfoSetID(op);
		if(basicManInfoSet<=0) throw new Exception("没有找到人员基本信息表！！ ");
		
		String classCodeOfManBasicInfoField = getSetFieldName(basicManInfoSet,classCodeOfManBasicInfoFlag,op);
		if(classCodeOfManBasicInfoField==null||classCodeOfManBasicInfoField.trim().equals("")||classCodeOfManBasicInfoField.toLowerCase().startsWith("null")) 
			throw new Exception("在人员基本信息表中没有找到[所属班组代码]字段！！ ");
		
		String sql = "select "+classCodeOfManBasicInfoField+",userid from "+tab.get("Subset_"+basicManInfoSet,"RunInfo")+" where ("+
					classCodeOfManBasicInfoField+" is not null) and  ("+classCodeOfManBasicInfoField+">' ')"+
					" and userid in (select id from " +tab.get("userinfo","runinfo")+" where dept_id =" + deptid+")" +
					" order by "+classCodeOfManBasicInfoField;
		return op.queryRowAndCol(sql);		
	}
	
	//取指定部门下有班组代码的员工ID,用,分开
	public static String getDeptUseridForJZStr(BaseDataOP op,int deptid) throws Exception {	
		
		// Joins column 1 with commas and cuts the trailing comma; no rows gives "".
		String[][] JZinfo = getDeptUseridForJZ(op,deptid);
		StringBuffer userids = new StringBuffer();
		String ids = "";
		for (int i = 0; JZinfo != null && i < JZinfo.length; i++) {
			userids.append(JZinfo[i][1]).append(',');
		}
		if (userids.length() > 0)
			ids = userids.substring(0, userids.length() - 1);

		return ids;	
	}

	/**
	 * Only builds a BaseDataOP from the pool; nothing else runs.
	 */
	public static void main(String[] args) throws Exception {
		BaseDataOP op = new BaseDataOP(ConnectionPool.getPool());
	}
}
