/*
 * Answers yes/no permission questions for a user against the permission tree of the service whose
 * name is HRname. init looks up the service id, loads the tree through SubReadDataOP.getPermit and
 * wraps it in MyXml, caching el and mx under loadedUserId. Each query calls init first, so a
 * different user id reloads while the same id reuses the cache. A permission counts as granted
 * only when the node text is "true".
 */
package com.hr.hrm;

import com.hr.data.SubReadDataOP;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyXml;
import com.hr.util.tab;

import org.jdom.Element;

//得到人力资源系统的权限，此权限获取均通过权限服务
public class HRPermit extends BaseDataOP{
	protected Object curPool = null;

	public HRPermit(Object pool) {
		super(pool);
		this.curPool = pool;
	}

	public String HRname = "人力资源管理";

	public Element el = null;
	MyXml mx = null;
	private int loadedUserId;
	public String getXmlString() {
		if (mx == null)
			return "";
		return mx.getThisXmlString();
	}
	public boolean isSalaryManager(int UserId_sess) {
		return false;
	}
	/**
	 * The id comes from the single value the query returns, turned into an int by
	 * IncString.formatInt.
	 */
	public int getServiceID(String serviceName) {
		//单引号转义，避免拼接SQL被注入
		String sql = "select service_id from "
				+ tab.get("functionInfo", "runadmin") + " where name='"
				+ (serviceName == null ? null : serviceName.replace("'", "''")) + "'";
		return IncString.formatInt(querySingleData(sql));
	}
	//第一次初始化加载权限
	protected void init(int UserId_sess) {
		// Loads while el is null or when UserId_sess differs from the id last loaded, so the
		// permissions always belong to the user passed in.
		if (el == null || loadedUserId != UserId_sess) {
			loadedUserId = UserId_sess;
			mx = null;
			int service_ID = getServiceID(HRname);
			SubReadDataOP op = new SubReadDataOP(curPool);
			el = op.getPermit("<root/>", service_ID, UserId_sess);
			if (el != null) {
				mx = new MyXml(el);
				mx.rootEl = el.getDocument().getRootElement();
			}
		}
	}
	//根据xml字符串获取权限,支持全路径节点
	public boolean getPermitByXml(String nodeString,int UserId_sess) {
		String value;
		boolean returnB=false;
		init(UserId_sess);
		if (el == null)
			return false;
		boolean isHavePermit = false;
		if (mx == null)
		{
			returnB=false;
		}else
 		{
			value = mx.getNodeInfo(nodeString, null);
			if(value!=null && value.trim().equals("true"))
			{
				returnB=true;
			}else
			{
				returnB=false;
			}
		}
		return returnB;
	}
	//根据父节点和子节点名称获取相应权限,
	public boolean getParentNodePermitByChildNode(String parentNode,String permitName,int UserId_sess) {
		String childNode;
		String value;
		boolean returnB=false;
		init(UserId_sess);
		if (mx == null)
			return false;
		    String nodeArr[][]=mx.ChildNodeAndValueArr(parentNode);
		    if (nodeArr != null) {
				for (int j = 0; j < nodeArr.length; j++) {
					childNode =nodeArr[j][0];
					String path = parentNode+"/"+childNode+"/"+permitName;
				    value = mx.getNodeInfo(path, null);
					if(value != null && value.equals("true"))
					{
						returnB=true;
						break;
					}
				}
			}else{
				returnB=false;
		}
		return returnB;
	}
	
	public static void main(String[] args)
	{
		
		HRPermit permit = new HRPermit(ConnectionPool.getPool());  
		permit.HRname="环保局业务系统";
		System.out.println(permit.getPermitByXml("root/环保局业务系统/环境监测业务管理系统/处理",10006));
	}
}
