/*
 * Supplies the HTML for a department and user picker tree built on DETree. Leaf rows (id, name)
 * become spans that call parent.addUser on click. Node rows call parent.fiterdept on click and
 * parent.addUser on double-click. The _bak queries load a department's users or its child
 * departments through op, and getRootNode points the root's click at the same filter call.
 */
package com.hr.oa.expand;

import com.hr.admin.DETree;
import com.hr.gw.GwSign;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class ReceiveTree extends DETree {
	/**
	 * Query helper on the tree's own pool, created in the constructor.
	 */
	protected BaseDataOP op=null;
	public ReceiveTree() {
	    super();
	    op=new BaseDataOP(getPool());
	}

	public String getLeafEvent(String[] val) {
		String id=val[0];
		String name=val[1];
		
		// The name is JS-escaped first and HTML-escaped second, because the browser decodes the
		// attribute before it runs the script. For example, a'b becomes a\'b and then a\&#39;b in
		// the page, which decodes back to a\'b and runs as the string a'b.
		return new StringBuffer()
		.append("<span onclick='parent.addUser(").append(escapeHtml(id)).append(",\"").append(escapeHtml(escapeJs(name))).append("\")'>")
		.append(escapeHtml(name))
		.append("</span>")
		.toString();
		
		
	}

	/**
	 * Both escapers return null for null and copy all other characters unchanged.
	 */
	private static String escapeHtml(String s){
		if(s==null){
			return null;
		}
		StringBuffer sb=new StringBuffer(s.length());
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJs(String s){
		if(s==null){
			return null;
		}
		StringBuffer sb=new StringBuffer(s.length());
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			switch(c){
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String[][] getLeafValue_bak(String parentid) {
		// Parent ids of 1 or below give no users. Otherwise the department's users are listed by
		// tabindex, leaving out anyone whose email equals GwSign's deleted-user flag.
		if(IncString.formatInt(parentid)<=1){
			return (String[][])null;
		}
		String sql=new StringBuffer()
		.append("select id,name from ").append(tab.get("UserInfo","RunAdmin"))
		.append(" where dept_id=").append(IncString.formatInt(parentid)).append(" and email<>'").append(GwSign.getdeleteManFlag()).append("'")
		.append(" order by tabindex")
		.toString();
		return op.queryRowAndCol(sql);
	}

	
	public String getNodeEvent(String[] val){
		String id=val[0];
		String name=val[1];
		return new StringBuffer()
		.append("<span title='单击过滤部门，双击选择部门。' onclick='parent.fiterdept(").append(escapeHtml(id)).append(")' ondblclick='parent.addUser(").append(escapeHtml(id)).append(",\"").append(escapeHtml(escapeJs(name))).append("\")'>")
		.append(escapeHtml(name))
		.append("</span>")
		.toString();
	}
	
	public String[][] getNodeValue_bak(String parentid){
		// -1 is read as root department 1, and select scope 1 or 2 returns no nodes.
		if(parentid.equals("-1")){
			parentid="1";
		}
		//获取所有参数
		int workflowid=getParmHash().get("workflowid",-1);
		int roleid=getParmHash().get("roleid",-1);
		int selectScope=getParmHash().get("selectscope",-1);
		int userid=getUserid();
		
		if(selectScope==2){
			return (String[][])null;
		}else if(selectScope==1){
			return (String[][])null;
		}else{
			String sql=new StringBuffer().append("select id,name from ").append(tab.get("DeptInfo","RunAdmin")).append(" where Superior_ID=").append(IncString.formatInt(parentid)).append(" order by tabindex").toString();
			return op.queryRowAndCol(sql);	
		}
	}
	
	public String getRootNode(){
		String str1=super.getRootNode();
		// The inherited root markup calls parent.deptList(0, ...); rewriting that call makes the
		// root filter the same way other nodes do.
		str1=IncString.str_Replace(str1, "parent.deptList(0,", "parent.fiterdept(");
		return str1;
	}
	
	
	public static void main(String[] args){
		new ReceiveTree();
	}
}
