package com.hr.oa;

import bsh.Interpreter;

import com.hr.basic.UserVar;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyHash;

import java.util.Enumeration;
import java.util.List;

import org.jdom.Element;

/**
 * 特殊内容控制类
 *
 */
public class GWSpecialControl {

	public GWSpecialControl() {
	}
	
	/**
	 * 获取Form表单提交URL地址，如果有特殊设置则返回该地址，如果没有设置直接返回null
	 * @param workflowid
	 * @param currentTaskId
	 * @return
	 */
	public static String getFormSendURL(int workflowid,int currentTaskId){
		// Empty or missing configuration is turned into null, so callers only need to test for
		// null.
		String formSendURL=IncString.formatNull(UserVar.getXMLVal("workflow_"+workflowid+"/formSendURL_"+currentTaskId)).trim();
		if(!formSendURL.equals("")){
			return formSendURL;
		}
		return null;
	}
	
	/**
	 * 获取任务菜单事件
	 * @param workflowid
	 * @param currentTaskId
	 * @param action_Id
	 * @param action_toTaskId
	 * @return
	 */
	public static String getActionMenuEvent(int workflowid,int currentTaskId,int action_Id,int action_toTaskId){
		// The node name combines the current task id and the action id; the returned event has
		// ${action_Id} and ${action_toTaskId} filled in.
		String actionMenuEvent=IncString.formatNull(UserVar.getXMLVal("workflow_"+workflowid+"/actionMenuEvent_"+currentTaskId+"_"+action_Id)).trim();
		if(!actionMenuEvent.equals("")){
			actionMenuEvent=IncString.str_Replace(actionMenuEvent, "${action_Id}", String.valueOf(action_Id));
			actionMenuEvent=IncString.str_Replace(actionMenuEvent, "${action_toTaskId}", String.valueOf(action_toTaskId));
			return actionMenuEvent;
		}
		return null;
	}
	
	/**
	 * 获取特殊起草页面，不为null时，直接跳转URL
	 * @param workflowid
	 * @return
	 */
	public static String getSpecialDraftPage(int workflowid){
		String specialDraftPage=IncString.formatNull(UserVar.getXMLVal("workflow_"+workflowid+"/specialDraftPage")).trim();
		if(!specialDraftPage.equals("")){
			return specialDraftPage;
		}
		return null;
	}
	
	/**
	 * 获取流程权限控制
	 * @param workflowid
	 * @param nodeName 节点名
	 * @return
	 */
	public static String getPermitControlName(int workflowid,String nodeName){
		// nodeName is used as a raw path segment under the workflow node.
		String controlname=IncString.formatNull(UserVar.getXMLVal("workflow_"+workflowid+"/"+nodeName)).trim();
		if(!controlname.equals("")){
			return controlname;
		}
		return null;
	}
	
	/**
	 * 获取联合查看权限配置，如果不为null 则直接返回URL地址
	 * @param workflowid
	 * @param gwid
	 * @param UserId_sess
	 */
	public static String getCurrentGwViewPage(int workflowid,int gwid,int receiveid,int UserId_sess,BaseDataOP op){
		// Without a condition, the configured URL is returned unconditionally; variables are
		// computed only when a condition exists.
		String condition=IncString.formatNull(UserVar.getXMLVal("workflow_"+workflowid+"/currentGwViewPage/condition")).trim();
		boolean exec=false;
		MyHash varhash=null;
		if(!condition.equals("")){
			Element el=UserVar.getNodeElement("workflow_"+workflowid+"/currentGwViewPage");
			if(el!=null){
				varhash=getVarHash(workflowid, gwid, UserId_sess, el.getChild("vars"), op);
			}
			// Fixed placeholders are replaced before variables, so placeholder text inside a
			// variable value stays as it is.
			condition=IncString.str_Replace(condition,"${WorkFlowId}", String.valueOf(workflowid));
			condition=IncString.str_Replace(condition,"${GWID}", String.valueOf(gwid));
			condition=IncString.str_Replace(condition,"${ReceiveId}", String.valueOf(receiveid));
			condition=IncString.str_Replace(condition,"${UserId}", String.valueOf(UserId_sess));
			if(varhash!=null){
				
				Enumeration en=varhash.getKeys();
				while(en.hasMoreElements()){
					String key=(String) en.nextElement();
					String value=varhash.get(key);
					condition=IncString.str_Replace(condition,"${"+key+"}", value);
				}
			}
			if(condition.startsWith("formula://")){
				try{
					condition=condition.substring(10);
					exec=(Boolean) new Interpreter().eval(condition);
				}catch(Exception ex){
					exec=false;
				}
			}else{
				if(condition.startsWith("sql://")){
					condition=condition.substring(6);
				}
				if(op.querySingleData(condition)!=null){
					exec=true;
				}
			}
		}else{
			exec=true;
		}
		if(exec){//如果设置为true 则获取URL地址
			String url=IncString.formatNull(UserVar.getXMLVal("workflow_"+workflowid+"/currentGwViewPage/url")).trim();
			if(!url.equals("")){
				return url;
			}
		}
		return null;
	}
	
