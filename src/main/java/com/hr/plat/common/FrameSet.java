/*
 * Servlet that renders a frameset page for an application, with doPost doing the same as doGet.
 * The session's Session_Bean must exist, and its isDevelop flag picks the development table.
 * RecordList.getListSet then supplies the frameset XML and optional template code for appUniqueID.
 * buildFrameSetHtml parses the XML and buildFrameSet recursively turns it into nested frameset and
 * frame tags, which FreeMarker puts into the template as FrameSetHtml. When the record carries
 * template code, that code is written to a uniquely named file under RunPlat, used as this
 * request's template and deleted afterwards.
 */
package com.hr.plat.common;

import com.hr.data.Session_Bean;
import com.hr.plat.strus.CommonParm;
import com.hr.util.BaseDataOP;
import com.hr.util.FreeMarkerUtil;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 框架集
 */
public class FrameSet extends HttpServlet{

    /**
     * Declared GBK to match the request encoding set in doGet.
     */
    private static final String CONTENT_TYPE = "text/html; charset=GBK";

    //Process the HTTP Post request
    public void doPost(HttpServletRequest req, HttpServletResponse res)throws ServletException, IOException {
      doGet(req,res);
    }


    //Process the HTTP Get request
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String FrameSetTemplate  = "FrameSetTemplate.htm";
        request.setCharacterEncoding("GBK");
        response.setContentType(CONTENT_TYPE);
        PrintWriter out = response.getWriter();
          // Without a session bean the response is only an error line.
          Session_Bean bean_sess = (Session_Bean)request.getSession().getAttribute("bean_sess");
          if( bean_sess == null ){
            out.println("bean_sess is null!");
            return;
          }

          String sign = bean_sess.getOtherPro("isDevelop");
          // Only the exact string "true" turns on development mode, which reads from the table
          // name plus "_develop".
          boolean isDevelop = sign.equals("true");


