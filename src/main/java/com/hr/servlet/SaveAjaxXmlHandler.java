/*
 * SAX handler that rebuilds an uploaded file. Text inside segment elements streams into a
 * temporary text file opened at document start, while text inside name elements collects into a
 * name buffer. At document end the last path element of that name is joined to the save folder and
 * checked to stay inside it, and ParserXMLOP.DecoderFile decodes the temp file into it. The temp
 * file is deleted on success, on decode failure and on fatal parse errors.
 */
package com.hr.servlet;

import com.hr.util.Log;
import com.hr.util.ParserXMLOP;
import com.hr.util.d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class SaveAjaxXmlHandler extends DefaultHandler {
private String text = "";
private List list=null;
private String [][]table=null;
private int index = -1;
/** 根据标签name存放元素的值 */
private StringBuffer nameBuffer = new StringBuffer("");
/** 当前是否在segment元素内 */
private boolean inSegment=false;

private String value="";
private File file=null;
OutputStreamWriter t_out=null;
private String savePath=null;
private String path=null;
private String tempTextFile=null;
private int count=0;
private String label="";
boolean isName=false;
/**
 * The File argument is not kept; only the two paths are stored.
 */
public SaveAjaxXmlHandler(File f,String savepath,String tempTextFile)throws Exception{
    this.tempTextFile=tempTextFile;
    this.savePath=savepath;
}

public void startDocument() throws SAXException{
    try{
       t_out=new OutputStreamWriter(new FileOutputStream(tempTextFile));
    }catch(Exception ex){
      Log.error(ex);
    }
}

/** 遇到元素开头的时候调用 */
public void startElement(String uri, String name,	String qName,	Attributes	attrs)	throws	SAXException	{
        // Every start tag clears inSegment, and endElement handles only the end of name. So text
        // inside a nested child of segment is not written, while text after a closing segment tag,
        // up to the next start tag, still is.
        inSegment=false;
        if(qName.equals("segment")){
          inSegment=true;
        }
        if(qName.equals("name")){
          inSegment=false;
          isName=true;
        }
}



public void endElement(String uri, String name, String qName) throws SAXException {
        // nameBuffer is never cleared, so the text of several name elements is concatenated.
        if(qName.equals("name")){
          isName=false;
        }
}

public void fatalError(SAXParseException e) throws SAXException {
    try{
      if(t_out!=null)t_out.close();
    }catch(Exception ex){
    }
    try{
      new File(tempTextFile).delete();
    }catch(Exception exx){;}
    throw e;
}

/** 结束文档的时候调用 */
public void endDocument() throws SAXException {
    //保存流 到文件
    try{
      if(t_out!=null)t_out.close();
    }catch(Exception ex){
    }
    String saveName="";
    try{
      saveName=SaveAjaxFile.getUploadFileOnlyName(nameBuffer.toString());
      saveName=d.addPath(savePath,saveName);
      if(!isInsideFolder(savePath,saveName)){
        throw new IOException("invalid file name: "+nameBuffer.toString());
      }
      ParserXMLOP.DecoderFile(tempTextFile,saveName);
    }catch(Throwable ex){
      ex.printStackTrace();
      Log.error(ex.getMessage());
      throw new SAXException(ex.getMessage());
    }finally{
    	try{
	      new File(tempTextFile).delete();
	    }catch(Exception exx){;}
      }
}

/**
 * The separator is appended before comparing, so a sibling such as docfile2 does not pass for
 * docfile. A target equal to the folder itself is rejected.
 */
private static boolean isInsideFolder(String folder,String target) throws IOException{
    String base=new File(folder).getCanonicalPath();
    String full=new File(target).getCanonicalPath();
    String prefix=base.endsWith(File.separator)?base:base+File.separator;
    return full.startsWith(prefix);
}

/** 提取元素内容 */
public void characters(char[] ch, int start, int length) throws SAXException {
	if(inSegment){
	     try{
		    t_out.write(ch,start,length);
		    t_out.flush();
	    }catch(Exception e){Log.error(e); }
    }else if(isName){
      nameBuffer.append(ch,start,length);
    }
 }
}
