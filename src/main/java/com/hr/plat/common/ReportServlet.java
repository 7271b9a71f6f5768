/*
 * Renders a configured report for the session user in one of three modes chosen by the viewtype
 * parameter: 1 writes an HTML preview page with paging and a print-setup panel, 2 streams an Excel
 * download, and 3 writes web-print output for a chosen paper. A request with fid=uppagesetup
 * instead saves page settings and returns without rendering. Otherwise the report definition is
 * looked up by appUniqueID, system variables and request parameters are gathered into one value
 * hash, and the Excel style template is parsed to XML and cached beside the .xls file. A DataGroup
 * then combines these inputs with the document event hooks and writes the output. In development
 * mode, table and class names get a "_develop" suffix, and a per-user Excel template is used when
 * one exists.
 */
package com.hr.plat.common;

import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.io.BinaryIO;
import com.hr.plat.excel.ExcelWriter;
import com.hr.plat.excel.ParseExcel;
import com.hr.plat.print.PrintSetup;
import com.hr.plat.strus.CommonParm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.d;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportServlet extends HttpServlet {
  /**
   * Used by modes 1 and 3; mode 2 switches to a download content type just before it writes bytes.
   */
  private static final String CONTENT_TYPE = "text/html; charset=GBK";

  public ReportServlet() {
  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try{
      request.setCharacterEncoding("GBK");
      response.setContentType(CONTENT_TYPE);
      // Defaults to 1 (preview); 2 is Excel download and 3 is web print, matching the branches
      // further down.
      int viewtype=Parm.getValueInt(request,"viewtype", 1);
      //Excel方式只写字节流：一个应答取了字符流就不能再取字节流
      PrintWriter out = viewtype==2 ? new PrintWriter(new StringWriter()) : response.getWriter();
      
      Session_Bean bean_sess=(Session_Bean)request.getSession().getAttribute("bean_sess");
      // Without the session bean there is no user; the plain message reaches the client only in
      // modes 1 and 3, because mode 2 writes into the discarded buffer.
      if (bean_sess==null) {
        out.println("bean_sess is null!");
        return;
      }
      // Development mode selects the _develop list table and class save name, and may pick a
      // per-user Excel template.
      String sign=bean_sess.getOtherPro("isDevelop");
      boolean isDevelop=sign.equals("true");
      
      // The 1-based sheet to show; only sheet 1 gets the page head, toolbar and closing tags, so
      // requests for later sheets return just a body fragment.
      int sheetOffset=Parm.getValueInt(request,"p", 1);
      // A value of 1 adds the print link to the toolbar.
      int showprint=Parm.getValueInt(request,"showprint", 0);
      String fid=Parm.getValueStr(request,"fid", "");
      String appUniqueID=request.getParameter("appUniqueID");
      
      RequestBean reqBean=new RequestBean(request);
      String RootRealPath =reqBean.getRootRealPath();
      String RootHttpPath=reqBean.getRootHttpPath();
      Object pool=reqBean.getPool();
      int UserId_sess=reqBean.getUserId_sess();
      
      File appDir=new File(RootRealPath,"RunPlat");
      BaseDataOP op=new BaseDataOP(pool);
      
      // Page-setup save: each incoming value is passed together with the currently stored value as
      // its fallback, the result is saved under appUniqueID, and no report is rendered.
      if("uppagesetup".equals(fid)){
    	  String paperName=Parm.getValueStr(request,"paperName", "");
           String orientation=Parm.getValueStr(request,"orientation", "");
           String marginLeft=Parm.getValueStr(request,"marginLeft", "");
           String marginTop=Parm.getValueStr(request,"marginTop", "");
           String marginRight=Parm.getValueStr(request,"marginRight", "");
           String marginBottom=Parm.getValueStr(request,"marginBottom", "");
           PrintSetup ps=PrintSetup.getPrintSetup(paperName, op);
           ps.setOrientation(IncString.formatNull(orientation,ps.getOrientation()));
           ps.setMarginLeft(IncString.formatDouble(marginLeft,ps.getMarginLeft()));
           ps.setMarginTop(IncString.formatDouble(marginTop,ps.getMarginTop()));
           ps.setMarginRight(IncString.formatDouble(marginRight,ps.getMarginRight()));
           ps.setMarginBottom(IncString.formatDouble(marginBottom,ps.getMarginBottom()));
           ps.savePrintSetupInfo(appUniqueID, op);
      
          return;
      }
      
      // The list table holds the report definitions and gets the _develop suffix in development
      // mode.
      String tabName=CommonParm.getDevelopingDataListAppTab();
      if (isDevelop) tabName+="_develop";
      
      // Fixed positions in the returned row: 1 is the title, 3 the field display XML, 6 the
      // package, 7 the class and 9 the class save name.
      String[] infoArr=RecordList.getListSet(appUniqueID,tabName,op,UserId_sess);
      String reporttitle=IncString.formatNull(infoArr[1]);
      String fieldDisplayXml=IncString.formatNull(infoArr[3]);
      String javaPackageName=infoArr[6];
      String javaClassName=infoArr[7];
      String classSaveName=infoArr[9];
      
      if (isDevelop) classSaveName+="_develop";
      
      //把用户输入参数和系的系统变量设为全局变量
      MyHash globalVar_valueHash=new MyHash();
      // System variables are set first, and request parameters are set afterwards under their own
      // names.
      CommonParm.setSysVarValue(globalVar_valueHash,reqBean);
      StringBuffer hiddens=new StringBuffer();
      Enumeration en=request.getParameterNames();
      while(en.hasMoreElements()){
        String reqName=(String)en.nextElement();
        String reqValue=Parm.getValueStr(request,reqName,"");
        globalVar_valueHash.set(reqName,reqValue);
        
        // Each parameter is also echoed as a hidden field, so the paging form resubmits the same
        // inputs when the user moves between sheets.
        hiddens.append(Parm.getTextAreaHidden(request,reqName,""));
      }
      
      // The dispatcher's loadBefore and loadAfter hooks are called around preview rendering
      // further down.
      DocumentEventDispatcher docEventDispatcher=RecordList.getDocumentEventDispatcher(3,classSaveName,javaPackageName,javaClassName,appDir.getAbsolutePath(),appUniqueID,op,UserId_sess);
      DocumentEventManager docEventManager=new DocumentEventManager(reqBean,docEventDispatcher);
      
      // Templates and their cached XML live in the platFile folder under the gpk save path, which
      // is created on first use.
      String gpkDir=d.getGpkSavePath(op);
      File platGpkDir=new File(gpkDir,"platFile");
      if (!platGpkDir.exists()) platGpkDir.mkdirs();
      
      //读excel文件并解析成xml
      String excelToXml=null;
      String reportExcelFileName=appUniqueID+"_infoExcel.xls";
      // A per-user copy takes precedence when it exists; for example, app A1 and user 7 give
      // A1_infoExcel_7.xls, and otherwise the shared A1_infoExcel.xls is used.
      if (isDevelop){
        File excelFile=new File(platGpkDir,appUniqueID+"_infoExcel_"+UserId_sess+".xls");
        if (excelFile.exists()) reportExcelFileName=appUniqueID+"_infoExcel_"+UserId_sess+".xls";
      }
      File excelFile=new File(platGpkDir,reportExcelFileName);
      File excelXmlFile=new File(platGpkDir,reportExcelFileName+".xml");
      
      // The parsed XML is cached as <excel name>.xml and reused once present, so a changed .xls is
      // not reparsed while the .xml remains; both the write and the read use the platform default
      // charset.
      if (!excelXmlFile.exists()){
        ParseExcel exceotohtml =new ParseExcel();
        exceotohtml.parse(excelFile);
        excelToXml=exceotohtml.getTablexml().toString();
        
        BinaryIO.saveBytesToFile(excelToXml.getBytes(),excelXmlFile);
      }else{
        excelToXml=new String(BinaryIO.readBytesFromFile(excelXmlFile));
      }
      
      long time1=System.currentTimeMillis();
      // All inputs must be set before getSheetLen and toHTML are called, since both work from
      // them.
      DataGroup datagroup=new DataGroup();
      datagroup.setPool(pool);
      datagroup.setDocEventManager(docEventManager);
      datagroup.setVarValueHash(globalVar_valueHash);
      datagroup.setExcelStyleXML(excelToXml);
      datagroup.setReportXML(fieldDisplayXml);
      
      // This is the report's default print setup; mode 3 replaces it with the requested paper.
      PrintSetup printsteupOP=PrintSetup.getPrintSetup(appUniqueID, null, op);//默认打印设置
      
      int sheetLen=datagroup.getSheetLen();
      if (viewtype==1) //客户端预览方式
      {
        // Only the first sheet runs loadBefore; a non-empty message is shown in place of the
        // report and rendering stops.
        if (sheetOffset==1) {
          String loadBeforeMsg=docEventDispatcher.loadBefore(reqBean);
          if (loadBeforeMsg!=null && !loadBeforeMsg.equals("")){
            out.println(loadBeforeMsg);
            return;
          }
          
          out.println("<html>");
          out.println("<head>");
          out.println("<title>报表("+reporttitle+")</title>");
          out.println("<LINK rel='stylesheet' href='"+request.getContextPath()+"/RunPlat/css/reportDefine.css' type='text/css'>");
          out.println("<style media='print'>");
          out.println(".Noprint{display:none}");
          out.println(".PageNext{page-break-before:always}");
          out.println("</style>");
          out.println("</head>");
          out.println("<body leftmargin='0' topmargin='0'>");
          out.println("<script src='"+request.getContextPath()+"/RunPlat/js/reportDefine.js'></script>");
          
          // The paging form posts back to this servlet, and reportDefine.js drives it through the
          // p and psum fields.
          out.println("<form action='ReportServlet' method='post' id='f' name='f' >"+
            "<input type='hidden' id='p' name='p' value='"+sheetOffset+"'>"+
            "<input type='hidden' id='psum' name='psum' value='"+sheetLen+"'>"+
            "<input type='hidden' id='viewtype' name='viewtype' value='1'>"+
            hiddens.toString()+
            "</form>"); 
          
          out.println("<div class='reportBar Noprint'>");
          out.println(" <A id='previousbut' href='javascript:previousTab()' >上一报表</A>&nbsp;");
          if (showprint==1){
            out.println("<A href='javascript:go1()'>打印表格</A>");
          }
          out.println("<label id='downToExcel' ></label>");
          out.println("&nbsp;<A id='nextbut' href='javascript:nextTab()' >下一报表</A>");
          out.println(" <span id='pageinfo' style='padding-left:100px'>"+sheetOffset+"/"+sheetLen+"</span>");
          out.println("</div>");
          
          //打印设置
          StringBuffer pagesetup=new StringBuffer();
          // Each row holds paper name, display name, width, height, orientation, four margins and
          // report id at indexes 0 to 9; the row whose report id equals appUniqueID is
          // preselected.
          String[][] pagesetupinfo=PrintSetup.getPrintSetupInfo(appUniqueID,op);
          int pagesetupLen=pagesetupinfo.length;
          StringBuffer options=new StringBuffer();
          for(int i=0;i<pagesetupLen;i++){
            String paperName=pagesetupinfo[i][0];
            String paperDisplayName=pagesetupinfo[i][1];
            String paperWidth=pagesetupinfo[i][2];
            String paperHeight=pagesetupinfo[i][3];
            String orientation=pagesetupinfo[i][4];
            String marginLeft=pagesetupinfo[i][5];
            String marginTop=pagesetupinfo[i][6];
            String marginRight=pagesetupinfo[i][7];
            String marginBottom=pagesetupinfo[i][8];
           String reportId = pagesetupinfo[i][9];
            options.append("<option "+(reportId.equals(appUniqueID)?"selected":"")+" orientation="+orientation+" marginLeft='"+marginLeft+"' marginTop='"+marginTop+"' marginRight='"+marginRight+"' marginBottom='"+marginBottom+"' value='"+paperName+"'>"+paperDisplayName+"</option>");
          }
          pagesetup.append("<div align='left' style='width:280px;font-size:12px;padding:0px;border:2px outset;background-color:buttonface'>");
          pagesetup.append("<div style='padding:2;background-color:buttonshadow'>打印设置</div>");
          pagesetup.append("<fieldset style='margin:5px;padding:3;width:160px;height:120px'>");
          pagesetup.append("<legend>纸张选项</legend>");
          pagesetup.append("纸张大小:");
          pagesetup.append("<select style='width:150px;margin-bottom:5' id='paperName' >"+options+"</select>");
          pagesetup.append("<span style='margin-left:12'><input type='radio' id='orientation1' name='orientation'><label for='orientation1'>纵向</label></span>");
          pagesetup.append("<span style='margin-left:10;'><input type='radio' id='orientation2' name='orientation'><label for='orientation2'>横向</label></span>");
        	  pagesetup.append("<select style='width:100px;margin-left:18;margin-top:5' id='printtype'><option value='1'>WEB打印</option><option value='2'>Excel打印</option></select>");
          pagesetup.append("</fieldset>");
          pagesetup.append("<fieldset style='margin:5px;padding:3;width:100px;height:120px'>");
          pagesetup.append("<legend>页边距(毫米)</legend>");
          pagesetup.append("左:<input type='text' id='marginLeft' value='' style='width:60px'>");
          pagesetup.append("上:<input type='text' id='marginTop' value='' style='width:60px'>");
          pagesetup.append("右:<input type='text' id='marginRight' value='' style='width:60px'>");
          pagesetup.append("下:<input type='text' id='marginBottom' value='' style='width:60px'>");
          pagesetup.append("</fieldset>");
          
          pagesetup.append("<div align='center' style='margin:3px'>");
          pagesetup.append("<input type='button' value='打印' onclick='goprint()'> <input type='button' value='关闭' onclick='document.all.printSetup.style.display=\"none\"'>");
          pagesetup.append("</div>");
          pagesetup.append("</div>");
          
          // The panel starts hidden, and its close button hides it again.
          out.println("<div id='printSetup' style='display:none'>");
          out.println(pagesetup);
          out.println("</div>");
        }
        out.println("<div id='reportBody'>");
        out.println("<div id='printtab'>");//打印区域
      }else if (viewtype==2){//Excel方式
        // Excel mode ignores the requested sheet and passes -1 to toHTML instead.
        sheetOffset=-1;
      }else if (viewtype==3){//web打印
    	  // This check catches a parameter that is present but blank, which would otherwise bypass
    	  // the A4 default.
    	  String paperName=Parm.getValueStr(request,"paperName", "A4");
          if (paperName.equals("")) paperName="A4";
          printsteupOP=PrintSetup.getPrintSetup(paperName, op);
      }
      
      // toHTML writes to out and returns the ExcelWriter that only mode 2 uses.
      ExcelWriter excelwriter=datagroup.toHTML(out,sheetOffset,viewtype,printsteupOP);
      
      if (viewtype==1){ //客户端预览
        out.println("</div>");//end printtab
        out.println("</div>");//end reportBody
        
        // The closing tags and the script that fills the downToExcel label are written only with
        // the first sheet, matching the opening tags written earlier.
        if (sheetOffset==1) {
          out.println("<iframe style='display:none' frameborder=0 marginwidth=0 marginheight=0 id='expExlexecifr' name='expExlexecifr'></iframe>");
          out.println("<script language='javascript'>document.all.downToExcel.innerHTML=\"<A href=\'javascript:downExcel()\'>导出当前表格到EXCEL</A>\";</script>");
          
          out.println("</body>");
          out.println("</html>");
        }
        
        // Unlike loadBefore, loadAfter runs for every preview sheet, and its message is appended
        // after the report.
        String loadAfterMsg=docEventDispatcher.loadAfter(reqBean);
        if (loadAfterMsg!=null && !loadAfterMsg.equals("")){
          out.println(loadAfterMsg);
        }
      }else if (viewtype==2){//Excel方式
        response.setContentType("application/x-msdownload");
        // The title is URL-encoded as UTF-8; for example, the title "A B" gives the file name
        // A+B.xls.
        response.addHeader("Content-Disposition", "attachment;filename="+URLEncoder.encode(reporttitle+".xls","UTF-8")); 
        excelwriter.saveToXLS(response.getOutputStream());
      }
      response.flushBuffer();
      
    }catch(Exception ex){
      ex.printStackTrace();
      throw new ServletException(ex.getMessage(), ex);
    }
  }

  /**
   * POST is handled exactly like GET, which the paging form relies on.
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doGet(request,response);
  }
  
  /**
   * Only constructs the servlet; no request is processed.
   */
  public static void main(String[] args) {
    new ReportServlet();
  }
}
