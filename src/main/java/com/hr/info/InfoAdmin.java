/*
 * Manages information items spread over a main list table and numbered overflow tables named
 * InfoList_N, and renders paged HTML lists of them. A stored item id has the form "N-M", where N
 * is the table number (0 for the main table) and M is the row id; a plain number means a row in
 * the main table. The constructor loads table counts and limits from the config table, and the
 * methods that archive, audit and publish rely on them. Searches call getAllInfoArry, which sets
 * InfoSum, and callers read InfoSum afterwards for paging, so the call order matters. Browse and
 * audit rights come from the grant and action tables, keyed by comma-wrapped column ids in each
 * item's infoscope. Audit and publish steps also write a record to the newInfo table, and the
 * to-do builders count pending documents, mail and audits for a user.
 */
package com.hr.info;

import com.hr.basic.ItemVar;
import com.hr.basic.UserVar;
import com.hr.data.DataGridValue;
import com.hr.infoFlow.InfoFlow;
import com.hr.meeting.HyGlOP;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SqlSet;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.EnString;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.PoolConfig;
import com.hr.util.Trans;
import com.hr.util.tab;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Extends BaseDataOP, whose query and exec helpers run most of the SQL here. An instance carries
 * mutable per-call state (InfoSum, addSqlWhere, InfoItemID, aboutTitleArr, caches), so a caller
 * should read that state on the same instance that produced it.
 */
