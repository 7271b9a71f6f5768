/*
 * Runs the admin actions for report categories (exporttab rows) and the template files under them
 * (templatefiles rows linked by parentid), and gives list and detail queries to the pages. exec
 * picks the action from the FID request parameter, reads its inputs from the request, runs SQL
 * through the shared BaseDataOP and then redirects to a list or info page. Display order lives in
 * a tabindex column: a new row takes its new id as tabindex, and a move swaps tabindex with the
 * nearest neighbour. Uploaded templates go into a reportTemplate folder under a generated name
 * that is written to savename or classimpl, and downfile looks for a file by name across the save
 * paths.
 */
package com.hr.reporttab;

import com.hr.basic.Parm;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.DownFile;
import com.hr.util.FileUpload;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TemplateOP {
  /**
   * Shared by every method for all queries and updates; built from the pool passed to the
   * constructor.
   */
  BaseDataOP op=null;
  
  /**
   * Supplies the next id for addTemplate and addTemplateFile.
   */
  TableIndex index=null;
  
  /**
   * Serves both as the SQL column list and as the request parameter names, so each column is
   * filled from the parameter of the same name, in this order.
   */
  String fields="tableName,description";
  String templfields="Templatename,description";
  
  public TemplateOP(Object pool){
	  op=new BaseDataOP(pool);
	  index=new TableIndex(pool);
  }
  
  /**
   * An FID that matches no branch does nothing and sends no response; redirect failures are
   * swallowed.
   */
  public void exec(HttpServletRequest request,HttpServletResponse response){
	  String fid=Parm.getValueStr(request,"FID","");
	  if(fid.equals("add")){
		  addTemplate(request);
          try{response.sendRedirect("templList.jsp?ref=1");
          }catch(Exception e){}
	  }
	  else if(fid.equals("update")){
		  updateTemplate(request);
          try{response.sendRedirect("templList.jsp?ref=1");
          }catch(Exception e){}
	  }
	  else if(fid.equals("delete")){
		  deleteTemplate(request);
          try{response.sendRedirect("templList.jsp?ref=1");
          }catch(Exception e){}
	  }
	  else if(fid.equals("up")||fid.equals("down")){
		  moveTemplate(request);
		  // The moved id goes into the redirect so the list page can find the row that moved.
		  int id=Parm.getValueInt(request,"templateid",0);
          try{response.sendRedirect("templList.jsp?ref=1&move=1&moveid="+id);
          }catch(Exception e){}
	  }
	  else if(fid.equals("fileadd")){
		  int tableid=Parm.getValueInt(request,"tableid",0);
		  addTemplateFile(request);
          try{response.sendRedirect("templfilesList.jsp?ref=1&tableid="+tableid);
          }catch(Exception e){}
	  }
	  else if(fid.equals("fileupdate")){
		  updateTemplateFile(request);
		  int tableid=Parm.getValueInt(request,"tableid",0);
          try{response.sendRedirect("templfilesList.jsp?ref=1&tableid="+tableid);
          }catch(Exception e){}
	  }
	  else if(fid.equals("filedelete")){
		  deleteTemplateFile(request);
          int tableid=Parm.getValueInt(request,"tableid",0);
          try{response.sendRedirect("templfilesList.jsp?ref=1&tableid="+tableid);
          }catch(Exception e){}
	  } 
	  else if(fid.equals("fileup")||fid.equals("filedown")){
		  moveTemplateFile(request);
		  int tableid=Parm.getValueInt(request,"tableid",0);
		  int id=Parm.getValueInt(request,"templfilesid",0);
          try{response.sendRedirect("templfilesList.jsp?ref=1&move=1&moveid="+id+"&tableid="+tableid);
          }catch(Exception e){}
	  }
	  else if(fid.equals("upload")){
			FileUpload fup=new FileUpload();
            try{
            	String savepath=d.getGpkSavePath(op);
            	String sql="";
                File f=new File(savepath,"reportTemplate");
                if(!f.exists()){
                	f.mkdirs();
                }
                fup.setSavePath(f.getAbsolutePath());

                // The same generated name goes to the uploader and into the row, so the stored
                // name never comes from the client.
                String savefile=Md5.md5(10)+".dat";
                fup.setNewname(savefile);
                fup.doUpload(request,response);
                
                int tableid=Parm.getValueInt(request,"tableid",0);
                
                int id=Parm.getValueInt(request,"templfilesid",0);
                int templtype=Parm.getValueInt(request,"templtype",0);
                // Type 1 records the name in savename, type 2 in classimpl and then parses the
                // file; any other type saves the file but changes no row.
                if(templtype==1){
	                sql="update "+
	                    tab.get("templatefiles","runinfo")+" set savename='"+savefile+
	                    "' where id="+id;
	                this.op.ExecSql(sql);
                }else if(templtype==2){
	                sql="update "+
		                    tab.get("templatefiles","runinfo")+" set classimpl='"+savefile+
		                    "' where id="+id;
		            // The row is updated before the parse, so a file that fails the check is still
		            // recorded in classimpl.
		            this.op.ExecSql(sql);	
			        //校验上传的模板文件
		            try{
	                	ReportConfig re=new ReportConfig();
	                	File templf=new File(f,savefile);
			            re.parseXml(templf.getAbsolutePath());
		            }catch(Exception e){
		            	// The message goes through jsString so quotes or tags in it cannot close
		            	// the alert string; a null message shows as the text null.
		            	response.getWriter().println("<script>alert(\"表格数据模板上传错误!"+jsString(String.valueOf(e.getMessage()))+"\");</script>");
		            	response.getWriter().println("<script>window.location.replace('templfilesinfo.jsp?templfilesid="+id+"&tableid="+tableid+"')</script>");
			            // Returning here skips the redirect below, because the script above has
			            // already written the response body.
			            return;
		            }
                }
                try{response.sendRedirect("templfilesinfo.jsp?templfilesid="+id+"&tableid="+tableid);
                }catch(Exception e){}
            }catch(Exception e){
              // Any failure during the upload is only logged; no redirect or message is sent.
              Log.error(this,e);
            }
	  } 
	  else if(fid.equals("downfile")){
		    String gpk[][]=d.getAllGpk(op);
		    String filename=Parm.getValueStr(request,"filename","filename");
		    //只取文件名，防止越出模板目录
		    filename=new File(filename).getName();
            // Save paths are checked in turn until the first match. The client always receives the
            // file under the fixed name 模板文件.xml.
            for(int i=0;i<gpk.length;i++){
                // Only the last name part of the request value is kept, so a value such as
                // ../x.dat looks for x.dat inside reportTemplate under each save path.
                File df=new File(gpk[i][0],d.addPath("reportTemplate",filename));//系统用来存放文件的路径
                if(df.exists()){
                    DownFile.downHttpFile(df.getAbsolutePath(),request,response,"模板文件.xml");
                    break;
                }
            }
	  }
  }
  
  /**
   * Returns an empty hash when objid is 0 or less; otherwise each column name maps to its value,
   * keys compared without case.
   */
  public MyHash getTemplateinfo(int objid){
	  MyHash hash=new MyHash();
	  if(objid<=0) return hash;
	  String tabn=tab.get("exporttab","runinfo");
	  String sql="select * from "+tabn+" where id='"+objid+"'";
	  String value[]=IncString.formatNull(op.queryLine(sql));
	  String f[]=op.queryColumnNames(sql);
	  for(int i=0;i<f.length;i++){
	    hash.setIgnoreCase(f[i],value[i]);
	  }
	  return hash;
  }
  
  /**
   * Moves a category one place by swapping tabindex with its nearest neighbour. Example: indexes
   * 3, 5 and 8, moving the row at 5 up: max below 5 is 3, the row at 3 gets 5, then the moved row
   * gets 3.
   */
  private void moveTemplate(HttpServletRequest request){
	  int objid=Parm.getValueInt(request,"templateid",0);
	  String type=Parm.getValueStr(request,"FID","");
	  if(objid<=0) return;
	  String tabn=tab.get("exporttab","runinfo");
	  String sql="";
	  if(type.equals("up")){
		  sql="select max(tabindex) from "+tabn+" where tabindex<(select tabindex from "+tabn+" where id="+objid+")";
	  }
	  else if(type.equals("down")){
		  sql="select min(tabindex) from "+tabn+" where tabindex>(select tabindex from "+tabn+" where id="+objid+")";		  
	  }
	  else{
		  return;
	  }
	  int tabindex=IncString.formatInt(op.querySingleData(sql));
	  // Only a positive result swaps; 0 or less counts as no neighbour, so the top or bottom row
	  // stays put.
	  if(tabindex>0){
        // The neighbour must be updated first: if the moved row took its new index first, this
        // update by tabindex would hit both rows.
        sql="update "+tabn+" set tabindex=(select tabindex from "+
        tabn+" where id="+objid+") where tabindex='"+tabindex+"'";	
        op.ExecSql(sql);
        sql="update "+tabn+" set tabindex="+tabindex+" where id="+objid;
        op.ExecSql(sql);
	  }
  }
  
  /**
   * Only the category row is deleted; its rows in templatefiles are left as they are.
   */
  private void deleteTemplate(HttpServletRequest request){
	  int id=Parm.getValueInt(request,"templateid",0);
	  if(id<=0) return;
	  String sql="delete from "+tab.get("exporttab","runinfo")+" where id="+id;
	  op.ExecSql(sql);
  }
  
  /**
   * Builds "set tableName=?,description=? where id=N" and replaces each name in v with its request
   * value, so v lines up with the placeholders.
   */
  private void updateTemplate(HttpServletRequest request){
	  int id=Parm.getValueInt(request,"templateid",0);
	  if(id<=0) return;
	  String sql="update "+tab.get("exporttab","runinfo")+" set ";
      String v[]=Md5.split(fields,",");
      for(int i=0;i<v.length;i++){
    	if(i>0) sql=sql+",";
        sql=sql+v[i]+"=?";
        v[i]=Parm.getValueStr(request,v[i],"");
      }
      sql=sql+" where id="+id;
	  op.ExecSql(sql,v);
  }
  
  private void addTemplate(HttpServletRequest request){
	  int id=index.getMaxID("exporttab");
	  if(id==1){
		  if(index.getMaxID("exporttab")==1) index.sysInfo("exporttab","2");
	  }
	  // id and tabindex get the same value, then one placeholder per field follows.
	  String sql="insert into "+tab.get("exporttab","runinfo")+"(id,tabindex,"+fields+")values('"+id+"','"+id+"'";
	  String v[]=Md5.split(fields,",");
	  for(int i=0;i<v.length;i++){
		  sql=sql+",?";
		  v[i]=Parm.getValueStr(request,v[i],"");
	  }
	  op.ExecSql(sql+")",v);
  }
  
  public String[][] getTemplateList(){
	  // Column 0 is the id, and the rest follow the order of fields.
	  String sql="select id,"+fields+" from "+tab.get("exporttab","runinfo")+" order by tabindex";//通过表的逻辑名引用
	  return op.queryRowAndCol(sql);
  }
  
  /**
   * Same mapping as getTemplateinfo, but reads the templatefiles row.
   */
  public MyHash getTemplateinfofiles(int objid){
	  MyHash hash=new MyHash();
	  if(objid<=0) return hash;
	  String tabn=tab.get("templatefiles","runinfo");
	  String sql="select * from "+tabn+" where id='"+objid+"' order by tabindex";
	  String value[]=IncString.formatNull(op.queryLine(sql));
	  String f[]=op.queryColumnNames(sql);
	  for(int i=0;i<f.length;i++){
	    hash.setIgnoreCase(f[i],value[i]);
	  }
	  return hash;
  }
  
  /**
   * Same swap as moveTemplate, but the neighbour search only looks at files with the same parentid
   * as the request's tableid.
   */
  private void moveTemplateFile(HttpServletRequest request){
	  int objid=Parm.getValueInt(request,"templfilesid",0);
      int tableid=Parm.getValueInt(request,"tableid",0);	  
	  String type=Parm.getValueStr(request,"FID","");
	  if(objid<=0) return;
	  String tabn=tab.get("templatefiles","runinfo");
	  String sql="";
	  if(type.equals("fileup")){
		  sql="select max(tabindex) from "+tabn+" where tabindex<(select tabindex from "+tabn+" where id="+objid+") "+
		  " and parentid='"+tableid+"'";
	  }
	  else if(type.equals("filedown")){
		  sql="select min(tabindex) from "+tabn+" where tabindex>(select tabindex from "+tabn+" where id="+objid+") "+
		  " and parentid='"+tableid+"'";		  
	  }
	  else{
		  return;
	  }
	  int tabindex=IncString.formatInt(op.querySingleData(sql));
	  if(tabindex>0){
        sql="update "+tabn+" set tabindex=(select tabindex from "+
        tabn+" where id="+objid+") where tabindex='"+tabindex+"'";	
        op.ExecSql(sql);
        sql="update "+tabn+" set tabindex="+tabindex+" where id="+objid;
        op.ExecSql(sql);
	  }
  }
  
  /**
   * Removes only the row; the stored file in reportTemplate is not deleted here.
   */
  private void deleteTemplateFile(HttpServletRequest request){
	  int id=Parm.getValueInt(request,"templfilesid",0);
	  if(id<=0) return;
	  String sql="delete from "+tab.get("templatefiles","runinfo")+" where id="+id;
	  op.ExecSql(sql);
  }
  
  private void updateTemplateFile(HttpServletRequest request){
	  int id=Parm.getValueInt(request,"templfilesid",0);
	  if(id<=0) return;
	  String sql="update "+tab.get("templatefiles","runinfo")+" set ";
      // The request parameters Templatename and description feed the matching columns, in order.
      String v[]=Md5.split(templfields,",");
      for(int i=0;i<v.length;i++){
    	if(i>0) sql=sql+",";
        sql=sql+v[i]+"=?";
        v[i]=Parm.getValueStr(request,v[i],"");
      }
      sql=sql+" where id="+id;
	  op.ExecSql(sql,v);
  }
  
  
  private void addTemplateFile(HttpServletRequest request){
	  int id=index.getMaxID("templatefiles");
	  if(id==1){
		  if(index.getMaxID("templatefiles")==1) index.sysInfo("templatefiles","2");
	  }
	  int tableid=Parm.getValueInt(request,"tableid",0);	  
	  String sql="insert into "+tab.get("templatefiles","runinfo")+"(id,tabindex,parentid,"+
	  templfields+")values('"+id+"','"+id+"','"+tableid+"'";
	  String v[]=Md5.split(templfields,",");
	  for(int i=0;i<v.length;i++){
		  sql=sql+",?";
		  v[i]=Parm.getValueStr(request,v[i],"");
	  }
	  op.ExecSql(sql+")",v);
	  
  }
  
  public String[][] getTemplateFilesList(String parentid){
	  // Doubling single quotes keeps parentid inside its SQL string; a null parentid becomes the
	  // text null.
	  String sql="select id,Templatename,description,savename from "+tab.get("templatefiles","runinfo")+" where parentid='"+
	  String.valueOf(parentid).replace("'","''")+"' order by tabindex";//通过表的逻辑名引用
	  return op.queryRowAndCol(sql);	  
  }
  
  private static String jsString(String s){
	  StringBuilder sb=new StringBuilder(s.length());
	  for(int i=0;i<s.length();i++){
		  char c=s.charAt(i);
		  if(c=='\\'||c=='"'||c=='\''||c=='<'||c=='>'||c=='&'||c<0x20||c==0x2028||c==0x2029){
			  sb.append(String.format("\\u%04x",(int)c));
		  }else{
			  sb.append(c);
		  }
	  }
	  return sb.toString();
  }
  
  //报表分类表：{字段名,类型,长度,可为空,主键}
  private static String[][] exporttab={{"id",Constants.fieldTypeInt,"4","0","1"},{"tableName","varchar","200","1","0"},
	  {"description","varchar","1000","1","0"},{"tabindex",Constants.fieldTypeInt,"4","1","0"}};

  /** 安装时建报表分类表，已有的表不变 */
  public static void createTab(BaseDataOP op){
	  if(!op.ifExistsTab("exporttab","runinfo")) TabField.createTab("runinfo","exporttab",exporttab,op);
  }

  public static void main(String[] args) {

  }
}
