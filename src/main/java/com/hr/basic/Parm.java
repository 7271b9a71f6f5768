/*
 * Static helpers for a servlet web application. They read request parameters with defaults, render
 * hidden fields, text areas, checkboxes and select options whose values pass through htmlEncode,
 * build SQL fragments and single-value lookups run through a BaseDataOP, and convert Base64 and
 * text files. Client certificates come either from a file or from the attribute the servlet
 * container sets on the request. They are checked through CertCheck or a CVM instance before
 * UserDTO resolves the holder. There are no fields, so calls share no state and need no order.
 */
package com.hr.basic;

import com.hr.cert.CertCheck;
import com.hr.data.SubReadDataOP;
import com.hr.data.UserDTO;
import com.hr.message.MsgParmBean;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;
import com.itrus.server.tools.CVM;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.security.cert.X509Certificate;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.ImageIcon;

public class Parm {

	public static String getPFXCertInfo(String fn){
		File f = new File(fn);
		try{
			InputStream in = new FileInputStream(f);
	
	         String keystorefile = fn;
	         String keypasswd = "123";
	         String keyalias = "alias";
			KeyStore ks = KeyStore.getInstance("PKCS12");
			FileInputStream fin = new FileInputStream(keystorefile);
			
			ks.load(fin, keypasswd.toCharArray());
			System.out.println(ks.getType());
		}catch(Exception ex){}
		return  "";
	}
	/**
	 * Parses the file as one X.509 certificate and returns its subject DN name; an unreadable file
	 * or bad certificate prints the message and yields "".
	 */
	public static String getCertInfo(String fn){
		File f = new File(fn);
		try{
			InputStream in = new FileInputStream(f);
			
			X509Certificate c = X509Certificate.getInstance(in);
			System.out.println(c.getSerialNumber()+"-----ser--");
			String s = c.getSubjectDN().getName();
			String kk = c.getSigAlgName() + "  -----"; 
			if(kk.indexOf("RSA") !=  -1){
			}
			return s;
		}catch(Exception ex){
			System.out.println(ex.getMessage());
			return "";
		}
	}
	public static void main(String args[]){
		HttpServletRequest request = null;
		HttpServletResponse response = null;
		Cookie cookie = new Cookie("username","");
		cookie.setMaxAge(-1);
		response.addCookie(cookie);
		Cookie cookies[] = request.getCookies();
		if(cookies !=null){
			for(int i = 0; i <cookies.length;i++){
				Cookie _cookie = cookies[i];
				if(_cookie.getName().equals("username")){
					String cookvalue = _cookie.getValue();
					break;
				}
			}
		}
	}
	/**
	 * Starts from the web root's real path and only appends something when httpPath begins with
	 * the context path and is longer than it; otherwise the web root itself is returned.
	 */
	public static String httpToAbsPath(HttpServletRequest request, String httpPath){
		String rootRealPath = request.getSession().getServletContext().getRealPath("");
		String newStr = rootRealPath;
		rootRealPath = request.getSession().getServletContext().getRealPath(httpPath);
		
		String rootHttpPath = request.getContextPath();
		if((httpPath == null) ||(rootHttpPath == null)){
		}else{
			if(httpPath.startsWith(rootHttpPath)){
				//去除常规的 httpPath。
				int idx = httpPath.indexOf(rootHttpPath);
				// Example: context "/app" and httpPath "/app/img/a.gif" leave "/img/a.gif", whose
				// slashes are replaced by d.fgh() before d.addPath joins it to the web root;
				// httpPath equal to "/app" adds nothing.
				if(httpPath.length() > rootHttpPath.length()){
					httpPath = httpPath.substring(rootHttpPath.length());
					httpPath = IncString.str_Replace(httpPath,"/" ,d.fgh());
					newStr = d.addPath(newStr,httpPath);
				}
			}
		}
		return newStr;
	}

	/**
	 * An invalid or null pattern throws inside the try and yields "".
	 */
	public static String getDateString(long time,String pattern){
		String s = "";
		try{
			Date dt = new Date(time);
			SimpleDateFormat sf = new SimpleDateFormat(pattern);
			s = sf.format(dt);
		}catch(Exception ex){
		}
		return s;
	}

