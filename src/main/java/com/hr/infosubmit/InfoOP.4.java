package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.SubReadDataOP;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InfoOP extends HrDB {
	/**
	 * 系统编号: 0-未定义 ; 1-信息报送系统 ; 2-值班信息管理系统; 3-督查督办管理系统
	 */
	private int _$11466 = 0;
	private int _$7299 = 0; //当前用户id
	private String _$11467 = ""; //年度键值
	private String _$10941 = "";
	private String _$10942 = "";
	public void resetFlagOfBeenUser(int infoID,String infoTable) {
		String sql = "delete from "+tab.get("groupmember", "runinfo")+" where sysid="+_$11466+" and infoid="+infoID+" and infotab='"+escapeSqlLiteral(infoTable)+"'";
		ExecSql(sql);
	}
	private static String escapeSqlLiteral(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	public static String getStateCname(int flag) {
		String v = "";
		switch (flag) {
		case 0:
			v = "被退回";
			break;
		case 1:
			v = "未接收";
			break;
		case 2:
			v = "已接收";
			break;
		case 3:
			v = "审核中";
			break;
		case 4:
			v = "审核不通过";
			break;
		case 5:
			v = "已采用";
			break;
		case 6:
			v = "已采用";
			break;
		case 7:
			v = "直送";
			break;
		case 100:
			v = "未处理";
			break;
		case 101:
			v = "已接收";
			break;
		case 102:
			v = "已注销";
			break;
		case 103:
			v = "审核中";
			break;
		case 104:
			v = "审核不通过";
			break;
		case 105:
			v = "已采用";
			break;
		case 106:
			v = "已采用";
			break;
		case 201:
			v = "未采用";
			break;
		case 203:
			v = "审核中";
			break;
		case 204:
			v = "审核不通过";
			break;
		case 205:
			v = "已采用";
			break;
		case 206:
			v = "已采用";
			break;	
		}
		return v;
	}
	private String _$10940="";
	public void setNd(String nd) {
		this._$11467 = nd;
		if(_$11466==1) {
			_$10940 = "title,subjectwrod,fromdept,infotype,content,fromperson,qianfaperson,quxiang";
			_$10941 = tab.get("p_fjInfo_" + _$11467, "runinfo");
			_$10942 = tab.get("p_infosubmit_" + _$11467, "runinfo");
		}else if(_$11466==2) {
			_$10940 = "ganhead,qihaoyear,qihaonum,mj,fromdept,infotype,title,begindate,beginhour,beginminute,content,fromperson,qianfaperson";
			_$10941 = tab.get("p_fjzbxx_" + _$11467, "runinfo");
			_$10942 = tab.get("p_infozbxx_" + _$11467, "runinfo");
		}
	}
	public boolean isHavePermit(int permit) {
		//信息处理是否具备某项操作的权限
		/**
		 * @param permit : 1-信息上报(在我的信息处理界面)；2-登记(在信息登记界面)；3-值班信息呈阅管理(在值班操作界面)
		 * @return boolean
		 */
		boolean yes = false;
		switch (_$11466) {
			case 1 : //信息报送系统
				switch (permit){
					case 1 : 
						yes = (new SubReadDataOP(pool)).queryOneItemPermit("信息报送系统","信息上报","处理",_$7299);
						break;
					case 2 : 
						yes = (new SubReadDataOP(pool)).queryOneItemPermit("信息报送系统","登记","处理",_$7299);
						break;
                    case 3 : 
        				String itemname = UserVar.getVal("dwname");
        				if(itemname==null || itemname.equals(""))
        					itemname = "省委登记";
        				yes =(new SubReadDataOP(pool)).queryOneItemPermit("信息报送系统",itemname,"处理",_$7299);
                    	break;
		      }
				break;
			case 2 : //值班信息管理系统
				switch (permit){
				case 1 : 
					yes = (new SubReadDataOP(pool)).queryOneItemPermit("值班信息管理系统","信息上报","处理",_$7299);
					break;
				case 2 : 
					yes = (new SubReadDataOP(pool)).queryOneItemPermit("值班信息管理系统","登记","处理",_$7299);
					break;
				}
				break;
			case 3 : //督查督办管理系统
				switch (permit){
				case 1 : 
					yes = (new SubReadDataOP(pool)).queryOneItemPermit("督查督办管理系统","信息上报","处理",_$7299);
					break;
				case 2 : 
					yes = (new SubReadDataOP(pool)).queryOneItemPermit("督查督办管理系统","登记","处理",_$7299);
					break;
				}
				break;
		}
		return yes;
	}
	public String exec(HttpServletRequest request,HttpServletResponse response) {
		int fid = Parm.getValueInt(request,"fid",-1);
		String othertitle = "";
		String msg = "";
		int infoid;
		int createqk;
		StringBuffer str = new StringBuffer();
		switch (_$11466) {
			case 1:
				switch (fid) {
					case 1:
						//导出附件;
						_$11618(request,response);
						infoid = Parm.getValueInt(request, "infoid",0);
						str.append("<script>");
						str.append("parent.document.all.fjlist.innerHTML=\""+com.hr.infosubmit.InfoViewOP.getFjtabHTML(getfjList(infoid))+"\";");
						str.append("</script>");
						break;
					case 2:
						//上传附件;
						_$11620(request);
						infoid = Parm.getValueInt(request, "infoid",0);
						str.append("<script>");
						str.append("parent.document.all.fjlist.innerHTML=\""+com.hr.infosubmit.InfoViewOP.getFjtabHTML(getfjList(infoid))+"\";");
						str.append("</script>");
						break;
					case 3:
						//导出信息;
						_$11621(request,response);
						break;
					case 4:
						//发送信息,首先进行重复性判断;
						othertitle = _$11623(request);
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
							str.append(" parent.parent.main.location.replace('List.jsp?sysid="+ _$11466+ "')");
							str.append("</script>");
						}
						break;
					case 5:
						//保存修改信息
						_$11624(request);
						str.append("<script>");
						str
								.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 6:
						//注销信息
						_$11146(request);
						str.append("<script>");
						str
								.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 7:
						//锁定信息
					    boolean islock = _$11626(request);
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
						_$11627(request);
						_$11628(request);
						str.append("<script>");
						str
								.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 9:
						//撤出群
						_$11629(request);
						_$11630(request);
						_$11628(request);
						str.append("<script>");
						str
								.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 10:
						//保存并接收当前信息
						_$11624(request);
						_$11631(request,1);
						_$11630(request);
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
						_$11628(request);
						str.append("<script>");
						str
								.append(" if(parent.parent.document.all.infolist2!=null){parent.parent.document.all.infolist2.src=parent.parent.document.all.infolist2.src;}parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 15:
						//刷新左右框架
						_$11633(request);
						str.append("<script>");
						str
								.append(" parent.parent.document.all.infolist1.src=parent.parent.document.all.infolist1.src;parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str
								.append(" parent.parent.document.all.infolist2.src=parent.parent.document.all.infolist2.src;parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
						break;
					case 16:
						//将信息移出群
						_$11634(request);
						str.append("<script>");
						str.append(" parent.parent.f.infogroupid.value='0';parent.parent.f.target='_self';parent.parent.f.action='InfoGroupList.jsp';parent.parent.f.submit();");
						str.append(" ");
						str.append("</script>");
						break;
					case 17 ://建立拟办组
					    msg = _$11116(request);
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
						_$11636(request,response);
						break;
					case 19:
						//意见呈送拟办页面保存数据
						msg = _$11637(request);
						str.append("<script>");
						if(msg.startsWith("错误"))
						   str.append(" alert(\""+msg+"\")");
						else
						   str.append(" parent.f.action='List.jsp';parent.f.target='_self'; parent.f.submit();");
						str.append("</script>");
						break;
					case 20 : //群发信息
					    _$11151(request); 
						str.append("<script>");
						str.append(" alert('信息发送成功!');");
						str.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
					    break;
					case 21 : //接收信息
					    _$11638(request); 
						str.append("<script>");
						str.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
						str.append("</script>");
					    break;
					case 22 : //退回信息
					    _$11639(request); 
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
							_$11618(request,response);
							infoid = Parm.getValueInt(request, "infoid",0);
							str.append("<script>");
							str.append("parent.document.all.fjlist.innerHTML=\""+com.hr.infosubmit.InfoViewOP.getFjtabHTML(getfjList(infoid))+"\";");
							str.append("</script>");
							break;
						case 2:
							//上传附件;
							_$11620(request);
							infoid = Parm.getValueInt(request, "infoid",0);
							str.append("<script>");
							str.append("parent.document.all.fjlist.innerHTML=\""+com.hr.infosubmit.InfoViewOP.getFjtabHTML(getfjList(infoid))+"\";");
							str.append("</script>");
							break;
						case 3:
							//导出信息;
							_$11621(request,response);
							break;
						case 4:
							_$11640(request);
							str.append("<script>");
							str.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 5:
							//保存修改信息
							_$11624(request);
							str.append("<script>");
							str.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 6:
							//注销信息
							_$11146(request);
							str.append("<script>");
							str.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 7:
							//锁定信息
						    boolean islock = _$11626(request);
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
							_$11631(request,102);
							str.append("<script>");
							str
									.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 9:
							//提交投送状态
							_$11627(request);
							_$11628(request);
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
							_$11628(request);
							str.append("<script>");
							str
									.append(" if(parent.parent.document.all.infolist2!=null){parent.parent.document.all.infolist2.src=parent.parent.document.all.infolist2.src;}parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 15:
							//刷新左右框架
							_$11633(request);
							str.append("<script>");
							str
									.append(" parent.parent.document.all.infolist1.src=parent.parent.document.all.infolist1.src;parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str
									.append(" parent.parent.document.all.infolist2.src=parent.parent.document.all.infolist2.src;parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
							str.append("</script>");
							break;
						case 16:
							//将信息移出群
							_$11634(request);
							str.append("<script>");
							str.append(" parent.parent.f.infogroupid.value='0';parent.parent.f.target='_self';parent.parent.f.action='InfoGroupList.jsp';parent.parent.f.submit();");
							str.append(" ");
							str.append("</script>");
							break;
						case 17 ://建立拟办组
						    msg = _$11116(request);
							str.append("<script>");
							if(msg.startsWith("错误"))
								str.append(" alert(\""+msg+"\")");
							else 
								str.append(" window.location.replace('setWorkFlowMapping.jsp?infogroupid="+msg+"')");
							str.append("</script>");
			                break;
						case 18://采纳信息
							_$11636(request,response);
				            break;
						case 19:
							//意见呈送拟办页面保存数据
							msg = _$11637(request);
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
		String sql = "select max(qihaonum) from "+_$10942+" where handerone='"+_$7299+"'";
		int qihaonum = IncString.formatNull(querySingleData(sql),0);
		qihaonum ++;
		return qihaonum;
	}
	private String _$11116(HttpServletRequest request) {
		String[] infos = Parm.getValues(request,"nibaninfo");
		int createqk = Parm.getValueInt(request,"createqk",0);
		String kanwuname = Parm.getValueStr(request,"kanwuname","");
		return createnibangroup(infos,createqk,kanwuname);
	}
}
