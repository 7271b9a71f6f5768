/*
 * Reads a department table, whose rows carry superior_id, hierarchy, code, state, isinnersysorg
 * and tabindex, to tell companies, departments and node groups apart and to move up or down the
 * tree between them. A row counts as a company when its state equals orgFlagStr and as a node
 * group when it equals nodeGroupFlagStr; every other state is a department. User, department and
 * group IDs are resolved to company rows through queryUserCompanys and the recursive
 * queryDeptCompanys, with mergeCompanys dropping rows whose ID is already present.
 * queryCompanyList builds on that to return either the companies reached or the departments that
 * belong to them alone. ID lists pass between steps as comma-joined strings built by appendStr,
 * and the static getUserDepts and getDeptUsers query user–department links through a passed
 * BaseDataOP.
 */
package com.hr.admin;

import com.hr.gw.GwSign;
import com.hr.servlet.LoginLoger;
import com.hr.util.BaseDataOP;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.SortObject;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 该类为组织结构树分析与构造层次关系的功能类
 *
 */
public class OrgnizationImpl {
    /**
     * 系统部门与单位组织结构关系"sysOrganization"
     */
    public static final String orgFlagStr="sysOrganization";
	/**
	 * 节点分组关系标识"sysNodeGroup"
	 */
	public static final String nodeGroupFlagStr="sysNodeGroup";
    private HrDB hrDB=null;
    /**
     * The column holding the department code; queries here select it at index 4 of their rows, and
     * lookups by code filter on it.
     */
    private String deptCodeField="ZipCode";
    public String getDeptCodeField(){return deptCodeField;}
    /**
     * Code of the row with id 1, read once in the constructor; isROOTCompany and the fallbacks in
     * queryCompanyList compare against this cached value, so a later change to that row is not
     * seen by this instance.
     */
    private String rootCompanyCode=null;
    private boolean loaded=false;
	/**
	 * 组织结构树处理类
	 * @param pool 外部连接池或数据库连接
	 */
	public OrgnizationImpl(Object pool){
		// Every instance query in this class runs through this HrDB built from the given pool.
		hrDB=new HrDB(pool);
		String sql="select "+deptCodeField+" from "
				+tab.get("DeptInfo","RunAdmin")+" where id=1";
		rootCompanyCode=hrDB.querySingleData(sql);
	}
    /**
     * 获取部门编码
     * @param deptid 部门ID
     * @return 返回对应的编码
     */		
	public String getDeptCode(int deptid){
		String sql="select "+deptCodeField+" from "
				+tab.get("DeptInfo","RunAdmin")+" where id="+deptid;
		return hrDB.querySingleData(sql);
	}
	/**
	 * 获取部门标识，标识其属于部门还是单位 ,"sysOrganization"代表单位
	 * 否则为部门
	 * @param deptid 部门ID
	 * @return 部门的状态标识；单位->返回"sysOrganization"
	 */
	public String getDeptFlagStr(int deptid){
		// Returns the raw state column; isCompany and isNodeGroup interpret it.
		String sql="select state from "+tab.get("DeptInfo","RunAdmin")+" where id="+deptid;
		return hrDB.querySingleData(sql);
	}	
	/**
	 * 获取单位的顺序其排列序列二维数组
	 * 该二维数组为：[0-上级部门ID,1-部门ID,2-层次逻辑关系,3-部门名称,4-编码,5-标识,6-isinnersysorg,7-顺序]
	 * @return 返回二维数组
	 */
	public String[][] getCompanyArry(int orgId){
		String sql="select superior_id,id,hierarchy,name,"+deptCodeField
				+",state,isinnersysorg,tabindex"
				+" from "+tab.get("DeptInfo","RunAdmin")
				+" where superior_id<>-9 and (state='"+orgFlagStr+"' or state='"+nodeGroupFlagStr+"')";
		// Only a positive orgId narrows the result: that row's hierarchy H becomes a prefix
		// filter, so H itself and every hierarchy beginning with H stay. Zero or negative returns
		// all companies and node groups.
		if(orgId>0){
			String hierarchy=hrDB.querySingleData("select hierarchy from "
					+tab.get("DeptInfo","RunAdmin")+" where id="+orgId);
			sql=sql+" and hierarchy like '"+sqlText(hierarchy)+"%'";
		}
		sql=sql+" order by hierarchy,tabindex";
		// SortObject receives the query along with column indexes 2 (hierarchy) and 7 (tabindex)
		// of the selected row, and its array is returned as is.
		SortObject sortop=new SortObject(hrDB,sql,2,7);		
		return sortop.getSortArray();
	}
	/**
	 * 判断deptId是否为单位的ID
	 * @param deptId 部门或单位ID
	 * @return 单位->true；部门->false
	 */
    public boolean isCompany(int deptId){
        String sql="select "+deptCodeField+",state from "
            +tab.get("DeptInfo","RunAdmin")+" where id='"+deptId+"'";
        // The id is compared here as a quoted literal, unlike the other lookups by id.
        String[][] info=hrDB.queryRowAndCol(sql);
        int infoLen=info==null? 0:info.length;
        // Exactly one matching row is required; no row or several rows give false without looking
        // at the state.
        if(infoLen==1){
            String deptCode=info[0][0];
            String orgFlag=info[0][1];
            return isCompany(deptCode,orgFlag);            
        }
        return false;
    }
    /**
     * 判断deptcode所标识的部门是否为单位
     * 是-返回true
     * 否-返回false
     * @param deptcode 部门编码
     * @return 单位:返回true；部门:返回false
     */
    public boolean isCompany(String deptcode){        
    	// When no row has that code, the flag is whatever querySingleData returns for an empty
    	// result, and the answer is true only if that equals orgFlagStr.
    	String sql="select state from "
        +tab.get("DeptInfo","RunAdmin")
        +" where "+deptCodeField+"='"+sqlText(deptcode)+"'";
        String orgFlag=hrDB.querySingleData(sql);        
        return isCompany(deptcode,orgFlag);
    }
    /**
     * 根据部门状态标识判断其所标识的部门是单位还是部门
     * 如：以deptcode部门为例，其的状态标识为orgFlag，如果orgFlag为“部门状态标识orgFlagStr”，
     * 则认为deptcode为一个单位，否则部门。而deptcode本身在该函数中并不起作用
     * @param deptcode 部门编码
     * @param orgFlag 部门状态标识
     * @return 单位->true；部门->false
     */
    public boolean isCompany(String deptcode,String orgFlag){
    	boolean isCompany=false;
    	// The constant comes first, so a null flag simply gives false; deptcode plays no part in
    	// the outcome.
    	if(orgFlagStr.equals(orgFlag)){
		   isCompany=true;
		}
		return isCompany; 
    }
    /**
     * 判断该部门编码是否为根节点单位（id=1的部门编码）
     * @param deptcode 部门编码
     * @return 根单位->true；否则->false
     */
    public boolean isROOTCompany(String deptcode){
        // Uses the code cached at construction, so that code must be non-null for this call.
        return rootCompanyCode.equals(deptcode);
    }
    /**
     * 获取部门节点类型
     * @param deptId 部门ID
     * @return “0”表示单位；“1”表示部门，“2”表示“节点分组”之下的单位，“3”表示“节点分组”
     */
    public int getNodeType(int deptId){
    	String sql="select state,isinnersysorg from "+tab.get("DeptInfo","RunAdmin")+" where id="+deptId;
    	String[][] temp=hrDB.queryRowAndCol(sql);
    	// The row for deptId is expected to exist; its state and isinnersysorg decide the type.
    	String deptflagstr=temp[0][0];
    	int isinnersysorg=IncString.formatInt(temp[0][1]);
    	if(isCompany("",deptflagstr)){
    		// A company whose isinnersysorg parses to 2 is type 2 and any other company type 0;
    		// node groups are 3, and every remaining state is a department, type 1.
    		return isinnersysorg==2?2:0;
    	}else if(isNodeGroup(deptflagstr)){
    		return 3;
    	}else{
    		return 1;
    	}
    }
	/**
	 * 判断某部门是否为节点分组，是则返回true；否则为false
	 * @param deptId 部门ID
	 * @return 节点分组->true；否则：false
	 */
	public boolean isNodeGroup(int deptId){
		return isNodeGroup(getDeptFlagStr(deptId));
	}
	/**
	 * 判断其部门分组标识为orgFlag的是否为节点分组，
	 * 根据节点分组标识orgFlag进行判断，如果其值等于“nodeGroupFlagStr”，
	 * 则为："是节点分组"；否则"不是节点分组"。
	 * @param orgFlag 分组标识
	 * @return 节点分组->true；否则：false
	 */
	public boolean isNodeGroup(String orgFlag){
	    boolean isCompany=false;
	    if(nodeGroupFlagStr.equals(orgFlag)){
	       isCompany=true;
	    }
	    return isCompany;
	}
    /**
     * 获取用户所在单位ID
     * @param userId 用户ID
     * @return 返回用户所在单位ID
     */   
    public int getUserCompanyID(int userId){
        // Column 1 of the company row is its ID; when no company is found, the empty string goes
        // to formatInt, so the result is whatever that returns for empty input.
        String[] arr=getUserCompany(userId,0);
        String s_id="";
        if(arr!=null && arr.length>0){
            s_id=arr[1];
        }
        return IncString.formatInt(s_id);
    }
    /**
     * 获取用户所在单位信息
     * @param userId 用户ID
     * @return 字符串一维数组：[0]单位上级部门ID,[1]单位ID,[2]层级关系,[3]单位名称,[4]编码，[5]标识
     */
	public String[] getUserCompany(int userId){
        return getUserCompany(userId,0);
	}	
	/**
	 * 获取用户所在单位信息
	 * @param userId 用户ID
	 * @param callCount 回调次数  [0-直接其上级单位,上N级单位(1,2,3......),下N级单位(-1,-2,-3.....)]
	 * @return 字符串一维数组：[0]单位上级部门ID,[1]单位ID,[2]层级关系,[3]单位名称,[4]编码，[5]标识
	 */
	public String[] getUserCompany(int userId,int callCount){
		// A null result from the query makes the [0] access throw, and the catch turns that, or
		// any other failure, into null. Only the first company row is returned even when several
		// match.
		try{
			return queryUserCompanys(String.valueOf(userId),callCount)[0];		
		}catch(Exception ex){
			return null;
		}
	}
	/**
	 * 获取用户所在单位信息
	 * @param userIds 人员ID列表 多个用逗号隔开
	 * @return 字符串二维数组：[0]单位上级部门ID,[1]单位ID,[2]层级关系,[3]单位名称,[4]编码，[5]标识
	 */
	public String[][] getUserCompanys(String userIds){
		// idList reduces the list to integers before it is placed inside the IN clause.
		return queryUserCompanys(idList(userIds),0);
	}
	/**
	 * 查询人员所在部门，部门本身为单位则直接返回，否则继续查找其上级单位
	 */
	private String[][] queryUserCompanys(String userIds,int callCount){
		String[][] Vals=(String[][])null;
		// Joins each user to the department in its dept_id; distinct collapses users who share a
		// department into one row.
		String sql="select distinct de.superior_id,de.id,de.hierarchy,de.name,de."
			+deptCodeField+",de.state,de.isinnersysorg"
			+" from "+tab.get("deptinfo","RunAdmin")+" de,"+tab.get("userinfo","RunAdmin")+"  u"
			+" where de.id=u.dept_id"
			+" and u.id in("+userIds+")";
		String tempdeptids=null;
		try{
			String[][] value=hrDB.myRC(sql);
	    	if(value!=null){
				for(int i=0;i<value.length;i++){
					int superior_id=IncString.formatInt(value[i][0]);
					int id=IncString.formatInt(value[i][1]);
					String hierarchy=value[i][2];
					String name=value[i][3];
					String deptcode=value[i][4];
					String orgFlag=value[i][5];
					// A department that is itself a company is kept directly; otherwise its
					// superior's ID is queued, and appendStr keeps each queued ID once.
					if(!isCompany(deptcode,orgFlag)){
						tempdeptids=appendStr(tempdeptids,String.valueOf(superior_id));
					}else{
						String[][] temparry=new String[1][5];
						// The assigned row replaces the five-cell placeholder, so the stored row
						// keeps all seven selected columns.
						temparry[0]=value[i];
						Vals=mergeCompanys(Vals,temparry);
					}
				}
				if(tempdeptids!=null){
					// The superiors of non-company departments go to queryDeptCompanys, which
					// climbs until it reaches companies; both routes are merged without duplicate
					// IDs.
					Vals=mergeCompanys(Vals,queryDeptCompanys(tempdeptids,callCount));
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			Log.error(this,ex);
		}		
		return Vals;
	}
	/**
	 * Returns the single row for a department code, or null if the row query throws.
	 */
	public String[] getComanyInfo(String deptcode){
		String sql="select distinct de.superior_id,de.id,de.hierarchy,de.name,de."
			+deptCodeField+",de.state,de.isinnersysorg"
			+" from "+tab.get("deptinfo","RunAdmin")+" de"
			+" where de."+deptCodeField+"='"+sqlText(deptcode)+"'";
		try{
			return hrDB.myRow(sql);
		}catch(Exception ex){
			return null;
		}
	}
	/**
	 * 获取部门所在单位信息
	 * @param deptId 部门ID
	 * @param callCount 回调次数  [0-直接其上级单位,上N级单位(1,2,3......),下N级单位(-1,-2,-3.....)]
	 * @return 字符串一维数组：[0]单位上级部门ID,[1]单位ID,[2]层级关系,[3]单位名称,[4]编码，[5]标识
	 */
	public String[] getDeptCompany(int deptId,int callCount){
		try{
	    	// As in getUserCompany, a null or failing query gives null, and only the first row is
	    	// kept.
	    	return queryDeptCompanys(String.valueOf(deptId),callCount)[0];
		}catch(Exception ex){
			return null;
		}
	}
	/**
	 * 获取部门所在单位信息
	 * @param deptId 部门ID
	 * @return 字符串一维数组：[0]单位上级部门ID,[1]单位ID,[2]层级关系,[3]单位名称,[4]编码，[5]标识
	 */	
	public String[] getDeptCompany(int deptId){
		return getDeptCompany(deptId,0);
	}
	/**
	 * 获取部门所在单位信息
	 * @param deptIds 部门ID列表，多个用逗号分开
	 * @return 字符串二维数组：[0]单位上级部门ID,[1]单位ID,[2]层级关系,[3]单位名称,[4]编码，[5]标识
	 */	
	public String[][] getDeptCompanys(String deptIds){
		return queryDeptCompanys(idList(deptIds),0);
	}
	
	/**
	 * 获取部门所在单位信息
	 * @param deptIds 部门ID列表，多个用逗号分开
	 * @param callCount 回调次数，大于0往上找，小于0往下找
	 * @return String[][] ：[0]单位上级部门ID,[1]单位ID,[2]层级关系,[3]单位名称,[4]编码，[5]标识
	 */
	private String[][] queryDeptCompanys(String deptIds,int callCount){
		String[][] Vals=(String[][])null;
		// A negative callCount looks up the children of the listed IDs; zero or positive looks up
		// the listed rows themselves.
		String sql="select distinct de.superior_id,de.id,de.hierarchy,de.name,de."
			+deptCodeField+",de.state,de.isinnersysorg"
			+" from "+tab.get("DeptInfo","RunAdmin")+" de"
			+" where  "+(callCount<0?"de.superior_id":"de.id")+" in("+deptIds+")";
		String tempdeptids=null;
		try{
			String[][] value=hrDB.myRC(sql);
	    	if(value!=null){
				for(int i=0;i<value.length;i++){
					int superior_id=IncString.formatInt(value[i][0]);
					int id=IncString.formatInt(value[i][1]);
					// The next pass follows the child's own ID when descending and the superior's
					// ID when climbing.
					int tempDeptId=callCount<0?id:superior_id;
					String hierarchy=value[i][2];
					String name=value[i][3];
					String deptcode=value[i][4];
					String orgFlag=value[i][5];
					// When descending, a department child ends its branch; with a zero or positive
					// count the search climbs past it through its superior.
					if(!isCompany(deptcode,orgFlag)){
						if(callCount>=0){
							tempdeptids=appendStr(tempdeptids,String.valueOf(tempDeptId));
						}
					}else{
						// A company row is collected only at count zero. A positive count passes
						// the company by and queues its superior; a negative count queues the
						// company's own ID, so its children are searched next.
						if(callCount==0){
							String[][] temparry=new String[1][5];
							temparry[0]=value[i];
							Vals=mergeCompanys(Vals,temparry);
						}else if(callCount>0){
							tempdeptids=appendStr(tempdeptids,String.valueOf(tempDeptId));
						}else if(callCount<0){
							tempdeptids=appendStr(tempdeptids,String.valueOf(tempDeptId));
						}
					}
				}
				// Each pass moves the count one step toward zero, whatever kinds of row it met.
				// Trace: for company 4 whose superior is company 1, callCount 1 queues 1 and drops
				// to 0, and the next pass returns row 1. For callCount -1 on ID 5 with company
				// children 8 and 9, the count reaches 0, and the next pass, querying ids 8 and 9,
				// returns both.
				if(callCount>0){
					callCount--;
				}else if(callCount<0){
					callCount++;
				}
				// Recursion stops once a pass queues nothing, for example when no row matches the
				// IDs.
				if(tempdeptids!=null){
					Vals=mergeCompanys(Vals,queryDeptCompanys(tempdeptids,callCount));
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			Log.error(this,ex);
		}		
		return Vals;
	}
	/**
	 * 根据人员ID、部门ID和分组ID列表获取所在单位的信息列表
	 * @param ids 人员ID、部门ID和分组ID列表
	 * @return String[][]	[0]单位上级部门ID,[1]单位ID,[2]层级关系,[3]单位名称,[4]编码，[5]标识
	 */
	public String[][] getCompanys(String ids){
		String[][] companyList=(String[][])null;
		// Each ID is routed by size: 1000000 and above is a group, 10000 up to that is a user, and
		// any other positive value is a department. Zero, negative and unparsed values are left
		// out.
		String[] idArry=Md5.split(ids,",");
		String groupids=null;
		String deptids=null;
		String userids=null;
		for(int i=0;i<idArry.length;i++){
			int objid=IncString.formatInt(idArry[i]);
			if(objid>0){
				if(objid>=1000000){
					groupids=appendStr(groupids,String.valueOf(objid));
				}else if(objid>=10000){
					userids=appendStr(userids,String.valueOf(objid));
				}else{
					deptids=appendStr(deptids,String.valueOf(objid));
				}
			}
		}
		if(!isEmpty(userids)){
			companyList=getUserCompanys(userids);
		}
		if(!isEmpty(deptids)){
			companyList=mergeCompanys(companyList,getDeptCompanys(deptids));
		}
		if(!isEmpty(groupids)){
			// Group IDs are replaced by the user IDs listed for those groups, and the recursive
			// call classifies that list again using the same ranges.
			groupids=groupUserIds(groupids);
			if(!isEmpty(groupids)){
				companyList=mergeCompanys(companyList,getCompanys(groupids));
			}
		}
		if(companyList!=null){
			// Rows are ordered by the integer value of column 1, largest first.
			Arrays.sort(companyList,new Comparator(){
				public int compare(Object o1,Object o2) {
					int id1=IncString.formatInt(((String[])o1)[1]);
					int id2=IncString.formatInt(((String[])o2)[1]);
					return id2-id1;
				}
				
			});
		}
		return companyList;
	}
	/**
	 * 获取分组中的人员ID列表（以逗号隔开）
	 */
	private String groupUserIds(String groupids){
		String sql="select user_list from "
			+tab.get("groupuserlist","RunAdmin")
			+" where group_id in("+groupids+")";
		StringBuffer ids=new StringBuffer();
		try{
			// Each user_list value is wrapped in commas before being appended, so adjacent lists
			// never fuse; for example "1,2" and "3" become ",1,2,,3,", and formatStr then drops
			// the empty pieces and repeats, giving "1,2,3".
			String[] idsArry=hrDB.myCol(sql);
			if(idsArry!=null){
				for(int i=0;i<idsArry.length;i++){
					if(!isEmpty(idsArry[i])){
						ids.append(","+idsArry[i]+",");					
					}
				}
			}
		}catch(Exception ex){
			Log.error(this,ex);
			
		}
		return formatStr(ids.toString());
	}
	/**
	 * Adds each row of added in turn through the single-row overload, so duplicates within added
	 * are dropped too; a null added leaves source unchanged.
	 */
	private String[][] mergeCompanys(String[][] source,String[][] added){
		if(added!=null){
			for(int i=0;i<added.length;i++){
				source=mergeCompanys(source,added[i]);
			}
		}
		return source;
	}
	/**
	 * 将一行追加到数组中，ID（下标1）已存在时不追加
	 */
	private String[][] mergeCompanys(String[][] source,String[] added){
		boolean exec=true;
		if(source!=null){
			for(int i=0;i<source.length;i++){
				// Rows are matched on the integer value of column 1 by a linear scan, so merging n
				// rows costs about n squared comparisons.
				int id1=IncString.formatInt(source[i][1]);
				int id2=IncString.formatInt(added[1]);
				if(id1==id2){
					exec=false;
					break;
				}
			}
		}
		if(exec){
			String[][] temparry=new String[1][5];
			temparry[0]=added;
			// IncString.copyArray receives the existing array and a one-row array holding added;
			// its result replaces source, so callers must use the returned array.
			return IncString.copyArray(source,temparry);
		}else{
			return source;
		}
	}
	/**
	 * 向逗号分隔的列表追加一项，已存在则不追加
	 */
	public static String appendStr(String sourcestr,String newstr){
		// An empty or blank list is replaced by the new item alone.
		if(isEmpty(sourcestr)){
			sourcestr=newstr;
		}else{
			// Wrapping both sides in commas matches whole items only. For example, adding "1" to
			// "12,3" tests ",12,3," for ",1,", finds nothing and gives "12,3,1", while adding "3"
			// leaves the list unchanged.
			if(((","+sourcestr+",").indexOf(","+newstr+","))==-1){				
				sourcestr=sourcestr+","+newstr;
			}
		}
		return sourcestr;
	}
	/**
	 * 去掉列表中非正整数及重复的ID
	 */
	public static String formatStr(String ids){
		String[] idarry=Md5.split(ids,",");
		String str=null;
		for(int i=0;i<idarry.length;i++){
			// Only items whose formatInt value is positive survive; the result is null when none
			// do.
			if(IncString.formatInt(idarry[i])>0){
				str=appendStr(str,idarry[i]);
			}
		}
		return str;
	}
	public static boolean isEmpty(String str){
		// A string holding only whitespace counts as empty.
		return str==null||str.trim().equals("")?true:false;
	}
	/**
	 * 将逗号分隔的ID列表规整为整数列表
	 */
	private static String idList(String ids){
		// null passes through unchanged.
		if(ids==null){
			return ids;
		}
		String[] parts=Md5.split(ids,",");
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<parts.length;i++){
			if(parts[i]==null){
				continue;
			}
			try{
				// Each piece is trimmed and parsed, and pieces that fail to parse are dropped, so
				// " 5, x,7" becomes "5,7". Values are written back in parsed form, so "007"
				// becomes "7".
				int v=Integer.parseInt(parts[i].trim());
				if(sb.length()>0){
					sb.append(",");
				}
				sb.append(v);
			}catch(NumberFormatException ex){
			}
		}
		return sb.toString();
	}
	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String sqlText(String str){
		// Each single quote becomes two, so O'Neil becomes O''Neil; null is returned as is.
		return str==null?str:str.replaceAll("'","''");
	}
	/**
	 * 第一次调用以objId(单位)往下找到部门(不包括下一级单位)，如objId为人员则需先找到其
	 * 所在部门。其他调用自定义回调层次关系callCount=[1,2,....],该方法不会找上级单位找到
	 * 的是部门，“+” 代表往上找 "-" 代表往下找
	 * @param objId 部门ID或人员ID
	 * @return 部门分析列表
	 */
	public String[][] getCompanyDepts(int objId){
		return getCompanyDepts(objId,0);
	}
	/**
	 * 获取代表objId的所归属的单位中的，且只属于该单位的部门列表
	 * @param objId 部门ID或人员ID
	 * @param callCount 回调次数  [0-直接其上级单位,基准：上N级单位(+1,+2,+3......),基准：下N级单位(-1,-2,-3.....)]
	 * @return 部门分析列表
	 */
	public String[][] getCompanyDepts(int objId,int callCount){
		// Type 1 asks queryCompanyList for departments rather than companies.
		return queryCompanyList(objId,callCount,1);
	}
	/**
	 * 代表objId的部门的所归属的单位，objId可以为部门及ID，也可以为人员ID
	 * @param objId 部门ID或人员ID
	 * @return 单位分析列表
	 */
	public String[][] getCompanys(int objId,int callCount){
		return queryCompanyList(objId,callCount,2);
	}
	/**
	 * Type 2 returns the company rows reached from objId; any other type returns the departments
	 * that lie under those companies but not under a nested company.
	 */
	private String[][] queryCompanyList(int objId,int callCount,int type){
		if(objId<=0){			
			return (String[][])null;
		}
		String objIdstr=String.valueOf(objId);
		// IDs of 10000 and above are taken as user IDs and all others as department IDs.
		String[] comPanyinfo=objId>=10000?getUserCompany(objId):getDeptCompany(objId);
		// The search starts from column 1 of that row, the company's own ID, not from objId;
		// callCount then moves from there as in queryDeptCompanys.
		if(comPanyinfo!=null){
			int dept_id=IncString.formatInt(comPanyinfo[1]);
			objIdstr=String.valueOf(dept_id);
			String[][] orginfo=queryDeptCompanys(objIdstr,callCount);
			if(orginfo==null){
				// When climbing found nothing, a company whose superior is ID 1 and which is not
				// the root company falls back to the root company's row.
				if(callCount>0){
					String[] conpanyinfo=objId>=10000?getUserCompany(objId):getDeptCompany(objId);
					if(conpanyinfo!=null){
						int superior_id=IncString.formatInt(conpanyinfo[0]);
						int id=IncString.formatInt(conpanyinfo[1]);
						String deptcode=IncString.formatNull(conpanyinfo[4]);
						if(superior_id==1&&!isROOTCompany(deptcode)){
							orginfo=new String[1][5];
							orginfo[0]=getComanyInfo(rootCompanyCode);
						}
					}
				}else if(callCount<0){
					String[] conpanyinfo=objId>=10000?getUserCompany(objId):getDeptCompany(objId);
					if(conpanyinfo!=null){
						int superior_id=IncString.formatInt(conpanyinfo[0]);
						int id=IncString.formatInt(conpanyinfo[1]);
						String deptcode=IncString.formatNull(conpanyinfo[4]);
						// When descending from the root company found nothing, the direct children
						// of ID 1 are used instead, if their code is non-empty and differs from
						// the root code and their state marks a company. They come in tabindex
						// order.
						if(isROOTCompany(deptcode)){
							String sql="select  de.superior_id,de.id,de.hierarchy,de.name,de."
								+deptCodeField+",de.state,de.isinnersysorg"
								+" from "+tab.get("DeptInfo","RunAdmin")+" de"
								+" where de.superior_id=1"
								+" and (de."+deptCodeField+" is not null"
								+" and de."+deptCodeField+"<>'')"
								+" and de."+deptCodeField+"<>'"+sqlText(rootCompanyCode)+"'"
								+" order by de.tabindex";
							try{
								List l=new ArrayList();
								String[][] value=hrDB.myRC(sql);
								if(value!=null){
									for(int i=0;i<value.length;i++){
										String deptCode=value[i][4];
										String orgFlag=value[i][5];
										if(isCompany(deptCode,orgFlag)){
											l.add(value[i]);	
										}								
									}
								}
								if(l.size()>0){
									orginfo=new String[l.size()][5];
									for(int i=0;i<l.size();i++){
										orginfo[i]=(String[])l.get(i);
									}
								}
							}catch(Exception ex){Log.error(this,ex);}
						}
					}
				}
			}
			if(orginfo==null){
				return (String[][])null;
			}else{
				if(type==2){//返回单位
					return orginfo;
				}
			}
			int Len=orginfo.length;
			String[][] deptArry=(String[][])null;
			// For each company, every row whose hierarchy starts with that company's hierarchy,
			// other than the company itself, is read in hierarchy order.
			for(int k=0;k<Len;k++){
				int orgId=IncString.formatInt(orginfo[k][1]);
				String hierarchy=IncString.formatNull(orginfo[k][2]);
				String orgName=IncString.formatNull(orginfo[k][3]);
				
				String sql="select superior_id,id,hierarchy,name,"+deptCodeField
					+",state,isinnersysorg"
					+" from "+tab.get("DeptInfo","RunAdmin")
					+" where id<>"+orgId+" and hierarchy like '"+sqlText(hierarchy)+"%'"
					+" order by hierarchy,tabindex";
				String[][] vals=hrDB.queryRowAndCol(sql);
				List companyHierlist=new ArrayList();
				if(vals!=null){
					for(int i=0;i<vals.length;i++){
						String depthier=vals[i][2];
						String deptcode=vals[i][4];
						String orgFlag=vals[i][5];
						// Rows arrive sorted by hierarchy, so a nested company comes before the
						// rows beneath it, and recording its hierarchy lets the later rows under
						// it be skipped.
						if(!isCompany(deptcode,orgFlag)){
							boolean exec=true;
							for(int j=0;j<companyHierlist.size();j++){
								String tempstr=(String)companyHierlist.get(j);
								if(depthier.startsWith(tempstr)){
									exec=false;
									break;
								}
							}
							if(exec){
								// Node groups are left out of the result, but their hierarchies
								// are not recorded, so departments beneath a node group are still
								// kept.
								if(!isNodeGroup(orgFlag)){//节点分组跳过去
									// Rows are merged by ID, so a department reached from two
									// companies appears once.
									deptArry=mergeCompanys(deptArry,vals[i]);	
								}								
							}
						}else{
							companyHierlist.add(depthier);
						}
					}
				}			
			}
			return deptArry;
		}else{
			return (String[][])null;
		}
	}
	/**
	 * 根据用户编号 或用户编号列表（以逗号隔开）获取部门
	 * @param op BaseDataOP数据库操作类
	 * @param fields 语句中的字段
	 * @param userid 用户编号
	 */
	public static String[][] getUserDepts(BaseDataOP op,String fields,int userid){
		return getUserDepts(op,fields,String.valueOf(userid));
	}
	/**
	 * 根据用户编号 或用户编号列表（以逗号隔开）获取部门
	 * @param op BaseDataOP数据库操作类
	 * @param fields 语句中的字段
	 * @param userids 用户编号列表
	 */
	public static String[][] getUserDepts(BaseDataOP op,String fields,String userids){
		// IDs are normalized by idList before they go into the SQL.
		userids=idList(userids);
		String[] fieldsArry=Md5.split(fields,",");
		int fieldsLen=fieldsArry.length;
		String fieldname;
		String fieldnames="";
		// Any table prefix is cut from each field and replaced with "d.", so "x.name,id" becomes
		// "d.name,d.id".
		for(int i=0;i<fieldsLen;i++){
			fieldname=fieldsArry[i];
			int offset=fieldname.indexOf(".");
			if(offset!=-1){
				fieldname=fieldname.substring(offset+1);
			}
			if(i>0){
				fieldnames=fieldnames+",";
			}
			fieldnames=fieldnames+"d."+fieldname;
		}
		String idcondition=null;
		// A single ID is matched with "=", and a list with IN.
		if(userids.indexOf(",")==-1){
			idcondition="="+userids;
		}else{
			idcondition=" in("+userids+")";
		}
		// A department qualifies when it is the dept_id of one of the users or is listed for them
		// in DeptHoldTwo; isjzdeptflag is 1 for the latter.
		String sql="select "+fieldnames
			+",(case when ht.deptid is null then 0 else 1 end) as isjzdeptflag"
			+" from deptInfo d"
			+" left join(select distinct dept_id from userInfo where id"+idcondition+") u on u.dept_id=d.id"
			+" left join(select distinct deptid from DeptHoldTwo where userid"+idcondition+") ht on ht.deptid=d.id"
			+" where (ht.deptid is not null or u.dept_id is not null)";		
		return op.queryRowAndCol(sql);		
	}
	/**
	 * 根据部门编号或部门编号列表（以逗号隔开）获取该部门的用户
	 * 获取该部门中的用户
	 * @param op BaseDataOP数据库操作类
	 * @param fields 语句中的字段
	 * @param deptId 部门编号
	 */
	public static String[][] getDeptUsers(BaseDataOP op,String fields,int deptId){
		return getDeptUsers(op,fields,String.valueOf(deptId));
	}
	/**
	 * 根据部门编号或部门编号列表（以逗号隔开）获取该部门的用户
	 * 获取该部门中的用户
	 * @param op BaseDataOP数据库操作类
	 * @param fields 语句中的字段，结果另附isjzuserflag:是否为兼职人员
	 * @param deptIds 部门列表，同时寻找用户的兼职时候，用当前部门来定义兼职排序，其他则不用(部门编号列表以逗号隔开)
	 */
	public static String[][] getDeptUsers(BaseDataOP op,String fields,String deptIds){
		deptIds=idList(deptIds);
		String[] fieldsArry=Md5.split(fields,",");
		int fieldsLen=fieldsArry.length;
		boolean isinline=false;
		String fieldname;
		String fieldnames="";
		for(int i=0;i<fieldsLen;i++){
			fieldname=fieldsArry[i];
			int offset=fieldname.indexOf(".");
			if(offset!=-1){
				fieldname=fieldname.substring(offset+1);
			}
			if(i>0){
				fieldnames=fieldnames+",";
			}
			// tabindex comes from the DeptHoldTwo entry when there is one and otherwise from the
			// user row. isinline is replaced by a login count from LoginLogList, which is joined
			// only when that field is requested.
			if(fieldname.equalsIgnoreCase("tabindex")){
				fieldnames+="(case when ht.tabindex is null then u.tabindex else ht.tabindex end) as tabindex";
			}else if(fieldname.equalsIgnoreCase("isinline")){
				isinline=true;
				fieldnames+="ll.inlineUser";
			}else{
				fieldnames=fieldnames+"u."+fieldname;
			}
		}
		String deptcondition=null;
		String deptorderby=null;
		if(deptIds.indexOf(",")==-1){
			deptcondition="="+deptIds;
			deptorderby="";
		}else{
			deptcondition=" in("+deptIds+")";
			deptorderby="(case when ht.tabindex is null then u.dept_id else ht.deptid end),";
		}
		// Users qualify by dept_id or by a DeptHoldTwo entry for the departments. Users whose
		// email equals GwSign.getdeleteManFlag() are excluded, and isjzuserflag marks rows that
		// come through DeptHoldTwo.
		String sql="select "+fieldnames
			+",(case when ht.tabindex is null then 0 else 1 end) as isjzuserflag"
			+" from "+tab.get("UserInfo","RunAdmin")+" u"
			+" left join(select deptid,userid,tabindex from "+tab.get("DeptHoldTwo","RunAdmin")+" where deptid"+deptcondition+") ht on ht.userid=u.id"
			+(isinline?" left join(select loginUser,count(loginUser) as inlineUser from LoginLogList "+LoginLoger.inlineWheresql()+" group by loginUser)ll on ll.loginUser=u.id":"")
			+" where (u.dept_id"+deptcondition+" or ht.tabindex is not null)"
			+" and u.email<>'"+GwSign.getdeleteManFlag()+"' "
			+" order by "+deptorderby
			+"(case when ht.tabindex is null then u.tabindex else ht.tabindex end)";
		return op.queryRowAndCol(sql);		
	}
	/**
	 * Runs getDeptCompany, isCompany and getCompanyDepts on fixed IDs with a null pool, and prints
	 * each department row followed by "--->>".
	 */
	public static void main(String[] args){
		OrgnizationImpl orgop=new OrgnizationImpl(null);
		String[] tempstr=orgop.getDeptCompany(1,-2);
		boolean iscompany=orgop.isCompany(1);
		String[][] values=orgop.getCompanyDepts(66);
		if(values!=null){
			for(int i=0;i<values.length;i++){
				for(int j=0;j<values[i].length;j++){
					System.out.print(values[i][j]+" ");
				}
				System.out.println("--->>");
			}
		}
	}
}