	/**
	 * Returns {width, height} fitted into the tab box with the image's aspect ratio kept.
	 */
	public static  int[] formatImg(int tabwidth, int tabheight,String imgFile){
		long size = (new File(imgFile)).length();
		// Files over 500000 bytes are not loaded; the box itself is returned.
		if(size > 500000L) return new int[]{tabwidth,tabheight};
		ImageIcon imgicon = new ImageIcon(imgFile);
		int h = imgicon.getIconHeight();
		int w = imgicon.getIconWidth();
		// Fits to the box height first, then to the width if still too wide. Example: box 200x100,
		// image 400x100: temp 0.25, w1 400 exceeds 200, so w1 200 and h1 50.
		double temp = h * 1.0 / w;
		double h1 = tabheight;
		double w1 = h1 / temp;
		if(w1 > tabwidth){
			w1 = tabwidth;
			h1 = w1 * temp;
		}
		// An image smaller than the box in both dimensions keeps its natural size.
		if((h < tabheight) && (w < tabwidth)){
			h1 = h;
			w1 = w;
		}
		// ImageIcon reports negative sizes for an image it could not load, which falls back to the
		// full box.
		if((h1 < 0) || (w1 < 0)){
			h1 = tabheight;
			w1 = tabwidth;
		}
		return new int[]{(int)w1,(int)h1};
	}
//	自动解析数据库查询结果，并生成 选择框代码。
	public static String buildSelectedSelect(String vals[][], int valueFieldNum,int displayFieldNum,String CurrentVal){
		// Each row's value column must be non-null; every row equal to CurrentVal is marked
		// selected, so duplicates select more than once.
		String returnStr = "" ,ifSelectStr = "";
		for(int i = 0; i < vals.length; i++){
			String tempValue = vals[i][valueFieldNum];
			String tempDisplay = vals[i][displayFieldNum];
			if(tempValue.equals(CurrentVal)){
				ifSelectStr = "selected";
			}else{
				ifSelectStr = "";
			}
			returnStr += 
			"<option " + ifSelectStr + " value='"+htmlEncode(tempValue)+"'>" + htmlEncode(tempDisplay) + "</option>";
		}
		return returnStr;
	}	//获取页面上元素值。
	public static String sVar(HttpServletRequest request,String varName){
		return IncString.formatNull(request.getParameter(varName));
	}
	/**
	 * True when no row has indexName equal to value. Single quotes in value are doubled; indexName
	 * and tabName go in verbatim, so they must be plain identifiers.
	 */
	public static boolean isNull(String indexName,String tabName,String value,BaseDataOP op){
		String safeValue = (value == null) ? null : value.replace("'", "''");
		String sql = "select "+indexName+" from " +tabName + " where " + indexName + "='"+ safeValue +"'";
		return op.querySingleData(sql) == null;
	}
	/**
	 * A missing parameter yields an empty array rather than null.
	 */
	public static String[] arrVar(HttpServletRequest request,String varName){
		String returnArr[] = request.getParameterValues(varName);
		if(returnArr == null) return new String[]{};
		return IncString.formatNull(returnArr);
	}
	//获取页面上元素值，转为整数。
	public static int iVar(HttpServletRequest request,String varName){
		return IncString.formatInt(request.getParameter(varName));
	}
	/**
	 * Returns max(fieldSort)+1; results below zero are clamped to 0 first, so the value is at
	 * least 1. Example: max 7 gives 8.
	 */
	public static int getNewIndex(String tabName,String fieldSort,BaseDataOP OP){
		String sql = "";
		int returnInt = 0;
		String maxIndexStr = "";
		sql = "select max(" + fieldSort + ") from " + tabName;
		maxIndexStr = OP.querySingleData(sql);
		returnInt = IncString.formatInt(maxIndexStr);
		if(returnInt < 0) returnInt = 0;
		returnInt++;
		return returnInt;
	}

	public static String fgh(){
		return d.fgh();
	}
	public static String addPath(String prePath,String endPath){
		return d.addPath(prePath,endPath);
	}
	public static String addHttpPath(String prePath,String endPath){
		return d.addHttpPath(prePath,endPath);
	}
	public static String getGpkSavePath(BaseDataOP OP){
		return d.getGpkSavePath(OP);
	
	}
	/**
	 * Looks up ctrlvalue by ctrlname in OAConfigInfo, doubling single quotes in the name;
	 * formatNull normalises a missing row.
	 */
	public static String getConfigInfo(String configName,BaseDataOP OP){
		String safeName = (configName == null) ? null : configName.replace("'", "''");
		return IncString.formatNull(OP.querySingleData("select ctrlvalue from OAConfigInfo where ctrlname='"+safeName+"'"));
	}
	/**
	 * Uses the platform default charset for the bytes, as base64Decoder does, so a round trip
	 * needs both on the same charset.
	 */
	public static String base64Encoder(String str){
		byte buf[] = BASE64EncoderStream.encode(str.getBytes());
		return new String(buf);
	}
	/**
		尚未实现，始终返回空字符串。
	**/
	public static String BASE64EncoderFile(String FileName){
		return "";
	}
	/**
		根据base64字符串，生成文件。
		注意 base64Str 是只解释为程序用字符串，不是二进制文件。

	**/
	public static void BASE64DecoderFile(String base64Str,String fName){
		FileOutputStream out = null;
		InputStream  po = null;
		BASE64DecoderStream bs = null;

		try{
			// Decoded bytes are copied 1024 at a time until read returns 0 or -1. Exceptions are
			// swallowed, so the file may hold only what was written before the failure.
			po = new ByteArrayInputStream(base64Str.getBytes());
			bs = new BASE64DecoderStream(po);
			out= new FileOutputStream(fName);
			byte buf[] = new byte[1024];
			StringBuffer s_buff = new StringBuffer("");
	
			while(true){
				if(bs.available() == -1){
					break;
				}
				int i = bs.read(buf);
				if(i <=0) break;
				out.write(buf, 0, i);
			}
		}catch(Exception ex){
		}finally{
			// Each stream is closed in its own try so one failing close does not skip the others.
			try{
				if(out != null){
					out.close();
				}
			}catch(Exception ex){}
	
			try{
				if(po != null){
					po.close();
				}
			}catch(Exception ex){}
	
			try{
				if(bs != null){
					bs.close();
				}
			}catch(Exception ex){}
		}
	}
	
