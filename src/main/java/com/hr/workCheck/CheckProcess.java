/*
 * Works out, for the logged-in user, which departments and people each of their work-check roles
 * must rate in a check, and finds the check period that covers a date.
 * getRolesAndCheckObjectsOfOneMan walks the user's roles from WorkCheckPermit and asks
 * WorkCheckConfig which object roles each one rates. It then calls getObjectByRoleID to fetch the
 * matching departments or post holders. A department row is turned into that department's manager
 * and the manager's post. The walk fills two pieces of instance state, the header role list and a
 * growing comma list of every object id seen, which the getters read afterwards.
 */
package com.hr.workCheck;

import com.hr.basic.Parm;
import com.hr.oa.ManagerOfDept;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.RowBean;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 考核过程数据操作类
 */

public class CheckProcess extends BaseDataOP
{
	public CheckProcess(Object pool)
	{
		super(pool);
	}
	
	public String[][] getAllHeader(int checkid)
	{
		return null;
	}

	/**
	 * 根据日期得到日期所在的考核段
	 * @param hisdate
	 * @return
	 * @throws Exception
	 */
	public MyHash getCheck(String hisdate) throws Exception
	{
		// Parses the date and formats it back; only a string that survives this round trip
		// unchanged is accepted, and anything else raises the exception below before any SQL is
		// built.
		String okStr = Md5.formatDate(Md5.formatDate(hisdate,"yyyy-MM-dd"),"yyyy-MM-dd");
		if(okStr!=null&&okStr.equals(hisdate))
		{
			// The row whose begin and end dates enclose the date is the check period; RowBean
			// hands back its column values as a MyHash.
			String sql = "select * from workcheck where begindate<='"+hisdate+"' and enddate>='"+hisdate+"'";
			return new RowBean(sql,this).Vals;
		}else
		{
			throw new Exception(hisdate+"的日期格式不正确!!");
		}
	}	
	
