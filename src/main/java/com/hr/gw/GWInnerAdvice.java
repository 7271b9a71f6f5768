/*
 * Stores and reads internal advice (comments) on one document. Rows are spread over tables named
 * GWInnerAdvice_N, where N is gwId/2000, and the constructor creates the table if it does not
 * exist. Each row carries viewpermit, a comma-wrapped token list (",all,", ",role_T," or
 * ",actor_D,actor_C,"), and readperson, a comma-wrapped list of user ids. writeGwAdvice builds
 * these strings. isNewAdvice and gwAdviceList match them with LIKE patterns, and isNewAdvice also
 * appends to readperson.
 */
package com.hr.gw;

import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.tab;

public class GWInnerAdvice extends TableIndex
{
	/**
	 * Shard size. For example, gwId 4500 maps to GWInnerAdvice_2 and gwId 1999 maps to
	 * GWInnerAdvice_0.
	 */
	private int tableSize=2000;
	private String tableName=null;
	private int gwId; //公文ID
	private int workflowId; //工作流ID

	public GWInnerAdvice(Object pool, int workflowid, int gwId)
	{
		super(pool);
		this.gwId = gwId;
		this.workflowId=workflowid;
		tableName=new StringBuffer().append("GWInnerAdvice_").append(gwId/tableSize).toString();
		if(!super.ifExistsTab(tableName))
		{
			String sql = new StringBuffer().append("create table ").append(tableName).append("(")
				 .append(" id int,")
				 .append(" wfid int,")
				 .append(" gwid int,")
				 .append(" step int,")
				 .append(" writerole int,") //撰写意见的role
				 .append(" orgid int,")			 	
				 .append(" writeuser int,") //发意见的用户ID
				 .append(" advicecontent varchar(2000),") //意见内容
				 .append(" writedate varchar(30),") //意见撰写日期
				 .append(" viewpermit varchar(100),") //查看权限字符串
				 .append(" readperson varchar(2000),") //已阅读人员
				 .append(" primary key(id))").toString();
			ExecSql(sql);
			sysInfo(tableName, "1"); //反映系统信息
		}
	}

