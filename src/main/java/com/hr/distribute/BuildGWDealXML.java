/*
 * Builds, as one string, the XML message that carries a document (公文) when it is sent on. buildXML
 * appends the basic info, each form control, the body file and any attachment files from
 * filesaveDir as Base64 produced by EncoderFile, the Action element with its receiving users and,
 * when asked, relationship data. isInsideDir limits file reads to filesaveDir. Each embedded file
 * is deleted afterwards, so a repeat call with the same inputs finds no body or attachment
 * content.
 */
package com.hr.distribute;

import com.hr.io.BinaryIO;
import com.hr.util.Md5;
import com.hr.util.ParserXMLOP;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 建立公文发送xml数据
 */
public class BuildGWDealXML {

	/**
	 * Same as the full overload with no attachment list, so the output has no 附件部分 element.
	 */
	public static String buildXML(String gwSign,int actionid,int actiontype,int type,int totaskid,String toUsers,String[][]controlVals,String filesaveDir,int isSaveRelationShipData,int eventActionId,String[] relationShipXMLData) throws Exception{
		return buildXML(gwSign, actionid, actiontype, type, totaskid, toUsers, controlVals, filesaveDir,isSaveRelationShipData,eventActionId,relationShipXMLData,(String[][])null);
	}
	
	/**
	 * 建立公文发送时产生的字符串xml
	 * @param gwSign 公文唯一标识
	 * @param actionid 动作的状态定义，大于0时写入接收用户
	 * @param actiontype 动作类型
	 * @param type 处理类型
	 * @param totaskid 目标任务id
	 * @param toUsers 接收用户，逗号分隔
	 * @param controlVals 表单控件[控件名,控件值]，名为gwdoc的控件值为正文文件名
	 * @param filesaveDir 正文及附件所在目录
	 * @param isSaveRelationShipData 是否将 保存的关联关系数据一起发送出去
	 * @param eventActionId 当某个关联数据变更后指定调用的事件id
	 * @param relationShipXMLData 需同步的关联数据xml
	 * @param attachArrays 附件信息[附件名称,服务器保存的文件名,附件保存名称(可选)]
	 */
	public static String buildXML(String gwSign,int actionid,int actiontype,int type,int totaskid,String toUsers,String[][]controlVals,String filesaveDir,int isSaveRelationShipData,int eventActionId,String[] relationShipXMLData,String[][]attachArrays) throws Exception{
		
		int controlLen=(controlVals==null)?0:controlVals.length;
		
		//建立发送信息
		StringBuffer xml=new StringBuffer();
		
		//生成xml正文处理
		xml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		xml.append("<root>");
		xml.append("<公文>");
		
		//----基本信息start
		xml.append("<基本信息>");
		xml.append("<公文标识>"+gwSign+"</公文标识>");
		xml.append("<发送时间>"+Md5.date("yyyy-MM-dd HH:mm")+"</发送时间>");
		xml.append("</基本信息>");
		//----基本信息end
		
		//----表单原状信息start
		String gwdocControlName=null;
		String gwdicControlValue=null;
		
		xml.append("<表单>");
		// The control named gwdoc, in any letter case, is held back as the body file name rather
		// than written as a field; if several match, the last one wins. Other control names are
		// used unchanged as element names.
		for (int i = 0; i < controlLen; i++) {
			String controlName=controlVals[i][0];
			String controlValue=controlVals[i][1];
			if(controlName.equalsIgnoreCase("gwdoc")){
				gwdocControlName=controlName;
				gwdicControlValue=controlValue;
			}
			else{
				// Splitting ]]> keeps the CDATA section intact: a value a]]>b is written as
				// <![CDATA[a]]]]><![CDATA[>b]]>, which parses back to a]]>b. A null value is
				// written as the text null.
				xml.append("<"+controlName+"><![CDATA["+String.valueOf(controlValue).replace("]]>", "]]]]><![CDATA[>")+"]]></"+controlName+">");
			}
		}
		xml.append("</表单>");
		//----表单原状信息end 
		
		//-------正文start
		if(gwdocControlName!=null && gwdicControlValue!=null){
			File zwdoc=new File(filesaveDir,gwdicControlValue);
			
			// The body section is written only when the named file exists, is a regular file and
			// resolves inside filesaveDir; otherwise it is left out without an error.
			if(zwdoc.exists() && zwdoc.isFile() && isInsideDir(filesaveDir, zwdoc)){
				xml.append("<正文 编码方式=\"BASE64\" savefilename=\""+gwdicControlValue+"\" canwrite=\"true\">");
			  	
				InputStream in=null;
				ByteArrayOutputStream out=null;
				
				try {	 
					in=new FileInputStream(zwdoc);
					out = new ByteArrayOutputStream();
					
					EncoderFile(in, out);
					
				     out.flush();
				     xml.append(out.toString());
				     // The file is removed only after its content is in the buffer; the boolean
				     // result of delete is not checked.
				     zwdoc.delete();
				} catch (Exception ex) {
					// Any read or encode failure is printed and then replaced by a new Exception
					// that carries only a fixed message.
					ex.printStackTrace();
					throw new Exception("正文处理失败！");
				} finally {
					try {
						in.close();
					} catch (Exception ex) {
					}
					try {
						out.close();
					} catch (Exception ex) {
					}
				}
  	
				xml.append("</正文>");
			}
		}
		//----正文end  
		
		//----附件start
		int attachLen=(attachArrays==null)?0:attachArrays.length;
		if(attachLen>0){
				xml.append("<附件部分>"); 
				 
				// n counts only attachments actually written, so element names stay consecutive:
				// with three entries where the second file is missing, the elements are 附件1 and
				// 附件2.
				int n=1;
				for (int i = 0; i <attachLen; i++) { 
					String filecname=attachArrays[i][0];//附件名称 
					String serverfilename=attachArrays[i][1];//服务器保存的文件名
					String savefilename=null;
					
					if(attachArrays[i].length>2){
						savefilename=attachArrays[i][2];//附件保存名称
					}
					
					File attachfile=new File(filesaveDir,serverfilename);
					if(attachfile.exists() && attachfile.isFile() && isInsideDir(filesaveDir, attachfile)){
						xml.append("<附件"+n+">");
				        xml.append("<标题>"+xmlText(filecname)+"</标题>");
				        if(savefilename!=null && !savefilename.equals("")){
				        	xml.append("<savefilename>"+xmlText(savefilename)+"</savefilename>");
				        }
				        xml.append("<内容 编码方式=\"BASE64\">");
				        
				        InputStream in=null;
				        ByteArrayOutputStream out=null;
				 	 
				         try {
				        	 in=new FileInputStream(attachfile);
				             out = new ByteArrayOutputStream();
				              
				             EncoderFile(in, out);
				              
				             out.flush();
				             xml.append(out.toString());
				             attachfile.delete();
				         } catch (Exception ex) {
				            ex.printStackTrace();
				            throw new Exception("附件处理失败！");
				         } finally {
				             try {
				            	in.close();
				             } catch (Exception ex) {
				             }
				             try {
				            	out.close();
				             } catch (Exception ex) {
				             }
				             
				         };
		 
				         xml.append("</内容>");
				         xml.append("</附件"+n+">");
				         n++;
					}
				}
				
				xml.append("</附件部分>");
		}
		//----附件end 
		
		//----流程start
		xml.append("<流程相关>");
		
		xml.append("<Action actionid=\""+actionid+"\" actiontype=\""+actiontype+"\" type=\""+type+"\" totaskid=\""+totaskid+"\">");
		
		// Receiving users are listed only for a positive actionid; each comma-separated id in
		// toUsers becomes one empty User element.
		if(actionid>0){
			String[] users= Md5.split(toUsers, ",");
			for (int i = 0; i < users.length; i++) {
				xml.append("<User id=\""+users[i]+"\"></User>");
			}
		}
		
		xml.append("</Action>");
		
		xml.append("</流程相关>");
		
		//----流程end
        
		if(isSaveRelationShipData==1 && eventActionId>=0){
			// Relationship data is written only when the flag is exactly 1, eventActionId is zero
			// or more and at least one entry is given; each entry passes through
			// ParserXMLOP.EncoderStr before it is placed in its element.
			int len=(relationShipXMLData==null)?0:relationShipXMLData.length;
			
			if(len>0){
				xml.append("<SaveRelationShipData eventActionId=\""+eventActionId+"\">");
				for (int i = 0; i < len; i++) {
					xml.append("<RelationShipXMLData>"+ParserXMLOP.EncoderStr(relationShipXMLData[i])+"</RelationShipXMLData>");
				}
				xml.append("</SaveRelationShipData>");
			}
		}
		
		xml.append("</公文>");
		xml.append("</root>");

		return xml.toString();
	}
	
