package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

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

	
	
	private int sysType = 0;
	//这个是当前登录用户的id
	private int userIdSess = 0;
	private String sysName = "";
	private String sysUrl = "";
	private String sysUser = "";
	private String sysPassword = "";

	/**
	 * 构造函数
	 */
	public InfoOP(Object dbSource,int sysid,int UserId_sess) {
		super(dbSource);
		sysType = sysid;
		userIdSess = UserId_sess;
		setNd(Md5.date("yyyy"));
	}
	/**
	 * 跟报送模块的wf名称的映射
	 * @param userOrgId
	 * @return 返回流程定义id
	 */
	public int getSysMappingWfId(int userOrgId) {
		String wfenameval = null;
		if(sysType==1) {
			wfenameval="zwxxaudit";
		}
		else if(sysType==2) {
			wfenameval="zbxxaudit";
		}
		else if(sysType==3) {
			wfenameval="dcdbtzaudit";
		}
		else if(sysType==4) {
			wfenameval="dcdbxxaudit";
		}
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
		int returnsysid = -1;
		if(gwid>0) {
			String sql = new StringBuffer()
			.append("select sysid from ").append(tab.get("infosubmitGroup", "RunInfo"))
			.append(" where gwlist=").append(gwid)
			.toString();
			returnsysid = IncString.formatInt(op.querySingleData(sql));
		}
		//当不是处于信息报送某个环节的已办、待办、流转直接启动查看详细的时候要通过流程的wfname来确定是哪个模块的
		if(returnsysid==-1) {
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
		MyHash hashval = getOuterServerInfo(outerdbid);
		String serverinfo = hashval.getIgnoreCase("outerServerInfo");
		return getOuterOrgDepts(serverinfo,superior_id);
	}
	
	/**
	 * 获取收信本单位的下级单位列表 -- 给实体机关使用
	 * @return[m][2]数据
	 */
	public String[][] getOuterOrgDepts(String serverinfo,int superior_id) {
		OuterServerClient client = new OuterServerClient(serverinfo);
		return client.getOuterOrgDepts(superior_id);
	}
	
	/**
	 * 删除 收信单位 --收信单位自身配置
	 */
	public void deleteOuterInfo(int objid) {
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
		int objid = Parm.getValueInt(request, "objid", -1);
		String servername = Parm.getValueStr(request, "servername", "");
		String serverinfo = Parm.getValueStr(request, "serverinfo", "");
		String loginusername = Parm.getValueStr(request, "loginusername", "");
		String loginpassword = Parm.getValueStr(request, "loginpassword", "");
		if(isEmpty(servername) || isEmpty(serverinfo) || isEmpty(loginusername)
				|| isEmpty(loginpassword)) {
			throw new Exception("参数错误！ ");
		}
		String sql = null;
		int outerIsBigFrameWork = 1;
		String[] values = null;
		//连接远程服务器，与对方建立关联
		String ref = null;
		String[][] outerRootOrgInfo = (String[][])null;
		OuterServerClient client = new OuterServerClient(serverinfo);
		try {
			ref = client.sayhello(loginusername, loginpassword);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception("远程服务器连接错误(http://"+serverinfo+")请检查网络！ "+ex.getMessage());
		}
		if("1".equals(ref) || "0".equals(ref)) {
			//成功
		}
		else {
			//其他错误
			throw new Exception(ref);
		}
		outerIsBigFrameWork = IncString.formatInt(ref);
		if(outerIsBigFrameWork==0) {
			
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

			values = new String[]{String.valueOf(parentId),String.valueOf(objid),servername,serverinfo,
					loginusername,loginpassword,String.valueOf(outerIsBigFrameWork),
					String.valueOf(sysType),String.valueOf(objid),String.valueOf(addOrgId),client.getOuterServerFromDept()};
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

			values = new String[]{String.valueOf(objid),String.valueOf(childobjid),servername,serverinfo,
					outername,outerid,String.valueOf(outerIsBigFrameWork),
					String.valueOf(sysType),String.valueOf(childobjid),String.valueOf(addOrgId),client.getOuterServerFromDept()};
			ExecSql(sql,values);
		}

		return objid;		
	
	}
	
	/**
	 * 得到本单位收信服务配置
	 */
	public MyHash getOuterServerInfo(int objid) {
		String fields = "parentId,objid,outerServerName,outerServerInfo,loginUserName,loginUserPassWord,outerIsBigFrameWork,sysid,tabindex,addObj";
		String sql = new StringBuffer()
		.append("select ").append(fields).append(" from outerServerInfo")
		.append(" where objid=").append(objid).toString();
		String[][] temp = queryRowAndCol(sql);
		int len = temp==null?0:temp.length;
		MyHash hash = null;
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
		String sql = new StringBuffer()
		.append("select parentId,objid,outerServerName,outerServerInfo,loginUserName,loginUserPassWord,outerIsBigFrameWork,sysid,tabindex,addObj")
		.append(" from outerServerInfo where addObj=").append(orgId_sess)
		.append(" and sysid=").append(sysType).append("")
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
		return getSBToOrgList(userOrgId, -1);
	}
	/**
	 * 报送机关类型 输出方式1本地机关,2远程机关
	 * @param userOrgId
	 * @param type 1本地机关,2远程机关,-1全部
	 * @return 本地机关、远程机关 对象数组
	 */
	public String[][] getSBToOrgList(int userOrgId,int type) {
		String permitname = null;
		if(sysType==1) {
			permitname = "XXSBOrg";
		}
		else if(sysType==2) {
			permitname = "zbXXSBOrg";
		}
		else if(sysType==3) {
			permitname = "dcdbXXSBOrg";
		}
		String[][] vals = (String[][])null;
		boolean OAIsBigFrameWork = UserVar.getbVal("OAIsBigFrameWork");
		if(!OAIsBigFrameWork && userOrgId!=1) {
			vals = new String[][]{{"1",UserVar.oaaaa_user,"1"}};
		}
		else {
		//如果是本系统则拼出本系统与后台的权限字段，如果是值班系统则拼出值班系统的权限字段
			if(type==1 || type==-1) {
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
				String sql = new StringBuffer()
				.append("select objid,loginuserName,'2' from outerserverinfo ")
				.append("where sysid=").append(sysType)
				.append(" and addobj=").append(userOrgId)
				.append(" and parentId!=-1")
				.toString();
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
		if("myorg".equals(toOrgSid)) {
			return new String[][]{{String.valueOf(userOrgId),SqlSet.MyDept(userOrgId, this),"1"}};
		}
		if(toOrgSid.startsWith("1_")) {
			String permitname = null;
			if(sysType==1) {
				permitname = "XXSBOrg";
			}
			else if(sysType==2) {
				permitname = "zbXXSBOrg";
			}
			String[][] vals = (String[][])null;
			boolean OAIsBigFrameWork = UserVar.getbVal("OAIsBigFrameWork");
			if(!OAIsBigFrameWork && userOrgId!=1) {
				vals = new String[][]{{"1",UserVar.oaaaa_user,"1"}};
			}
			else {
			//如果是本系统则拼出本系统与后台的权限字段，如果是值班系统则拼出值班系统的权限字段
				String targetdeptid = String.valueOf(IncString.formatInt(toOrgSid.substring(2)));//1_下级单位ID，得到下级单位的id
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
			String[][] vals = queryRowAndCol(sql);
			return vals;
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
			String[][] vals = queryRowAndCol(sql);
			return vals;
		}
		return null;
		
	}
	/**
	 * 获取接口单位上的信息类型数据
	 */
	public String[][] getInfoTypeForTargetOrg(String toOrgSid)  throws Exception {
		String[][] infotypes = (String[][]) null;
		if(toOrgSid.startsWith("1_")) {
			//1_下级单位ID；本单位的其他单位
			int targetOrgId = IncString.formatInt(toOrgSid.substring(2));
			FinalOP pop = new FinalOP(pool, sysType, 1, userIdSess, targetOrgId);
			infotypes = pop.getFinalInfo();
		}
		else if(toOrgSid.startsWith("2_")) {//接收单位是实体单位
			//2_单位ID, 单位ID=outerserverinfo.objid
			int outerOrgdbId = IncString.formatInt(toOrgSid.substring(2));
			String sql = new StringBuffer()
			.append("select  a.outerserverinfo,a.loginusername,a.loginuserpassword,b.targetorgId from outerserverinfo a ")
			.append("join(select parentid,loginuserpassword as targetorgId from outerserverinfo where objid=").append(outerOrgdbId).append(") b ")
			.append("on b.parentid=a.objid ")
			.append("where a.sysid=").append(sysType).append("")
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
				try {
					OuterServerClient client = new OuterServerClient(outerserverinfo);
					infotypes = client.getInfoTypeArry(loginusername,loginuserpassword,targetorgId,sysType);
				} catch (Exception ex) {
					Log.error(ex);
					ex.printStackTrace();
					throw new Exception("获取远程服务器信息类型错误！ "+ex.getMessage());
				}
			}
		}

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
		if(sysType==1) {
			return "infosubmitfj";
		}
		else if(sysType==2) {
			return "zhibanxxfj";
		}
		else if(sysType==3) {
			return "dcdbxxfj";
		}
		else {
			//发布文件夹
			return "temp";
		}
	}
	
}
