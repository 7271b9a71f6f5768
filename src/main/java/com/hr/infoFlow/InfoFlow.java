/*
 * Stores per-item publishing-flow settings in the INFO_set table and turns them into permission
 * checks and SQL filters. saveData reads request parameters, or copies reader and flow settings
 * from the parent item's row when they are marked as inherited (value 4). It queues every change
 * in one transaction, including copies pushed down to descendant items that also inherit.
 * getExtendsedChildItems and getExtendsChild find those descendants and leave them in the shared
 * tempManExs and tempFlowExs fields, so they must run right before those fields are read. Flow
 * definitions are XML built by buildFlowXMLInfoByJSP and parsed back by getValueByXML and
 * _getValueByXMLInNode, which getItemSql and getUserPermit use to match a user, or any group
 * containing the user, against each step.
 */
package com.hr.infoFlow;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.Parm;
import com.hr.table.Constants;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyTransaction;
import com.hr.util.MyXml;
import com.hr.util.RowBean;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

/**
 * Query helpers such as querySingleData, myRC, myRow, queryRowAndCol, ifExistsTab and ExecDbSql
 * come from HrDB, which receives the connection pool.
 */
public class InfoFlow extends HrDB{
	
	public InfoFlow(Object pool){
		super(pool);
	}
	