public class InfoAdmin extends BaseDataOP{
    /**
     * Number of the highest overflow table InfoList_N; 0 means only the main table exists.
     * Multi-table queries size their arrays as tabMaxId+1, and getCurrentInfoTabName raises it
     * when the current table fills.
     */
    private int tabMaxId = 0;
    /**
     * Loaded from config, but getMaxId reads and advances the stored InfoMaxId directly rather
     * than using this field.
     */
    private double infoMaxId = 1;
    private int erasePeriod = 3;
    /**
     * Row limit per overflow table; once the current InfoList_N holds at least this many rows,
     * getCurrentInfoTabName moves on to the next table.
     */
    private int listMaxNum = 100000;
    private String lastModifyTime = "";
    private int delNopassTime = 30;
    /**
     * How many of the newest published items per column clearInfo keeps in the main table;
     * everything else published is moved to an overflow table.
     */
    private int everyMaxNum = 20;
    /**
     * Total matching rows of the last getAllInfoArry call, taken from getRowSum; the list
     * renderers page with it.
     */
    public int InfoSum = 0;
    /**
     * When nonzero, infoQwjs limits results to this column and its child columns, and puts this id
     * into each item link.
     */
    public int InfoItemID =0;
    /**
     * Related items for the last item opened with getValueByUserId, filled only when that item has
     * keywords.
     */
    public String [][] aboutTitleArr;
    public int rowZiShu = 0;
    /**
     * Extra SQL condition that must begin with " and"; infoQwjs and getAllInfoArry append it to
     * the WHERE clause. displayNewInfo sets it and it stays set on this instance.
     */
    public String addSqlWhere ="";
	/**
	 * Per-instance cache from column id to column name, filled by getScopeName to avoid one query
	 * per id on every row.
	 */
	private Properties scopeNameCache = new Properties();
	/**
	 * When true, getAllInfoArry adds the per-item permit tables check for session user ids above
	 * 10000.
	 */
	public boolean isLimitPermit = false;
    /**
     * Every new instance runs one config query through loadInfoConfig, so values such as tabMaxId
     * reflect the database at construction time.
     */
    public InfoAdmin(Object pool){
        super(pool);
        loadInfoConfig();
    }
   /**
    * Returns true only when con1 <= con3+con4 and con2 >= con3, i.e. the interval con1..con2 meets
    * con3..con3+con4. Example: 5,8,7,2 gives 5 <= 9 and 8 >= 7, so true; 10,12,3,4 fails because
    * 10 > 7.
    */
   public boolean isSelected(int con1,int con2,int con3,int con4)
   {
   	   if(con1>(con3+con4))
   	   {
   	   	  return false;
   	   }
   	   if(con2<con3)
   	   {
   	   	  return false;
   	   }        	   
   	   return true;
   }
    /***************************************************************
     *快速搜索信息
     ***************************************************************/
    public String infoQwjs(String cxStr, int UserId_sess, int rows, int offset, Object pool) {
		String[] rArr = Md5.split(cxStr," ");
		//构造SQL语句
		String sql = "";
		for(int i=0;i<rArr.length;i++){
			if(!rArr[i].trim().equals("")){
				// Doubling single quotes keeps a term inside its SQL string literal; "O'Neil"
				// becomes "O''Neil".
				String term = rArr[i].replace("'", "''");
				if(sql.equals("")){
					sql = " where  (title like '%" + term + "%'";
				}
				else{
					sql = sql + " or title like '%" + term + "%'";
				}
			}
		}
		// The open parenthesis from the first term is closed only when a term was added.
		if(!sql.equals("")){
			sql = sql+")";
		}else{
			// With no usable terms, the always-true "2>1" still gives a WHERE clause for the
			// following " and" conditions to attach to.
			sql = " where 2>1 ";
		}
		// Only published items match: rejected or pending items have an empty or null publishdate,
		// as auditInfo and InfoContentDeal show.
		sql += " and (publishdate>' ' and publishdate is not null) ";
		if(addSqlWhere!=null && addSqlWhere.trim().length()>0){
       	 sql +=addSqlWhere;
       }
    	//判断权限开始
        String [][] temp = getAllBrowseItemID(UserId_sess);
        String addSql = "";
        for(int y=0;y<temp.length;y++){
        	if(addSql.equals("")){
        		addSql = "infoscope like '%,"+temp[y][0]+",%'";
        	}else{
        		addSql +=" or infoscope like '%,"+temp[y][0]+",%' ";
        	}
        }
        if(!addSql.equals("")){
        	addSql = " and ("+addSql+")";
        }
         sql +=addSql;
        //判断权限结束
         if(this.InfoItemID != 0)
        {
	    	try
	    	{
		        String childs = DataGridValue.getAllChildIDs(UserId_sess, this.InfoItemID, this);
		        String [] itemArr = Md5.split(childs,",");
		        String scope = " ( infoscope like '%,"+this.InfoItemID+",%' )";
		        for(int e = 0;e<itemArr.length;e++)
		        {
		        	int tempInt = IncString.formatInt(itemArr[e]);
		        	if(tempInt>0){
		        		scope +=" or  ( infoscope like '%,"+tempInt+",%' )";
		        	}	
		        }
		        sql += " and ("+scope+")";
	    	}catch(Exception ex){
	    	        	    
	    	}
        }
        DataGridValue dg = new DataGridValue();
        String returnValue="";
        returnValue = "<form id=griddata><table  width='100%' cellspacing='1' cellpadding='4' class='bgcolor2' align='center'>\r\n";
        returnValue += "<tr height='25'>";
        returnValue += "<td   width='5%'  background='newsImg/bgc.gif' nowrap align=center> 序 号 </td>";
        returnValue += "<td   width='55%' background='newsImg/bgc.gif' nowrap> &nbsp;&nbsp;&nbsp;标 题</td>";
        returnValue += "<td   width='10%' background='newsImg/bgc.gif' align=center>作者</td>";
        returnValue += "<td   width='20%' background='newsImg/bgc.gif' align=center>栏目</td>";
        returnValue += "<td   width='10%' background='newsImg/bgc.gif' align=center>发布时间</td>";
        returnValue += "</tr>\r\n";
        String q = "";
        String orderby ="   order by publishdate Desc";    
		// getAllInfoArry appends the table number as the last column of each row, which the loop
		// below uses to build the "N-M" item id.
		String [][] rArray = getAllInfoArry(rows, offset, sql, orderby, "id,title,publishdate,publisher,infoscope",UserId_sess);
    	// InfoSum is fresh here only because getAllInfoArry has just run on this instance.
    	int len1 = this.InfoSum;
        // The offset is clamped to 1..pages before the row range is computed. Example: 45 rows, 20
        // per page, offset 3 gives from = 41 and to = min(60, 45) = 45.
        int pages = DataGridValue.getMaxInt(len1, rows);
        if (offset > pages)
            offset = pages;
        if (offset < 1)
            offset = 1;
        int from = (offset - 1) * rows + 1;
        int to = (offset * rows > len1) ? len1 : (offset * rows);        
        String listId="";        
        String scope = "";   
        String title = "";
        String status = "";
        String publishdate ="";
        InfoAdmin info = new InfoAdmin(pool);
        String [] itemName = null;
        String tempScope="";
        String flagpass ="";
        String puDate ="";
        String publisher ="";
        int rowcon = from;
        String cnScope ="";
        for(int i=0;i<rArray.length;i++)
        {
        	tempScope="";
        	// Builds "tableNo-id", the form that getValueByUserId, deleteInfo and the other id
        	// parsers accept.
        	listId = rArray[i][rArray[i].length-1] + "-" + rArray[i][0];
        	title= rArray[i][1];
        	puDate = IncString.formatNull(rArray[i][2]).trim();
            publisher = IncString.formatNull(rArray[i][3]).trim();
            scope = IncString.formatNull(rArray[i][4]).trim();
            // getScopeName returns one slot per id in infoscope, with nulls or blanks for unknown
            // ids; those are skipped so the joined list has no empty entries.
            itemName = getScopeName(scope);
            for(int k=0;k<itemName.length;k++)
            {
            	if((itemName[k]!=null) && itemName[k].trim().length()>0)
            	{
            		if(tempScope.equals(""))
            		{
            			tempScope = itemName[k];
            		}
            		else
            		{
            			tempScope +=","+itemName[k];
            		}
            	}
            }    	 
         	// Even rows get bgcolor3 and odd rows bgcolor4, so rows alternate in colour.
         	returnValue += "<tr  valign=center class=" + ((i%2==0) ? "bgcolor3" : "bgcolor4") + ">";
        	returnValue += "<td   nowrap align=center>" + (rowcon++) + "</td>";
        	returnValue += "<td  style='TABLE-LAYOUT: fixed; WORD-BREAK: break-all;'>";
           		// The link opens the display page in a new window with the item id and the active
           		// column filter.
           		returnValue += "<a  href=\"RunInfo/InfoDisplay.jsp?nID=" + listId + "&itemID=" + InfoItemID + "\" target=\"_blank\" style=\"cursor: hand; color: #000000; text-decoration: none\">\r\n";
            returnValue += title + "</a></td>\r\n";
              
            returnValue += "<td   nowrap align=center>" + publisher + "</td>";
        	returnValue += "<td   nowrap width=150 align=center>" + tempScope + "</td>";
         	returnValue += "<td >" + puDate + "</td>\r\n";       	
        	returnValue += "</tr>\r\n";            
        }
        returnValue += "</form>\r\n";
      
        //分页
        returnValue += dg.turnPage(rows,offset, pages, from, to,len1,"<table  width='100%' cellspacing='0' cellpadding='0' class='bgcolor2' align='center'>\r\n");
        // The hidden fields carry the column filter and the search text to the next page request;
        // the search text is HTML-escaped because it is echoed back into an attribute.
        returnValue += "<input type=hidden name='itemID' value='" + this.InfoItemID + "'>";
        returnValue += "<input type=hidden name='cxStr' value='" + ZZinfo.escapeHtml(cxStr) + "'>";  
        returnValue += "</form></table>";    
        return returnValue;
	}
	/*********************************************************
    *取得用户的浏览权限分类的项目
    *********************************************************/
    public String[][] getAllBrowseItemID(int userid) {        
       		// Selects service-2 columns that are either open to all (IsExpanded does not contain
       		// '2') or granted to this user through an action class named ItemVar.infoBrowser.
       		String si = tab.get("sysinfo", "runadmin");
   		String uc = tab.get("useractioninfo", "runadmin");
   		String gt = tab.get("grantinfo", "runadmin");
   		String sql = "select id,name from " + si + " where Service_ID = 2 "
   				+ " and (IsExpanded not like '%2%' "
   				+ " or id in("
   				+ " select DISTINCT item_id from " + gt + " where item_id in(SELECT id FROM " + si + " where Service_ID = 2) and id=" + userid + ""
   				+ " and class_id in(select DISTINCT class_id from " + uc + " where service_id=2 and name='" + ItemVar.infoBrowser + "')"
   				+ " and id not in(SELECT DISTINCT superior_id FROM " 
   				+ si + " where Service_ID = 2)"
   				+ " ))";
        
        // Each row is [id, name]; infoQwjs uses only the id.
        return queryRowAndCol(sql);
    }
    /************************************************************
     * 根据条件搜索信息
     ************************************************************/
    public String[][] getAllInfoArry(int rows,int offset,String sql,String orderby,String fieldNames) {
        // Passes -1 as the user, which is never above 10000, so the permit-table check in the full
        // overload is skipped.
        return getAllInfoArry(rows,offset,sql,orderby,fieldNames,-1);
    }
    /************************************************************
     * 根据条件搜索信息
     *************************************************************/
    public String[][] getAllInfoArry(int rows,int offset,String sql,String orderby,String fieldNames,int UserId_sess) {
        // Index 0 is the main table and index i is InfoList_(len-i); with tabMaxId 3, len is 4 and
        // indexes 1, 2, 3 map to InfoList_3, InfoList_2, InfoList_1.
        String[] tabnameArry = new String[this.tabMaxId+1];
        String [] valueArry = new String[this.tabMaxId+1];
        String[] wheresqlArry = new String[this.tabMaxId+1];
        String[] orderbyArry = new String[this.tabMaxId+1];
        String[] fieldNamesArry = new String[this.tabMaxId+1];
        String[] countnameArry = new String[this.tabMaxId+1];
        String user_deptids = null;
        String permitSQL = null;
        if(addSqlWhere!=null && addSqlWhere.trim().length()>0){
         	 sql +=" "+addSqlWhere;
        }
        // The permit check runs only when enabled and the session id is above 10000; it matches
        // the user id or any of the user's departments.
        if(isLimitPermit && UserId_sess>10000) {
			        String deptids = InfoPermit.getUserDepts(UserId_sess,this);
			         user_deptids = String.valueOf(UserId_sess);//用户id
			        if(!deptids.equals(""))
			        {
			        	user_deptids = user_deptids+","+deptids;
			        }
			        // Each permit table contributes one "id in (select infoid ...)" test, and the
			        // tests are ORed so a grant in any table is enough.
			        String[] permittabs =  InfoLog.getTabArry("infopermit","runInfo",this);
			        String tabname1 ="";
			        for(int j = 0;j < permittabs.length;j++)
			        {
			        	String tabname = permittabs[j];
			        	tabname1 = tab.get(tabname, "runInfo");
			        	// On the first table permitSQL becomes "" instead of being prefixed with "
			        	// or ", so the list does not start with a dangling OR.
			        	if(permitSQL ==null) {
							permitSQL ="";	
						}
						else {
							permitSQL += " or ";
						}
			        	permitSQL+= "id in(select infoid from "+tabname1+" where infoid=id and userid in("+user_deptids+"))";
			        }	 	        
        }
      
        int len = tabnameArry.length;
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                tabnameArry[i] = tab.get("InfoList", "runinfo");
            	valueArry[i] = i+"";
            } else {
                tabnameArry[i] = tab.get("InfoList_" + (len - i), "runinfo");
            	valueArry[i] =(len - i)+"";
            }
            // Since AND binds tighter than OR, this reads as "matches sql and is not flagged" OR
            // "id is in the flagged rows that match sql and a permit entry". Only items with
            // setscopeflag=1 need a permit row.
            if(permitSQL !=null){
            	 wheresqlArry[i] = sql+" and (setscopeflag is null  or setscopeflag<>1)"
            	 +" or id in("
            	 +" select id from "+tabnameArry[i]+" "+sql+" and (setscopeflag=1)"
            	 +" and  ("+permitSQL+" )"
            	 +")"
            	;
            }else{
            	 wheresqlArry[i] =sql;	
            }
           
