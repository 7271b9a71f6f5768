/*
 * Archives an official document in stages, each run only if the previous one succeeded. It checks
 * the year parameter, uploads the body file and the attachments to the FTP server named in
 * xml/hysftpconfig.xml, and inserts a catalogue row into libfile9 on the "thams" database. It then
 * moves the gwlist record into the per-year GwList table. The result is a JavaScript block that
 * either alerts and steps back in history or calls parent.parent.toArchive(). Further helpers read
 * group membership from GROUPUSERLIST's comma-delimited user list and push user descriptions
 * through UserManager.
 */
package com.hr.myInterface;

import com.hr.basic.Parm;
import com.hr.io.FtpOP;
import com.hr.message.MsgParmBean;
import com.hr.oa.UserManager;
import com.hr.util.BaseDataOP;
import com.hr.util.BaseDataOPFactory;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.XMLOp;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.win32.AddRedHead;
import com.hr.wsda.ToArchive;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * 公文归档到档案接口
 */

public class HysInterface {

	/**
	 * Runs every query against the main database in this class; pool is kept so that UserManager
	 * instances can be built from it.
	 */
	ToArchive arch=null;
	Object pool=null;

	public HysInterface(Object pool) {
		arch=new ToArchive(pool);
		this.pool=pool;
	}