	/**
	 * Any failure rolls back the transaction, is logged, and is rethrown as a new Exception whose
	 * message wraps the original one.
	 */
	public void saveData(HttpServletRequest request,int itemID)throws Exception{
		//判断info_set是否存在
		ensureInfoSetTable();
		String subtype = Parm.sVar(request, "subtype");
		if(!subtype.equals("save")){
			return;
		}
		
		//判断如果还没有记录在info_set表中
		MyTransaction trans = new MyTransaction(this.pool);
		try{
			trans.begin();
			String sql = "select super_id from "+tab.get("INFO_set", "RunAdmin")+" where itemID="+itemID;
			String s_super_id = querySingleData(sql);
			int super_id = 0;
			// A null result means the item has no INFO_set row yet. Its parent id is then read
			// from SYSINFO.Superior_ID, and the insert is queued ahead of the updates that match
			// itemID.
			if(s_super_id==null){
				//新增记录
				sql = "select Superior_ID from "+tab.get("SYSINFO","RunAdmin")+" where id="+itemID;
				String s = querySingleData(sql);
				super_id = IncString.formatInt(s);
				sql = "insert into "+tab.get("INFO_set", "RunAdmin")+"(itemID,super_id) values("+itemID+","+super_id+")";
				trans.addStmt(sql);
			}else{
				super_id = IncString.formatInt(s_super_id);
			}
			
			//取得传递的数值
			//isToHTML
			int isToHtml = Parm.iVar(request, "isToHtml");
			// isToHtml keeps only 1 and scopeStyle collapses any nonzero value to 1. The readman
			// and flownumber flags keep only 4 and turn anything else into 0, so readman=2 is
			// stored as 0.
			if(isToHtml!=1)isToHtml=0;
			
			//scopestyle
			int scopeStyle = Parm.iVar(request, "scopeStyle");
			if(scopeStyle!=0)scopeStyle=1;
			
			int readmanIsExtends = Parm.iVar(request, "readman");
			if(readmanIsExtends!=4)readmanIsExtends=0;
			
			int flowInfoIsExtends = Parm.iVar(request, "flownumber");
			if(flowInfoIsExtends!=4)flowInfoIsExtends=0;
			
			int flowFloor = Parm.iVar(request, "number");
			
			String docTemplet = Parm.sVar(request, "model");
			
			//取得栏目的名称
			String itemName = Parm.sVar(request, "E_SORTNAME");
			
			String readmanIds="";
			String readmanCns="";
			String flowInfo="";
			
			MyHash parentVals = new MyHash();
			// The parent row is loaded only when something is inherited. A parent itemID that
			// formats below zero aborts the save, and the catch turns that into a rollback.
			if(readmanIsExtends==4 || flowInfoIsExtends==4){
				parentVals = getAllInfo(super_id);
				int parentID= IncString.formatInt(parentVals.getIgnoreCase("itemID"));
				if(parentID<0){
					throw new Exception("上级栏目的设置不存在");
				}
			}
			
			//读者clob
			if(readmanIsExtends==4){
				readmanIds = parentVals.getIgnoreCase("readmanIds");
				readmanCns = parentVals.getIgnoreCase("readmanCns");
			}else{
				readmanIds = Parm.sVar(request, "readmanIds");
				readmanCns = Parm.sVar(request, "readmanCns");
			}
			
			//flowinfo
			if(flowInfoIsExtends==4){
				// Inheriting the flow also takes the parent's flowFloor and docTemplet, overriding
				// the request's "number" and "model" values.
				int parentFloors = IncString.formatInt(parentVals.getIgnoreCase("flowFloor"));
				flowFloor = parentFloors;
				flowInfo = parentVals.getIgnoreCase("flowInfo");
				docTemplet = parentVals.getIgnoreCase("docTemplet");
			}else{
				flowInfo = buildFlowXMLInfoByJSP(request);
			}
			
			//sql语句（单引号转义）
			sql = "update "+tab.get("INFO_set", "RunAdmin")+
				 " set isToHtml='"+isToHtml+"',scopeStyle='"+scopeStyle+"',timeFormat='"+Parm.sVar(request, "timeFormat").replace("'", "''")+"',"+
				 "remark='"+Parm.sVar(request, "remark").replace("'", "''")+"',readmanIsExtends="+readmanIsExtends+",flowInfoIsExtends="+flowInfoIsExtends+
				 ",flowFloor="+flowFloor+" where itemID="+itemID;
			trans.addStmt(sql);
			
			//修改栏目名称
			sql = "update "+tab.get("SYSINFO","RunAdmin")+
				  " set name='"+itemName.replace("'", "''")+"'"+" where id="+itemID;
			trans.addStmt(sql);
			
			//clob字段
			trans.addClobStmt("where itemID="+itemID, tab.get("INFO_set", "RunAdmin"), "readmanIds", readmanIds);
			trans.addClobStmt("where itemID="+itemID, tab.get("INFO_set", "RunAdmin"), "readmanCns", readmanCns);
			trans.addClobStmt("where itemID="+itemID, tab.get("INFO_set", "RunAdmin"), "flowInfo", flowInfo);
			//docTemplet
			int isLoaderEditer = Parm.iVar(request, "isLoaderEditer");
			// docTemplet is written only when isLoaderEditer is 1 or the flow is inherited.
			// Otherwise the stored template is left as it is.
			if(isLoaderEditer==1 || flowInfoIsExtends==4){
				trans.addClobStmt("where itemID="+itemID, tab.get("INFO_set", "RunAdmin"), "docTemplet", docTemplet);
			}
			
			//修改栏目并且把它的下级审核权限不独立的栏目也一并修改过来
			getExtendsedChildItems(itemID);
			String[] idArr = Md5.split(tempManExs, ",");
			int leng=0;
			if(idArr!=null){
				leng = idArr.length;
			}
			for(int jj=0;jj<leng;jj++){
				int hisID = IncString.formatInt(idArr[jj]);
				if(hisID>0){
					trans.addClobStmt("where itemID="+hisID, tab.get("INFO_set", "RunAdmin"), "readmanIds", readmanIds);
					trans.addClobStmt("where itemID="+hisID, tab.get("INFO_set", "RunAdmin"), "readmanCns", readmanCns);
				}
			}
			idArr = Md5.split(tempFlowExs, ",");
			leng=0;
			if(idArr!=null){
				leng = idArr.length;
			}
			for(int jj=0;jj<leng;jj++){
				int hisID = IncString.formatInt(idArr[jj].trim());
				if(hisID>0){
					sql = "update "+tab.get("INFO_set","RunAdmin")+" set flowFloor="+flowFloor+" where itemID="+hisID;
					trans.addStmt(sql);
					trans.addClobStmt("where itemID="+hisID, tab.get("INFO_set", "RunAdmin"), "flowInfo", flowInfo);
					if(isLoaderEditer==1||flowInfoIsExtends==4){
						trans.addClobStmt("where itemID="+hisID, tab.get("INFO_set", "RunAdmin"), "docTemplet", docTemplet);
					}
				}
			}
			
			//执行
			trans.ExecTrans();
			trans.commit();
		}catch(Exception ex){
			try{
				trans.rollback();
			}catch(Exception ex2){
				Log.error(" 无法完成事务回滚"+ex);
			}
			Log.error(ex);
			throw new Exception("保存失败("+ex.getMessage()+")！！ ");
		}finally{
			trans.end();
		}

	}
	
