/*
 * Supplies a department tree whose nodes are clickable links that pass the department id and name
 * to a page-side setTypeName function; it adds no leaves. Child departments are read from the
 * deptinfo table by superior id, leaving out any whose name contains 分公司 or 办事处.
 */
package com.hr.goods;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class GoodsAsDeptQueryTree extends TreeDataImpl {
	BaseDataOP op=null;
	public GoodsAsDeptQueryTree(){
		op=new BaseDataOP(this.getPool());
	}
	public String getLeafEvent(String[] val) {
		return "";
	}

	public String[][] getLeafValue(String parentid) {
		return null;
	}

	public String getNodeEvent(String[] val) {
		// The id and name travel as one JavaScript string joined by a literal comma, followed by
		// the fixed 'dept' argument.
		return new StringBuffer("<a href=javascript:setTypeName('")
		.append(jsEscape(val[0])).append(",").append(jsEscape(val[1])).append("','dept')>")
		.append(htmlEscape(val[1])).append("</a>").toString();
	}

	private static String jsEscape(String s) {
		s = String.valueOf(s);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
			}
		}
		return sb.toString();
	}

	private static String htmlEscape(String s) {
		// A null input becomes the text "null".
		s = String.valueOf(s);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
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

	public String[][] getNodeValue(String parentid) {
		return op.queryRowAndCol(new StringBuffer(
				"select id,name from ").append(tab.get("deptinfo", "runadmin"))
				.append(" where superior_id=").append(IncString.formatInt(parentid)).append(" and name not like '%分公司%'")
				.append(" and name not like '%办事处%' order by tabindex").toString());
	}

	public String getRootNode() {
		return "<a>部门列表</a>";
	}

	public static void main(String[] args) {
		

	}

}