	/**
	 * 根据当前登陆人角色和相应上级的角色,得到对象人所在部门及部门人员列表
	 * @param checkid  当前考核ID
	 * @param menuXmlPath  菜单路径
	 * @param UserId_sess  当前登陆用户ID
	 * @return  String[][]  [i][0] id  [i][1] name  当前人与上级角色的关系(4 vp  41主任   42 科长
	 * 43 副科长,51:正职,52副职,53:员工)
	 */
	public String[][] getObjectByRoleID(int checkid,int curRoleID,int ObjRoleID,String deptid,String menuXmlPath,int UserId_sess) throws Exception
	{
		// Department branches (object roles 4, 41, 42, 43) yield rows of id, name and object role,
		// while person branches (51, 52, 53) yield id, name, role, department id and post id; any
		// other object role, or a current role other than 0 or 3 for roles 4 and 41, leaves the
		// result null.
		String[][] arr = null,tempArr = null;
		boolean isJZ = false;
		if(curRoleID==0) isJZ = true;
		int bgsID =0;
		bgsID = getBGSdeptID(menuXmlPath);
		if(ObjRoleID==4||ObjRoleID==41)
		{
			if (curRoleID==0)
			{
				// With current role 0, every department that has a role-3 member in
				// workcheckconfig other than the user is listed, in tabindex order.
				String sql = "select id,name,'"+ObjRoleID+"' from "+tab.get("DeptInfo","RunAdmin")+"  where id in( select deptid from workcheckconfig where deptid>0 and roletype=3 and memberid<>"+UserId_sess+")  order by tabindex";
				arr = this.queryRowAndCol(sql);
			}
			else if (curRoleID==3)
			{
				// With current role 3, only the departments where the user is that role-3 member
				// are listed.
				String sql = "select id,name,'"+ObjRoleID+"' from "+tab.get("DeptInfo","RunAdmin")+
						" where id in(select deptid from workcheckconfig" +
						" where deptid>0 and roletype=3 and memberid="+UserId_sess+") order by tabindex ";
				arr = this.queryRowAndCol(sql);
			}
		}
		else if(ObjRoleID==42)
		{
			// Role 42 rates the single department given by getBGSdeptID; role 43 below rates that
			// department's direct child departments.
			String sql = "select id,name,'42' from "+tab.get("DeptInfo","RunAdmin")+" where id="+bgsID;

			arr = this.queryRowAndCol(sql);
		}
		else if(ObjRoleID==43)
		{
			String sql = "select id,name,'43' from "+tab.get("DeptInfo","RunAdmin")+" where superior_ID="+bgsID;
			arr = this.queryRowAndCol(sql);
		}
		else if(ObjRoleID==51||ObjRoleID==52||ObjRoleID==53)
		{
			// The department list is rebuilt from integers before it is placed into the IN clause.
			deptid = toIdList(deptid);
			// Selects the posts of this check (by4) in the given departments, leaving out posts
			// whose by3 is 41; role 52 looks instead at posts in the child departments of the
			// given ones.
			String sql = " select personids,by3,deptid,id from "+tab.get("postinfo","RunInfo")+
			 " where deptid in("+deptid+") and (by3 is null or  by3<>41) and by4="+checkid;
			if(ObjRoleID==52)
			{
				sql = " select personids,by3,deptid,id from "+tab.get("postinfo","RunInfo")+" where deptid in( "+
				 " select id from "+tab.get("DeptInfo","RunAdmin")+" where superior_id in("+deptid+")"+
				") and (by3 is null or  by3<>41) and by4="+checkid+" order by deptid";
			}

			String ids = "";
			MyList li = new MyList();//得到人ID
			MyList userAndpostToDeptid = new MyList();//得到人所在的部门
			tempArr = this.queryRowAndCol(sql);
			if(tempArr!=null&&tempArr.length>0)
			{
				for(int j=0;j<tempArr.length;j++)
				{
					String tempids = tempArr[j][0];
					// by3 carries the role of the post; role 53 forces every holder to 53, and a
					// negative by3 is treated as 52 when a 43 rates role 51.
					int type = IncString.formatInt(tempArr[j][1]);
					if(ObjRoleID==53)
					{
						type = 53;
					}
					else if(type<0&&ObjRoleID==51&&curRoleID==43)
					{
						type = 52;
					}
					String[] idArr = Md5.split(tempids,",");
					if(idArr!=null&&idArr.length>0)
					{
						for(int p=0;p<idArr.length;p++)
						{
							int tempID = IncString.formatInt(idArr[p]);
							ids += ","+tempID ;	
							if(tempID>0)
							{
								// Keyed by person id and post id, e.g. person 7 on post 30 gives
								// "7-30", so one person holding two posts yields two rows; the
								// department of each post is kept in a parallel MyList under the
								// same key.
								li.set(""+tempID+"-"+tempArr[j][3],""+type+"");
								
								userAndpostToDeptid.set(""+tempID+"-"+tempArr[j][3],tempArr[j][2]);
							}
						}
					}
				}
			}
			String[][] idsArr = li.getArr();
			if(idsArr!=null&&idsArr.length>0)
			{
				MyHash idToName = new MyHash();  //key:id value:name
				ids = Parm.getDbQueryStr(ids,",");
				// One query fetches the names for all collected ids; a person missing from
				// UserInfo ends up with a null name.
				String[][] idAndName = this.queryRowAndCol("select id,name,dept_id from "+tab.get("UserInfo","RunAdmin")+" where id in("+ids+")");
				if(idAndName!=null&&idAndName.length>0)
				{
					for(int k=0;k<idAndName.length;k++)
					{
						idToName.set(idAndName[k][0],idAndName[k][1]);
					}
				}
				if(ids.equals("")) ids = "-1";
				arr = new String[idsArr.length][5];
				for(int i=0;i<arr.length;i++)
				{
					String idAndPost = idsArr[i][0];
					String tempDeptid = userAndpostToDeptid.get(idAndPost, "");
					// Splitting the key on the dash recovers the person id and post id, e.g.
					// "7-30" gives 7 and 30.
					String []signArr = Md5.split(idAndPost,"-");
					arr[i][0] = signArr[0];
					arr[i][1] = idToName.get(signArr[0]);   //姓名
					arr[i][2] = idsArr[i][1];             //角色
					arr[i][3] = tempDeptid;   
					arr[i][4] = signArr[1];  //postid 岗位
				}
			}
		}
		return arr;
	}

