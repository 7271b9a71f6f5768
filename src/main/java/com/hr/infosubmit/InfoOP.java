/*
 * Handles reported information items for several subsystems chosen by sysId. It sends an item to
 * local units or to remote servers, accepts, locks, flags and groups items into periodicals,
 * exchanges advice messages, and lists or counts items across per-year tables. The constructor
 * stores sysId and the session user and calls setNd with the current year. setNd derives
 * tableName, fjTableName, infoTab and fieldList from a year suffix, so every later statement built
 * from them uses the year chosen last; getInfoListArray and setInfoFlag switch it per year and
 * leave it on the last one. Writers call createInfoTabs or createFileTabs first, so the shared
 * group tables, outerServerInfo and the year tables exist before use. exec is the request entry
 * point: it runs one action picked by sysId and the fid parameter and returns script text for the
 * calling page.
 */
package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.MutiQuery;
import com.hr.data.SubReadDataOP;
import com.hr.dcdb.DcDbOP;
import com.hr.io.BinaryIO;
import com.hr.kanwu.KanWuOP;
import com.hr.message.MsgMapping;
import com.hr.oa.CustomAction;
import com.hr.oa.FormSpecail;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.FileUpload;
import com.hr.util.HRHttpReq;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.ParserXMLOP;
import com.hr.util.PermitSelect;
import com.hr.util.TableIndex;
import com.hr.util.WordUitl;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.win32.AddRedHead;
import com.hr.win32.Word;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 信息上报
 * 系统类型(sysid): 1发文报送, 2值班信息报送, 3调查督办通知, 4调查督办信息报送
 */

public class InfoOP extends HrDB {

	//信息状态
	public static final int onback=0,
	baosong=1,
	checked=2,
	auditing=3,
	audincancel=4,
	caiyong=5,
	caiyongandfabu=6,
	zhisong=7;

	//值班信息编号从100开始(zb--zhiban)
	/**
	 * 报送值班
	 */
	public static final int  zbbaosong=100,
	/**
	 * 选用(值班)
	 */
	zbxuanyong=101,
	/**
	 * 注销(值班)
	 */
	zbzhuxiao=102,
	/**
	 * 审核中(值班)
	 */
	zbauditing=103,
	zbaudincancel=104,
	/**
	 * 信息采用状态(值班)
	 */
	zbcaiyong=105,
	/**
	 * 信息采用并发布(值班)
	 */
	zbcaiyongandfabu=106;

	
	//督查督办编号从201开始(dcdb=督查督办)
	/**
	 * 报送信息
	 */
	public static final int  dcbaosong=201,
	/**
	 * 审核中(督查督办)
	 */
	dcauditing=203,
	dcaudincancel=204,
	/**
	 * 信息采用状态(督查督办)
	 */
	dccaiyong=205,
	/**
	 * 信息采用并发布(督查督办)
	 */
	dccaiyongandfabu=206;

	
	
	/**
	 * 系统编号: 0-未定义 ; 1-信息报送系统 ; 2-值班信息管理系统; 3-督查督办管理系统
	 */
	private int sysId = 0;
	//这个是当前登录用户的id
	private int userId = 0; //当前用户;
	/**
	 * Year suffix last passed to setNd. Besides choosing the table names, it is written into the
	 * nd column of each advice row that sendInfoAdvice stores.
	 */
	private String tabSuffix = ""; //表后缀
	/**
	 * Attachment table name for the current year. setNd fills it only when sysId is 1 or 2; for
	 * any other subsystem it keeps its previous value, which is empty on a new object.
	 */
	private String fjTableName = ""; //附件表名
	/*
	 * 信息表
	 */
	private String tableName = "";
	/*
	 * 信息表的字段列表
	 */
    private String fieldList = "";
    //主表名，在初始化时创建
    private String infoTab = "";
	private String sysName = "";
	private String sysUrl = "";
	private String sysUser = "";
	private String sysPassword = "";

	/**
	 * 构造函数
	 */
	public InfoOP(Object dbSource,int sysid,int UserId_sess) {
		super(dbSource);
		sysId = sysid;
		userId = UserId_sess;
		// Selects the current year's tables at once, so a new object reads and writes this year's
		// rows until setNd is called with another suffix.
		setNd(Md5.date("yyyy"));
	}
	/**
	 * 跟报送模块的wf名称的映射
	 * @param userOrgId
	 * @return 返回流程定义id
	 */
	public int getSysMappingWfId(int userOrgId) {
		// Each sysId from 1 to 4 selects a fixed wfename value. That value names the workflow
		// whose final variable wfename identifies the subsystem's audit process.
		String wfenameval = null;
		if(sysId==1) {
			wfenameval="zwxxaudit";
		}
		else if(sysId==2) {
			wfenameval="zbxxaudit";
		}
		else if(sysId==3) {
			wfenameval="dcdbtzaudit";
		}
		else if(sysId==4) {
			wfenameval="dcdbxxaudit";
		}
		// Finds the workflow of the given organisation that has a final variable wfename equal to
		// the value chosen above. The id is returned as an int via IncString.formatInt.
		String sql = new StringBuffer()
		.append("select w.id from workflow w,WFVars wv ")
		.append("where w.id=wv.workflowid and w.orgid="+userOrgId).append(" and wv.varname='wfename' and wv.vartype='final' and wv.varvalue='" + wfenameval + "'")
		.toString();
		return IncString.formatInt(querySingleData(sql));
	}
	/**
	 * 根据groupid或者wfid获取系统类型
	 * @param op
	 * @param wfId
	 * @param gwid
	 * @return
	 */
	public static int getSysid(BaseDataOP op,int wfId,int gwid) {
		// -1 means the subsystem is not resolved yet. It is also the result when neither lookup
		// below finds a match.
		int returnsysid = -1;
		// A positive gwid is tried first. It is matched against the gwlist column of the group
		// table, which ties a group to a workflow entry.
		if(gwid>0) {
			String sql = new StringBuffer()
			.append("select sysid from ").append(tab.get("infosubmitGroup", "RunInfo"))
			.append(" where gwlist=").append(gwid)
			.toString();
			returnsysid = IncString.formatInt(op.querySingleData(sql));
		}
		//当不是处于信息报送某个环节的已办、待办、流转直接启动查看详细的时候要通过流程的wfname来确定是哪个模块的
		if(returnsysid==-1) {
			// Falls back to the workflow's wfename variable. Here dcdbxxaudit gives 3, and
			// dcdbtzaudit is not matched, so it leaves -1.
			String sql = "select varvalue from WFVars where workflowid="+wfId+" and varname='wfename'";
			String wfename = op.querySingleData(sql);
			if("zwxxaudit".equals(wfename)) {
				//信息报送
				returnsysid = 1;
				
			}
			else if("zbxxaudit".equals(wfename)) {
				//值班报送
				returnsysid = 2;
			}
			else if("dcdbxxaudit".equals(wfename)) {
				//调查督办报送
				returnsysid = 3;
			}
		}
		return returnsysid;
	}
	

	
	
	/**
	 * 获取收信本单位的下级单位列表 -- 给实体机关使用
	 * @return[m][2]数据
	 */
	public String[][] getOuterOrgDepts(int outerdbid,int superior_id) {
		// Reads the stored server row and takes its address column under the lowercased key
		// outerserverinfo, as built by getOuterServerInfo. It then asks that server for the units
		// below superior_id.
		MyHash hashval = getOuterServerInfo(outerdbid);
		String serverinfo = hashval.getIgnoreCase("outerServerInfo");
		return getOuterOrgDepts(serverinfo,superior_id);
	}
	
	/**
	 * 获取收信本单位的下级单位列表 -- 给实体机关使用
	 * @return[m][2]数据
	 */
	public String[][] getOuterOrgDepts(String serverinfo,int superior_id) {
		// A new client is built for the address on every call; no connection is kept on this
		// object.
		OuterServerClient client = new OuterServerClient(serverinfo);
		return client.getOuterOrgDepts(superior_id);
	}
	
	/**
	 * 删除 收信单位 --收信单位自身配置
	 */
	public void deleteOuterInfo(int objid) {
		// Deletes the server row itself first and then its direct children, the unit rows whose
		// parentid is this objid. Only these two levels are removed.
		String sql = new StringBuffer()
		.append("delete from outerServerInfo ")
		.append("where objid=").append(objid).toString();
		ExecSql(sql);
		sql = new StringBuffer()
		.append("delete from outerServerInfo ")
		.append("where parentid=").append(objid).toString();
		ExecSql(sql);
	}
	
	/**
	 * 增加/修改 收信单位 --收信单位自身配置  常规办文配置本单位的收信信息
	 * @throws Exception 
	 */
	public int addOuterInfo(int parentId,int addOrgId,HttpServletRequest request) throws Exception {
		// Ensures outerServerInfo and the shared group tables exist before anything is read or
		// written.
		this.createFileTabs();
		// An objid below zero means a new server entry is added; any other value updates the row
		// with that objid.
		int objid = Parm.getValueInt(request, "objid", -1);
		String servername = Parm.getValueStr(request, "servername", "");
		String serverinfo = Parm.getValueStr(request, "serverinfo", "");
		String loginusername = Parm.getValueStr(request, "loginusername", "");
		String loginpassword = Parm.getValueStr(request, "loginpassword", "");
		// All four connection values are required. A null, empty or whitespace-only value is
		// rejected before any network call is made.
		if(isEmpty(servername) || isEmpty(serverinfo) || isEmpty(loginusername)
				|| isEmpty(loginpassword)) {
			throw new Exception("参数错误！ ");
		}
		String sql = null;
		int outerIsBigFrameWork = 1;
		String[] values = null;
		//连接远程服务器，与对方建立关联
		String ref = null;
		String[][] outerRootOrgInfo = null;
		OuterServerClient client = new OuterServerClient(serverinfo);
		// sayhello checks the credentials against the remote side and reports its kind. A
		// connection failure is logged and rethrown with the address in the message.
		try {
			ref = client.sayhello(loginusername, loginpassword);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception("远程服务器连接错误(http://"+serverinfo+")请检查网络！ "+ex.getMessage());
		}
		// Only the texts 1 and 0 count as success. Any other reply is thrown unchanged as the
		// error message.
		if("1".equals(ref) || "0".equals(ref)) {
			//成功
		}
		else {
			//其他错误
			throw new Exception(ref);
		}
		// After the check above, ref is 0 or 1. With 0 the remote side is asked for its top units;
		// with 1 the units come from the posted form.
		outerIsBigFrameWork = IncString.formatInt(ref);
		if(outerIsBigFrameWork==0) {
			
			// A superior id of -1 asks for the top level. If the remote returns null, one row with
			// id 1 and the entered server name is used so the entry still gets a child.
			outerRootOrgInfo = getOuterOrgDepts(serverinfo, -1);
			if(outerRootOrgInfo==null) {
				outerRootOrgInfo = new String[][]{{"1",servername}};
			}
		}
		else {
			//这里是大综合的登录用户信息
			//这里是大综合的登录用户信息数据是不能修改编辑根目录单位的
			String[] receiveOrgIds = Parm.getValues(request, "receiveOrgIds");
			String[] receiveOrgNames = Parm.getValues(request, "receiveOrgNames");
			int len = receiveOrgIds.length;
			outerRootOrgInfo = new String[len][2];
			for(int i=0;i<len;i++) {
				outerRootOrgInfo[i][0]=receiveOrgIds[i];
				outerRootOrgInfo[i][1]=receiveOrgNames[i];
			}
		}
		// getOkMaxID gives the next free objid. For a new row the same number is written into
		// tabindex as well.
		TableIndex ti = new TableIndex(pool);
		if(objid<0) {
			objid = ti.getOkMaxID("outerServerInfo", "RunOffice", "objid");
			sql = new StringBuffer()
			.append("insert into outerServerInfo(")
			.append("parentId,objid,outerServerName,outerServerInfo,")
			.append("loginUserName,loginUserPassWord,outerIsBigFrameWork,")
			.append("sysid,")
			.append("tabindex,addObj,by2")
			.append(")")
			.append("values(?,?,?,?,?,?,?,?,?,?,?)")
			.toString();

			// The by2 column receives client.getOuterServerFromDept(). addInfo later sends this
			// value as the sending unit in the XML it posts to this server.
			values = new String[]{String.valueOf(parentId),String.valueOf(objid),servername,serverinfo,
					loginusername,loginpassword,String.valueOf(outerIsBigFrameWork),
					String.valueOf(sysId),String.valueOf(objid),String.valueOf(addOrgId),client.getOuterServerFromDept()};
		}
		else {
			//修改
			sql = new StringBuffer()
			.append("update outerServerInfo ")
			.append("set outerServerName=?,")
			.append("outerServerInfo=?,")
			.append("loginUserName=?,")
			.append("loginUserPassWord=?,")
			.append("outerIsBigFrameWork=?,")
			.append("by2=?")
			.append(" where objid=").append(objid).toString();
			values = new String[]{servername,serverinfo,
					loginusername,loginpassword,String.valueOf(outerIsBigFrameWork),
					client.getOuterServerFromDept()};
		}
		ExecSql(sql,values);
		//重新生成下级单位信息
		sql = "delete from outerServerInfo where parentId="+objid;
		ExecSql(sql);
		//得到下一级单位数据
		
		int len = outerRootOrgInfo==null?0:outerRootOrgInfo.length;
		for(int i=0;i<len;i++) {
			String outerid = outerRootOrgInfo[i][0];
			String outername = outerRootOrgInfo[i][1];
			// Each child gets its own new objid, which is also used as its tabindex.
			int childobjid = ti.getOkMaxID("outerServerInfo", "RunOffice", "objid");
			sql = new StringBuffer()
			.append("insert into outerServerInfo(")
			.append("parentId,objid,outerServerName,outerServerInfo,")
			.append("loginUserName,loginUserPassWord,outerIsBigFrameWork,")
			.append("sysid,")
			.append("tabindex,addObj,by2")
			.append(")")
			.append("values(?,?,?,?,?,?,?,?,?,?,?)")
			.toString();

			// Child rows reuse the columns. loginUserName holds the unit name and
			// loginUserPassWord holds the remote unit id; getInfoTypeForTargetOrg and addInfo read
			// them back as targetorgName and targetorgId.
			values = new String[]{String.valueOf(objid),String.valueOf(childobjid),servername,serverinfo,
					outername,outerid,String.valueOf(outerIsBigFrameWork),
					String.valueOf(sysId),String.valueOf(childobjid),String.valueOf(addOrgId),client.getOuterServerFromDept()};
			ExecSql(sql,values);
		}

		// Returns the parent objid, whether it was just created or already existed.
		return objid;		
	
	}
	
	/**
	 * 得到本单位收信服务配置
	 */
	public MyHash getOuterServerInfo(int objid) {
		// The column list is also used as the hash keys in lowercase. Callers therefore read
		// outerserverinfo or loginusername, not the mixed-case column names.
		String fields = "parentId,objid,outerServerName,outerServerInfo,loginUserName,loginUserPassWord,outerIsBigFrameWork,sysid,tabindex,addObj";
		String sql = new StringBuffer()
		.append("select ").append(fields).append(" from outerServerInfo")
		.append(" where objid=").append(objid).toString();
		String[][] temp = queryRowAndCol(sql);
		int len = temp==null?0:temp.length;
		MyHash hash = null;
		// With no row for this objid the method returns null, not an empty hash.
		if(len>0) {
			hash = new MyHash();
			String[] arry = Md5.split(fields, ",");
			for(int i=0;i<arry.length;i++) {
				String fieldname = arry[i].toLowerCase();
				hash.set(fieldname, temp[0][i]);
			}
		}
		return hash;
	}
	/**
	 * 获取本单位服务的下级单位列表数据
	 * @param orgId_sess
	 * @return 单位新区配置列表 对象数组
	 */
	public String[][] getOuterServerListInfo(int orgId_sess,int parentid) {
		// Lists rows that the given organisation added for the current sysId on one level of the
		// tree, chosen by parentid.
		String sql = new StringBuffer()
		.append("select parentId,objid,outerServerName,outerServerInfo,loginUserName,loginUserPassWord,outerIsBigFrameWork,sysid,tabindex,addObj")
		.append(" from outerServerInfo where addObj=").append(orgId_sess)
		.append(" and sysid=").append(sysId).append("")
		.append(" and parentId="+parentid)
		.toString();
		return queryRowAndCol(sql);
	}
	/**
	 * 报送机关类型 输出方式1本地机关,2远程机关
	 * @param userOrgId
	 * @return 本地机关、远程机关 对象数组
	 */
	public String[][] getSBToOrgList(int userOrgId) {
		// -1 asks for both local and remote targets.
		return getSBToOrgList(userOrgId, -1);
	}
	/**
	 * 报送机关类型 输出方式1本地机关,2远程机关
	 * @param userOrgId
	 * @param type 1本地机关,2远程机关,-1全部
	 * @return 本地机关、远程机关 对象数组
	 */
	public String[][] getSBToOrgList(int userOrgId,int type) {
		// Permission name per subsystem. Any sysId other than 1 to 3 leaves it null.
		String permitname = null;
		if(sysId==1) {
			permitname = "XXSBOrg";
		}
		else if(sysId==2) {
			permitname = "zbXXSBOrg";
		}
		else if(sysId==3) {
			permitname = "dcdbXXSBOrg";
		}
		String[][] vals = null;
		boolean OAIsBigFrameWork = UserVar.getbVal("OAIsBigFrameWork");
		// Without the OAIsBigFrameWork setting, every unit other than 1 is offered only unit 1,
		// named by UserVar.oaaaa_user, with the local marker 1.
		if(!OAIsBigFrameWork && userOrgId!=1) {
			vals = new String[][]{{"1",UserVar.oaaaa_user,"1"}};
		}
		else {
		//如果是本系统则拼出本系统与后台的权限字段，如果是值班系统则拼出值班系统的权限字段
			if(type==1 || type==-1) {
		// Local targets are units that granted this organisation the subsystem permission in
		// PermitMapping: sourceId is the target unit and targetId is the reporter. They come in
		// the unit's tabindex order, and the third column 1 marks them local.
		String sql = new StringBuffer()
		.append("select d.id,d.name,'1'")
		.append(" from PermitMapping p join(select id,name,tabindex from ").append(tab.get("DeptInfo", "RunAdmin")).append(")d on d.id=p.sourceId")
		.append(" where p.targetId=").append(userOrgId)
		.append(" and p.permitname='").append(permitname).append("'")
		.append(" order by d.tabindex")
		.toString();
		//组合出发送单位目标机关列表
		vals = queryRowAndCol(sql);
			}
			//如果是远程单位
			if(type==2 || type==-1) {
				// Remote targets are child rows of servers this organisation registered for the
				// subsystem. Top-level rows with parentId -1 are left out, and the third column 2
				// matches the 2_ form of toOrgSid.
				String sql = new StringBuffer()
				.append("select objid,loginuserName,'2' from outerserverinfo ")
				.append("where sysid=").append(sysId)
				.append(" and addobj=").append(userOrgId)
				.append(" and parentId!=-1")
				.toString();
				// The remote rows are joined to any local rows with IncString.copyArray. With type
				// 2 alone, vals is still null when it is passed in.
				vals = IncString.copyArray(vals, queryRowAndCol(sql));
			}
		
		
		}
		return vals;
	}
	/**
	 * 获取本单位下级单位
	 * 报送机关类型 输出方式1本地机关,2远程机关,3:普通单位
	 * @param userOrgId
	 * @param toOrgSid
	 * @return 目标机关 对象数组
	 */
	public String[][] getSBToOrgInfo(int userOrgId,String toOrgSid) {
		// toOrgSid names the target: myorg for the user's own unit, 1_ plus a local unit id, 2_
		// plus an outerServerInfo objid, or 3_ plus a plain unit id. Any other text returns null.
		if("myorg".equals(toOrgSid)) {
			return new String[][]{{String.valueOf(userOrgId),SqlSet.MyDept(userOrgId, this),"1"}};
		}
		// toOrgSid must not be null past the myorg check, because startsWith would throw.
		if(toOrgSid.startsWith("1_")) {
			String permitname = null;
			if(sysId==1) {
				permitname = "XXSBOrg";
			}
			else if(sysId==2) {
				permitname = "zbXXSBOrg";
			}
			else if(sysId==3) {
				permitname = "dcdbXXSBOrg";
			}
			String[][] vals = null;
			boolean OAIsBigFrameWork = UserVar.getbVal("OAIsBigFrameWork");
			// Same limit as getSBToOrgList: outside the big framework only unit 1 is offered,
			// whatever id followed 1_.
			if(!OAIsBigFrameWork && userOrgId!=1) {
				vals = new String[][]{{"1",UserVar.oaaaa_user,"1"}};
			}
			else {
			//如果是本系统则拼出本系统与后台的权限字段，如果是值班系统则拼出值班系统的权限字段
				String targetdeptid = String.valueOf(IncString.formatInt(toOrgSid.substring(2)));//1_下级单位ID，得到下级单位的id
			// The permission join keeps the unit only if it granted this organisation the
			// permission, so an id without that grant gives no rows.
			String sql = new StringBuffer()
			.append("select d.id,d.name,'1'")
			.append(" from PermitMapping p join(select id,name,tabindex from ").append(tab.get("DeptInfo", "RunAdmin")).append(" where id=").append(targetdeptid).append(")d on d.id=p.sourceId")
			.append(" where p.targetId=").append(userOrgId)
			.append(" and p.permitname='").append(permitname).append("'")
			.append(" order by d.tabindex")
			.toString();
			//组合出发送单位目标机关列表
			vals = queryRowAndCol(sql);
			
		}
			return vals;
			
		}
		else if(toOrgSid.startsWith("2_")) {
			//第2种情况是实体机关 2_单位ID, 单位ID=outerserverinfo.objid
			String targetdeptid = String.valueOf(IncString.formatInt(toOrgSid.substring(2)));//2_单位ID，得到下级单位的id
			String sql = new StringBuffer()
			.append("select objid,loginuserName,'2' from outerserverinfo ")
			.append("where objid=").append(targetdeptid)
			.toString();
			return queryRowAndCol(sql);
		}
		else if(toOrgSid.startsWith("3_")) {
			//第3种情况是普通单位 3_单位ID，得到下级单位的id
			String targetdeptid = toOrgSid.substring(2).replace("'", "''");
			String sql = new StringBuffer()
			.append("select id,name,'1'")
			.append(" from ").append(tab.get("DeptInfo", "RunAdmin"))
			.append(" where id='").append(targetdeptid).append("'")
			.toString();
			//组合出发送单位目标机关列表
			return queryRowAndCol(sql);
		}
		return null;
		
	}
	/**
	 * 获取接口单位上的信息类型数据
	 */
	public String[][] getInfoTypeForTargetOrg(String toOrgSid)  throws Exception {
		String[][] infotypes = null;
		// For a local unit, the type list comes from that unit's FinalOP entries of kind
		// baosongxinxileibie.
		if(toOrgSid.startsWith("1_")) {
			//1_下级单位ID；本单位的其他单位
			int targetOrgId = IncString.formatInt(toOrgSid.substring(2));
			FinalOP pop = new FinalOP(pool, sysId, FinalOP.baosongxinxileibie, userId, targetOrgId);
			infotypes = pop.getFinalInfo();
		}
		else if(toOrgSid.startsWith("2_")) {//接收单位是实体单位
			//2_单位ID, 单位ID=outerserverinfo.objid
			int outerOrgdbId = IncString.formatInt(toOrgSid.substring(2));
			// Joins the chosen child row b to its parent server row a. The parent supplies the
			// address and credentials, and the child's loginuserpassword column supplies the
			// remote unit id.
			String sql = new StringBuffer()
			.append("select  a.outerserverinfo,a.loginusername,a.loginuserpassword,b.targetorgId from outerserverinfo a ")
			.append("join(select parentid,loginuserpassword as targetorgId from outerserverinfo where objid=").append(outerOrgdbId).append(") b ")
			.append("on b.parentid=a.objid ")
			.append("where a.sysid=").append(sysId).append("")
			.toString();
			String[][] temp = queryRowAndCol(sql);
			int tempLen = temp==null?0:temp.length;
			if(tempLen>0) {
				//有数据
				//服务器地址，用户登录名称，用户登录密码，目标机关ID，向哪个单位取数据
				String outerserverinfo = temp[0][0];
				String loginusername = temp[0][1];
				String loginuserpassword = temp[0][2];
				int targetorgId = IncString.formatInt(temp[0][3]);
				// The remote call uses the parent's login and the child's unit id. Failures are
				// logged and rethrown with the original message added.
				try {
					OuterServerClient client = new OuterServerClient(outerserverinfo);
					infotypes = client.getInfoTypeArry(loginusername,loginuserpassword,targetorgId,sysId);
				} catch (Exception ex) {
					Log.error(ex);
					ex.printStackTrace();
					throw new Exception("获取远程服务器信息类型错误！ "+ex.getMessage());
				}
			}
		}

		// Never returns null: unknown prefixes, a missing row and a null answer all give an empty
		// array.
		if(infotypes==null) {
			infotypes = new String[0][0];
		}
		return infotypes;
	}
	
