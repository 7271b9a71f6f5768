/*
 * Manages unit (department) records in the DeptInfo table: it creates, edits, detaches and deletes
 * units, merges one unit into another, moves a unit with its subtree under a new parent, and lists
 * units in tree order. Each unit's Hierarchy string is its ancestors' IDs followed by its own,
 * each padded to four digits, so add, updateDeptTree and the sort in getAllDeptForHierarchy all
 * rely on that four-character step. getAllChildDept builds a parent-to-children map that
 * isInDeptTree and updateDeptTree walk recursively. Text from the request is quoted with
 * escapeSql, and ID strings are normalised with sqlId before they are joined into SQL.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.infosubmit.InfoOP;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.Trans;
import com.hr.util.tab;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

public class DeptManager extends BaseDataOP{    
	public DeptManager(Object pool){
		super(pool);
	}

	//单引号转义,用于拼接SQL字符串常量
	private static String escapeSql(String value)
	{
		// Doubling each single quote keeps a value inside its SQL string literal, so O'Neil
		// becomes O''Neil; a null input returns null.
		return value==null?null:value.replace("'", "''");
	}

	//单位ID转为数字,用于拼接SQL数值常量
	private static String sqlId(String value)
	{
		// A value such as " 12 " becomes "12". Any text that is not a whole number, and a null
		// argument (its NullPointerException is a RuntimeException), yields the literal NULL, so
		// "where id=NULL" matches no row.
		try {
			return String.valueOf(Long.parseLong(value.trim()));
		} catch (RuntimeException e) {
			return "NULL";
		}
	}

	/**
	 *添加单位
	 * 
	 */
	public void add(HttpServletRequest request)throws Exception
	{
		// When dept_id is missing, the placeholder -8832 is used as the parent ID.
		int deptId=   IncString.formatNull(request.getParameter("dept_id"),-8832);//所属单位    
		String Name=  escapeSql(IncString.formatNull(request.getParameter("Name")));//单位名
        String Description=   escapeSql(IncString.formatNull(request.getParameter("Description")))   ;//单位描述

        String Country= escapeSql(IncString.formatNull(request.getParameter("Country")))  ;//国家  
        
        String State= escapeSql(IncString.formatNull(request.getParameter("State")));//省
        String City= escapeSql(IncString.formatNull(request.getParameter("City")));//城市

        String ZipCode=escapeSql(IncString.formatNull(request.getParameter("ZipCode")));//邮编
        String Address=escapeSql(IncString.formatNull(request.getParameter("Address")));//地址
        String Office=escapeSql(IncString.formatNull(request.getParameter("Office")));//办公地点
        String Manager=escapeSql(IncString.formatNull(request.getParameter("Manager")));//上级主管
        String Assistant=escapeSql(IncString.formatNull(request.getParameter("Assistant")));//助理人员

        String Phone=escapeSql(IncString.formatNull(request.getParameter("Phone")));

        String Fax = escapeSql(IncString.formatNull(request.getParameter("Fax")));

        String PhotoType=escapeSql(IncString.formatNull(request.getParameter("PhotoType")));

        //意义不大
        int isinnersysorg=Parm.getValueInt(request, "isinnersysorg", 1);

        // The new unit is placed after its siblings: if the largest sibling TabIndex is 3, it gets
        // 4.
        String SQL_DEPTINFO="select max(tabindex) from "+tab.get("DeptInfo", "RunAdmin")+" where Superior_ID="+deptId;
        int index = IncString.formatInt(this.querySingleData(SQL_DEPTINFO))+1;                  
        int fileLen=0;
        InputStream img=null;
        String SQL_IN=null;
        if(ConfigInfo.currentDBType==1)
        {        	
            // With database type 1 the ID value is fetched from TableIndex and written explicitly.
            TableIndex f_id= new TableIndex(this.pool);
            int MaxID = f_id.getOkMaxID("DeptInfo", "RunAdmin", "ID");
        	
            SQL_IN=" INSERT INTO "+tab.get("DeptInfo", "RunAdmin")+"(Superior_ID,ID,Hierarchy,Name,Description,Country,State,City,ZipCode,Address,Office," +
                    "Manager,Assistant,Phone,Fax,PhotoType,TabIndex,isinnersysorg) "+""+
                                    " VALUES ( "+deptId+","+MaxID+",'','"+Name+"','"+Description+"','"+
                                               Country+"','"+State+"','"+City+"','"+ZipCode+"','"+Address+"','"+
                                                Office+"','"+Manager+"','"+Assistant+"','"+Phone+"','"+
                                                Fax+"','"+PhotoType+"',"+
                                    index+","+isinnersysorg+")";
        }
        if(ConfigInfo.currentDBType==2)
        {        
            // With database type 2 the ID column is left out of the INSERT.
            SQL_IN=" INSERT INTO "+tab.get("DeptInfo", "RunAdmin")+"(Superior_ID,Hierarchy,Name,Description,Country,State,City,ZipCode,Address,Office," +
                        "Manager,Assistant,Phone,Fax,PhotoType,TabIndex,isinnersysorg) "+""+
                        " VALUES ( "+deptId+",'','"+Name+"','"+Description+"','"+
                                            Country+"','"+State+"','"+City+"','"+ZipCode+"','"+Address+"','"+
                                            Office+"','"+Manager+"','"+Assistant+"','"+Phone+"','"+Fax+"','"+PhotoType+"',"+index+","+isinnersysorg+")";}
        this.ExecSql(SQL_IN);
        // Hierarchy is inserted empty and filled in afterwards. The parent's Hierarchy is read,
        // and the new row's ID is found again through its parent and the TabIndex just assigned.
        String SQL_HIE="select Hierarchy from "+tab.get("DeptInfo", "RunAdmin")+" where id="+deptId;
        String hie = this.querySingleData("Hierarchy",SQL_HIE);
        String SQL_ID="select id from "+tab.get("DeptInfo", "RunAdmin")+" where Superior_ID="+deptId+" and TabIndex="+index;
        String id=this.querySingleData("id",SQL_ID);
        if(id==null){
          return ;
        }
        // Each ID takes four characters: with parent Hierarchy "0001" and new ID 27, the result is
        // "00010027". An ID longer than four digits gets no padding.
        for(;id.length()<4;)   id = '0'+id;
        hie+=id;
        String SQL_UPDATE_HIE="UPDATE "+tab.get("DeptInfo", "RunAdmin")+" SET Hierarchy='"+hie+"' WHERE ID="+id;
        this.ExecSql(SQL_UPDATE_HIE);
	}    
	
	/**
	 * 单位更新
	 */
	public void update(HttpServletRequest request) throws Exception  
	{
		  String Name=     escapeSql(IncString.formatNull(request.getParameter("Name")));  //名字  
		  // An empty name ends the call without any update.
		  if(Name.equals("")){
		      return ;
		  }
		  int deptId=   IncString.formatNull(request.getParameter("dept_id"),-8832);//所属单位
		  String Description=   escapeSql(IncString.formatNull(request.getParameter("Description")))   ;//单位描述
		  String Country= escapeSql(IncString.formatNull(request.getParameter("Country")))  ;//国家  
		 
		  String State= escapeSql(IncString.formatNull(request.getParameter("State")));//省
		  String City= escapeSql(IncString.formatNull(request.getParameter("City")));//城市
		  String ZipCode=escapeSql(IncString.formatNull(request.getParameter("ZipCode")));//邮编
		  String Address=escapeSql(IncString.formatNull(request.getParameter("Address")));//地址
		  String Office=escapeSql(IncString.formatNull(request.getParameter("Office")));//办公地点
		  String Manager=escapeSql(IncString.formatNull(request.getParameter("Manager")));//上级主管
		  String Assistant=escapeSql(IncString.formatNull(request.getParameter("Assistant")));//助理人员
		  String Phone=escapeSql(IncString.formatNull(request.getParameter("Phone")));
		  String Fax = escapeSql(IncString.formatNull(request.getParameter("Fax")));  
		  String PhotoType=escapeSql(IncString.formatNull(request.getParameter("PhotoType")));
		  
		int isinnersysorg=Parm.getValueInt(request, "isinnersysorg", 1);
		  // Every editable column is overwritten from the request, so a field the form leaves out
		  // is stored as its formatted empty value.
		  String SQL_UPDATE="UPDATE "+tab.get("DeptInfo", "RunAdmin")+" SET isinnersysorg="+isinnersysorg
		                +",Name='"+Name+"',Description='"+Description+"',Country='"+Country+"',State='"+State
		                +"',City='"+City+"',ZipCode='"+ZipCode+"',Address='"+Address
		                 +"',Office='"+Office+"',Manager='"+Manager+"',Assistant='"+Assistant    
		                 +"',Phone='"+Phone+"',Fax='"+Fax+"',PhotoType='"+PhotoType+"' WHERE id="+deptId;
		                this.ExecSql(SQL_UPDATE);
		  }
	
	/**
	 * 判断有没有子单位
	 * @param dept_ID
	 * @return
	 */
	public boolean isHaveChild(int dept_ID)
	{
		// The result is true when at least one row names dept_ID as its Superior_ID.
		String sql="select id from "+tab.get("deptInfo", "RunAdmin")+" where Superior_ID="+dept_ID;
		if (this.querySingleData(sql)!=null)
			return true;
		else
			return false;
	}
	
		
	/**
	 * 单位 合并 或 建为二级单位
	 * 
	 */
	public void deptJoinOrChild(HttpServletRequest request)throws Exception
	{		
			//单位ID
			int dept_id =  IncString.formatNull(request.getParameter("dept_id"),-8833);

			//单位名称
			String dept_name = IncString.formatNull(request.getParameter("dept_name"));	
			//选择的目标单位ID号
			int selectdept =  IncString.formatNull(request.getParameter("selectdept"),-8833);
			
					
			HrDB Hr = new HrDB(this.getCurPool());

			// The target must be present (-8833 marks it as missing) and must differ from the unit
			// itself. Otherwise an exception is thrown. An unrecognised subtype does nothing.
			if(selectdept!=-8833 && dept_id!=selectdept )
			{		
				//操作类型   合并或建为二级单位
				String subtype = IncString.formatNull(request.getParameter("subtype"));

				if(subtype.equals("jointo"))//合并
				{	
					if(this.isHaveChild(dept_id) ==true)
					{
						throw new Exception("本单位有子单位不支持合并!!! " );

					}else{
						// Users are moved to the target first, because delete also removes every
						// user still assigned to the unit.
						String sql="update "+tab.get("UserInfo", "RunAdmin")+" set dept_id="+selectdept+" where  dept_id="+dept_id;						
						Hr.myExec(sql);
						this.delete(dept_id);
					}
				}
				if(subtype.equals("child"))//转为目标单位下的二级单位
				{
					
					//查询目标单位是否存在
					String arr[] =  this.getOneDeptInfo(selectdept+"");
					if(arr!=null && arr.length>0)
					{
						//修改原单位的父单位和层次结构
						if(this.isInDeptTree(this.getAllChildDept(), dept_id, selectdept)){
							throw new Exception("目标单位("+selectdept+")错误!!! " );
						}
						// Statements are only queued by updateDeptTree. They run together in
						// ExecTrans, and any result from end other than "success" is raised as an
						// exception.
						Trans tran = new Trans(this.getCurPool());//事务开始
						tran.begin();						
						
						String  subDeptIDS =dept_id+"";
						MyHash deptToChild = this.getAllChildDept();//先得到所有包括自己
						// Column 2 of getOneDeptInfo's row is Hierarchy, which becomes the prefix
						// for the moved subtree.
						String parentHierarchy = arr[2];
						this.updateDeptTree(deptToChild, tran, dept_id, selectdept, parentHierarchy);
						tran.ExecTrans();
						String result = tran.end();
						if(!result.equals("success")){
					    	throw  new Exception(result);
						}	
					
					}
				}				
			}else{							
				throw new Exception("目标单位("+selectdept+")错误!!! " );							
		   }	
		
	}
	
	//判断deptID是否为rootDeptID的下级单位
	private boolean isInDeptTree(MyHash deptToChild,int rootDeptID,int deptID)
	{
		// Depth-first search over the child map. With {"1":"5,7","5":"9"}, asking whether 9 is
		// under 1 checks 5, descends into 5 and finds 9, so the answer is true.
		String childDept = deptToChild.get(rootDeptID+"");
		if(childDept==null || childDept.equals("")){
			return false;
		}
		String arr[] = Md5.splitOnly(childDept,",");
		if(arr==null){
			return false;
		}
		for(int j=0;j<arr.length;j++){
			int id = IncString.formatInt(arr[j]);
			// IDs below zero are compared but not descended into.
			if(id==deptID || (id>=0 && isInDeptTree(deptToChild,id,deptID)))
				return true;
		}
		return false;
	}

	//指定一个子开始修改单位树
	private void updateDeptTree(MyHash deptToChild,Trans tran,int beginDeptID,int beginDeptIDParentDeptID,String beginDeptIDParentHierarchy)
	{	
				String  s_curDept = beginDeptID+"";
	            for(;s_curDept.length()<4;)   
	            {
	            	s_curDept = '0'+s_curDept;
	            }
				// Moving unit 27 under a parent with Hierarchy "0003" gives "00030027". Its child
				// 31 then gets "000300270031", because each recursive call passes on the Hierarchy
				// just built.
				String Hie = beginDeptIDParentHierarchy + s_curDept;
				String sql = "update "+tab.get("deptInfo", "RunAdmin")+" set Superior_ID="+beginDeptIDParentDeptID
				 +",Hierarchy='"+Hie+"'" +
				" where  id="+beginDeptID;
				// Only the begin unit's Superior_ID actually changes. For descendants the same
				// parent is written back, with only Hierarchy changing.
				tran.addStmt(sql);
				String childDept =   deptToChild.get(beginDeptID+"");
				if(!childDept.equals("")){					
					String arr[] = Md5.splitOnly(childDept,",");
					if(arr==null){
						return;
					}
					for(int j=0;j<arr.length;j++){
						int deptID= IncString.formatInt(arr[j]);
						if(deptID>=0)
							updateDeptTree(deptToChild,tran,deptID,beginDeptID, Hie );
					}
				}
	}
	
	
	
	public MyHash getAllChildDept()
	{
		MyHash ht= new MyHash();
		MyHash deptToChild = new MyHash();
		// Rows (5,1), (7,1) and (9,5) give the map {"1":"5,7","5":"9"}, keyed by parent ID with
		// child IDs joined by commas. Detached units (superior -9) are collected under "-9".
		String sql = "select id,superior_ID from "+tab.get("DeptInfo", "RunAdmin");
		String arr[][] = this.queryRowAndCol(sql);
		if(arr!=null && arr.length>0){
			for(int i=0;i<arr.length;i++){
				String childDepts = deptToChild.get(arr[i][1]);
				String compS = ","+childDepts+",";
				// Wrapping both sides in commas keeps a child from being added twice and keeps 5
				// from matching inside 15.
				if(compS.indexOf(","+arr[i][0]+",")==-1){
					childDepts = childDepts.trim();
					if(childDepts.equals("")){
						deptToChild.set(arr[i][1],arr[i][0]);
					}else{
						childDepts+=","+arr[i][0];
						deptToChild.set(arr[i][1],childDepts);
					}
				}
			}
		}
		
		return deptToChild;
	}

	
	/** 
	 *删除单位(包含子单位与员工)
	 * 
	 */	
	public void delete(int deptId)throws Exception
	{
		 
        // The unit is detached rather than removed: its parent becomes -9, Assistant is cleared
        // and Hierarchy is set to sixteen zeros.
        String SQL_DELDEPT="update  "+tab.get("DeptInfo", "RunAdmin")+" set superior_id=-9,Assistant='',Hierarchy='0000000000000000' where id="+deptId;
        this.ExecSql(SQL_DELDEPT);
        // Grant rows of type 1 for this ID are removed.
        String SQL_DELGRANT="delete from "+tab.get("GrantInfo", "RunAdmin")+" where type=1 and id="+deptId;
        this.ExecSql(SQL_DELGRANT);
        String SQL_USER="select id from "+tab.get("UserInfo", "RunAdmin")+" where dept_id="+deptId;        
        String userIdSet[][]=this.queryRowAndCol(SQL_USER);
        int userIdSetLen=0;
        if(userIdSet!=null) {
            userIdSetLen=userIdSet.length;
            for(int xy=0;xy<userIdSetLen;xy++){
               // Each user of the unit is deleted through UserManager, with this object passed
               // along.
               UserManager.deleteMan(IncString.formatInt(userIdSet[xy][0]),this);
            }
            
        } 
        
        // Children still point at deptId as their parent, so they are found after the unit's own
        // row has been changed and are handled by recursion; a blank ID string becomes -888.
        String SQL_DEPT_CHILD="select id from "+tab.get("DeptInfo", "RunAdmin")+" where superior_id="+deptId;
        String deptIdSet[][]=this.queryRowAndCol(SQL_DEPT_CHILD);
        int deptIdSetLen=0;
        if(deptIdSet!=null) {
            deptIdSetLen=deptIdSet.length;
            for(int xx=0;xx<deptIdSetLen;xx++){
                
                delete(deptIdSet[xx][0].equals("")?-888:IncString.formatInt(deptIdSet[xx][0]));
                
            }
            
        } 
	}
	
	//返回一个临时图片文件
	public File forShowTempImage(int deptId)
	{
		// The directory /slave is created if it does not exist.
		File tempPath = new File("/slave");
          if (!tempPath.exists()) {
              tempPath.mkdirs();
          }
          File tempFile = null;
          try {
              // The new file is named with the ~img~ prefix and .gif suffix. If creating it throws
              // IOException, the error is printed and null is returned.
              tempFile = File.createTempFile("~img~", ".gif", tempPath);
              String SQL_TEMP="select photo from "+tab.get("DeptInfo", "RunAdmin")+" where id="+deptId;
          } catch (IOException e) {
              System.err.print(e);
          }
          return tempFile; 
	}
	
	
	public String getDeptName(String deptId)
	{
		// The ID is passed through sqlId, so text that is not a number looks up no row.
		String SQL_DEPTNAME="select name from "+tab.get("DeptInfo", "RunAdmin")+" where id="+sqlId(deptId);        
        return IncString.formatNull(this.querySingleData("name",SQL_DEPTNAME));
	}
	
	//通过上级单位ID获取所有子单位
	public String[][] getDeptList(String deptId){
        // Type 1 lists only child units whose state is not 'sysOrganization'.
        return this.getDeptList(deptId,1);
    }
	
	//通过上级单位ID获取所有子单位
	public String[][] getDeptList(String deptId,int type){
        // A type of -1 lists every child ("2>1" is always true). Type 2 lists only
        // 'sysOrganization' units. Any other value lists the rest, including units with a null
        // state. Rows come in TabIndex order.
        String SQL_DEPTINFO=" select name,Manager,phone,fax,Office,id,tabindex,ZipCode from "+tab.get("DeptInfo", "RunAdmin")
        		+ " where Superior_id="+sqlId(deptId)+" and "+(type==-1?"2>1":type==2?"state='sysOrganization'":"(state is null or state<>'sysOrganization')")+" order by TabIndex";
        return this.queryRowAndCol(SQL_DEPTINFO);
    }
	
	
	public String[][] getAllDeptForHierarchy(){
	
		String tempsql = "";
		// For that one account name the list is limited to units whose Hierarchy starts with the
		// prefix InfoOP returns.
		if(UserVar.yhEname.equalsIgnoreCase("QHzfbgt")){
			 tempsql = " and hierarchy like '"+InfoOP.getBGTHierarchy()+"%'";
		}
		
        // Units with an id of 1 or below are left out.
        String SQL_DEPT="select id,name,hierarchy,tabindex  from "+tab.get("DeptInfo", "RunAdmin")+" where id>1 "+tempsql+" order by hierarchy ";
       
        String deptInfoSet[][]=this.queryRowAndCol(SQL_DEPT);
        // Orders units as a tree: each unit follows its ancestors and siblings go by TabIndex. The
        // TabIndex of every hierarchy is recorded before sorting.
        final MyHash tabIndexByHier = new MyHash();
        // The map goes from Hierarchy to TabIndex, so the comparator can look up the order of any
        // ancestor prefix, not only the two rows it is comparing.
        for(int i=0;i<deptInfoSet.length;i++){
            tabIndexByHier.set(IncString.formatNull(deptInfoSet[i][2]),String.valueOf(IncString.formatNull(deptInfoSet[i][3],0)));
        }
        Arrays.sort(deptInfoSet,new Comparator(){
           private MyHash hierTabIndex = tabIndexByHier;
        	 public int compare(Object param1,Object param2){
        	            String[] dept1= (String[]) param1;
        	            String[]  dept2 = (String[]) param2;
        	            String d_name1 = dept1[1];//名字
        	            String d_hier1 = IncString.formatNull(dept1[2]);//层级
        	            int tabindex1 = IncString.formatNull(dept1[3],0);
        	            //第二个
        	            String d_name2 = dept2[1];//名字
        	            String d_hier2 = IncString.formatNull(dept2[2]);//层级
        	            int tabindex2 = IncString.formatNull(dept2[3],0); //当前单位的顺序号改变
        	            int len1 = d_hier1.length();
        	            int len2 = d_hier2.length();
        	            // Walks both hierarchies level by level. At the first level where the
        	            // prefixes differ, they are compared by recorded TabIndex, then by the prefix
        	            // itself; an ancestor sorts before its descendants.
        	            for(int pos=0;pos<len1 && pos<len2;pos+=4){
        	            	// Example: A "0001" (TabIndex 2), B "00010005" (TabIndex 1) and C
        	            	// "0002" (TabIndex 1). A against C differ at the first level, and
        	            	// TabIndex 2 is greater than 1, so C comes first. A against B share
        	            	// "0001", so the shorter A comes first. The final order is C, A, B.
        	            	String p1 = d_hier1.substring(0,Math.min(len1,pos+4));
        	            	String p2 = d_hier2.substring(0,Math.min(len2,pos+4));
        	            	if(!p1.equals(p2)){
        	            		// A prefix with no recorded row counts as TabIndex 0.
        	            		int t1 = hierTabIndex.get(p1,0);
        	            		int t2 = hierTabIndex.get(p2,0);
        	            		if(t1!=t2)
        	            			return t1<t2?-1:1;
        	            		return p1.compareTo(p2);
        	            	}
        	            }
        	            // Equal up to the shorter length means one row is an ancestor of the
        	            // other, and the shorter one sorts first.
        	            return len1-len2;
        	   }       	            
        	 });        
        return  (deptInfoSet);
    }	
	public String[] getOneDeptInfo(String deptId)
	{		
		
        // The 18 columns come back in this order: index 2 is Hierarchy and index 16 is TabIndex.
        String SQL_DEPTINFO = "select Superior_ID ,ID ,Hierarchy ,Name ,Description , Country ,State , City , ZipCode ,Address , Office , Manager , Assistant , Phone , Fax , PhotoType , TabIndex,isinnersysorg from "+tab.get("DeptInfo", "RunAdmin")+" where id="+sqlId(deptId);
        return this.queryLine(SQL_DEPTINFO);
       
	}

	/**
	 * 更新排序规则
	 * @param request
	 */
    public void updateTabindex(HttpServletRequest request){
        String SortItem=IncString.formatNull(request.getParameter("SortItem"));
        // SortItem holds unit names separated by semicolons. "Sales;HR" sets Sales to TabIndex 1
        // and HR to 2. Rows are matched by name, so every unit with the same name gets the same
        // value.
        String afterSplitSortItem[]=Md5.split(SortItem, ";");
        int afterSplitSortItemLen=0;
        if(afterSplitSortItem!=null) {
            afterSplitSortItemLen=afterSplitSortItem.length;
        String SQL_UPDATE_SEQ="";
            for(int xx=0;xx<afterSplitSortItemLen;xx++){
                SQL_UPDATE_SEQ="update "+tab.get("DeptInfo", "RunAdmin")+" set tabindex="+(xx+1)+" where name='"+escapeSql(afterSplitSortItem[xx])+"'";
               this.ExecSql(SQL_UPDATE_SEQ);
            }
             
        
          }
     
    }
    public static void main(String[] args) {
		DeptManager  thisObj1 = new DeptManager(ConnectionPool.getPool());
		
		// Prints the comma-separated child IDs recorded for unit 11.
		MyHash dd = thisObj1.getAllChildDept();
		System.out.println(dd.get("11"));
	}    
}
