/*
 * Serves report requests: ReportExec reads reportType and outreport from the request, then either
 * streams each selected template straight into the response or hands the work to exportToExcel.
 * Templates come from the templatefiles table, either every row under a parentid in tabindex order
 * or one row by id. Both paths resolve a data implementation the same way: a classimpl value
 * starting with com.hr. is loaded and instantiated as a CellDataAbstract, and any other value
 * names a desc_ file parsed by ReportConfig. Template and desc_ files are looked up under
 * reportTemplateDir, which the constructor sets.
 */
package com.hr.reporttab;

import com.fr.report.MultiReport;
import com.fr.report.io.ExcelExporter;
import com.fr.web.TemplateReportlet;
import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.DownFile;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表执行入口
 */
public class ReportAction extends BaseDataOP {
	/**
	 * Base directory for template files and their desc_ data configs; it holds the empty string
	 * until the constructor assigns it.
	 */
	private String reportTemplateDir = "";

	public ReportAction(Object pool) {
		super(pool);
		reportTemplateDir = d.addPath(d.getGpkSavePath(this), "reportTemplate");
	}

	/**
	 * Dispatches on reportType: 1 is a report set keyed by templateid, 2 is a single template
	 * keyed by templfilesid, and any other value, including the default -1, writes nothing. An
	 * outreport of 1 chooses the Excel download; otherwise the response stream is opened here and
	 * closed in finally. Exceptions are logged and not rethrown.
	 */
	public void ReportExec(HttpServletRequest request,
			HttpServletResponse response) {
		OutputStream out = null;
		try {
			int reportType = Parm.getValueInt(request, "reportType", -1);
			int outreport =Parm.getValueInt(request, "outreport", -1);
			if (reportType == 1) { // 报表集
                int templateid = Parm.getValueInt(request, "templateid", 0);
                if(outreport==1){
                    exportToExcel(reportType,templateid,request,response);
                }else{
					out = response.getOutputStream();
				    String sql = "select savename,classimpl from "
				    			+ tab.get("templatefiles", "runinfo")
				    			+ " where parentid='" + templateid
				    			+ "' order by tabindex";
					// Each row is savename then classimpl, in select order, and the templates are
					// written one after another into the same stream in tabindex order.
					String[][] array = queryRowAndCol(sql);
					for (int i = 0; i < array.length; i++) {
					writeSingleReport(out,array[i][0], array[i][1]);
				   }
                }
			} else if (reportType == 2) { // 单个报表
                int templfilesid = Parm.getValueInt(request, "templfilesid", 0);
                if(outreport==1){
                    exportToExcel(reportType,templfilesid,request,response);
                }else{
    				out = response.getOutputStream();
    				String sql = "select savename,classimpl from "
    						+ tab.get("templatefiles", "runinfo")
    						+ " where id='" + templfilesid + "'";
    				// array[0] is the template file name and array[1] the classimpl value, per the
    				// select order.
    				String[] array = queryLine(sql);
    				writeSingleReport(out,array[0], array[1]);
                }
			}
		} catch (Exception e) {
			Log.error(this,e);
		}finally{
			// out stays null on the Excel path, which sends its file through DownFile instead, so
			// the close is guarded and its errors are ignored.
			try{if (out != null) out.close();} catch (Exception e){}				
		}
	}
    /**
     * Collects every matching template into one MultiReport, writes it to a temporary .xls under
     * RunOffice/docfile, and then sends that file. For reportType 1, the download name comes from
     * exporttab.tableName. For reportType 2, or when that lookup gives null, the first row's
     * Templatename is used.
     */
    private void exportToExcel(int reportType,int templateid,HttpServletRequest request,HttpServletResponse response){
        String sql = "";
        String filename=null;
        if(reportType==1){
            sql = "select savename,classimpl,Templatename from "
                + tab.get("templatefiles", "runinfo")
                + " where parentid='" + templateid
                + "' order by tabindex";
            filename = querySingleData("select tableName from "+tab.get("exporttab", "runinfo")+" where id='" + templateid
            + "'");            
        }else if (reportType == 2) { // 单个报表
            sql = "select savename,classimpl,Templatename from "
                + tab.get("templatefiles", "runinfo")
                + " where id='" + templateid + "'";
        }
        String[][] info = queryRowAndCol(sql);
        MultiReport mr = new MultiReport();
        // index counts only reports actually added, so sheets are numbered 0, 1, 2 without gaps;
        // if the first row has no classimpl, the next template becomes sheet 0.
        int index = 0;
        for(int jj = 0;jj < info.length;jj++){
            String templfilename =info[jj][0];
            String dataImplstr = info[jj][1];
            String Templatename=info[jj][2];
            CellDataAbstract dataimpl = null;
            // Only the first row's Templatename can fill a missing name; if no row exists and the
            // exporttab lookup found nothing, filename stays null and the download is named
            // null.xls.
            if(filename==null) filename=Templatename;
            try {
                // 未配置数据实现时不导出
                if ((dataImplstr == null) || (dataImplstr.equals(""))) {
                    continue;
                }
                if (dataImplstr.startsWith("com.hr.")) { // 类
                    dataimpl = (CellDataAbstract) getClass()
                            .getClassLoader().loadClass(dataImplstr)
                            .newInstance();
                } else { // 数据模板
                    ReportConfig dataimplconfig = new ReportConfig();
                    String filepath = d.addPath(
                            reportTemplateDir, "desc_" + dataImplstr);
                    dataimplconfig.parseConfig(filepath);
                    dataimpl = dataimplconfig;
                }
                String filepath = d.addPath(reportTemplateDir,templfilename);
                // A failure anywhere in this try is caught per row, so one bad template drops only
                // its own sheet.
                TemplateReportlet obj = new Report().buildTemplateReportlet(filepath, dataimpl);
                com.fr.report.Report report = obj.getReport();
                mr.addReport(index, Templatename+index, report);
                index = index + 1;
            } catch (Exception e) {
                dataimpl = null;
                Log.error(this,e);
            }
        }
        FileOutputStream out=null;
        String path = request.getSession().getServletContext().getRealPath("");
        // The temporary workbook goes under RunOffice/docfile inside the web application's real
        // path, named from Md5.md5(10).
        File tempf = new File(d.addPath(path, "RunOffice/docfile"), Md5
                    .md5(10)
                    + ".xls");
        try{
            out = new FileOutputStream(tempf);
            ExcelExporter excel=new ExcelExporter(out);
            excel.exportMultiReport(mr);
        }catch(Exception e){
            Log.error(this,e);
        }finally{
            try{if (out != null) out.close();} catch (Exception e){}
        }
        // Runs even when the export above failed, because errors there are only logged.
        DownFile.downHttpFile(tempf.getAbsolutePath(), request, response,filename+".xls");   
    }
    /**
     * Unlike exportToExcel, an empty or failed data implementation does not skip the template:
     * execReport still runs with dataimpl left null.
     */
    private void writeSingleReport(OutputStream out,String templfilename, String dataImplstr){
        CellDataAbstract dataimpl = null; // 数据本身
        try {
            if ((dataImplstr != null) && (!dataImplstr.equals(""))) {
                if (dataImplstr.startsWith("com.hr.")) { // 类
                    dataimpl = (CellDataAbstract) getClass()
                            .getClassLoader().loadClass(dataImplstr)
                            .newInstance();
                } else { // 数据模板
                    ReportConfig dataimplconfig = new ReportConfig();
                    String filepath = d.addPath(
                            reportTemplateDir, "desc_" + dataImplstr);
                    dataimplconfig.parseConfig(filepath);
                    dataimpl = dataimplconfig;
                }
            }
        } catch (Exception e) {
            dataimpl = null;
            Log.error(this,e);
        }
        try {
            String filepath = d.addPath(reportTemplateDir, templfilename);
            new Report().execReport(filepath, dataimpl, out);
        } catch (Exception e) {
            Log.error(this,e);
        }
    }	
	public static void main(String args[]) {

	}
}
