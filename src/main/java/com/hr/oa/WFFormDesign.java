/*
 * Turns a spreadsheet form template plus an XML cell configuration into an HTML workflow form, and
 * moves both files between the document folder and a persistent store. saveWFFormDesign stores the
 * working .xls and the request's config XML under WorkFlowForm in the gpk save path, and can also
 * render HTML through toHTML and register it as a form. copyXLSFormToFtpDirAndReadConfigXML goes
 * the other way: it restores a stored or default .xls into the document folder and returns the
 * stored config text. toHTML and totestHTML first load the config into the shared cellInfo map,
 * then call parse, whose parseSheet asks fillCellControl to swap configured cells for input
 * controls before a FreeMarker template wraps the result. The config must be loaded before parse
 * runs. Nothing in this class clears cellInfo or resets isTest, so both carry over between calls
 * on the same instance.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.io.FileUtility;
import com.hr.util.BaseDataOP;
import com.hr.util.FreeMarkerUtil;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.d;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.hssf.util.HSSFColor;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 工作流表单模版设计
 **/
public class WFFormDesign extends HrDB{
	
	/**
	 * Set only by toHTML from the "istest" request parameter (1 means true); when true,
	 * fillCellControl writes each control's id as visible placeholder text so the layout can be
	 * checked. totestHTML does not touch it.
	 */
	private boolean isTest = false;
	
	/**
	 * The pool goes to HrDB, and saveWFFormDesign later hands the same pool to Workflow.
	 */
	public WFFormDesign(Object pool) {
		super(pool);
	}
	
	/**
	 * 保存模板。
	 **/
	public void saveWFFormDesign(int workflowid, HttpServletRequest request){
		// Names come from the workflow id; for workflow 12 they are WFFormTempl_12.xls and
		// WFFormTemplConfig_12.xml, the same names copyXLSFormToFtpDirAndReadConfigXML and toHTML
		// look for.
		String xlsfilename = "WFFormTempl_" + workflowid + ".xls";
		String xlsconfigxml = "WFFormTemplConfig_" + workflowid + ".xml";
		Parm.getValueInt(request, "formid", -1);
		// The document folder holds the working copy of the spreadsheet that the designer edits.
		String dir = request.getSession().getServletContext().getRealPath("RunOffice/docfile");
		File xlsFile = new File(dir, xlsfilename);
		// The persistent store is the WorkFlowForm subfolder of the gpk save path; it is created
		// first so the copy and the write below have a target.
		File gpkDir = new File(d.getGpkSavePath(this),"WorkFlowForm");
		if(!gpkDir.exists()) gpkDir.mkdirs();
		// The spreadsheet is copied only if a working copy exists, but the config is written
		// either way.
		if(xlsFile.exists()){
			BinaryIO.copy(xlsFile.getAbsolutePath(), d.addPath(gpkDir.getAbsolutePath(), xlsfilename));
		}
		
		// The config is taken from the request and written even when empty, so an absent parameter
		// overwrites any stored config with an empty file.
		String CellConfigXML = Parm.getValueStr(request, "CellConfigXML", "");
		writeTxtFile(d.addPath(gpkDir.getAbsolutePath(), xlsconfigxml), CellConfigXML);
		
		//同时生成htm表单文件
		String usbtype = Parm.getValueStr(request, "subtype", "");
		// Only these two subtype values render HTML and touch the form table; any other value just
		// stores the two files.
		if(usbtype.equals("saveanduse") || usbtype.equals("savereplaceform")){
			// toHTML reads the same working spreadsheet and the same CellConfigXML parameter, so
			// the HTML matches what was just stored.
			String htmlcontent = toHTML(workflowid, request);
			String htmlname = "form"+workflowid+".htm";
			writeTxtFile(d.addPath(dir, htmlname), htmlcontent);
			Workflow wf  = new Workflow(pool);
			// The form name is the first field of the workflow info followed by a bracketed
			// custom-template label holding the current time in yyyyMMdd HH:mm:ss form.
			String formname = SqlSet.getWFinfo(workflowid, this)[0] + "[自定义模板("+ Md5.date("yyyyMMdd HH:mm:ss")+")]";
			if(usbtype.equals("saveanduse")){
				// saveanduse adds a new GWFORM record pointing at form<id>.htm, while
				// savereplaceform below updates the workflow's existing record with the new name
				// and file.
				wf.insertIntoGwForm("GWFORM", formname, dir, htmlname, workflowid);
			}else if(usbtype.equals("savereplaceform")){
				wf.updateFormContent("GWFORM", workflowid, formname, dir, htmlname);
			}
		}
	}
	
	//处理模板
	public void useWFForm(){
		
	}
	