	public boolean isNewAdvice(int userId,int deptId,int orgId,int actorId,int currTaskId)
	{
		//某用户是否有新的修改意见，有则标记为已读
		String senderId=querySingleData(new StringBuffer().append("select senderid from GWLIST where id=").append(gwId).append(" and actorid=").append(actorId).toString());
		String sql = new StringBuffer()
			.append("select count(id) from ").append(tableName)
			.append(" where gwid=").append(gwId)
			.append(" and (viewpermit like '%,role_").append(currTaskId).append(",%'")//角色组
			.append(" or viewpermit like '%,actor_").append(userId).append(",%'")//参与者
			.append(" or viewpermit like '%,actor_").append(deptId).append(",%'")//部门
			.append(" or (writeuser=").append(senderId).append(" and viewpermit like '%,all,%')")
			.append(")")
			.append(" and readperson not like '%,").append(userId).append(",%'").toString();
		boolean haveNew=(IncString.formatInt(querySingleData(sql))>0);
		if(haveNew){
			// The update repeats the count's predicate, so it marks exactly the rows that were
			// counted. Appending "12," to ",7," gives ",7,12,", which keeps the list
			// comma-wrapped.
			sql = new StringBuffer()
				.append("update ").append(tableName)
				.append(" set readperson=readperson+'").append(userId).append(",'")
				.append(" where gwid=").append(gwId)
				.append(" and (viewpermit like '%,role_").append(currTaskId).append(",%'")//角色组
				.append(" or viewpermit like '%,actor_").append(userId).append(",%'")//参与者
				.append(" or viewpermit like '%,actor_").append(deptId).append(",%'")//部门
				.append(" or (writeuser=").append(senderId).append(" and viewpermit like '%,all,%')")
				.append(")")
				.append(" and readperson not like '%,").append(userId).append(",%'").toString();
			ExecSql(sql);
		}
		return haveNew;
	}
	public String[][] gwAdviceList(int rows,int offset,int userId,int deptId,int orgId,int actorId,int currTaskId,String Current)
	{
		//返回公文意见
		String fields="g.id,g.advicecontent,g.writeuser,u.name,g.writedate";
		String wheresql=new StringBuffer()
			.append(" join(select id,name from ").append(tab.get("UserInfo","RunAdmin"))
			.append(")u on u.id=g.writeuser")
			.append(" where g.gwid=").append(gwId).toString();
		// For a document waiting on this user, advice is visible by role, by actor, by department,
		// by org-wide ",all," or through the sender. In any other state, only the user's own
		// advice, org-wide ",all," advice or advice already marked read is listed.
		if(Current.equals("toDeal")){ //待处理公文
			String senderId=querySingleData(new StringBuffer().append("select senderid from GWLIST where id=").append(gwId).append(" and actorid=").append(actorId).toString());
			wheresql=new StringBuffer().append(wheresql)
				.append(" and (")
				.append(" g.writeuser=").append(userId)
				.append(" or g.viewpermit like '%,role_").append(currTaskId).append(",%'")//角色组
				.append(" or g.viewpermit like '%,actor_").append(userId).append(",%'")//参与者
				.append(" or g.viewpermit like '%,actor_").append(deptId).append(",%'")//部门
				.append(" or (g.orgid=").append(orgId).append(" and g.viewpermit like '%,all,%')")
				.append(" or (g.writeuser=").append(senderId).append(" and g.viewpermit like '%,all,%')")
				.append(")").toString();
		}
		else{
			wheresql=new StringBuffer().append(wheresql)
				.append(" and (")
				.append(" g.writeuser=").append(userId)
				.append(" or (g.orgid=").append(orgId).append(" and g.viewpermit like '%,all,%')")
				.append(" or g.readperson like '%,").append(userId).append(",%'")
				.append(")").toString();
		}
		String orderby="order by g.writedate desc";
		// Paging is passed as rows and offset to the inherited queryRowAndCol, keyed on g.id, with
		// the newest advice first.
		return super.queryRowAndCol(rows,offset,fields,"g.id",new StringBuffer().append(tableName).append(" g").toString(),wheresql,orderby);
	}
	public void writeGwAdvice(int step,int deptId,int orgId,int userid,int currTask,int targetUser,int targetTask,int viewpermit,String advicecontent)
	{
		//撰写意见
		String sql;
		// The new id is taken from getOkMaxID over this shard's id column.
		int id=getOkMaxID(tableName,"RunOfice","id");
		String writedate=Md5.date("yyyy-MM-dd HH:mm:ss");
		//制定权限串
		String viewpermitstr=",all,";
		switch(viewpermit)
		{
			case 1:
				viewpermitstr=new StringBuffer().append(",role_").append(targetTask).append(",").toString();
				break;
			case 2:
				viewpermitstr=new StringBuffer().append(",actor_").append(deptId).append(",").toString();
				//增加下级部门
				sql=new StringBuffer().append("select id from ").append(tab.get("DeptInfo","RunAdmin")).append(" where superior_id=").append(deptId).toString();
				String[][] childDepts=queryRowAndCol(sql);
				int len=childDepts==null?0:childDepts.length;
				for(int i=0;i<len;i++)
				{
					viewpermitstr=new StringBuffer().append(viewpermitstr).append("actor_").append(childDepts[i][0]).append(",").toString();
				}
				break;
			default:
				break;
		}
		// The writer starts as a reader, so their own advice never shows up as new for them.
		String readperson=new StringBuffer().append(",").append(userid).append(",").toString();
		// The free-text content and the built strings are bound as parameters in this order,
		// matching the four ? marks. The numeric values are concatenated directly.
		String[] values=new String[]{advicecontent,writedate,viewpermitstr,readperson};
		sql=new StringBuffer().append("insert into ").append(tableName)
			.append("(id,wfid,gwid,step,writerole,advicecontent,writeuser,writedate,viewpermit,readperson,orgid)")
			.append("values").append("(")
			.append(id).append(",")
			.append(workflowId).append(",")
			.append(gwId).append(",")
			.append(step).append(",")
			.append(currTask).append(",?,")
			.append(userid).append(",?,?,?,")
			.append(orgId).append(")").toString();
		ExecSql(sql,values);
	}

	public static void main(String[] args)
	{
	}
}
