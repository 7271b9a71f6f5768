/*
 * Receives parsed XML nodes and copies their values onto an HRHttpReq as request parameters. It
 * uses a table from node path to parameter name, chosen by sysid in the constructor. parseNode
 * matches each node's full path against that table, and content is decoded before it is stored.
 * The body and attachment nodes are decoded into files under ftpDir named from the md5str
 * parameter, which must already be set on the request before those nodes arrive.
 */
package com.hr.infosubmit;

import com.hr.util.HRHttpReq;
import com.hr.util.HRSaxHandlerEvent;
import com.hr.util.MyHash;
import com.hr.util.ParserXMLOP;

import java.io.File;
import java.io.IOException;

class HRSaxHandlerEventXXBS implements HRSaxHandlerEvent{
	private HRHttpReq httpReq = null;
	/**
	 * Rows of XML path and parameter name. Only sysid 1, 2 and 3 fill it; any other sysid leaves
	 * it null.
	 */
	private String[][] mappings = null;
	private File ftpDir = null;
	
	public HRSaxHandlerEventXXBS(int sysid,HRHttpReq hrReq,File ftpdir){
		this.httpReq = hrReq;
		this.ftpDir = ftpdir;
		if(sysid==1){
			this.mappings = new String[][]{
		                		{"root/系统类型","sysid"},
	                			{"root/信息主体/是否报送省委办公厅","quxiang"},
        	        			{"root/信息主体/信息标题","title"},
        		      			{"root/信息主体/主题词","subjectwrod"},
        	        			{"root/信息主体/报送单位","fromdept"},
        	        			{"root/信息主体/信息类别","infotype"},
        	        			{"root/信息主体/报送人","fromperson"},
    	            			{"root/信息主体/签发人","qianfaperson"},
        	        			{"root/信息主体/内容简介","content"},
	        	        		{"root/信息主体/正文类型","zwtype"},
    	        	    		{"root/信息主体/信息正文","xxzwfile"},
	        	        		{"root/信息主体/信息附件","xxfjfile"},
	        	        		       	        	
		            };
		}else if(sysid==2){
			this.mappings = new String[][]{
			                	{"root/系统类型","sysid"},
			          			{"root/信息主体/期号年度","qihaoyear"},
			      	 			{"root/信息主体/期号","qihaonum"},
			         			{"root/信息主体/密级","mj"},
			         			{"root/信息主体/事发日期","begindate"},
			                	{"root/信息主体/事发时","beginhour"},
    	            			{"root/信息主体/事发分","beginminute"},
      	        				{"root/信息主体/信息标题","title"},
        	        			{"root/信息主体/报送单位","fromdept"},
        	        			{"root/信息主体/信息类别","infotype"},
        	        			{"root/信息主体/报送人","fromperson"},
    	            			{"root/信息主体/签发人","qianfaperson"},
        	        			{"root/信息主体/内容简介","content"},
	        	        	
	        	        		{"root/信息主体/正文类型","zwtype"},
    	        	    		{"root/信息主体/信息正文","xxzwfile"},
    	        	    		{"root/信息主体/信息附件","xxfjfile"},
		        };
		}else if(sysid==3){
			this.mappings = new String[][]{
			                	{"root/系统类型","sysid"},
          	 					{"root/信息主体/信息标题","title"},
          	 					{"root/信息主体/报送单位","fromdept"},
        	        			{"root/信息主体/信息类别","infotype"},
        	        			{"root/信息主体/内容简介","content"},
	        	        		{"root/信息主体/正文类型","zwtype"},
    	        	    		{"root/信息主体/信息正文","xxzwfile"},
	        	        		{"root/信息主体/信息附件","xxfjfile"},
		        };
		}
			
	
	}
	public void parseNode(String nodeNamePath, String nodeName,
			String nodeValue, MyHash nodeAttribute) {
		int tjLen = this.mappings.length;
		for(int i=0;i<tjLen;i++){
			String _nodenamepath = this.mappings[i][0];
			// Only the first row whose path matches is used, because the break below stops the
			// scan. A path listed twice therefore maps to a single parameter.
			if(!_nodenamepath.equals(nodeNamePath)) continue;	//不符合条件
			
			String parmeName = this.mappings[i][1];
			
			if(parmeName.equals("content")){
//				判断是否需要进行解码
				if(!nodeValue.equals("")){
					try{
						nodeValue = ParserXMLOP.DecoderStr(nodeValue);	//进行解码操作	
					}catch(Exception e){}
					
				}
				this.httpReq.setParameter(parmeName,nodeValue);
			}else if(parmeName.equals("xxzwfile")){
				if(!nodeValue.equals("")){
					try{
						String md5str = this.httpReq.getParameter("md5str");
						nodeAttribute.get("文件名称");
						// The body is written as md5str followed by .doc. It is skipped without
						// notice when the resolved path falls outside ftpDir, and decode failures
						// are rethrown as unchecked exceptions.
						File targetFile = new File(ftpDir,md5str+".doc");
						if(isInsideDir(ftpDir,targetFile)){
							ParserXMLOP.DecoderFile(nodeValue,targetFile);
						}
					}catch(Exception e){
						throw new RuntimeException(e);
					}
				}
				
			}else if(parmeName.equals("xxfjfile")){
				if(!nodeValue.equals("")){
					try{
						String md5str = this.httpReq.getParameter("md5str");
						String fjname = nodeAttribute.get("文件名称");
						// The attachment file name is md5str followed by the node's file-name
						// attribute. A name whose canonical path leaves ftpDir is not written.
						File targetFile = new File(ftpDir,md5str+fjname);
						if(isInsideDir(ftpDir,targetFile)){
							ParserXMLOP.DecoderFile(nodeValue,targetFile);
						}
					}catch(Exception e){
						throw new RuntimeException(e);
					}
				}
			}else{
				this.httpReq.setParameter(parmeName,nodeValue);
			}
			
			break;
		}
	}
	/**
	 * Compares canonical paths, so .. segments and links are resolved before the check. A null dir
	 * stands for the current working directory.
	 */
	private boolean isInsideDir(File dir, File target) throws IOException {
		File base = (dir != null) ? dir : new File("");
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/ftp2 from matching the base
		// /data/ftp.
		if(!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
	public void start() {
		
	}
	public void end() {
		
	}

}