	/**
	 * 获取联系处理流程地址，不为null时
	 * @param workflowid
	 * @param gwid
	 * @param gwsortnum
	 * @param receiveid 收文id
	 * @param UserId_sess 当前登陆用户id
	 * @return
	 */
	public static String getCurrentGwDealPage(int workflowid,int gwid,int gwsortnum,int receiveid,int UserId_sess,BaseDataOP op){
		// Follows the same flow as getCurrentGwViewPage under the currentGwDealPage node, with an
		// extra ${GWSortNum} placeholder.
		String condition=IncString.formatNull(UserVar.getXMLVal("workflow_"+workflowid+"/currentGwDealPage/condition")).trim();
		boolean exec=false;
		MyHash varhash=null;
		if(!condition.equals("")){
			Element el=UserVar.getNodeElement("workflow_"+workflowid+"/currentGwDealPage");
			if(el!=null){
				varhash=getVarHash(workflowid, gwid, UserId_sess, el.getChild("vars"), op);
			}
			condition=IncString.str_Replace(condition,"${WorkFlowId}", String.valueOf(workflowid));
			condition=IncString.str_Replace(condition,"${GWID}", String.valueOf(gwid));
			condition=IncString.str_Replace(condition,"${GWSortNum}", String.valueOf(gwsortnum));
			condition=IncString.str_Replace(condition,"${ReceiveId}", String.valueOf(receiveid));
			condition=IncString.str_Replace(condition,"${UserId}", String.valueOf(UserId_sess));
			if(varhash!=null){
				
				Enumeration en=varhash.getKeys();
				while(en.hasMoreElements()){
					String key=(String) en.nextElement();
					String value=varhash.get(key);
					condition=IncString.str_Replace(condition,"${"+key+"}", value);
				}
			}
			if(condition.startsWith("formula://")){
				try{
					condition=condition.substring(10);
					exec=(Boolean) new Interpreter().eval(condition);
				}catch(Exception ex){
					exec=false;
				}
			}else{
				if(condition.startsWith("sql://")){
					condition=condition.substring(6);
				}
				if(op.querySingleData(condition)!=null){
					exec=true;
				}
			}
		}else{
			exec=true;
		}
		if(exec){//如果设置为true 则获取URL地址
			String url=IncString.formatNull(UserVar.getXMLVal("workflow_"+workflowid+"/currentGwDealPage/url")).trim();
			if(!url.equals("")){
				return url;
			}
		}
		return null;
	}
	
	/**
	 * 同步删除配置sql脚本
	 * @param workflowid
	 * @param gwid
	 * @param UserId
	 * @param op
	 */
	public static void synchronizeDelete(int workflowid,int gwid,int UserId,BaseDataOP op){
		// Runs each child of synchronizeDelete in document order with only ${WorkFlowId}, ${GWID}
		// and ${UserId} substituted; no vars are resolved here.
		Element el=UserVar.getNodeElement("workflow_"+workflowid+"/synchronizeDelete");
		if(el!=null){
			List childs=el.getChildren();
			int childLen=childs.size();
			if(childLen>0){
				for(int i=0;i<childLen;i++){
					Element scriptEl=(Element)childs.get(i);
					String script=scriptEl.getTextTrim();
					if(script!=null && !script.equals("")){
						script=IncString.str_Replace(script,"${WorkFlowId}", String.valueOf(workflowid));
						script=IncString.str_Replace(script,"${GWID}", String.valueOf(gwid));
						script=IncString.str_Replace(script,"${UserId}", String.valueOf(UserId));
					}
					if(script.startsWith("formula://")){
						try{
							 script=script.substring(10);
							// Formula errors are ignored and the loop goes on to the next script.
							new Interpreter().eval(script);
						}catch(Exception ex){}
					}else{
						if(script.startsWith("sql://"))
							script=script.substring(6);
						op.ExecSql(script);
					}
				}
			}
		}
		
	}
	
