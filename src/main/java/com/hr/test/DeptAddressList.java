package com.hr.test;

import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Supplies the department tree for the address list: a root link, first-level departments as
 * leaves, and flat user and department queries.
 */
public class DeptAddressList extends TreeDataImpl {
	
	private BaseDataOP dataOp=null;
	public DeptAddressList() {
		this.dataOp=new BaseDataOP(this.getPool());
	}
	public DeptAddressList(Object pool) {
		this.dataOp=new BaseDataOP(pool);
	}
	
	/**
	 *功能: 根据指定的部门id得到该部门下的员工信息(不含已删除人员)
	 */
	public String[][] getUsers(int deptid){
		// Rows whose email holds the deleted-person flag are left out. Columns follow the select
		// list, so Dept_ID is index 0 and Name is index 1.
		String sql= new StringBuffer()
		.append("select Dept_ID,Name,ID,Email,Headship,ProfessionalTitle,Status,Sex,Birthday,BirthPlace,Country,Nation,Province,City,OfficeAddress,OfficePhone,OfficeZipCode,Fax,HomePhone,HomeAddress,Mobile,BP,PublicKey,PoliticStatus,MacAddress,AcademicTitle,EducationRecord,PhotoType,TabIndex,PartyTime,WorkTime,School,Speciality,by1,by2,by3,by4,by5,by6,by7,by8,by9,by10 from ")
		.append(tab.get("UserInfo","runAdmin"))
		.append(" where Dept_ID=").append(deptid)
		.append(" and email<>'")
		.append(GwSign.getdeleteManFlag())
		.append("'")
		.append(" order by TabIndex")
		.toString();
		String[][] val=this.dataOp.queryRowAndCol(sql);
		return val;		
	}
	
	/**
	 *功能: 得到所有部门信息，并按层级及排序号排序
	 */
	public String[][] getDetps(){
		  
		// id 1 is the parent of first-level departments (see getLeafValue), so it is filtered out
		// here. Rows arrive in hierarchy order before the sort below.
		String sql= new StringBuffer()
		.append("select id,name,hierarchy,tabindex,superior_id from ")
		.append(tab.get("deptInfo","runAdmin"))
		.append(" where id>1 and superior_id>0")
		.append(" order by hierarchy")
		.toString();
		
		String[][] rowDeptInfo=this.dataOp.queryRowAndCol(sql);
		Arrays.sort(rowDeptInfo,
				new Comparator() { //创建一个匿名的比较器
				// Maps each hierarchy code to its tab index. It is only filled as pairs are
				// compared, so a lookup finds an ancestor only if that ancestor was already
				// compared; a miss returns 0.
				private MyHash hash=new MyHash();
				public int compare(Object o1,Object o2) {
					String[] dept1=(String[])o1;
					String[] dept2=(String[])o2;
					String d_name1=dept1[1];
					String d_hier1=IncString.formatNull(dept1[2]);
					int tabindex1=IncString.formatNull(dept1[3],0);					
					
					String d_name2=dept2[1];
					String d_hier2=IncString.formatNull(dept2[2]);
					int tabindex2=IncString.formatNull(dept2[3],0);
					
					hash.set(d_hier1,String.valueOf(tabindex1));
					hash.set(d_hier2,String.valueOf(tabindex2));
					
					int n=0;
					
					int len1=d_hier1.length();
					int len2=d_hier2.length();
					// Example: "0102" against "010203" looks up the tab index of "0102", so a
					// child sorts with its ancestor at the shorter level. If either index is 0,
					// the pair compares equal.
					if(len1!=len2){
						//层级不同时，用同层级上级部门的排序号比较
						if(len1<len2){
							tabindex2=hash.get(d_hier2.substring(0,len1),0);
						}else{
							tabindex1=hash.get(d_hier1.substring(0,len2),0);
						}
						if(tabindex2==0||tabindex1==0){
							tabindex1=tabindex2;
						}
					}
					// Pairs that compare equal keep their hierarchy order, since Arrays.sort on
					// objects is stable.
					n=tabindex1-tabindex2;
					
					return n;
				}
		});
		return rowDeptInfo;
	}
	
	
	public static void main(String[] args){
		DeptAddressList op=new DeptAddressList(null);
	    String[][] value=op.getDetps();
	    for(int i=0;i<value.length;i++){
	    	System.out.println(value[i][1]);
	    }
	}
	
	public String getRootNode(){
		return new StringBuffer()
		.append("<a href='../")
		.append(UserVar.getFolder())
		.append("/telstable.jsp?superDept=-1' target='telmain'>")
		.append(ConfigInfo.oaaaa_user)
		.append("</a>")
		.toString();
	}
	public String[][] getNodeValue(String parentid){
		return null;
	}
	public String getNodeEvent(String[] val){
		return "";
	}
	/**
	 * Each row is id and name, which getLeafEvent reads as val[0] and val[1].
	 */
	public String[][] getLeafValue(String parentid){//得到一级部门供目录树使用。
		return this.dataOp.queryRowAndCol(new StringBuffer().append("select id,name from ")
		.append(tab.get("DeptInfo","RunAdmin"))
		.append(" where superior_id=1 order by TabIndex")
		.toString());
	}
	public String getLeafEvent(String[] val){
		return new StringBuffer().append("<a href='../")
		.append(UserVar.getFolder())
		.append("/telstable.jsp?superDept=").append(val[0]).append("' target='telmain'>").append(val[1]).append("</a>").toString();
	}
	public String getLeafImg(){
		return this.getFolderColseImg();
	}
}
