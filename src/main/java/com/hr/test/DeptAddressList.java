/*
 * Reads employees and departments from the runAdmin tables through a BaseDataOP set up in the
 * constructor, and supplies a directory tree whose nodes are links that load telstable.jsp into
 * the telmain frame. getDetps re-sorts the department rows so each one follows its ancestors and
 * siblings follow their tab index. getLeafValue and getLeafEvent supply the first-level
 * departments as leaves, while getRootNode links to superDept=-1.
 */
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
import java.util.HashMap;

public class DeptAddressList extends TreeDataImpl {
	
	private BaseDataOP dataOp=null;
	/**
	 * Uses the pool from getPool; the other constructor takes the pool directly, as main does with
	 * null.
	 */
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
		// Returns one row per employee of deptid, ordered by TabIndex, with Dept_ID in column 0;
		// rows whose email equals GwSign.getdeleteManFlag() are left out.
		String sql= new StringBuffer()
		.append("select Dept_ID,Name,ID,Email,Headship,ProfessionalTitle,Status,Sex,Birthday,BirthPlace,Country,Nation,Province,City,OfficeAddress,OfficePhone,OfficeZipCode,Fax,HomePhone,HomeAddress,Mobile,BP,PublicKey,PoliticStatus,MacAddress,AcademicTitle,EducationRecord,PhotoType,TabIndex,PartyTime,WorkTime,School,Speciality,by1,by2,by3,by4,by5,by6,by7,by8,by9,by10 from ")
		.append(tab.get("UserInfo","runAdmin"))
		.append(" where Dept_ID=").append(deptid)
		.append(" and email<>'")
		.append(GwSign.getdeleteManFlag())
		.append("'")
		.append(" order by TabIndex")
		.toString();
		return this.dataOp.queryRowAndCol(sql);
	}
	
	/**
	 *功能: 得到所有部门信息，并按层级及排序号排序
	 */
	public String[][] getDetps(){
		  
		// Columns are id, name, hierarchy, tabindex and superior_id; the comparator reads
		// hierarchy and tabindex as indexes 2 and 3. Arrays.sort below replaces the SQL order.
		String sql= new StringBuffer()
		.append("select id,name,hierarchy,tabindex,superior_id from ")
		.append(tab.get("deptInfo","runAdmin"))
		.append(" where id>1 and superior_id>0")
		.append(" order by hierarchy")
		.toString();
		
		final String[][] rowDeptInfo=this.dataOp.queryRowAndCol(sql);
		Arrays.sort(rowDeptInfo,
				new Comparator() { //创建一个匿名的比较器
				// Maps each hierarchy code to its tab index. It is only filled as pairs are
				// compared; ordering uses tabs below, which holds every department.
				private MyHash hash=new MyHash();
				private HashMap tabs=new HashMap();
				{
					for(int i=0;i<rowDeptInfo.length;i++){
						tabs.put(IncString.formatNull(rowDeptInfo[i][2]),new Integer(IncString.formatNull(rowDeptInfo[i][3],0)));
					}
				}
				// End of the next ancestor (or the department itself) after position from, or -1.
				private int nextLevel(String hier,int from){
					// Example: with keys "01" and "0101", nextLevel("0101",0) returns 2 and
					// nextLevel("0101",2) returns 4, skipping "010" because it is not a key.
					for(int j=from+1;j<=hier.length();j++){
						if(tabs.containsKey(hier.substring(0,j))) return j;
					}
					return -1;
				}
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
					
					// Walk both ancestor chains level by level; the first differing ancestors
					// decide by tab index, then by hierarchy code. An ancestor sorts before its
					// descendants.
					int e1=0,e2=0;
					while(true){
						e1=nextLevel(d_hier1,e1);
						e2=nextLevel(d_hier2,e2);
						// When one chain runs out first, it is a prefix of the other: "01" against
						// "0101" gives -1, so the ancestor comes first; both running out together
						// gives 0.
						if(e1<0||e2<0){
							return (e1<0?0:1)-(e2<0?0:1);
						}
						String p1=d_hier1.substring(0,e1);
						String p2=d_hier2.substring(0,e2);
						if(!p1.equals(p2)){
							// tabs.get cannot return null here because nextLevel only returns
							// lengths whose prefix is a key. Example: "0101" (under "01", tab 2)
							// against "02" (tab 1) compares 2 with 1 and returns 1.
							tabindex1=((Integer)tabs.get(p1)).intValue();
							tabindex2=((Integer)tabs.get(p2)).intValue();
							if(tabindex1!=tabindex2){
								return tabindex1<tabindex2?-1:1;
							}
							return p1.compareTo(p2);
						}
					}
				}
		});
		return rowDeptInfo;
	}
	
	
	public static void main(String[] args){
		DeptAddressList op=new DeptAddressList(null);
	    // Prints the name column of each department in sorted order.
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
	 * Returns the superior_id=1 departments as id,name rows whatever parentid is; getLeafEvent
	 * reads val[0] as the id and val[1] as the label.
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