            fieldNamesArry[i] = fieldNames;
            orderbyArry[i] = orderby;
            // Rows are counted by id for the total that getRowSum later reports.
            countnameArry[i] = "id";

        }
        String[][] rArray =null;
        if(offset<1)
        {
        	// The two database types need different first-N syntax: a rownum filter outside an
        	// ordered subquery for type 1, and TOP for type 2.
        	if(PoolConfig.currentDBType == 1)
        	{
        		String _rowsql = "select "+fieldNamesArry[0]+",'"+valueArry[0]+"' from "+tabnameArry[0]+" "+wheresqlArry[0]+" "+orderbyArry[0];
        		// The ordered query is wrapped because rownum is assigned before ORDER BY;
        		// filtering outside keeps the newest rows rather than arbitrary ones.
        		_rowsql = "select highrun.* from("+_rowsql+")highrun where rownum<="+rows;
        		rArray = queryRowAndCol(_rowsql);
        	}else if(PoolConfig.currentDBType == 2)
        	{
        		 String _rowsql = "select top "+rows+" "+fieldNamesArry[0]+",'"+valueArry[0]+"' from "+tabnameArry[0]+" "+wheresqlArry[0]+" "+orderbyArry[0];
        		 rArray = queryRowAndCol(_rowsql);
        	}
        }else
        {
        	rArray = queryRowAndCol(rows,offset,fieldNamesArry,countnameArry,tabnameArry,
        	wheresqlArry, orderbyArry,valueArry);
        }        
        // Callers read InfoSum right after this call to compute page counts.
        this.InfoSum =  getRowSum();
        return rArray;
    }

    /*********************************************************
     * 更多信息列表
     *********************************************************/
    public String pageInfoMore(int itemID,int UserId_sess,int rows,int offset,Object pool) {
       // The browse check runs first, and a refused user gets a plain message string instead of
       // the HTML table.
       boolean exec = new dbBean(pool).isCanBrowse(UserId_sess,itemID);
       if(!exec)
       {
    	   return "您没有浏览该栏目的权限，请与管理员联系!!";
       }
       //构造SQL语句
       String sql = " where infoscope like '%,"+itemID+",%'"
                    + " and (publishdate>' ' and publishdate is not null)"; 
       DataGridValue dg = new DataGridValue();
        String returnValue="";
        returnValue = "<form id=griddata><table  width='100%' cellspacing='1' cellpadding='4' class='bgcolor2' align='center'>\r\n";
        returnValue += "<tr height='25'>";
        returnValue += "<td   width='5%'  background='newsImg/bgc.gif' nowrap align=center> 序 号 </td>";
        returnValue += "<td   width='75%' background='newsImg/bgc.gif' nowrap> &nbsp;&nbsp;&nbsp;标 题</td>";
        returnValue += "<td   width='20%' background='newsImg/bgc.gif' align=center>发布时间</td>";
        returnValue += "</tr>\r\n";
        String orderby =" order by  publishdate Desc";
       	// Requests three fields; the table number getAllInfoArry appends becomes the last column
       	// used for the link id.
       	String [][] rArray = getAllInfoArry(rows, offset, sql, orderby, "id,title,publishdate",UserId_sess);
    	int len1 = this.InfoSum;
        int pages = DataGridValue.getMaxInt(len1, rows);
        // The offset is clamped the same way as in infoQwjs before from and to are derived.
        if (offset > pages)
            offset = pages;
        if (offset < 1)
            offset = 1;
        int from = (offset - 1) * rows + 1;
        int to = (offset * rows > len1) ? len1 : (offset * rows);
        String listId="";        
        String scope = "";   
        String title = "";
        String status = "";
        String publishdate ="";
        String [] itemName = null;
        String tempScope="";
        String flagpass ="";
        String puDate ="";
        int rowcon = from;
        for(int i=0;i<rArray.length;i++)
        {
        	tempScope="";
        	listId = rArray[i][rArray[i].length-1] + "-" + rArray[i][0];
        	title= rArray[i][1];
        	puDate = IncString.formatNull(rArray[i][2]).trim();
            returnValue += "<tr  valign=center class=" + ((i%2==0) ? "bgcolor3" : "bgcolor4") + ">";
        	returnValue += "<td   nowrap align=center>" + (rowcon++) + "</td>";
            returnValue += "<td  class='tdtitle' >";
            // The link carries this column id so the display page can check browse rights on it.
            returnValue += "<a  href=\"RunInfo/InfoDisplay.jsp?nID=" + listId + "&itemID=" + itemID + "\" target=\"_blank\" style=\"cursor: hand; color: #000000; text-decoration: none\">\r\n";
            returnValue += title + "</a></td>\r\n";
            
            returnValue += "<td  >" + puDate + "</td>\r\n";
            
            returnValue += "</tr>\r\n";            
        }
        returnValue += "</form>\r\n";       
        returnValue += dg.turnPage(rows,offset, pages, from, to,len1,"<table  width='100%' cellspacing='0' cellpadding='0' class='bgcolor2' align='center'>\r\n");
        returnValue += "</form></table>";
        return returnValue;
	}
    /*************************************************************************************
    *按部门列出已发布的信息
    *************************************************************************************/
    public String DeptNews(int itemID,int UserIdOrDeptId,int rows,int offset,String parm,Object pool) {
       
        // The published test depends on the configured database type: a null check for type 1, and
        // a comparison with ' ' otherwise.
        String notNull = "info.publishdate >' '";
        if(ConfigInfo.currentDBType == 1){
        	notNull = "info.publishdate is not null";
        }
        String sql="";
    	int UserId_sess = -2;
    	// Values above 9999 are treated as a user id whose department is looked up with a
    	// subquery; smaller values are used directly as a department id.
    	if(UserIdOrDeptId>9999){
    			sql = 
    		" where  ui.id=info.publisherid"
    		+" and ui.dept_id in("
    		+"select dept_id from "+tab.get("userinfo", "runadmin")+" where id="+UserIdOrDeptId+")"
    		+" and "+notNull;
    	}else{
    		sql = " where  ui.id=info.publisherid and ui.dept_id = "+UserIdOrDeptId+" and "+notNull;
    		UserId_sess = UserIdOrDeptId;
    	}
        DataGridValue dg = new DataGridValue();
        String returnValue="";
        returnValue = "<form id=griddata><table  width='100%' cellspacing='1' cellpadding='4' class='bgcolor2' align='center'>\r\n";
        returnValue += "<tr height='25'>";
        returnValue += "<td   width='5%' nowrap align=center> 序 号 </td>";
        returnValue += "<td   width='75%' nowrap> &nbsp;&nbsp;&nbsp;标 题</td>";
        returnValue += "<td   width='20%' align=center>发布时间</td>";
        returnValue += "</tr>\r\n";       
        //表名数组
         String[] tabnames = new String[this.tabMaxId+1];
        String[] values = new String[this.tabMaxId+1];
        //初始化表名
        int len = tabnames.length;
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                tabnames[i] = tab.get("InfoList", "runinfo")+" info, "
                +tab.get("userinfo", "runadmin")+" ui ";
                values[i] =i+"";
            } else {
                tabnames[i] = tab.get("InfoList_" + (len - i), "runinfo")+" info, "
                +tab.get("userinfo", "runadmin")+" ui ";
                values[i] =(len - i)+"";
            }
           
        }
        String [][] rArray = new String[0][0];
    	String fieldNames = "info.id,info.title,info.publishdate";
    	String orderby ="  order by info.publishdate Desc";
         // Uses the base-class paged query over all tables with one shared WHERE and ORDER BY; the
         // values array supplies the table number appended to each row.
         rArray = queryRowAndCol(rows,offset,fieldNames,"info.id",tabnames,sql,orderby,values);        
        int len1 = this.getRowSum();
        // Unlike the other lists, offset is not clamped here; offset 2 with 10 rows gives from =
        // 11.
        int from = (offset - 1) * rows + 1;
        int to = (offset * rows > len1) ? len1 : (offset * rows);
        int pages = DataGridValue.getMaxInt(len1, rows);
        String listId="";        
        String scope = "";   
        String title = "";
        String status = "";
        String publishdate ="";
        InfoAdmin info = new InfoAdmin(pool);
        String [] itemName = null;
        String tempScope="";
        String flagpass ="";
        String puDate ="";
        int rowcon = from;
        for(int i=0;i<rArray.length;i++)
        {
        	tempScope="";
        	listId = rArray[i][rArray[i].length-1] + "-" + rArray[i][0];
        	title= rArray[i][1];
        	puDate = IncString.formatNull(rArray[i][2]).trim();
            returnValue += "<tr  valign=center class=" + ((i%2==0) ? "bgcolor3" : "bgcolor4") + ">";
        	returnValue += "<td   nowrap align=center>" + (rowcon++) + "</td>";
        	returnValue += "<td  nowrap>";
            // Item links from this list pass column 0, so the display page takes the item's first
            // column from its infoscope.
            returnValue += "<a  href=\"RunInfo/InfoDisplay.jsp?nID=" + listId + "&itemID=" + 0 + "\" target=\"_blank\" style=\"cursor: hand; color: #000000; text-decoration: none\">\r\n";
            returnValue += title + "</a></td>\r\n";
            returnValue += "<td  >" + puDate + "</td>\r\n";
            returnValue += "</tr>\r\n";            
        }
        returnValue += "</form>\r\n";
        returnValue += dg.turnPage(rows,offset, pages, from, to,len1,"<table  width='100%' cellspacing='0' cellpadding='0' class='bgcolor2' align='center'>\r\n");
        returnValue += "</form></table>";    
        return returnValue;
	}

    /**************************************************************************************
           * 根据 栏目id 取得栏目名称
           * @param tempStr
           * @return
           **************************************************************************************/
    public String[] getScopeName(String tempStr) {
        // Splits a comma list such as ",12,30," into ids and returns an array with one slot per
        // split entry. Slots stay null for non-positive ids, and names come from the cache or a
        // single lookup per id.
        String[] str = Md5.split(tempStr, ",");
        String sql = "";
        String [] returnStr = new String[str.length];
        // Null entries are normalised before parsing so formatInt receives strings.
        str = IncString.formatNull(str);
        for(int j=0;j<str.length;j++){
        	int intID = IncString.formatInt(str[j]);
        	if(intID>0){
	        	 String scopeName = scopeNameCache.getProperty(intID+"","");
	        	 // An empty cached name counts as a miss, so ids whose name is empty are queried
	        	 // again on each call.
	        	 if(scopeName==null || scopeName.equals("")){
	        		  sql = "select name from "+tab.get("SysInfo","runadmin")+" where id="+intID;
	        		  String itemName = IncString.formatNull(querySingleData(sql));
	        		  returnStr[j]=itemName;
	        		  scopeNameCache.setProperty(str[j],itemName);
	        	 }else{
	        		 returnStr[j]=scopeName;
	        	 }
        	}
        }
        return	returnStr;    	    
    }
    
	/**
	 * Returns the full row of an item for display, or null when the user may not browse the given
	 * column or any of the item's columns, or when the row is missing. On success it increments
	 * the view counter and writes a view log. It also fills aboutTitleArr with up to about ten
	 * related published items that share a keyword and the column.
	 */
	public String[] getValueByUserId(int itemID,String infoID1,int userid) {
		/****************判断该用户是否有该权限开始***************************/
		   boolean exec = new dbBean(pool).isCanBrowse(userid,itemID);
		   if(!exec)
		   {
			   return null;
		   }
		   /****************判断该用户是否有该权限结束***************************/
	        String[] t_id = Md5.split(infoID1,"-"); 
	    	String tablename=tab.get("InfoList", "runInfo");
	    	String tabnum="0";
	    	// Without a dash the whole id is the row id in the main table; numericId turns
	    	// non-numeric input into "-1", which matches no row.
	    	String id12 = numericId(infoID1);
	        if (t_id!=null && t_id.length==2)
			{
			  t_id[0] = numericId(t_id[0]);
			  if (!t_id[0].equals("0"))
			  {
				   tablename=tab.get("InfoList_"+t_id[0], "runInfo");
			  }
			  tabnum = t_id[0];
			  id12=numericId(t_id[1]);
			} 
			//信息所在栏目中须有一个可浏览
			String[][] infoScope = queryRowAndCol("select InfoScope from "+tablename+" where id=?",new String[]{id12});
			String[] items = Md5.split(infoScope.length>0?infoScope[0][0]:"",",");
			// An item with no columns listed is allowed; otherwise the loop stops at the first
			// column the user may browse.
			exec = items.length==0;
			for(int i=0;i<items.length && !exec;i++){
				exec = new dbBean(pool).isCanBrowse(userid,IncString.formatInt(items[i]));
			}
			if(!exec){
				return null;
			}
			// The counter and the view log are written before the row is read, so they also run
			// when the final SELECT finds nothing.
			String sql="update "+tablename+" set countnum =countnum+1 where id="+id12;
			ExecSql(sql);
			InfoLog info = new InfoLog(pool);
			info.writeInfoLog(id12,userid);
			sql = "SELECT * from "+tablename+" where id="+id12;
			// The fixed indexes below depend on the column order of the list table: 4 holds
			// keywords, 10 the content, 11 infoscope, and 20 is blanked.
			String[] rVar = queryLine(sql);
			if(rVar==null){
				return null;
			}
	        rVar = IncString.formatNull(rVar);
	        // The stored content has its single quotes encoded as the marker string, and they are
	        // restored here before display.
	        rVar[10]=IncString.str_Replace(rVar[10], "@@&&@@", "'");
	    	String[] rArr=Md5.split(rVar[4]," ");
            sql = "";	
            rVar[20] ="";
            // Each space-separated keyword becomes an ORed sKeyWords LIKE test with quotes
            // doubled, in the same way as in infoQwjs.
            for(int i=0;i<rArr.length;i++){
	    	  if(!rArr[i].trim().equals("")){	    	  		
		    	   if(sql.equals("")){
		  	  		   sql =" where  (sKeyWords like'%"+rArr[i].replace("'", "''")+"%'";
		  	  	    }
		  	   		else{
		  	  		   sql = sql+" or sKeyWords like'%"+rArr[i].replace("'", "''")+"%'";
		  	  		}	    	  			    	  	  
	    	  }
	      }
            // When no column is given, the first id in infoscope is used so related items come
            // from the same column.
            if(itemID==0){
            	//获取栏目
            	String[] scope = Md5.split(rVar[11],",");
            	if(scope.length>0){
            		itemID = IncString.formatInt(scope[0]);	
            	}
            }
	        	if(!sql.equals("")){
	    	   		   sql = sql+")";
	    	   		//查询所有相关信息
				        String notNull ="publishdate>' '";
				        if(ConfigInfo.currentDBType == 1)
				        {
				        	notNull = "publishdate is not null";
				        }
				        String [][] aboutList = new String[0][0];
				        // Candidate tables are the item's own table, the main table and the newest
				        // overflow table; the names string records tables already searched, so the
				        // same table is never queried twice.
				        String [][] nameArry = {{tablename,tabnum},
				                                {tab.get("InfoList", "runInfo"),"0"},
				                                {tab.get("InfoList_"+this.tabMaxId, "runInfo"),this.tabMaxId+""}};
				         String names ="";
				         int count1 = 0;
				    	 for(int yj=0;yj<nameArry.length;yj++){
				    		//同一张表只查询一次
				    		String tname1 = nameArry[yj][0];
				    		if(names.indexOf(tname1+";")==-1){
				    		   // With no overflow tables, the third entry would name InfoList_0,
				    		   // which is not used, so it is skipped.
				    		   if(tabMaxId ==0 && yj ==2){
					    		   continue;//没有分表
					    	   }else{
					    		   names += tname1+";"; 
					    	   }
				    		}else{
				    			continue;
				    		}
				            //根据条件查询出所有相关信息
				            String sql111 = "select title,publishdate,id,countnum,'"+nameArry[yj][1]+"'"+
				                       " from "+tname1+sql;
				             // Excludes the item itself and keeps only published items in the
				             // chosen column, newest first.
				             sql111 = sql111+" and id<>"+id12+" and infoscope like '%,"+itemID+",%'"+
				            		   " and "+notNull+
				                       "  order by publishdate Desc";
				             String [][] temp = queryRowAndCol(1,10,sql111);
				             aboutList = IncString.copyArray(aboutList,temp);
				             count1 += temp.length;
				             // The count runs across tables and the loop stops once ten rows are
				             // gathered; a table searched before the stop can bring the total
				             // above ten.
				             if (count1>=10)
				             {
				                 //已经满10条记录
				                 break;
				             }
				       }	
				    	 aboutTitleArr = aboutList;
	    	}
		return rVar;
	}
    /***************************************************************
     * 获取用户对信息的权限
     ***************************************************************/
    public int getInfoRight(int infoid,int userid)
    {
       String sql = "";
        return 1;
    }
    /***************************************************************
     * 删除信息
     * @param nID
     ***************************************************************/
    public void deleteInfo(String nID) {
        // Resolves "N-M" to table InfoList_N and row M, or to the main table when N is 0 or there
        // is no dash.
        String[] t_id = Md5.split(nID, "-");
        String tabnum = "";
        String tablename = tab.get("InfoList", "runInfo"); //表
        String id123 = numericId(nID);
        if ((t_id != null) && (t_id.length == 2)) {
            t_id[0] = numericId(t_id[0]);
            if (!t_id[0].equals("0")) { //表名
                tablename = tab.get("InfoList_" + t_id[0],"runInfo");
            }
            tabnum = t_id[0];
            id123 = numericId(t_id[1]);
        }
     
        // Deletes only the list row; nothing here touches the newInfo record or logs for the item.
        String sq = "delete from "+tablename+" where id="+id123;
        ExecSql(sq);
    }
    /**
     * Returns true when the item's infoscope contains, as a whole comma-wrapped entry, any column
     * for which the user holds the audit action. Example: infoscope ",5,9," with granted columns
     * {"9"} gives true. Placeholder "-100" entries never match a column id.
     */
    public boolean getInfoShenHeGrant(int userid,int serviceID,String nID) {
    	String[] t_id = Md5.split(nID, "-");
        String className = "审核";
        //通过该信息所属的栏目 判断是否 有该栏目的审核权限
        boolean bool=false;
        String id123 = numericId(nID);
        String tablename = tab.get("InfoList", "runInfo"); //表
        if ((t_id != null) && (t_id.length == 2)) {
            t_id[0] = numericId(t_id[0]);
            if (!t_id[0].equals("0")) { //表名
                tablename = tab.get("InfoList_" + t_id[0],"runInfo");
            }
            id123 = numericId(t_id[1]);
        }
        String infoScope= querySingleData("select infoScope from "+tablename+" where id="+id123);
        infoScope = IncString.formatNull(infoScope);
        if(!infoScope.equals("")){
        	 String [] rVar = getItemByClassGrant(userid,serviceID,className);
             for(int i=0;i<rVar.length;i++){
            	 if(infoScope.indexOf(","+rVar[i]+",")!=-1){
            		 bool=true;	 
            	 }
             }	
        }
        return bool;
    }
    public String ifHaveRightToStr(int userid, int itemID, String className) {
         return "";
    }
    public String[] ifHaveRightTo(int userid, int itemID, String className) {
        return null;
    }
    /*******************************************************
     * 取得有该用户 有 审核权限的栏目
     *******************************************************/
    public String[] getAuditItem(int userid,int serviceID) {        
        //得到用户该类别 的所有栏目
        String sql = "select distinct gi.item_id   from  "+tab.get("SysInfo", "runadmin")
        +" si, "+tab.get("GrantInfo", "runadmin")+" gi,"+
                    tab.get("UserActionInfo", "runadmin")+" uai"
                    + " where  uai.Service_ID="+serviceID+
                    " and gi.class_id=uai.class_id and uai.name='审核' and uai.service_id="+serviceID+
                    "   and gi.id="+userid+" and gi.isservice=0";
        String[] temp = queryColumn(sql);
        String ids="";
         String[] returnarry=new String[0];
        for(int i=0;i<temp.length;i++){
        	int intUser = IncString.formatInt(temp[i]);
        	if(intUser>0){
	        	if(ids.length()>0){
	    			ids = ids+","+temp[i];
	    		}else{
	    			ids = ""+temp[i];	
	    		}
        	}
        }
        if(ids.length()>0){
	        sql = "select id from "+tab.get("SysInfo", "runadmin")+" where id in("+ids+") and Superior_ID=0";	 
	       	returnarry = queryColumn(sql);
	       	
        }
        return returnarry;
    }
    /*******************************************************
     * 取得有栏目浏览类或修改类权限的栏目组
     *******************************************************/
    public String[] getItemByClassGrant(int userid, int serviceID, String className) {        
        String sql = "";
	    String [][] sVar = null;
      	sql = "select distinct gi.item_id   from  "+tab.get("GrantInfo", "runadmin")+" gi,"+
                    tab.get("UserActionInfo", "runadmin")+" uai"
                    + " where  uai.Service_ID="+serviceID+
                    " and gi.class_id=uai.class_id and uai.name='"+className+"' and uai.service_id="+serviceID+
                    "   and gi.id="+userid+" and gi.isservice=0";
      sVar = queryRowAndCol(sql);
      int p = sVar.length;
      int p1 = 0;
      String [][] value1 = this.getNonChildSysInfoIds();
      if(!className.equals("发布")){
      	// The extra column list is fetched first, but only the publish action keeps it.
      	value1 = null;
      }
      if(value1!=null){
      	p1 = value1.length;
      }
      String [] rVar = new String[p+p1];
      String tempStr="";
      for(int i=0;i<p;i++)
      {
      	tempStr = sVar[i][0];
      	boolean isChild = isNotChild(tempStr);
      	if(isChild){
      		rVar[i] = "-100";
      	}else{
      		rVar[i] = tempStr;
      	}
      }
      for(int i=0;i<p1;i++){
      	tempStr  = value1[i][0];
      	rVar[p+i] = tempStr;
      }
      return rVar;
    }
    /*
     * 获取没有子项目的BOS项目ID
     */
    private String [][] getNonChildSysInfoIds(){
    	// Returns null when no column qualifies, so callers must treat null as "none"; otherwise
    	// each id that has children is replaced by "-100".
    	String sql = "select id from "+tab.get("SysInfo", "runadmin")+" where (IsExpanded not like '%1%') and service_id='2'";
	   	String [][] value = queryRowAndCol(sql);
    	if(value == null){
    		return null;
    	}else if(value.length ==0){
    		return null;
    	}else if(value[0][0]==null){
    		return null;
    	}
    	for(int i = 0;i<value.length;i++){
    		if(isNotChild(value[i][0])){
    			value[i][0]="-100";
    		}
    	}
    	return value;
    }
    /**
     * 判断该ID下是否有子项目
     * @param sysinfoId
     * @return
     */
    public boolean isNotChild(String sysinfoId){
	   	String sql = "select count(id) from "+tab.get("SysInfo", "runadmin")+" where superior_id='"+sysinfoId+"'";
	   	String [] value = queryLine(sql);
	   	if(value==null){return false;}
	   	if(IncString.formatInt(value[0])>0) return true;
    	return false;
    }

    /**
     * Returns the stored next item id and writes back that value plus one. Locking on the class
     * keeps two callers in this JVM from reading the same value. Example: stored 57 returns 57 and
     * stores 58. With no config row it inserts a default row and returns 3, storing 4.
     */
    public int getMaxId(){
      synchronized(InfoAdmin.class){
        int maxid=0;;
        String val;
        String sql = "select InfoMaxId from "+tab.get("InfoConfig", "runInfo");
        val = querySingleData(sql);
        if (val==null){
            sql = "insert into "+tab.get("InfoConfig", "runInfo")
            +" values(1,1,3,20000,' ',30,20)";
            ExecSql(sql);
            val = "3";
        }
        // An unparsable stored value falls back to 1.
        maxid = IncString.formatNull(val,1);
        //重新赋值
        ExecSql("update "+tab.get("InfoConfig", "runInfo")+" set InfoMaxId='"+(maxid+1)+"'");
        return (maxid);
      }
    }
    /********************************************************
     * 保存信息，如果InfoID为insert表示添加信息
     * 否则为更新
     * @return 信息的nID
     ********************************************************/
    public String InfoContentDeal(String InfoID,String UpdateType,int UserId_sess,String [] fieldValue) {
        // With InfoID "insert", creates a main-table row with a new id from getMaxId, empty
        // infoscope and publishdate, and countnum 0, so it stays unpublished until updateScope or
        // auditInfo sets a date. With UpdateType "1" and an "N-M" id, it updates the same eight
        // fields. Content goes separately into a CLOB column. Returns the new or updated id, or ""
        // when neither branch writes.
        String sID = "";
        String sql = "";
        int nID=0;
        // fieldValueU skips fieldValue[4] because that slot holds the content, written by
        // ExecClob; the eight remaining values bind to the eight placeholders in order.
        String[] fieldValueU = new String[8];
        fieldValueU[0] = fieldValue[0];
        fieldValueU[1] = fieldValue[1];
        fieldValueU[2] = fieldValue[2];
        fieldValueU[3] = fieldValue[3];
        fieldValueU[4] = fieldValue[5];
        fieldValueU[5] = fieldValue[6];
        fieldValueU[6] = fieldValue[7];
        fieldValueU[7] = fieldValue[8];
        if(InfoID.equalsIgnoreCase("insert"))
        {
        	String tablename =  tab.get("InfoList", "runinfo");    	
            nID =getMaxId();//使序列 的值＋1 并且返回之前的值
            sID = nID+"";
            String publishDate = "";
          
            sql =  "insert into "+tablename
            + "(id,title,TitleColor,sOrigin,sKeyWords,startTime,publisher,by1,by3,publisherid,infoscope,publishdate,countnum) values("
            + nID + ",?,?,?,?,?,?,?,?,"+UserId_sess+","+("'','',0")+")";
            ExecSql(sql,fieldValueU);
            // The content is written after the insert so the row already exists for the CLOB
            // update.
            ExecClob(" where id="+nID ,tablename,"content",fieldValue[4]);
         }
        //更新信息内容
        else if(UpdateType.equals("1"))
        {
	        	String[] t_id = Md5.split(InfoID, "-"); 
	        	String id123 = numericId(InfoID);
		        String tablename = tab.get("InfoList", "runInfo"); //表
		        if (t_id != null && t_id.length == 2){
		            t_id[0] = numericId(t_id[0]);
		            if (!t_id[0].equals("0")) {
		                tablename = tab.get("InfoList_" + t_id[0],"runInfo");
		            }
		            id123 = numericId(t_id[1]);
		        }
		        
		        // Only ids in "N-M" form are updated; a plain id falls through and returns "".
		        if (t_id != null && t_id.length == 2){
	                sql = "update "+tablename+" set title =?,"
	                +"TitleColor=?,sOrigin=?,sKeyWords=?,"
	                		+"startTime=?,publisher=?,by1=?,by3=? where id="+id123;
	                ExecSql(sql,fieldValueU);
	                ExecClob(" where id="+id123 ,tablename,"content",fieldValue[4]);	            
	                sID=InfoID;	            
		           
		        }
	        }
        return sID;
    }

    /**
     * Builds "update T set f1=?,f2=? where id=X" and binds values in field order, so fields and
     * values must be the same length and order. Example: fields {"by8","by12"} on "3327" gives
     * "set by8=?,by12=? where id=3327" in the main table.
     */
    public void updateFields(String infoid,String [] fields,String [] values)
    {
    	String [] t_id = Md5.split(infoid,"-");
    	String _id = numericId(infoid);
    	String tablename = tab.get("InfoList", "runInfo");
    	if(t_id!=null && t_id.length==2){
    		t_id[0] = numericId(t_id[0]);
    		if (!t_id[0].equals("0")) {
                tablename = tab.get("InfoList_" +t_id[0],"runInfo");
            }
            _id = numericId(t_id[1]);
    	}
    	String sql = "update "+tablename+" set ";
    	for(int i=0;i<fields.length;i++){
    		String fieldname = fields[i];
    		sql +=(i>0?",":"");
    		sql +=fieldname+"=?";
    	}
    	sql +=" where id="+_id;
    	ExecSql(sql,values);
    }
    /**********************************************************************
     * 等待办理公文
     *********************************************************************/
    public String waitForTodoWork(int userId)
    {
    	return waitForTodoWork(userId,-1);
    }

    /**
     * Builds HTML table rows for the user's to-do summary. It counts pending documents per
     * workflow type, archived documents, online documents when that alert is enabled, unread mail
     * when internal mail alerts apply, info items awaiting this user's audit, and meeting audits
     * for role 2 users. A row is added only for a count above zero.
     */
    public String waitForTodoWork(int userId,int wfWFtype) {
        ManagerOfDept manager = new ManagerOfDept(pool);
        String deptIds = manager.queryManagerDeptIdStr(userId);
        String sql = "";
	    String userIdStr = "";
	    StringBuffer returnStr = new StringBuffer("");
	    int num =-1;
	    //等待办理的公文
	    userIdStr = " gw.actorid in("+deptIds+")";
	    sql = "select wf.wftype,wt.workflowtypename,count(gw.id) from gwlist gw"
	    	+" join(select sortnum as wftype,id from workflow) wf on wf.id=gw.workflowid"
	    	+" join(select workflowtypeid,workflowtypename from workflowtype) wt on wt.workflowtypeid=wf.wftype"
	        +" where gw.status<>6"+
                    (wfWFtype>=0?" and wf.wftype="+wfWFtype+"":"")+
                    " and "+ userIdStr +" group by wf.wftype,wt.workflowtypename";
	    String[][] value = queryRowAndCol(sql);
	    if(value!=null)
	    {
	    	for(int i=0;i<value.length;i++)
	    	{
	    		// Each row is [workflow type number, type name, count]; the type number goes into
	    		// the OpenGw call so the page can open that type.
	    		String wftypeId = value[i][0];
	    		String wftypeName = value[i][1];
	    		num  = IncString.formatInt(value[i][2]);
	    		if(num>0)
	    		{
	    			returnStr.append("<tr><td onclick='OpenGw(100,-1,"+wftypeId+")' class='tdcss0'>["+wftypeName+"]</td>"
	    					+ "<td  class='tdcss1'>"+num+"个</td>"
	    							+ "</tr>");
	    		}
	    	}
	    }
	    //归档公文
	    userIdStr = " gw.actorid in("+deptIds+")";
	    // Status 6 is the state the pending query excludes and this query counts, and only
	    // workflows with debug=0 are included.
	    sql = "select count(distinct gw.id) as cou from gwlist gw,workflow wf  where wf.id=gw.workflowid and "+userIdStr+" and "
		        +" gw.status=6 and wf.debug=0 ";
	   
	    num = IncString.formatInt(querySingleData("cou",sql));
	    if(num>0){
	    	returnStr.append("<tr><td onclick='OpenGw(300)' class='tdcss0'>[归档公文]</td><td  class='tdcss1'>"+num+"个</td>"+ "</tr>");
	    }
	    //网上公文
	    if(UserVar.getbVal(ItemVar.wsGWAlert)){
	    	sql="select count(TraceNumber) from wsGwlist  where msgtype=2 and by2='"+userId+"'";
		    num = IncString.formatInt(querySingleData(sql));
		    if(num>0){
		    	returnStr.append("<tr><td onclick='OpenGw(600)' class='tdcss0'>[网上公文]</td><td  class='tdcss1'>"+num+"个</td>"+ "</tr>");
		    }
	    }
	  //邮件
	    String auditsql=null;
	    // The unread-mail row appears only when both mail flags are off.
	    if(!UserVar.getbVal("isSendToSmtpMail") && !UserVar.getbVal(ItemVar.NotUserInternalEmailAlert)){
	    	 //未读邮件
		    sql = "select count(id) id from EMAIL where receiver like'%;"+userId+",1%'";
		    num = IncString.formatInt( querySingleData("id",sql));
		    if(num>0){        
		      returnStr.append("<tr><td onclick='OpenEmail()' class='tdcss0'>[未读邮件]</td><td  class='tdcss1'>"+num+"封</td>"+ "</tr>");
		    }
	    }
	    //信息发布审核
	    InfoFlow infof  = new InfoFlow(pool);
	    // Gathers the columns that have items in state currflag=2, and InfoFlow builds the
	    // condition limiting them to what this user and department may audit.
	    String [][] itemids = queryRowAndCol("select distinct itemid from InfoList where currflag=2 and itemid is not null");
	    int itemidsLen = itemids==null?0:itemids.length;
	    if(itemidsLen>0)
	    {
		    	String _itemids = "";
		    	for(int k=0;k<itemidsLen;k++)
		    	{
		    		// Each id is prefixed with a comma, and substring(1) drops the leading one.
		    		_itemids +=","+itemids[k][0];
		    	}
		    	int deptId_sess = SqlSet.DeptOfMan(userId, this);
		    	auditsql = infof.getItemSql(_itemids.substring(1), userId,deptId_sess);
		    }
		    else
		    {
		    	// With nothing pending, the always-false "1>2" makes the count query return zero.
		    	auditsql = "1>2";
		    }
	    int auditcount = IncString.formatInt( querySingleData("select count(id) from InfoList where currflag=2 and "+auditsql));
		if(auditcount>0)
	    {
	    	returnStr.append("<tr><td onclick=\"toExec('edosInfo')\" class='tdcss0'>[信息审核]</td><td  class='tdcss1'>"+auditcount+"个</td>"+ "</tr>");
	    }
	    ///////////////////////////////////会议审核/////////////////////////////////////////////
	    //获取角色
	   HyGlOP hysglop = new HyGlOP(pool);
	   int rolid = hysglop.getRole(userId);
	   // Only users whose meeting role is 2 get a meeting audit count, scoped to their company.
	   if(rolid==2){
		   //获取单位id
		   int companyId = HyGlOP.getCompanyId(this, userId);
		   //获取数量
		   sql="SELECT count(id) FROM hysydInfo where auditflag="+rolid+" and writecompany="+companyId+"";
		   int meetauditcount = IncString.formatInt(querySingleData(sql));
		   if(meetauditcount>0)
		    {
			   returnStr.append("<tr><td onclick=\"toExec('hysgl')\" class='tdcss0'>[会议审核]</td><td  class='tdcss1'>"+meetauditcount+"个</td>"+ "</tr>");
		    }
	   }
	    return returnStr.toString();
    }

	/**
	 * Returns [email, privateKey] for the user, decoding the key when the encodePwd setting is on;
	 * both come back as non-null strings via formatNull.
	 */
	public String[] getUserNameAndPwd(int userId) {
        String sql = "select email,privateKey from "+tab.get("UserInfo","runadmin")
                      +" where id="+userId ;
        String[] UserInfo = queryLine(sql);
        String userName = IncString.formatNull(UserInfo[0]);
        String userPwd = IncString.formatNull(UserInfo[1]);
        if(UserVar.getbVal("encodePwd")){
        	userPwd = EnString.decodePwd(userPwd);
        }
        UserInfo[0]=userName;
        UserInfo[1]=userPwd;
        return UserInfo;
    }
        /**
          获得各级上级项目名称
		 */
	  public String[] getParentName(String id){
		  Vector  v = new Vector ();
		  Properties ps = new Properties();
		  String sql = "select Superior_Id,name from "+tab.get("sysInfo","runadmin")+" where id='"+id+"'";
		  String [] value = queryLine(sql);
		  if(value==null){return new String[0];}
		  if(value[0]==null){return new String[0];}		
		   while(!value[0].equals("0")){		   
			   id=value[0];
			   sql = "select Superior_Id,name from "+tab.get("sysInfo","runadmin")+" where id='"+id+"'";
			   value = queryLine(sql);
			   v.add(value[1]);   
		   }
		  Object[] aa = v.toArray();
		  String[] bb = new String[aa.length];
			for(int i=0;i<aa.length;i++){
				bb[i] = (String) aa[i];
			}
		   return bb;  
	  	}
	  /**
	   * Creates overflow table InfoList_N with the InfoList column layout only when it does not
	   * exist yet, so calling it again is harmless.
	   */
	  public void CreateTable(String tabnum){
	        if(!ifExistsTab("InfoList_"+tabnum,"runInfo")){
	            TabField.createTab("runInfo", "InfoList_"+tabnum,
	            		 TabField.InfoList, this);
	        	}
			}
	  /**
	   * Reads the single config row; each numeric value falls back to the field's current default
	   * when it cannot be parsed, and if there is no row all defaults stay.
	   */
	  private void loadInfoConfig(){
	      String sql = "select tabMaxId,InfoMaxId,erasePeriod,ListMaxNum,LastModifyTime,delNopassTime,everyMaxNum from "+tab.get("InfoConfig","runInfo");
	      String [] info = this.queryLine(sql);
	      if(info!=null)
	      {
	      	tabMaxId = IncString.formatNull(info[0],this.tabMaxId);
	      	infoMaxId = IncString.formatDouble(info[1],this.infoMaxId);
	      	erasePeriod = IncString.formatNull(info[2],this.erasePeriod);
	      	listMaxNum = IncString.formatNull(info[3],this.listMaxNum);
	      	lastModifyTime = info[4];
	      	delNopassTime = IncString.formatNull(info[5],this.delNopassTime);
	      	everyMaxNum = IncString.formatNull(info[6],this.everyMaxNum);	   
	      }
	  }
	  /*****************************************************************************
	   * 清空信息
	   *****************************************************************************/
	  public void clearInfo(){
		  	String [][] sysInfoid = this.getSysInfoIdNames();
		  	String ids ="";
		  	for(int i=0;i<sysInfoid.length;i++)
		  	{
		  		String [][] InfoId = getInfoIdsInSysInfo(sysInfoid[i][0],tab.get("InfoList","runInfo"),1,everyMaxNum);
		  		int len = InfoId.length;
		  		// getInfoIdsInSysInfo returns every matching row, so the list is cut to
		  		// everyMaxNum here.
		  		if(len>everyMaxNum)
		  		{
		  			len=everyMaxNum;
		  		}
		  		for(int j=0;j<len;j++)
		  		{
		  			if(ids.length()>0)
		  			{
		  				ids = ids+","+InfoId[j][0];
		  			}else{
		  				ids = InfoId[j][0];
		  			}
		  		}
		  	}	
		  	if(ids.length()==0)
		  	{
		  		return;
		  	}	  	
	  		String sql123=" select * from  "+
		          tab.get("InfoList","runInfo")+
		          " where (id not in("+ids+"))And (publishdate  is not null And publishdate>' ')";
	     // getCurrentInfoTabName may create a table or roll over to a new one before this insert.
	     // The insert uses select *, so the overflow table must share the main table's column
	     // layout, which CreateTable provides.
	     String sql="insert into "+getCurrentInfoTabName()+sql123 ;
	     // The insert and the matching delete are queued on one Trans and run together, so rows
	     // are not deleted from the main table without being copied.
	     Trans t = new Trans(pool);
	     t.begin();
	     t.addStmt(sql);
	     sql123="delete from  "+
	           tab.get("InfoList","runInfo")+
	           " where (id not in("+ids+"))And (publishdate  is not null And publishdate>' ')";
	      t.addStmt(sql123);
	      t.ExecTrans();
	      t.end();
	  }	  
	  /**
	   * Returns the overflow table that archived rows go to. It makes sure tabMaxId is at least 1,
	   * stores it, and creates the table. When that table already holds listMaxNum rows or more it
	   * moves to the next number. Example: limit 100000 and InfoList_2 at 100000 rows gives
	   * InfoList_3. The check runs before the insert, so a large move can push one table past the
	   * limit.
	   */
	  private String getCurrentInfoTabName(){
	      if (this.tabMaxId < 1) {
	          this.tabMaxId = 1;
	          this.ExecSql("update "+tab.get("InfoConfig", "runInfo")
	          +" set tabMaxId='" + this.tabMaxId + "'");
	      }
	      this.CreateTable(tabMaxId+"");
	      String tabname = tab.get("InfoList_" + this.tabMaxId, "runInfo");
	      //当前分表已满时换下一张表
	      int count1 =IncString.formatNull(querySingleData("cu","select count(id) as cu from " + tabname),1);
	      if (count1 >= this.listMaxNum) {
	          this.tabMaxId += 1;
	          this.CreateTable(tabMaxId+"");
	          tabname = tab.get("InfoList_" + this.tabMaxId, "runInfo");
	          this.ExecSql("update "+tab.get("InfoConfig", "runInfo")
	          +" set tabMaxId='" + this.tabMaxId + "'");
	      }
	      return tabname;
	  }
	  /**
	   * Type 1 returns published items newest first, type 0 unpublished ones, and any other type
	   * applies no publish filter.
	   */
	  private String[][] getInfoIdsInSysInfo(String sysId,String tabname,int type,int len){
		  	String sql = "select id from "+tabname+" where (infoscope like'%,"+sysId+",%')";
		  	if (type==1)
		  	{
		  		sql = new StringBuffer(sql).append(" And (publishdate  is not null And publishdate>' ') order by publishdate desc").toString();
		  	}
		  	else if (type==0)
		  	{
		  		sql = new StringBuffer(sql).append(" And (publishdate   is null Or publishdate<'0')").toString();
		  	}
		  	return this.queryRowAndCol(sql);
	  }
	  private String[][] getSysInfoIdNames(){
		  	String sql = "select id,name from "+tab.get("SysInfo","runAdmin")+" where service_id='2' ";
		  	return  this.queryRowAndCol(sql);
	  }
	  
	  /***********************************************************************************
	   * 登记新审核的信息
	   * ***********************************************************************************/
	  public static void signNewInfo(int infoID,int shenheren,BaseDataOP op)
	  {
		  String sql  = "select infoID from "+tab.get("newInfo","runinfo")+" where infoID="+infoID;
		  //如果没有该信息
		  if(op.querySingleData(sql)==null)
		  {
			  // 获取信息的发布人和发过日期
			    sql = "select publisherid,startTime,id from "+tab.get("infoList","runinfo")+" where id="+infoID;
		        String [] arr = op.queryLine(sql);
		        //信息不存在
		        if(arr==null || arr.length<=0)
		        {
		        	return;
		        }
		        int publisherID = IncString.formatInt(arr[0]);
		        String publisherDate = arr[1];
		        
		        int shenheDeptID =SqlSet.DeptOfMan(shenheren,op);
		        int publisherDeptID =SqlSet.DeptOfMan(publisherID,op);
		        
		        sql ="insert into "+tab.get("newInfo","runinfo")+"(infoID,auditID,auditDeptID,auditDate,publisherID,publisherDeptID,publisherDate)"
		              +"values("+infoID+","+shenheren+","+shenheDeptID+",'"+Md5.date("yyyy-MM-dd HH:mm:ss")+"',"+publisherID+","+publisherDeptID+","+
		              "'"+publisherDate+"')";
		        op.ExecSql(sql);
		
		  }else
		  {
			  //已有该信息时只更新审核日期
			  sql = "update "+tab.get("newInfo","runinfo")+" set auditDate='"+Md5.date("yyyy-MM-dd HH:mm:ss")+"' where infoID="+infoID;
			  op.ExecSql(sql);
		  }
	  }
	  /************************************************************************************************
	   * 删除新信息的登记记录
	   ************************************************************************************************/
	  public static void cancelNewInfo(int infoID,BaseDataOP op)
	  {
		  // Removes the newInfo record so a rejected item drops out of displayNewInfo.
		  String sql = "delete from "+tab.get("newInfo","runinfo")+"  where infoID="+infoID;
	      op.ExecSql(sql);
	  } 
	  /*************************************************************************************************
	   * 显示最近若干天内审核发布的信息
	   *************************************************************************************************/
	  public String displayNewInfo(int days,int UserId_sess,int rows, int offset, Object HighrunPool)
	  {
		  	Date startTime = Md5.getDate(Md5.getCurDate(),days,"day","before");
		  	String s_startTime = Md5.formatDate(startTime,"yyyy-MM-dd");
		  	String s_curTime = Md5.formatDate(Md5.getCurDate(),"yyyy-MM-dd HH:mm:ss");
		    addSqlWhere=" and (id in(select infoID from "+tab.get("newInfo","runinfo")+" where auditDate>='"+s_startTime+"' and auditDate<='"+s_curTime+"'))";
		    return infoQwjs("",UserId_sess,rows, offset,HighrunPool);
	  }
	  /**
	   * Saves the selected columns into InfoScope. When every selected column has '4' in
	   * isExpanded, it also publishes at once (sets publishdate and shenheren and records
	   * newInfo); otherwise the item waits for audit.
	   */
	  public static void updateScope(String sReturn,String id12,String tablename,int UserId_sess,BaseDataOP op2)
	  {
	        id12 = numericId(id12);
	        // A trailing comma keeps the stored scope comma-wrapped for the LIKE tests.
	        if(!sReturn.endsWith(","))
	        {
	        	sReturn +=",";
	        }
	        String sql ="update "+tablename+" set InfoScope ='"+sReturn+"'"+
	                                    " where id="+id12;
	        String [] idArr = Md5.split(sReturn,",");
	        if((idArr != null) && (idArr.length>0))
	        {
		        // Padding with zeros makes a valid IN list: ",5,9," becomes "0,5,9,0"; id 0 is not
		        // expected to be a column, so the padding adds no real match.
		        String newsReturn ="0"+sReturn+"0";
		        String sql2 = "select id from "+tab.get("sysinfo","runadmin")+
		        " where isExpanded not like '%4%' and id in("+newsReturn+")";
		        //所选栏目的 isExpanded 均含 4 时直接发布
		        if(op2.querySingleData(sql2)==null)
		        {
		        		signNewInfo(IncString.formatInt(id12),UserId_sess,op2);	        		
	                 sql ="update "+tablename+" set InfoScope ='"+sReturn+"',publishdate='"+Md5.date("yyyy-MM-dd HH:mm:ss")+"',"+
	                 "shenheren='"+UserId_sess+"'"+
	                 " where id="+id12;
		        } 	        
	        }
	        op2.ExecSql(sql);
	  }
	  /**
	   * Processes each ";"-separated entry after its first three characters as an "N-M" item id.
	   * Type "1" approves (publish date now, auditor set, newInfo recorded) and type "2" rejects
	   * (date and auditor cleared, newInfo removed). Items in overflow tables are then moved back
	   * to the main table, and clearInfo runs at the end.
	   */
	  public void auditInfo(String ShenHeType,String ShenHeStr, int UserId_sess)
	  {
      String [] ShenHeTempStr = Md5.split(ShenHeStr,";");
      String v="";
      for(int u =0;u<ShenHeTempStr.length;u++)
      {
          // Entries shorter than three characters throw here, so every entry must carry its
          // three-character prefix.
          String tempS = ShenHeTempStr[u].substring(3);
	        
         		String[] t_id = Md5.split(tempS,"-"); 
     	    	String tablename = tab.get("InfoList", "runInfo"); //表
     	    	String tabnum = "";
     	    	String id12 = numericId(tempS);
     	        if (t_id!=null && t_id.length==2)
     	        {
     	          t_id[0] = numericId(t_id[0]);
     	          if (!t_id[0].equals("0")){
     	              tablename=tab.get("InfoList_"+t_id[0], "runInfo");
     	          }
     	          tabnum = t_id[0];
     	          id12=numericId(t_id[1]);
     	        }             
	          if(ShenHeType.equals("1"))
	          {
	        	  
	        	  v = "update "+tablename+" set publishdate='"+Md5.date("yyyy-MM-dd HH:mm:ss")+"',"+
	    			     "shenheren='"+UserId_sess+"' where id="+id12;
	        	  ExecSql(v);
	        	  //审核合格
	        	  signNewInfo(IncString.formatInt(id12),UserId_sess,this);
	    		}else if(ShenHeType.equals("2"))
	    		{
	               v = "update "+tablename+" set publishdate='',"+
	                  "shenheren='' where id="+id12;
	        	   ExecSql(v);        	   
	        	   //审核不通过
	        	   cancelNewInfo(IncString.formatInt(id12),this);
	    		}
	           //不在主表中的信息移回主表
	            if(!tablename.trim().equalsIgnoreCase(tab.get("InfoList", "runInfo")))
	            {
	                 Trans t = new Trans(pool);
		    	     t.begin();
		    	     String sql ="insert into "+tab.get("InfoList", "runInfo")
		    	     								+" select * from "+tablename+" where id="+id12;
		    	     t.addStmt(sql);
		    	     sql="delete "+tablename+"  where id="+id12;
		    	     t.addStmt(sql);
		    	     t.ExecTrans();
		    	     t.end();
	            }
    	  }
         // clearInfo runs after every batch and may move older published items out again to keep
         // each column at everyMaxNum.
         this.clearInfo();
    }    
	  /**
	   * Normalises an id to its decimal value so only digits reach the concatenated SQL. Example:
	   * " 0042 " gives "42"; null, blank or non-numeric input gives "-1", which matches no row.
	   */
	  private static String numericId(String value) {
		  try {
			  return String.valueOf(Long.parseLong(value == null ? "" : value.trim()));
		  } catch (NumberFormatException e) {
			  return "-1";
		  }
	  }
	  /**
	   * Constructs with a null pool and updates two fields of main-table item 3327.
	   */
	  public static void main(String [ ] args)throws Exception{
		    InfoAdmin in = new InfoAdmin(null);
		    in.updateFields("3327",new String[] {"by8","by12"},new String[]{"sample","21"});
	  }

	  
	  /**********************************************************************
	   * 有待办事宜
	   *********************************************************************/
	  public String waitForTodoWorkZHJ(int userId)
	  {
		  ManagerOfDept manager = new ManagerOfDept(pool);
		  String deptIds = manager.queryManagerDeptIdStr(userId);
		  String sql = "";
		  String userIdStr = "";
		  String returnStr = "";
		  int num =-1;
		  String be ="<tr><td width=\"21%\" height=\"27\" style=\"border-left: 1px solid #FFFFFF\"><div align=\"center\"><img src=\"water/others26.gif\" width=\"9\" height=\"9\"></div></td>\r\n";
		  
		  be += "<td width=\"79%\" height=\"27\" style=\"border-right: 1px solid #FFFFFF\"><font class='cs1'>\r\n";
		  // be2 keeps the row prefix before the generic OpenGw label is added, so each row below
		  // can wrap its own label with its own target.
		  String be2 = be; 
		  be += "<label style=\"cursor:hand\" onclick=\"OpenGw()\">";
		  String en = "</font></td></tr>\r\n";
		  String en2 = en;
		  
		  en = "</label>"+en; 
		  
		   //等待办理的公文
		    userIdStr = " gw.actorid in("+deptIds+")";
		    sql = "select count(distinct gw.id) as cou from gwlist gw,workflow wf  where  wf.id=gw.workflowid and "+userIdStr+" and "
		   	+" gw.status<>6 and wf.debug=0 ";
		   
		    num = IncString.formatInt(querySingleData("cou",sql));
		    if(num!=-1 && num!=0){
		    	returnStr +=be2+"<label  onclick=\"OpenGw(100)\" style=\"cursor:hand\">您有"+num+"条公文待办</label>"+en2;
		    }
		   //我的公文
		    userIdStr = " gw.startorid in("+deptIds+")";
		    sql = "select count(distinct gw.id) as cou from gwlist gw,workflow wf  where wf.id=gw.workflowid and "+userIdStr+" and "
		        +" gw.status<>6 and wf.debug=0 and gw.sortnum=0";
		   
		    num = IncString.formatInt(querySingleData("cou",sql));
		    if(num!=-1 && num!=0){
		    	String display ="您有"+num+"条公文未办结";
		    	String trueStr ="您发起的任务有"+num+"条未办结";
		    	returnStr +=be2+"<label  title='"+trueStr+"' onclick=\"OpenGw(200)\" style=\"cursor:hand\">"+display+"</label>"+en2;
		    }	
		   //归档公文
		    userIdStr = " gw.actorid in("+deptIds+")";
		    sql = "select count(distinct gw.id) as cou from gwlist gw,workflow wf  where wf.id=gw.workflowid and "+userIdStr+" and "
		        +" gw.status=6 and wf.debug=0 ";
		   
		    num = IncString.formatInt(querySingleData("cou",sql));
		    if(num!=-1 && num!=0){
		    	returnStr +=be2+"<label  onclick=\"OpenGw(300)\" style=\"cursor:hand\">您有"+num+"条事宜待归档</label>"+en2;
		    }
		    return returnStr;
	  }
}
