/*
 * Turns a report template into HTML pages. buildTemplateReportlet loads the template file; a
 * spreadsheet is executed as is. For a group report, every empty-string cell inside the data
 * object's row and column range gets a formula pointing at its relative position, and a
 * TableDataImpl over that data becomes the report's table data. The stream form of execReport
 * writes every generated page through a fresh HTMLPageWriter. The servlet form instead uses the
 * writer set by setOutputStream, numbers pages across calls and wraps failures in ReportException.
 */
package com.hr.reporttab;

import com.fr.report.CellElement;
import com.fr.report.GroupReport;
import com.fr.report.ReportPage;
import com.fr.report.SpreadSheet;
import com.fr.report.cellElement.Formula;
import com.fr.web.TemplateReportlet;
import com.fr.web.core.WebUtils;
import com.hr.util.Md5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Report
{
	/**
	 * Markup printed by writeBodyBegin and writeBodyEnd; both can be replaced through the setters.
	 */
	private String bodyBegin = "<body  bgColor='#AAAAAA' leftMargin='0' rightMargin='0' topMargin='0' bottomMargin='0'><center>";

	private String bodyEnd = "</body>";
	/**
	 * Set only by setOutputStream. The servlet form of execReport and both body writers need it
	 * set first.
	 */
	private PrintWriter writer = null;
	/**
	 * Next page number for the servlet form of execReport; it keeps counting across calls on the
	 * same instance.
	 */
	private int pageNumber = 1;
	public Report()
	{
		pageNumber = 1;
	}


	public static void main(String[] args) throws Exception
	{
		OutputStream out = new FileOutputStream("c:\\test.xls");

		String templpath = "c:\\table\\table1.cpt";

		String f = "C:\\Documents and Settings\\Administrator\\桌面\\desc_report.xml";

		
		System.out.println("开始："+Md5.date("yyyy-MM-dd hh:mm:ss"));

		ReportConfig dataimpl = new ReportConfig();
		dataimpl.parseConfig(f);
		
		new Report().execReport(templpath,dataimpl, out);

		System.out.println("结束："+Md5.date("yyyy-MM-dd hh:mm:ss"));
		
	}

	/**
	 * 根据模板名 创建模板对象
	 * @param templpath 模板路径
	 * @param dataimpl 数据处理对象
	 * @return 模板对象
	 * @throws Exception
	 */
	public TemplateReportlet buildTemplateReportlet(String templpath,CellDataAbstract dataimpl) throws Exception
	{
		File f = new File(templpath);

		TemplateReportlet obj = new TemplateReportlet(f);
	
		// The template is initialized with no config before its report is read. The returned
		// reportlet holds the modified report.
		obj.init(null);
		
		com.fr.report.Report rep = obj.getReport();

		if (rep instanceof SpreadSheet)
		{
			((SpreadSheet) rep).execute();
		}
		else if (rep instanceof GroupReport)
		{
			if(dataimpl!=null)
			{ 
			int beginrownum = dataimpl.getBeginRow();
			int begincolnum = dataimpl.getBeginCol();

			int endrownum = dataimpl.getEndRow();
			int endcolnum = dataimpl.getEndCol();

			int temprow = 1;
			int tempcol = 1;

			int i=0;

			int cellnums = 0;
			// Begin row and column are 1-based and inclusive, and are turned into 0-based indexes;
			// getCellElement takes the column first. temprow counts rows scanned and tempcol
			// counts cells present in the current row, so a missing cell uses no column number.
			// For rows 2 to 3 and columns 1 to 2 with all cells present, the empty cells get
			// =$R1C1, =$R1C2, =$R2C1 and =$R2C2.
			for (i = beginrownum - 1; i < endrownum; i++)
			{
				tempcol = 1;
				for (int j = begincolnum - 1; j < endcolnum; j++)
				{
					CellElement tempcell = rep.getCellElement(j, i);

					if (tempcell != null)
					{
						Object cellobj = tempcell.getValue();

						if (cellobj != null&&cellobj instanceof String)
						{
							if(((String)cellobj).equals(""))
							{
							// 空单元格填入指向数据源相对行列的公式
							rep.getCellElement(j, i).setValue(new Formula("=$R" +temprow+"C"+  tempcol));
							}
						}
					
						// Every present cell is counted, whether filled or not; the total goes to
						// TableDataImpl.
						cellnums ++;
						tempcol++;
					}
				}
				temprow++;
			}

			// After the loop, tempcol is one past the cell count of the last row scanned, so this
			// step leaves that count. In the example above it goes from 3 to 2; with no rows
			// scanned it ends at 0.
			tempcol--;

			((GroupReport) rep).setTableData(new TableDataImpl(dataimpl,tempcol,cellnums));
		}
		}
		else
		{
			// Other report types only get a message on standard error; the reportlet is still
			// returned.
			System.err.println("error");
		}
		
        
		return obj;
	}
	
	
	   /**
		    * 执行程序
		    * @param templpath
		    * @param dataimpl
		    * @param out
		    * @throws Exception
		    */
	 	public void execReport(String templpath,CellDataAbstract dataimpl, OutputStream out) throws Exception
		{
			TemplateReportlet obj =buildTemplateReportlet(templpath,dataimpl);
			
			Iterator iter = null;
			try
			{
				
				// Each page gets its own HTMLPageWriter and a new PrintWriter over out. Pages are
				// not numbered here, and no body markup is written.
				iter=obj.getReport().generateReportPageIterator();
									
				 while(iter.hasNext())
					{
					 
						ReportPage page = (ReportPage)iter.next();
						HTMLPageWriter html = new HTMLPageWriter(null,null,page,obj.getReport());
						html.setPrintWriter(new PrintWriter(out));
						html.writePage();
					}	    			
			}
			catch(Exception e)
			{
			     throw e;
			}
			
		}
	 
	public void setOutputStream(OutputStream out)
	{
		writer = new PrintWriter(out);

	}

	public void setBodyBegin(String bodybegin)
	{
		bodyBegin = bodybegin;
	}

	public void setBodyEnd(String bodyend)
	{
		bodyEnd = bodyend;
	}

	public void writeBodyBegin()
	{
		try
		{
			writer.println(bodyBegin);
		}
		catch (Exception e)
		{
		}

	}

	public void writeBodyEnd()
	{
		try
		{
			writer.println(bodyEnd);
		}
		catch (Exception e)
		{
		}
	}

	public void execReport(String templateName, HttpServletRequest request,
			HttpServletResponse response) throws ReportException
	{
		// Standard error is saved so it can be restored after the redirect below.
		PrintStream out = System.err;
		File f = new File(templateName);
		// A missing template file fails before any redirect happens.
		if (!f.exists())
		{
			throw new ReportException("模板：" + templateName + "不存在!");
		}

		TemplateReportlet obj = new TemplateReportlet(f);

		try
		{
			// Standard error goes to a file during template setup and is restored when setup fails,
			// else in the finally block below.
			System.setErr(new PrintStream(
					new FileOutputStream("c:\\log2006")));
			obj.init(null);
			if (request != null)
			{
				// With a request, the report is created from it using GBK as the encoding; without
				// one, the report stays as the template initialized it.
				obj
				.createReport(WebUtils.createReportletRequest(request,
						"GBK"));
			}
		}
		catch (Exception e)
		{
			System.setErr(out);
			throw new ReportException("模板：" + templateName + "解析错误!", e);
		}

		try
		{
			Iterator iter=null;
			try
			{
				iter = obj.getReport()
				.generateReportPageIterator();
			}
			catch(Exception e)
			{throw e;}

			// Pages are numbered from the pageNumber field and all go to writer, which must have
			// been set by setOutputStream. It is flushed once after the last page.
			while (iter.hasNext())
			{
				ReportPage page = (ReportPage) iter.next();
				page.setPageNumber(pageNumber);
				HTMLPageWriter html = new HTMLPageWriter(request, response,
						page, obj.getReport());
				html.setPrintWriter(writer);
				html.writePage();

				pageNumber ++;
			}

			writer.flush();
		}
		catch (Exception e)
		{
			// Any failure while generating or writing pages is reported as an output error for
			// this template.
			throw new ReportException("模板：" + templateName + "输出错误!", e);
		} finally
		{				
			System.setErr(out);
		}
	}
}