	public void getExtendsedChildItems(int itemID){
		// Every row with a nonzero super_ID is loaded once. The recursive walk then runs over
		// in-memory maps instead of querying once per level.
		String sql = "select super_ID,itemID,readmanIsExtends,flowInfoIsExtends from "+tab.get("INFO_set","RunAdmin")+" where super_ID<>0 ";
		String[][] arr=null;
		try{
			// A failed query is swallowed, which leaves the maps empty and both descendant lists
			// empty.
			arr = myRC(sql);
		}catch(Exception ex){
		}
		int len = 0;
		if(arr!=null){
			len=arr.length;
		}
		MyHash parentToSon = new MyHash();
		MyHash sonToParent = new MyHash();
		MyHash itemToReadmanEx = new MyHash();
		MyHash itemToFlowEx = new MyHash();
		for(int i=0;i<len;i++){
			String s_super_ID = arr[i][0];
			String s_itemID = arr[i][1];
			String s_readmanIsExtends = arr[i][2];
			String s_flowInfoIsExtends = arr[i][3];
			
			sonToParent.set(s_itemID, s_super_ID);
			itemToReadmanEx.set(s_itemID, s_readmanIsExtends);
			itemToFlowEx.set(s_itemID, s_flowInfoIsExtends);
			
			// Each parent maps to a comma list of its children. The comma-wrapped search skips
			// duplicates, so "3,7" stays "3,7" if 7 appears again. An empty value means no
			// children have been recorded yet.
			String tempString = parentToSon.get(s_super_ID);
			if(!tempString.equals("")){
				String comString=","+tempString+",";
				if(comString.indexOf(","+s_itemID+",")==-1){
					tempString=tempString+","+s_itemID;
				}
			}else{
				tempString = s_itemID;
			}
			parentToSon.set(s_super_ID, tempString);
		}
		// Both lists are reset before the two walks, one for readers and one for the flow, because
		// the walk appends to them.
		tempManExs="";
		tempFlowExs="";
		getExtendsChild(itemID+"",parentToSon,sonToParent,itemToReadmanEx,itemToFlowEx,true);
		getExtendsChild(itemID+"",parentToSon,sonToParent,itemToReadmanEx,itemToFlowEx,false);
	}
	
	String tempManExs="";
	String tempFlowExs="";
	/**
	 * This is a depth-first walk. A child is added and descended into only if its own flag is "4",
	 * so a branch stops at the first child with another flag. For 1→5(4)→9(0)→12(4), starting at 1
	 * gives "5".
	 */
	public void getExtendsChild(String s_itemID,MyHash parentToSon,MyHash sonToParent,MyHash itemToReadmanEx,MyHash itemToFlowEx,boolean isFromReadman){
		//下级栏目
		String childString = parentToSon.get(s_itemID);
		if(!childString.equals("")){
			String[] arr = Md5.splitOnly(childString, ",");
			int len = 0;
			if(arr!=null && arr.length>0){
				len = arr.length;
			}
			for(int j=0;j<len;j++){
				String tempStr = arr[j].trim();
				if(!tempStr.equals("")){
					if(isFromReadman){
						String tempReadmanEx = itemToReadmanEx.get(tempStr);
						if(tempReadmanEx.equals("4")){
							if(tempManExs.equals("")){
								tempManExs=tempStr;
							}else{
								tempManExs = tempManExs+","+tempStr;
							}
							getExtendsChild(tempStr,parentToSon,sonToParent,itemToReadmanEx,itemToFlowEx,true);
						}
					}else{
						String tempFlowEx = itemToFlowEx.get(tempStr);
						if(tempFlowEx.equals("4")){
							if(tempFlowExs.equals("")){
								tempFlowExs=tempStr;
							}else{
								tempFlowExs = tempFlowExs+","+tempStr;
							}
							getExtendsChild(tempStr,parentToSon,sonToParent,itemToReadmanEx,itemToFlowEx,false);
						}
					}
				}
			}
		}
	}
	