	//公文归档程序:上传正文和附件到ftp,写入档案库,并转移公文记录
	public String  action(HttpServletRequest request,int UserId_sess,int CurrentWorkflowID,int CurrentListID){
		String sql="";
		String returnValue="<SCRIPT language='javascript'>\r\n";
		boolean exec=false;
		String nd=Parm.getValueStr(request,"gwyear","");	
		// nd is concatenated into the table names gwfj_ and GwList, so only letters, digits and
		// underscores pass.
		if(!isNameSuffix(nd)){
			returnValue+="    alert('公文归档失败,请检查各项输入是否正确！');\r\n";
			returnValue+="    history.go(-1);\r\n";
			returnValue+="</SCRIPT>";
			return returnValue;
		}
		FtpOP ftpop=null;
		String filesname="";
	    // The config path is resolved against the working directory, and the port is parsed with
	    // 21 as its fallback value.
	    String rootpath=new File("").getAbsolutePath();    
	    String configXml=d.addPath(rootpath,"xml/hysftpconfig.xml");		
	    File f=new File(configXml);
	    XMLOp xmlop=new XMLOp(f,"gb2312");
	    String ftpServer=xmlop.getNodeInfo("root/ftpserver","");
	    int ftpPort=IncString.formatNull(xmlop.getNodeInfo("root/ftpport",""),21);
	    String userName=xmlop.getNodeInfo("root/username","");
	    String passWord=xmlop.getNodeInfo("root/password","");
	    String ftpdir=xmlop.getNodeInfo("root/ftpdir","");		    
		try{
		    //指定ftp服务器ip,端口,用户名,密码
			ftpop=new FtpOP(ftpServer,ftpPort,userName,passWord,ftpdir,"");
			//检查正文文件是否存在,存在则上传
			File tempf=null;
			// The body file's path comes from the document's doccontent control. When it exists,
			// it is uploaded and renamed on the server to 正文.doc, which also starts filesname.
			String filepath=AddRedHead.getGwControlValue(CurrentListID,nd,arch,"doccontent");
			filepath=IncString.formatNull(filepath);
			tempf=new File(filepath);
			if(tempf.exists() && tempf.isFile()){				
					filesname=filesname+"正文.doc";
					ftpop.putFile(filepath);
					ftpop.renameFile(tempf.getName(),filesname);								
			}
	        //附件归档
			String gpkpath=d.getGpkSavePath(arch);
			//通过gwid得到所有与该条gwlist项相关的附件信息
			String[][] fjinfo=getAttachments(CurrentWorkflowID,CurrentListID,nd);
			for(int i=0;i<fjinfo.length;i++){
				String serverfilename=fjinfo[i][0];
				String localcname=fjinfo[i][1];
				String realpath=d.addPath(gpkpath,"gwfj");
				realpath=d.addPath(realpath,nd);
				realpath=d.addPath(realpath,serverfilename);	
				tempf=new File(realpath);
				if(tempf.exists()){					
					if(filesname.equals("")){				
		                filesname=localcname;
		    		}else{               	
		        		filesname=filesname+";"+localcname;
		    		}
					ftpop.putFile(realpath);
					ftpop.renameFile(tempf.getName(),localcname);
				}
			}
			if(!filesname.equals("")){
		        filesname="/"+ftpdir+"/"+filesname;
		    }
		    exec=true;
		}catch(Exception eax){
			returnValue+="    alert('公文归档失败,连接ftp服务器出错"+eax.getMessage()+"！');\r\n";	
			exec=false;
		}finally{
			try{
                if(ftpop!=null) ftpop.closeFtp();
			}catch(Exception ax){}	
		}
		if(exec){	
			// Each row is column name, label, type code and an unused fourth entry. Type 3 values
			// go through formatNull with 0 as the fallback, other types are taken as sent, and tzm
			// is replaced by the uploaded file list.
			String[][] fieldinfo={
					{"keyword","文件档号","1",""},
					{"f13","文号","1",""},
					{"title","文件题名","1",""},
					{"tzm","电子文件名","1",""},
					{"mj","密级","3",""},
					{"bgqx","保管期限","3",""},
					{"flh","分类号","1",""},
					{"f14","日期","1",""},
					{"pagenum","电子文件个数","3",""},
					{"ztc","主题词","1",""},
					{"documentcount","归档份数","3",""},
					{"f1","责任者","1",""},
					{"f2","年度","1",""},
					{"f3","序号","1",""},
					{"f4","件号","1",""},
					{"f5","文件页数","3",""},
					{"f6","文件类型","1",""},
					{"f7","收文号","1",""},
					{"f8","附件题名","1",""},
					{"f9","盒号","1",""},
					{"f10","存放地点","1",""},
					{"f11","互见号","1",""},
					{"f12","备注","1",""}					
			};
			int len=fieldinfo.length;
			String[] values=new String[len];
			sql="insert into libfile9(jdrq,author";
			String parmsql="";
			for(int i=0;i<len;i++){
				String fieldname=fieldinfo[i][0];
				String fieldcname=fieldinfo[i][1];
				int fieldtype=IncString.formatInt(fieldinfo[i][2]);
				String fieldvalue=Parm.getValueStr(request,fieldname,"");
				if(fieldtype==3){
					values[i]=IncString.formatNull(fieldvalue,0)+"";
					fieldvalue=values[i];
				}else{
					values[i]=fieldvalue;
				}
				//处理电子文件名
				if(fieldname.equals("tzm")){
					fieldvalue=filesname;
				}
				//转义单引号
				if(fieldvalue!=null){
					// Single quotes are doubled because values are embedded directly in the SQL
					// literal.
					fieldvalue=fieldvalue.replace("'","''");
				}
				sql+=","+fieldname;
				parmsql+=","+"'"+fieldvalue+"'";
			}
			// jdrq is set to the current time through to_date, and author is fixed to 'archiver';
			// the column list and the value list are built in the same order.
			String ldrq="to_date('"+Md5.date("yyyy-MM-dd HH:mm:ss")+"','yyyy-mm-dd hh24:mi:ss')"; 
			sql+=")values("+ldrq+",'archiver'"+parmsql+")";
			try{
		        // The insert runs on a separate connection defined in xml/db.xml; a false result
		        // or an exception stops the record transfer.
		        BaseDataOP op=(BaseDataOP)BaseDataOPFactory.getBaseDataOP("thams","xml/db.xml");
			    exec=op.ExecSql(sql);
			    if(!exec){
				   returnValue+="    alert('公文归档失败,请检查各项输入是否正确！');\r\n";
			    }
			}catch(Exception ax){
				returnValue+="    alert('公文归档失败,连接档案管理服务器出错！');\r\n";
				exec=false;
			}
		}
		// The record is copied into GwList plus the year, a table created from the GWLIST layout.
		// It is deleted from gwlist only after a query confirms the copy exists, so a failed copy
		// leaves the original in place.
		if(exec){
			String newTab="GwList"+nd;
			arch.CreateTab(newTab,"GWLIST");
			String SQL="insert into "+newTab +" select * from gwlist where workflowid="
			+CurrentWorkflowID+" and id="+CurrentListID+" and sortnum=0";
			arch.ExecSql(SQL);
			if(arch.querySingleData("select id from "+newTab+" where workflowid="
			+CurrentWorkflowID+" and id="+CurrentListID+" and sortnum=0")!=null){
				SQL=" delete from gwlist where workflowid="
				+CurrentWorkflowID+" and id="+CurrentListID+" and sortnum=0";
				arch.ExecSql(SQL);
				returnValue+="    parent.parent.toArchive();\r\n";
			}else{
				returnValue+="    alert('公文归档失败,转移公文记录出错！');\r\n";
				returnValue+="    history.go(-1);\r\n";
			}
		}else{
			returnValue+="    history.go(-1);\r\n";
		}
		returnValue+="</SCRIPT>";
		return returnValue;
	}