	/**
	 * 获取附件保存文件夹(这里使用权限控制的文件夹,{"infosubmitfj","zhibanxxfj","dcdbxxfj"},
	 * @return
	 */
	public String getFjSaveDir() {
		// Folder name under the attachment save path for each subsystem. Any sysId other than 1 to
		// 3 falls back to temp.
		if(sysId==1) {
			return "infosubmitfj";
		}
		else if(sysId==2) {
			return "zhibanxxfj";
		}
		else if(sysId==3) {
			return "dcdbxxfj";
		}
		else {
			//发布文件夹
			return "temp";
		}
	}
	



	/**
	 * 添加信息
	 * 
	 * @throws Exception
	 */
	public void addInfo(int addDeptId, int addOrgId, HttpServletRequest request)
			throws Exception {
		// Creates this year's info and attachment tables if they are missing, because the insert
		// below targets tableName for the current suffix.
		this.createInfoTabs();
		TableIndex ti = new TableIndex(this.pool);
		// New items start in the submitted state: baosong in general, and zbbaosong when sysId is
		// 2.
		int infoflag = baosong; // 信息状态
		if (this.sysId == 1) {
			infoflag = baosong;
		} else if (this.sysId == 2) {
			infoflag = zbbaosong;
		}
		String syssubjectwrodztc = "";
		String xxcontent = Parm.getValueStr(request, "content", "").trim();
		// zwtype 1 means the body was typed into content. zwtype 2 means it must come from an
		// uploaded Word file named md5str followed by .doc.
		int xxzwtype = Parm.getValueInt(request, "zwtype", 1);
		Parm.getValueStr(request, "toOrgSid", "");
		// md5str is the name prefix shared by every uploaded file of this submission in the upload
		// folder.
		String md5str = Parm.getValueStr(request, "md5str", "");
		// 取得目的服务的ID
		String[] toOrgSids = Parm.getValues(request, "toOrgSids");
		// Each target is a 1_ or 2_ string. Entries in any other form are passed over by the loop
		// below.
		int toOrgSidsLen = toOrgSids.length; // 得到目的服务的长度
		// 如果没有选择 信息接受单位
		if (toOrgSidsLen == 0) {
			throw new Exception("\u6ca1\u6709\u6307\u5b9a\u4fe1\u606f\u63a5\u6536\u5355\u4f4d\uff01");
		}
		// 判断信息正文是否为空
		if (xxzwtype == 1 && xxcontent.equals("")) {
			Log.error("\u6ca1\u6709\u8f93\u5165\u4fe1\u606f\u6b63\u6587,md5str=" + md5str);
			throw new Exception("\u6ca1\u6709\u8f93\u5165\u4fe1\u606f\u6b63\u6587\uff01");
		}
		String currDate = Md5.date("yyyy-MM-dd HH:mm");
		// 从上传目录取出相应的文件
		String CurrentFtpUrl = Parm.getConfigInfo("RootRealPath", this);
		// Uploads wait in RunOffice/docfile under the configured root path.
		File ftpdir = new File(d.addPath(CurrentFtpUrl, "RunOffice/docfile"));
		// With an empty md5str no files are taken. Otherwise every plain file whose name starts
		// with md5str is taken except md5str.htm; for example, prefix abc picks abc.doc and
		// abcreport.pdf but not abc.htm.
		File[] upFiles = md5str.length() == 0 ? null : ftpdir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isFile()) {
					String name = pathname.getName();
					return name.startsWith(md5str)
							&& (!name.equals(md5str + ".htm"));
				}
				return false;
			}
		});
		// 取得保存该文件附件的路径
		String savepath = d.addPath(d.getGpkSavePath(this), getFjSaveDir());
		File targetDir = new File(savepath);
		if (!targetDir.exists())
			targetDir.mkdirs();
		// Records whether the Word body was among the uploads; zwtype 2 requires it.
		boolean haveDocZw = false; // 信息正文.doc是否已经存在于上传的文件中
		int upFileLen = (upFiles == null ? 0 : upFiles.length); // 文件的个数
		// One row per uploaded file: display name, stored name, size in bytes, and 1 for the body
		// document or 0 for an ordinary attachment.
		String[][] xxfjArry = new String[upFileLen][4];
		// Every file, the body included, is copied at the end of each pass into the attachment
		// folder under its stored name.
		for (int i = 0; i < upFileLen; i++) {
			String fname = upFiles[i].getName();
			String newfname = fname;
			// The file named exactly md5str.doc is the body. It keeps its name, gets a fixed
			// display name, and its text replaces content; if reading fails, a fixed note is
			// appended to whatever content held.
			if (fname.equals(md5str + ".doc")) {
				xxfjArry[i][0] = "\u4fe1\u606f\u6b63\u6587.doc";
				xxfjArry[i][1] = fname;
				xxfjArry[i][2] = String.valueOf(upFiles[i].length());
				xxfjArry[i][3] = "1";
				try {
					xxcontent = WordUitl.WordReadStatic(upFiles[i]); // 从word文档读出信息正文,
				} catch (Exception ex) {
					xxcontent += "\u8be6\u89c1\u300a\u4fe1\u606f\u6b63\u6587.doc\u300b"; // 如果不成功只能显示成这样了
				}

				haveDocZw = true;
			} else {
				// The display name drops the prefix, so abcreport.pdf is shown as report.pdf.
				xxfjArry[i][0] = fname.substring(md5str.length());
				// The extension is the text after the last dot. A name without a dot gives an
				// empty extension, so the stored name then ends in a bare dot.
				int offset = fname.lastIndexOf("."); // 寻找最后的 "." 的位置
				String hzname = "";
				if (offset != -1) {
					hzname = fname.substring(offset + 1); // 得到存储文件的后缀名
				}
				/*
				 * 附件保存到服务器上面的名字: md5str前缀 + "_" + 文件最后修改的时间
				 * + "_" + 序号 + "." + 原文件的后缀
				 */
				newfname = fname.substring(0, md5str.length()) + "_"
						+ upFiles[i].lastModified() + "_" + i + "." + hzname;
				// Stored name example: prefix abc, file abcreport.pdf, last-modified value 5000
				// and loop index 2 give abc_5000_2.pdf. The index keeps two files with the same
				// timestamp apart.
				xxfjArry[i][1] = newfname;
				xxfjArry[i][2] = String.valueOf(upFiles[i].length());
				xxfjArry[i][3] = "0";

			}
			// 将文件复制到附件保存目录
			BinaryIO.copy(upFiles[i].getAbsolutePath(), d.addPath(savepath,
					newfname));
		}
		// For a Word body the file must have been found among the uploads; otherwise the call
		// fails here, after the copies above were made.
		if (xxzwtype == 2) {
			if (!haveDocZw) {
				Log.error("\u6ca1\u6709\u4e0a\u4f20\u4fe1\u606f\u6b63\u65872,md5str=" + md5str);
				throw new Exception("\u6ca1\u6709\u4e0a\u4f20\u4fe1\u606f\u6b63\u65872\uff01");
			}
		}
		// 依次作信息上报
		String sql; // 这个东西,用来执行SQL插入语句
		// Failures are collected per target so the remaining targets are still tried. The
		// collected text is thrown only at the very end, after the signer and reporter history is
		// saved.
		String errorMessage = "";
		// Position of fromdept in the field array, found while the parameter list is built; its
		// value depends on the target and is filled in later.
		int formdeptIndex = -1;
		// Unit names are looked up at most once per call and reused for every later target that
		// needs the same one.
		String myDeptName=null;
		String myOrgName=null;
		for (int k = 0; k < toOrgSidsLen; k++) { // 对于每一个目的服务地址
			String targetOrgstr = toOrgSids[k]; // 目标ID
			// Each target has its own type field named infotype followed by the target string, for
			// example infotype1_25.
			String targetOrginfotype = Parm.getValueStr(request, "infotype" + targetOrgstr, "");
			if (targetOrgstr.startsWith("1_")) {
				int xxbsTargetOrgId = IncString.formatInt(targetOrgstr
						.substring(2));
				// For sysId 3, local targets are handed to DcDbOP.addOrgDCDBXXInfo; the table
				// insert and the attachment rows below are skipped.
				if (this.sysId == 3) {
					// 将信息写入DCDB
					DcDbOP dcdbop = new DcDbOP(this.pool, this.userId);
					dcdbop.addOrgDCDBXXInfo(addOrgId, xxbsTargetOrgId, request);
				} else {
					// 得到信息表上 表示的 每个Field的名字
					String[] fields = Md5.split(this.fieldList, ",");
					String parmsql = "";
					for (int i = 0; i < fields.length; i++) { // 添加问号
						String parmName = fields[i]; // 字段名
						// content keeps its own column name as the bound value. The real body is
						// written over it afterwards with ExecClob once the row exists.
						if (parmName.equalsIgnoreCase("content")) { // 如果是信息正文,则不再作处理
						} else if (parmName.equalsIgnoreCase("infotype")) {
							// 使用所选单位对应的信息类别
							fields[i] = targetOrginfotype;
						} else if (parmName.equalsIgnoreCase("fromdept")) {
							formdeptIndex = i;
						} else {
							// Every other column takes the request parameter of the same name, or
							// an empty string.
							fields[i] = Parm.getValueStr(request, parmName, "");
						}
						// One placeholder is added per column, including content and fromdept.
						parmsql += ",?";
					}
					int xxbsSourceOrgId = -1;
					// Reporting to one's own organisation records the department as the source and
					// its name as fromdept. Reporting anywhere else records the organisation and
					// its name.
					if (xxbsTargetOrgId == addOrgId) {
						xxbsSourceOrgId = addDeptId;
						if (myDeptName==null){
							myDeptName = SqlSet.MyDept(xxbsSourceOrgId, this);
						}
						if (formdeptIndex != -1)
							fields[formdeptIndex] = myDeptName;
					} else {
						xxbsSourceOrgId = addOrgId;
						if (myOrgName==null){
							myOrgName = SqlSet.MyDept(xxbsSourceOrgId, this);
						}
						if (formdeptIndex != -1)
							fields[formdeptIndex] = myOrgName;
					}
					// Counter name for infoid. One counter serves every year table of the
					// subsystem, so ids do not repeat across years.
					String tabfix = null;
					if (this.sysId == 1) {
						tabfix = "p_infosubmit";
					} else if (this.sysId == 2) {
						tabfix = "p_infozbxx";
					}
					// When getMaxID returns 1, ti.sysInfo is called with 2 for the counter; the id
					// 1 is still used for this row.
					int infoid = ti.getMaxID(tabfix); // 获取最大ID
					if (infoid == 1)
						ti.sysInfo(tabfix, "2");
					// The fixed columns are concatenated into the statement: workflowid receives
					// the source unit id and xxbsDeptId the adding department. gwlistid starts at
					// 0 and is raised by one on each onexxInfo call.
					sql = "insert into " + this.tableName
							+ "(infoid,addDate,flag,handerone,workflowid"
							+ ",xxbsDeptId,xxbsTargetOrgId,xxzwtype,md5tr,gwlistid,"
							+ this.fieldList + ") values('"
							+ infoid
							+ "','"
							+ currDate
							+ "','"
							+ infoflag
							+ "','"
							// 处理人
							+ this.userId
							+ "','"
							+ xxbsSourceOrgId
							+ "'"
							+ ","
							+ addDeptId
							+ ","
							+ xxbsTargetOrgId
							+ ","
							+ xxzwtype
							+ ",'"
							// 唯一标示符md5str
							+ md5str.replace("'", "''")
							+ "',0"
							+ parmsql + ")";
					// A failed insert is logged and added to errorMessage, but the loop carries
					// on. The body update and the attachment rows below still run for this infoid,
					// and then ExecClob writes the body into the content column.
					try {
						this.ESql(sql, fields);
					} catch (Exception ex1) {
						Log.error(ex1);
						Log.debug(sql);
						Log.debug(fields);
						errorMessage += "<BR>\u4fe1\u606f\u4e0a\u62a5\u7ed9\uff1a("
								+ SqlSet.MyDept(xxbsTargetOrgId, this) + ")\u5931\u8d25:"
								+ ex1.getMessage();
						Log.error(errorMessage);
					}
					// 保存正文到大字段
					this.ExecClob("where infoid=" + infoid, this.tableName,
							"content", xxcontent);

					// 保存附件到数据库
					for (int i = 0; i < upFileLen; i++) {
						// 上传时的文件名
						String upfilename = xxfjArry[i][0];
						// 保存在服务器上面文件的名字
						String savename = xxfjArry[i][1];
						// 文件的大小
						String fielsize = xxfjArry[i][2];
						// 1为信息正文, 0为正常文件
						String fileflag = xxfjArry[i][3];
						// Each attachment row points at the new infoid and keeps md5str in fjby1.
						// Every local target gets its own rows for the same stored files.
						sql = "insert into "
								+ this.fjTableName
								+ " (parentid,savename,filename,filesize,sysid,userid,flag,fjby1)"
								+ "values(?,?,?,?,?,?,?,?)";
						String[] v = { String.valueOf(infoid), savename,
								upfilename, fielsize + "", this.sysId + "",
								this.userId + "", fileflag, md5str };
						this.ExecSql(sql, v);
					}
				}
			} else if (targetOrgstr.startsWith("2_")) {
				// 外部服务，则传输XML数据。
				// ---------------------
				// 3.3.取得对方的信息服务
				// ---------------------
				int outerOrgdbId = IncString.formatInt(targetOrgstr.substring(2));
				// 2_ targets are not stored locally but packed into XML and sent. The query is the
				// same parent/child join as in getInfoTypeForTargetOrg, adding the child's unit
				// name and the parent's by2 value as the sending unit.
				sql = "select  a.outerserverinfo,a.loginusername,a.loginuserpassword,b.targetorgId,b.targetorgName,a.by2 from outerserverinfo a "
						+ "join(select parentid,loginuserpassword as targetorgId,loginusername as targetorgName from outerserverinfo where objid="
						+ outerOrgdbId
						+ ") b on b.parentid=a.objid "
						+ "where a.sysid="
						+ this.sysId + "";
				String temp[][] = queryRowAndCol(sql);
				int tempLen = (temp == null ? 0 : temp.length);
				// If no row matches, the target is skipped with no entry in errorMessage.
				if (tempLen > 0) {
					// 服务器链接方式
					String outerserverinfo = temp[0][0];
					// 登录用户名
					String loginusername = temp[0][1];
					// 登录密码
					String loginuserpassword = temp[0][2];
					// 目标服务ID
					int targetorgId = IncString.formatInt(temp[0][3]);
					// 目标服务名称
					String targetorgName = temp[0][4];
					// 存放来源
					String outerServerFromDept = temp[0][5];
					// ---------------------
					// 3.4.组成XMLData
					// ---------------------
					File xmlfile = new File(ftpdir, Md5.md5(11) + "_xxbs.xml");
					// The XML is written to a randomly named file in the upload folder, using
					// gb2312 to match its declaration. The finally block below deletes it whether
					// or not the send succeeded.
					Writer xml = null;
					try {
						//按XML声明的gb2312编码写出
						xml = new OutputStreamWriter(new FileOutputStream(xmlfile), "gb2312");
						// --------------------------
						// 3.4.1.转化信息正文xmlData
						// --------------------------
						String xmlxxcontent = "";
						// A typed body is turned into base64 from getBytes with the platform
						// default charset. A Word body is sent as a file element in the attachment
						// loop instead.
						if (xxzwtype == 1) {
							// 信息正文xmlData
							ByteArrayOutputStream base64out = null;
							ByteArrayInputStream base64in = null;
							// Both streams are closed in finally. Close errors are ignored, so
							// only a failure of the encoding itself leaves this block.
							try {
								// 声明 输出流
								base64out = new ByteArrayOutputStream();
								// 声明 输入流
								base64in = new ByteArrayInputStream(xxcontent
										.getBytes());
								// 将信息正文转为base64数据
								XxbsServices.setBase64File(base64in, base64out);
								// 信息正文xmlData
								xmlxxcontent = base64out.toString();
							} catch (Exception ex) {
								throw ex;
							} finally {
								// 关闭 输入流
								try {
									base64in.close();
								} catch (Exception ex) {
								}
								// 关闭 输出流
								try {
									base64out.close();
								} catch (Exception ex) {
								}
							}
						}
						// 写入系统类型
						xml.write("<?xml version=\"1.0\" encoding=\"gb2312\" ?>");
						xml.write("<root>");
						xml.write("<\u7cfb\u7edf\u7c7b\u578b>" + this.sysId + "</\u7cfb\u7edf\u7c7b\u578b>");
						// ---------------------------------------------
						// 3.4.2.放入成员
						// ---------------------------------------------
						xml.write("<\u4fe1\u606f\u4e3b\u4f53>");
						// sysId 1 adds one field from the quxiang parameter, default 1. sysId 2
						// adds the period year and number, the secrecy level and the event date,
						// hour and minute.
						if (this.sysId == 1) {
							xml.write("<\u662f\u5426\u62a5\u9001\u7701\u59d4\u529e\u516c\u5385><![CDATA[" +
									Parm.getValueStr(request, "quxiang", "1") + "]]></\u662f\u5426\u62a5\u9001\u7701\u59d4\u529e\u516c\u5385>");
						}else if (this.sysId == 2) {
							xml.write("<\u671f\u53f7\u5e74\u5ea6><![CDATA[" +
									Parm.getValueStr(request, "qihaoyear", "") + "]]></\u671f\u53f7\u5e74\u5ea6>");
							xml.write("<\u671f\u53f7><![CDATA[" +
									Parm.getValueStr(request, "qihaonum", "") + "]]></\u671f\u53f7>");
							xml.write("<\u5bc6\u7ea7><![CDATA[" +
									Parm.getValueStr(request, "mj", "") + "]]></\u5bc6\u7ea7>");
							String begindate = Parm.getValueStr(request,
									"begindate", "");
							int beginhour = Parm.getValueInt(request,
									"beginhour", 0);
							int beginminute = Parm.getValueInt(request,
									"beginminute", 0);
							xml.write("<\u4e8b\u53d1\u65e5\u671f><![CDATA[" + begindate
									+ "]]></\u4e8b\u53d1\u65e5\u671f>");
							xml.write("<\u4e8b\u53d1\u65f6><![CDATA[" + beginhour
									+ "]]></\u4e8b\u53d1\u65f6>");
							xml.write("<\u4e8b\u53d1\u5206><![CDATA[" + beginminute
									+ "]]></\u4e8b\u53d1\u5206>");
						}

						// 标题
						xml.write("<\u4fe1\u606f\u6807\u9898><![CDATA[" +
								Parm.getValueStr(request, "title", "") + "]]></\u4fe1\u606f\u6807\u9898>");
						// 主题词
						xml.write("<\u4e3b\u9898\u8bcd><![CDATA[" +
								Parm.getValueStr(request, "subjectwrod", "") + "]]></\u4e3b\u9898\u8bcd>");
						// 来源单位
						xml.write("<\u62a5\u9001\u5355\u4f4d><![CDATA[" +
								outerServerFromDept + "]]></\u62a5\u9001\u5355\u4f4d>");
						// 选择的 是那个单位 文档类型
						xml.write("<\u4fe1\u606f\u7c7b\u522b><![CDATA[" +
								targetOrginfotype + "]]></\u4fe1\u606f\u7c7b\u522b>");
						// 报送人
						xml.write("<\u62a5\u9001\u4eba><![CDATA[" +
								Parm.getValueStr(request, "fromperson", "") + "]]></\u62a5\u9001\u4eba>");
						// 签发人
						xml.write("<\u7b7e\u53d1\u4eba><![CDATA[" +
								Parm.getValueStr(request, "qianfaperson", "") + "]]></\u7b7e\u53d1\u4eba>");
						// 内容简介
						xml.write("<\u5185\u5bb9\u7b80\u4ecb><![CDATA[" + xmlxxcontent
								+ "]]></\u5185\u5bb9\u7b80\u4ecb>");
						// 内容是 那中类别的数据
						xml.write("<\u6b63\u6587\u7c7b\u578b><![CDATA[" + xxzwtype + "]]></\u6b63\u6587\u7c7b\u578b>");
						// ------------------------------
						// 3.4.3.放入附件
						// ------------------------------
						for (int i = 0; i < upFileLen; i++) {

							// 上传时的文件名
							String upfilename = xxfjArry[i][0];
							// 保存在服务器上面文件的名字
							String savename = xxfjArry[i][1];
							// 文件的大小
							String fielsize = xxfjArry[i][2];

							// fileflag 1 writes the file as the body element and 0 as an
							// attachment element. Both carry the display name and a base64
							// encoding attribute.
							int fileflag = IncString.formatInt(xxfjArry[i][3]);
							// ------------------------ --------
							// 3.4.4 读取 附件中的xmlData
							// ------------------------ --------
							ByteArrayOutputStream base64out = null;
							// The copy in the attachment folder is read, under its stored name,
							// not the file in the upload folder.
							try {
								// 输出流
								base64out = new ByteArrayOutputStream();
								// 将附件转为base64数据
								XxbsServices.setBase64File(d.addPath(savepath,
										savename), base64out);
								// Each file is read and written whole before the next one, so
								// memory use follows the largest file.
								if (fileflag == 1) {
								    // 信息正文
									xml.write("<\u4fe1\u606f\u6b63\u6587 \u6587\u4ef6\u540d\u79f0=\"" + upfilename
											+ "\" \u7f16\u7801\u65b9\u5f0f=\"base64\">");
									xml.write("<![CDATA[" + base64out.toString()
											+ "]]>");
									xml.write("</\u4fe1\u606f\u6b63\u6587>");
								} else {
									// 信息附件
									xml.write("<\u4fe1\u606f\u9644\u4ef6 \u6587\u4ef6\u540d\u79f0=\"" + upfilename
											+ "\" \u7f16\u7801\u65b9\u5f0f=\"base64\">");
									xml.write("<![CDATA[" + base64out.toString()
											+ "]]>");
									xml.write("</\u4fe1\u606f\u9644\u4ef6>");
								}
							} catch (Exception ex) {
								throw ex;
							} finally {
								try {
									base64out.close();
								} catch (Exception ex) {
								}
							}
						}
						xml.write("</\u4fe1\u606f\u4e3b\u4f53>");
						xml.write("</root>");
						// The writer is flushed and closed before sending, so the client reads the
						// complete file. The second close in finally then does nothing.
						xml.flush();
						// 关闭 文件
						try {
							xml.close();
						} catch (Exception ex) {
						}
						// -----------------------------------------
						// 3.5.将XML数据发送到对方
						// -----------------------------------------
						OuterServerClient client = new OuterServerClient(
								outerserverinfo);
						// Sent with the parent row's credentials, the remote unit id and sysId.
						client.sendInfoXML(loginusername, loginuserpassword,
								targetorgId, this.sysId, xmlfile);

					} catch (Exception ex2) {
						// A failure while writing or sending adds the target's unit name and
						// message to errorMessage, and then the next target is tried.
						errorMessage += "<BR>\u4fe1\u606f\u4e0a\u62a5\u7ed9(" + targetorgName + ")\u5931\u8d25:"
								+ ex2.getMessage();
						Log.error(errorMessage);
						Log.error(ex2);
						ex2.printStackTrace();
					} finally {
						try {
							// If the writer was never opened, xml is null and the close error is
							// ignored. The XML file is deleted in every case.
							xml.close();
						} catch (Exception ex) {
						}
						// 删除文件
						xmlfile.delete();
					}
				}
			}
		}

		// Only for one particular UserVar.yhEname value are alerts sent. Every holder of a
		// permission found by PermitSelect for the subsystem gets a message.
		if (UserVar.yhEname.equals("QHzfbgt")) {
			PermitSelect ps = new PermitSelect(pool);
			if (this.sysId == 1) {
				String[][] value = ps.getPermitServiceOwner("\u4fe1\u606f\u62a5\u9001\u7cfb\u7edf", "\u767b\u8bb0",
						"\u5904\u7406");
				CustomAction ca = new CustomAction(this.pool);
				// A failed alert for one user is logged and the remaining users are still
				// notified.
				for (int i = 0; i < value.length; i++) {
					ca.msg_title = "\u4fe1\u606f\u63a5\u6536";
					ca.msg_content = "\u6709\u4e0a\u62a5\u4fe1\u606f\u5f85\u63a5\u6536!!";
					try {
						ca.AllOnTimeMessAlert(IncString
								.formatInt(value[i][0]));
					} catch (Exception ex) {
						ex.printStackTrace();
						Log.error(ex);
					}
				}
			} else if (this.sysId == 2) {
				String[][] value = ps.getPermitServiceOwner("\u503c\u73ed\u4fe1\u606f\u7ba1\u7406\u7cfb\u7edf",
						"\u767b\u8bb0", "\u5904\u7406");
				CustomAction ca = new CustomAction(this.pool);
				for (int i = 0; i < value.length; i++) {
					ca.msg_title = "\u503c\u73ed\u4fe1\u606f\u63a5\u6536";
					ca.msg_content = "\u6709\u503c\u73ed\u4e0a\u62a5\u4fe1\u606f\u5f85\u63a5\u6536!!";
					try {
						ca.AllOnTimeMessAlert(IncString
								.formatInt(value[i][0]));
					} catch (Exception ex) {
						Log.error(ex);
					}
				}
			}
		}

		// 添加签发人与报送人 之间的角色 将历史记录输入进去
		String qianfaperson = Parm.getValueStr(request, "qianfaperson", "");
		// 报送人
		String fromperson = Parm.getValueStr(request, "fromperson", "");
		// 删除原有的签发人与报送人记录
		sql = "delete from " + tab.get("p_final", "RunInfo")
				+ " where typeid in(-1,-2) and userid=" + addDeptId
				+ " and sysid=" + this.sysId + " and orgId=" + addOrgId;
		// The signer and reporter names are kept in p_final as the latest values per department,
		// organisation and subsystem, with typeid -1 and -2. Old rows are removed first, so each
		// key ends with one row of each kind, which getLastName reads.
		this.ExecSql(sql);

		// 签发人
		String[] temp = { qianfaperson, addDeptId + "", "1", "-1",
				this.sysId + "", addOrgId + "" };
		// The same statement runs twice, once for the signer and once for the reporter, both with
		// tabindex 1.
		sql = "insert into " + tab.get("p_final", "RunInfo")
				+ "(cname,userid,tabindex,typeid,sysid,orgId)" + "values(?,?,?,?,?,?)";
		this.ExecSql(sql, temp);
		// 报送人
		String[] temp1 = { fromperson, addDeptId + "", "1", "-2",
				this.sysId + "", addOrgId + "" };
		this.ExecSql(sql, temp1);
		// The collected failures are thrown only after every target and the history rows are
		// processed, so successful targets stay stored.
		if (!InfoOP.isEmpty(errorMessage)) {
			throw new Exception(errorMessage);
		}
	}