	//取得所有CLOB的原始数据
	public String[]  getAllClobInfo(int itemID){
		// Returns readmanIds, readmanCns, flowInfo and docTemplet in that order, or null when the
		// query fails.
		String sql="select readmanIds,readmanCns,flowInfo,docTemplet from "+tab.get("INFO_set","RunAdmin");
		sql+=" where itemID="+itemID;
		String[] arr=null;
		try{
			arr = myRow(sql);
		}catch(Exception ex){
			
		}
		return arr;
	}
	
	/**
	 * Produces "<root><flowFloor>n</flowFloor><flow1>…</flow1>…</root>" from request fields
	 * numbered 1..n. A number of 0 or less yields only the flowFloor element.
	 */
	public String buildFlowXMLInfoByJSP(HttpServletRequest request){
		int flowFloor = Parm.iVar(request, "number");
		String XMLinfo = "<root>";
		XMLinfo = XMLinfo + "<flowFloor>"+flowFloor+"</flowFloor>";
		for(int i=1;i<=flowFloor;i++){
			String flowIds = Parm.sVar(request, "flow"+i);
			String flowCns = Parm.sVar(request, "listusers"+i);
			String[] flowStatusArr = request.getParameterValues("flowStatus"+i);
			int num=0;
			if(flowStatusArr!=null){
				num=flowStatusArr.length;
			}
			String flowStatus="";
			// Checked statuses are joined with backticks on both sides. Values "1" and "3" become
			// "`1`3`", so isPermitChecked can search for "`3`" without also matching "13".
			for(int p=0;p<num;p++){
				if(p==0){
					flowStatus="`";
				}
				flowStatus=flowStatus+flowStatusArr[p]+"`";
			}
			String flowDepartFlag = Parm.sVar(request, "flowDepartFlag"+i);
			// Ids, flowStatus and flowDepartFlag are entity-escaped, while Cns goes inside CDATA.
			XMLinfo = XMLinfo + "<flow"+i+"><Ids>"+xmlText(flowIds)+"</Ids>"+"<Cns><![CDATA["+cdataText(flowCns)+"]]></Cns><flowStatus>"+xmlText(flowStatus)+"</flowStatus>"+
					  "<flowDepartFlag>"+xmlText(flowDepartFlag)+"</flowDepartFlag></flow"+i+">";
		}
		XMLinfo = XMLinfo + "</root>";
		return XMLinfo;
	}
	