	/**
	 * Accepts only ASCII letters, digits and underscore; null is rejected.
	 */
	private static boolean isNameSuffix(String s){
		if(s==null){
			return false;
		}
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			if(!((c>='0'&&c<='9')||(c>='a'&&c<='z')||(c>='A'&&c<='Z')||c=='_')){
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns rows of [serverfilename, localcname] from the year's attachment table, keeping only
	 * rows whose delflag is 'n'.
	 */
	private String[][] getAttachments(int workflowid, int gwid,String nd){
		String sql="select serverfilename,localcname from gwfj_"+nd+
		" where workflowid='"+workflowid+"' and listid='"+gwid+"' and delflag='n'"; 	
		return arch.queryRowAndCol(sql);
	}
	   /**
	    * 获取某一组的用户列表
	    * @param fields 要获取的字段属性，比如：ID,NAME,EMAIL
	    * @param groupId 组ID
	    * @return String[][] 采用二维数组来存储返回数据
	    */
		public String[][] getUserOfGroup(String fields,int groupId){
			// A missing group gives an empty array. The stored list has a delimiter at each end
			// that is stripped, so ",12,34," becomes "12,34" for the IN clause.
			String gr=arch.querySingleData("select User_list from GROUPUSERLIST where group_id='"+groupId+"'");
			if(gr==null){
				return new String[0][0];
			}
			gr=gr.substring(1, gr.length()-1);
			String sql="select "+fields+" from "+tab.get("userinfo","runadmin")+" where id in("+gr+")";
			return arch.queryRowAndCol(sql);
		}
    
		public String[][] getUserOfMail(){
			String fields="id,name,email";
			// Fixed group id, asking for id, name and email columns.
			int groupId=1000015;
			return getUserOfGroup(fields,groupId);
		}
	 
	   /** 
	    * 判断某用户是否在某一个组里面
	    * @param userid_sess 用户ID
	    * @param groupid 组ID
	    * @return 在组里返回true
	    */
		public boolean isInGroup(int userid_sess,int groupid){
			String sql="";
			// Commas on both sides keep user 12 from matching an entry of 112.
			sql= "select group_id from "+tab.get("GROUPUSERLIST","runadmin")
			+" where group_id='"+groupid+"' and User_list like '%,"+userid_sess+",%'"; 
			String group_id = arch.querySingleData(sql);
			return (group_id !=null);
		}
	
		public boolean isInGroup(String username,int groupid){
			String sql="";
			String safeName=username==null ? null : username.replace("'","''");
			sql= "select id from "+tab.get("USERINFO","runadmin")
			+" where email='"+safeName+"'"; 
			// The username is matched against the email column; -1 from formatInt means no match
			// and returns false.
			int userid = IncString.formatInt(arch.querySingleData(sql));
			if(userid==-1){
				return false;
			}else{
				return isInGroup(userid,groupid);
			}
		}

		public static void main (String[] args){

		}
		
		public void sendMessage(MsgParmBean msgparmbean){
			
		}
		
		/**
		 * Pushes the description XML of every user with dept_id not equal to -1 and id above 10000
		 * through gotongbu.
		 */
		public void tongbualluser(){
			String sql="select id from "+tab.get("userinfo","runadmin")+" where dept_id<>-1";
			String[][] v=arch.queryRowAndCol(sql);			
			UserManager um=new UserManager(pool);
			for(int i=0;i<v.length;i++){
				int userid=IncString.formatInt(v[i][0]);
				if(userid>10000){
					um.gotongbu(um.buildUserDescXML(userid));
				}
			}
		}
		
		/**
		 * Does the same for each member of one group, with no id threshold.
		 */
		public void tongbuuser(int usergroup){
			UserManager um=new UserManager(pool);
			String[][] user=getUserOfGroup("id",usergroup);	
			for(int i=0;i<user.length;i++){
				int userid=IncString.formatInt(user[i][0]);
				um.gotongbu(um.buildUserDescXML(userid));
			}
		}
}
