/*
 * Serves a tree page as HTML with embedded JavaScript, in one of two modes chosen by the viewtype
 * request parameter. It takes the connection pool from the servlet context and the user id from
 * the session bean, then builds a TreeImpl for the requested tree name. In showmember mode it
 * returns a script that fills one node's leaf list in the parent document. In any other mode it
 * returns the full page, with image paths, parameters and the root node markup. POST is handled
 * exactly like GET, and parentid, treename, type and parmStr pass through jsString before they
 * reach script text.
 */
package com.hr.tree;

import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.util.d;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TreeServlet extends HttpServlet{
 
    /**
     * The same GBK charset is used to decode request parameters in doGet, so request and response
     * agree on encoding.
     */
    private static final String CONTENT_TYPE = "text/html; charset=GBK";
    

	public TreeServlet() {
		super();
	}
	
	
	
	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		// This must run before any parameter is read through Parm, because the servlet container
		// ignores it once the request body has been decoded.
		request.setCharacterEncoding("GBK");
		response.setContentType(CONTENT_TYPE);
		String RootHttpPath=null;
        String RootRealPath=null;
        Object pool=null;
        Session_Bean bean_sess =null;
        // Stays -1 when the session holds no bean_sess.
        int UserId_sess=-1;
        // Any exception in this block is caught and ignored, so values assigned before the failure
        // are kept. For example, the pool may be set while UserId_sess stays -1.
        try{
        	RootRealPath=request.getSession().getServletContext().getRealPath("");
            RootHttpPath=d.addHttpPath(request.getContextPath(),"/");
            pool=getServletContext().getAttribute("mypool");
            bean_sess = (Session_Bean)request.getSession().getAttribute("bean_sess");
            UserId_sess = bean_sess.getUserid_Sess(); 
        }catch(Exception e){};
        String type=Parm.sVar(request,"type");
        String treename=Parm.getValueStr(request,"treename","");
        String viewtype=Parm.getValueStr(request,"viewtype","");
        // setTreeDataImplParmHash is called before any of the tree's output methods, so those
        // methods see the request parameters.
        TreeImpl tree=new TreeImpl(pool,treename,UserId_sess,RootHttpPath);
        PrintWriter out = response.getWriter();
        // showmember answers a request for one node's leaves with a script that acts on the parent
        // document. After filling the node, the script replaces the element iframe_<parentid> with
        // a non-breaking space.
        if (viewtype.equals("showmember")){
        	// parentid defaults to "1". For example, parentid=7 targets divmem_7, tr_7 and
        	// iframe_7.
        	String parentid=Parm.getValueStr(request, "parentid","1");
            tree.setTreeDataImplParmHash(request);
            String s_buff = tree.getLeafStr(String.valueOf(parentid));
           	out.println("<SCRIPT language=\"javascript\">");
           	out.println("var divmemid=\"divmem_"+jsString(parentid)+"\";");
           	out.println("var trid =\"tr_"+jsString(parentid)+"\";");
           	out.println("var str =\""+s_buff+"\"; ");
           	// An empty leaf string hides the row tr_<parentid> and writes noleaf into the member
           	// div.
           	out.println("if(str==\"\"){");
           	out.println("parent.document.all(trid).style.display='none';");
           	out.println("parent.document.all(divmemid).innerHTML=\"noleaf\";");
           	out.println("}else{");
           	out.println("parent.document.all(divmemid).innerHTML=str;");
           	out.println("}");
           	out.println("parent.document.all(\"iframe_"+jsString(parentid)+"\").outerHTML=\"&nbsp;\";");
           	out.println("</script>");
        }else{
	        // The parameter hash is set from the request before getParmStr and getNodeStr are
	        // called.
	        tree.setTreeDataImplParmHash(request);
	        String parmStr=tree.getParmStr(); 
			out.println("");
			out.println("<script>");
			// These globals are written before the menu.js and treeimpl.js includes, so they
			// already exist when those scripts run.
			out.println("var RootHttpPath='"+RootHttpPath+"';");
			out.println("var jsessionid =\""+request.getSession().getId()+"\";");
			out.println("var treename='"+jsString(treename)+"';");
			out.println("var parmStr='"+jsString(parmStr)+"';");
			out.println("var type='"+jsString(type)+"';");
			out.println("var RootCloseImg='"+tree.getDataimpl().getRootCloseImg()+"';");
			out.println("var RootOpenImg='"+tree.getDataimpl().getRootOpenImg()+"';");
			out.println("var FolderColseImg='"+tree.getDataimpl().getFolderColseImg()+"';");
			out.println("var FolderOpenImg='"+tree.getDataimpl().getFolderOpenImg()+"';");
			out.println("var ColseImg='"+tree.getDataimpl().getColseImg()+"';");
			out.println("var OpenImg='"+tree.getDataimpl().getOpenImg()+"';");
			out.println("</script>");
			out.println("<html>");
			out.println("<head>");
			// tblInfo is a hidden, absolutely positioned box that holds the empty menuTable and is
			// wired to the begingo, gomove and endgo handlers.
			out.println("<DIV  id=\"tblInfo\"  align=\"left\" onmouseup=endgo(this) onmousedown=\"begingo(this)\" onmousemove=\"gomove(this)\" style=\"left:0px;top:0px; position:absolute;z-Index:99999999;background-color:#FFFFFF;display:none;BORDER-RIGHT: buttonhighlight 2px outset; BORDER-TOP: buttonhighlight 2px outset; FONT-SIZE: 10pt; BORDER-LEFT: buttonhighlight 2px outset; WIDTH: 120px;LINE-HEIGHT: 20px; BORDER-BOTTOM: buttonhighlight 2px outset; FONT-FAMILY: \"宋体\"; POSITION: absolute;TEXT-ALIGN: left\">");
			out.println("<table  width=\"100%\" border=\"0\" id=\"menuTable\" cellspacing=\"0\" cellpadding=\"0\" >");
			out.println("</table></div>");
			out.println("<script src='"+RootHttpPath+"RunTree/js/menu.js'></script>");
			out.println("<script src='"+RootHttpPath+"RunTree/js/treeimpl.js'></script>");
			out.println("<title>树</title>");
			out.println("<style>");
			out.println("A:LINK{color:#000099;text-decoration:none;}");
			out.println("A:VISITED{color:#000099;text-decoration:none;}");
			out.println("A:HOVER{color:#000099;text-decoration:none;}");
			out.println("A.a:LINK{color:#ffffff;text-decoration:none;font-weight: bolder;}");
			out.println("A.a:VISITED{color:#ffffff;text-decoration:none;font-weight: bolder;}");
			out.println("A.a:HOVER{color:#ffffff;text-decoration:none;font-weight: bolder;}");
			out.println("td{font-size:12px}");
			out.println(tree.getDataimpl().getBodyCss());
			// Horizontal scrolling is hidden when hiddenXscroll=1, and for the PlatConfigTree tree
			// unless hiddenXscroll=0. With no parameter (value -1), it is hidden only for
			// PlatConfigTree.
			if(Parm.getValueInt(request, "hiddenXscroll", -1)==1||(treename.equals("com.hr.plat.common.PlatConfigTree")&&Parm.getValueInt(request, "hiddenXscroll", -1)!=0)){
				out.println("body{OVERFLOW:SCROLL;OVERFLOW-X:HIDDEN}");
			}
			out.println("</style>");
			out.println("</head> ");
			out.println("<body oncontextmenu='return false'>");
			out.println("<form id='f' name='f' method='post' action='treeimpl.jsp'>");
			// treename sits in an attribute value here, so it gets HTML entity escaping rather
			// than JavaScript escaping.
			out.println("<input type='hidden' id='treename' name='treename' value='"+htmlAttr(treename)+"'>");
			// getNodeStr output is inserted as markup, without escaping.
			out.println("<div id='aadiv'>"+tree.getNodeStr()+"</div>");
			out.println("</form>");
			out.println("</body>");
			out.println("</html>");
	    }
     }
     
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	 doGet(req,res);
    }

	static String jsString(String s) {
		if (s == null) return "null";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '/'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces & < > " ' with entities. Each input character is handled once, so no output is
	 * escaped twice; for example, a"b becomes a&quot;b. Null gives the text null.
	 */
	private static String htmlAttr(String s) {
		if (s == null) return "null";
		StringBuilder sb = new StringBuilder(s.length());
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
	public static void main(String[] args) {
		
	}
}