/**
 * 收文报送类
 */


	
public void addXMLInfo(int addDeptId, int addOrgId, int targetrOgId, File xmlFile) throws Exception {
		
		// Turns a received XML file into a local submission. The parser fills an HRHttpReq, which
		// is then passed to addInfo as if a form had been posted.
		String CurrentFtpUrl = Parm.getConfigInfo("RootRealPath",this);
		File ftpdir = new File(d.addPath(CurrentFtpUrl, "RunOffice/docfile"));
		HRHttpReq hrReq = new HRHttpReq();
		// A fresh random md5str is put into the request. addInfo collects uploads that start with
		// it from the same folder that is handed to the parser.
		String md5str = Md5.md5(20);
		String toOrgSid = "all";
		// The only target is the given local unit in 1_ form, so addInfo takes its local insert
		// path.
		String toOrgSids = "1_" + targetrOgId;
		hrReq.setParameter("toOrgSid", toOrgSid);
		hrReq.setParameter("toOrgSids", toOrgSids);
		hrReq.setParameter("md5str", md5str);
		String fromdept = "";
		HRSaxHandlerEventXXBS event = new HRSaxHandlerEventXXBS(sysId, hrReq, ftpdir);
		ParserXMLOP parser = new ParserXMLOP();
		ParserXMLOP.parseXml(xmlFile, event);

		// addInfo reads the info type per target, so the parsed value is copied to the name
		// infotype1_ plus the unit id.
		String infotype = hrReq.getParameter("infotype");
		hrReq.setParameter("infotype" + toOrgSids, infotype);
		
		addInfo(addDeptId, addOrgId, hrReq);
	}

	
	public String getLastName(int deptId_sess, int orgId_sess, int typeid) {		
		// typeid -1 reads the last signer and -2 the last reporter that addInfo saved for this
		// department, organisation and subsystem.
		String sql = "select cname from " + tab.get("p_final",
				"RunInfo") + " where typeid=" + typeid + " and userid="
				+ deptId_sess + " and sysid=" + sysId + " and orgId=" + orgId_sess;
		return IncString.formatNull(querySingleData(sql));
	}
	/**
	 * Builds extra where conditions from parameters named cx_ plus a column. For example, cx_title
	 * with value a b gives and (title like '%a%' or title like '%b%'), and cx_adddate_datestart
	 * with value X gives and adddate>='X 00:00'.
	 */
	public static String buildSearchSql(HttpServletRequest request) {
		Enumeration en = request.getParameterNames();
		String key = "";
		String val = "";
		String wheresql = "";
		while (en.hasMoreElements()) {
			key = (String) en.nextElement();
			if (key.startsWith("cx_")) {
				val = Parm.getValueStr(request, key, "");				
				// The cx_ prefix, 3 characters, is cut off to leave the column name and any
				// suffix.
				key = key.substring(3);
				
				// Empty values and keys that are not plain column names are ignored. Quotes inside
				// the value are doubled.
				if (!InfoOP.isEmpty(val) && isColumnName(key)) {
					val=IncString.str_Replace(val,"'","''");
					// The suffix is removed by its length: _datestart is 10 characters, _dateend 8
					// and _equals 7.
					if(key.endsWith("_datestart")){
						key=key.substring(0, key.length()-10);
						wheresql += " and "+key+">='"+val+" 00:00'";
					}else if(key.endsWith("_dateend")){
						key=key.substring(0, key.length()-8);
						// 24:00 as the end time compares as text above any 23:xx time of the same
						// day, so the whole end day is included.
						wheresql += " and "+key+"<='"+val+" 24:00'";
					}else if(key.endsWith("_equals")){
						key=key.substring(0, key.length()-7);
						wheresql += " and "+key+"='"+val+"'";
					}else{
						// Words separated by spaces are joined with or; a single word adds no
						// parentheses.
						String[] reqValArry = Md5.split(val," ");
						String _tt=null;
						int reqValArryLen=reqValArry.length;
						for(int k=0;k<reqValArryLen;k++) {
							if(_tt==null) {
								_tt=""+key+" like '%"+reqValArry[k]+"%'";
							}else {
								_tt+=" or "+key+" like '%"+reqValArry[k]+"%'";
							}
						}
						if(reqValArryLen>1) {
							wheresql += " and ("+_tt+")";
						}else {
							wheresql += " and "+_tt;
						}
					}
				}
			}
		}
		return wheresql;
	}

	private static boolean isColumnName(String name) {
		// Letters, digits, underscore and dot, not starting with a digit. For example, p.title
		// passes, while 1x or title' fail.
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	private static boolean isInfoId(String id) {
		// Digits only; an empty string fails.
		return id != null && id.matches("\\d+");
	}
	
	
	/**
	 * Pages through the items sent to one target unit across every year table of the subsystem;
	 * any sysId other than 2 uses the p_infosubmit_ tables.
	 */
	public String[][] getXXList(int offset,int rows,int orgId_sess, String toOrgSid, MyHash parms) {
		String tabfix = "p_infosubmit_";
		if (sysId == 1) {
			tabfix = "p_infosubmit_";
		} else if (sysId == 2) {
			tabfix = "p_infozbxx_";
		}

		// Every table whose name starts with the prefix, as found by getTabArry.
		String[] tables = getTabArry(tabfix, "RunInfo", this);
		
		// 2_ targets have no local rows, so only myorg, 1_ and 3_ give a list; anything else
		// returns null.
		int xxbsTargetOrgId = -1;
		if (toOrgSid.equals("myorg")) {
			xxbsTargetOrgId = orgId_sess;
		} else if (toOrgSid.startsWith("1_")) {
			xxbsTargetOrgId = IncString.formatInt(toOrgSid.substring(2));
		} else if (toOrgSid.startsWith("3_")) {
			xxbsTargetOrgId = IncString.formatInt(toOrgSid.substring(2));
		} else
			return null;

		// parms supplies wheresql, orderby and joinsql. joinsql is placed after the group join and
		// wheresql after the target filter, so a non-empty wheresql has to begin with and.
		String wheresql = parms.get("wheresql");

		String  orderby = parms.get("orderby");
		String  joinsql = parms.get("joinsql");

		int tablesLen = tables == null ? 0 : tables.length;

		String[] keyfields = new String[tablesLen];
		String[] fields = new String[tablesLen];
		String[] wheresqls = new String[tablesLen];
		String[] orderbys = new String[tablesLen];
		String[] finals = new String[tablesLen];
	
		for (int i = 0; i < tablesLen; i++) {
			// finals keeps each table's year suffix; for example, a table named p_infosubmit_N
			// gives N.
			finals[i] = tables[i].substring(tabfix.length());

			// Each year table is left-joined to the group count and summed grade of each item in
			// this subsystem, so items in no group get nulls there.
			tables[i] = tab.get(tables[i], "RunInfo")+ " p"
					+ " left join(select infoid,count(infoid) as groupcount,sum(gradevalue)as gradevalue from "
					+ tab.get("GroupMember", "RunInfo") + " where sysid="
					+ sysId + " group by infoid) g on g.infoid=p.infoid" +joinsql ;

			keyfields[i] = "p.infoid";

			// The column sets differ only in the subsystem's own columns: subjectwrod and subby3
			// for sysId 1, ganhead and zbby3 for sysId 2.
			if (sysId == 1) {
				fields[i] = "p.infoid,p.title,p.subjectwrod,p.fromdept,p.infotype,p.fromperson,p.qianfaperson,p.adddate,p.flag,p.handerone,p.handertwo,p.workflowid,p.subby3,p.gwlistid,g.groupcount,g.gradevalue";
			} else if (sysId == 2) {
				fields[i] = "p.infoid,p.title,p.ganhead,p.fromdept,p.infotype,p.fromperson,p.qianfaperson,p.adddate,p.flag,p.handerone,p.handertwo,p.workflowid,p.zbby3,p.gwlistid,g.groupcount,g.gradevalue";
			}


			wheresqls[i] = "where p.xxbsTargetOrgId="+xxbsTargetOrgId
					+ wheresql;

			// An empty orderby falls back to newest first by adddate.
			orderbys[i] = orderby.equals("") ? "order by p.adddate desc"
					: orderby;
		}

		// With isDebug set to 1, the composed statement of each table is written to the debug log.
		if (parms.get("isDebug", 0) == 1) {
			for (int i = 0; i < tablesLen; i++) {
				Log.debug("select "+fields[i] + " from " + tables[i] + " "
						+ wheresqls[i] + " " + orderbys[i]);
			}
		}
		return queryRowAndCol(rows,offset,fields, keyfields, tables,
				wheresqls, orderbys, finals);
	}

	
	public MyHash onexxInfo(int infoid) {
		MyHash hash = new MyHash();

		// Viewing counts as a read: gwlistid is raised by one before the select, so the value
		// returned already includes this call.
		ExecSql("update " + tableName + " set gwlistid=gwlistid+1 where infoid="
				+ infoid);

		String fields = null;
		if (sysId == 1) {
			fields = "infoid,title,subjectwrod,fromdept,infotype,fromperson,qianfaperson,adddate,flag,handerone,handertwo,workflowid,content,gwlistid,xxbstargetorgid";
		} else if (sysId == 2) {
			fields = "infoid,title,qihaoyear,qihaonum,mj,fromdept,infotype,begindate,beginhour,beginminute,fromperson,qianfaperson,adddate,flag,handerone,handertwo,workflowid,content,gwlistid,xxbstargetorgid";
		}

        String[][] values = queryRowAndCol("select " + fields + " from " + tableName +" where infoid=" + infoid);
		int len = values == null ? 0 : values.length;
		if (len > 0) {
			// Keys are set case-insensitively in column order. A missing row gives an empty hash.
			String[] keys = Md5.split(fields, ",");
			for (int i = 0; i < keys.length; i++) {
				hash.setIgnoreCase(keys[i], values[0][i]);
			}
		}
		return hash;
	}
	
	/**
	 * Adds newstr2 to a comma list unless it is already a whole item. For example, 1,2 with 2
	 * stays 1,2; 1,2 with 3 gives 1,2,3; 12 with 2 gives 12,2 because only whole items match.
	 */
	public static String appendStr(String str1,String newstr2){
		String str="";
		if(isEmpty(str1)){
			str=newstr2;
		}else if(isEmpty(newstr2)){
			str=str1;
		}else{
			if((","+str1+",").indexOf(","+newstr2+",")==-1){
				str=str1+","+newstr2;
			}else{
				str=str1;
			}
		}
		
		return str;
	}
	public void receiveInfo(String[] infoids){
		// Entries are id:year strings. sysId 2 marks them zbxuanyong, others checked, and the
		// handler and time are recorded.
		setInfoFlag(infoids,sysId==2?zbxuanyong:checked,true);
	}
	/**
	 * Groups id:year entries by year. For example, 5:A, 7:A and 9:B give nds A,B, A.infoids 5,7
	 * and B.infoids 9.
	 */
	private MyHash parseInfoIds(String[] infoids){
		MyHash hash=new MyHash();
		String infoid;
		String infond;
		int offset;
		int infoidsLen = infoids == null ? 0 : infoids.length;
		if (infoidsLen > 0) {
			for (int i = 0; i < infoidsLen; i++) {
				offset = infoids[i].indexOf(":");
				if (offset != -1) {
					infoid = infoids[i].substring(0, offset);
					infond = infoids[i].substring(offset + 1);
					
					
					// Entries without a colon, with a non-numeric id, or with a year part outside
					// word characters are dropped, so only digits and word characters reach the
					// statements built later.
					if (isInfoId(infoid) && infond.matches("\\w+")) {
						hash.set("nds",appendStr(hash.get("nds"),infond));
						hash.set(infond+".infoids",appendStr(hash.get(infond+".infoids"),infoid));
					}
				}
			}
		}
		return hash;
	}
	/**
	 * type 1 treats objid as a workflow entry and removes the item from every group linked to it.
	 * Any other type treats objid as the group id. The year part after the colon is not used.
	 */
	public void delInfoToKanWu(int objid,int type, String[] infoids) {
		String infoid;
		String infond;
		int offset;
		int infoidsLen = infoids == null ? 0 : infoids.length;
		if (infoidsLen > 0) {
			for (int i = 0; i < infoidsLen; i++) {
				offset = infoids[i].indexOf(":");
				if (offset != -1) {
					infoid = infoids[i].substring(0, offset);
					infond = infoids[i].substring(offset + 1);
					
					// Ids that are not all digits are skipped.
					if (!isInfoId(infoid)) {
						continue;
					}
					String sql="delete from "+tab.get("GroupMember",
					"RunInfo")+" where "+(type==1?("groupid in(select id from "+tab.get("infosubmitgroup",
					"RunInfo")+" where gwlist="+objid+")") : ("groupid="+objid)) +" and infoid="+infoid	+" and sysid="+sysId;
					ExecSql(sql);
				}
			}
		}
	}

/**
 * 
 * 从FORM数据获取信息列表；exectype为1时改为更新信息状态
 * @param request
 * @return
 */
	public String[][] getInfoListArray(HttpServletRequest request) {
		// Collects the chosen items from a group (groupid, or every group tied to
		// SessCurrentListID) or from the global_infoids list. Then, per year, it either updates
		// their status (exectype 1) or returns their rows.
		int qkId =Parm.getValueInt(request, "groupid", -1);
		int exectype =Parm.getValueInt(request, "exectype", -1);
		int SessCurrentListID =Parm.getValueInt(request, "SessCurrentListID", -1);
		String global_infoids =Parm.getValueStr(request, "global_infoids", "");
		
        MyHash hash = null;
        String[][] infoList=null;
		// groupid takes priority: when it is positive, SessCurrentListID is not used.
		if (SessCurrentListID > 0 || qkId > 0) {
			String sql = "select g.id,gm.infoid,gm.infotab,g.sysid  from "+tab.get("INFOSUBMITGROUP",
			"RunInfo")+" g"
					+ " join(select groupid,infoid,infotab FROM "+tab.get("GROUPMEMBER",
			"RunInfo")+") gm on gm.groupid=g.id"
					+ " where "
					+ (qkId > 0 ? ("id=" + qkId) : ("gwlist="
							+ SessCurrentListID));
            String g_id;
            String gm_infoid;
            String g_sysid;
            String gm_infotab;
            String ndstr;     
            int offset;
            
            String[][] values = queryRowAndCol(sql);
			int len = values == null ? 0 : values.length;
			hash = new MyHash();
			for (int i = 0; i < len; i++) {
				g_id = values[i][0];
				gm_infoid = values[i][1];
				gm_infotab = values[i][2];
				ndstr = "";
				// For sysId 3 the stored infotab value itself is the key, for example DcdbSend.
				// For other subsystems the text after the last underscore is the year:
				// p_infosubmit_N gives N.
				if (sysId == 3) {
					//明传
					ndstr = gm_infotab;
				} else {
					//其他
					offset = gm_infotab.lastIndexOf("_");
					if (offset != -1) {
						ndstr = gm_infotab.substring(offset + 1);
					} else {
						ndstr = gm_infotab;
					}
				}

				g_sysid = values[i][3];
				hash.set("nds",appendStr(hash.get("nds"),ndstr));
				hash.set(ndstr+".infoids",appendStr(hash.get(ndstr+".infoids"),gm_infoid));
	     }
		}else{
			if (!InfoOP.isEmpty(global_infoids)) {
				// global_infoids holds id:year pairs separated by semicolons.
				String[] infoids = Md5.split(global_infoids, ";");
				hash = parseInfoIds(infoids);
			}
		}
		
	
		if (hash != null) {
			String[] ndArry = Md5.split(hash.get("nds"), ",");
			int ndLen = ndArry.length ;
			String infond ;
			String infoidstr;
			String sql;
				for(int i=0 ;i<ndLen ;i++){
					infond = ndArry[i];
					infoidstr = hash.get(infond+".infoids");
					// setNd moves tableName to that year before each statement. Afterwards the
					// object stays on the last year processed.
					setNd(infond);
					if (exectype == 1) {
						int flag = 0;
						sql = null;
						// exectype 1 with sysId 3 disables DcdbSend rows through useflag and
						// leaves DcdbInfo unchanged. Other subsystems set flag to caiyong or
						// zbcaiyong.
						if (sysId == 3) {
							//删除，不删除记录，标志为禁用状态
							if (infond.equalsIgnoreCase("DcdbSend")) {
								sql = "update "+tab.get("DcdbSend",
								"RunInfo")+" set useflag=1 where id in("
										+ infoidstr + ")";
							} else if (infond.equalsIgnoreCase("DcdbInfo")) {}//明传，分发内容，无执行动作
						} else {
							if (sysId == 1) {
								flag = caiyong;
							} else if (sysId == 2) {
								flag = zbcaiyong;
							}
							
							sql = "update " + tableName + " set flag=" + flag + " where infoid in(" + infoidstr + ")";
						}
						if (sql != null) {
							ExecSql(sql);
						}
					} else {
						String fields = null;
						sql = null;
						if (sysId == 1) {
							// Each row ends with the year key as an extra column, so callers know
							// which table it came from.
							fields = "p.infoid,p.title,p.subjectwrod,p.fromdept,p.infotype,p.fromperson,p.qianfaperson,p.adddate,p.flag,p.handerone,p.handertwo,p.workflowid,p.subby3,p.gwlistid,p.content,p.xxzwtype,p.xxbstargetorgid";
							sql = "select " + fields + ",'"+infond+"' "
									+ " from " + tableName + " p where p.infoid in(" + infoidstr + ")";
						} else if (sysId == 2) {
							fields = "p.infoid,p.title,p.ganhead,p.fromdept,p.infotype,p.fromperson,p.qianfaperson,p.adddate,p.flag,p.handerone,p.handertwo,p.workflowid,p.zbby3,p.gwlistid,p.content,p.xxzwtype,p.xxbstargetorgid";
							sql = "select " + fields + ",'"+infond+"' "
									+ " from " + tableName + " p where p.infoid in(" + infoidstr + ")";
						} else if (sysId == 3) {
							// sysId 3 rows have five columns: id, title, a department column, a
							// kind marker 1 or 2, and the key.
							if (infond.equalsIgnoreCase("DcdbSend")) {
								sql = "select id,title,senddept,'1','"+infond+"'"
										+ " from "+tab.get("DcdbSend",
								"RunInfo")+" p where p.id in(" + infoidstr + ")";
							} else if (infond.equalsIgnoreCase("DcdbInfo")) {
								sql = "select id,subject,'senddept','2','"+infond+"'"
										+ " from "+tab.get("DcdbInfo",
								"RunInfo")+" where id in(" + infoidstr + ")";
							}
						}

						if (sql != null) {
							// Each year's rows are added to infoList with copyArray. infoList is
							// null when no select ran.
							infoList = IncString.copyArray(queryRowAndCol(sql),infoList);
						}
					}
				}	
   	    }

     return infoList;
	}
	

/**
 * 
 * 修改公文状态
 * @param infoids 用':'分隔信息id和nd(年度)
 * @param flag 更改状态类型
 * @param adduserandtime 是否增加 接签人员接签时间
 */
	public void setInfoFlag(String[] infoids,int flag,boolean adduserandtime){
	   // The receive time is stored in zbby3 for sysId 2 and in subby3 otherwise.
	   String jsdate=(sysId==2) ?"zbby3":"subby3";
		String infond;
		int infoidsLen = infoids == null ? 0 : infoids.length;
		if (infoidsLen > 0) {			
			MyHash hash = parseInfoIds(infoids);
			String[] ndArry = Md5.split(hash.get("nds"), ",");
			int ndLen = ndArry.length ;
			String infoidstr;
			
			for(int i=0;i<ndLen;i++){
				infond = ndArry[i];
				infoidstr = hash.get(infond+".infoids");
				setNd(infond);
				
					// flag is written as a quoted value. The handler and time are set only when
					// adduserandtime is true.
					String sql ="update "+tableName+" set flag='"+flag+"'";			
					if(adduserandtime){
						sql =sql+ ",handertwo='"+userId+"',"+jsdate+"='"+Md5.date("yyyy-MM-dd HH:mm")+"'";
					}
					
					sql =sql + " where infoid in("+infoidstr+")";			
					ExecSql(sql);			
			}
		}
	}
	
	
	// 查询信息加入的刊物
	public String[][] getInfoJoinGroupInfos(int infoid) {
		// Groups of this subsystem that contain the item, each with the grade the item has in it.
		String sql = "select g.id,g.subject,g.publicationinfo,g.publicationnum,g.flag,g.adddate,g.workflowid,g.gwlist,g.gwnd,gm.gradevalue from "+tab.get("infosubmitgroup",
		"RunInfo")+" g"
				+ " join(select groupid,gradevalue from "+tab.get("groupmember",
		"RunInfo")+" where infoid="
				+ infoid
				+ " and sysid="
				+ sysId
				+ ") gm on gm.groupid=g.id" + " where sysid=" + sysId;

        return queryRowAndCol(sql);
	}
	
	//取得列表中快式时间显示
	/**
	 * 根据时间产生 天 周 之前时间翻译
	 * 只取时间字符串前10位，格式为：yyyy-MM-dd
	 * @param parmDatestr 时间字符串
	 * @return  	String[0] 为时间标识;
	 * 				String[1] 为中文显示;
	 */
	public static String[] getDatInfo(String parmDatestr) throws Exception {
		
//       取出 yyyy-MM-dd 格式
		parmDatestr = parmDatestr.substring(0,10);
		// Only the first 10 characters count, so a shorter string makes the substring call throw.
		String[] datearray = null;
		String weekname =null; 
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd"); 
		//         获取今天
		Calendar cal = Calendar.getInstance();
		// Today is checked first and is never reported as a weekday.
		if (parmDatestr.equals(sf.format(cal.getTime()))) {
			return new String[]{ "today", "\u4eca\u5929"};
		}
		
//      获取星期中的第几天
		int todayWeekday = cal.get(Calendar.DAY_OF_WEEK);
//      星期中第几天 从星期天开始数  所以 减一天
		todayWeekday=(todayWeekday==Calendar.SUNDAY)?7:todayWeekday-1;		
		// Calendar numbers Sunday as 1; the step above turns that into Monday 1 through Sunday 7.
		// The loop then walks back one day at a time to Monday: on a Thursday (4) it checks
		// Wednesday 3, Tuesday 2 and Monday 1.
		while(todayWeekday>1){
			todayWeekday--;
			cal.add( Calendar.DAY_OF_MONTH, -1);
			if (parmDatestr.equals(sf.format(cal.getTime()))) {
               // Case 6 can only match when today is Sunday. No weekN value exists for Sunday,
               // because today is handled above.
               switch(todayWeekday){
                	  case 1 :
                	  	  weekname="\u661f\u671f\u4e00";
                	  	  break;
                	  case 2 :
                		  weekname="\u661f\u671f\u4e8c";
                    	  break;
                	  case 3 :
                		  weekname="\u661f\u671f\u4e09";
                    	  break;
                	  case 4 :
                		  weekname="\u661f\u671f\u56db";
                	  	  break;
					  case 5 :
						  weekname="\u661f\u671f\u4e94";
						  break;
				      case 6 :
						  weekname="\u661f\u671f\u516d";
						  break;
                }
                return new String[]{ "week"+todayWeekday, weekname};
			}
		}
		// cal 此时为本周一，再退7天即上周一
		cal.add( Calendar.DAY_OF_MONTH, -7);
		// Dates are compared as yyyy-MM-dd text, which sorts like the dates. Any date not matched
		// above that is on or after last week's Monday, future dates included, gives beforweek.
		if (parmDatestr.compareTo(sf.format(cal.getTime()))>=0) {
			return new String[] { "beforweek", "\u4e0a\u5468"};
		}
		
		// Anything earlier gives otherweek.
		return new String[] { "otherweek", "\u66f4\u65e9"};
	}
	
	
	public static void main(String[] args) throws Exception{
		// Builds a summary per dcid from DcdbInfo joined to the DCDeptList_0 table, using a
		// BaseDataOP made with null. The resulting array is filled but not printed or returned.
		BaseDataOP op = new BaseDataOP(null);
		String infond = "DCDeptList_0";		
		String sql="select dc.id,dcre.id,dc.subject,dcre.deptname from "+tab.get("DcdbInfo",
		"RunInfo")+" dc"
				       +" join(select dcid,id,deptname from "+tab.get(infond,
		"RunInfo")+") dcre on dcre.dcid=dc.id"
				       +" order by dc.id";
		
		
		String[][] temp = op.queryRowAndCol(sql);
		int templen=temp==null?0:temp.length;
		if(templen>0){
			MyHash cache=new MyHash();
			
			// cache.get("dcids") 如: "2,3,1"
			// cache.get(dcid+".fullid") 如: "3@2#4#5"  即:3为dcid,2,4,5 为dcreid
			String dcid ;
			String dcreid;
			String dcsubject;
			String dcredeptname;
			for(int n=0;n<templen;n++){
				dcid=temp[n][0];	
				dcreid=temp[n][1];
				dcsubject=temp[n][2];	 		
				dcredeptname=temp[n][3];
				
				String dcids=cache.get("dcids");	 	
				// Wrapping both sides in commas matches whole ids only, so 1 is not found inside
				// 12.
				if((","+dcids+",").indexOf(","+dcid+",")==-1){
			 	    cache.set("dcids",dcids+","+dcid);	 	    	
		 	    	cache.set(dcid+".dcsubject",dcsubject);
		 	    	
		 	    	cache.set(dcid+".fullid",dcid+"@"+dcreid);	 	    	
				}else{
					cache.set(dcid+".fullid",cache.get(dcid+".fullid")+"#"+dcreid);
		 	    	
				}		 		 
		 	    		
			     
		 	    // Unit names of every child row are appended to the parent's depts entry, each
		 	    // preceded by a comma.
		 	    cache.set(dcid+".depts",cache.get(dcid+".depts")+","+dcredeptname);
			}  
			
			
			String dcids=cache.get("dcids");
			String dcidsarry[]=Md5.split(dcids,",");
			int dcidslen=dcidsarry.length;
			String values[][]=new String[dcidslen][6];
			for(int n=0;n<dcidslen;n++){
				dcid=dcidsarry[n];
				values[n][0]=cache.get(dcid+".fullid");
				values[n][1]=cache.get(dcid+".dcsubject");
				values[n][2]=cache.get(dcid+".depts");
				values[n][3]="";
				values[n][4]="2";
				values[n][5]=infond;
			}			
			
			
			
		}
	}

	public void resetFlagOfBeenUser(int infoID,String infoTable) {
		// Removes the item from every group of this subsystem for the given table name. The table
		// name is escaped for the quoted literal.
		String sql = "delete from "+tab.get("groupmember", "runinfo")+" where sysid="+sysId+" and infoid="+infoID+" and infotab='"+escapeSqlLiteral(infoTable)+"'";
		ExecSql(sql);
	}
	private static String escapeSqlLiteral(String value) {
		if (value == null)
			return null;
		// Backslashes are doubled first, then single quotes; null stays null.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	/**
	 * Maps a status of any of the three subsystems to its label; unknown values give an empty
	 * string. Several codes share a label, for example caiyong and caiyongandfabu.
	 */
	public static String getStateCname(int flag) {
		String v = "";
		switch (flag) {
		case onback:
			v = "被退回";
			break;
		case baosong:
			v = "未接收";
			break;
		case checked:
			v = "已接收";
			break;
		case auditing:
			v = "审核中";
			break;
		case audincancel:
			v = "审核不通过";
			break;
		case caiyong:
			v = "已采用";
			break;
		case caiyongandfabu:
			v = "已采用";
			break;
		case zhisong:
			v = "直送";
			break;
		case zbbaosong:
			v = "未处理";
			break;
		case zbxuanyong:
			v = "已接收";
			break;
		case zbzhuxiao:
			v = "已注销";
			break;
		case zbauditing:
			v = "审核中";
			break;
		case zbaudincancel:
			v = "审核不通过";
			break;
		case zbcaiyong:
			v = "已采用";
			break;
		case zbcaiyongandfabu:
			v = "已采用";
			break;
		case dcbaosong:
			v = "未采用";
			break;
		case dcauditing:
			v = "审核中";
			break;
		case dcaudincancel:
			v = "审核不通过";
			break;
		case dccaiyong:
			v = "已采用";
			break;
		case dccaiyongandfabu:
			v = "已采用";
			break;	
		}
		return v;
	}
	public void setNd(String nd) {
		this.tabSuffix = nd;
		// Only sysId 1 and 2 get table names and a field list. For other subsystems only tabSuffix
		// changes and the names keep their earlier values.
		if(sysId==1) {
			// fieldList order drives addInfo, saveZbxx, updateInfo and insertInfotoDb, which bind
			// values in this order. sysId 1 includes quxiang, and sysId 2 includes the period and
			// event fields.
			fieldList = "title,subjectwrod,fromdept,infotype,content,fromperson,qianfaperson,quxiang";
			fjTableName = tab.get("p_fjInfo_" + tabSuffix, "runinfo");
			tableName = tab.get("p_infosubmit_" + tabSuffix, "runinfo");
			infoTab = "p_infosubmit_" + tabSuffix;
		}else if(sysId==2) {
			fieldList = "ganhead,qihaoyear,qihaonum,mj,fromdept,infotype,title,begindate,beginhour,beginminute,content,fromperson,qianfaperson";
			fjTableName = tab.get("p_fjzbxx_" + tabSuffix, "runinfo");
			tableName = tab.get("p_infozbxx_" + tabSuffix, "runinfo");
			infoTab = "p_infozbxx_" + tabSuffix;
		}
	}
	public boolean isHavePermit(int permit) {
		//信息处理是否具备某项操作的权限
		/**
		 * @param permit : 1-信息上报(在我的信息处理界面)；2-登记(在信息登记界面)；3-值班信息呈阅管理(在值班操作界面)
		 * @return boolean
		 */
		boolean yes = false;
		// Combinations not listed return false. Permit 3 exists only for sysId 1.
		switch (sysId) {
			case 1 : //信息报送系统
				switch (permit){
					case 1 : 
						yes = (new SubReadDataOP(pool)).queryOneItemPermit("信息报送系统","信息上报","处理",userId);
						break;
					case 2 : 
						yes = (new SubReadDataOP(pool)).queryOneItemPermit("信息报送系统","登记","处理",userId);
						break;
                    case 3 : 
        				// The item name for permit 3 comes from the dwname setting, with a fixed
        				// name when it is empty.
        				String itemname = UserVar.getVal("dwname");
        				if(itemname==null || itemname.equals(""))
        					itemname = "省委登记";
        				yes =(new SubReadDataOP(pool)).queryOneItemPermit("信息报送系统",itemname,"处理",userId);
                    	break;
		      }
				break;
			case 2 : //值班信息管理系统
				switch (permit){
				case 1 : 
					yes = (new SubReadDataOP(pool)).queryOneItemPermit("值班信息管理系统","信息上报","处理",userId);
					break;
				case 2 : 
					yes = (new SubReadDataOP(pool)).queryOneItemPermit("值班信息管理系统","登记","处理",userId);
					break;
				}
				break;
			case 3 : //督查督办管理系统
				switch (permit){
				case 1 : 
					yes = (new SubReadDataOP(pool)).queryOneItemPermit("督查督办管理系统","信息上报","处理",userId);
					break;
				case 2 : 
					yes = (new SubReadDataOP(pool)).queryOneItemPermit("督查督办管理系统","登记","处理",userId);
					break;
				}
				break;
		}
		return yes;
	}
	/**
	 * fid picks the action, and the returned text is script for the calling frame. fid values not
	 * listed, and every fid for sysId 3, return an empty string.
	 */
	public String exec(HttpServletRequest request,HttpServletResponse response) {
		int fid = Parm.getValueInt(request,"fid",-1);
		String othertitle = "";
		String msg = "";
		int infoid;
		int createqk;
		StringBuffer str = new StringBuffer();
		switch (sysId) {
			case 1:
				switch (fid) {
					case 1:
						//导出附件;
						uploadFj(request,response);
						infoid = Parm.getValueInt(request, "infoid",0);
						str.append("<script>");
						str.append("parent.document.all.fjlist.innerHTML=\""+com.hr.infosubmit.InfoViewOP.getFjtabHTML(getfjList(infoid))+"\";");
						str.append("</script>");
						break;
					case 2:
						//上传附件;
						deleteFj(request);
						infoid = Parm.getValueInt(request, "infoid",0);
						str.append("<script>");
						str.append("parent.document.all.fjlist.innerHTML=\""+com.hr.infosubmit.InfoViewOP.getFjtabHTML(getfjList(infoid))+"\";");
						str.append("</script>");
						break;
					case 3:
						//导出信息;
						downloadFile(request,response);
						break;
					case 4:
						//发送信息,首先进行重复性判断;
						othertitle = sendInfo(request);
						if (!othertitle.equals("")) {
							str.append("<script>");
							str.append(" if(confirm('系统检测试到标题为("
									+ othertitle
									+ ")的信息和当前信息重复，请您确定是否重复报送,您确定要继续报送吗?')){");
							str
									.append(" parent.f.target='execaction';parent.f.action='actions.jsp?continue=1';parent.f.submit();");
							str.append("}");
							str.append("</script>");
						} else {
							str.append("<script>");
							str.append(" parent.parent.main.location.replace('List.jsp?sysid="+ sysId+ "')");
							str.append("</script>");
						}
						break;
					case 5:
						//保存修改信息
						updateInfo(request);
						str.append("<script>");
						str
								.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 6:
						//注销信息
						cancelInfo(request);
						str.append("<script>");
						str
								.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 7:
						//锁定信息
					    boolean islock = lockInfo(request);
						str.append("<script>");
						if (!islock) {
							str.append(" alert('锁定信息失败，该信息已被他人锁定。 ');");
						}
						str
								.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 8:
						//简单报送信息
						unlockInfo(request);
						joinGroupMember(request);
						str.append("<script>");
						str
								.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 9:
						//撤出群
						withdrawInfo(request);
						addInfoAdvice(request);
						joinGroupMember(request);
						str.append("<script>");
						str
								.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 10:
						//保存并接收当前信息
						updateInfo(request);
						updateInfoFlag(request,checked);
						addInfoAdvice(request);
						str.append("<script>");
						str
								.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;						
					case 11:
						//(群)登记或新建群
						int infogroupid = addInfoGroup(request);
						str.append("<script>");
						str
						.append(" parent.f.target='_self';parent.f.infogroupid.value='"+infogroupid+"';parent.f.action='InfoGroupAdd.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 12:
						//修改登记组的信息
						updateInfoGroup(request);
						str.append("<script>");
						str
								.append(" parent.parent.f.infogroupid.value='0';parent.parent.f.target='_self';parent.parent.f.action='InfoGroupList.jsp';parent.parent.f.submit();");
						str.append("</script>");
			            break;
					case 13:
						//删除登记组的信息
						delInfoGroup(request);
						str.append("<script>");
						str
						.append(" parent.parent.f.infogroupid.value='0';parent.parent.f.target='_self';parent.parent.f.action='InfoGroupList.jsp';parent.parent.f.submit();");
						str.append("</script>");
			            break;
					case 14:
						//刷新左右框架
						joinGroupMember(request);
						str.append("<script>");
						str
								.append(" if(parent.parent.document.all.infolist2!=null){parent.parent.document.all.infolist2.src=parent.parent.document.all.infolist2.src;}parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 15:
						//刷新左右框架
						insertInfoList(request);
						str.append("<script>");
						str
								.append(" parent.parent.document.all.infolist1.src=parent.parent.document.all.infolist1.src;parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str
								.append(" parent.parent.document.all.infolist2.src=parent.parent.document.all.infolist2.src;parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 16:
						//将信息移出群
						removeGroupMember(request);
						str.append("<script>");
						str.append(" parent.parent.f.infogroupid.value='0';parent.parent.f.target='_self';parent.parent.f.action='InfoGroupList.jsp';parent.parent.f.submit();");
						str.append(" ");
						str.append("</script>");
						break;
					case 17 ://建立拟办组
					    // addNibanGroup returns either a text starting with the error prefix or
					    // the new group id. createqk then chooses which workflow mapping page
					    // opens.
					    msg = addNibanGroup(request);
						str.append("<script>");
						if(msg.startsWith("错误"))
						   str.append(" alert(\""+msg+"\")");
						else{
							createqk = Parm.getValueInt(request,"createqk",0);
							if(createqk==0)
							    str.append(" window.location.replace('setWorkFlowMapping.jsp?sysname=xxbsworkflow&infogroupid="+msg+"')");
							else
							    str.append(" window.location.replace('setWorkFlowMapping.jsp?sysname=xxspworkflow&infogroupid="+msg+"')");
						}
						str.append("</script>");
						break;
					case 18://采纳信息
						// Streams the attachment of the group that holds the item.
						downloadGroupFj(request,response);
						break;
					case 19:
						//意见呈送拟办页面保存数据
						msg = addNibanToGroup(request);
						str.append("<script>");
						if(msg.startsWith("错误"))
						   str.append(" alert(\""+msg+"\")");
						else
						   str.append(" parent.f.action='List.jsp';parent.f.target='_self'; parent.f.submit();");
						str.append("</script>");
						break;
					case 20 : //群发信息
					    // Sends the form's advice text to the user in handerone.
					    sendAdvice(request); 
						str.append("<script>");
						str.append(" alert('信息发送成功!');");
						str.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
					    break;
					case 21 : //接收信息
					    // acceptInfo sets status 7 and makes the caller the handler.
					    acceptInfo(request); 
						str.append("<script>");
						str.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
					    break;
					case 22 : //退回信息
					    // backInfo sets status 2 and makes the caller the handler.
					    backInfo(request); 
						str.append("<script>");
						str.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
					    break;
				}
				break;
			case 2:
				switch (fid) {
						case 1:
							//导出附件;
							uploadFj(request,response);
							infoid = Parm.getValueInt(request, "infoid",0);
							str.append("<script>");
							str.append("parent.document.all.fjlist.innerHTML=\""+com.hr.infosubmit.InfoViewOP.getFjtabHTML(getfjList(infoid))+"\";");
							str.append("</script>");
							break;
						case 2:
							//上传附件;
							deleteFj(request);
							infoid = Parm.getValueInt(request, "infoid",0);
							str.append("<script>");
							str.append("parent.document.all.fjlist.innerHTML=\""+com.hr.infosubmit.InfoViewOP.getFjtabHTML(getfjList(infoid))+"\";");
							str.append("</script>");
							break;
						case 3:
							//导出信息;
							downloadFile(request,response);
							break;
						case 4:
							// For duty reports, case 4 saves through saveZbxx instead of sendInfo.
							saveZbxx(request);
							str.append("<script>");
							str.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 5:
							//保存修改信息
							updateInfo(request);
							str.append("<script>");
							str.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 6:
							//注销信息
							cancelInfo(request);
							str.append("<script>");
							str.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 7:
							//锁定信息
						    boolean islock = lockInfo(request);
							str.append("<script>");
							if (!islock) {
								str.append(" alert('锁定信息失败，该信息已被他人锁定。 ');");
							}
							str
									.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 8:
							//简单报送信息
							updateInfoFlag(request,102);
							str.append("<script>");
							str
									.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 9:
							//提交投送状态
							unlockInfo(request);
							joinGroupMember(request);
							str.append("<script>");
							str.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 11:
							//(群)登记或新建群
							int infogroupid = addInfoGroup(request);
							str.append("<script>");
							str.append(" parent.f.target='_self';parent.f.infogroupid.value='"+infogroupid+"';parent.f.action='InfoGroupAdd.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 12:
							//修改登记组的信息
							updateInfoGroup(request);
							str.append("<script>");
							str.append(" parent.parent.f.infogroupid.value='0';parent.parent.f.target='_self';parent.parent.f.action='InfoGroupList.jsp';parent.parent.f.submit();");
							str.append("</script>");
				            break;
						case 13:
							//删除登记组的信息
							delInfoGroup(request);
							str.append("<script>");
							str.append(" parent.parent.f.infogroupid.value='0';parent.parent.f.target='_self';parent.parent.f.action='InfoGroupList.jsp';parent.parent.f.submit();");
							str.append("</script>");
				            break;
						case 14:
							//刷新左右框架
							joinGroupMember(request);
							str.append("<script>");
							str
									.append(" if(parent.parent.document.all.infolist2!=null){parent.parent.document.all.infolist2.src=parent.parent.document.all.infolist2.src;}parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 15:
							//刷新左右框架
							insertInfoList(request);
							str.append("<script>");
							str
									.append(" parent.parent.document.all.infolist1.src=parent.parent.document.all.infolist1.src;parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str
									.append(" parent.parent.document.all.infolist2.src=parent.parent.document.all.infolist2.src;parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 16:
							//将信息移出群
							removeGroupMember(request);
							str.append("<script>");
							str.append(" parent.parent.f.infogroupid.value='0';parent.parent.f.target='_self';parent.parent.f.action='InfoGroupList.jsp';parent.parent.f.submit();");
							str.append(" ");
							str.append("</script>");
							break;
						case 17 ://建立拟办组
						    msg = addNibanGroup(request);
							str.append("<script>");
							if(msg.startsWith("错误"))
								str.append(" alert(\""+msg+"\")");
							else 
								str.append(" window.location.replace('setWorkFlowMapping.jsp?infogroupid="+msg+"')");
							str.append("</script>");
			                break;
						case 18://采纳信息
							downloadGroupFj(request,response);
				            break;
						case 19:
							//意见呈送拟办页面保存数据
							msg = addNibanToGroup(request);
							str.append("<script>");
							if(msg.startsWith("错误"))
							   str.append(" alert(\""+msg+"\")");
							else
							   str.append(" parent.f.action='List.jsp';parent.f.target='_self'; parent.f.submit();");
							str.append("</script>");
							break;
				}
				break;
			case 3:
				break;
		}
		return str.toString();
	}
	public int getqihaonum() {
		//取得当前用户的信息起草起号;
		String sql = "select max(qihaonum) from "+tableName+" where handerone='"+userId+"'";
		int qihaonum = IncString.formatNull(querySingleData(sql),0);
		qihaonum ++;
		return qihaonum;
	}
	private String addNibanGroup(HttpServletRequest request) {
		String[] infos = Parm.getValues(request,"nibaninfo");
		int createqk = Parm.getValueInt(request,"createqk",0);
		String kanwuname = Parm.getValueStr(request,"kanwuname","");
		// Entries in nibaninfo are id:year strings.
		return createnibangroup(infos,createqk,kanwuname);
	}

/**
 * 上报信息管理类操作类
 *
 */

    /**
     * 创建拟办公文
     *
     * @param infos      信息ID列表
     * @param createqk   是否创建期刊 。0不创建，否则 创建
     * @param kanwuname  期刊名称
     * @return 失败返回错误信息，成功返回组ID
     */
    public String createnibangroup(String[] infos, int createqk, String kanwuname) {
        // Three passes over the id:year entries: check them, build the title and source text, then
        // create the group and add the items. Checks that fail return before anything is written.
        String sql = "";
        String tempid = "";
        int len = infos.length;
        if (len == 0) {
            return "错误：请选择上报信息!";
        }
        for (int i = 0; i < len; i++) {
            String[] temp = Md5.split(infos[i], ":");
            // The year part may hold only letters, digits and underscore.
            if (!isTableSuffix(temp[1])) {
                return "错误：请选择上报信息!";
            }
            int infoid = IncString.formatInt(temp[0]); //信息ID
            // An item that is already in any group of this subsystem blocks the whole request.
            sql = "select infoid from " + tab.get("groupmember", "runinfo") + " where infoid='" + infoid + "'"
                    + " and sysid='" + sysId + "'";
            tempid = querySingleData(sql);
            if (tempid != null) {
                return "错误：您选择的信息已被其它人使用，请您刷新页面重新选择上报信息!";
            }
        }


        KanWuOP kop = new KanWuOP(pool, sysId, userId);
        int groupid = 0;
        String subjectstr = "";  //标题
        String fromdept = "";   //报送单位，以，隔开
        String infosource = ""; //信息来源：报送单位 报送人
        for (int i = 0; i < len; i++) {
            String[] temp = Md5.split(infos[i], ":");
            String infotname = "";
            if (sysId == 1) {   //信息报送
                infotname = "p_infosubmit_" + temp[1];
            } else if (sysId == 2) { //值班
                infotname = "p_infozbxx_" + temp[1];
            }
            int infoid = IncString.formatInt(temp[0]); //信息ID
            sql = "select fromdept,title,fromperson from " + tab.get(infotname, "runinfo") + " where "
                    + "infoid='" + infoid + "'";
            String[] tt = IncString.formatNull(queryLine(sql));
            // Titles are joined with a full-width semicolon and a line break. Each title is
            // prefixed by its source unit unless CreateKanWuNotAddFromDept is set.
            if (!subjectstr.equals("")) {
                subjectstr = subjectstr + "；\r\n";
            }
            //系统变量 创建文的时候不添加渠道
            if (UserVar.getbVal("CreateKanWuNotAddFromDept")) {
                subjectstr = subjectstr + tt[1];
            } else {
                subjectstr = subjectstr + tt[0] + "报送：" + tt[1];
            }


            // Units are joined with a full-width comma; infosource also adds the reporter after a
            // space.
            if (!fromdept.equals("")) {
                fromdept = fromdept + "，";
                infosource = infosource + "，";
            }
            fromdept = fromdept + tt[0];
            infosource = infosource + tt[0] + " " + tt[2];
        }
        //系统变量
        if (UserVar.getbVal("InfoSourceAddFromPerson")) {
            kop.allFromdept = infosource;
        } else {
            kop.allFromdept = fromdept;
        }
        subjectstr = IncString.str_Replace(subjectstr, "\"", "“");//将半角双引号换成全角
        //期刊ID
        if (sysId == 1) {
            //0：不创建期刊，其他值创建
            if (createqk == 0) {
                groupid = kop.addInfoGroup(subjectstr, "未知");
            } else {
                //指定一键生成期刊
                if (kanwuname.equals("")) {
                    return "错误：未指定期刊名称";
                }
                groupid = kop.addInfoGroup(subjectstr, kanwuname, KanWuOP.auditing);
            }
        } else {
            //创建期刊。期刊名称不能为空
            if (kanwuname.equals("")) {
                return "错误：未指定期刊名称";
            }
            groupid = kop.addInfoGroup(subjectstr, kanwuname, KanWuOP.auditing);
        }
        //将信息加入期刊
        for (int i = 0; i < len; i++) {
            String[] temp = Md5.split(infos[i], ":");
            String infotname = "";
            if (sysId == 1) {   //信息报送
                infotname = "p_infosubmit_" + temp[1];
            } else if (sysId == 2) { //值班
                infotname = "p_infozbxx_" + temp[1];
            }
            int infoid = IncString.formatInt(temp[0]); //信息ID
            // Items are added to the group by their year table name and id.
            kop.joinInfoGroup(infotname, groupid, infoid);
        }
        // Success returns the id as text. exec tells it apart from errors by the error prefix.
        return String.valueOf(groupid);
    }

    /**
     * 给期刊添加拟办公文 
     * p_fjInfo_[nd]
     * p_infosubmit_[nd]
     * infosubmitfj
     * @param request
     * @return 成功返回空串，失败返回错误信息
     * */
    private String addNibanToGroup(HttpServletRequest request) {
        String sql = "";
        String[] infos = Parm.getValues(request, "nibaninfo");
        int len = infos.length;
        if (len == 0) {
            return "错误：请选择上报信息!";
        }
        for (int i = 0; i < len; i++) {
            String[] temp = Md5.split(infos[i], ":");
            if (!isTableSuffix(temp[1])) {
                return "错误：请选择上报信息!";
            }
        }
        KanWuOP kop = new KanWuOP(pool, sysId, userId);
        //期刊ID
        int groupid = Parm.getValueInt(request, "selectid", -1);
        if (groupid <= 0) {
            return "错误：请选择要加入的期刊!";
        }
        // addtype 2 merges the items' body documents into the group's body. For sysId 1 the form
        // decides, with -1 when it sends none, and then no merge happens.
        int addtype = 2; //默认加入正文
        //sysId 为1 时由页面指定加入方式
        if (sysId == 1) {
            addtype = Parm.getValueInt(request, "addtype", -1);
        }
        String fjdir = "";
        String savepath = d.getGpkSavePath(this);

        //获取期刊GWID
        sql = "select gwlist,gwnd from " + tab.get("infosubmitGroup", "runinfo") + " where "
                + "id='" + groupid + "'";
        // The group must have a workflow entry whose doccontent file is the target document.
        String[] gwtemp = queryLine(sql);


        String[] cpath;
        if (gwtemp == null || gwtemp[0] == null) {
            return "错误：没有找到正确的对应公文信息，加入失败!";
        }
        //取期刊对应公文的正文文件
        String targetFile = AddRedHead.getGwControlValue(IncString.formatInt(gwtemp[0]),
                gwtemp[1], this, "doccontent");
        // An empty path or a missing file stops the request before any item is added.
        if (targetFile.length() == 0 || !new File(targetFile).exists()) {
            return "错误：没有找到正确对应的原有正文，加入失败!";
        }

        String zwpaths = "";
        String infotname = ""; //附件表
        String inftabname = ""; //基本信息表
        for (int i = 0; i < len; i++) {
            String[] temp = Md5.split(infos[i], ":");
            infotname = "";
            inftabname = "";
            if (sysId == 1) {   //信息报送
                infotname = "p_fjInfo_" + temp[1];
                inftabname = "p_infosubmit_" + temp[1];
                fjdir = "infosubmitfj";
            } else if (sysId == 2) { //值班
                infotname = "p_fjzbxx_" + temp[1];
                inftabname = "p_infozbxx_" + temp[1];
                fjdir = "zhibanxxfj";
            }
            int infoid = IncString.formatInt(temp[0]); //信息ID
            //加为正文时才取正文文件
            if (addtype == 2) {
                sql = "select savename from " + tab.get(infotname, "runinfo") + " where "
                        + "parentid='" + infoid + "' and flag=1";
                String savename = querySingleData(sql);
                //判断获取到了文件
                if (savename != null) {
                    // Body paths are joined with ? and split on it again before
                    // Word.InsertFileToWrod.
                    zwpaths = zwpaths + "?" + d.addPath(d.addPath(savepath, fjdir), savename);
                }
            }

            // Each item joins the group whether or not a body file was found for it.
            kop.joinInfoGroup(inftabname, groupid, infoid);
        }
        //多份正文一起插入期刊正文
        if (!zwpaths.equals("")) {
            cpath = Md5.split(zwpaths, "?");
            // All collected bodies are inserted into the target document in one call.
            Word.InsertFileToWrod(cpath, targetFile, true);
        }
        return "";
    }

    /**
     * 判断表名后缀只由字母、数字及下划线组成
     */
    private static boolean isTableSuffix(String s) {
        // Letters, digits and underscore only; null and the empty string fail.
        return s != null && s.matches("[A-Za-z0-9_]+");
    }

    /**
     * 判断排序串只由字段名及可选的 asc/desc 组成,以逗号分隔
     */
    private static boolean isOrderBy(String s) {
        // Accepts, for example, fromdept, addDate desc. Parentheses, quotes, functions and any
        // other words are rejected.
        return s != null && s.trim().matches("(?i)[A-Za-z0-9_.]+(\\s+(asc|desc))?(\\s*,\\s*[A-Za-z0-9_.]+(\\s+(asc|desc))?)*");
    }

    /**
     * 值班信息保存
     *
     * @return 空串
     */
    private String saveZbxx(HttpServletRequest request) {
        String returnstr = "";
        createInfoTabs();

        TableIndex ti = new TableIndex(pool);
        // Duty reports have their own counter. When it returns 1 or less, sysInfo sets it to 2 and
        // id 1 is used.
        int infoid = ti.getMaxID("p_infozbxx"); //索引表
        //索引尚未初始化时
        if (infoid <= 1) {
            ti.sysInfo("p_infozbxx", "2");
            infoid = 1;
        }
        // workflowid stores the user's department.
        int deptid = SqlSet.DeptOfMan(userId, this);
        //插入主表
        String sql = "insert into " + tableName + "(infoid,addDate,flag,handerone,workflowid,"
                + fieldList + ") values('" + infoid + "','" + Md5.date("yyyy-MM-dd HH:mm") + "'," +
                "'" + zbbaosong + "','" + userId + "','" + deptid + "'";

        String temp = "";
        //将值赋值
        String[] fields = Md5.split(fieldList, ",");
        for (int i = 0; i < fields.length; i++) {
            temp = fields[i];
            fields[i] = Parm.getValueStr(request, temp, "").trim();
            // An empty hour or minute becomes -1, since those columns are NOT NULL ints.
            if ((temp.equals("beginhour") || temp.equals("beginminute")) && fields[i].equals("")) {
                fields[i] = "-1";
            }
            sql = sql + ",?";
        }
        sql = sql + ")";
        ExecSql(sql, fields);

        //通知有登记处理权限的人员
        PermitSelect ps = new PermitSelect(pool);
        // Every holder of the duty registration handle permission gets an alert. A failed alert is
        // logged and the loop goes on.
        String[][] value = ps.getPermitServiceOwner("值班信息管理系统", "登记", "处理");
        CustomAction ca = new CustomAction(pool);
        for (int i = 0; i < value.length; i++) {
            ca.msg_title = "值班信息接收";
            ca.msg_content = "有值班上报信息待接收!!";
            try {
                ca.AllOnTimeMessAlert(IncString.formatInt(value[i][0]));
            } catch (Exception ex) {
                Log.error(ex);
            }
        }

        //更新附件的
        ExecSql("update " + fjTableName + " set parentid='" + infoid
                + "' where parentid='0' and sysid='" + sysId
                + "' and userid='" + userId + "'"
                + " and fjby1='" + request.getSession().getId() + "'");
        return returnstr;
    }

    /**
     * 更新信息本身
     *
     * @param request
     */
    private void updateInfoOld(HttpServletRequest request) {
        // Same update as updateInfo, except that values are not trimmed and empty hours are not
        // set to -1.
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }
        String sql = "update " + tableName + " set addDate='" + Md5.date("yyyy-MM-dd HH:mm") + "'";
        String[] fields = Md5.split(fieldList, ",");
        for (int i = 0; i < fields.length; i++) {
            sql = sql + "," + fields[i] + "=?";
            fields[i] = Parm.getValueStr(request, fields[i], "");
        }

        sql = sql + " where infoid='" + infoid + "'";
        ExecSql(sql, fields);
    }

    /**
     * 删除当前用户在期刊下的附件
     *
     * @param request
     */
    private void deleteGroupFj(HttpServletRequest request) {
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            // Removes only the current user's attachment rows of the group; files on disk are not
            // touched.
            String sql = "delete from " + tab.get("infosubmitgroupfj", "runinfo")
                    + " where  parentid='" + infogroupid + "' and userid='" + userId + "'";
            ExecSql(sql);
        }
    }


    /**
     * 插入上报信息依附列表
     *
     * @param request
     */
    private void insertInfoList(HttpServletRequest request) {
        String scopestr = Parm.getValueStr(request, "scope", "");
        String infogroupid = Parm.getValueStr(request, "infogroupid", "");
        String cnname = Parm.getValueStr(request, "addname", "");
        MsgMapping mop = new MsgMapping(pool);
        // Passes scope, group id, user, name and the web root path to MsgMapping.insertToInfoList.
        mop.insertToInfoList(sysId, scopestr, infogroupid, userId,
                cnname, request.getSession().getServletContext().getRealPath(""));

    }

    /**
     * 新增一个期刊
     *
     * @return 返回期刊ID
     */
    public int addInfoGroup(HttpServletRequest request) {
        // New groups start in status baosong, zbbaosong or dcbaosong, depending on the subsystem,
        // with infotabnde set to a single comma.
        int infogroupid = new TableIndex(pool).getOkMaxID("infosubmitGroup", "runinfo", "id");

        //信息报送 期刊状态为1 
        //值班 为100
        int flag = baosong;  //设为1生效状态
        if (sysId == 2) {
            flag = zbbaosong;
        }
        if (sysId == 3) {
            flag = dcbaosong;
        }

        String sql = "insert into " + tab.get("infosubmitGroup", "runinfo") +
                "(id,sysid,subject,publicationinfo,flag,userid,addDate,infotabnde)" +
                "values('" + infogroupid + "','" + sysId + "'," +
                "?,?,'" + flag + "','" + userId + "','" + Md5.date("yyyy-MM-dd HH:mm") + "'"
                + ",',')";
        String[] v = {Parm.getValueStr(request, "subject", ""),
                Parm.getValueStr(request, "publicationinfo", "")};
        ExecSql(sql, v);

        return infogroupid;
    }

    /**
     * 加入组成员
     *
     * @param request
     */
    private void joinGroupMember(HttpServletRequest request) {
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            // infoTab is the current year's unprefixed table name. Storing it lets
            // removeGroupMember and getInfoListArray find the item's year later.
            String sql = "insert into " + tab.get("groupmember", "runinfo") + "(groupid,infoid,infotab,sysid)"
                    + "values('" + infogroupid + "','" + infoid + "','" + infoTab + "','" + sysId + "')";
            ExecSql(sql);
        }
    }

    /**
     * 踢出组中信息
     *
     * @param request
     */
    private void removeGroupMember(HttpServletRequest request) {
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }

        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            String sql = "select infotab from " + tab.get("groupmember", "runinfo")
                    + " where groupid='" + infogroupid + "' and infoid='" + infoid
                    + "' and sysid='" + sysId + "'";
            // The stored infotab names the year table. The item's own row is reset to flag 2 and
            // groupid 0 before the membership row is deleted, and then the group's grades are
            // counted again.
            String infotab = querySingleData(sql);
            if (infotab != null) {
                String log = "update " + tab.get(infotab, "runinfo") + " set flag=" + 2 + ",groupid=0"
                        + " where infoid=" + infoid;
                ExecSql(log);
                sql = "delete from " + tab.get("groupmember", "runinfo")
                        + " where groupid='" + infogroupid + "' and infoid='" + infoid
                        + "' and sysid='" + sysId + "'";
                ExecSql(sql);
                //重新统计期刊评分
                ZWXXGrade zg = new ZWXXGrade(pool);
                zg.parseGrade(infogroupid);
            }
        }
    }

    public void updateInfoGroup(HttpServletRequest request) {
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            // Only the subject and publication info can be changed here.
            String sql = "update " + tab.get("infosubmitGroup", "runinfo") + " set subject=?,publicationinfo=?"
                    + " where  id='" + infogroupid + "'";
            String[] v = {Parm.getValueStr(request, "subject", ""),
                    Parm.getValueStr(request, "publicationinfo", "")};
            ExecSql(sql, v);
        }
    }

    public void delInfoGroup(HttpServletRequest request) {
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            String tabname = tab.get("infosubmitGroup", "runinfo");
            //解分期刊成员的信息
            String sql = "select infotabnde from " + tabname + " where id='" + infogroupid + "'";
            String infotabnde = querySingleData(sql);
            if (infotabnde != null) {
                String[] nd = Md5.split(infotabnde, ",");
                String temptab = "";
                for (int i = 0; i < nd.length; i++) {
                    if (sysId == 2) {
                        temptab = tab.get("p_infozbxx_" + nd[i], "runInfo");
                    } else {
                        temptab = tab.get("p_infosubmit_" + nd[i], "runInfo");
                    }

                    sql = "update " + temptab + " set groupid='0' where groupid='" + infogroupid + "'";
                    ExecSql(sql);
                }
            }
            sql = "delete from " + tabname
                    + " where id='" + infogroupid + "'";
            ExecSql(sql);
        }
    }

    /**
     * 获得信息组
     *
     * @param currpage
     * @param rowcount
     * @param request
     * @return
     */
    public String[][] getInfoGroupArry(int currpage, int rowcount, HttpServletRequest request) {
        // Only the user's own groups of this subsystem are listed.
        String whereSql = " where sysid='" + sysId + "' and userid='" + userId + "'";
        String sortname = Parm.getValueStr(request, "sortname", "addDate desc");
        //排序只接受字段名及可选的 asc/desc
        if (sortname == null || !sortname.trim().matches("(?i)[A-Za-z0-9_.]+(\\s+(asc|desc))?")) {
            sortname = "addDate desc";
        }
        String orderby = "order by " + sortname;
        String fieldNames = new LineDataOP(sysId, userId, pool, 9999).getFields();
        // -2 means no status filter.
        int msgstate = Parm.getValueInt(request, "msgstate", -2);
        if (msgstate != -2) {
            whereSql = whereSql + " and flag=" + msgstate;
        }
        return queryRowAndCol(rowcount, currpage, fieldNames, "id", tab.get("infosubmitGroup", "runinfo"),
                whereSql, orderby);
    }

/** 材料报送管理系统数据处理类 */

    /**
     *
     * @param startdate String
     * @param enddate String
     * @param request HttpServletRequest
     * @return String[][]
     */
    public String[][] getFormDeptInfo(String startdate, String enddate,
                                      HttpServletRequest request) {
        String tabs = "";
        String nds = "";
        String[] tabarry;
        String whereSql = ""; //条件
        String tempstr = "p_infosubmit_";
        if (sysId == 2) {
            tempstr = "p_infozbxx_";
        }
        // Without both dates every matching table is read. With dates, only the years between the
        // two that have a table are read, newest first.
        if (startdate.equals("") && enddate.equals("")) {
            tabarry = getTabArry(tempstr, "runinfo");
            for (int i = 0; i < tabarry.length; i++) {
                String tname = tabarry[i];
                tabs += tabs.equals("") ? "" : ",";
                tabs += tab.get(tname, "runinfo") + " info ";
                nds += nds.equals("") ? "" : ",";
                nds += tname.substring(11);
            }
            whereSql += "where 2>1";
        } else {
            // Years come from the first four characters of each date, and a reversed range is
            // swapped, so an end year before the start year gives the same tables.
            int bnd = IncString.formatInt(startdate.substring(0, 4));
            int end = IncString.formatInt(enddate.substring(0, 4));
            if (end < bnd) {
                int temp = end;
                end = bnd;
                bnd = temp;
            }
            for (int i = end; i >= bnd; i--) {
                if (ifExistsTab(tempstr + i, "runinfo")) {
                    tabs += tabs.equals("") ? "" : ",";
                    tabs += tab.get(tempstr + i, "runinfo") + " info ";
                    nds += nds.equals("") ? "" : ",";
                    nds += i;
                }
            }
            whereSql += "where addDate>='" + startdate + " 00:00' and addDate<='" +
                    enddate + " 23:59'"; //时间段
        }
        // -2 means no status filter; any other value must match flag.
        int msgstate = Parm.getValueInt(request, "msgstate", -2);
        //信息状态
        if (msgstate != -2) {
            whereSql += " and flag='" + msgstate + "'"; //信息状态
        }
        String rowDeptInfo[][] = new String[0][0];

        // With no table for the range, an empty array is returned before any query runs.
        if (tabs.equals("")) {
            return rowDeptInfo;
        }
        tabarry = Md5.split(tabs, ",");
        String sql = "";
        String sqlnot = "";
        int tablen = tabarry.length;
        for (int i = 0; i < tablen; i++) {
            String[] configinfo = this.getConfigValue(1);
            if (configinfo != null && !InfoOP.isEmpty(configinfo[1])) {
                whereSql += " and WORKFLOWID in(" + configinfo[1] + ")";
            }
            // sqlnot grows by a not in clause for each earlier table's units. Each unit is
            // therefore fetched from the newest year it appears in, and no unit is returned twice.
            sql = "select distinct workflowid as deptid from " + tabarry[i] + " " +
                  whereSql + sqlnot;
            sqlnot += " and  workflowid not in(" + sql + ") " +
                    (i == tablen - 1 ? " order by workflowid" : "");
            // Only the units' name, id, hierarchy code and tabindex are read; the columns are used
            // in that order by the comparator below.
            sql = "select name,id,hierarchy,tabindex from " +
                  tab.get("deptinfo", "RunAdmin") + " where id in(" +
                   sql + ")";

            rowDeptInfo = IncString.copyArray(rowDeptInfo, this.queryRowAndCol(sql));
        }
        Arrays.sort(rowDeptInfo,
                    new Comparator() {
                        // hierHash lives for this one sort and records each hierarchy code's
                        // tabindex as pairs are compared.
                        private MyHash hierHash = new MyHash();

                        public int compare(Object o1, Object o2) {
                            int n = 0;
                            // 按机构层次码由父到子排序
                            String[] dept1 = (String[]) o1, dept2 = (String[]) o2;
                            String d_hier1 = IncString.formatNull(dept1[2]);
                            int tabindex1 = IncString.formatNull(dept1[3], 0);
                            String d_hier2 = IncString.formatNull(dept2[2]);
                            int tabindex2 = IncString.formatNull(dept2[3], 0);

                            // 记下机构层次码对应的排序序号，供后续比较查找上级
                            hierHash.set(d_hier1, String.valueOf(tabindex1));
                            hierHash.set(d_hier2, String.valueOf(tabindex2));

                            int len1 = d_hier1.length(), len2 = d_hier2.length();
                            // With different code lengths, the deeper unit takes the tabindex of
                            // its ancestor at the other's depth. For example, 0001 with tabindex 3
                            // against 00010002 with tabindex 1 gives 3-3=0 once 0001 has been
                            // seen; if the ancestor was not seen yet, either value is 0, and the
                            // pair compares as equal.
                            if (len1 != len2) { // 层次码长度不同，取较长者在较短层级上的上级序数
                                if (len1 < len2) {
                                    tabindex2 = hierHash.get(d_hier2.substring(0, len1),
                                            0);
                                } else {
                                    tabindex1 = hierHash.get(d_hier1.substring(0, len2),
                                            0);

                                }
                                if (tabindex2 == 0 || tabindex1 == 0) {
                                    tabindex1 = tabindex2;
                                }
                            }
                            n = tabindex1 - tabindex2;
                            return n;

                        }

                    });

        return rowDeptInfo;
    }

    public String[][] zbxxListarry(int currpage, int rowcount, String startdate,
                                   String enddate, HttpServletRequest request) {
        String tabs = "";
        String nds = "";
        String[] tabarry;
        String whereSql = ""; //条件
        // A searchsql containing fromdept='MyDocuments' switches to the user's saved-document
        // list, which replaces every other filter below.
        String searchsql = Parm.getValueStr(request, "searchsql", "").trim();
        boolean isMyDocument = false;
        if (searchsql.indexOf("fromdept='MyDocuments'") != -1) {
            isMyDocument = true;
        }
        if (startdate.equals("") && enddate.equals("")) {
            tabarry = getTabArry("p_infozbxx_", "runinfo");
            for (int i = 0; i < tabarry.length; i++) {
                String tname = tabarry[i];
                tabs += tabs.equals("") ? "" : ",";
                tabs += tab.get(tname, "runinfo") + " info ";
                nds += nds.equals("") ? "" : ",";
                nds += tname.substring(11);
            }
            whereSql += "where 2>1";
        } else {
            int bnd = IncString.formatInt(startdate.substring(0, 4));
            int end = IncString.formatInt(enddate.substring(0, 4));
            if (end < bnd) {
                int temp = end;
                end = bnd;
                bnd = temp;
            }
            for (int i = end; i >= bnd; i--) {
                if (ifExistsTab("p_infozbxx_" + i, "runinfo")) {
                    tabs += tabs.equals("") ? "" : ",";
                    tabs += tab.get("p_infozbxx_" + i, "runinfo") + " info ";
                    nds += nds.equals("") ? "" : ",";
                    nds += i;
                }
            }
            whereSql += "where addDate>='" + startdate + " 00:00' and addDate<='" +
                    enddate + " 23:59'"; //时间段
        }
        String searchTitle = Parm.sVar(request, "searchTitle");
        if (!searchTitle.equals("")) {
            // The title filter is a substring match with single quotes doubled.
            whereSql += " and title like '%" + IncString.str_Replace(searchTitle, "'", "''") + "%'";
        }
        int roleflag = 1;
        int msgstate = Parm.getValueInt(request, "msgstate", -2);
        //消息状态
        if (msgstate != -2) {
            whereSql += " and flag='" + msgstate + "'"; //信息状态
        }

        // searchsql is inserted into the where clause as given, inside parentheses.
        if (!searchsql.equals("")) {
            whereSql += " and (" + searchsql + ")";
        }

        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            int onfiltergroup = Parm.getValueInt(request, "onfiltergroup", 0);
            //是否选择了该组
            if (onfiltergroup == 1) {
                // onfiltergroup 1 shows only the group's items; otherwise items in any group are
                // hidden.
                whereSql += " and (groupid='" + infogroupid + "')";
            } else { //不包含组成员
                whereSql += " and (groupid='0' or groupid is null or groupid='')";
            }
        }

        // Users without the registration permission see only items they handled themselves.
        if (!isHavePermit(2)) {
            whereSql += " and handerone=" + userId; //只取本人经办的信息
        }
        String par = Parm.getValueStr(request, "sortname",
                                      "fromdept,addDate desc");
        if (!isOrderBy(par)) {
            par = "fromdept,addDate desc";
        }
        // fromdept is always the first sort key, so rows stay grouped by source unit.
        if (par.toLowerCase().indexOf("fromdept") == -1) {
            par = "fromdept," + par;
        }
        String orderby = " order by " + par;

        // The trailing constant column carries roleflag, which is 1 in this list.
        String fieldNames = new LineDataOP(sysId, userId, pool, msgstate).
                getFields() + ",'" + roleflag + "'";
        if (isMyDocument) {
            whereSql = "where   infoid in (select infoID from " +
                    tab.get("MyDocument", "runInfo") + " where sysid=" +
                    MyDocument.infozggl + " and userid=" + userId + ")";

        }
        return queryRowAndCol(rowcount, currpage,
                              fieldNames, "infoid", Md5.split(tabs, ","),
                              whereSql, orderby, Md5.split(nds, ","));

    }

    /**
     * 判断字符串是否为空
     * @param str String
     * @return boolean
     */
    public static boolean isEmpty(String str) {
        if (str == null || str.trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public String[] getConfigValue(int configtype) {
        // Each user keeps one row per subsystem and config type. Type 1 holds an id list used in
        // the WORKFLOWID in filters.
        String sql = "select id,configvalue from InfoSubmitConfig where sysid=" +
                     sysId + " and configtype=" + configtype +
                     " and writeuser=" + userId;
        String[][] vals = queryRowAndCol(sql);
        if (vals != null && vals.length > 0) {
            return vals[0];
        }
        return null;
    }

    public String[][] infoListarry(int currpage, int rowcount,
                                   String startdate, String enddate,
                                   HttpServletRequest request) {
        String tabs = "";
        String nds = "";
        String[] tabarry;
        String whereSql = ""; //条件

        int msgstate = Parm.getValueInt(request, "msgstate", -2);
        int myaction = Parm.getValueInt(request, "myaction", -2);
        // For status 2, checked, the date range and the default sort use subby3, the receive time,
        // instead of addDate.
        String sortDateField = (msgstate == 2) ? "subby3" : "addDate";

        String searchsql = Parm.getValueStr(request, "searchsql", "").trim();
        boolean isMyDocument = false;
        if (searchsql.indexOf("fromdept='MyDocuments'") != -1) {
            isMyDocument = true;
        }

        if (startdate.equals("") && enddate.equals("")) {
            tabarry = getTabArry("p_infosubmit_", "runinfo");
            for (int i = 0; i < tabarry.length; i++) {
                String tname = tabarry[i];
                tabs += (i == 0 ? "" : ",");
                tabs += tab.get(tname, "runinfo") + " info";
                nds += (i == 0 ? "" : ",");
                // 13 is the length of p_infosubmit_, so nds gets each table's year.
                nds += tname.substring(13);
            }
            whereSql = "where 2>1";
        } else {
            int bnd = IncString.formatInt(startdate.substring(0, 4));
            int end = IncString.formatInt(enddate.substring(0, 4));
            if (end < bnd) {
                int temp = end;
                end = bnd;
                bnd = temp;
            }
            for (int i = end; i >= bnd; i--) {
                if (ifExistsTab("p_infosubmit_" + i, "runinfo")) {
                    tabs += tabs.equals("") ? "" : ",";
                    tabs += tab.get("p_infosubmit_" + i, "runinfo") + " info";
                    nds += nds.equals("") ? "" : ",";
                    nds += i;
                }
            }
            whereSql += "where " + sortDateField + ">='" + startdate +
                    " 00:00' and " + sortDateField + "<='" +
                    enddate + " 23:59'"; //时间段
        }

        String searchTitle = Parm.sVar(request, "searchTitle");
        if (!searchTitle.equals("")) {
            whereSql += " and title like '%" + IncString.str_Replace(searchTitle, "'", "''") + "%'";
        }

        // No year table means an empty result, without any query.
        if (tabs.equals("")) {
            return new String[0][0]; // 以免一个表名都没有
        }
        int roleflag = 1;
        // Three roles. Registrars (permit 2) see every item not in status 0 unless myaction is 1,
        // with roleflag 2. Permit 3 holders see items with quxiang 1 older than a configured
        // delay, with roleflag 3. Everyone else sees only their own items, with roleflag 1.
        if (isHavePermit(2)) {
            String[] configinfo = this.getConfigValue(1);
            if (configinfo != null && !InfoOP.isEmpty(configinfo[1])) {
                whereSql += " and WORKFLOWID in(" + configinfo[1] + ")";
            }
            if (myaction != 1) {
                whereSql += " and flag<>'" + 0 + "'"; //信息状态
                roleflag = 2;
                if (msgstate != -2) {
                    whereSql += " and (flag='" + msgstate + "')";
                }
            }
        } else if (isHavePermit(3)) {
            if (msgstate != -2) {
                whereSql += " and (flag='" + msgstate + "')";
            }
            whereSql += " and quxiang=1";
            // Setting msgstate to 110 only changes the LineDataOP field list; the status filter
            // above already used the original value.
            msgstate = 110;
            roleflag = 3;
            try {
                // Items newer than the current time minus the delay are hidden. A delay of 0 adds
                // no filter, and errors are ignored.
                int bgtMinues = getswbgtMinue();
                if (bgtMinues > 0) {
                    Date date = Md5.getDate(Md5.getCurDate(), bgtMinues,
                                            "minue", "before");
                    String datestr = Md5.formatDate(date, "yyyy-MM-dd HH:mm");
                    whereSql += " and addDate<'" + datestr + "'";
                }
            } catch (Exception e) {
            }
        } else {
            whereSql += " and (handerone='" + userId + "')";
            if (msgstate != -2) {
                whereSql += " and (flag='" + msgstate + "')";
            }
        }
        String infostatus = Parm.sVar(request, "infostatus");
        // Back limits the list to returned items. DP limits it to items with unread advice
        // addressed to this user.
        if (infostatus.equalsIgnoreCase("Back")) {
            whereSql += " and flag=0 ";
        }
        if (infostatus.equalsIgnoreCase("DP")) {
            whereSql += " and " +
                    " infoid in(select infoid from " +
                    tab.get("infosubmitAdvice", "runInfo") + " where sysid=" +
                    sysId +
                    " and adviceflag=1" +
                    " and receiver=" + userId + ") ";
        }
        if (!searchsql.equals("")) {
            whereSql += " and (" + searchsql + ")";
        }

        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            int onfiltergroup = Parm.getValueInt(request, "onfiltergroup", 0);
            //是否选择了该组
            if (onfiltergroup == 1) {
                whereSql += " and infoid in(select infoid from " +
                        tab.get("groupmember", "runinfo") +
                        " where groupid='" + infogroupid + "')";
            } else { //不包含组成员
                whereSql += " and infoid not in(select infoid from " +
                        tab.get("groupmember", "runinfo") +
                        " where groupid='" + infogroupid + "')";
            }
        }

        String par = Parm.getValueStr(request, "sortname",
                                      "fromdept," + sortDateField + " desc");
        if (!isOrderBy(par)) {
            par = "fromdept," + sortDateField + " desc";
        }
        if (par.toLowerCase().indexOf("fromdept") == -1) {
            par = "fromdept," + par;
        }
        String orderby = " order by " + par;
        String fieldNames = new LineDataOP(sysId, userId, pool, msgstate).
                getFields() + ",'" + roleflag + "'";

        // The saved-document view keeps only checked items from the user's MyDocument list.
        if (isMyDocument) {
            whereSql = "where  (flag='2') and infoid in (select infoID from "
                    +
                    tab.get("MyDocument", "runInfo") + " where sysid=" +
                    MyDocument.infosubmit + " and userid=" +
                    userId + ")";
        }
        return queryRowAndCol(rowcount, currpage, fieldNames, "infoid",
                              Md5.split(tabs, ","), whereSql,
                              orderby, Md5.split(nds, ","));
    }

    public int getswbgtMinue() {
        int hour = 0;
        // Reads the hour and minute values stored under swbgthour. For example, 1 and 30 give a
        // delay of 90 minutes.
        hour = IncString.formatNull(new MsgMapping(pool).getMapping("swbgthour",
                "hour"), 0);
        int minue = IncString.formatNull(new MsgMapping(pool).getMapping("swbgthour",
                "minue"), 0);
        return hour * 60 + minue;
    }


    public MyHash getzbxxInfo(int infoid) {
        // groupcount comes from a subquery. The second field string names the result columns in
        // select order, so LineDataOP can key the values.
        String fields = fieldList +
                ",flag,(select count(groupid) from " +
                tab.get("groupmember", "runinfo") +
                " where infoid=info.infoid and sysid='" + sysId + "') as groupcount,handerone,handertwo,zbby1,zbby2";

        String sql = "select " + fields + " from " + tableName +
                " info where infoid='" + infoid + "'";
        String v[] = queryLine(sql);
        fields = fieldList +
                ",flag,groupcount,handerone,handertwo,zbby1,zbby2";
        return LineDataOP.getLineHashVal(fields, v);
    }

    /**
     * 得到材料报送信息
     * @param infoid int
     * @return MyHash
     */
    public MyHash getInfo(int infoid) {
        String fields = fieldList +
                ",flag,(select count(groupid) from " +
                tab.get("groupmember", "runinfo") +
                " where infoid=info.infoid and sysid='" + sysId + "') as groupcount,handerone,handertwo,subby1,subby2";
        String sql = "select " + fields + " from " + tableName +
                " info where infoid='" + infoid + "'";
        // Same as getzbxxInfo but with the subby columns, and the row goes through formatNull
        // first.
        String v[] = IncString.formatNull(queryLine(sql));
        fields = fieldList +
                ",flag,groupcount,handerone,handertwo,subby1,subby2";
        return LineDataOP.getLineHashVal(fields, v);
    }

    /**
     * 得到一个材料报送组信息
     * @return MyHash
     */
    public MyHash getInfoGroup(int infogroupid) {
        // Column names double as hash keys through LineDataOP.
        String fields =
                "id,subject,publicationinfo,flag,userid,addDate,toAuditDate,infotabnde,publicationNum,infolistid,workflowid,gwlist,gwnd";

        String sql = "select " + fields + " from " +
                tab.get("infosubmitGroup", "runinfo") +
                " where id='" + infogroupid + "'";
        String v[] = queryLine(sql);
        return LineDataOP.getLineHashVal(fields, v);
    }

    /**
     * 得到附件信息
     * @param infoid int
     * @return String[][]
     */
    public String[][] getfjList(int infoid) {
        // Ensures the attachment table exists before reading. infoid 0 lists pending uploads,
        // narrowed to the current user's own.
        createFileTabs();
        String sql = "select savename,filename,filesize,flag from " + fjTableName +
                " where parentid='" + infoid + "'" + " and sysid='" + sysId +
                "'";
        if (infoid == 0) {
            sql += " and userid='" + userId + "'";
        }
        return queryRowAndCol(sql);
    }

    /**
     * 取组的附件列表
     * @param infogroupid int
     * @return String[][]
     */
    public String[][] getgroupfjlist(int infogroupid) {
        String sql =
                "select savename,filename,filesize,flag from " +
                tab.get("infosubmitgroupfj", "runinfo") +
                " where parentid='" + infogroupid + "'" + " and sysid='" +
                sysId + "'";
        return queryRowAndCol(sql);
    }


    /**
     * 取组的 .doc 文档
     *
     * @param infogroupid int
     * @return File
     */
    public File getGroupDocContent(int infogroupid) {
        // Picks a group attachment with flag 2 whose stored name ends in .doc. The file is looked
        // up in the subsystem's folder, and null is returned when no row matches.
        String sql = "select savename from " +
                tab.get("infosubmitgroupfj", "runinfo") +
                " where parentid=" +
                infogroupid +
                " and flag=2" +
                " and savename like '%.doc'" +
                " and sysid=" + sysId;
        String savename = querySingleData(sql);
        if (savename != null) {
            return
                    new File(d.getGpkSavePath(this),
                             getFjSaveDir() + "/" + savename);
        } else {
            return null;
        }

    }


    public String[][] getinfoAdvice(int infoid) {
        // Newest advice first; the columns include the reply text and date.
        String sql = "select content,username,addDate,userid,nd,adviceflag,receiver,sendid,replycontent,replydate from " +
                     tab.get("infosubmitadvice", "runinfo") +
                " where infoid='" + infoid + "'" + " and sysid='" +
                sysId + "' order by addDate desc";
        return queryRowAndCol(sql);

    }

    private void withdrawInfo(HttpServletRequest request) {
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }
        String sql =
                "select infoid from " + tab.get("groupmember", "runinfo") +
                " where sysid=1" +
                " and infoid=" + infoid;

        // Only the user who holds the item can return it to status 0; for anyone else no row
        // changes.
        sql = "update " + tableName +
              " set handertwo='0',flag='" + 0 +
              "' where infoid='" + infoid + "' and (handertwo='" +
              userId + "')";
        ExecSql(sql);
    }

    private void acceptInfo(HttpServletRequest request) {
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }
        // 7 is zhisong.
        int flag = 7;

        String sql = "update " + tableName +
                     " set handertwo='" + userId +
                     "',flag='" + flag +
                     "' where infoid='" + infoid + "'";
        ExecSql(sql);

    }

    private void backInfo(HttpServletRequest request) {
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }
        // 2 is checked; the caller becomes the handler.
        int flag = 2;

        String sql = "update " + tableName +
                     " set handertwo='" + userId +
                     "',flag='" + flag +
                     "' where infoid='" + infoid + "'";
        ExecSql(sql);

    }



	private void unlockInfo(HttpServletRequest request)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		if (infoid == 0)
			return;
		int flag = baosong;
		if (sysId == 2)
			flag = zbbaosong;
		// Clears the holder and resets status to submitted (baosong, or zbbaosong for sysId 2),
		// but only if the caller holds the item.
		String sql = "update " + tableName + " set handertwo='0',flag='" + flag + "' where infoid='" + infoid + "' and (handertwo='" + userId + "')";
		ExecSql(sql);

	}

	private boolean lockInfo(HttpServletRequest request)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		if (infoid == 0)
			return false;
		int flag = checked;
		String jsdate = "subby3";
		if (sysId == 2)
		{
			flag = zbxuanyong;
			jsdate = "zbby3";
		}
		// The handertwo null or 0 condition turns this into a check-and-set. When two users lock
		// at once, only the first update changes a row, and the second gets a count of 0 and
		// false.
		String sql = "update " + tableName + " set handertwo='" + userId + "',flag='" + flag + "'," + jsdate + "='" + Md5.date("yyyy-MM-dd HH:mm") + "' where infoid='" + infoid + "' and (handertwo is null or handertwo=0)";
		//已被他人锁定时没有行被更新
		try {
			return myExec(sql) > 0;
		} catch (Exception ex) {
			Log.error(ex);
			return false;
		}

	}

	private void cancelInfo(HttpServletRequest request)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		if (infoid == 0)
			return;

	}

	public void deleteInfosubmit(int infoid)
	{
		// Deletes the item and its attachment rows from the current year's tables. Stored files
		// and group memberships are not removed here.
		String sql = "delete from " + tableName + " where infoid='" + infoid + "'";
		ExecSql(sql);
		sql = "delete from " + fjTableName + " where parentid='" + infoid + "'" + " and sysid='" + sysId + "'";
		ExecSql(sql);
	}

	private void updateInfo(HttpServletRequest request)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		if (infoid == 0)
			return;
		// addDate is set to the current time on every edit.
		String sql = "update " + tableName + " set addDate='" + Md5.date("yyyy-MM-dd HH:mm") + "'";
		String fields[] = Md5.split(fieldList, ",");
		for (int i = 0; i < fields.length; i++)
		{
			sql = sql + "," + fields[i] + "=?";
			String temp = fields[i];
			// Values are trimmed; an empty hour or minute becomes -1, as in saveZbxx.
			fields[i] = Parm.getValueStr(request, temp, "").trim();
			if (temp.equals("beginhour") || temp.equals("beginminute"))
			{
				if (fields[i].equals(""))
					fields[i] = "-1";
			}
		}
		sql = sql + " where infoid='" + infoid + "'";
		ExecSql(sql, fields);
	}

	public void setreadflag(HttpServletRequest request)
	{
		int sendid = Parm.getValueInt(request, "sendid", 0);
		// adviceflag 2 marks advice as read. Unread advice has flag 1, which newInfoAdvice counts.
		String sql = "update " + tab.get("infosubmitadvice", "runinfo") + " set adviceflag='2'" + " where sendid=" + sendid;
		ExecSql(sql);
	}

	public void replyInfoAdvice(HttpServletRequest request)
	{
		int sendid = Parm.getValueInt(request, "sendid", 0);
		int senduserid = Parm.getValueInt(request, "senduserid", 0);
		if (sendid == 0)
			return;
		String descript = Parm.getValueStr(request, "yjcontent", "");
		// The reply goes back to the sender in senduserid, who becomes the receiver of the same
		// row.
		String sql = "update " + tab.get("infosubmitadvice", "runinfo") + " set receiver='" + senduserid + "',replycontent=?,replydate='" + Md5.date("yyyy-MM-dd HH:mm") + "'" + " where sendid=" + sendid;
		String v[] =
		{ descript };
		ExecSql(sql, v);
	}

	private void sendAdvice(HttpServletRequest request)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		int handerone = Parm.getValueInt(request, "handerone", 0);
		if (infoid == 0)
			return;
		String descript = Parm.getValueStr(request, "yjcontent", "");
		sendInfoAdvice(infoid, descript, handerone);

	}

	public void sendInfoAdvice(int infoid, String descript, int touserid)
	{
		// Empty advice text is ignored.
		if (!descript.equals(""))
		{
			TableIndex idop = new TableIndex(pool);
			// sendid starts from the table maximum. When that gives 1, it falls back to a counter,
			// and a new counter is set to 2 through sysInfo.
			int sendid = idop.getOkMaxID("infosubmitadvice", "RunInfo", "sendid");
			if (sendid == 1)
			{
				sendid = idop.getMaxID("infosubmitadvice");
				if (sendid == 1)
					idop.sysInfo("infosubmitadvice", "2");
			}
			// onexxInfo is used for the item's data, so sending advice also raises its view count.
			MyHash infoHash = onexxInfo(infoid);
			// by1 packs the target unit, workflowid and handler between commas, for example
			// ,25,7,10001,.
			String by1 = "," + infoHash.get("xxbstargetorgid") + "," + infoHash.get("workflowid") + "," + infoHash.get("handerone") + ",";
			String usercname = SqlSet.UserCname(userId, this);
			String v[] =
			{ infoid + "", descript, userId + "", usercname, Md5.date("yyyy-MM-dd HH:mm"), sysId + "", by1 };
			// nd is the current tabSuffix, so the advice is tied to whichever year setNd chose
			// last. New advice starts unread with flag 1.
			String sql = "insert into " + tab.get("infosubmitadvice", "RunInfo") + "(infoid,content,userid,username,addDate,sysid,sendid,nd,adviceflag,receiver,by1)" + "values(?,?,?,?,?,?,'" + sendid + "','" + tabSuffix + "','1','" + touserid + "',?)";
			ExecSql(sql, v);
		}
	}

	public int newInfoAdvice()
	{
		String sql = "select count(infoid) from " + tab.get("infosubmitadvice", "runinfo") + " where receiver='" + userId + "' and adviceflag='1'";
		// Number of unread advice rows addressed to the current user.
		return IncString.formatNull(querySingleData(sql), 0);
	}

	// Year table prefix of the current system, or null for an unknown system
	private String getYearTabPrefix()
	{
		String prefix = null;
		if (sysId == 1)
			prefix = "p_infosubmit_";
		if (sysId == 2)
			prefix = "p_infozbxx_";
		// Uppercased to match stored table names when searched with like.
		return prefix == null ? null : prefix.toUpperCase();
	}

	private String[][] queryYearTabs(int row, int offset, String whereSql)
	{
		String prefix = getYearTabPrefix();
		if (prefix == null)
			return null;
		String tabs[] = getYearTabArr(prefix);
		String fields = "infoid";
		for (int i = 0; i < tabs.length; i++)
		{
			String tempTab = tabs[i];
			tabs[i] = tab.get(tempTab, "RunInfo");
		}
		// Results are limited to items the current user handled.
		whereSql = whereSql + " and handerone=" + userId;
		MutiQuery mQ = new MutiQuery(pool);
		return mQ.getCommonArr(row, offset, tabs, whereSql, "", fields, fields);
	}

	private int countYearTabs(String whereSql)
	{
		String prefix = getYearTabPrefix();
		if (prefix == null)
			return -1;

		String tabs[] = getYearTabArr(prefix);
		String fields = "infoid";
		for (int i = 0; i < tabs.length; i++)
		{
			String tempTab = tabs[i];
			tabs[i] = tab.get(tempTab, "RunInfo");
		}
		MutiQuery mQ = new MutiQuery(pool);
		// One row is fetched only so that MutiQuery reports the total row count.
		mQ.getCommonArr(1, 1, tabs, whereSql, "", fields, fields);
		return mQ.getRowSum();
	}

	public String[][] getBack(int rows, int offset)
	{
		// flag 0 marks returned items.
		String whereSql = " where flag=0 ";

		whereSql = whereSql + " and handerone=" + userId;
		return queryYearTabs(rows, offset, whereSql);
	}

	public int getBackNum()
	{
		String whereSql = " where flag=0  and handerone=" + userId + "";
		return countYearTabs(whereSql);
	}

	public String[][] getDP(int rows, int offset)
	{
		String whereSql = " ";
		if (sysId == 1){
			// Only sysId 1 has advice-based lists; other subsystems get null.
			whereSql =" where   infoid in(select infoid from " + tab.get("infosubmitAdvice", "runInfo") + " where sysid=" + sysId + " and adviceflag=1 and receiver=" + userId + ")";
			return queryYearTabs(rows, offset, whereSql);
		}else{
			return null;
		}
	}

	public int getBeenDP()
	{
		String Sql = " ";
		int num = 0;
		if (sysId == 1)
		{
			// Distinct items with unread advice to this user whose addDate falls in the last month
			// up to today.
			Sql = " select distinct(infoid) from " + tab.get("infosubmitAdvice", "runInfo") + " where sysid=" + sysId + " and adviceflag=1 and receiver=" + userId + " and (" + getTimeAreaSql() + ")";
			String arr[] = this.queryColumn(Sql);
			if (arr != null)
				num = arr.length;

		}
		return num;
	}

	public static String getBGTHierarchy()
	{
		return "00000164";
	}

	public boolean isBgt(int userid)
	{
		boolean isBGT = false;
		// Only for one particular UserVar.yhEname value. The first 8 characters of the user's
		// department hierarchy code are compared with getBGTHierarchy, and shorter codes never
		// match.
		if (UserVar.yhEname.equalsIgnoreCase("QHzfbgt"))
		{
			String sql = "select d.hierarchy  from  " + tab.get("userinfo", "runadmin") + " u," + tab.get("deptinfo", "runadmin") + " d where u.dept_id=d.id and u.id=" + userid;
			String hierarchy = querySingleData(sql);
			if (hierarchy != null && hierarchy.length() >= 8)
			{
				if (hierarchy.substring(0, 8).equals(getBGTHierarchy()))
					isBGT = true;
			}
		}
		return isBGT;
	}

	public static String getTimeAreaSql()
	{
		String curS = Md5.date("yyyy-MM-dd");
		String minT = curS + " 00:00:00";
		curS = curS + " 23:59:59";
		java.util.Date endDate = Md5.formatDate(curS, "yyyy-MM-dd HH:mm:ss");
		java.util.Date compDate = Md5.formatDate(minT, "yyyy-MM-dd HH:mm:ss");
		// The range runs from midnight one month before today to 23:59:59 today, compared as text
		// against addDate.
		java.util.Date beginData = Md5.getDate(compDate, 1, "month", "before");
		return " addDate >='" + Md5.formatDate(beginData, "yyyy-MM-dd HH:mm:ss") + "'" + " and  addDate<='" + Md5.formatDate(endDate, "yyyy-MM-dd HH:mm:ss") + "'";
	}

	public int getDPNum()
	{
		String Sql = " ";
		int num = 0;
		// Counts distinct items on which this user sent unread advice in the same one-month range.
		Sql = " select distinct(infoid) from " + tab.get("infosubmitAdvice", "runInfo") + " where sysid=" + sysId + " and adviceflag=1 and userid=" + userId + " and (" + getTimeAreaSql() + ")";
		String arr[] = this.queryColumn(Sql);
		if (arr != null)
			num = arr.length;
		return num;
	}

	public String[] getYearTabArr(String prefix)
	{
		return getYearTabArr(prefix, this);
	}

	public static String[] getYearTabArr(String prefix, BaseDataOP op)
	{
		String sysTab = "sysobjects";
		String sysField = "name";
		// Database type 1 reads tname from tab; any other type reads name from sysobjects.
		if (ConfigInfo.currentDBType == 1)
		{
			sysTab = "tab";
			sysField = "tname";
		}
		String sql = "select " + sysField + " from " + tab.get(sysTab, "RunInfo") + " where " + sysField + " like '" + prefix + "%'";
		return op.queryColumn(sql);
	}

	public String[][] getInfoAdviceList()
	{
		// Unread advice addressed to the current user, newest first, including the year it was
		// stored under.
		String sql = "select infoid,content,username,addDate,userid,nd,adviceflag,receiver,sendid,replycontent,replydate from " + tab.get("infosubmitadvice", "runinfo") + " where  sysid='" + sysId + "' and receiver='" + userId + "' and adviceflag='1' order by addDate desc";
		return queryRowAndCol(sql);
	}

	private void addInfoAdvice(HttpServletRequest request)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		if (infoid == 0)
			return;
		String descript = Parm.getValueStr(request, "yjcontent", "");
		if (!descript.equals(""))
		{
			String v[] =
			{ infoid + "", descript, userId + "", Parm.getValueStr(request, "addname", ""), Md5.date("yyyy-MM-dd HH:mm"), sysId + "" };
			// Unlike sendInfoAdvice, this stores no receiver, sendid, year or flag.
			String sql = "insert into " + tab.get("infosubmitadvice", "runinfo") + "(infoid,content,userid,username,addDate,sysid)values(?,?,?,?,?,?)";
			ExecSql(sql, v);
		}

	}

	private void updateInfoFlag(HttpServletRequest request, int inflag)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		if (infoid == 0)
			return;
		// Sets any status value given by the caller, without checking who holds the item.
		String sql = "update " + tableName + " set flag=" + inflag + " where infoid='" + infoid + "'";
		ExecSql(sql);
	}

	private String findZTC(String temptitle)
	{
		// Passes the title to FormSpecail.FindZTC.
		return new FormSpecail(pool).FindZTC(temptitle);
	}

	public void insertInfotoDb(HttpServletRequest request, String ztc, int flag)
	{
		TableIndex ti = new TableIndex(pool);
		// Uses the same p_infosubmit counter as addInfo, so ids from both paths do not repeat.
		int infoid = ti.getMaxID("p_infosubmit");
		if (infoid == 1)
		{
			ti.sysInfo("p_infosubmit", "2");
		}
		int deptid = SqlSet.DeptOfMan(userId, this);
		// ztc is concatenated into the statement; sendInfo passes an empty string. workflowid
		// holds the user's department.
		String sql = "insert into " + tableName + "(infoid,addDate,flag,handerone,workflowid,syssubjectwrod," + fieldList + ") values('" + infoid + "','" + Md5.date("yyyy-MM-dd HH:mm") + "','" + flag + "','" + userId + "','" + deptid + "','" + ztc + "'";

		String fields[] = Md5.split(fieldList, ",");
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = Parm.getValueStr(request, fields[i], "");
			sql = sql + ",?";
		}
		sql = sql + ")";
		ExecSql(sql, fields);
		// Pending attachments of this user and session, with parentid 0, are tied to the new id.
		ExecSql("update " + fjTableName + " set parentid='" + infoid + "' where parentid='0' and sysid='" + sysId + "' and userid='" + userId + "' and fjby1='" + request.getSession().getId() + "'");
	}

	private String sendInfo(HttpServletRequest request)
	{
		String returnstr = "";

		this.createInfoTabs();

		boolean exec = true;

		Parm.getValueInt(request, "continue", 0);
		Parm.getValueStr(request, "title", "");
		String ztc = "";

		// 数据保存
		if (exec)
		{
			// Saves the item with status 1, then alerts every holder of the registration handle
			// permission.
			insertInfotoDb(request, ztc, 1);
			PermitSelect ps = new PermitSelect(pool);
			String[][] value = ps.getPermitServiceOwner("信息报送系统", "登记", "处理");
			CustomAction ca = new CustomAction(pool);
			for (int i = 0; i < value.length; i++)
			{
				ca.msg_title = "信息接收";
				ca.msg_content = "有上报信息待接收!!";
				try
				{
					ca.AllOnTimeMessAlert(IncString.formatInt(value[i][0]));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					Log.error(ex);
				}
			}

		}
		return returnstr;
	}

	private void uploadFj(HttpServletRequest request, HttpServletResponse response)
	{
		FileUpload up = new FileUpload();
		String infoid = Parm.getValueStr(request, "infoid", "0");
		String flag = Parm.getValueStr(request, "flag", "0");
		String savepath = d.getGpkSavePath(this);
		// sysId 1 uses its own folder; every other subsystem stores uploads in the duty folder.
		if (sysId == 1)
			savepath = d.addPath(savepath, "infosubmitfj");
		else
			savepath = d.addPath(savepath, "zhibanxxfj");
		up.setSavePath(savepath);
		java.io.File f = new java.io.File(savepath);
		if (!f.exists())
			f.mkdirs();
		// The stored name is two random parts plus .dat; the real file name is kept in the row.
		String savename = Md5.md5(10) + Md5.md5(10) + ".dat";
		up.setNewname(savename);
		try
		{
			up.doUpload(request, response);
		}
		catch (Exception e)
		{
			Log.error(this, e);
			return;
		}
		// flag 1 marks the body. The user's earlier body row for this item is removed first, so
		// only one remains.
		if (flag.equals("1"))
		{
			String sql = "delete from " + fjTableName + " where parentid=? and flag='1' and sysid='" + sysId + "' and userid='" + userId + "'";
			String dv[] =
			{ infoid };
			ExecSql(sql, dv);
		}
		String sql = "insert into " + fjTableName + " (parentid,savename,filename,filesize,sysid,userid,flag,fjby1)values(?,?,?,?,?,?,?,?)";
		String v[] =
		{ infoid, savename, up.getFilename(), up.getFsize() + "", sysId + "", userId + "", flag, request.getSession().getId() };
		ExecSql(sql, v);
	}

	private void deleteFj(HttpServletRequest request)
	{
		String infoid = Parm.getValueStr(request, "infoid", "0");
		String savename = Parm.getValueStr(request, "savename", "");
		String savepath = d.getGpkSavePath(this);
		if (sysId == 1)
			savepath = d.addPath(savepath, "infosubmitfj");
		else
			savepath = d.addPath(savepath, "zhibanxxfj");
		// only a plain file name inside the attachment folder may be removed
		java.io.File f = new java.io.File(savepath, new java.io.File(savename).getName());
		// Only a row of this user, item and subsystem can match.
		String sql = "delete from " + fjTableName + " where parentid=? and savename=? and sysid='" + sysId + "' and userid='" + userId + "'";
		String v[] =
		{ infoid, savename };
		try
		{
			// The file is deleted only when a row matched.
			if (ESql(sql, v) > 0)
				f.delete();
		}
		catch (Exception e)
		{
			Log.error(this, e);
		}
	}

	private void downloadGroupFj(HttpServletRequest request, HttpServletResponse response)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		// Finds the attachment of the group that holds the item through the groupmember row with
		// flag 1.
		String sql = "select filename,savename from " + tab.get("infosubmitGroupfj", "runinfo") + " where parentid=(select groupid from " + tab.get("groupmember", "runinfo") + " where infoid='" + infoid + "' and sysid='" + sysId + "' and flag=1)";
		String ftemp[] = this.queryLine(sql);
		// Nothing is sent when no attachment row is found.
		if (ftemp == null || ftemp[0] == null)
			return;
		String savename = ftemp[1];
		String filename = ftemp[0];
		String savepath = d.getGpkSavePath(this);
		if (sysId == 1)
			savepath = d.addPath(savepath, "infosubmitfj");
		else
			savepath = d.addPath(savepath, "zhibanxxfj");
		savepath = d.addPath(savepath, savename);
		DcDbOP.downHttpFile(savepath, request, response, filename);
	}

	private void downloadFile(HttpServletRequest request, HttpServletResponse response)
	{
		Parm.getValueStr(request, "infoid", "0");
		String savename = Parm.getValueStr(request, "savename", "");
		String filename = Parm.getValueStr(request, "filename", "");
		String savepath = d.getGpkSavePath(this);
		if (sysId == 1)
			savepath = d.addPath(savepath, "infosubmitfj");
		else
			savepath = d.addPath(savepath, "zhibanxxfj");
		// only a plain file name inside the attachment folder may be served
		savepath = d.addPath(savepath, new File(savename).getName());
		// The given file name is used for the download.
		DcDbOP.downHttpFile(savepath, request, response, filename);
	}



	
	/**
	 * 建信息组(期刊、拟办)、组成员、组附件、意见、评分项和常用信息表,信息报送、值班、督查督办和刊物共用
	 */
	public static void createGroupTabs(BaseDataOP op){
		// The text column type comes from the configuration, so the same definitions work on each
		// database type.
		String text = ConfigInfo.fieldTypetext;
		String[][] tabs = {
			{"infosubmitGroup", "id int NOT NULL , sysid int , subject varchar (500) , publicationinfo varchar (200) , "
				+ "publicationnum varchar (50) , flag int , userid int , addDate varchar (50) , toAuditDate varchar (50) , "
				+ "caiyongdate varchar (50) , infotabnde " + text + " , infolistid int , workflowid int , gwlist int , "
				+ "gwnd int , orgid int , by4 varchar (200) , by5 varchar (200) , primary key(id)"},
			{"groupmember", "groupid int NOT NULL , infoid int NOT NULL , infotab varchar (100) , sysid int , flag int , gradevalue int"},
			{"infosubmitGroupfj", "parentid int NOT NULL , savename varchar (100) NOT NULL , filename varchar (200) , "
				+ "filesize int , sysid int , userid int , flag int"},
			{"infosubmitadvice", "infoid int , content " + text + " , userid int , username varchar (50) , addDate varchar (50) , "
				+ "sysid int , sendid int , nd varchar (10) , adviceflag int , receiver int , replycontent " + text + " , "
				+ "replydate varchar (50) , by1 varchar (200)"},
			{"zwxxgrade", "id int NOT NULL , gradename varchar (100) , gradetype int , sumvalue int , averagevalue int , "
				+ "useflag int , tabindex int , orgid int , primary key(id)"},
			{"zwxxgradevals", "groupid int NOT NULL , gradeid int NOT NULL"},
			{"p_final", "cname varchar (100) , userid int , tabindex int , typeid int , sysid int , orgId int"}};
		// Each table is created only if it does not exist yet; existing tables are not changed
		// when these definitions change.
		for (int i = 0; i < tabs.length; i++) {
			if (!op.ifExistsTab(tabs[i][0], "RunInfo")) {
				op.ExecSql("CREATE TABLE " + tab.get(tabs[i][0], "RunInfo") + " (" + tabs[i][1] + ")");
			}
		}
	}

	private void createFileTabs(){
		createGroupTabs(this);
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
		if (sysId == 1) {

			// fjTableName must name the same table as this check, or creation is tried again on
			// every call.
			if (!this.ifExistsTab("p_fjInfo_" + tabSuffix,"RunInfo")) {
				// Key parentid, savename and userid. Pending uploads of different users under
				// parentid 0 can therefore share a stored name.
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

			if (sysId == 2)	{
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
		if (sysId == 1) {
			// Columns must match the sysId 1 fieldList from setNd and the fixed columns written by
			// addInfo and insertInfotoDb.
			if (!this.ifExistsTab("p_infosubmit_" + tabSuffix,"RunInfo")) {
				String sql = "CREATE TABLE "
						+ this.tableName 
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
		} else if (sysId == 2) {
			if (!this.ifExistsTab("p_infozbxx_" + tabSuffix,"RunInfo")) {
				// Columns must match the sysId 2 fieldList. beginhour and beginminute are NOT
				// NULL, which is why empty values are saved as -1.
				String sql = "CREATE TABLE "+ this.tableName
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
		// Names come back newest first, thanks to the descending sort.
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
		String fieldNames = new LineDataOP(this.sysId, this.userId,this.pool, 8888).getFields();
		ManagerOfDept dept = new ManagerOfDept(this.pool);
		// The manager's department ids go straight into the in list.
		String ids = dept.queryManagerDeptIdStr(this.userId);
		String tabname = com.hr.util.tab.get("infosubmitgroup", "runinfo")+" info,gwlist gw";
		// Only list entries whose actor is in a department managed by the current user are shown.
		// Status 6 is excluded.
		String whereSql = "where info.sysid='" + this.sysId + "' and info.gwlist=gw.id "+
				" and info.workflowid=gw.workflowid "+
				" and gw.status<>6 and gw.actorid in(" + ids + ")";
		
		String orderby = " order by info.addDate desc";
		return this.queryRowAndCol(rowcount, currpage, fieldNames, "info.id", tabname, whereSql, orderby);	
	}
	
	/**
	 * 
	 * 根据id获得gwlist的信息
	 * */
	public MyHash getGwlistinfo(int groupid){
		//取工作流数据
		MyHash hash = this.getInfoGroup(groupid);
		// Reads the group row first. Missing values default to -1 through the hash getter, which
		// the test below relies on.
		int workflowid = hash.get("workflowid",-1);
		int gwlist = hash.get("gwlist",-1);
		int gwnd = hash.get("gwnd",-1);
		int flag = hash.get("flag",-1);
		// Missing keys default to -1, so any absent workflow field, or a flag of 4 or 104, returns
		// the group data without gwlist fields.
		if(workflowid==-1||gwlist==-1||gwnd==-1||flag==-1||flag==audincancel||flag==zbaudincancel){
			
		}else{
			// Reads the workflow entry's sender, actor, task, order, step and status columns.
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
				// Year table named gwlist followed by gwnd. If it has no row either, the hash
				// keeps only the group fields.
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
			// Department name of the user with this id.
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
		// Columns of the result rows, read from each year table through the pinfo alias.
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
		
		
		// Pages across all year tables, newest items first.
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
			int len = arry==null?0:arry.length;
			for(int i =0;i<len;i++){
				int handerone = IncString.formatInt(arry[i][0]);
				int dept_id = IncString.formatInt(arry[i][1]);
				
				 // Writing the department id into workflowid lets the department filter in
				 // getZWXXTjItemInfoList find personal entries.
				 sql = "update "+tab.get("p_infosubmit_"+nd,"RunInfo") +
						" set workflowid="+dept_id +
						" where handerone="+handerone;
					
				// Each statement is also printed to standard output before it runs.
				System.out.println(sql);
				this.ExecSql(sql);
			}
			
		}
		
	}

}