	public static String base64Decoder(String str){
		byte buf[] = BASE64DecoderStream.decode(str.getBytes());
		return new String(buf);

	}
	/**
	 * Only an absent parameter returns the default; an empty submitted value is returned as "".
	 */
	public static String getValueStr(HttpServletRequest request,String name,String defaultV){
		String str = request.getParameter(name);
		return (str == null)?defaultV:str;
	}
	public static int getValueInt(HttpServletRequest request,String name,int defaultV){
		return IncString.formatNull(request.getParameter(name),defaultV);
	}
	public static String[] getValues(HttpServletRequest request,String name){
		String temp[] = request.getParameterValues(name);
		return (temp == null)?new String[0]:temp;
	}
	/**
	 * A submitted value for name overrides the given value.
	 */
	public static String getHidden(HttpServletRequest request,String name,String value){
		value = getValueStr(request,name,value);
		return getHidden(name,value);
	}
	public static String getHidden(String name,String value){
		return "<input type='hidden' id='"+name+"' name='"+name+"' value='"+htmlEncode(value)+"'>";
	}
	/**
	 * Escapes & < > " and ' for HTML text and attributes; null stays null. Example: "a<b" becomes
	 * "a&lt;b".
	 */
	public static String htmlEncode(String s){
		if(s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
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
	public static String getTextAreaHidden(HttpServletRequest request,String name,String value){
		value = getValueStr(request,name,value);
		return getTextAreaHidden(name,value);
	}
	public static String getTextAreaHidden(String name,String value){
		return "<TextArea style='display:none' id='"+name+"' name='"+name+"' >" + htmlEncode(value)+ "</TextArea>";
	}

	/**
	 * Checked when the submitted value equals value; value must be non-null.
	 */
	public static String getCheckbox(HttpServletRequest request,String name,String value){
		String tempvalue = getValueStr(request,name,"");
		return getCheckbox(name,value,value.equals(tempvalue));
	}
	public static String getCheckbox(String name,String value,boolean checked){
		return "<input type='checkbox' id='"+name+"' name='"+name+"' "+(checked?" checked ":"") + " value='"+htmlEncode(value)+"'>";
	}

	/**
	 * Splits actors on separ and builds an integer list.
	 */
	public static String getDbQueryStr(String actors,String separ){
		String arr[] = Md5.split(actors,separ) ;
		return getDbQueryStr(arr,"int");
	}
	/**
	 * Joins the trimmed, non-blank entries with commas. In "int" mode entries whose formatInt is
	 * negative are dropped and the rest emitted as text; other types are quoted with single quotes
	 * doubled, e.g. {"a","o'k"} gives 'a','o''k'. Elements must be non-null.
	 */
	public static String getDbQueryStr(String arr[],String type){
		String returnStr = "";
		type = IncString.formatNull(type);
		if(arr == null){
			return "";
		}
		for(int i = 0; i < arr.length; i ++){
			String tempS = arr[i];
			tempS = tempS.trim();
			if(!tempS.equals("")){
				if(type.equalsIgnoreCase("int")){
					int i_tempS = IncString.formatInt(tempS);
					if(i_tempS < 0){
						continue;
					}
				}
				if(returnStr.equals("")){
					if(type.equalsIgnoreCase("int")){
						returnStr = tempS;
					}else{
						returnStr = "'" + tempS.replace("'", "''") + "'" ;
					}
				}else{
					if(type.equalsIgnoreCase("int")){
						returnStr += "," + tempS;
					}else{
						returnStr += ",'" + tempS.replace("'", "''") + "'";
					}
				}
			}
		}
		return returnStr;
	}

	/**
	 * A file that cannot be opened is logged and yields "".
	 */
	public static String readTextFile(String filename,int rows,String charset){
		FileInputStream in = null;
		InputStreamReader inr	= null;
		LineNumberReader line = null;

		try{
			in = new FileInputStream(filename);
			if((charset != null) && charset.trim().length() > 0){
				inr = new InputStreamReader(in,charset);
			}else{
				inr = new InputStreamReader(in);
			}
		}catch(Exception ex){
			Log.error(ex.getMessage());
			try{
				if(in != null) in.close();
			}catch(Exception e){}
			return "";
		}

		StringBuffer s_buff = new StringBuffer();
		line = new LineNumberReader(inr);
		try{
			int rownum = 1;
			String str = "";
			while(str != null){
				str = line.readLine();
				if (str == null)continue;
				str = str.trim();
				s_buff.append(str);
				// rows 0 concatenates every trimmed line with no separator; rows n keeps only line
				// n, counting from 1.
				if(rows == 0) continue;
				if(rownum == rows) {
					s_buff = new StringBuffer("");
					s_buff.append(str);
					break;
				}
				rownum ++;
			}
			if(rows > rownum)s_buff = new StringBuffer("");
		}catch(Exception e){
		}finally{
			try{
				line.close();
			}catch(Exception ex){}
		}
		return s_buff.toString();
	}
	/**
	 * Returns null when the container supplied no client certificate chain; otherwise CertCheck
	 * inspects the whole chain.
	 */
	public static MsgParmBean getCertInfo(HttpServletRequest request,String RootRealPath,BaseDataOP op){
		CertCheck check = new CertCheck();
		Object cer = request.getAttribute("javax.servlet.request.X509Certificate");
		if(cer == null) return null;
		java.security.cert.X509Certificate[] certSet = (java.security.cert.X509Certificate[])cer;
		return check.getCertInfo(certSet,RootRealPath,op);
	}
	/**
	 * Asks SubReadDataOP whether the user holds the permission named by the three ItemVar
	 * constants.
	 */
	public static boolean isAdmin(int userId,Object pool){
		SubReadDataOP op = new SubReadDataOP(pool);
		return op.queryOneItemPermit(ItemVar.workplanServiceCn,ItemVar.wrokplanVerify,ItemVar.gwPermitDeal,userId);
	}

	//通过CVM验证客户端证书
	public static MsgParmBean getZJCertInfo(HttpServletRequest request,String RootRealPath,BaseDataOP op){
		String getCertInfo = "";
		Object cer = request.getAttribute("javax.servlet.request.X509Certificate");
		int cert_ret = -1;
		String certErrorInfo = "";
		// Without a client certificate both the subject and the error text stay empty and are
		// still passed to UserDTO.
		if(cer != null){
			java.security.cert.X509Certificate cert = null;
			// Only the first certificate of the chain is verified.
			cert = ((java.security.cert.X509Certificate[])cer)[0];
			icaCvmBean cvmbean = new icaCvmBean();
			cvmbean.rootRealPath = RootRealPath;
			CVM cvm = cvmbean.GetCvm("bean0");
			if(cvm == null) {
				certErrorInfo = "连接CA 服务器错误 --";
			}else{
				try{
					cert_ret = cvm.verifyCertificate(cert);
				}catch (Exception ex){
					certErrorInfo = "证书错误 --";
				}
				// A thrown verify leaves the connection error text in place and skips the switch.
				// Return code 1 clears the message; codes not listed leave it empty, so the
				// subject is kept.
				if(certErrorInfo.equals("")){
					//判断返回值
					switch (cert_ret){
					case 1:
						certErrorInfo = "";
						break;
					case 2:
						certErrorInfo = "CVM.CS_PENDING\t证书还没有版发";
						break;
					case 3:
						certErrorInfo = "CVM.CS_EXPIRED\t证书已过期";
						break;
					case 4:
						certErrorInfo = "CVM.CS_CRL_EXPIRED\t验证证书的crl已过期";
						break;
					case 5:
						certErrorInfo = "CVM.CS_REVOCATION_UNKNOWN 不能确定证书是否吊销，可能原因，证书的crl版发者与证书版发者不是同一个证书，或是不能从crl的url下载新的crl.";
						break;
					case 6:
						certErrorInfo = "CVM.CS_REVOKED 证书已被吊销";
						break;
					case 7:
						certErrorInfo = "CVM.CS_BAD_SIGNATURE 证书的签名错或证书链错，可能是证书不是由指定的版发者版发。";
						break;
						default:
							break;
					}
				}
				try{
					getCertInfo = cert.getSubjectDN().getName();
				}catch(Exception ex){}
			}
			// Any error discards the subject, so UserDTO receives "" together with the reason.
			if(!certErrorInfo.equals("")){
				getCertInfo = "";
			}
			
		}
		UserDTO ud = new UserDTO();
		ud.certErrorInfo = certErrorInfo;
		return ud.getCertInfo(getCertInfo,op);
	}
}
