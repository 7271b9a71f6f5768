package com.hr.infosubmit;

import com.hr.oa.ManagerOfDept;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class InfoOP extends HrDB {

	private int sysid = 0 ;   //系统类别
	private int userId = 0; //当前用户;
	
	private String tabSuffix = ""; //表后缀
	
	private String fjTableName = ""; //附件表名
	
	private String infoTableName = ""; //信息表名
	
	private void createFileTabs(){
		// This table is shared by every sysid and is created once.
		if (!this.ifExistsTab("outerServerInfo")) {
			String _sql = "CREATE TABLE outerServerInfo ( parentId int NULL , " +
					"objid int NOT NULL , " +
					"outerServerName varchar (50) NULL , " +
					"outerServerInfo varchar (50) NULL , " +
					"loginUserName varchar (50) NULL , " +
					"loginUserPassWord varchar (50) NULL , " +
					"outerIsBigFrameWork int NULL , " +
					"addObj int NULL , " +
					"sysid int NULL , " +
					"tabindex int NULL , " +
					"by1 varchar (50) NULL , " +
					"by2 varchar (150) NULL , " +
					"by3 varchar (200) NULL , " +
					"by4 varchar (300) NULL , " +
					"by5 int NULL" +
					", primary key(objid) )";
			this.ExecSql(_sql);
		}
		// Only sysid 1 and 2 get attachment tables. Any other sysid gets only outerServerInfo.
		if (sysid == 1) {

			// fjTableName must name the same table as this check, or creation is tried again on
			// every call.
			if (!this.ifExistsTab("p_fjInfo_" + tabSuffix,"RunInfo")) {
				String sql = "CREATE TABLE " + this.fjTableName	+ " ("
				+ " parentid int not NULL ,"
				+ " savename varchar (50) not NULL ,"
				+ " filename varchar (200)  ,"
				+ " filesize int  ,"
				+ " sysid int  ,"
				+ " userid int not NULL ,"
				+ " flag int  ,"
				+ " fjby1 varchar (100)  ,"
				+ " fjby2 varchar (100)  ,"
				+ " fjby3 varchar (150)  ,"
				+ " fjby4 varchar (200)  ,"
				+ " primary key(parentid,savename,userid)"
				+ " )";
				this.ExecSql(sql);
			}
		} else {

			if (sysid == 2)	{
				if (!this.ifExistsTab("p_fjzbxx_" + tabSuffix,"RunInfo")) {
					String sql = "CREATE TABLE " + this.fjTableName	+ " ("
					+ " parentid int not NULL ,"
					+ " savename varchar (50) not NULL ,"
					+ " filename varchar (200)  ,"
					+ " filesize int  ,"
					+ " sysid int  ,"
					+ " userid int not NULL ,"
					+ " flag int  ,"
					+ " fjby1 varchar (100)  ,"
					+ " fjby2 varchar (100)  ,"
					+ " fjby3 varchar (150)  ,"
					+ " fjby4 varchar (200)  ,"
					+ " primary key(parentid,savename,userid)"
					+ " )";
					this.ExecSql(sql);
				}
			}
		}
	}
	
	private void createInfoTabs(){
		// Attachment tables are created before the info table.
		this.createFileTabs();
		if (sysid == 1) {
			if (!this.ifExistsTab("p_infosubmit_" + tabSuffix,"RunInfo")) {
				String sql = "CREATE TABLE "
						+ this.infoTableName 
						+ " ("
						+ "infoid int NOT NULL ,"
						+ "title varchar (500) NOT NULL ,"
						+ "subjectwrod varchar (100)  ,"
						+ "syssubjectwrod varchar (100)  ,"
						+ "fromdept varchar (50) NOT NULL ,"
						+ "infotype varchar (50) NOT NULL ,"
						+ "fromperson varchar (50) NOT NULL ,"
						+ "qianfaperson varchar (50) NOT NULL ,"
						+ "content " + ConfigInfo.fieldTypetext + ","
						+ "addDate varchar (50)  NOT NULL,"
						+ "toauditDate varchar (50) ,"
						+ "flag int NOT NULL ,"
						+ "handerone int NOT NULL ,"
						+ "handertwo int NULL ,"
						+ "workflowid int NULL ,"
						+ "gwlistid int NULL ,"
						+ "descript " + ConfigInfo.fieldTypetext + "  ,"
						+ "groupid int NULL ,"
						+ "quxiang int,"
						+ "subby1 varchar (50)  ,"
						+ "subby2 varchar (50)  ,"
						+ "subby3 varchar (50)  ,"
						+ "subby4 varchar (250)  ,"
						+ "subby5 varchar (300)  ,"
						+ "subby6 varchar (100)  ,"
						+ "subby7 varchar (150)  ,"
						+ "subby8 varchar (200)  ,"
						+ "xxbsDeptId int NULL,"
						+ "xxbsTargetOrgId int NULL,"
						+ "xxzwtype int NULL,"
						+ "md5tr varchar (50),"
						+ "primary key(infoid)" 
						+ ")";
				this.ExecSql(sql);
			}
		} else if (sysid == 2) {
			if (!this.ifExistsTab("p_infozbxx_" + tabSuffix,"RunInfo")) {
				String sql = "CREATE TABLE "+ this.infoTableName
						+ " (" 
						+ "infoid int NOT NULL ,"
						+ "ganhead varchar (100) NULL ," 
						+ "qihaoyear int NOT NULL ,"
						+ "qihaonum int NOT NULL ,"
						+ "mj varchar (20) NOT NULL ,"
						+ "fromdept varchar (50) NOT NULL ,"
						+ "infotype varchar (50) NOT NULL ,"
						+ "title varchar (500) NOT NULL ,"
						+ "begindate varchar (50) NOT NULL ,"
						+ "beginhour int NOT NULL ,"
						+ "beginminute int NOT NULL ,"
						+ "content " + ConfigInfo.fieldTypetext + ","
						+ "fromperson varchar (50) NOT NULL ,"
						+ "qianfaperson varchar (50) NOT NULL ,"
						+ "addDate varchar (50)  NOT NULL,"
						+ "toauditDate varchar (50) ,"
						+ "flag int NOT NULL ,"
						+ "handerone int NOT NULL ,"
						+ "handertwo int NULL ,"
						+ "workflowid int NULL ,"
						+ "gwlistid int NULL ,"
						+ "descript " + ConfigInfo.fieldTypetext + ","
						+ "groupid int NULL ,"
						+ "zbby1 varchar (50)  ,"
						+ "zbby2 varchar (50)  ,"
						+ "zbby3 varchar (50)  ,"
						+ "zbby4 varchar (250)  ,"
						+ "zbby5 varchar (300)  ,"
						+ "zbby6 varchar (100)  ,"
						+ "zbby7 varchar (150)  ,"
						+ "zbby8 varchar (200)  ,"
						+ "xxbsDeptId int NULL,"
						+ "xxbsTargetOrgId int NULL,"
						+ "xxzwtype int NULL,"
						+ "md5tr varchar (50),"
						+ "primary key(infoid)" 
						+ ")";
				this.ExecSql(sql);
			}
		}
	}
	

	public static String[] getTabArry(String tabname,String dataBase,BaseDataOP op) {
		String[] v = null;
		String sql = "";
		if (ConfigInfo.currentDBType == 2) {
			// The prefix is uppercased and matched with like. Database type 2 reads sysobjects and
			// type 1 reads tab. Any other type leaves sql empty.
			sql = "select name from " + com.hr.util.tab.get("sysobjects",dataBase)
					+ " where name like '" + sqlText(tabname.toUpperCase()) + "%' order by name desc";
		} else if (ConfigInfo.currentDBType == 1) {
			sql = "select tname from " + com.hr.util.tab.get("tab",dataBase) + " where tname like '"
					+ sqlText(tabname.toUpperCase()) + "%' order by tname desc";
		}
		v = op.queryColumn(sql);
		return v;
	}

	private static String sqlText(String value) {
		// Single quotes are doubled for use inside a quoted literal. A null value becomes the text
		// "null".
		return String.valueOf(value).replace("'", "''");
	}
	public String[] getTabArry(String tabname,String dataBase) {
		return InfoOP.getTabArry(tabname, dataBase, this);
	}
	
	
	/**
	 * 待办看物列表
	 * 
	 * 
	 * */
	public String[][] getDaibanKanWu(int currpage,int rowcount,HttpServletRequest request){
		String fieldNames = new LineDataOP(this.sysid, this.userId,this.pool, 8888).getFields();
		ManagerOfDept dept = new ManagerOfDept(this.pool);
		String ids = dept.queryManagerDeptIdStr(this.userId);
		String tabname = com.hr.util.tab.get("infosubmitgroup", "runinfo")+" info,gwlist gw";
		// Only list entries whose actor is in a department managed by the current user are shown.
		// Status 6 is excluded.
		String whereSql = "where info.sysid='" + this.sysid + "' and info.gwlist=gw.id "+
				" and info.workflowid=gw.workflowid "+
				" and gw.status<>6 and gw.actorid in(" + ids + ")";
		
		String orderby = " order by info.addDate desc";
		String [][] v = this.queryRowAndCol(rowcount, currpage, fieldNames, "info.id", tabname, whereSql, orderby);	
		return v;
	}
	
	/**
	 * 
	 * 根据id获得gwlist的信息
	 * */
	public MyHash getGwlistinfo(int groupid){
		//取工作流数据
		MyHash hash = this.getInfoGroup(groupid);
		int workflowid = hash.get("workflowid",-1);
		int gwlist = hash.get("gwlist",-1);
		int gwnd = hash.get("gwnd",-1);
		int flag = hash.get("flag",-1);
		// Missing keys default to -1, so any absent workflow field, or a flag of 4 or 104, returns
		// the group data without gwlist fields.
		if(workflowid==-1||gwlist==-1||gwnd==-1||flag==-1||flag==4||flag==104){
			
		}else{
			String gwfields = "senderid,actorid,currenttaskid,sortnum,step,status";
			String sql = "select "+gwfields+" from gwlist where workflowid="+workflowid+" and id="+gwlist;
			String [] temp = this.queryLine(sql);
			// A null first column means the current gwlist table has no row, so the year table
			// gwlist followed by gwnd is tried next.
			if(temp[0]!=null){//如果工作流在当前年
				String[] arry  = Md5.split(gwfields, ",");
				// The split names follow the select column order, so each value is stored under
				// its own column name.
				for(int i=0;i<arry.length;i++){
					hash.set(arry[i], temp[i]);
				}
			}else{
				sql = "select "+gwfields+" from gwlist"+gwnd+" where workflowid="+workflowid+" and id="+gwlist;
				temp = this.queryLine(sql);
				if(temp[0]!=null){//如果工作流在gwnd年度表中
					String[] arry  = Md5.split(gwfields, ",");
					for(int i=0;i<arry.length;i++){
						hash.set(arry[i], temp[i]);
					}
				}
			}
		}
		return hash;
	}
	public static String getName(BaseDataOP op ,int type,int id){
		String name = "";
		String sql = "";
		switch(type){
		// Only type 1 builds a query.
		case 1://人名-部门
			sql = "select name from "+tab.get("Deptinfo","runadmin")+" where id=(select dept_id from "+tab.get("UserInfo","runadmin")+" where id='"+id+"')";
			break;
		}
		// The result is passed through formatNull before it is returned.
		name = IncString.formatNull(op.querySingleData(sql));
		return name;
	}
	
	
	public String[][] getZWXXTjItemInfoList(int currpage,int rowcount,int itemtype,
			int handerone,String fromperson,int kanwuid,String startdate,String enddate) {
		// Every table whose name starts with this prefix is included, newest name first, and each
		// is aliased pinfo.
		String [] tables = this.getTabArry("p_infosubmit_","runinfo");
		for(int i=0;i<tables.length;i++){
			tables[i] = tab.get(tables[i],"runinfo")+" pinfo";
		}
		String fields = "pinfo.infoid,pinfo.title,pinfo.fromdept,pinfo.infotype,pinfo.fromperson,pinfo.addDate";
		String colname = null;
		// Values 1 to 9999 are matched against workflowid, which holds a department id. For
		// example, 25 filters workflowid=25, while 10001 filters handerone=10001. Zero and
		// negative values also filter on handerone.
		if(handerone>0&&handerone<10000){//部门
			colname = "workflowid";
		}else if(handerone>=10000){//个人
			colname = "handerone";
		}else{
			colname = "handerone";
		}
		String wheresql = "where pinfo."+colname+"="+handerone;
		// 1：部门全部 2:已核准 3：执笔人   4：已核准且执笔人 ;200知识库分类查看所有执笔人
		//201 知识分类下某人
		if(itemtype==1){
			//部门全部 
		}else if(itemtype==2){
			//已核准 
			wheresql += " and pinfo.flag=5";
		}else if(itemtype==3){
			//执笔人
			wheresql += " and pinfo.fromperson='"+sqlText(fromperson)+"'";
		}else if(itemtype==4){
			//执笔人+已核准
			wheresql += " and pinfo.flag=5 and pinfo.fromperson='"+sqlText(fromperson)+"'";
		}else if(itemtype==200){
			// Every yearly table gets its own grade and member join, so the paging query runs over
			// all of them.
			for(int i=0;i<tables.length;i++){
				tables[i] = tables[i]+","+tab.get("zwxxgradevals","runinfo")+" gradeval"
				+","+tab.get("groupmember","runinfo")+" me";
			}
			wheresql += " and pinfo.infoid=me.infoid" +
					" and gradeval.groupid=me.groupid" +
					" and gradeval.gradeid="+kanwuid;
		}else if(itemtype==201){
			for(int i=0;i<tables.length;i++){
				tables[i] = tables[i]+","+tab.get("zwxxgradevals","runinfo")+" gradeval"
				+","+tab.get("groupmember","runinfo")+" me";
			}
			wheresql += " and pinfo.infoid=me.infoid" +
					" and gradeval.groupid=me.groupid and gradeval.gradeid="+kanwuid +
					" and pinfo.fromperson='"+sqlText(fromperson)+"'";
		}
		// addDate is varchar, so this is a text comparison. A start date X becomes "X 00:00", and
		// the date format must sort correctly as text.
		wheresql += " and pinfo.addDate>='"+sqlText(startdate)+" 00:00' and pinfo.addDate<='"+sqlText(enddate)+" 23:59'";
		
		
		return this.queryRowAndCol(rowcount, currpage, fields,"pinfo.infoid", tables,wheresql, "order by pinfo.addDate desc");
	}
	
	public void updateworkflowid(int startNd){
		// Start and end are the same, so only the startNd table is updated.
		for(int nd = startNd;nd<=startNd;nd++){
			
			// Only rows with handerone above 10000 are personal handlers, and each is grouped with
			// that user's department.
			String sql = "SELECT  info.handerone,u.dept_id,count(info.infoid) FROM " +
				tab.get("p_infosubmit_"+nd,"RunInfo") +
				" info" +
				" left join(select id,name,dept_id from "+tab.get("userinfo","runadmin")+") u on u.id=info.handerone" +
				" where info.handerone>10000" +
				" group by info.handerone,u.dept_id";
			
			String[][] arry = this.queryRowAndCol(sql);
			int len = arry.length;
			for(int i =0;i<len;i++){
				int handerone = IncString.formatInt(arry[i][0]);
				int dept_id = IncString.formatInt(arry[i][1]);
				
				 // Writing the department id into workflowid lets the department filter in
				 // getZWXXTjItemInfoList find personal entries.
				 sql = "update "+tab.get("p_infosubmit_"+nd,"RunInfo") +
						" set workflowid="+dept_id +
						" where handerone="+handerone;
					
				System.out.println(sql);
				this.ExecSql(sql);
			}
			
		}
		
	}

}