	/**
	 * 获取javascript脚本
	 * @param workflowid
	 * @param gwid
	 * @param UserId
	 * @param op
	 * @return
	 */
	public static String getjavaScript(int workflowid,int gwid,int UserId,BaseDataOP op){
		MyHash varhash=null;
		// Any exception while building vars or substituting makes the method return null; it also
		// returns null when there is no script child.
		Element el=UserVar.getNodeElement("workflow_"+workflowid+"/javaScript");
		if(el!=null){
			try {
				varhash=getVarHash(workflowid, gwid, UserId, el.getChild("vars"), op);
				String script=el.getChildTextTrim("script");
				
				if(script!=null && !script.equals("")){
					script=IncString.str_Replace(script,"${WorkFlowId}", String.valueOf(workflowid));
					script=IncString.str_Replace(script,"${GWID}", String.valueOf(gwid));
					script=IncString.str_Replace(script,"${UserId}", String.valueOf(UserId));
					if(varhash!=null){
						Enumeration en=varhash.getKeys();
						while(en.hasMoreElements()){
							String key=(String) en.nextElement();
							String value=varhash.get(key);
							script=IncString.str_Replace(script,"${"+key+"}", value);
						}
					}
				} 
				return script;
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * 获取变量hash
	 * @param workflowid
	 * @param gwid
	 * @param UserId
	 * @param elvars
	 * @param op
	 * @return
	 */
	private static MyHash getVarHash(int workflowid,int gwid,int UserId,Element elvars,BaseDataOP op){
		
		MyHash hash=null;
		if(elvars!=null){
			// Only children named var are read, and a var without a name attribute is skipped.
			List childs=elvars.getChildren("var");
			if(childs!=null){
				int childLen=childs.size();
				if(childLen>0){
					hash=new MyHash();
					for(int i=0;i<childLen;i++){
						Element varEl=(Element)childs.get(i);
						String varname=varEl.getAttributeValue("name");
						String vartype=varEl.getAttributeValue("type");
						if(varname!=null){
							String varval=IncString.formatNull(varEl.getTextTrim()).trim();
							if(varval.startsWith("formula://")){
								hash.set(varname, varval);
							}else if(varval.startsWith("sql://")){
								varval=varval.substring(6);
								varval=IncString.str_Replace(varval,"${WorkFlowId}", String.valueOf(workflowid));
								varval=IncString.str_Replace(varval,"${GWID}", String.valueOf(gwid));
								varval=IncString.str_Replace(varval,"${UserId}", String.valueOf(UserId));
								// moreval expects two columns, and each row adds name.column1
								// mapped to column2; var dept with rows (1,A) and (2,B) gives keys
								// dept.1 and dept.2, usable as ${dept.1}. No rows add nothing.
								if("moreval".equals(vartype)){
									String[][] temp=op.queryRowAndCol(varval);
									int len=temp.length;
									if(len>0){
										for(int k=0; k< len; k++){
											hash.set(varname+"."+temp[k][0], temp[k][1]);
										}
									}
								}else{
									// A single-value query stores an empty string when its result
									// is null.
									varval=IncString.formatNull(op.querySingleData(varval));
									hash.set(varname, varval);
								}
							}else{
								hash.set(varname, varval);
							}
							
						}
					}
				}
			}
		}
		return hash;
	}
	
	/**
	 * Prints the script configured for workflow 1, document 10276 and user 1.
	 */
	public static void main(String[] args) {
		
		new GWSpecialControl();
		System.out.println(getjavaScript(1,10276,1,new BaseDataOP(null)));
	}
	
}