	/**
	 * Trims each comma-separated part, drops empty parts and runs the rest through
	 * IncString.formatInt, so " 3, ,7" becomes "3,7"; null input gives an empty string.
	 */
	private static String toIdList(String ids)
	{
		StringBuffer sb = new StringBuffer();
		if(ids==null) return "";
		String[] parts = ids.split(",");
		for(int i=0;i<parts.length;i++)
		{
			String p = parts[i].trim();
			if(p.length()==0) continue;
			if(sb.length()>0) sb.append(",");
			sb.append(IncString.formatInt(p));
		}
		return sb.toString();
	}

	/**
	 * Returns the id of the first row whose personids list holds personId as a whole entry, or -1.
	 */
	private static int findPostOfPerson(String[][] rows,int personId)
	{
		if(rows==null) return -1;
		for(int q=0;q<rows.length;q++)
		{
			String[] pids = Md5.split(rows[q][1],",");
			if(pids==null) continue;
			for(int k=0;k<pids.length;k++)
			{
				// The exact comparison matters because the caller's LIKE filter matches
				// substrings: when looking for person 12, a row listing "112,5" comes back from
				// the query but is rejected here.
				if(IncString.formatInt(pids[k])==personId) return IncString.formatInt(rows[q][0]);
			}
		}
		return -1;
	}

	/**
	 * Reads the id from a WorkCheckConfig built on this object's pool for the given menu XML.
	 */
	public int getBGSdeptID(String menuXmlPath) throws Exception
	{
		WorkCheckConfig wc = new WorkCheckConfig(this.getCurPool(),menuXmlPath);

		return wc.getBGSdeptID();
	}

    /**
     * Comma list with a leading comma, e.g. ",5,12", filled by getRolesAndCheckObjectsOfOneMan and
     * kept across calls on the same instance.
     */
    public String getAllCheckObjectIDs()
    {
        return allCheckObjectIDs;
    }

