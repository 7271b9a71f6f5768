/*
 * Serves a tree of information columns and re-sorts the published info list. getNodeValue computes
 * the column ids the user may review (via getHavePermitItems) and stores them in itemids, which
 * getLeafValue reuses, so on one object node lookup must come before leaf lookup; an empty itemids
 * becomes "in(null)" and matches no rows. Columns that parent another column are nodes, the rest
 * leaves. setSortArr, reached from onUpdatePublishdate, rewrites publish dates to follow a
 * submitted order and moves rows between the main list table and its numbered split tables.
 */
package com.hr.tree;

import com.hr.basic.Parm;
import com.hr.info.InfoAdmin;
import com.hr.info.ZZconst;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.Trans;
import com.hr.util.tab;

import java.util.Date;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class InfoListSort extends TreeDataImpl
{
	/**
	 * getInfolist casts this to InfoAdmin, so sorting needs an object built with the Object
	 * constructor; the no-argument one makes a plain BaseDataOP and the cast would throw
	 * ClassCastException.
	 */
	private BaseDataOP dataOp = null;
	String itemids = "";
	int MaxPage = 1;
	int MaxRowsPerPage = 200;
	/**
	 * When non-empty, getWhereSQL also requires by9 to equal it and by10 to equal 信息.
	 */
	public String qkdate = "";
	
	public InfoListSort()
	{
		this.dataOp = new BaseDataOP(this.pool);
		

	}
	public InfoListSort(Object apppool)
	{
		this.dataOp = new InfoAdmin(apppool);
		
	}

	public int getMaxPage()
	{
		return this.MaxPage;
	}

	public void setMaxPage(int max)
	{
		this.MaxPage = max;
	}
	
	public void setMaxRowsPerPage(int max)
	{
		this.MaxRowsPerPage = max; 
	}
	
	public int getMaxRowsPerPage()
	{
		return this.MaxRowsPerPage; 
	}

	public int getPageSum()
	{
	     return this.dataOp.getPageSum();
	}

	public int getRowSum()
	{
	     return this.dataOp.getRowSum();
	}
	

	 public String getWhereSQL()
	 {
		 ZZconst zz = new ZZconst();
		 int sysid=zz.getID();
		 return getWhereSQL(sysid);
	 }

	 /**
	  * Keeps rows whose comma-wrapped InfoScope holds the system id, whose publishdate is set and
	  * non-empty, and whose by7 is null or sorts below '0'; sysid 3 gives like '%,3,%'.
	  */
	 public String getWhereSQL(int sysid)
	 {

	    String wheresql ="where InfoScope like '%,"+sysid+",%'"+
		                 " and (publishdate<>'' and publishdate is not null)"+
		                 " and (by7 is null or by7<'0')";
		if(!qkdate.equals(""))
		{
			wheresql=wheresql+" and by9='"+qkdate.replace("'","''")+"' and by10='信息'";
		}
		return wheresql;

	 }

	private String[] splitArr(String value,String separator)
	{
	       Md5.split(value,separator);
		   return null;
	}

   private String  getIdPart(String tabindexAndID)
   {
       String arr[]=Md5.split(tabindexAndID,"-");
	   return arr[1];

   }

   /**
    * Keeps each sorted row strictly older than the one above it: if thisdate is equal to or later
    * than predate, the result is one second before predate, otherwise thisdate is returned as is.
    * With predate 12:00:00, thisdate 12:00:05 yields 11:59:59 and 11:30:00 stays.
    */
   public String getShouldDate(String predate,String thisdate)
   {
       Date preDate=Md5.formatDate(predate,"yyyy-MM-dd HH:mm:ss");
       Date thisDate=Md5.formatDate(thisdate,"yyyy-MM-dd HH:mm:ss");

       if(thisDate.compareTo(preDate)>=0)
       {
           thisDate = Md5.getDate(preDate, 1,"second","before");
           return Md5.formatDate(thisDate,"yyyy-MM-dd HH:mm:ss");
       }
       else
           return thisdate;


   }
   /**
    * 更新排序算法
    *          1.更新日期排序；
    *          2.如果该行数据在每表最大行数之内，且在分表中，则迁移该行数据到主表；
    *          3.如果该行数据不在每表最大行数之内，且在主表中，则迁移该行数据到分表
    *         
    * @param idSortStr  tabindex:id@date,tabindex:id@date
    */
   public void setSortArr(String idSortStr)
   {

       // Entries come in the wanted display order, newest first, each shaped tabIndex:id@date,
       // where tabIndex 0 means the main table.
       String sortArr[]= Md5.split(idSortStr,",");

       if(sortArr==null) return;
       int len=sortArr.length;

       if(len<=0)
           return;

       ZZconst zz = new ZZconst();
       int sysid=zz.getID();
	   String wheresql=getWhereSQL(sysid);
       // Fetches the current top len rows; vals maps by6:id to the stored publishdate but is
       // looked up by tabIndex:id, so a date is rewritten only for rows found here whose stored
       // value differs.
       String[][] initVal = getInfolist(1,len, sysid,wheresql);
       MyHash vals = new MyHash();
        MyHash vals2 = new MyHash();
		
		for (int i = 0; i < initVal.length; i++) {
			String id = initVal[i][0];
		    String publishdate=initVal[i][2];
            String tablename=initVal[i][3];
            
            vals.set(tablename+":"+id+"", publishdate);
            vals2.set(tablename+":"+id+"", initVal[i][1]);
             
            
		}
         
         String tablestr = tab.get("infolist","runinfo");
         String SQL = "select everyMaxNum,tabMaxId from " + tab.get("InfoConfig", "runInfo");
     	
         // everyMaxNum is how many rows the main table keeps; tabMaxId names the split table that
         // takes rows pushed out of it.
         String[] configArr = dataOp.queryLine(SQL);
     	int maxNum = IncString.formatInt(configArr[0]);//每表的最大值	
     	int maxTabId = IncString.formatInt(configArr[1]);
     
        String predate = Md5.formatDate(Md5.getCurDate() ,"yyyy-MM-dd HH:mm:ss");;		
		for(int j=0,i=0;i<len;i++)
		{
		   
		   String[] infoIDandDate = Md5.split(sortArr[i],"@");
		   String infoIndexAndID = infoIDandDate[0];
		   String tempdate = infoIDandDate[1];
		   String []IndexAandIDArr = Md5.split(infoIndexAndID,":");
		   int tabIndex = IncString.formatInt(IndexAandIDArr[0]);          
		   String id = IndexAandIDArr[1];
		   String publishdate=tempdate;
		   String shoulddate=getShouldDate(predate,publishdate);
		   if(shoulddate.equals(publishdate)){
            publishdate=shoulddate;
		   }
		   boolean isMove= false;
		   String hisSign = tabIndex+":"+id;
		   String newTablename = tablestr;
		   String oldTable = tablestr;
		   if(tabIndex!= 0){
			   oldTable = tablestr + "_" +tabIndex ;
		   }
		   // The first maxNum positions belong in the main table. With maxNum 100, an entry at
		   // position 5 from split table 3 moves to the main table, one at position 120 still in
		   // the main table moves to split table maxTabId, and the rest stay put.
		   if (i < maxNum){
			   if (tabIndex!= 0 ){
		         
                isMove = true;
			   }
		   }else{
			    if(tabIndex == 0){
                      newTablename = tablestr + "_" +maxTabId ;
                      isMove = true;
                }
		   }
		   
		   
		   String hisVal = vals.get(hisSign);
		   // The date is written in oldTable before any move, so a moved row carries its new date
		   // along.
		   if ((hisVal != null) && ! (hisVal.equals(shoulddate))){
			  String sql="update "+oldTable+" set publishdate='"+shoulddate.replace("'","''")+"' where id='"+id.replace("'","''")+"'";
			  dataOp.ExecSql(sql);
		   }
		   if(isMove){
			  
			  infoToOtherTab(newTablename, oldTable,IncString.formatInt(id));
		   }
		   predate=shoulddate;
		   j++;
		}
	}
   /**
    * 转移表中的记录
	* @param newTablename
	* @param oldTable
	* @param id
	*/
   public void infoToOtherTab(String newTablename,String oldTable,int id)
   { 
	    // Both statements are queued on one Trans and run by ExecTrans; insert ... select * needs
	    // both tables to share one column layout.
	    Trans t =new Trans(this.pool);
		t.begin();
	    String sql = "insert into "+newTablename+" select * from "+oldTable+" where id="+id;
	   
	    t.addStmt(sql);
	    sql = "delete "+oldTable+"  where id="+id;
  	    t.addStmt(sql);
		t.ExecTrans();
		t.end();
   }

   public void onUpdatePublishdate(javax.servlet.http.HttpServletRequest request)
   {
        String id[]=com.hr.basic.Parm.getValues(request,"rowcheck");
        String[] publishdate = com.hr.basic.Parm.getValues(request,"publishdate");
        String tableinfo[]=com.hr.basic.Parm.getValues(request,"tableinfo");


        String idSortStr=com.hr.basic.Parm.sVar(request,"idSortStr");
        setSortArr(idSortStr);

   }

   public String[][] getInfolist(int page,int count,int sysid,String wheresql)
   {
       String orderBy ="order by publishdate Desc";

       String fieldsID="id,title,publishdate,by6";

       // Returns id, title, publishdate and by6 in that order, which setSortArr reads as columns 0
       // to 3.
       return ((InfoAdmin)this.dataOp).getAllInfoArry(count,page,wheresql,orderBy,fieldsID);
	   
   }
	public String getLeafEvent(String[] parm1)
	{

		return "<span style='cursor:hand;' onclick='parent.sortinfolist("+parm1[0]+",\""+parm1[1]+"\")'>"+parm1[1]+"</span>";
	}

	public String[][] getNodeValue(String parentid)
	{
		// -1 is the virtual root and maps to top-level columns under 0; formatInt reduces other
		// text to an integer before it enters SQL.
		if(parentid.equals("-1")) parentid="0";
		parentid=String.valueOf(IncString.formatInt(parentid));
        this.itemids=getHavePermitItems(this.userid,"审核");
		return this.dataOp.queryRowAndCol("select id,name from "+tab.get("Sysinfo","runadmin")+
											   " where Superior_ID="+parentid+
											   " and service_ID=2 " +
											   " and id in("+(this.itemids.equals("")?"null":this.itemids)+")"+
											   " and id in(select Superior_ID from "+tab.get("Sysinfo","runadmin")+" where  service_ID=2)"
											   );
	}

   /**
    * 内置事件
    * @param parm1 String[]
    * @return String
    */
   public String getNodeEvent(String[] parm1)
   {
	    
		return parm1[1];
   } 

	public String getRootNode()
	{
		return "信息发布栏目";

	}

	public String[][] getLeafValue(String parentid)
	{
		if(parentid.equals("-1")) parentid="0";
		parentid=String.valueOf(IncString.formatInt(parentid));
		return this.dataOp.queryRowAndCol("select id,name from "+tab.get("Sysinfo","runadmin")+
											   " where Superior_ID="+parentid+
											   " and service_ID=2 " +
											   " and id in("+(this.itemids.equals("")?"null":this.itemids)+")"+
											   " and id not in(select Superior_ID from "+tab.get("Sysinfo","runadmin")+" where  service_ID=2)"
											   );
	}

	
	/**
	 * 取得用户具有某权限的栏目id串（含其下级和上级栏目）
	 * @param userid
	 * @param class_name
	 * @return String
	 */
	public String getHavePermitItems(int userid,String class_name)
	{
		String ids = "";
		// Rows with superior_id 0 are skipped, so top-level columns get no _parent entry and the
		// upward walk below stops there.
		String sql="select superior_id,id from "+tab.get("SYSINFO","runadmin")+
			" where service_id="+2+" and superior_id<>0 order by superior_id";
		String[][] itemarry =this.dataOp.queryRowAndCol(sql);
		
		Properties pro = new Properties();
		
		for(int i=0;i<itemarry.length;i++)
		{
			String parentid=itemarry[i][0];
			String itemid=itemarry[i][1];
			addProp(parentid+"_child",itemid,pro);
			pro.setProperty(itemid+"_parent",parentid);
		}
		
		sql="select distinct Item_id from "+tab.get("GrantInfo","runadmin")+
					" where id='"+userid+"' and item_id in(select id from "+tab.get("SYSINFO","runadmin")+
					" where service_id="+2+") and class_id=(select class_id from "+
					tab.get("USERACTIONINFO","runadmin")+" where Service_ID=2 and name='"+class_name+
					"')" ;
		String[][] permitarry =this.dataOp.queryRowAndCol(sql);
		
		for(int i=0;i<permitarry.length;i++)
		{
			String itemid = permitarry[i][0];
			String childs = pro.getProperty(itemid+"_child");
			// Each permitted item adds itself, every descendant and each missing ancestor. With
			// pairs (1,5) and (5,9) and a grant on 5, ids grows from "5" to "5,9" to "5,9,1".
			if(!containsId(ids,itemid) || childs!=null)
			{
				ids = ids+(i==0?itemid:(","+itemid));
				ids = ids+getAllChildIds(pro,itemid);
				String parentid = pro.getProperty(itemid+"_parent");
				while(parentid!=null)
				{
					if(!containsId(ids,parentid))
					{
						ids = ids+(","+parentid);
					}
					parentid = pro.getProperty(parentid+"_parent");
				}
			}
		}
		return ids;
	}
	
	/**
	 * Depth-first walk returning ids each preceded by a comma, ready to append; its duplicate
	 * check sees only ids gathered in this call.
	 */
	private String getAllChildIds(Properties pro,String parentid)
	{
		String ids = "";
		String childs = pro.getProperty(parentid+"_child");
		if(childs!=null)
		{
			String[] childarry = Md5.split(childs,",");
			for(int j=0;j<childarry.length;j++)
			{
				String tempchildid=childarry[j];				
				if(!containsId(ids,tempchildid))
				{
					ids = ids+(","+tempchildid);
				}
				ids=ids+getAllChildIds(pro,tempchildid);
			}
		}
		return ids;
	}
	
	private boolean containsId(String parentstr,String childstr)
	{
		// Wrapping both sides in commas matches whole ids only: containsId("10,12","1") seeks
		// ",1," in ",10,12," and returns false.
		return (","+parentstr+",").indexOf(","+childstr+",")!=-1;
	}
	
	private void addProp(String key,String val,Properties pro)
	{
		String tempval = pro.getProperty(key);
		if(tempval==null)
			pro.setProperty(key,val);
		else
			pro.setProperty(key,tempval+","+val);
	}


public static void main(String[] args)
  {
    InfoListSort aa=new InfoListSort();
	System.out.println("begin");
	System.out.println(aa.getHavePermitItems(10008,"审核"));
	System.out.println("end");
  }
}
