/*
 * Builds the document-folder tree for the current user, with folders as leaves directly under a
 * fixed root link; the node methods return null. The constructor first runs createTab on a
 * MyDocument that shares this tree's pool. getLeafValue loads the folder rows, and getLeafEvent
 * turns each row into an escaped HTML link into the docright frame.
 */
package com.hr.gw;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;

public class DocumentTree extends TreeDataImpl {
	public DocumentTree(){
		MyDocument md=new MyDocument(getPool());
		md.createTab();
	}
	/**
	 * Reads a row from getLeafValue as [objid, name, UserId]. Shared folders (UserId -1) are drawn
	 * blue; a value that fails to parse is ignored and the link gets no style. For example,
	 * {"5","Inbox","-1"} gives a blue link to folderid=5.
	 */
	public String getLeafEvent(String value[])
	{
		String tagstyle = "";
		try {
      	  	
      		int overdue = IncString.formatInt(value[2]);      		
      		if(overdue == -1) {
      			tagstyle = "style='color:blue'";
      		}
      	}
  	  	catch(Exception e) {}
      	
		return "<a "+tagstyle+" href='../RunOffice/MyDocumentList.jsp?folderid="+htmlEscape(value[0])+"' target='docright' >"+htmlEscape(value[1])+"</a>";
	}
	/**
	 * Null becomes an empty string. Escaping both quote kinds keeps ids and names from closing the
	 * single-quoted href or breaking the markup.
	 */
	private static String htmlEscape(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length());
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
	public String getLeafImg() {
		return getFolderColseImg();
	}
	public String[][] getLeafValue(String parentid)
	{
		// parentid is ignored. The query returns shared folders (UserId -1) plus the user's own,
		// and ordering by UserId puts the shared ones first.
		String strsql = "select objid,name,UserId from GWDocumentInfo where sysid=1 and (UserId=-1 or UserId="+getUserid()+") order by UserId,tabindex";
		BaseDataOP odp=new BaseDataOP(getPool());
		return odp.queryRowAndCol(strsql);
	}
	public String getNodeEvent(String[] value) {
		return null;
	}
	public String[][] getNodeValue(String parentid) {
		return null;
	}
	public String getRootNode() {		
		return "<a href='../RunOffice/MyDocumentList.jsp' target='docright'>公文收藏夹</a>";
	}
	
	public static void main(String[] args) {
		new DocumentTree();
	}

}
