/*
 * Extends the office goods tree so each goods leaf becomes a span that calls parent.onGoodsOK with
 * the item's details while stock remains. Type nodes link to the goods list page in the
 * showgoodslist frame. Text placed into markup is HTML-escaped, and text inside the inline handler
 * is escaped for JavaScript first and for HTML second.
 */
package com.hr.goods;

import com.hr.util.IncString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 创建树节点数据
 */
public class GoodsSelectTree extends OfficeGoodsTree {

	/**
		 * 获得叶数据
		 * @param parentid
		 * @return
		 */
	public String[][] getLeafValue(String parentid) {
		return null;
		}
		
	/**
	 * 得到叶事件
	 * @param val
	 * @return
	 */
	public String getLeafEvent(String[] val) {
		String id=val[0];
		String name=val[1];
		String modelname=val[2];
		String unitPrice=val[3];
		String codestr=val[4];
		// val needs at least eight entries; blank counts are read as 0.
		int totalnumber=IncString.formatNull(val[5],0);
		int ffs=IncString.formatNull(val[6],0);
		int yud=IncString.formatNull(val[7],0);
		// Stock is the total minus the issued count. Example: total 10, issued 3 and yud 2 give a
		// clickable span labelled (7,2); when stock is 0 or less, the span is marked disabled
		// instead.
		int kcs=totalnumber-ffs;
		return new StringBuffer("<span ")
		.append((kcs>0)?new StringBuffer("onclick=\"parent.onGoodsOK(")
		.append(id)
		.append(",'")
		.append(jsAttr(name))
		.append("','")
		.append(jsAttr(modelname))
		.append("','")
		.append(unitPrice)
		.append("','")
		.append(codestr)
		.append("')\"").toString():"disabled")
		.append("  style='cursor:hand' >")
		.append(html(name))
		.append("<label style='color:blue'>(")
		.append(kcs)
		.append(",")
		.append(yud)
		.append(")</label>")
		.append("</span>").toString();
		}
	
	/**
	 * 得到节点事件
	 * @param val
	 * @return
	 */
	public String getNodeEvent(String[] val) {
		return new StringBuffer("<a href='../RunOfficeGoods/goodsSelectList.jsp?typeid=")
		.append(html(val[0])).append("' target='showgoodslist'>")
		.append(html(val[1])).append("</a>").toString();
	}

	private static String html(String s) {
		if (s == null) return null;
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

	private static String jsAttr(String s) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			// Escaping for JavaScript first and HTML afterwards lets the browser decode the
			// attribute back into valid JavaScript: O'Neil becomes O\'Neil, then O\&#39;Neil.
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\r': sb.append("\\r"); break;
			case '\n': sb.append("\\n"); break;
			default: sb.append(c);
			}
		}
		return html(sb.toString());
	}
	
	
	
	public static void main(String[] args) {
		
		new GoodsSelectTree();
		Properties pro=new Properties();
        String ss="tow=中国人民\r\none=克勤克俭";
		try {
			// Properties.load reads bytes as ISO-8859-1, so encoding back with ISO-8859-1 recovers
			// the original bytes before they are decoded with the default charset.
			pro.load(new ByteArrayInputStream(ss.getBytes()));
			System.out.println(new String(pro.getProperty("one").getBytes("iso-8859-1")));
		} catch (IOException e) {
		}
		
	}

}