	//写文件
	public void writeTxtFile(String file, String filecontent){
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(file);
			// getBytes() uses the platform default charset, which is also what FileReader in
			// readTxtFile decodes with, so the two stay in step only on the same platform setup.
			out.write(filecontent.getBytes());
			out.flush();
		}catch(Exception ex){
			// Any write failure reaches the caller as a RuntimeException.
			throw new RuntimeException(ex);
		}finally{
			try{
				// If the stream never opened, out is null and the NullPointerException from close
				// is swallowed here, so the original failure is the one propagated.
				out.close();
			}catch(Exception ex1){}
		}
	}
	
	//复制模板文件到文档目录，并读取模板配置信息
	public String copyXLSFormToFtpDirAndReadConfigXML(int workflowid, HttpServletRequest request){
		// Each row's first column is used as a base directory to search.
		String[][] allgpk = d.getAllGpk(this);
		String configxmlstr = "";
		String xlsfilename = "WFFormTempl_" + workflowid + ".xls";
		String xlsconfigxml = "WFFormTemplConfig_" + workflowid + ".xml";
		
		//读文件、并拷贝文件到需要的目录
		File xlsFile = null;
		// A null result is treated as having no gpk directories, which sends the lookup straight
		// to the default template.
		int allgpkLen = allgpk==null ? 0 : allgpk.length;
		// The first gpk directory holding the workflow's spreadsheet wins; if none does, xlsFile
		// is left at the last path tried and fails the exists test below.
		for(int i=0; i<allgpkLen; i++){
			xlsFile = new File(allgpk[i][0],"WorkFlowForm/"+xlsfilename);
			if(xlsFile.exists()) break;
		}
		// With no stored copy the blank default WFFormTempl.xls from the design folder is used, so
		// a new workflow still gets a starting sheet.
		if(xlsFile==null || !xlsFile.exists()){
			String dir = request.getSession().getServletContext().getRealPath("RunAdmin/wfdefine/WFFormDesign");
			xlsFile = new File(dir, "WFFormTempl.xls");
		}
		if(xlsFile.exists()){
			String dir = request.getSession().getServletContext().getRealPath("RunOffice/docfile");
			// The copy lands under the workflow-specific name in the document folder, which is
			// exactly where toHTML and saveWFFormDesign look for the working file.
			BinaryIO.copy(xlsFile.getAbsolutePath(), d.addPath(dir, xlsfilename));
		}
		
		//读文件、获得模板配置信息
		File configxmlfile = null;
		// The config is searched for separately, so it may come from a different gpk directory
		// than the spreadsheet; if none is found the method returns an empty string.
		for(int i=0; i<allgpkLen; i++){
			configxmlfile = new File(allgpk[i][0],"WorkFlowForm/"+xlsconfigxml);
			if(configxmlfile.exists()){
				configxmlstr = readTxtFile(configxmlfile);
				break;
			}
		}
		return configxmlstr;
	}
	
	//读文件
	public String readTxtFile(File file){
		FileReader fileread = null;
		StringBuffer filecontent = new StringBuffer();
		try{
			fileread = new FileReader(file);
			// Reads in 512-character chunks for as long as the reader reports ready and each read
			// returns data.
			int buflen = 512;
	        char[] buf = new char[buflen];
	        for (; fileread.ready();) {
	            int n = fileread.read(buf, 0, buflen);
	            if (n <= 0)
	                break;
	            filecontent.append(buf, 0, n);
	        }
		}catch(Exception ex){
			// Any read error discards whatever was already read, so callers get an empty string
			// instead of a partial file.
			filecontent.setLength(0);
		}finally{
			try{
				// A null reader from a failed open throws here and is ignored.
				fileread.close();
			}catch(Exception ex1){}
		}
		return filecontent.toString();
	}
	
	
	/**
	 * One key space shared by several kinds of entry: cell id to "sheetN.ADDR", "sheetN.ADDR" back
	 * to the id, "sheetN.ADDR.cname", ".ename", ".type", ".autofill", ".sourceCtrl",
	 * "ctrl.<ename>.type", and "<ename>.personaladvice" set to "1". The code treats an empty
	 * string from get as a missing key.
	 */
	private MyHash cellInfo = new MyHash();
	/**
	 * 读取模板信息并转化成html
	 * @param workflowid 工作流ID
	 * @param request 请求，含模板配置信息
	 * @return String htmlstr
	 **/
	public String toHTML(int workflowid, HttpServletRequest request){
		// The flag is set anew on each call and stays set for later calls on the same object.
		isTest = Parm.getValueInt(request, "istest", 0)==1;
		String xlsfilename = "WFFormTempl_" + workflowid + ".xls";
		String dir = request.getSession().getServletContext().getRealPath("RunOffice/docfile");
		File xlsFile = new File(dir, xlsfilename);
		int havezw = 0;
		int havefj = 0;
		// Without the working spreadsheet in the document folder the method returns "无模板" and
		// renders nothing.
		if(xlsFile.exists()){
			String CellConfigXML = Parm.getValueStr(request, "CellConfigXML", "");
			// With an empty config the sheets still render, but as plain tables with no controls.
			if(!CellConfigXML.equals("")){
				// A malformed document makes parseCellConfigXml throw a RuntimeException, which
				// ends the call.
				Element rootEl = parseCellConfigXml(CellConfigXML).getRootElement();
				// havezw and havefj are root attributes; only the value 1 turns on the body and
				// attachment buttons below.
				havezw = IncString.formatInt(rootEl.getAttributeValue("havezw"));
				havefj = IncString.formatInt(rootEl.getAttributeValue("havefj"));
				//配置单元格信息
				List cellAddressList = rootEl.getChildren("CellAddress");
				int cellAddressListLen = cellAddressList==null ? 0 : cellAddressList.size();
				for(int i=0; i<cellAddressListLen; i++){
					Element cellAddressEl = (Element)cellAddressList.get(i);
					// The sheet name is lowercased because parse names its tables sheet1, sheet2
					// and so on, and fillCellControl builds its lookup keys from those names.
					String sheetname = cellAddressEl.getAttributeValue("sheet").toLowerCase();
					List cellList = cellAddressEl.getChildren("Cell");
					
					int cellListLen = cellList==null ? 0 : cellList.size();
					for(int j=0; j<cellListLen; j++){
						Element cellEl = (Element)cellList.get(j);
						String address = cellEl.getAttributeValue("address");
						String cellId = cellEl.getTextTrim();
						String cellName = sheetname + "." + address;
						cellInfo.set(cellId,  cellName);
					}
				}
				//配置控件信息
				Element cellConfigEl = rootEl.getChild("CellConfig");
				List cellList = cellConfigEl.getChildren("Cell");
				int cellListLen = cellList==null ? 0 : cellList.size();
				for(int j=0; j<cellListLen; j++){
					Element cellEl = (Element)cellList.get(j);
					String cellId = cellEl.getAttributeValue("id");
					String cellName = cellInfo.get(cellId);
					// Controls whose id had no CellAddress entry resolve to an empty name and are
					// skipped.
					if(!cellName.equals("")){
						String cname  = cellEl.getChildTextTrim("cname");//控件中文名称
						String ename  = cellEl.getChildTextTrim("ename");//控件英文名称
						String type  = cellEl.getChildTextTrim("type");//控件类型
						String autofill  = cellEl.getChildTextTrim("autofill");//控件自动填值
						String sourceCtrl = cellEl.getChildTextTrim("sourceCtrl");//自动填值控件源来源控件
						// The reverse entry lets fillCellControl test whether a rendered cell has
						// a control just by checking for its "sheetN.ADDR" key.
						cellInfo.set(cellName,  cellId);
						cellInfo.set(cellName + ".cname",  cname);
						cellInfo.set(cellName + ".ename",  ename);
						cellInfo.set(cellName + ".type",  type);
						// Keyed by the control's English name, so a numbering control can later
						// check whether its source control is a select.
						cellInfo.set("ctrl." + ename + ".type",  type);
						cellInfo.set(cellName + ".autofill",  autofill);
						cellInfo.set(cellName + ".sourceCtrl",  sourceCtrl);
						// A department-advice cell marks its source control as a personal-advice
						// field; since the flag is only read while rendering, the order of cells
						// in the XML does not matter.
						if(autofill.equals("_departmentadvice")){//部门办理意见
							cellInfo.set(sourceCtrl + ".personaladvice",  "1");//来源控件标记为个人意见
						}
					}
				}
			}
			String WFFormDesigndir = request.getSession().getServletContext().getRealPath("RunAdmin/wfdefine/WFFormDesign");
			File WFFormDesigndirFile = new File(WFFormDesigndir);
			try{
				FreeMarkerUtil fmu = new FreeMarkerUtil(WFFormDesigndirFile);
				Map map = new HashMap();
				// parse reads cellInfo through fillCellControl, so this call has to follow the two
				// config passes above.
				map.put("html", parse(xlsFile));
				String gongwenzhengwen  = "";
				String gongwenfujian  = "";
				if(havezw == 1) gongwenzhengwen= "<input class=\"botton\" type=\"button\" value=\" 正 文 \" name=\"gongwenzhengwen\" id=\"gongwenzhengwen\">";
				// With attachments but no body, a workflow whose name contains "收文" still gets a
				// button that calls openWord() to view the body.
				if(havefj == 1) {
					if(havezw != 1){
						BaseDataOP op = new BaseDataOP(null);
						// workflowid is an int, so the concatenated query holds only digits.
						String wfname = IncString.formatNull(op.querySingleData("select name FROM workflow where id=" + workflowid));
						if(wfname.indexOf("收文") != -1){
							gongwenzhengwen = "<span id=\"highrunscanflag\" name=\"highrunscanflag\"></span>";
							gongwenzhengwen += "<input class=\"botton\" type=\"button\" value=\" 查看正文 \" ";
							gongwenzhengwen += " onclick='openWord()'>";
						}
					}
					gongwenfujian = "<input class=\"botton\" type=\"button\" value=\" 附 件 \" name=\"gongwenfujian\" id=\"gongwenfujian\">";
				}
				map.put("gongwenzhengwen", gongwenzhengwen);//根据流程有无正文才显示
				map.put("gongwenfujian", gongwenfujian);//根据流程有无附件才显示
				
				// A workflow-specific template in the design folder, such as WFFormTempl_12.htm,
				// takes precedence over the shared WFFormTempl.htm.
				if(new File(WFFormDesigndir, "WFFormTempl_" + workflowid + ".htm").exists()){
					return fmu.process("WFFormTempl_" + workflowid + ".htm", map);
				}else{
					return fmu.process("WFFormTempl.htm", map);
				}
			}catch(Exception ex){
				// The failure is logged and printed, then rethrown so saveWFFormDesign does not
				// register a form from a failed render.
				Log.error(ex);
				ex.printStackTrace();
				throw new RuntimeException(ex);
			}
		}else{
			return "无模板";
		}
	}
	
	//对于单元格填写控件转化
	private String fillCellControl(String sheetname, String cellName, String content){
		// For sheet "sheet1" and cell "B3" the key is "sheet1.B3", the same form the config passes
		// store.
		String cellFullName = sheetname + "." + cellName;
		// Cells with no configured control keep their spreadsheet text unchanged.
		if(cellInfo.containsParmName(cellFullName)){
			cellInfo.get(cellFullName + ".cname");
			String ename = cellInfo.get(cellFullName + ".ename");
			String type = cellInfo.get(cellFullName + ".type");
			String autofill = cellInfo.get(cellFullName + ".autofill");
			String sourceCtrl = cellInfo.get(cellFullName + ".sourceCtrl");
			// Defaults to 0 when the control's English name was never flagged by a
			// department-advice cell.
			int ispersonaladvice = cellInfo.get(ename + ".personaladvice", 0);
			String controlId = ename;
			String attribute = ""; 
			// The personal-advice flag outranks autofill: a control with ename yj that is flagged
			// becomes a textarea with id personaladvice_yj, whatever its configured type.
			if(ispersonaladvice == 1){
				controlId = "personaladvice_" + ename;
				type = "textarea";
			}else if(!autofill.equals("")){
				if(autofill.equals("_departmentadvice")){
					// The id names the source control, so with sourceCtrl yj the readonly textarea
					// gets id departmentadvice_yj.
					controlId = "departmentadvice_" + sourceCtrl;
					attribute = "readonly style='background-color:white'";
					type = "textarea";
				}else if(autofill.equals("_bianhao")){ 
					// Numbering always uses id bh; its conditioncontrol attribute names the source
					// control, and a select source gets the tab_ prefix because select controls
					// are rendered with that prefix.
					controlId = "bh";
					if(!sourceCtrl.equals("")){
						String sourceCtrltype = cellInfo.get("ctrl." + sourceCtrl + ".type");
						if(sourceCtrltype.equals("select")){
							sourceCtrl = "tab_" + sourceCtrl;
						}
						attribute = "conditioncontrol='" + attrEncode(sourceCtrl) + "'";
					}
				}else if(autofill.equals("_selectdate")){
					// A date control with ename fwrq gets id fwrq_date and opens the date picker
					// through setday on click.
					controlId += "_date";
					attribute = " readonly onclick='setday(this)'";
				}else{//其它情况
					// Any other autofill value is appended to the name; ename x with autofill _y
					// gives id x_y.
					controlId += autofill;
				}
			}
			if(type.equals("textarea")){
				String idText = attrEncode(controlId);
				content = "<textarea  "+attribute+" id=\"" + idText + "\" name=\"" + idText + "\" class=\"textareaOK\">"+ (isTest?idText:"") +"</textarea>";
			}else if(type.equals("select")){
				// Select ids always carry tab_, so ename dept becomes tab_dept; the numbering
				// branch above relies on this prefix.
				controlId = "tab_" + controlId;
				String idText = attrEncode(controlId);
				content = "<select id=\"" + idText + "\" name=\"" + idText + "\" class=\"selectOK\">" + (isTest?("<option>" + idText + "</option>"):"") + "</select>";
			}else if(type.equals("iframe")){
				String idText = attrEncode(controlId);
				// For an iframe the source control value is used as the frame's framesrcUrl, and
				// the id and name get an ifr suffix.
				content = "<iframe framesrcUrl=\"" + attrEncode(sourceCtrl) + "\" id=\"" + idText + "ifr\" name=\"" + idText + "ifr\" frameborder=\"0\" class=\"iframeOK\"></iframe>";
			}else{
				String idText = attrEncode(controlId);
				// Anything else, including an empty or unknown type, becomes a text input carrying
				// the extra attribute text.
				content = "<input "+attribute+" id=\"" + idText + "\" name=\"" + idText + "\" class=\"textOK\" type=\"text\" value=\""+ (isTest?idText:"") +"\">";
			}
		}
		return content;
	}
	
	/**
	 * Escapes the five characters that could end a quoted attribute or start markup, so a"b
	 * becomes a&quot;b in both single- and double-quoted attributes; null is passed back as null.
	 */
	private static String attrEncode(String s){
		if(s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for(int i=0; i<s.length(); i++){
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
	//解释CellConfig的XML信息
	private Document parseCellConfigXml(String xml){
		// Disables external general and parameter entities and external DTD loading before
		// parsing.
		SAXBuilder saxBuilder = new SAXBuilder();
		//禁止加载外部实体与外部DTD
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = null;
		try{
			// The text is encoded as UTF-8 bytes before parsing, and any parse error is rethrown
			// unchecked.
			doc = saxBuilder.build(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		return doc;
	}
	
	
	/**
	 * Each sheet becomes its own table, one after another in the returned string.
	 */
	public String parse(File excelFile){
		FileInputStream in = null;
		StringBuffer htmlbuf = new StringBuffer();
		try{
			in = new FileInputStream(excelFile);
			HSSFWorkbook hssfbook = new HSSFWorkbook(in);
			int sheetnum = hssfbook.getNumberOfSheets();
			for(int i=0; i<sheetnum; i++){
				HSSFSheet sheet = hssfbook.getSheetAt(i);
				// Tables get ids sheet1, sheet2 and so on by position, not by sheet name; the
				// lowercased names in the config must follow this pattern to match.
				String sheetId = "sheet" + (i+1);
				hssfbook.getSheetName(i);
				String html = parseSheet(hssfbook, sheet, i, sheetId);
				if(html != null && !html.equals("")){
					htmlbuf.append(html);
				}
			}
		}catch(Exception ex){
			// Any failure opening or reading the workbook, or rendering a sheet, aborts the whole
			// render.
			throw new RuntimeException(ex);
		}finally{
			try{
				if(in != null) in.close();
			}catch(Exception ex1){
				
			}
		}
		return htmlbuf.toString();
	}
	private String parseSheet(HSSFWorkbook hssfbook, HSSFSheet sheet, int sheetid, String sheetId){
		StringBuffer tablestr = new StringBuffer();
		try{
			int mergednum = sheet.getNumMergedRegions();
			hssfbook.getSheetName(sheetid);
			
			sheet.getFirstRowNum();
			int rowend = sheet.getLastRowNum();
			// getLastRowNum gives 0 both for an empty sheet and for one whose only row is row 0;
			// setting -1 makes both loops skip, so such a sheet becomes an empty table.
			if(rowend==0) rowend = -1;//最后行号为0时不输出任何行
			
			// widthsum totals column widths from the first row that has cells; addflag stops it
			// from counting again after that row.
			int widthsum = 0; int addflag = 0;
			
			int rowid = 0;
			int maxColumns = 0; //用来得到总列数最多的一行
			int maxColumnsRowCur = 0;//同上
			// Finds the row with the most physical cells, whose count sets how many width-defining
			// columns the header row gets; a row with cells only in A and D counts as 2.
			for(int i=0; i<=rowend; i++){
				HSSFRow row = sheet.getRow(i);
				if(row == null) continue;
				int cellbegin = row.getFirstCellNum();
				int cellend = row.getLastCellNum();
				// Rows whose cell range is reported as -1 have no cells and are not counted.
				if((cellbegin<0)||(cellend<0)){
					continue;
				}
				int tempMax = row.getPhysicalNumberOfCells();
				if(tempMax > maxColumns){
					maxColumns = tempMax;
					maxColumnsRowCur = i;
				}
			}

			//定义列宽
			HSSFRow row = sheet.getRow(maxColumnsRowCur);
			tablestr.append("<tr>\r\n");
			// This hidden first row fixes column widths so later rows with colspans lay out
			// against known columns.
			for(int j=0; j<maxColumns; j++){
				row.getCell(j);
				// Widths that differ from the default are divided by 32, so 2560 gives 80; a width
				// equal to the default value, such as 8, becomes 8 + 56 = 64.
				int colwidth  = sheet.getColumnWidth(j);
				if(colwidth != sheet.getDefaultColumnWidth())
				{
					colwidth  = colwidth /32;
				}else{
					colwidth  = colwidth + colwidth*7;
				}
				tablestr.append("<td width='"+colwidth+"'></td>\r\n");
			}
			tablestr.append("</tr>\r\n");
			for(int k=0; k<=rowend; k++){
				row = sheet.getRow(k);
				// Row height is in twips; dividing by 15 turns 300 into a height attribute of 20,
				// and missing rows use the sheet default.
				int rowHeight = (row == null ? (int)sheet.getDefaultRowHeight() : (int)row.getHeight())/15;
				int i_rowHeightPt = (row == null ? (int)sheet.getDefaultRowHeight() : (int)row.getHeight());
				//行高为255时按14.25pt处理
				double rowHeightPt = i_rowHeightPt==255 ? 14.25 : i_rowHeightPt  /20.0;
				// 判断是否需要加空行
				if(row == null || row.getFirstCellNum() == -1){
					int cellnum = 10;
					//取最后一行的列数，最后一行不存在时默认10列
					for(int yj = rowend; yj <= rowend; yj++){
						if(sheet.getRow(yj) == null) continue;
						cellnum = sheet.getRow(yj).getLastCellNum();
						break;
					}
					tablestr.append("<tr height='"+rowHeight+"'>\r\n<td colspan='"+cellnum+"' style='height:"+rowHeightPt+"pt'>&nbsp;</td>\r\n</tr>\r\n");
				}else{
					tablestr.append("<tr height='"+rowHeight+"'>\r\n");
					row.getFirstCellNum();
					int cellend = row.getLastCellNum();
					// getLastCellNum is one past the last cell, so j runs over every column up to
					// and including the last used one; gaps become &nbsp; cells.
					for(int j=0; j<cellend; j++){
						HSSFCell cell = null;
						cell=row.getCell(j);
						int colwidth  = sheet.getColumnWidth(j);
						if(colwidth != sheet.getDefaultColumnWidth())
						{
							colwidth  = colwidth /32;
						}else{
							colwidth  = colwidth + colwidth*7;
						}
						
						if(addflag==0){
							widthsum += colwidth;
						}
						
						if(cell ==null){
							tablestr.append("<td width='"+colwidth+"'>&nbsp;</td>\r\n");
						}else{
							HSSFCellStyle style = cell.getCellStyle();
							HSSFColor bordercolor = null;
							String stylestr = "height:"+rowHeightPt+"pt;";
							String border = "";
							HSSFFont cellfont = hssfbook.getFontAt(style.getFontIndex());
							try{
								stylestr += fontStyle(cellfont, hssfbook);
								// Automatic color stands for no fill and is used below to skip
								// painting a background.
								HSSFColor automaticColor = new HSSFColor.AUTOMATIC(); // 自动颜色
								bordercolor = hssfbook.getCustomPalette().getColor(style.getFillForegroundColor());
								//前景色为空或为自动色时取背景色
								if (bordercolor == null || automaticColor.getIndex() == bordercolor.getIndex()){
									bordercolor = hssfbook.getCustomPalette().getColor(style.getFillBackgroundColor());
									if (bordercolor != null && automaticColor.getIndex() != bordercolor.getIndex()){
										stylestr += "background:" + colorToCss(bordercolor.getHexString()) + ";";
									}
								}else{
									stylestr += "background:" + colorToCss(bordercolor.getHexString()) + ";";
								}
							} catch (Exception e){
								e.printStackTrace();
							}
							
							// Top and left borders always come from the cell's own style; bottom
							// and right depend on whether the cell starts a merged region.
							border = borderStyleText(style.getBorderTop());//上边框
							stylestr += "border-top:"+border;
							bordercolor = hssfbook.getCustomPalette().getColor(style.getTopBorderColor());
							if(bordercolor != null){
								stylestr += " " + colorToCss(bordercolor.getHexString());
							}
							stylestr += ";";
							
							border = borderStyleText(style.getBorderLeft());//左边框
							stylestr += "border-left:"+border;
							bordercolor = hssfbook.getCustomPalette().getColor(style.getLeftBorderColor());
							if(bordercolor != null){
								stylestr += " " + colorToCss(bordercolor.getHexString());
							}
							stylestr += ";";
							
							//执行默认赋值
							String content = cellValueText(cell);
							String align = alignText(style.getAlignment());
							String valign = valignText(style.getVerticalAlignment());
							
							//设置单元格合并
							boolean exec = true;
							// Every merged region is checked for every cell; a cell inside any
							// region sets exec to false so it is not emitted on its own, because
							// the spanning cell already covers that slot.
							for(int nn = 0; nn < mergednum; nn ++){
								CellRangeAddress range = sheet.getMergedRegion(nn);
								int firstColnum = range.getFirstColumn();
								int lastColumn = range.getLastColumn();
								int firstRow = range.getFirstRow();
								int lastRow = range.getLastRow();
								
								// For region B2:C3 the columns are 1..2 and rows 1..2, so colspan
								// = 2 and rowspan = 2, emitted only when k = 1 and j = 1.
								int colspan = lastColumn - firstColnum + 1;
								int rowspan = lastRow - firstRow + 1;

								if(k >= firstRow && k <= lastRow && j >= firstColnum && j<= lastColumn){
									exec = false;
									//只在合并区域的第一个单元格输出
									if(k==firstRow && j==firstColnum){
										HSSFRow lastrow = sheet.getRow(lastRow);
										int colwidthsum = 0; //用于colspan,求合并区域的实际宽度
										// The merged cell's width is the sum of the converted
										// widths of every column it covers.
										for(int colnum = firstColnum; colnum <= lastColumn; colnum++){
											colwidth  = sheet.getColumnWidth(colnum);
											if(colwidth != sheet.getDefaultColumnWidth())
											{
												colwidth  = colwidth /32;
											}else{
												colwidth  = colwidth + colwidth*7;
											}
											colwidthsum += colwidth;
										}
										
										// The bottom-right cell of the region must exist in the
										// sheet; if it does not, the NullPointerException is
										// rethrown below and the whole render fails.
										HSSFCell lastcell = lastrow.getCell(lastColumn);
										HSSFCellStyle laststyle = lastcell.getCellStyle();
										
										//下边框绘制，取合并区域最后一个单元格的样式
										border = borderStyleText(laststyle.getBorderBottom());
										stylestr += "border-bottom:"+border;
										bordercolor = hssfbook.getCustomPalette().getColor(laststyle.getBottomBorderColor());
										if(bordercolor != null){
											stylestr += " " + colorToCss(bordercolor.getHexString());
										}
										stylestr += ";";
										
										//右边框绘制
										border = borderStyleText(laststyle.getBorderRight());
										stylestr += "border-right:"+border;
										bordercolor = hssfbook.getCustomPalette().getColor(laststyle.getRightBorderColor());
										if(bordercolor != null){
											stylestr += " " + colorToCss(bordercolor.getHexString());
										}
										stylestr += ";";
										
										stylestr += indentStyle(style);
										//添加控件表单
										String cellName = getColEn(j+1) + "" + (k+1);
										content = fillCellControl(sheetId,cellName, content);

										tablestr.append("<td  align='"+align+"' width='"+colwidthsum+"'"+" valign='"+valign+"' style='"+stylestr+"'"+" colspan='"+colspan+"' rowspan='"+rowspan+"'>"+content+"</td>\r\n");
									}
								}
							}
							if(exec){
								//下边框绘制
								border = borderStyleText(style.getBorderBottom());
								stylestr += "border-bottom:"+border;
								bordercolor = hssfbook.getCustomPalette().getColor(style.getBottomBorderColor());
								if(bordercolor != null){
									stylestr += " " + colorToCss(bordercolor.getHexString());
								}
								stylestr += ";";
								
								//右边框绘制
								border = borderStyleText(style.getBorderRight());
								stylestr += "border-right:"+border;
								bordercolor = hssfbook.getCustomPalette().getColor(style.getRightBorderColor());
								if(bordercolor != null){
									stylestr += " " + colorToCss(bordercolor.getHexString());
								}
								stylestr += ";";
								
								stylestr += indentStyle(style);
								//添加控件表单
								String cellName = getColEn(j+1) + "" + (k+1);
								content = fillCellControl(sheetId,cellName, content);
								
								tablestr.append("<td  align='"+align+"' valign='"+valign+"'"+" style='"+stylestr+"' width='"+colwidth+"'>"+content+"</td>\r\n");
							}
							
						}
					}
					tablestr.append("</tr>\r\n");
					// From here on widthsum is frozen at the width of the first row that had
					// cells.
					addflag=1;
				}
			}
			tablestr.append("</table>\r\n");
			// The opening table tag is added last because its width needs widthsum, which is only
			// known after the rows are built.
			tablestr.insert(0, "<table border=0 id='"+sheetId+"' cellpadding=0 cellspacing=0" + " style='border-collapse:collapse'"  + " width='"+widthsum+"'" + ">\r\n");
		}catch(Exception e){
			throw new RuntimeException(e);
		}
        return tablestr.toString();
	}
	
	/**
	 * Turns a 1-based column number into letters: 26 gives Z, 28 gives ps = 1 and sx = 2, so "A" +
	 * "B" = AB, and 52 gives sx = 0, so ps = 0 and the result is AZ. Numbers outside 0..256 give
	 * an empty string.
	 */
	public static String getColEn(int num){
		if(!(num>=0 && num<=256)) return "";
		String str = "";
		String[] arr={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
		int ps = num /26 ;
		String firstEn = "";
		String secondEn = "";
		if(num <= 26){
			int cur = num -1;
			str = arr[cur];
		}else{
			int sx = num %26;
			if(sx == 0){
				ps -= 2;
				firstEn = arr[ps];
				secondEn = "Z";
			}else{
				ps--;
				firstEn = arr[ps];
				int cur = sx -1;
				secondEn = arr[cur];
			}
			str = firstEn + secondEn;
		}
		return str;
	}
	
	private String cellValueText(HSSFCell cell){
    	//'---取出单元格值---
    	String value = null;
        switch (cell.getCellType()){
          case HSSFCell.CELL_TYPE_NUMERIC:	//'数字
	          	//判断是否日期
	            if (HSSFDateUtil.isCellDateFormatted(cell))
	            {
	            	// Date-formatted numbers are shown as yyyy-MM-dd.
	            	value = Md5.formatDate(cell.getDateCellValue(), "yyyy-MM-dd");
	            }else{
	            	double doubleval = cell.getNumericCellValue();
	            	String pattern = "#,##0.00";
            		// Fractions keep two decimals, so 1234.5 becomes 1234.50, while whole numbers
            		// drop them, so 1234.0 becomes 1234; neither pattern adds grouping separators.
            		if( (doubleval % 1) != 0){
            			pattern = "###0.00";
            		}else{
            			pattern = "###0";
            		}
	            	try{
	            		DecimalFormat df = new DecimalFormat(pattern);
	            		value = df.format(doubleval);
	            	}catch (Exception ex){
	            		value = String.valueOf(doubleval);
	            	}
	            }
	            break;
          case HSSFCell.CELL_TYPE_STRING:	//'字符串
	            value = String.valueOf(cell.getRichStringCellValue());
	            if(value!=null && !value.trim().equals(""))
                {
                	value.trim();
                	
                	// Spaces outside tag-like spans become &nbsp; and line feeds become <BR>, so
                	// the cell's spacing and line breaks survive in HTML.
                	value = convertToNBSP(value);
                	
                	value = value.replaceAll("\n", "<BR>");
                }
	            break;
          case HSSFCell.CELL_TYPE_FORMULA: //'公式
	            // Formulas are not evaluated; the formula text is shown with an FX_ prefix, such
	            // as FX_SUM(A1:A3).
	            value="FX_"+String.valueOf(cell.getCellFormula()).trim();
	            break;
          case HSSFCell.CELL_TYPE_BLANK: break;
          case HSSFCell.CELL_TYPE_BOOLEAN: //'布尔
	            value = String.valueOf(cell.getBooleanCellValue()).trim();
	            break;
          case HSSFCell.CELL_TYPE_ERROR: //'错误(实际取出代码)
	        	// Error cells show the numeric error code as text.
	        	value = String.valueOf(cell.getErrorCellValue()).trim();
	            break;
        }
    	// Blank cells and any unhandled type come out as an empty string.
    	if(value ==null) value="";
    	return value;
    }
	
	/**
	 * Copies anything from a '<' to the next '>' unchanged and replaces spaces elsewhere, so "a
	 * b<font x>c d" becomes "a&nbsp;b<font x>c&nbsp;d"; a '<' with no closing '>' is treated as
	 * plain text.
	 */
	public static String convertToNBSP(String value){
		String tempValue = value;
		value = "";
		for(;;){
			boolean isExec = false;
			int posB = tempValue.indexOf("<");
			int posE = -1;
			if(posB != -1){
				posE = tempValue.indexOf(">", posB);
				if(posE != -1){
					isExec = true;
				}
			}
			if(isExec){
				value += tempValue.substring(0, posB).replaceAll(" ", "&nbsp;") + tempValue.substring(posB,posE+1);
				tempValue = tempValue.substring(posE + 1);
			}else{
				value += tempValue.replaceAll(" ", "&nbsp;");
				break;
			}
		}
		return value;
	}
	
	private String valignText(int vAlign){
    	String str = "";
    	// Vertical alignments other than top, center and bottom give an empty valign.
    	switch(vAlign){
    		case HSSFCellStyle.VERTICAL_TOP:	str = "top";	break;
    		case HSSFCellStyle.VERTICAL_CENTER:	str = "middle"; break;
    		case HSSFCellStyle.VERTICAL_BOTTOM:	str = "bottom"; break;
    	}
    	return str;
    }
	private String fontStyle(HSSFFont font, HSSFWorkbook book){
		String str = "";
		if(font != null){
			String colorstr = "";
			// The font color is looked up in the workbook palette; with no palette entry no color
			// rule is written.
			HSSFColor color = book.getCustomPalette().getColor(font.getColor());
			if(color != null){
				colorstr = colorToCss(color.getHexString());
				str += "color:"+colorstr + ";";
			}
			// Bold weight is written as its numeric value, such as 400 or 700, which CSS accepts
			// as is.
			str += "font-weight:"+font.getBoldweight()+";";
			str += "font-family:"+font.getFontName()+";";
			// Font height is in twips, so 240 gives 12.0pt.
			double fontsize = font.getFontHeight()/20.0;
			str += "font-size:"+fontsize+"pt;";
		}
		return str;
	}
	private String indentStyle(HSSFCellStyle style){
		String indention = "";
		short indent = style.getIndention();
		if(indent > 0){
			String align = alignText(style.getAlignment());
			// Each indent level adds 27px on the side named by the alignment, so indent 2 with
			// left alignment gives padding-left:54px.
			long padding = indent * 27;
			indention = "padding-"+align+":"+padding+"px;mso-char-indent-count:"+indent+";";
		}
		return indention;
	}
    private String alignText(int align){
    	String str = "";
    	// Only left, center and right are mapped; other alignments give an empty string.
    	switch(align){
    		case HSSFCellStyle.ALIGN_LEFT:	str = "left";	break;
    		case HSSFCellStyle.ALIGN_CENTER:	str = "center"; break;
    		case HSSFCellStyle.ALIGN_RIGHT:	str = "right"; 	break; 
    	}
    	return str;
    }
    private String borderStyleText(int borderstyle){
    	String str = "";
    	// Maps the spreadsheet border style codes 0 to 13 to CSS width and style text; any other
    	// code gives an empty string.
    	switch(borderstyle){
    		case 0:	str = "none";	break;// No border (the default)
    		case 1:	str = "0.5pt solid";	break;// Thin border
    		case 2:	str = "1.0pt solid";	break;// Medium border
    		case 3:	str = "0.5pt dashed";	break;// dash border
    		case 4:	str = "0.5pt dotted";	break;// dot border
    		case 5:	str = "1.5pt solid";	break;// Thick border
    		case 6:	str = "2.0pt double";	break;// Double-line border
    		case 7:	str = "0.5pt hairline";	break;// Hair-line border
    		case 8:	str = "1.0pt dashed";	break;// Medium dashed border
    		case 9:	str = "0.5pt dot-dash";	break;// dash-dot border
    		case 10: str = "1.0pt dot-dash";	break;// Medium dash-dot border
    		case 11: str = "0.5pt dot-dot-dash";	break;// dash-dot-dot border
    		case 12: str = "1.0pt dot-dot-dash";	break;// Medium dash-dot-dot border
    		case 13: str = "1.0pt dot-dash-slanted";	break;// Slanted dash-dot border
    	}
    	return str;
    }
    private String colorToCss(String hex){
    	// Takes the first two hex digits of each colon-separated channel and pads one-digit parts
    	// with 0, so FFFF:0:0 becomes #FF0000.
    	String[] str = hex.split(":");
    	String colorstr = "#";
    	for(int i=0; i<str.length; i++){
    		if(str[i].length()>2){
    			colorstr = colorstr + str[i].substring(0, 2);
    		}else{
    			colorstr = colorstr + str[i] + "0";
    		}
    	}
    	return colorstr;
    }
    
    
    /**
     * Same rendering as toHTML but driven by file paths: the config is read from the spreadsheet
     * path plus ".xml", only the shared WFFormTempl.htm is used, there is no 收文 branch, and render
     * errors come back as the message text instead of being thrown.
     */
    public String totestHTML(String xlsfilename, String WFFormDesigndir)throws Exception {
		File xlsFile = new File(xlsfilename);
		File xlsxmlFile = new File(xlsfilename + ".xml");
		int havezw = 0;
		int havefj = 0;
		if(xlsFile.exists()){
			// The config is expected beside the spreadsheet, such as test.xls.xml for test.xls.
			String CellConfigXML = FileUtility.loadFileAsString(xlsxmlFile);
			if(!CellConfigXML.equals("")){
				Element rootEl = parseCellConfigXml(CellConfigXML).getRootElement();
				havezw = IncString.formatInt(rootEl.getAttributeValue("havezw"));
				havefj = IncString.formatInt(rootEl.getAttributeValue("havefj"));
				//配置单元格信息
				List cellAddressList = rootEl.getChildren("CellAddress");
				int cellAddressListLen = cellAddressList==null ? 0 : cellAddressList.size();
				for(int i=0; i<cellAddressListLen; i++){
					Element cellAddressEl = (Element)cellAddressList.get(i);
					String sheetname = cellAddressEl.getAttributeValue("sheet").toLowerCase();
					List cellList = cellAddressEl.getChildren("Cell");
					
					int cellListLen = cellList==null ? 0 : cellList.size();
					for(int j=0; j<cellListLen; j++){
						Element cellEl = (Element)cellList.get(j);
						String address = cellEl.getAttributeValue("address");
						String cellId = cellEl.getTextTrim();
						String cellName = sheetname + "." + address;
						cellInfo.set(cellId,  cellName);
					}
				}
				//配置控件信息
				Element cellConfigEl = rootEl.getChild("CellConfig");
				List cellList = cellConfigEl.getChildren("Cell");
				int cellListLen = cellList==null ? 0 : cellList.size();
				for(int j=0; j<cellListLen; j++){
					Element cellEl = (Element)cellList.get(j);
					String cellId = cellEl.getAttributeValue("id");
					String cellName = cellInfo.get(cellId);
					if(!cellName.equals("")){
						String cname  = cellEl.getChildTextTrim("cname");//控件中文名称
						String ename  = cellEl.getChildTextTrim("ename");//控件英文名称
						String type  = cellEl.getChildTextTrim("type");//控件类型
						String autofill  = cellEl.getChildTextTrim("autofill");//控件自动填值
						String sourceCtrl = cellEl.getChildTextTrim("sourceCtrl");//自动填值控件源来源控件
						cellInfo.set(cellName,  cellId);
						cellInfo.set(cellName + ".cname",  cname);
						cellInfo.set(cellName + ".ename",  ename);
						cellInfo.set(cellName + ".type",  type);
						cellInfo.set("ctrl." + ename + ".type",  type);
						cellInfo.set(cellName + ".autofill",  autofill);
						cellInfo.set(cellName + ".sourceCtrl",  sourceCtrl);
						if(autofill.equals("_departmentadvice")){//部门办理意见
							cellInfo.set(sourceCtrl + ".personaladvice",  "1");//来源控件标记为个人意见
						}
					}
				}
			}
			
			File WFFormDesigndirFile = new File(WFFormDesigndir);
			try{
				FreeMarkerUtil fmu = new FreeMarkerUtil(WFFormDesigndirFile);
				Map map = new HashMap();
				map.put("html", parse(xlsFile));
				String gongwenzhengwen  = "";
				String gongwenfujian  = "";
				if(havezw == 1) gongwenzhengwen= "<input class=\"botton\" type=\"button\" value=\" 正 文 \" name=\"gongwenzhengwen\" id=\"gongwenzhengwen\">";
				if(havefj == 1) gongwenfujian = "<input class=\"botton\" type=\"button\" value=\" 附 件 \" name=\"gongwenfujian\" id=\"gongwenfujian\">";
				map.put("gongwenzhengwen", gongwenzhengwen);
				map.put("gongwenfujian", gongwenfujian);
				return fmu.process("WFFormTempl.htm", map);
			}catch(Exception ex){
				Log.error(ex);
				ex.printStackTrace();
				return ex.getMessage();
			}
		}else{
			return "无模板";
		}
	}

    
    
	/**
	 * Renders a spreadsheet from a local folder with no connection pool and prints the HTML;
	 * totestHTML needs no database.
	 */
	public static void main(String[] args) throws Exception{
		WFFormDesign wfformdesign = new WFFormDesign(null);
		String html = wfformdesign.totestHTML("c:/rundoc/test.xls", "c:/rundoc");
		System.out.println(html);
	}
}