        File ExecDataSettemplCodeFile=null;
        FileWriter ExecDataSettemplCodeFileWite = null;
        try{
          String appUniqueID = request.getParameter("appUniqueID");
          RequestBean reqBean = new RequestBean(request);
          String RootRealPath = reqBean.getRootRealPath();
          reqBean.getRootHttpPath();

          Object pool = reqBean.getPool();
          int UserId_sess = reqBean.getUserId_sess();

          BaseDataOP op  = new BaseDataOP(pool);

          MyHash globalVar_valueHash = new MyHash();
          CommonParm.setSysVarValue(globalVar_valueHash,reqBean);

          String tabName = CommonParm.getDevelopingDataListAppTab();

       if (isDevelop){
          tabName += "_develop";
       }
          // The result is read by position: index 3 holds the frameset XML and index 5 the
          // template code.
          String[] infoArr = RecordList.getListSet(appUniqueID,tabName,op,UserId_sess);

          IncString.formatNull(infoArr[1]);
          String framesetXML = IncString.formatNull(infoArr[3]);
          String ExecDataSettemplCode = IncString.formatNull(infoArr[5]).trim();

        File appDir = new File(RootRealPath,"RunPlat");

        // With no template code, the shared FrameSetTemplate.htm in RunPlat is used.
        if (!ExecDataSettemplCode.equals("")){
          // The random UUID keeps concurrent requests for the same application from sharing one
          // template file.
          FrameSetTemplate = appUniqueID + "_" + java.util.UUID.randomUUID() + "FrameSetTemplate.htm";
          File templCodeFile = new File(appDir,FrameSetTemplate);
          // appUniqueID comes from the request and forms part of the file name, so the resolved
          // path is checked to stay inside RunPlat before anything is written.
          if (!isInsideDir(appDir,templCodeFile)){
            throw new IOException("invalid appUniqueID: " + appUniqueID);
          }
          ExecDataSettemplCodeFile = templCodeFile;
          // Flushed so FreeMarker reads the whole template; the finally block closes the writer
          // and deletes the file.
          ExecDataSettemplCodeFileWite = new FileWriter(ExecDataSettemplCodeFile);
          ExecDataSettemplCodeFileWite.write(ExecDataSettemplCode);
          ExecDataSettemplCodeFileWite.flush();
        }
        FreeMarkerUtil freemarkerop = new FreeMarkerUtil(appDir);
        Map map = new HashMap();
        map.put("FrameSetHtml",buildFrameSetHtml(framesetXML));
        // Rendering writes straight to the response writer.
        freemarkerop.process(FrameSetTemplate,out,map);
        map.clear();map=null;
        }catch(Exception ex){
          Log.error(ex);
          ex.printStackTrace();
          // Errors are logged, and their stack trace is also written into the page.
          ex.printStackTrace(out);
        }finally{
          try{
            if (ExecDataSettemplCodeFileWite != null){
              ExecDataSettemplCodeFileWite.close();
            }
          }catch(Exception ex){}
          // Deletion runs after the writer is closed, whether rendering succeeded or not.
          if (ExecDataSettemplCodeFile != null){
            ExecDataSettemplCodeFile.delete();
          }
        }
        out.flush();
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. The separator is appended so
     * a sibling such as RunPlatOld does not count as inside RunPlat.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
      String base = dir.getCanonicalPath();
      if (!base.endsWith(File.separator)){
        base += File.separator;
      }
      return file.getCanonicalPath().startsWith(base);
    }

    /**
     * On any parse failure the error is logged and an empty string is returned, so the template
     * still renders.
     */
    private String buildFrameSetHtml(String framesetXML){
      Element rootEl = null;
      InputStream in = null;
      try{
        /*将结果集处理一下*/
        int offset = framesetXML.indexOf("?>");
        if( offset != -1 ){
          framesetXML = framesetXML.substring(offset + 2);
        }
        in = new ByteArrayInputStream( framesetXML.getBytes("UTF-8") );
        SAXBuilder saxBuilder =new SAXBuilder();
        /*禁止解析外部实体*/
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc =saxBuilder.build(in);
        rootEl = doc.getRootElement();
        return buildFrameSet(rootEl);
      }catch(Exception ex){
        Log.error(ex);
        ex.printStackTrace();
      }finally{
        try{if(in != null){in.close();}}catch(Exception ex){}
      }
      return "";
    }
    /**
     * Builds markup only for an element with exactly two children; any other count gives an empty
     * string, at every nesting level.
     */
    private String buildFrameSet(Element frameSetEl){
      List childsList = frameSetEl.getChildren();
      int childLen = childsList == null ? 0 : childsList.size();
      StringBuffer html = new StringBuffer();
      if( childLen == 2 ){
        String rows = frameSetEl.getAttributeValue("rows");
        frameSetEl.getAttributeValue("cols");
        String attribute = null;
        // A non-empty rows attribute means a split sized from the children's height, otherwise
        // from their width. Only whether rows is present matters; its value is not used.
        if( rows != null && !rows.equals("") ){
          int height0 = IncString.formatInt( ((Element)childsList.get(0)).getAttributeValue("height") );
          int height1 = IncString.formatInt( ((Element)childsList.get(1)).getAttributeValue("height") );
          // The smaller size is fixed and the other takes the rest: heights 100 and 400 give
          // rows='100,*', and 400 and 100 give rows='*,100'. Equal sizes fall into the second
          // form.
          attribute = new StringBuffer("rows='")
              .append( (height0 < height1) ? (height0 + ",*") : ("*," + height1) )
              .append("'").toString();
        }else{
          int width0 = IncString.formatInt( ((Element)childsList.get(0)).getAttributeValue("width") );
          int width1 = IncString.formatInt( ((Element)childsList.get(1)).getAttributeValue("width") );
          attribute = new StringBuffer("cols='")
              .append( (width0 < width1) ? (width0 + ",*") : ("*," + width1) )
              .append("'").toString();
        }

        html.append(new StringBuffer("<frameset ").append(attribute).append(">").toString());

        for(int i=0; i< childLen; i++){
          Element tempEl = (Element)childsList.get(i);
          String nodeName = tempEl.getName();
          // A child named frameset recurses, and any other child is rendered as a frame.
          if( nodeName.equals("frameset") ){
            html.append( buildFrameSet(tempEl) );
          }else{
            String ename        = tempEl.getAttributeValue("ename");
            tempEl.getAttributeValue("cname");
            String noResize     = tempEl.getAttributeValue("noResize");
            String frameBorder  = tempEl.getAttributeValue("frameBorder");
            String scrolling    = tempEl.getAttributeValue("scrolling");
            // Margins default to 0 when the attribute is absent.
            int marginWidth   = IncString.formatNull(tempEl.getAttributeValue("marginWidth"),0);
            int marginHeight  = IncString.formatNull(tempEl.getAttributeValue("marginHeight"),0);
            String url = tempEl.getChildTextTrim("URL");
            // Each frame's onload calls a page function named ename followed by Load, with errors
            // swallowed; ename also serves as the frame's id and name.
            html.append(new StringBuffer().append("<frame onload='try{")
                        .append(ename).append("Load()}catch(Ex){}' ")
                        .append("id='").append(ename).append("' ")
                        .append("name='").append(ename).append("' ")
                        .append("src='").append(url).append("' ")
                        .append( "true".equals(noResize) ? "noResize" : "" ).append(" ")
                        .append("frameBorder='").append(frameBorder).append("' ")
                        .append("scrolling='").append(scrolling).append("' ")
                        .append("marginWidth='").append(marginWidth).append("' ")
                        .append("marginHeight='").append(marginHeight).append("'")
                        .append(">").toString());
          }
        }
        html.append("</frameset>");
      }

      return html.toString();
    }


  public static void main(String[] args) {
    new FrameSet();
  }
}
