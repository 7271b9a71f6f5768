/*
 * Keeps each user's saved workflow documents in GwMyDocument and their named folders in
 * GWDocumentInfo, creating either table when it is missing. A saved entry points at a row in the
 * base gwlist table or a year table found through GwList.getYearTab. Saving, listing, reordering,
 * renaming and deleting all run SQL through the inherited BaseDataOP methods, and folder deletion
 * first removes the entries inside the folder.
 */
package com.hr.gw;

import com.hr.basic.Parm;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.RowBean;
import com.hr.util.TableIndex;

import javax.servlet.http.HttpServletRequest;

public class MyDocument extends BaseDataOP {
	public MyDocument(Object pool) {
		super(pool);
	}
	public void insertData(int listid,int workflowid,int nd,int UserId_sess){
		insertData( listid,workflowid,nd,UserId_sess,-1);
	}
	/**
	 * A negative nd makes the method search the year tables; if no table holds the document,
	 * nothing is saved. The earlier delete keeps one entry per document per user, so saving the
	 * same document again replaces the entry. The four-argument overload passes docid -1.
	 */
	public void insertData(int listid,int workflowid,int nd,int UserId_sess,int docid) {
		createTab();
		TableIndex index = new TableIndex(pool);
		String gwlist="gwlist";
		if(nd<0){
			try{
				MyHash hs = searchGwYear(listid,workflowid);		
				nd=IncString.formatInt(hs.get("nd"));
				gwlist=hs.get("gwlist");
			}catch(Exception ex){}
			if(nd<0)return;
		}
		
	
		String SQL="delete from GwMyDocument where listid="+listid+" and workflowid="+workflowid+" and userid="+UserId_sess;
		ExecSql(SQL);

		int maxid=index.getOkMaxID("GwMyDocument","RunOffice","id");
		String sql="insert into GwMyDocument (id,listid,workflowid,nd,userid,gwlist,docid)" +
				" values("+maxid+"," +listid+","+workflowid+","+nd+"," +UserId_sess+",'"+gwlist+"','"+docid+"')";
		ExecSql(sql);

	}
	public String[][] getAllWorkflowArr(){
		return queryRowAndCol("select id,name from workflow");
	}
	public void delete(HttpServletRequest request, int UserId_sess){
		String subtype = Parm.sVar( request, "subtype");				
		// "deleteAll" clears all of the user's entries, only those in one folder when folderid is
		// positive; "delete" removes the checked gwID rows. Both are limited to the user, an empty
		// selection does nothing, and any other subtype does nothing.
		if (subtype.equals("deleteAll")) {
			
			String sql="delete from GwMyDocument where userid="+UserId_sess;
			int folderid=Parm.getValueInt(request,"folderid",-1);
			if(folderid>0){
				sql+=" and docid="+folderid;
			}
			ExecSql(sql);
		}else if (subtype.equals("delete")) {
			String[] arr = request.getParameterValues("gwID");
			String ids = Parm.getDbQueryStr(arr, "int");
			if(ids == null || ids.equals(""))return ;
			String sql="delete from GwMyDocument where id in("+ids+") and "+" userid="+ UserId_sess;
			
			ExecSql(sql);
		}
	}
	/**
	 * Builds a map from workflow id to name using the first two columns; null or empty input gives
	 * an empty map.
	 */
	public MyHash getIdToName(String[][] wfArr){
		MyHash workflowidToName = new MyHash();
		if (wfArr != null && wfArr.length > 0) {
			for (int i = 0; i < wfArr.length; i++) {
				workflowidToName.set(wfArr[i][0], wfArr[i][1]);
			}
		}
		return workflowidToName;
	}
	