	/**
	 * Escapes &, < and > for element text, with & first so the entities it adds are not escaped
	 * again: a<b&c gives a&lt;b&amp;c. Quotes are left unchanged, and null becomes the text null.
	 */
	private static String xmlText(String s){
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links. The base gets a
	 * trailing separator so that a directory /data/docs does not accept /data/docs2/x. Throws
	 * IOException if a path cannot be made canonical.
	 */
	private static boolean isInsideDir(String dir, File file) throws IOException {
		String base = new File(dir, ".").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Streams fin in chunks of up to 4096 bytes through a BASE64EncoderStream wrapped around fout
	 * until read returns a negative count, then flushes the encoder. Neither stream is closed
	 * here; the callers close both.
	 */
	public static void EncoderFile(InputStream fin, OutputStream fout)
	        throws Exception {
		BASE64EncoderStream base64 = null;
		try {
			base64 = new BASE64EncoderStream(fout);
			int bufSize = 4096;
			byte[] buf = new byte[bufSize];
			while (true) {
				if (fin.available() == -1) {
					break;
				}

				int n = fin.read(buf, 0, bufSize);
				if (n < 0) {
					base64.flush();
					break;
				}
				base64.write(buf, 0, n);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			
		}
	}  
	
	 public static void main(String[] args) throws Exception {
		 BuildGWDealXML op=new BuildGWDealXML();
		 
		 String[][]controlVals={{"chushi_yijian","文字已核同意上报。 李明2009年04月29日"}};
		 
		 String dealxml=buildXML("1:13755:0:2009:70", 4, 0, 2, 5, "10384", controlVals, "", -1, -1, null, (String[][])null);
		 
		 BinaryIO.saveBytesToFile(dealxml.getBytes(), "C:/deal.xml");
		 
	 }
}