	/**
	 * Replaces the five XML special characters with entities. Null becomes an empty string.
	 */
	private static String xmlText(String s){
		if(s==null){
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Splits any "]]>" across two CDATA sections so the text cannot end the section early.
	 */
	private static String cdataText(String s){
		if(s==null){
			return "";
		}
		return s.replace("]]>", "]]]]><![CDATA[>");
	}
	
	/**
	 * Keeps only tokens that are integers once trimmed and stripped of single quotes. " 3, x,'7'"
	 * becomes "3,7", and input with none yields "".
	 */
	private static String toIdList(String ids){
		StringBuilder sb = new StringBuilder();
		if(ids!=null){
			String[] parts = ids.split(",");
			for(int i=0;i<parts.length;i++){
				String p = parts[i].trim().replace("'", "");
				if(p.matches("-?\\d+")){
					if(sb.length()>0){
						sb.append(',');
					}
					sb.append(p);
				}
			}
		}
		return sb.toString();
	}
	
	/**通过xml读出某个栏目的cns and status and ids*/
	String[] nodeArr={"Ids","Cns","flowStatus","flowDepartFlag"};
	
	/**
	 * Returns one row per step. It returns null for empty input or a flowFloor below 1. A parse
	 * error is swallowed and returns whatever was filled so far, possibly null.
	 */
	public String[][] getValueByXML(String XMLinfo){
		if(XMLinfo==null || XMLinfo.equals("")){
			return null;
		}else{
			String[][] arr=null;
			XMLinfo = "<?xml version=\"1.0\" encoding=\"gb2312\"?>"+XMLinfo;
			try{
				MyXml xml = new MyXml(XMLinfo, "gb2312");
				String nodeString = "root/flowFloor";
				int flowFloor =IncString.formatInt(xml.getNodeInfo(nodeString, null));
				if(flowFloor<1){
					return null;
				}else{
					arr = new String[flowFloor][4];
					for(int i=1;i<=flowFloor;i++){
						int cur = i-1;
						for(int j=0;j<nodeArr.length;j++){
							nodeString = "root/flow"+i+"/"+nodeArr[j];
							arr[cur][j] = xml.getNodeInfo(nodeString, null);
						}
					}
				}
			}catch(Exception ex){
					
			}
			return arr;
		}
	}
	
	/**通过itemids取得挂着的itemsql*/
	public String getItemSql(String itemids,int UserId,int deptId_sess){
		// Builds a WHERE fragment over itemid and currflow for the steps the user belongs to. For
		// item 8 where the user is in step 1 and in department-flagged step 3, it gives "(itemid=8
		// and (currflow=1 or (currflow=3 and senduser in(…))))". It returns "1>2" when nothing
		// matches.
		String idList = toIdList(itemids);
		if(idList.equals("")){
			return "1>2";
		}
		String sql = "select itemid,flowinfo from info_set where itemid in("+idList+")";
		String[][] vals=queryRowAndCol(sql);
		int len = vals.length;
		String returnVal="";
		String detpusers=null;
		String[][] groupids = null;
		for(int i=0;i<len;i++){
			int _id = IncString.formatInt(vals[i][0]);
			String flowinfo = vals[i][1];
			String[][] temp = getValueByXML(flowinfo);
			int templen=temp==null?0:temp.length;
			String flowssql=null;
			int flowcount=0;
			for(int k=0;k<templen;k++){
				String userids = temp[k][0];
				int flowDepartFlag = IncString.formatInt(temp[k][3]);
				// Membership is tested by wrapping both lists in commas. When the user id is
				// absent, the user's group ids are queried once per call and tested against the
				// same list.
				int offset1 = (","+userids+",").indexOf(","+UserId+",");
				//查找是否在这个分组内
				if(offset1==-1){
					if(groupids==null){
						groupids=queryRowAndCol("select group_id from GroupUserList where user_list like '%,"+UserId+",%'");
					}
					int groupidsLen = groupids==null?0:groupids.length;
					for(int nnn=0;nnn<groupidsLen;nnn++){
						offset1 = (","+userids+",").indexOf(","+groupids[nnn][0]+",");
						if(offset1!=-1){
							break;
						}
					}
				}
				if(offset1!=-1){
					if(flowssql!=null){
						flowssql=flowssql+" or ";
					}else{
						flowssql="";
					}
					if(flowDepartFlag==1){
						// The session department's user ids are fetched and joined once per call,
						// then reused for every department-flagged step.
						if(detpusers==null){
							String[][] usersids = OrgnizationImpl.getDeptUsers(this,"id",deptId_sess);
							int usersidsLen=usersids==null?0:usersids.length;
							for(int nn=0;nn<usersidsLen;nn++){
								if(detpusers==null){
									detpusers=usersids[nn][0];
								}else{
									detpusers=detpusers+","+usersids[nn][0];
								}
							}
						}
						flowssql=flowssql+"(currflow="+(k+1)+" and senduser in("+detpusers+"))";
					}else{
						flowssql=flowssql+"currflow="+(k+1);
					}
					flowcount++;
				}
			}
			if(flowcount==1){
				returnVal=returnVal+" or (itemid="+_id+" and "+flowssql+")";
			}else if(flowcount>1){
				returnVal=returnVal+" or (itemid="+_id+" and ("+flowssql+"))";
			}
		}
		if(returnVal.equals("")){
			return "1>2";
		}else{
			// substring(3) drops the leading " or " added before the first item clause.
			return "("+returnVal.substring(3)+")";
		}
	}
	
	/**根据用户id与当前工作流程的层次取得是否有发布权限*/
	public MyHash getUserPermit(int itemid,int UserId,int floor){
		// The result is keyed by flags. "isotherrole" is "1" when the item has no readers or lists
		// the user or one of the user's groups, and "2" when the user is in any flow step.
		// "maxfloor" holds the step count.
		MyHash hash = new MyHash();
		String[][] groupids = null;
		String xmlinfo=null;
		String[][] infoset = queryRowAndCol("select flowInfo,readmanids from info_set where itemid="+itemid);
		int infosetlen=infoset==null?0:infoset.length;
		if(infosetlen>0){
			xmlinfo=infoset[0][0];
			String readmanids=infoset[0][1];
			if(readmanids.equals("")){
				hash.set("isotherrole", "1");
			}else{
				int offset1=(","+readmanids+",").indexOf(","+UserId+",");
				//查找是否在这个分组内
				if(offset1==-1){
					if(groupids==null){
						groupids=queryRowAndCol("select group_id from GroupUserList where user_list like '%,"+UserId+",%'");
					}
					int groupidsLen=groupids==null?0:groupids.length;
					for(int k=0;k<groupidsLen;k++){
						offset1=(","+readmanids+",").indexOf(","+groupids[k][0]+",");
						if(offset1!=-1){
							break;
						}
					}
				}
				if(offset1!=-1){
					hash.set("isotherrole", "1");
				}
			}
		}
		if(xmlinfo!=null){
			try{
				String[][] temp = getValueByXML(xmlinfo);
				int templen=temp==null?0:temp.length;
				int flowFloor =templen;
				// A requested floor beyond the last step is clamped, so floor 5 on a three-step
				// flow is treated as step 3.
				if(floor>flowFloor)floor=flowFloor;
				for(int i=0;i<templen;i++){
					String userids = temp[i][0];
					String flowStatus = temp[i][2];
					int flowDepartFlag = IncString.formatInt(temp[i][3]);
					int offset1=(","+userids+",").indexOf(","+UserId+",");
					//查找是否在这个分组内
					if(offset1==-1){
						if(groupids==null){
							groupids=queryRowAndCol("select group_id from GroupUserList where user_list like '%,"+UserId+",%'");
						}
						int groupidsLen=groupids==null?0:groupids.length;
						for(int k=0;k<groupidsLen;k++){
							offset1=(","+userids+",").indexOf(","+groupids[k][0]+",");
							if(offset1!=-1){
								break;
							}
						}
					}
					if(offset1!=-1){
						// Action rights come only from the step equal to floor, and step 1 always
						// grants 起草. 发布权限 is set if any matched step carries status 3.
						if(floor==(i+1)){
							if(floor==1||InfoFlow.isPermitChecked(flowStatus, "1")){hash.set("起草","1");}
							if(InfoFlow.isPermitChecked(flowStatus, "2")){hash.set("审批","1");}
							if(InfoFlow.isPermitChecked(flowStatus, "3")){hash.set("发布","1");}
							if(InfoFlow.isPermitChecked(flowStatus, "4")){hash.set("编辑","1");}
							if(InfoFlow.isPermitChecked(flowStatus, "5")){hash.set("删除","1");}
							hash.set("isrole","1");
							hash.set("filterid",String.valueOf(flowDepartFlag));
						}
						if(InfoFlow.isPermitChecked(flowStatus, "3")){hash.set("发布权限","1");}
						hash.set("isotherrole", "2");
					}
				}
				hash.set("maxfloor",String.valueOf(flowFloor));
			}catch(Exception ex){
				
			}	
		}
		return hash;
	}
	
	
	/**
	 * Returns ids, cns, flowStatus, flowDepartFlag and the total floor count for one step. A step
	 * above the maximum throws unless the flag asks for clamping, and an empty Ids yields null.
	 */
	public String[] _getValueByXMLInNode(String XMLinfo,int nodeFloor,boolean isFindMaxFloor_IFnodeFloor_More_MaxFloor)throws Exception{
		XMLinfo = "<?xml version=\"1.0\" encoding=\"gb2312\"?>"+XMLinfo;
		MyXml xml = new MyXml(XMLinfo, "gb2312");
		String nodeString = "root/flowFloor";
		int flowFloor =IncString.formatInt(xml.getNodeInfo(nodeString, null));
		if(nodeFloor>flowFloor){
			if(!isFindMaxFloor_IFnodeFloor_More_MaxFloor){
				throw new Exception("超过最大层");
			}else{
				nodeFloor = flowFloor;
			}
		}
		nodeString = "root/flow"+nodeFloor+"/"+"Ids";
		String ids = xml.getNodeInfo(nodeString, null);
			
		nodeString = "root/flow"+nodeFloor+"/"+"Cns";
		String cns = xml.getNodeInfo(nodeString, null);
		
		nodeString = "root/flow"+nodeFloor+"/"+"flowStatus";
		String flowStatus = xml.getNodeInfo(nodeString, null);
		
		nodeString = "root/flow"+nodeFloor+"/"+"flowDepartFlag";
		String flowDepartFlag = xml.getNodeInfo(nodeString, null);
		
		if(ids==null || ids.equals("")){
			return null;
		}else{
			String[] arr = new String[5];
			arr[0] = ids;
			arr[1] = cns;
			arr[2] = flowStatus;
			arr[3] = flowDepartFlag;
			arr[4] = flowFloor+"";
			return arr;
		}
	}

	/*
	 * 根据栏目id找到对应的全部数据
	 * */
	public MyHash getAllInfo(int itemID){
		String sql = "select * from "+tab.get("INFO_set","RunAdmin")+" where itemID="+itemID;
		// Returns the column values of the item's INFO_set row as held in RowBean's Vals.
		return new RowBean(sql,this).Vals;
	}
	
	public String getStepProp(String xmlInfo,int step){
		return null;
	}
	
	
	
	/**
	 * Creates INFO_set in the RunAdmin store from setTabArr when ifExistsTab reports it missing.
	 */
	private void ensureInfoSetTable(){
		boolean isExist = ifExistsTab("INFO_set", "RunAdmin");
		if(!isExist){
			String sql = Constants.BuildCreateTabSql("INFO_set", setTabArr);
			ExecDbSql(sql, "RunAdmin");
		}
	}
	
	/**
	 * Each row gives a column name, type and size, plus two flag values, all passed to
	 * Constants.BuildCreateTabSql. The four CLOB columns use fieldTypetext.
	 */
	public String[][] setTabArr = {{"itemID",Constants.fieldTypeNumber,"9","0","1"},
								  {"super_id",Constants.fieldTypeNumber,"9","1","0"},
								  {"isToHtml","varchar","5","1","0"},
								  {"scopeStyle","varchar","5","1","0"},
								  {"timeFormat","varchar","50","1","0"},
								  {"remark","varchar","500","1","0"},
								  {"readmanIds",Constants.fieldTypetext,"16","1","0"},//clob
								  {"readmanCns",Constants.fieldTypetext,"16","1","0"},//clob
								  {"readmanIsExtends","varchar","2","1","0"},
								  {"flowFloor",Constants.fieldTypeNumber,"9","1","0"},
								  {"flowInfoIsExtends","varchar","2","1","0"},
								  {"flowInfo",Constants.fieldTypetext,"16","1","0"},//clob
								  {"docTemplet",Constants.fieldTypetext,"16","1","0"},//clob
								  };
	
	/**
	 * Wraps signValue in backticks before searching. Given "`1`3`", the value "3" matches while
	 * "13" does not, and null or empty inputs give false.
	 */
	public static boolean isPermitChecked(String permitString,String signValue){
		if(permitString==null || permitString.equals("")){
			return false;
		}else{
			if(signValue==null){return false;}
			if(!signValue.startsWith("`")){
				signValue = "`"+signValue;
			}
			if(!signValue.endsWith("`")){
				signValue = signValue+"`";
			}
			if(permitString.indexOf(signValue)!=-1){
				return true;
			}else{
				return false;
			}
		}
	}
	
	public static void main(String[] args){
	}
}
