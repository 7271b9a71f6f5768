/*
 * Receives parse callbacks for an inbound exchange file and turns them into decoded attachment
 * files and form values. A content element is decoded into a .dat file under fileSaveDir, and its
 * path waits in currentFjPath until the enclosing DOC or Attachment/File callback pairs it with
 * its filename attribute in fjArray. Any other node whose name is a mappingHash key stores its
 * value under <control>.value.
 */
package com.hr.message;

import com.hr.util.HRSaxHandlerEvent;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.ParserXMLOP;

import java.io.File;

/**
 * xml文件处理事件
 */
class FCHRSaxHandlerEvent implements HRSaxHandlerEvent {
	private String[][] fjArray=null;
	private String currentFjPath=null;
	private MyHash mappingHash=null;
	private String fileSaveDir=null;
	public FCHRSaxHandlerEvent(String fileSaveDir,MyHash mappingHash){
		this.mappingHash=mappingHash;
		this.fileSaveDir=fileSaveDir;
	}
	public String[][] getFjArray() {
		return fjArray;
	}
	public void start() {

	}
	public void parseNode(String nodeNamePath,String nodeName, String nodeValue,MyHash nodeAttribute) {
		try{
			if(nodeNamePath.endsWith("/Attachment/File/content")
			||nodeNamePath.endsWith("/DOC/content")){
				//处理附件内容
				File fjsaveName=new File(fileSaveDir,Md5.md5(10)+".dat");
				//把附件内容保存成文件
				ParserXMLOP.DecoderFile(nodeValue, fjsaveName);
				currentFjPath=fjsaveName.getAbsolutePath();
			}else if(nodeNamePath.endsWith("/DOC")
			||nodeNamePath.endsWith("/Attachment/File")){
				//处理附件
				String filename=nodeAttribute.get("filename");
				if((!EdosFCParse.isEmpty(filename))&&(!EdosFCParse.isEmpty(currentFjPath))){
					fjArray=IncString.copyArray(fjArray, new String[][]{{filename,currentFjPath}});
				}
				// Cleared so that a DOC or File element without content cannot pick up the
				// previous file.
				currentFjPath=null;
			}else{
				String controlName=mappingHash.get(nodeName);
				if(!EdosFCParse.isEmpty(controlName)){
					mappingHash.set(controlName+".value", nodeValue);
				}
			}
		}catch(Exception ex){
			// Failures are printed and swallowed, so parsing continues and the failed node adds
			// nothing.
			ex.printStackTrace();
		}
	}
	public void end() {
		

	}
	

}
