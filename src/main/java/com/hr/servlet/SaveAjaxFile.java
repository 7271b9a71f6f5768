/*
 * Accepts an upload as the raw request body and stores it as a randomly named .xml file in the
 * RunOffice docfile folder under the web root. It then parses that file with SaveAjaxXmlHandler,
 * which writes the decoded file into the same folder. The .xml file is deleted after parsing
 * whether or not parsing succeeds, and any failure is logged and answered with status 500.
 */
package com.hr.servlet;

import com.hr.io.BinaryIO;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.SAXParser;

import org.apache.xerces.jaxp.SAXParserFactoryImpl;

public class SaveAjaxFile extends HttpServlet{


	public void init() throws ServletException{}
	// 取路径中最后一段(文件名)
	public static String getUploadFileOnlyName(String pathAndName)
	{
		if(pathAndName==null)return null;
		String sep="\\/";
		// Returns the last element Md5.split yields for the separator string holding a backslash
		// and a slash. Null input or an empty split gives null.
		String []arr=Md5.split(pathAndName,sep);

			if(arr==null || arr.length==0)return null;
			return arr[arr.length-1];

	}




  	 public void doGet(HttpServletRequest request, HttpServletResponse response)
  throws ServletException, IOException {

  	    try{
  	    	String rootRealPath=request.getSession().getServletContext().getRealPath("");
  	    	String SavePath=d.addPath(rootRealPath,"RunOffice"+d.fgh()+"docfile");
  	    	// The .xml upload and the .txt temp file used while parsing share this base name.
  	    	String _uploadXmltFileNoExt=d.addPath(SavePath,Md5.md5(20));
  	    	String _uploadXmltFile=_uploadXmltFileNoExt+".xml";

  	    	BinaryIO.saveStreamToFile(request.getInputStream(), _uploadXmltFile);

		if(!new File(_uploadXmltFile).exists())throw new ServletException("上载失败!!!");
		// No save name is passed, so the handler builds the target name from the XML's name
		// element.
		parseUploadedXml(SavePath,null,_uploadXmltFileNoExt);
  	    }catch(Exception ex){
  	     Log.error(ex);
  	     response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
  	    }
      }

      public boolean parseXmlToFile(String fileName){

      	return false;
      }


       public void doPost(HttpServletRequest request, HttpServletResponse response)
  throws ServletException, IOException {

    	doGet(request,response);
      }

    public void destroy(){ }

    private void parseUploadedXml(String SavePath,String saveName,String _uploadXmltFileNoExt)throws ServletException{
    	boolean validation = false;
        String _uploadXmlFile=_uploadXmltFileNoExt+".xml";
    	File f=new File(_uploadXmlFile);

    	String _savepathAndName=SavePath;
    	if(saveName!=null)
    	  _savepathAndName=d.addPath(SavePath,saveName);
        SAXParserFactoryImpl spf = new SAXParserFactoryImpl();
        SAXParser saxParser=null;
        try {
        	String _tempTextFile=_uploadXmltFileNoExt+".txt";
        	SaveAjaxXmlHandler ajax = new SaveAjaxXmlHandler(f,_savepathAndName,_tempTextFile);
            // uploaded XML must not pull in external entities or DTDs
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The features are set on the factory before newSAXParser, so the created parser
            // carries them.
            saxParser = spf.newSAXParser();
            saxParser.parse(f, ajax);
        }catch (Exception ex) {
            throw new ServletException(ex);
        }finally{
        	try{f.delete();}catch(Exception exx){}
        }
    }
}
