/*
 * Keeps lists of common entries in one table, per system, type, user and org, and reads them back
 * as rows. exec sends a request with fid=1 to saveFinalInfo, which replaces the stored list with
 * the submitted tdname values. getFinalInfo reads the list back in tabindex order, and
 * getTypecname gives the label for the current sysId and typeId. The ids fixed at construction
 * scope every query, and getFinalInfo(int) changes typeId for all later calls on the same object.
 */
package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class FinalOP extends BaseDataOP{
	
	/**
	 * Type ids shared across systems. getTypecname gives an id a different label in each system,
	 * and not every system uses every id.
	 */
	public static final int baosongxinxileibie = 1;
	public static final int baosongren = 2;
	public static final int baosongqianfaren = 3;
	public static final int baosongdanwei = 4;
	public static final int ganhead = 5;
	public static final int dcdbsource = 6;
	
	private String tableName = "";
	private int sysId = 0;
	private int typeId = 0;
	private int userId = 0;
	private int orgId = -1;
	
	public FinalOP(Object pool,int sysid,int typeid,int UserId_sess){	
		// Without an org id, the object works on org 1.
		this(pool,sysid,typeid,UserId_sess,1);
	}
	
	public FinalOP(Object pool,int sysid,int typeid,int UserId_sess,int orgId_sess){
		super(pool);
		tableName = tab.get("p_final","runinfo");
		this.sysId = sysid;
		this.typeId = typeid;
		this.userId = UserId_sess;
		this.orgId = orgId_sess;
	}
	
	/**
	 * 由类型id返回类型名称
	 * @return 类型名称
	 */
	public String getTypecname(){
		String typeName = "";
		
		// Any pair of sysId and typeId not handled below returns an empty string.
		switch(this.sysId){
			case 1 :
				
				switch(this.typeId){
					case FinalOP.baosongxinxileibie: 
						typeName = "信息类别";
						break;
					case FinalOP.baosongren : 
						typeName = "报送人";
						break;
					case FinalOP.baosongqianfaren : 
						typeName = "签发人";
						break;
					case FinalOP.baosongdanwei :
						typeName = "报送单位";
						break;
					default: break;	
				}
				break;	
				
			case 2 :
				
				switch(this.typeId){
					case FinalOP.baosongxinxileibie: 
						typeName = "信息类别";
						break;
					case FinalOP.baosongren : 
						typeName = "编辑";
						break;
					case FinalOP.baosongqianfaren : 
						typeName = "签发";
						break;
					case FinalOP.baosongdanwei :
						typeName = "报送单位";
						break;
					case FinalOP.ganhead:
						typeName = "刊头";
						break;	
					default: break;	
				}
				break;
			
			case 3 :
			
				switch(this.typeId){
					case FinalOP.dcdbsource: 
						typeName = "督查来源";
						break;
					default: break;	
				}
				break;
				
			case 200:
				
				switch(this.typeId){
					case FinalOP.baosongxinxileibie : 
						typeName = "科目清单";
						break;
					case FinalOP.baosongren : 
						typeName = "项目分类";
						break;
					case FinalOP.baosongqianfaren : 
						typeName = "项目类型";
						break;
					case FinalOP.baosongdanwei :
						typeName = "资金来源";
						break;
					case FinalOP.ganhead :
						typeName = "经费类型";
						break;
					default: break;	
				}
			default: break;	
		}
		
		return typeName;
	}
	
	public void exec(HttpServletRequest request){
		int fid = Parm.getValueInt(request,"fid",-1);
		switch(fid){
			case 1: 
				this.saveFinalInfo(request);
				break;
			default: break;
		}
	}
	
	private void saveFinalInfo(HttpServletRequest request){
		String[] cnames = Parm.getValues(request,"tdname");
		String sql = "";
		//一，先删除该类型下的已有信息
		
		//1，类别信息为共享信息，不按用户删除
		if(FinalOP.baosongxinxileibie==this.typeId){
			sql = "delete " + tableName 
			+" where  typeid='"+this.typeId+"' "
			+"and sysid='"+this.sysId+"'"
			+" and orgId="+this.orgId;
		}else{
			sql = "delete " + tableName 
			+" where userid='"+this.userId+"' "
			+"and typeid='"+this.typeId+"' "
			+"and sysid='"+this.sysId+"' "
			+"and orgId="+this.orgId;
			
		}
		
		// The delete runs before the inserts, so a save replaces the list instead of adding to it.
		this.ExecSql(sql);
		
		//插入操作
		for(int i=0;i<cnames.length;i++){
			// Each trimmed name is inserted with its position as tabindex. For example, tdname ["
			// a","b"] gives row a at 0 and row b at 1, so reads return the entries in the order
			// they were submitted.
			String[] temp = new String[]{
				cnames[i].trim(),	//cname
				this.userId+"",		//userid
				i+"",				//tabindex
				this.typeId+"",		//typeid
				this.sysId+"",
				this.orgId+""
			};
			
			sql = 
				"insert into "+this.tableName+"(cname,userid,tabindex,typeid,sysid,orgId)"+
				"values(?,?,?,?,?,?)";
			
			this.ExecSql(sql,temp);
		}
		
		
	}
	
	/**
	 * 返回常用信息二维数组
	 * @return 常用信息二维数组
	 */
	public String[][] getFinalInfo(){
	
		String sql = "";
		
		// Reads only this user's rows unless the type is the shared type 1 or userId is -1. cname
		// is returned twice, once as ename and once as cname.
		if(FinalOP.baosongxinxileibie!=this.typeId&&userId!=-1){		//按用户读取
			sql = 
				"select cname as ename,cname " +
				"from "+tableName+" where (userid='"+this.userId+"') " +
				"and typeid='"+this.typeId+"' "+
				"and sysid='"+this.sysId+"' "+"and orgId="+this.orgId+" order by tabindex";
		}else{		//不区分用户读取
		
			sql = 
					"select cname as ename,cname " +
					"from "+tableName+" where " +
									" typeid='"+this.typeId+"' "+
									"and sysid='"+this.sysId+"' "+" and orgId="+this.orgId+" order by tabindex";
		}
		
		return this.queryRowAndCol(sql);
	}
	
	/**
	 * 由类型返回类的常用信息二维数组
	 * @param typeid
	 * @return 常用信息二维数组
	 */
	public String[][] getFinalInfo(int typeid){
		// Changes typeId on the object itself, so later saves and reads also use this type.
		this.typeId = typeid;
		return getFinalInfo();
	}
	
	public static void main(String[] args){
		// Prints "xxbs", the part before the first underscore, and then "workflow", the part after
		// it.
		System.out.println("xxbs_workflow".substring(0,"xxbs_workflow".indexOf("_")));
		System.out.println("xxbs_workflow".substring("xxbs_workflow".indexOf("_")+1));
	}
	

}