	/**
	 * Null until getRolesAndCheckObjectsOfOneMan has run; after that it holds the user's role ids
	 * in permit order.
	 */
	public String[] getHeaderRoleArr()
	{
		return headerRoleArr;
	}
	private String[] headerRoleArr = null;
	private String allCheckObjectIDs = "";
	/**
	 * 得到当前人拥有的办管审批角色与其审批对象
	 * @param UserId_sess
	 * @return List 每个元素包含一个MyList  和一个对象人list
	 * MyList:headerrole 包含当前人的审批角色
	 * MyList:objrole 包含当前人的审批下级角色
	 */
	public List getRolesAndCheckObjectsOfOneMan(String xmlFile,int UserId_sess,int checkid) throws Exception
	{
		List lis = new ArrayList();
		WorkCheckConfig checkConfig = new WorkCheckConfig(this.pool,xmlFile);
		WorkCheckPermit BP = new WorkCheckPermit(UserId_sess,WorkCheckConfig.AppCname,WorkCheckConfig.CheckFolder,xmlFile,pool);
		// Each role row holds the role id in column 0 and the department it applies to in column
		// 1; that department is passed on to getObjectByRoleID.
		String[][] roleArr = BP.getRoleArr();

		WorkCheckConfig.getPeriodType(checkid,pool); //得到当前考核的周期
		boolean isJZ = BP.isRole(0);
		int _index = -1;
		int roleLen = 0;
		if(roleArr!=null) roleLen = roleArr.length;
		String _headerRoles = "";

		for(int r=0;r<roleLen;r++)
		{
			int i_role = IncString.formatInt(roleArr[r][0]);
			int LeaderRole = i_role;
			_headerRoles += ","+LeaderRole;

			// A user holding role 0 skips rating as role 3, though role 3 still appears in the
			// header roles.
			if(isJZ&&LeaderRole==3) continue;
			String[] arr = checkConfig.getCheckObject(LeaderRole);
			int hisLen = 0;

			if(arr!=null) hisLen = arr.length;
			for(int p=0;p<hisLen;p++)
			{
				List secondLi = new ArrayList();
				_index++;
				int roleSign = IncString.formatInt(arr[p]);
				int ObjectRole = roleSign;
				String deptID = roleArr[r][1];
				String sign = checkConfig.getCnameOfRole(ObjectRole);
				// For a role-0 user the 51 object role is rated as 53, which sends
				// getObjectByRoleID into its employee branch.
				if(ObjectRole==51&&isJZ)
				{
					ObjectRole = 53;
					sign = checkConfig.getCnameOfRole(ObjectRole);
				}
				MyList mlLabel = new MyList();
				mlLabel.set("headerrole",i_role+"");
				mlLabel.set("objrole",ObjectRole+"");
				mlLabel.set("objcn",sign+"");
				// Each entry of the returned list is a pair: this label first, then the list of
				// object people built below.
				secondLi.add(mlLabel);
				List threeList = new ArrayList();
				ManagerOfDept MOP = new ManagerOfDept(pool);
				String [][] memberArr = getObjectByRoleID(checkid,LeaderRole,ObjectRole,deptID,xmlFile,UserId_sess);
				int MemberLen = 0;
				if(memberArr!=null&&memberArr.length>0) MemberLen = memberArr.length;
				for(int m=0;m<MemberLen;m++)
				{
					int tempUserID = IncString.formatInt(memberArr[m][0]);
					String tempCname = memberArr[m][1];
					int roletype =  IncString.formatInt(memberArr[m][2]);
					int tempDeptid = -1;
					String deptCname = "";
					int tempPostid = -1;

					// ids below 10000 are department ids; resolve the department's manager
					if(tempUserID<10000)
					{
						tempDeptid = tempUserID;
						deptCname = tempCname;
						String __sql = "select u.id,u.name from "+tab.get("userinfo","RunAdmin")+" u," +
								"managerOfDept mod where u.id=mod.user_id and mod.dept_id="+tempDeptid;
						// Only a result with exactly two columns counts as a manager; otherwise
						// the department is skipped.
						String [] userArr = queryLine(__sql);
						if(userArr!=null&&userArr.length==2)
						{
							tempUserID = IncString.formatInt(userArr[0]);
							tempCname = userArr[1];

							String sql = " select id,personids from "+ tab.get("postinfo","RunInfo")+
							" where deptid ="+tempDeptid+" and  by4="+checkid+" and personids like '%"+tempUserID+"%'";

							// A manager with no post in that department for this check is dropped.
							tempPostid = findPostOfPerson(this.queryRowAndCol(sql),tempUserID);
							if(tempPostid==-1) continue;
						}
						else
						{
							continue;
						}
					}
					else
					{
						// Person rows already carry the department and post in columns 3 and 4;
						// department rows lack those columns and keep -1.
						if(memberArr[m].length>=4) tempDeptid = IncString.formatInt(memberArr[m][3]);
						if(memberArr[m].length>=5) tempPostid = IncString.formatInt(memberArr[m][4]);
					}

					// Wrapping both the list and the id in commas stops partial matches: with
					// ",5,12", id 2 searches ",,5,12," for ",2," and is appended, while 12 is
					// found and skipped.
					String compStr = ","+allCheckObjectIDs+",";
					if(compStr.indexOf(","+tempUserID+",")==-1)
						allCheckObjectIDs += ","+tempUserID;
					// The user is still added to the id list above but is never added to the
					// rating targets.
					if(tempUserID!=UserId_sess) //上级不对自己进行评分
					{
						MyList ObjLi = new MyList();
						ObjLi.set("objid",tempUserID+"");
						ObjLi.set("objname",tempCname+"");
						ObjLi.set("objdept",tempDeptid+"");
						ObjLi.set("objtype",roletype+"");
						ObjLi.set("objdeptname",deptCname+"");
						// objpostid is set only for a positive post id, so readers of these
						// entries must allow it to be absent.
						if(tempPostid>0) ObjLi.set("objpostid",tempPostid+"");
						threeList.add(ObjLi);
					}
				}
				secondLi.add(threeList);
				lis.add(secondLi);
			}
		}
		// Builds the header role array from the collected roles, including the leading comma.
		headerRoleArr = Md5.splitOnly(_headerRoles,",");
		return lis;
	}

	public static void main(String[] args)
	{
	}

}
