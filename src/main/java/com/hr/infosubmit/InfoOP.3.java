package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.ParserXMLOP;
import com.hr.util.d;
import com.hr.util.tab;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * 收文报送类
 */

public class InfoOP extends HrDB {

	private int sysId = 0;
	private int handerTwo = 0;
	private String tableName = "";

	
public void addXMLInfo(int addDeptId, int addOrgId, int targetrOgId, File xmlFile) throws Exception {
		
		String CurrentFtpUrl = Parm.getConfigInfo("RootRealPath",this);
		File ftpdir = new File(d.addPath(CurrentFtpUrl, "RunOffice/docfile"));
		HRHttpReq hrReq = new HRHttpReq();
		String md5str = Md5.md5(20);
		String toOrgSid = "all";
		String toOrgSids = "1_" + targetrOgId;
		hrReq.setParameter("toOrgSid", toOrgSid);
		hrReq.setParameter("toOrgSids", toOrgSids);
		hrReq.setParameter("md5str", md5str);
		String fromdept = "";
		HRSaxHandlerEventXXBS event = new HRSaxHandlerEventXXBS(sysId, hrReq, ftpdir);
		ParserXMLOP parser = new ParserXMLOP();
		ParserXMLOP.parseXml(xmlFile, event);

		String infotype = hrReq.getParameter("infotype");
		hrReq.setParameter("infotype" + toOrgSids, infotype);
		
		addInfo(addDeptId, addOrgId, hrReq);
	}

	
	public String getLastName(int deptId_sess, int orgId_sess, int typeid) {		
		String sql = "select cname from " + tab.get("p_final",
				"RunInfo") + " where typeid=" + typeid + " and userid="
				+ deptId_sess + " and sysid=" + sysId + " and orgId=" + orgId_sess;
		return IncString.formatNull(querySingleData(sql));
	}
	public static String buildSearchSql(HttpServletRequest request) {
		Enumeration en = request.getParameterNames();
		String key = "";
		String val = "";
		String wheresql = "";
		while (en.hasMoreElements()) {
			key = (String) en.nextElement();
			if (key.startsWith("cx_")) {
				val = Parm.getValueStr(request, key, "");				
				key = key.substring(3);
				
				if (!InfoOP.isEmpty(val) && isColumnName(key)) {
					val=IncString.str_Replace(val,"'","''");
					if(key.endsWith("_datestart")){
						key=key.substring(0, key.length()-10);
						wheresql += " and "+key+">='"+val+" 00:00'";
					}else if(key.endsWith("_dateend")){
						key=key.substring(0, key.length()-8);
						wheresql += " and "+key+"<='"+val+" 24:00'";
					}else if(key.endsWith("_equals")){
						key=key.substring(0, key.length()-7);
						wheresql += " and "+key+"='"+val+"'";
					}else{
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
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	private static boolean isInfoId(String id) {
		return id != null && id.matches("\\d+");
	}
	
	
	public String[][] getXXList(int offset,int rows,int orgId_sess, String toOrgSid, MyHash parms) {
		String tabfix = "p_infosubmit_";
		if (sysId == 1) {
			tabfix = "p_infosubmit_";
		} else if (sysId == 2) {
			tabfix = "p_infozbxx_";
		}

		String[] tables = getTabArry(tabfix, "RunInfo", this);
		
		int xxbsTargetOrgId = -1;
		if (toOrgSid.equals("myorg")) {
			xxbsTargetOrgId = orgId_sess;
		} else if (toOrgSid.startsWith("1_")) {
			xxbsTargetOrgId = IncString.formatInt(toOrgSid.substring(2));
		} else if (toOrgSid.startsWith("3_")) {
			xxbsTargetOrgId = IncString.formatInt(toOrgSid.substring(2));
		} else
			return null;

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
			finals[i] = tables[i].substring(tabfix.length());

			tables[i] = tab.get(tables[i], "RunInfo")+ " p"
					+ " left join(select infoid,count(infoid) as groupcount,sum(gradevalue)as gradevalue from "
					+ tab.get("GroupMember", "RunInfo") + " where sysid="
					+ sysId + " group by infoid) g on g.infoid=p.infoid" +joinsql ;

			keyfields[i] = "p.infoid";

			if (sysId == 1) {
				fields[i] = "p.infoid,p.title,p.subjectwrod,p.fromdept,p.infotype,p.fromperson,p.qianfaperson,p.adddate,p.flag,p.handerone,p.handertwo,p.workflowid,p.subby3,p.gwlistid,g.groupcount,g.gradevalue";
			} else if (sysId == 2) {
				fields[i] = "p.infoid,p.title,p.ganhead,p.fromdept,p.infotype,p.fromperson,p.qianfaperson,p.adddate,p.flag,p.handerone,p.handertwo,p.workflowid,p.zbby3,p.gwlistid,g.groupcount,g.gradevalue";
			}


			wheresqls[i] = "where p.xxbsTargetOrgId="+xxbsTargetOrgId
					+ wheresql;

			orderbys[i] = orderby.equals("") ? "order by p.adddate desc"
					: orderby;
		}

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
			String[] keys = Md5.split(fields, ",");
			for (int i = 0; i < keys.length; i++) {
				hash.setIgnoreCase(keys[i], values[0][i]);
			}
		}
		return hash;
	}
	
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
		setInfoFlag(infoids,sysId==2?101:2,true);
	}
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
					
					
					if (isInfoId(infoid) && infond.matches("\\w+")) {
						hash.set("nds",appendStr(hash.get("nds"),infond));
						hash.set(infond+".infoids",appendStr(hash.get(infond+".infoids"),infoid));
					}
				}
			}
		}
		return hash;
	}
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
		int qkId =Parm.getValueInt(request, "groupid", -1);
		int exectype =Parm.getValueInt(request, "exectype", -1);
		int SessCurrentListID =Parm.getValueInt(request, "SessCurrentListID", -1);
		String global_infoids =Parm.getValueStr(request, "global_infoids", "");
		
        MyHash hash = null;
        String[][] infoList=(String[][]) null;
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
					setNd(infond);
					if (exectype == 1) {
						int flag = 0;
						sql = null;
						if (sysId == 3) {
							//删除，不删除记录，标志为禁用状态
							if (infond.equalsIgnoreCase("DcdbSend")) {
								sql = "update "+tab.get("DcdbSend",
								"RunInfo")+" set useflag=1 where id in("
										+ infoidstr + ")";
							} else if (infond.equalsIgnoreCase("DcdbInfo")) {}//明传，分发内容，无执行动作
						} else {
							if (sysId == 1) {
								flag = 5;
							} else if (sysId == 2) {
								flag = 105;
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
							fields = "p.infoid,p.title,p.subjectwrod,p.fromdept,p.infotype,p.fromperson,p.qianfaperson,p.adddate,p.flag,p.handerone,p.handertwo,p.workflowid,p.subby3,p.gwlistid,p.content,p.xxzwtype,p.xxbstargetorgid";
							sql = "select " + fields + ",'"+infond+"' "
									+ " from " + tableName + " p where p.infoid in(" + infoidstr + ")";
						} else if (sysId == 2) {
							fields = "p.infoid,p.title,p.ganhead,p.fromdept,p.infotype,p.fromperson,p.qianfaperson,p.adddate,p.flag,p.handerone,p.handertwo,p.workflowid,p.zbby3,p.gwlistid,p.content,p.xxzwtype,p.xxbstargetorgid";
							sql = "select " + fields + ",'"+infond+"' "
									+ " from " + tableName + " p where p.infoid in(" + infoidstr + ")";
						} else if (sysId == 3) {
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
				
					String sql ="update "+tableName+" set flag='"+flag+"'";			
					if(adduserandtime){
						sql =sql+ ",handertwo='"+handerTwo+"',"+jsdate+"='"+Md5.date("yyyy-MM-dd HH:mm")+"'";
					}
					
					sql =sql + " where infoid in("+infoidstr+")";			
					ExecSql(sql);			
			}
		}
	}
	
	
	// 查询信息加入的刊物
	public String[][] getInfoJoinGroupInfos(int infoid) {
		String sql = "select g.id,g.subject,g.publicationinfo,g.publicationnum,g.flag,g.adddate,g.workflowid,g.gwlist,g.gwnd,gm.gradevalue from "+tab.get("infosubmitgroup",
		"RunInfo")+" g"
				+ " join(select groupid,gradevalue from "+tab.get("groupmember",
		"RunInfo")+" where infoid="
				+ infoid
				+ " and sysid="
				+ sysId
				+ ") gm on gm.groupid=g.id" + " where sysid=" + sysId;

        String[][] values = queryRowAndCol(sql);

		return values;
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
		String[] datearray = null;
		String weekname =null; 
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd"); 
		//         获取今天
		Calendar cal = Calendar.getInstance();
		if (parmDatestr.equals(sf.format(cal.getTime()))) {
			return new String[]{ "today", "\u4eca\u5929"};
		}
		
//      获取星期中的第几天
		int todayWeekday = cal.get(Calendar.DAY_OF_WEEK);
//      星期中第几天 从星期天开始数  所以 减一天
		todayWeekday=(todayWeekday==1)?7:todayWeekday-1;		
		while(todayWeekday>1){
			todayWeekday--;
			cal.add( Calendar.DAY_OF_MONTH, -1);
			if (parmDatestr.equals(sf.format(cal.getTime()))) {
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
		if (parmDatestr.compareTo(sf.format(cal.getTime()))>=0) {
			return new String[] { "beforweek", "\u4e0a\u5468"};
		}
		
		return new String[] { "otherweek", "\u66f4\u65e9"};
	}
	
	
	public static void main(String[] args) throws Exception{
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
				if((","+dcids+",").indexOf(","+dcid+",")==-1){
			 	    cache.set("dcids",dcids+","+dcid);	 	    	
		 	    	cache.set(dcid+".dcsubject",dcsubject);
		 	    	
		 	    	cache.set(dcid+".fullid",dcid+"@"+dcreid);	 	    	
				}else{
					cache.set(dcid+".fullid",cache.get(dcid+".fullid")+"#"+dcreid);
		 	    	
				}		 		 
		 	    		
			     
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
}