	public MyHash getGwInfo(int listid, int workflowid, String nd,String gwlist) {
		MyHash hs =new  MyHash();
		
		
		
		RowBean rb = null;
		
		// For the base name, the plain gwlist table is tried first. If the id read back is not the
		// listid (for example, no row), it retries in "gwlist"+nd, so listid 34 with nd "1500"
		// reads gwlist1500. The "gwlist" key records which table held the row.
		if(gwlist!=null&&gwlist.equalsIgnoreCase("gwlist")){
			String sql="select id,workflowid,title from gwlist where id="+ listid+" and workflowid="+ workflowid;		
			rb = new RowBean(sql, this);
			hs=rb.Vals;
			if(!hs.get("id").equals(listid+"")){
				sql = "select id,workflowid,title from gwlist"+nd+" where id="+ listid+" and workflowid="+ workflowid;	
				 rb = new RowBean(sql, this);
				 hs=rb.Vals;	
				 hs.set("gwlist", "gwlist"+nd);
				
			}else{
				hs.set("gwlist", "gwlist");
			}
				
		}else{
			String sql = "select id,workflowid,title from " + gwlist
			+ " where id=" + listid +" and workflowid=" + workflowid ;
			rb = new RowBean(sql, this);
			hs=rb.Vals;	
			hs.set("gwlist", gwlist);
		}
		
		return hs;
		
	
		
	}
	/**
	 * Takes the first table from GwList.getYearTab that has the row and returns its year and table
	 * name; if none has it, it throws.
	 */
	public MyHash searchGwYear(int listid,int workflowid) throws Exception{
		MyHash hs =new  MyHash();
		boolean isFind=false;
		
		String[] gwlistArr = GwList.getYearTab("gwlist", this);
		for (int i=0; i<gwlistArr.length; i++) {
		
			String gwlist = gwlistArr[i];
			String sql="select year as gwnd from  "+gwlist+" " +
					"where workflowid="+workflowid+" and id="+listid;

			String nd=querySingleData(sql);
			if(nd!=null){
				hs.set("nd", nd);
				hs.set("gwlist", gwlist);
				isFind=true;
				break;
			}
			
		}
		if(!isFind){
			throw new Exception("not Find!! ");
		}
		return hs;
	}
	public void createTab() {		
		if(!ifExistsTab("GwMyDocument")){
			String sql="create table GwMyDocument(id "
				+Constants.fieldTypeInt+",listid "
				+Constants.fieldTypeInt+",workflowid "
				+Constants.fieldTypeInt
				+",gwlist varchar(30)"
				+",nd "+Constants.fieldTypeInt
				+",userid "
				+Constants.fieldTypeInt
				+",docid "
				+Constants.fieldTypeInt
				+",primary key(id))";
			ExecSql(sql);
		}
	}
	/**
	 * The new folder's tabindex starts equal to its objid. If getMaxID gives 1 or less, sysInfo is
	 * called with "2" and objid 1 is used. If the insert fails, the table is created and the
	 * insert is run once more.
	 */
	public void addMyDoc(String name,int UserId,int sysid){
		String sql="insert into GWDocumentInfo(objid,name,UserId,tabindex,sysid)values(?,?,?,?,?)";
		TableIndex in=new TableIndex(pool);
		int objid=in.getMaxID("GWDocumentInfo");
		if(objid<=1){
			in.sysInfo("GWDocumentInfo","2");
			objid=1;
		}
		String[] values={objid+"",name,UserId+"",objid+"",sysid+""};
		try{
			ESql(sql, values);
		}catch(Exception ex){
			createDocInfoTab();
			ExecSql(sql, values);
		}
	}
	
	private void createDocInfoTab(){
		if(!ifExistsTab("GWDocumentInfo")){
					
			ExecSql("CREATE TABLE GWDocumentInfo (objid "+Constants.fieldTypeNumber+" NOT NULL"
					+",name varchar (50)  NOT NULL"
					+",UserId int NOT NULL"
					+",tabindex int NOT NULL"
					+",sysid int NOT NULL"
					+",primary key(objid))");
		}
	}
	public String[][] getDocuments(int userid,int sysid) {
		HrDB hr = new HrDB(getCurPool());
		// Rows with UserId -1 are shared with every user; ordering by UserId lists them before the
		// user's own rows, each group in tabindex order. On a query error it logs, creates the
		// table and returns an empty array.
		String sql = "select objid,name,tabindex,UserId from GWDocumentInfo where (UserId=-1 or UserId="
			+ userid + ") and sysid=" + sysid + " order by UserId,tabindex";
		
		try {
			return hr.myRC(sql);
		} catch (Exception ex) {
			Log.error(ex);
			this.createDocInfoTab();
			return new String[0][0];
		}
	}
	public String[][] getMyDocuments(int userid,int sysid) {
		HrDB hr = new HrDB(getCurPool());
		String sql = "select objid,name,tabindex,UserId from GWDocumentInfo where (UserId="
			+ userid + ")"+ " and sysid=" + sysid + " order by UserId,tabindex";
		try {
			return hr.myRC(sql);
		} catch (Exception ex) {
			Log.error(ex);
			this.createDocInfoTab();
			return new String[0][0];
		}
	}
	
	
	/**
	 * Each folder's tabindex becomes its position in docids, so the array order becomes the
	 * display order.
	 */
	public void sortDocuments(String[] docids ,int userid,int sysid){
		if(docids!=null){
			
			int len=docids.length;
			String sql=null;
			
			for(int i=0;i<len;i++){
				sql="update GWDocumentInfo set tabindex="+i+" where objid=?";
				ExecSql(sql, new String[]{docids[i]});
			}
		}
	}
	public void deleteDocuments(String[] docids ,int userid,int sysid){
		if(docids!=null){
			int len=docids.length;
			String sql=null;
			
			// The entries go first because their subquery checks that the user owns the folder,
			// and that check finds nothing once the folder row is deleted.
			for(int i=0;i<len;i++){
				sql="delete from  GwMyDocument where docid=? and docid in (select objid from GWDocumentInfo where UserId=?)";
				ExecSql(sql, new String[]{docids[i], userid+""});
				
				sql="delete from  GWDocumentInfo where objid=? and UserId=?";
				ExecSql(sql, new String[]{docids[i], userid+""});
			}
		}
	}
	public void modifyDocumentName(int docid ,String newname){
		String sql="update   GWDocumentInfo set name=? where objid="+docid;
		ExecSql(sql, new String[]{newname});
	}
	/**
	 * Prints the GWDocumentInfo create statement.
	 */
	public static void main(String[] args) {
		String sql="CREATE TABLE GWDocumentInfo (objid "+Constants.fieldTypeNumber+" NOT NULL"
		+",name varchar (50)  NOT NULL"
		+",UserId int NOT NULL"
		+",tabindex int NOT NULL"
		+",sysid int NOT NULL"	
		+",primary key(objid))";
		System.out.println(sql);
	}
}
